/*
 * Models one polygon collision shape loaded from map data: the outline is kept relative to a
 * position array, and a world-space bounding box sits alongside it. The constructor sets the kind
 * flags from the name and properties, then builds the outline. From each near-horizontal walkable
 * edge it makes a SwingLink and a row of NavNode path-finding nodes, which it registers in the
 * scene's obstructors, navNodes and linkNodes. Queries against points, segments, scan lines and
 * other shapes all add position to the local vertices and usually reject on the bounding box
 * first. moveBy moves the shape and its grid registration at once and sets the shared
 * pendingUpdate flag. flushPendingUpdate later relinks the on-screen links, while moveTo carries a
 * collider's own links and nodes along.
 */
package collision;

import app.booster.NavNode;
import app.camera.Camera2;
import app.recording.ReplayPlayer;
import debug.Logger;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import app.entity.DecoPolygon;
import app.entity.DecoPolygon2;
import app.collections.ObjectList;
import com.taltavik.platform.ArrayList;
import util.PropertyMap;

import java.util.Arrays;

/**
 * Invariant: vertices are local to position, so every world-space test adds position[0] and
 * position[1], while minX..maxY are already world coordinates.
 */
public class PolygonCollider extends CollisionShape {

    /**
     * Reused buffer for flushPendingUpdate; it is null until the first flush and again after
     * resetStatic.
     */
    public static ObjectList pendingColliders = null;
    /**
     * Each constant is a distinct single bit, 2 to the power n, so they combine with OR in flags;
     * for example FLAG_RISING_BULLETS is 32768.
     */
    public static final int FLAG_DEATH = (int) Math.pow(2, 0);
    public static final int FLAG_PLAYER_BULLETS = (int) Math.pow(2, 1);
    public static final int FLAG_HURT = (int) Math.pow(2, 2);
    public static final int FLAG_POLY = (int) Math.pow(2, 3);
    public static final int FLAG_ENEMY = (int) Math.pow(2, 4);
    public static final int FLAG_PLAYER = (int) Math.pow(2, 5);
    public static final int FLAG_SHADOW = (int) Math.pow(2, 6);
    public static final int FLAG_PATROL = (int) Math.pow(2, 7);
    public static final int FLAG_ENEMY_SIDE = (int) Math.pow(2, 8);
    public static final int FLAG_RESERVED_9 = (int) Math.pow(2, 9);
    public static final int FLAG_BULLETS = (int) Math.pow(2, 10);
    public static final int FLAG_HURT_NO_COLLISION = (int) Math.pow(2, 11);
    public static final int FLAG_ENEMY_BULLETS = (int) Math.pow(2, 12);
    public static final int FLAG_KILL_VFX = (int) Math.pow(2, 13);
    public static final int FLAG_POWER_UPS = (int) Math.pow(2, 14);
    public static final int FLAG_RISING_BULLETS = (int) Math.pow(2, 15);


    /**
     * OR of the FLAG_ bits that applyProperties sets; it starts at 0.
     */
    public int flags;
    public DecoPolygon2 owner;
    /**
     * World offset of the outline, shared by reference with coords; the copy constructor reads a
     * third entry, so a copied source needs at least three.
     */
    public float[] position;
    /**
     * Starts at position, moves with it in setPosition and applyMove, and is the point
     * setOrientation rotates about a reference.
     */
    public Vector22 pivot;
    public float priority;
    /**
     * vertices is the current, possibly rotated local outline; originalVertices is the unrotated
     * copy that rotateAndUpdateBounds rotates from, so turns do not compound.
     */
    public Vector22[] vertices;
    public Vector22[] originalVertices;
    /**
     * segments holds the walkable SwingLinks made by createSegment; contacts holds the NavNodes
     * sampled along them.
     */
    public ObjectList segments, contacts;
    /**
     * Grid cell ids that applyMove unregisters from; the constructors do not fill it except the
     * copy constructor, which shares the source's array.
     */
    public int[] bodyIds;
    public PropertyMap properties;
    public ObjectList childShapes;
    /**
     * World-space bounding box, given to the constructor rather than computed; setPosition,
     * applyMove, rotateAndUpdateBounds and recalcBounds keep it in step.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public CombatEntity followTarget;
    public boolean ignorePathFinding;
    public boolean destroyed;
    /**
     * World-space points moved by setPosition, moved and then cleared by rotateAndUpdateBounds,
     * drawn by draw, and released in dispose.
     */
    public ObjectList sampledPoints;
    public Switch_v2 switchTarget;
    /**
     * The list getIntersections returns and clears on every call, so its contents last only until
     * the next call.
     */
    public ObjectList cachedIntersections;
    public boolean dontSpawn;
    public boolean skippable;
    public boolean unusedFlagH;
    public boolean tooManySides;
    public boolean shock;
    public boolean hurtBounce = false;
    public float playerSlidingSpeed;
    public boolean ignoreTop;
    public boolean ignoreTopAndSide;
    public boolean killVFX;
    public boolean secretArea;
    /**
     * For secret areas, read from "setAlpha" with default 0.5; triggerSwitchEvent writes it into
     * belongsTo's tint alpha.
     */
    public float alpha;
    public CombatEntity attachedCollider;
    public GameEntity belongsTo;
    public boolean switchActivator;
    /**
     * Reused temporaries for the edge loops; any method that fills them overwrites what another
     * method left there.
     */
    public Vector22 scratchA;
    public Vector22 scratchB;
    /**
     * Step of the last setPosition or applyMove, not a running total.
     */
    public float deltaX, deltaY;
    public float spareFloatB, spareFloatC;
    public boolean forceChaserHammer;
    public boolean obstructPlayerHandGrenade;
    public boolean obstructAirStrikeBomb;
    /**
     * Read from the "damage" property, default 1, only for hurt and hurtNoCollision colliders.
     */
    public int damage;
    public boolean reservedFlagT;
    public boolean boss;
    public boolean ignoreAll;
    public boolean ignoreEnemy;
    public boolean ignorePlayer;
    public boolean ignoreBullets;
    public boolean ignorePowerUps;
    public boolean ignoreEnemyBullets;
    public boolean ignoreShadow;
    public boolean ignoreRisingBullets;
    public boolean dontPatrol;
    public boolean death;
    public boolean hurt;
    public boolean poly;
    public Vector22 scratchC;
    public Vector22 scratchD;
    public Vector22 scratchE;

