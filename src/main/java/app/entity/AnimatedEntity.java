package app.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * A map decoration that plays one spine animation (GameScene.createDecorationAnimation builds it
 * from the map's animation file). Loading runs the hooks in order: onParamsLoaded, initAnimation,
 * updateSizes, updateObjectBounds, onPostLoad. Each frame update pushes the transform to the
 * animation (applyTransform) and paint draws it at the entity's position (setAnimationPosition,
 * renderAnimation). Subclasses (SpineEntity, PathRotatingEntity) replace single hooks.
 */
public class AnimatedEntity extends CombatEntity {
    /** The id shared by plain decoration animations; subclasses set their own after super(). */
    public static final int DECORATION_ANIMATION_ID = 99913;

    /** Size of the animation, set by updateSizes. */
    public float width, height;

    public AnimatedEntity(SpineAnimationData data, MapObjectData map) {
        super(DECORATION_ANIMATION_ID, map);
        onParamsLoaded(data, map);
        initAnimation(data);
        updateSizes();
        updateObjectBounds();
        onPostLoad();
    }

    public void onParamsLoaded(SpineAnimationData data, MapObjectData map) {
    }

    /** Builds the skeleton from data and starts the map's "animToSet" animation, looping. */
    public void initAnimation(SpineAnimationData data) {
        if (data == null) return;
        animation = new SkeletonEntity(this, data);
        String name = (String) entityMapInfo.attributes.get("animToSet");
        if (name != null) {
            animation.onStateChanged(PlatformService.stringToId(name), true, -1);
        }
        applyTransform();
    }

    public void onPostLoad() {
    }

    public void updateSizes() {
        width = animation == null ? 0 : animation.getWidth();
        height = animation == null ? 0 : animation.getHeight();
    }

    /** Pushes flip, scale and rotation to the skeleton's root bone and advances the animation. */
    public void applyTransform() {
        if (animation == null) return;
        if (animation.nativeHandle != null) {
            animation.nativeHandle.skeleton.setFlipX(facingDirection == -1);
            animation.nativeHandle.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
            animation.nativeHandle.skeleton.getRootBone().setRotation(rotation);
        }
        animation.update();
    }

    /** After a path step: the moved entity's transform and bounds follow. */
    public void updateAfterPathMove() {
        applyTransform();
        updateObjectBounds();
    }

    public void setAnimationPosition(float x, float y, float offsetX, float offsetY) {
        if (animation != null && animation.nativeHandle != null) {
            animation.nativeHandle.skeleton.setPosition(x, y);
        }
    }

    public void renderAnimation(PolygonSpriteBatch batch, Vector22 offset) {
        if (animation != null && animation.nativeHandle != null) {
            SpineSkeletonWrapper.paint(batch, animation.nativeHandle.skeleton, offset);
        }
    }

    public void onReset() {
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - (getScaleX() * width / 2);
        right = position.x + (getScaleX() * width / 2);
        top = position.y - (getScaleY() * height / 2);
        bottom = position.y + (getScaleY() * height / 2);
    }

    @Override
    public void update() {
        applyTransform();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 offset) {
        setAnimationPosition(position.x, position.y, offset.x, offset.y);
        renderAnimation(batch, offset);
    }

    @Override
    public void resetEntity() {
        onReset();
    }

    @Override
    public void resetGameObject() {
        onReset();
    }

    @Override
    public boolean onCollision(CombatEntity other) {
        return false;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int animationId, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }
}
