/*
 * A map-placed decorative polygon that can rotate, travel along a path, carry attached children,
 * keep a polygon collider in step with itself, optionally stay pinned relative to the camera, and
 * play a sound. update() drives each frame in a fixed order: it records lastX/lastY, runs the base
 * update and camera following, then rotation, path movement, child following, collider sync, sound
 * handling and the on-screen check. followChild and syncBody depend on lastX, lastY and
 * oldRotation holding the values from the start of the frame, so those must be recorded before
 * anything moves the entity. Switch events retune speed, angles, path direction, reset position
 * and sound at runtime. The CinematicUpdatable hooks split the same movement steps around a
 * timeline update.
 */
package app.entity;

import util.EntryIterator;
import util.GameUtils;
import engine.SoundChannel;

import app.activity.FrameTracker;
import app.booster.ProgressListener;
import app.camera.Camera2;
import app.camera.CameraAutoScroll;
import app.camera.CinematicUpdatable;
import debug.ErrorLog;
import debug.Logger;
import app.gameplay.ChildEntity;

import collision.CollisionShape;
import collision.PolygonCollider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

/**
 * Its CinematicUpdatable hooks, updateBeforeCinematicTimeLineUpdate and
 * updateAfterCinematicTimeLineUpdate, record the frame-start state and then redo movement, child
 * following and collider sync around a timeline update.
 */
public class DecoPolygon2 extends DecoPolygon implements CinematicUpdatable {
    /** Velocidade angular somada à rotação a cada atualização. */
    public float angularVelocity;
    /**
     * Angle in whole degrees that the sweep is heading toward. The sweep methods swap it with
     * sweepLimit on arrival, and stepRotationClamped stops rotating when it reaches it.
     */
    public int sweepAngle;
    /**
     * -1 makes the sound loop, and only looping sounds are replayed from soundPending; any other
     * count plays once.
     */
    public int soundLoopCount;
    /**
     * Nonzero selects the timer-gated float sweep and 0 the whole-degree sweep; setRotationMode
     * also uses the same value as the rotationTimer duration.
     */
    public int sweepMode;
    public int soundId;
    public int soundStopType;
    public int soundPlayType;
    /**
     * -1 means no sound has been started; the play callback replaces it once playback begins.
     */
    public long soundHandle = -1;
    /**
     * Set when the sound was stopped because it was inaudible or the entity went to sleep, so
     * updateSound can restart a looping sound later.
     */
    public boolean soundPending;
    /**
     * These four codes are what soundPlayType and soundStopType are compared against; both type
     * fields start at 0, so neither matches until loadSoundSettings finds a soundPath.
     */
    public int enterScreenSoundType = 1;
    public int switchSoundType = 2;
    public float soundPitch;
    public int exitScreenSoundType = 1;
    public int switchStopSoundType = 2;
    /**
     * Selects the branch in updateRotation: 1 sweep, 2 clamped step, 4 face the path velocity,
     * anything else continuous step.
     */
    public int movementMode;
    public boolean clampAngle;
    /**
     * Per-second velocity (direction times movementSpeed) computed in updateVelocityFromSpeed;
     * translate scales it by deltaTime.
     */
    public float velocityX;
    public float velocityY;
    /**
     * Written only by setMovementSpeed; the switch "speed" command changes targetSpeed instead.
     */
    public float defaultSpeed;
    public float targetSpeed;
    /**
     * Position restored by resetEntity; the posX/posY switch commands write here rather than to
     * position.
     */
    public Vector22 initialPosition = new Vector22();
    public float initialRotation;
    public PolygonCollider physicsBody;
    public int maxAngle;
    /**
     * Pauses timer-gated rotation just after each angleStep boundary; created by setRotationMode.
     */
    public FrameTimer rotationTimer;
    public FrameTimer soundDelayTimer;
    /**
     * Modulus for the pause check: rotation is held while the normalized angle modulo angleStep is
     * below the angular speed.
     */
    public float angleStep;
    public int sweepLimit;
    /** Se true, o DecoPolygon ignora as atualizações vindas do objeto pai (updateFromParent). */
    public boolean frozen;
    /**
     * The three locks zero the matching parent delta in updateFromParent.
     */
    public boolean lockRotation;
    public boolean lockX;
    public boolean lockY;
    /**
     * Rotation at the start of the frame, so followChild can turn children by only this frame's
     * rotation change.
     */
    public float oldRotation;
    public int pathDirection;
    /**
     * Position at the start of the frame; syncBody and followChild use the difference from these
     * to move the collider and the children.
     */
    public float lastX;
    public float lastY;
    /**
     * Multiplied by volume for every play and volume update, so either being 0 silences the sound.
     */
    public float soundVolume;
    /**
     * Frame counter that throttles volume refreshes in updateSound.
     */
    public int soundCheckCounter;
    /**
     * Previous result of the on-screen test, so that onEnterScreen and onExitScreen fire only on
     * transitions.
     */
    public boolean wasOnScreen;
    /**
     * 0 means not yet captured; captureCameraBase fills the base sizes and offsets the first time
     * following runs with the camera unlocked.
     */
    public float baseCameraWidth;
    /**
     * Guards _deallocateClass against running again while it is tearing down; it is cleared again
     * at the end.
     */
    public boolean isDisposed = false;
    /**
     * Set during a playing timeline with moveWithPlayer; paint then asks the platform to update
     * shader precision.
     */
    public boolean usePostEffect;
    public boolean followCamera;
    public float baseCameraHeight;
    /**
     * Distance from the camera to the entity at capture time, later scaled by how much the camera
     * size has changed.
     */
    public float offsetFromCameraX;
    public float offsetFromCameraY;
    public boolean followCameraX;
    public boolean followCameraY;

