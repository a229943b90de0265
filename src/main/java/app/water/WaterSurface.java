/*
 * Simulates and draws a strip of water or lava as a row of points spaced 40 world units apart
 * along the top edge of the map object's bounds. Construction reads map attributes, loads
 * textures, builds the collider and point arrays, and may create a linked backdrop entity. Each
 * update runs a spring-damper per point and spreads velocity to neighbours, and splashes inject
 * velocity at one point. Painting builds one textured quad per visible segment plus a sine ripple,
 * whose heights are recomputed only when the shared animFrame counter reaches updateInterval and
 * cached otherwise.
 */
package app.water;

import app.camera.Camera2;

import util.PropertyMap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import collision.BoundingBoxCollider;
import collision.EnvironmentCollision;

public class WaterSurface extends CombatEntity {

    /**
     * Scratch buffer for one quad: four vertices of five floats each (x, y, packed colour, u, v),
     * overwritten for every segment drawn.
     */
    public float[] vertices;
    /**
     * Two triangles over each quad's four vertices: 0-1-3 and 3-1-2.
     */
    public static short[] triangleIndices = {0, 1, 3, 3, 1, 2};

    public Bitmap frontTexture,surfaceTexture;
    public boolean usesCustomTexture;
    public int alpha = 255;
    public Vector22[] wavePoints;
    public float[] waveVelocities,leftForces,rightForces,cachedHeights;

    public Vector22 leftPoint;
    public Vector22 rightPoint;

    public float surfaceBottom; // FLOOR
    public float restingY;
    public int pointCount;
    /**
     * Loop counters are fields, so segment helpers such as drawFrontSegment read the current
     * segment from index instead of taking it as a parameter.
     */
    public int index,pass;
    /**
     * getWaveHeight recomputes ripple heights only on frames where animFrame equals this value;
     * other frames reuse cachedHeights.
     */
    public int updateInterval=3;
    public int animFrame;

    /**
     * Per-update pull toward restingY and velocity loss; spread scales how much of each height
     * difference passes to a neighbour.
     */
    public final float springStiffness = 0.025f;
    public final float damping   = 0.03f;

    public final float spread    = 0.05f;

    /**
     * Frame counter feeding the ripple phases; starting at -1 makes the first update bring it to
     * 0.
     */
    public float time;
    public int  firstVisible,lastVisible;

    // global
    public static int surfaceAlpha;

    public int surfaceWidth;

    public float zValue;
    public boolean hasBackdrop;
    /**
     * Bottom of the backdrop region. It is set from waterHeight at setup and recomputed by
     * drawBackdrop from the parallax factor.
     */
    public float baseY;
    public float waterHeight;

    public boolean disposed = false;

    public WaterBackdrop backdrop;

