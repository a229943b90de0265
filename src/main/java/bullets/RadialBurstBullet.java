/*
 * Defines an invisible, short-lived box-shaped bullet that a flame stream spawns at intervals. It
 * moves along its velocity at a fixed speed and is removed when its expire timer runs out.
 * initBullet turns the velocity into an angle in degrees and stores it in spawnDelay.
 * updateCollision then resizes the collider to cover a 200 by 100 box turned to that angle. Bounds
 * follow the collider, and paintBody draws only the collider and the bounds.
 */
package bullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import collision.EntityCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;

public class RadialBurstBullet extends Bullet {

    public FrameTimer expireTimer;
    public FrameTimer hitTimer;
    /**
     * UID of the instance most recently taken from the pool, recorded before it is initialised.
     */
    public static int lastUid;
    public static ObjectPool pool;

    /**
     * Deallocates and clears every pooled instance before disposing the pool. The pool ends null.
     */
    public static void _deallocateStatic() {
        deallocatePool(pool);
        pool = null;
    }

    public static void _initStatic() {
        lastUid = 0;
        pool = null;
    }

    /**
     * Unlike the other bullets, it returns null without logging when the pool is empty.
     */
    public static RadialBurstBullet spawn(EntityState spawnSt) {
        RadialBurstBullet b = (RadialBurstBullet) pool.obtain(RadialBurstBullet.class);
        if (b == null) {
            return null;
        }
        lastUid = b.UID;
        b.initBullet(spawnSt);
        GameScene.getInstance().addEntity(b);
        GameScene.getInstance().gameObjectList.add(b);
        return b;
    }

    public RadialBurstBullet() {
        super(123, 1);
        collision = new EntityCollider(this);
        collision.setName("playerBullet");
        gunId = 13;
        expireTimer = new FrameTimer(0.9f);
        hitTimer = new FrameTimer(0.5f);
        // Set only in the constructor, so every reuse moves at 17.
        movementSpeed = 17;
    }

    @Override
    public void updateLogic() {
        // Once about 0.9 has elapsed the timer stops and the burst is marked for removal.
        if(expireTimer.advance(deltaTime)){
            expireTimer.stop();
            setRemove(true);
        }

        // Clearing the hit list every 0.5 lets the burst damage the same target again.
        if (hitTimer.advance(deltaTime)) {
            hitList.clear();
        }
        BulletMotion.moveBy(this, movementSpeed);
    }

    @Override
    public void updateCollision() {
        // spawnDelay holds the travel angle in degrees, set by initBullet.
        float radAngle = spawnDelay;

        // Size of the box that holds a 200 by 100 rectangle turned by the angle. At 0 degrees it
        // is 200 by 100, at 90 it is 100 by 200, and at 45 it is about 212 by 212.
        float rawWidth =
                Math.abs(GeometryUtils.cosDegrees(radAngle)) * 200.0f
                        + Math.abs(GeometryUtils.sinDegrees(radAngle)) * 100.0f;

        float rawHeight =
                Math.abs(GeometryUtils.cosDegrees(radAngle)) * 100.0f
                        + Math.abs(GeometryUtils.sinDegrees(radAngle)) * 200.0f;

        collision.shape.setSize(Math.abs(rawWidth), Math.abs(rawHeight));
    }


    public void initBullet(EntityState spawnSt) {
        initialize();
        applyConfig(spawnSt);
        // Health comes from the spawn state's alpha; the flame stream passes its own maxHP there.
        currentHP = maxHP = spawnSt.alpha;
        setRemove(false);
        left = position.x - 100.0f;
        right = position.x + 100.0f;
        top = position.y - 100.0f;
        bottom = position.y + 100.0f;

        // A horizontal velocity gives 0 degrees when moving right and 180 otherwise, which
        // includes a zero velocity. Any vertical part uses angleDegrees with y negated.
        if (velocity.y == 0.0f) {
            spawnDelay = 0.0f;
            if (!(velocity.x > 0.0f)) {
                spawnDelay = 180.0f;
            }
        } else {
            float angleRad;
            angleRad = GeometryUtils.angleDegrees(velocity.x, -velocity.y);
            spawnDelay = angleRad;
        }

        hitList.clear();
        // Starts as a 100 by 100 square until updateCollision first resizes it to the travel
        // angle.
        collision.shape.setSize(100.0f, 100.0f);
        updateObjectBounds();
        expireTimer.restart();
        hitTimer.restart();
        setupVisuals(spawnSt);
    }

    @Override
    public void onDestroy() {
        if(expireTimer.isRunning()){
            expireTimer.stop();
        }
        pool.free(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 offset) {
        collision.draw(spriteBatch, offset);
        drawBounds(spriteBatch, offset);
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onRemoveBullet() {

    }

    @Override
    public void onHitObject(CombatEntity e) {

    }

    @Override
    public void onHitApplied(CombatEntity e) {

    }

    @Override
    public void updateAnimation() {
        // No animation needed for this bullet
    }

    @Override
    public void updateObjectBounds() {
        // The bounds are copied from the collider, so they follow the size set in updateCollision.
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getBottom();
        bottom = collision.getTop();
    }

}
