/*
 * Player beam bullet that stays attached to its shooter (target) rather than travelling. Each
 * updateLogic call anchors the start to the shooter's gun bone or pivot and resets the end to the
 * camera edge along the current rotation. It then pulls the end back to the nearest hit enemy or
 * obstacle polygon and rebuilds a 60-wide quad collider between the two points. Only the four axis
 * angles and the four Player diagonal angles are handled. Instances come from a shared pool
 * through create, are set up by initLaser or reuseLaser, end through deactivate and the completion
 * of state 1, and return to the pool in onDestroy.
 */
package bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.DrawOrderMarker;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.platform.Bitmap;
import collision.ButtonGroup;
import collision.BoundingBoxCollider;
import collision.PolygonCollider;
import debug.Logger;
import debug.Logger2;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import app.trail.Bullet;
import app.trail.EntityState;
import com.taltavik.platform.SpriteFrame;
import util.EntryIterator;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;
import weapon.Gun;
import weapon.LaserGun;

public class Laser extends Bullet {
    /**
     * Shared by every instance. It is loaded lazily by loadLaserConfig and disposed and nulled by
     * _deallocateStatic.
     */
    public static ConfigFile laserConfig;
    public static ObjectPool pool;
    /**
     * Gun linked to this beam. clearPendingEffect detaches it when the beam is removed or
     * destroyed.
     */
    public Gun pendingEffect;
    /**
     * Current drawn and collided end of the beam. setTargetPoint places it 12 px past the actual
     * hit or edge point. glowVfx.position holds this same object, so the glow follows it.
     */
    public Vector22 endPoint;
    /**
     * Offset applied across the beam in updatePosition when the shooter has no gun bone.
     * updateLogic flips its sign every third frame, so with the initial 4 it jitters between +4
     * and -4.
     */
    public float sway;
    /**
     * Frame count used only for the sway cadence. It wraps to 0 after exceeding 1000, so the
     * modulo never overflows.
     */
    public int frameCounter;
    /**
     * Integer rotation at spawn or reuse. paintBody compares it with the shooter's rotation and
     * skips drawing once they differ.
     */
    public int lastRotation;
    /**
     * True when the end point equals the stepped screen-edge point, meaning nothing blocked the
     * beam. In that case paintBody lengthens the beam and hides the glow.
     */
    public boolean atTarget;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean disposed = false;
    /**
     * The four frame sets are picked in initLaser and reuseLaser. useAltGun selects the thunder
     * frames, and a flipped spawn state selects the chaser variants.
     */
    public FrameAnimation idleAnimation;
    public FrameAnimation loopAnimation;
    public FrameAnimation idleAnimationAlt;
    public FrameAnimation loopAnimationAlt;
    /**
     * Glow effect placed at the beam end. It is created per initLaser and deallocated in
     * _deallocateClass.
     */
    public AdditiveVFX glowVfx;
    /**
     * Unobstructed end at the camera edge, written by computeEndPoint each update. stepAim
     * advances it 12 px, which lets isAtTarget detect an unblocked beam.
     */
    public Vector22 cachedEnd;
    /**
     * origin, farPoint and the three corners are scratch vectors for the diagonal edge search in
     * computeEndPoint. They are reused to avoid allocating each frame.
     */
    public Vector22 origin;
    public Vector22 farPoint;
    public Vector22 cornerA;
    public Vector22 cornerB;
    public Vector22 cornerC;
    /**
     * Short hold-off restarted whenever the rotation changes. paintBody draws nothing while it
     * runs.
     */
    public FrameTimer cooldown;

    /**
     * Scratch copies of position and endPoint passed to getTrail in snapToCollision.
     */
    public Vector22 scratchA = new Vector22();
    public Vector22 scratchB = new Vector22();

    public Laser() {
        super(120, 1);
        // Frames are loaded before the animations are built from them. In each pair the second set
        // holds the end frames.
        BitmapCacher.loadLaserFrames();
        idleAnimation = new FrameAnimation(this);
        idleAnimation.addFrames(BitmapCacher.thunderLaserFrames, 100);
        idleAnimation.addFrames(BitmapCacher.thunderLaserEndFrames, 25);
        loopAnimation = new FrameAnimation(this);
        loopAnimation.addFrames(BitmapCacher.laserFrames, 100);
        loopAnimation.addFrames(BitmapCacher.laserEndFrames, 25);
        idleAnimationAlt = new FrameAnimation(this);
        idleAnimationAlt.addFrames(BitmapCacher.thunderLaserChaserFrames, 100);
        idleAnimationAlt.addFrames(BitmapCacher.thunderLaserChaserEndFrames, 25);
        loopAnimationAlt = new FrameAnimation(this);
        loopAnimationAlt.addFrames(BitmapCacher.laserChaserFrames, 100);
        loopAnimationAlt.addFrames(BitmapCacher.laserChaserEndFrames, 25);
        cachedEnd = new Vector22();
        origin = new Vector22();
        farPoint = new Vector22();
        cornerA = new Vector22();
        cornerB = new Vector22();
        cornerC = new Vector22();
        cooldown = new FrameTimer(0f);
        // The beam stays marked for shock damage for the life of the pooled object, because
        // initLaser does not reset the flag.
        doesShockDamage = true;
    }

    public static void clearStatics() {}