    public PolygonCollider(String id, float[] position, float[][] vertices, float minX, float maxX, float minY, float maxY, PropertyMap properties) {
        super();
        scratchA = new Vector22();
        scratchB = new Vector22();
        scratchC = new Vector22();
        scratchD = new Vector22();
        scratchE = new Vector22();
        ignorePathFinding = false;
        destroyed = false;
        sampledPoints = new ObjectList();
        // Takes the shared counter as uid and advances it: nextId 5 gives uid 5 and leaves nextId
        // at 6.
        CollisionShape.nextId = (uid = CollisionShape.nextId) + 1;
        this.id = colliderId = uid;
        this.name = id;
        this.position = position;
        pivot = new Vector22(position[0], position[1]);
        this.vertices = new Vector22[vertices.length];
        originalVertices = new Vector22[this.vertices.length];
        this.properties = properties;
        childShapes = new ObjectList();
        // Must run after name is set and before buildVertices, because createSegment reads
        // ignoreEnemy, death, hurt and hurtNoCollision to decide whether an edge gets nav nodes.
        if (properties != null) applyProperties(properties);

        // Runs after applyProperties, so a switch or secret-area type overrides any "priority"
        // property with -999.
        parseColliderType();

        // Both lists must exist before buildVertices, since createSegment adds to them.
        segments = new ObjectList();
        contacts = new ObjectList();
        // Needs at least one vertex, and a live GameScene whenever an edge qualifies for nav
        // nodes.
        buildVertices(vertices);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // These self-references let another shape's intersectsShape find this one through
        // other.polygonCollider.
        this.polygonCollider = this;
        this.polygon = this;
        coords = position;
        localPoints = this.vertices;
        // Called last so the mirrored names see the final flags and bounds.
        syncOlderNames();
    }

    // The older callers' names. Arrays are the same objects (coords is position, localPoints is
    // vertices); the rest are copies that syncOlderNames brings up to date after construction,
    // after a deco takes the collider as its body, and (the edges) whenever the bounds move.
    public int colliderId;
    public float[] coords;
    public Vector22[] localPoints;
    /** The bounds under the older names: left = minX, right = maxX, top = minY, bottom = maxY. */
    public float left, right, top, bottom;
    /** flags, the bits of the kinds this collider ignores (queries skip it for a mask sharing a bit). */
    public int collisionMask, typeMask;
    /** ignoreBullets: bullets and beams pass through. */
    public boolean isPassThrough, isDisabled, excluded;
    /** forceChaserHammer: stops chaser and launched hammer bullets. */
    public boolean blocksBullets, isCollidable;
    /** ignoreRisingBullets: one-way, stops only what comes down onto it. */
    public boolean isOneWay;
    /** obstructPlayerHandGrenade. */
    public boolean isActive;
    /** death. */
    public boolean isDeadly;
    /** death, hurt, hurtNoCollision or shock: no place to spawn on. */
    public boolean isHazard;
    /** ignoreTopAndSide: not a wall. */
    public boolean isPassable;
    /** switchActivator or secretArea: a trigger zone, not a wall. */
    public boolean isTrigger;
    /** ignoreTop. */
    public boolean ignoreGround;
    /** ignoreAll: the body of a moving deco. */
    public boolean isMovingPlatform, isMoving;
    /** reservedFlagT: the moving deco carries what stands on it. */
    public boolean attachesObjects;
    /** Follows an entity's position and rotation (followTarget set). */
    public boolean isRevolvingPlatform;
    /** Map properties "isLadder", "isSlope", "isBreakable" (presence counts, as in applyProperties). */
    public boolean isLadder, isSlope, isBreakable;
    /** owner, the deco whose body this is. */
    public DecoPolygon2 attachedEntity, parentEntity;

    /** Copies the real flags and bounds into the older names. */
    public final void syncOlderNames() {
        collisionMask = typeMask = flags;
        isPassThrough = isDisabled = excluded = ignoreBullets;
        blocksBullets = isCollidable = forceChaserHammer;
        isOneWay = ignoreRisingBullets;
        isActive = obstructPlayerHandGrenade;
        isDeadly = death;
        // A "hurtNoCollisionCollider" with no other flags gives isHazard true but isDeadly false.
        isHazard = death || hurt || hurtNoCollision || shock;
        isPassable = ignoreTopAndSide;
        isTrigger = switchActivator || secretArea;
        ignoreGround = ignoreTop;
        isMovingPlatform = isMoving = ignoreAll;
        attachesObjects = reservedFlagT;
        isRevolvingPlatform = followTarget != null;
        // With no properties, the three map flags keep their earlier values, false at
        // construction.
        if (properties != null) {
            isLadder = properties.containsKey("isLadder");
            isSlope = properties.containsKey("isSlope");
            isBreakable = properties.containsKey("isBreakable");
        }
        attachedEntity = parentEntity = owner;
        syncEdges();
    }

    /** Copies minX..maxY into left/right/top/bottom. */
    public final void syncEdges() {
        left = minX;
        right = maxX;
        top = minY;
        bottom = maxY;
    }

    /**
     * draw only outlines the polygon when Logger.drawColliders is set, but it always draws sampled
     * points and segments.
     */
    public void paintDebug(PolygonSpriteBatch batch, Vector22 cameraPos) {
        draw(batch, cameraPos);
    }

    /**
     * drawDebug turns position into screen space through tileMap before offsetting by the camera.
     */
    public void paintPolygon(PolygonSpriteBatch batch, ReplayPlayer tileMap, Vector22 cameraPos) {
        drawDebug(batch, tileMap, cameraPos);
    }

    /**
     * The scene's end-of-frame step for a collider moved by dx, dy (moveBy moved the outline at
     * once): its walkable edges and nav nodes follow.
     */
    public void moveTo(float dx, float dy) {
        // Takes arguments, so it overloads rather than overrides Object.notifyAll.
        notifyAll(dx, dy);
    }

    /** Bounds overlap with the rect given as left, right, top, bottom (top = min y). */
    public boolean intersects(float left, float right, float top, float bottom) {
        // Passes the bounds on in the order left, top, right, bottom.
        return intersectsRect(left, top, right, bottom);
    }

    public boolean intersects(Rect r) {
        return overlapsRect(r);
    }

    /** The y of the topmost (smallest y) crossing of the outline at x, or the top bound when none. */
    public float getTopAt(float x) {
        // getIntersectionsAtX pads unused slots with Float.MAX_VALUE, so the minimum skips them;
        // crossings at y 90 and 40 give 40.
        float[] ys = getIntersectionsAtX(x);
        float top = Float.MAX_VALUE;
        for (int i = 0; i < ys.length; i++) top = Math.min(top, ys[i]);
        // Only edges strictly straddling x count, so an x exactly at a vertex or past the outline
        // falls back to minY.
        return top == Float.MAX_VALUE ? minY : top;
    }

    /** computeSweptSegments as a list of its own: every crossing of the two outlines. */
    public ArrayList<Vector22> getIntersectionPoints(PolygonCollider other) {
        // Copies into a new list each call, so later calls do not change the result.
        ArrayList<Vector22> points = new ArrayList<>();
        for (Object o : computeSweptSegments(other).toArray()) points.add((Vector22) o);
        return points;
    }

    public static void registerAll(ObjectList colliders) {
        attachColliders(colliders);
    }

    public static void setObstructors(ObjectList links, boolean recompute) {
        resolveAll(links, recompute);
    }

