/*
 * Homing enemy bullet whose update runs in phases: a straight launch timed by a fixed per-update
 * counter, then steering driven by three timers. delayedUpdate and homeTowardTarget share
 * chaseTarget, and the homing step dereferences it on every call after the launch. Collisions can
 * deal damage, and blocking platforms destroy the bullet. Removal may spawn an impact effect, and
 * onDestroy returns the bullet to the static pool. The config is shared in a static and freed
 * along with the pool by _deallocateStatic.
 */
package app.bullet;

import app.credits.GameplayView;
import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EmptyEntity;
import com.taltavik.gamemanager.EntityPool;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.ImpactVfxType;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

/**
 * Homing enemy bullet that flies straight for a while and then steers at chaseTarget. delayedUpdate
 * picks a new chaseTarget when the current one dies.
 */
public class EnemyChaserBullet extends Bullet {
    public static ConfigFile bulletConfig;
    public static EntityPool pool;
    public EntityState objectConfig;
    public String trailEffectPath;
    public GameEntity chaseTarget;
    public FrameTimer pauseTimer;
    public FrameTimer homingTimer;
    public FrameTimer flyTimer;
    public FrameTimer lifeTimer;
    public Vector22 targetPosition;
    public float turnRate;
    /**
     * Speed used once the straight phase ends, replacing the config-driven speed.
     */
    public float defaultSpeed = 2.0f;
    public int maxElapsed = 300;
    public int startDelay = 10;
    public ResourceBase animationRef;
    public ObjectList nearbyTargets = new ObjectList();
    /**
     * Counter advanced by a fixed 16 per update regardless of deltaTime and compared against
     * objectConfig.timeLeft.
     */
    public int elapsed;
    public ImpactVfxType impactFX;

    public EnemyChaserBullet() {

        super(601, 2);
        loadConfig();
        loadVfxConfig(bulletConfig);

        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        // animationRef aliases animation so that _deallocateClass can free the skeleton through
        // it.
        animationRef = animation;
        targetable = true;
        nearbyTargets = new ObjectList();
        impactFX = ImpactVfxType.parse("timelineFX/air/enemyChaserImpact");
        trailEffectPath = "timelineFX/waterTrail/enemyChaser";
    }

    public static void loadConfig() {

        if (bulletConfig == null) {
            bulletConfig = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletChaser.csv");
        }
    }

    @Override
    public void updateLogic() {

        homeTowardTarget();
    }

    @Override
    public void moveWithCollision() {

        // ID 346 skips the base collision movement; homeTowardTarget still moves the bullet in
        // updateLogic.
        if (objectConfig.body.ID != 346) {
            super.moveWithCollision();
        }
    }


    private void homeTowardTarget() {
        // Because the step is fixed at 16, the straight phase is counted in updates: with timeLeft
        // 160 the bullet flies straight for nine updates and starts homing on the tenth, when
        // elapsed reaches 160.
        elapsed += 16;
        // fly straight along the launch angle until the initial phase ends
        if (elapsed < objectConfig.timeLeft) {
            // During the straight phase the speed comes from objectConfig.lifetime; rotation 0
            // moves toward negative x and rotation 90 toward positive y.
            movementSpeed = objectConfig.lifetime;
            position.x += -movementSpeed * GeometryUtils.cosDegrees(rotation) * deltaTime;
            position.y += movementSpeed * GeometryUtils.sinDegrees(rotation) * deltaTime;
            return;
        }
        movementSpeed = defaultSpeed;
        // With a dead target the bullet keeps its current heading at defaultSpeed without
        // steering. chaseTarget must not be null here.
        if (chaseTarget.currentHP <= 0) {
            velocity.x = -GeometryUtils.cosDegrees(rotation);
            velocity.y = GeometryUtils.sinDegrees(rotation);
            BulletMotion.move(this);
            return;
        }

        // While homingTimer runs, the bullet aims at chaseTarget using turnRate. When the timer
        // expires, the current touchGridPoint becomes a fixed targetPosition and flyTimer takes
        // over.
        if (homingTimer != null && homingTimer.isRunning()) {
            if (homingTimer.advance(deltaTime)) {
                targetPosition = GeometryUtils.touchGridPoint();
                homingTimer.stop();
                flyTimer.restart();
            }
            BulletMotion.aimAt(this, chaseTarget, turnRate);
        } else if (flyTimer.isRunning()) {
            if (flyTimer.advance(deltaTime)) {
                flyTimer.stop();
                destroyBullet(false);
            }
            BulletMotion.turnToward(this, targetPosition, turnRate);
        } else {
            BulletMotion.aimAt(this, chaseTarget, turnRate);
        }

        // lifeTimer is an optional overall cap that advances on each homing update, whichever
        // branch ran above; it does not advance during the straight phase or while the target is
        // dead, because those paths return early.
        if (lifeTimer != null) {
            if (lifeTimer.advance(deltaTime)) {
                destroyBullet(false);
            }
        }
    }

    @Override
    public void animationStateComplete(int state) {
    }

    @Override
    public void animationEvent(int event, float trackTime, String animationEvent) {
    }

