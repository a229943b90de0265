/*
 * Implements a pooled player beam bullet that stays attached to its owner's gun and stretches
 * toward the edge of the zoomed view. Each frame, updateBullet moves the start point to a gun bone
 * and points targetPoint at the view edge. It then pulls targetPoint back to the nearest solid
 * terrain polygon or living enemy that the beam's four-corner collider touches, and rebuilds that
 * collider from position and targetPoint. draw tiles animation frames from position to targetPoint
 * and drives an impact VFX that shares the targetPoint vector. When shooting stops, stopLaser
 * plays the end animation; when that finishes, the beam is parked and unlinked from its gun, and
 * onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

/**
 * Relies on Bullet for position, rotation, ownerPlayer, collision and the remove flags. The
 * scratch vectors below are allocated once in the constructor and reused by each pooled instance.
 */
public class Laser extends Bullet {
    /**
     * Shared by every Laser. It is loaded from CSV on the first setUp and disposed by
     * _deallocateStatic.
     */
    public static ConfigrationAttributes config;
    /**
     * Source of Laser instances. generate returns null when obtain yields nothing, and onDestroy
     * releases instances back into it.
     */
    public static ObjectPool pool = null;
    /**
     * Back-reference to the owning gun. unlinkGun clears the gun's laser field for gun ids 5 and 6
     * before this is nulled.
     */
    public Gun gun = null;
    /**
     * Each animation has state 0 as the looping beam and state 1 as the end frames. setUp and
     * reuse pick one by the primary flag and use the Alt ones when the data is critical.
     */
    public FrameAnimation primaryAnim, secondaryAnim, primaryAltAnim, secondaryAltAnim;
    /**
     * Far end of the beam. vfx.position is set to this same object, so moving it also moves the
     * impact effect.
     */
    public Vector22 targetPoint;
    /**
     * Sideways jitter applied to the muzzle point in the gun-bone path of updatePosition.
     * updateBullet flips it between 4 and -4 every third frame.
     */
    public float offset;
    /**
     * frameCounter drives that flip and wraps after 1000. lastRotation is the int rotation saved
     * at setUp or reuse, which draw compares with the player's current shoot rotation.
     */
    public int frameCounter, lastRotation;
    /**
     * Impact effect placed at the far end. draw registers it with manager index 1 unless the beam
     * is extended.
     */
    public AdditiveVFX vfx;

    /**
     * Set in draw when targetPoint still equals edgePoint after extendLaser. An extended beam is
     * drawn 200 longer and keeps its impact VFX off.
     */
    public boolean extended;
    /**
     * Scratch result of computeEdgePoint, returned by reference for axis rotations. Any caller
     * that keeps it sees later writes by computeEdgePoint or extendLaser.
     */
    public Vector22 edgePoint;

    /**
     * rayOrigin, rayEnd and the three corners are scratch vectors for the diagonal edge search in
     * computeEdgePoint.
     */
    public Vector22 rayOrigin;

    public Vector22 rayEnd;

    public Vector22 cornerA;

    public Vector22 cornerB;

    public Vector22 cornerC;
    /**
     * Suppresses drawing after the aim changes. setUp gives it a 3-second target time.
     */
    public Timer aimChangeTimer;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating = false;

    /**
     * tmpStart and tmpEnd hold copies of position and targetPoint for the line test in
     * checkDestroyedEntity.
     */
    public Vector22 tmpStart = new Vector22();

    public Vector22 tmpEnd = new Vector22();

    /**
     * Deallocates every pooled Laser in every pool group, empties the groups and disposes the
     * pool, then nulls both statics.
     */
    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;

        if (pool != null) {
            // valuesArray gives one ArrayList per pool key. Null slots inside a group are skipped.
            Object[] poolObjects = pool.poolMap.valuesArray();
            for (int j = 0; j < pool.poolMap.size(); j++) {
                ArrayList poolGroup = (ArrayList) poolObjects[j];
                int i = 0;
                while (i < poolGroup.size()) {
                    if (poolGroup.get(i) != null) ((Laser) poolGroup.get(i))._deallocateClass();
                    i++;
                }
                poolGroup.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Registers the class with the pool registry and resets both statics. config then loads again
     * lazily on the next setUp.
     */
    public static void _initStatic() {
        registerPoolClass(pool, Laser.class);
        config = null;
        pool = null;
    }

    /**
     * Builds all four animation sets once per pooled instance, so setUp only has to pick one.
     * loadLaserFrames runs before any BitmapCacher frame array is read here.
     */
    public Laser() {
        super(120, 1);
        BitmapCacher.loadLaserFrames();
        primaryAnim = new FrameAnimation(this);
        primaryAnim.addAnimation(BitmapCacher.thunderLaserFrames, 100);
        primaryAnim.addAnimation(BitmapCacher.thunderLaserEndFrames, 25);

        secondaryAnim = new FrameAnimation(this);
        secondaryAnim.addAnimation(BitmapCacher.laserFrames, 100);
        secondaryAnim.addAnimation(BitmapCacher.laserEndFrames, 25);

        primaryAltAnim = new FrameAnimation(this);
        primaryAltAnim.addAnimation(BitmapCacher.thunderLaserChaserFrames, 100);
        primaryAltAnim.addAnimation(BitmapCacher.thunderLaserChaserEndFrames, 25);

        secondaryAltAnim = new FrameAnimation(this);
        secondaryAltAnim.addAnimation(BitmapCacher.laserChaserFrames, 100);
        secondaryAltAnim.addAnimation(BitmapCacher.laserChaserEndFrames, 25);

        edgePoint = new Vector22();

        rayOrigin = new Vector22();
        rayEnd = new Vector22();
        cornerA = new Vector22();
        cornerB = new Vector22();
        cornerC = new Vector22();
        // Starts with a zero target time. setUp sets the real 3-second target.
        aimChangeTimer = new Timer(0.0f);
        doesShockDamage = true;

    }


    /**
     * Get a Laser from the pool, initialize and activate it.
     */
    public static Laser generate(BulletData data, boolean isPrimary) {
        Debug.log(":::: LASER GENERATE ::::");
        // After logging, returns null when the pool has no free Laser, so callers must handle a
        // null result.
        Laser obj = (Laser) pool.obtain(Laser.class);
        if (obj == null) {
            Bullet.logPoolEmpty("Laser");
            return null;
        }
        // setUp builds the collider and bounds before the entity is registered with the entity and
        // collision lists.
        obj.setUp(data, isPrimary);

        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), obj, null);
        return obj;
    }

