/*
 * A pooled laser bullet fired by an enemy: each update it moves to an anchor bone, casts a ray
 * along its rotation until it meets terrain, and draws and scales itself to that hit point. It
 * starts in an anticipation phase with zero damage. For laser type 1 the beam turns toward the
 * player until the anticipation timer runs out, then switches to the firing animation and restores
 * its damage; other types follow the owner enemy's aim bone. Lasers come from the pool built by
 * allocatePool, are taken through spawn and go back in onDestroy.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.IntersectionInfo;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class TargettedLaser extends Bullet {
    /**
     * Holds two lasers after allocatePool; null until then and after deallocatePool.
     */
    public static ObjectPool pool;
    public boolean deallocating = false;
    public float duration = 2f;
    public float rayLength = 300f;
    public float lengthStep = 50;
    /**
     * Counts ray extensions within one findTargetPoint search and is reset to 0 on a hit or after
     * giving up.
     */
    public int searchSteps = 0;
    public Vector22 targetPoint;
    public float hitDistance;
    public Bone anchorBone;
    public AdditiveVFX impactVfx;
    public int laserType;
    /**
     * Damage held back while the anticipation phase keeps damage at 0.
     */
    public float baseDamage;
    public Timer anticipationTimer;
    public boolean vfxActive;
    public boolean pendingRemoval;

    public TargettedLaser() {
        super(381, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        isAdditiveAnim = true;
        // The timer takes the duration at construction, which is 2 by the field default.
        // setupFromData sets it to the duration set in spawn.
        anticipationTimer = new Timer(duration);
    }

    public static TargettedLaser spawn(BulletData data, float timeDuration, int laserType) {
        TargettedLaser bullet = (TargettedLaser) TargettedLaser.pool.getObject(TargettedLaser.class);

        // Returns null when the pool has no free laser, so callers must check the result.
        if (bullet == null) {
            Debug.print("MummyLaser POOL IS EMPTY", (short) 2);
        } else {
            bullet.laserType = laserType;
            // duration must be set before setupFromData, which hands it to the anticipation timer.
            bullet.duration = timeDuration;
            bullet.setupFromData(data);
            EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), bullet, bullet.name);
        }
        return bullet;
    }

    public static void allocatePool() {
        try {
            TargettedLaser.pool = new ObjectPool();
            TargettedLaser.pool.createObjects(TargettedLaser.class, 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void deallocatePool() {
        try {
            if (TargettedLaser.pool != null) {
                TargettedLaser.pool.deallocate();
            }
            TargettedLaser.pool = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateBullet() {
        // anchorBone must be set before the first update, since the position is read from it every
        // frame.
        position.set(anchorBone.getWorldX(), anchorBone.getWorldY());

        // The ray restarts at 300 each frame so the hit point can move closer as well as farther.
        rayLength = 300f;
        targetPoint = findTargetPoint(anchorBone);
        // Only type 1 runs trackTarget, the only place the anticipation timer is advanced and
        // damage restored.
        if (laserType == 1) {
            trackTarget();
        } else {
            followEnemyAim();
        }

        // Removal is done here so the impact VFX is removed together with the laser.
        if (pendingRemoval) {
            if (impactVfx != null) {
                impactVfx.setRemove(true);
                impactVfx = null;
            }
            setRemove(true);
            pendingRemoval = false;
        }
    }

    // extends the ray step by step until it hits a collision poly, giving up after 50 steps
    public final Vector22 findTargetPoint(Bone bone) {
        searchSteps++;
        Vector22 line = new Vector22(Utility.cos(rotation), -Utility.sin(rotation));
        float x = bone.getWorldX() + (line.x * rayLength);
        float y = bone.getWorldY() + (line.y * rayLength);
        targetPoint = new Vector22(x, y);

        // Only the ray's end point is tested; when it lands inside a poly, the segment from the
        // laser's position to it is intersected, and the first intersection gives the hit point
        // and hitDistance.
        CollisionPoly hitPoly = PolygonMap.getInstance().getCollisionPolyWithMask(x, y, CollisionPoly.DEFAULT_MASK);
        if (hitPoly != null) {
            searchSteps = 0;
            ArrayList<IntersectionInfo> hits = hitPoly.getIntersectionInfo(new Vector22(position.x, position.y), new Vector22(x, y));
            // Several intersections only produce a debug log; the first one is used.
            if (hits.count() > 1) {
                Debug.log("");
            }
            hitDistance = hits.get(0).distance;
            return hits.get(0).point;
        }

        // Lengths tried run 300, 350 and so on up to 2800 on the 51st call, which resets the
        // counter and returns null, leaving no target for that frame.
        if (searchSteps > 50) searchSteps = 0;
        else {
            rayLength += lengthStep;
            return findTargetPoint(bone);
        }

        return null;
    }

    public void setupFromData(BulletData data) {
        // Resets the recycled laser: base initialisation and bullet data first, then the
        // anticipation animation, collision tag and bounds.
        initialize();
        applyInitData(data);
        ownerEntity = data.owner;
        animation.spineSkeleton.skeleton.setToSetupPose();

        animation.setAnimation(AdditiveVFX.MUMMY_RAY_ANTICIPATION, false, -1);
        impactParticleId = AdditiveVFX.MUMMY_RAY_IMPACT;
        animation.spineSkeleton.skeleton.setFlipX(false);
        collision.setCollisionTag("enemyBulletNonDestroyable");
        animation.update();
        collision.update();
        updateObjectBounds();
        setRemove(false);
        anticipationTimer.setDuration(duration);
        anticipationTimer.activate();
        // The data's damage is stored and zeroed so contact during anticipation deals nothing.
        baseDamage = damage;
        damage = 0f;
        vfxActive = false;
        pendingRemoval = false;
        // Cleared because the object is reused from the pool.
        hitObjectMap.clear();
        // Starts the target at the laser's own position until the first ray cast.
        targetPoint = new Vector22(position);
    }

    public final void createImpactVfx(float x, float y) {
        vfxActive = true;
        impactVfx = AdditiveVFX.createAdditiveVFX(impactParticleId, x, y, 1, this);
    }

    public final void followEnemyAim() {
        // Rotation is the negated world rotation of the owner enemy's aim bone.
        rotation = -ownerEntity.enemy.aimBone.getWorldRotationX();
    }

    public final void trackTarget() {
        // When the timer completes it is turned off, so this branch runs once per spawn.
        if (anticipationTimer.update()) {
            anticipationTimer.deactivate();
            animation.setAnimation(AdditiveVFX.MUMMY_RAY, false, -1);
            damage = baseDamage;
        }

        if (!pendingRemoval) {
            if (animation.currentAnimation == AdditiveVFX.MUMMY_RAY_ANTICIPATION) {
                // During anticipation the beam turns 5% of the remaining angle toward the player
                // on each update.
                float angle = (float) Utility.angleBetween(position, ViewGameplay.playerQuery.getPlayer().position);
                rotation = Utility.lerpAngle(rotation, angle, 0.05f);
            }
            if (targetPoint == null) return;
            // The beam is scaled by distance over 915: a target 457.5 away gives scaleX 0.5,
            // applied to both the laser and its skeleton's root bone.
            float scaleX = Utility.distance(position, targetPoint) / 915f;
            setScale(scaleX, getScaleY());
            animation.spineSkeleton.skeleton.getRootBone().setScale(scaleX, getScaleY());
        }
    }

    @Override
    public void checkForRemove() {

    }

    @Override
    public void destroyBullet(boolean remove) {

    }

    @Override
    public void onExpire() {
        isSpawned = true;
    }

    @Override
    public void checkTerrainCollision() {
        // The impact VFX appears only after anticipation: it is created once and then moved to
        // each new target point; when the ray finds nothing, the VFX stays where it was.
        if (targetPoint != null && !anticipationTimer.isEnabled()) {
            if (!vfxActive) {
                createImpactVfx(targetPoint.x, targetPoint.y);
            } else if (impactVfx != null) {
                impactVfx.position.x = targetPoint.x;
                impactVfx.position.y = targetPoint.y;
            }
        }
    }

    @Override
    public void onCollisionEnter(CombatEntity other) {
        // Damage is dealt once per contact, on enter, only to entities whose ID is 100 and only
        // after anticipation.
        if (other.ID == 100 && !anticipationTimer.isEnabled()) {
            other.takeDamage(this, damage);
        }
    }

    @Override
    public void onCollisionExit(CombatEntity other) {

    }

    @Override
    public void animationEvent(int trackIndex, float it, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int vfxID) {
        // Clearing this lets checkTerrainCollision create a new impact VFX on its next call.
        vfxActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returned to the pool after the base cleanup so spawn can reuse it.
        pool.returnObject(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffset) {
        super.paint(polygonSpriteBatch, cameraOffset);

        // The beam line runs from the anchor position to the ray's hit point; with no hit, no line
        // is drawn.
        if (targetPoint != null) {
            Bitmap.drawLine(polygonSpriteBatch, position, targetPoint, cameraOffset);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffset) {
        drawString(polygonSpriteBatch, currentHP + "", 0, cameraOffset);
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.draw(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void _deallocateClass() {
        // The flag stops re-entrant teardown while the VFX, timer and base class are released.
        if (deallocating) return;
        deallocating = true;
        if (impactVfx != null) {
            impactVfx._deallocateClass();
        }
        impactVfx = null;
        anchorBone = null;
        if (anticipationTimer != null)
            anticipationTimer.deallocate();
        anticipationTimer = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void updateObjectBounds() {
        // Bounds come from the spine collision, which setupFromData updates before calling this.
        this.left = collision.getLeft();
        this.right = collision.getRight();
        this.top = collision.getTop();
        this.bottom = collision.getBottom();
    }
}
