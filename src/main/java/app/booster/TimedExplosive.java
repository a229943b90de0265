/*
 * A mine that detonates when its auto-explode timer runs out, or when the player comes within
 * radius while it is grounded. Detonation plays an anticipation animation, then a blast, and the
 * mine removes itself when the blast completes. The "type" map attribute picks land or air
 * variants: land mines fall under physics and can rest on entities with ID 374, while other types
 * skip physics. The damaging explosion comes from an animation event that spawns a timed collision
 * object. A one-time warning indicator, clamped into the camera view, can be shown through paint
 * and update together.
 */
package app.booster;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.newgameproject.TimedCollisionObject;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.camera.Camera2;
import app.credits.GameplayView;
import util.GameUtils;
import collision.BoundingBoxCollider;
import com.taltavik.newgameproject.CustomVFX;

public class TimedExplosive extends CombatEntity {
    public static final int IDLE_ANIM = GameUtils.stringToId("idle");
    public static final int ANTICIPATION_ANIM = GameUtils.stringToId("anticipation");
    public static final int BLAST_ANIM = GameUtils.stringToId("blast");
    public static final int IN_AIR_ANIM = GameUtils.stringToId("inAir");

    public static final int AIR_IDLE_ANIM = GameUtils.stringToId("air_idle");
    public static final int AIR_ANTICIPATION_ANIM = GameUtils.stringToId("air_anticipation");
    public static final int AIR_BLAST_ANIM = GameUtils.stringToId("air_blast");
    public static final int AIR_IN_AIR_ANIM = GameUtils.stringToId("air_inAir");
    public Bone bone;
    public TimedCollisionObject explosionEffect;
    /**
     * Duration comes from the autoExplodeTimer attribute (default 5) and can be reset by a switch
     * message of the same name.
     */
    public FrameTimer explodeTimer;
    /**
     * Lowercased in setup, and only the exact value "land" selects land behaviour.
     */
    public String type;
    public boolean landedOnPlatform;
    public boolean spawned = false;
    public boolean detonated = false;
    /**
     * A player at or below this distance triggers detonation; it is overwritten from the radius
     * attribute when map data exists.
     */
    public float radius = 300;
    public boolean showWarning;
    public SpineSkeletonWrapper warningIndicator;
    public String indicatorId;
    public float savedX, savedY;
    public boolean triggered;
    public FrameTimer warningTimer;
    public boolean reversed;

    public TimedExplosive(MapObjectData mapInfo) {
        super(377, mapInfo);
        position.x = mapInfo.position[0];
        position.y = mapInfo.position[1];
        // Read before setup, which only builds the warning timer and indicator when it is true.
        showWarning = Boolean.parseBoolean((String) (mapInfo.attributes.get("showWarningIndicator", "false")));
        setup();
        spawned = false;
    }

    private void setup() {
        GameAssets.loadExplosiveMineSkeleton();
        animation = new SkeletonEntity(this, GameAssets.explosiveMineSkeleton);
        collision = new BoundingBoxCollider(animation.skeletonWrapper.skeleton, this);
        collision.setName("layerPowerUp");
        // setup reads entityMapInfo, so each constructor must assign it first; with none, the
        // defaults land, 300 and 5 apply. A type of "AIR" becomes "air" and selects the air
        // animations.
        type = entityMapInfo != null ? ((String) entityMapInfo.attributes.get("type", "land")).toLowerCase() : "land";
        radius = entityMapInfo != null ? Float.parseFloat((String) (entityMapInfo.attributes.get("radius", "300"))) : radius;
        // Any type other than land picks the air animations.
        animation.onStateChanged(type.equals("land") ? IDLE_ANIM : AIR_IDLE_ANIM, false, -1);
        bone = animation.skeletonWrapper.skeleton.getRootBone();
        // Twice FireHazard's gravity, with the same fall speed cap.
        gravity = 1;
        maxVelocityY = 30;

        explosionEffect = new TimedCollisionObject();

        detonated = false;
        // Float.parseFloat throws if this attribute or the radius attribute is not a number.
        explodeTimer = entityMapInfo != null ? new FrameTimer(Float.parseFloat((String) entityMapInfo.attributes.get("autoExplodeTimer", "5"))) : new FrameTimer(5f);
        if (showWarning){
            warningTimer = new FrameTimer(1.0f);
            GameAssets.loadWarningScreenSkeleton();
            warningIndicator = new SpineSkeletonWrapper(null,GameAssets.warningScreenSkeleton);
            if (indicatorId == null){
                warningIndicator.loopAnimation("missileIndicator", true);
            }else{
                warningIndicator.playAnimation("missileIndicator",Integer.parseInt(indicatorId));
            }
        }
    }

