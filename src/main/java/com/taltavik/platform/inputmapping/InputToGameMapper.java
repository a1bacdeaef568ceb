/*
 * A single static flag shared by the whole game; setEnabled only assigns it, so the latest call
 * wins.
 */
package com.taltavik.platform.inputmapping;

/**
 * Switch for passing user input on to the game; while off, UserToInputMapper drops what it
 * collected.
 */
public class InputToGameMapper {
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        InputToGameMapper.enabled = enabled;
    }
}
