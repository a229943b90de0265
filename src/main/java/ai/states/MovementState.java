/*
 * Provides horizontal motion for the enemy states. A subclass sets a signed speed through
 * setTargetSpeed, which stores its magnitude in targetSpeed and its sign in movingDirection. Each
 * moveStep eases velocity.x toward targetSpeed through computeVelocity, which subclasses may
 * override. It then moves position.x by velocity.x × movingDirection × deltaTime, so velocity.x is
 * a speed along movingDirection, not a signed world velocity.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import com.taltavik.gamemanager.GeometryUtils;

public class MovementState extends AiState {

    public float targetSpeed;
    /**
     * Rate passed to decayToZero and lerp in computeVelocity.
     */
    public float acceleration = 1.0f;

    public MovementState(SkeletonEnemy context, AnimationStateMachine entity, int id) {
        super(context, entity, id);
    }

    public void onAnimationEnd(int animId) {

    }

    public void onEvent(int animId, float frame, String eventName) {

    }

    public void onEnter(AiState prevState) {

    }

    public void onExit(AiState nextState) {

    }

    public AiState update() {
        moveStep(true);
        return null;
    }

    public float computeVelocity(float velocityX) {
        if (velocityX == 0.0f) {
            return GeometryUtils.decayToZero(this.entity.velocity.x, this.acceleration);
        } else {
            return GeometryUtils.lerp(this.entity.velocity.x, velocityX, this.acceleration);
        }
    }

    public void moveStep(boolean bound) {
        this.entity.velocity.x = computeVelocity(targetSpeed);

        // With bound true the entity moves only when both forward and ground-support flags allow
        // it; false ignores them.
        boolean canMove = (this.entity.canMoveForward && this.entity.canMoveAlongGround)
                || !bound;

        if (canMove) {
            this.entity.position.x += (this.entity.velocity.x * this.entity.movingDirection * this.entity.deltaTime);
        }

        // Sign of velocity.x × direction. With velocity.x 3 and direction -1 it stays -1; a
        // negative velocity.x flips the direction; a product of 0 keeps the current one.
        this.entity.movingDirection = GeometryUtils.signOrDefault(this.entity.velocity.x * this.entity.movingDirection, this.entity.movingDirection);

    }


    public void setTargetSpeed(float speed) {
        // setTargetSpeed(-6) gives targetSpeed 6 and movingDirection -1. setTargetSpeed(0) keeps
        // the current direction.
        this.targetSpeed = Math.abs(speed);
        this.entity.movingDirection = GeometryUtils.signOrDefault(speed, this.entity.movingDirection);
    }
}
