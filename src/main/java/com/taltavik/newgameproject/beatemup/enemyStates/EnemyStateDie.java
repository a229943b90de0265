/*
 * Plays out an enemy's death. onEnter spawns a landing effect, sets drawOrder to 50, turns
 * collisions off, starts the die animation, and launches non-flying or flying-type enemies with a
 * random sideways speed. It also plays a sound and may drop the weapon. update then moves the body
 * itself under gravity, spins and grows it, and removes the enemy once it leaves the screen.
 * update always returns null, so no transition leaves this state.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateDie extends EnemyState {
    public float currentScale;
    public float targetScale;
    public float targetRotation;
    public boolean deathFinished;


    public EnemyStateDie(EnemyBeatEmUp enemy, EnemyStateManager stateManager, int stateId) {
        super(enemy, stateManager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // onAnimationComplete removes the enemy outright.
        enemy.setRemove(true);
    }

    @Override
    public void onAnimationEvent(int animEvent, float relAnimationTime, String triggerName) {

        if (animEvent == Constants.DROP_REWARDS_EVENT) {
            enemy.dropRewards();


        }

    }

    @Override
    public void onEnter(EnemyState prevStateId) {
        VFX.createVFX(PlatformService.stringToId("enemyLandVFX1"), enemy.position.x, enemy.bottom, 1, 6, enemy);
        enemy.drawOrder = 50f;
        enemy.collision.setCollisionLayer("ignoreCollisions");
        // A flying enemy that is not a flying-type enemy plays the die animation once. All others
        // use -1, as the looping calls elsewhere do.
        if (enemy.isFlying && !enemy.isFlyingEnemy()) {
            enemy.animation.setAnimation(Constants.enemyConstants.dieAnim, false, 1);
        } else {
            enemy.animation.setAnimation(Constants.enemyConstants.dieAnim, false, -1);
        }

        if (!enemy.isFlying || enemy.isFlyingEnemy()) {
            // Example: a launch of (3, -18) starts with y velocity -18, and enemy.gravity is added
            // to it on each update.
            enemy.velocity = new Vector22(PlatformService.randomBetween(-5, 5), -18);
        }
        SoundManager.playEffect(271, false);
        currentScale = enemy.getScaleX();
        // targetScale is 1.5 times the entry scale: from 2.0, update grows the body toward 3.0.
        targetScale = (currentScale * 1.5f);
        if (enemy.isWeaponDropping) {
            enemy.dropWeapon();
        }
    }

    @Override
    public void onExit(EnemyState nextStateId) {

    }

    @Override
    public EnemyState update() {
        enemy.position.x += enemy.velocity.x;
        enemy.position.y += enemy.velocity.y;
        enemy.velocity.y += enemy.gravity;
        if (!enemy.isFlying || enemy.isFlyingEnemy()) {
            // targetRotation moves 8 per update against facingDirection, and the rotation eases
            // after it, so the spin keeps going for as long as the state updates.
            targetRotation += (-enemy.facingDirection * 8);

            enemy.rotation = Utility.lerp(enemy.rotation, targetRotation, 0.1f);
            currentScale = Utility.lerp(currentScale, targetScale, 0.1f);
            enemy.setScale(currentScale);
        }


        // The enemy is removed once its top passes the y given by
        // screenToGameY(GameManager.screenHeight).
        if (enemy.top > Utility.screenToGameY(GameManager.screenHeight)) {
            enemy.setRemove(true);
        }
        // Rewards drop only in view 500 (gameplay). deathFinished keeps this to once, and a
        // non-flying body must have velocity.y above -5.
        if (GameManager.currentCanvas.viewId == 500) {

            // Flying enemies drop rewards on their first update in view 500. Others wait until
            // velocity.y is above -5, so a body launched at -18 drops only after its velocity has
            // changed by more than 13.
            if (enemy.isFlying && !deathFinished) {
                deathFinished = true;
                enemy.dropRewards();
            } else if (enemy.velocity.y > -5 && !deathFinished) {
                deathFinished = true;
                enemy.dropRewards();
            }
        }
        return null;
    }
}
