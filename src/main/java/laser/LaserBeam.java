/*
 * Draws a beam as a stretched, rotated bitmap between a start and an end point, with a four-vertex
 * polygon collider. LaserNode.updateLaserPoints pushes in the vertices, position and endpoints
 * from outside. When a combat entity touches the collider, onCollisionExtra pulls the end back to
 * where it meets that entity's outline, deals damage and places a single reused impact effect
 * there. Static fields collect, across all beams, whether any enabled on-screen beam is hitting
 * and the loudest such volume. Each frame updateAiState clears hitActive, collisions may set it
 * again, and lateUpdateBeams then gathers the result.
 */
package laser;

import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.Bitmap;
import enemies.EnemyBase;
import app.effects.SessionHooks;
import app.credits.GameplayView;
import debug.Logger;
import app.trail.CollisionWorld;

public class LaserBeam extends EnemyBase
{
    /**
     * Shared by every beam and set only by _initStatic in this class.
     */
    public static long sharedTimer;
    /**
     * True once an enabled beam that is hitting and inside the camera bounds has been seen since
     * the last reset; resetHitState, _initStatic and _deallocateStatic clear it.
     */
    public static boolean anyLaserHit;
    /**
     * Loudest volume among those beams; it starts at 0, so any positive volume from a hitting beam
     * replaces it.
     */
    public static float maxLaserVolume;
    /**
     * setEndpoints stores the passed references, not copies; from LaserNode these are the two node
     * positions, so the beam follows the nodes.
     */
    public Vector22 startPoint;
    public Vector22 endPoint;
    /**
     * Cleared at the start of updateAiState and set on a hit by onCollisionExtra; LaserNode also
     * sets it through setHitActive, and its applyDamage ignores damage while this is false.
     */
    public boolean hitActive;
    public Bitmap laserBitmap;
    public boolean disabled = false;
    public int drawSlot = 0;
    /**
     * Stops _deallocateClass from running again while it is already in progress.
     */
    public boolean deallocating = false;
    /**
     * The one live impact effect; the VFX completion callbacks clear it, so the next playImpactVFX
     * creates a fresh one.
     */
    public GameEntity impactVFX = null;
    public VfxSpec impactVFXType;
    public boolean isVisible;

    public LaserBeam(int entityID, MapObjectData entityMapInfo, float damage, boolean addToColContainer, String state, String ID, VfxSpec impactVFXType)
    {
        super(entityID, entityMapInfo);
        this.targetable = false;

        Bitmap.setPacking(Bitmap.Packing.NONE);
        GameAssets.loadLaserAnimations();

        // A damage of 0 counts as unset and becomes 1; every other value, including a negative
        // one, is kept as given.
        if (damage != 0) this.damage = damage;
        else this.damage = 1;

        maxVolume = volume;

        // The polygon starts with four zeroed vertices at the entity position; setCollisionPoints
        // later fills them in place, so the four-vertex layout must stay.
        collision = new PolygonCollider("laserCollider", new float[]{this.position.x, this.position.y, this.position.z}, new float[4][2], left, right, top, bottom, entityMapInfo.attributes);
        // addToColContainer picks the side: true puts the beam on the playerBullet layer,
        // registers it in CollisionWorld and sets its drawOrder just under the player's; false
        // puts it on the enemyBulletNonDestroyable layer.
        if (addToColContainer) collision.setCollisionLayer("playerBullet");
        else collision.setCollisionLayer("enemyBulletNonDestroyable");
        animation = (ResourceBase) GameAssets.laserAnimations.get(state);
        this.impactVFXType = impactVFXType;
        if (addToColContainer)
        {
            // Beams registered here are taken out again by setRemove(true).
            CollisionWorld.getInstance().sprites.add(this);
            drawOrder = (GameplayView.levelWorld.getPlayer().drawOrder - 0.1f);
        }
        disabled = false;
    }

    public static void loadResources() {
    }

    /**
     * Clears the cross-beam summary so that lateUpdateBeams can fill it again for the new frame.
     */
    public static void resetHitState()
    {
        anyLaserHit = false;
        maxLaserVolume = 0;
    }

