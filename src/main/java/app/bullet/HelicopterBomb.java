/*
 * Falling enemy bomb: each update applies gravity and then moves by its velocity at a factor of 1.
 * It has no hit, animation or removal effects beyond disabling the additive flag. The config is
 * loaded lazily into a static shared by all instances. Instances live in a static pool, which
 * _deallocateStatic tears down after it frees the config.
 */
package app.bullet;

import app.trail.Bullet;
import app.trail.BulletMotion;
import collision.EntityCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EntityPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class HelicopterBomb extends Bullet {
    public static ConfigFile bulletConfig;
    public static EntityPool pool;

    public HelicopterBomb() {

        super(603, 2);
        // loadConfig runs before loadVfxConfig, which reads the static config.
        loadConfig();
        loadVfxConfig(bulletConfig);
        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        collision = new EntityCollider(this, 0, 0);
    }

    public static void loadConfig() {

        if (bulletConfig != null) {
            return;
        }
        bulletConfig = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletHelicopterBomb.csv");
    }

    @Override
    public void updateLogic() {

        // applyGravity runs before moveBy, so whatever it changes takes effect in this update's
        // move.
        applyGravity();
        BulletMotion.moveBy(this, 1f);
    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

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

    /**
     * Returns the bomb to the static pool, which must be assigned before any bomb is destroyed.
     */
    @Override
    public void onDestroy() {

        pool.release(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 position) {

        SpineSkeletonWrapper.paint(spriteBatch, animation.nativeHandle.skeleton, position);
    }

    public static void _initStatic() {

        bulletConfig = null;
        pool = null;
    }

    /**
     * Frees the config first, then each pooled bomb and each list, and finally the pool; a second
     * call finds both statics null and only resets them.
     */
    public static void _deallocateStatic() {

        if (bulletConfig != null) {
            bulletConfig.deallocate();
        }
        bulletConfig = null;

        if (pool != null) {
            HelicopterBomb entity;
            ObjectList poolItemList;
            Object[] poolItems = pool.lists.getValues();
            for (int i = 0; i < pool.lists.size(); i++) {
                poolItemList = (ObjectList) poolItems[i];
                for (int j = 0; j < poolItemList.size(); j++) {
                    entity = (HelicopterBomb) poolItemList.get(j);
                    if (entity != null) {
                        entity._deallocateClass();
                    }
                }
                poolItemList.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    /**
     * Re-entry guard so that a nested _deallocateClass call during teardown returns immediately.
     */
    public boolean deallocating6 = false;

    @Override
    public void _deallocateClass() {

        if (deallocating6) {
            return;
        }

        deallocating6 = true;

        super._deallocateClass();

        deallocating6 = false;
    }
}
