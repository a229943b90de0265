/*
 * Pooled pistol projectile with straight-line motion through BulletMotion on every logic update.
 * It loads its CSV config once per class and builds its skeleton from the shared enemy-bullet
 * skeleton, plus a collider. Instances return to the static pool on destroy. _deallocateStatic
 * tears down each pooled bullet, then the pool and the config, and _initStatic clears both
 * statics.
 */
package app.bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.trail.Bullet;
import app.trail.BulletMotion;
import collision.EntityCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class PistolBullet extends Bullet {

    //----------Static-----------//
    public static ConfigFile config;
    public static ObjectPool pool;
    //----------Static-----------//

    public boolean isDeallocating = false;

    public PistolBullet() {
        super(102, 2);
        // loadConfig returns early once config is set, so only the first construction reads the
        // CSV, and loadVfxConfig can read from it on the next line.
        loadConfig();
        loadVfxConfig(config);
        this.animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        this.collision = new EntityCollider(this, 0, 0);
    }

    //----------Config-----------//

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletPistol.csv");
    }

    //----------------- Deallocation-----------------//


    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;
        if (pool != null) {
            // The snapshot of the pool's lists is walked list by list. Each list is emptied after
            // its bullets are torn down.
            Object[] objects = pool.list.toArray();
            for (int i = 0; i < pool.list.size(); i++) {
                ObjectList arr = (ObjectList) objects[i];
                for (int j = 0; j < arr.size(); j++) {
                    // Null slots in a pool list are skipped.
                    if (arr.get(j) == null) continue;
                    ((PistolBullet) arr.get(j))._deallocateClass();
                }
                arr.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    @Override
    public void updateLogic() {
        BulletMotion.moveBy(this.bullet, 1.0f);
    }

    @Override
    public void _deallocateClass() {
        // If the superclass teardown calls back into this method, the flag makes that nested call
        // return at once.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventLabel) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void onRemoveBullet() {
        // Switches off the additive effect once the bullet is being removed.
        additiveDisabled = true;
    }

    @Override
    public void onHitObject(CombatEntity hitEntity) {
    }

    @Override
    public void onHitApplied(CombatEntity hitEntity) {
    }

    @Override
    public void onDestroy() {
        // Hands this instance back to the pool for reuse.
        pool.release(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch ghost, Vector22 cameraOffset) {
        SpineSkeletonWrapper.renderWithSettings(ghost, animation.nativeHandle.skeleton, cameraOffset);
    }

}
