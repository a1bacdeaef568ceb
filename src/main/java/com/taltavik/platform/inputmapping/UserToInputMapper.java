/*
 * Queues key events as they arrive and hands them to GameManager.currentView from update.
 * keyPressed and keyReleased only append to pendingKeys under its lock, and update takes the whole
 * queue and then dispatches it. The constructor keeps nothing from the GameManager, and the
 * controller callbacks are empty.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;

/**
 * Hands key presses and releases to the current view. Keys are collected as they arrive and handed
 * over in update(), once per frame, in arrival order. Releasing BACK or ESCAPE is also the view's
 * back press. Controller buttons and axes are not mapped to keys.
 */
public class UserToInputMapper {
    /**
     * {keyCode, 1 for press or 0 for release}
     */
    public final java.util.ArrayList<int[]> pendingKeys = new java.util.ArrayList<int[]>();

    public UserToInputMapper(GameManager gameManager) {
    }

    public void keyPressed(int keyCode) {
        // Locking on the list lets input callbacks add keys while update copies the list from
        // another thread.
        synchronized (pendingKeys) {
            pendingKeys.add(new int[]{keyCode, 1});
        }
    }

    public void keyReleased(int keyCode) {
        synchronized (pendingKeys) {
            pendingKeys.add(new int[]{keyCode, 0});
        }
    }

    public void buttonPressed(Controller controller, int buttonCode) {
    }

    public void buttonReleased(Controller controller, int buttonCode) {
    }

    public void axisMoved(Controller controller, int axisCode, float value) {
    }

    public void update() {
        int[][] keys;
        synchronized (pendingKeys) {
            // The queue is copied and emptied under the lock, then dispatched outside it, so a
            // slow view handler does not hold up new input.
            keys = pendingKeys.toArray(new int[pendingKeys.size()][]);
            pendingKeys.clear();
        }
        // The queue was already emptied, so keys that arrive while input is off are lost, not
        // replayed later.
        if (!InputToGameMapper.enabled) return;
        for (int[] key : keys) {
            // currentView is read again for each key, so once a key changes the view the following
            // keys go to the new view. Without a view the key is skipped.
            GameView view = GameManager.currentView;
            if (view == null) continue;
            if (key[1] == 1) {
                view.keyPressed(key[0], 0);
            } else {
                view.keyReleased(key[0], 0);
                // backPressed comes after keyReleased for the same key, so the view sees the
                // release first; both Android's BACK key and Escape count.
                if (key[0] == Input.Keys.BACK || key[0] == Input.Keys.ESCAPE) view.backPressed();
            }
        }
    }
}
