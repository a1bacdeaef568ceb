package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.controllers.Controller;

/**
 * The game controller in use, chosen when a controller is first used.
 */
public class ControllerManager {
    public static Controller activeController;

    public static void resetControllers() {
        activeController = null;
    }
}
