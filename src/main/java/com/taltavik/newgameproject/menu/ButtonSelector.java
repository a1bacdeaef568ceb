package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Moves a focus between the selectable buttons of the current view with the direction keys. The
 * buttons are the view's public SelectableButton fields, collected again whenever the current view
 * changes. The first key press selects the first button; later presses move to the nearest button
 * in the key's direction. The select key (118) presses the selected button: the view reads
 * getSelectedButton() to turn it into a tap.
 */
public class ButtonSelector {
    public static final int KEY_SELECT = 118;
    public static final int KEY_UP = 119;
    public static final int KEY_DOWN = 120;
    public static final int KEY_LEFT = 121;
    public static final int KEY_RIGHT = 122;

    public static final float HIGHLIGHT_SCALE = 1.1f;
    public static final float PRESSED_SCALE = 0.95f;

    public ArrayList<SelectableButton> buttons = new ArrayList<>();
    public SelectableButton selectedButton;
    public GameView scannedView;

    public SelectableButton getSelectedButton() {
        return selectedButton;
    }

    private boolean canSelect(SelectableButton button) {
        return button.isSelectable() && !button.isHidden() && !button.isBlocked();
    }

    private void collectButtons() {
        scannedView = GameManager.currentView;
        buttons.clear();
        select(null);
        if (scannedView == null) {
            return;
        }
        for (Field field : scannedView.getClass().getFields()) {
            try {
                Object value = field.get(scannedView);
                if (value instanceof SelectableButton) {
                    buttons.add((SelectableButton) value);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void select(SelectableButton button) {
        if (selectedButton != null) {
            selectedButton.resetHighlight(false);
        }
        selectedButton = button;
        if (selectedButton != null) {
            selectedButton.setHighlightScale(HIGHLIGHT_SCALE);
        }
    }

    /**
     * The selectable button nearest to the selected one whose centre lies in direction (dx, dy).
     */
    private SelectableButton findNext(int dx, int dy) {
        SelectableButton best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < buttons.size(); i++) {
            SelectableButton button = buttons.get(i);
            if (button == selectedButton || !canSelect(button)) {
                continue;
            }
            float x = button.getSelectionX() - selectedButton.getSelectionX();
            float y = button.getSelectionY() - selectedButton.getSelectionY();
            if (x * dx + y * dy <= 0) {
                continue;
            }
            float distance = x * x + y * y;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = button;
            }
        }
        return best;
    }

    private void move(int dx, int dy) {
        if (selectedButton == null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (canSelect(buttons.get(i))) {
                    select(buttons.get(i));
                    return;
                }
            }
            return;
        }
        SelectableButton next = findNext(dx, dy);
        if (next != null) {
            select(next);
        }
    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case KEY_UP:
                move(0, -1);
                break;
            case KEY_DOWN:
                move(0, 1);
                break;
            case KEY_LEFT:
                move(-1, 0);
                break;
            case KEY_RIGHT:
                move(1, 0);
                break;
            case KEY_SELECT:
                if (selectedButton != null) {
                    selectedButton.setHighlightScale(PRESSED_SCALE);
                }
                break;
        }
    }

    public void onKeyReleased(int keyCode) {
        if (keyCode == KEY_SELECT && selectedButton != null) {
            selectedButton.setHighlightScale(HIGHLIGHT_SCALE);
            selectedButton.onSelected();
        }
    }

    // Collects the buttons of a new view and lets go of a selection that can no longer be used.
    public void update() {
        if (GameManager.currentView != scannedView) {
            collectButtons();
        }
        if (selectedButton != null && !canSelect(selectedButton)) {
            select(null);
        }
    }

    // A frame around the selected button.
    public void paint(PolygonSpriteBatch batch) {
        if (selectedButton == null) {
            return;
        }
        float offset = selectedButton.getSelectionOffset();
        float halfWidth = selectedButton.getWidth() / 2f + offset;
        float halfHeight = selectedButton.getHeight() / 2f + offset;
        float left = selectedButton.getSelectionX() - halfWidth;
        float right = selectedButton.getSelectionX() + halfWidth;
        float top = selectedButton.getSelectionY() - halfHeight;
        float bottom = selectedButton.getSelectionY() + halfHeight;
        Bitmap.drawLine(batch, left, top, right, top, 3, 255, 255, 255, 255);
        Bitmap.drawLine(batch, right, top, right, bottom, 3, 255, 255, 255, 255);
        Bitmap.drawLine(batch, left, bottom, right, bottom, 3, 255, 255, 255, 255);
        Bitmap.drawLine(batch, left, top, left, bottom, 3, 255, 255, 255, 255);
    }
}
