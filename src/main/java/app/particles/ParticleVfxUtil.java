/*
 * Returns a particle VFX to the shared pool after releasing its ParticleController into that
 * controller's own pool; manager must be set before releaseVfx is called.
 */
package app.particles;

import com.taltavik.gamemanager.EntityPool;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;

public class ParticleVfxUtil {

    public static EntityPool manager;

    public static void logParticle(String msg) {
    }

    public static void releaseVfx(GdxParticleVFX vfx) {
        ParticleController myPE = vfx.getParticleEffect();
        if (myPE != null) {
            myPE.release();
        }
        manager.free(vfx);
    }
}
