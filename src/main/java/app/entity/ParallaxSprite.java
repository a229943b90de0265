/*
 * Draws one still texture as a depth-layered decoration: the map's z value becomes a parallax
 * factor that shifts the image by a fraction of the camera's distance from the entity, unless an
 * axis is locked. The constructor computes a rotated bounding box and its offsets from the entity
 * position, then widens the box by a z-based margin for culling. The bounds getters,
 * shouldUpdateObject, areObjectBoundsInsideRect, the debug outline and paint all apply the same
 * shift to the stored bounds or offsets, and updateObjectBounds rebuilds those bounds from the
 * current position and scale.
 */
package app.entity;

import app.camera.Camera2;
import debug.Logger;
import app.effects.LowEndConfig;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.DebugStopPanel;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;

public class ParallaxSprite extends GameEntity {
    public Bitmap bitmap;
    /**
     * Is -z/1000 when |z| exceeds 20, else 0; for example z = 500 gives -0.5, so a camera 600
     * units right of the entity shifts it 300 units left, while z = -300 gives 0.3.
     */
    public float parallaxFactor;
    public boolean deallocating = false;
    /**
     * When true, the matching parallax shift is forced to zero and the constructor skips widening
     * on that axis.
     */
    public final boolean lockX;
    public final boolean lockY;
    /**
     * Edges of the rotated, unwidened box measured from position, set only in the constructor and
     * read by the rect-1001 branch of areObjectBoundsInsideRect.
     */
    public float leftOffset;
    public float rightOffset;
    public float bottomOffset;
    public float topOffset;
    /**
     * Copies of the box before the z-based widening is added.
     */
    public float baseLeft;
    public float baseRight;
    public float baseTop;
    public float baseBottom;
    public boolean visible;
    public float textureWidth;
    public float textureHeight;
    /**
     * Filled from the "hideCondition" attribute in onCreatedAllObjects; stays null when that
     * attribute is absent.
     */
    public String[] hideConditions;
    /**
     * Texture centre, passed to drawBitmapFull as the pivot for rotation and scale.
     */
    public Vector22 origin;

    public ParallaxSprite(MapObjectData entityMapInfo) {
        super(entityMapInfo);
        bitmap = entityMapInfo.textures[0];
        // The lookup key is the file name without folders or ".png", so "bg/hill.png" looks up
        // "hill".
        bitmap.alpha = 1.0f / LowEndConfig.getScale(bitmap.path.substring(bitmap.path.lastIndexOf("/") + 1).replace(".png", ""));
        GameEntity.downScaleTexture(bitmap);
        textureWidth = bitmap.getWidth();
        textureHeight = bitmap.getHeight();
        // Unrotated box centred on the map position, sized by the texture times the absolute scale
        // so that a mirrored (negative) scale still gives left below right.
        left = baseLeft= entityMapInfo.position[0] - ((textureWidth / 2) * Math.abs(getScaleX()));
        right = baseRight = entityMapInfo.position[0] + ((textureWidth / 2) * Math.abs(getScaleX()));
        top = baseTop  = entityMapInfo.position[1] - ((textureHeight / 2) * Math.abs(getScaleY()));
        bottom = baseBottom = entityMapInfo.position[1] + ((textureHeight / 2) * Math.abs(getScaleY()));

        // The attribute overrides the map z, which then drives parallaxFactor and the widening
        // further down.
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            entityMapInfo.position[2] = Float.parseFloat((String) entityMapInfo.attributes.get("moveWithPlayer"));
            this.position.z = entityMapInfo.position[2];
        }

