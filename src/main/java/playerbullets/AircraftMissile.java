/*
 * Pooled missile of the player's aircraft: spawn takes a free instance, reset loads it from the
 * EntityState, the shared config and the terrain choice, and the scene then updates it. Each frame
 * updateLogic copies the bullet's scale onto the skeleton and moves it; terrain collision runs
 * only when stopsAtTerrain is set. onDestroy hands the missile back to the pool, and the static
 * methods load and free the shared config and pool.
 */
package playerbullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import collision.BoundingBoxCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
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

/**
 * The missile the player's aircraft fires. Pooled (Bullet.createAircraftMissilePool); every shot
 * takes its position, heading, damage and impact effect from the shared EntityState the aircraft
 * fills before calling spawn.
 */
public class AircraftMissile extends Bullet {
    /**
     * Read once by the first constructor and shared by all missiles; reset takes the speed from
     * it.
     */
    public static ConfigFile missileData;
    public static ObjectPool pool;
    /**
     * Set on every reset from the spawn argument, so a reused missile never keeps the previous
     * shot's choice.
     */
    public boolean stopsAtTerrain;
    public boolean deallocatingMissile;

    public AircraftMissile() {
        super(105, 1);
        deallocatingMissile = false;
        if (missileData == null) {
            missileData = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/AircraftMissile.csv");
        }
        loadVfxConfig(missileData);
        animation = new SkeletonEntity(this, GameAssets.playerBulletSkeleton);

        SpineSkeletonWrapper spine = animation.wrapper;
        if (spine != null) {
            scaleBone = spine.skeleton.findBone("bloodBone");
        }

        collision = new BoundingBoxCollider(animation.wrapper.skeleton, this);
        collision.setName("playerBullet");
        gunId = 8;
    }

    /**
     * Disposes the config, then deallocates and clears every pooled instance before disposing the
     * pool. The statics end null.
     */
    public static void _deallocateStatic() {
        if (missileData != null)
            missileData.dispose();
        missileData = null;

        deallocatePool(pool);
        pool = null;
    }

    public static void _initStatic() {
        missileData = null;
        pool = null;
    }

    /**
     * Returns null when the pool is exhausted. stopsAtTerrain false lets the missile fly through
     * the level's polygons (the aircraft passes false in game mode 22).
     */
    public static AircraftMissile spawn(EntityState data, boolean stopsAtTerrain) {
        AircraftMissile missile = (AircraftMissile) pool.obtain(AircraftMissile.class);
        if (missile == null) {
            Bullet.logPoolEmpty("AircraftMissile");
            return null;
        }

        // The missile is reset before the scene gets it, so it enters the entity and collision
        // lists with this shot's data.
        missile.reset(data, stopsAtTerrain);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), missile, null);
        return missile;
    }

    public void reset(EntityState data, boolean stopsAtTerrain) {
        initialize();
        applyConfig(data);
        this.stopsAtTerrain = stopsAtTerrain;

        animation.onStateChanged(GameConstants.BulletEffectIds.rocket2Id, true, -1);
        animation.update();

        // Health starts full at the damage value that applyConfig has just loaded.
        currentHP = damage;
        maxHP = damage;
        movementSpeed = missileData.speed;

        // A reused missile can keep the remove flag and hit list of its last shot, so both are
        // cleared.
        setRemove(false);
        hitObjects.clear();
        updateObjectBounds();
        setupVisuals(data);
    }

    @Override
    public void updateLogic() {
        // The root bone follows the bullet's scale each frame before moving, so the drawn skeleton
        // matches any scale change.
        animation.wrapper.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletMotion.move(this);
    }

    @Override
    public void moveWithCollision() {
        // With stopsAtTerrain false the base collision is skipped and the missile moves through
        // polygons, still moved by BulletMotion.
        if (stopsAtTerrain) {
            super.moveWithCollision();
        }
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
        // The missile goes back to the pool; its next spawn runs reset before it is used again.
        pool.release(this);
    }

    @Override
    public void _deallocateClass() {
        // A nested call during super._deallocateClass returns at once, so the base teardown runs
        // only once per outer call.
        if (deallocatingMissile) {
            return;
        }
        deallocatingMissile = true;
        super._deallocateClass();
        deallocatingMissile = false;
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