    /**
     * Loads the laser configuration
     */
    private void loadConfig() {
        // Only the first call reads the CSV. Later lasers reuse the same attributes.
        if (config == null) config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/laser.csv");
    }

    /**
     * Left empty because updatePosition re-reads the beam's start from the owner's gun bones every
     * frame instead of moving it by velocity.
     */
    @Override
    public void inheritOwnerVelocity() {
    }

    /**
     * Sets up the laser with new data
     */
    public void setUp(BulletData data, boolean primary) {
        // Primary beams use the thunder frame sets and secondary beams the plain laser sets.
        // Critical data switches each to its chaser variant.
        if (primary) {
            if (data.isCritical) {
                animation = primaryAltAnim;
            } else {
                animation = primaryAnim;
            }
        } else {
            if (data.isCritical) {
                animation = secondaryAltAnim;
            } else {
                animation = secondaryAnim;
            }
        }

        // The bone lookup only applies when the chosen animation is Spine based.
        if (animation.spineSkeleton != null) {
            bone = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }

        animation.setAnimation(0, true, -1);
        animation.update();
        // Creates a fresh four-point collider. updateCollision places its corners once targetPoint
        // exists.
        collision = new CollisionPoly("laserCollider", new float[]{position.x, position.y, position.z}, new float[4][2], left, right, top, bottom, null);
        // A huge HP keeps onExpire from removing the beam through damage.
        currentHP = Float.MAX_VALUE;
        maxHP = Float.MAX_VALUE;
        loadConfig();
        applyConfig(config);
        updateObjectBounds();

        PolygonMap.getInstance().grid.add(this);
        // draw and getBeamThicknessScale read scoreValue to tell a primary beam from a secondary
        // one.
        if (primary) {
            scoreValue = 6;

        } else {
            scoreValue = 5;
        }
        // Start value of the jitter, which updateBullet flips in sign every third frame.
        offset = 4;
        vfx = new AdditiveVFX();
        // Index 1 matches the manager index that draw passes to AdditiveObjectManager.addSpineVFX.
        vfx.VFXManagerIndex = 1;
        vfx.setScale(0.35f);
        animation.setAnimation(0, true, -1);
        initialize();
        aimChangeTimer.setTargetTime(Timer.secondsToFrames(3.0f));
        applyInitData(data);
        // HP is set again after applyInitData, so the beam still cannot expire through damage
        // whatever the data holds.
        currentHP = Float.MAX_VALUE;
        maxHP = Float.MAX_VALUE;
        movementSpeed = config.speed;
        // targetPoint must exist before setTargetToEdge and updateCollision, which write and read
        // it.
        targetPoint = new Vector22();
        setTargetToEdge(rotation);
        animation.setAnimation(0, true, -1);
        // Picks a random row of the frame grid. draw reads frames as grid[currentState][height].
        animation.height = PlatformService.randomInt(0, animation.grid[0].length);
        updateCollision();
        hitObjectMap.clear();
        updateObjectBounds();
        collision.setCollisionType("playerBullet");
        PolygonMap.getInstance().grid.add(this);
        // Set VFX

        vfx.turnOffSpineVFXCreation();
        int skinId;
        // The impact skin follows the critical state.
        if (isCritical) {
            skinId = data.criticalImpactVFX.spineId;
        } else {
            skinId = data.impactVFX.spineId;
        }
        vfx.animation.setAnimation(skinId, false, -1);

        // Stored so draw can detect a later change of the player's shoot rotation.
        lastRotation = (int) rotation;
        applyRuntimeData(data);
        // One update runs now so position, targetPoint and the collider are valid before the first
        // draw.
        updateBullet();
    }

    @Override
    public Vector22 getDrawPosition() {
        // The draw position is the beam's far end. Before setUp creates targetPoint, it falls back
        // to position.
        if (targetPoint == null) return position;
        return targetPoint;
    }

    /**
     * Plays the laser's end animation and stops its collisions.
     */
    public void stopLaser() {
        // State 1 is the end animation. updateBullet calls this on every frame after the trigger
        // is released, and the guard keeps those repeated calls from restarting the animation.
        if (animation.currentState != 1) {
            if (ownerPlayer.muzzleVfx != null) {
                ownerPlayer.muzzleVfx.setRemove(true);
            }
            // Plays once, without looping. animationStateComplete(1) then removes the beam.
            animation.setAnimation(1, false, 1);
            // The beam stops hitting anything while its end animation plays.
            collision.setCollisionType("ignoreCollisions");

        }
    }

