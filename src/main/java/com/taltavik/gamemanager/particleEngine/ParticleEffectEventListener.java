package com.taltavik.gamemanager.particleEngine;

/**
 * Told by a ParticleEffect when its emitters stop emitting (the last loop ended, or stop was
 * called) and when its last particle has died.
 */
public interface ParticleEffectEventListener {

    default void particleEffectComplete(ParticleEffect particleEffect) {
    }

    default void particleEffectEmissionComplete(ParticleEffect particleEffect) {
    }
}
