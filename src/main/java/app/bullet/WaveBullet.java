/*
 * Pooled projectile that travels along a widening ellipse around a fixed origin instead of moving
 * in a line. The inherited spawnDelay field serves as the current angle in degrees. updateLogic
 * advances it by movementSpeed times deltaTime, places the bullet from origin, amplitudeX and
 * amplitudeY, and destroys it once it has swept far enough from startAngle. Base movement, the
 * bounds test and off-camera culling are overridden, so position comes only from this formula and
 * updates continue off screen.
 */
package app.bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.trail.Bullet;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class WaveBullet extends Bullet {

    //----------Static-----------//
    public static ConfigFile config;
    public static ObjectPool pool;
    //----------Static-----------//

    public boolean isDeallocating = false;


    /**
     * Centre of the path. It is allocated once per instance, then reset and dropped in
     * _deallocateClass.
     */
    public Vector22 origin;
    /**
     * The angle in degrees from which the sweep distance is measured.
     */
    public float startAngle;
    public float amplitudeX, amplitudeY;

    public WaveBullet() {
        super(609, 2);
        loadConfig();
        loadVfxConfig(config);
        origin = new Vector22();
        this.animation = new SkeletonEntity(this, GameAssets.additiveVfxSkeleton);

        SpineSkeletonWrapper nativeHandle = animation.nativeHandle;
        if (nativeHandle != null) {
            scaleBone = nativeHandle.skeleton.findBone("bloodBone");
        }
        this.isAdditiveAnim = true;
    }

    //----------Config-----------//

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    //----------------- Deallocation-----------------//


    public static void _deallocateStatic() {
        if (config != null)
            config.dispose();
        config = null;
        if (pool != null) {
            Object[] objects = pool.list.toArray();
            for (int i = 0; i < pool.list.size(); i++) {
                ObjectList arr = (ObjectList) objects[i];
                for (int j = 0; j < arr.size(); j++) {
                    if (arr.get(j) == null) continue;
                    ((WaveBullet) arr.get(j))._deallocateClass();
                }
                arr.clear();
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
        spawnDelay += movementSpeed * deltaTime;
        // With origin (100, 50), amplitudes 40 and 20, and angle 90, x is 100 and y is 70.
        position.x = origin.x + amplitudeX * GeometryUtils.cosDegrees(spawnDelay);
        position.y = origin.y + amplitudeY * GeometryUtils.sinDegrees(spawnDelay);

        // The sweep ends after more than |movementSpeed| plus 180 degrees. For example, speed 90
        // with startAngle 0 destroys the bullet once spawnDelay passes 270.
        if (Math.abs(spawnDelay - startAngle) > Math.abs(movementSpeed) + 180) {
            destroyBullet(false);
        }

        // During the first 160 degrees, amplitudeX grows by 6 each update, so the path widens
        // sideways into a spiral before holding a fixed width.
        if (Math.abs(spawnDelay - startAngle) < 160) {
            amplitudeX += 6f;
        }

    }

    @Override
    public void moveWithCollision() {

    }


    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        if (origin != null)
            origin.reset();
        origin = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventLabel) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Reporting the bounds as inside any rect keeps tests that call this from treating the
        // bullet as outside.
        return true;
    }

    @Override
    public void onRemoveBullet() {
    }

    @Override
    public void onHitObject(CombatEntity hitEntity) {
    }

    @Override
    public void onHitApplied(CombatEntity hitEntity) {
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch ghost, Vector22 cameraOffset) {
        SpineSkeletonWrapper.renderWithSettings(ghost, animation.nativeHandle.skeleton, cameraOffset);
        // Also draws a bitmap at the centre of the path.
        Bitmap.drawRelative(ghost, origin, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ghost, Vector22 cameraOffset) {
        // Shows the current angle at the bullet's position.
        Bitmap.drawTextRelative(ghost, "" + spawnDelay, position, cameraOffset);
    }


    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Returning true keeps the bullet updating while outside the camera rect, so it can finish
        // its sweep.
        return true;
    }


}