        // for parallax effect eg. background to move slower making it depth
        if (Math.abs(entityMapInfo.position[2]) > 20) parallaxFactor = -entityMapInfo.position[2] / 1000f;
        else parallaxFactor = 0f;
        // Any string other than "true" counts as false, and GUI entities are always locked on both
        // axes.
        lockX = ((String)entityMapInfo.attributes.getOrDefault("lockX","false")).equals("true") || isGUIEntity;
        lockY = ((String)entityMapInfo.attributes.getOrDefault("lockY","false")).equals("true") || isGUIEntity;
        {
            //rotation code
            float angle = -Math.abs(rotation);
            // The four corners of the unrotated box are turned about the map position by minus the
            // absolute rotation, so opposite signs of rotation give the same box.
            Vector22[] points = new Vector22[4];
            Vector22 topLeftPoint = new Vector22(right, top);
            Vector22 BottomRightPoint = new Vector22(left, bottom);
            Vector22 topRightPoint = new Vector22(right, bottom);
            Vector22 BottomLeftPoint = new Vector22(left, top);
            Vector22 temp = new Vector22();
            temp.x = GeometryUtils.rotateOffsetX((entityMapInfo.position[0]), (entityMapInfo.position[1]), topLeftPoint.x, topLeftPoint.y, angle);
            temp.y = GeometryUtils.rotateOffsetY((entityMapInfo.position[0]), (entityMapInfo.position[1]), topLeftPoint.x, topLeftPoint.y, angle);
            topLeftPoint.x = temp.x;
            topLeftPoint.y = temp.y;
            points[0] = topLeftPoint;

            temp.x = GeometryUtils.rotateOffsetX((entityMapInfo.position[0]), (entityMapInfo.position[1]), BottomRightPoint.x, BottomRightPoint.y, angle);
            temp.y = GeometryUtils.rotateOffsetY((entityMapInfo.position[0]), (entityMapInfo.position[1]), BottomRightPoint.x, BottomRightPoint.y, angle);
            BottomRightPoint.x = temp.x;
            BottomRightPoint.y = temp.y;
            points[1] = BottomRightPoint;

            temp.x = GeometryUtils.rotateOffsetX((entityMapInfo.position[0]), (entityMapInfo.position[1]), topRightPoint.x, topRightPoint.y, angle);
            temp.y = GeometryUtils.rotateOffsetY((entityMapInfo.position[0]), (entityMapInfo.position[1]), topRightPoint.x, topRightPoint.y, angle);
            topRightPoint.x = temp.x;
            topRightPoint.y = temp.y;
            points[2] = topRightPoint;

            temp.x = GeometryUtils.rotateOffsetX((entityMapInfo.position[0]), (entityMapInfo.position[1]), BottomLeftPoint.x, BottomLeftPoint.y, angle);
            temp.y = GeometryUtils.rotateOffsetY((entityMapInfo.position[0]), (entityMapInfo.position[1]), BottomLeftPoint.x, BottomLeftPoint.y, angle);
            BottomLeftPoint.x = temp.x;
            BottomLeftPoint.y = temp.y;
            points[3] = BottomLeftPoint;

            // computeBoundsOfPoints overwrites these seeds; slots hold min x, max x, min y, max y.
            float[] aabb = new float[]{-1, -1, -1, -1};
            computeBoundsOfPoints(aabb, points);
            left = aabb[0];
            right = aabb[1];
            top = aabb[2];
            bottom = aabb[3];
            baseLeft = aabb[0];
            baseRight = aabb[1];
            baseBottom = aabb[3];
            baseTop = aabb[2];

            // Offsets are measured from position rather than the map position, so they stay valid
            // as long as the entity has not moved since creation.
            leftOffset = aabb[0] - this.position.x;
            rightOffset = aabb[1] - this.position.x;
            bottomOffset = aabb[3] - this.position.y;
            topOffset = aabb[2] - this.position.y;
        }

