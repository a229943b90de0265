/*
 * Pooled projectile whose CSV config is loaded once by the first constructor and shared by all
 * instances. Each frame updateLogic hands movement to BulletMotion.moveBy. Hits and animation
 * callbacks are left empty, and removal only disables additive drawing. onDestroy returns the
 * instance to the static pool, and _deallocateStatic disposes the config and deallocates every
 * pooled instance.
 */
package app.bullet;

import app.trail.Bullet;
import app.trail.BulletMotion;
import collision.ButtonGroup;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

/**
 * Projectile of the Sagittarius boss.
 */
public class SagittariusBossBullet extends Bullet {
    public static ConfigFile config;     // CSV config
    public static ObjectPool pool;       // Object pool for reuse

    public SagittariusBossBullet() {
        super(102, 2);
        loadConfig();
        loadVfxConfig(config);

        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        SpineSkeletonWrapper handle = animation.nativeHandle;
        if (handle != null) {
            scaleBone = handle.skeleton.findBone("bloodBone");
        }
        // Dereferences nativeHandle directly, so the skeleton must have loaded.
        collision = new ButtonGroup(animation.nativeHandle.skeleton);
        isAdditiveAnim = true;
    }

    /** Loads bullet configuration **/
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/SagittariusBossBullet.csv");
    }

    /** Frees internal resources **/
    public static void _deallocateStatic() {
        // Disposes the shared config first, so a later constructor reloads it through loadConfig.
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (pool != null) {
            // Snapshots the type lists to an array before iterating; each non-null pooled entry is
            // deallocated and each list is cleared before the pool itself is disposed.
            Object[] lists = pool.typeLists.toArray();
            for (int i = 0; i < pool.typeLists.size(); i++) {
                ObjectList list = (ObjectList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) == null) continue;
                    ((SagittariusBossBullet) list.get(j))._deallocateClass();
                }
                list.clear();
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
        BulletMotion.moveBy(bullet, 1);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    public boolean deallocating = false;

    /**
     * Guards against re-entrant deallocation and delegates to the superclass.
     */
    @Override
    public void _deallocateClass() {
        // The flag is cleared after the base cleanup so the instance can be deallocated again
        // after reuse.
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void onRemoveBullet() {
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
        // Returns this instance to the shared pool; the pool must still exist when a bullet is
        // destroyed.
        pool.free(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.nativeHandle.skeleton, point);
    }
}
