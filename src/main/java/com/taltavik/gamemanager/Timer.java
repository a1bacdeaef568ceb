/*
 * Converts seconds to frames once, in setDuration, and back to seconds in the getters. The count
 * only moves when update is called, so the timer runs at the caller's frame rate, not in real
 * time.
 */
package com.taltavik.gamemanager;

/**
 * Frame-stepped countdown. The duration is given in seconds and counted in frames at 60 per
 * second: each update() adds one frame, update(step) adds step frames. A new timer is stopped
 * until start(). While active, update returns true on the frame the duration is reached and the
 * count starts again from zero, so a timer that is not stopped fires once per period.
 */
public class Timer {
    private static final int FRAMES_PER_SECOND = 60;

    private float durationFrames;
    private float elapsedFrames;
    private boolean active;
    private boolean paused;

    public Timer(float seconds) {
        setDuration(seconds);
    }

    /**
     * Activates the timer and counts from zero again.
     */
    public void start() {
        active = true;
        paused = false;
        elapsedFrames = 0;
    }

    public void stop() {
        active = false;
        paused = false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Holds the count where it is until reset() or start().
     */
    public void pause() {
        // The timer stays active, so isActive still returns true while it is paused.
        paused = true;
    }

    /**
     * Counts from zero again and ends a pause. A stopped timer stays stopped.
     */
    public void reset() {
        // reset does not activate the timer.
        elapsedFrames = 0;
        paused = false;
    }

    public boolean update() {
        return update(1);
    }

    /**
     * Adds step frames. Returns false while stopped or paused.
     */
    public boolean update(float step) {
        if (!active || paused) {
            return false;
        }
        elapsedFrames += step;
        // Any overshoot is dropped. For example, 0.5 s is 30 frames: from 28, a step of 4 reaches
        // 32 and fires, and the count restarts at 0, not 2. A zero duration fires on every update.
        if (elapsedFrames >= durationFrames) {
            elapsedFrames = 0;
            return true;
        }
        return false;
    }

    public void setDuration(float seconds) {
        // The elapsed count is kept. If it is already past the new duration, the next active
        // update fires.
        durationFrames = seconds * FRAMES_PER_SECOND;
    }

    /**
     * In seconds.
     */
    public float getDuration() {
        return durationFrames / FRAMES_PER_SECOND;
    }

    /**
     * In seconds.
     */
    public float getElapsed() {
        return elapsedFrames / FRAMES_PER_SECOND;
    }

    /**
     * In seconds.
     */
    public float getRemainingTime() {
        // This goes negative when a shorter duration is set after the count has passed it.
        return (durationFrames - elapsedFrames) / FRAMES_PER_SECOND;
    }

    public void dispose() {
        // The duration is kept, so start() can reuse the timer.
        stop();
        elapsedFrames = 0;
    }
}
