/*
 * Supplies a new splash view on each call, for use as the game's starting view.
 */
package com.taltavik.newgameproject;

import com.taltavik.IdleGame.ViewSplashIdleFarm;
import com.taltavik.gamemanager.GameView;

/**
 * Builds the first view the game shows. Game.initGame makes it the current view.
 */
public class GameStart {

    public static GameView createStartView() {
        return new ViewSplashIdleFarm();
    }
}
