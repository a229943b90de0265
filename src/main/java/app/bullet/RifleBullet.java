/*
 * Pooled rifle projectile that owns its animation: the SkeletonEntity created in the constructor
 * is also kept in ownedAnimation, and _deallocateClass disposes it before the superclass teardown.
 * It moves in a straight line through BulletMotion each frame. On removal it drops its collider
 * reference and disables the additive effect. The config and pool are static and shared across
 * instances, and _deallocateStatic tears them down together.
 */
package app.bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.trail.Bullet;
import app.trail.BulletMotion;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class RifleBullet extends Bullet {

    //----------Static-----------//
    public static ConfigFile config;
    public static ObjectPool pool;
    //----------Static-----------//

    public boolean isDeallocating = false;


    /**
     * Points at the same object as animation. It is set to null after disposal, so a repeated
     * teardown does not dispose it twice.
     */
    public ResourceBase ownedAnimation;
    public Bone bloodBone;

    public RifleBullet() {
        super(604, 2);
        loadConfig();
        loadVfxConfig(config);
        this.animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        this.ownedAnimation = animation;
        SpineSkeletonWrapper nativeHandle = animation.nativeHandle;
        if (nativeHandle != null) {
            // Stays null when the skeleton has no native handle.
            this.bloodBone = nativeHandle.skeleton.findBone("bloodBone");
        }
    }


    //----------Config-----------//

    public static void loadConfig() {
        // Only the first construction reads the CSV; later ones reuse the shared config.
        if (config != null) return;
        config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletRifle.csv");
    }

    //----------------- Deallocation-----------------//


    public static void _deallocateStatic() {
        if (config != null)
            config.dispose();
        config = null;
        if (pool != null) {
            Object[] objects = pool.list.toArray();
            for (int i = 0; i < pool.list.size(); i++) {
                ObjectList arr = (ObjectList) objects[i];
                for (int j = 0; j < arr.size(); j++) {
                    // Null slots in a pool list are skipped.
                    if (arr.get(j) == null) continue;
                    ((RifleBullet) arr.get(j))._deallocateClass();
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
        if (isDeallocating) return;
        isDeallocating = true;
        // The animation is disposed before super._deallocateClass runs, so the superclass teardown
        // already sees ownedAnimation as null.
        if (ownedAnimation != null)
            ownedAnimation.dispose();
        ownedAnimation = null;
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
        // After removal this instance holds no collider until something assigns one again.
        collision = null;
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
