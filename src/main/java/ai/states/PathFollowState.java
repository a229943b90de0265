/*
 * Moves an enemy along a NavNode path to a slot beside the player. resetPath picks an offset of
 * ±100 from the player, or ±150 for rolling enemies whose roll cooldown is idle. It searches a
 * path between the nearest cameras to the enemy and to that target, and claims the matching slot
 * flags on the player. update walks toward path[pathIndex], drives the animations, advances within
 * 15 units of a node, and launches jumps between different bodies. canAdvance stays false from a
 * jump until its landing animation ends. chooseNextState returns mode 7 without a path, and an
 * attack, charge or mode 5 state after the final node.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.NavNode;
import app.booster.PathFinder;
import app.booster.PlayerCharacter;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import collision.PolygonCollider;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConstants.BruteStateIds;
import debug.Logger;
import util.GameUtils;
import app.collections.ObjectList;

public class PathFollowState extends MovementState {
    /**
     * Index of the node being approached. It returns to 0 when a path is rebuilt or the end is
     * reached.
     */
    public int pathIndex;
    /**
     * Last node reached. Its body is compared with the next node's body to decide whether a jump
     * is needed.
     */
    public NavNode lastNode;
    /**
     * Collider of the target node. When the entity is grounded on a different polygon, update
     * rebuilds the path.
     */
    public PolygonCollider currentPoly;
    /**
     * waiting is set when a lower node is close enough to walk off toward, and cleared once
     * falling starts; it also suppresses rebuilding the path. canAdvance is false from a launch or
     * fall until the landing animation ends, which also zeroes the walk direction.
     */
    public boolean waiting, canAdvance;
    public PathFinder pathFinder=new PathFinder();
    public ObjectList path;
    /**
     * Set when the final node is reached. It blocks new speeds in update and lets chooseNextState
     * leave the state.
     */
    public boolean landed;
    /**
     * True from the start of a roll until the roll start animation ends. moveStep is skipped
     * meanwhile, so the entity does not move during that animation.
     */
    public boolean rollingUp;

    public PathFollowState(SkeletonEnemy context, AnimationStateMachine entity, int id) {
        super(context, entity, id);

    }

    public void onAnimationEnd(int animId) {
        // Armed entities use the weapon jump animations only, so roll animations are ignored.
        if (this.entity.heldWeapon != null) {
            if (animId == BruteStateIds.weaponJumpStartId) {
                this.entity.animation.onStateChanged(BruteStateIds.weaponJumpInAirId, false, -1);
            } else if (animId == BruteStateIds.weaponJumpLandId) {
                canAdvance = true;
            }
            return;
        }

        // The end of the roll start resumes movement and loops the roll. The end of the roll
        // clears isRolling, and the end of the jump landing re-enables advancing.
        if (animId == BruteStateIds.rollStartId) {
            rollingUp = false;
            this.entity.animation.onStateChanged(BruteStateIds.rollLoopId, false, -1);
        } else if (animId == BruteStateIds.rollEndId) {
            this.entity.isRolling = false;
        } else if (animId == BruteStateIds.jumpStartId) {
            this.entity.animation.onStateChanged(BruteStateIds.jumpInAirId, false, -1);
        } else if (animId == BruteStateIds.jumpLandId) {
            canAdvance = true;
        }
    }

    public void onEvent(int animId, float frame, String eventName) {

    }

    public void onEnter(AiState prevState) {
        this.entity.isRolling = false;
        rollingUp = false;
        // resetPath runs first because it sets targetSpeed and the path state; canAdvance and
        // landed are then reset for a fresh walk.
        resetPath();
        canAdvance = true;
        landed = false;
    }

    public void onExit(AiState nextState) {
        // Clears the selection marks that resetPath put on the path's nodes.
        if (path != null) {
            for (int i = 0; i < path.count(); i++) {
                ((NavNode) path.get(i)).deselect();
            }
        }
    }

    public AiState update() {
        // The path is rebuilt when the entity stands on a polygon other than the target node's
        // collider, unless it is waiting to walk off a ledge.
        if ((this.entity.isOnGround && this.currentPoly != null) && !waiting && !this.currentPoly.equals(this.entity.belowCollisionPoly)) {
            resetPath();
        }
        if (path != null) {
            NavNode temp = (NavNode) path.get(pathIndex);
            currentPoly = temp.body.collider;
            // Walk direction toward the node. It is 0 while a jump is unresolved, so the grounded
            // branch below sets a speed of 0.
            float direction = temp.position.x > this.entity.position.x ? 1f : -1;
            if (!canAdvance) direction = 0;

            float distance = GeometryUtils.gapBetween(this.entity.position.x, temp.position.x);

            // Stops when the node is closer than one frame's speed and the entity is airborne or
            // at the last node, or while jump_land plays. For example, velocity.x 12 with the node
            // 8 away stops the entity.
            if ((distance < Math.abs(this.entity.velocity.x) && (!this.entity.isOnGround || pathIndex == path.count() - 1))
                    || GameUtils.getAnimName(this.entity.animation.width).equals("jump_land")) {
                this.entity.stop();
                this.setTargetSpeed(0.0f);
            } else if (this.entity.isOnGround && !landed) {
                if(this.entity.isRolling && !this.entity.rollCooldown.isRunning()){
                    setTargetSpeed(direction * 10);
                }else this.setTargetSpeed(direction * this.entity.chargeSpeed);

            }

            // Facing follows movingDirection, so the sprite turns whenever setTargetSpeed changes
            // direction.
            this.entity.facingDirection = GeometryUtils.signOrDefault(this.entity.movingDirection, this.entity.facingDirection);

            if (!rollingUp) this.moveStep(false);


            if (this.entity.isOnGround) {
                // Grounded with canAdvance false means a jump or fall has just ended. The landing
                // animation plays, and its end sets canAdvance again.
                if (!canAdvance) {
                    this.setTargetSpeed(0);
                    this.entity.stop();
                    if (this.entity.heldWeapon != null) {
                        this.entity.animation.onStateChanged(BruteStateIds.weaponJumpLandId, false, 1);
                    } else {
                        this.entity.animation.onStateChanged(BruteStateIds.jumpLandId, false, 1);
                    }
                } else if (this.entity.velocity.x > 0) {
                    // A rolling enemy starts a roll only when the final node is 300 to 500 units
                    // away horizontally and within 6 units of the entity's feet vertically.
                    // Otherwise it plays the charge animation.
                    if (this.entity.isRollingEnemy) {
                        if (!this.entity.isRolling && !this.entity.rollCooldown.isRunning()) {
                            float dx = GeometryUtils.gapBetween(this.entity.position.x, ((NavNode) path.get(path.count() - 1)).position.x);
                            float dy = GeometryUtils.gapBetween(this.entity.position.y + this.entity.distanceFromCenterToBottom,
                                    ((NavNode) path.get(path.count() - 1)).position.y);

                            if (dx <= 500 && dx >= 300 && dy <= 6) {
                                rollingUp = true;
                                this.entity.isRolling = true;
                                this.entity.animation.onStateChanged(BruteStateIds.rollStartId, false, 1);

                            } else {
                                playIdleAnimation();
                            }
                        } else {
                            playIdleAnimation();
                        }
                    } else if (this.entity.heldWeapon != null) {
                        if (this.entity.animation.width != BruteStateIds.weaponChargeId) {
                            this.entity.animation.onStateChanged(BruteStateIds.weaponChargeId, false, -1);
                        }
                    } else {
                        playIdleAnimation();
                    }
                } else if (!this.entity.isRolling) {

                    if (this.entity.heldWeapon != null) {
                        this.entity.animation.onStateChanged(BruteStateIds.weaponStand1Id, false, -1);
                    } else {
                        this.entity.animation.onStateChanged(BruteStateIds.stand1Id, false, -1);
                    }
                }
            } else if (this.entity.velocity.y > 0) {
                waiting = false;
                canAdvance = false;

                if (this.entity.heldWeapon != null) {
                    this.entity.animation.onStateChanged(BruteStateIds.weaponJumpInAirId, false, -1);
                } else {
                    this.entity.animation.onStateChanged(BruteStateIds.jumpInAirId, false, -1);
                }
            }

            // Reached is measured from the feet (y plus distanceFromCenterToBottom) to the node,
            // with a radius of 15.
            if (GeometryUtils.distance(new Vector22(this.entity.position.x,
                    this.entity.position.y + this.entity.distanceFromCenterToBottom), temp.position) < 15.0f) {
                lastNode = temp;
                if (canAdvance) {
                    temp.deselect();
                    pathIndex++;

                    // Past the last node: stop, mark landed, and for a rolling entity start the
                    // roll end and the roll cooldown.
                    if (pathIndex > path.count() - 1) {
                        currentPoly = null;
                        this.entity.stop();
                        this.setTargetSpeed(0.0f);
                        pathIndex = 0;
                        landed = true;

                        if (this.entity.isRolling && !this.entity.rollCooldown.isRunning()) {
                            this.entity.rollCooldown.restart();
                            this.entity.animation.onStateChanged(BruteStateIds.rollEndId, false, 1);
                        }
                    } else {
                        temp = (NavNode) path.get(pathIndex);
                        currentPoly = temp.body.collider;
                        // Despite the name, this holds the feet's y position.
                        float jumpHeight = this.entity.position.y + this.entity.distanceFromCenterToBottom;
                        float diff = GeometryUtils.gapBetween(temp.body.startPoint.y, lastNode.body.startPoint.y);

                        // The next node is higher (smaller y) on another body, with a different
                        // collider or body start points at least 10 apart: jump up. The height is
                        // max(375, rise + 50). For example, feet at 600 and node at 450 give 150 +
                        // 50 = 200, so 375 is used. The horizontal reach is the gap plus 100.
                        if (temp.position.y < this.entity.position.y && lastNode != null
                                && !temp.body.equals(lastNode.body)
                                && (!temp.body.collider.equals(lastNode.body.collider) || diff >= 10f)) {

                            canAdvance = false;
                            direction = temp.position.x > this.entity.position.x ? 1f : -1f;
                            Vector22 vel = GeometryUtils.launchVelocity(Math.max(375.0f, GeometryUtils.gapBetween(jumpHeight, temp.position.y) + 50.0f),
                                    Math.abs(temp.position.x - this.entity.position.x) + 100.0f, 1f);

                            this.setTargetSpeed(direction * vel.x);

                            // The upward launch is never weaker than ChildEntity.maxJumpSpeed; a
                            // stronger computed vel.y is kept.
                            if (vel.y > -ChildEntity.maxJumpSpeed) {
                                this.entity.velocity.y = -ChildEntity.maxJumpSpeed;
                            } else {
                                this.entity.velocity.y = vel.y;
                            }

                            if (this.entity.heldWeapon != null) {
                                this.entity.animation.onStateChanged(BruteStateIds.weaponJumpStartId, false, 1);
                            } else {
                                this.entity.animation.onStateChanged(BruteStateIds.jumpStartId, false, 1);
                            }
                        } else if (temp.position.y > this.entity.position.y && lastNode != null
                                && !temp.body.equals(lastNode.body)
                                && (!temp.body.collider.equals(lastNode.body.collider) || diff >= 10f)) {
                            direction = temp.position.x > this.entity.position.x ? 1f : -1f;
                            distance = GeometryUtils.gapBetween(this.entity.position.x, temp.position.x);

                            if (distance < 200.0f && temp.position.y > jumpHeight) {
                                waiting = true;
                            } else {
                                canAdvance = false;

                                float dy = 250.0f;
                                if (distance < 200.0f) {
                                    dy = 200.0f;
                                }

                                Vector22 vel = GeometryUtils.launchVelocity(dy,
                                        Math.abs(temp.position.x - this.entity.position.x) + 50.0f, 1f);
                                this.setTargetSpeed(direction * vel.x);
                                this.entity.velocity.y = vel.y;

                                if (this.entity.heldWeapon != null) {
                                    this.entity.animation.onStateChanged(BruteStateIds.weaponJumpStartId, false, 1);
                                } else {
                                    this.entity.animation.onStateChanged(BruteStateIds.jumpStartId, false, 1);
                                }
                            }
                        } else if (pathIndex > 1 && !this.entity.isRolling) {
                            ObjectList temList = new ObjectList(path);
                            int pIndex = pathIndex;

                            for (int i = 0; i < temList.count(); i++) {
                                ((NavNode) temList.get(i)).deselect();
                            }

                            resetPath();
                            if (path == null) {
                                path = temList;
                                pathIndex = pIndex;
                            }
                        }
                    }
                }
            }
        }

        return this.chooseNextState();
    }

    /**
     * Clears the path, then plans only when the entity stands on a polygon and the player has a
     * collision polygon.
     */
    public final void resetPath() {
        this.setTargetSpeed(0.0f);
        pathIndex = 0;
        path = null;
        currentPoly = null;

        if (this.entity.belowCollisionPoly != null) {
            this.entity.velocity.x = 0;
            if (GameplayView.levelWorld.getPlayer().collisionPoly != null) {
                if (path == null) {

                    PlayerCharacter player = (PlayerCharacter) GameplayView.levelWorld.getPlayer();

                    // horizontal offset from the player used as the path target
                    float dx = 0;
                    // Rolling enemies take the left rolling slot if they are right of the player
                    // and don't hold the right one, or if they already hold the left one;
                    // otherwise they take the right. Other enemies prefer the side they are on and
                    // fall back to the other. With no slot available, dx stays 0.
                    if (this.entity.isRollingEnemy && !this.entity.rollCooldown.isRunning()) {
                        if ((this.entity.position.x > player.position.x && !this.entity.holdsRightSlot) || this.entity.holdsLeftSlot) {
                            if (player.leftRollingSlotFree || this.entity.holdsLeftSlot) {
                                dx = -150;
                            }
                        } else {
                            if (player.rightRollingSlotFree || this.entity.holdsRightSlot) {
                                dx = 150;
                            }
                        }
                    } else if (this.entity.position.x > player.position.x) {
                        if (player.rightSlotFree || this.entity.holdsRightSlot) {
                            dx = 100;
                        } else if (player.leftSlotFree || this.entity.holdsLeftSlot) {
                            dx = -100;
                        }
                    } else {
                        if (player.leftSlotFree || this.entity.holdsLeftSlot) {
                            dx = -100;
                        } else if (player.rightSlotFree || this.entity.holdsRightSlot) {
                            dx = 100;
                        }
                    }

                    // This local list, which shadows the field, is handed to findPath. The field
                    // takes the returned path, and the loop below selects the nodes in the local
                    // list.
                    ObjectList path = new ObjectList();
                    // With no free slot there is no search, so path stays null and chooseNextState
                    // returns mode 7. For example, an entity at x 900 with the player at 700 and
                    // the right slot free targets x 800.
                    if (dx != 0) {
                        this.path = pathFinder.findPath(path,
                                GameScene.getInstance().findNearestCamera(this.entity.position.x, this.entity.position.y),
                                GameScene.getInstance().findNearestCamera(player.position.x + dx, player.position.y));
                    }

                    // The slot is claimed only when a path was found, marking it taken on the
                    // player and held by this entity.
                    if (this.path != null) {
                        if (this.entity.isRollingEnemy) {
                            if (dx == -150) {
                                player.leftRollingSlotFree = false;
                                this.entity.holdsLeftSlot = true;
                            } else if (dx == 150) {
                                player.rightRollingSlotFree = false;
                                this.entity.holdsRightSlot = true;
                            }
                        } else {
                            if (dx == -100) {
                                player.leftSlotFree = false;
                                this.entity.holdsLeftSlot = true;
                            } else if (dx == 100) {
                                player.rightSlotFree = false;
                                this.entity.holdsRightSlot = true;
                            }
                        }

                    } else {
                        Logger.logWarning("");
                    }

                    for (int i = 0; i < path.count(); i++) {
                        ((NavNode) path.get(i)).select();
                    }
                }
            }
        }
    }

    public AiState chooseNextState() {
        // Failing to plan a path sends the entity straight to mode 7.
        if (path == null) {
            return this.context.getStateForMode(7);
        }

        // Once the final node is reached and no roll is running: shoot range (canAttack type 2)
        // returns the context's active state; melee range returns the next attack; charge range
        // returns the next charge, without requiring ground; otherwise mode 5.
        if (landed && !this.entity.isRolling) {

            if (this.entity.canAttack(this.entity.shootRange, 2) && this.entity.isOnGround) {
                return context.getActiveState();
            }

            if (this.entity.canAttack(this.entity.attackRange, 0) && this.entity.isOnGround) {
                return this.entity.nextAttackState();
            } else if (this.entity.canAttack(this.entity.chargeRange, 1)) {
                return this.entity.nextChargeState();
            } else {
                return this.context.getStateForMode(5);
            }

        }

        return null;
    }

    public final void playIdleAnimation() {
        if (!this.entity.isRolling) {
            // The charge animation is started only when it is not already playing, so it is not
            // restarted every frame. Nothing changes while rolling.
            if (this.entity.animation.width != BruteStateIds.chargeId) {

                this.entity.animation.onStateChanged(BruteStateIds.chargeId, false, -1);
            }
        }
    }
}
