/*
 * Pooled laser projectile that can be fired by either side, drawn from the shared enemy-bullet
 * Spine skeleton. The static config and pool are shared by every instance. spawn takes an instance
 * from the pool, setup resets it from an EntityState (using config values as defaults), and
 * onDestroy returns it to the pool. Each frame, updateLogic moves it in a straight line through
 * BulletMotion. _deallocateStatic tears down the config and every pooled instance, and _initStatic
 * clears both statics so the next construction reads the CSV again.
 */
package app.bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import collision.EntityCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class LaserBullet extends Bullet {

    //----------Static-----------//
    public static ConfigFile config;
    /**
     * Holds the free instances that spawn hands out and onDestroy takes back. It is not created in
     * this class and must be set before spawn is called.
     */
    public static ObjectPool pool;
    //----------Static-----------//

    public boolean isDeallocating = false;


    public LaserBullet() {
        super(605, 2);
        // The config loads once per class, so it is in place before loadVfxConfig reads from it.
        loadConfig();
        loadVfxConfig(config);
        this.animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton, true);
        SpineSkeletonWrapper nativeHandle = animation.nativeHandle;
        if (nativeHandle != null) {
            // Stays null when the skeleton has no native handle.
            scaleBone = nativeHandle.skeleton.findBone("bloodBone");
        }
        collision = new EntityCollider(this, 0, 0);
    }

    //----------Spawn-----------//
    public static LaserBullet spawn(EntityState entityState) {

        LaserBullet entity = (LaserBullet) pool.obtain(LaserBullet.class);
        // An exhausted pool is logged and yields null, so callers of spawn must check the result.
        if (entity == null) {
            Bullet.logPoolEmpty("LaserBullet");
            return null;
        }
        entity.setup(entityState);
        // The bullet joins the scene's entity and collision lists only after setup, so it enters
        // them with its final state.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), entity, null);
        return entity;

    }

    //----------Config-----------//

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletLaser.csv");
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
                    if (arr.get(j) == null) continue;
                    ((LaserBullet) arr.get(j))._deallocateClass();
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

    public void setup(EntityState entityState) {

        initialize();

        applyConfig(entityState);

        // Clears bone transforms left over from the instance's previous use before the new
        // animation is chosen.
        animation.nativeHandle.skeleton.setToSetupPose();

        // A frameCount of zero selects the default laser animation. Any other value is passed
        // through as the animation state.
        if (entityState.frameCount == 0) {
            animation.onStateChanged(GameConstants.BulletAnimation.LASER, true, -1);
        } else {
            animation.onStateChanged(entityState.frameCount, true, -1);
        }

        // A zero maxFrames keeps the additive VFX id already set.
        if (entityState.maxFrames != 0) {
            additiveVfxId = entityState.maxFrames;
        }

        // The update runs before the offset below, so getWidth reflects the animation just chosen.
        animation.update();

        position.y = position.y + animation.getWidth() / 2;

        animation.nativeHandle.skeleton.getRootBone().setScaleX(getScaleX());
        animation.nativeHandle.skeleton.getRootBone().setScaleY(getScaleY());

        // An alpha of zero means the config hp is used. For example, alpha 0 with config hp 5
        // gives currentHP and maxHP of 5, while alpha 3 gives 3.
        float alpha = entityState.alpha == 0 ? config.hp : entityState.alpha;

        currentHP = alpha;
        maxHP = alpha;
        // angle serves as the speed override here, with zero falling back to the config speed.
        movementSpeed = entityState.angle == 0 ? config.speed : entityState.angle;

        // The velocity set before this point is scaled by the speed, so a direction of (0.6, 0.8)
        // with speed 10 becomes (6, 8).
        this.velocity.x *= movementSpeed;
        this.velocity.y *= movementSpeed;

        setRemove(false);
        additiveDisabled = false;
        // Emptying the hit list lets a reused bullet strike targets it hit during its previous
        // use.
        hitObjects.clear();

        updateObjectBounds();
        // 0 takes the config default, 1 makes the bullet destroyable, anything else does not
        destroyable = entityState.layer == 0 ? config.isDestroyable : entityState.layer == 1;

        // Type 2 with an enemy tag is the default. An active state makes it a type 1 player
        // bullet, whose tag ignores destroyable.
        type = 2;
        if (entityState.active) {
            collision.setCollisionTag("playerBullet");
            type = 1;
        } else {
            if (destroyable) {
                collision.setCollisionTag("enemyBulletDestroyable");
            } else {
                collision.setCollisionTag("enemyBulletNonDestroyable");
            }
        }

        setupVisuals(entityState);
    }

    @Override
    public void _deallocateClass() {
        // If the superclass teardown calls back into this method, the flag makes that nested call
        // return at once. The flag is cleared afterwards so a later teardown still runs.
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
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch ghost, Vector22 cameraOffset) {
        SpineSkeletonWrapper.renderWithSettings(ghost, animation.nativeHandle.skeleton, cameraOffset);
    }
}
