/*
 * A single static flag shared across the game.
 */
package com.taltavik.gamemanager;

/**
 * Set while a translate shake runs; GameGDX then lets the camera apply and undo the shake.
 */
public class CamTranslateShake {
    public static boolean active;
}
