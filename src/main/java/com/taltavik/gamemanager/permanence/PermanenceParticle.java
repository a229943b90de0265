/*
 * Shared base for debris particles that fall, bounce, settle and stay in the scene. initPool fills
 * one static ObjectPool for the three subclasses, which take instances from it, set them up
 * through initialize and get them back through onDestroy after reset. update runs three phases in
 * order: falling with gravity, ground snapping and bounces; resting, where rotation eases towards
 * a flat angle; and sleeping, where the particle only drifts with the surface speed and runs
 * checkForRemove.
 */
package com.taltavik.gamemanager.permanence;

import collision.PolygonCollider;

import util.GameUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.platform.Bitmap;
import debug.Logger;

abstract public class PermanenceParticle extends CombatEntity
{
    /**
     * initPool preallocates one more than each of these values, and the subclasses flag their
     * oldest particle once the pool count for their class is at most 1.
     */
    public static int MAX_SPINE_PARTICLE_POOL_SIZE = 50;
    public static int MAX_BLOOD_SPLATTER_POOL_SIZE = 15;
    public static int MAX_SHELL_POOL_SIZE = 15;
    /**
     * Null before initPool and after deallocatePool.
     */
    public static ObjectPool pool;
    /**
     * A bounce speed at or below this ends bouncing and starts the resting phase.
     */
    public static final int THRESHOLD_REST_VELOCITY_Y = 2;
    public Bitmap bitmap;
    public float friction;
    public float angularVel, restAngleStart, restAngleEnd;
    public float restitution;
    /**
     * isRegionRotated makes the resting phase settle at 90 or 270 degrees instead of 0 or 180.
     */
    public boolean isSleeping, startResting, isRegionRotated;
    public float restSpeed;
    /**
     * Random in [-20, 20] per initialize; added to the drawn y, and position.z eases towards it.
     */
    public float offsetZ;
    /**
     * Sliding speed of the collider last landed on, added to horizontal movement in move.
     */
    private float surfaceVelocity;

    public PermanenceParticle()
    {
        super(355);
        // Each particle owns a Bitmap with its own Sprite. SpinePermanenceParticle fills this
        // sprite with an atlas region, while initialize replaces the field with whatever bitmap it
        // is given.
        bitmap = new Bitmap();
        bitmap.path = "created_by_PermanenceParticle.java";
        bitmap.sprite = new Sprite();
    }


    public static void deallocatePool()
    {
        if (pool == null)
        {
            return;
        }
        try
        {
            // Dropping the reference lets the next initPool build and preallocate a fresh pool.
            pool.entries.clear();
            pool = null;
        }
        catch (Exception e)
        {
            Logger.warn("Error creating bulletPool for PermanenceParticle");
            e.printStackTrace();
        }
    }