    /**
     * Updates the laser's position, rotation and end point each frame
     * and stops it once the player no longer shoots.
     */
    @Override
    public void updateBullet() {
        animation.update();
        // Empties last frame's contacts before the new scan.
        clearCollisions();
        frameCounter++;
        // Example: frames 3, 6 and 9 flip offset from 4 to -4 and back. After 1000 the counter
        // restarts at 0, which also flips it.
        if (frameCounter > 1000) frameCounter = 0;
        if (frameCounter % 3 == 0) offset = offset * -1;

        // Position must be updated before setTargetToEdge and computeEdgePoint, which both measure
        // from it.
        updatePosition();
        // The beam only lives while the trigger is held and shooting is not blocked.
        if (ownerPlayer.isShootHeld() && !ownerPlayer.isShootingBlocked()) {
            rotation = ownerPlayer.getShootRotation();

            // Any change of aim turns aimChangeTimer back on. draw skips the beam while the timer is
            // active, and the check below switches it off once hasElapsed(1.0f) is true.
            if (oldRotation != rotation) {
                aimChangeTimer.activate();
            }

            if (aimChangeTimer.hasElapsed(1.0f)) {
                aimChangeTimer.deactivate();
            }
            if (vfx != null) {
                // Keeps the effect's rotation 90 degrees from the beam rotation.
                vfx.rotation = rotation + 90;
            }
            // Resets the far end to the view edge and stretches the collider over the whole path.
            // The scans below then see everything the unobstructed beam touches.
            setTargetToEdge(rotation);
            updateCollision();
            isSpawned = false;
            CombatEntity enemy = null;
            float minDistance = Float.MAX_VALUE;
            // First scan: among the game objects in this beam's grid cells, keep the living one
            // whose collision touches the beam and that is nearest the player. Every visited
            // object's contacts are cleared along the way.
            for (int i = 0; i < cellID.length; i++) {
                DictionaryKeyValue dictionary = PolygonMap.getInstance().grid.getCell(cellID[i]).getGameObjects();
                Iterator iter = dictionary.keys();
                while (iter.hasNext()) {
                    CombatEntity gameObject = (CombatEntity) dictionary.get(iter.next());
                    gameObject.clearCollisions();
                    if (gameObject.collision == null) {
                        if (Debug.enabled)
                            DebugScreenDisplay.addMessage("enemy.collision was null for " + gameObject, 1000);
                    }

                    // Objects with no collision or no HP left are skipped.
                    if (gameObject.collision != null && gameObject.collision.isColliding(collision)) {
                        if (gameObject.currentHP > 0) {
                            float d = Utility.distance(ownerPlayer.position, gameObject.position);
                            if (minDistance > d) {
                                minDistance = d;
                                enemy = gameObject;
                            }
                        }
                    }
                }
            }

            // Second scan: start from the view edge and shorten to the closest solid terrain
            // polygon. For axis rotations, target is edgePoint itself.
            Vector22 target = computeEdgePoint(rotation);
            float targetDist = Float.MAX_VALUE;

            for (int i = 0; i < cellID.length; i++) {
                if (PolygonMap.getInstance().grid.hasCell(cellID[i])) {
                    DictionaryKeyValue dictionary = PolygonMap.getInstance().grid.getCell(cellID[i]).getCollisionPolys();
                    Iterator iter = dictionary.keys();
                    while (iter.hasNext()) {
                        CollisionPoly bomb = (CollisionPoly) dictionary.get(iter.next());

                        // Pass-through polygons never stop the beam.
                        if (bomb.isColliding(collision) && !bomb.isPassThrough) {
                            Vector22 nearest = new Vector22();
                            float tmpDist = 0;
                            // For axis-aligned beams, only the coordinate along the beam is filled
                            // in nearest and the other is left as created. That is enough, because
                            // setTargetPoint reads only that coordinate for these rotations.
                            if (rotation == 0 || rotation == 180) {
                                nearest.x = Utility.closestValue(bomb.getXsAtY(position.y), position.x);
                                tmpDist = Math.abs(position.x - nearest.x);
                            } else {
                                if (rotation == 90 || rotation == 270) {
                                    nearest.y = Utility.closestValue(bomb.getYsAtX(position.x), position.y);
                                    tmpDist = Math.abs(position.y - nearest.y);
                                } else {
                                    // Diagonal beams use the intersection points between the
                                    // terrain polygon and the beam polygon, keeping the one
                                    // nearest the muzzle.
                                    ArrayList intersectionPoints = bomb.getIntersectionPoints(collision.polygon);

                                    Iterator it = intersectionPoints.iterator();
                                    Vector22 nearestPoint = new Vector22();
                                    float dist = Float.MAX_VALUE;
                                    while (it.hasNext()) {
                                        Vector22 pt = (Vector22) it.next();
                                        float d = Utility.pointDistance(position, pt);
                                        if (d < dist) {
                                            nearestPoint.assign(pt);
                                            dist = d;
                                        }
                                    }
                                    nearest.assign(nearestPoint);
                                    tmpDist = dist;
                                }
                            }
                            // Squaring keeps the order of non-negative distances, so the
                            // comparison still picks the nearest hit.
                            tmpDist *= tmpDist;
                            if (targetDist > tmpDist) {
                                target = nearest;
                                targetDist = tmpDist;
                            }

                        }
                    }
                }

            }
            // An enemy point closer to the player than the terrain or edge target replaces it.
            Vector22 target2 = resolveTarget(enemy, target);
            setTargetPoint(target2);
            // Shares the vector, so later edits to targetPoint, as in checkDestroyedEntity, move
            // the effect too.
            vfx.position = targetPoint;


        } else {
            // Not shooting: flag the beam for removal and start the end animation.
            isRemoved = true;
            stopLaser();
        }


        // The collider is rebuilt again here so it spans to the final targetPoint chosen this
        // frame.
        vfx.update();
        updateCollision();
    }

    /**
     * Changes hitboxes depending on laser's length/target point
     */
    @Override
    public void updateCollision() {
        // Builds a quad anchored at position. Corners 0 and 1 sit at ±30 along (cos r, sin r)
        // around the muzzle, and corners 3 and 2 sit at the same offsets around targetPoint, so
        // 0,1,2,3 walks around the quad. (cos r, sin r) is perpendicular to the (sin r, -cos r)
        // direction that computeEdgePoint uses for diagonal rays.
        collision.polygon.coords[0] = position.x;
        collision.polygon.coords[1] = position.y;
        collision.polygon.localPoints[0].x = -30f * Utility.cos(rotation);
        collision.polygon.localPoints[0].y = -30f * Utility.sin(rotation);

        collision.polygon.localPoints[1].x = 30f * Utility.cos(rotation);
        collision.polygon.localPoints[1].y = 30f * Utility.sin(rotation);

        collision.polygon.localPoints[2].x = targetPoint.x - position.x + 30f * Utility.cos(rotation);
        collision.polygon.localPoints[2].y = targetPoint.y - position.y + 30f * Utility.sin(rotation);

        collision.polygon.localPoints[3].x = targetPoint.x - position.x - 30f * Utility.cos(rotation);
        collision.polygon.localPoints[3].y = targetPoint.y - position.y - 30f * Utility.sin(rotation);

        // Refreshes left, right, top and bottom from the new corners.
        setBoundsFromPoints(collision.polygon.localPoints);
    }


