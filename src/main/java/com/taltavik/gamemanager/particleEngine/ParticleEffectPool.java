package com.taltavik.gamemanager.particleEngine;

/**
 * The particle engine's manager under the name its older callers use (they load folders, create,
 * free, reset and paint effects through it): all of ParticleEffectManager's members.
 */
public class ParticleEffectPool extends ParticleEffectManager {
}
