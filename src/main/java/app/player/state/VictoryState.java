/*
 * Action state that plays a sequence of named animations from a static result list. The list is
 * shared through setResultList and walked with a static resultIndex. On entry it queues the
 * animation at resultIndex, or a random weapon-hit animation when an object is held. getNextState
 * advances the cursor once per entry after animationDone. onAnimationComplete then consumes that
 * step and may reset the combo and release the held object. nextVictoryState stays until the first
 * completion, re-enters state 7 while input is pending and results remain, and otherwise returns
 * to the ground.
 */
package app.player.state;

import app.booster.PlayerCharacter;
import app.controls.InputManager;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import debug.Logger;
import util.GameUtils;
import app.collections.ObjectList;
import com.taltavik.newgameproject.SoundManager;

/**
 * Combo victory: plays the animations stored in the result list.
 * Uses owner.animationDone to detect when each one finishes, then advances.
 */
public class VictoryState extends ActionState {

    /**
     * Static and shared by all instances. With an object held, onEnter replaces it with the
     * owner's weaponHitNames.
     */
    public static ObjectList resultList;
    /**
     * Reset to 0 only by setResultList and advanced by one per entry in getNextState.
     */
    public static int resultIndex;

    public boolean entered;
    public boolean advancePending;   // set on enter, consumed by getNextState
    public boolean stepRequested;    // set by getNextState, consumed by onAnimationComplete
    public int frameCounter = 0;      // counted in onAnimationComplete
    /**
     * With 10, the counter increments on nine stepped completions, and the tenth, reaching 9,
     * resets the combo, releases the held object and sets the counter back to 0.
     */
    public int frameLimit  = 10;

    public static boolean isResultsDone() {
        // A missing list counts as done, so nextVictoryState will not re-enter this state.
        if (resultList == null) return true;
        return resultIndex >= resultList.size();
    }

    public VictoryState(ChildEntity owner, PlayerStateMachine fsm, int index) {
        super(owner, fsm, index);
        // The index is forced to 7 whatever the constructor got, which matches the state 7 that
        // nextVictoryState re-enters.
        this.index = 7;
    }

    public static void setResultList(ObjectList list) {
        resultIndex = 0;
        resultList  = list;
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // The first completion sets this; until then nextVictoryState returns null and the state
        // holds.
        entered          = true;
        if (advancePending) {
            ((PlayerCharacter) owner).refreshComboSet();
        }
        if (stepRequested) {
            if (((PlayerCharacter) owner).heldObject != null) {
                if(frameCounter >= frameLimit-1) {
                    frameCounter = 0;
                    ((PlayerCharacter) owner).resetComboSequence();
                    ((PlayerCharacter) owner).releaseHeldObject();
                }else {
                    frameCounter++;
                }
            }
            stepRequested = false;
        }

    }

    @Override
    public void onEvent(int index, float timeStamp, String eventName) {
        // The sound plays only on event 10 of the last result in the list. The parameter named
        // index shadows the field here.
        if (resultIndex == resultList.size() - 1 && index == 10) {
            SoundManager.playRandomPlayerSound();
        }
    }

    // ── entry ─────────────────────────────────────────────────────────────

    @Override
    public void onEnter(ActionState prev) {
        ((PlayerCharacter) owner).resetSpecialTimer();
        advancePending = true;
        entered        = false;
        if (((PlayerCharacter) owner).heldObject != null) {
            // Holding an object overwrites the shared list, so later isResultsDone checks measure
            // resultIndex against the weapon list.
            resultList= ((PlayerCharacter) owner).weaponHitNames;
            String animName = (String) resultList.get(GameUtils.randomInt(0, resultList.size()));
            owner.animation.playAnimationQueued(GameUtils.getId(animName), true, 1);
        } else {
            // resultList must already be set and resultIndex must be within it, because the entry
            // is read directly.
            String animName = (String) resultList.get(resultIndex);
            owner.animation.playAnimationQueued(GameUtils.getId(animName), true, 1);
        }
        Logger.warn("GG Enter "+resultList+" index"+resultIndex);
    }

    @Override
    public void onExit(ActionState next) {
        ((PlayerCharacter)owner).clearHitTargets();

    }

    @Override
    public ActionState getNextState() {
        // Runs once per entry: the first frame with animationDone clears advancePending, moves the
        // cursor and asks onAnimationComplete for a step.
        if (owner.animationDone && advancePending) {
            advancePending = false;
            resultIndex++;
            stepRequested  = true;
        }
        return nextVictoryState();
    }

    // ── helpers ───────────────────────────────────────────────────────────

    public ActionState nextVictoryState() {
        if (!entered) return null;
        // Re-entry needs pending input, at least one hit target, remaining results and an already
        // consumed advance; any other case returns to the grounded state.
        if (InputManager.hasPendingTrigger()) {
            if(((PlayerCharacter)owner).hitTargets.size()!=0 && !isResultsDone() && !advancePending)
            return body.getState(7);
        }
        return body.getGroundedState();
    }
}