    /**
     * Moves targetPoint 12 units past the hit point along the beam direction. Horizontal beams
     * change only x, vertical only y, and diagonals both, by (sin r, -cos r) × 12. A null input or
     * any other rotation leaves targetPoint unchanged. Example: rotation 180 with a hit at x 400
     * gives targetPoint.x 388.
     */
    public final void setTargetPoint(Vector22 enemyPos) {
        if (enemyPos != null) {
            if (rotation == 0 || rotation == 180) {
                targetPoint.x = enemyPos.x + (rotation == 0 ? 1 : -1) * 12;
            } else if (rotation == 90 || rotation == 270) {
                // Rotation 270 adds 12 and rotation 90 subtracts 12, matching computeEdgePoint,
                // which sends 270 to the bottom bound and 90 to the top.
                targetPoint.y = enemyPos.y + (rotation == 270 ? 1 : -1) * 12;
            } else if (rotation == Player.topRightAngle() || rotation == Player.topLeftAngle() || rotation == Player.bottomRightAngle() || rotation == Player.bottomLeftAngle()) {
                float a1 = enemyPos.x + Utility.sin(rotation) * 12;
                float b1 = enemyPos.y + (-Utility.cos(rotation)) * 12;
                targetPoint.set(a1, b1);
            }
        }
    }

    /**
     * Points the laser at the screen edge for the given rotation.
     */
    public final void setTargetToEdge(float rotation) {
        // Copies rather than aliases, so later writes to edgePoint by extendLaser or
        // computeEdgePoint do not move targetPoint.
        Vector22 edge = computeEdgePoint(rotation);
        targetPoint.copyFrom(edge);
    }

    /**
     * Adjusts target of laser depending on what enemy it collided with
     */
    public Vector22 resolveTarget(CombatEntity enemy, Vector22 target2) {
        // With no enemy hit, the terrain or edge target stands.
        if (enemy == null) return target2;

        //resolve target point
        if (rotation == 0 || rotation == 180) {
            // Horizontal beams: find where the enemy outline crosses the beam's centre line,
            // nearest the muzzle. Only x is filled, the coordinate setTargetPoint reads.
            Vector22 enemyPoint = new Vector22();
            float[] centerHits = enemy.collision.getXsAtY(position.y);
            if (centerHits != null) {
                enemyPoint.x = Utility.closestValue(centerHits, position.x);
            } else {
                // If the centre line misses, sample the collider's min and max y lines, with
                // Float.MAX_VALUE marking a miss.
                float[] topHits = enemy.collision.getXsAtY(collision.getMinY());
                float ey = topHits != null ? Utility.closestValue(topHits, position.x) : Float.MAX_VALUE;
                float[] bottomHits = enemy.collision.getXsAtY(collision.getMaxY());
                float ey2 = bottomHits != null ? Utility.closestValue(bottomHits, position.x) : Float.MAX_VALUE;
                // If neither edge line hits, fall back to the nearer side of the enemy's box.
                if (ey == Float.MAX_VALUE && ey2 == Float.MAX_VALUE) {
                    enemyPoint.x = Utility.closestValue(new float[]{enemy.collision.getMinX(), enemy.collision.getMaxX()}, position.x);
                } else if (ey != Float.MAX_VALUE && ey2 != Float.MAX_VALUE) {
                    // If both hit, rotation 0 takes the larger x and 180 the smaller. Example: ey
                    // 300 and ey2 320 give 320 at rotation 0 and 300 at 180.
                    if (rotation == 0) {
                        enemyPoint.x = !(ey > ey2) ? ey2 : ey;
                    } else {
                        enemyPoint.x = !(ey < ey2) ? ey2 : ey;
                    }
                } else {
                    // If only one hit, use it.
                    enemyPoint.x = ey == Float.MAX_VALUE ? ey2 : ey;
                }
            }
            // A point behind the muzzle is replaced by position.x + 100.
            int dir = rotation == 0 ? 1 : -1;
            if ((enemyPoint.x - position.x) * dir < 0) {
                enemyPoint.x = position.x + 100;
            }
            // The enemy point is accepted only if it is nearer the player along x than the current
            // target.
            if (Math.abs(enemyPoint.x - ownerPlayer.position.x) < Math.abs(target2.x - ownerPlayer.position.x)) {
                target2 = enemyPoint;
            }
        } else if (rotation == 90 || rotation == 270) {
            // Vertical beams mirror this on y, sampling the collider's max and min x lines.
            Vector22 enemyPoint = new Vector22();

            float[] centerHits = enemy.collision.getYsAtX(position.x);
            if (centerHits != null) {
                enemyPoint.y = Utility.closestValue(centerHits, position.y);
            } else {
                float[] rightHits = enemy.collision.getYsAtX(collision.getMaxX());
                float ey = rightHits != null ? Utility.closestValue(rightHits, position.y) : Float.MAX_VALUE;
                float[] leftHits = enemy.collision.getYsAtX(collision.getMinX());
                float ey2 = leftHits != null ? Utility.closestValue(leftHits, position.y) : Float.MAX_VALUE;

                if (ey == Float.MAX_VALUE && ey2 == Float.MAX_VALUE) {
                    enemyPoint.y = Utility.closestValue(new float[]{enemy.collision.getMinY(), enemy.collision.getMaxY()}, position.y);
                } else if (ey != Float.MAX_VALUE && ey2 != Float.MAX_VALUE) {
                    // If both hit, rotation 90 takes the smaller y and 270 the larger.
                    if (rotation == 90) {
                        enemyPoint.y = ey2 < ey ? ey2 : ey;
                    } else {
                        enemyPoint.y = ey2 > ey ? ey2 : ey;
                    }
                } else {
                    enemyPoint.y = ey == Float.MAX_VALUE ? ey2 : ey;
                }
            }

            // Rotation 270 counts as the positive y direction. A point behind the muzzle becomes
            // position.y + 100.
            int dir = rotation == 270 ? 1 : -1;
            if ((enemyPoint.y - position.y) * dir < 0) {
                enemyPoint.y = position.y + 100;
            }
            if (Math.abs(enemyPoint.y - ownerPlayer.position.y) < Math.abs(target2.y - ownerPlayer.position.y)) {
                target2 = enemyPoint;
            }
        } else if (rotation == Player.topRightAngle() || rotation == Player.bottomLeftAngle() || rotation == Player.topLeftAngle() || rotation == Player.bottomRightAngle()) {
            // Diagonal beams: intersect the enemy collision with the segment from the muzzle to
            // targetPoint, which holds the view edge when called from updateBullet, and keep the
            // nearest crossing.
            Vector22 enemyPoint = new Vector22();
            ArrayList points = enemy.collision.getLineIntersections(position, targetPoint);
            if (points.size() > 0) {
                enemyPoint = nearestPoint(points, position);
            }
            // Compared by straight-line distance from the player.
            if (Utility.pointDistance(ownerPlayer.position, enemyPoint) < Utility.pointDistance(ownerPlayer.position, target2)) {
                target2 = enemyPoint;
            }
        }
        return target2;
    }

