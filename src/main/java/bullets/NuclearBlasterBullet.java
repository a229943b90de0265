/*
 * Defines a pooled player bullet that reads its animation, impact effect and speed from a spawn
 * state, then moves in a straight line each frame through BulletMotion. spawn takes an instance
 * from the static pool, initBullet resets it, and onDestroy returns it to the pool. The first
 * constructor reads one CSV ConfigFile that every instance then shares. _deallocateStatic disposes
 * that config and every pooled instance, and _initStatic clears both statics so the next
 * construction reads the file again.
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

public class NuclearBlasterBullet extends Bullet
{

    public static ConfigFile config;
    /**
     * Must be assigned before spawn is called, because spawn and onDestroy use it without a null
     * check.
     */
    public static ObjectPool pool;

    /**
     * Logs and returns null when the pool gives nothing. Otherwise initBullet resets the bullet
     * before it is added to the scene's entity list and gameObjectList.
     */
    public static NuclearBlasterBullet spawn(EntityState spawnSt) {
        NuclearBlasterBullet b = (NuclearBlasterBullet) pool.obtain(NuclearBlasterBullet.class);

        if (b == null) {
            logPoolEmpty("NuclearBlasterBullet");
            return null;
        }

        b.initBullet(spawnSt);
        GameScene.getInstance().addEntity(b);
        GameScene.getInstance().gameObjectList.add(b);
        return b;
    }

    public NuclearBlasterBullet()
    {
        super(121, 1);
        loadConfig();

        animation = new SkeletonEntity(this, GameAssets.playerBulletSkeleton);
        // The collider is built on the skeleton created on the line above, so the SkeletonEntity
        // must exist first.
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
        gunId = 48;
    }

    @Override
    public void updateLogic() {
        BulletMotion.move(this);
    }

    public void initBullet(EntityState spawnSt) {
        initialize();
        applyConfig(spawnSt);
        // Clears any pose left from an earlier use of this pooled instance before the new
        // animation is applied.
        animation.nativeHandle.skeleton.setToSetupPose();
        // isCritical is read only after applyConfig has run. It picks frameIndex and loopCount from
        // the spawn state; otherwise frameCount and maxFrames drive the animation and the impact
        // effect.
        int animIdx = isCritical ? spawnSt.frameIndex : spawnSt.frameCount;
        int vfxId = isCritical ? spawnSt.loopCount : spawnSt.maxFrames;
        animation.onStateChanged(animIdx, true, -1);
        animation.update();
        additiveVfxId = vfxId;
        currentHP = maxHP = damage;
        // Speed follows flipped, not isCritical: with flipped true the bullet takes
        // config.criticalSpeed even when the hit is not critical.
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

        if (config == null)
            config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/NuclearBlaster.csv");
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

    public boolean deallocating15 = false;

    /**
     * While super._deallocateClass runs, the flag makes any nested call back into this method
     * return at once.
     */
    @Override
    public void _deallocateClass() {
        if(deallocating15) return;
        deallocating15 = true;
        super._deallocateClass();
        deallocating15 = false;
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.dispose();
        config = null;

        // Every non-null instance in each pool list is deallocated and each list is cleared before
        // the pool itself is disposed.
        if (pool != null) {
            Object[] items = pool.lists.toArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList listArr = (ObjectList) items[i];
                for (int listIter = 0; listIter < listArr.size(); listIter++) {
                    if (listArr.get(listIter) != null)
                        ((NuclearBlasterBullet) listArr.get(listIter))._deallocateClass();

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
