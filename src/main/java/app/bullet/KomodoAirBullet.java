/*
 * Enemy air bullet that cycles. It moves by its velocity each update, and once it passes the top
 * threshold it stops, jumps to a new x and waits on waitTimer. When the timer fires it moves
 * again, with velocity.y set to half of movementSpeed. The spawn x alternates between two bands of
 * the camera width through a static flag shared by all instances. The config and pool are statics;
 * removal may spawn an impact effect, and _deallocateStatic frees both statics.
 */
package app.bullet;

import app.camera.Camera2;
import app.trail.Bullet;
import app.trail.BulletMotion;
import collision.EntityCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EntityPool;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.ImpactVfxType;
import com.taltavik.platform.SpineSkeletonWrapper;
import util.GameUtils;
import app.collections.ObjectList;

public class KomodoAirBullet extends Bullet {

    public static ConfigFile bulletConfig;
    public static EntityPool pool;
    public FrameTimer waitTimer;
    public float waitTime;
    public ImpactVfxType impactFX;
    /**
     * Static, so the alternation runs across all instances rather than per bullet; _initStatic
     * resets it to false.
     */
    public static boolean alternateSide = false;

    public KomodoAirBullet() {

        super(616, 2);
        loadConfig();
        loadVfxConfig(bulletConfig);
        // waitTimer is built after loadConfig, because loadConfig is what sets waitTime.
        waitTimer = new FrameTimer(waitTime);
        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        if (animation.nativeHandle != null) {
            scaleBone = animation.nativeHandle.skeleton.findBone("bloodBone");
        }
        collision = new EntityCollider(this, 0, 0);
        impactFX = ImpactVfxType.parse("timelineFX/air/enemyChaserImpact");
    }

    /**
     * An instance method: the file is loaded into the static only once, but waitTime is parsed
     * again for each instance, and a missing waitTime property makes Float.parseFloat throw.
     */
    public void loadConfig() {

        if (bulletConfig == null) {
            bulletConfig = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/KomodoAirBullet.csv");
        }
        waitTime = Float.parseFloat((String) bulletConfig.properties.get("waitTime"));
    }


    @Override
    public void updateLogic() {

        // once off the top of the view, wait and drop back in at a new x
        if (position.y < GameScene.activeRect.top - animation.getWidth() * 0.75) {
            // Removes one frame of the vertical step before the velocity is cleared; the bullet is
            // then placed at a new x with rotation 90.
            position.y -= velocity.y * deltaTime;
            velocity.y = 0;
            velocity.x = 0;
            position.x = randomSpawnX();
            rotation = 90;
            waitTimer.restart();
        }
        if (waitTimer.advance(deltaTime)) {
            // The release speed is half of movementSpeed: with movementSpeed 8, velocity.y becomes
            // 4.
            velocity.y = movementSpeed / 2;
            waitTimer.stop();
        }

        BulletMotion.moveBy(bullet, 1f);
    }

    /**
     * Each call flips alternateSide first. True picks x from 5% to 40% of the camera width past
     * its left edge, false from 40% to 70%. With left 0 and width 1000, successive calls draw from
     * 50..400, then from 400..700.
     */
    public final float randomSpawnX() {

        alternateSide = !alternateSide;
        return alternateSide ? GameUtils.randomInRange((int) (Camera2.getLeft() + Camera2.getWidth() * 5f / 100f),
                (int) (Camera2.getLeft() + Camera2.getWidth() * 40f / 100f)) :
                GameUtils.randomInRange((int) (Camera2.getLeft() + Camera2.getWidth() * 40f / 100f),
                        (int) (Camera2.getLeft() + Camera2.getWidth() * 70f / 100f));
    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void onRemoveBullet() {

        // The impact effect spawns only when no additive id or impact effect is active and the
        // bullet overlaps the painted area.
        if (additiveVfxId == 0 && activeImpactFx == null && GeometryUtils.rectIntersects(this, GameScene.paintBounds)) {
            ImpactVfxType.createAt(impactFX, position, false, 1, 0f, 1f, false, this, false, null);
        }
        additiveDisabled = true;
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
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 position) {

        SpineSkeletonWrapper.paint(spriteBatch, animation.nativeHandle.skeleton, position);
    }

    public static void _initStatic() {

        bulletConfig = null;
        pool = null;
        alternateSide = false;
    }

    /**
     * Frees the config, then each pooled bullet and each list, then the pool.
     */
    public static void _deallocateStatic() {

        if (bulletConfig != null) {
            bulletConfig.deallocate();
        }
        bulletConfig = null;

        if (pool != null) {
            KomodoAirBullet entity;
            ObjectList poolItemList;
            Object[] poolItems = pool.lists.getValues();
            for (int i = 0; i < pool.lists.size(); i++) {
                poolItemList = (ObjectList) poolItems[i];
                for (int j = 0; j < poolItemList.size(); j++) {
                    entity = (KomodoAirBullet) poolItemList.get(j);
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

    public boolean deallocating7 = false;

    @Override
    public void _deallocateClass() {

        if (deallocating7) {
            return;
        }

        deallocating7 = true;

        // Releases the owned waitTimer before the base teardown; the re-entry flag stops a nested
        // call from releasing it twice.
        if (waitTimer != null) {
            waitTimer.dispose();
        }
        waitTimer = null;

        super._deallocateClass();

        deallocating7 = false;
    }
}
