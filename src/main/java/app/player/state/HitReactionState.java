/*
 * Movement state for being hit. On entry it releases any grabbed enemy, sets the moving direction
 * away from the static hitter (or backwards when there is none), turns the owner to face that
 * hitter and queues a hurt animation. The animation is chosen by the hitter's name, ID and type.
 * When the animation completes, hitPending is set and nextHitState moves to state 1. hitter is
 * cleared after every tick and on exit, so a value given to setHitter lasts only until the next
 * tick.
 */
package app.player.state;

import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import util.GameUtils;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameConstants;

/**
 * Hit reaction: moves away from the hitter, turns to face it and plays a hurt animation.
 * When the animation finishes the state moves on.
 */
public class HitReactionState extends MovementState {
    public boolean hitPending = false;
    /**
     * Static and shared by every instance; read only in onEnter.
     */
    public static GameEntity hitter = null;

    public HitReactionState(ChildEntity owner, PlayerStateMachine fsm, int index) {
        super(owner, fsm, index);
    }

    /**
     * Forwards to setHitter; the speed argument is ignored there too.
     */
    public static void setAttacker(GameEntity owner, float speed) {
        setHitter(owner, speed);
    }

    public static void setHitter(GameEntity owner, float speed) {
        hitter = owner;
    }

    @Override
    public void tick() {
        super.tick();
        hitter = null;
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        hitPending = true;
    }

    @Override
    public void onEvent(int id, float time, String name) {}

    @Override
    public void onEnter(ActionState prev) {
        // Being hit ends any grab: the enemy is released and the shared reference is cleared.
        if (GrabState.grabbedEnemy != null) GrabState.grabbedEnemy.onReleasedByPlayer();
        GrabState.grabbedEnemy = null;
        hitPending = false;
        // Move away from the hitter
        if (hitter == null)
            owner.movingDirection = -owner.facingDirection;
        else
            owner.movingDirection = GeometryUtils.signOfFloat(owner.position.x - hitter.position.x);
        // Speed is zeroed on entry, so any knock-back speed comes from the MovementState update,
        // not from this method.
        speed                 = 0.0f;

        // When the movement direction equals the facing direction, facing is flipped. For example,
        // a hitter at x=80 and an owner at x=100 give movingDirection +1; facing +1 then becomes
        // -1, toward the hitter.
        if ((owner.movingDirection == -1 && owner.facingDirection == -1)
                ||  (owner.facingDirection == 1 && owner.movingDirection == 1))
            owner.facingDirection = -owner.facingDirection; // flips facing opposite to movement


        // A hitter whose name contains "flying" is checked first and returns early with a fixed
        // hurt animation.
        if(hitter!=null && hitter.name!=null && hitter.name.contains("flying")){
            owner.animation.playAnimationQueued(GameUtils.getId("hurtSmallFire1"), true, 1);
            return;
        }
        if(hitter!=null) {
            // Only a hitter with ID 374 and type 5 gets the laser hurt set; every other case uses
            // the random small hurt set.
            if (hitter.ID == 374 && hitter.type == 5) {
                owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.randomHurtSmallLaserId(), true, 1);
            } else {
                owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.randomHurtSmallId(), true, 1);
            }
        }
            else {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.randomHurtSmallId(), true, 1);
        }

    }

    @Override
    public void onExit(ActionState next) {
        hitter = null;
    }

    @Override
    public ActionState getNextState() {
        return nextHitState();
    }

    public ActionState nextHitState() {
        // The state stays until the hurt animation completes, then goes to state 1.
        if (hitPending) return body.getState(1);
        return null;
    }
}
