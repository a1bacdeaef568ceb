package com.taltavik.debug;

/**
 * Reports a game error that does not stop the game: it is printed with the stack of the caller.
 */
public class GameError {
    public static void report(String message) {
        // The Throwable is built but never thrown, so its trace shows the caller and execution
        // goes on.
        new Throwable("GameError: " + message).printStackTrace();
    }
}