    /**
     * Builds the entity from map attributes: sound settings, camera following, initial visibility,
     * and a vertical squash for three named objects.
     */
    public DecoPolygon2(MapObjectData mapData) {
        super(mapData);
        ID = 9991;
        wasOnScreen = false;

//      setSound
        loadSoundSettings(mapData);

        // Attribute values are cast to String and parsed with Boolean.parseBoolean, so any value
        // other than a case-insensitive "true" gives false.
        String followCameraValue = (String) mapData.attributes.getOrDefault("followCamera", "false");
        followCamera = Boolean.parseBoolean(followCameraValue);
        if(followCamera){
            // The per-axis flags default to true only when followCamera is on; otherwise both stay
            // false.
            followCameraValue = (String) mapData.attributes.getOrDefault("followCameraX", "true");
            followCameraX = Boolean.parseBoolean(followCameraValue);
            followCameraValue = (String) mapData.attributes.getOrDefault("followCameraY", "true");
            followCameraY = Boolean.parseBoolean(followCameraValue);
            // Registration with Camera2 happens only here; the "followCamera" switch event just
            // flips the flag and does not call addFollower.
            Camera2.addFollower(this);
        }

        String hideValue = (String) mapData.attributes.getOrDefault("hide", "false");
        boolean hide = Boolean.parseBoolean(hideValue);
        setVisible(!hide);

        
        // Worked example for the squash below: with xOffset 40 the factor is (1280 - 80) / 1280 =
        // 0.9375, so the vertical scale drops to 93.75% while the horizontal scale is kept.
        if (name.equals("Deco_Polygon_Moving.003") || name.equals("Deco_Polygon_Moving") || name.equals("Deco_Polygon_Moving.002") ) {
            float gameDeviceWidth = 1280;
            // reduz a escala vertical conforme a margem horizontal da tela
            float yScale = (gameDeviceWidth - (GameManager.xOffset * 2F)) / gameDeviceWidth;
            setScale(getScaleX(), (getScaleY()) * yScale);
        }

    }

    /**
     * Static setter used by the anonymous listener in playDecoSound to store the handle that
     * playback returns.
     */
    public static void setSoundHandle(DecoPolygon2 decoPolygon2, long newId) {
        decoPolygon2.soundHandle = newId;
    }

    /**
     * Aproxima a velocidade da velocidade alvo e move a entidade ao longo do caminho.
     */
    private void applyMovement() {
        // Eases movementSpeed toward targetSpeed by the follow factor each frame: from 0 toward 10
        // with a factor of 0.1 it goes 1, then 1.9, then 2.71, so switch-driven speed changes ramp
        // instead of jumping.
        movementSpeed = GeometryUtils.lerp(movementSpeed, targetSpeed, CameraAutoScroll.followSpeed);
        if (pathWay != null) {
            // advance returns the new direction for this frame; velocity is treated as a direction
            // that updateVelocityFromSpeed multiplies by the speed.
            velocity = pathWay.advance(position, velocity, movementSpeed, pathDirection);
        }
        // Runs even without a path, so the entity keeps drifting along whatever velocity it
        // already has.
        updateVelocityFromSpeed();
    }

    /**
     * Starts the sound only when the stored handle is no longer valid in the channel, so repeated
     * triggers do not stack copies while one is still playing.
     */
    private void playDecoSound() {
        SoundChannel soundChannel = SoundManager.getSound(soundId);
        boolean playSound = !soundChannel.isValid(soundHandle);
        if (playSound) {
            String prefix = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            // Only a loop count of -1 loops; every other count is passed as a non-looping play.
            boolean isLoop = soundLoopCount == -1;
            SoundManager.playNamed(soundId, volume * soundVolume, isLoop, prefix, new ProgressListener() {
                @Override
                public void onProgress(int progress, long sndIdO, float max) {
                    // The handle arrives through this callback, so soundHandle keeps its previous
                    // value until playback reports it.
                    DecoPolygon2.setSoundHandle(DecoPolygon2.this, sndIdO);
                }
            });
        }
    }

    /**
     * Rotaciona o sprite para alinhar com a direção do movimento.
     */
    private void rotateTowardVelocity() {
        // The target depends only on the slope, in the range -90 to 90: velocity (1, 1) gives atan
        // 45, and the positive product flips it to -45, while (-1, -1) gives the same -45. The
        // sprite therefore lines up with the path axis, and the final lerp closes 5% of the gap
        // each frame.
        float targetRotation;
        if (velocity.x == 0) {
            targetRotation = velocity.y <= 0 ? 90f : -90f;
        } else {
            targetRotation = GeometryUtils.atanDegrees(Math.abs(velocity.y / velocity.x));
            if (velocity.x * velocity.y > 0) targetRotation = -targetRotation;
            // A target more than 180 degrees away is moved 360 toward the rotation. Example:
            // rotation -170 and target 45 give -315, which is 145 away instead of 215.
            if (rotation - targetRotation > 180) targetRotation += 360;
            else if (targetRotation - rotation > 180) targetRotation -= 360;
        }
        rotation = GeometryUtils.lerp(rotation, targetRotation, 0.05f);
    }

    /**
     * A zero base size marks "not captured", so the camera size and offsets are recorded once and
     * stay fixed for later scaling.
     */
    private void captureCameraBase() {
        if(baseCameraHeight == 0){
            baseCameraHeight = Camera2.getHeight();
            offsetFromCameraY = Camera2.getY() - position.y;
        }
        if(baseCameraWidth == 0){
            baseCameraWidth = Camera2.getWidth();
            offsetFromCameraX = Camera2.getX() - position.x;
        }
    }

