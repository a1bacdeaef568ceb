/*
 * Provides resetControllers, whose body is empty; the class keeps no state.
 */
package com.taltavik.gamemanager.controller;

/**
 * The game controller in use; this program keeps none.
 */
public class ControllerManager {
    public static void resetControllers() {
    }
}
