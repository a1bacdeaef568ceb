/*
 * Hands the libGDX application's frames, paint passes, input and lifecycle calls to the current
 * view, keeping all of its state in static fields so that views and other classes reach it through
 * the class. Every forwarding method reads currentView into a local once, so the null check and
 * the call always use the same view even if the field changes in between. The constructor sets the
 * screen size and builds the camera from the design size. resetGameManager clears that state
 * again, and a later construction starts fresh.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.IdleGame.DynamicPanels.DynamicIapPanelManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;

/**
 * Runs the game for GameGDX: holds the screen size, the camera and the current view, and hands
 * every frame, paint pass and input event to the current view. The server-driven panels
 * (DynamicIapPanelManager) are an overlay over any view: updated after it, painted over its HUD,
 * and offered each touch first. currentView is null while a view change waits for an ad, and
 * then nothing is forwarded to a view. The music's fade and track events step once a frame after them,
 * and each frame's paint starts from a cleared screen.
 */
public class GameManager {
    /**
     * When this is null, every forwarding method below skips the view. The panel and music calls
     * still run.
     */
    public static GameView currentView;
    public static int currentViewId;
    /**
     * The constructor copies these from the design size, and resetGameManager leaves them alone.
     */
    public static int screenWidth, screenHeight;
    public static int designWidth, designHeight;
    public static float screenOffsetX;
    public static boolean touchActive;
    public static CameraController camera;

    /**
     * GameGDX sets designWidth and designHeight before this runs.
     */
    public GameManager() {
        // designWidth and designHeight must already hold the design size; otherwise the screen and
        // the camera are both sized 0 by 0.
        screenWidth = designWidth;
        screenHeight = designHeight;
        camera = new CameraController(designWidth, designHeight);
    }

    /**
     * The camera stays null until a new GameManager is constructed, so anything that reads it
     * between the two meets null. The design size and the screen size are kept.
     */
    public static void resetGameManager() {
        currentView = null;
        currentViewId = 0;
        screenOffsetX = 0;
        touchActive = false;
        camera = null;
    }

    /**
     * Starts the game; Game.initGame creates the first view.
     */
    public void initialize() {
        Game.initGame();
    }

    public void update() {
        // The local copy keeps the null check and the call on the same view.
        GameView view = currentView;
        if (view != null) {
            view.update();
        }
        // The panels and the music fade step even when no view is current, for example while a
        // view change waits.
        DynamicIapPanelManager.update();
        MusicManager.updateFade();
    }

    public void paint(PolygonSpriteBatch batch, float alpha) {
        // Only the colour buffer is cleared here.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        GameView view = currentView;
        if (view != null) {
            view.paint(batch, alpha);
        }
    }

    public void paint3D(ModelBatch modelBatch) {
        GameView view = currentView;
        if (view != null) {
            view.paint3D(modelBatch);
        }
    }

    public void paintHUD(PolygonSpriteBatch batch) {
        GameView view = currentView;
        if (view != null) {
            view.paintHUD(batch);
        }
        // The panels are rendered after the view's HUD, so they are drawn on top of it.
        DynamicIapPanelManager.render(batch);
    }

    public void pointerPressed(int pointer, int x, int y) {
        // When onTouchDown returns true a panel has taken the touch, and the view never sees the
        // press.
        if (DynamicIapPanelManager.onTouchDown(x, y)) return;
        GameView view = currentView;
        if (view != null) {
            view.pointerPressed(pointer, x, y);
        }
    }

    public void pointerReleased(int pointer, int x, int y) {
        // The release is checked against the panels on its own. Drags and mouse moves are never
        // offered to the panels and always go to the view.
        if (DynamicIapPanelManager.onTouchUp(x, y)) return;
        GameView view = currentView;
        if (view != null) {
            view.pointerReleased(pointer, x, y);
        }
    }

    public void pointerDragged(int pointer, int x, int y) {
        GameView view = currentView;
        if (view != null) {
            view.pointerDragged(pointer, x, y);
        }
    }

    public void mouseMoved(int x, int y) {
        GameView view = currentView;
        if (view != null) {
            view.pointerMoved(x, y);
        }
    }

    /**
     * A swipe (MyGesture codes 118-121) reaches the view as a key press with the pointer id.
     */
    public void onGesture(int gesture, int pointer) {
        GameView view = currentView;
        if (view != null) {
            // The gesture code arrives as the key code and the pointer id as its value.
            view.keyPressed(gesture, pointer);
        }
    }

    public void onEvent(int eventId, String data) {
        GameView view = currentView;
        if (view != null) {
            view.onEvent(eventId, data);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, String[] data) {
        GameView view = currentView;
        if (view != null) {
            view.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void pause() {
        GameView view = currentView;
        if (view != null) {
            view.pause();
        }
    }

    public void resume() {
        GameView view = currentView;
        if (view != null) {
            view.resume();
        }
    }

    /**
     * Losing the controller pauses the current view.
     */
    public void controllerDisconnected(Controller controller) {
        // This goes through pause(), so with no current view nothing happens.
        pause();
    }
}
