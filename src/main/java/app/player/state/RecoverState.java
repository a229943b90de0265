/*
 * Marks a finished wave for the player. On entry it calls GamePlayHud.onWaveComplete, plays a
 * sound effect and the victory animation, and sets the victory layer. When an animation completes
 * it calls the player's showNextAd. getNextState always returns null, so the player stays here
 * until something outside this state moves it.
 */
package app.player.state;

import app.booster.GamePlayHud;
import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import com.taltavik.newgameproject.GameConstants.AppreciationSoundIds;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;
import com.taltavik.newgameproject.SoundManager;

public class RecoverState extends ActionState
{
    //============================  CONSTRUCTOR  ====================================
    public RecoverState(ChildEntity owner, PlayerStateMachine body, int stateId)
    {
        super(owner, body, stateId);
    }

    //===============================  HOOKS  ======================================

    @Override
    public void onEvent(int AnimationEvent, float trackIndex, String eventId)
    {

    }

    /**
     * Runs on any animation completion reported to this state, not only the victory animation's,
     * and relies on the owner being a PlayerCharacter.
     */
    @Override
    public void onAnimationComplete(int animationIndex)
    {
        ((PlayerCharacter)owner).showNextAd();
    }

    @Override
    public void onEnter(ActionState previous)
    {
        GamePlayHud.onWaveComplete();
        SoundManager.playEffect(AppreciationSoundIds.soundCodeA, false);
        owner.animation.setAnimation(PlayerAnimationIds.victoryId, true, 1);
        ((PlayerCharacter)owner).setVictoryLayer();
    }

    @Override
    public void onExit(ActionState next)
    {

    }

    @Override
    public ActionState getNextState()
    {
        return null; // stay;
    }
}
