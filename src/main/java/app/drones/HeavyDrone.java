/*
 * Player-owned drone of kind 87 that follows its ChildEntity, picks the nearest enemy and drives a
 * Spine skeleton through fly, shoot and destroyed states. Static loadConfig must run before any
 * instance is built, because the constructor reads standLoop, attackLoop and the explosion setup
 * from the shared config, while ammo and damage come from LevelFormulas. On the delayed-update
 * cadence the target is re-picked, each update eases the heavyBone toward it, and
 * animationStateComplete chains the states until ammo runs out, when the destroyed state flags the
 * drone for removal and detaches it from its owner.
 */
package app.drones;

import game.item.LevelFormulas;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.SpineSkeletonWrapper;


import app.gameplay.ChildEntity;

import weapon.GunKind8;

public class HeavyDrone extends Drone {


    /**
     * Shared by every HeavyDrone; null until loadConfig runs, and set back to null by unloadConfig
     * or _deallocateStatic.
     */
    public static ConfigFile config;

    public Bone rotationBone;
    public Bone aimBone;

    /**
     * Reassigned by delayedUpdate; update and animationStateComplete treat null as having no enemy
     * to engage.
     */
    public GameEntity target;

    /**
     * Angle in degrees from the aimBone's world position to the target, which update reads on the
     * following call.
     */
    public float aimAngle = 0;

    /**
     * Scratch vector reused each update, so measuring the aim does not allocate per frame.
     */
    public Vector22 tempPoint;

    /**
     * Re-entrancy guard for _deallocateClass, so a deallocation chain that loops back here returns
     * at once.
     */
    public boolean deallocating = false;

    public HeavyDrone(ChildEntity e, float x, float y) {
        // Kind id 87 is the same id spawn checks with hasDrone and refreshDrone.
        super(e, 87, x, y);

        // Formula values arrive as strings, with index 1 used for ammo and index 0 for damage; a
        // non-numeric value makes parseInt or parseFloat throw. maxAmmo keeps the starting count.
        ammo = Integer.parseInt(LevelFormulas.getValue(1, "heavyDrone"));
        damage=Float.parseFloat(LevelFormulas.getValue(0, "heavyDrone"));
        maxAmmo = ammo;
        callDelayedUpdateEvery(30);

        // Spine's findBone returns null for a missing name, and update dereferences rotationBone
        // on every call.
        aimBone = animation.skeletonWrapper.skeleton.findBone("bone13");
        rotationBone = animation.skeletonWrapper.skeleton.findBone("heavyBone");

        // Sets up 0.1-second crossfades in both directions, so fly and shoot blend rather than
        // cut.
        animation.skeletonWrapper.mixAnimations(GameConstants.DroneStateIds.heavyDroneFlyId, GameConstants.DroneStateIds.heavyDroneShootId, 0.1f);
        animation.skeletonWrapper.mixAnimations(GameConstants.DroneStateIds.heavyDroneShootId, GameConstants.DroneStateIds.heavyDroneFlyId, 0.1f);
        // Must run before the onStateChanged call below, which passes standloop as its loop
        // argument.
        loadAnimations();
        setupExplosion(config);

        animation.onStateChanged(GameConstants.DroneStateIds.heavyDroneFlyId, false, standloop);

        tempPoint = new Vector22();
    }

    /**
     * Returns true only when a new drone is created and added; an existing one is refreshed and
     * false is returned.
     */
    public static boolean spawn(ChildEntity playerChild) {
        // the player already owns this drone: refresh it instead of adding another
        if (playerChild.hasDrone(87)) {
            playerChild.refreshDrone(87);
            return false;
        }

        HeavyDrone player_heavyDrone = new HeavyDrone(playerChild, playerChild.position.x, playerChild.position.y);
        addToWorld(playerChild, player_heavyDrone, "HeavyDrone" + player_heavyDrone.UID);

        return true;
    }

    public static void unloadConfig() {
        config = null;
    }

    public static void loadConfig() {
        config = new ConfigFile("Configs/GameObjects/Player/Drone/HeavyDrone" + ".csv");
    }

