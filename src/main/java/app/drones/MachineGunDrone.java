/*
 * Player-owned drone of kind 86 that fires bullets from two muzzle bones when its shoot animation
 * emits events 9 and 10. Each shot reuses the inherited movement descriptor, fills it from a
 * lazily created MachineGun's bullet data and hands it to PlayerMachineGunBullet.spawn. Each
 * spawned bullet costs one ammo unless Logger.infiniteAmmo is set. On the delayed-update cadence
 * the nearest enemy is re-picked, and update eases both arm bones toward it; once ammo reaches
 * zero, update switches to the destroyed state, whose completion flags the drone for removal and
 * detaches it from its owner. loadConfig must precede construction.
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
import com.taltavik.newgameproject.ImpactVfxType;
import com.taltavik.platform.SpineSkeletonWrapper;

import app.trail.Bullet;

import bullets.PlayerMachineGunBullet;

import app.gameplay.ChildEntity;

import weapon.MachineGun;

import debug.Logger;

public class MachineGunDrone extends Drone {
    /**
     * Shared by every instance; null until loadConfig runs, and set back to null by unloadConfig
     * or _deallocateStatic.
     */
    public static ConfigFile config;

    public Bone shoot1Bone;
    public Bone shoot2Bone;
    public Bone leftBone;
    public Bone rightBone;

    /**
     * Eased angle kept across updates and written to both arm bones, with an offset of 6.
     */
    public float currentAngle;
    /**
     * Angle of the last shot, measured from the firing muzzle bone to the target.
     */
    public float aimAngle;

    public GameEntity target;

    /**
     * Angle from the drone's position to the target, read by the next update as the target angle.
     */
    public float attackAngle;

    public Vector22 tempPoint;

    /**
     * Created on the first shot and reused afterwards for its bullet name and texture.
     */
    public MachineGun shotData;

    public final ImpactVfxType impactEffect;
    public ImpactVfxType explosionEffect;

    public MachineGunDrone(ChildEntity e, float x, float y){
        super(e, 86,x,y);

        // Sets both ammo and maxAmmo from formula index 1; formula index 0 below supplies damage.
        setShots(Integer.parseInt(LevelFormulas.getValue(1, "machineGunDrone")));
        callDelayedUpdateEvery(30);

        damage=Float.parseFloat(LevelFormulas.getValue(0, "machineGunDrone"));

        // Must run before the initial onStateChanged, which passes standloop.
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
        explosionEffect = ImpactVfxType.parseWithType("energyBall_impact75", 2);
    }

    /**
     * Returns the new drone, or null when the player already had one and it was refreshed instead.
     */
    public static Drone spawn(ChildEntity playerChild) {
        // the player already owns this drone: refresh it instead of adding another
        if (playerChild.hasDrone(86)) {
            playerChild.refreshDrone(86);
            return null;
        }

        MachineGunDrone player_machineGunDrone = new MachineGunDrone(playerChild, playerChild.position.x, playerChild.position.y);
        addToWorld(playerChild, player_machineGunDrone, "MachineGunDrone" + player_machineGunDrone.UID);

        return player_machineGunDrone;
    }

    public static void unloadConfig() {
        config = null;
    }

    public static void loadConfig() {
        config = new ConfigFile("Configs/GameObjects/Player/Drone/MachineGunDrone" + ".csv");
    }


    private void loadAnimations() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.deallocate();
        }
        config = null;
    }

    @Override
    public void playIdle() {
        animation.onStateChanged(GameConstants.DroneStateIds.machineGunDroneFlyId, true, -1);
    }

    @Override
    public void playStand() {
        animation.onStateChanged(GameConstants.DroneStateIds.machineGunDroneFlyId, true, standloop);
    }

    @Override
    public void createAnimation() {
        GameAssets.loadMachineGunDroneSkeletons();
        animation = new SkeletonEntity(this, GameAssets.machineGunDroneSkeleton,true);
    }

    /**
     * Sets the current and the maximum ammo to the same value.
     */
    public void setShots(int shots) {
        this.ammo = shots;
        maxAmmo = shots;
    }

    public final void fireFromBone(Bone bone) {
        // With no target, the call returns before anything is spawned and no ammo is spent.
        if (target == null) return;



        float x = bone.getWorldX();
        float y = bone.getWorldY();

        // Aims from this muzzle's world position, so the two bones give slightly different angles.
        aimAngle = MathHelper.directionAngle(x, y, target.position.x, target.position.y);

        float directionX = MathHelper.cosDegrees(aimAngle);
        // The Y component is negated, so an aimAngle of 90 gives the direction (0, -1).
        float directionY = -MathHelper.sinDegrees(aimAngle);

        // MachineGun.create returns a base type that is cast here; it runs only once per drone.
        if(shotData == null){
            shotData = (MachineGun) MachineGun.create(owner);
        }

        // movement is shared state overwritten on every shot, so all these fields must be set
        // before spawn is called.
        movement.sprite = impactEffect;
        movement.name = shotData.bulletData.name;
        movement.frameCount=GameConstants.BulletEffectIds.playerMgDroneId;
        movement.textureName = shotData.bulletData.textureName;
        // The sprite rotation is the aim flipped by 180, so an aim of 30 gives -150. Scale follows
        // the drone, and draw order sits one above the drone's.
        movement.setTransform(x, y, directionX, directionY, 1f * getScaleX(), 1f * getScaleY(), aimAngle - 180, damage, false, drawOrder + 1);


        // The drone is recorded as the bullet's body, marking where it came from.
        movement.body = this;
        Bullet bullet = PlayerMachineGunBullet.spawn(movement);
        if (bullet != null) {
            // spawn may return null, so the flag is set only on a bullet that was actually
            // created.
            bullet.impactHandled = true;
        }

        // Ammo drops only for a spawned bullet: with 1 ammo, a shot leaves 0, and the next update
        // switches to destroyed.
        if (bullet != null && !Logger.infiniteAmmo) ammo--;
    }

    /**
     * Re-entrancy guard for _deallocateClass.
     */
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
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

        if (tempPoint != null)
            tempPoint.deallocate();
        tempPoint = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int eventId, float time, String stringValue) {
        // Events 60 and 70 arm and then detonate the explosion, event 10 fires from shoot2, and
        // event 9 fires from shoot1.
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
        // This state machine uses destroyedId and has no ammo branch, so the move to destroyed
        // comes from update.
        if (completedStateName == GameConstants.DroneStateIds.destroyedId) {
            setRemove(true);
            owner.removeDrone(this);
        } else if (completedStateName == GameConstants.DroneStateIds.machineGunDroneFlyId) {
            // A new shoot pass starts only after a fly cycle completes, there is a target, and the
            // owner is alive.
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
        // Always returns true, so the drone updates even when it is off camera.
        return true;
    }

    @Override
    public void update() {

        // The starting value is the attackAngle stored on the previous update; the new measurement
        // below takes effect on the next one.
        float targetAngle = attackAngle;
        if (ammo <= 0) {
            animation.onStateChanged(GameConstants.DroneStateIds.destroyedId, false, 1);
        } else if (target != null) {
            // Measures from the drone's own position, unlike fireFromBone, which measures from a
            // muzzle bone.
            tempPoint.copyFrom(position);
            attackAngle = MathHelper.directionAngleBetween(tempPoint, target.position);
            faceTarget(target);
            if (facingDirection == -1) {
                // Mirrors the angle while the skeleton is flipped; for example, 30 becomes 150.
                targetAngle = 180 - targetAngle;
            }
        } else {
            animation.onStateChanged(GameConstants.DroneStateIds.machineGunDroneFlyId, false, standloop);
            faceOwner();
            // With no target, the arms ease back toward 0.
            targetAngle = 0;
        }

        if(explosion != null) {
            explosion.update();
        }
        // Easing works on the stored currentAngle rather than the bone's own rotation, so both
        // bones share one value.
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
}
