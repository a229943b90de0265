/*
 * Fires a heavy weapon (state 18) chosen by the player's pointer target name. onEnter stores that
 * name in the shared static gunName, starts the matching ground or air shot animation, and caches
 * three level variants of each gun's skin attachment. Each tick, getNextState puts the variant for
 * the current weapon level into the "heavyGun" slot, then nextHeavyGunState picks between landing,
 * shooting again and returning to a ground state. Animation callbacks drive the rest: an event
 * drops the held object and may spend a charge, and completion marks the shot as fired.
 */
package app.player.state;

import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import app.booster.PlayerCharacter;
import app.booster.PowerUpUpgrades;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import com.taltavik.newgameproject.beatemup.gui.UpgradeScreen;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;

public class HeavyGunState extends MovementState {
    /**
     * Static, so every instance sees the same name, including the PowerUpUpgrades calls in
     * onEvent. It is overwritten on each entry.
     */
    public static String gunName;
    /**
     * Shared flag. When set, the next completed shot animation consumes the selected power-up and
     * clears the flag.
     */
    public static boolean gunChanged;
    public boolean fired = false;
    /**
     * Ground status captured on entry. It is compared with the current status to detect a takeoff
     * or a landing during the shot.
     */
    public boolean wasOnGround = false;
    public Slot gunSlot;
    /**
     * Index i holds level i+1, so each array covers weapon levels 1 to 3.
     */
    public Attachment[] machineGunAttachments, bazookaAttachments, rocketAttachments, gatlingAttachments;


    public HeavyGunState(ChildEntity owner, PlayerStateMachine body, int index) {
        super(owner, body, index);
        gunSlot = owner.animation.nativeHandle.skeleton.findSlot("heavyGun");

        machineGunAttachments = new Attachment[3];
        bazookaAttachments = new Attachment[3];
        rocketAttachments = new Attachment[3];
        gatlingAttachments = new Attachment[3];
    }

    @Override
    public void onAnimationComplete(int id) {
        fired = true;
        if (gunChanged) {
            PowerUpUpgrades.consumeSelectedPowerUp();
            gunChanged = false;
        }
    }

    @Override
    public void onEvent(int id, float v, String audioPath) {
        // Runs only if the ground status matches the one at entry, for example entered on the
        // ground and still on the ground. A jump or landing mid-shot skips both the drop and the
        // charge.
        if (wasOnGround && owner.isOnGround || !wasOnGround && !owner.isOnGround) {
            owner.setHeldObject(null);
            // Charges are spent only while the current canvas has priority 500.
            if (com.taltavik.gamemanager.GameManager.currentCanvas.priority == 500) {
                PowerUpUpgrades.consumeCharge(gunName);
            }
        }
    }

    @Override
    public void onEnter(ActionState prev) {
        fired = false;
        gunName = ((PlayerCharacter) owner).pointerTargetName;
        playGunAnimation(0);
        wasOnGround = owner.isOnGround;

        for (int i = 0; i < 3; i++) {
            // Attachment names are the gun name plus 1 to 3, e.g. "bazooka2" is stored at index 1.
            machineGunAttachments[i] = owner.animation.nativeHandle.skeleton.getAttachment("heavyGun", "machineGun" + (i + 1));
            bazookaAttachments[i] = owner.animation.nativeHandle.skeleton.getAttachment("heavyGun", "bazooka" + (i + 1));
            rocketAttachments[i] = owner.animation.nativeHandle.skeleton.getAttachment("heavyGun", "rocketLauncher" + (i + 1));
            gatlingAttachments[i] = owner.animation.nativeHandle.skeleton.getAttachment("heavyGun", "gatlingGun" + (i + 1));
        }
    }

    @Override
    public void onExit(ActionState next) {
        ((PlayerCharacter) owner).clearHitTargets();
    }