    @Override
    public void checkForRemove() {
        if (objectConfig.body.ID != 346) {
            super.checkForRemove();
        }
    }

    @Override
    public void onRemoveBullet() {
        collision = null;
        additiveDisabled = true;
        // The impact effect spawns only when no additive id or impact effect is active and the
        // bullet overlaps the painted area.
        if (additiveVfxId == 0 && activeImpactFx == null && GeometryUtils.rectIntersects(this, GameScene.paintBounds)) {
            ImpactVfxType.createAt(impactFX, position, false, 1, 0f, 1f, false, this, false, null);
        }
    }

    @Override
    public boolean onCollision(CombatEntity entity) {
        // Damage is applied only when enabled is false; for ID 100 entities that are platforms, or
        // that are not blocking, the method returns early with no damage and no onHitObject call.
        if (!enabled) {
            if (entity.ID == 100) {
                if (GameplayView.levelWorld.isPlatform(entity) || !GameplayView.levelWorld.isBlocking(entity)) {
                    return false;
                }
            }
            dealDamage(entity);
            onHitApplied(entity);
        }

        // Reached for every entity except the early-return case, and onHitObject decides whether
        // the bullet is destroyed.
        onHitObject(entity);
        return false;
    }

    @Override
    public void onHitObject(CombatEntity entity) {
        // Only a blocking platform entity with ID 100 destroys the bullet; any other hit leaves it
        // flying.
        if (entity.ID == 100 && GameplayView.levelWorld.isPlatform(entity)) {
            if (GameplayView.levelWorld.isBlocking(entity)) {
                destroyBullet(false);
            }
        }
    }

    @Override
    public void onHitApplied(CombatEntity entity) {

    }

    @Override
    public void onDestroy() {

        pool.release(this);
    }

    @Override
    public void onVFXComplete(VFX vfx, int id) {

    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 position) {

        SpineSkeletonWrapper.paint(spriteBatch, animation.nativeHandle.skeleton, position);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 cameraPosition) {

    }

    public static void _initStatic() {

        bulletConfig = null;
        pool = null;
    }

    /**
     * Frees the shared config, then deallocates each pooled bullet, clears each list and frees the
     * pool.
     */
    public static void _deallocateStatic() {

        if (bulletConfig != null) {
            bulletConfig.deallocate();
        }
        bulletConfig = null;

        if (pool != null) {
            EnemyChaserBullet entity;
            ObjectList poolItemList;
            Object[] poolItems = pool.lists.getValues();
            for (int i = 0; i < pool.lists.size(); i++) {
                poolItemList = (ObjectList) poolItems[i];
                for (int j = 0; j < poolItemList.size(); j++) {
                    entity = (EnemyChaserBullet) poolItemList.get(j);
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
     * Re-entry guard so that a nested _deallocateClass call returns at once.
     */
    public boolean deallocating4 = false;

    @Override
    public void _deallocateClass() {

        if (deallocating4) {
            return;
        }

        deallocating4 = true;

        // Each owned resource is released and nulled before super._deallocateClass runs.
        if (animationRef != null) {
            animationRef.deallocate();
        }

        animationRef = null;

        if (pauseTimer != null) {
            pauseTimer.dispose();
        }

        pauseTimer = null;

        if (objectConfig != null) {
            objectConfig.dispose();
        }
        objectConfig = null;

        if (chaseTarget != null) {
            chaseTarget._deallocateClass();
        }
        chaseTarget = null;

        if (homingTimer != null) {
            homingTimer.dispose();
        }
        homingTimer = null;

        if (nearbyTargets != null) {
            nearbyTargets.clear();
        }
        nearbyTargets = null;

        if (targetPosition != null) {
            targetPosition.deallocate();
        }
        targetPosition = null;

        if (flyTimer != null) {
            flyTimer.dispose();
        }
        flyTimer = null;

        if (lifeTimer != null) {
            lifeTimer.dispose();
        }
        lifeTimer = null;

        super._deallocateClass();

        deallocating4 = false;
    }

    /**
     * When objectConfig.active is set, a dead chaseTarget is replaced with the nearest target within
     * 2000 of the bullet. Otherwise chaseTarget follows target every update.
     */
    @Override
    public void delayedUpdate() {
        // The dead target's UID is the only entry in nearbyTargets when the list is passed to
        // findNearestEnemy, because the list is cleared first.
        if (objectConfig.active) {
            if (chaseTarget.currentHP <= 0) {
                nearbyTargets.clear();
                nearbyTargets.add(chaseTarget.UID);

                chaseTarget = GameScene.getInstance().findNearestEnemy(position, 2000, nearbyTargets);
                if (chaseTarget == null) {
                    // Falls back to EmptyEntity so chaseTarget is never left null for
                    // homeTowardTarget.
                    chaseTarget = EmptyEntity.getInstance();
                }
            }
        } else {
            // Outside active mode chaseTarget mirrors target, so a dead target here is not
            // replaced and the bullet just keeps its heading.
            chaseTarget = target;
        }
    }
}
