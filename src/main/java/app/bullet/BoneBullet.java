/*
 * Enemy bullet that can follow a Spine bone and grows its horizontal scale up to a cap, holds
 * there until a frame timer fires, then shrinks and destroys itself. Each updateLogic copies the
 * bone's world position, steps the scale and copies it onto the skeleton root bone.
 * moveWithCollision probes the level polygon under the bullet and starts or removes an additive
 * VFX, and vfx plus vfxActive carry that effect across frames. Instances return to the static pool
 * from onDestroy, and _deallocateStatic tears the whole pool down.
 */
package app.bullet;

import app.credits.GameplayView;
import app.trail.Bullet;
import collision.ButtonGroup;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class BoneBullet extends Bullet {
    public final FrameTimer timer;
    public Bone bone;

    public float maxScale;
    public float scaleStep;
    /**
     * Set to -1 once the timer fires at full scale, and to 0 just before the bullet destroys
     * itself.
     */
    public int scaleDirection; // multiplier applied to scaleStep each update

    public AdditiveVFX vfx;
    public boolean vfxActive;
    public static ObjectPool pool;

    public BoneBullet() {
        super(614, 2);

        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        SpineSkeletonWrapper handle = animation.nativeHandle;
        if (handle != null) {
            scaleBone = handle.skeleton.findBone("bloodBone");
        }

        // Dereferences nativeHandle directly, so this step relies on the skeleton having loaded.
        collision = new ButtonGroup(animation.nativeHandle.skeleton);
        isAdditiveAnim = true;

        // Built with a 1.0 limit and advanced only while the scale sits at maxScale, so it
        // measures how long the bullet holds full size.
        timer = new FrameTimer(1.0f);
    }


    /**
     * Spawns the effect at the given point with this bullet as owner, and sets vfxActive first so
     * moveWithCollision does not start a second one.
     */
    private void startVfx(float x, float y) {
        vfxActive = true;
        vfx = AdditiveVFX.createAdditiveVFX(additiveVfxId, x, y, -1, this);
    }

    /**
     * Deallocates every non-null instance in every type list of the pool, clears each list and
     * disposes the pool; safe to call when the pool was never created.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] lists = pool.typeLists.toArray();
            for (int i = 0; i < pool.typeLists.size(); i++) {
                ObjectList list = (ObjectList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) == null) continue;
                    ((BoneBullet) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }


    @Override
    public void updateLogic() {
        if (bone != null) {
            position.set(bone.getWorldX(), bone.getWorldY());
        }

        // At or above the cap the scale is clamped; it starts shrinking only once the timer
        // reports the hold time as elapsed.
        if (getScaleX() >= maxScale) {
            setScale(maxScale, getScaleY());
            if (timer.advance(deltaTime))  scaleDirection = -1;
        } else if (getScaleX() < scaleStep) {
            scaleDirection = 0;
            destroyBullet(false);
        }

        setScale(getScaleX() + scaleStep * scaleDirection, getScaleY());
        // The skeleton is scaled through its root bone, so the drawn size and the ButtonGroup
        // collider follow the logical scale.
        animation.nativeHandle.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void moveWithCollision() {
        float x = position.x;
        float y = getBottomWithParallax();

        // Samples the topmost-priority polygon at the bullet's x and its parallax-adjusted bottom.
        PolygonCollider hit = GameScene.getInstance().getPolyAtPriority(x, y);

        if (hit == null || hit.ignoreBullets) {
            if (vfxActive) {
                // The effect is removed only when nothing is hit at all; a hit collider that
                // ignores bullets leaves a running effect alone.
                if (vfx != null && hit == null) {
                    vfx.setRemove(true);
                    vfx = null;
                    vfxActive = false;
                }
            }
        } else {
            // Starts at most one effect, placed at the hit polygon's minimum Y.
            if (!vfxActive) startVfx(x, hit.getMinY());
        }
    }

    @Override
    public void updateObjectBounds() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {}
    @Override
    public void animationStateComplete(int trackIndex) {}

    @Override
    public void checkForRemove() {

    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry while the VFX and base class are being torn down and is cleared
        // afterwards so a later call works again.
        if (deallocating) return;
        deallocating = true;

        if (vfx != null) vfx._deallocateClass();
        vfx = null;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void onRemoveBullet() {
        additiveDisabled = true;
        if (vfx != null) vfx.setRemove(true);
    }

    @Override
    public void onHitObject(CombatEntity hitEntity) {}

    @Override
    public void onHitApplied(CombatEntity hitEntity) {}

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX additiveVFXToRemove, int additiveVfxIndex) {
        // Clearing the flag lets the next moveWithCollision start a new effect.
        vfxActive = false;
    }

    // Damages an entity with ID 100 when it can take damage
    @Override
    public boolean onCollision(CombatEntity entity) {
        if (entity.ID == 100) {
            if (!GameplayView.levelWorld.isImmune(entity)) {
                if (GameplayView.levelWorld.canTakeDamage(entity)) {
                    dealDamage(entity);
                }
            }
        }

        // Always returns false, whether or not damage was dealt.
        return false;
    }

    @Override
    public void onDestroy() {
        pool.free(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 point) {
        collision.draw(spriteBatch, point);
    }


    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Vector22 point) {
        drawString(polyBatch, "" + currentHP, 0, point);
    }
}
