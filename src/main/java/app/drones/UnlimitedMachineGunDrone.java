/*
 * Player-owned drone of kind 861, a machine-gun drone that uses an alternate skeleton and takes
 * its ammo and damage from the same machineGunDrone formulas. Shoot-animation events 9 and 10 fire
 * from two muzzle bones through the inherited movement descriptor and
 * PlayerMachineGunBullet.spawn, but nothing in this class lowers ammo, so update's out-of-ammo
 * branch is reached only if ammo is already zero or below. The nearest enemy is re-picked on the
 * delayed-update cadence and the arm bones ease toward it each update. paintAmmoText draws a fixed
 * glyph instead of a count. loadConfig must precede construction.
 */
package app.drones;

import game.item.LevelFormulas;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.ImpactVfxType;
import com.taltavik.platform.SpineSkeletonWrapper;

import app.hud.HudManager;
import app.trail.Bullet;

import bullets.PlayerMachineGunBullet;

import app.gameplay.ChildEntity;

import weapon.MachineGun;

public class UnlimitedMachineGunDrone extends Drone {
    /**
     * Shared by every instance; null until loadConfig runs, and cleared by _deallocateStatic.
     */
    public static ConfigFile config;
    public ImpactVfxType impactEffect;
    public Bone shoot1Bone;
    public Bone shoot2Bone;
    public Bone leftBone;
    public Bone rightBone;
    /**
     * Eased angle written to both arm bones with an offset of 6.
     */
    public float currentAngle;
    public GameEntity target;
    /**
     * Angle from the drone's position to the target, read by the next update.
     */
    public float attackAngle;
    public Vector22 tempPoint;
    /**
     * Re-entrancy guard for _deallocateClass.
     */
    public boolean deallocating = false;
    public float aimAngle;
    /**
     * Created on the first shot and then reused.
     */
    public MachineGun shotData;
    public UnlimitedMachineGunDrone(ChildEntity e, float x, float y){
        // Kind id 861 is the same id spawn checks and refreshes.
        super(e, 861, x, y);

        // Ammo comes from index 1 and damage from index 0 of the machineGunDrone formulas; a
        // non-numeric value makes the parse throw.
        ammo = Integer.parseInt(LevelFormulas.getValue(1, "machineGunDrone"));
        maxAmmo = ammo;
        callDelayedUpdateEvery(30);

        damage=Float.parseFloat(LevelFormulas.getValue(0, "machineGunDrone"));

        // Must run before the initial onStateChanged below, which passes standloop.
        loadAnimations();
        setupExplosion(config);

        shoot1Bone = animation.skeletonWrapper.skeleton.findBone("shoot1");
        shoot2Bone = animation.skeletonWrapper.skeleton.findBone("shoot2");
        leftBone = animation.skeletonWrapper.skeleton.findBone("leftBone");
        rightBone = animation.skeletonWrapper.skeleton.findBone("rightBone");
        animation.skeletonWrapper.mixAnimations(GameConstants.DroneStateIds.machineGunDroneFlyId, GameConstants.DroneStateIds.machineGunDroneShootId, 0.1f);
        animation.skeletonWrapper.mixAnimations(GameConstants.DroneStateIds.machineGunDroneShootId, GameConstants.DroneStateIds.machineGunDroneFlyId, 0.1f);

        animation.onStateChanged(GameConstants.DroneStateIds.machineGunDroneFlyId, false, standloop);
        tempPoint = new Vector22();

        impactEffect=ImpactVfxType.parseWithType("playerMachineGun_impact1", 2);
    }

    /**
     * Returns true only when a new drone is added; otherwise the existing one is refreshed.
     */
    public static boolean spawn(ChildEntity playerChild) {
        // the player already owns this drone: refresh it instead of adding another
        if (playerChild.hasDrone(861)) {
            playerChild.refreshDrone(861);
            return false;
        }

        UnlimitedMachineGunDrone player_machineGunDrone = new UnlimitedMachineGunDrone(playerChild, playerChild.position.x, playerChild.position.y);
        addToWorld(playerChild, player_machineGunDrone, "MachineGunDroneUnlimited" + player_machineGunDrone.UID);

        return true;
    }

    public static void loadConfig() {
        config = new ConfigFile("Configs/GameObjects/Player/Drone/UnlimitedMGDrone" + ".csv");
    }

