/*
 * Base for enemy states that move horizontally. Speed is kept as a non-negative targetSpeed with
 * its sign in enemy.movingDirection. Each moveStep eases velocity.x toward the target and moves
 * position.x by velocity times direction times deltaTime. Subclasses call setTargetSpeed and
 * override getDampedVelocity or moveStep to change easing or collision handling.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

public class EnemyStateMoveAbstract extends EnemyState
{
    public float targetSpeed;
    /**
     * Amount by which getDampedVelocity moves velocity toward the target each step.
     */
    public float friction = 1f;

    public EnemyStateMoveAbstract(EnemyBeatEmUp enemyBeatEmUp, EnemyStateManager enemyStateManager, int i) {
        super(enemyBeatEmUp, enemyStateManager, i);
    }

    @Override
    public void onEnter(EnemyState previousState) {

    }


    @Override
    public EnemyState update() {
        // Moves with collision tests; returning null picks no new state.
        moveStep(true);
        return null;
    }

    @Override
    public void onExit(EnemyState nextState) {

    }

    @Override
    public void onAnimationEvent(int eventID, float frameNo, String boneName) {

    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    /**
     * A zero target decelerates velocity.x by friction; any other target moves it toward that
     * target by friction.
     */
    public float getDampedVelocity(float red_targetSpeed)
    {
        float red_change = friction;

        // Without a target speed, slow down towards zero.
        if (red_targetSpeed == 0)
        {
            return Utility.decelerate(this.enemy.velocity.x, red_change);
        }

        //  Else, gradually change speed to target value.
        else
        {
            return Utility.moveTowards(this.enemy.velocity.x, red_targetSpeed, red_change);
        }
    }

    public void moveStep(boolean testForCollisions)
    {
        // velocity.x holds a magnitude and movingDirection gives the sign. With testForCollisions,
        // position stays put unless the enemy can move forward and walk ahead, though velocity
        // still updates.
        this.enemy.velocity.x = getDampedVelocity(targetSpeed);
        if ((this.enemy.canMoveForward && this.enemy.canWalkAhead) || !testForCollisions)
        {
            this.enemy.position.x += this.enemy.velocity.x * this.enemy.movingDirection * this.enemy.deltaTime;
        }
        // Folds any sign of velocity.x into movingDirection, keeping the direction when velocity
        // is zero.
        this.enemy.movingDirection = Utility.getSignOrDefault(this.enemy.velocity.x * this.enemy.movingDirection, this.enemy.movingDirection);
    }

    public void setTargetSpeed(float speed)
    {
        // Example: setTargetSpeed(-10) stores 10 and sets movingDirection to -1; setTargetSpeed(0)
        // keeps the current direction.
        targetSpeed = Math.abs(speed);
        this.enemy.movingDirection = Utility.getSignOrDefault(speed, this.enemy.movingDirection);
    }
}
