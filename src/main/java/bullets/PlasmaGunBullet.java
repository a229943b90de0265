/*
 * Defines a pooled plasma bullet for the player. It reads its animation, impact effect and speed
 * from a spawn state and moves in a straight line through BulletMotion. spawn takes an instance
 * from the static pool, initBullet resets it, and the scene receives it; onDestroy frees it back
 * to the pool. All instances share one CSV ConfigFile that the first constructor loads. The
 * constructor also looks up the skeleton's bloodBone as scaleBone. _deallocateStatic and
 * _initStatic tear down the shared config and pool and reset them.
 */
package bullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import collision.BoundingBoxCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class PlasmaGunBullet extends Bullet {

    public static ConfigFile config;
    /**
     * Must be set before spawn is called, because spawn and onDestroy dereference it without
     * checking.
     */
    public static ObjectPool pool;

    /**
     * Logs and returns null when the pool is empty. Otherwise the bullet is initialised before it
     * is added to both scene lists.
     */
    public static PlasmaGunBullet spawn(EntityState spawnSt) {
        PlasmaGunBullet b = (PlasmaGunBullet) pool.obtain(PlasmaGunBullet.class);

        if (b == null) {
            logPoolEmpty("PlasmaGunBullet");
            return null;
        }

        b.initBullet(spawnSt);
        GameScene.getInstance().addEntity(b);
        GameScene.getInstance().gameObjectList.add(b);
        return b;
    }

    public PlasmaGunBullet() {
        super(119, 1);
        loadConfig();

        animation = new SkeletonEntity(this, GameAssets.playerBulletSkeleton);
        // scaleBone is looked up only when the skeleton entity has a native handle; otherwise this
        // constructor does not assign it.
        if (animation.nativeHandle != null) {
            scaleBone = animation.nativeHandle.skeleton.findBone("bloodBone");
        }

        // The collider wraps the skeleton created above, so it must come after the SkeletonEntity.
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
        gunId = 17;
    }

    @Override
    public void updateLogic() {
        BulletMotion.move(this);
    }

    public void initBullet(EntityState spawnSt) {
        initialize();
        applyConfig(spawnSt);
        // Resets the reused skeleton to its setup pose so no pose from an earlier shot carries
        // over.
        animation.nativeHandle.skeleton.setToSetupPose();
        // isCritical is read only after applyConfig has run. It picks frameIndex and loopCount from
        // the spawn state; otherwise frameCount and maxFrames pick the animation and the impact
        // effect.
        int animIdx = isCritical ? spawnSt.frameIndex : spawnSt.frameCount;
        int vfxId = isCritical ? spawnSt.loopCount : spawnSt.maxFrames;
        animation.onStateChanged(animIdx, true, -1);
        animation.update();
        additiveVfxId = vfxId;
        // Both health fields take the damage value as it stands after applyConfig has run.
        currentHP = maxHP = damage;
        // flipped picks the speed: true gives config.criticalSpeed and false gives config.speed,
        // whatever isCritical is.
        float dir = spawnSt.flipped ? config.criticalSpeed : config.speed;
        movementSpeed = dir;
        setRemove(false);
        hitList.clear();
        updateObjectBounds();
        collision.updateBounds();
        collision.setName("playerBullet");
        doesShockDamage = true;
        setupVisuals(spawnSt);
    }

    public void loadConfig() {
        // Only the first call reads the CSV. Later instances reuse the static config until
        // _initStatic or _deallocateStatic sets it back to null.
        if (config == null)
            config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/PlasmaGunBullet.csv");
    }

    @Override
    public void onDestroy() {
        pool.free(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 offset) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.nativeHandle.skeleton, offset);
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

    public boolean deallocating17 = false;

    @Override
    public void _deallocateClass() {
        // Any nested call made while super._deallocateClass runs returns at once because the flag
        // is already set.
        if(deallocating17) return;
        deallocating17 = true;
        super._deallocateClass();
        deallocating17 = false;
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.dispose();
        config = null;

        // Deallocates each non-null pooled instance list by list, clears each list, and then
        // disposes the pool.
        if (pool != null) {
            Object[] items = pool.lists.toArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList listArr = (ObjectList) items[i];
                for (int listIter = 0; listIter < listArr.size(); listIter++) {
                    if (listArr.get(listIter) != null)
                        ((PlasmaGunBullet) listArr.get(listIter))._deallocateClass();

                }
                listArr.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic(){
        config      = null;
        pool        = null;
    }

}