    /**
     * Linear scan for the point closest to position. Returns a new vector holding a copy of that
     * point, or, for an empty list, a new vector that was never assigned.
     */
    public final Vector22 nearestPoint(ArrayList intersectionPoints, Vector22 position) {
        Iterator it = intersectionPoints.iterator();
        Vector22 nearestPoint = new Vector22();
        float dist = Float.MAX_VALUE;
        while (it.hasNext()) {
            Vector22 pt = (Vector22) it.next();
            float d = Utility.pointDistance(position, pt);
            if (d < dist) {
                nearestPoint.assign(pt);
                dist = d;
            }
        }
        return nearestPoint;
    }

    /**
     * Rotation is truncated to int, so 90.7 takes the 90 branch, and an angle that matches no
     * branch leaves position as it was. With aim bones, each direction has its own bone. Otherwise
     * the single gun bone is used, shifted sideways by the jitter offset for axis beams and, for
     * vertical ones, also by the owner's vertical velocity.
     */
    public final void updatePosition() {
        int rot = (int) rotation;

        if (ownerPlayer.usesAimBones()) {
            if (rot == 0 || rot == 180) {
                position.x = ownerPlayer.sideGunBone.getWorldX();
                position.y = ownerPlayer.sideGunBone.getWorldY();

            } else if (rot == 90) {
                position.x = ownerPlayer.upGunBone.getWorldX();
                position.y = ownerPlayer.upGunBone.getWorldY();

            } else if (rot == 270) {
                position.x = ownerPlayer.downGunBone.getWorldX();
                position.y = ownerPlayer.downGunBone.getWorldY();
            } else if (rot == Player.topRightAngle() || rot == Player.topLeftAngle() || rot == Player.bottomRightAngle() || rot == Player.bottomLeftAngle()) {
                Bone bone = ownerPlayer.getDiagonalAimBone();
                position.x = bone.getWorldX();
                position.y = bone.getWorldY();

            }
        } else {

            if (rot == 0 || rot == 180) {
                position.y = ownerPlayer.getGunBone().getWorldY() - offset;
                position.x = ownerPlayer.getGunBone().getWorldX();

            } else if (rot == 90 || rot == 270) {
                position.x = ownerPlayer.getGunBone().getWorldX() - offset;
                position.y = ownerPlayer.getGunBone().getWorldY() + ownerPlayer.velocity.y;
            } else if (rot == Player.topRightAngle() || rot == Player.topLeftAngle() || rot == Player.bottomRightAngle() || rot == Player.bottomLeftAngle()) {
                position.x = ownerPlayer.getGunBone().getWorldX();
                position.y = ownerPlayer.getGunBone().getWorldY();
            }
        }
        Debug.log("posX: " + position);
    }


    /**
     * Left empty, so this class keeps no per-target hit record here.
     */
    @Override
    public void markHit(CombatEntity obj) {
    }

    /**
     * Left empty. Terrain is handled by the polygon scan in updateBullet.
     */
    @Override
    public void checkTerrainCollision() {

    }

    @Override
    public void onExpire() {
        // Because setUp holds HP at Float.MAX_VALUE, this only removes the beam if HP was brought
        // to zero elsewhere.
        if (currentHP <= 0 ) {
            setRemove(true);
        }

    }

    @Override
    public void onCollisionEnter(CombatEntity obj) {
        // Score is added at most once while impactHandled stays true, and only after hasHit is
        // set. scoreValue is 6 for primary beams and 5 for secondary beams.
        if (!impactHandled && hasHit) {
            ScoreManager.instance.addScore(scoreValue);
            impactHandled = true;
        }
    }

    @Override
    public void onCollisionExit(CombatEntity obj) {
    }


    @Override
    public void onDestroy() {
        // The gun's link is dropped before the instance goes back to the pool.
        unlinkGun();
        pool.release(this);
    }

    public final void unlinkGun() {
        if (gun != null) {
            // Only gun ids 5 and 6 have their laser field cleared. For any other id, only this
            // side's reference is dropped.
            if (gun.gunId == 5) {
                ((LaserGun) gun).laser = null;
            } else if (gun.gunId == 6) {
                ((ThunderGun) gun).laser = null;
            }
        }
        gun = null;
    }

    @Override
    public void onExternalEvent(int eventID, GameEntity entityThatInvokedThisEvent) {
        // Events with id 12 make the beam recompute its end from the given entity.
        int byPlayer = 12;
        if (eventID == byPlayer) {
            checkDestroyedEntity(entityThatInvokedThisEvent);
        }
    }