    public float distanceToBottom() {
        float bottom = (collision.boundingBox != null ? collision.boundingBox.getCollider(0).getTop() : collision.shape.getTop());
        return bottom - position.y;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
        // Events on track index 14 spawn the explosion: a 300 by 300 collision object at the
        // mine's position, owned by this mine and independent of the proximity radius.
        if (trackIndex == 14) {
            explosionEffect.spawnWithOwner(position, 300, 300, "enemyExplosion", 5, null, 1, this);

        }
    }

    @Override
    public void animationStateComplete(int state) {
        // Detonation starts the anticipation; when it ends the matching blast follows, and when
        // the blast ends the mine is removed.
        if (state == ANTICIPATION_ANIM || state == AIR_ANTICIPATION_ANIM) {
            animation.onStateChanged(type.equals("land") ? BLAST_ANIM : AIR_BLAST_ANIM, false, 1);
        } else if (state == BLAST_ANIM || state == AIR_BLAST_ANIM) {
            setRemove(true);
        }
    }



    @Override
    public void delayedUpdate() {

    }

    @Override
    public void initDrawOrder() {
        // Encodes UID as the fraction after 50: UID 7 gives 50.7 and UID 12 gives 50.12, so for
        // non-negative integer UIDs every mine sorts between 50 and 51.
        drawOrder = Float.parseFloat("50." + UID);
    }

