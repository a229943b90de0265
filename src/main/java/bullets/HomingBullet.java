/*
 * A pooled player bullet whose config and pool are static and shared by all instances, released by
 * _deallocateStatic. updateLogic runs the lifespan timer, then either moves straight, flies along
 * its rotation when the target is dead or untargetable, or steers toward the target with
 * BulletMotion.aimAt at turnRate. delayedUpdate replaces a dead target with the top target
 * (critical) or the nearest enemy within 2000, excluding the dead one, and falls back to
 * EmptyEntity's instance. moveWithCollision destroys the bullet on death polygons. applyDamage
 * carries the remaining HP over as the next hit's damage.
 */
package bullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EmptyEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.EntityCollider;
import collision.PolygonCollider;
import app.collections.ObjectList;

/**
 * Bullet that flies straight until lifespanTimer ends, then steers toward homingTarget and retargets
 * when that target dies.
 */
public class HomingBullet extends Bullet
{
    public static ConfigFile config;
    public static ObjectPool pool;

    /**
     * Counts down config.lifespanFrames; it is created once in the constructor.
     */
    public FrameTimer lifespanTimer;

    /**
     * Optional; updateLogic skips it while it is null.
     */
    public FrameTimer timeoutTimer;
    public GameEntity homingTarget;
    public float turnRate;

    public boolean isDeallocating = false;

    /**
     * Holds only the UID of the last dead target, excluded from the next search.
     */
    public ObjectList ignoredTargets = new ObjectList();

    public HomingBullet(){
        super(108, 1);
        loadConfig();
        loadVfxConfig(config);
        collision = new EntityCollider(this);
        ignoredTargets = new ObjectList();
        // homingTarget starts as EmptyEntity's instance, so updateLogic and delayedUpdate have an
        // entity to read.
        homingTarget = EmptyEntity.getInstance();
        gunId = 12;
        animation = new SkeletonEntity(this, GameAssets.playerBulletSkeleton);
        SpineSkeletonWrapper skeletonWrapper = animation.nativeHandle;
        if (skeletonWrapper != null) {
            scaleBone = skeletonWrapper.skeleton.findBone("bloodBone");
        }
        lifespanTimer = new FrameTimer(config.lifespanFrames);
    }

    private void loadConfig() {
        if(config == null)
            config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/Homing.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        config = null;
        if (pool != null) {
            Object[] freeLists = pool.freeLists.toArray();
            for (int i = 0; i < pool.freeLists.size(); i++) {
                ObjectList list = (ObjectList) freeLists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((HomingBullet) list.get(j))._deallocateClass();
                    }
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
    public void updateLogic(){

        // Stopping the timer on expiry makes isRunning false for every later frame.
        if(lifespanTimer.advance(deltaTime)) lifespanTimer.stop();

        if(lifespanTimer.isRunning())
        {
            BulletMotion.move(this);
            return;
        }

        // With no live target, the bullet flies along its rotation; e.g. rotation 0 gives velocity
        // (-1, 0).
        if(homingTarget.currentHP <= 0 || !homingTarget.targetable)
        {
            velocity.x= -MathHelper.cosDegrees(rotation);
            velocity.y= MathHelper.sinDegrees(rotation);
            BulletMotion.move(this);
            return;
        }

        // A timeout destroys the bullet, but it still aims for the rest of this frame.
        if(timeoutTimer != null && timeoutTimer.advance(deltaTime))
            destroyBullet(false);

        BulletMotion.aimAt(this, homingTarget, turnRate);
        // Keeps the skeleton's root scale in step with the bullet's scale.
        animation.nativeHandle.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }


    @Override
    public void moveWithCollision() {
        float xx = position.x + velocity.x;
        float yy = position.y + velocity.y;
        // Probes the next position; type 2 also collides with enemy-bullet polygons.
        PolygonCollider collider = GameScene.getInstance().getPolyAtMasked(xx, yy, type == 2 ? PolygonCollider.FLAG_DEATH | PolygonCollider.FLAG_ENEMY_BULLETS : PolygonCollider.FLAG_DEATH);
        if(collider != null && !collider.ignoreBullets && collider.isCollidable){
            destroyBullet(false);
        }
    }


    @Override
    public void _deallocateClass() {

        // Guards against re-entry during teardown.
        if(isDeallocating == true){
            return;
        }else {
            isDeallocating = true;
        }


        if (homingTarget != null) {
            homingTarget._deallocateClass();
        }
        homingTarget = null;
        if (lifespanTimer != null) {
            lifespanTimer.dispose();
        }
        lifespanTimer = null;
        if (timeoutTimer != null) {
            timeoutTimer.dispose();
        }
        timeoutTimer = null;
        if (ignoredTargets != null) {
            ignoredTargets.clear();
        }
        ignoredTargets = null;

        super._deallocateClass();

        isDeallocating = false;


    }

    @Override
    public void animationEvent(int trackIndex, float elapsedTime, String eventName){

    };

    @Override
    public void animationStateComplete(int animationID){

    };

    @Override
    public void delayedUpdate()
    {
        // Only HP triggers retargeting here; an untargetable target is kept but not steered
        // toward.
        if(homingTarget.currentHP <= 0 )
        {
            ignoredTargets.clear();
            ignoredTargets.add(homingTarget.UID);
            if(isCritical)
                homingTarget = GameScene.getInstance().findTopTarget(ignoredTargets);
            else
                homingTarget = GameScene.getInstance().findNearestEnemy(position, 2000 , ignoredTargets);

            // Keeps homingTarget non-null so updateLogic can read its fields.
            if(homingTarget == null) homingTarget = EmptyEntity.getInstance();
        }
    }

    @Override
    public void onRemoveBullet() {
    }

    @Override
    public void markRemoved() {

    }

    @Override
    public void applyDamage(float value, CombatEntity collidedWithEntity) {
        super.applyDamage(value, collidedWithEntity);
        // Sets damage to the HP left after the base call, so later hits deal that amount.
        damage = currentHP;
    }

    @Override
    public void onHitObject(CombatEntity entityHit) {
    }

    @Override
    public void onHitApplied(CombatEntity entityHit) {
    }

    @Override
    public void onDestroy() {
        pool.free(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch g, Vector22 cameraPosition)
    {
        SpineSkeletonWrapper.renderWithSettings(g, animation.nativeHandle.skeleton, cameraPosition);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Vector22 cameraPosition) {

        // Debug view draws a line from the target to the bullet and prints the rotation.
        if(homingTarget != null) Bitmap.drawLine(g , homingTarget.position.x-cameraPosition.x , homingTarget.position.y - cameraPosition.y, position.x-cameraPosition.x ,position.y-cameraPosition.y ,1,255,255,255,255);

        Bitmap.drawTextRelative(g , ""+rotation ,position, cameraPosition);
    }
}
