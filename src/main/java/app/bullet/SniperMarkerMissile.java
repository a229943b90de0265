/*
 * Pooled missile that is aimed once at a SniperMarkerSingle target and explodes when it gets
 * close. create pulls an instance from the static pool, and configure sets HP and speed, aims the
 * velocity and rotation at the target, and disables collisions. Each frame updateLogic moves
 * through BulletMotion and snaps to the target once within one speed-length, then destroys itself.
 * Removal spawns the explosion through bulletEffects and marks the target for removal, so the
 * target must stay set until then.
 */
package app.bullet;

import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import collision.EntityCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector2D;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.SpineSkeletonWrapper;
import enemies.SniperMarkerSingle;
import app.collections.ObjectList;

/**
 * Missile that flies towards a target marker and explodes on reaching it.
 */
public class SniperMarkerMissile extends Bullet {
    public static ObjectPool pool;

    /**
     * Needed for aiming, proximity checks, the explosion's effect set and removal;
     * _deallocateClass deallocates it too.
     */
    public SniperMarkerSingle target;  // Locked target
    public VfxSpec impactEffect;

    /**
     * Width and height of the explosion area passed to bulletEffects, fixed to 82 and 100 in the
     * constructor.
     */
    public final int explosionWidth;
    public final int explosionHeight;

    public SniperMarkerMissile() {
        super(612, 2);

        animation = new SkeletonEntity(this, GameAssets.markerMissileSkeleton);
        SpineSkeletonWrapper handle = animation.nativeHandle;
        if (handle != null) {
            scaleBone = handle.skeleton.findBone("bloodBone");
        }
        collision = new EntityCollider(this, 0, 0);

        impactEffect = VfxSpec.parse("timelineFX/air/enemyChaserImpact");

        explosionWidth = 82;
        explosionHeight = 100;
    }

    private void explode() {
        // Uses the missile's own position, damage and impact effect, and takes the effect set id
        // from the target.
        bulletEffects.spawnWithOwner(position, explosionWidth, explosionHeight, "enemyExplosion",
                damage, impactEffect, target.fxSetId, this);
    }

    public static SniperMarkerMissile create(EntityState es, SniperMarkerSingle target, float speed, float health) {
        // Returns null after logging when the pool is exhausted.
        SniperMarkerMissile b = (SniperMarkerMissile) pool.obtain(SniperMarkerMissile.class);

        if (b == null) {
            logPoolEmpty("SniperMarkerMissile");
            return null;
        }

        b.configure(es, target, speed, health);

        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), b, null);
        return b;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] lists = pool.typeLists.toArray();
            for (int i = 0; i < pool.typeLists.size(); i++) {
                ObjectList list = (ObjectList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) == null) continue;
                    ((SniperMarkerMissile) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    @Override
    public void updateLogic() {
        BulletMotion.move(bullet);

        // Within one speed-length of the target the missile is placed exactly on it before being
        // destroyed, so the explosion happens at the marker.
        if(isNearTarget()) {
            position.x = target.position.x;
            position.y = target.position.y;
            destroyBullet(false);
        }
    }

    @Override
    public void moveWithCollision() {}

    /**
     * Configures missile with velocity and target.
     */
    public void configure(EntityState es, SniperMarkerSingle target, float speed, float health) {
        initialize();
        // Must run before aimAtTarget, which reads the position set here to compute the direction.
        applyConfig(es);

        initAnimation();
        updateObjectBounds();

        this.currentHP = health;
        this.maxHP = health;

        this.movementSpeed = speed;
        aimAtTarget(target);

        // Named so it takes no part in ordinary collisions; damage comes only from the explosion.
        collision.setName("ignoreCollisions");

        this.target = target;

        additiveDisabled = false;
        setRemove(false);
        setupVisuals(es);
    }

    public boolean isNearTarget() {
        // The radius equals movementSpeed, for example a speed of 12 triggers within 12 units.
        return GeometryUtils.distance(target.position, position) <= movementSpeed;
    }


    public final void initAnimation() {
        animation.nativeHandle.skeleton.setToSetupPose();
        animation.onBoundAnimationStart(Constants.BulletEffectIds.AIR_STRIKE_23, false, -1);
        // Copies the current scale onto the root bone before the first animation update.
        animation.nativeHandle.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updateAnimation();
    }

    public final void aimAtTarget(SniperMarkerSingle target) {
        // Unit direction from the missile towards the target
        Vector2D direction = new Vector2D();
        direction.coordX = target.position.x - position.x;
        direction.coordY = target.position.y - position.y;

        // Normalizes the offset, for example (30, 40) has length 50 and gives velocity (0.6, 0.8).
        velocity.x = direction.coordX / Vector2D.length(direction);
        velocity.y = direction.coordY / Vector2D.length(direction);

        // Uses atan2(x, y) plus 90 degrees; for (0.6, 0.8) that is about 36.87 + 90 = 126.87
        // degrees.
        rotation = (float) Math.toDegrees(Math.atan2(velocity.x, velocity.y)) + 90;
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
        if (target != null) target._deallocateClass();
        target = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onRemoveBullet() {
        additiveDisabled = true;
        // Order matters: explode reads target.fxSetId before the target is flagged for removal.
        explode();
        target.setRemove(true);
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
