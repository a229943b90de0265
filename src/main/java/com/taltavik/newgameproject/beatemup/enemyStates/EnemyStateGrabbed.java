/*
 * Pins a grabbed enemy to the player's grab bone. onEnter plays the grabbed animation, each update
 * copies the bone's world position and rotation onto the enemy, and onExit clears the rotation.
 * update always returns null, so this state never chooses its own successor.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class EnemyStateGrabbed extends EnemyState {

    public EnemyStateGrabbed(EnemyBeatEmUp enemy, EnemyStateManager manager, int id) {
        super(enemy, manager, id);
    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onAnimationEvent(int index, float time, String name) {

    }

    @Override
    public void onEnter(EnemyState prevState) {
        if (enemy.meleeWeapon != null) {
            enemy.animation.setAnimation(Constants.enemyConstants.weaponGrabbed, false, -1);
        } else {
            enemy.animation.setAnimation(Constants.enemyConstants.grabbed, false, -1);
        }
    }

    @Override
    public void onExit(EnemyState nextState) {
        // Rotation is written every frame while grabbed, so it has to be cleared to leave the
        // enemy upright.
        enemy.rotation = 0;
    }

    @Override
    public EnemyState update() {
        enemy.faceTowardPlayer();
        // follow the player's grab bone
        enemy.position.x = ViewGameplay.playerQuery.getPlayer().enemyBone.getWorldX();
        enemy.position.y = ViewGameplay.playerQuery.getPlayer().enemyBone.getWorldY();
        // When the player faces left (-1), the rotation is mirrored as 180 minus the bone's
        // rotation: a bone at 30 gives 150.
        enemy.rotation = ViewGameplay.playerQuery.getPlayer().facingDirection == -1 ? 180 - ViewGameplay.playerQuery.getPlayer().enemyBone.getWorldRotationX() : ViewGameplay.playerQuery.getPlayer().enemyBone.getWorldRotationX();
        return null;
    }

}
