/*
 * A pooled enemy laser beam: fromPool takes an instance from laserPool, configures it through
 * setup and adds it to the scene, and onDestroy returns it to the pool. Each updateLogic pins the
 * beam to aimBone and probes outward along the rotation for a collider to set targetPoint. It then
 * either steers and stretches the beam (mode 1) or copies the enemy's aim-bone rotation. Damage is
 * parked in savedDamage and zeroed until cooldownTimer, restarted in setup, expires in
 * updateLaser; until the timer stops, moveWithCollision places no impact effect and onHitObject
 * deals no damage. Removal is deferred through pendingRemove to the end of updateLogic.
 */
package app.booster;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

import app.credits.GameplayView;
import app.trail.Bullet;
import app.trail.EntityState;
import collision.ButtonGroup;
import collision.PointDistance;
import collision.PolygonCollider;
import debug.Logger;
import app.collections.ObjectList;

public class MummyLaser extends Bullet {
    /**
     * Filled with two instances by initPool; fromPool logs and returns null when obtain yields
     * nothing.
     */
    public static ObjectPool laserPool;

    /**
     * maxRange is the probe distance for findHitPoint; updateLogic resets it to 300 each frame,
     * and each miss grows it by rangeStep.
     */
    public float maxRange = 300, rangeStep = 50;
    /**
     * Probes made in the current search; findHitPoint sets it back to 0 on a hit and when it gives
     * up.
     */
    public int searchSteps = 0;
    public int mode;
    public Vector22 targetPoint;

    /**
     * Holds the configured damage while damage itself is kept at 0 during the cooldown.
     */
    public float savedDamage;
    public float hitDistance;

    public boolean impactActive;
    public AdditiveVFX impactVfx;
    public Bone aimBone;
    public FrameTimer cooldownTimer;
    /**
     * Set by fromPool from its time argument and applied by setup as cooldownTimer's duration in
     * seconds.
     */
    public float beamWidth = 2;
    /**
     * Requests removal; updateLogic then drops the impact effect and flags this bullet for removal
     * in the same frame.
     */
    public boolean pendingRemove;

