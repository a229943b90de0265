/*
 * A pooled player bullet that acts as a moving hit area with no animation. create takes an
 * instance from the pool, records its UID, initializes it from BulletData and inserts it into the
 * map's game objects. updateBullet moves it forward at a fixed speed and clears its hit record
 * each time the effect timer fires, so targets can be hit again. It flags itself for removal when
 * the lifetime timer fires, and onDestroy returns it to the pool. updateCollision resizes the box
 * each time to cover a 200 by 100 rectangle turned to the movement angle.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

public class PlayerFireStreamBulletCollider extends Bullet
{
    /**
     * Shared by all instances; create calls obtain on it without a null check, so it must be
     * assigned before the first create.
     */
    public static ObjectPool pool;
    /**
     * UID of the most recently created instance, written by create before initialization.
     */
    public static int lastSpawnedUid;

    public Timer lifetimeTimer;
    public Timer effectTimer;

    public PlayerFireStreamBulletCollider() {
        super(123, 1);

        collision = new CollisionAABB(this);
        collision.setTag("playerBullet");
        scoreValue = 13;
        // Lifetime limit; updateBullet flags the bullet for removal when this timer fires.
        lifetimeTimer = new Timer(0.9f);

        // Re-arm period for the hit record; each firing lets already-hit targets be damaged again.
        effectTimer = new Timer(0.5f);

        movementSpeed = 17.0f;
    }

    public static PlayerFireStreamBulletCollider create(BulletData data) {
        PlayerFireStreamBulletCollider bullet = (PlayerFireStreamBulletCollider) pool.obtain(PlayerFireStreamBulletCollider.class);

        lastSpawnedUid=bullet.UID;
        bullet.initFromData(data);

        PolygonMap.getInstance().removeEntity(bullet);
        PolygonMap.getInstance().gameObjects.insert(bullet);

        return bullet;
    }

    /** The spawn name PlayerFireStreamBulletAnimation calls create by (its siblings' spawn). */
    public static PlayerFireStreamBulletCollider spawn(BulletData data) {
        return create(data);
    }

    public void initFromData(BulletData s)
    {
        initialize();
        this.applyInitData(s);
        this.maxHP=this.currentHP=s.hp;

        setRemove(false);
        float rotation;

        // Provisional 200 by 200 bounds around the spawn position; updateObjectBounds below
        // replaces them with the collision box edges.
        left = position.x - 100;
        right = position.x + 100;

        top = position.y - 100;
        bottom = position.y + 100;

        // Horizontal travel maps straight to 0 or 180; a velocity of (0, 0) also lands here and
        // gives 180.
        if(this.velocity.y==0)
        {
            if(this.velocity.x>0) rotation = 0;
            else rotation =180;
        }else
        {
            // Any other direction takes its angle from Utility.getAngle with the y component
            // negated.
            rotation = Utility.getAngle(this.velocity.x,-this.velocity.y);
        }
        this.movementAngle=rotation;
        // Starts a reused instance with no targets recorded as hit.
        hitObjectMap.start();

        // Initial square box; updateCollision resizes it to the rotated extents.
        collision.box.setSize(100,100);
        this.updateObjectBounds();

        this.lifetimeTimer.start();

        this.effectTimer.start();
        applyRuntimeData(s);
    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void updateBullet() {
        if(lifetimeTimer.update(deltaTime))
        {
            // Stopping the timer keeps it from firing again while removal is pending.
            lifetimeTimer.stop();
            setRemove(true);
        }
        // periodically clears the objects already hit so they can be damaged again
        if(effectTimer.update(deltaTime))
        {
            hitObjectMap.start();
        }
        BulletUtils.moveForward(this,movementSpeed);
    }

    @Override
    public void onExpire() {

    }

    @Override
    public void updateCollision() {
        // extents of a 200x100 box rotated by the movement angle
        float angle = movementAngle;
        // Example with angle 0: x = 200 and y = 100. With 90 the sizes swap to 100 and 200, and
        // with 45 both come to about 212 (0.707 × 300).
        float x = Math.abs(Utility.cos(angle)) * 200 + Math.abs(Utility.sin(angle)) * 100;
        float y = Math.abs(Utility.cos(angle)) * 100 + Math.abs(Utility.sin(angle)) * 200;

        collision.box.setSize(Math.abs(x),Math.abs(y));
    }

    @Override
    public void onCollisionEnter(CombatEntity other) {

    }

    @Override
    public void onCollisionExit(CombatEntity other) {

    }

    @Override
    public void onDestroy() {
        // Stops a still-running lifetime so the pooled instance holds no active timer.
        if(lifetimeTimer.isActive())
        {
            lifetimeTimer.stop();
        }
        pool.release(this);
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        // Only the collision box and bounds are drawn; there is no sprite.
        collision.paint(spriteBatch,cameraOffset);
        this.drawBounds(spriteBatch,cameraOffset);
    }

    @Override
    public void updateObjectBounds() {
        // Keeps the entity bounds equal to the current collision box edges.
        left=collision.getLeft();
        right=collision.getRight();
        top=collision.getTop();
        bottom=collision.getBottom();
    }

    @Override
    public void animationEvent(int trackEntry, float AnimationStateEvent, String event) {

    }

    @Override
    public void animationStateComplete(int trackId) {

    }

}