    /**
     * Takes a pooled instance, fully initialises it, then registers it with the scene's entity and
     * collision lists. It returns null, after logging, when the pool has nothing to give.
     */
    public static Laser create(EntityState spawnState, boolean useSecondaryGun) {
        Logger.log(":::: LASER GENERATE ::::");
        Laser newLaser = (Laser) pool.obtain(Laser.class);
        if (newLaser == null) {
            Bullet.logPoolEmpty("Laser");
            return null;
        }

        newLaser.initLaser(spawnState, useSecondaryGun);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), newLaser, null);
        return newLaser;
    }

    /**
     * Loads the CSV at most once, on the first initLaser. Later calls reuse the shared instance
     * until _deallocateStatic clears it.
     */
    private void loadLaserConfig() {
        if (laserConfig == null) {
            laserConfig = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/laser.csv");
        }
    }

    /**
     * Tears down shared state: it disposes the config, then runs _deallocateClass on each pooled
     * Laser in every pool list before clearing the lists and disposing the pool. It returns early
     * after the config when no pool exists.
     */
    public static void _deallocateStatic() {
        ConfigFile clf = laserConfig;
        if (clf != null) clf.dispose();
        laserConfig = null;

        if (pool == null) return;

        Object[] lists = pool.lists.toArray();
        for (int i = 0; i < pool.lists.size(); i++) {
            ObjectList list = (ObjectList) lists[i];
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j) != null) {
                    ((Laser) list.get(j))._deallocateClass();
                }
            }
            list.clear();
        }
        pool.dispose();
        pool = null;
    }

    public static void _initStatic() {
        createPool(pool, Laser.class);
        laserConfig = null;
        pool = null;
    }

    @Override
    public void updateLogic() {
        animation.update();
        clearCollisions();
        // Wrapping keeps the counter small. Because the reset happens above 1000, the value 0 is
        // hit again and the sway cadence continues.
        if (++frameCounter > 1000) frameCounter = 0;
        if (frameCounter % 3 == 0) sway *= -1;
        // The start is placed before the shooter check, so even a deactivating beam follows the
        // gun while its end animation plays.
        updatePosition();
        if (!target.isShooting() || target.isDisposed()) {
            outOfBounds = true;
            deactivate();
        } else {
            rotation = target.getRotation();
            // A rotation change restarts the cooldown. advance(1f) then steps it once per update
            // until it reports completion and is stopped, and paintBody stays blank in between.
            if (oldRotation != rotation) cooldown.restart();
            if (cooldown.advance(1f)) cooldown.stop();
            if (glowVfx != null) glowVfx.rotation = rotation + 90f;

            // aimAt and updateCollision first stretch the collider to the screen edge, so the
            // enemy and obstacle searches below test the full unobstructed beam.
            aimAt(rotation);
            updateCollision();
            additiveDisabled = false;
            // Closest overlapping living enemy, measured by squared distance from the shooter's
            // position (not the beam start). This avoids a square root and keeps the ordering.
            float minDistSq = Float.MAX_VALUE;
            CombatEntity closest = null;
            for (int c = 0; c < cellID.length; c++) {
                PropertyMap cellEnemies = GameScene.getInstance().spatialGrid.cell(cellID[c]).getGameObjects();
                EntryIterator it = cellEnemies.entries();
                while (it.hasNext()) {
                    CombatEntity enemy = (CombatEntity) cellEnemies.get((Integer) it.next());
                    // Collisions on each candidate enemy are cleared before testing overlap with
                    // this beam's quad.
                    enemy.clearCollisions();
                    if (enemy.collision == null) {
                        if (Logger.debugEnabled) {
                            Logger2.logWarning("enemy.collision was null for " + enemy, 1000);
                        }
                    }
                    if (enemy.collision != null && enemy.collision.collidesWith(collision) && enemy.currentHP > 0f) {
                        float sqDistance = GeometryUtils.squaredDistancePoints(target.position, enemy.position);
                        if (minDistSq > sqDistance) {
                            minDistSq = sqDistance;
                            closest = enemy;
                        }
                    }
                }
            }
            // Default end is the camera-edge point. It is replaced below by any nearer obstacle
            // intersection.
            Vector22 hitPoint = computeEndPoint(rotation);
            minDistSq = Float.MAX_VALUE;
            for (int c = 0; c < cellID.length; c++) {
                // Cells missing from the grid are skipped before their polygons are read.
                if (!GameScene.getInstance().spatialGrid.hasCell(cellID[c])) continue;
                PropertyMap cellObs = GameScene.getInstance().spatialGrid.cell(cellID[c]).polygons();
                EntryIterator it = cellObs.entries();
                while (it.hasNext()) {
                    PolygonCollider ob = (PolygonCollider) cellObs.get((Integer) it.next());
                    if (ob.collidesWith(collision) && !ob.ignoreBullets) {
                        Vector22 newHitPoint = new Vector22();
                        float f;
                        // For axis beams only the coordinate along the beam is filled in.
                        // setTargetPoint reads just that coordinate for these rotations, so the
                        // other one left in the new vector does not matter.
                        if (rotation == 90f || rotation == 270f) {
                            newHitPoint.y = GeometryUtils.nearestValue(ob.getIntersectionsAtX(position.x), position.y);
                            f = Math.abs(position.y - newHitPoint.y);
                        } else if (rotation == 0f || rotation == 180f) {
                            newHitPoint.x = GeometryUtils.nearestValue(ob.getIntersectionsAtY(position.y), position.x);
                            f = Math.abs(position.x - newHitPoint.x);
                        } else {
                            // For diagonal beams the obstacle's swept segment points against the
                            // beam polygon are searched, and the one nearest the beam start is
                            // taken.
                            EntryIterator it2 = ob.computeSweptSegments(collision.polygon).iterator();
                            float nearestDist = Float.MAX_VALUE;
                            Vector22 p = new Vector22();
                            while (it2.hasNext()) {
                                Vector22 v = (Vector22) it2.next();
                                float dist = GeometryUtils.distance(position, v);
                                if (dist < nearestDist) {
                                    nearestDist = dist;
                                    p.copyFrom(v);
                                }
                            }
                            newHitPoint.copyFrom(p);
                            f = nearestDist;
                        }

                        // Squaring the distance makes the axis and diagonal cases comparable with
                        // minDistSq. Only the nearest obstacle hit survives the loop.
                        f *= f;
                        if (minDistSq > f) {
                            minDistSq = f;
                            hitPoint = newHitPoint;
                        }
                    }
                }
            }

            // The nearer of the chosen enemy and the obstacle or edge point becomes the end, plus
            // the 12 px overshoot from setTargetPoint.
            setTargetPoint(findHitPoint(closest, hitPoint));
            glowVfx.position = endPoint;
        }
        glowVfx.update();
        // The quad is rebuilt after the end point moves, so this frame's collider stops at the hit
        // rather than at the screen edge.
        updateCollision();
    }

    @Override
    public void updateCollision() {
        collision.polygon.position[0] = this.position.x;
        collision.polygon.position[1] = this.position.y;
        this.collision.polygon.vertices[0].x = GeometryUtils.sinDegrees(this.rotation) * -30;
        this.collision.polygon.vertices[0].y = -30 * GeometryUtils.cosDegrees(this.rotation);

        this.collision.polygon.vertices[1].x = GeometryUtils.sinDegrees(this.rotation) * 30;
        this.collision.polygon.vertices[1].y = GeometryUtils.cosDegrees(this.rotation) * 30;

        this.collision.polygon.vertices[2].x = endPoint.x - this.position.x + GeometryUtils.sinDegrees(this.rotation) * 30;
        this.collision.polygon.vertices[2].y = endPoint.y - this.position.y + GeometryUtils.cosDegrees(this.rotation) * 30;

        this.collision.polygon.vertices[3].x = endPoint.x - this.position.x - GeometryUtils.sinDegrees(this.rotation) * 30;
        this.collision.polygon.vertices[3].y = endPoint.y - this.position.y - GeometryUtils.cosDegrees(this.rotation) * 30;

        updateCollisionBounds(collision.polygon.vertices);
    }

    @Override
    public void applyParentVelocity() {
    }

    /**
     * Chooses between the nearest hit enemy and the obstacle or edge hitPoint. The candidate is
     * returned only when it is nearer the shooter along the beam axis, or by straight distance for
     * diagonals. A null enemy leaves hitPoint unchanged.
     */
    public Vector22 findHitPoint(CombatEntity closest, Vector22 hitPoint) {
        if (closest == null) return hitPoint;

        Vector22 candidate = new Vector22();
        float previousRotation = rotation;
        if (previousRotation == 90f || previousRotation == 270f) {
            // Where the enemy collider crosses the beam's centre column, the crossing nearest the
            // start is used. Otherwise the collider is sampled at the quad's left and right edges,
            // and as a last resort the enemy's top or bottom bound is used.
            float[] xIntersections = closest.collision.getIntersectionsAtX(position.x);
            if (xIntersections != null) {
                candidate.y = GeometryUtils.nearestValue(xIntersections, position.y);
            } else {
                xIntersections = closest.collision.getIntersectionsAtX(collision.getMaxX());
                float xDist = xIntersections != null ? GeometryUtils.nearestValue(xIntersections, position.y) : Float.MAX_VALUE;
                xIntersections = closest.collision.getIntersectionsAtX(collision.getMinX());
                float xDist2 = xIntersections != null ? GeometryUtils.nearestValue(xIntersections, position.y) : Float.MAX_VALUE;
                if (xDist == Float.MAX_VALUE && xDist2 == Float.MAX_VALUE) {
                    candidate.y = GeometryUtils.nearestValue(new float[]{closest.collision.getMinY(), closest.collision.getMaxY()}, position.y);
                } else if (xDist == Float.MAX_VALUE || xDist2 == Float.MAX_VALUE) {
                    // When only one edge crossed the enemy, that value is used as is.
                    candidate.y = xDist == Float.MAX_VALUE ? xDist2 : xDist;
                } else if (rotation == 90f) {
                    candidate.y = xDist2 < xDist ? xDist2 : xDist;
                } else {
                    candidate.y = xDist2 > xDist ? xDist2 : xDist;
                }
            }
            // A candidate on the wrong side of the start is replaced by start + 100. For example,
            // at rotation 270 with start y 200 and candidate y 150, 1 * (150 - 200) is below 0, so
            // candidate y becomes 300.
            int direction = rotation == 270f ? 1 : -1;
            if (direction * (candidate.y - position.y) < 0f) candidate.y = position.y + 100f;
            if (Math.abs(candidate.y - target.position.y) < Math.abs(hitPoint.y - target.position.y)) return candidate;
        } else if (previousRotation == 0f || previousRotation == 180f) {
            // Same scheme rotated for horizontal beams: the centre row is tried, then the quad's
            // top and bottom rows, then the enemy's left or right bound. Rotation 0 keeps the
            // larger edge value and 180 the smaller.
            float[] yIntersections = closest.collision.getIntersectionsAtY(position.y);
            if (yIntersections != null) {
                candidate.x = GeometryUtils.nearestValue(yIntersections, position.x);
            } else {
                yIntersections = closest.collision.getIntersectionsAtY(collision.getMinY());
                float yDist = yIntersections != null ? GeometryUtils.nearestValue(yIntersections, position.x) : Float.MAX_VALUE;
                yIntersections = closest.collision.getIntersectionsAtY(collision.getMaxY());
                float yDist2 = yIntersections != null ? GeometryUtils.nearestValue(yIntersections, position.x) : Float.MAX_VALUE;
                if (yDist == Float.MAX_VALUE && yDist2 == Float.MAX_VALUE) {
                    candidate.x = GeometryUtils.nearestValue(new float[]{closest.collision.getMinX(), closest.collision.getMaxX()}, position.x);
                } else if (yDist == Float.MAX_VALUE || yDist2 == Float.MAX_VALUE) {
                    candidate.x = yDist == Float.MAX_VALUE ? yDist2 : yDist;
                } else if (rotation == 0f) {
                    candidate.x = yDist > yDist2 ? yDist : yDist2;
                } else {
                    candidate.x = yDist < yDist2 ? yDist : yDist2;
                }
            }
            int direction = rotation == 0f ? 1 : -1;
            if (direction * (candidate.x - position.x) < 0f) candidate.x = position.x + 100f;
            if (Math.abs(candidate.x - target.position.x) < Math.abs(hitPoint.x - target.position.x)) {
                return candidate;
            }
        } else if (previousRotation == Player.bottomRightAngle() || previousRotation == Player.topLeftAngle() || previousRotation == Player.bottomLeftAngle() || previousRotation == Player.topRightAngle()) {
            // Diagonal beams take the enemy collider point nearest the beam start among those
            // closestPointsTo returns for the start-to-end segment.
            ObjectList closestPoints = closest.collision.closestPointsTo(position, endPoint);
            if (closestPoints.size() > 0) candidate = closestPoint(closestPoints, position);
            if (GeometryUtils.distance(target.position, candidate) < GeometryUtils.distance(target.position, hitPoint)) {
                return candidate;
            }
        }

        return hitPoint;
    }

    @Override
    public void registerHit(CombatEntity e) {
    }

    /**
     * When the gun is id 5 it is treated as a LaserGun and its beam link is cleared before this
     * field is dropped.
     */
    public final void clearPendingEffect() {
        if (pendingEffect != null) {
            if (pendingEffect.gunId == 5) {
                ((LaserGun) pendingEffect).beam = null;
            } else if (pendingEffect.gunId == 6) {
                CastGuard.requireNull(pendingEffect);
                throw null;
            }
        }
        pendingEffect = null;
    }

    public final boolean isAtTarget() {
        // Exact float equality holds when the beam is unblocked. For example, with a right edge at
        // 800 computeEndPoint sets cachedEnd.x to 800 and setTargetPoint puts endPoint.x at 812.
        // stepAim then moves cachedEnd.x to 812, so the two match.
        return endPoint.x == cachedEnd.x && endPoint.y == cachedEnd.y;
    }

    /**
     * Per-gun scale passed to drawFrameTinted in paintBody: crits are wider. Any id other than 5
     * or 6 gives -1.
     */
    public final float getScaleFactor() {
        if (gunId == 6) {
            return isCritical ? 1.0f : 0.4f;
        } else if (gunId == 5) {
            return isCritical ? 1.5f : 0.6f;
        }
        return -1f;
    }

    /**
     * Returns the camera-edge point along rot and stores it in cachedEnd. The switch truncates rot
     * to an int. Axis rotations keep the start's row or column. Diagonals intersect a 2048 px ray
     * with the two camera edges meeting at the corner it heads toward. Any other rotation logs a
     * warning and returns null.
     */
    public final Vector22 computeEndPoint(float rot) {
        switch ((int) rot) {
            case 0:
                cachedEnd.set(GameScene.cameraBounds.right, position.y);
                return cachedEnd;
            case 180:
                cachedEnd.set(GameScene.cameraBounds.left, position.y);
                return cachedEnd;
            case 90:
                cachedEnd.set(position.x, GameScene.cameraBounds.top);
                return cachedEnd;
            case 270:
                cachedEnd.set(position.x, GameScene.cameraBounds.bottom);
                return cachedEnd;
            default:
                if ((int) rot == Player.bottomRightAngle() || (int) rot == Player.bottomLeftAngle() || (int) rot == Player.topLeftAngle() || (int) rot == Player.topRightAngle()) {
                    Vector22 end = null;
                    origin.x = position.x;
                    origin.y = position.y;
                    // Screen y grows downward, so the sine is negated. At rotation 90 the ray
                    // heads toward cameraBounds.top, which has the smaller y.
                    farPoint.x = origin.x + GeometryUtils.cosDegrees(rot) * 2048f;
                    farPoint.y = origin.y + -GeometryUtils.sinDegrees(rot) * 2048f;

                    if (rot == Player.bottomRightAngle()) {
                        cornerA.set(GameScene.cameraBounds.getLeft(), GameScene.cameraBounds.getBottom());
                        cornerB.set(GameScene.cameraBounds.getRight(), GameScene.cameraBounds.getBottom());
                        cornerC.set(GameScene.cameraBounds.getRight(), GameScene.cameraBounds.getTop());
                    } else if (rot == Player.bottomLeftAngle()) {
                        cornerA.set(GameScene.cameraBounds.getRight(), GameScene.cameraBounds.getBottom());
                        cornerB.set(GameScene.cameraBounds.getLeft(), GameScene.cameraBounds.getBottom());
                        cornerC.set(GameScene.cameraBounds.getLeft(), GameScene.cameraBounds.getTop());
                    } else if (rot == Player.topRightAngle()) {
                        cornerA.set(GameScene.cameraBounds.getRight(), GameScene.cameraBounds.getBottom());
                        cornerB.set(GameScene.cameraBounds.getRight(), GameScene.cameraBounds.getTop());
                        cornerC.set(GameScene.cameraBounds.getLeft(), GameScene.cameraBounds.getTop());
                    } else if (rot == Player.topLeftAngle()) {
                        cornerA.set(GameScene.cameraBounds.getLeft(), GameScene.cameraBounds.getBottom());
                        cornerB.set(GameScene.cameraBounds.getLeft(), GameScene.cameraBounds.getTop());
                        cornerC.set(GameScene.cameraBounds.getRight(), GameScene.cameraBounds.getTop());
                    }

                    // cornerB is the shared corner, so the ray is tested first against the A to B
                    // edge and then against the B to C edge. The far point is the fallback when
                    // neither is crossed.
                    end = GeometryUtils.segmentIntersectionPoints(origin, farPoint, cornerA, cornerB);
                    if (end == null) end = GeometryUtils.segmentIntersectionPoints(origin, farPoint, cornerB, cornerC);
                    if (end == null) {
                        Logger.warn("Laser: Could not find screen edge, failsafe used for rot: " + rot, (short) 2);
                        end = new Vector22(farPoint);
                    }
                    // cachedEnd gets a copy, while the caller receives the intersection object
                    // itself.
                    cachedEnd.setFrom(end);
                    return end;
                } else {
                    Logger.warn("LASER ROTATION UNEXPECTED: " + rot, (short) 2);
                }
                break;
        }
        return null; // unexpected rotation
    }

    /**
     * Returns a new vector copied from the list point nearest to position. An empty list yields
     * the freshly constructed vector unchanged. With equal distances, the earlier point is kept.
     */
    public final Vector22 closestPoint(ObjectList points, Vector22 position) {
        EntryIterator it = points.iterator();
        Vector22 closest = new Vector22();
        float minDist = Float.MAX_VALUE;
        while (it.hasNext()) {
            Vector22 point = (Vector22) it.next();
            float distance = GeometryUtils.distance(position, point);
            if (distance < minDist) {
                minDist = distance;
                closest.copyFrom(point);
            }
        }
        return closest;
    }

    @Override
    public void moveWithCollision() {
    }

    /**
     * Advances cachedEnd 12 px along the beam, matching the overshoot setTargetPoint adds. For
     * rotation 180 with cachedEnd.x at 0, the result is -12. Unsupported rotations leave it
     * unchanged.
     */
    public final void stepAim() {
        if (rotation == 0f || rotation == 180f) {
            cachedEnd.x += (rotation == 0f ? 1 : -1) * 12;
        } else if (rotation == 90f || rotation == 270f) {
            cachedEnd.y += (rotation == 270f ? 1 : -1) * 12;
        } else if (rotation == Player.bottomRightAngle() || rotation == Player.bottomLeftAngle() || rotation == Player.topRightAngle() || rotation == Player.topLeftAngle()) {
            float newAX = cachedEnd.x + GeometryUtils.cosDegrees(rotation) * 12;
            float newAY = cachedEnd.y + -GeometryUtils.sinDegrees(rotation) * 12;
            cachedEnd.set(newAX, newAY);
        }
    }

    public void initLaser(EntityState spawnState, boolean useAltGun) {
        // Chooses frames from the gun flag and the flipped state, and picks up the bloodBone only
        // when a native skeleton exists.
        animation = useAltGun ? (spawnState.flipped ? idleAnimationAlt : idleAnimation) : (spawnState.flipped ? loopAnimationAlt : loopAnimation);
        if (animation.nativeHandle != null) {
            scaleBone = animation.nativeHandle.skeleton.findBone("bloodBone");
        }
        animation.onStateChanged(0, true, -1);
        animation.update();
        // A fresh four-vertex collider is made per init. updateCollision fills the vertices once
        // endPoint is set.
        collision = new PolygonCollider("laserCollider", new float[]{position.x, position.y, position.z}, new float[4][2], this.left, this.right, this.top, this.bottom, null);
        currentHP = Float.MAX_VALUE;
        maxHP = Float.MAX_VALUE;
        loadLaserConfig();
        loadVfxConfig(laserConfig);
        updateObjectBounds();
        GameScene.getInstance().spatialGrid.add(this);
        // Gun id 6 marks the alternate gun and 5 the standard one. getScaleFactor and
        // clearPendingEffect branch on this value.
        gunId = useAltGun ? 6 : 5;
        sway = 4f;
        glowVfx = new AdditiveVFX();
        glowVfx.VFXManagerIndex = 1;
        glowVfx.setScale(0.35f);
        animation.onStateChanged(0, true, -1);
        initialize();
        // Three frames converted to seconds. This is the hold-off restarted on each rotation
        // change.
        cooldown.resetWithDuration(FrameTimer.framesToSeconds(3f));
        applyConfig(spawnState);
        // Set again after initialize() and applyConfig(). With HP at Float.MAX_VALUE, the
        // currentHP <= 0 check in onRemoveBullet does not fire from ordinary damage.
        currentHP = Float.MAX_VALUE;
        maxHP = Float.MAX_VALUE;
        movementSpeed = laserConfig.speed;
        // endPoint must exist before aimAt, which copies the edge point into it, and before
        // updateCollision reads it.
        endPoint = new Vector22();
        aimAt(rotation);
        animation.onStateChanged(0, true, -1);
        // A random frame row is chosen, and paintBody draws grid[currentState][height].
        animation.height = GameUtils.randomFrame(0, animation.grid[0].length);
        updateCollision();
        hitObjects.reset();
        updateObjectBounds();
        collision.setName("playerBullet");
        GameScene.getInstance().spatialGrid.add(this);
        glowVfx.turnOffSpineVFXCreation();
        // A critical spawn uses the shadow's vfx loop and a normal one the sprite's.
        int loopIndex = (isCritical ? spawnState.shadow : spawnState.sprite).vfxId;
        glowVfx.animation.onStateChanged(loopIndex, false, -1);
        // Records the spawn direction. paintBody refreshes the shooter's inventory instead of drawing
        // once the shooter's rotation differs.
        lastRotation = (int) rotation;
        setupVisuals(spawnState);
        // Runs one full update, so the first drawn frame already has its hit-tested end point.
        updateLogic();
    }

    /**
     * Handles event 12 by pulling the end to the given object's near bound along the beam. A null
     * object or one without a gameObject is ignored.
     */
    public final void snapToCollision(GameEntity obj) {
        if (obj == null || obj.gameObject == null) return;
        Vector22 snap = new Vector22(endPoint);
        CombatEntity enemy = obj.gameObject;

        float xMin, xMax, yMin, yMax;
        // Other colliders use their bounds. Skeleton-box colliders use the extremes of the
        // points getTrail returns along the beam.
        if (!(enemy.collision instanceof ButtonGroup) && !(enemy.collision instanceof BoundingBoxCollider)) {
            xMin = enemy.collision.getMinX();
            xMax = enemy.collision.getMaxX();
            yMin = enemy.collision.getMinY();
            yMax = enemy.collision.getMaxY();
        } else {
            scratchA.setFrom(this.position);
            scratchB.setFrom(this.endPoint);
            ObjectList points = enemy.collision.getTrail(scratchA, scratchB);
            // Sentinels are widened from int bounds. If getTrail returns no points they remain in
            // place and become the values compared below.
            xMin = Integer.MAX_VALUE;
            xMax = Integer.MIN_VALUE;
            yMin = Integer.MAX_VALUE;
            yMax = Integer.MIN_VALUE;
            for (int i = 0; i < points.size(); i++) {
                Vector22 v = (Vector22) points.get(i);
                if (v.x < xMin) xMin = v.x;
                if (v.x > xMax) xMax = v.x;
                if (v.y < yMin) yMin = v.y;
                if (v.y > yMax) yMax = v.y;
            }
        }

        // For axis beams the bound nearest the start is used, with the same start + 100 fallback
        // when it lies behind the beam.
        if (rotation == 0f || rotation == 180f) {
            snap.x = GeometryUtils.nearestValue(new float[]{xMin, xMax}, position.x);
            int direction = rotation == 0f ? 1 : -1;
            if (direction * (snap.x - position.x) < 0f) snap.x = position.x + 100f;
        } else if (rotation == 90f || rotation == 270f) {
            snap.y = GeometryUtils.nearestValue(new float[]{yMin, yMax}, position.y);
            int direction = rotation == 270f ? 1 : -1;
            if (direction * (snap.y - position.y) < 0f) snap.y = position.y + 100f;
        } else {
            snap.x = GeometryUtils.nearestValue(new float[]{xMin, xMax}, position.x);
            // For diagonals each axis is handled on its own. x points right for rotations up to 90
            // or from 270, and y points down (+1) for rotations of 180 and above, matching the
            // y-down screen.
            int dirX = rotation <= 90f || rotation >= 270f ? 1 : -1;
            if (dirX * (snap.x - position.x) < 0f) snap.x = position.x + 100f;
            snap.y = GeometryUtils.nearestValue(new float[]{yMin, yMax}, position.y);
            int dirY = rotation >= 180f ? 1 : -1;
            if (dirY * (snap.y - position.y) < 0f) snap.y = position.y + 100f;
        }

        // setTargetPoint adds the 12 px overshoot, and the glow and collider are refreshed at once
        // rather than on the next update.
        setTargetPoint(snap);
        glowVfx.position = endPoint;
        glowVfx.update();
        updateCollision();
    }

    /**
     * Pooled reuse. The animation and glow are restarted only when the critical flag changes, and
     * that comparison must run before applyConfig updates isCritical.
     */
    public void reuseLaser(EntityState spawnState, boolean useAltGun) {
        // Unlike initLaser, this keeps the existing collider, glow object, HP and endPoint, and
        // swaps only the frame set and config.
        animation = useAltGun ? (spawnState.flipped ? idleAnimationAlt : idleAnimation) : (spawnState.flipped ? loopAnimationAlt : loopAnimation);
        if (isCritical != spawnState.flipped) {
            animation.onStateChanged(0, true, -1);
            animation.height = GameUtils.randomFrame(0, animation.grid[0].length);
            int loopIndex = (spawnState.flipped ? spawnState.shadow : spawnState.sprite).vfxId;
            glowVfx.animation.onStateChanged(loopIndex, false, -1);
        }
        applyConfig(spawnState);
        lastRotation = (int) rotation;
    }

    @Override
    public Vector22 getEffectPosition() {
        // endPoint is null before the first init and after _deallocateClass, so the start is used
        // then.
        return endPoint != null ? endPoint : position;
    }

    /**
     * Moves the end to point plus 12 px along the beam. For axis rotations only the coordinate
     * along the beam changes and the other stays from aimAt. A null point or any other rotation
     * leaves endPoint untouched.
     */
    public final void setTargetPoint(Vector22 point) {
        if (point == null) return;
        if (rotation == 0f || rotation == 180f) {
            endPoint.x = point.x + (rotation == 0f ? 1 : -1) * 12;
        } else if (rotation == 90f || rotation == 270f) {
            endPoint.y = point.y + (rotation == 270f ? 1 : -1) * 12;
        } else if (rotation == Player.bottomRightAngle() || rotation == Player.bottomLeftAngle() || rotation == Player.topRightAngle() || rotation == Player.topLeftAngle()) {
            float newPointX = point.x + GeometryUtils.cosDegrees(rotation) * 12;
            float newPointY = point.y + -GeometryUtils.sinDegrees(rotation) * 12;
            endPoint.set(newPointX, newPointY);
        }
    }

    /**
     * Resets the end to the unobstructed camera edge. It copies into the existing endPoint, so
     * glowVfx keeps its shared reference.
     */
    public final void aimAt(float rot) {
        Vector22 result = computeEndPoint(rot);
        endPoint.setFrom(result);
    }

    public final void updatePosition() {
        // Uses the integer rotation, so the comparisons match computeEndPoint's switch.
        int r = (int) rotation;
        if (target.isAttachedToBone()) {
            if (r == 0 || r == 180) {
                this.position.x = target.sideGunBone.getWorldX();
                this.position.y = target.sideGunBone.getWorldY();
            } else if (r == 90) {
                this.position.x = target.upGunBone.getWorldX();
                this.position.y = target.upGunBone.getWorldY();
            } else if (r == 270) {
                this.position.x = target.downGunBone.getWorldX();
                this.position.y = target.downGunBone.getWorldY();
            } else if (r == Player.bottomRightAngle() || r == Player.bottomLeftAngle() || r == Player.topRightAngle() || r == Player.topLeftAngle()) {
                Bone bone = target.getBone();
                position.x = bone.getWorldX();
                position.y = bone.getWorldY();
            }
        } else if (r == 0 || r == 180) {
            // Without a gun bone the start is the pivot, shifted by sway across the beam: in y for
            // horizontal beams and in x for vertical ones. Vertical beams also add the shooter's y
            // velocity. Diagonals take no offset.
            position.y = target.getPivot().getWorldY() - sway;
            position.x = target.getPivot().getWorldX();
        } else if (r == 90 || r == 270) {
            position.x = target.getPivot().getWorldX() - sway;
            position.y = target.getPivot().getWorldY() + target.velocity.y;
        } else if (r == Player.bottomRightAngle() || r == Player.bottomLeftAngle() || r == Player.topRightAngle() || r == Player.topLeftAngle()) {
            position.x = target.getPivot().getWorldX();
            position.y = target.getPivot().getWorldY();
        }
        Logger.log("posX: " + this.position);
    }

    public void deactivate() {
        // Runs once: state 1 is the end animation. After the first call the muzzle effect is
        // already removed and the collider renamed, so repeated calls from updateLogic do nothing.
        if (animation.currentState != 1) {
            if (target.muzzleVfx != null) target.muzzleVfx.setRemove(true);
            animation.onStateChanged(1, false, 1);
            collision.setName("ignoreCollisions");
        }
    }

    /**
     * Turns the four vertex offsets into absolute bounds and mirrors them into left, right, top
     * and bottom. top takes the minimum y because screen y grows downward.
     */
    public final void updateCollisionBounds(Vector22[] vertices) {
        collision.polygon.maxX = collision.polygon.position[0] + GeometryUtils.maxOf(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x);
        right = collision.polygon.maxX;
        collision.polygon.minX = collision.polygon.position[0] + GeometryUtils.minOf(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x);
        left = collision.polygon.minX;
        collision.polygon.minY = collision.polygon.position[1] + GeometryUtils.minOf(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y);
        top = collision.polygon.minY;
        collision.polygon.maxY = collision.polygon.position[1] + GeometryUtils.maxOf(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y);
        bottom = collision.polygon.maxY;
    }

    @Override
    public void _deallocateClass() {
        // Set during teardown so a nested call returns early. It is cleared afterward so the
        // object can be torn down again later.
        if (disposed) return;
        disposed = true;

        if (endPoint != null) endPoint.dispose();
        endPoint = null;
        if (glowVfx != null) glowVfx._deallocateClass();
        glowVfx = null;
        if (cachedEnd != null) cachedEnd.dispose();
        cachedEnd = null;
        if (origin != null) origin.dispose();
        origin = null;
        if (farPoint != null) farPoint.dispose();
        farPoint = null;
        if (cornerA != null) cornerA.dispose();
        cornerA = null;
        if (cornerB != null) cornerB.dispose();
        cornerB = null;
        if (cornerC != null) cornerC.dispose();
        cornerC = null;

        super._deallocateClass();
        disposed = false;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {
    }

    @Override
    public void animationStateComplete(int state) {
        // When the end animation finishes, the beam is flagged for removal and every coordinate
        // and vertex is set to Float.MIN_VALUE. This collapses the collider to a single point
        // before its bounds are recomputed. The gun link is then dropped and additive drawing and
        // the glow are turned off.
        if (state == 1) {
            setRemove(true);
            endPoint.x = Float.MIN_VALUE;
            endPoint.y = Float.MIN_VALUE;
            position.x = Float.MIN_VALUE;
            position.y = Float.MIN_VALUE;
            collision.polygon.position[0] = Float.MIN_VALUE;
            collision.polygon.position[1] = Float.MIN_VALUE;
            collision.polygon.vertices[0].x = Float.MIN_VALUE;
            collision.polygon.vertices[0].y = Float.MIN_VALUE;
            collision.polygon.vertices[1].x = Float.MIN_VALUE;
            collision.polygon.vertices[1].y = Float.MIN_VALUE;
            collision.polygon.vertices[2].x = Float.MIN_VALUE;
            collision.polygon.vertices[2].y = Float.MIN_VALUE;
            collision.polygon.vertices[3].x = Float.MIN_VALUE;
            collision.polygon.vertices[3].y = Float.MIN_VALUE;
            updateCollisionBounds(collision.polygon.vertices);
            clearPendingEffect();
            additiveDisabled = true;
            glowVfx.setRemove(true);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always reports inside, so bounds culling never drops a beam that may reach across the
        // whole screen.
        return true;
    }

    @Override
    public void onRemoveBullet() {
        // HP is held at Float.MAX_VALUE by initLaser, so this check does not fire from ordinary
        // damage.
        if (currentHP <= 0) setRemove(true);
    }

    @Override
    public void onHitObject(CombatEntity enemy) {
        // Accuracy is recorded once, and only after damage was dealt. impactHandled then blocks
        // further records while it stays set.
        if (!impactHandled && hasDealtDamage) {
            GameStats.accuracy.record(gunId);
            impactHandled = true;
        }
    }

    @Override
    public void onHitApplied(CombatEntity enemy) {
    }

    @Override
    public void onDestroy() {
        // The gun link is released before the object goes back to the pool, so a reused Laser
        // starts without it.
        clearPendingEffect();
        pool.free(this);
    }

    @Override
    public void onExternalEvent(int eventCode, GameEntity obj) {
        if (eventCode == 12) snapToCollision(obj);
    }

    @Override
    public void paintBody(PolygonSpriteBatch batch, Vector22 camera) {
        // Nothing is drawn during the cooldown that follows a rotation change.
        if (cooldown.isRunning()) return;

        if (target.shootPressed && !target.isDisposed() || target.isShootHeld()) {
            stepAim();
            atTarget = isAtTarget();
        }
        // While the shooter changes aim or faces away from the spawn direction, the inventory is
        // refreshed instead of drawing the beam.
        if (target.isChangingAim() || (lastRotation != target.getRotation())) {
            PlayerInventory.getInstance(target).refresh();
            return;
        }
        float laserLength = -1;
        if (rotation == 0f || rotation == 180f) {
            laserLength = Math.abs(position.x - endPoint.x);
        } else if (rotation == 90f || rotation == 270f) {
            laserLength = Math.abs(position.y - endPoint.y);
        } else {
            laserLength = GeometryUtils.distance(position, endPoint);
        }

        // An unblocked beam is drawn 200 px longer, past the camera edge.
        if (atTarget) {
            laserLength += 200f;
        }

        SpriteFrame frame = animation.grid[animation.currentState][animation.height];
        // Segment count is the length divided by the frame width, rounded up. For example, a
        // length of 250 with width 100 gives 2 full segments and a remainder of 50, so 3 segments
        // with the last cut to 50 px.
        int iterCount = (int) (laserLength / animation.getWidth());
        float remainder = laserLength % animation.getWidth();
        if (remainder != 0f) iterCount += 1;

        // Draw angle is taken from start to end, so the tiles follow the actual end point even
        // after setTargetPoint moves it.
        float rot = MathHelper.directionAngle(position.x, position.y, endPoint.x, endPoint.y);
        // the beam is drawn as a row of frame-wide segments, the last one cut to the remaining length
        for (int i = 0; i < iterCount; i++) {
            float posX = position.x + animation.getWidth() * i * GeometryUtils.cosDegrees(rot);
            // The frame is offset up by half its height and rotated about half its height, so the
            // strip is centred on the beam line.
            float posY = position.y - animation.getHeight() / 2 - animation.getWidth() * i * GeometryUtils.sinDegrees(rot);
            float width = (remainder != 0f && i == iterCount - 1) ? remainder : frame.bitmap.getWidth();
            float scale = getScaleFactor();
            Bitmap.drawFrameTinted(batch, frame, posX, posY, 0, 0, (int) width, frame.bitmap.getHeight(), 0f, animation.getHeight() / 2, rot, 1.0f, scale, camera);
        }

        // The glow is shown only when something blocks the beam, so it marks the impact point.
        if (glowVfx != null && !atTarget) {
            glowVfx.turnOnSpineVFXCreation();
            DrawOrderMarker.addSprite(1, glowVfx.animation.nativeHandle);
        } else if (glowVfx != null) {
            glowVfx.turnOffSpineVFXCreation();
        }
    }

    @Override
    public void playImpactVFX() {
    }

    @Override
    public boolean shouldUpdateObject(Rect screenEdges) {
        return true;
    }

    @Override
    public void updateObjectBounds() {
        // Bounds come from the collider quad rather than the sprite, so they span the whole beam.
        updateCollisionBounds(collision.polygon.vertices);
    }
}
