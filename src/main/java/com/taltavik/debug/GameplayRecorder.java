/*
 * Static recording state: a flag, a start time, and a frame counter that update raises by one on
 * each call.
 */
package com.taltavik.debug;

/**
 * Counts the frames of the current gameplay recording. GameGDX calls update() once per frame
 * while recording is set; GameplayRecorderHandler starts and stops it.
 */
public class GameplayRecorder {
    public static boolean recording;
    public static long startTime;
    public static int frameCount;

    public static void update() {
        frameCount++;
    }
}
