/*
 * Defines a player pistol bullet that moves in a straight line each frame through BulletMotion and
 * is kept in a static ObjectPool. The first constructor loads the shared CSV ConfigFile, which
 * loadVfxConfig then reads, and each constructor builds its own skeleton animation and box
 * collider. On removal the bullet flags itself for removal, and on destruction it returns to the
 * pool. _deallocateStatic disposes the config and every pooled instance.
 */
package bullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import collision.BoundingBoxCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class PistolBullet extends Bullet {

    public static ConfigFile config;
    public static ObjectPool pool;

    private void loadConfig() {

        if (config == null)
            config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/Pistol.csv");
    }

    public PistolBullet() {
        super(102, 1);
        loadConfig();
        // Runs after loadConfig because it reads the shared config, which must already be loaded.
        loadVfxConfig(config);
        animation = new SkeletonEntity(this, GameAssets.playerBulletSkeleton);
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
        // The collider name is set once here, not again each time the instance is reused.
        collision.setName("playerBullet");

        gunId = 1;
    }


    @Override
    public void updateLogic() {
        BulletMotion.move(this);
    }

    @Override
    public void onDestroy() {
        pool.free(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch screenPolybatch, Vector22 shakeOffset) {
        SpineSkeletonWrapper.renderWithSettings(screenPolybatch, animation.nativeHandle.skeleton, shakeOffset);
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onRemoveBullet() {
        // Flags the bullet for removal as soon as the remove callback runs; the other handlers in
        // this class do nothing.
        setRemove(true);
    }

    @Override
    public void onHitObject(CombatEntity e) {

    }

    @Override
    public void onHitApplied(CombatEntity e) {

    }

    public boolean deallocating16 = false;

    @Override
    public void _deallocateClass() {
        // Stops this method from running again while the superclass deallocation is still in
        // progress.
        if(deallocating16) return;
        deallocating16 = true;
        super._deallocateClass();
        deallocating16 = false;
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.dispose();
        config = null;

        // Walks a snapshot of the pool's lists, deallocating each non-null instance and clearing
        // each list, then disposes the pool.
        if (pool != null) {
            Object[] items = pool.lists.toArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList listArr = (ObjectList) items[i];
                for (int listIter = 0; listIter < listArr.size(); listIter++) {
                    if (listArr.get(listIter) != null)
                        ((PistolBullet) listArr.get(listIter))._deallocateClass();

                }
                listArr.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic(){
        Bullet.createPool(pool, PistolBullet.class);
        config      = null;
        pool        = null;
    }
}