    public static void initPool() {
        try {
            laserPool = new ObjectPool();
            laserPool.fill(MummyLaser.class, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deallocatePool() {
        try {
            if (laserPool != null) laserPool.dispose();
            laserPool = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The pool reference dropped at session start; LoadingScreen.initPools fills a new one. */
    public static void _initStatic() {
        laserPool = null;
    }

    public static MummyLaser fromPool(EntityState data, float time, int mode) {

        MummyLaser b = (MummyLaser) laserPool.obtain(MummyLaser.class);
        if (b == null) {
            Logger.log("MummyLaser POOL IS EMPTY", (short) 2);
        } else {
            // beamWidth must be set before setup, because setup reads it as the cooldown length.
            b.mode = mode;
            b.beamWidth = time;
            b.setup(data);
            EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), b, b.name);
        }

        return b;
    }


    public MummyLaser() {
        super(381, 2);
        animation = new SkeletonEntity(this, GameAssets.additiveVfxSkeleton);
        collision = new ButtonGroup(animation.nativeHandle.skeleton);
        isAdditiveAnim = true;
        // The timer is built from beamWidth's default of 2; setup sets it to the requested time.
        cooldownTimer = new FrameTimer(beamWidth);

    }

    public void setup(EntityState data) {
        // The damage that setup stashes below is whatever these two calls leave in this.damage.
        initialize();
        applyConfig(data);

        this.bulletData = data.body;
        this.animation.nativeHandle.skeleton.setToSetupPose();
        this.animation.onStateChanged(AdditiveVFX.MUMMY_RAY_ANTICIPATION, false, -1);
        this.additiveVfxId=AdditiveVFX.MUMMY_RAY_IMPACT;
        this.animation.nativeHandle.skeleton.setFlipX(false);
        this.collision.setCollisionTag("enemyBulletNonDestroyable");
        this.animation.update();
        this.collision.syncWithTarget();
        updateObjectBounds();
        setRemove(false);
        cooldownTimer.setDurationSeconds(beamWidth);
        cooldownTimer.restart();
        // Damage is stashed and zeroed so the beam deals nothing during anticipation; updateLaser
        // restores it when the timer expires.
        savedDamage = this.damage;
        this.damage = 0;
        impactActive = false;
        pendingRemove = false;
        hitObjects.clear();
        // Gives a non-null target at the beam's own position until the first search in updateLogic
        // replaces it.
        targetPoint = new Vector22(this.position);
    }

    public final void startImpact(float x, float y) {
        impactActive = true;
        this.impactVfx = AdditiveVFX.createAdditiveVFX(this.additiveVfxId, x, y, 1, this);
    }

    /**
     * Looks for a collider along the current rotation, widening the range by rangeStep
     * on each miss; gives up and returns null after 50 steps.
     */
    public final Vector22 findHitPoint(Bone muzzleBone) {
        searchSteps++;
        // Unit direction from the rotation in degrees, with the y component negated.
        Vector22 dir = new Vector22(GeometryUtils.cosDegrees(rotation), -GeometryUtils.sinDegrees(rotation));

        float ox = muzzleBone.getWorldX();
        float oy = muzzleBone.getWorldY();


        // Only this single point at maxRange along the direction is tested against colliders, not
        // the whole line up to it.
        float x = ox + dir.x * maxRange;
        float y = oy + dir.y * maxRange;

        targetPoint = new Vector22(x, y);
        PolygonCollider hit = null;
        hit = GameScene.getInstance().getPolyAtMasked(x, y, PolygonCollider.FLAG_HURT_NO_COLLISION);
        if (hit != null) {
            searchSteps = 0;
            // The segment from the beam's position to the probe point is raycast against the hit
            // collider, and the first entry supplies both hitDistance and the returned point.
            ObjectList lst = hit.raycastSegments(new Vector22(this.position.x, this.position.y), new Vector22(x, y));

            if(lst.count()>1){
                Logger.print("");
            }

            hitDistance = ((PointDistance) lst.get(0)).distance;
            return ((PointDistance) lst.get(0)).position;
        } else {
            // Probes run at ranges of 300, 350, 400 and so on; the 51st call, at 2800, is the
            // last, and a miss there returns null, so targetPoint becomes null.
            if (searchSteps > 50) {
                searchSteps = 0;
                return null;
            }
            maxRange += rangeStep;
            return findHitPoint(muzzleBone);
        }

    }

    @Override
    public void destroyBullet(boolean removeFromMap) {


    }

    @Override
    public void onRemoveBullet() {
        additiveDisabled = true;
    }

    @Override
    public void moveWithCollision() {
        // The impact effect starts only after the cooldown has stopped and then follows each new
        // target point; once onAdditiveVFXComplete clears impactActive, the next call starts a
        // fresh effect.
        if (targetPoint != null && !cooldownTimer.isRunning()) {
            if (!impactActive) startImpact(targetPoint.x, targetPoint.y);
            else {
                if (impactVfx != null) {
                    impactVfx.position.x = targetPoint.x;
                    impactVfx.position.y = targetPoint.y;
                }
            }
        }
    }


    public final void aimAtEnemy() {
        this.rotation = this.bulletData.enemy.aimBone.getRotation();
    }

    @Override
    public void updateLogic() {
        // aimBone must be assigned before the first update, because setup does not set it.
        position.set(aimBone.getWorldX(),aimBone.getWorldY());
        // Resetting the range makes every frame's search start again from 300.
        maxRange = 300;
        targetPoint = findHitPoint(aimBone);
        if (mode == 1) updateLaser();
        else {
            aimAtEnemy();
        }
        if (pendingRemove) {
            if (impactVfx != null) {
                impactVfx.setRemove(true);
                impactVfx = null;
            }
            setRemove(true);
            pendingRemove = false;
        }
    }

    public final void updateLaser() {

        // The first tick that reports expiry stops the timer, switches to the firing animation and
        // restores the stashed damage; since the timer is then stopped, this runs once per setup.
        if (cooldownTimer.tick()) {
            cooldownTimer.stop();
            this.animation.onStateChanged(AdditiveVFX.MUMMY_RAY, false, -1);
            this.damage = savedDamage;
        }
        if (pendingRemove) {
            return;
        }

        // While anticipating, turn towards the player
        if (this.animation.currentState == AdditiveVFX.MUMMY_RAY_ANTICIPATION) {
            // The beam eases toward the player's direction with factor 0.05 only while the
            // anticipation animation plays, so in mode 1 the aim stays fixed once firing begins.
            float angle = MathHelper.directionAngleBetween(position, GameplayView.levelWorld.getPlayer().position);
            this.rotation = GeometryUtils.lerpAngle(this.rotation, angle, 0.05f);
        }

        // Scale X so the beam reaches the target point
        if (targetPoint == null) return;
        float distScreen = GeometryUtils.distance(position, targetPoint);
        float animWidth = 915;
        // For example, a target 1830 units away gives a scale of 2, applied to this entity and to
        // the skeleton's root bone along x while y keeps its current scale.
        float scale = distScreen / animWidth;

        this.setScale(scale, this.getScaleY());
        this.animation.nativeHandle.skeleton.getRootBone().setScale(scale, this.getScaleY());
    }

    @Override
    public void onHitApplied(CombatEntity target) {
    }

    @Override
    public void onHitObject(CombatEntity target) {
        // Only targets with ID 100 take damage, and only after the cooldown has stopped.
        if (target.ID == 100 && !cooldownTimer.isRunning()) {
            target.takeDamage(this, this.damage);
        }
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void checkForRemove() {

    }


    @Override
    public void onAdditiveVFXComplete(AdditiveVFX finished, int finishedIndex) {
        // Clearing this lets the next moveWithCollision start a fresh impact effect at the target.
        impactActive = false;
    }



    @Override
    public void onDestroy(){
        super.onDestroy();
        // The instance goes back to laserPool after the base cleanup, so fromPool can hand it out
        // again.
        laserPool.release(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch polyBatch, Vector22 cameraOffset) {
        SpineSkeletonWrapper.renderWithSettings(polyBatch, this.animation.nativeHandle.skeleton, cameraOffset);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraOffset) {
        super.paint(polyBatch, cameraOffset);
        // The arrow runs from the beam's position to the current target point.
        if (targetPoint != null)
            Bitmap.drawArrow(polyBatch, position, targetPoint,cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Vector22 cameraOffset) {
        drawString(polyBatch, "" + currentHP, 0, cameraOffset);
    }

    @Override
    public void updateObjectBounds() {
        this.left = this.collision.getMinX();
        this.right = this.collision.getMaxX();
        this.top = this.collision.getMinY();
        this.bottom = this.collision.getMaxY();
    }


    //Memory Management
    public boolean deallocating2 = false;

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the fields below and the superclass are being released.
        if (deallocating2) return;
        deallocating2 = true;

        if (this.impactVfx != null) this.impactVfx._deallocateClass();
        this.impactVfx = null;
        this.aimBone = null;
        if (this.cooldownTimer != null) this.cooldownTimer.dispose();
        this.cooldownTimer = null;

        super._deallocateClass();

        deallocating2 = false;
    }
}
