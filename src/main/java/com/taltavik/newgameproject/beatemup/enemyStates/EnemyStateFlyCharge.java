/*
 * Moves a flying enemy to a hover point beside and above the player, then hands it to a shooting,
 * melee, charge or flag-7 state once it is close. onEnter either plays an alert animation and
 * waits for onAnimationComplete to set isCharging, or starts charging at once. On each charging
 * frame, update picks a side offset from the player's flying-slot flags and claims that slot. It
 * then rebuilds the start and target positions and moves a fraction of the remaining gap.
 * getNextState stays put until charging has begun and the enemy holds a slot; with no slot it goes
 * straight to the flag-7 state.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateFlyCharge extends EnemyStateMoveAbstract {

    /**
     * Stays false until onEnter or onAnimationComplete sets it; while false, update does no
     * movement and getNextState returns null.
     */
    public boolean isCharging;

    /**
     * Used only by getDampedVelocity as the easing rate.
     */
    public float smoothing = 0.05f;
    public Vector22 startPosition;
    public Vector22 targetPosition;
    /**
     * Fraction of the start-to-target path covered; update resets it to 0 every frame before
     * adding stepFactor.
     */
    public float chargeProgress;
    /**
     * Fraction of the remaining gap moved per frame, capped at 0.3.
     */
    public float stepFactor;
    /**
     * Mine-dropping enemies use ±300 and others ±200; it stays 0 when no slot on either side is
     * free or already held.
     */
    public int sideOffset;  // -300, -200, 0, 200 or 300
    /**
     * Target height last taken while the player was grounded or on a platform, reused while the
     * player is airborne.
     */
    public float savedTargetY;

    public EnemyStateFlyCharge(EnemyBeatEmUp enemy, EnemyStateManager manager, int id) {
        super(enemy, manager, id);
        isCharging = false;
    }

    private boolean isNearTarget() {
        // Straight-line distance, so the state only hands off once within 25 units of the hover
        // point on both axes combined.
        return Utility.distanceBetween(enemy.position, targetPosition) < 25;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Whichever animation finished, this starts the looping charge animation and lets update
        // begin moving.
        isCharging = true;
        enemy.animation.setAnimation(PlatformService.stringHash("charge"), false, -1);
    }

    @Override
    public void onAnimationEvent(int index, float time, String name) {
    }

    @Override
    public void onEnter(EnemyState prevState) {
        chargeProgress = 0;
        isCharging = false;

        // Entering from states 1 or 12 plays the alert animation and waits for onAnimationComplete; any other
        // entry charges at once.
        switch (prevState.stateId) {
            case 1:
            case 12:
                if (enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.stringHash("weapon_stand_exclamationMark1"), false, 1);
                } else {
                    enemy.animation.setAnimation(PlatformService.stringHash("stand_exclamationMark1"), false, 1);
                }
                break;
            default:
                // Every other previous state skips the alert and starts moving on the next update.
                isCharging = true;
                enemy.animation.setAnimation(PlatformService.stringHash("charge"), false, -1);
                break;
        }


        startPosition = new Vector22(enemy.position.x, enemy.position.y);
        // Both coordinates are copied here, and update overwrites them every charging frame.
        targetPosition = new Vector22(ViewGameplay.playerQuery.getPlayer().position.x, ViewGameplay.playerQuery.getPlayer().position.y);

        setTargetSpeed(enemy.facingDirection * enemy.chargeSpeed);

        // The result is chargeSpeed divided by the distance: 400 units away at chargeSpeed 40
        // gives 0.1. At zero distance it is infinite, and the cap turns that into 0.3.
        stepFactor = computeStepFactor();
        if (stepFactor > 0.3f) {
            stepFactor = 0.3f;
        }

    }

    @Override
    public void onExit(EnemyState nextState) {

    }

    @Override
    public EnemyState update() {
        enemy.faceTowardPlayer();
        if (isCharging) {
            PlayerBeatEmUp player = ((PlayerBeatEmUp) ViewGameplay.playerQuery.getPlayer());

            sideOffset = 0;
            // Each side tries the slot nearest the enemy first and then the opposite slot; a slot
            // counts as usable when the player flags it free or this enemy already holds it.
            if (enemy.position.x > player.position.x) {// on right side

                if (enemy.dropsExplosiveMine || enemy.dropsFireMine) {
                    if (player.rightFlyingSlotFree || enemy.holdsRightSlot) {
                        sideOffset = 300;
                    } else if (player.leftFlyingSlotFree || enemy.holdsLeftSlot) {
                        sideOffset = -300;
                    }
                } else {
                    if (player.rightFlyingSlotFree || enemy.holdsRightSlot) {
                        sideOffset = 200;
                    } else if (player.leftFlyingSlotFree || enemy.holdsLeftSlot) {
                        sideOffset = -200;
                    }
                }

            } else {// on left side

                if (enemy.dropsExplosiveMine || enemy.dropsFireMine) {
                    if (player.leftFlyingSlotFree || enemy.holdsLeftSlot) {
                        sideOffset = -300;
                    } else if (player.rightFlyingSlotFree || enemy.holdsRightSlot) {
                        sideOffset = 300;
                    }
                } else {
                    if (player.leftFlyingSlotFree || enemy.holdsLeftSlot) {
                        sideOffset = -200;
                    } else if (player.rightFlyingSlotFree || enemy.holdsRightSlot) {
                        sideOffset = 200;
                    }
                }
            }

            // Claiming a slot clears the player's flag so no other enemy takes the same side
            // through it, and sets this enemy's holds*Slot flag so it keeps the side on later frames.
            if (enemy.dropsExplosiveMine || enemy.dropsFireMine) {
                if (sideOffset == -300) {
                    player.leftFlyingSlotFree = false;
                    enemy.holdsLeftSlot = true;
                } else if (sideOffset == 300) {
                    player.rightFlyingSlotFree = false;
                    enemy.holdsRightSlot = true;
                }
            } else {
                if (sideOffset == -200) {
                    player.leftFlyingSlotFree = false;
                    enemy.holdsLeftSlot = true;
                } else if (sideOffset == 200) {
                    player.rightFlyingSlotFree = false;
                    enemy.holdsRightSlot = true;
                }
            }

            // Resetting the start to the current position, together with chargeProgress = 0 below,
            // makes each frame cover stepFactor of what is left. A 200-unit gap at 0.3 moves 60
            // units and leaves 140, so the approach eases out.
            startPosition.x = enemy.position.x;
            startPosition.y = enemy.position.y;
            targetPosition.x = ViewGameplay.playerQuery.getPlayer().position.x + sideOffset;

            // With the player grounded or on a platform, the hover height is 300 above the
            // player's y and is remembered in savedTargetY.
            if (ViewGameplay.playerQuery.getPlayer().isOnGround || ViewGameplay.playerQuery.getPlayer().isOnPlatform) {
                if (enemy.dropsExplosiveMine || enemy.dropsFireMine) {
                    targetPosition.y = ViewGameplay.playerQuery.getPlayer().position.y - 300;
                } else {
                    targetPosition.y = ViewGameplay.playerQuery.getPlayer().position.y - 300;
                }
                savedTargetY = targetPosition.y;
            } else {
                // With the player airborne, a target y of exactly 0 is replaced by the player's y
                // minus 300. If no height has been saved yet, the enemy keeps its current height;
                // otherwise it uses the saved one.
                if (targetPosition.y == 0) {
                    if (enemy.dropsExplosiveMine || enemy.dropsFireMine) {
                        targetPosition.y = ViewGameplay.playerQuery.getPlayer().position.y - 300;
                    } else {
                        targetPosition.y = ViewGameplay.playerQuery.getPlayer().position.y - 300;
                    }
                } else if (savedTargetY == 0) {
                    targetPosition.y = enemy.position.y;
                } else {
                    targetPosition.y = savedTargetY;
                }
            }

            setTargetSpeed(enemy.facingDirection * enemy.chargeSpeed);

            stepFactor = computeStepFactor();

            chargeProgress = 0;
            if (stepFactor > 0.3f) {
                stepFactor = 0.3f;
            }
            if (chargeProgress <= 1) {
                chargeProgress += stepFactor;
            }
            if (chargeProgress > 1) {
                chargeProgress = 1;
            }
            // Velocity holds the displacement for this frame. The x part goes through moveStep,
            // which scales it by enemy.deltaTime, and the y part is added directly below.
            enemy.velocity.x = Utility.lerp(startPosition.x, targetPosition.x, chargeProgress) - enemy.position.x;
            enemy.velocity.y = Utility.lerp(startPosition.y, targetPosition.y, chargeProgress) - enemy.position.y;
            moveStep(false);
            enemy.position.y += enemy.velocity.y;
        }

        return getNextState();
    }

    @Override
    public float getDampedVelocity(float targetSpeed) {
        float currentSpeed = enemy.velocity.x;

        if (targetSpeed == 0) {
            return Utility.dampToZero(currentSpeed, smoothing);
        }

        return Utility.dampTowards(currentSpeed, targetSpeed, smoothing);
    }

    @Override
    public void moveStep(boolean directionSensitive) {
        enemy.position.x += enemy.velocity.x * enemy.deltaTime;
        enemy.movingDirection = Utility.directionOf(enemy.velocity.x, enemy.movingDirection);
    }

    public EnemyState getNextState() {
        if (!isCharging) {
            return null;
        }
        // While holding a slot, the checks run in order only once near the hover point: shoot
        // range, then melee range, then charge range, else the flag-7 state. Far from it, the
        // state continues.
        if (enemy.holdsRightSlot || enemy.holdsLeftSlot) {
            if (enemy.canAttack(enemy.shootRange, 2) && isNearTarget()) {
                return manager.getAimOrShootState();
            }
            if (enemy.canAttack(enemy.attackRange, 0) && isNearTarget()) {
                return enemy.nextAttackState();
            }
            if (isNearTarget()) {
                if (enemy.canAttack(enemy.chargeRange, 1)) {
                    return enemy.nextChargeState();
                }
                return manager.getStateWithFlag(7);
            }
            return null;
        }
        return manager.getStateWithFlag(7);
    }

    public final float computeStepFactor() {
        // The inverse of the number of chargeSpeed-sized steps needed to cover the current
        // distance to targetPosition.
        float traveled = Utility.distanceBetween(enemy.position, targetPosition);
        float t = traveled / enemy.chargeSpeed;
        return 1f / t;
    }
}