    public static void initPool()
    {
        // Repeated calls return here, so preallocation happens once per pool.
        if (pool != null)
        {
            return;
        }

        try{
            pool = new ObjectPool();
            pool.preallocate(SpinePermanenceParticle.class, MAX_SPINE_PARTICLE_POOL_SIZE + 1);
            pool.preallocate(ShellParticle.class, MAX_SHELL_POOL_SIZE + 1);
            pool.preallocate(BloodSplatterParticle.class, MAX_BLOOD_SPLATTER_POOL_SIZE + 1);
        }
        catch (Exception e)
        {
            Logger.warn("Error creating bulletPool for PermanenceParticle");
            e.printStackTrace();
        }
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    public void initialize() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy()
    {
        // Reset comes before release, so a reused instance starts unparented with zero velocity,
        // scale 1 and no texture.
        reset();
        pool.release(this);
    }

    @Override
    public boolean onCollision(CombatEntity otherObject)
    {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point)
    {
        // Centres the bitmap on position relative to the camera point, adds offsetZ to y, and
        // rotates and scales about the bitmap centre.
        Bitmap.drawBitmapRect(polygonSpriteBatch, bitmap, position.x - point.x - bitmap.getWidth() / 2,
                position.y - point.y - bitmap.getHeight() / 2 + offsetZ,
                bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                rotation, getScaleX(), getScaleY());
    }

    @Override
    public void reset()
    {
        breakFromParent();
        setRemove(false);
        setScale(1);
        // Only the texture reference is cleared; the Bitmap and its Sprite stay for reuse.
        bitmap.texture = null;
        position.set(0, 0);
        velocity.y = 0;
        velocity.x = 0;
        gravity = 0;
        maxVelocityY = 0;
        drawOrder = 0;
        angularVel = 0;
        surfaceVelocity = 0;
    }

    @Override
    public void updateObjectBounds()
    {
        // Bounds use the unscaled bitmap size around position.
        left = (position.x - bitmap.getWidth() / 2);
        right = (position.x + bitmap.getWidth() / 2);
        top = (position.y - bitmap.getHeight() / 2);
        bottom = (position.y + bitmap.getHeight() / 2);
    }

    @Override
    public void update()
    {
        // Sleeping skips gravity and rotation: only horizontal drift and the removal check remain.
        if(isSleeping)
        {
            move();
            checkForRemove();
            return;
        }

        if(startResting)
        {
            move();
            // restSpeed grows by 0.1 each update, so the interpolation factor passed to lerpAngle
            // rises until rotation is within 20 degrees of restAngleEnd, which then snaps and puts
            // the particle to sleep.
            rotation = GeometryUtils.lerpAngle(restAngleStart,restAngleEnd,restSpeed);

            restSpeed+=0.1f;

            if(Math.abs(rotation-restAngleEnd)<20f)
            {
                rotation = restAngleEnd;
                isSleeping = true;
            }

            return;
        }
        // Gravity and ground snapping act on gameObject, and only FLAG_BULLETS colliders count as
        // ground.
        SpritePhysics.applyGravity(gameObject);
        PolygonCollider collider = SpritePhysics.snapToGroundSimple(gameObject, PolygonCollider.FLAG_BULLETS);

        // The parent link is dropped every update and restored only while a collider with an owner
        // is underfoot.
        breakFromParent();
        if (collider != null)
        {
            surfaceVelocity = collider.playerSlidingSpeed;
            if(collider.owner!=null)
            {
                collider.owner.addChild(this);
            }

        }

        rotation += angularVel*deltaTime;
        move();
        // position.z covers 10% of the remaining gap each update, e.g. 0 towards offsetZ 10 gives
        // 1, 1.9, 2.71.
        position.z = GeometryUtils.lerp(position.z,offsetZ,0.1f);

        if(isOnGround)
        {
            // Example with restitution 0.6: landing at speed 5 gives 3, above the threshold, so it
            // bounces again; landing at 3 gives 1.8 and starts resting.
            velocity.y = -velocity.y * restitution;

            // =================== starts RESTING behaviour ===================
            if(Math.abs(velocity.y)>THRESHOLD_REST_VELOCITY_Y)
            {
                isOnGround = false;
                // friction is the fraction of horizontal speed lost per bounce: 0.5 halves it, 1
                // stops it.
                velocity.x = (velocity.x - velocity.x*friction);
                // After a bounce the sprite faces the new direction of travel.
                rotation = GeometryUtils.angleDegrees(velocity.y,velocity.x) + angularVel*deltaTime;
            }else
                {
                    startResting = true;
                    velocity.x = 0;
                    restAngleStart = rotation;
                    restAngleStart = GeometryUtils.normalizeAngle(restAngleStart);
                    // The rest angle is reached sooner when the particle spun faster.
                    restSpeed =  angularVel * 0.01f;

                    // Unrotated regions settle at the flat angle on their side: a start of 45 or
                    // 300 gives 0, a start of 100 gives 180. Rotated regions settle at 90 for
                    // starts strictly between 0 and 180, otherwise at 270.
                    if(!isRegionRotated)
                    {
                        if(restAngleStart < 90 || restAngleStart > 270)
                            restAngleEnd = 0;
                        else
                            restAngleEnd = 180;
                    }else
                        {
                            if(restAngleStart > 0 && restAngleStart < 180)
                                restAngleEnd = 90;
                            else
                                restAngleEnd = 270;
                        }
                }
        }
    }

    public void initialize(Bitmap bmp, float rotation, float scaleX, float scaleY, float posX, float posY,
                           float velX, float velY, float angularVel, float restitution, float friction, float order)
    {
        bitmap = bmp;

        // z starts at 0 and then eases towards offsetZ in update.
        position.set(posX, posY, 0);
        velocity.y = velY;
        velocity.x = velX;

        // Every particle falls with gravity 1, capped at 20.
        gravity = 1.0f;
        maxVelocityY = 20f;

        this.rotation = rotation;
        setScale(scaleX, scaleY);

        this.drawOrder = order;

        this.angularVel = angularVel;

        this.restitution = restitution;
        this.friction = friction;

        // Clearing the phase flags lets a reused instance fall again instead of staying asleep.
        startResting = false;
        isSleeping = false;

        offsetZ = GameUtils.randomFloat(-20,20);
    }

    /**
     * Called only from the sleeping phase of update; subclasses override it to leave the scene.
     */
    public void checkForRemove() {

    }

    private void move()
    {
        // Only x changes here, so during resting and sleeping y stays where the falling phase left
        // it.
        position.x += (velocity.x + surfaceVelocity)*deltaTime;
    }
}
