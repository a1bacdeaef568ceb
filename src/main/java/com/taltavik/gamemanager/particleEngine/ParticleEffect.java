/*
 * Keeps a static list of effects; resetParticleEffects empties the list without touching the
 * effects themselves.
 */
package com.taltavik.gamemanager.particleEngine;

import com.taltavik.platform.ArrayList;

/**
 * A particle effect. Every created effect is kept in effects until the effects are reset.
 */
public class ParticleEffect {
    public static ArrayList<ParticleEffect> effects = new ArrayList<ParticleEffect>();

    public static void resetParticleEffects() {
        effects.clear();
    }
}
