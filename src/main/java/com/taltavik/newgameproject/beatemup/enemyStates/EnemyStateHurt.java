/*
 * Plays a short hurt reaction with optional knockback. onEnter picks a facing and a hurt variant,
 * avoiding a repeat of the last variant where one redraw allows, and sets a knockback speed that
 * grows the closer the enemy is to the player. update slides the enemy until the knockback
 * distance is covered or it reaches the screen edge. Once the animation completes, update holds
 * its last frame until event 21 fires or the 0.5 s timer expires. getNextState waits for both the
 * animation completion and the timer, then picks shoot, melee, charge or the flag-1 state.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateHurt extends EnemyStateMoveAbstract {

    /**
     * Set by onAnimationComplete and reset in onEnter.
     */
    public boolean isHurt;
    /**
     * Half-second minimum hurt time; its expiry also releases a held frame.
     */
    public Timer hurtTimer;
    public float knockbackDistance;
    public float lastX = 0;
    public NumberPool variantPicker;
    public int lastVariant = 0;

    /**
     * Animation time saved when the animation completes; update writes it back each frame while
     * isHoldingFrame is true, freezing the pose.
     */
    public float savedAnimTime = 0;
    public boolean isHoldingFrame = false;

    public EnemyStateHurt(EnemyBeatEmUp enemy, EnemyStateManager manager, int id) {
        super(enemy, manager, id);
        variantPicker = new NumberPool<>(new Integer[]{1, 2, 3, 4, 5});
        hurtTimer = new Timer(0.5f);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        isHurt = true;
        savedAnimTime = enemy.animation.skeleton.getTime();
        isHoldingFrame = true;
    }

    @Override
    public void onAnimationEvent(int index, float time, String name) {
        switch (index) {
            // Animation event 21 ends the frame hold early.
            case 21:
                isHoldingFrame = false;
                break;
        }
    }

    @Override
    public void onEnter(EnemyState prevState) {
        hurtTimer.start();

        isHoldingFrame = false;

        // While the player is in state 13, the enemy faces against the player's moving direction
        // instead of toward the player.
        if (ViewGameplay.playerQuery.getPlayer().stateManager.isCurrentState(13)) {
            enemy.facingDirection = -ViewGameplay.playerQuery.getPlayer().movingDirection;
        } else {
            enemy.faceTowardPlayer();
        }

        isHurt = false;

        // avoid repeating the previous hurt variant
        int anim = (int) variantPicker.next();
        // Redraws once when the variant matches the last one.
        if (anim == lastVariant) {
            anim = (int) variantPicker.next();
        }
        lastVariant = anim;

        if (enemy.meleeWeapon != null) {
            enemy.animation.setAnimation(PlatformService.stringHash("weapon_hurtSmall" + anim), false, 1);
        } else {
            enemy.animation.setAnimation(PlatformService.stringHash("hurtSmall" + anim), false, 1);
        }

        enemy.stop();
        enemy.velocity.y = 0;
        setTargetSpeed(0);
        lastX = enemy.position.x;
        // Closeness is 120 minus the x gap. At 30 units apart this gives 90, so knockback is 30
        // and the target speed is facing × 30 / 15 = ±2. A gap of 120 or more, or exactly 0, gives
        // no knockback.
        float distanceFromAttacker = 120 - Utility.absDifference(enemy.position.x, ViewGameplay.playerQuery.getPlayer().position.x);
        if (distanceFromAttacker < 120 && distanceFromAttacker > 0) {
            knockbackDistance = distanceFromAttacker / 3;
            setTargetSpeed((ViewGameplay.playerQuery.getPlayer().facingDirection * knockbackDistance) / 15f);
        } else {
            knockbackDistance = 0;
        }

        // Flying enemies play no sound here; others pass the chosen variant number.
        if (!enemy.isFlying)
            enemy.playAttackSound(lastVariant);
    }

    @Override
    public void onExit(EnemyState nextState) {
    }

    @Override
    public EnemyState update() {

        if (hurtTimer.update()) {
            isHoldingFrame = false;
            hurtTimer.stop();
        }

        // With a knockback distance of 0, this stops the enemy on its first update.
        if (Utility.absDifference(lastX, enemy.position.x) >= knockbackDistance || enemy.atScreenEdge) {
            enemy.stop();
            setTargetSpeed(0);
        }
        // Calls the base class moveStep, which EnemyStateHurt does not override.
        super.moveStep(false);
        if (isHoldingFrame)
            enemy.animation.skeleton.setTime(savedAnimTime);

        return getNextState();
    }

    public EnemyState getNextState() {
        if (!isHurt) {
            return null;
        }

        // Needs onAnimationComplete and the 0.5 s timer; then shoot, attack, charge, else the flag-1 state.
        if (hurtTimer.isActive()) {
            return null;
        }

        // Same order as the get-up state, except that charge range goes to nextChargeState.
        if (enemy.canAttack(enemy.shootRange, 2)) {
            return manager.getAimOrShootState();
        }
        if (enemy.canAttack(enemy.attackRange, 0)) {
            return enemy.nextAttackState();
        }
        if (enemy.canAttack(enemy.chargeRange, 1)) {
            return enemy.nextChargeState();
        }
        return manager.getStateWithFlag(1);
    }

}
