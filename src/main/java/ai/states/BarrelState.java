/*
 * Keeps an enemy in an entry animation with collisions ignored until it emerges. Breakable-object
 * entries hold the blank barrel clip until the player comes within breakRadius, then play a burst
 * clip. Other enemies play their own entryAnim. When the entry clip ends, the enemy rejoins
 * enemyLayer and moves to mode 23 if it drops bombs, otherwise mode 1. Event 21 before that sends
 * it to mode 16.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import com.taltavik.gamemanager.GeometryUtils;
import debug.Logger;
import util.GameUtils;

public class BarrelState extends AiState {

    /**
     * Static ids, computed once when the class loads.
     */
    public static final int blankBarrelAnim = GameUtils.stringToId("blank_barrel");
    public static final int entryBarrelAnim = GameUtils.stringToId("entry_barrel");
    public static final int entryBarrelShootAnim = GameUtils.stringToId("entry_barrelShoot");
    public boolean active = false;
    public boolean triggered = false;

    public BarrelState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        super(enemy, machine, priority);
    }
    
    @Override
    public void onAnimationEnd(int animationID) {
        if (entity.isFlying)
            Logger.log("");
        active = true;
        // Restores normal collisions, undoing the ignoreCollisions layer set in onEnter.
        entity.collision.setLayer("enemyLayer");
    }

    @Override
    public void onEvent(int eventID, float value, String data) {
        // Event 8 can restore collisions before the entry clip has ended.
        if (eventID == 8) {
            entity.collision.setLayer("enemyLayer");
        }
        if (eventID == 21) {
            triggered = true;
        }
    }

    @Override
    public void onEnter(AiState previous) {
        active = false;
        if (entity.breakableObjectEntry)
            entity.animation.setAnimation(blankBarrelAnim, false, -1);
        else
            entity.animation.setAnimation(GameUtils.stringToId(entity.entryAnim), false, 1);
        entity.collision.setLayer("ignoreCollisions");
    }

    @Override
    public void onExit(AiState next) {
        entity.faceTowardPlayer();
        triggered = false;
    }

    @Override
    public AiState update() {
        if (entity.breakableObjectEntry) {
            float distance = GeometryUtils.distance(entity.position, GameplayView.levelWorld.getPlayer().position);
            // skipMovement works as a one-shot latch, so the burst clip starts only on the first
            // update inside breakRadius.
            if (distance <= entity.breakRadius && !entity.skipMovement) {
                entity.skipMovement = true;
                if (entity.shootAfterEntry)
                    entity.animation.setAnimation(entryBarrelShootAnim, false, 1);
                else
                    entity.animation.setAnimation(entryBarrelAnim, false, 1);
            }
        }
        return chooseNextState();
    }

    public AiState chooseNextState() {
        // active is tested before triggered, so once the entry clip has ended a pending trigger no
        // longer leads to mode 16.
        if (active) {
            if (entity.dropsBombs)
                return context.getStateForMode(23);
            else
                return context.getStateForMode(1);
        } else if (triggered) {
        return context.getStateForMode(16);
        }
        return null;
    }

}
