/*
 * Process-wide debug switches kept in static fields. debugMode gates the plain log, logLevel is a
 * bit mask of categories, and resetDebug puts every switch back to its starting value.
 */
package com.taltavik.debug;

/**
 * Debug flags and console logging. log(String) prints in debug mode; log(String, short) prints a
 * message of the given category bit when that bit is set in logLevel.
 */
public class Debug {
    public static boolean debugMode = false;
    public static boolean showDebugBounds = false;
    public static int logLevel = 0;

    public static void initDebugMode() {
        debugMode = true;
    }

    public static void log(String message) {
        if (debugMode) {
            System.out.println(message);
        }
    }

    public static void log(String message, short category) {
        // A category may hold several bits and prints if any of them is set in logLevel. For
        // example, logLevel 5 prints category 4 but not category 2.
        if ((logLevel & category) != 0) {
            System.out.println(message);
        }
    }

    public static void printError(String message) {
        System.err.println(message);
    }

    public static void resetDebug() {
        debugMode = false;
        showDebugBounds = false;
        logLevel = 0;
    }
}
