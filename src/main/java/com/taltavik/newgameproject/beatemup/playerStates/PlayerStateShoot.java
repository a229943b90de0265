/*
 * Plays a one-shot firing animation for the player's active power-up weapon, on the ground or in
 * the air, then picks the next state once it ends. onEnter copies the weapon name into the shared
 * static currentWeapon, starts the matching animation through updateShootAnimation and records
 * whether the player began on the ground. Every update then swaps the heavyGun slot's attachment
 * to match the weapon's upgrade level. The animation event fires the weapon, the completion
 * callback sets fireRequested, and getFollowUpState turns that flag and the ground state into the
 * next state. Both switches on currentWeapon need a non-null name, since a switch on a null String
 * throws.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.beatemup.PowerUpManager;
import com.taltavik.newgameproject.beatemup.gui.ViewUpgradesBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateShoot extends PlayerStateMoveAbstract {
    /**
     * Static, so every instance shares it: when set, the next completed shot animation consumes
     * one shoot power-up and clears the flag.
     */
    public static  boolean powerUpActive=false;
    /**
     * Static copy of the player's activePowerUp taken in onEnter, read by update,
     * updateShootAnimation and the usage decrement.
     */
    public  static   String currentWeapon;
    public Slot heavyGunSlot;
    public Attachment[] machineGunAttachments;
    public Attachment[] bazookaAttachments;
    public Attachment[] rocketLauncherAttachments;
    public Attachment [] gatlingGunAttachments;
    public PlayerStateShoot(Player player, PlayerStateManager stateManager, int type) {
        super(player, stateManager, type);
        // Looked up once per instance; update changes only this slot's attachment.
        heavyGunSlot=player.animation.spineSkeleton.skeleton.findSlot("heavyGun");
        // Each array holds levels 1 to 3 at indexes 0 to 2, filled in onEnter from the heavyGun
        // attachments named with suffixes 1 to 3.
        machineGunAttachments=new Attachment[3];
        bazookaAttachments=new Attachment[3];
        rocketLauncherAttachments=new Attachment[3];
        gatlingGunAttachments=new Attachment[3];
    }

    @Override
    public void onAnimationComplete(int complete) {
         // getFollowUpState leaves the state once this is set.
         fireRequested = true;
        if (powerUpActive) {
            PowerUpManager.consumeShootPowerUp();
            powerUpActive = false;
        }

    }

    @Override
    public void onAnimationEvent(int currFrame, float trackId, String eventName) {
        // Despite the names, wasJump means the player started and is still on the ground, and
        // wasFall means the player started and is still in the air.
        boolean wasJump = wasOnGround && player.isOnGround;
        boolean wasFall = !wasOnGround && !player.isOnGround;

        // Fire only if the ground state did not change since the shot started
        if (wasJump || wasFall) {
            player.fireWeapon(null);
            // Only in view 500 does a fired shot count against the weapon's remaining uses.
            if (GameManager.currentView.viewId == 500) {
                PowerUpManager.decrementUsage(currentWeapon);
            }
        }
    }

    public boolean fireRequested = false;
    public boolean wasOnGround = false;
    @Override
    public void onEnter(PlayerState prevState) {
        // Cleared first so a flag left from an earlier shot cannot end this one on its first
        // update.
        fireRequested = false;
        currentWeapon=((PlayerBeatEmUp)player).activePowerUp;
        // Start time 0 picks the ground or air variant from the current isOnGround, and if the
        // animation changes the track gets a mix duration of 0.
        updateShootAnimation(0);
        // Recorded after the animation starts; getFollowUpState and onAnimationEvent compare the
        // live isOnGround against it to detect a landing or a takeoff.
        wasOnGround = player.isOnGround;

        // Refetched on every entry, so the arrays match the skeleton's attachments at the time of
        // this shot.
        for(int i=0;i<3;i++){
            machineGunAttachments[i] =player.animation.spineSkeleton.skeleton.getAttachment("heavyGun","machineGun"+(i+1));
            bazookaAttachments[i]=player.animation.spineSkeleton.skeleton.getAttachment("heavyGun","bazooka"+(i+1));
            rocketLauncherAttachments[i]=player.animation.spineSkeleton.skeleton.getAttachment("heavyGun","rocketLauncher"+(i+1));
            gatlingGunAttachments[i]=player.animation.spineSkeleton.skeleton.getAttachment("heavyGun","gatlingGun"+(i+1));
        }
    }

    @Override
    public void onExit(PlayerState toState) {
        ((PlayerBeatEmUp)player).clearHitTargets();
    }

    @Override
    public PlayerState update() {
        // The base class update runs only while airborne; on the ground it is skipped for the
        // whole shot.
        if (!player.isOnGround) super.update();
        // In view 508 the level comes from the upgrades view's weaponLevel, elsewhere from
        // PowerUpManager. Either way level n selects index n-1, so the level must be 1 to 3 to
        // stay inside the three-element arrays. throwingKnives and shotGun have no case and leave
        // the slot as it is.
        if(GameManager.currentView.viewId==508){
            switch (currentWeapon){
                case "machineGun":
                    heavyGunSlot.setAttachment(machineGunAttachments[ViewUpgradesBeatEmUp.instance.weaponLevel-1]);
                    break;
                case "bazooka":
                    heavyGunSlot.setAttachment(bazookaAttachments[ViewUpgradesBeatEmUp.instance.weaponLevel-1]);
                    break;
                case "rocketLauncher":
                    heavyGunSlot.setAttachment(rocketLauncherAttachments[ViewUpgradesBeatEmUp.instance.weaponLevel-1]);
                    break;
                case "gatlingGun":
                    heavyGunSlot.setAttachment(gatlingGunAttachments[ViewUpgradesBeatEmUp.instance.weaponLevel-1]);
                    break;
            }

        }
        else{
            switch (currentWeapon){
                case "machineGun":
                    heavyGunSlot.setAttachment(machineGunAttachments[PowerUpManager.getUpgradeLevel(currentWeapon)-1]);
                    break;
                case "bazooka":
                    heavyGunSlot.setAttachment(bazookaAttachments[PowerUpManager.getUpgradeLevel(currentWeapon)-1]);
                    break;
                case "rocketLauncher":
                    heavyGunSlot.setAttachment(rocketLauncherAttachments[PowerUpManager.getUpgradeLevel(currentWeapon)-1]);
                    break;
                case "gatlingGun":
                    heavyGunSlot.setAttachment(gatlingGunAttachments[PowerUpManager.getUpgradeLevel(currentWeapon)-1]);
                    break;
            }
        }

        return getFollowUpState();
    }

    /**
     * Returns the next state, or null to stay. Landing takes priority even before the shot ends:
     * start airborne, land mid-animation, and state 8 comes back on that update before
     * fireRequested is looked at. Once the shot has finished, holding shoot with a power-up still
     * active and no change in ground state goes to state 18.
     */
    public PlayerState getFollowUpState() {

        // --- 1 LANDED --------------------------------------------------------
        if (!wasOnGround && player.isOnGround) {
            return stateManager.getState(8);
        }

        // --- 2 SHOT FINISHED -------------------------------------------------
        if (fireRequested) {
            PlayerBeatEmUp p = (PlayerBeatEmUp) player;
            if (p.activePowerUp != null && p.shootHeld
                    && ((wasOnGround && player.isOnGround) || (!wasOnGround && !player.isOnGround))) {
                return stateManager.getState(18);
            } else {
                // A takeoff during the shot, which the landed check does not catch, also ends up
                // here.
                return stateManager.getStandOrRunState();
            }
        }


        // --- 0 DEFAULT -------------------------------------------------------
        return null;
    }

     /**
      * Picks the ground or air firing animation for currentWeapon and plays it once;
      * rocketLauncher shares the shotGun animations. startTime serves both as the flag passed as
      * setAnimation's second argument (true when zero) and as the mix duration on track 0.
      */
     public final void updateShootAnimation(float startTime) {
        // Remembered so the mix duration is set only when the animation actually changed.
        int previousAnim = player.animation.currentAnimation;

        switch (currentWeapon) {
            case "throwingKnives":
                if (player.isOnGround)
                    player.animation.setAnimation(Constants.playerConstants.THROWING_KNIVES_THROW, startTime == 0, 1);
                else
                    player.animation.setAnimation(Constants.playerConstants.THROWING_KNIVES_THROW_AIR, startTime == 0, 1);
                break;
            case "shotGun":
                if (player.isOnGround)
                    player.animation.setAnimation(Constants.playerConstants.GUN_SHOOT, startTime == 0, 1);
                else
                    player.animation.setAnimation(Constants.playerConstants.GUN_SHOOT_AIR, startTime == 0, 1);
                break;
            case "machineGun":
                if (player.isOnGround)
                    player.animation.setAnimation(Constants.playerConstants.MACHINE_GUN_SHOOT, startTime == 0, 1);
                else
                    player.animation.setAnimation(Constants.playerConstants.MACHINE_GUN_SHOOT_AIR, startTime == 0, 1);
                break;
            case "bazooka":
                if (player.isOnGround)
                    player.animation.setAnimation(Constants.playerConstants.BAZOOKA_SHOOT, startTime == 0, 1);
                else
                    player.animation.setAnimation(Constants.playerConstants.BAZOOKA_SHOOT_AIR, startTime == 0, 1);
                break;
            case "rocketLauncher":
                if (player.isOnGround)
                    player.animation.setAnimation(Constants.playerConstants.GUN_SHOOT, startTime == 0, 1);
                else
                    player.animation.setAnimation(Constants.playerConstants.GUN_SHOOT_AIR, startTime == 0, 1);
                break;
            case "gatlingGun":
                if (player.isOnGround)
                    player.animation.setAnimation(Constants.playerConstants.GATLING_GUN_SHOOT, startTime == 0, 1);
                else
                    player.animation.setAnimation(Constants.playerConstants.GATLING_GUN_SHOOT_AIR, startTime == 0, 1);
                break;

        }

        // If the same animation was already playing, for example a repeated shot with the same
        // weapon and the same ground state, the track keeps its existing mix duration.
        if (previousAnim != player.animation.currentAnimation) {
            // The mix duration (startTime) is set only when the animation changed.
            player.animation.spineSkeleton.animationState.getCurrent(0).setMixDuration(startTime);
        }
    }



}
