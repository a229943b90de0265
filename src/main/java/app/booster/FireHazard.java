/*
 * A falling fire mine that drops under gravity until it touches the ground or the top of an entity
 * with ID 374. It then plays its blast animation once and removes itself when that animation
 * completes. onCollision records platform contact in hitGround, and update consumes that flag and
 * clears it at the end, so a contact counts for one update only. Touching an entity with ID 100
 * deals damage on each collision. When built from map data with showWarningIndicator set, paint
 * shows a warning indicator once, clamped into the camera view, while update advances and stops
 * its timer.
 */
package app.booster;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.newgameproject.TimedCollisionObject;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.camera.Camera2;
import util.GameUtils;
import collision.BoundingBoxCollider;
import enemies.EnemyBase;
import com.taltavik.newgameproject.CustomVFX;

public class FireHazard extends CombatEntity {
    public static final int FIRE_IDLE_ANIM = GameUtils.stringToId("fire_idle");
    public static final int FIRE_IN_AIR_ANIM = GameUtils.stringToId("fire_inAir");
    public static final int FIRE_BLAST_ANIM = GameUtils.stringToId("fire_blast");
    /**
     * Set once the blast animation starts, so the blast is requested only on the first grounded
     * update.
     */
    public boolean detonated = false;
    public boolean spawned = false;
    public EnemyBase parentEntity;
    public boolean hitGround;
    /**
     * Only created when showWarning is true; every use below is guarded by showWarning.
     */
    public FrameTimer warningTimer;
    public TimedCollisionObject explosionEffect;
    public boolean showWarning;
    public SpineSkeletonWrapper warningIndicator;
    public String indicatorValue;
    public float savedX, savedY;
    /**
     * Latches to true on the first warning trigger in paint and is not cleared in this class, so
     * the warning appears at most once per instance.
     */
    public boolean triggered;
    /**
     * Set when the hazard or its parent moves upward (negative y velocity); it raises the
     * indicator's lower clamp bound in paint.
     */
    public boolean reversed;

    public FireHazard(MapObjectData mapInfo) {
        super(382, mapInfo);
        position.x = mapInfo.position[0];
        position.y = mapInfo.position[1];
        // showWarning must be read before setup runs, because setup only builds the warning timer
        // and indicator when it is true; a missing attribute reads as "false".
        showWarning = Boolean.parseBoolean((String) (mapInfo.attributes.get("showWarningIndicator", "false")));
        setup();
        // Set after setup; map-placed hazards are marked unspawned, while the spawn constructor
        // sets it to true.
        spawned = false;
    }

    private void setup() {
        GameAssets.loadFireSpawningMineSkeleton();
        isAcidBody = true;
        animation = new SkeletonEntity(this, GameAssets.fireSpawningMineSkeleton);
        collision = new BoundingBoxCollider(animation.skeletonWrapper.skeleton, this);
        collision.setName("layerPowerUp");
        // Half the gravity TimedExplosive uses, with falling speed capped by maxVelocityY.
        gravity = 0.5f;
        maxVelocityY = 30;

        explosionEffect = new TimedCollisionObject();

        detonated = false;
        if (showWarning){
            warningTimer = new FrameTimer(1.0f);
            warningIndicator = new SpineSkeletonWrapper(null,GameAssets.warningScreenSkeleton);
            if (indicatorValue == null){
                warningIndicator.loopAnimation("missileIndicator", true);
            }else{
                warningIndicator.playAnimation("missileIndicator",Integer.parseInt(indicatorValue));
            }
        }
        // Starts idle; update switches to the in-air or blast animation on its first call.
        animation.onStateChanged(FIRE_IDLE_ANIM, false, -1);
    }