    /**
     * Axis-aligned overlap test between the path extent and the camera rect; top is the smaller y
     * and bottom the larger, so minY is compared against the bottom and maxY against the top.
     */
    private boolean isPathInMap(Rect gameCameraRect) {
        boolean isPathInEntityMap = pathWay.minX < gameCameraRect.getLeft() + gameCameraRect.getWidth() && pathWay.maxX > gameCameraRect.getLeft() && pathWay.minY < gameCameraRect.getBottom() && pathWay.maxY > gameCameraRect.getTop();
        return isPathInEntityMap;
    }

    private void stopSound() {
        SoundManager.stopPlayback(soundId, soundHandle);
    }

    /**
     * Refreshes a live sound's volume; when volume times soundVolume reaches 0 it stops the sound
     * and marks it pending, so a looping sound can come back when it is audible again.
     */
    private void updateSoundVolume() {
        SoundChannel soundChannel = SoundManager.getSound(soundId);
        if (soundChannel.isValid(soundHandle)) {
            soundChannel.setVolume(soundHandle, volume * soundVolume);
            // if no audible sound... stop it
            float audibleVolume = volume * soundVolume;
            if (audibleVolume <= 0) {
                stopSound();
                soundPending = true;
            }
        }
    }

    /**
     * Tambem e seta o velocityX e velocityY
     */
    private void updateVelocityFromSpeed() {
        // velocity is a direction and movementSpeed its magnitude: direction (0.6, 0.8) at speed
        // 50 gives (30, 40), which translate then scales by deltaTime.
        float currentSpeed = movementSpeed;
        velocityX = velocity.x * currentSpeed;
        velocityY = velocity.y * currentSpeed;
        translate(velocityX, velocityY);
    }

    public void translate(float velocityX, float velocityY) {
        // Scaling by deltaTime keeps the distance per second the same at any frame rate; the
        // bounds are recalculated right after so culling and collision see the new position.
        position.x += velocityX * deltaTime;
        position.y += velocityY * deltaTime;
        updateBounds();
    }

    /**
     * Desloca um filho e o rotaciona em torno da posição do deco.
     */
    public final void rotateChildAround(ChildEntity child, float horizontalOffset, float verticalOffset, float chassisAngle) {
        // Applies the parent's translation to the child, then rotates the child's vertical centre
        // (position.y plus half its collision height) about the deco position by chassisAngle, and
        // converts the result back to the child's top. updateFromParent uses it to carry children
        // with the parent's deltas.
        Vector22 wheelCurrentPos = child.position;
        float wheelShiftedOffsetX = wheelCurrentPos.x + horizontalOffset;
        float wheelShiftedOffsetY = wheelCurrentPos.y + verticalOffset + child.collision.getHeight() / 2;
        Vector22 decoPivot = position;
        float rotatedX = GeometryUtils.rotateOffsetX(decoPivot.x, decoPivot.y, wheelShiftedOffsetX, wheelShiftedOffsetY, chassisAngle);
        float rotatedY = GeometryUtils.rotateOffsetY(decoPivot.x, decoPivot.y, wheelShiftedOffsetX, wheelShiftedOffsetY, chassisAngle);
        child.setPosition(rotatedX, rotatedY - child.collision.getHeight() / 2);
    }

    public final void rotateAllChildren(float horizontalOffset, float verticalOffset, float chassisAngle) {
        // Children are the shapes attached to the collider, so an entity without a body, or with
        // none attached, moves no children.
        if (physicsBody != null && physicsBody.childShapes.size() > 0) {
            EntryIterator iterator = physicsBody.childShapes.iterator();
            while (iterator.hasNext()) {
                ChildEntity child = (ChildEntity) iterator.next();
                rotateChildAround(child, horizontalOffset, verticalOffset, chassisAngle);
            }
        }
    }

    /**
     * Move o filho seguindo o movimento do deco.
     */
    public final void followChild(ChildEntity child) {
        // If the deco moved down this frame by more than the child's maxVelocityY, the child is
        // left where it is: lastY 100, y 112 and a limit of 10 give 12 > 10, so the child is
        // skipped.
        if (position.y - lastY > child.maxVelocityY)
            return;
        Vector22 attachPoint = child.position;
        // Moves the child by this frame's translation, then turns it about the new deco position
        // by only this frame's rotation change (rotation - oldRotation).
        float targetLocalX = attachPoint.x + (position.x - lastX);
        float targetLocalY = attachPoint.y + (position.y - lastY) + child.collision.getHeight() / 2;
        float rotationDelta = rotation - oldRotation;
        Vector22 decoPivot = position;
        float rotatedX = GeometryUtils.rotateOffsetX(decoPivot.x, decoPivot.y, targetLocalX, targetLocalY, rotationDelta);
        float rotatedY = GeometryUtils.rotateOffsetY(decoPivot.x, decoPivot.y, targetLocalX, targetLocalY, rotationDelta);
        child.setPosition(rotatedX, rotatedY - child.collision.getHeight() / 2);
    }

    public final void followAllChildren() {
        if (physicsBody != null && physicsBody.childShapes.size() > 0) {
            EntryIterator iterator = physicsBody.childShapes.iterator();
            while (iterator.hasNext()) {
                ChildEntity child = (ChildEntity) iterator.next();
                followChild(child);
            }
        }
    }

