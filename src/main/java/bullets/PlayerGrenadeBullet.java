/*
 * A pooled player projectile that flies on a ballistic arc. Each updateLogic step first moves it
 * by its velocity, slowing the horizontal speed toward zero and adding gravity to the vertical
 * speed, then turns the sprite to face the direction of flight. The config is a static shared by
 * all instances and is loaded by the first constructor. checkForRemove destroys the bullet once it
 * leaves the camera rectangle. When it is removed on screen without an impact effect, it spawns a
 * small blast at the bone position. onDestroy returns instances to the static pool, and
 * _deallocateStatic tears down the config and every pooled instance.
 */
package bullets;

import app.trail.Bullet;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import collision.EntityCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class PlayerGrenadeBullet extends Bullet {
    /**
     * Shared by every instance. It is created once by the first constructor and cleared only by
     * _deallocateStatic or _initStatic.
     */
    public static ConfigFile config;
    public static ObjectPool pool;
    public boolean deallocating20;

    public PlayerGrenadeBullet() {
        super(107, 1);
        deallocating20 = false;
        loadBulletData();
        // Runs after loadBulletData so that config is never null when the VFX settings are read
        // from it.
        loadVfxConfig(config);

        animation = new SkeletonEntity(this, GameAssets.playerBulletSkeleton);
        SpineSkeletonWrapper spine = animation.wrapper;
        if (spine != null) {
            scaleBone = spine.skeleton.findBone("bloodBone");
        }

        collision = new EntityCollider(this, 0, 0);
        this.collision.setName("playerBullet");
        gunId = 11;
    }

    private void loadBulletData() {
        if (config == null) {
            config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/PlayerGrenadeBullet.csv");
        }
    }

    /**
     * Moves value toward zero by step t through GeometryUtils.moveTowards. moveProjectile uses
     * this to slow horizontal flight.
     */
    public final float dampen(float value, float t) {
        return GeometryUtils.moveTowards(value, 0.0f, t);
    }

    private void moveProjectile() {
        // The position advances with the velocity from before this step's changes. For example,
        // with deltaTime 0.5 and velocity.x 10, x moves 5 and is then damped by a step of 0.05.
        position.x += velocity.x * deltaTime;
        velocity.x = dampen(velocity.x, 0.1f * deltaTime);
        position.y += velocity.y * deltaTime;
        velocity.y += gravity * deltaTime;
    }

    // Points the grenade along its direction of travel.
    private void updateRotation() {
        // Using the absolute value of x measures the angle from the horizontal on either side. The
        // branch below then mirrors it for leftward flight.
        float angle = GeometryUtils.atanDegrees(velocity.y / Math.abs(velocity.x));
        float rotationAngle = 0.0f;
        rotationAngle += angle;
        if (velocity.x < 0.0f) {
            // For example, velocity (-3, 3) gives an angle of 45, so the rotation becomes 135.
            rotationAngle = 180.0f - rotationAngle;
        }
        rotation = rotationAngle;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (pool != null) {
            // The lists are snapshotted into an array and indexed up to the pool's current list
            // count.
            Object[] objects = pool.lists.toArray();

            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList objectList = (ObjectList) objects[i];
                for (int ii = 0; ii < objectList.size(); ii++) {
                    if (objectList.get(ii) != null) {
                        ((PlayerGrenadeBullet) objectList.get(ii))._deallocateClass();
                    }
                }
                objectList.clear();
            }
            // The pool is disposed only after every list has been cleared. Both statics then end
            // as null, so the next constructor reloads the config.
            pool.dispose();
        }
        pool = null;

    }

    public static void _initStatic() {
        // Resets the statics without disposing them, so anything still held is dropped rather than
        // released.
        config = null;
        pool = null;
    }

    @Override
    public void updateLogic() {
        moveProjectile();
        updateRotation();
    }

    @Override
    public void onRemoveBullet() {
        if (activeImpactFx == null && !outOfBounds) {
            // The blast is spawned only when no impact effect is active, the bullet did not leave
            // bounds, and it still overlaps paintBounds. It is placed at scaleBone's world
            // position.
            if (GeometryUtils.rectIntersects(this, GameScene.paintBounds)) {
                VFX.createVFX(VFX.SMALL_BLAST, scaleBone.getWorldX(), scaleBone.getWorldY(), 1, this);
            }
        }
    }

    @Override
    public void onHitObject(CombatEntity combatEntity) {
    }

    @Override
    public void onHitApplied(CombatEntity combatEntity) {
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool for reuse.
        pool.release(this);
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entrant deallocation.
        if (deallocating20) {
            return;
        }
        deallocating20 = true;
        super._deallocateClass();
        // The flag is cleared after the base teardown, so the instance can be deallocated again
        // after a later reuse.
        deallocating20 = false;
    }

    @Override
    public void checkForRemove() {
        // Leaving the camera rectangle destroys the bullet through destroyBullet(false).
        if (!GeometryUtils.rectIntersects(this, GameScene.cameraRect)) {
            destroyBullet(false);
        }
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
