/*
 * Holds one lazily built recorder and a shared recording flag. paint draws the recording mark with
 * the platform's rectangle fill in opaque red.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * Screen recording for the debug overlay. While it records, paint marks the screen with a red dot.
 */
public class DebugScreenRecorder {
    private static DebugScreenRecorder instance;
    private static boolean recording;

    public static DebugScreenRecorder getInstance() {
        if (instance == null) {
            instance = new DebugScreenRecorder();
        }
        return instance;
    }

    public static boolean isRecording() {
        return recording;
    }

    public void paint(PolygonSpriteBatch batch) {
        // The mark is a fixed rectangle near the top-left corner; paint itself never looks at the
        // recording flag.
        Bitmap.fillRect(batch, 10, 10, 20, 20, 255, 0, 0, 255);
    }
}
