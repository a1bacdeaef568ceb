/*
 * Calls the release method of each of the three burst generators in turn. Run it only once the
 * departing view no longer uses them.
 */
package com.taltavik.gamemanager;

import com.taltavik.BurstingCoinGenerator;
import com.taltavik.BurstingConfettiGenerator;
import com.taltavik.BurstingConfettiGenerator2;

/**
 * Frees the static state shared between views when a view goes away: the burst generators are
 * cleared and dropped, and the next getInstance builds fresh ones.
 */
public class DeallocateStatic {
    public static void deallocateAll() {
        BurstingCoinGenerator.destroyInstance();
        BurstingConfettiGenerator.destroyInstance();
        BurstingConfettiGenerator2.release();
    }
}