    /**
     * Fires onExitScreen or onEnterScreen only when the result of the active-rect test changes, so
     * each screen entry or exit handles sound once.
     */
    public final void updateOnScreenState() {
        if (wasOnScreen) {
            if (!areObjectBoundsInsideRect(GameScene.activeRect)) {
                onExitScreen();
                wasOnScreen = false;
            }
        } else {
            if (areObjectBoundsInsideRect(GameScene.activeRect)) {
                onEnterScreen();
                wasOnScreen = true;
            }
        }
    }

    /**
     * Plays a delayed sound once its timer elapses, refreshes a live sound's volume, and revives a
     * pending looping sound when it is audible again.
     */
    public final void updateSound() {
        //deco sound
        // we are playing a sound with delay
        if (soundDelayTimer != null && soundDelayTimer.advance(deltaTime)) {
            // Stopping the timer makes the delayed sound fire once; triggerSound restarts the
            // timer for the next play.
            soundDelayTimer.stop();
            playDecoSound();
        }
        if (soundHandle != -1) {
            //there is a soundHandle, update its volume every 30 frames
            soundCheckCounter++;
            // The counter reaches 31 before the refresh and is then reset to 0, so the volume is
            // refreshed once every 31 updates.
            if (soundCheckCounter > 30) {
                updateSoundVolume();
                soundCheckCounter = 0;
            }

            // A pending sound is only reconsidered while a handle has been recorded; non-looping
            // pending sounds are never replayed here.
            if (soundPending) {
                // a looping sound stopped while inaudible is replayed once it can be heard again
                if (soundLoopCount == -1) {
                    float audibleVolume = volume * soundVolume;
                    if (audibleVolume > 0) {
                        triggerSound();
                        soundPending = false;
                    }
                }
            }
        }
    }

    public final void onEnterScreen() {
        // Only a sound configured for "enterScreen" starts here; switch-type sounds are started by
        // the "playSound" switch command.
        if (soundPlayType == enterScreenSoundType) {
            triggerSound();
        }
    }

    public final void onExitScreen() {
        // Likewise only an "exitScreen" stop type stops the sound on leaving the screen.
        if (soundStopType == exitScreenSoundType) {
            stopSound();
        }
    }

    /**
     * Timer-gated back-and-forth sweep: with angleStep 45 and angularVelocity 2, a normalized
     * angle of 46 gives 46 % 45 = 1 < 2, so rotation waits for the timer, while 48 gives 3 and
     * keeps turning. Once within |angularVelocity| of sweepAngle, the old sweepLimit becomes the
     * new target, the current angle becomes the new limit, and the direction reverses.
     */
    public final void sweepRotation() {
        float normalizedRotation = GeometryUtils.normalizeAngle(rotation);
        boolean isInNextTick = rotationTimer.isRunning() && normalizedRotation % angleStep < Math.abs(angularVelocity);
        boolean shouldRotate = !isInNextTick || rotationTimer.advance(deltaTime);
        if (shouldRotate) {
            rotation += angularVelocity;
            normalizedRotation = GeometryUtils.normalizeAngle(rotation);
            if (GeometryUtils.angleDifference(normalizedRotation, sweepAngle) < Math.abs(angularVelocity)) {
                sweepAngle = sweepLimit;
                // The limit is the angle actually reached, truncated to a whole degree, so the
                // return leg ends where this one stopped.
                sweepLimit = (int) normalizedRotation;
                angularVelocity = -angularVelocity;
            }
        }
    }

    /**
     * Ungated sweep that reverses only when the truncated normalized angle equals sweepAngle
     * exactly: with angularVelocity 1 starting at 0 and sweepAngle 90, it turns at 90 and heads
     * back to the old limit.
     */
    public final void sweepRotationInt() {
        rotation += angularVelocity;
        int level = (int) GeometryUtils.normalizeAngle(rotation);
        if (level == sweepAngle) {
            sweepAngle = sweepLimit;
            sweepLimit = level;
            angularVelocity = -angularVelocity;
        }
    }

    @Override
    public void _deallocateClass() {
        if (isDisposed) return;
        isDisposed = true;
        if(physicsBody != null){
            physicsBody.dispose();
        }
        physicsBody = null;
        if(initialPosition != null){
            initialPosition.dispose();
        }
        initialPosition = null;
        if(rotationTimer != null){
            rotationTimer.dispose();
        }
        rotationTimer = null;
        if(soundDelayTimer != null){
            soundDelayTimer.dispose();
        }
        soundDelayTimer = null;
        super._deallocateClass();
        isDisposed = false;
    }

    /**
     * With a delay timer the play is deferred: restarting the timer lets updateSound call
     * playDecoSound once it elapses. Without one the sound starts at once.
     */
    public final void triggerSound() {

        if (soundDelayTimer != null) {
            soundDelayTimer.restart();
        } else {
            playDecoSound();
        }
    }


    /**
     * Same timer gating as sweepRotation, but one-way. With clampAngle, crossing maxAngle in the
     * direction of travel snaps rotation to maxAngle and stops: maxAngle 30, angularVelocity 4 and
     * rotation 28 give 32, so rotation becomes 30 and the speed becomes 0. Coming within
     * |angularVelocity| of sweepAngle also stops it, without snapping.
     */
    public final void stepRotationClamped() {
        float normalizedRotation = GeometryUtils.normalizeAngle(rotation);
        boolean isInNextTick = rotationTimer.isRunning() && normalizedRotation % angleStep < Math.abs(angularVelocity);
        boolean shouldRotate = !isInNextTick || rotationTimer.advance(deltaTime);
        if (shouldRotate) {

            rotation += angularVelocity;
            normalizedRotation = GeometryUtils.normalizeAngle(rotation);
            if (clampAngle) {
                // This comparison uses the raw rotation, not the normalized one, so maxAngle is
                // measured on the accumulated angle.
                if (rotation <= maxAngle && angularVelocity < 0 || rotation > maxAngle && angularVelocity > 0) {
                    rotation = maxAngle;
                    angularVelocity = 0;
                }
            }
            if (GeometryUtils.angleDifference(normalizedRotation, sweepAngle) < Math.abs(angularVelocity)) {
                angularVelocity = 0;
            }
        }
    }

