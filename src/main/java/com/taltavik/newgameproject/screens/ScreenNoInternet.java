/*
 * Shows a dimmed full-screen message over the current game view while the device has no
 * connection. Each update checks Game.hasInternet and dismisses the screen as soon as it returns
 * true. Releasing a pointer dismisses it at any time.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.IViewIdle;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

/**
 * Overlay shown while the device is offline. The world keeps rendering under it; the screen closes
 * itself once the connection is back, on a tap, or on the back key.
 */
public class ScreenNoInternet extends Screen {
    public static final String MESSAGE = "No Internet Connection";

    public ScreenNoInternet(int id, GameView view) {
        super(id, view);
        screenName = "ScreenNoInternet";
    }

    /**
     * onExit and the other dismiss paths all go through here, so every exit leaves active false
     * and the view with no current screen.
     */
    private void close() {
        active = false;
        gameView.setCurrentScreen(null);
    }

    @Override
    public void update() {
        if (Game.hasInternet()) {
            close();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Only views that implement IViewIdle are drawn underneath. For any other view the world
        // is not painted, and only the overlay shows.
        if (gameView instanceof IViewIdle) {
            ((IViewIdle) gameView).render(batch);
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch batch) {
        // Fills the whole screen with black at alpha 150 over what paint drew.
        Bitmap.fillRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 150);
        // Centres the message horizontally by subtracting half its width from the screen midpoint.
        // Its vertical position is the midpoint itself.
        Bitmap.drawString(batch, MESSAGE, GameManager.screenWidth / 2f - Bitmap.defaultFont.getStringWidth(MESSAGE) / 2f, GameManager.screenHeight / 2f);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // Only the release dismisses the screen; a press alone leaves it up.
        close();
    }

    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    @Override
    public void onEnter() {
        active = true;
    }

    @Override
    public void onPause() {
        // Pausing only clears active. Unlike close, it leaves the screen set on the view.
        active = false;
    }

    @Override
    public void onExit() {
        close();
    }

    @Override
    public void initialize() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onDataReceived(String data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] results) {
    }
}
