/*
 * Static shake state. start resets the frame count, update picks new random offsets each frame,
 * and stop clears everything.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

/**
 * Camera shake started by a Spine camera event: a random offset that decays to nothing over
 * duration frames.
 */
public class CamShakeSpine {
    public static boolean active;
    public static float offsetX, offsetY;
    public static float strength = 8;
    public static int duration = 20;
    public static int frame;

    public static void start() {
        frame = 0;
        active = true;
    }

    public static void update() {
        if (!active) {
            offsetX = offsetY = 0;
            return;
        }
        // Linear decay with strength 8 and duration 20: frame 0 allows ±8, frame 10 allows ±4 and
        // frame 19 allows ±0.4. After that frame reaches 20 and the shake stops.
        float amount = strength * (1 - (float) frame / duration);
        offsetX = PlatformService.randomFloat(-amount, amount);
        offsetY = PlatformService.randomFloat(-amount, amount);
        if (++frame >= duration) {
            stop();
        }
    }

    public static void stop() {
        active = false;
        offsetX = offsetY = 0;
        frame = 0;
    }
}
