/*
 * Builds the window configuration, creates the game with the desktop platform, runs it until the
 * window closes, then ends the process.
 */
package com.taltavik.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.platform.GameGDX;

/**
 * Starts the game in a 1280x720 desktop window. Run it with the assets folder as the working
 * directory, so the game's relative paths find their files. The process ends when the game quits.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(DesktopPlatform.APP_NAME);
        config.setWindowedMode(1280, 720);
        config.setForegroundFPS(60);
        GameGDX game = new GameGDX(new DesktopPlatform());
        // This runs before the application object exists, so everything it does happens before the
        // window and graphics context are created.
        game.onPlatformInit();
        // The desktop backend's constructor runs the game loop and returns only once the window
        // has closed.
        new Lwjgl3Application(game, config);
        // The window has closed: end the process, whose executor threads would keep it alive.
        System.exit(0);
    }
}