    /**
     * Keeps obstructor links whose x span overlaps the camera's horizontal range and whose left
     * node's y lies strictly inside its vertical range; the right node's y is not checked.
     */
    public static void collectNearbyColliders(ObjectList out) {
        ObjectList links = GameScene.getInstance().obstructors;
        for (int i = 0; i < links.size(); i++) {
            SwingLink nl = (SwingLink) links.get(i);
            if (nl.leftX < Camera2.getRight() && nl.rightX > Camera2.getLeft() &&
                    nl.leftNode.position.y > Camera2.getTop() && nl.leftNode.position.y < Camera2.getBottom()) {
                out.add(nl);
            }
        }
    }

    /**
     * Each collider's properties must be non-null, because "belongsTo" is read without a check and
     * looked up in GameScene.entityMap.
     */
    public static void attachColliders(ObjectList colliders) {
        for (int i = 0; i < colliders.size(); i++) {
            PolygonCollider collider = (PolygonCollider) colliders.get(i);
            String nameInCaps = collider.name.toUpperCase();
            String str = (String) collider.properties.get("belongsTo");
            GameEntity entity = (GameEntity) GameScene.entityMap.get(str);
            Logger.log("Collider: " + nameInCaps + " belongsTo: " + entity, (short) 1);
            // Rebases the vertices from the collider's position to the deco's: collider at x 100,
            // deco at 120, a vertex at 10 becomes -10, so 120 - 10 is still world x 110.
            if (collider.name.contains("decoOverlapPlayerCollider")) {
                DecoPolygon deco = (DecoPolygon) entity;
                for (int j = 0; j < collider.vertices.length; j++) {
                    collider.vertices[j].x -= (deco.position.x - collider.position[0]);
                    collider.vertices[j].y -= (deco.position.y - collider.position[1]);
                }
                deco.overlapVertices = collider.vertices;
                // The collider leaves the list it is indexed from, and the loop ends at once.
                colliders.remove(collider);
                break;
            } else if (entity != null) {
                if (entity instanceof DecoPolygon2) {
                    ((DecoPolygon2) entity).attachBody(collider);
                    // attachBody can change owner and flags, so the mirrored names are refreshed
                    // here.
                    collider.syncOlderNames();
                } else if (entity.ID == 9992) {
                    collider.switchTarget = (Switch_v2) entity;
                }
            }
        }
    }

    /**
     * Calls connect for every ordered pair of distinct links, so 4 links make 12 calls, then
     * relinks each affected nav node against the same list.
     */
    public static void resolveAll(ObjectList colliders, boolean recompute) {
        ObjectList affected = new ObjectList();
        for (int i = 0; i < colliders.size(); i++) {
            SwingLink link = (SwingLink) colliders.get(i);
            for (int j = 0; j < colliders.size(); j++) {
                if (i == j) continue;
                SwingLink other = (SwingLink) colliders.get(j);
                link.connect(other, recompute);
            }
            // linkNodes must hold an entry for every link passed in; createSegment registers one
            // for each link it keeps.
            affected.addAll((ObjectList) GameScene.getInstance().linkNodes.get(link));
        }

        for (int i = 0; i < affected.count(); i++) {
            NavNode node = (NavNode) affected.get(i);
            node.relink(colliders);
        }
    }

    public static void resetStatic() {
        pendingUpdate = false;
        pendingColliders = null;
    }

    /**
     * Clears the flag before working, so several moves in one frame cause one relink, and only of
     * links near the camera.
     */
    public static void flushPendingUpdate() {
        if (!pendingUpdate) return;
        pendingUpdate = false;
        if (pendingColliders == null) pendingColliders = new ObjectList();
        pendingColliders.clear();
        collectNearbyColliders(pendingColliders);
        resolveAll(pendingColliders, true);
    }

