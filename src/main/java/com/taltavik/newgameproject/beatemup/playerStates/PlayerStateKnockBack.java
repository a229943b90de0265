/*
 * Throws the player back from a knockback source, lands, and recovers. Entry makes the player
 * immune, drops any grab, plays the knockback start animation and launches the player upward and
 * away from the source. Each frame base movement runs. On the first grounded frame the horizontal
 * speed is saved and the land animation plays, then recoverProgress climbs to 1 while
 * computeMoveSpeed fades the saved speed to zero. The next state is die when HP is gone, or get-up
 * once the animation chain has finished and the player has stopped.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateKnockBack extends PlayerStateMoveAbstract {
    public boolean knockbackFinished = false;
    /**
     * Static; onEnter reads its position, so it must be set before entry. It is cleared on exit
     * and on dispose.
     */
    public static GameEntity knockbackSource;

    /**
     * Recovery length in steps of 1/60. The default of 0.5 gives 30 grounded updates.
     */
    public static float recoverDuration= 0.5f;
    public float savedVelocityX;
    public float recoverProgress;


    public PlayerStateKnockBack(Player player, PlayerStateManager manager, int stateId) {
        super(player, manager, stateId);
    }


    public static void setKnockbackSource(GameEntity source) {
        knockbackSource = source;
    }

    @Override
    public void dispose(){
        super.dispose();
        knockbackSource = null;
    }

    @Override
    public void onAnimationEnd(int animationEnd) {
        // The start animation chains into the recover animation. The end of any other animation,
        // such as recover or land, marks the knockback finished.
        if (animationEnd == Constants.playerConstants.knockbackStartAnim){
            player.animation.play(Constants.playerConstants.knockbackRecoverAnim, false, -1);
        } else {
            knockbackFinished = true;
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animationEvent) {
    }

    @Override
    public void onEnter(PlayerState previousState) {
        player.isImmune = true;
        if (PlayerStateGrab.grabbedObject != null) {
            PlayerStateGrab.grabbedObject.onReleasedByPlayer();
        }
        PlayerStateGrab.grabbedObject = null;

        knockbackFinished = false;

        player.animation.play(Constants.playerConstants.knockbackStartAnim, false, 1);
        player.isOnGround = false;

        // Pushes away from the source. If both x values are equal, the default pushes the player
        // opposite to where they face. For example, player x 20 and source x 25 give -1, and
        // facing becomes 1, toward the source.
        int kbDir = Utility.signOrDefault(player.position.x - knockbackSource.position.x, -player.facingDirection);
        player.facingDirection = -kbDir;
        player.movingDirection = kbDir;
        moveBlend =  player.baseSpeed;
        // Negative y is an upward launch, as in the jump state.
        player.velocity.y = -15;
        recoverProgress = 0f;

        player.isImmune = true;
    }

    @Override
    public void onExit(PlayerState nextState) {
        knockbackSource = null;
        player.isImmune = player.shouldBeImmune();
    }

    @Override
    public PlayerState resolveNextState() {
        super.resolveNextState();

        if (player.isOnGround && recoverProgress == 0){
            // On the first grounded frame this saves the horizontal velocity, plays the land
            // animation and zeroes moveBlend.
            savedVelocityX = player.velocity.x;
            player.animation.play(Constants.playerConstants.knockbackLandAnim, false, 1);
            moveBlend = 0;
        }

        // Progress only advances while grounded. Each step adds 1/(recoverDuration*60), which is
        // 1/30 at the default, so 30 grounded frames reach 1.
        if (savedVelocityX != -999 && player.isOnGround){
            recoverProgress += 1f / (recoverDuration *60);
        }

        // Clamped so the lerp in computeMoveSpeed never overshoots zero.
        if (recoverProgress >= 1f){
            recoverProgress = 1;
        }

        return nextKnockBackState();
    }

    @Override
    public float computeMoveSpeed(float speed){
        if (speed == 0){
            return Utility.lerp(savedVelocityX, 0, recoverProgress);
        }
        return Utility.approach(player.velocity.x, speed, 1f);
    }

    @Override
    public void setMoving(boolean val){
        // Ignores the argument and always passes false.
        super.setMoving(false);
    }

    // overrides
    @Override
    public void blockShoot() {
    }

    @Override
    public void blockKnockBack() {
    }

    @Override
    public void blockJump() {
    }

    public PlayerState nextKnockBackState() {
        if (player.isOnGround){
            // Death is only checked once grounded and takes priority over getting up. State 3 is
            // die.
            if (player.currentHP <= 0){
                player.isImmune = player.shouldBeImmune();
                manager.logPlayerDeath();
                return manager.getState(3);
            }

            // Get-up (state 15) needs the animation chain finished and horizontal velocity exactly
            // zero.
            if (knockbackFinished && player.velocity.x ==0){
                return manager.getState(15);
            }
        }
        return null;
    }
}
