package com.taltavik.riextensions.recorder.utils;

/**
 * Sizes used by the gameplay recorder's data containers.
 */
public class RecorderConfig {
    /**
     * Slots per recorded object; a sample's slot is its time offset modulo this value.
     */
    public static int bufferSize = 600;
    /**
     * Most frames kept in one recording.
     */
    public static int maxFrames = 600;
    /**
     * Most events kept in one recording.
     */
    public static int maxEvents = 200;
}