    /**
     * Continuous rotation that only pauses at angleStep boundaries while the rotation timer runs.
     */
    public final void stepRotation() {
        float normalizedRotation = GeometryUtils.normalizeAngle(rotation);
        boolean isInNextTick = rotationTimer.isRunning() && normalizedRotation % angleStep < Math.abs(angularVelocity);
        boolean shouldRotate = !isInNextTick || rotationTimer.advance(deltaTime);
        if (shouldRotate) {
            rotation += angularVelocity;
        }
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch polygonSpriteBatch, Vector22 offset) {
        // The parallax shift is the camera-to-entity distance times parallaxFactor, and 0 on an
        // ignored axis; the debug outline is drawn only when Logger.debugBounds is on, with each
        // edge in its own colour.
        float x = (GameScene.cameraRect.getX() - position.x) * (ignoreParallaxX ? 0 : parallaxFactor);
        float y = (GameScene.cameraRect.getY() - position.y) * (this.ignoreParallaxY ? 0 : parallaxFactor);
        if (Logger.debugBounds) {
            Bitmap.drawLine(polygonSpriteBatch, left + x - offset.x, top + y - offset.y, left + x - offset.x, bottom + y - offset.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, right + x - offset.x, top + y - offset.y, right + x - offset.x, bottom + y - offset.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, right + x - offset.x, top + y - offset.y, left + x - offset.x, top + y - offset.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polygonSpriteBatch, right + x - offset.x, bottom + y - offset.y, left + x - offset.x, bottom + y - offset.y, 3, 0, 0, 255, 255);
        }
    }

    public final void sweepRotationMode() {
        // Nonzero sweepMode uses the timer-gated float sweep, 0 the whole-degree sweep.
        if (sweepMode != 0) {
            sweepRotation();
        } else {
            sweepRotationInt();
        }
    }

    public final void updateRotation() {
        // Recording oldRotation before any branch changes rotation is what lets followChild apply
        // only this frame's turn.
        oldRotation = rotation;
        if (movementMode  == 1) {
            sweepRotationMode();
        } else if(movementMode  == 2) {
            stepRotationClamped();
        }
        else if(movementMode  == 4 && pathWay != null) {
            rotateTowardVelocity();
        }
        else {
            stepRotation();
        }
    }

    @Override
    public float getBottomWithParallax() {
        // The four parallax getters share the formula from drawBoundsWithParallax: camera y 500,
        // position y 300 and factor 0.5 shift the edge by +100.
        float y = (GameScene.cameraRect.getY() - position.y) * (this.ignoreParallaxY ? 0 : parallaxFactor);
        return bottom + y;
    }

    @Override
    public float getLeftWithParallax() {
        float x = (GameScene.cameraRect.getX() - position.x) * (ignoreParallaxX ? 0 : parallaxFactor);

        return left + x;
    }

    @Override
    public float getRightWithParallax() {
        float x = (GameScene.cameraRect.getX() - position.x) * (ignoreParallaxX ? 0 : parallaxFactor);

        return right + x;
    }

    @Override
    public float getTopWithParallax() {
        float y = (GameScene.cameraRect.getY() - position.y) * (this.ignoreParallaxY ? 0 : parallaxFactor);
        return top + y;
    }

    /**
     * Setting current, target and default speed together means the lerp in applyMovement has
     * nothing to ease, so the speed applies at once.
     */
    public void setMovementSpeed(float speed) {
        this.movementSpeed = speed;
        this.targetSpeed = speed;
        this.defaultSpeed = speed;
    }

    @Override
    public void updateCameraFollow() {
        // Rebuilds position from the captured offsets scaled by the camera's size change: an
        // offset of 200 captured at height 720 becomes 300 at height 1080, so y = camera y - 300.
        // Unlike update, this path does not check Camera2.isLocked.
        if (followCamera) {
            float scalingFactorW = Camera2.getWidth() / baseCameraWidth;
            float scaledOffsetX = offsetFromCameraX * scalingFactorW;
            if(position == null) position = new Vector22();
            if(followCameraX) position.x = Camera2.getX() - scaledOffsetX;

            float scalingFactor = Camera2.getHeight() / baseCameraHeight;
            float scaledOffset = offsetFromCameraY * scalingFactor;
            if(followCameraY) position.y = Camera2.getY() - scaledOffset;

            updateBounds();
        }
    }

    /**
     * Lets other code set the frame-start position that syncBody and followChild measure deltas
     * from.
     */
    public void setLastPosition(float x, float y) {
        lastX = x;
        lastY = y;
    }

    @Override
    public boolean isCollisionWith(CollisionShape shape) {
        // Requires attachBody to have been called, since it reads physicsBody directly.
        return physicsBody.intersectsShape(shape);
    }

    public void setPathDirection(int direction) {
        this.pathDirection = direction;
    }

