/*
 * Gives the engine fixed static places for the gameplay view and the shared slow-motion hooks. The
 * instance fields and the flag are plain statics that only other code assigns.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;

/**
 * The static hooks of the gameplay view that the engine reads: its running instance, the screen it
 * shows, whether it is set up, and slow motion. No class extends it, so instance and currentScreen
 * stay null, and startSlowMotion does nothing.
 */
public abstract class ViewGameplay extends GameView {
    public static ViewGameplay instance;
    public static Screen currentScreen;
    public static boolean initialized;

    public static void startSlowMotion(float slowTime, float stableTime, float fastTime) {
    }

    // Starts slow motion from normal speed.
    public void prepareSlowMotion() {
        // Game.timeScale is static, so this puts the whole game back to normal speed, not just
        // this view.
        Game.timeScale = 1f;
    }
}
