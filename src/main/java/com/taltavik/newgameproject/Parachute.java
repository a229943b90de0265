/*
 * A map-placed entity that falls under gravity, settles onto ground colliders and plays open and
 * land skeleton animations, then removes itself. The constructor loads the CSV config once into
 * the static sharedConfig, loads the skeleton, reads per-object gravity overrides, then builds the
 * animation and the collider. Each update applies gravity, aligns to the ground while it has no
 * children and starts the land animation when on the ground. After leaving the fly state it also
 * shifts by FollowCameraObject's speedOverride. _initStatic and _deallocateStatic bound
 * sharedConfig's lifetime.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.ButtonGroup;
import collision.EntityCollider;
import collision.PolygonCollider;
import util.PropertyMap;

public class Parachute extends CombatEntity {

    public static ConfigFile sharedConfig;
    public static Bitmap parachuteBitmap;
    public boolean isDeallocating = false;

    public Parachute(MapObjectData mapData) {
        super(111, mapData);
        loadConfig();
        GameAssets.loadParachuteSkeleton();
        readGravity(mapData.attributes);
        initAnimation();
    }

    private void readGravity(PropertyMap map) {
        // Attribute values are parsed as floats, and missing keys fall back to the CSV defaults,
        // so sharedConfig must already be loaded, as the constructor ensures.
        gravity = map.containsKey("gravity") ? Float.parseFloat((String) map.get("gravity")) : sharedConfig.defaultGravity;
        maxVelocityY = map.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) map.get("maxDownwardVelocity")) : sharedConfig.defaultMaxVelocity;
    }

    /**
     * Probes the collider at the entity's x and at y plus half its collision height. It takes the
     * intersection nearest the current y, eases rotation toward that surface's angle, and sets y
     * so that half the height separates it from the surface.
     */
    public static void alignToGround(CombatEntity s1) {

        float checkX = s1.position.x;
        float checkY = ((s1.position.y) + (s1.collision.getHeight() / 2));
        PolygonCollider collider = GameScene.getInstance().getCollider(checkX, checkY, PolygonCollider.FLAG_HURT_NO_COLLISION);
        if (collider != null) {
            float[] intersects = collider.collectIntersectionsAtX(checkX);

            // intersects holds (y, angle) pairs, so the loop steps by 2 over y entries only.
            // intersects[0] is read directly, so the collider must return at least one pair.
            int closestPosition = 0;
            float minimumDistance = Math.abs((s1.position.y) - intersects[0]);
            for (int i = 2; i < intersects.length; i += 2) {
                float curDistance = Math.abs((s1.position.y) - intersects[i]); // the distance from the intersection point to the current location
                if (curDistance < minimumDistance) {
                    minimumDistance = curDistance;
                    closestPosition = i;
                }
            }
            float coreRotation = 0;
            // An angle of exactly 90 is treated as flat ground. Otherwise the angle is negated and
            // mirrored by movingDirection.
            if (intersects[closestPosition + 1] == 90f) {
                coreRotation = 0;
            } else {
                coreRotation = -intersects[closestPosition + 1] * s1.movingDirection;
            }

            // Picks the equal angle within 180 degrees of the current rotation so the lerp turns
            // the short way. For example, a rotation of 170 and a target of -170 give a target of
            // 190, a 20-degree turn instead of 340.
            if (coreRotation - s1.rotation > 180) coreRotation -= 360; else if (s1.rotation - coreRotation > 180) coreRotation += 360;

            // Moves 40% of the remaining angle per call; for example, easing from 0 toward 30
            // gives 12.
            s1.rotation = GeometryUtils.lerp(s1.rotation, coreRotation, 0.4f);
            // For example, a surface at 500 and a height of 41 give 500 - 20.5 = 479.5, which ceil
            // rounds to 480.
            float finalPosY = (float) Math.ceil(intersects[closestPosition] - (s1.collision.getHeight() / 2f));
            s1.position.y = finalPosY;
            s1.isOnGround = true;
        } else {
            s1.isOnGround = false;
        }
    }

    private void applyVelocityOffset() {

        if (FollowCameraObject.getInstance() != null) {
            // Moves opposite to the camera's speedOverride, scaled by this frame's deltaTime.
            position.x -= FollowCameraObject.getInstance().speedOverride.x * deltaTime;
            position.y -= FollowCameraObject.getInstance().speedOverride.y * deltaTime;
        }
    }


    public static void _deallocateStatic() {
        if (sharedConfig != null) {
            sharedConfig.dispose();
        }

        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
    }

    public void loadConfig() {
        // Only the first instance reads the CSV. Later ones reuse it until _deallocateStatic
        // disposes it and clears it.
        if (sharedConfig != null) {
            return;
        }

        sharedConfig = new ConfigFile("Configs/GameObjects/parachute.csv");
    }

    public void playOpenAnim() {
        animation.onStateChanged(GameConstants.FlightModeIds.manualId, false, 1);
    }

    public void initAnimation() {
        animation = new SkeletonEntity(this, GameAssets.parachuteSkeleton);
        // Starts in the fly state, which update() checks to decide whether the camera offset
        // applies.
        animation.onStateChanged(GameConstants.FlightModeIds.flyId, false, -1);
        if (GameController.soundsMuted) {
            collision = new EntityCollider(this);
        } else {
            collision = new ButtonGroup(animation.wrapper.skeleton);
        }
        // Run it a couple times.
        animation.update();
        animation.update();
    }

    // Completion of this state removes the parachute.
    public final void playLandAnim() {
        animation.onStateChanged(GameConstants.FlightModeIds.autoId, false, 1);
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry if super._deallocateClass() leads back into this method.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public boolean onCollision(CombatEntity collider) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void animationEvent(int trackID, float eventTimeInSeconds, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

        // The open state (manualId) ending removes the parachute too, not only the land state.
        if(state == GameConstants.FlightModeIds.manualId || state == GameConstants.FlightModeIds.autoId) {
            setRemove(true);
        }

    }

    @Override
    public void deallocate() {
        // parachuteBitmap is static, so one instance's deallocate disposes it for every instance.
        if (parachuteBitmap != null) {
            parachuteBitmap.dispose();
        }
        parachuteBitmap = null;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPoint) {
        SpineSkeletonWrapper.renderWithSettings(polyBatch, animation.wrapper.skeleton, cameraPoint);
        // The tint is set after rendering, so it shows from the next render on.
        if (tintColor != null) animation.wrapper.skeleton.setColor(tintColor);
        if (collision != null) collision.draw(polyBatch, cameraPoint);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        SpritePhysics.applyGravity(this);

        if (childrenList == null || childrenList.size() == 0) {
            alignToGround(this);
        }

        // Requires a non-null children list, possibly empty, plus ground contact. playLandAnim is
        // then called on every frame the condition holds, not only on landing.
        if (childrenList != null && isOnGround) {
            playLandAnim();
        }

        // The camera offset applies only once the open or land animation has replaced the fly
        // state.
        if(animation.currentState != GameConstants.FlightModeIds.flyId) {
            applyVelocityOffset();
        }


        animation.update();

        if (childrenList == null || childrenList.size() == 0) {
            collision.update();
        }
    }

    @Override
    public void updateObjectBounds() {
        // Horizontally the box is centred on x. Vertically it spans from four heights below y to
        // half a height above it. For example, a height of 100 at y 500 gives top 100 and bottom
        // 550.
        left = position.x - (animation.getWidth() * getScaleX()) / 2;
        right = position.x + (animation.getWidth() * getScaleX()) / 2;
        bottom = position.y + (animation.getHeight() * getScaleY()) / 2;
        top = position.y - (animation.getHeight() * getScaleY()) * 4;
    }

}
