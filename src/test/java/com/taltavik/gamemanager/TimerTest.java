/*
 * Exercises Timer, which counts updates at 60 per second once started and reports from update when
 * its period is reached. The helper counts update calls up to the first true and gives -1 if the
 * timer never fires within the limit.
 */
package com.taltavik.gamemanager;

import org.junit.Test;

import static org.junit.Assert.*;

/** The frame-stepped timer that drives pop-up clocks, power-up spawns, trucks and boosts (60 frames = 1 s). */
public class TimerTest {

    private static int framesUntilFired(Timer timer, int max) {
        for (int i = 1; i <= max; i++) if (timer.update()) return i;
        return -1;
    }

    @Test
    public void aNewTimerWaitsForStartThenFiresEveryPeriod() {
        Timer timer = new Timer(0.5f);
        assertEquals(-1, framesUntilFired(timer, 100));
        timer.start();
        // 0.5 s at 60 frames per second is 30 updates. The second period also takes 30, so the
        // count restarts from zero after each firing.
        assertEquals(30, framesUntilFired(timer, 100));
        assertEquals(30, framesUntilFired(timer, 100));
        timer.stop();
        assertFalse(timer.isActive());
        assertEquals(-1, framesUntilFired(timer, 100));
    }

    @Test
    public void pauseHoldsTheCountAndResetRestartsItWithoutStarting() {
        Timer timer = new Timer(2);
        timer.start();
        // Advancing 60 frames on a 2 s timer leaves 1 s remaining.
        timer.update(60);
        assertEquals(1f, timer.getRemainingTime(), 1e-4);
        timer.pause();
        // update with a frame count adds many frames in one call, but while paused it neither
        // counts nor fires, so elapsed stays at 1 s.
        assertFalse(timer.update(120));
        assertEquals(1f, timer.getElapsed(), 1e-4);
        timer.reset();
        assertEquals(0f, timer.getElapsed(), 1e-4);
        assertTrue(timer.update(120));
        Timer stopped = new Timer(1);
        stopped.reset();
        assertFalse(stopped.update(60));
    }
}
