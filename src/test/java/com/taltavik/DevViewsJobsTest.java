/*
 * A single test opens view 9999 through the extension host's updateView and checks that it is a
 * ViewBlank. A tap at (100,100) leaves that view open, and a tap at (35,35) then brings up the
 * farm, view 600.
 */
package com.taltavik;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;
import org.junit.Test;

import static org.junit.Assert.*;

/** The test view 9999, reached through the extension host's updateView: a top-left tap returns to the farm. */
public class DevViewsJobsTest {
    @Test
    public void blankViewFromTheExtensionHostReturnsToTheFarmOnATopLeftTap() {
        GameHarness.start();
        GameHarness.run(() -> ExtensionGDX.gameClientInterface.updateView(9999));
        GameHarness.waitForView(9999);
        assertTrue(GameManager.currentView instanceof ViewBlank);
        GameHarness.tap(100, 100);
        assertEquals(9999, GameManager.currentViewId);
        GameHarness.tap(35, 35);
        GameHarness.waitForView(600);
    }
}