        // Beyond 1000 in either direction no margin is added, and the formula grows quickly as |z|
        // nears 1000.
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            if (!lockX) {
                // Each side widens by z/(1000-z) times the size, halved. Example: z = 500 and
                // width 100 widen by 50 per side if screenWidth is 0. |z| of exactly 1000 divides
                // by zero, giving infinite float bounds.
                left -= (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((textureWidth + (GameManager.screenWidth * 2.8875f)))) / 2f);
                right += (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((textureWidth + (GameManager.screenWidth * 2.8875f)))) / 2f);
            }
            if (!lockY) {
                top -= (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((textureHeight + (GameManager.screenHeight * 2.8875f)))) / 2f);
                bottom += (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((textureHeight + (GameManager.screenHeight * 2.8875f)))) / 2f);
            }
        }

        visible = true;
        // When the startup ad is skipped, any entity whose name contains "stamina" or "Stamina"
        // starts hidden through both flags.
        if(GameController.skipStartupAd && (name.contains("stamina") || name.contains("Stamina"))){
            visible = false;
            hide = true;
        }

        origin = new Vector22(textureWidth / 2.0f,textureHeight / 2.0f);
    }

    /**
     * Strict comparisons leave points on an edge outside; the test uses the widened bounds with no
     * parallax shift.
     */
    public boolean containsPoint(float x, float y) {
        return x > this.left && x < this.right && y > this.top && y < this.bottom;
    }

    /**
     * Writes min x, max x, min y, max y into aabb; an empty points array throws on the first read.
     */
    public final void computeBoundsOfPoints(float[] aabb, Vector22[] points) {
        aabb[1] = aabb[0] = points[0].x;
        aabb[3] = aabb[2] = points[0].y;

        // Starting at 0 revisits the seed point, which cannot change the result.
        for (int i = 0; i < points.length; i++) {
            if (points[i].x < aabb[0])
                aabb[0] = points[i].x;
            if (points[i].x > aabb[1])
                aabb[1] = points[i].x;
            if (points[i].y < aabb[2])
                aabb[2] = points[i].y;
            if (points[i].y > aabb[3])
                aabb[3] = points[i].y;
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry if disposal calls back into this method; the flag is cleared
        // once super has finished so a later call runs again.
        if (deallocating) return;
        deallocating = true;
        hideConditions = null;
        if (bitmap != null) bitmap.dispose();
        bitmap = null;
        if(origin != null)origin.dispose();
        origin = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String event) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Only rect id 1001 uses the camera position with the stored offsets; any other rect falls
        // back to the widened bounds tested against that rect's centre.
        if (rect.id == 1001) {
            float deltaX = (Camera2.getX() - position.x) * (lockX ? 0 : parallaxFactor);
            float deltaY = (Camera2.getY() - position.y) * (lockY ? 0 : parallaxFactor);
            float left = this.position.x + deltaX + leftOffset;
            float right = this.position.x + deltaX + rightOffset;
            float top = this.position.y + deltaY + topOffset;
            float bottom = this.position.y + deltaY + bottomOffset;

            // Strict overlap, so boxes that only touch edges count as outside.
            return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
        } else return shouldUpdateObject(rect);
    }

    @Override
    public void delayedUpdate() {
        
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch pbp, Vector22 cameraPos) {
        // Shift uses the camera rect's centre, as the bounds getters do, so the outline matches
        // getLeftWithParallax and the others.
        float deltaX = (GameScene.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        float deltaY = (GameScene.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);

        // The four edges are drawn in different colours to tell them apart.
        if (Logger.debugDrawBounds) {
            Bitmap.drawLine(pbp, left + deltaX - cameraPos.x, top + deltaY - cameraPos.y, left + deltaX - cameraPos.x, bottom + deltaY - cameraPos.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(pbp, right + deltaX - cameraPos.x, top + deltaY - cameraPos.y, right + deltaX - cameraPos.x, bottom + deltaY - cameraPos.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(pbp, right + deltaX - cameraPos.x, top + deltaY - cameraPos.y, left + deltaX - cameraPos.x, top + deltaY - cameraPos.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(pbp, right + deltaX - cameraPos.x, bottom + deltaY - cameraPos.y, left + deltaX - cameraPos.x, bottom + deltaY - cameraPos.y, 3, 0, 0, 255, 255);
        }
    }

    @Override
    public float getBottomWithParallax() {
        // With lockY the shift term is zero and the stored bottom is returned unchanged.
        return this.bottom + ((GameScene.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor));
    }

    @Override
    public float getLeftWithParallax() {
        return this.left + ((GameScene.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor));
    }

    @Override
    public float getRightWithParallax() {
        return this.right + ((GameScene.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor));
    }

    @Override
    public float getTopWithParallax() {
        return this.top + ((GameScene.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor));
    }

    @Override
    public void onCreatedAllObjects(){
        super.onCreatedAllObjects();
        String hideConditionString = (String) entityMapInfo.attributes.get("hideCondition");
        // Without the attribute, hideConditions keeps whatever it already held.
        if (hideConditionString == null) return;
        // Entries are split on the "|" character, escaped because the separator is treated as a
        // regular expression.
        hideConditions = GeometryUtils.splitString(hideConditionString, "\\|");
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity sender) {
        
    }

    @Override
    public void onSwitchEvent(Switch_v2 button, String key, String value) {
        if (key.equalsIgnoreCase("visible")) {
            // Any value other than "true", in any letter case, hides the sprite; other keys are
            // ignored.
            visible = value.equalsIgnoreCase("true");
        }
    }

    @Override
    public void paint(PolygonSpriteBatch pbp, Vector22 cameraPos) {

        // A global debug switch suppresses drawing of every decoration of this kind.
        if (DebugStopPanel.decoImageStopped) return;
        if (!visible || hide) return;
        // Uses Camera2's position, whereas the bounds getters use the camera rect's centre.
        float deltaX = (Camera2.getX() - position.x) * (lockX ? 0 : parallaxFactor);
        float deltaY = (Camera2.getY() - position.y) * (lockY ? 0 : parallaxFactor);
        int actAlpha = ((int) (tintColor.a * 255));
        // Debug fading replaces the tint alpha with a fixed 100 of 255.
        if (Logger.debugFadeDecorations) actAlpha = 100;
        // Top-left is position minus half the unscaled texture size, so the origin pivot lets
        // drawBitmapFull apply scale and rotation about the centre.
        Bitmap.drawBitmapFull(pbp, bitmap, position.x - (textureWidth/2) - cameraPos.x + deltaX, position.y - (textureHeight / 2f) - cameraPos.y + deltaY,
                -1,-1,-1,-1,
                ((int)(tintColor.r*255)), ((int)(tintColor.g*255)), ((int)(tintColor.b*255)), actAlpha,
                origin.x,origin.y,rotation,getScaleX(),getScaleY());

        drawBounds(pbp, cameraPos);
    }

    @Override
    public void resetEntity() {
        
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The rect's centre stands in for the camera, so a culling rect centred elsewhere shifts
        // the box by a different amount.
        float deltaX = (rect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        float deltaY = (rect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        float left = this.left + deltaX;
        float right = this.right + deltaX;
        float top = this.top + deltaY;
        float bottom = this.bottom + deltaY;

        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    @Override
    public void update() {
        
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate(){
        updateObjectBounds();
    }

    @Override
    public void updateObjectBounds() {
    	super.updateObjectBounds();

        // Unlike the constructor, this rebuild does not rotate the box and leaves the offsets
        // untouched.
        left = baseLeft= position.x - ((textureWidth / 2) * Math.abs(getScaleX()));
        right = baseRight = position.x + ((textureWidth / 2) * Math.abs(getScaleX()));
        top = baseTop  = position.y - ((textureHeight / 2) * Math.abs(getScaleY()));
        bottom = baseBottom = position.y + ((textureHeight / 2) * Math.abs(getScaleY()));

        // Here the margin is added on both axes whatever lockX and lockY hold.
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            left -= (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((textureWidth + (GameManager.screenWidth * 2.8875f)))) / 2f);
            right += (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((textureWidth + (GameManager.screenWidth * 2.8875f)))) / 2f);
            top -= (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((textureHeight + (GameManager.screenHeight * 2.8875f)))) / 2f);
            bottom += (((Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((textureHeight + (GameManager.screenHeight * 2.8875f)))) / 2f);
        }
    }
}
