/*
 * Draws a map-placed text string, or an array of lines when multiLine is set, with a BitmapFont
 * anchored at ratios taken from where position sits inside the map bounds. The constructor sets
 * bounds and anchor ratios once; onCreatedAllObjects later resolves the owner and hide conditions,
 * paint draws unless hide is set, and shouldUpdateObject culls in screen space for GUI labels and
 * in world space otherwise.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.MapObjectData;
import game.item.ResourceCost;

public class TextLabelEntity extends GameEntity {
    public boolean multiLine;
    public String text;
    public BitmapFont font;
    public int alpha = 255;
    public int red = 255;
    public int green = 255;
    public int blue = 255;
    public GameEntity owner;
    public String[] hideConditions;

    public float anchorXRatio;
    public float anchorYRatio;
    public String[] lines;

    public TextLabelEntity(MapObjectData map) {
        super(map);
        this.font = map.spineAnimation;
        this.text = (String) map.attributes.get("text", "No Text From Map");

        updateObjectBounds();

        computeAnchorRatios();
        if (GameController.skipStartupAd) {
            String text = this.text;
            // With skipStartupAd, text like "120 |" loses its spaces and last character, the
            // remaining digits are scaled by ResourceCost.scaleByScreen and the separator is
            // appended; anything but an integer before the last character makes parseInt throw.
            if (text.contains("|") && text.replace(" ", "").length() > 1) {
                this.text = (int) ResourceCost.scaleByScreen(Integer.parseInt(text.replace(" ", "").substring(0, text.replace(" ", "").length() - 1))) + BitmapFont.separator;
            }

            this.text = this.text.replace("|", BitmapFont.separator);
        }
    }

    /**
     * Example: left 0, right 200 and position.x 50 give anchorXRatio 0.25. A horizontal pivot
     * under 0.1 snaps to 0; a zero width or height gives NaN or Infinity rather than an exception.
     */
    public final void computeAnchorRatios() {
        float width = Math.abs(left - right);
        float pivotX = Math.abs(left - position.x);
        if (pivotX < 0.1) pivotX = 0f;
        anchorXRatio = pivotX / width;

        float height = Math.abs(top - bottom);
        float pivotY = Math.abs(top - position.y);
        anchorYRatio = pivotY / height;
    }

    public boolean deallocated = false;

    /**
     * Releases the font and the owner; guarded against re-entrant calls.
     */
    @Override
    public void _deallocateClass() {
        // The flag is cleared again at the end, so it only blocks calls made while this one runs;
        // a later call tears down again.
        if (deallocated) return;
        deallocated = true;

        if (this.font != null) {
            this.font.dispose();
        }
        this.font = null;
        // The label tears down its owner as well.
        if (owner != null) {
            owner._deallocateClass();
        }
        this.owner = null;
        this.lines = null;

        super._deallocateClass();

        deallocated = false;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect b) {
        return shouldUpdateObject(b);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Runs after all objects exist, so the belongsTo name can be looked up in
        // GameScene.entityMap.
        if (entityMapInfo.attributes.contains("belongsTo")) {
            owner = (GameEntity) GameScene.entityMap.get((String) entityMapInfo.attributes.get("belongsTo"));
        }
        String hideConditionsText = (String) entityMapInfo.attributes.get("hideCondition");
        if(hideConditionsText != null){
            hideConditions = GeometryUtils.splitString(hideConditionsText, "\\|");
        }
        if (GameController.skipStartupAd){
            // Stamina-related labels are hidden outright and their hide conditions dropped.
            if(entityMapInfo.attributes.contains("isStaminaRelated")){
                hideConditions = null;
                hide = true;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        if (hide) return;

        // multiLine needs lines to be non-null. Each line moves down by i times 1.5 line heights,
        // so with line height 20 and y-scale 1 the second line sits 30 below the first;
        // anchorXRatio 0.5 centres each line on position.x.
        if (multiLine) {
            for (int i = 0; i < lines.length; i++) {
                font.draw(lines[i], polygonSpriteBatch, position.x - font.getStringWidth(lines[i]) * getScaleX() * anchorXRatio - vector22.x, position.y - anchorYRatio * font.getLineHeight() * getScaleY() + i * 1.5f * font.getLineHeight() * getScaleY() - vector22.y, alpha, red, green, blue, getScaleX(), getScaleY());
            }
        } else {
            this.font.draw(this.text, polygonSpriteBatch, position.x - font.getStringWidth(text) * getScaleX() * anchorXRatio - vector22.x, position.y - anchorYRatio * font.getLineHeight() * getScaleY() - vector22.y, alpha, red, green, blue, getScaleX(), getScaleY());
        }
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public boolean shouldUpdateObject(Rect b) {
        if (isGUIEntity) {
            // GUI labels are tested in screen space relative to defaultOffset with strict bounds.
            // x is limited by screenWidth and y by screenHeight.
            return (position.x - GameScene.defaultOffset.x) < GameManager.screenWidth && (position.x - GameScene.defaultOffset.x) > 0 && (position.y - GameScene.defaultOffset.y) < GameManager.screenHeight && (position.y - GameScene.defaultOffset.y) > 0;
        }
        // World-space test: position.x must lie strictly between b.left and b.right, and the span
        // from top to bottom must overlap the rect vertically.
        return position.x > b.left && position.x < b.right && top < b.bottom && bottom > b.top;
    }

    @Override
    public void update() {

    }

    @Override
    public void updateObjectBounds() {
        // bounds holds left, top, right and bottom offsets from position: bounds {-50, -10, 50,
        // 10} at (100, 200) give 50, 190, 150 and 210.
        left = entityMapInfo.bounds[0] + position.x;
        top = entityMapInfo.bounds[1] + position.y;
        right = entityMapInfo.bounds[2] + position.x;
        bottom = entityMapInfo.bounds[3] + position.y;
    }

    /**
     * Creates a label that takes its bounds from another label.
     */
    public TextLabelEntity(MapObjectData data, TextLabelEntity other) {
        super(data);
        this.font = data.spineAnimation;
        this.text = (String) data.attributes.get("text", "No Text From Map");

        // Bounds come from other rather than from map data, and the anchor ratios measure this
        // label's own position against them; the skipStartupAd text conversion is not applied
        // here.
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;

        computeAnchorRatios();
    }
}
