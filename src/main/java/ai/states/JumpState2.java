/*
 * Runs a jump-and-shoot attack. onEnter plays jump_start, and an animation event with id 26
 * applies the upward launch. While velocity.y is positive, update switches the start animation to
 * shoot, or an in-air animation to landing once on ground. The end of shoot returns to the in-air
 * loop, and the end of landing sets landed, after which getNextState chooses the follow-up state.
 * An event with animation id 10 activates the entity's child bullet spawners with ID 353.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.ActiveFlagBase;
import com.taltavik.newgameproject.BulletSpawner;
import util.GameUtils;

public class JumpState2 extends AiState {
    /**
     * Static, so it is shared by every instance: 8 × 3 = 24, applied as a negative y velocity.
     */
    public static float jumpVelocity = 8.0f * 3;
    /**
     * Animation ids are looked up by name once per instance, when it is constructed.
     */
    public final int startAnimId = GameUtils.getAnimId("jump_start");
    public final int shootAnimId = GameUtils.getAnimId("shoot");
    public final int airAnimId = GameUtils.getAnimId("jump_inAir");
    public final int landAnimId = GameUtils.getAnimId("jump_land");
    public boolean landed = false;
    public boolean jumpStarted = false;

    public JumpState2(SkeletonEnemy context, AnimationStateMachine entity, int id) {
        super(context, entity, id);
    }

    public void onAnimationEnd(int animId) {
        if (animId == shootAnimId) {
            this.entity.shootingInAir = false;
            this.entity.animation.onStateChanged(airAnimId, true, -1);
        } else if (animId == landAnimId) {
            landed = true;
        }
    }

    public void onEvent(int animId, float frame, String eventName) {

        // The launch is tied to an animation event, so it happens at the frame where the start
        // animation fires it, not on entry. jumpStarted records that the launch happened.
        if (animId == 26) {
            this.entity.velocity.y = -jumpVelocity;
            jumpStarted = true;
        }
        if (animId == 10) {
            if (this.entity.childrenList != null) {
                for (int i = 0; i < this.entity.childrenList.count(); i++) {
                    GameEntity e = (GameEntity) this.entity.childrenList.get(i);
                    // Only children whose ID is 353 are cast, which keeps the BulletSpawner cast
                    // to that ID.
                    if (e.ID == 353) {
                        BulletSpawner spawner = (BulletSpawner) e;
                        // Activation is skipped while the static ActiveFlagBase.active is set, or
                        // when the spawner has no parentBone.
                        if (!ActiveFlagBase.active && spawner.parentBone != null) {
                            spawner.activate();
                        }
                    }
                }
            }
        }
    }

    public void onEnter(AiState prevState) {
        this.entity.animation.onStateChanged(startAnimId, true, 1);
        // landed is cleared so that a reused instance does not leave on its first update.
        // jumpStarted is not cleared here.
        landed = false;
    }

    public void onExit(AiState nextState) {
        // Clears the flag in case the state is left before the shoot animation ends.
        this.entity.shootingInAir = false;
    }

    public AiState update() {
        this.entity.faceTowardPlayer();

        // A positive y velocity means the entity is falling, given the negative launch velocity.
        if (this.entity.velocity.y > 0) {
            // animation.width is compared against animation ids here, so it holds the id of the
            // animation currently playing.
            if (this.entity.isOnGround && this.entity.animation.width == airAnimId) {
                this.entity.animation.onStateChanged(landAnimId, true, 1);
            }

            // Two ways into the shot: the entity is still in the start animation while airborne,
            // or it is grounded in the start animation after the launch event. Clearing
            // jumpStarted makes the grounded path fire once per launch.
            if (!this.entity.isOnGround && this.entity.animation.width == startAnimId) {
                this.entity.animation.onStateChanged(shootAnimId, true, 1);
                this.entity.shootingInAir = true;
                jumpStarted = false;
            } else if (this.entity.isOnGround && this.entity.animation.width == startAnimId && jumpStarted) {
                this.entity.animation.onStateChanged(shootAnimId, true, 1);
                this.entity.shootingInAir = true;
                jumpStarted = false;
            }
        }


        return this.getNextState();
    }

    public AiState getNextState() {
        if (landed) {
            // After landing, mode 5 wins whenever the mode 4 attack state reports isReady.
            // Otherwise the melee range is checked before the charge range, and mode 7 is the
            // fallback.
            if (((AttackState) this.context.getStateForMode(4)).isReady()) {
                return this.context.getStateForMode(5);
            }

            if (this.entity.canAttack(this.entity.attackRange, 0)) {
                return this.entity.nextAttackState();
            } else if (this.entity.canAttack(this.entity.chargeRange, 1)) {
                return this.entity.nextChargeState();
            }

            return this.context.getStateForMode(7);
        }
        return null;
    }


}
