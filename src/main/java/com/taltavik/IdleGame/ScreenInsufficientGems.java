/*
 * Shows a dimmed "Setting up shop" overlay with animated dots and a close button while in-app
 * purchase panels are not yet available. On entry it may ask DynamicIapPanelManager to save an
 * empty config. Painting stops drawing its own text as soon as any dynamic panel is active. Both
 * timers are driven from paintGUI, since update does nothing. If retryTimer fires first, an error
 * message asks for an internet connection.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.DynamicPanels.DynamicIapPanelManager;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

public class ScreenInsufficientGems extends Screen {
    public final int closeButtonId = 1001;
    public GUIObject closeButton;
    public String viewName;
    public int dotCount = 1;
    /**
     * Each firing advances dotCount through 1, 2, 3, 4 and back to 1.
     */
    public Timer dotTimer = new Timer(1);
    public String loadingDots;
    public boolean shopSetupFailed;
    /**
     * When it fires, the text switches to the error message. It is stopped once panels appear, so
     * the error is not shown after a successful setup.
     */
    public Timer retryTimer = new Timer(8f);

    public ScreenInsufficientGems(GameView view) {
        super(424, view);
        screenName = "ScreenInsufficientGems";
        viewName = "View:"  + view.name;
        // Placed at 90% of the width and 10% of the height, scaled by 1.3, with the same bitmap
        // for both frames.
        this.closeButton = GUIObject.fromFramesScaled(closeButtonId, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.1), new Bitmap[]{new Bitmap("Images/close"), new Bitmap("Images/close")}, 1.3f);
    }

    @Override
    public void onDataReceived(String data) {

    }

    @Override
    public void onActivityResult(int resultCode, int requestCode, String[] results) {

    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /**
     * Each entry clears the error state and restarts both timers before the early returns. An
     * empty config is saved only when there is no IAP helper, no active panel and the IAP-only
     * config request has finished.
     */
    @Override
    public void onEnter() {
        shopSetupFailed = false;
        dotTimer.start();
        retryTimer.start();
        if (ExtensionManager.iapHelper != null)
            return;

        if (DynamicIapPanelManager.activePanels.size() > 0)
            return;

        if (DynamicConfigManager.iapOnlyRequestState != DynamicConfigManager.iapOnlyRequestStates.finished)
            return;

        DynamicIapPanelManager.saveDynamicConfig(new DictionaryKeyValue());
    }

    @Override
    public void onPause() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void keyPressed(int transitionID) {

    }

    @Override
    public void keyReleased(int transitionID) {

    }

    @Override
    public void onExit() {
        // Sets viewName to the literal string "null" and hides the overlay.
        viewName = "null";
        gameView.setCurrentScreen(null);
    }

    @Override
    public void paint(PolygonSpriteBatch canvas) {
        if (gameView instanceof IViewIdle) {
            ((IViewIdle) gameView).render(canvas);
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch canvas) {
        Bitmap.fillRect(canvas, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 200);

        // Once a panel is active, only the dim layer is drawn, and the retry timer is stopped so
        // the error cannot appear.
        if (DynamicIapPanelManager.activePanels.size() > 0) {
            retryTimer.stop();
            return;
        }

        closeButton.draw(canvas);
        if (dotTimer.update()) {
            dotCount++;
            if (dotCount >= 5) dotCount = 1;
        }

        loadingDots = "";
        for (int i = 0; i < dotCount; i++) {
            loadingDots += ".";
        }

        if (!shopSetupFailed) {
            // Each x position is computed from a fixed string of padded width, so the text stays
            // in place while the dots change.
            Game.blackFont.drawString(canvas, "Setting up shop" + loadingDots, (GameManager.screenWidth / 2f) - (Game.blackFont.getStringWidth("Setting up shop  ") * 1.3f / 2f), GameManager.screenHeight / 2, 1.5f);
        } else {
            Game.blackFont.drawString(canvas, "Error setting up shop", (GameManager.screenWidth / 2f) - (Game.blackFont.getStringWidth("Error setting up shop") * 1.3f / 2f), GameManager.screenHeight / 2, 1.5f);
            Game.blackFont.drawString(canvas, "Please Connect to internet" + loadingDots, (GameManager.screenWidth / 2f) - (Game.blackFont.getStringWidth("Please Connect to internet   ") * 1.3f / 2f), GameManager.screenHeight / 2 + (Game.blackFont.getLineHeight() * 1.45f), 1.5f);
        }

        if (retryTimer.update()) {
            retryTimer.stop();
            shopSetupFailed = true;
        }

    }

    @Override
    public void pointerDragged(int pX, int pY, int pID) {

    }

    @Override
    public void pointerReleased(int pX, int pY, int pID) {

    }

    @Override
    public void pointerPressed(int pID, int pX, int pY) {
        // The close button hides the overlay in any state without resetting the timers; onEnter
        // restarts them next time.
        if (closeButton.containsPoint(pX, pY)) {
            Game.playClickSound();
            gameView.setCurrentScreen(null);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void deallocate() {

    }
}