    public WaterSurface(MapObjectData mapInfo) {
        super(375, mapInfo);
        time = -1f;
        vertices = new float[20];
        initialize();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect camera) {
        if (hasBackdrop) {
            top = Math.min(baseY, collision.getBottom());
        }
        boolean collision = left < camera.right &&
                right > camera.left     &&
                top < camera.bottom    &&
                bottom > camera.top;
        top = this.collision.getBottom();
        return collision;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    private void readParameters(PropertyMap params) {
        hasBackdrop = false;

        // Attributes arrive as strings, so a non-numeric value makes the parse throw
        // NumberFormatException.
        zValue = Float.parseFloat((String) params.getOrDefault("zValue", "-600"));
        waterHeight = Float.parseFloat((String) params.getOrDefault("height", "400"));
        // surfaceAlpha is static, so the last surface to read its attributes sets the backdrop
        // alpha for every surface.
        surfaceAlpha = Integer.parseInt((String) params.getOrDefault("surfaceBaseAlpha", "255"));
        this.type = parseWaterType(params);
        // A texturePath attribute or lava type forces full opacity and no backdrop.
        if (entityMapInfo.attributes.get("texturePath") != null  || this.type== 1) {

            usesCustomTexture = true;
            hasBackdrop = false;
            alpha = 255; // lava/custom texture is fully opaque
        }
    }
    /**
     * Draws the backdrop quads for visible segments, from the rippled wave line down to
     * waterHeight below top. The quads are placed about the strip's centre and scaled vertically
     * by a parallax factor. It needs surfaceTexture, which initialize creates only for plain
     * water.
     */
    public void drawBackdrop(PolygonSpriteBatch batch, Vector22 cameraPosition, float depth) {
        int bdBaseAlpha = 15;
        float bdTint = Color.toFloatBits(200, 200, 255, bdBaseAlpha);

        // Combined with the division below, the depth cancels: parallaxT = (leftPoint.y - cameraY)
        // / 1000. For example, with depth 600, surface y 500 and camera y 300, dyDepth is -120 and
        // parallaxT is 0.2.
        float dyDepth = (Camera2.getPositionY() - leftPoint.y) * (depth / 1000f);

        for (index = firstVisible; index < lastVisible - 1; index++) {
            float color = Color.WHITE.toFloatBits();

            // V0 = top-left of segment
            vertices[0] = wavePoints[index].x  - (leftPoint.x + surfaceWidth / 2);
            vertices[1] = wavePoints[index].y + getWaveHeight(wavePoints[index].x, index) - leftPoint.y;
            vertices[2] = color;
            // U counts texture widths from the left edge, so the wrapped texture tiles along the
            // strip; V runs from 0 at the wave line to 1 at the bottom.
            vertices[3] = (wavePoints[index].x - leftPoint.x) / (float) surfaceTexture.getWidth();
            vertices[4] = 0;

            // V1 = top-right of segment
            vertices[5] = wavePoints[index + 1].x - (leftPoint.x + surfaceWidth / 2);
            vertices[6] = wavePoints[index + 1].y + getWaveHeight(wavePoints[index + 1].x, index + 1) - leftPoint.y;
            vertices[7] = color;
            vertices[8] = (wavePoints[index + 1].x - leftPoint.x) / (float) surfaceTexture.getWidth();
            vertices[9] = 0;

            // V2 = bottom-right of segment
            vertices[10] = wavePoints[index + 1].x - (leftPoint.x + surfaceWidth / 2);
            // The bottom pair carries bdTint, so each quad fades from white at the top to a faint
            // bluish tint at the bottom.
            vertices[11] = (top - waterHeight) - leftPoint.y;
            vertices[12] = bdTint;
            vertices[13] = (wavePoints[index + 1].x - leftPoint.x) / (float) surfaceTexture.getWidth();
            vertices[14] = 1;

            // V3 = bottom-left of segment
            vertices[15] = wavePoints[index].x - (leftPoint.x + surfaceWidth / 2);
            vertices[16] = (top - waterHeight) - leftPoint.y;
            vertices[17] = bdTint;
            vertices[18] = (wavePoints[index].x - leftPoint.x) / (float) surfaceTexture.getWidth();
            vertices[19] = (1);

            float parallaxT = dyDepth / -depth;
            // Continuing the example, top 500 and waterHeight 400 give baseY = 500 - 400 * 0.2 =
            // 420, which the backdrop's visibility test reads.
            baseY = top - waterHeight * parallaxT;

            float drawX = leftPoint.x + surfaceWidth / 2 - cameraPosition.x;
            float drawY = leftPoint.y - cameraPosition.y;

            // Draw the quad
            Bitmap.drawPolygonDebugAlt(
                    batch, vertices,
                    drawX, drawY,
                    0, 0, 1, parallaxT,
                    triangleIndices, surfaceTexture,
                    (int) (tintColor.r * 255),
                    (int) (tintColor.g * 255),
                    (int) (tintColor.b * 255),
                    (int) (surfaceAlpha * tintColor.a)
            );
        }
        // For plain water with a backdrop, this is the only place where the shared counter returns
        // to 0 after a recompute frame.
        if(updateInterval == animFrame){
            animFrame =0;
        }
    }

    /**
     * Sets, rather than adds, the vertical velocity of the point at or left of the entity. For
     * example, an entity 125 units right of the left edge gives 3.125, so point 3. Positions
     * outside the strip clamp to the first or last point.
     */
    public void applySplash(CombatEntity combatEntity) {
        float impactVelocityY = combatEntity.velocity.y;
        float localX = (int)(combatEntity.position.x - leftPoint.x);
        float idx = localX / 40;

        if (idx >= pointCount) {
            idx = pointCount - 1;
        }
        if (idx < 0) {
            idx = 0;
        }
        int seg = (int) idx;
        waveVelocities[seg] = impactVelocityY;
    }

    /**
     * Only "lava" maps to 1; any other or missing type gives 0.
     */
    public final int parseWaterType(PropertyMap params) {
        int index = 0;
        String find = (String) params.getOrDefault("type", "water");
        switch (find) {
            case "lava" -> {
                index = 1;
            }
        }
        return index;
    }

    /**
     * On a recompute frame, sums four sines of x and time; the fourth has amplitude 0 and adds
     * only its constant. The sum is halved for non-zero types and stored for point i. Other frames
     * return the stored value and ignore x, and before the first recompute the array holds 0, so
     * the surface draws flat. Example: x = 0 and time = 0 give -1.891 - 0.098 - 2.864 + 2.99 =
     * -1.863, or -0.9315 for lava.
     */
    public float getWaveHeight(float x, int i) {
        float cachedHeight = cachedHeights[i];
        if(animFrame == updateInterval) {
            float f = (float) ((float) (Math.sin(0.039 * x + time * 0.062)) * 5f + -1.891)
                    + (float) ((float) (Math.sin(5f * x + time * 0.073)) * 5f + -0.098)
                    + (float) ((float) (Math.sin(0.029 * x + time * 0.045)) * 5f + -2.864)
                    + (float) ((float) (Math.sin(0.067 * x + time * 0.008)) * 0f + 2.99);
            cachedHeights[i] = (type == 0) ? f : f * 0.5f;
            return type != 0 ? f * 0.5f : f;
        }
        return cachedHeight ;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    /**
     * The camera arguments are not read; it only resets bounds, points and velocities.
     */
    public void refreshSurface(float cameraX, float cameraY) {
        resetWavePoints();
    }

    /**
     * bottomY stops the front quads at the active rect's bottom when the water reaches below it.
     * If the wave line's y is less than the active rect's top, one flat quad over the visible
     * width is drawn instead and animFrame doesn't advance. Otherwise animFrame advances once per
     * paint, and lava resets it here after a recompute frame.
     */
    public final void drawSurface(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        float color = Color.WHITE.toFloatBits();
        float bottomY = GameScene.activeRect.bottom < surfaceBottom ? GameScene.activeRect.bottom : surfaceBottom;
        if (leftPoint.y < GameScene.activeRect.top) {
            drawCameraSegment(batch, cameraPosition, color, bottomY);
            return;
        }
        animFrame+=1;
        for (index = firstVisible; index < lastVisible - 1; index++) {
            prepareSegment();
            drawFrontSegment(batch, cameraPosition, color, bottomY);
        }
        if(updateInterval == animFrame) {
            if(type == 1) {
                animFrame = 0;
            }
        }
    }
    public final void prepareSegment() {
    }
    /**
     * Builds one quad in world coordinates from point index to index + 1, down to bottomY, offset
     * by the negative camera position. It reads the field index, so it only works inside the
     * drawSurface loop.
     */
    public final void drawFrontSegment(PolygonSpriteBatch batch,  Vector22 cameraPos, float color, float bottomY) {
        vertices[0] = wavePoints[index].x;
        vertices[1] = wavePoints[index].y + getWaveHeight(vertices[0], index);
        vertices[2] = color;
        vertices[3] = (wavePoints[index].x - leftPoint.x) / (float) frontTexture.getWidth();
        vertices[4] = 0;

        vertices[5] = wavePoints[index + 1].x;
        vertices[6] = wavePoints[index + 1].y + getWaveHeight(wavePoints[index + 1].x, index + 1);
        vertices[7] = color;
        vertices[8] = (wavePoints[index + 1].x - leftPoint.x) / (float) frontTexture.getWidth();
        vertices[9] = 0;

        vertices[10] = wavePoints[index + 1].x;
        vertices[11] = bottomY;
        vertices[12] = color;
        vertices[13] = (wavePoints[index + 1].x - leftPoint.x) / (float) frontTexture.getWidth();
        vertices[14] = 1;

        vertices[15] = wavePoints[index].x;
        vertices[16] = bottomY;
        vertices[17] = color;
        vertices[18] = (vertices[15] - leftPoint.x) / (float) frontTexture.getWidth();
        vertices[19] = 1;

        float drawX = -cameraPos.x;
        float drawY = -cameraPos.y;

        Bitmap.drawPolygonDebug(
                batch,
                vertices,
                drawX, drawY,
                0, 0,
                1, 1,
                triangleIndices,
                frontTexture,
                (int) (tintColor.r * 255),
                (int) (tintColor.g * 255),
                (int) (tintColor.b * 255),
                (int) (alpha * tintColor.a)
        );
    }
    /**
     * Clamps the quad to the overlap of the strip and the active rect, taking U from the clamped
     * ends so the texture lines up with the segment quads.
     */
    public final void drawCameraSegment(PolygonSpriteBatch batch, Vector22 cameraPosition, float color, float bottomY) {
        float startX = leftPoint.x > GameScene.activeRect.left ? leftPoint.x : GameScene.activeRect.left;
        float endX   = rightPoint.x < GameScene.activeRect.right ? rightPoint.x : GameScene.activeRect.right;
        float startU = (startX - leftPoint.x) / frontTexture.getWidth();
        float endU = (endX - leftPoint.x)   / frontTexture.getWidth();
        vertices[0] = startX;  vertices[1] = GameScene.activeRect.top; vertices[2] = color; vertices[3] = startU; vertices[4] = 0;
        vertices[5] = endX;    vertices[6] = GameScene.activeRect.top; vertices[7] = color; vertices[8] = endU;   vertices[9] = 0;

        vertices[10] = endX;    vertices[11] = bottomY; vertices[12] = color; vertices[13] = endU;   vertices[14] = 1;
        vertices[15] = startX;  vertices[16] = bottomY; vertices[17] = color; vertices[18] = startU; vertices[19] = 1;

        float drawX = -cameraPosition.x;
        float drawY = -cameraPosition.y;

        Bitmap.drawPolygonDebug(
                batch,
                vertices,
                drawX, drawY,
                0, 0,
                1, 1,
                triangleIndices,
                frontTexture,
                (int) (tintColor.r * 255),
                (int) (tintColor.g* 255),
                (int) (tintColor.b * 255),
                (int) (alpha * tintColor.a)
        );
    }
    /**
     * Recomputes edges from the position plus the map bounds and flattens every point to the top
     * edge with zero velocity. It reuses the arrays sized by setupWavePoints, so pointCount
     * doesn't follow a changed width, and setupWavePoints must have run first.
     */
    public final void resetWavePoints() {
        left = position.x + entityMapInfo.bounds[0];
        top = position.y + entityMapInfo.bounds[1];
        right = position.x + entityMapInfo.bounds[2];
        bottom = position.y + entityMapInfo.bounds[3];

        leftPoint.set(left, top);
        rightPoint.set(right, top);

        surfaceWidth = (int) Math.abs(right - left);

        for (index = 0; index < pointCount; index++) {
            wavePoints[index].set(leftPoint.x + index * 40, leftPoint.y);
            waveVelocities[index] = 0f;
        }

        restingY = leftPoint.y;

        surfaceBottom = bottom;
        setScale(1, 1);
        collision.updateBounds();
    }
    public final void setupWavePoints() {
        left = position.x + entityMapInfo.bounds[0];
        top = position.y + entityMapInfo.bounds[1];
        right = position.x + entityMapInfo.bounds[2];
        bottom = position.y + entityMapInfo.bounds[3];

        leftPoint = new Vector22(left, top);
        rightPoint = new Vector22(right, top);

        surfaceWidth = (int) Math.abs(right - left);
        // One point per 40 units plus one. A width of 400 gives 11 points at offsets 0 to 400; a
        // width of 410 also gives 11, leaving the last 10 units past the final point.
        pointCount = surfaceWidth / 40 + 1;
        wavePoints = new Vector22[pointCount];
        waveVelocities = new float[pointCount];
        leftForces = new float[pointCount];
        rightForces = new float[pointCount];
        cachedHeights = new float[pointCount];

        for (index = 0; index < pointCount; index++) {
            wavePoints[index] = new Vector22(leftPoint.x + index * 40, leftPoint.y);
            waveVelocities[index] = 0f;
        }

        restingY = leftPoint.y;

        surfaceBottom = bottom;
        setScale(1, 1);
        if (hasBackdrop) {
            // Initial value only; drawBackdrop replaces it with the parallax-scaled one.
            baseY = top - waterHeight;
        }
        collision.updateBounds();
        refreshSurface(position.x, position.y);
    }
    public final void updateVisibleRange() {
        // Division by the 40-unit spacing turns a world x into a point index; for example, a view
        // edge 85 units past leftPoint.x gives 2.
        firstVisible = (int)((GameScene.activeRect.left - leftPoint.x) / 40);
        if (firstVisible < 0) firstVisible = 0;
        lastVisible = (int)Math.ceil((GameScene.activeRect.right - leftPoint.x) / 40) + 1;
        // lastVisible is not floored, so a view left of the surface gives a value ≤ 1 and every
        // segment loop is skipped.
        if (lastVisible >= pointCount) lastVisible = pointCount;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry, because the backdrop's own deallocation calls this method
        // again. The flag is cleared at the end.
        if (disposed) {
            return;
        }
        disposed = true;
        if (backdrop != null) {
            backdrop._deallocateClass();
        }
        backdrop = null;

        if (frontTexture != null) {
            frontTexture.dispose();
        }
        frontTexture = null;

        if (surfaceTexture != null) {
            surfaceTexture.dispose();
        }
        surfaceTexture = null;
        wavePoints = null;
        waveVelocities = null;
        leftForces = null;
        rightForces = null;

        if (leftPoint != null) {
            leftPoint.dispose();
        }
        leftPoint = null;

        if (rightPoint != null) {
            rightPoint.dispose();
        }
        rightPoint =null;

        vertices = null;
        super._deallocateClass();
        disposed = false;
    }
    @Override
    public boolean isBodyTouched(com.taltavik.gamemanager.CombatEntity other) {
        // Only the other entity's first collider is tested, and only when it uses a
        // BoundingBoxCollider; any other collider kind returns false.
        if (other.collision instanceof BoundingBoxCollider) {
            return collision.collidesWith(other.collision.colliders.getCollider(0));
        }
        return false;
    }

    @Override
    public boolean onCollision(CombatEntity other) {
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        GameScene.getInstance().refreshEntityBounds(this);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Skipped while the wave line's y is less than the active rect's top, matching the flat
        // draw path. The visible range is refreshed first because step 3 uses it.
        if (leftPoint.y < GameScene.activeRect.top) return;

        updateVisibleRange();

        time++;
        if (time >= Float.MAX_VALUE) {
            time = 0;
        }

        // 1) apply spring‐damper
        for (index = 0; index < pointCount; index++) {
            // Acceleration uses the displacement before the move. The position advances by the old
            // velocity, then the velocity gains the spring pull minus damping. For example,
            // displacement 10 and velocity 0 leave y unchanged and make the velocity -0.25.
            float displacement = wavePoints[index].y - restingY;
            float acceleration = -springStiffness * displacement;

            wavePoints[index].y += waveVelocities[index];
            waveVelocities[index] += acceleration - damping * waveVelocities[index];
        }

        // 2) neighbor coupling
        for (pass = 0; pass < 2; pass++) {
            for (index = 0; index < pointCount; index++) {
                if (index > 0) {
                    leftForces[index] = spread * (wavePoints[index].y - wavePoints[index - 1].y);
                    waveVelocities[index - 1] += leftForces[index];
                }
                if (index < pointCount - 1) {
                    rightForces[index] = spread * (wavePoints[index].y - wavePoints[index + 1].y);
                    waveVelocities[index + 1] += rightForces[index];
                }
            }
        }

        // 3) apply to positions, limited to visible segments
        for ( index = firstVisible; index < lastVisible - 1; index++) {
            if (index > 0) wavePoints[index - 1].y += leftForces[index];
            if (index < pointCount - 1) wavePoints[index + 1].y += rightForces[index];
        }

        collision.updateBounds();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        // Front quads first, then collider and bounds overlays. Without a backdrop, paint resets
        // animFrame after a recompute frame, because drawBackdrop won't run.
        drawSurface(batch, cameraPosition);

        collision.draw(batch, cameraPosition);
        drawBounds(batch,cameraPosition);

        if(!hasBackdrop) {
            if(updateInterval == animFrame) {
                animFrame =0;
            }
        }
    }

    /**
     * Order matters. Packing is disabled only around texture loads. The collider must exist before
     * setupWavePoints calls collision.updateBounds, and the points must be set before the backdrop
     * constructor copies the surface's edges.
     */
    public void initialize() {
        Bitmap.setPacking(Bitmap.Packing.NONE);

        readParameters(entityMapInfo.attributes);

        if (usesCustomTexture) {
            frontTexture = new Bitmap((String) entityMapInfo.attributes.get("texturePath"));
            frontTexture.setWrapMode(1, 0);
        } else if (this.type == 1) {
            frontTexture = new Bitmap("lava_texture");
            frontTexture.setWrapMode(1, 0);
        } else {
            frontTexture = new Bitmap("waterLevelFront");
            // Only this branch creates surfaceTexture, which drawBackdrop reads.
            surfaceTexture = new Bitmap("waterSurface");
            frontTexture.setWrapMode(1, 0);
            surfaceTexture.setWrapMode(1, 0);
        }

        Bitmap.resetPacking();

        collision = new EnvironmentCollision(this, entityMapInfo.bounds);
        collision.setName("layerWater");

        setupWavePoints();

        if (hasBackdrop) {
            backdrop = new WaterBackdrop(this, zValue);
            // Added to the scene's entity list so it is painted as its own entity at its own draw
            // order.
            GameScene.getInstance().entityList.add(backdrop);
        }

        doesEnvironmentalDamage = true;
    }
}
