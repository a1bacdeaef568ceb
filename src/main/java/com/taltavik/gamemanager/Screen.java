/*
 * Base class for sub-screens. The constructor stores the screen id and the view that owns it. The
 * three skeleton callbacks from AnimationEventListener do nothing by default, so a subclass
 * overrides only the ones it needs.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;

/**
 * Modal sub-screen (loading, pop-up, shop overlay) shown by a GameView. The view forwards its
 * update, paint and input to the screen while it is the view's current screen.
 */
public abstract class Screen implements AnimationEventListener {
    /**
     * GameView.dismiss compares this id to find the insufficient-gems screen.
     */
    public int id;
    public GameView gameView;
    public String screenName = "";
    /**
     * Declared here, but never read or written in this class.
     */
    public boolean active;

    public Screen(int id, GameView gameView) {
        this.id = id;
        this.gameView = gameView;
    }

    public Screen(int id, GameView gameView, String screenName) {
        this(id, gameView);
        this.screenName = screenName;
    }

    public abstract void update();

    /**
     * Drawn in the world pass, in place of the view's own drawing.
     */
    public abstract void paint(PolygonSpriteBatch batch);

    /**
     * Drawn in the HUD pass.
     */
    public abstract void paintGUI(PolygonSpriteBatch batch);

    public abstract void pointerPressed(int pointer, int x, int y);

    public abstract void pointerDragged(int pointer, int x, int y);

    public abstract void pointerReleased(int pointer, int x, int y);

    /**
     * Unlike GameView.keyPressed, only the key code is passed, with no second value.
     */
    public abstract void keyPressed(int keyCode);

    public abstract void keyReleased(int keyCode);

    /**
     * Shown.
     */
    public abstract void onEnter();

    /**
     * Dismissed.
     */
    public abstract void onPause();

    /**
     * Back key.
     */
    public abstract void onExit();

    public abstract void initialize();

    public abstract void deallocate();

    /**
     * Receives a data string.
     */
    public abstract void onDataReceived(String data);

    public abstract void onActivityResult(int requestCode, int resultCode, String[] data);

    @Override
    public void animationEventOfSkeleton(int animId, float time, String event) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int oldAnim, int newAnim) {
    }
}
