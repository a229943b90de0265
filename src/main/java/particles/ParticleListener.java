package particles;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;

/**
 * Told by a particle effect when it has stopped emitting and when its last particle is gone
 * (GameEntity then resets the effect and gives it back to ParticleEffectPool).
 */
public interface ParticleListener {
    void particleEffectComplete(ParticleEffect particleEffect);

    void particleEffectEmissionComplete(ParticleEffect particleEffect);
}
