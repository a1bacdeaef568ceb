/*
 * Base class for views. By default, update and activity results go to the open screen.
 * setCurrentScreen always calls onEnter on the screen it opens. The insufficient-gems screen is
 * built once per view and reused. A view change is queued for the next frame, not done at once.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.IdleGame.ScreenInsufficientGems;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;

/**
 * One state of the game (splash, world select, a gameplay world...). GameManager hands it every
 * frame, paint pass and input event while it is GameManager.currentView. A view may show a Screen
 * on top of itself; events go to that screen before the view.
 */
public abstract class GameView implements GameViewInterface {
    public int id;
    /**
     * Starts as an empty string when the no-argument constructor is used.
     */
    public String name = "";
    public Screen currentScreen;
    public ScreenInsufficientGems screenInsufficientGems;
    public Screen screenNoInternet;
    public PlayCounter playCounter = new PlayCounter();

    public GameView() {
    }

    public GameView(String name) {
        this.name = name;
    }

    public void update() {
        // This default only drives the screen, so a subclass that overrides update must call super
        // to keep its screen running.
        if (currentScreen != null) {
            currentScreen.update();
        }
    }

    public abstract void paint(PolygonSpriteBatch batch, float alpha);

    public abstract void paint3D(ModelBatch modelBatch);

    public abstract void paintHUD(PolygonSpriteBatch batch);

    public abstract void pointerPressed(int pointer, int x, int y);

    public abstract void pointerDragged(int pointer, int x, int y);

    public abstract void pointerReleased(int pointer, int x, int y);

    public abstract void pointerMoved(int x, int y);

    public abstract void keyPressed(int keyCode, int value);

    public abstract void keyReleased(int keyCode, int value);

    public abstract void onEvent(int eventId, String data);

    public void onActivityResult(int requestCode, int resultCode, String[] data) {
        if (currentScreen != null) {
            currentScreen.onActivityResult(requestCode, resultCode, data);
        }
    }

    public abstract void pause();

    public void resume() {
    }

    public abstract void deallocate();

    /**
     * Back key: handed to the open screen.
     */
    public void backPressed() {
        // With no screen open, the back key does nothing here.
        Screen screen = getCurrentScreen();
        if (screen != null) {
            screen.onExit();
        }
    }

    public void initialize() {
    }

    public void deallocateResources() {
    }

    public void onAdDownloaded(String placement) {
    }

    public void onAdDownloadFailed(String placement) {
    }

    /**
     * Leaves this view for the view with the given id, at the start of the next frame: the callers
     * ask from inside this view's own input and animation callbacks, which go on using the view.
     */
    public void setViewState(int viewId) {
        // postRunnable runs the lambda on the render thread before the next frame. viewId is
        // captured at the time of the call.
        com.badlogic.gdx.Gdx.app.postRunnable(() -> Game.changeViewWithAds(viewId));
    }

    public int getViewId() {
        return id;
    }

    public PlayCounter getPlayCounter() {
        return playCounter;
    }

    /**
     * The screen id the server-driven panels match their spot with (Conditions.screenName): views
     * that open the gem shop answer 10 while it is open; this default maps to no spot.
     */
    public int getPriority() {
        return 9;
    }

    /**
     * Closes the insufficient-gems screen (424) if it is the one open.
     */
    public void dismiss() {
        Screen screen = getCurrentScreen();
        // Any other screen stays open, and nothing happens when no screen is open.
        if (screen != null && screen.id == 424) {
            setCurrentScreen(null);
        }
    }

    public void setCurrentScreen(Screen screen) {
        // Passing null clears the screen without calling anything on the old one. Passing the
        // screen that is already open calls its onEnter again.
        currentScreen = screen;
        if (currentScreen != null) {
            currentScreen.onEnter();
        }
    }

    public Screen getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Opens the insufficient-gems screen. source names the place that asked for gems and is
     * reported as the screen's view name.
     */
    public void onNotEnoughGems(String source) {
        // source is set again on every call, so the screen reports the latest place that asked.
        if (screenInsufficientGems == null) {
            screenInsufficientGems = new ScreenInsufficientGems(this);
        }
        screenInsufficientGems.setViewName(source);
        setCurrentScreen(screenInsufficientGems);
    }
}
