package app.trail;

import app.credits.GameplayView;
import debug.Logger;
import app.collections.ObjectList;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

/**
 * TrailRenderer.java – records the recent movement of an entity and generates
 * a quad-strip “trail” mesh that trails behind the entity.
 * <p>
 * Each frame the recorded positions are turned into center points with
 * parallel top / bottom edges, and the vertex attributes are built for
 * PolygonSpriteBatch rendering.
 *
 * <p>Modes:</p>
 * <ul>
 *   <li><b>Static</b> – the first point follows the bone or owner and the
 *       remaining points follow it with decreasing lerp rates.</li>
 *   <li><b>Dynamic</b> – records up to <code>maxPoints</code> positions from
 *       a preallocated pool and renders a ribbon through them.</li>
 * </ul>
 *
 * Draw positions are shifted by the offset param.
 */
public class TrailRenderer {
    /**
     * Indices of the two triangles that form one quad of the trail.
     */
    public static final short[] triangleIndices = new short[]{0, 1, 3, 3, 1, 2};
    /**
     * Temporary vertex buffer for storing the 5 float values (x, y, color, u, v)
     * of each of the 4 trail polygon vertices. Reused every frame to avoid GC.
     */
    public static final float[] vertexBuffer = new float[20];
    /**
     * Fallback texture used to render the trail if no sprite animation is available.
     */
    public Bitmap texture;
    /**
     * Sprite animation frame for rendering the trail, if available.
     */
    public FrameAnimation spriteAnim;
    /**
     * GameEntity that this trail is attached to and follows.
     */
    public GameEntity owner;
    /**
     * Optional bone to anchor the trail to an animation attachment point.
     */
    public Bone bone;

    /**
     * Distance threshold in pixels for when to allow a new point to be added.
     * Used to minimize how often we add points in high-speed movements.
     */
    public int distanceThreshold;
    /**
     * Index into the point pool for circular buffer writing.
     */
    public int writeIndex;
    /**
     * Timer restarted on setup.
     */
    public FrameTimer spawnTimer = new FrameTimer(0.01f);
    /**
     * Offset of the top and bottom edges from the center point.
     */
    public int halfWidth = 8;
    /**
     * Amount the follow rate drops for each further point (static mode).
     */
    public float taperStep = 0.01f;
    /**
     * Follow rate of the first trailing point (static mode).
     */
    public float taperStart = 0.2f;
    /**
     * Maximum number of trail points to store. Determines the total length of the trail.
     */
    public int maxPoints = 5;
    /**
     * Alpha transparency level of the trail (0–255).
     */
    public int alpha = 255;
    /**
     * If true, trail points fade out along the trail. Alpha is scaled down per point.
     */
    public boolean fadeOut = false;

    /**
     * Offset added to the texture U coordinates.
     */
    public float uvOffset = 0f;
    /**
     * Cached vertex data for the top edge of the last rendered segment.
     */
    public Vector22 lastTopPoint = new Vector22();
    /**
     * Cached vertex data for the bottom edge of the last rendered segment.
     */
    public Vector22 lastBottomPoint = new Vector22();

    /**
     * Position at which the last trail point was recorded.
     */
    public Vector22 lastPosition = new Vector22();
    /**
     * Holds the current position (usually from bone) used for rendering the latest point.
     */
    public Vector22 currentPosition = new Vector22();
    /**
     * Center positions (midline) of all trail segments.
     */
    public Vector22[] centerPoints = new Vector22[16];
    /**
     * Top edge vertex positions of the trail polygon.
     */
    public Vector22[] topPoints = new Vector22[16];
    /**
     * Bottom edge vertex positions of the trail polygon.
     */
    public Vector22[] bottomPoints = new Vector22[16];
    /**
     * List of recorded world-space positions for dynamic trail mode.
     */
    public ObjectList trailPoints;

    /**
     * Preallocated object pool of Vector22 instances to avoid GC during updates.
     */
    public ObjectList pointPool;