    /**
     * Builds separate Vector22 objects for both arrays, so rotating vertices never writes into
     * originalVertices; raw must have at least vertices.length rows.
     */
    public final void buildVertices(float[][] raw) {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Vector22(raw[i][0], raw[i][1]);
            originalVertices[i] = new Vector22(raw[i][0], raw[i][1]);
        }
        // The winding decides which edge direction counts as walkable in createSegment.
        boolean clockwise = isClockwise(vertices);
        for (int i = 0; i < vertices.length - 1; i++)
            createSegment(vertices[i], vertices[i + 1], clockwise);
        // Closes the loop with the edge from the last vertex back to the first.
        createSegment(vertices[vertices.length - 1], vertices[0], clockwise);
    }

    /**
     * Set by moveBy when a collider actually moves; cleared by flushPendingUpdate and resetStatic.
     */
    public static boolean pendingUpdate = false;

    /**
     * Most crossings one scan-line query records; the collect methods store two floats per
     * crossing, hence 16 slots.
     */
    private static final int MAX_INTERSECTS = 8;

    public boolean hurtNoCollision;

    /**
     * Returns the first segment, in creation order, whose contains accepts the point, or null.
     */
    public SwingLink findSegmentAt(float x, float y) {
        for (int i = 0; i < segments.size(); i++) {
            if (((SwingLink) segments.get(i)).contains(x, y))
                return (SwingLink) segments.get(i);
        }
        return null;
    }

    /**
     * Tests every edge of this outline against every edge of the other in world space, n times m
     * tests, and keeps each non-null crossing.
     */
    public ObjectList computeSweptSegments(PolygonCollider other) {
        ObjectList points = new ObjectList();
        for (int i = 0; i < vertices.length; i++) {
            scratchA.x = vertices[i].x + position[0];
            scratchA.y = vertices[i].y + position[1];
            scratchB.x = vertices[(i + 1) % vertices.length].x + position[0];
            scratchB.y = vertices[(i + 1) % vertices.length].y + position[1];
            for (int j = 0; j < other.vertices.length; j++) {
                scratchC.x = other.vertices[j].x + other.position[0];
                scratchC.y = other.vertices[j].y + other.position[1];
                scratchD.x = other.vertices[(j + 1) % other.vertices.length].x + other.position[0];
                scratchD.y = other.position[1] + other.vertices[(j + 1) % other.vertices.length].y;
                Vector22 hit = GeometryUtils.segmentIntersection(scratchA.x, scratchA.y, scratchB.x, scratchB.y, scratchC.x, scratchC.y, scratchD.x, scratchD.y);
                if (hit != null) points.add(hit);
            }
        }
        return points;
    }

    /**
     * Pairs each edge the segment a-b crosses with that edge's angle, taken from its slope.
     */
    public ObjectList raycastSegments(Vector22 a, Vector22 b) {
        ObjectList hits = new ObjectList();
        for (int i = 0; i < vertices.length; i++) {
            scratchA.x = vertices[i].x + position[0];
            scratchA.y = vertices[i].y + position[1];
            scratchB.x = vertices[(i + 1) % vertices.length].x + position[0];
            scratchB.y = vertices[(i + 1) % vertices.length].y + position[1];
            Vector22 hit = GeometryUtils.segmentIntersectionPoints(scratchA, scratchB, a, b);
            if (hit != null) {
                // A vertical edge divides by zero, giving an infinite r under float rules, or NaN
                // when both ends coincide.
                float r = (scratchB.y - scratchA.y) / (scratchB.x - scratchA.x);
                // The sign of r picks the sign of the angle; an edge from (0,0) to (10,-5) has r
                // -0.5 and gets the negated arctangent of 0.5 before normalizing.
                float rot = GeometryUtils.normalizeAngle((r >= 0 ? GeometryUtils.atanDegrees((Math.abs(r))) : -GeometryUtils.atanDegrees(Math.abs(r))));
                hits.add(new PointDistance(hit, rot));
            }
        }
        return hits;
    }

    /**
     * Returns pairs of world x and edge angle for edges strictly crossing y; edges lying on y or
     * only touching it are skipped, and unused slots stay Float.MAX_VALUE.
     */
    public float[] collectIntersectionsAtY(float y) {
        float[] pts = new float[16];
        Arrays.fill(pts, Float.MAX_VALUE);
        int count = 0;
        for (int i = 0; i < vertices.length && count < MAX_INTERSECTS * 2; i++) {
            Vector22 p1 = vertices[i], p2 = vertices[(i + 1) % vertices.length];
            if ((p1.y + position[1] < y && p2.y + position[1] > y) ||
                    (p1.y + position[1] > y && p2.y + position[1] < y)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                // Edge (0,0)-(10,20), position (100,200), y 210: slope 2, x = (210 - 0 - 200) / 2
                // + 0 + 100 = 105.
                pts[count++] = ((y - p1.y - position[1]) / slope) + p1.x + position[0];
                // A vertical edge has infinite slope, so the division above yields 0 and x is the
                // edge's own x; its angle is recorded as 90.
                if (Float.isInfinite(slope)) pts[count++] = 90;
                else pts[count++] = GeometryUtils.atanDegrees(Math.abs(slope)) * Math.signum(slope);
            }
        }
        // Reaching 16 filled slots means the scan stopped early and later crossings are dropped.
        if (count == MAX_INTERSECTS * 2)
            Logger.log(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!!", (short) 2);
        return pts;
    }

    /**
     * Like collectIntersectionsAtY but along x: pairs of world y and edge angle for edges strictly
     * straddling x.
     */
    public float[] collectIntersectionsAtX(float x) {
        float[] pts = new float[MAX_INTERSECTS * 2];
        Arrays.fill(pts, Float.MAX_VALUE);
        int count = 0;
        for (int i = 0; i < vertices.length && count < MAX_INTERSECTS * 2; i++) {
            Vector22 p1 = vertices[i], p2 = vertices[(i + 1) % vertices.length];
            if ((p1.x + position[0] < x && p2.x + position[0] > x) ||
                    (p1.x + position[0] > x && p2.x + position[0] < x)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                // Edge (0,0)-(10,20), position (100,200), x 105: slope 2, y = 0 + (105 - 0 - 100)
                // * 2 + 200 = 210.
                pts[count++] = p1.y + (x - p1.x - position[0]) * slope + position[1];
                if (Float.isInfinite(slope)) pts[count++] = 90;
                else pts[count++] = slope >= 0 ? GeometryUtils.atanDegrees(Math.abs(slope)) : -GeometryUtils.atanDegrees(Math.abs(slope));
            }
        }
        if (count == MAX_INTERSECTS * 2)
            Logger.log(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        return pts;
    }

    public float getPriority() {
        return priority;
    }

    /**
     * Sum of (x2 - x1)(y2 + y1); for (0,0),(10,0),(10,10),(0,10) only the edge back left adds -10
     * * 20, so the sum is -200 and it returns true. That order runs right, down, left on a y-down
     * screen.
     */
    public boolean isClockwise(Vector22[] vs) {
        double sum = 0;
        for (int i = 0; i < vs.length; i++) {
            Vector22 a = vs[i];
            Vector22 b = vs[(i + 1) % vs.length];
            sum += (b.x - a.x) * (b.y + a.y);
        }
        return sum < 0;
    }

    /**
     * The bounds test is strict, so points on the box edge are rejected before the polygon test.
     */
    public boolean pointInPolygon(float x, float y) {
        if (x > minX && x < maxX && y > minY && y < maxY)
            return GeometryUtils.pointInPolygon(x, y, vertices, position[0], position[1]);
        return false;
    }

    /**
     * Builds two new Vector22 per edge on every call and stops at the first crossing edge.
     */
    public boolean intersectsSegment(Vector22 a, Vector22 b) {
        for (int i = 0; i < vertices.length; i++) {
            if (GeometryUtils.segmentsIntersect(a, b,
                    new Vector22(vertices[i].x + position[0], vertices[i].y + position[1]),
                    new Vector22(vertices[(i + 1) % vertices.length].x + position[0],
                            vertices[(i + 1) % vertices.length].y + position[1])))
                return true;
        }
        return false;
    }

    /**
     * Strict comparisons: boxes that only touch do not overlap.
     */
    public boolean overlapsRect(Rect r) {
        return minX < r.right && maxX > r.left && minY < r.bottom && maxY > r.top;
    }

    /**
     * The switch, when set, takes precedence; otherwise belongsTo's tint alpha is set to alpha.
     */
    public void triggerSwitchEvent() {
        if (switchTarget != null) switchTarget.onExternalEvent(608, null);
        else if (belongsTo != null) belongsTo.tintColor.a = alpha;
    }

    /**
     * Colour comes from the first true flag in the order ignoreEnemy, ignorePlayer, death,
     * ignoreBullets, hurt, hurtNoCollision; a killVFX collider sets ignoreEnemy and so draws
     * green.
     */
    public void drawDebug(PolygonSpriteBatch polySpriteBatch, ReplayPlayer tileMap, Vector22 vector2) {
        float x = tileMap.toScreenX(position[0]);
        float y = tileMap.toScreenY(position[1]);
        if (ignoreEnemy)
            Bitmap.drawPolylineHandles(polySpriteBatch, vertices, 4, vertices.length, 0, 255, 0, 255, -vector2.x + x, -vector2.y + y, true);
        else if (ignorePlayer)
            Bitmap.drawPolylineHandles(polySpriteBatch, vertices, 4, vertices.length, 0, 0, 255, 255, -vector2.x + x, -vector2.y + y, true);
        else if (death)
            Bitmap.drawPolylineHandles(polySpriteBatch, vertices, 4, vertices.length, 0, 0, 0, 255, -vector2.x + x, -vector2.y + y, true);
        else if (ignoreBullets)
            Bitmap.drawPolylineHandles(polySpriteBatch, vertices, 4, vertices.length, 0, 100, 100, 255, -vector2.x + x, -vector2.y + y, true);
        else if (hurt)
            Bitmap.drawPolylineHandles(polySpriteBatch, vertices, 4, vertices.length, 250, 24, 150, 255, -vector2.x + x, -vector2.y + y, true);
        else if (hurtNoCollision)
            Bitmap.drawPolylineHandles(polySpriteBatch, vertices, 4, vertices.length, 250, 70, 160, 255, -vector2.x + x, -vector2.y + y, true);
        else
            Bitmap.drawPolylineHandles(polySpriteBatch, vertices, 4, vertices.length, 255, 0, 0, 255, -vector2.x + x, -vector2.y + y, true);
        Bitmap.drawPixelRelative(polySpriteBatch, pivot.x, pivot.y, vector2);
    }

    /**
     * At most one name branch applies, the first match in this order, and the property checks that
     * follow test only key presence: "ignoreEnemy" set to "false" still sets the flag.
     */
    public final void applyProperties(PropertyMap p) {
        if (name.contains("deathCollider")) {
            death = true;
            ignoreShadow = true;
            flags |= FLAG_DEATH;
            if (name.contains("shock")) {
                shock = true;
            }
        } else if (name.contains("polyCollider")) {
            poly = true;
            flags |= FLAG_POLY;
        } else if (name.contains("hurtNoCollisionCollider")) {
            hurtNoCollision = true;
            flags |= FLAG_HURT_NO_COLLISION;
            // A non-integer value throws NumberFormatException; a missing key gives 1.
            damage = Integer.parseInt((String) p.getOrDefault("damage", "1"));
            if (name.contains("shock")) {
                shock = true;
            }
        } else if (name.contains("hurtCollider")) {
            hurt = true;
            flags |= FLAG_HURT;
            damage = Integer.parseInt((String) p.getOrDefault("damage", "1"));
            if (name.contains("shock")) {
                shock = true;
            }
        } else if (name.contains("bossCollider") || name.contains("fishCollider")) {
            boss = true;
        }
        if (properties.containsKey("ignoreTopAndSideCollision"))
            ignoreTopAndSide = true;
        if (properties.containsKey("ignoreTopCollision"))
            ignoreTop = true;
        if (properties.containsKey("ignoreEnemy")) {
            ignoreEnemy = true;
            flags |= FLAG_ENEMY;
        }
        if (properties.containsKey("ignorePlayerBullets"))
            flags |= FLAG_PLAYER_BULLETS;
        if (properties.containsKey("forceChaserHammerCollision"))
            forceChaserHammer = true;
        if (properties.containsKey("obstructAirStrikeBomb"))
            obstructAirStrikeBomb = true;
        if (properties.containsKey("obstructPlayerHandGrenade"))
            obstructPlayerHandGrenade = true;
        if (properties.containsKey("ignorePlayer")) {
            ignorePlayer = true;
            flags |= FLAG_PLAYER;
        }
        if (properties.containsKey("ignoreBullets")) {
            ignoreBullets = true;
            flags |= FLAG_BULLETS;
        }
        if (properties.containsKey("ignorePowerUps")) {
            ignorePowerUps = true;
            flags |= FLAG_POWER_UPS;
        }
        if (properties.containsKey("ignoreRisingBullets")) {
            ignoreRisingBullets = true;
            flags |= FLAG_RISING_BULLETS;
        }
        if (properties.containsKey("ignoreShadow")) {
            ignoreShadow = true;
            flags |= FLAG_SHADOW;
        }
        if (properties.containsKey("dontPatrol")) {
            dontPatrol = true;
            flags |= FLAG_PATROL;
        }
        if (properties.containsKey("ignoreEnemySide")) {
            flags |= FLAG_ENEMY_SIDE;
        }
        // Any later parseColliderType type sets -999 over this.
        if (properties.containsKey("priority"))
            setPriority(Float.parseFloat((String) p.getOrDefault("priority", "0")));
        if (properties.containsKey("skippable"))
            skippable = true;
        if (properties.containsKey("playerSlidingSpeed"))
            playerSlidingSpeed = Float.parseFloat((String) properties.get("playerSlidingSpeed"));
        if (properties.containsKey("ignoreEnemyBullets")) {
            ignoreEnemyBullets = true;
            flags |= FLAG_ENEMY_BULLETS;
        }
        // killVFX implies the four ignore flags and their bits as well as its own.
        if (properties.containsKey("killVFX")) {
            killVFX = true;
            ignoreEnemy = true;
            ignorePlayer = true;
            ignoreBullets = true;
            ignoreEnemyBullets = true;

            flags |= FLAG_ENEMY
                    | FLAG_PLAYER
                    | FLAG_BULLETS
                    | FLAG_ENEMY_BULLETS
                    | FLAG_KILL_VFX;
        }
        if (properties.containsKey("dontSpawn"))
            dontSpawn = true;
        if (properties.containsKey("ignorePathFindingNode"))
            ignorePathFinding = true;
        // Unlike the other keys the value is read: "true" in any case sets it, and any other text
        // clears it.
        if (properties.containsKey("hurtBounce"))
            hurtBounce = Boolean.parseBoolean((String) properties.get("hurtBounce"));
        else
            hurtBounce = false;
    }

    /**
     * theta is absolute, applied to originalVertices, so calling with 30 twice leaves a 30 turn,
     * not 60; segments and contacts are not moved here.
     */
    public void rotateAndUpdateBounds(float theta) {
        GeometryUtils.rotatePointsAboutOrigin(originalVertices, theta, vertices);
        float cos = GeometryUtils.cosDegrees(theta);
        float sin = GeometryUtils.sinDegrees(theta);

        for (int i = 0; i < sampledPoints.size(); i++) {
            Vector22 sample = (Vector22) sampledPoints.get(i);
            float x2 = GeometryUtils.lerpMixX(position[0], position[1], sample.x, sample.y, sin, cos);
            float y2 = GeometryUtils.lerpMixY(position[0], position[1], sample.x, sample.y, sin, cos);
            sample.x = x2;
            sample.y = y2;
        }
        sampledPoints.clear();
        // Bounds come from the rotated local vertices, then shift by position into world space.
        float minX = vertices[0].x, minY = vertices[0].y, maxX = minX, maxY = minY;
        for (int i = 1; i < vertices.length; i++) {
            minX = Math.min(minX, vertices[i].x);
            maxX = Math.max(maxX, vertices[i].x);
            minY = Math.min(minY, vertices[i].y);
            maxY = Math.max(maxY, vertices[i].y);
        }
        this.minX = minX + position[0];
        this.maxX = maxX + position[0];
        this.minY = minY + position[1];
        this.maxY = maxY + position[1];
        syncEdges();
    }

    /**
     * The pivot, turned about reference by theta, becomes the new position, then the outline is
     * rotated by the same theta.
     */
    public void setOrientation(Vector22 reference, float theta) {
        float cx = reference.x, cy = reference.y;
        float x2 = GeometryUtils.rotateOffsetX(cx, cy, pivot.x, pivot.y, theta);
        float y2 = GeometryUtils.rotateOffsetY(cx, cy, pivot.x, pivot.y, theta);
        position[0] = x2;
        position[1] = y2;
        rotateAndUpdateBounds(theta);
    }

    /**
     * A missing "colliderType" gives an empty string that matches no case, leaving state
     * unchanged.
     */
    public final void parseColliderType() {
        if (properties == null) return;
        switch ((String) properties.getOrDefault("colliderType", "")) {
            case "switchActivatorCollider":
                switchActivator = true;
                priority = -999f;
                break;

            case "secretAreaCollider":
                secretArea = true;
                alpha = Float.parseFloat((String) properties.getOrDefault("setAlpha", "0.5"));
                // Looked up at construction, so the entity must already be in entityMap by then.
                belongsTo = (GameEntity) GameScene.entityMap.get((String) properties.get("belongsTo"));
                priority = -999;
                break;


        }
    }

    /**
     * Absolute move: (100,50) to (110,40) shifts pivot, bounds and sampled points by dx 10 and dy
     * -10; unlike applyMove it leaves the spatial grid and segments alone.
     */
    public void setPosition(float x, float y) {
        float oldX = position[0], oldY = position[1];
        position[0] = x;
        position[1] = y;
        float dx = x - oldX;
        float dy = y - oldY;
        pivot.x += dx;
        pivot.y += dy;
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
        for (int i = 0; i < sampledPoints.size(); i++) {
            Vector22 sample = (Vector22) sampledPoints.get(i);
            sample.x += dx;
            sample.y += dy;
        }
        deltaX = dx;
        deltaY = dy;
        syncEdges();
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public final void updateSegments(float dx, float dy) {
        for (int i = 0; i < segments.size(); i++)
            ((SwingLink) segments.get(i)).translate(dx, dy);
    }

    /**
     * All nodes are moved before any is refreshed, so each refresh sees every node of this
     * collider in its new place.
     */
    public final void updateContacts(float dx, float dy) {
        for (int i = 0; i < contacts.size(); i++)
            ((NavNode) contacts.get(i)).translate(dx, dy);
        for (int i = 0; i < contacts.size(); i++)
            ((NavNode) contacts.get(i)).refresh();
    }

    /**
     * The grid update runs even for a zero move; only a real move marks the links for the next
     * flushPendingUpdate and tells the scene.
     */
    public void moveBy(float ddx, float ddy) {
        applyMove(ddx, ddy, GameScene.getInstance());
        if (ddx != 0f || ddy != 0f) {
            pendingUpdate = true;
            GameScene.getInstance().onColliderMoved(this, new Vector22(ddx, ddy));
        }
    }

    /**
     * bodyIds must list the grid cells the collider is currently registered in. Its uid is removed
     * from each of them before the move, and spatialGrid.update registers it again at the new
     * bounds.
     */
    public void applyMove(float ddx, float ddy, GameScene scene) {
        for (int i = 0; i < bodyIds.length; i++) {
            scene.spatialGrid.getCell(bodyIds[i]).getShapeIds().removeValue(uid);
        }
        position[0] += ddx;
        position[1] += ddy;
        pivot.x += ddx;
        pivot.y += ddy;
        minX += ddx;
        maxX += ddx;
        minY += ddy;
        maxY += ddy;
        deltaX = ddx;
        deltaY = ddy;
        syncEdges();
        scene.spatialGrid.update(this);
    }

    /**
     * dispose releases the scratch vectors, the pivot and pooled points, and calls
     * _deallocateClass on every linked entity before super.dispose.
     */
    @Override
    public void dispose() {
        // Guard against re-entrant disposal
        if (destroyed) return;
        destroyed = true;

        position = null;
        vertices = null;
        properties = null;

        if (belongsTo != null) belongsTo._deallocateClass();
        belongsTo = null;
        if (attachedCollider != null) attachedCollider._deallocateClass();
        attachedCollider = null;
        if (owner != null) owner._deallocateClass();
        owner = null;
        attachedEntity = parentEntity = null;
        coords = null;
        localPoints = null;

        if (scratchA != null) scratchA.release();
        scratchA = null;
        if (scratchB != null) scratchB.release();
        scratchB = null;
        if (scratchC != null) scratchC.release();
        scratchC = null;
        if (scratchD != null) scratchD.release();
        scratchD = null;
        if (scratchE != null) scratchE.release();
        scratchE = null;
        originalVertices = null;
        if (pivot != null) pivot.release();
        pivot = null;

        if (followTarget != null) followTarget._deallocateClass();
        followTarget = null;

        if (sampledPoints != null) {
            for (int i = 0; i < sampledPoints.size(); i++)
                if (sampledPoints.get(i) != null)
                    ((Vector22) sampledPoints.get(i)).release();
            sampledPoints.clear();
        }
        sampledPoints = null;

        if (cachedIntersections != null) {
            for (int i = 0; i < cachedIntersections.size(); i++)
                if (cachedIntersections.get(i) != null)
                    ((Vector22) cachedIntersections.get(i)).release();
            cachedIntersections.clear();
        }
        cachedIntersections = null;

        super.dispose();
        destroyed = false;
    }

    /**
     * Rebuilds the bounds from the current vertices, then re-registers in the grid when a scene
     * exists.
     */
    public void recalcBounds() {

        minX = vertices[0].x;
        maxX = vertices[0].x;
        minY = vertices[0].y;
        maxY = vertices[0].y;

        for (int i = 0; i < vertices.length; i++) {
            if (minX > vertices[i].x)
                minX = vertices[i].x;
            else if (maxX < vertices[i].x)
                maxX = vertices[i].x;
            if (minY > vertices[i].y)
                minY = vertices[i].y;
            else if (maxY < vertices[i].y)
                maxY = vertices[i].y;
        }
        minX = minX + position[0];
        maxX = maxX + position[0];
        minY = minY + position[1];
        maxY = maxY + position[1];
        syncEdges();
        if (GameScene.getInstance() != null)
            GameScene.getInstance().spatialGrid.update(this);
    }

    public void notifyAll(float dx, float dy) {
        updateSegments(dx, dy);
        updateContacts(dx, dy);
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public ObjectList getIntersections(Vector22 a, Vector22 b) {
        if (cachedIntersections == null)
            cachedIntersections = new ObjectList();
        cachedIntersections.clear();
        for (int i = 0; i < vertices.length; i++) {
            scratchA.x = vertices[i].x + position[0];
            scratchA.y = vertices[i].y + position[1];
            scratchB.x = vertices[(i + 1) % vertices.length].x + position[0];
            scratchB.y = vertices[(i + 1) % vertices.length].y + position[1];
            Vector22 hit = GeometryUtils.segmentIntersectionPoints(scratchA, scratchB, a, b);
            if (hit != null) cachedIntersections.add(hit);
        }
        return cachedIntersections;
    }

    @Override
    public boolean raycastHit(Vector22 a, Vector22 b, Vector22 i, Vector22 c, Vector22 d) {
        for (int j = 0; j < vertices.length; j++) {
            scratchA.x = vertices[j].x + position[0];
            scratchA.y = vertices[j].y + position[1];
            scratchB.x = vertices[(j + 1) % vertices.length].x + position[0];
            scratchB.y = vertices[(j + 1) % vertices.length].y + position[1];
            Vector22 hit = GeometryUtils.segmentIntersectionPoints(scratchA, scratchB, a, b);
            if (hit != null) {
                i.copyFrom(hit);
                c.copyFrom(scratchA);
                d.copyFrom(scratchB);
                return true;
            }
        }
        return false;
    }

    @Override
    public float[] getIntersectionsAtY(float y) {
        float[] pts = new float[8];
        Arrays.fill(pts, Float.MAX_VALUE);
        int count = 0;
        for (int i = 0; i < vertices.length && count < 8; i++) {
            Vector22 p1 = vertices[i], p2 = vertices[(i + 1) % vertices.length];
            if ((p1.y + position[1] < y && p2.y + position[1] > y) ||
                    (p1.y + position[1] > y && p2.y + position[1] < y)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                pts[count++] = ((y - p1.y - position[1]) / slope) + p1.x + position[0];
            }
        }
        if (count == 8)
            Logger.log(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! ", (short) 2);
        return pts;
    }

    @Override
    public float[] getIntersectionsAtX(float x) {
        float[] pts = new float[MAX_INTERSECTS];
        Arrays.fill(pts, Float.MAX_VALUE);
        int count = 0;
        for (int i = 0; i < vertices.length && count < MAX_INTERSECTS; i++) {
            Vector22 p1 = vertices[i], p2 = vertices[(i + 1) % vertices.length];
            if ((p1.x + position[0] < x && p2.x + position[0] > x) ||
                    (p1.x + position[0] > x && p2.x + position[0] < x)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                pts[count++] = p1.y + (x - p1.x - position[0]) * slope + position[1];
            }
        }
        if (count == MAX_INTERSECTS)
            Logger.log(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        return pts;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }

    @Override
    public boolean segmentIntersects(float ax, float ay, float bx, float by) {
        if (segmentMayIntersectBounds(ax, ay, bx, by)) {
            scratchA.set(ax, ay);
            scratchB.set(bx, by);
            return intersectsSegment(scratchA, scratchB);
        }
        return false;
    }

    @Override
    public boolean intersectsShape(CollisionShape other) {
        if (other.meshShape != null) {
            ButtonGroup sPoly = other.meshShape;
            Array<FloatArray> tris = sPoly.mesh.getPolygons();
            int vCount = vertices.length;
            for (int t = 0; t < tris.size; t++) {
                FloatArray tri = tris.get(t);
                for (int i = 0; i < vCount; i++) {
                    scratchA.x = vertices[i].x + position[0];
                    scratchA.y = vertices[i].y + position[1];
                    scratchB.x = vertices[(i + 1) % vCount].x + position[0];
                    scratchB.y = vertices[(i + 1) % vCount].y + position[1];
                    for (int j = 0; j < tri.size; j += 2) {
                        scratchC.x = tri.get(j);
                        scratchC.y = tri.get(j + 1);
                        // The modulo wraps the last triangle vertex back to the first, closing the
                        // triangle.
                        scratchD.x = tri.get((j + 2) % tri.size);
                        scratchD.y = tri.get((j + 3) % tri.size);
                        if (GeometryUtils.segmentsIntersect(scratchA, scratchB, scratchC, scratchD))
                            return true;
                    }
                }
            }
            // Catches a triangle lying wholly inside this outline, where no edges cross.
            for (int i = 0; i < tris.size; i++) {
                FloatArray tri = tris.get(i);
                for (int j = 0; j < tri.size; j += 2) {
                    if (containsPoint(tri.get(j), tri.get(j + 1)))
                        return true;
                }
            }
            return false;
        } else if (other.polygonCollider != null) {
            // Edge crossings, then vertex containment in both directions, so one polygon wholly
            // inside the other still counts.
            if (!overlapsBounds(other.polygonCollider)) return false;
            PolygonCollider sp2 = other.polygonCollider;
            int v = vertices.length;
            Vector22[] sV = sp2.vertices;
            for (int i = 0; i < v; i++) {
                scratchA.x = vertices[i].x + position[0];
                scratchA.y = vertices[i].y + position[1];
                scratchB.x = vertices[(i + 1) % v].x + position[0];
                scratchB.y = vertices[(i + 1) % v].y + position[1];
                for (int j = 0; j < sV.length; j++) {
                    scratchC.x = sV[j].x + sp2.position[0];
                    scratchC.y = sV[j].y + sp2.position[1];
                    scratchD.x = sV[(j + 1) % sV.length].x + sp2.position[0];
                    scratchD.y = sV[(j + 1) % sV.length].y + sp2.position[1];
                    if (GeometryUtils.segmentsIntersect(scratchA, scratchB, scratchC, scratchD))
                        return true;
                }
            }
            for (int i = 0; i < sV.length; i++) {
                if (containsPoint(sV[i].x + sp2.position[0], sV[i].y + sp2.position[1]))
                    return true;
            }
            for (int i = 0; i < v; i++) {
                if (sp2.containsPoint(vertices[i].x + position[0], vertices[i].y + position[1]))
                    return true;
            }
            return false;
        } else if (other.rectCollider != null) {
            EntityCollider eC = other.rectCollider;
            // Fast AABB bounds check first to skip segment intersection on non-overlapping shapes
            if (eC.left > maxX || eC.right < minX ||
                    eC.top > maxY || eC.bottom < minY) return false;
            // Corners go clockwise on a y-down screen from the top-left; the four sides are
            // tested, then the corners for a box inside the outline.
            scratchA.set(eC.left, eC.top);
            scratchB.set(eC.right, eC.top);
            scratchC.set(eC.right, eC.bottom);
            scratchD.set(eC.left, eC.bottom);
            // segmentIntersects overwrites scratchA and scratchB, but the coordinates are passed
            // as values, so each call still gets the right corners.
            return segmentIntersects(scratchA.x, scratchA.y, scratchB.x, scratchB.y)
                    || segmentIntersects(scratchB.x, scratchB.y, scratchC.x, scratchC.y)
                    || segmentIntersects(scratchC.x, scratchC.y, scratchD.x, scratchD.y)
                    || segmentIntersects(eC.left, eC.bottom, eC.left, eC.top)
                    || containsPoint(eC.left, eC.bottom) || containsPoint(eC.left, eC.top)
                    || containsPoint(eC.right, eC.bottom) || containsPoint(eC.right, eC.top);
        } else if (other.customShape != null) {
            // Hands the test to the custom shape with this as its argument.
            return other.intersectsShape(this);
        }
        return false;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return pointInPolygon(x, y);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void draw(PolygonSpriteBatch batch, Vector22 cameraPos) {
        if (Logger.drawColliders) {
            if (ignoreEnemy)
                Bitmap.drawPolylineHandles(batch, vertices, 2, vertices.length, 0, 255, 0, 255, -cameraPos.x + position[0], -cameraPos.y + position[1], true);
            else if (ignorePlayer)
                Bitmap.drawPolylineHandles(batch, vertices, 2, vertices.length, 0, 0, 255, 255, -cameraPos.x + position[0], -cameraPos.y + position[1], true);
            else if (death)
                Bitmap.drawPolylineHandles(batch, vertices, 2, vertices.length, 0, 0, 0, 255, -cameraPos.x + position[0], -cameraPos.y + position[1], true);
            else if (ignoreBullets)
                Bitmap.drawPolylineHandles(batch, vertices, 2, vertices.length, 0, 100, 100, 255, -cameraPos.x + position[0], -cameraPos.y + position[1], true);
            else if (hurt)
                Bitmap.drawPolylineHandles(batch, vertices, 2, vertices.length, 250, 24, 150, 255, -cameraPos.x + position[0], -cameraPos.y + position[1], true);
            else if (hurtNoCollision)
                Bitmap.drawPolylineHandles(batch, vertices, 2, vertices.length, 250, 70, 160, 255, -cameraPos.x + position[0], -cameraPos.y + position[1], true);
            else
                Bitmap.drawPolylineHandles(batch, vertices, 2, vertices.length, 255, 0, 0, 255, -cameraPos.x + position[0], -cameraPos.y + position[1], true);
            Bitmap.drawPixelRelative(batch, pivot.x, pivot.y, cameraPos);
        }
        // Warns when tooManySides is set; this file never sets it.
        if (Logger.showWarnings && tooManySides)
            Bitmap.drawTextColored(batch, "This Collider has too many sides", position[0] - cameraPos.x, position[1] - cameraPos.y + 30, 255, 0, 0, 255);
        for (int i = 0; i < sampledPoints.size(); i++) {
            Vector22 point = (Vector22) sampledPoints.get(i);
            Bitmap.drawPixelAt(batch, point.x - cameraPos.x, point.y - cameraPos.y);
        }
        for (int i = 0; i < segments.size(); i++)
            ((SwingLink) segments.get(i)).draw(batch, cameraPos);
        // Replaces the list, so a list returned earlier by getIntersections is no longer reused.
        cachedIntersections = new ObjectList();
    }

    @Override
    public void syncWithTarget() {
        if (followTarget != null) {
            setPosition(followTarget.position.x, followTarget.position.y);
            setOrientation(followTarget.position, followTarget.rotation);
        }
    }

    /**
     * Rejects when both ends lie beyond one box side, then tests where the segment's line meets
     * each side. For box 0..10, (5,-5)-(5,15) has infinite m; the x-sides give infinities, but the
     * minY side gives t = 5 + 5 / inf = 5, inside, so it returns true.
     */
    public boolean segmentMayIntersectBounds(float ax, float ay, float bx, float by) {
        float minX = this.minX, minY = this.minY, maxX = this.maxX, maxY = this.maxY;
        if (ax <= minX && bx <= minX) return false;
        if (ay <= minY && by <= minY) return false;
        if (ax >= maxX && bx >= maxX) return false;
        if (ay >= maxY && by >= maxY) return false;
        float m = (by - ay) / (bx - ax);
        float t = ay + (minX - ax) * m;
        if (t > minY && t < maxY) return true;
        t = ay + (maxX - ax) * m;
        if (t > minY && t < maxY) return true;
        t = ax + (minY - ay) / m;
        if (t > minX && t < maxX) return true;
        t = ax + (maxY - ay) / m;
        if (t > minX && t < maxX) return true;
        return false;
    }


    /**
     * Strict comparisons: boxes that only share an edge do not overlap.
     */
    public final boolean overlapsBounds(PolygonCollider other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY;
    }

    /**
     * Spacing in world units between nav nodes along a walkable link.
     */
    private static final int SAMPLE_STEP = 30;

    // Only near-horizontal edges on the walkable side get path-finding nodes
    public final void createSegment(Vector22 p1, Vector22 p2, boolean clockwise) {
        Vector22 midpoint = GeometryUtils.directionPoints(p1, p2);
        float orientation = GeometryUtils.normalizeAngle(GeometryUtils.angleDegrees(midpoint.x, midpoint.y));
        // On a clockwise outline an edge heading 0 to 20 degrees is walkable; on a
        // counter-clockwise outline, 160 to under 200.
        boolean walkable = (orientation >= 0 && orientation <= 20 && clockwise) ||
                (!clockwise && orientation >= 160 && orientation < 200);
        if (!walkable) return;

        SwingLink link = new SwingLink(position, p1, p2, orientation, this);
        // Short links, 100 or less, and links on ignore-enemy, hazard or non-path-finding
        // colliders are dropped before any node is made.
        if (link.length() <= 100 || ignoreAll || ignoreEnemy || death || hurtNoCollision || hurt || ignorePathFinding)
            return;

        Vector22 startPt = link.startPoint.x < link.endPoint.x ? link.startPoint : link.endPoint;
        // Horizontal length 130 gives count 4 and nodes at offsets 0, 30, 60, 90 and 120 from the
        // leftmost end, all at the start point's y.
        int count = link.horizontalLength() / SAMPLE_STEP;
        ObjectList tmpNodes = new ObjectList();
        for (int i = 0; i < count + 1; i++) {
            NavNode node = new NavNode(startPt.x + i * SAMPLE_STEP, link.startPoint.y, link);
            contacts.add(node);
            tmpNodes.add(node);
            GameScene.getInstance().navNodes.add(node);
        }

        NavNode start = (NavNode) tmpNodes.get(0);
        NavNode end = (NavNode) tmpNodes.get(count);
        link.setNodes(start, end);
        // resolveAll later reads these nodes through linkNodes when relinking.
        GameScene.getInstance().linkNodes.put(link, tmpNodes);
        // Orders the link's nodes left to right by x.
        if (start.position.x > end.position.x) link.setNodes(end, start);
        else link.setNodes(start, end);
        // Registered in obstructors, the list collectNearbyColliders scans.
        GameScene.getInstance().obstructors.add(link);
        segments.add(link);
    }

    // Copies the outline of another collider under a new name
    public PolygonCollider(PolygonCollider source, String id) {
        // properties is handed over by reference, so the copy shares the source's map; the
        // delegated build gets an outline of all zeros.
        this(id, new float[]{source.position[0], source.position[1], source.position[2]},
                new float[source.vertices.length][2], source.minX, source.maxX, source.minY, source.maxY, source.properties);
        float[][] copied = new float[source.vertices.length][2];
        for (int i = 0; i < source.vertices.length; i++) {
            copied[i][0] = source.vertices[i].x;
            copied[i][1] = source.vertices[i].y;
        }
        // New lists are made before buildVertices runs again, this time with the copied points, so
        // only this pass's links and nodes are kept on the copy.
        segments = new ObjectList();
        contacts = new ObjectList();
        buildVertices(copied);
        // Shares the source's grid cell array rather than copying it.
        bodyIds = source.bodyIds;
    }

}
