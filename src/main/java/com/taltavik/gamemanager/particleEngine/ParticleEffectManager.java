/*
 * Holds a static list of playing effects; resetParticleManager empties it and leaves
 * ParticleEffect.effects as it is.
 */
package com.taltavik.gamemanager.particleEngine;

import com.taltavik.platform.ArrayList;

/**
 * Runs the particle effects that are playing.
 */
public class ParticleEffectManager {
    public static ArrayList<ParticleEffect> activeEffects = new ArrayList<ParticleEffect>();

    public static void resetParticleManager() {
        activeEffects.clear();
    }
}