    /**
     * The gathering after collisions: onCollisionExtra sets hitActive during CollisionManager's
     * update, after every beam's updateAiState has run, so the gameplay view calls this last in its
     * frame. Each live beam in the scene that is hitting and on screen sets anyLaserHit, and
     * maxLaserVolume keeps the loudest of them, as updateAiState gathers them.
     */
    public static void lateUpdateBeams()
    {
        GameScene scene = GameScene.getInstance();
        // With no scene or update list nothing is gathered, and the previous summary is left as it
        // was.
        if (scene == null || scene.updateList == null) return;
        for (Object entity : scene.updateList)
        {
            if (!(entity instanceof LaserBeam)) continue;
            LaserBeam beam = (LaserBeam) entity;
            if (beam.disabled) continue;
            if (beam.hitActive && beam.areObjectBoundsInsideRect(GameScene.cameraBounds))
            {
                anyLaserHit = true;
                maxLaserVolume = beam.volume > maxLaserVolume ? beam.volume : maxLaserVolume;
            }
        }
    }

    // Axis-aligned bounds of the four vertices, offset by the collider position.
    private void updateColliderBounds(Vector22[] vertices)
    {
        if(disabled) return;
        PolygonCollider collider = collision.polygon;
        // Example: vertex x values {0,0,100,100} and y values {8,-8,-8,8} at position (50,200)
        // give left 50, right 150, top 192 and bottom 208; top takes the smaller y, and the
        // collider's own min/max stay in step with the entity bounds.
        right = collider.position[0] + GeometryUtils.maxOf(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x);
        collider.maxX = right;
        left = collider.position[0] + GeometryUtils.minOf(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x);
        collider.minX = left;
        top = collider.position[1] + GeometryUtils.minOf(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y);
        collider.minY = top;
        bottom = collider.position[1] + GeometryUtils.maxOf(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y);
        collider.maxY = bottom;
    }

    public static void _deallocateStatic()
    {
        // Only anyLaserHit is cleared; sharedTimer and maxLaserVolume keep their values until
        // _initStatic or resetHitState runs.
        anyLaserHit=false;
    }

    public static void _initStatic()
    {
        sharedTimer = 0;
        anyLaserHit = false;
        maxLaserVolume = 0;
    }

    public void setHitActive(boolean hitActive)
    {
        this.hitActive = hitActive;
    }

    public boolean isHitActive() {
        return hitActive;
    }

