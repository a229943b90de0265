package app.player.state;

import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;
import com.taltavik.newgameproject.SoundManager;

/**
 * Plays a front or back throw and launches the object set via setThrowParams on the animation
 * event.
 */
public class ThrowState2 extends ActionState
{
    //===================  STATIC PARAMETERS  ======================
    public static CombatEntity thrownObject; // object to throw, set via setThrowParams
    /**
     * These fields are static, so every ThrowState2 shares them, and setThrowParams must run
     * before this state is entered.
     */
    public static int throwDirection = 1;    // facing direction of the throw

    public boolean thrown = false;

    //======================  CONSTRUCTOR  =========================
    public ThrowState2(ChildEntity owner, PlayerStateMachine body, int stateId)
    {
        super(owner, body, stateId);
    }

    /**
     * thrownObject must be non-null by the time the animation event fires, because onEvent calls
     * it without a check.
     */
    public static void setThrowParams(CombatEntity thrownObject, int throwDirection)
    {
        ThrowState2.thrownObject = thrownObject;
        ThrowState2.throwDirection = throwDirection;
    }


    //======================  EVENT HOOKS  =========================
    @Override
    public void onAnimationComplete(int animationId)
    {
        // The owner turns toward the throw only after the animation completes, so a back throw
        // plays while still facing the old way.
        owner.facingDirection = throwDirection;
        thrown = true;
    }

    @Override
    public void onEvent(int eventId, float trackFrame, String as3EventId)
    {
        // Any event launches the object. Direction -1 gives (-18, -8) and direction 1 gives (18,
        // -8). The reference is then cleared.
        thrownObject.onThrownByPlayer(throwDirection*18, -8);
        thrownObject = null;
        // The grabbed enemy is cleared together with the thrown object.
        if(GrabState.grabbedEnemy != null) {
            GrabState.grabbedEnemy = null;
        }

    }

    //=====================  LIFE-CYCLE ENTER  ====================
    @Override
    public void onEnter(ActionState previous)
    {
        SoundManager.playRandomPlayerSound();
        thrown = false;

        // ---------------------------------------------------------
        // Choose front / back‑facing throw animation
        // ---------------------------------------------------------
        if (throwDirection == owner.facingDirection)
        {
            // A throw that matches the current facing uses the front animation; the opposite
            // direction uses the back one.
            owner.animation.setAnimation(PlayerAnimationIds.grabThrowFrontId, false, 1);
        }
        else
        {
            owner.animation.setAnimation(PlayerAnimationIds.grabThrowBackId, false, 1);
        }
    }

    //======================  LIFE-CYCLE EXIT  ====================
    @Override
    public void onExit(ActionState next) {  }

    //====================  FSM CONVENIENCE  ======================
    @Override
    public ActionState getNextState()
    {
        return chooseNextState();
    }

    //====================  NEXT‑STATE LOGIC  =====================
    public ActionState chooseNextState()
    {
        // 1) After throw animation, fall back to grounded state.
        if (thrown)
            return body.getGroundedState();

        // 2) Stay in throwing until animation finishes.
        return null;
    }
}
