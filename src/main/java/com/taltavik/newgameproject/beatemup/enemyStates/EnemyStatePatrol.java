/*
 * Walks an enemy back and forth between two x bounds, or keeps it standing and facing the player
 * when its patrol range is 0. onEnter chooses the walk or stand animation and the bounds, and
 * update stops the enemy when it reaches a bound. onAnimationComplete then sets turnPending, so
 * the next update flips facingDirection and walks the other way. The stopped and turnPending flags
 * carry this exchange between the animation callbacks and update, and checkTransitions hands off
 * to a leash, shoot, melee or charge state.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.Edge;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStatePatrol extends EnemyStateMoveAbstract {

    /**
     * Set by every animation completion; update acts on it to turn around only when patrolRange is
     * nonzero.
     */
    public boolean turnPending;
    /**
     * Makes the stop at a bound happen once: the stand animation and zero speed are applied on the
     * first frame past the bound, not on every frame.
     */
    public boolean stopped;

    /**
     * Assigned only while null on entry, so later entries compare against the edge the enemy stood
     * on when it first entered.
     */
    public Edge patrolEdge;
    public float leftBound = 0;
    public float rightBound = 0;
    /**
     * True when the bounds come from a path edge; it turns off the leash check in
     * checkTransitions.
     */
    public boolean edgeBounded = false;

    public EnemyStatePatrol(EnemyBeatEmUp enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        turnPending = true;
        // With no patrol range the enemy keeps cycling through stand variants, and update never
        // acts on turnPending.
        if (enemy.patrolRange == 0) {
            enemy.animation.setAnimation(enemy.standAnimIds.next(), true, 1);
        }
    }

    @Override
    public void onEnter(EnemyState previousState) {
        stopped = false;
        turnPending = false;
        edgeBounded = false;
        if (enemy.patrolRange == 0) {
            if (enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringToId("weapon_stand"), true, 1);
            } else {
                enemy.animation.setAnimation(enemy.standAnimIds.next(), true, 1);
            }
        } else {
            if (enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringToId("weapon_walk_foward"), true, -1);
            } else {
                enemy.animation.setAnimation(PlatformService.stringToId("walk_foward"), true, -1);
            }
        }
        if (patrolEdge == null) {
            patrolEdge = PolygonMap.getInstance().getClosestPathNode(enemy.position.x, enemy.position.y).edge;
        }
        Edge e = PolygonMap.getInstance().getClosestPathNode(enemy.position.x, enemy.position.y).edge;

        // Patrol along the current edge, otherwise around the spawn point
        if (manager != null && manager.getStateWithFlag(14) != null || isNewEdge(e)) {
            // Edge bounds apply when a flag-14 state exists or the closest edge differs from
            // patrolEdge. Since && binds before ||, a null manager still allows the edge test.
            edgeBounded = true;
            leftBound = e.left;
            rightBound = e.right;
        } else {
            // Example: spawn x 400 and patrolRange 100 give bounds of 300 to 500.
            leftBound = enemy.spawnPoint.x - enemy.patrolRange;
            rightBound = enemy.spawnPoint.x + enemy.patrolRange;
        }
        setTargetSpeed(enemy.facingDirection * enemy.movementSpeed);
    }

    @Override
    public void onExit(EnemyState nextState) {
    }

    @Override
    public EnemyState update() {
        super.update();

        if (enemy.patrolRange == 0) {
            setTargetSpeed(0f);
            enemy.faceTowardPlayer();
        } else {
            // With a parent set, the bounds are recomputed every frame instead of being kept from
            // onEnter.
            if (enemy.parent != null) {
                if (manager != null && manager.getStateWithFlag(14) != null) {
                    edgeBounded = true;
                    Edge e = PolygonMap.getInstance().getClosestPathNode(enemy.position.x, enemy.position.y).edge;
                    leftBound = e.left;
                    rightBound = e.right;
                } else {
                    leftBound = enemy.spawnPoint.x - enemy.patrolRange;
                    rightBound = enemy.spawnPoint.x + enemy.patrolRange;
                }
            }

            // Stops only at or past a bound while still heading outward, judged by the sign of
            // velocity times movingDirection, so walking back inside is not stopped again; being
            // uninitialised or blocked stops the enemy at once.
            if (((enemy.position.x <= this.leftBound && ((enemy.velocity.x * enemy.movingDirection) < 0)) ||
                    (enemy.position.x >= this.rightBound && ((enemy.velocity.x * enemy.movingDirection) > 0))) ||
                    !enemy.isInitialized || !enemy.canMoveForward) {
                if (!stopped) {
                    stopped = true;
                    if (enemy.meleeWeapon != null) {
                        enemy.animation.setAnimation(PlatformService.stringToId("weapon_stand"), false, 1);
                    } else {
                        enemy.animation.setAnimation(enemy.standAnimIds.next(), false, 1);
                    }
                    setTargetSpeed(0);
                }
            }
            if (turnPending) {
                if (enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.stringToId("weapon_walk_foward"), false, -1);
                } else {
                    enemy.animation.setAnimation(PlatformService.stringToId("walk_foward"), false, -1);
                }
                turnPending = false;
                stopped = false;
                // The turn flips facing, restarts the walk at movementSpeed in the new direction
                // and clears stopped for the next bound.
                enemy.facingDirection *= -1;
                setTargetSpeed(enemy.facingDirection * enemy.movementSpeed);
            }
        }

        return checkTransitions();
    }

    @Override
    public void onAnimationEvent(int eventId, float animId, String animName) {

    }

    public EnemyState checkTransitions() {
        // Head back when strayed too far from the spawn point
        if ((enemy.isOnGround || enemy.isFlying) && (Math.abs(enemy.position.x - enemy.spawnPoint.x) > Math.max(10, 1.2f * enemy.patrolRange) && !edgeBounded)) {
            return manager.getStateWithFlag(6);
        }

        // The order sets priority: shooting beats melee and melee beats charge; null keeps the
        // enemy patrolling.
        if (enemy.canAttack(enemy.shootRange, 2)) {
            return manager.getAimOrShootState();
        }
        if (enemy.canAttack(enemy.attackRange, 0)) {
            return enemy.nextAttackState();
        }
        if (enemy.canAttack(enemy.chargeRange, 1)) {
            return enemy.nextChargeState();
        }

        return null;
    }

    /**
     * A null edge never counts as new.
     */
    public final boolean isNewEdge(Edge e) {
        if (e != null) {
            return !e.equals(patrolEdge);
        } else {
            return false;
        }
    }
}
