/*
 * An on-screen pointer that plays a left or right Spine animation turned to its map rotation.
 * While active it plays the animation for cyclesToPlay cycles, hides for invisTime through
 * cycleTimer once the animation completes, then shows again and restarts. Switch events whose name
 * contains "activate" turn it on or off. The static globallyHidden flag links instances: an active
 * pointer placed on the map sets it, which stops pointers created from coordinates from updating
 * or painting until a map-placed one goes to sleep.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeletonWrapper;
import util.GameUtils;
import util.PropertyMap;

public class DirectionPointer extends CombatEntity {
    public boolean active;

    public static ConfigFile config;
    /**
     * Animation ids are worked out once, when the class loads, and shared by all instances.
     */
    public static int goRightAnimId = GameUtils.stringToId("go_right");
    public static int goLeftAnimId = GameUtils.stringToId("go_left");


    public FrameTimer cycleTimer;
    public static boolean globallyHidden;

    public int invisTime;
    public int cyclesToPlay;
    public float baseRotation;

    public DirectionPointer(MapObjectData mapObjectData) {
        super(340,mapObjectData);
        GameAssets.loadDirectionSkeleton();
        loadConfig();
        loadProperties(mapObjectData.attributes);
        // The timer length comes from invisTime, so loadProperties must run before this line.
        cycleTimer = new FrameTimer(invisTime);
        animation = new SkeletonEntity(this, GameAssets.directionSkeleton,true);
        // The map rotation is kept apart because updateAnimation rewrites rotation; recomputing
        // from baseRotation each time avoids stacking the 180 degree flip.
        baseRotation = rotation;
        updateAnimation(true);
    }

    public DirectionPointer(float x, float y, float z) {
        super(340);
        position.set(x, y, z);
        drawOrder = position.z;
        GameAssets.loadDirectionSkeleton();
        loadConfig();
        // With no map attributes, active keeps its default of false.
        loadProperties(null);
        cycleTimer = new FrameTimer(invisTime);
        animation = new SkeletonEntity(this, GameAssets.directionSkeleton,true);
        baseRotation = rotation;
        updateAnimation(true);
    }

    public static void loadConfig() {
        if(config != null)
            return;

        config = new ConfigFile("Configs/GameObjects/directionPointer.csv");
    }

    private void loadProperties(PropertyMap mapInfoAttributes) {
        // Both keys must be in the config; a missing key gives parseInt(null), which throws
        // NumberFormatException.
        invisTime = Integer.parseInt((String) config.values.get("invisTime"));
        cyclesToPlay = Integer.parseInt((String) config.values.get("numberOfCyclesToPlay"));
        if (mapInfoAttributes != null)
            active = Boolean.parseBoolean((String) mapInfoAttributes.getOrDefault("activate", "false"));
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.dispose();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    public void activate() {
        // Activating an active pointer does nothing, so a repeated switch does not restart the
        // animation.
        if (isActive()) return;
        active = true;
        hide = false;
        updateAnimation(true);
        // Stopping the timer cuts short any hidden period, so the pointer shows at once.
        cycleTimer.stop();
    }

    public void deactivate() {
        if (!isActive()) return;
        active =false;
        cycleTimer.stop();
        hide = true;
    }

    public boolean isActive() {
        return active;
    }

    // Picks the left or right animation so the pointer is never drawn upside down.
    public final void updateAnimation(boolean resetFrame) {
        // The right animation is set first and replaced only when the angle points leftward.
        animation.onStateChanged(goRightAnimId, resetFrame,cyclesToPlay);
        rotation = GeometryUtils.normalizeAngle(baseRotation % 360);
        // Example: a normalized 135 falls between 90 and 270, so the left animation is used and
        // rotation becomes 315; a value of 45, or exactly 90 or 270, keeps the right animation.
        if (rotation > 90 && rotation < 270) {
            animation.onStateChanged  (goLeftAnimId, resetFrame,cyclesToPlay);
            rotation +=180;
        }
        // Keeps the flipped angle below 360, so 200 plus 180 gives 20.
        rotation =rotation % 360;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if(deallocating)
            return;
        deallocating=true;
        if(cycleTimer!=null) cycleTimer.dispose();
        cycleTimer = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationStateComplete(int animationIndex) {
            // Each completed animation starts a hidden period of invisTime.
            cycleTimer.restart();
            hide = true;
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // Only a map-placed pointer clears the shared flag.
        if (entityMapInfo != null)
            globallyHidden = false;
    }

    @Override
    public boolean onCollision(CombatEntity obj) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String eventName, float startTime) {
        if (eventName.contains("activate")) {
            // Any nonzero startTime activates; zero deactivates.
            if (startTime != 0)
                activate();
            else
                deactivate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ppb, Vector22 cameraPos) {
        if (entityMapInfo == null && globallyHidden)
            return;

        if (!hide)
            SpineSkeletonWrapper.renderWithSettings( ppb, animation.spineSkeleton.skeleton,  cameraPos);
    }

    @Override
    public void update() {
        // The flag stays set after deactivation and is cleared only in onSleep.
        if (entityMapInfo != null && active)
            globallyHidden = true;

        if (entityMapInfo == null && globallyHidden)
            return;

        if (!isActive())
            return;

        // The pointer stays hidden while the timer is running.
        hide = cycleTimer.isRunning();
        // When the hidden period ends, the pointer shows again and restarts its animation from the
        // first frame.
        if(cycleTimer.advance(deltaTime)) {
            hide = false;
            cycleTimer.stop();
            updateAnimation(true);
        }

        if (!hide) {
            // The shared scale is applied to the root bone on each frame before the skeleton
            // updates.
            animation.spineSkeleton.skeleton.getRootBone().setScale(GameAssets.directionPointerScale);
            animation.update();
        }
    }

    @Override
    public void delayedUpdate() {
    }
}