    /**
     * The 16 slots cap the trail: maxPoints must stay at or below 16, because update and draw
     * index these arrays up to maxPoints-1.
     */
    public TrailRenderer() {
        for (int i = 0; i < centerPoints.length; i++) {
            centerPoints[i] = new Vector22(0, 0);
            topPoints[i] = new Vector22(0, 0);
            bottomPoints[i] = new Vector22(0, 0);
        }
        trailPoints = new ObjectList();
        pointPool = new ObjectList();
    }

    /**
     * After release the point arrays are null, so setup, update and draw must not be called again.
     */
    /** release under the name SpineEnemy's teardown calls. */
    public void dispose() {
        release();
    }

    public void release() {
        currentPosition = null;
        centerPoints = null;
        topPoints = null;
        bottomPoints = null;
    }

    /**
     * Initializes or resets the TrailRenderer with new parameters from the given TrailParams.
     * This method configures the trail's appearance and behavior including width, lifetime,
     * fading, and bone attachment. It also resets the internal point layout and reuses point pools.
     *
     * @param data  The TrailParams object containing configuration data for this trail.
     * @param owner The GameEntity to which this trail is attached.
     */
    public void setup(TrailParams data, GameEntity owner) {
        // lifeTime acts as the distance threshold, and any positive value also turns on fadeOut,
        // which selects dynamic mode in update.
        distanceThreshold = data.lifeTime;
        fadeOut = distanceThreshold > 0;

        spawnTimer.restart();

        bone = data.bone;
        this.owner = owner;

        //create animation for player trail
        try {
            // A sprite animation takes precedence. Otherwise "trailN" maps to bitmap "tN", e.g.
            // "trail3" gives "t3".
            spriteAnim = (FrameAnimation) TrailManager.animationCache.get(data.name);
            if (spriteAnim == null)
                texture = (Bitmap) TrailManager.bitmapCache.get("t" + Integer.parseInt(data.name.replace("trail", "")));
            else
                texture = null;
        } catch (Exception e) {
            // A name that does not parse as "trail<number>" ends up here: the raw name is looked
            // up first, then "t1".
            texture = (Bitmap) TrailManager.bitmapCache.get("" + data.name);
            if (texture == null)
                texture = (Bitmap) TrailManager.bitmapCache.get("t" + 1);
        }

        // maxPoints must be between 2 and 16. Draw divides by maxPoints-1, so 1 makes the U and
        // fade steps infinite.
        maxPoints = data.id;
        // All slots collapse onto the owner, so the first frames do not draw a ribbon out to stale
        // positions.
        for (int i = 0; i < centerPoints.length; i++) {
            centerPoints[i].x = owner.position.x;
            centerPoints[i].y = owner.position.y;

            topPoints[i].x = owner.position.x;
            topPoints[i].y = owner.position.y;

            bottomPoints[i].x = owner.position.x;
            bottomPoints[i].y = owner.position.y;
        }

        // id 2 also sets maxPoints to 2, so its single trailing point follows at 0.04-0.01 = 0.03
        // per frame scale.
        if (data.id == 2)
            taperStart = 4 * 0.01f;
        else
            taperStart = 0.2f;

        alpha = data.alpha;
        halfWidth = data.thickness;

        trailPoints.clear();
        // The pool is rebuilt only when maxPoints changed; otherwise the existing vectors are
        // reused as they are.
        if (pointPool.size() != maxPoints) {
            pointPool.clear();
            for (int i = 0; i < maxPoints; i++) {
                pointPool.add(new Vector22(owner.position.x, owner.position.y));
            }
        }
    }

