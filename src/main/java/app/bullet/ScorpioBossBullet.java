/*
 * Pooled bullet that moves each frame through BulletMotion.moveBy, and whose only gameplay effect
 * is dealing damage in onCollision. The CSV config is loaded lazily and shared through a static
 * field together with the pool. onDestroy returns the instance to the pool, and _deallocateStatic
 * disposes the config and deallocates every pooled instance.
 */
package app.bullet;

import app.gameplay.ChildEntity;
import app.trail.Bullet;
import app.trail.BulletMotion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.BoundingBoxCollider;
import app.collections.ObjectList;

/**
 * Bullet of the Scorpio boss that damages an entity with ID 100 on contact.
 */
public class ScorpioBossBullet extends Bullet {
    public static ObjectPool pool;
    public static ConfigFile config;

    public ScorpioBossBullet() {
        super(615, 2);
        // Only loads the config here; unlike the other bullets, no VFX config is read from it.
        loadConfig();

        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        SpineSkeletonWrapper handle = animation.nativeHandle;
        if (handle != null) {
            scaleBone = handle.skeleton.findBone("bloodBone");
        }
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
        isAdditiveAnim = true;
    }

    public static void loadConfig() {
        // Only the first construction reads the file; later ones reuse the static config.
        if (config == null) {
            config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/ScorpioBossBullet.csv");
        }
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (pool != null) {
            // The lists are copied to an array first, and each one is cleared after its instances
            // are deallocated.
            Object[] lists = pool.typeLists.toArray();

            for (int i = 0; i < pool.typeLists.size(); i++) {
                ObjectList list = (ObjectList) lists[i];

                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) == null) continue;
                    ((ScorpioBossBullet) list.get(j))._deallocateClass();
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

    /**
     * Overridden with an empty body, so this step does nothing for this bullet.
     */
    @Override
    public void moveWithCollision() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    public boolean deallocating = false;
    @Override
    public void _deallocateClass() {
        // Guards against re-entry during base cleanup; the flag is reset so a reused instance can
        // be deallocated again.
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
    public boolean onCollision(CombatEntity entity) {
        if (entity.ID == 100) {
            // The cast assumes every entity with ID 100 is a ChildEntity; any other class would
            // throw here.
            ChildEntity dynamics = (ChildEntity)entity;
            // Damage needs three conditions together: not immune, damage not disabled, and
            // canTakeDamage true.
            if (!dynamics.isImmune && !dynamics.damageDisabled) {
                if (dynamics.canTakeDamage()) {
                    dealDamage(dynamics);
                }
            }
        }
        // Returns false in every case, including after dealing damage.
        return false;
    }

    @Override
    public void onDestroy() {
        pool.free(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.nativeHandle.skeleton, point);
    }


    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Vector22 point) {
        // Debug overlay showing the bullet's current HP as text.
        drawString(polyBatch, "" + currentHP, 0, point);
    }
}
