/*
 * Switches the shared GameplayRecorder state on and off: startRecording stamps the start time and
 * may reset the frame count, and stopRecording logs the frame count and the milliseconds elapsed
 * since that stamp.
 */
package com.taltavik.tools;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.platform.PlatformService;

/**
 * Starts and stops gameplay recordings. The gameplay views close the current recording and start
 * a new one every recordingIntervalSeconds.
 */
public class GameplayRecorderHandler {
    public static long recordingIntervalSeconds = 60;

    /**
     * How a recording ended.
     */
    public enum GameplayState {
        LevelClear
    }

    /**
     * Starts recording; with keepFrames the frame count of the previous recording carries on.
     */
    public static void startRecording(boolean keepFrames) {
        GameplayRecorder.recording = true;
        GameplayRecorder.startTime = PlatformService.currentTimeMillis();
        // With keepFrames false the count restarts at zero; stopRecording never resets it, so a
        // recording started with true carries on from the old count.
        if (!keepFrames) {
            GameplayRecorder.frameCount = 0;
        }
    }

    public static void stopRecording(GameplayState state) {
        GameplayRecorder.recording = false;
        Debug.log("Gameplay recording ended (" + state + "): " + GameplayRecorder.frameCount + " frames in "
                + (PlatformService.currentTimeMillis() - GameplayRecorder.startTime) + " ms");
    }
}
