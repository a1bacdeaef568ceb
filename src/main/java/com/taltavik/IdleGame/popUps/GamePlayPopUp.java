package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import com.taltavik.gamemanager.GameManager;

public abstract class GamePlayPopUp {
    public abstract void render(PolygonSpriteBatch batch);
    public abstract boolean onTouch(int gX, int gY);


    public abstract void unload();

    /**
     * Assumes the current view is ViewIdleClickerGamePlay; otherwise the cast fails.
     */
    public void resumeGameplay() {
        ((ViewIdleClickerGamePlay)GameManager.currentView).resetTimers2();
    }

    /**
     * Has the same cast requirement and asks the view to check auto-collect.
     */
    public void loseItAction() {
        ((ViewIdleClickerGamePlay)GameManager.currentView).checkAutoCollect();
    }
}