    private void loadAnimations() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");

    }

    private void aimAtTarget() {
        if (target == null) return;
        // The angle is measured from the aimBone's world position, not from the drone's position.
        aimAngle = MathHelper.directionAngleBetween(new Vector22(aimBone.getWorldX(), aimBone.getWorldY()), target.position);
        float x = MathHelper.cosDegrees(aimAngle);
        float y = MathHelper.sinDegrees(aimAngle);

        GunKind8.create(owner);
        throw null;
    }

    /**
     * Unlike unloadConfig, this releases the config's resources before dropping the reference.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.deallocate();
        }
        config = null;
    }

    @Override
    public void playIdle() {
        // Passes -1 as the loop argument, where playStand passes the configured standloop.
        animation.onStateChanged(GameConstants.DroneStateIds.heavyDroneFlyId, true, -1);
    }

    @Override
    public void playStand() {
        animation.onStateChanged(GameConstants.DroneStateIds.heavyDroneFlyId, true, standloop);
    }

    @Override
    public void createAnimation() {
        GameAssets.loadHeavyDroneSkeleton();
        animation = new SkeletonEntity(this, GameAssets.heavyDroneSkeleton,true);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        if (target != null) {
            target._deallocateClass();
        }
        target = null;

        aimBone = null;

        rotationBone = null;

        if (tempPoint != null) {
            tempPoint.deallocate();
        }
        tempPoint = null;

        // The subclass references are cleared first, and only then does the parent tear itself
        // down.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int eventId, float time, String string) {
        // Animation event ids: 60 arms the explosion, 70 detonates and disarms it, and 10 triggers
        // aimAtTarget.
        if (eventId == 60) {
            explosion.activate();
        } else if (eventId == 70) {
            explosion.explode();
            explosion.deactivate();
        } else if (eventId == 10) {
            aimAtTarget();
        }
    }

    @Override
    public void animationStateComplete(int completedStateName) {
        // The order matters here. A finished destroyed state ends the drone, and any other state
        // that finishes with zero ammo moves to destroyed before the fly and shoot chaining is
        // reached.
        if (completedStateName == GameConstants.DroneStateIds.destroyedAltId) {
            setRemove(true);
            owner.removeDrone(this);
        } else if (ammo <= 0) {
            animation.onStateChanged(GameConstants.DroneStateIds.destroyedAltId, false, 1);
        } else if (completedStateName == GameConstants.DroneStateIds.heavyDroneFlyId) {
            // With no target or a dead owner, the drone keeps looping fly; otherwise the next fly
            // cycle becomes one shoot pass.
            if (target == null || isOwnerDead()) {
                animation.onStateChanged(GameConstants.DroneStateIds.heavyDroneFlyId, true, standloop);
            } else {
                animation.onStateChanged(GameConstants.DroneStateIds.heavyDroneShootId, false, attackloop);
            }
        } else if (completedStateName == GameConstants.DroneStateIds.heavyDroneShootId) {
            animation.onStateChanged(GameConstants.DroneStateIds.heavyDroneFlyId, false, standloop);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect camera) {
        // Always reports itself inside the camera rect, whatever the bounds.
        return true;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {
        // Searches within a radius of 5000 of the drone's position.
        target = GameScene.getInstance().findNearestEnemy(this.position, 5000f, null);
    }

    @Override
    public boolean onCollision(CombatEntity ce) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 pointF) {
        // The HUD is painted first, so the skeleton draws on top of it.
        paintHud(polygonSpriteBatch, pointF);
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonWrapper.skeleton, pointF);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 pointF) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // the bone turns toward the angle measured on the previous update
        float targetAngle = aimAngle;
        if (ammo <= 0) {
            animation.onStateChanged(GameConstants.DroneStateIds.destroyedAltId, false, 1);
        } else if (target != null) {
            tempPoint.set(aimBone.getWorldX(), aimBone.getWorldY());
            aimAngle = MathHelper.directionAngleBetween(tempPoint, target.position);
            faceTarget(target);
            // Mirrors the angle while the skeleton is flipped; for example, 30 becomes 150 when
            // facing left.
            if (facingDirection == -1) {
                targetAngle = 180 - targetAngle;
            }
        } else {
            animation.onStateChanged(GameConstants.DroneStateIds.heavyDroneFlyId, false, standloop);
            faceOwner();
            // With no target the bone eases back to 0.
            targetAngle = 0;
        }

        if(explosion != null) {
            explosion.update();
        }

        // Factor 0.05 moves the bone only part way toward the target angle per update, so it
        // trails rather than snaps; a 40-degree gap first closes by about 2 degrees.
        float rotation = MathHelper.lerpAngle(rotationBone.getRotation(), targetAngle, 0.05f);
        rotationBone.setRotation(rotation);
        // The X flip follows facingDirection as set by faceTarget or faceOwner earlier in this
        // call.
        animation.skeletonWrapper.skeleton.setFlipX(facingDirection == -1);
        animation.update();

    }

    @Override
    public void updateObjectBounds() {
        // Fixed 200 by 200 box centred on the position; top is y - 100, so y grows downward here.
        this.left = this.position.x - 100;
        this.right = this.position.x + 100;
        this.top = this.position.y - 100;
        this.bottom = this.position.y + 100;
    }
}
