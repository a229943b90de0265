/*
 * Draws a translucent depth layer behind a WaterSurface as a separate scene entity with its own
 * draw order. The surface owns the geometry. paint passes the stored depth to the surface's
 * drawBackdrop, bounds are copied from the surface, and the visibility test uses the surface's
 * parallax-derived baseY. When the two are linked, disposing either one disposes the other.
 */
package app.water;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;

public class WaterBackdrop extends CombatEntity {

    public WaterSurface surface;
    /**
     * Static, so it holds the depth of the last backdrop built.
     */
    public static float zOrder = -600;
    /**
     * Computed once at class load, giving 600 for the initial -600. Only the two-argument
     * constructor refreshes it.
     */
    public static float zOrderMagnitude = Math.abs(zOrder);
    /**
     * Per-instance copy of the depth passed to drawBackdrop, so a later backdrop that rewrites the
     * static fields doesn't change this one.
     */
    private float depthMagnitude = zOrderMagnitude;
    public boolean disposed = false;

    /**
     * Leaves surface null, so paint, updateObjectBounds and the bounds test need a surface
     * assigned first.
     */
    public WaterBackdrop() {
        super(376);
        drawOrder = position.z = zOrder;
    }

    @Override
    public void _deallocateClass() {
        // The flag breaks the cycle: the surface's disposal calls back into this backdrop, which
        // returns here instead of recursing.
        if (disposed) {
            return;
        }
        disposed = true;
        if (surface != null) {
            surface._deallocateClass();
        }
        surface = null;
        super._deallocateClass();
        disposed = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // The top edge is the smaller of baseY and the collider bottom, so the region swept by the
        // parallax backdrop counts as on screen.
        return surface.left < rect.right &&
                surface.right > rect.left &&
                Math.min(surface.baseY, surface.collision.getBottom()) < rect.bottom &&
                surface.bottom > rect.top;
    }

    @Override
    public void delayedUpdate() {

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
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        surface.drawBackdrop(batch, cameraPosition, depthMagnitude);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void setVolume() {

    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect camera) {
        return super.shouldUpdateObject(camera);
    }

    @Override
    public void update() {

    }

    @Override
    public void updateObjectBounds() {
        left = surface.left;
        right = surface.right;
        top = surface.top;
        bottom = surface.bottom;
    }

    /**
     * Also writes the static zOrder, so a later default-constructed backdrop uses this depth.
     * updateObjectBounds runs last because it reads the surface's edges.
     */
    public WaterBackdrop(WaterSurface parent, float zValue) {
        super(376);
        drawOrder = position.z = zOrder = zValue;
        zOrderMagnitude = Math.abs(zOrder);
        depthMagnitude = zOrderMagnitude;
        surface = parent;
        updateObjectBounds();
    }
}