    public void setEndpoints(Vector22 startPoint,Vector22 endPoint)
    {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public void setVisible(boolean visible)
    {
        isVisible = visible;
    }


    public void setCollisionPoints(float[] position, float[][] vertices)
    {
        // A disabled beam keeps its old shape; otherwise values are written into the collider's
        // existing vertex objects, relative to position, which needs two entries, while vertices
        // needs four pairs.
        if(disabled) return;
        collision.polygon.position[0] = position[0];
        collision.polygon.position[1] = position[1];

        collision.polygon.vertices[0].x = vertices[0][0];
        collision.polygon.vertices[0].y = vertices[0][1];

        collision.polygon.vertices[1].x = vertices[1][0];
        collision.polygon.vertices[1].y = vertices[1][1];

        collision.polygon.vertices[2].x = vertices[2][0];
        collision.polygon.vertices[2].y = vertices[2][1];

        collision.polygon.vertices[3].x = vertices[3][0];
        collision.polygon.vertices[3].y = vertices[3][1];
    }

    @Override
    public void _deallocateClass()
    {
        // A re-entrant call during teardown returns at once; the flag is lowered again after super
        // finishes.
        if (deallocating)
            return;
        deallocating = true;
        if (startPoint != null)
            startPoint.dispose();
        startPoint = null;

        if (endPoint != null)
            endPoint.dispose();
        endPoint = null;

        if (laserBitmap != null)
            laserBitmap.dispose();
        laserBitmap = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onCollisionHook(CombatEntity combatEntity) {

    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int animationID) {

        super.onAdditiveVFXComplete(vfx, animationID);
        // Only the tracked impact effect is forgotten; other effects finishing leave the field
        // alone.
        if(vfx.equals(impactVFX)) impactVFX = null;
    }

    @Override
    public void onCreatedAllObjects() {
    }

    @Override
    public void onVFXComplete(VFX vfx, int state) {

        super.onVFXComplete(vfx, state);
        if(vfx.equals(impactVFX)) impactVFX = null;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 cameraOffsets) {

        if(disabled) return;
        drawBounds(spriteBatch, cameraOffsets);
    }

    /**
     * Keeps one effect per beam: it creates the effect at endPoint when none is live, otherwise it
     * moves the live one there, so repeated hits do not stack effects; endPoint must already be
     * set.
     */
    public void playImpactVFX() {
        if (impactVFX == null)
            impactVFX = VfxSpec.create(impactVFXType, endPoint.x, endPoint.y, false, 1, 0, getScaleY(), false, this, false, null);
        else {
            impactVFX.position.x = endPoint.x;
            impactVFX.position.y = endPoint.y;
        }
    }


    @Override
    public void onCollisionExtra(CombatEntity e)
    {
        if(disabled) return;
        // Immune, hidden or already dead entities are ignored and get no impact effect.
        if (e.isImmune || e.hide || e.currentHP <=0) return;

        // Finds where the entity's outline crosses the vertical line x = startPoint.x, then takes
        // the crossing nearest startPoint.y. For example, with endPoint.y 300 and crossings {250,
        // 600} near a start at 100, 250 is chosen and becomes the new endPoint.y.
        float[] points = e.collision.intersectionsAtX(startPoint.x);
        // A null result returns here, with no damage and no effect.
        if(points == null) return;
        float collisionY= GeometryUtils.nearestValue(points,startPoint.y);
        // Only a crossing at or above the current endPoint.y (the smaller y) moves the end and
        // counts as a hit; otherwise a warning is logged, and the impact effect still plays at the
        // unchanged endPoint.
        if (collisionY<=endPoint.y)
        {
            endPoint.y = collisionY;
            hitActive = true;
            // With the lowHPDamageBoost hook on, the extra is damage × (1 − player HP / player max
            // HP), so damage 10 with the player at a quarter of max HP gives 7.5; with it off the
            // extra is 0, and that zero is still dealt in its own takeDamage call before the
            // normal damage.
            float amount = SessionHooks.isEnabled("lowHPDamageBoost")?damage *(1 - (GameplayView.levelWorld.getPlayer().currentHP/GameplayView.levelWorld.getPlayer().maxHP)):0;
            e.takeDamage(this,amount);
            e.takeDamage(this,damage);
        }
        else
        {
            Logger.warn("No Collision");
        }
        playImpactVFX();
    }

    public void setDrawOrder(float drawOrder)
    {
        this.drawOrder = drawOrder;
    }

    @Override
    public void setRemove(boolean remove)
    {
        super.setRemove(remove);

        // Only a removal unregisters the beam from CollisionWorld; setRemove(false) leaves the
        // registration alone.
        if (CollisionWorld.getInstance().sprites != null && remove)
        {
            CollisionWorld.getInstance().sprites.remove(this);
        }
    }

    @Override
    public void updateObjectBounds()
    {
        updateColliderBounds(collision.polygon.vertices);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffsets) {

        if(disabled)return;

        Bitmap beamBitmap = animation.grid[animation.width][animation.height].bitmap;
        this.drawSlot = -1;
        // Length is divided by scaleX because the draw scales by it again: ends 200 units apart at
        // scaleX 2 give a width of 100, which is drawn back out to 200.
        int width = (int) (GeometryUtils.distance(startPoint, endPoint) *(1/getScaleX()));
        int height = beamBitmap.getHeight();
        int dX = 0;
        // The bitmap is raised by half its height and pivots at half height, so the beam is
        // centred on the line from startPoint and turns about that point.
        int dY = beamBitmap.getHeight()/2;
        float angle = MathHelper.directionAngleBetween(startPoint, endPoint);
        Bitmap.drawBitmapOffset(polygonSpriteBatch, beamBitmap, startPoint.x, startPoint.y-beamBitmap.getHeight()/2, this.drawSlot, -1, width, height, dX, dY, angle,  getScaleX(), getScaleY(), cameraOffsets);
        collision.paint(polygonSpriteBatch, cameraOffsets);
    }

    @Override
    public void updateAiState() {

        if(disabled)
        {
            return;
        }
        // Cleared before collisions run, so a hit that onCollisionExtra records lasts until the
        // next call here.
        hitActive = false;
        animation.update();
        if(hitActive && areObjectBoundsInsideRect(GameScene.cameraBounds))
        {
            anyLaserHit= true;
            maxLaserVolume = volume>maxLaserVolume?volume:maxLaserVolume;
        }
    }
}