    /**
     * Recomputes the far end from the extents of the given entity. For Spine-based collisions it
     * uses the box around the points where the current beam segment crosses the entity, otherwise
     * the entity's collision box. For each axis, the side nearer the muzzle is used, and a side
     * behind the muzzle is replaced by the muzzle plus 100. The result then goes through
     * setTargetPoint, the VFX and the collider.
     */
    public final void checkDestroyedEntity(GameEntity entity) {
        if (entity != null && entity.gameObject != null) {
            // Starts as a copy of the current end, so an axis not changed below keeps its value.
            Vector22 tempLaserEndPoint = new Vector22(targetPoint);
            CombatEntity destructibles = entity.gameObject;
            float minX, maxX, minY, maxY;

            if (destructibles.collision instanceof CollisionSpine || destructibles.collision instanceof CollisionSpineAABB) {
                // Copies are passed, so the intersection test works on vectors separate from
                // position and targetPoint.
                tmpStart.copyFrom(position);
                tmpEnd.copyFrom(targetPoint);
                ArrayList list = destructibles.collision.getLineIntersections(tmpStart, tmpEnd);
                // Integer limits act as empty-box starting values before the min/max pass.
                minX = minY = Integer.MAX_VALUE;
                maxX = maxY = Integer.MIN_VALUE;
                for (int i = 0; i < list.size(); i++) {
                    Vector22 tempPoint = (Vector22) list.get(i);
                    if (tempPoint.x < minX) {
                        minX = tempPoint.x;
                    }
                    if (tempPoint.x > maxX) {
                        maxX = tempPoint.x;
                    }
                    if (tempPoint.y < minY) {
                        minY = tempPoint.y;
                    }
                    if (tempPoint.y > maxY) {
                        maxY = tempPoint.y;
                    }
                }
            } else {
                minX = destructibles.collision.getMinX();
                maxX = destructibles.collision.getMaxX();
                minY = destructibles.collision.getMinY();
                maxY = destructibles.collision.getMaxY();
            }
            if (rotation == 0 || rotation == 180) {
                tempLaserEndPoint.x = Utility.closestValue(new float[]{minX, maxX}, position.x);
                int aDir = rotation == 0 ? 1 : -1;
                if ((tempLaserEndPoint.x - position.x) * aDir < 0) {
                    tempLaserEndPoint.x = position.x + 100;
                }
            } else if (rotation == 90 || rotation == 270) {
                tempLaserEndPoint.y = Utility.closestValue(new float[]{minY, maxY}, position.y);
                int bDir = rotation == 270 ? 1 : -1;
                if ((tempLaserEndPoint.y - position.y) * bDir < 0) {
                    tempLaserEndPoint.y = position.y + 100;
                }
            } else {
                tempLaserEndPoint.x = Utility.closestValue(new float[]{minX, maxX}, position.x);
                // Diagonal signs: x counts as forward for rotations up to 90 or from 270, and y
                // counts as forward for rotations from 180.
                int aDir = (rotation <= 90 || rotation >= 270) ? 1 : -1;
                if ((tempLaserEndPoint.x - position.x) * aDir < 0) {
                    tempLaserEndPoint.x = position.x + 100;
                }
                tempLaserEndPoint.y = Utility.closestValue(new float[]{minY, maxY}, position.y);
                int bDir = (rotation >= 180) ? 1 : -1;
                if ((tempLaserEndPoint.y - position.y) * bDir < 0) {
                    tempLaserEndPoint.y = position.y + 100;
                }
            }
            setTargetPoint(tempLaserEndPoint);
            // Reassigned and updated so the effect and collider follow the new end at once.
            vfx.position = targetPoint;
            vfx.update();
            updateCollision();
        }
    }

    /**
     * Returns early while aimChangeTimer is active, or during a gun switch or a change of shoot
     * rotation. In the last two cases the inventory is refreshed instead of drawing.
     */
    @Override
    public void draw(PolygonSpriteBatch polyBatch, Vector22 cameraOffset) {
        if (aimChangeTimer.isActive()) {
            return;
        }
        // Each draw while shooting is pressed or forced pushes edgePoint 12 units further.
        // extended is true only if targetPoint still equals edgePoint after that step.
        if ((ownerPlayer.shootPressed && !ownerPlayer.isShootingBlocked()) || ownerPlayer.isLaserForced()) {
            extendLaser();
            extended = isAtOrigin();


        }
        if (ownerPlayer.isGunSwitching() || lastRotation != ownerPlayer.getShootRotation()) {
            PlayerInventory.getInstance(ownerPlayer).refresh();
            return;
        }

        // Length along the axis for straight beams, straight-line distance for diagonals.
        float laserLength = 0;
        if (rotation == 0 || rotation == 180) {
            laserLength = Math.abs(position.x - targetPoint.x);
        } else if (rotation == 90 || rotation == 270) {
            laserLength = Math.abs(position.y - targetPoint.y);
        } else {
            laserLength = Utility.pointDistance(position, targetPoint);
        }

        if (extended) {
            // An extended beam is drawn 200 longer than the measured length.
            laserLength += 200;
        }

        // The beam is drawn as repeated frame segments, the last one cut to the remaining length
        SpriteFrame spriteFrame = animation.grid[animation.currentState][animation.height];
        // Example: a length of 200 and a frame width of 64 give 3 full segments and a remainder of
        // 8, so 4 segments are drawn, the last one 8 wide.
        int totalSegments = (int) (laserLength / animation.getWidth());
        float partialLength = laserLength % animation.getWidth();
        if (partialLength != 0) totalSegments++;
        float rotationAngle = (float) Utility.angleBetween(position.x, position.y, targetPoint.x, targetPoint.y);
        for (int i = 0; i < totalSegments; i++) {
            // Each segment starts one frame width further along (sin a, -cos a) and is lifted by
            // half the frame height, matching the rotation origin at half height.
            float x = position.x + animation.getWidth() * i * Utility.sin(rotationAngle);
            float y = position.y - animation.getHeight() / 2 - animation.getWidth() * i * Utility.cos(rotationAngle);
            float segmentLen = partialLength != 0 && i == totalSegments - 1 ? partialLength : spriteFrame.bitmap.getWidth();

            // The beam thickness (the segments' y scale) comes from getBeamThicknessScale.
            Bitmap.drawFrameTinted(polyBatch, spriteFrame, x, y, 0, 0, (int) segmentLen, spriteFrame.bitmap.getHeight(), 0, animation.getHeight() / 2, rotationAngle, 1, getBeamThicknessScale(), cameraOffset);
        }

        // The impact VFX only shows when the beam is not extended. Index 1 matches
        // vfx.VFXManagerIndex from setUp.
        if (vfx != null && !extended) {
            vfx.turnOnSpineVFXCreation();
            AdditiveObjectManager.addSpineVFX(1, vfx.animation.spineSkeleton);


        } else if (vfx != null) {
            vfx.turnOffSpineVFXCreation();

        }

    }

