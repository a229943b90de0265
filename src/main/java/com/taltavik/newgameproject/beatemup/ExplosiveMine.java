/*
 * A mine that either rests on the ground (type land) or hangs in place, and goes off when the
 * player comes within its radius or its auto-explode timer elapses. update lets land mines fall,
 * checks the timer and the player's distance, and on triggering plays the anticipation animation.
 * animationStateComplete chains anticipation into blast and blast into removal, while animation
 * event 14 spawns the explosion. onCollision lands the mine on platforms, and paint can draw a
 * warning indicator clamped inside the camera view.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ExplosiveMine extends CombatEntity {

    public static final int idleAnimation = PlatformService.convertStringToId("idle");
    public static final int anticipationAnimation = PlatformService.convertStringToId("anticipation");
    public static final int blastAnimation = PlatformService.convertStringToId("blast");
    public static final int inAirAnimation = PlatformService.convertStringToId("inAir");
    public static final int airIdleAnimation = PlatformService.convertStringToId("air_idle");
    public static final int airAnticipationAnimation = PlatformService.convertStringToId("air_anticipation");
    public static final int airBlastAnimation = PlatformService.convertStringToId("air_blast");
    public static final int airInAirAnimation = PlatformService.convertStringToId("air_inAir");
    public String type;
    public Bone bone;
    public Timer autoExplodeTimer;
    public Timer indicatorTimer;
    public boolean triggered = false;
    public ExplosionFrame explosionFrame;
    public SpineSkeleton indicator; //warning indicator
    public float radius = 300f;
    public boolean onPlatform; //landed on platform
    public boolean spawned = false; //spawned at runtime
    public boolean showIndicator; //show indicator
    public String indicatorColour; //indicator colour
    public float savedX; //x position
    public float savedY; //y position
    public boolean positionSaved; //position saved
    public boolean movingUp; //moving up

    //EXPLOSIVE MINE CONSTRUCTOR
    public ExplosiveMine(MapObjectData mapinfo) {
        // Map-placed mine: showIndicator is read before setup because setup creates the indicator
        // and its timer only when it is already true.
        super(377, mapinfo);
        position.x = mapinfo.position[0];
        position.y = mapinfo.position[1];
        this.showIndicator = Boolean.parseBoolean((String) mapinfo.attributes.getOrDefault("showWarningIndicator", "false"));
        this.setup();
        this.spawned = false;
    }

    //EXPLOSIVE MINE CONSTRUCTOR
    public ExplosiveMine(float x, float y, MapObjectData mapinfo) {
        // Runtime-spawned mine: showIndicator stays false, so it never gets an indicator, and
        // spawned lets update start the auto-explode timer once the mine is resting.
        super(377);
        position.x = x;
        position.y = y;
        this.entityMapInfo = mapinfo;
        this.setup();
        initDrawOrder();
        this.spawned = true;
    }

    private void setup() {
        BitmapCacher.loadExplosiveMineSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.explosiveMineSkeleton);
        this.collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setCollisionLayer("layerPowerUp");
        // type and radius come from map attributes, defaulting to land and 300. type is lowercased
        // so the land checks ignore case, and any other value selects the air animations.
        this.type = entityMapInfo != null ? ((String) entityMapInfo.attributes.getOrDefault("type", "land")).toLowerCase() : "land";
        this.radius = entityMapInfo != null ? Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("radius", "300")) : radius;
        animation.setAnimation(type.equals("land") ? idleAnimation : airIdleAnimation, false, -1);
        bone = animation.spineSkeleton.skeleton.getRootBone();
        gravity = 1.0f;
        maxVelocityY = 30;
        explosionFrame = new ExplosionFrame();
        triggered = false;
        // The timer length comes from the autoExplodeTimer attribute, default 5; onSwitchEvent can
        // change it later.
        autoExplodeTimer = entityMapInfo != null ? new Timer(Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("autoExplodeTimer", "5"))) : new Timer(5);
        if (showIndicator) {
            indicatorTimer = new Timer(1.0f);
            BitmapCacher.loadWarningScreenSkeleton();
            indicator = new SpineSkeleton(null, BitmapCacher.warningScreenSkeleton);
            // indicatorColour is still null whenever setup runs from either constructor, so the
            // looping indicator animation is used.
            if (indicatorColour == null) {
                indicator.setAnimation("missileIndicator", true);
            } else {
                indicator.setAnimationLoops("missileIndicator", Integer.parseInt(indicatorColour));
            }
        }
    }

    public float getDistanceToGround() {
        CollisionSpineAABB aabb = this.collision.spineAABB;
        // Offset from position.y to the bottom edge. It is taken from the first spine AABB box
        // when one exists, otherwise from the bounding box.
        float y = aabb == null ? this.collision.boundingBox.getBottom() : aabb.getBox(0).getBottom();
        return y - position.y;
    }

    @Override
    public void animationEvent(int event, float loopCount, String str) {
        // Animation event 14 spawns the explosion at the mine's current position.
        if (event == 14) {
            explosionFrame.spawnExplosion(position, 300, 300, "enemyExplosion", 5,
                    null, 1, this);
        }
    }

    @Override
    public void animationStateComplete(int state) {
        // Anticipation (land or air) is followed by one play of the matching blast; when the blast
        // finishes, the mine is flagged for removal.
        if (state == ExplosiveMine.anticipationAnimation || state == ExplosiveMine.airAnticipationAnimation) {
            animation.setAnimation(type.equals("land") ? blastAnimation : airBlastAnimation, false, 1);

        } else if (state == ExplosiveMine.blastAnimation || state == ExplosiveMine.airBlastAnimation) {
            setRemove(true);
        }
    }


    @Override
    public void initDrawOrder() {
        // The draw order sits in the 50 band with the UID as the digits after the point: UID 7
        // gives 50.7 and UID 12 gives 50.12.
        this.drawOrder = Float.parseFloat("50." + UID);
    }

    @Override
    public boolean onCollision(CombatEntity gameObject) {
        if (gameObject.ID == 374) {
            // Platform objects (ID 374) of type 4 are ignored.
            if (((PlatformGameObject) gameObject).type == 4) {
                return false;
            }
            distanceFromCenterToBottom = getDistanceToGround();
            float bottom = position.y + distanceFromCenterToBottom; //Current bottom position

            float platformTop = gameObject.position.y - gameObject.distanceFromCenterToTop;
            float platformBottom = gameObject.position.y + gameObject.distanceFromCenterToBottom;
            // The mine lands only when its bottom lies between the platform's top and bottom and
            // it is moving down (positive y). The snap leaves the bottom 30 below the platform
            // top: with platformTop 500 and a bottom offset of 40, y becomes 490 and the bottom
            // 530.
            if (bottom >= platformTop && bottom <= platformBottom && velocity.y > 0) {
                position.y = platformTop - distanceFromCenterToBottom + 30.0f;
                onPlatform = true;
            }
        }
        return false;
    }


    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String key, float value) {
        super.onSwitchEvent(aSwitch, key, value);
        if (key.equals("autoExplodeTimer")) {
            autoExplodeTimer.setDuration(value);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.draw(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        if (showIndicator && Utility.isObjectInRect(this, PolygonMap.activeBounds) && !positionSaved) {
            // The indicator starts once, when the mine is in the active bounds and its parent is
            // moving. The position at that moment is frozen in savedX and savedY, and movingUp
            // records whether the mine or its parent was rising.
            if ((parent != null && Math.abs(parent.velocity.x) > 0) || (parent != null && Math.abs(parent.velocity.y) > 0)) {
                if (velocity.y < 0) {
                    movingUp = true;
                } else if (parent != null && parent.velocity.y < 0) {
                    movingUp = true;
                }
                savedX = position.x;
                savedY = position.y;
                positionSaved = true;
                indicatorTimer.start();
            }
        }
        if (showIndicator && positionSaved && indicatorTimer.isEnabled()) {
            float x = savedX;
            float y = savedY;
            // The indicator is kept inside the camera view, inset by 10% on each side; for
            // example, camera left 0 and width 1000 clamp x to 100..900. When movingUp, the upper
            // bound becomes the camera's top limit plus 20% of its height.
            float minX = CameraController.getLeft() + (CameraController.getWidth() * 0.1f);
            float maxX = CameraController.getRight() - (CameraController.getWidth() * 0.1f);
            float minY = CameraController.getTop() + (CameraController.getHeight() * 0.1f);
            minY = movingUp ? CameraController.getTopLimit() + (CameraController.getHeight() * 0.2f) : minY;
            float maxY = CameraController.getBottom() - (CameraController.getHeight() * 0.1f);
            x = Utility.clamp(minX, maxX, x);
            y = Utility.clamp(minY, maxY, y);
            this.indicator.skeleton.setPosition(x, y);
            SpineSkeleton.draw(polygonSpriteBatch, indicator.skeleton, point);
        }
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (!this.triggered) {
            Vector2 centerPt = new Vector2(position.x - point.x, position.y - point.y);
            // The trigger radius is outlined only before triggering, and only for mines that show
            // an indicator.
            if (showIndicator) {
                Bitmap.drawCircle(polygonSpriteBatch, centerPt, radius, 2, 50, 255, 0, 0, 255);
            }
        }
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void update() {
        if (this.type.equals("land") && !onPlatform) { //falls down
            GameObjectUtils.updateFalling(this);
        }
        if (isOnGround || onPlatform) {
            // A small downward speed while resting keeps the landing test in onCollision, which
            // needs velocity.y > 0, passing on the next frame after onPlatform is cleared.
            this.velocity.y = 2.0f;
        }
        if (!triggered) {
            // When the timer elapses, the mine triggers and returns at once, skipping that frame's
            // animation and collision updates and the onPlatform reset.
            if (autoExplodeTimer.update()) { //auto explode
                this.triggered = true;
                animation.setAnimation(type.equals("land") ? anticipationAnimation : airAnticipationAnimation, false, 1);
                autoExplodeTimer.stop();
                return;
            } else if (isOnGround || onPlatform || !this.type.equals("land")) { //is on the ground or on a platform
                // Only hanging (non-land) mines reach this check without resting on ground or a platform.
                if (Utility.getDistance(position, ViewGameplay.playerQuery.getPlayer().position)
                        <= this.radius) {
                    this.triggered = true;
                    animation.setAnimation(type.equals("land") ? anticipationAnimation : airAnticipationAnimation, false, 1);
                } else {
                    animation.setAnimation(type.equals("land") ? idleAnimation : airIdleAnimation, false, -1);
                    // Only runtime-spawned mines start the auto-explode timer here, on an idle
                    // frame with the player out of range.
                    if (!autoExplodeTimer.isEnabled() && spawned) { //spawned at runtime
                        autoExplodeTimer.start();
                    }
                }
            } else { //is mid-air.
                // A land mine that is still falling plays the in-air loop and cannot be set off by
                // the player.
                animation.setAnimation(type.equals("land") ? inAirAnimation : airInAirAnimation, false, -1);
            }
        }
        animation.update();
        collision.update();
        // The indicator animates while indicatorTimer runs, and the timer is stopped when it
        // elapses; paint likewise draws the indicator only while the timer is enabled.
        if (showIndicator && positionSaved && indicatorTimer.isEnabled()) {
            indicator.updateFrame();
            if (indicatorTimer.update()) {
                indicatorTimer.stop();
            }
        }
        // Cleared every frame, so onCollision must set it again for the mine to count as landed.
        onPlatform = false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }
}
