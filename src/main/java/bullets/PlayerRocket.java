/*
 * A pooled player rocket. Each instance builds its skeleton animation and bounding-box collider
 * once, in the constructor. Each updateLogic copies the entity's scale onto the root bone and
 * delegates motion to BulletMotion.move. applyDamage adds a sound cue when the target is an enemy
 * that survives the hit. The config is static and loaded by the first constructor. onDestroy
 * returns instances to the pool, and _deallocateStatic disposes the config and every pooled
 * instance.
 */
package bullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import collision.BoundingBoxCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class PlayerRocket extends Bullet {
    public static ConfigFile config;
    public static ObjectPool pool;
    public boolean deallocating24;

    public PlayerRocket() {
        super(104, 1);
        deallocating24 = false;
        loadBulletData();
        // Follows loadBulletData so that the static config exists when the VFX settings are read.
        loadVfxConfig(config);
        animation = new SkeletonEntity(this, GameAssets.playerBulletSkeleton);

        SpineSkeletonWrapper spine = animation.wrapper;
        if (spine != null) {
            scaleBone = spine.skeleton.findBone("bloodBone");
        }

        // The collider is built from this instance's skeleton and reused for the rocket's whole
        // life in the pool.
        collision = new BoundingBoxCollider(animation.wrapper.skeleton, this);
        collision.setName("playerBullet");
        gunId = 8;
    }

    private void loadBulletData() {
        if (config == null) {
            config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/Rocket.csv");
        }
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        // Clearing config makes the next constructor reload it from the CSV.
        config = null;

        if (pool != null) {
            Object[] objects = pool.lists.toArray();

            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList objectList = (ObjectList) objects[i];
                for (int ii = 0; ii < objectList.size(); ii++) {
                    if (objectList.get(ii) != null) {
                        ((PlayerRocket) objectList.get(ii))._deallocateClass();
                    }
                }
                objectList.clear();
            }
            // The pool is disposed only after each list has been emptied and its instances
            // deallocated.
            pool.dispose();
        }
        pool = null;

    }

    public static void _initStatic() {
        // Resets the statics without disposing them. Whatever they held is dropped, not released.
        config = null;
        pool = null;
    }

    @Override
    public void updateLogic() {
        // The root bone gets the entity's scale before movement, so the drawn skeleton matches
        // getScaleX and getScaleY.
        animation.wrapper.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletMotion.move(this);
    }

    @Override
    public void onRemoveBullet() {
    }

    @Override
    public void onHitObject(CombatEntity combatEntity) {
    }

    @Override
    public void onHitApplied(CombatEntity combatEntity) {
    }

    @Override
    public void applyDamage(float f, CombatEntity combatEntity) {
        // The base damage runs first, so the HP check below sees the enemy as that call left it.
        // An enemy at 0 HP or below gets no sound.
        super.applyDamage(f, combatEntity);
        if (combatEntity.isEnemy && combatEntity.enemy.currentHP > 0) {
            SoundManager.play(229, volume, false);
        }
    }

    @Override
    public void markRemoved() {
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool for reuse.
        pool.release(this);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating24) {
            return;
        }
        // A re-entrant call during the base teardown returns early. The flag is cleared afterwards
        // so that later deallocations proceed.
        deallocating24 = true;
        super._deallocateClass();
        deallocating24 = false;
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
