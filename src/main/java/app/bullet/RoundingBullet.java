/*
 * Pooled enemy projectile that circles a moving center: configure sets HP, speed, orbit center and
 * collision naming from an EntityState and a shared CSV config, and updateLogic then places the
 * bullet on a circle of orbitRadius around orbitCenter. The angle is kept in spawnDelay in
 * degrees, and the center drifts sideways with velocity.x. create is the entry point; it pulls an
 * instance from the static pool, configures it and registers it with the scene. The config and
 * pool are static, so _deallocateStatic frees them for every instance at once.
 */
package app.bullet;

import app.trail.Bullet;
import app.trail.EntityState;
import collision.BoundingBoxCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

/**
 * A projectile that circles an orbit center which drifts with its horizontal velocity.
 */
public class RoundingBullet extends Bullet {
    /**
     * Loaded once by the first constructor and shared by all instances until _deallocateStatic.
     */
    public static ConfigFile config;
    public static ObjectPool pool;

    /**
     * Radius of the circle, also used to offset the initial orbit center along the facing
     * direction.
     */
    public int orbitRadius = 50; // Distance from orbit center
    public Vector22 orbitCenter;

    public RoundingBullet() {
        super(604, 2);
        loadConfig();
        loadVfxConfig(config);

        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        SpineSkeletonWrapper handle = animation.nativeHandle;
        if (handle != null) {
            scaleBone = handle.skeleton.findBone("bloodBone");
        }
        isAdditiveAnim = true;
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
    }

    public static RoundingBullet create(EntityState es) {
        // Returns null after logging when the pool has no free instance, so callers must handle a
        // missing bullet.
        RoundingBullet b = (RoundingBullet) pool.obtain(RoundingBullet.class);
        if (b == null) {
            logPoolEmpty("RoundingBullet");
            return null;
        }
        b.configure(es);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), b, null);
        return b;
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletRounding.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (pool != null) {
            Object[] lists = pool.typeLists.toArray();
            for (int i = 0; i < pool.typeLists.size(); i++) {
                ObjectList list = (ObjectList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) == null) continue;
                    ((RoundingBullet) list.get(j))._deallocateClass();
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
        // spawnDelay is the angle in degrees; at 90 the bullet sits at (center.x, center.y + 50)
        // with the default radius.
        position.x = (float) (orbitCenter.x + Math.cos(GeometryUtils.toRadians(spawnDelay)) * orbitRadius);
        position.y = (float) (orbitCenter.y + Math.sin(GeometryUtils.toRadians(spawnDelay)) * orbitRadius);

        // The position above uses the center from before this frame's drift.
        orbitCenter.x +=     velocity.x * deltaTime;

        // The angle grows by 5 degrees per unit of deltaTime.
        spawnDelay += deltaTime * 5;
    }

    public void configure(EntityState es) {
        initialize();
        applyConfig(es);


        this.bulletData = es.body;

        animation.nativeHandle.skeleton.setToSetupPose();
        animation.onBoundAnimationStart(AdditiveVFX.ENERGY_BALL_13, false, -1);
        animation.updateAnimation();

        // Built from es.time plus orbitRadius times the facing direction for x and es.startX for
        // y; a new vector is allocated on each configure and disposed in _deallocateClass.
        orbitCenter = new Vector22(es.time + orbitRadius * bulletData.gameObject.facingDirection, es.startX);

        spawnDelay = 0;



        // A nonzero es.alpha overrides the configured HP; zero falls back to config.hp.
        float hp = es.alpha != 0 ? es.alpha : config.hp;
        this.currentHP = hp;
        this.maxHP = hp;

        float speed = config.speed;
        this.movementSpeed = speed;
        // Velocity from applyConfig is scaled by the configured speed, which also sets the orbit
        // center's drift rate.
        velocity.x *= speed;
        velocity.y *= speed;

        setRemove(false);
        additiveDisabled = false;
        collision.reset();
        updateObjectBounds();

        boolean destroyable = false;
        // Layer 0 takes the config flag, layer 1 is always destroyable, and any other layer is not
        // destroyable.
        switch (es.layer) {
            case 0: destroyable = config.destroyable;
                break;
            case 1: destroyable = true;
                break;
        }
        this.destroyable = destroyable;

        // Type 2 is the default; only active states switch to type 1 with the player bullet
        // collision name.
        type = 2;
        if (es.active) {
            collision.setName("playerBullet");
            type = 1;
        } else if (destroyable) {
            collision.setName("enemyBulletDestroyable");
        } else {
            collision.setName("enemyBulletNonDestroyable");
        }
        setupVisuals(es);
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
        if (deallocating) return;
        deallocating = true;
        if (orbitCenter != null) orbitCenter.dispose();
        orbitCenter = null;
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
        pool.free(this);
    }
    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.nativeHandle.skeleton, point);
    }
}
