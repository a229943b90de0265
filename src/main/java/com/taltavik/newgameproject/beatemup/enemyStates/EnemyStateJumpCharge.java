/*
 * Drives an enemy along a node path to a free slot beside the player. It walks along edges, jumps
 * up or drops down between them, and lets rolling enemies roll into the last stretch.
 * recomputePath picks the side, runs the path search, claims the player's slot flags and
 * highlights the nodes. update steers toward path[pathIndex] each frame, advances the index when
 * within 15 units and starts jumps. onAnimationComplete ends the jump and roll phases by resetting
 * canMove, chargeStarted and isRolling, and getNextState picks an attack, charge or other state
 * once reachedEnd is set, or leaves as soon as no path exists.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.Edge;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EdgeBasedPathFinding;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.beatemup.PathFindingNode;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class EnemyStateJumpCharge extends EnemyStateMoveAbstract
{

    /**
     * Shared by every recomputePath call of this state instance.
     */
    public EdgeBasedPathFinding pathFinder = new EdgeBasedPathFinding();
    /**
     * Nodes from the node closest to the enemy to the node closest to the chosen player slot. Null
     * when no side was free or the search returned nothing, and getNextState then leaves the
     * state.
     */
    public ArrayList path;
    /**
     * Index of the node being steered to; recomputePath resets it to 0, and so does reaching the
     * last node.
     */
    public int pathIndex;
    /**
     * Collision polygon of the target node's edge. update rebuilds the path when the grounded
     * enemy stands on a different polygon, unless waitingAbove is set.
     */
    public CollisionPoly pathPoly;
    /**
     * Set when the index runs past the last node. It stops update from setting ground speed and
     * lets getNextState choose an attack.
     */
    public boolean reachedEnd;
    /**
     * Last node reached within 15 units; the next node's edge and polygon are compared with it to
     * decide whether a jump or drop is needed.
     */
    public PathFindingNode lastNode;
    /**
     * True while walking off a ledge toward a close node below. It suppresses path rebuilds until
     * the enemy starts falling (velocity.y > 0).
     */
    public boolean waitingAbove;
    /**
     * Cleared when a jump starts or the enemy falls. While false, reaching a node only records
     * lastNode and returns getNextState without advancing.
     */
    public boolean canMove;
    public boolean chargeStarted;

    public EnemyStateJumpCharge(EnemyBeatEmUp enemyBeatEmUp, EnemyStateManager enemyBeatEmUp1, int state) {
        super(enemyBeatEmUp, enemyBeatEmUp1, state);
    }

    @Override
    public void onEnter(EnemyState previousState) {
        // Starts without a roll, so update uses chargeSpeed and playIdleAnimation is not blocked.
        enemy.isRolling=false;
        chargeStarted=false;
        // Builds the path and claims a slot; with no path, the first update returns the state
        // getNextState gives for a null path.
        recomputePath();
        canMove = true;
        reachedEnd = false;
    }

    @Override
    public EnemyState update() {
        // Rebuilds when the grounded enemy is on a polygon other than the target's, e.g. after
        // being pushed off. This is skipped while waitingAbove because a planned drop still stands
        // on the old polygon.
        if (enemy.isOnGround && this.pathPoly != null) {
            if (!waitingAbove && !this.pathPoly.equals(enemy.belowCollisionPoly)) {
                recomputePath();
            }
        }
        // Default only; overwritten from the target node's x below.
        float moveDirection = -1;

        if (path != null) {
            // pathPoly follows the node being steered to, so the polygon check above compares
            // against it.
            PathFindingNode node = ((PathFindingNode) path.get(pathIndex));
            this.pathPoly = node.edge.collisionPoly;
            float distX = node.position.x - enemy.position.x;
            if (distX > 0) {
                moveDirection = 1;
            } else {
                moveDirection = -1;
            }

            // canMove stays false from a jump's start until the land animation completes in
            // onAnimationComplete.
            if(!canMove){
                moveDirection=0;
            }

            // Stops when the node's x is closer than the current horizontal speed value while
            // airborne or on the final node, or while jump_land plays. Example: 4 units away at
            // velocity.x 6 stops the enemy.
            if (((Utility.absDifference(enemy.position.x, node.position.x) < Math.abs(enemy.velocity.x)) && (!enemy.isOnGround || (pathIndex == path.size() - 1)))
                    || PlatformService.getStringFromId(enemy.animation.currentAnimation).equals("jump_land")) {
                enemy.stop();
                setTargetSpeed(0);
            }

            else {
                // Ground speed is set only before the end: 10 while rolling with rollTimer off,
                // otherwise chargeSpeed, signed by moveDirection.
                if (enemy.isOnGround && !reachedEnd) {
                    if(enemy.isRolling && !enemy.rollTimer.isEnabled()) {
                        setTargetSpeed(moveDirection * 10);
                    }
                    else {
                        setTargetSpeed(moveDirection * this.enemy.chargeSpeed);
                    }
                }
            }
            // Facing follows the movement direction and keeps the old facing when that is zero.
            enemy.facingDirection = Utility.getSignOrDefault(enemy.movingDirection, enemy.facingDirection);
            // After a roll is triggered, movement is frozen until the rollStart animation
            // completes and onAnimationComplete clears chargeStarted.
            if(!chargeStarted) {
                // moveStep(false) moves without the forward collision test the base update uses.
                super.moveStep(false);
            }


            // Grounded after a jump (canMove false): hold still on the land animation until its
            // completion sets canMove. When moving, choose roll start, walk or weapon walk. When
            // stopped, idle unless rolling.
            if (enemy.isOnGround) {
                if(!canMove){
                    setTargetSpeed(0);
                    enemy.stop();
                    if (enemy.meleeWeapon != null) {
                        enemy.animation.setAnimation(Constants.enemyConstants.weaponJumpLand, false, 1);
                    } else {
                        enemy.animation.setAnimation(Constants.enemyConstants.jumpLand, false, 1);
                    }
                }
                else if (enemy.velocity.x > 0) {
                    // A roll starts only when not already rolling and rollTimer is off.
                    if(enemy.isRollingEnemy) {
                        if(!enemy.isRolling && !enemy.rollTimer.isEnabled()) {
                            // playerX holds the enemy's own x. Example: 400 units from the end
                            // node with feet within 6 units of its height starts a roll; at 250 or
                            // 600 units walk plays instead.
                            float playerX=enemy.position.x;
                            // Start rolling only from a suitable distance on the same height as the path's end.
                            if(Utility.absDifference(playerX, ((PathFindingNode) path.get(path.size()-1)).position.x) <= 500 && Utility.absDifference(playerX, ((PathFindingNode) path.get(path.size()-1)).position.x) >= 300 && Utility.absDifference(enemy.position.y + enemy.distanceFromCenterToBottom, ((PathFindingNode) path.get(path.size()-1)).position.y) <= 6) {
                                chargeStarted = true;
                                enemy.isRolling=true;
                                enemy.animation.setAnimation(Constants.enemyConstants.rollStart, false, 1);
                            }
                            else {
                                playIdleAnimation();
                            }

                        }
                        else{
                            playIdleAnimation();
                        }
                    }
                    else if (enemy.meleeWeapon != null) {
                        if (enemy.animation.currentAnimation != Constants.enemyConstants.weaponWalk) {
                            enemy.animation.setAnimation(Constants.enemyConstants.weaponWalk, false, -1);
                        }
                    } else {
                        playIdleAnimation();
                    }
                } else {
                    if(!enemy.isRolling) {
                        if (enemy.meleeWeapon != null) {
                            enemy.animation.setAnimation(Constants.enemyConstants.weaponIdle, false, -1);
                        } else {
                            enemy.animation.setAnimation(Constants.enemyConstants.idle, false, -1);
                        }
                    }
                }
            } else {
                // Falling ends any waitingAbove drop and blocks movement until the land animation
                // completes, showing the in-air loop meanwhile.
                if (enemy.velocity.y > 0) {
                    waitingAbove = false;
                    canMove=false;
                    if (enemy.meleeWeapon != null) {
                        enemy.animation.setAnimation(Constants.enemyConstants.weaponJumpInAir, false, -1);
                    } else {
                        enemy.animation.setAnimation(Constants.enemyConstants.jumpInAir, false, -1);
                    }
                }
            }

            // Arrival uses the enemy's bottom point because node positions lie on edges; within 15
            // units counts as reached.
            if (Utility.distance(new Vector22(enemy.position.x, enemy.position.y + enemy.distanceFromCenterToBottom), node.position) < 15) {


                this.lastNode = node;
                // While a jump has not landed, the node is recorded but the index is not advanced.
                if(!canMove) {return getNextState();}

                node.unhighlight();
                this.pathIndex++;
                // Past the last node: stop and mark the end. A rolling enemy starts rollTimer and
                // rollEnd, whose completion clears isRolling so getNextState can pick an attack.
                if (pathIndex > path.size() - 1) {
                    pathPoly = null;
                    enemy.stop();
                    setTargetSpeed(0);
                    pathIndex = 0;
                    reachedEnd = true;
                    if(enemy.isRolling && !enemy.rollTimer.isEnabled()){
                        enemy.rollTimer.start();
                        enemy.animation.setAnimation(Constants.enemyConstants.rollEnd, false, 1);
                    }

                } else {
                    node = ((PathFindingNode) path.get(pathIndex));
                    Edge edge = node.edge;
                    this.pathPoly = edge.collisionPoly;
                    // A jump or drop is needed only when the next node is on another edge and
                    // either on another polygon or on an edge whose start differs by 10 or more in
                    // y; smaller steps are walked. Smaller y is higher, as jumps set negative
                    // velocity.y.
                    if (node.position.y < enemy.position.y && (lastNode != null) && !node.edge.equals(lastNode.edge) && (!node.edge.collisionPoly.equals(lastNode.edge.collisionPoly) || (Utility.absDifference(edge.startPoint.y, lastNode.edge.startPoint.y) >= 10))) {
                        // Jump up to the next edge.
                        float heightDifference = Utility.absDifference(enemy.position.y + enemy.distanceFromCenterToBottom, node.position.y);
                        canMove = false;

                        float angle = 1;
                        if (node.position.x > enemy.position.x) {
                            angle = 1;
                        } else {
                            angle = -1;
                        }
                        Vector22 jump = null;
                        // moveDirection is reused here as horizontal distance plus 100; a node 200
                        // units away gives 300.
                        moveDirection = Math.abs(node.position.x - enemy.position.x) + 100;
                        float velocityGreatestCommonFactor = 1f;

                        float gravity = 375;
                        // The first argument is at least 375, or the height plus 50 when larger: a
                        // 400-unit climb passes 450, a 100-unit climb passes 375.
                        jump = Utility.getJumpVelocity(Math.max(gravity, heightDifference + 50), moveDirection, velocityGreatestCommonFactor);
                        setTargetSpeed(angle * (jump.x));

                        // A jump.y greater than -Player.jumpSpeed is a weaker upward push, so the
                        // enemy always leaves with at least the player's jump speed upward.
                        if(jump.y > -Player.jumpSpeed ) {
                            enemy.velocity.y = -Player.jumpSpeed;
                        }
                        else {
                            enemy.velocity.y =  jump.y;
                        }

                        if (enemy.meleeWeapon != null) {
                            enemy.animation.setAnimation(Constants.enemyConstants.weaponJumpStart, false, 1);
                        } else {
                            enemy.animation.setAnimation(Constants.enemyConstants.jumpStart, false, 1);
                        }
                    } else if (node.position.y > enemy.position.y && (lastNode != null) && !node.edge.equals(lastNode.edge) && (!node.edge.collisionPoly.equals(lastNode.edge.collisionPoly) || (Utility.absDifference(edge.startPoint.y, lastNode.edge.startPoint.y) >= 10))) {
                        // Drop or jump down to the next edge.
                        float moveDirection1 = -1;
                        if (node.position.x > enemy.position.x) {
                            moveDirection1 = 1;
                        } else {
                            moveDirection1 = -1;
                        }

                        Vector22 jump = null;
                        float distX1 = Utility.absDifference(enemy.position.x, node.position.x);
                        // A node under 200 units away and below the enemy's feet is reached by
                        // walking off the ledge. waitingAbove stops rebuilds until falling starts.
                        if (distX1 < 200 && (node.position.y > (enemy.position.y + enemy.distanceFromCenterToBottom))) {
                            waitingAbove = true;
                        } else {
                            canMove = false;
                            // Otherwise the enemy hops. The first argument is 200 for close nodes
                            // and 250 for farther ones (120 away gives 200, 320 away gives 250),
                            // and the second is the distance plus 50.
                            if (distX1 < 200) {
                                distX1 = 200;
                            } else {
                                distX1 = 250;
                            }
                            float velocityGreatestCommonFactor = 1f;

                            jump = Utility.getJumpVelocity(distX1, Math.abs(node.position.x - enemy.position.x) + 50, velocityGreatestCommonFactor);
                            setTargetSpeed(moveDirection1 * (jump.x));
                            enemy.velocity.y = jump.y;
                            if (enemy.meleeWeapon != null) {
                                enemy.animation.setAnimation(Constants.enemyConstants.weaponJumpStart, false, 1);
                            } else {
                                enemy.animation.setAnimation(Constants.enemyConstants.jumpStart, false, 1);
                            }
                        }
                    } else if (pathIndex > 1 && !enemy.isRolling) { // Command for recalculating new path.
                        // After at least two nodes on the same level, the enemy re-aims at the
                        // player, who may have moved. The old path and index come back if
                        // recomputePath finds nothing, so the enemy keeps going, though those
                        // nodes stay unhighlighted.
                        ArrayList pathCopy = new ArrayList(path);
                        int oldPathIndex = pathIndex;
                        for(int i=0; i<pathCopy.size(); ++i)
                            ((PathFindingNode)pathCopy.get(i)).unhighlight();
                        recomputePath();
                        if(path==null) {
                            path=pathCopy;
                            pathIndex = oldPathIndex;
                        }
                    }
                }
            }

        }
        return getNextState();
    }

    /**
     * Clears the path and rebuilds it only when the enemy stands on a polygon and the player has
     * ground under them; otherwise path stays null. It zeroes targetSpeed and, when grounded,
     * velocity.x, so movement accelerates again from zero.
     */
    public final void recomputePath() {
        setTargetSpeed(0);

        pathIndex = 0;
        path = null;
        pathPoly = null;

        if (enemy.belowCollisionPoly != null) {
            enemy.velocity.x = 0;
            if (ViewGameplay.playerQuery.get().currentGround != null && path == null) {
                PlayerBeatEmUp player = (PlayerBeatEmUp) ViewGameplay.playerQuery.get();
                // dir is the x offset from the player to aim for, and 0 means no side is free. A
                // side is free while its player flag is set, or while this enemy already holds it
                // through its holds*Slot flag.
                float dir = 0;
                // Rolling enemies with rollTimer off aim 150 away using the rolling slot flags,
                // and keep a side they already hold. Others aim 100 away, preferring their own
                // side: an enemy right of the player takes +100 if rightSlotFree, else -100.
                if(enemy.isRollingEnemy && !enemy.rollTimer.isEnabled()){
                    if(  (enemy.position.x > player.position.x && !enemy.holdsRightSlot) || enemy.holdsLeftSlot){
                        if(player.leftRollingSlotFree || enemy.holdsLeftSlot){
                        dir = -150;}
                    }
                    else {
                        if(player.rightRollingSlotFree || enemy.holdsRightSlot){
                        dir = 150;}
                            }
                }
                else if (enemy.position.x > player.position.x) {
                    if (player.rightSlotFree || enemy.holdsRightSlot) {
                        dir = 100;
                    } else if (player.leftSlotFree || enemy.holdsLeftSlot) {
                        dir = -100;
                    }
                } else {
                    if (player.leftSlotFree || enemy.holdsLeftSlot) {
                        dir = -100;
                    } else if (player.rightSlotFree || enemy.holdsRightSlot) {
                        dir = 100;
                    }
                }

                ArrayList aStarPath = new ArrayList();
                // Code for pathfinding.
                if (dir != 0) {
                    // Both ends snap to the closest path nodes: the enemy's position, and the
                    // player's position shifted by dir.
                    PathFindingNode startNode = PolygonMap.getInstance().getClosestPathNode(enemy.position.x, enemy.position.y);
                    PathFindingNode endNode = PolygonMap.getInstance().getClosestPathNode(player.position.x + dir, player.position.y);
                    path = pathFinder.findPath(aStarPath, startNode, endNode);
                }

                // Claim the chosen side of the player.
                if (path != null) {
                    // Claiming clears the player's free flag and sets this enemy's hold flag, so
                    // other enemies take the other side and this one keeps its side on later
                    // rebuilds.
                    if(enemy.isRollingEnemy){
                        if(dir == -150) {
                            player.leftRollingSlotFree = false;
                            enemy.holdsLeftSlot = true;
                        }
                        else if(dir == 150){
                            player.rightRollingSlotFree = false;
                            enemy.holdsRightSlot = true;
                        }
                    }
                    else {
                        if (dir == -100) {
                            player.leftSlotFree = false;
                            enemy.holdsLeftSlot = true;
                        } else if (dir == 100) {
                            player.rightSlotFree = false;
                            enemy.holdsRightSlot = true;
                        }
                    }
                }
                else{
                    Debug.log("");
                }

                // Code for rendering path.
                for(int i=0; i<aStarPath.size(); ++i)
                    ((PathFindingNode)aStarPath.get(i)).highlight();
            }
        }
    }

    @Override
    public void onExit(EnemyState nextState) {
        // Unhighlights every node of the current path.
        if(path!=null) {
            for (int i = 0; i < path.size(); ++i)
                ((PathFindingNode) path.get(i)).unhighlight();
        }
    }

    /**
     * A null path leaves at once for the state with flag 7. At the end and not rolling, it tries
     * shooting (grounded only), then melee (grounded only), then a charge, falling back to flag 5.
     * It returns null while following the path or still rolling.
     */
    public EnemyState getNextState() {
        if(path==null)
            return manager.getStateWithFlag(7);
        if(reachedEnd) {
            if (!enemy.isRolling) {
                if (enemy.canAttack(enemy.shootRange, 2) && enemy.isOnGround) {
                    return manager.getAimOrShootState();
                }
                if (enemy.canAttack(enemy.attackRange, 0)) // enemyAttack
                {
                    if (enemy.isOnGround) {
                        return enemy.nextAttackState();
                    }
                }
                if (enemy.canAttack(enemy.chargeRange, 1)) // EnemyCharge
                {
                    return enemy.nextChargeState();
                }
                return manager.getStateWithFlag(5);
            }
        }
        return null;
    }

    @Override
    public void onAnimationEvent(int eventID, float frameNo, String boneName) {

    }

    @Override
    public void onAnimationComplete(int flags) {
        // Jump start chains into the looped in-air animation, and a finished landing sets canMove.
        // Roll animations are handled only in the branch without a melee weapon: rollStart
        // unfreezes movement into the roll loop and rollEnd clears isRolling.
        if (enemy.meleeWeapon != null) {
            if (flags == com.taltavik.newgameproject.Constants.enemyConstants.weaponJumpStart) {
                enemy.animation.setAnimation(com.taltavik.newgameproject.Constants.enemyConstants.weaponJumpInAir, false, -1);
            }
            else if (flags == com.taltavik.newgameproject.Constants.enemyConstants.weaponJumpLand) {
                canMove = true;
            }
        } else {
            if(flags == Constants.enemyConstants.rollStart){
                chargeStarted=false;
                enemy.animation.setAnimation(com.taltavik.newgameproject.Constants.enemyConstants.roll, false, -1);
            }
            else if(flags == Constants.enemyConstants.rollEnd){
                enemy.isRolling = false;
            }
            else if (flags == Constants.enemyConstants.jumpStart) {
                enemy.animation.setAnimation(com.taltavik.newgameproject.Constants.enemyConstants.jumpInAir, false, -1);
            } else if (flags == Constants.enemyConstants.jumpLand) {
                canMove = true;
            }
        }
    }

    /**
     * Loops the walk animation, restarting it only when it is not already current, and does
     * nothing while rolling.
     */
    public final void playIdleAnimation() {
        if(!enemy.isRolling) {
            if (enemy.animation.currentAnimation != Constants.enemyConstants.walk) {
                enemy.animation.setAnimation(Constants.enemyConstants.walk, false, -1);
            }
        }
    }
}
