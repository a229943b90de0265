/*
 * A pooled player bullet that flies straight and takes its per-shot state from an EntityState.
 * spawn obtains an instance from the static pool and resets it through initBullet, which sets the
 * animation, hit points, speed and visuals. spawn then adds it to both the scene's entity list and
 * its game object list. Each updateLogic copies the entity's scale onto the skeleton's root bone
 * and delegates movement to BulletMotion.move. onDestroy returns it to the pool, and
 * _deallocateStatic disposes the config and every pooled instance.
 */
package bullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import collision.BoundingBoxCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class PlayerMachineGunBullet extends Bullet {
    public static ConfigFile config;
    public static ObjectPool pool;
    public boolean deallocating22;

    /**
     * Collider and animation are built once here; per-shot state is applied in initBullet.
     */
    public PlayerMachineGunBullet() {
        super(600, 1);
        deallocating22 = false;
        loadBulletData();
        // Runs after loadBulletData so that config is set before the VFX settings are read.
        loadVfxConfig(config);
        animation = new SkeletonEntity(this, GameAssets.playerBulletSkeleton);

        SpineSkeletonWrapper spine = animation.wrapper;
        if (spine != null) {
            scaleBone = spine.skeleton.findBone("bloodBone");
        }

        collision = new BoundingBoxCollider(animation.wrapper.skeleton, this);
        gunId = 2;
    }

    private void loadBulletData() {
        if (config == null) {
            config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/MachineGun.csv");
        }
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        // Afterwards both statics are null. The next constructor reloads the config, while pool
        // stays null until it is assigned again.
        config = null;

        if (pool != null) {
            Object[] objects = pool.lists.toArray();

            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList objectList = (ObjectList) objects[i];
                for (int ii = 0; ii < objectList.size(); ii++) {
                    if (objectList.get(ii) != null) {
                        ((PlayerMachineGunBullet) objectList.get(ii))._deallocateClass();
                    }
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;

    }

    public static void _initStatic() {
        pool = null;
        config = null;
        Bullet.createPool(null, PlayerMachineGunBullet.class);
        pool = null;
    }

    public void initBullet(EntityState data) {
        // Resets and reapplies base state in this order before anything below reads it, because
        // the instance may be coming back from the pool.
        initialize();
        applyConfig(data);

        // Clears bone transforms left over from the instance's previous shot.
        animation.wrapper.skeleton.setToSetupPose();

        // Critical shots use frameIndex and loopCount; others use frameCount and maxFrames.
        if (isCritical) {
            animation.onStateChanged(data.frameIndex, true, -1);
            additiveVfxId = data.loopCount;
        } else {
            animation.onStateChanged(data.frameCount, true, -1);
            additiveVfxId = data.maxFrames;
        }

        // Applies the new animation state immediately, before the collider is updated from the
        // skeleton.
        animation.update();

        // Hit points equal the damage. For example, damage 12 gives currentHP and maxHP of 12.
        currentHP = damage;
        maxHP = damage;

        if (data.flipped) {
            // Flipped shots use the config's alternative speed.
            movementSpeed = config.altSpeed;
        } else {
            movementSpeed = config.speed;
        }

        // Clears the removal flag and hit list left from earlier use, so the recycled bullet can
        // hit targets again.
        setRemove(false);
        hitObjects.clear();
        // Bounds are refreshed before the collider updates, so both match this shot's start state.
        updateObjectBounds();
        collision.update();
        collision.setName("playerBullet");

        setupVisuals(data);
    }

    public static PlayerMachineGunBullet spawn(EntityState data) {
        // Requires pool to have been assigned. When it yields nothing, the empty pool is logged
        // and null is returned, so callers must handle null.
        PlayerMachineGunBullet playerMachineGunBullet = (PlayerMachineGunBullet) pool.obtain(PlayerMachineGunBullet.class);
        if (playerMachineGunBullet == null) {
            Bullet.logPoolEmpty("PlayerMachineGunBullet");
            return null;
        }

        playerMachineGunBullet.initBullet(data);
        GameScene.getInstance().addEntity(playerMachineGunBullet);
        GameScene.getInstance().gameObjectList.add(playerMachineGunBullet);
        return playerMachineGunBullet;
    }

    @Override
    public void updateLogic() {
        // The scale goes onto the root bone before moving, so the skeleton matches getScaleX and
        // getScaleY this frame.
        animation.wrapper.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletMotion.move(this);
    }

    @Override
    public void onRemoveBullet() {
    }

    @Override
    public void onHitObject(CombatEntity combatEntity) {
    }

    @Override
    public void onHitApplied(CombatEntity combatEntity) {
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool for reuse.
        pool.release(this);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating22) {
            return;
        }
        deallocating22 = true;
        super._deallocateClass();
        deallocating22 = false;
    }

    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector22 _offset) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.wrapper.skeleton, _offset);
    }

    @Override
    public void animationStateComplete(int i) {
    }
}
