package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import com.taltavik.gamemanager.GameManager;

public abstract class GamePlayPopUp {
    public abstract void render(PolygonSpriteBatch batch);
    public abstract boolean onTouch(int gX, int gY);


    public abstract void update();

    /**
     * Restarts the interstitial timer of ViewIdleClickerGamePlay, the only view that runs it.
     */
    public void resumeGameplay() {
        if (GameManager.currentView instanceof ViewIdleClickerGamePlay)
            ((ViewIdleClickerGamePlay)GameManager.currentView).resetTimers2();
    }

    /**
     * Asks ViewIdleClickerGamePlay, when it is the current view, to check auto-collect.
     */
    public void loseItAction() {
        if (GameManager.currentView instanceof ViewIdleClickerGamePlay)
            ((ViewIdleClickerGamePlay)GameManager.currentView).checkAutoCollect();
    }
}