    @Override
    public boolean onCollision(CombatEntity entity) {
        // Entities of type 4 are ignored entirely and never act as a platform.
        if (entity.ID == 374) {
            CustomVFX shooter = ((CustomVFX) entity);
            if (shooter.type == 4) {
                return false;
            }
        }
        if (entity.ID == 374) {
            distanceFromCenterToBottom = distanceToBottom();
            float bottom = position.y + distanceFromCenterToBottom;
            // Y grows downward: top and bottomPlat are the platform's upper and lower edges around
            // its center.
            float top = (entity).position.y - (entity).distanceFromCenterToTop;

            float bottomPlat = (entity).position.y + (entity).distanceFromCenterToBottom;
            //collision with boundingBox
            if (bottom >= top && bottom <= bottomPlat && velocity.y > 0) {
                // Lands only while falling with its bottom inside the platform span; the snap
                // leaves the bottom 30 units below the platform top, so a top of 500 and a
                // distance of 40 give position.y 490.
                position.y = top - distanceFromCenterToBottom + 30;
                // Read and cleared by the next update, where it stops physics and counts as
                // ground.
                landedOnPlatform = true;
            }
        }
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String message, float value) {
        super.onSwitchEvent(aSwitch, message, value);
        // A switch can retime the auto-explosion, and value is passed straight to
        // resetWithDuration.
        if (message.equals("autoExplodeTimer")) {
            explodeTimer.resetWithDuration(value);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonWrapper.skeleton, point);

        if (showWarning){
            // Triggers at most once, while the mine overlaps the active scene rectangle and its
            // inherited parent moves on either axis; with no parent it never triggers.
            if (GeometryUtils.rectIntersects(this, GameScene.activeRect) && !triggered){
                if ((parent != null && Math.abs(parent.velocity.x) > 0) || (parent != null && Math.abs(parent.velocity.y) > 0)){
                    // Upward motion by this mine or its parent lifts the indicator's lower clamp
                    // bound below.
                    if (velocity.y < 0){
                        reversed = true;
                    }else if (parent != null && parent.velocity.y < 0){
                        reversed = true;
                    }
                    savedX = position.x;
                    savedY = position.y;
                    triggered = true;
                    warningTimer.restart();
                }
            }
            // The indicator is drawn at the trigger position, not the current one, until update
            // stops warningTimer.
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

                // Clamping keeps a 10% margin: with camera left 0 and width 1000, an x of 50
                // becomes 100.
                finalX = GeometryUtils.clamp(minX, maxX, finalX);
                finalY = GeometryUtils.clamp(minY, maxY, finalY);

                warningIndicator.skeleton.setPosition(finalX,finalY);
                SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch,warningIndicator.skeleton,point);
            }
        }
        // The collider is painted in the normal paint pass as well as in paintDebug.
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (!detonated) {
            Vector2 orb = new Vector2(position.x - point.x, position.y - point.y);

            if (showWarning){
                // The detection radius is drawn only for undetonated mines that show a warning.
                Bitmap.drawCircle(polygonSpriteBatch, orb, radius, 2, 50, 255, 0, 0, 255);
            }
        }
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Only land mines run physics, and not in an update that follows a platform contact; this
        // class never moves air mines through physics.
        if (type.equals("land") && !landedOnPlatform) {
            SpritePhysics.updatePhysics(this);
        }

        if (isOnGround || landedOnPlatform) {
            // Holds vertical velocity at a small 2 while grounded instead of letting gravity
            // accumulate.
            velocity.y = 2;
        }

        if (!detonated) {
            // The timer takes priority over proximity; returning here skips the animation,
            // collider and warning updates and the landedOnPlatform reset for this frame.
            if (explodeTimer.tick()) {
                detonated = true;
                animation.onStateChanged(type.equals("land") ? ANTICIPATION_ANIM : AIR_ANTICIPATION_ANIM, false, 1);
                explodeTimer.stop();
                return;
            }

            // Non-land mines count as grounded at all times, so they can detonate by proximity
            // without ever landing.
            if (isOnGround || landedOnPlatform || !type.equals("land")) {
                // With the default radius 300, a player 250 units away detonates the mine, while
                // one 301 units away does not.
                if (GeometryUtils.distance(position, GameplayView.levelWorld.getPlayer().position) <= radius) {
                    detonated = true;
                    animation.onStateChanged(type.equals("land") ? ANTICIPATION_ANIM : AIR_ANTICIPATION_ANIM, false, 1);
                } else {
                    animation.onStateChanged(type.equals("land") ? IDLE_ANIM : AIR_IDLE_ANIM, false, -1);
                    // Spawned mines restart the auto-explode timer whenever it is not running
                    // while they wait; map-placed mines never restart it here.
                    if (!explodeTimer.isRunning() && spawned) {
                        explodeTimer.restart();
                    }
                }
            } else {
                // Land mines still falling show the in-air animation and can only be set off by
                // the timer.
                animation.onStateChanged(type.equals("land") ? IN_AIR_ANIM : AIR_IN_AIR_ANIM, false, -1);
            }
        }
        animation.update();
        collision.update();

        if (showWarning){
            if (triggered && warningTimer.isRunning()){
                warningIndicator.update();
                if (warningTimer.tick()){
                    warningTimer.stop();
                }
            }
        }

        // A platform contact counts for one update only, so onCollision must report it again.
        landedOnPlatform = false;
    }

    /**
     * Creates a mine at a given point, taking type, radius and timer from the given map data;
     * showWarning is never read here, so it stays false and no warning is built.
     */
    public TimedExplosive(float x, float y, MapObjectData mapInfo) {
        super(377);
        this.position.x = x;
        this.position.y = y;
        this.entityMapInfo = mapInfo;
        setup();
        initDrawOrder();
        spawned = true;
    }
}