    private void loadAnimations() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");
    }

    private void fireFromBone(Bone bone) {
        // With no target, the call returns before anything is spawned.
        if (target == null) return;

        float x = bone.getWorldX();
        float y = bone.getWorldY();

        aimAngle = MathHelper.directionAngle(x, y, target.position.x, target.position.y);
        float directionX = MathHelper.cosDegrees(aimAngle);
        // The Y component is negated, so an aimAngle of 90 gives the direction (0, -1).
        float directionY = -MathHelper.sinDegrees(aimAngle);
        if (shotData == null) {
            shotData = (MachineGun) MachineGun.create(owner);
        }

        // The shared movement descriptor is fully rewritten before each spawn; this drone uses its
        // own bullet effect id.
        movement.sprite = impactEffect;
        movement.name = shotData.bulletData.name;
        movement.frameCount = GameConstants.BulletEffectIds.playerMachineGun11Id;
        movement.textureName = shotData.bulletData.textureName;
        // The sprite rotation is the aim flipped by 180; draw order sits one above the drone's.
        movement.setTransform(x, y, directionX, directionY, 1f * getScaleX(), 1f * getScaleY(), aimAngle - 180, damage, false, drawOrder + 1);
        movement.body = this;

        // ammo is never spent by this drone
        Bullet bullet = PlayerMachineGunBullet.spawn(movement);
        // spawn may return null, so the flag is set only on a created bullet.
        if (bullet != null) {
            bullet.impactHandled = true;
        }
    }

    @Override
    public void playIdle() {
        animation.onStateChanged(GameConstants.DroneStateIds.machineGunDroneFlyId, true, -1);
    }

    @Override
    public void paintAmmoText(PolygonSpriteBatch ps, Vector22 ca, float y, float x){
        // Draws one fixed glyph from the HUD font store in white at scale 1.5, offset by the
        // camera point ca and raised by half a line height plus 5.
        GameFont font = GameFont.of(HudManager.fontStore);
        font.drawString("`", ps, x - ca.x, y - ca.y - font.lineHeight / 2 - 5.0f, 255, 255, 255, 255, 1.5f);
    }

    @Override
    public void playStand() {
        animation.onStateChanged(GameConstants.DroneStateIds.machineGunDroneFlyId, true, standloop);
    }

    @Override
    public void createAnimation() {
        GameAssets.loadMachineGunDroneSkeletons();
        // Loads the same machine-gun skeleton set as MachineGunDrone but binds the alternate
        // skeleton.
        animation = new SkeletonEntity(this, GameAssets.machineGunDroneAltSkeleton, true);
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.deallocate();
        }
        config = null;
    }

    @Override
    public void _deallocateClass() {
        // Returns at once if a deallocation chain re-enters.
        if (deallocating) return;
        deallocating = true;

        if (target != null) {
            target._deallocateClass();
        }

        target = null;

        shoot1Bone = null;
        shoot2Bone = null;
        leftBone = null;
        rightBone = null;

        if (tempPoint != null) {
            tempPoint.deallocate();
        }
        tempPoint = null;

        // The parent is torn down last, after the subclass references are cleared.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int eventId, float time, String string) {
        // Events 60 and 70 arm and then detonate the explosion, while events 10 and 9 fire from
        // shoot2 and shoot1.
        if (eventId == 60) {
            explosion.activate();
        } else if (eventId == 70) {
            explosion.explode();
            explosion.deactivate();
        } else if (eventId == 10) {
            fireFromBone(shoot2Bone);
        } else if (eventId == 9) {
            fireFromBone(shoot1Bone);
        }
    }

    @Override
    public void animationStateComplete(int completedStateName) {
        // Only the destroyed state ends the drone; fly and shoot alternate while a target exists
        // and the owner is alive.
        if (completedStateName == GameConstants.DroneStateIds.destroyedId) {
            setRemove(true);
            owner.removeDrone(this);
        } else if (completedStateName == GameConstants.DroneStateIds.machineGunDroneFlyId) {
            if (target == null || isOwnerDead()) {
                animation.onStateChanged(GameConstants.DroneStateIds.machineGunDroneFlyId, true, standloop);
            } else {
                animation.onStateChanged(GameConstants.DroneStateIds.machineGunDroneShootId, false, attackloop);
            }
        } else if (completedStateName == GameConstants.DroneStateIds.machineGunDroneShootId) {
            animation.onStateChanged(GameConstants.DroneStateIds.machineGunDroneFlyId, false, standloop);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect camera) {
        return true;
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
    public boolean shouldUpdateObject(Rect camera) {
        // Always returns true, so the drone keeps updating off camera.
        return true;
    }

    @Override
    public void update() {

        // The starting value is the attackAngle stored on the previous update.
        float targetAngle = attackAngle;
        if (ammo <= 0) {
            animation.onStateChanged(GameConstants.DroneStateIds.destroyedId, false, 1);
        } else if (target != null) {
            // Measures from the drone's position, not from a muzzle bone.
            tempPoint.copyFrom(position);
            attackAngle = MathHelper.directionAngleBetween(tempPoint, target.position);
            faceTarget(target);
            // Mirrors the angle while flipped; for example, 30 becomes 150.
            if (facingDirection == -1) {
                targetAngle = 180 - targetAngle;
            }
        } else {
            animation.onStateChanged(GameConstants.DroneStateIds.machineGunDroneFlyId, false, standloop);
            faceOwner();
            targetAngle = 0;
        }

        if(explosion != null) {
            explosion.update();
        }
        // Eases the stored angle by factor 0.05 per update, so a 40-degree gap first closes by
        // about 2 degrees.
        currentAngle = MathHelper.lerpAngle(currentAngle, targetAngle, 0.05f);
        rightBone.setRotation(currentAngle + 6);
        leftBone.setRotation(currentAngle + 6);
        animation.skeletonWrapper.skeleton.setFlipX(facingDirection == -1);
        animation.update();
    }

    @Override
    public void updateObjectBounds() {
        // Fixed 200 by 200 box centred on the position.
        this.left = this.position.x - 100;
        this.right = this.position.x + 100;
        this.top = this.position.y - 100;
        this.bottom = this.position.y + 100;
    }

    @Override
    public void deallocate() {
    }
}
