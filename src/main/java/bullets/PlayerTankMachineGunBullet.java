/*
 * A pooled player bullet drawn from the enemy bullets skeleton. spawn takes an instance from the
 * static pool and resets it through initBullet. initBullet copies its data, sets hit points and
 * damage from the EntityState, and builds a fresh bounding-box collider. spawn then registers the
 * bullet through EntityCreatorAlphaGuns2. Each updateLogic moves the bullet with BulletMotion,
 * forces a horizontal flip on the skeleton, and refreshes the collider. onDestroy returns it to
 * the pool, and _deallocateStatic disposes the config and pooled instances.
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
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class PlayerTankMachineGunBullet extends Bullet {
    public static ConfigFile config;
    public static ObjectPool pool;
    public boolean deallocating23;

    /**
     * No collider is created here. collision stays unset until initBullet, and updateLogic depends on
     * it.
     */
    public PlayerTankMachineGunBullet() {
        super(110, 1);
        deallocating23 = false;
        loadBulletData();
        // Must come after loadBulletData, which guarantees the static config is set.
        loadVfxConfig(config);
        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);

        SpineSkeletonWrapper spine = animation.wrapper;
        if (spine != null) {
            scaleBone = spine.skeleton.findBone("bloodBone");
        }

        gunId = 2;
    }

    private void loadBulletData() {
        if (config == null) {
            config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/PlayerTankMachineGunBullet.csv");
        }
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        // Clearing config makes the next constructor reload it from the CSV.
        config = null;

        if (pool != null) {
            Object[] objects = pool.lists.toArray();

            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList objectList = (ObjectList) objects[i];
                for (int ii = 0; ii < objectList.size(); ii++) {
                    if (objectList.get(ii) != null) {
                        ((PlayerTankMachineGunBullet) objectList.get(ii))._deallocateClass();
                    }
                }
                // Each list is emptied after its instances are deallocated. The pool is disposed
                // last and then nulled.
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;

    }

    public static void _initStatic() {
        // Resets the statics without disposing them, so anything they held is dropped rather than
        // released.
        config = null;
        pool = null;
    }

    public void initBullet(EntityState data) {
        // Base reset and config are applied first, because the instance may be a recycled one from
        // the pool.
        initialize();
        applyConfig(data);

        // Keeps the EntityState's body as this bullet's bulletData.
        bulletData = data.body;
        GameConstants.BulletEffectIds bulletEffectIdsNew = null;

        animation.onStateChanged(bulletEffectIdsNew.machineGunBulletId, true, -1);
        animation.update();

        // Damage and both hit-point values all come from data.radius. For example, radius 8 sets
        // damage, currentHP and maxHP to 8.
        float startHp = data.radius;
        damage = startHp;
        currentHP = startHp;
        maxHP = startHp;

        // Always uses config.speed. No flipped or alternative speed is chosen here.
        movementSpeed = config.speed;

        // Clears the removal flag and old hits, so a recycled bullet can strike targets again.
        setRemove(false);
        hitObjects.clear();
        updateObjectBounds();
        // Each shot gets a new collider, replacing the one from the instance's previous use. It is
        // created after the animation and bounds are set.
        collision = new BoundingBoxCollider(animation.wrapper.skeleton, this);
        collision.setName("playerBullet");
        setupVisuals(data);
    }

    public static PlayerTankMachineGunBullet spawn(EntityState data) {
        // When the pool yields nothing, the empty pool is logged and null is returned, so callers
        // must check the result.
        PlayerTankMachineGunBullet playerTankMachineGunBullet = (PlayerTankMachineGunBullet) pool.obtain(PlayerTankMachineGunBullet.class);
        if (playerTankMachineGunBullet == null) {
            Bullet.logPoolEmpty("PlayerTankMachineGunBullet");
            return null;
        }

        playerTankMachineGunBullet.initBullet(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), playerTankMachineGunBullet, null);
        return playerTankMachineGunBullet;
    }

    @Override
    public void updateLogic() {
        // Moving first and updating the collider last keeps the collider aligned with this frame's
        // new position. The skeleton is flipped horizontally every frame.
        BulletMotion.move(this);
        animation.wrapper.skeleton.setFlip(true, false);
        collision.update();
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
        if (deallocating23) {
            return;
        }
        // The flag blocks re-entrant deallocation during the base teardown and is cleared
        // afterwards.
        deallocating23 = true;
        super._deallocateClass();
        deallocating23 = false;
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
