/*
 * Plays an enemy's death fall. On entry it spawns a landing effect, draws at order 50 with
 * collisions ignored, and for grounded or flying-enemy bodies launches with a random sideways
 * push. Each update applies velocity and gravity by hand and spins and scales those same bodies.
 * It removes the enemy once its top passes the screen-height line, and in view 500 fires the death
 * event once. update returns only null, so removal comes from leaving the screen or a clip ending.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import util.GameUtils;

public class ThrownState extends AiState {

    public float scale;
    public float targetScale;
    public float targetRotation;
    public boolean landed;

    public ThrownState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        super(enemy, machine, priority);
    }

    @Override
    public void onAnimationEnd(int animationID) {
        // The animation id is not checked; any clip end removes the entity.
        entity.setRemove(true);
    }

    @Override
    public void onEvent(int eventID, float value, String data) {
        if (eventID == GameConstants.sizeLimit) {
            entity.triggerDeathEvent();
        }
    }

    @Override
    public void onEnter(AiState previous) {
        int hitEffect = GameUtils.stringToId("enemyLandVFX1");
        VFX.createVFX(hitEffect, entity.position.x, entity.bottom, 1, 6f, entity);
        entity.drawOrder = 50f;
        entity.collision.setLayer("ignoreCollisions");
        if (entity.isFlying && !entity.isFlyingEnemy()) {
             entity.animation.setAnimation(GameConstants.BruteStateIds.dieFallId, false, 1);
        } else {
            entity.animation.setAnimation(GameConstants.BruteStateIds.dieFallId, false, -1);
        }
        // Launch velocity: x random between -5 and 5, y -18, which the gravity added each update
        // then offsets.
        if (!entity.isFlying || entity.isFlyingEnemy()) {
            entity.velocity = new Vector22(GameUtils.randomInt(-5, 5), -18);
        }
        SoundManager.playEffect(271, false);
        scale = entity.getScaleX();
        // Scale eases 10% of the remaining gap per update toward 1.5 times the scale at entry.
        targetScale = 1.5f * scale;
        if (entity.isWeaponDropping) {entity.dropWeapon(); }
    }

    @Override
    public void onExit(AiState next) {
    }

    @Override
    public AiState update() {
        entity.position.x += entity.velocity.x;
        entity.position.y += entity.velocity.y;
        entity.velocity.y += entity.gravity;

        if (!entity.isFlying || entity.isFlyingEnemy()) {
            // The rotation target moves 8 per update against the facing direction, and the drawn
            // rotation follows it at rate 0.1.
            targetRotation += -entity.facingDirection * 8f;
            entity.rotation = GeometryUtils.lerp(entity.rotation, targetRotation, 0.1f);
            scale = GeometryUtils.lerp(scale, targetScale, 0.1f);
            entity.setScale(scale);

        }

        if (entity.top > GeometryUtils.screenToWorldY(GameManager.screenHeight)) {
            entity.setRemove(true);
        }
        if (GameManager.currentCanvas.viewId == 500) {
            // landed latches so triggerDeathEvent fires once: immediately for flying entities,
            // otherwise once y velocity rises above -5.
            if (entity.isFlying && !landed) {
                landed = true;
                entity.triggerDeathEvent();
            } else if (entity.velocity.y > -5f && !landed) {
                landed = true;
                entity.triggerDeathEvent();
            }
        }

        // This state never hands off to another.
        return null;
    }

    
}
