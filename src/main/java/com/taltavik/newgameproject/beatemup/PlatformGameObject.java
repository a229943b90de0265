/*
 * A map platform whose behaviour comes from its "type" attribute: 0 plain, 1 breakable, 2
 * descending, 3 floating, 4 bouncing and 5 laser, with unknown strings left at 0. Collision
 * callbacks call onPlayerTouch, which sets touchedByPlayer and starts the type's reaction. update
 * then moves the platform, carries the player by the platform's frame delta using lastX and lastY,
 * and clears the flag at the end, so contact has to be re-reported every frame. Switch events and
 * animation events can break the platform, restore it, or play named animation sequences. Floating
 * platforms also splash once when entering and once when leaving the water surface entity.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.MapObjectData;
import app.water.WaterSurface;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PlatformGameObject extends CombatEntity {

    public static final int breakState = PlatformService.getAnimationId("break");
    public static final int shakeState = PlatformService.getAnimationId("shake");
    public static final int appearState = PlatformService.getAnimationId("appear");
    public static final int idleState = PlatformService.getAnimationId("idle");

    public static final int bounceState = PlatformService.getAnimationId("bounce");


    public static final int anticipationState = PlatformService.getAnimationId("anticipation");
    public static final int idleOnState = PlatformService.getAnimationId("idleOn");

    /**
     * broken is set by a "break" switch and stops the appear animation after breaking;
     * touchedByPlayer lasts only one frame.
     */
    public boolean broken, touchedByPlayer;
    public boolean settled; // if object is at equilibrium
    /**
     * This records the water surface the platform entered; it is set on first contact with entity
     * 375 and cleared when a floating platform rises to the surface top.
     */
    public CombatEntity submergedIn;

    /**
     * This is the position at the end of the previous update; the difference from it is the delta
     * applied to the player.
     */
    public float lastX, lastY;
    /**
     * descendLimit is the first target velocity of a twitch, bobAmplitude is the size of the sine
     * bob around restY, and dampingSpeed is the current lerp target.
     */
    public float descendLimit = 3f, bobAmplitude = 8f, bobAngle, restY, dampingSpeed;
    public float descendSpeed = 1f, ascendSpeed = 1f;
    public boolean twitching, canTwitch = true;

    public Timer shakeTimer, twitchTimer;

    public PlatformGameObject(SkeletonResources skeleton, MapObjectData entityMapInfo) {

        super(374, entityMapInfo);
        animation = new SkeletonAnimation(this, skeleton);

        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setCollisionLayer("onlyWithPlayer");
        ((CollisionSpineAABB) collision).setLayerIndex(15);

        animation.setAnimation(idleState, false, -1);

        // Timers are created only for the types that use them; update null-checks shakeTimer and
        // uses twitchTimer only under type 3.
        type = 0;
        String typeString = (String) entityMapInfo.attributes.get("type", "default");
        if (typeString.equalsIgnoreCase("breakable")) {

            type = 1;
            shakeTimer = new Timer(Float.parseFloat((String) entityMapInfo.attributes.get("shakeTime", "2")));
        } else if (typeString.equalsIgnoreCase("descending")) {

            type = 2;
            descendSpeed = Float.parseFloat((String) entityMapInfo.attributes.get("descendSpeed", "1"));
            ascendSpeed = Float.parseFloat((String) entityMapInfo.attributes.get("ascendSpeed", "2"));
        } else if (typeString.equalsIgnoreCase("floating")) {

            type = 3;
            twitchTimer = new Timer(Float.parseFloat((String) entityMapInfo.attributes.get("twitchDuration", "0.15f")));
        } else if (typeString.equalsIgnoreCase("bouncing")) {

            type = 4;
        } else if (typeString.equalsIgnoreCase("laser")) {

            type = 5;
        }

        // restY is captured after the superclass has placed the platform from map data, so it is
        // the starting height.
        restY = position.y;

        // movementSpeed scales both the pathway velocity and the final position step in update.
        movementSpeed = Float.parseFloat((String) entityMapInfo.attributes.get("speed", "1"));

        lastX = position.x;
        lastY = position.y;
    }

    /**
     * Collisions stay off only until animationStateComplete restores the layer when break ends.
     */
    public final void breakObject() {

        collision.setCollisionLayer("ignoreCollisions");
        animation.setAnimation(breakState, false, 1);
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String nameOfParameter, String value) {

        // animToSet values use the form "name*count", parsed by playAnimSequence.
        if (nameOfParameter.equals("animToSet")) {

            playAnimSequence(value);
        } else if (nameOfParameter.equalsIgnoreCase("break") && value.equals("true")) {

            breakObject();
            if (shakeTimer != null) {
                shakeTimer.stop();
            }
            // broken is set after breakObject, so when break finishes the platform skips
            // reappearing.
            broken = true;
        } else if (nameOfParameter.equalsIgnoreCase("break") && value.equals("false")) {

            animation.setAnimation(appearState, false, 1);
            collision.setCollisionLayer("onlyWithPlayer");
        }
    }

    public final float computeFloatVelocity(float maxDisplacement) {

        // This moves velocity.y 10% toward the target each call: from 0 toward 3 it gives 0.3,
        // then 0.57.
        return Utility.lerp(velocity.y, maxDisplacement, 0.1f);
    }

    public final void bob() {

        // With restY 100, amplitude 8 and a sine of 1, y becomes 92; both lerp ends are constants,
        // so the angle advances by the same step every call.
        position.y = restY - bobAmplitude * Utility.sin(bobAngle);
        float bobSpeed = Utility.lerp(5, 3, 0.05f);
        bobAngle += bobSpeed;
        bobAngle = Utility.normalizeAngle(bobAngle);
    }

    public void onPlayerTouch() {

        if (type == 1) {

            // Clearing broken means a break started by the timer is followed by appear.
            broken = false;
            animation.setAnimation(shakeState, false, -1);
            if (!shakeTimer.isActive()) {

                shakeTimer.start();
            }
        } else if (type == 3) {

            // canTwitch is re-armed only on a frame without contact, so standing on the platform
            // triggers a single twitch.
            if (!twitching && canTwitch) {

                canTwitch = false;
                twitching = true;
                startTwitch();
            }
        } else if (type == 4) {

            Player player = ViewGameplay.instance.getPlayer();
            // The boosted jump is skipped while the player is in state 3, 4, 15 or 16.
            if (!player.stateManager.isInState(4) && !player.stateManager.isInState(3)
                    && !player.stateManager.isInState(16) && !player.stateManager.isInState(15)) {

                player.boostedJump = true;
                player.stateManager.tryJump(true);
                animation.setAnimation(bounceState, false, 1);
            }
        } else if (type == 5) {

            // The laser arms only from idle; anticipation plays three times, then idleOn, then
            // idle again.
            if (animation.currentAnimation == idleState) {

                animation.setAnimation(anticipationState, false, 3);
            }
        }

        touchedByPlayer = true;
    }

    /** The player landed on the platform (twin PlatformObject.activate at the same spot). */
    public void activate() {
        onPlayerTouch();
    }

    public final void startTwitch() {

        settled = false;
        twitchTimer.start();
        // The oscillation starts by easing velocity toward +descendLimit (3 by default).
        dampingSpeed = descendLimit;
    }

    public final void playAnimSequence(String aString) {

        // "spin*2" plays spin with the flag true and count 2; a value without '*' or with a
        // non-integer count throws.
        String[] strings = aString.split("\\*");
        animation.setAnimation(PlatformService.getAnimationId(strings[0]), true, Integer.parseInt(strings[1]));

        if (aString.contains("entry")) {

            // Sequences whose text contains "entry" are advanced by two extra updates right away.
            animation.update();
            animation.update();
        }
    }

    @Override
    public void animationEvent(int id, float frameNo, String eventName) {

        // Animation events with this id carry a sequence string in eventName.
        if (id == 6969) {

            playAnimSequence(eventName);
        }
    }

    @Override
    public void animationStateComplete(int animID) {

        if (type == 1) {

            if (animID == breakState) {

                // The collision layer is restored after break even when broken, although the
                // appear animation is skipped.
                if (!broken) animation.setAnimation(appearState, false, 1);
                collision.setCollisionLayer("onlyWithPlayer");
            } else if (animID == appearState) {

                animation.setAnimation(idleState, false, -1);
            }
        }

        if (type == 4) {

            if (animID == bounceState) animation.setAnimation(idleState, false, -1);
        }

        if (type == 5) {

            if (animID == anticipationState) animation.setAnimation(idleOnState, false, 1);
            if (animID == idleOnState) animation.setAnimation(idleState, false, -1);
        }
    }

    @Override
    public void resetGameObject() {

    }

    // Lines drawn for debugging purpose
    @Override
    public void drawBounds(PolygonSpriteBatch spriteBatch, Vector22 point) {

        if (Debug.debugEnabled) {

            Bitmap.drawThickLine(spriteBatch, left - point.x, top - point.y, left - point.x, bottom - point.y, 3, 255, 255, 0, 255);
            Bitmap.drawThickLine(spriteBatch, right - point.x, top - point.y, right - point.x, bottom - point.y, 3, 255, 150, 0, 255);
            Bitmap.drawThickLine(spriteBatch, right - point.x, top - point.y, left - point.x, top - point.y, 3, 64, 224, 208, 255);
            Bitmap.drawThickLine(spriteBatch, right - point.x, bottom - point.y, left - point.x, bottom - point.y, 3, 0, 0, 255, 255);
        }
    }

    @Override
    public boolean isBodyTouched(CombatEntity o) {

        Collision col = o.collision;
        if (col instanceof CollisionSpineAABB) {

            // Only the other entity's first AABB is tested, and any collision type other than
            // CollisionSpineAABB never counts as touching.
            return collision.collidesWith(col.aabbCollision.getCollisionAt(0));
        }

        return false;
    }


    @Override
    public boolean onCollision(CombatEntity bodyTouchGameObject) {

        onCollisionBodyToBody(bodyTouchGameObject);
        return false;
    }

    @Override
    public boolean onCollisionBodyToBody(CombatEntity b) {
        // Only the first water contact splashes; later contacts are ignored until update clears
        // submergedIn.
        if (b.ID == 375 && submergedIn == null) {

            ((WaterSurface) b).applySplash(this);
            submergedIn = b;
        }

        return super.onCollisionBodyToBody(b);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 point) {

        SpineSkeleton.drawSkeleton(spriteBatch, animation.spineSkeleton.skeleton, point);
        collision.paint(spriteBatch, point);
        drawBounds(spriteBatch, point);
    }

    @Override
    public void updateObjectBounds() {
        if (this.collision != null) {
            // Width is doubled and then halved, so each side sits width times scale from the
            // centre: width 50 at scale 1 gives left = x - 50.
            this.left = this.position.x - this.animation.getWidth() * 2 * getScaleX() / 2.0f;
            this.right = this.position.x + this.animation.getWidth() * 2 * getScaleX() / 2.0f;
            this.top = this.position.y - this.animation.getHeight() * 2 * getScaleY() / 2.0f;
            this.bottom = this.position.y + this.animation.getHeight() * 2 * getScaleY() / 2.0f;
        }
    }

    @Override
    public void update() {


        // These distances are measured from the collision box before this frame's movement.
        distanceFromCenterToBottom = collision.getBottom() - position.y;
        distanceFromCenterToTop = position.y - collision.getTop();

        // Movement on pathway.
        if (pathWay != null) {

            float yVelocity = velocity.y;
            // The pathway replaces the velocity, but a floating platform keeps its own vertical
            // velocity so its oscillation is not overwritten.
            velocity = pathWay.computeVelocity(position, velocity, movementSpeed, pathType);

            if (type == 3) velocity.y = yVelocity;
        }

        // Handle descending platforms.
        if (type == 2) {

            // Descend if player is on top.
            if (touchedByPlayer) {

                // Descent lasts only while contact keeps setting the flag; ascent steps by
                // ascendSpeed times movementSpeed, so the platform can stop slightly above restY.
                velocity.y = descendSpeed;
            } else if (position.y > restY) {

                // Ascend after player gets off of platform.
                velocity.y = -ascendSpeed;
            } else {

                velocity.y = 0;
            }
        }

        if (shakeTimer != null && shakeTimer.hasElapsed()) {

            // Stopping first keeps hasElapsed from breaking the platform again on the next frame.
            shakeTimer.stop();
            breakObject();
        }
        // If the platform is shaking and the player is no longer on it.
        if (shakeTimer != null && shakeTimer.isActive() && !touchedByPlayer) {

            animation.setAnimation(idleState, false, -1);
            shakeTimer.stop();
        }

        if (type == 3) {

            // A frame without contact re-arms the twitch.
            if (!touchedByPlayer) canTwitch = true;

            if (twitching || !settled) {

                // A dampened oscillation!
                float yPos = position.y;

                float simHarmonicOscillation = computeFloatVelocity(dampingSpeed);
                velocity.y = simHarmonicOscillation;
                position.y = yPos + simHarmonicOscillation;

                if (touchedByPlayer) {

                    // The player is moved by the same delta, and lastY is shifted so the carry
                    // step below does not apply it again.
                    ViewGameplay.instance.getPlayer().position.y += position.y - yPos;
                    lastY += position.y - yPos;
                }
            } else bob();

            if (twitchTimer.hasElapsed()) {

                twitchTimer.stop();
                twitching = false;
                // When the twitch ends, the target flips to minus half the current velocity:
                // velocity 2.4 gives a target of -1.2.
                dampingSpeed = -velocity.y / 2f;
            }

            // Rising to the water's top plays the exit splash and frees submergedIn for the next
            // entry.
            if (submergedIn != null && position.y <= submergedIn.collision.getTop()) {

                ((WaterSurface) submergedIn).applySplash(this);
                submergedIn = null;
            }

            // Each unsettled frame after the twitch halves and reverses the velocity and moves
            // restY to the current height; once the speed drops below 2, the platform settles and
            // starts bobbing from there.
            if (!twitchTimer.isActive() && !settled) {

                if (submergedIn == null || position.y < submergedIn.collision.getTop()) {

                    if (Math.abs(velocity.y) < 2f) {

                        velocity.y = 0;
                        settled = true;
                    }
                    bobAngle = 0f;
                    velocity.y = -velocity.y / 2f;
                    restY = position.y;
                    twitching = false;
                }
            }
        }

        // laser stuff
        if (type == 5) {

            if (animation.currentAnimation == idleOnState) {
                if (touchedByPlayer) {
                    PlayerBeatEmUp player = (PlayerBeatEmUp) ViewGameplay.instance.getPlayer();
                    if (!player.stateManager.isInState(4)) {
                        // While the laser is in idleOn, the touching player takes 10 damage every
                        // frame unless in state 4.
                        player.takeDamage(this, 10);

                    }
                }
            }
        }

        // Move the platform.
        position.x += movementSpeed * velocity.x;
        // This single step applies the velocity from whichever type branch ran.
        position.y += movementSpeed * velocity.y;

        // The scale is set on the root bone before the animation update, so the pose and collision
        // box use it this frame.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision.update();

        if (touchedByPlayer) {

            // A platform that moved 2 right and 1 down moves the player by the same 2 and 1.
            float playerDx = position.x - lastX;
            float playerDy = position.y - lastY;

            float pX = ViewGameplay.instance.getPlayer().position.x + playerDx;
            float pY = ViewGameplay.instance.getPlayer().position.y + playerDy;

            ViewGameplay.instance.getPlayer().moveTo(pX, pY);
        }

        lastX = position.x;
        lastY = position.y;

        // Cleared here, so the next frame reacts only to fresh contact.
        touchedByPlayer = false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String nameOfParameter, float value) {

        super.onSwitchEvent(aSwitch, nameOfParameter, value);
        // A "speed" switch replaces movementSpeed after the superclass has handled the event.
        if (nameOfParameter.equalsIgnoreCase("speed")) {

            movementSpeed = value;
        }
    }
}