    public void attachBody(PolygonCollider boundsBody) {
        // Links the body back to this entity and marks it ignoreAll with the reserved flag;
        // reservedFlagT comes from the "moveEnemy" attribute and is true when that attribute is
        // absent.
        physicsBody = boundsBody;
        physicsBody.owner = this;
        physicsBody.ignoreAll = true;
        physicsBody.flags |= PolygonCollider.FLAG_RESERVED_9;
        physicsBody.reservedFlagT = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("moveEnemy", "true"));
    }

    /**
     * Define os limites do sweep (ida e volta) e a velocidade angular.
     * */
    public void setSweep(float sweepLimit, float sweepAngle, float angularVelocity) {
        // Both angles are truncated to whole degrees, which the integer sweep's exact comparison
        // relies on.
        this.sweepLimit = (int) sweepLimit;
        this.sweepAngle = (int) sweepAngle;
        this.angularVelocity = angularVelocity;
    }

    public void setMovementMode(int movementMode) {
        this.movementMode  = movementMode;
    }

    public final void loadSoundSettings(MapObjectData mapData) {
        // Without a soundPath nothing is set: soundId stays 0 and both type codes stay 0, so
        // screen entry and exit never play or stop a sound.
        String soundPath = (String) mapData.attributes.get("soundPath");
        if (soundPath == null) return;
        // The id is a hash of the path, so every entity using the same path shares one registered
        // effect and channel.
        this.soundId = GameUtils.stableHash(soundPath);
        SoundManager.registerEffect(soundId, soundPath);

        //play settings
        String soundPlayType = (String) mapData.attributes.getOrDefault("soundPlayType", "switch");
        // Any value other than "enterScreen" (and "exitScreen" below) falls back to the
        // switch-driven code.
        this.soundPlayType = soundPlayType.equals("enterScreen") ? enterScreenSoundType : switchSoundType;
        String soundStopType = (String) mapData.attributes.getOrDefault("soundStopType", "switch");
        this.soundStopType = soundStopType.equals("exitScreen") ? exitScreenSoundType : switchStopSoundType;
        String soundLoopType = (String) mapData.attributes.getOrDefault("soundLoopCount", "1");
        // Integer.parseInt and Float.parseFloat throw NumberFormatException on non-numeric
        // attribute text.
        soundLoopCount = Integer.parseInt(soundLoopType);
        //volume
        String soundVolumeStr = (String) mapData.attributes.getOrDefault("soundVolume", "1");
        soundVolume = Float.parseFloat(soundVolumeStr);
        //pitch
        String soundPitchStr = (String) mapData.attributes.getOrDefault("soundPitch", "0");
        soundPitch = Float.parseFloat(soundPitchStr);
        //Delay
        String soundPlayDelayTimeStr = (String) mapData.attributes.getOrDefault("soundPlayDelayTime", "0");
        float delayTime = Float.parseFloat(soundPlayDelayTimeStr);
        // A delay of 0 leaves soundDelayTimer null, which makes triggerSound play at once.
        if (delayTime != 0) {
            soundDelayTimer = new FrameTimer(delayTime);
        }
    }

    public void setRotationMode(int rotationMode) {
        // One value both picks the sweep variant and sets the timer duration; restarting makes the
        // timer run, so the pause check in the rotation methods is active from the start.
        this.sweepMode = rotationMode;
        rotationTimer = new FrameTimer(rotationMode);
        rotationTimer.restart();
    }

    @Override
    public void onPathEndReached() {
        // Adds nothing to the base handling when the path ends.
        super.onPathEndReached();
    }


    @Override
    public void onSwitchEvent(Switch_v2 mySwitch, String name, String value) {
        // Compares against "true" exactly and case-sensitively, unlike the constructor's
        // parseBoolean.
        if(name.equals("followCamera"))
            followCamera = value.equals("true");
        else super.onSwitchEvent(mySwitch, name, value);
    }

    @Override
    public void paint(PolygonSpriteBatch ps, Vector22 vectorDraw) {
        // The cosine and sine of the current rotation are refreshed before super.paint runs, so
        // drawing uses this frame's angle.
        rotationCos = GeometryUtils.cosDegrees(rotation);
        rotationSin = GeometryUtils.sinDegrees(rotation);

        if(usePostEffect) GameGDX.instance.updateShaderPrecision();
        super.paint(ps, vectorDraw);
        drawBounds(ps, vectorDraw);
        if (pathWay != null) {
            pathWay.draw(ps, vectorDraw);
        }
        // Only entities with a collider report their name, position and whole-degree rotation to
        // FrameTracker.
        if (physicsBody != null) {
            if (name != null) {
                FrameTracker.recordName(name, position.x, position.y, (int) rotation);
            }
        }
    }

    @Override
    public void printDecoPolySounds() {
        // Logs the path of a sound only while its handle is still valid in its channel.
        if (soundHandle != -1) {
            SoundChannel soundChannel = SoundManager.getSound(soundId);
            if (soundChannel != null && soundChannel.isValid(soundHandle)) {
                String path = soundChannel.path;
                String prefix = "LOOP DECOPOLY SOUND from " + this + ", path: ";
                Logger.log(prefix + path, (short) 32);
            }
        }
    }

    public final void updateBounds() {
        // Logs when position or boundsOffsets is null, and falls back to a 200-by-200 box centred
        // on the position when there are no offsets.
        if (position == null || boundsOffsets == null) {
            Logger.log("nullPointer: " + this + ", pos: " + position + ", bounds: " + boundsOffsets, (short) 1);
        }
        if (boundsOffsets == null) {
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        } else {
            // boundsOffsets (left, top, right, bottom), turned and scaled as the polygons are.
            super.updateObjectBounds();
        }
        // Atualiza os bounds com base no physicsBody
        if (physicsBody != null) {
            // A collider, when present, overrides every edge computed above, so culling uses the
            // body's extent.
            left = physicsBody.minX;
            right = physicsBody.maxX;
            top = physicsBody.minY;
            bottom = physicsBody.maxY;
        }
    }

    /**
     * Moves the collider by this frame's displacement since lastX/lastY, then applies position and
     * rotation; it needs lastX/lastY from the start of the frame, or the body would drift from the
     * polygon.
     */
    public void syncBody() {
        if (physicsBody != null) {
            float dx = position.x - lastX;
            float dy = position.y - lastY;
            physicsBody.moveBy(dx, dy);
            physicsBody.setOrientation(position, rotation);
        }
    }

    @Override
    public void resetEntity() {
        // Saves the old parameters first, then restores rotation and position from the initial
        // values, places the collider, re-snaps to the path and updates children.
        saveOldParameters();
        rotation = initialRotation;
        float x = position.x = initialPosition.x;
        float y = position.y = initialPosition.y;
        if (physicsBody != null) {
            physicsBody.setPosition(x, y);
        }
        if(pathWay != null){
            pathWay.snapTo(this,-1);
        }
        updateChildren();
    }

    @Override
    public boolean shouldUpdateObject(Rect gameCameraRect) {
        // A parent ID of -1 means no real parent. The checks run in order: visible parent, then
        // the cinematic entity, then path overlap or the base test; the path result is used only
        // in the final expression.
        boolean isParentInsideScreen = false;
        if (parent.ID != -1)
            isParentInsideScreen = parent.shouldUpdateObject(gameCameraRect);
        boolean isPathInEntityMap = false;
        if (!isParentInsideScreen && pathWay != null) {
            isPathInEntityMap = isPathInMap(gameCameraRect);
        }
        boolean shouldEnable = isParentInsideScreen;
        if (shouldEnable) {
            return true;
        }
        boolean isCinematicEntityInEntityMap = false;
        if(currentEntityTimeLineManager != null){
            isCinematicEntityInEntityMap = currentEntityTimeLineManager.entity.shouldUpdateObject(gameCameraRect);
        }
        if (isCinematicEntityInEntityMap) {
            return true;
        }

        return isParentInsideScreen || isPathInEntityMap || isCinematicEntityInEntityMap || super.shouldUpdateObject(gameCameraRect);
    }

    @Override
    public void stopSoundsOnSleep() {
        // Marking the sound pending lets a looping sound restart from updateSound after wake-up.
        super.stopSoundsOnSleep();
        if (SoundManager.isPlaying(soundId, soundHandle)) {
            stopSound();
            soundPending = true;
        }
    }

    @Override
    public void update() {
        //update states
        lastX = position.x;
        lastY = position.y;
        super.update();


        // Camera following is skipped while the camera is locked; offsets are captured on the
        // first unlocked frame.
        if(followCamera && !Camera2.isLocked()) {
            captureCameraBase();
            if(followCameraX){
                float scalingFactorW = Camera2.getWidth() / baseCameraWidth;
                float scaledOffsetX = offsetFromCameraX * scalingFactorW;
                position.x = Camera2.getX() - scaledOffsetX;
            }
            if(followCameraY){
                float scalingFactor = Camera2.getHeight() / baseCameraHeight;
                float scaledOffset = offsetFromCameraY * scalingFactor;
                position.y = Camera2.getY() - scaledOffset;
            }
        }


        //set Oriention
        updateRotation();
        // Movement comes after rotation and before child following and collider sync, so both of
        // those see this frame's final position and angle.
        applyMovement();
        followAllChildren();
        syncBody();

        //sound
        updateSound();

        //check if was on screen
        updateOnScreenState();
        // The bone position is applied last, after the collider and children were synced, and
        // becomes next frame's lastX/lastY.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Redoes the movement steps after the timeline update, measured from the state that
        // updateBeforeCinematicTimeLineUpdate recorded.
        applyMovement();
        followAllChildren();
        syncBody();

        if(moveWithPlayer){
            if (currentEntityTimeLineManager != null) {
                if (currentEntityTimeLineManager.isPlaying && currentEntityTimeLineManager.currentTime != 0) {
                    usePostEffect = true;
                    GameScene gc = GameScene.getInstance();
                    // The per-call increment is the map height / 512: a 1024-tall map adds 2 to
                    // the fifth float of every 5-float vertex group, except when currentTime is -1
                    // or 1800.
                    float newRunSpeed = gc.mapBounds.getHeight() / 512f;
                    for (int g = 0; g < polygons.length; g++) {
                        for (int i = 0; i < polygons[g].vertices.length; i += 5) {
                            if(currentEntityTimeLineManager.currentTime != -1 && currentEntityTimeLineManager.currentTime != 1800){
                                polygons[g].vertices[i + 4] += newRunSpeed;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Same frame-start recording as in update, for the timeline path.
        lastX = position.x;
        lastY = position.y;
        oldRotation = rotation;
    }

    @Override
    public void updateFromParent(float parentDeltaX, float parentDeltaY, float parentRotationDelta, float oldCos, float oldSin) {
        // Frozen entities ignore the parent. Otherwise the locked axes are zeroed, the entity is
        // translated and then repositioned about the parent with the old cosine and sine. The
        // resulting delta from oldX/oldY shifts bounds, collider and children, and the spatial
        // grid cells are refreshed.
        if (frozen) return;
        if (lockX) parentDeltaX = 0;
        if (lockY) parentDeltaY = 0;
        saveOldParameters();
        position.x += parentDeltaX;
        position.y += parentDeltaY;
        float newX = GeometryUtils.lerpMixX(parent.position.x, parent.position.y, position.x, position.y, oldCos, oldSin);
        float newY = GeometryUtils.lerpMixY(parent.position.x, parent.position.y, position.x, position.y, oldCos, oldSin);
        position.x = newX;
        position.y = newY;

        float deltaX = newX - oldX;
        float deltaY = newY - oldY;
        left += deltaX;
        right += deltaX;
        top += deltaY;
        bottom += deltaY;
        boundsLeft += deltaX;
        boundsRight += deltaX;
        boundsTop += deltaY;
        boundsBottom += deltaY;

        if (physicsBody != null) {
            physicsBody.moveBy(deltaX, deltaY);
        }
        //rodar child
        if (lockRotation) {
            // With lockRotation the entity and its children keep their angle while still following
            // the parent's translation.
            parentRotationDelta = 0;
        }
        rotation += parentRotationDelta;
        if (physicsBody != null) {
            physicsBody.setOrientation(position, rotation);
        }
        rotateAllChildren(deltaX, deltaY, parentRotationDelta);
        updateChildren();
        if (GameScene.getInstance() != null) {
            if (gameObject != null) {
                GameScene.getInstance().spatialGrid.updateEntityCells(this);
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        updateBounds();
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchId, String communication, float magnitude) {
        // Each command is checked independently, so one call changes at most the field matching
        // its name; a magnitude of -999 is ignored by maxAngle, ignoreEnemy, posX, posY and
        // changePos.
        if (communication.equalsIgnoreCase("speed")) {
            targetSpeed = magnitude;
        }
        if (communication.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = magnitude;
        }
        if (communication.equalsIgnoreCase("sweepAngle")) {
            sweepAngle = (int) magnitude;
        }
        if (communication.equalsIgnoreCase("maxAngle") && magnitude != -999) {
            clampAngle = true;
            // Setting sweepAngle to maxAngle as well lets the stop check in stepRotationClamped
            // agree with the clamp.
            sweepAngle = maxAngle = (int) magnitude;
        }
        if (communication.equalsIgnoreCase("reverseDirection") || communication.equalsIgnoreCase("changeDirection")) {
            if (velocity != null) {
                if (pathWay != null) {
                    velocity = pathWay.reverse();
                }
            }
        }
        if (communication.equalsIgnoreCase("direction")) {
            if (velocity != null && pathWay != null) {
                int direction = (int) magnitude;
                // A value other than 1 or -1 is logged but still passed to the path.
                if (Math.abs(direction) != 1) {
                    ErrorLog.log(switchId.name + " is setting direction of " + name + " as " + direction + ". Can either be 1 or -1", 1);
                }
                pathWay.setDirection(direction);
            }
        }
        if (communication.equalsIgnoreCase("ignoreEnemy")) {
            if (magnitude != -999) {
                physicsBody.ignoreEnemy = true;
            }
        }
        if (communication.equalsIgnoreCase("posX")) {
            if (magnitude != -999) {
                // When the same switch also drives a "posY" actor, posX only writes x and leaves
                // the save, child update and resnap to the posY command.
                boolean updatePos = true;
                for (int i = 0; i < switchId.getActors().length; i++) {
                    if (switchId.getActors()[i].getName().equals("posY")) {
                        updatePos = false;
                    }
                }
                if (updatePos) {
                    saveOldParameters();
                }
                // Only initialPosition changes here; the path snap and collider sync act on the
                // new reset position.
                initialPosition.x = magnitude;
                if (updatePos) {
                    updateChildren();
                    if (pathWay != null) {
                        pathWay.snapTo(this,-1);
                    }
                    if (physicsBody != null) {
                        syncBody();
                    }
                }
            }
        }
        if (communication.equalsIgnoreCase("posY")) {
            if (magnitude != -999) {
                saveOldParameters();
                // y is negated: a magnitude of 50 stores -50.
                initialPosition.y = -magnitude;
                updateChildren();
                if (pathWay != null) {
                    pathWay.snapTo(this,-1);
                }
                if (physicsBody != null) {
                    syncBody();
                }
            }
        }
        if (communication.equalsIgnoreCase("playSound")) {
            // A magnitude of 0 stops the sound and clears pending so a looping sound is not
            // revived; any other value triggers it, honouring the delay.
            if (magnitude == 0) {
                stopSound();
                soundPending = false;
            } else triggerSound();
        }
        if (pathWay != null) {
            // changePos works only with a path: it recalculates the path, then updates children
            // and the collider.
            if (communication.equalsIgnoreCase("changePos")) {
                if (magnitude != -999) {
                    saveOldParameters();
                    pathWay.recalc();
                    updateChildren();
                    if (physicsBody != null) syncBody();
                }
            }
        }
    }


    /** Map-loading names (EntityCreatorAlphaGuns2.loadMovingDecoPoly): start/destination angle and angular velocity. */
    public void setAngles(float startAngle, float endAngle, float angularVelocity) {
        // startAngle becomes sweepLimit and endAngle sweepAngle, so the sweep first heads toward
        // endAngle.
        setSweep(startAngle, endAngle, angularVelocity);
    }

    /** The pause at each step: the rotationTimer duration (setRotationMode). */
    public void setStopTimer(int stopTimer) {
        // The same value also becomes sweepMode, so a stop timer of 0 selects the whole-degree
        // sweep.
        setRotationMode(stopTimer);
    }

    public void setSpeed(float speed) {
        setMovementSpeed(speed);
    }

    /** 1 pingPong, 2 once: GameEntity's pathType codes. */
    public void setPathType(int pathType) {
        // Only stores the code; this class never reads pathType.
        this.pathType = pathType;
    }

    /** 1 sweep (pingPong), 2 once (clamped), 3 loop, 4 path: the movementMode codes of updateRotation. */
    public void setRotationType(int rotationType) {
        // In updateRotation, code 3 and any code other than 1, 2 or 4 fall to stepRotation.
        setMovementMode(rotationType);
    }
}
