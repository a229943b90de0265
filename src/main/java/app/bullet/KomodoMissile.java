/*
 * Enemy missile that moves by its velocity every update and, after crossing a camera-relative x
 * threshold, switches to a target height and then a leftward run. The target height is computed
 * once from aimTarget and cached in targetY. The vertical speed equals gravity until the missile
 * is within that distance of targetY. The config and pool are statics freed by _deallocateStatic,
 * and removal may spawn an impact effect.
 */
package app.bullet;

import app.gameplay.ChildEntity;
import app.camera.Camera2;
import app.trail.Bullet;
import app.trail.BulletMotion;
import collision.EntityCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EntityPool;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.ImpactVfxType;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

/**
 * Missile that, once past 60% of the camera width from the left, moves vertically to a height near
 * aimTarget and then flies left.
 */
public class KomodoMissile extends Bullet {
    public static ConfigFile bulletConfig;
    public static EntityPool pool;
    /**
     * 0 means not yet computed; aimAtTarget fills it once, so a computed height of exactly 0 is
     * recomputed on each call.
     */
    public float targetY;
    public boolean targetOnLeft;
    public ChildEntity aimTarget;
    public ImpactVfxType impactFX;

    public KomodoMissile() {

        super(617, 2);
        loadConfig();
        loadVfxConfig(bulletConfig);
        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        if (animation.nativeHandle != null) {
            scaleBone = animation.nativeHandle.skeleton.findBone("bloodBone");
        }
        collision = new EntityCollider(this, 0, 0);
        impactFX = ImpactVfxType.parse("timelineFX/air/enemyChaserImpact");
    }

    public static void loadConfig() {

        if (bulletConfig == null) {
            bulletConfig = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/KomodoMissile.csv");
        }
    }

    @Override
    public void updateLogic() {

        // With camera right 1000 and width 1000 the threshold is 600, so the aim logic starts once
        // position.x drops below 600.
        if (position.x < Camera2.getRight() - Camera2.getWidth() * 0.4f) {
            aimAtTarget();
            // The arrival tolerance equals the vertical speed gravity. Once inside it, vertical
            // motion stops and the missile runs left at movementSpeed. The check repeats every
            // update, so the missile keeps flying left.
            if ((Math.abs(position.y - targetY) <= gravity)) {
                velocity.y = 0;
                velocity.x = -movementSpeed;
            }
        }

        BulletMotion.moveBy(bullet, 1f);
    }

    /**
     * aimTarget and its collision must be non-null by the time the missile crosses the threshold.
     */
    public final void aimAtTarget() {

        if (targetY != 0) {
            return;
        }
        // Offset is 30% of the aimTarget collider height. With y 500 and height 100 this gives 470
        // when targetOnLeft is true, otherwise 530.
        float targetY = targetOnLeft ? aimTarget.position.y - aimTarget.collision.getHeight() * 0.3f : aimTarget.position.y + aimTarget.collision.getHeight() * 0.3f;
        this.targetY = targetY;
        // The vertical speed is gravity in whichever direction closes on targetY, and horizontal
        // motion stops until arrival.
        velocity.y = targetY > position.y ? gravity : -gravity;
        velocity.x = 0;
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
        // missile overlaps the painted area.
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
    }

    /**
     * Frees the config, then each pooled missile and each list, and finally the pool; a repeat
     * call finds both statics null and only resets them.
     */
    public static void _deallocateStatic() {

        if (bulletConfig != null) {
            bulletConfig.deallocate();
        }
        bulletConfig = null;

        if (pool != null) {
            KomodoMissile entity;
            ObjectList poolItemList;
            Object[] poolItems = pool.lists.getValues();
            for (int i = 0; i < pool.lists.size(); i++) {
                poolItemList = (ObjectList) poolItems[i];
                for (int j = 0; j < poolItemList.size(); j++) {
                    entity = (KomodoMissile) poolItemList.get(j);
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

    /**
     * Re-entry guard so that a nested _deallocateClass call returns at once.
     */
    public boolean deallocating8 = false;

    @Override
    public void _deallocateClass() {

        if (deallocating8) {
            return;
        }

        deallocating8 = true;

        super._deallocateClass();

        deallocating8 = false;
    }
}
