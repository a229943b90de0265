/*
 * A fire mine that drops under gravity and bursts into its fire blast as soon as it lands on the
 * ground or a platform, then removes itself when that animation ends. onCollision lands the mine
 * on platforms with the same rule as the explosive mine. It also deals 5 damage to the player on
 * contact unless the player is in state 4. A mine dropped by an enemy takes its draw order from
 * that owner, and a map-placed one can carry a warning indicator drawn by paint and advanced by
 * update.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FireSpawningMine extends CombatEntity {
    public static final int fireIdleAnimation = PlatformService.convertStringToId("fire_idle");
    public static final int fireInAirAnimation = PlatformService.convertStringToId("fire_inAir");
    public static final int fireBlastAnimation = PlatformService.convertStringToId("fire_blast");
    public boolean triggered = false;
    public ExplosionFrame explosionFrame;
    public SpineSkeleton indicator; //warning indicator
    public Timer indicatorTimer;
    public boolean onPlatform; //landed on platform
    public boolean showIndicator; //show indicator
    public String indicatorColour; //indicator colour
    public float savedX; //x position
    public float savedY; //y position
    public boolean positionSaved; //position saved
    public boolean movingUp; //moving up
    public boolean spawned = false; //spawned by an enemy
    public Enemy owner;

    //FIRE SPAWNING MINE CONSTRUCTOR
    public FireSpawningMine(MapObjectData mapinfo) {
        super(382, mapinfo);
        position.x = mapinfo.position[0];
        position.y = mapinfo.position[1];
        // Read before setup, which creates the indicator and its timer only when this is true; the
        // enemy-spawned constructor never sets it, so those mines have no indicator.
        this.showIndicator = Boolean.parseBoolean((String) mapinfo.attributes.getOrDefault("showWarningIndicator", "false"));
        this.setup();
        this.spawned = false;
    }

    //FIRE SPAWNING MINE CONSTRUCTOR
    public FireSpawningMine(float x, float y, Enemy owner) {
        super(382);
        position.x = x;
        position.y = y;
        this.setup();
        // owner must be set before initDrawOrder runs, since that method does nothing while owner
        // is null; the map constructor never calls it.
        this.spawned = true;
        this.owner = owner;
        initDrawOrder();
    }

    private void setup() {
        BitmapCacher.loadFireSpawningMineSkeleton();
        this.isAcidBody = true;
        animation = new SkeletonAnimation(this, BitmapCacher.fireSpawningMineSkeleton);
        this.collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setCollisionLayer("layerPowerUp");
        // gravity is half the explosive mine's value, and applyGravity in update uses it.
        gravity = 0.5f;
        maxVelocityY = 30;
        explosionFrame = new ExplosionFrame();
        triggered = false;
        if (showIndicator) {
            indicatorTimer = new Timer(1.0f);
            BitmapCacher.loadWarningScreenSkeleton();
            indicator = new SpineSkeleton(null, BitmapCacher.warningScreenSkeleton);
            // indicatorColour is still null whenever setup runs, so the looping indicator
            // animation is used.
            if (indicatorColour == null) {
                indicator.setAnimation("missileIndicator", true);
            } else {
                indicator.setAnimationLoops("missileIndicator", Integer.parseInt(indicatorColour));
            }
        }
        animation.setAnimation(fireIdleAnimation, false, -1);
    }

    public float getDistanceToGround() {
        CollisionSpineAABB aabb = this.collision.spineAABB;
        float y = aabb == null ? this.collision.boundingBox.getBottom() : aabb.getBox(0).getBottom();
        return y - position.y;
    }

    @Override
    public void animationEvent(int event, float loopCount, String str) {

    }

    @Override
    public void animationStateComplete(int state) {
        // The end of the single fire blast play flags the mine for removal.
        if (state == fireBlastAnimation) {
            setRemove(true);
        }
    }

    @Override
    public void initDrawOrder() {
        if (owner != null) {
            // One below the owner's draw order; for example, an owner at 50.3 gives 49.3.
            this.drawOrder = owner.drawOrder-1;
        }
    }

    @Override
    public boolean onCollision(CombatEntity gameObject) {
        if (gameObject.ID == 374) {
            if (((PlatformGameObject) gameObject).type == 4) {
                return false;
            }
            distanceFromCenterToBottom = getDistanceToGround();
            float bottom = position.y + distanceFromCenterToBottom; //Current bottom position

            float platformTop = gameObject.position.y - gameObject.distanceFromCenterToTop;
            float platformBottom = gameObject.position.y + gameObject.distanceFromCenterToBottom;
            // The mine lands only when it is moving down and its bottom lies within the platform's
            // span; it is then snapped so the bottom sits 30 below the platform top.
            if (bottom >= platformTop && bottom <= platformBottom && velocity.y > 0) {
                position.y = platformTop - distanceFromCenterToBottom + 30.0f;
                onPlatform = true;
            }
        } else if (gameObject.ID == 100) {
            PlayerBeatEmUp player = (PlayerBeatEmUp) gameObject;
            // Player contact deals 5 damage on every collision call, except while the player's
            // state manager reports state 4, whether or not the mine has burst.
            if (!player.stateManager.isInState(4)) {
                gameObject.takeDamage(this, 5);
            }
        }
        return false;
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.draw(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        if (showIndicator && Utility.isObjectInRect(this, PolygonMap.activeBounds) && !positionSaved) {
            // The indicator starts once, when the mine is in the active bounds and its parent
            // moves; this freezes the position and notes whether the motion was upward.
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
            // The indicator is clamped inside the camera view, inset by 10%. When movingUp, the
            // upper bound moves to the top limit plus 20% of the height.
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
    }


    @Override
    public void update() {
        if (isOnGround || onPlatform) {
            // A small downward speed while resting lets onCollision's velocity.y > 0 test detect
            // the platform again after onPlatform is cleared at the end of update.
            this.velocity.y = 2.0f;
        }
        if (!triggered) { //haven't exploded yet
            // While falling, the mine applies gravity and loops the in-air animation. The first
            // frame on ground or a platform triggers the blast, played once, and triggered keeps
            // this branch from restarting it.
            if (!this.isOnGround && !onPlatform) {
                GameObjectUtils.applyGravity(this);
                animation.setAnimation(fireInAirAnimation, false, -1);
            } else {
                triggered = true;
                animation.setAnimation(fireBlastAnimation, false, 1);
            }
        }
        animation.update();
        collision.update();
        if (showIndicator && positionSaved && indicatorTimer.isEnabled()) {
            indicator.updateFrame();
            if (indicatorTimer.update()) {
                indicatorTimer.stop();
            }
        }
        // Cleared every frame, so landing must be detected again by onCollision.
        onPlatform = false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

}
