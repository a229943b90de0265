/*
 * Marks a room or level as cleared for the player. On entry it notifies GamePlayHud, plays a sound
 * effect and the victory animation, sets the player's victory layer and sets
 * GameplayView.isLoaded. When an animation completes it calls resetPlayerState. getNextState
 * always returns null, so this state never asks for a transition itself.
 */
package app.player.state;

import app.booster.GamePlayHud;
import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.credits.GameplayView;
import com.taltavik.newgameproject.GameConstants.AppreciationSoundIds;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;
import com.taltavik.newgameproject.SoundManager;

public class DieState extends ActionState
{
    //========================  CONSTRUCTOR  ========================
    public DieState(ChildEntity owner, PlayerStateMachine body, int stateId)
    {
        super(owner, body, stateId);
    }

    //==========================  HOOKS  ============================
    @Override
    public void onEvent(int eventId, float trackFrame, String as3EventId) { }

    /**
     * The owner is cast to PlayerCharacter, so any other ChildEntity owner would throw
     * ClassCastException here and in onEnter.
     */
    @Override
    public void onAnimationComplete(int trackIndex)
    {
        ((PlayerCharacter)owner).resetPlayerState();
    }

    @Override
    public void onEnter(ActionState previous)
    {
        GamePlayHud.onRoomOrLevelClear();

        SoundManager.playEffect(AppreciationSoundIds.soundCodeA, false);
        owner.animation.setAnimation(PlayerAnimationIds.victoryId, true, 1);
        ((PlayerCharacter)owner).setVictoryLayer();

        GameplayView.isLoaded = true;
    }

    @Override
    public void onExit(ActionState next) { }

    @Override
    public ActionState getNextState()
    {
        return null;
    }
}
