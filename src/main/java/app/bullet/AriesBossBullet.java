/*
 * Enemy projectile that flies straight along its rotation until a delay runs out and its target
 * can be hit, then steers toward the target's center. Config is loaded lazily into a class-wide
 * static shared by every instance; _deallocateStatic releases it and _initStatic resets it. Each
 * update first destroys the bullet once its HP reaches zero, then runs the chase step.
 * moveWithCollision is empty, so all motion goes through BulletMotion. When the bullet is removed
 * it may show an impact effect, and on collision only entities with ID 100 take damage.
 */
package app.bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.trail.Bullet;
import app.trail.BulletMotion;
import app.credits.GameplayView;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.EntityCollider;

public class AriesBossBullet extends Bullet {

    public static ConfigFile config =null;
    public final VfxSpec impactFx;
    /**
     * Loads only on the first construction; later instances reuse the same ConfigFile until
     * _deallocateStatic clears it.
     */
    public static void loadConfig(){
        if(config==null) {
            config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/AriesBossBullet.csv");
        }
    }

    public float chaseX;


    public float chaseLimit;
    public int chaseTimer;

    public AriesBossBullet() {
        super(613, 2);
        // Must come before loadVfxConfig, which reads the static config.
        loadConfig();
        loadVfxConfig(config);
        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        SpineSkeletonWrapper wrapper = animation.skeletonWrapper;
        // scaleBone stays unset when the skeleton has no wrapper.
        if(wrapper != null)
        scaleBone = wrapper.skeleton.findBone("bloodBone");

        collision = new EntityCollider(this, 0, 0);
        impactFx = VfxSpec.parse("timelineFX/air/enemyChaserImpact");
    }

    public static void _initStatic() {
        config = null;
    }

    public static void _deallocateStatic() {
        if(config != null)
            config.deallocate();
        config = null;
    }
    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call made while super._deallocateClass runs returns at once.
        if(isDeallocating)
            return;
        isDeallocating = true;

        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void animationEvent(int state, float time, String eventName) {

    }

    @Override
    public void updateLogic() {
        if (bulletData.currentHP <= 0)
            destroyBullet(false);
        updateChase();
    }

    @Override
    public void moveWithCollision() {

    }

    public final void updateChase() {
        // Fly straight until the target can be chased
        if (target.isImmune || target.isDead || target.isHidden()||chaseTimer<chaseLimit) {
            // Straight flight lasts while chaseTimer is below chaseLimit, and the timer grows by
            // 16 per update, so a chaseLimit of 480 gives 30 updates. Direction comes from
            // rotation: 0 gives velocity (-1, 0) and 90 gives (0, 1).
            velocity.x = -GeometryUtils.cosDegrees(rotation);
            velocity.y = GeometryUtils.sinDegrees(rotation);
            BulletMotion.move(this);
            chaseTimer+= 16;
            return;
        }
        // Once chasing, the timer stops counting and moveTowards gets the target's center and
        // chaseX.
        BulletMotion.moveTowards(this, target.centerPoint, chaseX);
    }


    @Override
    public void onRemoveBullet() {
        // No impact effect is shown when an additive effect id is set or an impact effect is
        // already active. Otherwise it is shown only when the bullet overlaps the camera
        // rectangle.
        additiveDisabled = true;
        if (additiveVfxId != 0)
            return;
        if (activeImpactFx != null)
            return;
        if (GeometryUtils.rectIntersects(this, GameScene.cameraRect)) {
            VfxSpec.createAt(impactFx, position, false, 1, 0.0f, 1.0f, false, this,
                    false, null);
        }

    }

    @Override
    public void onHitObject(CombatEntity entity) {

    }

    @Override
    public void onHitApplied(CombatEntity entity) {

    }


    @Override
    public void checkForRemove() {
    }

    @Override
    public boolean onCollision(CombatEntity e2) {
        // canBlockHit never changes, so the result is false for every entity. Damage goes only to
        // ID 100 entities that the level world is not immune to and is hit by.
        boolean canBlockHit = false;
        if (e2.ID == 100) {
            if (!GameplayView.levelWorld.isImmuneTo(e2)) {
                if (GameplayView.levelWorld.isHitBy(e2)) {
                    dealDamage(e2);
                }
            }

        }
        return canBlockHit;
    }

    @Override
    public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector22 origin) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonWrapper.skeleton, origin);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 origin) {
        // The debug overlay prints the current HP as text.
        drawString(polygonSpriteBatch, "" + currentHP, 0, origin);
    }


}
