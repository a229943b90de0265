/*
 * Knocks an enemy back. It inherits the current x velocity and flies in the hurtBackInAir clip on
 * playerLayer. On the ground each update halves the slide speed, bounces while moving fast, and
 * rebounds off walls. When the slide speed drops to 10 or below, it deals 10 damage once and plays
 * the landing clip, or stops at zero HP. onExit applies that damage if the slide never got there.
 * chooseNextState leaves only after the landing has finished and motion has stopped.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import app.camera.Camera2;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import util.GameUtils;

public class HurtState extends MovementState {

    /**
     * Latches the first ground contact so the camera shakes only once per visit.
     */
    public boolean landed;
    /**
     * Guards the 10 HP loss so it happens once per visit, either when the slide ends or in onExit.
     */
    public boolean hitHandled;
    /**
     * Each bounce sets y velocity to -8/(bounceCount+1), so successive bounces get -8, -4, then
     * about -2.67.
     */
    public int bounceCount;
    public boolean hurtFinished = false;

    public HurtState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        super(enemy, machine, priority);
    }
    
    @Override
    public void onAnimationEnd(int animationID) {
        // Only the end of hurtBackLand finishes the state; any other clip ending while airborne
        // restarts the in-air clip.
        if (animationID == GameUtils.stringToId("hurtBackLand")) {
            hurtFinished = true;
        } else {
            if (!entity.isOnGround) {
                // keep in-air animation
                entity.animation.setAnimation(
                    GameUtils.stringToId("hurtBackInAir"),
                    false,
                    -1
                );
            }
        }
    }

    @Override
    public void onEvent(int eventID, float value, String data) {
    }

    @Override
    public void onEnter(AiState previous) {
        SoundManager.playEffect(229, false);
        hitHandled = false;
        hurtFinished = false;
        landed = false;
        // Facing and moving direction both follow the sign of the incoming x velocity.
        entity.facingDirection = entity.movingDirection = GeometryUtils.signOfFloat(entity.velocity.x);

        setTargetSpeed(entity.velocity.x);
        entity.animation.setAnimation(GameUtils.stringToId("hurtBackInAir"), false, -1);
        // Stays on playerLayer while hurt; both the end of the slide and onExit put the enemy back
        // on enemyLayer.
        entity.collision.setLayer("playerLayer");
        bounceCount = 0;
    }

    @Override
    public void onExit(AiState next) {
        if (!hitHandled) {
            hitHandled = true;
            entity.loseHp(10f);
        }
        entity.collision.setLayer("enemyLayer");
    }

    @Override
    public AiState update() {
        // Next to a wall, motion is cut at once instead of stepping.
        if (!entity.nearWall) {
            moveStep(false);
        } else {
            setTargetSpeed(0);
            entity.stop();
        }

        if (entity.isOnGround) {

            if (entity.isWeaponDropping) { entity.dropWeapon(); }
            
            // Over a ledge at speed above 10, the enemy is popped up by -8 and bounceCount
            // restarts, so the next landing bounces at full height again.
            if (!entity.hasGroundAhead && !entity.nearWall && entity.velocity.x > 10f) {
                bounceCount = 0;
                entity.velocity.y = -8f;
            } else if (entity.velocity.x > 10f) {
                int hitEffect = GameUtils.stringToId("enemyLandVFX1");
                VFX.createVFX(hitEffect, entity.position.x, entity.bottom, 1, 6f, entity);
                entity.velocity.y = (-8f / (bounceCount + 1));
                bounceCount += 1;
            }
            // Halve the horizontal speed while still sliding
            if (targetSpeed > 10f) {
                // Example: targetSpeed 40 becomes 20, then 10. The next update sees 10, which is
                // not above 10, and takes the arrival branch.
                setTargetSpeed(entity.movingDirection * (targetSpeed / 2f));
            } else {

                // we arrived
                entity.collision.setLayer("enemyLayer");

                if(!hitHandled)
                {
                    int hitEffect = GameUtils.stringToId("enemyLandVFX1");
                    VFX.createVFX(hitEffect, entity.position.x, entity.bottom, 1, 6f, entity);
                    hitHandled = true;
                    entity.loseHp(10f);
                }

                
                // At zero HP no landing clip plays, so hurtFinished is set here directly;
                // otherwise it waits for hurtBackLand to end.
                if (entity.currentHP <= 0f) {
                    entity.stop();
                    hurtFinished = true;
                } else {
                    entity.animation.setAnimation(GameUtils.stringToId("hurtBackLand"), false, 1);
                }

                setTargetSpeed(0);
            }

            if (!landed) {
                landed = true;
                // Shake the camera on first touchdown
                Camera2.shake(100, 50f, 50);
            }
        }

        // Wall hit while still sliding fast enough
        if (targetSpeed > 10f) {
            if (!entity.canMoveForward || entity.nearWall) {
                Camera2.shake(100, 50f, 50);
                int hitEffect = GameUtils.stringToId("enemyLandVFX1");
                // Places the effect at the leading edge, half the collision width ahead in the
                // moving direction, rotated 270 or 90 depending on the side.
                float hitX = entity.position.x + (entity.movingDirection * entity.collision.getWidth() / 2f);
                VFX.createVFX(
                    hitEffect, hitX, entity.bottom,
                    false, 1,
                    (entity.movingDirection == 1) ? 270f : 90f,
                    6f, entity
                );

                // Rebounds at half speed in the opposite direction with facing flipped;
                // movingDirection is left unchanged.
                setTargetSpeed(-entity.movingDirection * (targetSpeed / 2f));
                entity.facingDirection = -entity.facingDirection;

            }
        }

        return chooseNextState();
    }


    @Override
    public float computeVelocity(float raw) {
        if (raw == 0f) {
            // With no requested speed, x velocity decays at 0.08; a nonzero request goes to lerp
            // with rate 1f.
            return GeometryUtils.decayToZero(entity.velocity.x, 0.08f);
        } else
            return GeometryUtils.lerp(entity.velocity.x, raw, 1f);
    }

    public AiState chooseNextState() {
        // All four conditions must hold: grounded, not rising, x velocity exactly 0, and
        // hurtFinished. Positive HP then picks mode 13, otherwise mode 11.
        if (entity.isOnGround && entity.velocity.y >= 0f && entity.velocity.x == 0f && hurtFinished) {
            if (entity.currentHP > 0f) {
                return context.getStateForMode(13);
            } else {
                return context.getStateForMode(11);
            }
        }
        return null;
    }
}
