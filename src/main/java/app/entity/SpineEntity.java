/*
 * Plays a map-placed animation through a ParticleEntity whose handler does the playback and
 * drawing. initAnimation builds the animation from the map's texture folder and attributes and
 * starts it; applyTransform and updateBeforeCinematicTimeLineUpdate push rotation and x-scale into
 * the handler, and renderAnimation draws it shifted by the offsets stored in setAnimationPosition.
 * Methods that use animation.handler need initAnimation to have run first.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ParticleEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;

public class SpineEntity extends AnimatedEntity {

    public float offsetX, offsetY;

    public String animationName;

    public boolean overrideEmissionAngle;
    public Vector22 offset = new Vector22();

    public SpineEntity(MapObjectData map) {
        super(null, map);
        // A missing attribute means true; any value other than "true", ignoring case, means false.
        overrideEmissionAngle = Boolean.parseBoolean((String) map.attributes.get("overrideEmissionAngle", "true"));
    }

    @Override
    public void onPostLoad() {

    }

    @Override
    public void initAnimation(SpineAnimationData data) {
        String path = buildTexturePath(entityMapInfo);
        animationName = (String) entityMapInfo.attributes.get("animToSet", "default");
        animation = new ParticleEntity(path, animationName, this);

        boolean loop = Boolean.parseBoolean((String) entityMapInfo.attributes.get("soundLooping", "false"));

        animation.handler.setLooping(loop);
        animation.handler.play();
    }

    @Override
    public void renderAnimation(PolygonSpriteBatch p, Vector22 offset) {
        // Copies into the reused field, so the caller's vector is left unchanged and no vector is
        // created per frame.
        this.offset.set(offset);
        this.offset.x -= offsetX;
        this.offset.y -= offsetY;
        animation.handler.render(p, this.offset);
    }

    @Override
    public void setAnimationPosition(float x, float y, float offsetX, float offsetY) {
        // The offsets are only stored here and subtracted at render time; the handler gets the raw
        // position.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        animation.handler.setPosition(x, y);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onParamsLoaded(SpineAnimationData data, MapObjectData map) {

    }

    @Override
    public void updateSizes() {
        height = animation == null ? 100 : animation.getHeight();
        width = animation == null ? 100 : animation.getWidth();
    }

    @Override
    public void applyTransform() {
        // With overrideEmissionAngle, rotation drives the time scale; otherwise the negated
        // rotation drives the speed. The x-scale is passed as alpha in both cases.
        if (overrideEmissionAngle) {
            animation.handler.setTimeScale(rotation);
        } else {
            animation.handler.setSpeed(-rotation);
        }
        animation.handler.setAlpha(getScaleX());

        // Unlike updateBeforeCinematicTimeLineUpdate, this also advances the animation.
        animation.update();
    }

    /**
     * Example: mapPath "maps/l1/map.json" and texture "fx" give "maps/l1/<levelFolder>/fx/". A
     * non-null mapPath must contain '/', or substring(0, -1) throws.
     */
    public final String buildTexturePath(MapObjectData map) {
        String name = (String) map.rawData.get("texture");

        String mapPath = map.mapPath;
        if (mapPath == null) return name;

        int index = mapPath.lastIndexOf('/');
        mapPath = mapPath.substring(0, index);

        return mapPath + "/" + GameScene.getInstance().levelFolder + "/" + name + "/";
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        if (overrideEmissionAngle) {
            animation.handler.setTimeScale(rotation);
        } else {
            animation.handler.setSpeed(-rotation);
        }
        animation.handler.setAlpha(getScaleX());
    }

    @Override
    public void updateObjectBounds() {
        float h = animation == null ? height : animation.getHeight();
        float w = animation == null ? width : animation.getWidth();
        // Bounds are centred on position: position.x 50, scaleX 2 and width 40 give left 10 and
        // right 90.
        left = position.x - (getScaleX() * w / 2);
        right = position.x + (getScaleX() * w / 2);
        top = position.y - (getScaleY() * h / 2);
        bottom = position.y + (getScaleY() * h / 2);
    }
}
