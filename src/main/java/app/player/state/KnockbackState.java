package app.player.state;

import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;

public class KnockbackState extends MovementState {
    /**
     * Entity that caused the knockback; set before entering this state and
     * cleared on exit.
     */
    public static GameEntity target;
    /**
     * 0.5 s at 60 ticks per second is 30 ticks, so elapsed grows by 1/30 per grounded tick.
     */
    public static float LAUNCH_TIME = 0.5f;

    /**
     * Horizontal velocity captured while on the ground, used to decay toward zero.
     */
    public float startVelocityX;
    public float elapsed;
    public boolean released = false;


    public KnockbackState(ChildEntity owner, PlayerStateMachine body, int index) {
        super(owner, body, index);
    }

    /**
     * Must be called before this state is entered: onEnter reads target.position without a null
     * check.
     */
    public static void setTarget(GameEntity entity) {
        target = entity;
    }

    @Override
    public void tick() {
        super.tick();
        // Clears target after every tick, so a target set earlier does not outlive the next tick.
        target = null;
    }

    @Override
    public void onAnimationComplete(int id) {
        // The start clip chains into the in-air clip; any other completed clip marks the knockback
        // as released.
        if (id == PlayerAnimationIds.hurtBigStartId) {
            owner.animation.onStateChanged(PlayerAnimationIds.hurtBigInAirId, false, -1);
        } else {
            released = true;
        }
    }

    @Override
    public void onEvent(int id, float v, String audioPath) {

    }

    @Override
    public void onEnter(ActionState prev) {
        owner.isImmune = true;
        if (GrabState.grabbedEnemy != null) {
            GrabState.grabbedEnemy.onReleasedByPlayer();
        }
        GrabState.grabbedEnemy = null;
        released = false;
        owner.animation.onStateChanged(PlayerAnimationIds.hurtBigStartId, false, 1);
        owner.isOnGround = false;

        // Decide which way to bounce off the enemy.
        // We look at our position relative to theirs and fly horizontally that direction.
        float dx = owner.position.x - target.position.x;
        // When exactly level with the enemy (dx is 0), the player flies opposite to the way it
        // faces.
        int dir = GeometryUtils.signOrDefault(dx, -owner.facingDirection);

        // Facing is the reverse of movement, so the player keeps looking at the enemy while pushed
        // away.
        owner.facingDirection = -dir;
        owner.movingDirection = dir;

        // Start horizontal speed at the base speed.
        speed = owner.baseSpeed;

        // Upward pop is always the same.
        owner.velocity.y = -15.0f;
        elapsed = 0.0f;   // progress of the slowdown after landing
        owner.isImmune = true;  // stay immune until we land and finish
    }

    @Override
    public void onExit(ActionState next) {
        // Clear target so the next hit can set a fresh one.
        target = null;
        owner.isImmune = owner.shouldBeImmune();
    }

    @Override
    public ActionState getNextState() {
        super.getNextState();
        GameEntity player = owner;
        if (player.isOnGround && elapsed == 0) {
            // Runs on the first grounded tick, so the eased slide starts from the landing speed.
            startVelocityX = player.velocity.x;      // remember current horizontal speed
            player.animation.onStateChanged(PlayerAnimationIds.hurtBigLandId, false, 1);
            speed = 0;
        }
        if (startVelocityX != -999 && owner.isOnGround)
            elapsed += 1.0f / (LAUNCH_TIME * 60); // advance 0→1 over LAUNCH_TIME seconds at 60 ticks per second

        if (elapsed >= 1.0f) {
            elapsed = 1.0f;  // clamp so we don't overshoot

        }
        return nextKnockbackState();
    }

    @Override
    public float computeVelocity(float wantX) {
        // With no requested speed, slide from startVelocityX to 0 along an eased curve; at elapsed
        // 1 the result is 0.
        if (wantX == 0) {
            return GeometryUtils.interpolate(startVelocityX, 0, elapsed);
        }
        // A lerp factor of 1 returns wantX directly.
        return GeometryUtils.lerp(owner.velocity.x, wantX, 1f);
    }

    @Override
    public void applyVelocity(boolean applyVelocity) {
        // Always passes false, whatever the caller asks.
        super.applyVelocity(false);
    }

    @Override
    public void turnAtEdges() {

    }

    @Override
    public void updateSpeedFromStats() {
    }

    @Override
    public void stopMoving() {

    }

    public ActionState nextKnockbackState() {
        GameEntity player = owner;
        // ── Have we hit the ground? ───────────────────────────────
        if (player.isOnGround) {
            // A dead player leaves through state 3 after the death event is sent; the living exit
            // to state 15 also waits for released and a full horizontal stop.
            if (player.currentHP <= 0) {

                owner.isImmune = owner.shouldBeImmune();
                body.sendDieAnalytics();
                return body.getState(3);
            } else if (released && player.velocity.x == 0) {
                return body.getState(15);
            }
        }

        return null;
    }
}
