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
            ((ViewIdleClickerGamePlay)GameManager.currentView).restartInterstitialTimer();
    }

    /**
     * Asks ViewIdleClickerGamePlay, when it is the current view, to show an interstitial if one is due.
     */
    public void loseItAction() {
        if (GameManager.currentView instanceof ViewIdleClickerGamePlay)
            ((ViewIdleClickerGamePlay)GameManager.currentView).showInterstitialIfReady();
    }
}