    /**
     * Renders the trail using a PolygonSpriteBatch. Each segment is drawn as a quad using
     * two triangles, built from the top and bottom edge points of the trail ribbon.
     * The rendered position is compensated using the camera offset.
     *
     * @param ps     The PolygonSpriteBatch to draw with.
     * @param offset The world offset (e.g., camera position) to convert world-space
     *               points to screen-space.
     */
    public void draw(PolygonSpriteBatch ps, Vector22 offset) {

        // (0,0) in lastBottomPoint means "no previous segment", so the first quad computes its own
        // near edge.
        lastTopPoint.x = 0;
        lastTopPoint.y = 0;
        lastBottomPoint.x = 0;
        lastBottomPoint.y = 0;
        int slice = 0;

        // One quad is drawn per pair of adjacent slots. maxPoints 5 gives 4 quads; in fade mode, 3
        // recorded points give 2.
        slice = (fadeOut && trailPoints.size() > 0 ? trailPoints.size() : maxPoints) - 1;

        for (int i = 0; i < slice; i++) {

            // The fade factor drops by 1/(maxPoints-1) per quad: with maxPoints 5, quads 0 to 3
            // get 1, 0.75, 0.5 and 0.25.
            float color = Color.toFloatBits(1f, 1f, 1f, fadeOut ? 1 - i * (1f / (maxPoints - 1)) : 1);

            // This angle is perpendicular to the segment, and the ±halfWidth edge offsets are
            // rotated by it around each center.
            float angle90 = MathHelper.directionAngleBetween(centerPoints[i], centerPoints[i + 1]) + 90f;
            float x1, y1;
            // After the first quad, the near edge reuses the previous quad's far edge so adjacent
            // quads share vertices with no gap.
            if(lastBottomPoint.x != 0 || lastBottomPoint.y != 0)
            {
                x1 = lastTopPoint.x;
                y1 = lastTopPoint.y;
            }
            else
            {
                x1 = GeometryUtils.rotateOffsetX(centerPoints[i].x, centerPoints[i].y, topPoints[i].x, topPoints[i].y, angle90);
                y1 = GeometryUtils.rotateOffsetY(centerPoints[i].x, centerPoints[i].y, topPoints[i].x, topPoints[i].y, angle90);

                // Vertices are stored relative to currentPosition; the draw call adds
                // currentPosition - offset back.
                x1 -= currentPosition.x;
                y1 -= currentPosition.y;
            }

            vertexBuffer[0] = x1;
            vertexBuffer[1] = y1;
            vertexBuffer[2] = color;
            // U runs from uvOffset to uvOffset+1 over maxPoints-1 quads, e.g. maxPoints 5, quad 1
            // spans 0.25 to 0.5. V is 0 on the top edge.
            vertexBuffer[3] = uvOffset + 0.0f + ((1f/(maxPoints - 1)) * i);
            vertexBuffer[4] = 0;

            vertexBuffer[5] = GeometryUtils.rotateOffsetX(centerPoints[i+1].x, centerPoints[i+1].y, topPoints[i+1].x, topPoints[i+1].y, angle90) - currentPosition.x;
            vertexBuffer[6] = GeometryUtils.rotateOffsetY(centerPoints[i+1].x, centerPoints[i+1].y, topPoints[i+1].x, topPoints[i+1].y, angle90) - currentPosition.y;
            vertexBuffer[7] = color;
            vertexBuffer[8] = uvOffset + 0.0f + ((1f/(maxPoints - 1)) * (i + 1));
            vertexBuffer[9] = 0;


            // Vertex order is near-top, far-top, far-bottom, near-bottom, which triangleIndices
            // splits into (0,1,3) and (3,1,2).
            vertexBuffer[10] = GeometryUtils.rotateOffsetX(centerPoints[i+1].x, centerPoints[i+1].y, bottomPoints[i+1].x, bottomPoints[i+1].y, angle90) - currentPosition.x;
            vertexBuffer[11] = GeometryUtils.rotateOffsetY(centerPoints[i+1].x, centerPoints[i+1].y, bottomPoints[i+1].x, bottomPoints[i+1].y, angle90) - currentPosition.y;
            vertexBuffer[12] = color;
            vertexBuffer[13] = uvOffset + 0.0f + ((1f/(maxPoints - 1)) * (i + 1));
            vertexBuffer[14] = 1;

            vertexBuffer[15] = lastBottomPoint.x != 0 || lastBottomPoint.y != 0 ? lastBottomPoint.x : GeometryUtils.rotateOffsetX(centerPoints[i].x, centerPoints[i].y, bottomPoints[i].x, bottomPoints[i].y, angle90) - currentPosition.x;
            vertexBuffer[16] = lastBottomPoint.x != 0 || lastBottomPoint.y != 0 ? lastBottomPoint.y : GeometryUtils.rotateOffsetY(centerPoints[i].x, centerPoints[i].y, bottomPoints[i].x, bottomPoints[i].y, angle90) - currentPosition.y;
            vertexBuffer[17] = color;
            vertexBuffer[18] = uvOffset + 0.0f + ((1f/(maxPoints - 1)) * (i));
            vertexBuffer[19] = 1;

            //cache this segment's far edge so the next segment joins it
            lastTopPoint.x = vertexBuffer[5];
            lastTopPoint.y = vertexBuffer[6];

            lastBottomPoint.x = vertexBuffer[10];
            lastBottomPoint.y = vertexBuffer[11];

            // A failing draw is printed and only that quad is skipped; the remaining quads are
            // still drawn.
            try {
                // A bitmap wins when both are set. setup clears texture whenever it finds an
                // animation, but the fallback path can leave spriteAnim set.
                if (texture != null)
                    Bitmap.drawPolygonDebug(ps, vertexBuffer, currentPosition.x - offset.x, currentPosition.y - offset.y, 0, 0, 1, 1, triangleIndices, texture, 255, 255,255, alpha);
                else if (spriteAnim != null)
                    Bitmap.drawPolygonDebug(ps, vertexBuffer, currentPosition.x - offset.x, currentPosition.y - offset.y, 0, 0, 1, 1, triangleIndices, spriteAnim.grid[spriteAnim.width][spriteAnim.height].bitmap, 255, 255, 255, alpha);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //debug rendering
        if (Logger.debugEnabled == true) {

            // Debug lines cover all maxPoints-1 slots even when fade mode draws fewer quads.
            slice = maxPoints - 1;

            for (int i = 0; i < slice; i++) {
                float angle90 = MathHelper.directionAngleBetween(centerPoints[i], centerPoints[i + 1]) + 90f;

                float x1, x4, y1, y4;
                x1 = GeometryUtils.rotateOffsetX(centerPoints[i].x, centerPoints[i].y, topPoints[i].x, topPoints[i].y, angle90);
                y1 = GeometryUtils.rotateOffsetY(centerPoints[i].x, centerPoints[i].y, topPoints[i].x, topPoints[i].y, angle90);

                x4 = GeometryUtils.rotateOffsetX(centerPoints[i].x, centerPoints[i].y, bottomPoints[i].x, bottomPoints[i].y, angle90);
                y4 = GeometryUtils.rotateOffsetY(centerPoints[i].x, centerPoints[i].y, bottomPoints[i].x, bottomPoints[i].y, angle90);


                Bitmap.drawLine(ps, x1 - offset.x, y1 - offset.y, x4 - offset.x, y4 - offset.y, 5,
                        0, 0xff, 0, 0xff);
                Bitmap.drawLine(ps, centerPoints[i].x - offset.x, centerPoints[i].y - offset.y, centerPoints[i + 1].x - offset.x, centerPoints[i + 1].y - offset.y, 5,
                        0, 0xff, 0, 0xff);
            }
        }
    }

    /**
     * Updates the trail’s internal points based on the current position of the parent bone (if any).
     * <p>
     * - Dynamic mode (when fading out or with 10 or more points): records a new point if the
     *   entity has moved beyond the distance threshold, and updates trail geometry from recent points.
     * <p>
     * - Static mode: updates the center, top, and bottom points in place
     *   without a trailing history.
     * <p>
     * Trail width is determined by <code>halfWidth</code>, and points are stored in a pooled
     * object list to avoid garbage collection. If a sprite animation is assigned, it is updated.
     */
    public void update() {
        // The sprite animation advances before any geometry is updated.
        if (spriteAnim != null) {
            spriteAnim.update();
        }

        // Static mode needs both conditions: fewer than 10 points and no fade. Anything else
        // records history in dynamic mode.
        if (maxPoints < 10 && fadeOut == false) {
            if (bone != null) {
                currentPosition.x = bone.getWorldX();
                currentPosition.y = bone.getWorldY();
            } else {
                currentPosition.x = owner.position.x;
                currentPosition.y = owner.position.y;
            }

            //static trail ////////////////////////////////////////////////////////////////////

            int i = 1;
            centerPoints[0].x = currentPosition.x;
            centerPoints[0].y = currentPosition.y;

            // Edges are stored as horizontal ±halfWidth offsets; draw rotates them to lie
            // perpendicular to the segment.
            topPoints[0].x = currentPosition.x - halfWidth;
            topPoints[0].y = currentPosition.y;

            bottomPoints[0].x = currentPosition.x + halfWidth;
            bottomPoints[0].y = currentPosition.y;
            // Each further point follows more slowly. With the default 0.2 and 0.01, points 1, 2
            // and 3 lerp at 0.19, 0.18 and 0.17 times the frame scale.
            float startDis = taperStart;
            //set tapered centers /////////////////////////////////////////////////////
            for (i = 1; i < maxPoints; i++) {
                startDis -= taperStep;
                centerPoints[i].x = GeometryUtils.lerp(centerPoints[i].x, centerPoints[i - 1].x, GameplayView.getFrameScale() * startDis);
                centerPoints[i].y = GeometryUtils.lerp(centerPoints[i].y, centerPoints[i - 1].y, GameplayView.getFrameScale() * startDis);

                topPoints[i].x = centerPoints[i].x - halfWidth;
                topPoints[i].y = centerPoints[i].y;


                bottomPoints[i].x = centerPoints[i].x + halfWidth;
                bottomPoints[i].y = centerPoints[i].y;
            }

        } else {
            if (bone != null) {
                currentPosition.x = bone.getWorldX();
                currentPosition.y = bone.getWorldY();
            } else {
                currentPosition.x = owner.position.x;
                currentPosition.y = owner.position.y;
            }

            //dynamic trail
            //record a new point once the distance from the last recorded one reaches the threshold
            if ((Math.abs(currentPosition.x - lastPosition.x) >= distanceThreshold || Math.abs(currentPosition.y - lastPosition.y) >= distanceThreshold)) {
                // When distanceThreshold is 0 (10 or more points without fade), this test always
                // passes, so a point is recorded on every update.
                Vector22 v;
                // A pooled vector is overwritten in place, so recording a point allocates nothing.
                v = (Vector22) pointPool.get(writeIndex % pointPool.size());
                v.x = currentPosition.x;
                v.y = currentPosition.y;

                lastPosition.x = v.x;
                lastPosition.y = v.y;

                // The newest point goes at the end. The list is capped at maxPoints by dropping
                // index 0, the oldest.
                trailPoints.add(v);
                writeIndex++;

                if (trailPoints.size() > maxPoints)
                    trailPoints.removeAt(0);

                if (writeIndex >= trailPoints.size())
                    writeIndex = 0;
            }

            //dynamic trail
            int i = 1;

            // Slot 0 always holds the live position; recorded points fill slot 1 onward.
            if (trailPoints.count() > 0) {
                centerPoints[0].x = currentPosition.x;
                centerPoints[0].y = currentPosition.y;


                topPoints[0].x = centerPoints[0].x - halfWidth;
                topPoints[0].y = centerPoints[0].y;

                bottomPoints[0].x = centerPoints[0].x + halfWidth;
                bottomPoints[0].y = centerPoints[0].y;
            }

            //set centers, newest recorded point first
            for (int pointIndex = trailPoints.count() - 1; pointIndex > 0; pointIndex--) {
                // The copy runs newest first down to index 1, so index 0 is never copied. n points
                // fill slots 0 to n-1, exactly the slots draw uses in fade mode.
                try {
                    centerPoints[i].x = ((Vector22) trailPoints.get(pointIndex)).x;
                    centerPoints[i].y = ((Vector22) trailPoints.get(pointIndex)).y;

                    topPoints[i].x = centerPoints[i].x - halfWidth;
                    topPoints[i].y = centerPoints[i].y;

                    bottomPoints[i].x = centerPoints[i].x + halfWidth;
                    bottomPoints[i].y = centerPoints[i].y;

                    i++;
                } catch (Exception e)
                {
                    // On an exception i is not advanced, so the next point overwrites the same
                    // slot.
                    e.printStackTrace();
                }

            }
        }
    }

}
