/*
 * Holds a new enemy until its entry is over. onEnter turns collisions off and plays either the
 * animation named by enemy.entryAnim or the looping blank barrel for a breakable entry. update
 * breaks the barrel once the player comes within breakRadius. checkTransitions leaves for flag 23
 * or flag 1 after onAnimationComplete, or for flag 16 after animation event 21. onExit turns the
 * enemy toward the player.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateEntry extends EnemyState {
    public boolean entered = false;
    public boolean escapeRequested = false;


    public EnemyStateEntry(EnemyBeatEmUp enemy, EnemyStateManager stateManager, int stateId) {
        super(enemy, stateManager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        if (enemy.isFlying) {
            Debug.log("");
        }
        entered = true;
        enemy.collision.setCollisionLayer("enemyLayer");


    }

    /**
     * These ids are static, so they are resolved once, when the class is initialised, and shared
     * by every instance.
     */
    public final static int blankBarrelAnim = PlatformService.stringToId("blank_barrel");
    public final static int entryBarrelAnim = PlatformService.stringToId("entry_barrel");
    public final static int entryBarrelShootAnim = PlatformService.stringToId("entry_barrelShoot");

    @Override
    public void onAnimationEvent(int animEvent, float relAnimationTime, String triggerName) {
        if (animEvent == 8) {
            enemy.collision.setCollisionLayer("enemyLayer");

        }
        if (animEvent == 21) {
            escapeRequested = true;

        }
    }

    @Override
    public void onEnter(EnemyState prevStateId) {
        entered = false;

        // A breakable entry loops the blank barrel until the player comes near. Others play their
        // entry animation once. Collisions stay off until event 8 or onAnimationComplete.
        if (enemy.breakableObjectEntry) {
            enemy.animation.setAnimation(blankBarrelAnim, false, -1);

        } else {

            enemy.animation.setAnimation(PlatformService.stringToId(enemy.entryAnim), false, 1);
        }
        enemy.collision.setCollisionLayer("ignoreCollisions");

    }

    @Override
    public void onExit(EnemyState nextStateId) {

        enemy.faceTowardPlayer();
        // escapeRequested is cleared on exit and entered on entry, so neither carries over into
        // the next visit.
        escapeRequested = false;
    }

    @Override
    public EnemyState update() {
        if (enemy.breakableObjectEntry) {
            // An enemy that is already stunned never starts the barrel break. Setting isStunned
            // here keeps later updates from restarting the animation.
            if (Utility.distance(enemy.position, ViewGameplay.playerQuery.getPlayer().position) <= enemy.breakRadius && !enemy.isStunned) {
                enemy.isStunned = true;
                // shootAfterEntry chooses the shooting barrel variant over the plain one.
                if (enemy.shootAfterEntry) {
                    enemy.animation.setAnimation(entryBarrelShootAnim, false, 1);

                } else {
                    enemy.animation.setAnimation(entryBarrelAnim, false, 1);

                }

            }
        }

        return checkTransitions();
    }

    public EnemyState checkTransitions() {
        // entered is checked before escapeRequested, so onAnimationComplete wins if both are set.
        if (entered) {
            // A bomb-dropping enemy goes to flag 23 instead of flag 1.
            if (enemy.isBombDropping) {
                return manager.getStateWithFlag(23);
            } else
                return manager.getStateWithFlag(1);
        } else if (escapeRequested) {
            return manager.getStateWithFlag(16);
        }
        return null;
    }


}
