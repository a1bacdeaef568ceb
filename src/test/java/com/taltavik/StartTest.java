/*
 * Starts the game and checks that it lands on view 600 with stages loaded and is still there after
 * 30 frames.
 */
package com.taltavik;

import com.taltavik.IdleGame.StageManager;
import com.taltavik.gamemanager.GameManager;
import org.junit.Test;

import static org.junit.Assert.*;

/** The program starts from its launcher, passes the splash and runs the farm. */
public class StartTest {
    @Test
    public void launcherOpensTheFarmAndItRuns() {
        GameHarness.start();
        assertEquals(600, GameManager.currentViewId);
        int before = GameHarness.call(() -> StageManager.getInstance().stages.size());
        assertTrue(before > 0);
        GameHarness.frames(30);
        assertEquals(600, GameManager.currentViewId);
    }
}
