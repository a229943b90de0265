/*
 * Selects a taunt animation in onEnter, then waits in update, facing the player, until
 * onAnimationComplete sets animationFinished and checkTransitions chooses the next state. A
 * finished attack, read from and reset on the flag-4 state, takes precedence: it leads to a laugh
 * followed directly by the flag-7 state. The three number pools are static, shared by all
 * instances, and replaced each time an instance is constructed.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

/**
 * Stops and plays a laugh, call or tease chosen by the vertical gap to the player. It keeps facing
 * the player and picks the next state after onAnimationComplete.
 */
public class EnemyStateTaunt extends EnemyState {

    public boolean animationFinished = false;
    /**
     * Marks this taunt as a laugh after an attack, so checkTransitions skips the range checks.
     */
    public boolean laughPending = false;
    public static NumberPool laughVariants;
    public static NumberPool callingVariants;
    public static NumberPool teasingVariants;

    public EnemyStateTaunt(EnemyBeatEmUp enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
        laughVariants = new NumberPool<>(new Integer[]{1, 2});
        callingVariants = new NumberPool<>(new Integer[]{1, 2, 3});
        teasingVariants = new NumberPool<>(new Integer[]{1, 2, 3});

    }

    @Override
    public void onAnimationComplete(int animationId) {
        animationFinished = true;
    }

    @Override
    public void onEnter(EnemyState previousState) {
        laughPending = false;
        animationFinished = false;
        // Example: a gap of 320 plays a call, 200 plays a tease, and a gap of exactly 250 or of
        // 150 and below plays the plain stand.
        float differenceBetweenY = Utility.distance(enemy.position.y,
                ViewGameplay.playerQuery.getPlayer().position.y);

        if (((EnemyStateAttack) manager.getStateWithFlag(4)).isAttackDone()) {
            // The attack's done flag is cleared right after this, so one finished attack yields
            // one laugh.
            laughPending = true;
            ((EnemyStateAttack) manager.getStateWithFlag(4)).setAttackDone(false);
            // Weapon-dropping enemies use the single unnumbered animation; other enemies draw a
            // numbered variant from the pool.
            if (enemy.isWeaponDropping) {
                if (enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.stringToId("weapon_stand_laugh"), true, 1);
                } else {
                    enemy.animation.setAnimation(PlatformService.stringToId("stand_laugh"), true, 1);
                }
            } else {
                enemy.animation.setAnimation(PlatformService.stringToId("stand_laugh" + laughVariants.next()), true, 1);
            }
        } else if (differenceBetweenY > 250) {
            if (enemy.isWeaponDropping) {
                if (enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.stringToId("weapon_taunt_calling"), true, 1);
                } else {
                    enemy.animation.setAnimation(PlatformService.stringToId("taunt_calling"), true, 1);
                }
            } else {
                enemy.animation.setAnimation(PlatformService.stringToId("taunt_calling" + callingVariants.next()), true, 1);
            }
        } else if (differenceBetweenY < 250 && differenceBetweenY > 150) {
            if (enemy.isWeaponDropping) {
                if (enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.stringToId("weapon_taunt_teasing"), true, 1);
                } else {
                    enemy.animation.setAnimation(PlatformService.stringToId("taunt_teasing"), true, 1);
                }
            } else {
                enemy.animation.setAnimation(PlatformService.stringToId("taunt_teasing" + teasingVariants.next()), true, 1);
            }
        } else {
            if (enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringToId("weapon_stand"), true, 1);
            } else {
                enemy.animation.setAnimation(PlatformService.stringToId("stand"), true, 1);
            }
        }
        // Stops the enemy after the animation is chosen; this state never moves it.
        enemy.stop();
    }

    @Override
    public void onExit(EnemyState nextState) {
    }

    @Override
    public EnemyState update() {
        enemy.faceTowardPlayer();
        return checkTransitions();
    }

    @Override
    public void onAnimationEvent(int eventId, float animId, String animName) {
    }

    public EnemyState checkTransitions() {
        if (animationFinished) {
            // When the enemy consumes a matching queued state, this state itself is returned.
            if (enemy.consumeMatchingState(this)) {
                return this;
            }
            if (laughPending) {
                laughPending = false;
                return manager.getStateWithFlag(7);
            }
            // Otherwise shoot, melee and charge are tried in that order, with flag 7 when none is
            // in range.
            if (enemy.canAttack(enemy.shootRange, 2)) {
                return manager.getAimOrShootState();
            }
            if (enemy.canAttack(enemy.attackRange, 0)) {
                return enemy.nextAttackState();
            }
            if (enemy.canAttack(enemy.chargeRange, 1)) {
                return enemy.nextChargeState();
            }
            return manager.getStateWithFlag(7);


        }
        return null;
    }

}
