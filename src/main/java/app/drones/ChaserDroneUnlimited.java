/*
 * A variant of the chaser drone with type ID 881 and the healerDroneShoot2Id attack animation. It
 * reads the same ChaserDrone.csv and the same chaserDrones formula values. Each delayed update
 * finds the nearest enemy within 5000, and update faces that enemy or the owner. Animation
 * completions switch between fly, attack and destroyed, and animation events drive the bone
 * explosion and fire(). Its HUD draws a fixed glyph where the base class shows the ammo count.
 * loadConfig() must run before construction. Spawning again while an 881 child exists removes that
 * child instead.
 */
package app.drones;

import game.item.LevelFormulas;

import app.gameplay.ChildEntity;
import app.hud.HudManager;

import bullets.CastGuard;

import weapon.SimpleGun;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants.DroneAnimations;
import com.taltavik.platform.SpineSkeletonWrapper;

public class ChaserDroneUnlimited extends Drone {
    /**
     * This is null until loadConfig(). The constructor reads it, so loading must come first.
     */
    public static ConfigFile config;
    /**
     * A re-entry guard for this class's own teardown, kept apart from Drone's flag.
     */
    public boolean deallocating30 = false;
    public int attackAnimId = DroneAnimations.healerDroneShoot2Id;
    public GameEntity target;
    public Bone droneBone;

    public ChaserDroneUnlimited(ChildEntity owner, float x, float y) {
        // The 881 here must match the ID used by spawn(). The base constructor has already built
        // animation through createAnimation().
        super(owner, 881, x, y);

        // Column 1 holds the ammo capacity and column 0 the damage, both parsed from config
        // strings.
        this.maxAmmo = Integer.parseInt(LevelFormulas.getConfigValue(1, "chaserDrones"));
        this.ammo = this.maxAmmo;
        this.damage = Float.parseFloat(LevelFormulas.getConfigValue(0, "chaserDrones"));

        droneBone = animation.spine.skeleton.findBone("bone13");

        loadAnimationIds();

        setupExplosion(config);

        // A 0.1 blend each way between fly and this drone's attack animation.
        animation.spine.mixAnimations(DroneAnimations.healerDroneFlyId, attackAnimId, 0.1f);
        animation.spine.mixAnimations(attackAnimId, DroneAnimations.healerDroneFlyId, 0.1f);

        animation.onStateChanged(DroneAnimations.healerDroneFlyId, false, standloop);
    }

    /**
     * Returns true when a drone is added and false when an existing one is removed.
     */
    public static boolean spawn(ChildEntity owner) {
        // a second spawn request toggles the drone off
        if (owner.hasChildOfType(881)) {
            owner.removeChildOfType(881);
            return false;
        }

        ChaserDroneUnlimited dr = new ChaserDroneUnlimited(owner, owner.position.x, owner.position.y);
        Drone.addToWorld(owner, dr, "ChaserDroneUnlimited" + dr.UID);

        return true;
    }

    public static void loadConfig() {
        config = new ConfigFile("Configs/GameObjects/Player/Drone/ChaserDrone.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;
    }

    @Override
    public void playIdle() {
        animation.onStateChanged(DroneAnimations.healerDroneFlyId, true, -1);
    }

    @Override
    public void playStand() {
        animation.onStateChanged(DroneAnimations.healerDroneFlyId, true, standloop);
    }

    @Override
    public void delayedUpdate() {
        // This can become null whenever no enemy is in range. update and animationStateComplete
        // handle null by idling.
        target = GameScene.getInstance().findNearestEnemy(position, 5000, null);
    }

    @Override
    public void createAnimation() {
        GameAssets.loadChaserDroneSkeleton();
        animation = new SkeletonEntity(this, GameAssets.chaserDroneSkeleton, true);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        paintHud(polygonSpriteBatch, point);
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.spine.skeleton, point);
    }

    @Override
    public void paintAmmoText(PolygonSpriteBatch polygonSpriteBatch, Vector22 point, float hudY, float hudX) {
        BitmapFont bitmapFont = HudManager.fontStore;
        // Draws a fixed string at the same offset the base class uses for the ammo text, so no
        // count or EMPTY label is shown.
        bitmapFont.drawText("`",polygonSpriteBatch,hudX - point.x,hudY-point.y-bitmapFont.height/2- 5,255,255,255,255,1.5f);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(CombatEntity otherGameObject) {
        return false;
    }

    @Override
    public void update() {

        // At zero or negative ammo the drone requests the destroyed animation. Its completion
        // removes the drone.
        if (ammo <= 0) {
            animation.onStateChanged(DroneAnimations.destroyedThirdId, false, 1);
        } else {
            if (target != null) {
                faceTarget(target);
            } else {
                animation.onStateChanged(DroneAnimations.healerDroneFlyId, false, standloop);
                faceOwner();
            }
        }

        if (explosion != null) explosion.update();

        // Mirrors the skeleton when facing -1. This runs after facing is set so the change shows
        // in the same frame.
        animation.spine.skeleton.setFlipX(facingDirection == -1);

        animation.update();
    }

    @Override
    public void updateObjectBounds() {
        // A 200 by 200 box around position. For example, y = 300 gives top 200 and bottom 400.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Reports the drone as inside for any rect.
        return true;
    }

    private void loadAnimationIds() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");
    }

    @Override
    public void _deallocateClass() {
        if (deallocating30) return;
        deallocating30 = true;
        droneBone = null;

        if (target != null) target._deallocateClass();
        target = null;

        super._deallocateClass();

        deallocating30 = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationEvent(int eventIndex, float eventValue, String eventName) {
        // 60 starts the explosion, 70 stops and clears it, and 10 fires. These indices come from
        // the skeleton's events.
        if (eventIndex == 60) {
            explosion.start();
        } else if (eventIndex == 70) {
            explosion.stop();
            explosion.clear();
        } else if (eventIndex == 10) {
            fire();
        }
    }

    @Override
    public void animationStateComplete(int trackEntryIndex) {
        // The destroyed check comes first, then the ammo check. This order keeps an empty drone
        // from starting another attack.
        if (trackEntryIndex == DroneAnimations.destroyedThirdId) {
            setRemove(true);
            owner.removeChild(this);
        } else if (ammo <= 0) {
            animation.onStateChanged(DroneAnimations.destroyedThirdId, false, 1);
        } else if (trackEntryIndex == DroneAnimations.healerDroneFlyId) {
            // The drone attacks only with a target and a living player. Otherwise it loops the fly
            // animation.
            if (target == null || isOwnerDead()) {
                animation.onStateChanged(DroneAnimations.healerDroneFlyId, true, standloop);
            } else {
                animation.onStateChanged(attackAnimId, false, attackloop);
            }
        } else if (trackEntryIndex == attackAnimId) {
            animation.onStateChanged(DroneAnimations.healerDroneFlyId, false, standloop);
        }
    }

    private void fire() {
        if (target == null) return;

        droneBone.getWorldX();
        droneBone.getWorldY();

        // A facing of 1 gives 0 degrees; other values give 180.
        float rotationAngle = facingDirection == 1 ? 0f : 180f;

        GeometryUtils.cosDegrees(rotationAngle);
        GeometryUtils.sinDegrees(rotationAngle);
        if (rotationAngle != 0) {
            // result unused
            int comparison = rotationAngle > 180 ? 1 : rotationAngle == 180 ? 0 : -1;
        }
        GeometryUtils.normalizeAngle(rotationAngle + 180);

        movement.body = this;

        SimpleGun.create(CastGuard.cast(owner));
        // this path always ends in a NullPointerException
        throw null;
    }
}