    public float distanceToBottom() {
        // Offset from position.y to the getTop() value of the first bounding-box collider, or of
        // the collider shape when there is no bounding box; onCollision stores it as the
        // center-to-bottom distance.
        float bottom = (collision.boundingBox != null ? collision.boundingBox.getCollider(0).getTop() : collision.shape.getTop());
        return bottom - position.y;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int state) {
        // The blast started in update ends here, removing the hazard.
        if (state == FIRE_BLAST_ANIM) {
            setRemove(true);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void initDrawOrder() {
        // Drawn one layer behind the spawning enemy; map-placed hazards have no parentEntity and
        // keep their drawOrder.
        if (parentEntity != null){
            drawOrder = parentEntity.drawOrder - 1;
        }
    }

    @Override
    public boolean onCollision(CombatEntity entity) {
        switch (entity.ID){
            case 374: {
                CustomVFX shooter = ((CustomVFX) entity);
                // Entities of type 4 are ignored entirely and never act as ground.
                if (shooter.type == 4) {
                    return false;
                }


                distanceFromCenterToBottom = distanceToBottom();
                float bottom = position.y + distanceFromCenterToBottom;
                // Y grows downward here: top is the platform's center minus its upper extent, and
                // bottomPlat is its center plus its lower extent.
                float top = (entity).position.y - (entity).distanceFromCenterToTop;

                float bottomPlat = (entity).position.y + (entity).distanceFromCenterToBottom;
                //collision with boundingBox
                if (bottom >= top && bottom <= bottomPlat && velocity.y > 0) {
                    // Lands only while falling (velocity.y > 0) with its bottom inside the
                    // platform's vertical span. The snap leaves the bottom 30 units below the
                    // platform top: a top of 500 and a distance of 40 give position.y 490 and a
                    // bottom of 530.
                    position.y = top - distanceFromCenterToBottom + 30;
                    hitGround = true;
                }
                break;
            }
            case 100:{
                // Entities with ID 100 are cast to PlayerCharacter, so another class with that ID
                // throws ClassCastException. Each call deals 5 damage unless the player is in state 4.
                if (!((PlayerCharacter) entity).stateMachine.isState(4)){
                    entity.takeDamage(this,5);
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonWrapper.skeleton, point);
        if (showWarning){
            // Triggers only while the hazard overlaps the active scene rectangle, has not
            // triggered yet, and its inherited parent (not parentEntity) moves on either axis;
            // with no parent it never triggers.
            if (GeometryUtils.rectIntersects(this, GameScene.activeRect) && !triggered) {
                if ((parent != null && Math.abs(parent.velocity.x) > 0) || (parent != null && Math.abs(parent.velocity.y) > 0)) {
                    if (velocity.y < 0) {
                        reversed = true;
                    } else if (parent != null && parent.velocity.y < 0) {
                        reversed = true;
                    }
                    savedX = position.x;
                    savedY = position.y;
                    triggered = true;
                    // Restarting the 1-second timer opens the display window that update ticks
                    // down.
                    warningTimer.restart();
                }
            }
            // The indicator is placed at the position saved at trigger time, not the current one.
            if (triggered && warningTimer.isRunning()) {
                float finalX = savedX;
                float finalY = savedY;

                // keep the indicator inside the visible camera area
                float marginX = Camera2.getWidth() * 0.1f;
                float marginY = Camera2.getHeight() * 0.1f;
                float minX = Camera2.getLeft() + marginX;
                float maxX = Camera2.getRight() - marginX;
                float minY = Camera2.getTop() + marginY;
                float maxY = Camera2.getBottom() - marginY;

                if (reversed){
                    // For upward motion the lower y bound becomes 20% of the view height below the
                    // camera's upper y.
                    minY = Camera2.getUpperY() + Camera2.getHeight() * 0.2f;
                }

                // The bounds keep a 10% margin: with camera left 0 and width 1000, x is clamped
                // into 100..900.
                finalX = GeometryUtils.clamp(minX, maxX, finalX);
                finalY = GeometryUtils.clamp(minY, maxY, finalY);

                warningIndicator.skeleton.setPosition(finalX,finalY);
                SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch,warningIndicator.skeleton,point);
            }
        }

    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        // While grounded, vertical velocity is held at a small 2 instead of accumulating gravity.
        if (isOnGround || hitGround) {
            velocity.y = 2;
        }

        if (!detonated) {
            // Either the physics ground flag or a platform contact from onCollision triggers the
            // blast.
            if (isOnGround || hitGround) {
                detonated = true;
                animation.onStateChanged(FIRE_BLAST_ANIM, false, 1);
            } else {
                // Gravity is applied only before detonation; after the blast starts, this class
                // stops applying it.
                SpritePhysics.applyGravityAndLand(this);
                animation.onStateChanged(FIRE_IN_AIR_ANIM, false, -1);
            }
        }

        animation.update();
        collision.update();

        // The indicator animation and timer advance only while the warning shows; once the timer
        // ticks out it is stopped, which also ends drawing in paint.
        if (showWarning){
            if (triggered && warningTimer.isRunning()){
                warningIndicator.update();
                if (warningTimer.tick()){
                    warningTimer.stop();
                }
            }
        }
        // A platform contact therefore counts only if onCollision reports it again before the next
        // update.
        hitGround = false;
    }

    /**
     * Used for hazards dropped by an enemy: showWarning stays false, so no warning is built, and
     * parentEntity is set before initDrawOrder so the hazard layers behind that enemy.
     */
    public FireHazard(float x, float y, EnemyBase parent) {
        super(382);
        this.position.x = x;
        this.position.y = y;
        setup();
        spawned = true;
        this.parentEntity = parent;
        initDrawOrder();
    }
}