    @Override
    public ActionState getNextState() {
        // The base movement update is skipped while grounded.
        if (!owner.isOnGround) {
            super.getNextState();
        }
        // With canvas priority 508 the level comes from the open UpgradeScreen; otherwise it is
        // the saved level. Either value must be 1 to 3 to index the arrays. Gun names other than
        // the four below leave the slot unchanged.
        if (com.taltavik.gamemanager.GameManager.currentCanvas.priority == 508) {
            switch (gunName) {
                case "bazooka" -> {
                    gunSlot.setAttachment(bazookaAttachments[UpgradeScreen.currentInstance.weaponLevel - 1]);
                }

                case "rocketLauncher" -> {
                    gunSlot.setAttachment(rocketAttachments[UpgradeScreen.currentInstance.weaponLevel - 1]);
                }

                case "machineGun" -> {
                    gunSlot.setAttachment(machineGunAttachments[UpgradeScreen.currentInstance.weaponLevel - 1]);
                }

                case "gatlingGun" -> {
                    gunSlot.setAttachment(gatlingAttachments[UpgradeScreen.currentInstance.weaponLevel - 1]);
                }
            }
        } else {
            switch (gunName) {
                case "bazooka" -> {
                    gunSlot.setAttachment(bazookaAttachments[PowerUpUpgrades.getSavedLevel(gunName) - 1]);
                }

                case "rocketLauncher" -> {
                    gunSlot.setAttachment(rocketAttachments[PowerUpUpgrades.getSavedLevel(gunName) - 1]);
                }

                case "machineGun" -> {
                    gunSlot.setAttachment(machineGunAttachments[PowerUpUpgrades.getSavedLevel(gunName) - 1]);
                }

                case "gatlingGun" -> {
                    gunSlot.setAttachment(gatlingAttachments[PowerUpUpgrades.getSavedLevel(gunName) - 1]);
                }
            }
        }
        return nextHeavyGunState();
    }

    public ActionState nextHeavyGunState() {
        // This check comes before the fired check and sends a landing after an airborne start to
        // state 8 (LandState). As a result, the only ground change that can reach the condition
        // below is a takeoff after a grounded start.
        if (!wasOnGround && owner.isOnGround) {
            return body.getState(8);
        }
        if (fired) {
            ChildEntity _self = owner;
            if (!_self.canUseWeapon || ((PlayerCharacter) _self).pointerTargetName == null ||
                    wasOnGround && !_self.isOnGround || !wasOnGround && _self.isOnGround) {
                return body.getGroundedState();
            }
            // Still able to shoot, with a target, on the same footing: selects state 18, this same
            // state.
            return body.getState(18);
        }
        return null;
    }

    public final void playGunAnimation(float mixTime) {
        // Width is sampled before the switch so that the mix duration is only overridden when the
        // new animation changes it.
        int previousWidth = owner.animation.width;
        switch (gunName) {
            case "bazooka":
                if (owner.isOnGround) {
                    owner.animation.onStateChanged(PlayerAnimationIds.shootBazookaGunId, mixTime == 0, 1);
                } else {
                    owner.animation.onStateChanged(PlayerAnimationIds.shootBazookaGunInAirId, mixTime == 0, 1);
                }
                break;
            // "shotGun" shares the generic heavy gun animations. Names not listed fall to default
            // and start no animation.
            case "rocketLauncher", "shotGun":
                if (owner.isOnGround) {
                    owner.animation.onStateChanged(PlayerAnimationIds.shootHeavyGunId, mixTime == 0, 1);
                } else {
                    owner.animation.onStateChanged(PlayerAnimationIds.shootHeavyGunInAirId, mixTime == 0, 1);
                }
                break;
            case "throwingKnives":
                if (owner.isOnGround) {
                    owner.animation.onStateChanged(PlayerAnimationIds.shootKnifeId, mixTime == 0, 1);
                } else {
                    owner.animation.onStateChanged(PlayerAnimationIds.shootKnifeInAirId, mixTime == 0, 1);
                }
                break;
            case "gatlingGun":
                if (owner.isOnGround) {
                    owner.animation.onStateChanged(PlayerAnimationIds.shootGatlingGunId, mixTime == 0, 1);
                } else {
                    owner.animation.onStateChanged(PlayerAnimationIds.shootGatlingGunInAirId, mixTime == 0, 1);
                }
                break;
            case "machineGun":
                if (owner.isOnGround) {
                    owner.animation.onStateChanged(PlayerAnimationIds.shootMachineGunId, mixTime == 0, 1);
                } else {
                    owner.animation.onStateChanged(PlayerAnimationIds.shootMachineGunInAirId, mixTime == 0, 1);
                }
                break;
            default:
                break;
        }

        if (previousWidth != owner.animation.width) {
            // Sets the mix duration of Spine's current entry on track 0. onEnter passes 0, so on
            // entry the switch happens without blending.
            owner.animation.nativeHandle.animationState.getCurrent(0).setMixDuration(mixTime);
        }
    }

}
