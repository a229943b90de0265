/*
 * Pooled machine-gun projectile that shares one CSV config and one object pool across all
 * instances and moves in a straight line through BulletMotion each frame. It keeps its skeleton in
 * a final field as well as in the inherited animation, and looks up the bone by name when a native
 * skeleton is loaded. checkForRemove differs from the base class only for bullet data with ID 48,
 * which skips the removal check while its velocity is zero. _deallocateStatic disposes the config
 * and every pooled instance, and _initStatic clears both statics.
 */
package app.bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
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

public class MachineGunBullet extends Bullet {

    //----------Static-----------//
    public static ConfigFile config;
    public static ObjectPool pool;
    //----------Static-----------//

    public boolean isDeallocating = false;
    public final SkeletonEntity animationEntity;
    public Bone bloodBone;


    public MachineGunBullet() {
        super(600, 2);
        // Gives each instance a distinct name: the class's simple name followed by its UID, so UID
        // 7 gives "MachineGunBullet7".
        this.name = this.getClass().getSimpleName() + getUID();
        loadConfig();
        loadVfxConfig(config);
        // Both fields refer to the same SkeletonEntity, so rendering through animation draws this
        // skeleton.
        this.animation = animationEntity = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        SpineSkeletonWrapper nativeHandle = animationEntity.nativeHandle;
        if (nativeHandle != null) {
            // Stays null when the skeleton has no native handle.
            this.bloodBone = nativeHandle.skeleton.findBone("bloodBone");
        }
        this.collision = new EntityCollider(this, 0, 0);
    }

    //----------Config-----------//

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    //----------------- Deallocation-----------------//


    public static void _deallocateStatic() {
        if (config != null)
            config.dispose();
        config = null;
        if (pool != null) {
            // Takes a snapshot of the pool's lists first. Each list's bullets are torn down and
            // the list is emptied before the pool itself is disposed.
            Object[] objects = pool.list.toArray();
            for (int i = 0; i < pool.list.size(); i++) {
                ObjectList arr = (ObjectList) objects[i];
                for (int j = 0; j < arr.size(); j++) {
                    // Null slots in a pool list are skipped.
                    if (arr.get(j) == null) continue;
                    ((MachineGunBullet) arr.get(j))._deallocateClass();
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
        // If the superclass teardown calls back into this method, the nested call returns at once.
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
        additiveDisabled = true;
    }

    @Override
    public void onHitObject(CombatEntity hitEntity) {
    }

    @Override
    public void onHitApplied(CombatEntity hitEntity) {
    }

    @Override
    public void checkForRemove() {
        // With no bullet data, or with any ID other than 48, the base removal check applies
        // unchanged.
        if (bulletData == null) {
            super.checkForRemove();
        } else if (bulletData.ID != 48) {
            super.checkForRemove();
        } else {
            // bullets of type 48 stay alive while they are at rest
            if (!velocity.isZero())
                super.checkForRemove();
        }
    }

    @Override
    public void onDestroy() {}

    @Override
    public void paintBody(PolygonSpriteBatch ghost, Vector22 cameraOffset) {
        SpineSkeletonWrapper.renderWithSettings(ghost, animation.nativeHandle.skeleton, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ghost, Vector22 cameraOffset) {}

}
