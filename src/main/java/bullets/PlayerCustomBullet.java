/*
 * Defines a pooled player bullet that has no config file and takes its motion, health, stickiness
 * and visuals straight from the spawn state's fields. spawn takes an instance from the pool,
 * initBullet resets it, and EntityCreatorAlphaGuns2 registers it. Each frame the bullet moves
 * through BulletMotion, and sticky bullets get gravity first. On removal it drops its collider and
 * may leave a small blast at its bloodBone. Each instance owns its SkeletonEntity, which
 * _deallocateClass disposes.
 */
package bullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import collision.EntityCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class PlayerCustomBullet extends Bullet {

    public static ObjectPool pool;
    /**
     * Set from spawnSt.visible on each init; when true, updateLogic applies gravity before moving.
     */
    public boolean isSticky = false;
    /**
     * The instance's own skeleton entity. initBullet reassigns it to animation on every reuse, and
     * _deallocateClass disposes it.
     */
    public ResourceBase spriteAnim;

    /**
     * Returns null after logging when the pool is empty. Otherwise the bullet is initialised and
     * then added through EntityCreatorAlphaGuns2.
     */
    public static PlayerCustomBullet spawn(EntityState spawnSt) {
        PlayerCustomBullet b = (PlayerCustomBullet) pool.obtain(PlayerCustomBullet.class);

        if (b == null) {
            logPoolEmpty("PlayerCustomBullet");
            return null;
        }

        b.initBullet(spawnSt);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), b, null);
        return b;
    }

    public PlayerCustomBullet() {
        super(117, 1);
        spriteAnim = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        animation = spriteAnim;
        if (animation.nativeHandle != null) {
            scaleBone = animation.nativeHandle.skeleton.findBone("bloodBone");
        }

    }

    @Override
    public void updateLogic() {
        if (isSticky) {
            applyGravity();
        }
        BulletMotion.move(this);
    }

    public void initBullet(EntityState spawnSt) {
        initialize();
        // Points animation back at this instance's own skeleton so every reuse starts from
        // spriteAnim.
        animation = spriteAnim;
        isAdditiveAnim = false;
        animation.nativeHandle.skeleton.setToSetupPose();
        applyConfig(spawnSt);
        // Spawn-state fields are reused as bullet parameters: width and height give the velocity,
        // angle the speed, alpha the health, visible the sticky flag, maxFrames the impact effect
        // id and frameCount the animation.
        velocity.set(spawnSt.width, spawnSt.height);
        movementSpeed = spawnSt.angle;
        currentHP = spawnSt.alpha;
        maxHP = currentHP;
        isSticky = spawnSt.visible;
        additiveVfxId = spawnSt.maxFrames;
        animation.onStateChanged(spawnSt.frameCount, false, -1);
        // The root bone takes the scale as it stands after applyConfig, so the drawn skeleton
        // matches the configured size.
        animation.nativeHandle.skeleton.getRootBone().setScaleX(getScaleX());
        animation.nativeHandle.skeleton.getRootBone().setScaleY(getScaleY());
        animation.update();
        // Caps vertical speed at 10 so gravity on sticky bullets cannot make them accelerate
        // without limit.
        maxVelocityY = 10.0f;
        hitList.clear();
        updateObjectBounds();
        // A new collider is built on every init because onRemoveBullet sets collision to null.
        collision = new EntityCollider(this, 0, 0);
        collision.setName("playerBullet");
        additiveDisabled = false;
        setRemove(false);
        setupVisuals(spawnSt);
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
        collision = null;
        additiveDisabled = true;
        // The small blast plays only when there is no active impact effect, the bullet did not
        // leave bounds, additiveVfxId is 0 and the bullet overlaps the camera. It is placed at the
        // bloodBone's world position.
        if (activeImpactFx == null && !outOfBounds && additiveVfxId == 0 && GeometryUtils.rectIntersects(this, GameScene.cameraBounds)) {
            VFX.createVFX(VFX.SMALL_BLAST, scaleBone.getWorldX(), scaleBone.getWorldY(), 1, this);
        }
    }

    @Override
    public void onHitObject(CombatEntity e) {

    }

    @Override
    public void onHitApplied(CombatEntity e) {

    }

    public boolean deallocating18 = false;

    @Override
    public void _deallocateClass() {
        // Disposes the owned skeleton entity before the superclass deallocation, and the flag
        // blocks re-entry during that call.
        if(deallocating18) return;
        deallocating18 = true;
        if (spriteAnim != null)
            spriteAnim.dispose();
        spriteAnim = null;
        super._deallocateClass();
        deallocating18 = false;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] items = pool.lists.toArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList listArr = (ObjectList) items[i];
                for (int listIter = 0; listIter < listArr.size(); listIter++) {
                    if (listArr.get(listIter) != null)
                        ((PlayerCustomBullet) listArr.get(listIter))._deallocateClass();

                }
                listArr.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic(){
        pool        = null;
    }

}
