/*
 * Both list memberships are read inside one call, and waitFor polls for up to 10 s until the pool
 * holds the burst again. The burst is created at (640, 360) with 1 and 0.5 as its remaining
 * arguments.
 */
package com.taltavik.newgameproject;

import com.taltavik.GameHarness;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.IdleGame.VFXManager;
import org.junit.Test;

import static org.junit.Assert.*;

/** A reward's coin burst plays its loops on the farm's frames, then leaves the effect list and goes back to the pool. */
public class EffectsTest {

    @Test
    public void aBurstEndsAfterItsLoopsAndReturnsToThePool() {
        GameHarness.open(600);
        VFX burst = GameHarness.call(() -> VFX.createVFX(VFX.COIN_BURST, 640, 360, 1, 0.5f, InvalidEntity.getInstance()));
        assertTrue(GameHarness.call(() -> VFXManager.vfxList.contains(burst) && !VFX.pool.contains(burst)));
        GameHarness.waitFor(() -> VFX.pool.contains(burst), 10_000);
        assertFalse(GameHarness.call(() -> VFXManager.vfxList.contains(burst)));
    }
}