    @Override
    public void playImpactVFX() {
    }

    /**
     * Reapplies the bullet data and animation to this laser.
     */
    public void reuse(BulletData data, boolean isPrimary) {
        // Picks the animation set the same way setUp does. The frame and VFX skin are reset only
        // when the critical flag differs from the current one, so an unchanged beam keeps animating
        // without a jump.
        if (isPrimary) {
            if (data.isCritical) {
                animation = primaryAltAnim;
            } else {
                animation = primaryAnim;
            }
        } else {
            if (data.isCritical) {
                animation = secondaryAltAnim;
            } else {
                animation = secondaryAnim;
            }
        }

        // isCritical is read here, before applyInitData below runs with the new data.
        if (isCritical != data.isCritical) {
            animation.setAnimation(0, true, -1);
            animation.height = PlatformService.randomInt(0, animation.grid[0].length);
            int skinId = 0;
            if (data.isCritical) {
                skinId = data.criticalImpactVFX.spineId;
            } else {
                skinId = data.impactVFX.spineId;
            }
            vfx.animation.setAnimation(skinId, false, -1);
        }

        applyInitData(data);
        // Resets the rotation that draw compares against to the beam's current rotation.
        lastRotation = (int) rotation;
    }

    /**
     * The value depends on scoreValue and isCritical. scoreValue 6 (primary) gives 1.0 for a critical beam
     * and 0.4 otherwise. scoreValue 5 (secondary) gives 1.5 for a critical beam and 0.6 otherwise. Any
     * other scoreValue gives -1.
     */
    public final float getBeamThicknessScale() {
        int scoreValue = this.scoreValue;
        float chr = -1.0f;
        float chr2 = 1.5f;
        float pri2 = 0.6f;
        float pri4 = 0.4f;
        float chr3 = 1.0f;
        if (scoreValue == 6) {
            if (isCritical) {
                chr = chr3;
            } else {
                chr = pri4;
            }
        } else if (scoreValue == 5) {
            if (isCritical) {
                chr = chr2;
            } else {
                chr = pri2;
            }
        }
        return chr;
    }


    @Override
    public void animationStateComplete(int state) {
        // Only the end animation (state 1) finishing ends the beam.
        if (state == 1) {
            setRemove(true);

            // Set all positions of the laser and its collider to MIN_VALUE
            targetPoint.x = Float.MIN_VALUE;
            // Float.MIN_VALUE is the smallest positive float, about 1.4e-45, so these values sit
            // just above zero.
            targetPoint.y = Float.MIN_VALUE;
            position.x = Float.MIN_VALUE;
            position.y = Float.MIN_VALUE;

            collision.polygon.coords[0] = Float.MIN_VALUE;
            collision.polygon.coords[1] = Float.MIN_VALUE;
            collision.polygon.localPoints[0].x = Float.MIN_VALUE;
            collision.polygon.localPoints[0].y = Float.MIN_VALUE;
            collision.polygon.localPoints[1].x = Float.MIN_VALUE;
            collision.polygon.localPoints[1].y = Float.MIN_VALUE;
            collision.polygon.localPoints[2].x = Float.MIN_VALUE;
            collision.polygon.localPoints[2].y = Float.MIN_VALUE;
            collision.polygon.localPoints[3].x = Float.MIN_VALUE;
            collision.polygon.localPoints[3].y = Float.MIN_VALUE;
            // Bounds follow the parked corners.
            setBoundsFromPoints(collision.polygon.localPoints);

            unlinkGun();
            // isSpawned goes back to true here. updateBullet clears it while the beam is live.
            isSpawned = true;
            vfx.setRemove(true);
        }

    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String event) {

    }

    @Override
    public void updateObjectBounds() {
        setBoundsFromPoints(collision.polygon.localPoints);
    }

    /**
     * Adds the corner extremes to the anchor. top takes the smallest y and bottom the largest, and
     * polygon.maxY and minY receive those same two values. Example: anchor y 50 with corner ys
     * -30, 30, 10 and 70 gives top 20 and bottom 120.
     */
    public final void setBoundsFromPoints(Vector22 localPoints[]) {
        collision.polygon.maxX = right = collision.polygon.coords[0] + Utility.max(localPoints[0].x, localPoints[1].x, localPoints[2].x, localPoints[3].x);
        collision.polygon.minX = left = collision.polygon.coords[0] + Utility.min(localPoints[0].x, localPoints[1].x, localPoints[2].x, localPoints[3].x);
        collision.polygon.maxY = top = collision.polygon.coords[1] + Utility.min(localPoints[0].y, localPoints[1].y, localPoints[2].y, localPoints[3].y);
        collision.polygon.minY = bottom = collision.polygon.coords[1] + Utility.max(localPoints[0].y, localPoints[1].y, localPoints[2].y, localPoints[3].y);
    }

