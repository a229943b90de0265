/*
 * Holds an enemy in a grab and ends it with a throw or a plain release. On entry it plays the grab
 * animation, tells the static grabbedEnemy it was grabbed and restarts grabTimer. Each frame,
 * getNextState updates the per-side permission flags, and nextGrabState then throws (state 11) on
 * timeout, when airborne or when a side newly becomes blocked. It returns to the grounded state
 * when the enemy enters a priority 10 or 15 state or is gone. setGrabbedEnemy must run before
 * entry, because onEnter calls onGrabbedByPlayer on it.
 */
package app.player.state;

import app.booster.SkeletonEnemy;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.newgameproject.GameConstants;

/**
 * Plays the grab animation and notifies the held enemy.
 * The enemy is released when the timer runs out, when the player is airborne or when a side gets blocked.
 */
public class GrabState extends ActionState {
    /**
     * Static, so it is shared by all instances. HitReactionState and ThrowState release and clear
     * it; a throw here hands it to ThrowState2 and clears it.
     */
    public static CombatEntity grabbedEnemy;

    public boolean      grabPending       = true;
    /**
     * Restarted on each entry; when tick reports expiry, the enemy is thrown.
     */
    public FrameTimer   grabTimer         = new FrameTimer(5);
    public boolean      leftGrabAllowed   = false;
    public boolean      rightGrabAllowed  = false;

    public GrabState(ChildEntity owner, PlayerStateMachine fsm, int index) {
        super(owner, fsm, index);
    }

    public static void setGrabbedEnemy(CombatEntity enemy) { grabbedEnemy = enemy; }

    @Override
    public void onAnimationComplete(int trackIndex) {
        grabPending = true;
    }

    @Override
    public void onEvent(int id, float time, String name) {}

    @Override
    public void onEnter(ActionState prev) {
        // These record which sides were free at entry. A side already blocked at entry cannot
        // trigger a throw until it has been seen free once.
        leftGrabAllowed  = !owner.leftBlocked;
        rightGrabAllowed = !owner.rightBlocked;

        grabPending = false;
        owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.grabId, false, -1);
        grabbedEnemy.onGrabbedByPlayer(owner.enemyBone);
        grabTimer.restart();
    }

    @Override
    public void onExit(ActionState next) {
    }

    @Override
    public ActionState getNextState() {
        // Once a side has been seen unblocked, its flag stays true for the rest of the grab.
        if (!leftGrabAllowed)  leftGrabAllowed  = !owner.leftBlocked;
        if (!rightGrabAllowed) rightGrabAllowed = !owner.rightBlocked;
        return nextGrabState();
    }

    public ActionState nextGrabState() {
        // A timeout or leaving the ground throws in the facing direction and clears the shared
        // enemy reference.
        if (owner.isAirborne || grabTimer.tick()) {
            ThrowState2.setThrowParams(grabbedEnemy, owner.facingDirection);
            grabbedEnemy = null;
            return body.getState(11);
        }

        if ((owner.leftBlocked && leftGrabAllowed) || (owner.rightBlocked && rightGrabAllowed)) {
            // The throw direction follows the blocked side: left blocked gives 1 and right blocked
            // gives -1. If both sides are blocked, left takes precedence and gives 1.
            ThrowState2.setThrowParams(grabbedEnemy, owner.leftBlocked ? 1 : -1);
            grabbedEnemy = null;
            return body.getState(11);
        }

        // The enemy's own state can end the grab: priority 10 or 15 returns to the ground without
        // a throw, and grabbedEnemy is left set.
        if (grabbedEnemy != null && (((SkeletonEnemy)grabbedEnemy).stateMachine.currentState.priority == 10 || ((SkeletonEnemy)grabbedEnemy).stateMachine.currentState.priority == 15))
            return body.getGroundedState();

        if (grabbedEnemy == null)
            return body.getGroundedState();

        return null;
    }
}
