/*
 * Passes each message on, unchanged, to the game's own Debug.log.
 */
package com.taltavik.riextensions.utilities;

/**
 * Logging of the extensions; follows the game's debug switch.
 */
public class Debug {
    public static void log(String message) {
        com.taltavik.debug.Debug.log(message);
    }
}