    /**
     * Always true, so the beam counts as inside any rect and is updated wherever its bounds lie.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    /**
     * The guard stops re-entry during teardown. Each scratch vector listed is recycled and nulled,
     * then the base class runs, and the flag is cleared for a later call.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        if (targetPoint != null) targetPoint.recycle();
        targetPoint = null;
        if (vfx != null) vfx._deallocateClass();
        vfx = null;
        if (edgePoint != null) edgePoint.recycle();
        edgePoint = null;
        if (rayOrigin != null) rayOrigin.recycle();
        rayOrigin = null;
        if (rayEnd != null) rayEnd.recycle();
        rayEnd = null;
        if (cornerA != null) cornerA.recycle();
        cornerA = null;
        if (cornerB != null) cornerB.recycle();
        cornerB = null;
        if (cornerC != null) cornerC.recycle();
        cornerC = null;
        super._deallocateClass();

        deallocating = false;
    }

    public static void clearStatics() {
    }

    /**
     * Pushes edgePoint 12 units further along the beam direction on each call, using the same
     * direction rules as setTargetPoint. Example: rotation 0 with edgePoint.x 800 gives 812. Other
     * rotations leave it unchanged.
     */
    public final void extendLaser() {
        if (rotation == 0 || rotation == 180) {
            edgePoint.x = edgePoint.x + (rotation == 0 ? 1 : -1) * 12;
        } else if (rotation == 90 || rotation == 270) {
            edgePoint.y = edgePoint.y + (rotation == 270 ? 1 : -1) * 12;

        } else if (rotation == Player.topRightAngle() || rotation == Player.topLeftAngle() || rotation == Player.bottomRightAngle() || rotation == Player.bottomLeftAngle()) {
            float a1 = edgePoint.x + Utility.sin(rotation) * 12;
            float b1 = edgePoint.y + (-Utility.cos(rotation)) * 12;
            edgePoint.set(a1, b1);


        }

    }

    /**
     * Exact float comparison, true only when targetPoint and edgePoint hold identical values.
     */
    public final boolean isAtOrigin() {
        return targetPoint.x == edgePoint.x && targetPoint.y == edgePoint.y;
    }

    /**
     * Writes the exit point on PolygonMap.zoomBounds into edgePoint. Axis rotations return
     * edgePoint itself, at the muzzle's y or x. Diagonals cast a 2048-long ray along (sin r, -cos
     * r) and test it against cornerA to cornerB, then cornerB to cornerC; if neither meets the
     * ray, its far end is used. Any other rotation logs a warning and returns null without
     * touching edgePoint.
     */
    public final Vector22 computeEdgePoint(float rotation) {
        Vector22 res = null;
        // Truncation means 90.7 is handled as 90.
        switch ((int) rotation) {
            case 0:
                edgePoint.set(PolygonMap.zoomBounds.right, position.y);
                return edgePoint;
            case 90:
                edgePoint.set(position.x, PolygonMap.zoomBounds.top);
                return edgePoint;
            case 180:
                edgePoint.set(PolygonMap.zoomBounds.left, position.y);
                return edgePoint;

            case 270:
                edgePoint.set(position.x, PolygonMap.zoomBounds.bottom);
                return edgePoint;
        }


        if ((int) rotation == Player.topRightAngle() || (int) rotation == Player.topLeftAngle() || (int) rotation == Player.bottomLeftAngle() || (int) rotation == Player.bottomRightAngle()) {
            // Cast a long ray in the laser's direction and intersect it with the screen edges
            rayOrigin.x = position.x;
            rayOrigin.y = position.y;
            rayEnd.x = position.x + Utility.sin(rotation) * 2048;
            rayEnd.y = rayOrigin.y + (-Utility.cos(rotation)) * 2048;
            // cornerB is the bounds corner in the aim's direction, and the two sides meeting there
            // are tested in turn. Example: top-right tests the top side, then the right side.
            if (rotation == Player.topRightAngle()) {
                cornerA.set(PolygonMap.zoomBounds.getLeft(), PolygonMap.zoomBounds.getTop());
                cornerB.set(PolygonMap.zoomBounds.getRight(), PolygonMap.zoomBounds.getTop());
                cornerC.set(PolygonMap.zoomBounds.getRight(), PolygonMap.zoomBounds.getBottom());
            } else if (rotation == Player.topLeftAngle()) {
                cornerA.set(PolygonMap.zoomBounds.getRight(), PolygonMap.zoomBounds.getTop());
                cornerB.set(PolygonMap.zoomBounds.getLeft(), PolygonMap.zoomBounds.getTop());
                cornerC.set(PolygonMap.zoomBounds.getLeft(), PolygonMap.zoomBounds.getBottom());
            } else if (rotation == Player.bottomRightAngle()) {
                cornerA.set(PolygonMap.zoomBounds.getRight(), PolygonMap.zoomBounds.getTop());
                cornerB.set(PolygonMap.zoomBounds.getRight(), PolygonMap.zoomBounds.getBottom());
                cornerC.set(PolygonMap.zoomBounds.getLeft(), PolygonMap.zoomBounds.getBottom());
            } else if (rotation == Player.bottomLeftAngle()) {
                cornerA.set(PolygonMap.zoomBounds.getLeft(), PolygonMap.zoomBounds.getTop());
                cornerB.set(PolygonMap.zoomBounds.getLeft(), PolygonMap.zoomBounds.getBottom());
                cornerC.set(PolygonMap.zoomBounds.getRight(), PolygonMap.zoomBounds.getBottom());
            }

            Vector22 intersect = Utility.lineIntersection(rayOrigin, rayEnd, cornerA, cornerB);
            if (intersect == null) intersect = Utility.lineIntersection(rayOrigin, rayEnd, cornerB, cornerC);
            if (intersect == null) {
                Debug.warn("Laser: Could not find screen edge, failsafe used for rot: " + rotation, (short) 2);
                // Fallback: the ray's end point, 2048 units from the muzzle.
                intersect = new Vector22(rayEnd);
            }

            res = intersect;

        } else {
            Debug.warn("LASER ROTATION UNEXPECTED: " + rotation, (short) 2);
        }
        // The result is copied into edgePoint so it holds the last edge found, since a diagonal
        // result may be a separate object.
        if (res != null) {
            edgePoint.copyFrom(res);
        }
        return res;
    }
}
