package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateManager;

/**
 * Base of the player states that move the player (run, jump, fall, land, kicks, knockback, hurt,
 * shoot, special attack). Once a frame it reads the held direction, sets the speed, moves the
 * player horizontally and lets the state react to the held buttons; each step is a hook a state
 * overrides (an empty override switches that step off for the state).
 */
public abstract class PlayerStateMoveAbstract extends PlayerState {

    /** Target speed from the input (a magnitude; the sign is player.movingDirection). */
    public float currentSpeed;
    /** A lunge speed set by the state (signed; 0 = none). It wins over the input speed. */
    public float moveSpeed;
    /** Speed the player keeps sliding with while no direction is held (knockback, hurt). */
    public float moveBlend;
    /** Per-frame change of the horizontal speed. */
    public float moveAcceleration = 1f, stopDeceleration = 1f;
    public boolean moving;

    public PlayerStateMoveAbstract(Player player, PlayerStateManager stateManager, int stateId) {
        super(player, stateManager, stateId);
    }

    /**
     * The movement step; states call it through super and then pick their next state. Always
     * returns null.
     */
    @Override
    public PlayerState resolveNextState() {
        readMovementInput();
        setMovementSpeed();
        updateHorizontalMovement(true);
        updateAirMovement();
        handleJumpInput();
        handleAttackInput();
        handleShootInput();
        return null;
    }

    /** A held direction turns the player that way and makes it move. */
    public void readMovementInput() {
        boolean left = player.isLeftPressed;
        boolean right = player.isRightPressed;
        if (left != right) {
            int dir = right ? 1 : -1;
            player.facingDirection = dir;
            player.movingDirection = dir;
        }
        setMoving(left != right);
    }

    public void setMoving(boolean val) {
        moving = val;
    }

    /** The run speed of the player, scaled by its speed multiplier. */
    public void setMovementSpeed() {
        currentSpeed = Player.runSpeed * player.speedMultiplier;
    }

    /**
     * Moves by this frame's horizontal velocity. With isAccelerationPlayer the move stops at a
     * blocking wall or body (blockKnockBack); otherwise the player is moved regardless.
     */
    public void updateHorizontalMovement(boolean isAccelerationPlayer) {
        float target;
        if (moveSpeed != 0) {
            player.movingDirection = Utility.sign(moveSpeed);
            target = Math.abs(moveSpeed);
        } else {
            target = moving ? currentSpeed : moveBlend;
        }
        player.velocity.x = computeVelocity(target);
        if (player.canMoveForward || !isAccelerationPlayer) {
            player.position.x += player.velocity.x * player.movingDirection * player.deltaTime;
        } else {
            blockKnockBack();
        }
    }

    /** A released jump button ends the rise early (a short hop). */
    public void updateAirMovement() {
        if (!player.isOnGround && !player.isUpHeld && player.velocity.y < 0) {
            player.velocity.y = Utility.approachZero(player.velocity.y, player.gravity);
        }
    }

    public float computeVelocity(float speed) {
        return getHorizontalVelocity(speed);
    }

    /** Velocity for this frame toward the target speed. */
    public float getHorizontalVelocity(float speed) {
        return computeMoveSpeed(speed);
    }

    public float computeMoveSpeed(float speed) {
        if (speed == 0) {
            return Utility.approachZero(player.velocity.x, stopDeceleration);
        }
        return Utility.approach(player.velocity.x, speed, moveAcceleration);
    }

    public void setMoveSpeed(float speed) {
        moveSpeed = speed;
    }

    /** Jump held again after a release: jump (a press made while the jump could not start). */
    public void handleJumpInput() {
        if (player.isJumpPressed && player.canJump) {
            blockJump();
        }
    }

    /** Shoot held on the ground: the attack starts as soon as the state allows it. */
    public void handleAttackInput() {
        if (player.isShootPressed && player.isOnGround) {
            stateManager.tryAttack();
        }
    }

    /** Throw held with a power-up gun: it keeps shooting. */
    public void handleShootInput() {
        if (player.hasFireQueued && player.activePowerUp != null) {
            blockShoot();
        }
    }

    public void blockJump() {
        stateManager.tryJump(false);
    }

    public void blockShoot() {
        stateManager.tryShoot();
    }

    /** Blocked by a wall or a body: the player stops. */
    public void blockKnockBack() {
        player.stop();
        currentSpeed = 0;
    }
}
