/*
 * Base for states that move the owner horizontally. getNextState zeroes the target speed and then
 * handles the turn flags. Because turning runs second, a set flag replaces the zero with
 * ChildEntity.runSpeed times the owner's speedMultiplier. It then eases velocity toward the
 * target, moves the position and returns null.
 */
package app.gameplay;

import app.player.state.PlayerStateMachine;
import com.taltavik.gamemanager.Utility;

public abstract class MovementState extends ActionState {
    public float speed; // target speed (0 = coast)
    public float speedScale = 1.0f;
    public boolean updating = false;

    public MovementState(ChildEntity owner, PlayerStateMachine body, int index) {
        super(owner, body, index);
    }

    public static void onLoad() {
    }

    @Override
    public void tick() {
        if (updating) return;
        updating = true;
        super.tick();
        updating = false;
    }


    @Override
    public ActionState getNextState() {
        stopMoving();
        turnAtEdges();
        applyVelocity(true);
        return null;
    }

    public float computeVelocity(float v0Dir) {
        if (v0Dir == 0f) {
            return Utility.approachZero(owner.velocity.x, this.speedScale);
        } else {
            return Utility.approach(owner.velocity.x, v0Dir, this.speedScale);
        }
    }

    /**
     * holdPosition forces the target to zero. The position changes only when canMoveForward is set
     * or the check is skipped: velocity 2, direction -1 and deltaTime 0.5 move x by -1.
     */
    public void applyVelocity(boolean considerIfCanMove) {
        if (owner.holdPosition) {
            owner.velocity.x = computeVelocity(0f);
        } else {
            owner.velocity.x = computeVelocity(speed);
        }
        if (owner.canMoveForward || !considerIfCanMove) {
            owner.position.x += owner.velocity.x * owner.movingDirection * owner.deltaTime;
        }
    }


    public void turnAtEdges() {
        if (owner.turnLeft) {
            // Flip left
            owner.facingDirection = -1;
            owner.movingDirection = -1;
            updateSpeedFromStats();
        }
        // If both flags are set, the owner ends up facing right, since this check runs second.
        if (owner.turnRight) {
            // Flip right
            owner.facingDirection = 1;
            owner.movingDirection = 1;
            updateSpeedFromStats();
        }
    }

    public void setDirection(float dir) {
        speed = Math.abs(dir);
        owner.movingDirection = Utility.signOf(dir, owner.movingDirection);
    }

    public void updateSpeedFromStats() {
        speed = ChildEntity.runSpeed * owner.speedMultiplier;
    }

    public void stopMoving() {
        speed = 0f;
    }
}
