package com.taltavik.newgameproject.sf2.particleSystem;

import app.particles.ParticleController;
import app.particles.ParticleVfxUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.EntityPool;
import com.taltavik.gamemanager.GameEntity;
import util.PropertyMap;

/**
 * The manager of the libGDX particle effects (".p" files) that GdxParticleVFX plays: the pool of
 * GdxParticleVFX objects (ParticleVfxUtil.manager, which releaseVfx returns them to), each effect
 * file loaded once as a template, and per file a pool of ParticleControllers copied from it
 * (a controller released by its vfx goes back to its file's pool).
 */
public class GdxParticleVFXManager extends ParticleVfxUtil {

    public static final int POOL_SIZE = 30;

    /** Effect path to its loaded ParticleEffect template. */
    public static PropertyMap templates;
    /** Effect path to the EntityPool of its ParticleControllers. */
    public static PropertyMap controllerPools;

    public static void initialize() {
        manager = new EntityPool();
        manager.initPool(GdxParticleVFX.class, POOL_SIZE);
        templates = new PropertyMap();
        controllerPools = new PropertyMap();
    }

    public static void preload(String path) {
        loadEffect(path);
    }

    /**
     * Loads the effect file once; its images are read from the file's folder.
     */
    public static void loadEffect(String path) {
        if (templates == null) {
            initialize();
        }
        if (templates.containsKey(path)) {
            return;
        }
        FileHandle file = Gdx.files.internal(path);
        ParticleEffect template = new ParticleEffect();
        template.load(file, file.parent());
        templates.put(path, template);
        EntityPool pool = new EntityPool();
        pool.initPool(ParticleController.class, 0);
        controllerPools.put(path, pool);
    }

    /**
     * A pooled GdxParticleVFX playing the effect at (x, y) (or on the bone), or null when every
     * vfx of the pool is in use.
     */
    public static GdxParticleVFX spawnEffect(String path, float x, float y, boolean moveWithBone, int totalCyclesToComplete,
                                             float rotation, float scale, boolean tintParticles, int tintR, int tintG, int tintB, int tintA,
                                             Bone transformBone, GameEntity caller) {
        loadEffect(path);
        GdxParticleVFX vfx = (GdxParticleVFX) manager.obtain(GdxParticleVFX.class);
        if (vfx == null) {
            return null;
        }
        EntityPool pool = (EntityPool) controllerPools.get(path);
        ParticleController controller = (ParticleController) pool.obtain(ParticleController.class);
        if (controller == null) {
            controller = new ParticleController(new ParticleEffect((ParticleEffect) templates.get(path)));
            controller.owner = pool;
        }
        vfx.initialize(controller, x, y, moveWithBone, totalCyclesToComplete, rotation, scale, tintParticles,
                tintR, tintG, tintB, tintA, transformBone, caller);
        return vfx;
    }
}
