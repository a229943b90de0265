/*
 * Drives a configurable emitter that fires bullets, and optionally a laser, chain lightning,
 * targeted thunder or a tether effect, from a map-placed entity that can ride a parent, a Spine
 * bone, a path or the camera. Settings come from the entity's own map attributes, with a per-key
 * fallback to a shared CSV, and are parsed once into the bulletParams template and angle sequences
 * that every shot reuses and updates. Each update moves and rotates the emitter, advances
 * spawnTimer and calls fire, which spawns simultaneousBullets bullets through fireBullet. The
 * activation and delay timers start and stop spawnTimer to form bursts. Cinematic events, switch
 * events, attribute overrides and a chained spawner all act on the same timers and damage values.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.booster.BoosterManager;
import app.booster.SkeletonEnemy;
import app.bullet.CustomBullet;
import app.camera.Camera2;
import app.camera.CinematicUpdatable;
import app.credits.GameplayView;
import app.trail.Bullet;
import app.trail.EntityState;
import cinematic.Cinematic;
import collision.PolygonCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.sf2.TargetedThunder;
import com.taltavik.newgameproject.sf2.TetherPowerUp;
import com.taltavik.platform.Bitmap;
import debug.Logger;
import debug.Logger2;
import enemies.SpriteRenderer;
import laser.LaserBeam;
import util.GameUtils;
import app.collections.ObjectList;
import util.ObjectListIterator;
import util.PropertyMap;

import java.util.TreeSet;

public class BulletSpawner extends CombatEntity implements CinematicUpdatable{
    /**
     * Values for offsetXDirectionMode: forward wraps the X-offset cursor back to 0, while reverse
     * bounces it between the two ends; see advanceOffsetIndex.
     */
    public static int OFFSET_FORWARD = 1;
    public static int OFFSET_REVERSE = 2;
    /**
     * Shared CSV of default attribute values keyed by attribute name; loadConfigs loads it once,
     * and it is consulted whenever an entity attribute is missing.
     */
    public static ConfigFile bulletSpawnerConfig;
    /**
     * Fires the spawner each time it expires in update; its duration is the spawn interval, which
     * overrides, cinematics and switches can change.
     */
    public FrameTimer spawnTimer;
    public GameEntity attachedObject;
    /**
     * Template handed to CustomBullet.spawn for every bullet. fireBullet rewrites the per-shot
     * fields (angle, direction, offset, crit choice) on this one instance before each spawn, so
     * any field not rewritten keeps its value from the previous shot.
     */
    public EntityState bulletParams;
    /**
     * A maxNoOfBullets of -1 means no burst limit: shotCount is then never incremented, and fire
     * never ends the burst.
     */
    public int maxNoOfBullets, bulletAnimId, critAnimId, soundId,shootAnimId;
    /**
     * Counts bullets, not fire calls, in the current burst; activate resets it, and so does the
     * activation timer when it restarts spawning.
     */
    public int shotCount;
    public int simultaneousBullets;
    public float offsetXGap, offsetXRange;
    public int offsetXBulletCount;
    /**
     * The delay timer starts spawning once after activate; the activation timer restarts spawning
     * after a burst has ended, which creates the pause between bursts.
     */
    public FrameTimer activationDelayTimer,activationTimer;
    public float critDmgOnlyProbability;
    /**
     * offsetXIndex walks over 0..offsetXBulletCount-1 by offsetXStep; facing becomes -1 when the
     * map scale is negative.
     */
    public int offsetXIndex,facing=1, offsetXStep;
    public int offsetXDirectionMode;
    public int boundsWidth, boundsHeight, bulletVariant, bulletTypeIndex;
    public boolean targetPlayer, targetNearestEnemy;
    /**
     * Set by fire and cleared by animationStateComplete; update copies the animated bone pose only
     * while it is true.
     */
    public boolean animationPlaying=true;
    public boolean playerBullets,forwardParentBone,useWorldRotation,rotateWithParentBone, spawnChainlightning,removeOnFinish, deallocated = false,followCamera, destroyBulletsOnDie,isProjectile;
    public ObjectList bullets;
    public VfxSpec defaultImpactVfx, critDmgImpactVfx, muzzleVfx;
    public ObjectList impactSounds;
    /**
     * The muzzle effect that currently holds the slot; fire creates a new one only while this is
     * null, and the VFX callbacks clear it, so a new muzzle effect waits until the previous one
     * reports an event or completes.
     */
    public GameEntity currentVfx;
    /**
     * angleRange supplies the firing angle for each bullet in order, and bulletSpeedRange supplies
     * the value stored in bulletParams.angle; both wrap around when they reach the end.
     */
    public AngleSequence angleRange, bulletSpeedRange;
    public Rect spawnList = new Rect();

    /**
     * Order matters: the static hit-box table and the CSV must exist before attributes are read,
     * and setupBounds must run before loadAttributes, which derives boundsWidth and boundsHeight
     * from left, right, top and bottom. deactivateAll looks for the same 353 passed to the base
     * here.
     */
    public BulletSpawner(MapObjectData mapData) {
        super(353, mapData);
        initStaticConfigs();
        loadConfigs();
        setupBounds(mapData);
        loadAttributes(mapData.attributes);

        // Each spawner wraps GameAssets.shootAnimsSkeleton in its own SkeletonEntity;
        // shootAnimBoneRef is the animated bone whose pose update copies onto the parent's
        // shootAnimBone.
        GameAssets.loadShootAnimsSkeleton();
        animationState=new SkeletonEntity(this,GameAssets.shootAnimsSkeleton);
        shootAnimBoneRef=animationState.nativeHandle.skeleton.findBone("shootAnimBone");
    }

    /**
     * Scans only the player's direct children, so spawners attached elsewhere are left alone. A
     * spawner whose spawnTimer is not running is skipped, and its activation and delay timers keep
     * running.
     */
    public static void deactivateAll(){
        ObjectList bullerSpawners=GameplayView.levelWorld.getPlayer().childrenList;
        if(bullerSpawners!=null){
            ObjectListIterator iterator = bullerSpawners.iterator();
            while (iterator.hasNext()) {
                GameEntity gameObject = (GameEntity) iterator.next();
                if(gameObject!=null && gameObject.ID==353){
                    BulletSpawner bulletSpawner=(BulletSpawner)
                            gameObject;
                    if(bulletSpawner.spawnTimer.isRunning()){
                        bulletSpawner.setActive(false);
                    }

                }
            }
        }
    }

    /**
     * Steers along pathWay, stores the steering result as velocity, then moves by that result
     * scaled by movementSpeed and deltaTime. update calls it before the parent-bone step, which
     * overrides the position when a bone is present.
     */
    private void updatePathMovement() {
        Vector22 directionToTravel = pathWay.steer(position, velocity, movementSpeed, pathType);
        velocity = directionToTravel;
        position.x += directionToTravel.x * movementSpeed * deltaTime;
        position.y += directionToTravel.y * movementSpeed * deltaTime;

    }

    /**
     * Nulling the table makes the next constructor rebuild both bulletHitBoxConfig and
     * bulletDamageOverrides, because initStaticConfigs fills them in one block.
     */
    public static void clearStaticCaches() {
        bulletHitBoxConfig = null;
    }

    /**
     * Every constructor calls this. The bullet pool call runs on each call, while the two CSV
     * files are read only while bulletSpawnerConfig is null.
     */
    public static void loadConfigs() {
        Bullet.createCustomBulletPool();
        if(bulletSpawnerConfig==null) {
            bulletSpawnerConfig=new ConfigFile("Configs/GameObjects/BulletSpawner.csv");
            bulletSpawnerImpactsConfig=new ConfigFile("Configs/GameObjects/BulletSpawnerImpacts.csv");
        }
    }

    /**
     * Disposes both CSVs and nulls them, so the next loadConfigs reads them again.
     */
    public static void _deallocateStatic(){
        if(bulletSpawnerConfig!=null) bulletSpawnerConfig.dispose();
        bulletSpawnerConfig=null;
        if (bulletSpawnerImpactsConfig != null) bulletSpawnerImpactsConfig.dispose();
        bulletSpawnerImpactsConfig = null;
    }

    /**
     * The entity attribute comes first and the CSV default second; a key absent from both passes
     * null to Float.parseFloat, which throws NullPointerException.
     */
    private float getFloatAttribute(String key) {
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, (String) bulletSpawnerConfig.entries.get(key)));
    }

    /**
     * Records the camera size and the camera-to-spawner offset only once, while the stored values
     * are still zero; update and updateCameraFollow then scale these offsets as the camera zooms.
     */
    private void initCameraReference(){
        if(camBaseHeight==0 ) {
            camBaseHeight = Camera2.getHeight();camOffsetY=Camera2.getY()-position.y;
        }
        if(camBaseWidth==0){
            camBaseWidth=Camera2.getWidth();camOffsetX=Camera2.getX()-position.x;
        }

    }

    /**
     * Builds one bullet from bulletParams. The angle is settled in steps, each able to override or
     * adjust the one before: own rotation, the next angleRange entry, aiming at the player, the
     * next angleOffsets entry added on, the nearest enemy within 2500 when targetNearestEnemy is
     * set, and finally 180 added for a left-facing parent of ID 435 or 100 when not aiming at the
     * player.
     */
    private void fireBullet() {
        // Each call advances the X-offset cursor, so the bullets of one fire call spread across
        // the offset row.
        float shootXOffset = getOffsetX(position.x);
        bulletParams.frameCount = bulletAnimId;
        bulletParams.sprite = defaultImpactVfx;
        bulletParams.muzzleVfx = muzzleVfx;
        bulletParams.frames = impactSounds;
        bulletParams.time = shootXOffset;
        bulletParams.startX = position.y;
        bulletParams.duration = drawOrder;
        // The parent bone is passed to the bullet only when forwardParentBoneToBullet was set.
        bulletParams.bone = forwardParentBone? parentBone:null;
        bulletParams.mirrored = rotateWithParentBone;
        float angle = rotation;
        if (angleRange != null) {
            angle = angleRange.nextAngle();
            angle += addSelfRotationToAngleRange?rotation:0;
        }
        if(targetPlayer){
            // A parent with ID 435 is cast to SkeletonEnemy. The negated world rotation of its
            // first rotateTargetBones entry supplies the aim, and the computed angle toward the
            // player is used only when that array is null.
            if(parent.ID==435) {
                if ((((SkeletonEnemy) parent).rotateTargetBones!=null)) {
                    angle=-((SkeletonEnemy)parent).rotateTargetBones[0].getWorldRotationX();
                } else {
                    angle = SpriteRenderer.computeAngle(shootXOffset, position.y,GameplayView.levelWorld.getPlayer());
                }
            } else {
                angle = SpriteRenderer.computeAngle(shootXOffset, position.y,GameplayView.levelWorld.getPlayer());
            }

        }
        if (angleOffsets != null) {
            float offset = angleOffsets.nextAngle();
            angle = angle + offset + (addSelfRotationToAngleRange?rotation:0);
        }
        // The search runs for every bullet, but its result is used only when targetNearestEnemy is
        // set; if no enemy is within 2500, the angle is left unchanged.
        GameEntity closestEnemy = GameScene.getInstance().findNearestEnemy(this.position,2500, null);
        if(targetNearestEnemy && closestEnemy !=null){
            angle = MathHelper.directionAngleBetween(position,closestEnemy.position);
        }
        if(parent.ID== 435 || parent.ID== 100){
            CombatEntity enemy=(CombatEntity)parent;
            // Example: an angle of 30 with the parent facing -1 becomes 210, mirroring the shot;
            // this step is skipped when targetPlayer is set.
            angle += !targetPlayer?( enemy.facingDirection == -1 ? 180f : 0f):0;
            bulletParams.dirty=true;
        }
        // The stored angle is shifted by 180, so an aim of 30 is stored as -150;
        // bulletParams.angle receives the next bulletSpeedRange value, not an angle.
        bulletParams.startY = angle-180;
        bulletParams.angle = bulletSpeedRange.nextAngle();
        // Only a parent with ID 435 sets a launch vector here; for other parents, width and height
        // keep whatever the previous shot left in the template.
        if(isProjectile) {
            if(parent.ID==435) {
                // projectiles are launched at a fixed 45 degree angle
                if(((SkeletonEnemy)parent).stateMachine.currentState.priority==23){
                    velocity.x=GeometryUtils.cosDegrees(45);
                    velocity.y=-GeometryUtils.sinDegrees(45);
                    velocity.x*=20;
                    velocity.y*=20;
                }else{
                    velocity.x=GeometryUtils.cosDegrees(45);
                    velocity.y=-GeometryUtils.sinDegrees(45);
                    velocity.x*=20;
                    velocity.y*=20;
                }

                // The vector has magnitude 20 along cos and negated sin of 45, with X multiplied
                // by facingDirection: facing 1 gives about (14.14, -14.14), and facing -1 gives
                // about (-14.14, -14.14).
                bulletParams.width=velocity.x*((SkeletonEnemy)parent).facingDirection;
                bulletParams.height=velocity.y;
            }
        }
        else {
            float Xdir;
            float Ydir;
            // The direction is the unit vector of the angle with Y negated: 0 gives (1, 0) and 90
            // gives (0, -1).
            Xdir= GeometryUtils.cosDegrees(angle);
            Ydir= -GeometryUtils.sinDegrees(angle);
            bulletParams.width = Xdir;
            bulletParams.height = Ydir;
        }
        // Crit roll per bullet: with critDmgOnlyProbability set to 0.25, roughly a quarter of the
        // bullets switch to critAnimId and critDmgImpactVfx.
        float probability = GameUtils.randomFloat(0, 1);
        bulletParams.flipped = probability < critDmgOnlyProbability;
        if (bulletParams.flipped) {
            bulletParams.frameCount = critAnimId;
            bulletParams.shadow = critDmgImpactVfx;
        }
        bulletParams.name = trailEffectName;
        bulletParams.bones = bones;
        bulletParams.bulletTypeIndex=bulletTypeIndex;
        bulletParams.bulletVariant=bulletVariant;
        bulletParams.customFlag = false;
        bulletParams.active = playerBullets;
        bulletParams.fadeOut=isProjectile;
        // spawn may return null, so every use below checks the bullet first.
        CustomBullet bullet= CustomBullet.spawn(bulletParams);

            if (playerBullets&&bullet!=null) {
                bullet.initAsPlayerBullet();

                // Player damage is bulletParams.radius, doubled when the double-damage booster is
                // purchased and multiplied by 10 under Logger.damageBoost; for example, 5 becomes
                // 10 and then 100.
                bullet.damage=bulletParams.radius*((BoosterManager.isPurchased(BoosterManager.doubleBulletDamageBooster))?2:1);
                if(Logger.damageBoost){
                    bullet.damage*=10;
                }
            }
        // spawnedBullets exists only when a chain or speed-change schedule was configured; it
        // collects the bullets that those later steps in update act on.
        if (bullet!=null&&spawnedBullets != null) {
            spawnedBullets.add(bullet);
        }
        // With a limit, every bullet counts, so simultaneousBullets 3 and maxNoOfBullets 6 end the
        // burst after two fire calls.
        if (maxNoOfBullets != -1) shotCount++;
    }

    /**
     * Keeps the laser's endpoints and collision quad in line with the spawner. While
     * ActiveFlagBase.active is set, the laser is only disabled, and its geometry stays as it was.
     */
    private void updateLaser() {
        if(laser==null) return;
        if(ActiveFlagBase.active){
            laser.disabled=true;
            return;
        }else{
            laser.disabled=false;
        }
        // The end point lies laserLength along the spawner's rotation; for a parent with ID 100,
        // the end Y is instead set to Camera2.getEdgeY(), and the rotated X is kept.
        float LaserEndX=GeometryUtils.rotateOffsetX(position.x,position.y,laserLength+position.x,position.y,rotation);
        float LaserEndY=GeometryUtils.rotateOffsetY(position.x,position.y,laserLength+position.x,position.y,rotation);
        if(parent.ID==100){
            LaserEndY=Camera2.getEdgeY();
        }
        // The drawn start is offset by 10 on Y, while the collider below starts exactly at the
        // spawner position.
        laser.startPoint.x= position.x;laser.startPoint.y=position.y+10;laser.endPoint.x=LaserEndX; laser.endPoint.y=LaserEndY;
        // Half-width of the collision quad: a quarter of the laser animation height times the map
        // Y scale, truncated to int; for example, a height of 80 and a scale of 1 give 20.
        int width=(int) (laser.animation.getHeight()*entityMapInfo.scale[1])/4;
        // atan of the slope gives the beam direction. The vector (x, -y) built from it has length
        // width and is perpendicular to the beam, so the vertices below offset both ends of the
        // segment by plus or minus that vector.
        float angle=GeometryUtils.atanDegrees((position.y-LaserEndY)/(position.x-LaserEndX));
        float x= GeometryUtils.sinDegrees(angle)*width;
        float y= width* GeometryUtils.cosDegrees(angle);
        float dx=LaserEndX-position.x;
        float dy=LaserEndY-position.y;
        // collision quad relative to the spawner position
        PolygonCollider polygon=laser.collision.polygon;
        Vector22[] vertices=polygon.vertices;
        vertices[0].x=0-x;vertices[0].y=y+0;
        vertices[1].x=x+0;vertices[1].y=0-y;
        vertices[2].x=dx+x;vertices[2].y=dy-y;
        vertices[3].x=dx-x;vertices[3].y=dy+y;
        polygon.position[0]=position.x;polygon.position[1]=position.y;
        // Recomputes the laser's bounds so they follow the new endpoints.
        laser.updateObjectBounds();
    }

    public final void setTrailEffect(String data) {
    }

    /**
     * The source spawner calls this from update after moving this spawner to each tracked bullet's
     * position, so each call fires from that bullet.
     */
    public void fireFromChain(String chainToActivate) {
        fire();
    }

    /**
     * Starts a new burst: the shot count is cleared and the delay timer restarted. spawnTimer
     * itself starts only when that delay timer ticks in update after a paint.
     */
    public void activate() {
        shotCount = 0;
        activationDelayTimer.restart();
    }

    /**
     * Applies each map's key-value pairs in list order through modifyAttribute, so for the same
     * key a later map's plain value wins.
     */
    public void applyOverrides(ObjectList overrides) {
        for (int j = 0; j < overrides.size(); j++) {
            PropertyMap p = (PropertyMap) overrides.get(j);
            for (Object s2 : p.keys()) {
                String s = (String) s2;
                modifyAttribute(s,(String) p.get(s));
            }
        }
        Logger.log("Done..");
    }

    /**
     * Splits damagePerSecond across bullets: per-bullet damage is damagePerSecond times the second
     * argument divided by simultaneousBullets, for example 30 × 0.5 / 3 = 5. onCreatedAllObjects
     * passes the spawn interval as that argument. With skipSimBullet set, a zero argument or a
     * zero bullet count is treated as 1 instead of leading to the fallback branch.
     */
    public final void setDamage(boolean skipSimBullet ,float f) {
        float bulletDamage;
        int s = simultaneousBullets;
        if (skipSimBullet) {
            if(f==0){
                f=1;
            }
            if(s==0)  s = 1;
        }
        if (f != 0 && s != 0 && damagePerSecond > 0) {
            bulletDamage = (damagePerSecond * f) / s;
            // The result becomes both the bullet damage (radius) and the field first loaded from
            // bulletHP (alpha). It is also written back to the attributes, so later reads of
            // bulletDamage see it.
            bulletParams.radius = bulletDamage;
            bulletParams.alpha=bulletDamage;
            entityMapInfo.attributes.put("bulletDamage",""+bulletDamage);
            // The chained spawner gets a per-second rate of bulletDamage divided by the argument,
            // so with the same argument and one bullet it matches this per-bullet damage: 5 / 0.5
            // = 10 per second, then 10 × 0.5 / 1 = 5.
            if (chainedSpawner!=null) {
                chainedSpawner.setDamagePerSecond(bulletDamage * (1f/f));
                chainedSpawner.setDamage(true, f);
            }
        } else {
            // Without a usable split, a laser gets one sixtieth of damagePerSecond; for example,
            // 60 becomes 1.
            if(laser!=null){
                laser.damage=damagePerSecond/60;
            }
            else {

                if(damagePerSecond==0 && !namespace.equals("")){
                    Logger.log("no DPS assigned!!");
                }
                Logger.log("");
            }

        }
    }

    /**
     * Returns the value as text for modifyAttribute. For scale the floor is 0.1, so 0.05 becomes
     * "0.1". For spawnInterval, the bounds passed are the smaller of the current duration and 0.1,
     * and the current duration itself. Any other attribute passes through unchanged.
     */
    public final String clampAttribute(String attribute, float t) {
        switch (attribute) {
            case "spawnInterval":
                float min = Math.min(spawnTimer.getDurationSeconds(), .1f);
                float max = spawnTimer.getDurationSeconds();
                t = GeometryUtils.clamp(min, max, t);
                break;
            case "scale":
                t = Math.max(.1f, t);
                break;
            default:
        }
        return t + "";
    }

    /**
     * Spreads count fixed angles evenly, starting one step past 0: a count of 4 gives 90, 180, 270
     * and 360. The step uses integer division, so a count of 7 gives steps of 51 ending at 357,
     * and a count of 0 throws ArithmeticException.
     */
    public final AngleSequence createCircleAngles(int count) {
        AngleSequence angleValues = new AngleSequence();
        int angle = 360 / count;
        int total = angle;
        for (int i = 0; i < count; i++) {
            FixedAngle a = new FixedAngle(total);
            angleValues.addAngle(a);
            total += angle;
        }
        return angleValues;
    }

    /**
     * Both branches stop the delay and spawn timers, so firing halts at once either way. true
     * restarts the activation timer, which restarts spawning when it ticks; false stops it, so
     * nothing resumes until activate is called.
     */
    public void setActive(boolean active) {
        if(active){
            activationTimer.restart();
        }
        else {
            activationTimer.stop();
        }

        activationDelayTimer.stop();

        spawnTimer.stop();
    }

    /**
     * Clears this spawner's own list, then sends event 611 with this spawner to every bullet in
     * the scene's enemy bullet list, leaving the reaction to CustomBullet.onExternalEvent.
     */
    public final void destroyBullets() {
        killBulletsOnDie=true;
        bullets.clear();
        ObjectList bullets= GameScene.getInstance().getEnemyBullets();
        for (int i = 0; i < bullets.size(); i++) {
            CustomBullet bullet = (CustomBullet) bullets.get(i);
            bullet.onExternalEvent(611, this);
        }
    }

    /**
     * Runs once all map objects exist, so the chained spawner can be looked up by name. It then
     * parses the speed and angular-speed schedules, creates the optional laser, targeted thunder
     * and tether, and splits damage by the spawn interval.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String chainToActivate = getStringAttribute("bulletSpawnerToActivate");
        // The format is time-name, for example "0.5-spawnerB": chainTimer gets 0.5, and the target
        // is looked up as spawnerB plus this namespace, first in the entity map and then in the
        // level map. A name of null disables chaining.
        String[] params = GeometryUtils.splitString(chainToActivate, "-");
        if (!params[1].equals("null")) {
            spawnedBullets = new ObjectList();
            float t = Float.parseFloat(params[0]);
            chainTimer = new FrameTimer(t);
            chainedSpawner = ((BulletSpawner) GameScene.entityMap.get(params[1]+namespace));
            if(chainedSpawner==null){
                chainedSpawner = ((BulletSpawner) GameScene.levelEntityMap.get(params[1]+namespace));
            }
        }
        String changeSpeedValue = getStringAttribute("changeSpeed");
        // The format is comma-separated time|factor pairs, with '-' accepted when no '|' is
        // present; the times are gaps and are summed into cumulative keys. For example,
        // "1|2,0.5|0.5" gives keys 1 and 1.5 with factors 2 and 0.5. A pair whose factor is null
        // is skipped without adding its gap.
        if (changeSpeedValue != null) {
            speedChanges = new PropertyMap();
            speedChangeTimes = new TreeSet();
            spawnedBullets = new ObjectList();
            String[] values = GeometryUtils.splitString(changeSpeedValue, ",");
            float elapsedTime = 0;
            for (int j = 0; j < values.length; j++) {
                String v = values[j];
                String[] values2 = GeometryUtils.splitString(v, "\\|");
                if (values2.length == 1) {
                    values2 = GeometryUtils.splitString(v, "-");
                }
                if (!values2[1].equals("null")) {
                    float time = Float.parseFloat(values2[0]);
                    elapsedTime+=time;
                    float value = Float.parseFloat(values2[1]);
                    speedChangeTimes.add(elapsedTime);
                    speedChanges.put(elapsedTime, value);
                }
            }
            // The earliest key becomes the first timer duration and is removed, so the set holds
            // only later steps; update takes the next key each time the timer ticks.
            if (speedChangeTimes.size() > 0) {
                speedChangeTimer = new FrameTimer((Float) speedChangeTimes.first());
                speedChangeTimes.remove(speedChangeTimes.first());
            }
        }

        // Same format and accumulation as changeSpeed, but the values replace angularVelocity
        // instead of scaling bullet speed, and spawnedBullets is not created here.
        String changeAngularSpeedValue = getStringAttribute("changeAngularSpeed");
        if (changeAngularSpeedValue != null) {
            angularSpeedChanges = new PropertyMap();
            angularSpeedTimes = new TreeSet();
            String[] values = GeometryUtils.splitString(changeAngularSpeedValue, ",");
            float elapsedTime = 0;
            for (int j = 0; j < values.length; j++) {
                String v = values[j];
                String[] values2 = GeometryUtils.splitString(v, "\\|");
                if (values2.length == 1) {
                    values2 = GeometryUtils.splitString(v, "-");
                }
                if (!values2[1].equals("null")) {
                    float time = Float.parseFloat(values2[0]);
                    elapsedTime += time;
                    float value = Float.parseFloat(values2[1]);
                    angularSpeedTimes.add(elapsedTime);
                    angularSpeedChanges.put(elapsedTime, value);
                }
            }
            if (angularSpeedTimes.size() > 0) {
                angularSpeedChangeTimer = new FrameTimer((Float) angularSpeedTimes.first());
                angularSpeedTimes.remove(angularSpeedTimes.first());
            }
        }

        boolean spawnLaser = Boolean.parseBoolean(getStringAttribute("spawnLaser"));

        String laserAnticipation=getStringAttribute("laserAnticipation");
        if (spawnLaser) {
            // The laser counts as a player weapon when the parent has ID 100, whatever
            // playerBullets says.
            boolean playerBullet = parent.ID==100?true:playerBullets;
            laser = new LaserBeam(77, entityMapInfo, damage, playerBullet, GameUtils.getAnimationIndex(bulletAnimId),laserAnticipation,defaultImpactVfx);
            laser.startPoint = new Vector22(position.x,position.y);
            laser.endPoint = new Vector22(position.x,position.y);
            GameScene.getInstance().addEntity(laser);
            laser.setVisible(true);
            // Overrides the 800 default with the configured integer length.
            laserLength = Integer.parseInt(getStringAttribute("laserLenght"));
        }
        // These values are parsed even when the feature is off, so the CSV must supply numeric
        // defaults for them, or parsing throws.
        boolean spawnTargetedThunder=Boolean.parseBoolean(getStringAttribute("spawnTargetedThunder"));
        int targetedThunderRadius=Integer.parseInt(getStringAttribute("targetedThunderRadius"));
        int targetedThunderDamage=Integer.parseInt(getStringAttribute("targetedThunderDamage"));
        String targetedThunderAnim=getStringAttribute("targetedThunderAnim");
        String targetedThunderImpact=getStringAttribute("targetedThunderImpact");
        float targetedThunderCooldown=getFloatAttribute("targetedThunderCooldown");

        if(spawnTargetedThunder){
           targetedThunder=new TargetedThunder(targetedThunderRadius,targetedThunderDamage, TargetedThunder.types.valueOf(getStringAttribute("targetedThunderType")),targetedThunderAnim,targetedThunderImpact, targetedThunderCooldown);
        }


        boolean spawnTetherPowerUp =Boolean.parseBoolean(getStringAttribute("spawnTetherPowerUp"));
        int tetherTargetRadius=Integer.parseInt(getStringAttribute("tetherTargetRadius"));
        int tetherDamagePerSecond=Integer.parseInt(getStringAttribute("tetherDamagePerSecond"));
        String tetherAnim=getStringAttribute("tetherAnim");
        String tetherBulletAnim=getStringAttribute("tetherBulletAnim");
        float tetherCooldown=getFloatAttribute("tetherCooldown");
        float tetherAttackDuration=getFloatAttribute("tetherAttackDuration");

        if(spawnTetherPowerUp){
            tetherPowerUp =new TetherPowerUp(this,tetherTargetRadius,tetherDamagePerSecond,tetherAnim,tetherBulletAnim, TetherPowerUp.types.valueOf(getStringAttribute("tetherPowerUpType")), tetherCooldown, tetherAttackDuration);
            GameScene.getInstance().addEntity(tetherPowerUp);
        }
        // Passes the spawn interval as the damage-split argument; see setDamage.
        setDamage(false, spawnTimer.getDurationSeconds());
        if (parent != null) {
            // Marks the parent when this spawner aims at the player.
            if (targetPlayer) {
                parent.spawnerTargettingPlayer = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Bullets are recalled before the base teardown only when destroyBulletsOnDie is set.
        if (destroyBulletsOnDie) {
            destroyBullets();
        }
        super.onDestroy();
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        animationPlaying=false;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Marks the spawner global on every check, before delegating to the base check.
        isGlobalEntity = true;
        return super.shouldUpdateObject(rect);
    }

    /**
     * Goes straight to the base removal and bypasses the delayed-removal branch of setRemove;
     * update uses this once the tracked bullets are done.
     */
    public void removeSelf(boolean removeChildObjects) {
        super.setRemove(removeChildObjects);
    }
    @Override
    public void setRemove(boolean remove) {
        if (laser != null) laser.setRemove(remove);
        if (lightning != null) lightning.clearBolts();
        if (spawnedBullets != null && spawnedBullets.size() != 0) {
            if (speedChangeTimer != null || chainTimer!=null) {
                Logger.log("Delayed removal...");
                spawnTimer.stop();
                activationDelayTimer.stop();
                activationTimer.stop();
                delayedRemoval = true;
                if (destroyBulletsOnDie) killBulletsOnDie = true;
                return;
            }

        }
        super.setRemove(remove);
    }

    /**
     * Returns x moved to the current slot of an evenly spaced row centred on x, then advances the
     * cursor. Example: a gap of 20 with 3 bullets gives a range of 40, so the slots are x-20, x
     * and x+20. A range of 0, as with a single bullet, returns x untouched without moving the
     * cursor or dividing by zero.
     */
    public final float getOffsetX(float x) {
        if (offsetXRange == 0) return x;
        int i = offsetXIndex;
        float gap = offsetXRange / (offsetXBulletCount - 1);
        float offset = (i * gap);
        x = x - offsetXRange / 2 + offset;
        offsetXIndex += offsetXStep;
        advanceOffsetIndex();
        return x;
    }

    /**
     * With three slots, forward mode yields 0, 1, 2, 0, 1, 2. Reverse mode yields 0, 1, 2, 2, 1,
     * 0, 0, 1, so each end slot is used twice in a row, because the cursor is clamped back onto
     * it.
     */
    public final void advanceOffsetIndex() {
        if (offsetXDirectionMode == OFFSET_FORWARD) {
            if (offsetXIndex == offsetXBulletCount) {
                offsetXIndex = 0;
            }
        } else {
            // reverse mode bounces between the first and the last offset
            if (offsetXIndex == -1) {
                offsetXStep = 1;
                offsetXIndex = 0;
            } else if (offsetXIndex == offsetXBulletCount) {
                offsetXStep = -1;
                offsetXIndex = offsetXBulletCount - 1;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
        painted=true;
        if (spawnChainlightning) {
            lightning.paintBolts(polyBatch, cameraPosition);
        }
        if (Logger.showBounds) {
            drawBounds(polyBatch, cameraPosition);
            Bitmap.drawPixelRect(polyBatch, position.x - cameraPosition.x - 25, position.y - cameraPosition.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawPixelRect(polyBatch, position.x - cameraPosition.x - 3, position.y - cameraPosition.y - 3, 6, 6, 255, 0, 255, 255);
            if (pathWay != null) pathWay.drawPath(polyBatch, cameraPosition);
            drawAimLine(polyBatch,cameraPosition);
            if(!namespace.equals("")){
                Bitmap.drawTextAt(polyBatch,namespace+"",position.x,position.y,cameraPosition);
            }
        }
        if(targetedThunder!=null){
            targetedThunder.paint(polyBatch,cameraPosition);
        }
    }

    /**
     * Draws a 100-unit line from the spawner along its current rotation.
     */
    public final void drawAimLine(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
        float LaserEndX=GeometryUtils.rotateOffsetX(position.x,position.y,100+position.x,position.y,rotation);
        float LaserEndY=GeometryUtils.rotateOffsetY(position.x,position.y,100+position.x,position.y,rotation);
        Bitmap.drawLineTo(polyBatch,position.x,position.y,LaserEndX,LaserEndY,2,255,0,255,255,cameraPosition);
    }

    /**
     * Reads the attribute again on each call rather than checking whether laser exists.
     */
    public boolean spawnsLaser() {
        return Boolean.parseBoolean(getStringAttribute("spawnLaser"));
    }

    /**
     * Matches by UID, so only the effect currently holding the muzzle slot releases it and lets
     * fire create the next one; any other effect is ignored.
     */
    public final void clearVfxReference(GameEntity vfx) {
        if(currentVfx!=null && vfx.UID==currentVfx.UID){
            currentVfx = null;
        }
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX vfx, int trackIndex, float time, String event) {
       clearVfxReference(vfx);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int loopCount) {
        clearVfxReference(vfx);
    }


    @Override
    public void onVFXEvent(VFX vfx, int trackIndex, float time, String event) {
        clearVfxReference(vfx);
    }

    @Override
    public void onFireVFXEvent(FireVFX vfx, int trackIndex, float time, String event) {
        clearVfxReference(vfx);
    }

    @Override
    public void onSpriteVFXComplete(SpriteVFX vfx, int loopCount) {
        clearVfxReference(vfx);
    }

    @Override
    public void onVFXComplete(VFX vfx, int loopCount) {
        clearVfxReference(vfx);
    }

    @Override
    public void onFireVFXComplete(FireVFX vfx, int loopCount) {
        clearVfxReference(vfx);
    }

    /**
     * Handles plain values and relative values written with '*'. For example, "*0.5" on an integer
     * attribute of 10 gives 10 + 5 = 15, with the product truncated to int. A value that is not an
     * integer falls back to getScaledValue, so scale 2 becomes 3. The result passes through
     * clampAttribute. Only bulletDamage, bulletHitBoxReduction and spawnInterval take effect;
     * other keys are accepted and ignored.
     */
    public void modifyAttribute(String attribute, String value) {
        // Stays 0 for plain values, so the laser, tether and thunder damage below change only for
        // '*' values.
        float multiply=0;
        if (!bulletSpawnerConfig.entries.containsKey(attribute)) {
            Logger2.showWarning("Trying to modify attribute which does not exist " + attribute + " For entity " + name, 5000);
        }
        if (value.contains("*")) {
            value = value.replace("*", "");
            multiply = Float.parseFloat(value);
            try {
                int att1 = Integer.parseInt(getAttributeText(attribute));
                att1 = att1 + (int) (att1 * Float.parseFloat(value));
                value = clampAttribute(attribute, att1);
            } catch (Exception e) {
                try {
                    float scaledValue = getScaledValue(attribute);
                    scaledValue = scaledValue + Float.parseFloat(value) * scaledValue;
                    value = clampAttribute(attribute, scaledValue);
                } catch (Exception exception) {
                    Logger2.showWarning("Trying to multiply non numeric value " + value + " for attribute " + attribute + " For entity " + name, 5000);
                }
            }
        }
        switch (attribute) {
            // Bullet damage is set directly from the final value, while the laser, tether and
            // thunder damage are scaled by the raw factor: "*0.5" raises each of them by half.
            case "bulletDamage":
                float t=Float.parseFloat(value);
                bulletParams.radius=t;
                if(laser!=null){
                    laser.damage+=laser.damage*multiply;
                }
                if(tetherPowerUp !=null){
                    tetherPowerUp.damage+=tetherPowerUp.damage*multiply;
                }
                if(targetedThunder!=null){
                    targetedThunder.damage+=multiply*targetedThunder.damage;
                }
                break;
            case "bulletHitBoxReduction":
                bulletHitBoxReduction=Float.parseFloat(value);
                break;
            case "spawnInterval":
                spawnTimer.resetWithDuration(Float.parseFloat(value));
                break;
        }
    }

    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(event, params, cinematic);
        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            setActive(false);
        } else if (event.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.resetWithDuration(Float.parseFloat(params[1]));
        } else if (event.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = Boolean.parseBoolean(params[1]);
        } else if (event.equalsIgnoreCase("followCamera")) {
            followCamera = params[0].equals("true");
        } else if (event.equalsIgnoreCase("destroyAllBullets")) {
            destroyBullets();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 mySwitch, String key, String value) {
        if(key.equalsIgnoreCase("followCamera")){
            followCamera=value.equals("true");
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 mySwitch, String key, float value) {
        if (key.equals("angularVelocity")) {
            angularVelocity = value;
        } else if (key.equalsIgnoreCase("activate")) {
            if (value == 1) {
                activate();
            } else {
                setActive(false);
            }
        }
        if (key.equalsIgnoreCase("activationTimer")) {
            if(value!=1 && activationTimer!=null){
                boolean restart = activationTimer.isRunning();
                activationTimer.resetWithDuration(value);
                if(restart){
                    activationTimer.restart();
                }
            }
        }
        if (key.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.resetWithDuration(value);
        } else if (key.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = value == 1;
        } else if (key.equalsIgnoreCase("destroyAllBullets")) {
            destroyBullets();
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void _deallocateClass() {
        if(deallocated) return;
        deallocated = true;
        if(spawnTimer!=null) spawnTimer.dispose();
        spawnTimer = null;
        if(attachedObject!=null){
            attachedObject._deallocateClass();
        }
        attachedObject = null;
        if(spawnList!=null) spawnList.dispose();
        spawnList = null;
        if(animationState!=null){
            animationState.init();
        }
        animationState=null;
        super._deallocateClass();
        deallocated = false;

    }

    @Override
    public boolean onCollision(CombatEntity gameEntity) {
        return false;
    }

    /**
     * Reads each spawner setting through getStringAttribute or getFloatAttribute, so every key
     * falls back to the CSV, and numeric keys must resolve to parseable text. followCamera, speed
     * and namespace are read from the entity map only, each with its own default.
     */
    public final void loadAttributes(PropertyMap attributes) {
        boolean followCamera = Boolean.parseBoolean((String) attributes.getOrDefault("followCamera", "false"));
        this.followCamera=followCamera;
        if(followCamera){
           Camera2.follow(this);
        }

        spawnTimer = new FrameTimer(getFloatAttribute("spawnInterval"));
        activationDelayTimer=new FrameTimer(getFloatAttribute("activationDelayTimer"));
        activationTimer=new FrameTimer(getFloatAttribute("activationTimer"));
        movementSpeed = Float.parseFloat((String) attributes.getOrDefault("speed", "2"));
        maxNoOfBullets = Integer.parseInt(getStringAttribute("maxNoOfBullets"));
        removeOnFinish = Boolean.parseBoolean(getStringAttribute("removeOnFinish"));
        rotateWithParent = !Boolean.parseBoolean(getStringAttribute("dontRotateWithParent"));
        targetPlayer = Boolean.parseBoolean(getStringAttribute("targetPlayer"));
        targetNearestEnemy = Boolean.parseBoolean(getStringAttribute("targetNearestEnemy"));
        rotateWithParentBone = !Boolean.parseBoolean(getStringAttribute("dontRotateWithParentBone"));
        forwardParentBone = Boolean.parseBoolean(getStringAttribute("forwardParentBoneToBullet"));
        addSelfRotationToAngleRange = Boolean.parseBoolean(getStringAttribute("addSelfRotationToAngleRange"));
        destroyBulletsOnDie = Boolean.parseBoolean(getStringAttribute("destroyBulletsOnDie"));
        useWorldRotation = Boolean.parseBoolean(getStringAttribute("useWorldRotation"));
        rotationBoneOffset = Integer.parseInt(getStringAttribute("rotationBoneOffset"));
        simultaneousBullets = Integer.parseInt(getStringAttribute("simultaneousBullets"));
        critDmgOnlyProbability = getFloatAttribute("critDmgOnlyProbability");
        playerBullets = Boolean.parseBoolean(getStringAttribute("playerBullets"));
        offsetXBulletCount = Integer.parseInt(getStringAttribute("offsetXNoOfBullets"));
        offsetXGap = getFloatAttribute("offsetXGap");
        String trailEffect = getStringAttribute("trailEffect");
        setTrailEffect(trailEffect);
        spawnChainlightning = Boolean.parseBoolean(getStringAttribute("spawnChainlightning"));
        lightningAnim = getStringAttribute("lightningAnim");
        lightningImpact = getStringAttribute("lightningImpact");
        lightningBoltTime = Float.parseFloat(getStringAttribute("lightningBoltTime"));
        nextBoltTime = Float.parseFloat(getStringAttribute("nextBoltTime"));
        maxBounces=Integer.parseInt(getStringAttribute("maxBounces"));
        isProjectile=Boolean.parseBoolean(getStringAttribute("isProjectile"));

        if(spawnChainlightning) lightning=new LightningChain(lightningAnim,lightningImpact,lightningBoltTime,nextBoltTime,maxBounces);
        String directionData = getStringAttribute("offsetXDirectionChange");
        // Any value other than "reverse" selects forward mode; both modes start stepping by +1.
        if(directionData.equals("reverse")){
            offsetXDirectionMode=OFFSET_REVERSE;
            offsetXStep=1;
        }else{
            offsetXDirectionMode=OFFSET_FORWARD;
            offsetXStep=1;
        }
        // The row spans gap × (count - 1): a gap of 20 with 4 bullets gives 60. With a count of 1
        // the span is 0, which getOffsetX treats as no offset.
        if (offsetXBulletCount > 0) {
            offsetXRange = offsetXGap * (offsetXBulletCount - 1);
            offsetXIndex = 0;
        }
        shotCount = 0;
        soundId = -1;
        // A null path leaves soundId at -1, which tells fire to skip the sound.
        String soundPath = getStringAttribute("soundPath");
        if (soundPath != null) {
            int soundId = GameUtils.getId(soundPath);
            SoundManager.registerEffect(soundId, soundPath);
            this.soundId = soundId;
        }
        // updateObjectBounds later recentres a box of this size on the position.
        boundsWidth = (int) (right - left);
        boundsHeight = (int) (bottom - top);
        setupBulletParams();
        // Player spawners start with no delay and are not auto-activated by the activate
        // attribute.
        if(playerBullets) activationDelayTimer.resetWithDuration(0);
        if (getStringAttribute("activate").equalsIgnoreCase("true")&&!playerBullets) {
            activate();
        }
        bullets = new ObjectList();
        angularVelocity = Float.parseFloat(getStringAttribute("angularVelocity"));
        String namespace=(String) entityMapInfo.attributes.get("namespace");
        if(namespace!=null) {
            this.namespace = namespace;
        }
        shootAnimId=GameUtils.getId(getStringAttribute("shootAnimToSet"));

    }

    /**
     * A negative X or Y map scale sets facing to -1 and swaps which bound becomes left and which
     * becomes right; top and bottom are never swapped.
     */
    public final void setupBounds(MapObjectData mapData) {
        if(mapData.scale[0]<0 || mapData.scale[1]<0){
            facing=-1;
        }
        if(facing==-1) {
            left = position.x + mapData.bounds[2];
            right = position.x + (mapData.bounds[0]);
        }else {
            left = position.x + mapData.bounds[0];
            right = position.x + (mapData.bounds[2]);
        }
        bottom = position.y + (mapData.bounds[3]);
        top = position.y + (mapData.bounds[1]);
    }

    /**
     * Fills the bulletParams template once per spawner from the attributes and the impacts CSV.
     * Random choices made here, such as picking one of several '-'-separated impact effects, stay
     * fixed for this spawner's lifetime rather than being made per bullet.
     */
    public final void setupBulletParams() {
        bulletParams = new EntityState();
        bulletParams.additive=Boolean.parseBoolean(getStringAttribute("isAdditiveAnim"));
        bulletParams.endX = getScaleX();
		bulletParams.endY = getScaleY();
		float Xdir;
		float Ydir;
		// The initial direction follows the spawner's starting rotation; fireBullet replaces it on
		// each shot.
		Xdir= GeometryUtils.cosDegrees(rotation);
		Ydir= -GeometryUtils.sinDegrees(rotation);
		bulletParams.width = Xdir;
        bulletParams.height = Ydir;
        bulletParams.body=this;
        bulletParams.hidden = Boolean.parseBoolean(getStringAttribute("camShake"));
        // Parsed unconditionally, with the CSV as fallback; angleRange and angleOffsets exist only
        // when the entity defines them.
        bulletSpeedRange = parseAngleRange("bulletSpeedRange");
        if (entityMapInfo.attributes.containsKey("angleRange")) {
            angleRange = parseAngleRange("angleRange");
        }
        if (entityMapInfo.attributes.containsKey("angleOffset")) {
            float offset = Float.parseFloat((String) entityMapInfo.attributes.get("angleOffset"));
            // Number of offsets: simultaneousBullets when it is above 1, otherwise the burst size,
            // or 1 when the burst is unlimited. Example: an offset of 10 with size 3 gives -10, 0
            // and 10 before normalizeAngle; size 4 gives -15, -5, 5 and 15, where the half step
            // keeps an even fan centred.
            int size=simultaneousBullets>1?simultaneousBullets:(maxNoOfBullets==-1?1:maxNoOfBullets);
            // offsets are spread evenly around the base angle
            float random = size / 2;
            if (size % 2 == 0) {
                random -= 0.5f;
            }
            float randomDelta = 0 - random * offset;
            randomDelta = GeometryUtils.normalizeAngle(randomDelta);
            angleOffsets = new AngleSequence();
            for (int i = 0; i < size; i++) {
                float temp=offset * i + randomDelta;
                temp=GeometryUtils.normalizeAngle(temp);
                FixedAngle angleOffset = new FixedAngle(temp);
                angleOffsets.addAngle(angleOffset);
            }
        }
        // Omnidirectional mode replaces any angleRange with an even circle of simultaneousBullets
        // angles, so it needs at least one simultaneous bullet.
        if (((String)entityMapInfo.attributes.getOrDefault("omnidirectionalShoot","false")).equals("true")) {
            omnidirectionalShoot=true;
            angleRange = createCircleAngles(simultaneousBullets);
        }
        // bulletDamageOverrides below may replace this, and setDamage may replace it later.
        bulletParams.radius = getFloatAttribute("bulletDamage");
        bulletParams.rotationSpeed = getFloatAttribute("lifeTime");
        bulletParams.ready = Boolean.parseBoolean(getStringAttribute("isChaser"));
        bulletParams.alpha = getFloatAttribute("bulletHP");
        bulletParams.visible = Boolean.parseBoolean(getStringAttribute("applyGravity"));
        bulletParams.layer = Boolean.parseBoolean(getStringAttribute("isBulletDestroyable")) ? 1 : 2;
        bulletParams.timer = getFloatAttribute("chasingTimer");
        bulletParams.killOnPlayerCollision=Boolean.parseBoolean(getStringAttribute("killBulletOnPlayerCollision"));
        String bulletAnim = getStringAttribute("animation");
        bulletAnimId = GameUtils.getId(bulletAnim);


        String critAnim = getStringAttribute("critDmgOnlyAnimation");
        critAnimId = GameUtils.getId(critAnim);

        String defaultImpact = getStringAttribute("defaultTmpactVFX");

        // The impacts CSV may list several effects for the animation, joined by '-'; one is picked
        // at random and replaces the defaultTmpactVFX attribute.
        String impact = (String) bulletSpawnerImpactsConfig.entries.get(bulletAnim);
        if(impact!=null){
            String[] arr=impact.split("-");
            defaultImpact=arr[GameUtils.randomInt(arr.length)];
        }
        defaultImpactVfx = VfxSpec.parse(defaultImpact);

        String critDmgImpact = getStringAttribute("critDmgOnlyImpactVFX");
        // the configured crit impact is only used when the crit animation has no impacts entry
        if((String) bulletSpawnerImpactsConfig.entries.get(critAnim)==null){
            impact=critDmgImpact;
        }else{
            String[] arr=((String) bulletSpawnerImpactsConfig.entries.get(critAnim)).split("-");
            impact=arr[GameUtils.randomInt(arr.length)];
        }
        // Optional muzzle effects and impact sounds are looked up under the animation name
        // followed by Muzzle or Sound.
        String muzzleVfx=(String) bulletSpawnerImpactsConfig.entries.get(bulletAnim+"Muzzle");
        if(muzzleVfx!=null) {
            this.muzzleVfx=VfxSpec.parse(muzzleVfx);
        }
        if(bulletAnim.equals("saw")){
            System.out.println("");
        }
        String impactSounds=(String) bulletSpawnerImpactsConfig.entries.get(bulletAnim+"Sound");
        if(impactSounds!=null){
            this.impactSounds=new ObjectList();
            String[] arr=impactSounds.split("-");
            for (int i = 0; i < arr.length; i++) {
                // Each sound name is registered from audio/explosion/<name>.ogg and stored as its
                // id for the bullets.
                SoundManager.registerEffect(GameUtils.getId(arr[i]), "audio/explosion/"+arr[i]+".ogg");
                this.impactSounds.add(GameUtils.getId(arr[i]));
            }
        }

        critDmgImpactVfx = VfxSpec.parse(impact);
        // A hit-box entry such as "30-50-30" is split into priority, colorIndex and sortKey, in
        // that order; animations without an entry keep the template defaults.
        String bulletHitBoxAttributes = (String) bulletHitBoxConfig.get(bulletAnim);
        if(bulletHitBoxAttributes!=null) {
            String[] values=bulletHitBoxAttributes.split("-");
            bulletParams.priority=Integer.parseInt(values[0]);
            bulletParams.colorIndex=Integer.parseInt(values[1]);
            bulletParams.sortKey=Integer.parseInt(values[2]);
        }
        // An override such as 2 for enemyMachineGun replaces the configured bulletDamage.
        Float damageAttribute = (Float) bulletDamageOverrides.get(bulletAnim);
        if (damageAttribute != null) {
            bulletParams.radius = damageAttribute;
        }
        bulletParams.dirty=Boolean.parseBoolean(getStringAttribute("flipYBasedOnDirection"));
        // Comma-separated animation names are turned into ids for bulletParams.indices.
        final String impactCamShakeAnim = getStringAttribute("impactCamShakeAnim");
        if(impactCamShakeAnim!=null) {
            String[] arr = impactCamShakeAnim.split(",");
            int[] animIds=new int[arr.length];
            for(int i=0;i<arr.length;i++){
                animIds[i]=GameUtils.getId(arr[i]);
            }
            bulletParams.indices=animIds;
        }
    }


    /**
     * Entity attributes win and the CSV value is the default; the result is null when neither has
     * the key.
     */
    public final String getStringAttribute(String key) {
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) bulletSpawnerConfig.entries.get(key));
    }

    /**
     * Same lookup as getStringAttribute; the integer path of modifyAttribute reads through it.
     */
    public final String getAttributeText(String key) {
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) bulletSpawnerConfig.entries.get(key));
    }

    /**
     * scale comes from the live X scale, so a '*' factor on scale works from the current size;
     * other attributes are parsed again from the attributes or the CSV.
     */
    public final float getScaledValue(String attribute) {
        float value = 0;
        switch (attribute) {
            case "scale":
                value = getScaleX();
                break;
            default:
                value = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(attribute, (String) bulletSpawnerConfig.entries.get(attribute)));
        }
        return value;
    }

    /**
     * Entries are comma-separated: "a-b" is a random range, and anything else is a fixed value. A
     * range becomes FloatRangeAngle when either bound contains f or F, for example "0.5f-1.5f",
     * which Float.parseFloat accepts; otherwise both bounds must be integers. For example,
     * "0-90,180" yields a random 0–90 entry followed by a fixed 180. Returns null when the
     * attribute is missing everywhere.
     */
    public final AngleSequence parseAngleRange(String attribute) {
        AngleSequence angleSequence = new AngleSequence();
        String v = (String) entityMapInfo.attributes.getOrDefault(attribute, (String) bulletSpawnerConfig.entries.get(attribute));
        if (v == null) return null;
        String[] angleRanges = v.split(",");
        for (int i = 0; i < angleRanges.length; i++) {
            String d = angleRanges[i];
            if (d.contains("-")) {
                String[] values = d.split("-");
                if(values[0].toLowerCase().contains("F".toLowerCase()) || values[1].toLowerCase().contains("F".toLowerCase()) ){
                    FloatRangeAngle angleValue = new FloatRangeAngle(values[0], values[1]);
                    angleSequence.addAngle(angleValue);
                }else {

                    IntRangeAngle angleValue = new IntRangeAngle(values[0], values[1]);
                    angleSequence.addAngle(angleValue);
                }
            } else {
                FixedAngle angleValue = new FixedAngle(d);
                angleSequence.addAngle(angleValue);
            }
        }
        return angleSequence;
    }

    /**
     * Publishes the expected firing direction on the parent, once, from the first update; parents
     * with ID 100 are skipped. Single-bullet spawners read the alt cursors, so the firing sequence
     * is not advanced. Multi-bullet spawners use the middle of angleRange, and omnidirectional
     * spawners report 270.
     */
    public final void setAimAngle() {
        if(parent.ID==100){
            return;
        }
        if(omnidirectionalShoot){
            parent.spawnerTargetAngle=270;
        }else {
            if (simultaneousBullets < 2) {
                float angle = 0;
                if (angleRange != null) angle += angleRange.nextAngleAlt() + (addSelfRotationToAngleRange?rotation:0);
                if (angleOffsets != null) angle += angleOffsets.nextAngleAlt()+(addSelfRotationToAngleRange?rotation:0);
                parent.spawnerTargetAngle = angle;
            } else {
                float angle = 0;
                if (angleRange != null) angle += angleRange.getMiddleAngle() + (addSelfRotationToAngleRange?rotation:0);
                if (angleOffsets != null) angle += (addSelfRotationToAngleRange?rotation:0);
                angle = GeometryUtils.normalizeAngle(angle);
                parent.spawnerTargetAngle = angle;
            }
        }
    }

    /**
     * Ordered list of angle sources read round-robin. nextAngle serves firing and nextAngleAlt
     * serves setAimAngle; each has its own cursor, so neither disturbs the other. Reading an empty
     * sequence fails, because the first addAngle is what creates the list.
     */
    public class AngleSequence {
        public ObjectList angles;
        public int nextIndex, nextIndexAlt;

        public void addAngle(AngleValue angleValue) {
            if (angles == null) {
                angles = new ObjectList();
            }
            angles.add(angleValue);
        }

        /**
         * An odd count returns the centre entry, for example index 2 of 5. An even count averages
         * the two centre entries, first shifting the earlier one by -360 when it is above 270, so
         * a pair spanning 0 averages correctly: 350 and 10 become -10 and 10, giving 0. Range
         * entries return a fresh random value on each call.
         */
        public float getMiddleAngle() {
            if (angles.size() % 2 == 0) {
                int offset1 = (angles.size() / 2) - 1;
                int offset2 = (angles.size() / 2);
                float v1 = ((AngleValue) angles.get(offset1)).getValue();
                if(v1>270) v1-=360;
                float v2 = ((AngleValue) angles.get(offset2)).getValue();
                return GeometryUtils.normalizeAngle((v1+v2) / 2);
            } else {
                return ((AngleValue) angles.get(angles.size() / 2)).getValue();
            }
        }

        /**
         * Returns the current entry and moves the cursor, wrapping to 0 after the last entry.
         */
        public float nextAngle() {
            AngleValue angle = (AngleValue) angles.get(nextIndex);
            nextIndex++;
            if (nextIndex >= angles.size()) nextIndex = 0;
            return angle.getValue();
        }

        public float nextAngleAlt() {
            AngleValue angle = (AngleValue) angles.get(nextIndexAlt);
            nextIndexAlt++;
            if (nextIndexAlt >= angles.size()) nextIndexAlt = 0;
            return angle.getValue();
        }
    }

    public interface AngleValue {
        float getValue();
    }

    public class FixedAngle implements AngleValue {
        public float angle;

        public FixedAngle(float angle) {
            this.angle = angle;
        }

        @Override
        public float getValue() {
            return angle;
        }

        public FixedAngle(String data) {
            this.angle = Float.parseFloat(data);
        }
    }

    /**
     * getValue draws a new value on every call, so repeated reads of the same entry can differ.
     */
    public class IntRangeAngle implements AngleValue {
        public int minAngle, maxAngle;

        public IntRangeAngle(int min, int max) {
            minAngle = min;
            maxAngle = max;
        }

        @Override
        public float getValue() {
            return GameUtils.randomIntFloat(minAngle, maxAngle + 1);
        }

        public IntRangeAngle(String min, String max) {
            minAngle = Integer.parseInt(min);
            maxAngle = Integer.parseInt(max);
        }
    }

    public class FloatRangeAngle implements AngleValue {
        public float minAngle, maxAngle;

        public FloatRangeAngle(float min, float max) {
            minAngle = min;
            maxAngle = max;
        }

        @Override
        public float getValue() {
            return GameUtils.randomFloat(minAngle, maxAngle+.1f);
        }

        public FloatRangeAngle(String min, String max) {
            minAngle = Float.parseFloat(min);
            maxAngle = Float.parseFloat(max);
        }
    }
    /**
     * Applies the parent's per-frame move and rotation. It returns early for a zero change, and
     * also when a parent bone drives the spawner, since update then takes the position from the
     * bone. After translating, the position is recomputed by lerpMixX/Y around the pivot and the
     * difference is added, then the spatial grid and the children are updated.
     */
    @Override
    public void updateFromParent(float x, float y, float rotation, float pivotX, float pivotY) {
        if (rotation == 0 && y == 0 && x == 0) return;
        if (parentBone != null) return;
        saveOldParameters();
        position.x += x;
        position.y += y;
        float mixX = GeometryUtils.lerpMixX(parent.position.x, parent.position.y, position.x, position.y, pivotX, pivotY);
        float mixY = GeometryUtils.lerpMixY(parent.position.x, parent.position.y, position.x, position.y, pivotX, pivotY);
        float dx = mixX - position.x;
        float dy = mixY - position.y;
        // Rotation follows the parent unless dontRotateWithParent was set.
        if (rotateWithParent) this.rotation += rotation;
        position.x += dx;
        position.y += dy;
        if (GameScene.getInstance() != null && gameObject != null) GameScene.getInstance().spatialGrid.updateEntityCells(this);
        updateChildren();

    }



    /**
     * Centres a box of boundsWidth by boundsHeight on the position; integer halving makes a width
     * of 101 extend 50 to each side.
     */
    @Override
    public void updateObjectBounds() {
        try {
            this.left = this.position.x - boundsWidth / 2;
            this.right = this.position.x + boundsWidth / 2;
            this.top = this.position.y - boundsHeight / 2;
            this.bottom = this.position.y + boundsHeight / 2;
        } catch (Exception e) {
            Logger.log("ID ................ " + ID);
            e.printStackTrace();
        }
    }

    /**
     * The source spawner's setDamage uses this to give the chained spawner its rate before
     * splitting it.
     */
    public void setDamagePerSecond(float damagePerSecond) {
        this.damagePerSecond = damagePerSecond;
    }


    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    /**
     * Per-frame order: effects, laser, rotation, then camera, path and bone placement, then the
     * spawn timer and firing, the chain and speed schedules, the shoot-pose copy, and finally the
     * activation and delay timers. Placement comes before firing, so bullets leave from the
     * current position.
     */
    @Override
    public void update() {
        if(spawnChainlightning) {
            lightning.updateChain();
            // fire restarts the lightning timer; each tick starts a chain from the player's
            // nearest target, if one is found.
            if(lightningTimer.tick()){
                CombatEntity targetEntity= GameScene.getInstance().findNearestTarget(GameplayView.levelWorld.getPlayer(),null);
                if(targetEntity!=null){
                    lightning.startChain(targetEntity);
                }
            }
        }
        if(targetedThunder!=null){
            targetedThunder.position.x=position.x;
            targetedThunder.position.y=position.y;
            targetedThunder.update();
        }
        updateLaser();
        saveOldParameters();
        // angularVelocity is added once per update, without time scaling, and normalizeAngle then
        // wraps the rotation.
        rotation += (angularVelocity);
        rotation=GeometryUtils.normalizeAngle(rotation);
        // Keeps the recorded camera offset scaled by the current zoom: with a base width of 800,
        // an offset of 100 and a camera width of 1200, the offset scales to 150, so x = camera X -
        // 150.
        if(followCamera) {
            initCameraReference();
            float newScaleW = Camera2.getWidth() / camBaseWidth;
            float newWidth = camOffsetX * newScaleW;
            this.position.x = Camera2.getX() - newWidth;
            float newScaleH = Camera2.getHeight() / camBaseHeight;
            float newHeight = camOffsetY * newScaleH;
            this.position.y = Camera2.getY() - newHeight;
        }
        if (pathWay != null) updatePathMovement();
        // A parent bone overrides path and camera placement; when rotating with the bone is
        // enabled, the rotation becomes rotationBoneOffset minus the bone's world or local
        // rotation.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone)
                if (useWorldRotation) rotation = rotationBoneOffset - parentBone.getWorldRotationX();
                else rotation = rotationBoneOffset - parentBone.getRotation();
        }
        // The step adds the player's time scale for this entity to deltaTime. Player spawners are
        // then capped at 5.1 steps per interval: a 6-frame interval with a step of 2 (3 steps)
        // gets a step of 6 / 5.1 ≈ 1.18. Other spawners advance by exactly 1.
        float deltaTime=this.deltaTime+GameplayView.levelWorld.getPlayer().getTimeScale(this);
        if (playerBullets){
            // player spawners never fire faster than the minimum interval
            if(spawnTimer.getDurationFrames()/deltaTime<minSpawnIntervalFactor*60){
                deltaTime=spawnTimer.getDurationFrames()/(minSpawnIntervalFactor*60);
            }
        }else{
            deltaTime=1f;
        }
        if (spawnTimer.advance(deltaTime)) {
            fire();
        }
        updateChildren();
        // After the chain delay, the chained spawner is moved to each tracked bullet and fired
        // there, so every bullet seeds a shot. The list is cleared only when no speed schedule
        // exists or the chain timer's elapsed frames exceed it, and any pending delayed removal
        // then completes.
        if (chainedSpawner != null && chainTimer!=null && chainTimer.tick()) {
            for(int i=0;i<spawnedBullets.size();i++){
                CustomBullet bullet=(CustomBullet)spawnedBullets.get(i);
                Vector22 bulletPosition=bullet.position;
                chainedSpawner.position.x=bulletPosition.x;
                chainedSpawner.position.y=bulletPosition.y;
                chainedSpawner.fireFromChain(this.name);
            }
            chainTimer.stop();
            if(speedChangeTimer==null ||(chainTimer.getElapsedFrames()>speedChangeTimer.getElapsedFrames())){
                spawnedBullets.clear();
                if(delayedRemoval){
                    removeSelf(true);
                }
            }
        }

        // The factor is looked up by the timer's current duration, which is the cumulative key it
        // was scheduled with. With keys 1 and 1.5, bullets are scaled by the first factor, the
        // duration is reset to 1.5, and the next tick applies the second factor. When no keys
        // remain, the timer stops, and the list is cleared only when no chain timer exists or this
        // timer's elapsed frames exceed it.
        if (speedChangeTimer != null && speedChangeTimer.tick()) {
            for(int i=0;i<spawnedBullets.size();i++) {
                CustomBullet bullet = (CustomBullet) spawnedBullets.get(i);
                bullet.velocity.x *= (Float) speedChanges.get(speedChangeTimer.getDurationSeconds());
                bullet.velocity.y *= (Float) speedChanges.get(speedChangeTimer.getDurationSeconds());
            }
            if (speedChangeTimes.size() > 0) {
                float nextTime = (Float) speedChangeTimes.first();
                speedChangeTimes.remove(speedChangeTimes.first());
                speedChangeTimer.resetWithDuration(nextTime);
            }
            else{
                speedChangeTimer.stop();
                if(chainTimer==null||(speedChangeTimer.getElapsedFrames()>chainTimer.getElapsedFrames())){
                    spawnedBullets.clear();
                    if(delayedRemoval){
                        removeSelf(true);
                    }
                }
            }
        }

        // Same scheduling as the speed changes, but the value replaces angularVelocity.
        if (angularSpeedChangeTimer != null && angularSpeedChangeTimer.tick()) {
            angularVelocity=(Float) angularSpeedChanges.get(angularSpeedChangeTimer.getDurationSeconds());
            if (angularSpeedTimes.size() > 0) {
                float nextTime = (Float) angularSpeedTimes.first();
                angularSpeedTimes.remove(angularSpeedTimes.first());
                angularSpeedChangeTimer.resetWithDuration(nextTime);
            }
            else angularSpeedChangeTimer.stop();
        }

        // While the shoot animation plays, the parent's shootAnimBone copies position and scale
        // from the animated reference bone, so the parent skeleton shows the shoot animation.
        if(shootAnimBone!=null && animationPlaying){
            animationState.update();
            shootAnimBone.setX(shootAnimBoneRef.getX());
            shootAnimBone.setY(shootAnimBoneRef.getY());
            shootAnimBone.setScale(shootAnimBoneRef.getScaleX(),shootAnimBoneRef.getScaleY());
        }

        // After a burst ends at maxNoOfBullets, fire calls setActive(true); this tick then
        // restarts spawning with a fresh count, unless spawning or the delay is already running.
        if(activationTimer.tick()){
            if(!spawnTimer.isRunning() && !activationDelayTimer.isRunning()){
                shotCount=0;
                spawnTimer.start(true);
            }
        }
        // The delay starts spawning only if paint ran since the last update; otherwise nothing
        // happens on this tick.
        if(activationDelayTimer.tick()){
            if(painted) {
                activationDelayTimer.stop();
                spawnTimer.start(true);
            }
        }
        // Cleared on every update, so the next delay tick needs a fresh paint.
        painted=false;
        // setAimAngle runs once, on the first update.
        if(!initialized){
            initialized=true;
            setAimAngle();
        }

    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void updateCameraFollow() {
        if(!followCamera || Camera2.isLocked()) {
            return;
        }
        float newScaleW = Camera2.getWidth() / camBaseWidth;
        float newWidth = (camOffsetX * newScaleW);
        if(this.position==null) this.position=new Vector22();
        this.position.x = Camera2.getX() - newWidth;
        float newScaleH = Camera2.getHeight() / camBaseHeight;
        float newHeight = (camOffsetY * newScaleH);
        this.position.y = Camera2.getY() - newHeight;
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;
    }

    /**
     * One shot: restarts the shoot animation and any idle schedule timers, which then count from
     * this shot. It plays the sound, creates a muzzle effect when the slot is free, fires
     * simultaneousBullets bullets, and ends the burst once the count reaches maxNoOfBullets.
     */
    public final void fire() {

        animationPlaying=true;
        animationState.onStateChanged(shootAnimId,true,1);
        if (spawnChainlightning && !lightningTimer.isRunning()) lightningTimer.restart();
        if (chainTimer != null) {
            // A running chain or speed timer is not restarted, so later shots share the schedule
            // started by the first shot of the cycle.
            if (!chainTimer.isRunning()) chainTimer.restart();
        }
        if (speedChangeTimer != null) {
            if (!speedChangeTimer.isRunning()) speedChangeTimer.restart();
        }

        if (angularSpeedChangeTimer != null) {
            if (!angularSpeedChangeTimer.isRunning()) angularSpeedChangeTimer.restart();
        }
        if(soundId!=-1) {
            SoundManager.playWithVolume(soundId, volume, false);
        }
        // bulletParams.body is this spawner, set in setupBulletParams. Player spawners use the
        // configured muzzle effect, following the parent bone's rotation when there is one. Enemy
        // spawners pick an additive impact_red variant by pattern instead: 10 for omnidirectional,
        // 6 for several simultaneous bullets, and 8 otherwise.
        if(muzzleVfx!=null&&currentVfx==null){
           GameEntity bs=bulletParams.body;
           if(((BulletSpawner)bs).playerBullets){
               Bone parentBone=bs.parentBone;
               if(parentBone!=null){
                   currentVfx=VfxSpec.createAt(muzzleVfx,position,false,1,parentBone.getRotation(),1,false,(CombatEntity) this,true,bulletParams.body.parentBone);
               }else{
                   currentVfx=VfxSpec.createAt(muzzleVfx,position,false,1,0,1,false,(CombatEntity) this,false,null);
               }
           }else {
               if(((BulletSpawner)bs).omnidirectionalShoot){
                   int animationIndex = GameUtils.getId("impact_red" + 10);
                   currentVfx= AdditiveVFX.createAdditiveVFX(animationIndex, position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
               }
               else if(((BulletSpawner)bs).simultaneousBullets>1){
                   int animationIndex = GameUtils.getId("impact_red" + 6);
                   currentVfx= AdditiveVFX.createAdditiveVFX(animationIndex, position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
               }else if(((BulletSpawner)bs).targetPlayer){
                   int animationIndex = GameUtils.getId("impact_red" + 8);
                   currentVfx= AdditiveVFX.createAdditiveVFX(animationIndex, position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
               }else {
                   int animationIndex = GameUtils.getId("impact_red" + 8);
                   currentVfx= AdditiveVFX.createAdditiveVFX(animationIndex, position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
               }
           }
        }
        for (int j = 0; j < simultaneousBullets; j++) {
            fireBullet();
        }
        // Ends a burst: with removeOnFinish the spawner is removed, or its removal is delayed.
        // Either way, setActive(true) stops spawning and restarts the activation timer, which
        // begins the next burst when it ticks.
        if (maxNoOfBullets != -1 && shotCount >= maxNoOfBullets) {
            if (removeOnFinish) {
                setRemove(true);
            }
            setActive(true);
        }
    }

    @Override
    public void onParentBoneInitialized() {
        super.onParentBoneInitialized();
        // The match is a case-insensitive name check, walking up through getParent() until a match is
        // found.
        if(parentBone.toString().toLowerCase().contains("shootanimbone")){
            shootAnimBone=parentBone;
        }else{
            // If neither the bone nor any ancestor matches, shootAnimBone stays null, and update
            // skips the pose copy.
            Bone current=parentBone;
            boolean found=false;
            while(current.getParent()!=null && !found) {
                Bone temp = current.getParent();
                if (temp.toString().toLowerCase().contains("shootanimbone")) {
                    shootAnimBone = temp;
                    found = true;
                }
                current=temp;
            }
        }

        Logger.log("Done..");
    }

    /**
     * shootAnimBone belongs to the parent skeleton and receives the pose; shootAnimBoneRef belongs
     * to this spawner's animation skeleton and provides it.
     */
    public Bone shootAnimBone;
    public Bone shootAnimBoneRef;
    public SkeletonEntity animationState;

    public boolean painted;

    /**
     * Player spawn-rate floor: 0.085 × 60 = 5.1 timer steps per interval; see update.
     */
    public float minSpawnIntervalFactor =0.085f;

    public float angularVelocity = 0.0F;
    /**
     * Both come from bulletSpawnerToActivate; when the timer ticks, the chained spawner fires from
     * each tracked bullet.
     */
    public FrameTimer chainTimer;
    public BulletSpawner chainedSpawner;
    public AngleSequence angleOffsets;
    public boolean omnidirectionalShoot;
    public String trailEffectName;
    public Bone[] bones;
    /**
     * Set by setRemove when removal must wait for tracked bullets; update completes the removal.
     */
    public boolean delayedRemoval;
    public FrameTimer angularSpeedChangeTimer;
    /**
     * Bullets fired while a chain or speed schedule exists; cleared once the schedules are done
     * with them.
     */
    public ObjectList spawnedBullets;
    /**
     * Remaining cumulative times of the speed schedule, in ascending order; speedChanges maps each
     * time to its factor.
     */
    public TreeSet speedChangeTimes;
    public PropertyMap speedChanges,angularSpeedChanges;
    public TreeSet angularSpeedTimes;

    public LightningChain lightning;
    public boolean initialized;
    /**
     * Default beam length, replaced by the configured length when a laser is spawned.
     */
    public float laserLength=800;
    public LaserBeam laser;


    public float nextBoltTime,lightningBoltTime;
    public int maxBounces;
    public String lightningAnim,lightningImpact,namespace="";
    /**
     * fire restarts this timer; each tick starts a new chain lightning strike.
     */
    public FrameTimer lightningTimer=new FrameTimer(1);
    public FrameTimer speedChangeTimer;
    public boolean addSelfRotationToAngleRange;
    public int rotationBoneOffset;
    /**
     * Camera reference recorded once by initCameraReference; zero means nothing has been recorded
     * yet.
     */
    public float camOffsetX, camOffsetY,camBaseWidth,camBaseHeight;
    public TargetedThunder targetedThunder;
    public TetherPowerUp tetherPowerUp;
    public boolean rotateWithParent;

    /**
     * setDamage splits this rate per bullet; a value of 0 sends setDamage into its fallback
     * branch.
     */
    public float damagePerSecond;

    /**
     * Keyed by bullet animation name; built by initStaticConfigs and cleared by clearStaticCaches.
     */
    public static PropertyMap bulletHitBoxConfig;
    public static PropertyMap bulletDamageOverrides;

    /**
     * Fills both static tables only while bulletHitBoxConfig is null, so the damage overrides are
     * rebuilt together with it. The values are "a-b-c" strings that setupBulletParams parses.
     */
    public final void initStaticConfigs() {

        if (bulletHitBoxConfig == null) {
            bulletHitBoxConfig = new PropertyMap();
            bulletHitBoxConfig.put("enemyMachineGun","30-50-30");
            bulletHitBoxConfig.put("enemyMachineGun1","30-50-30");
            bulletHitBoxConfig.put("enemyMachineGun2","30-50-30");
            bulletHitBoxConfig.put("enemyMachineGun3","30-50-30");
            bulletHitBoxConfig.put("enemyMachineGun4","30-50-30");

            bulletHitBoxConfig.put("enemyRocketLauncher","80-50-50");
            bulletHitBoxConfig.put("enemyRocketLauncher1","80-50-50");
            bulletHitBoxConfig.put("enemyRocketLauncher2","80-50-50");
            bulletHitBoxConfig.put("enemyRocketLauncher3","80-50-50");
            bulletHitBoxConfig.put("enemyRocketLauncher4","80-50-50");

            bulletHitBoxConfig.put("playerbazooka1","100-80-50");
            bulletHitBoxConfig.put("playerbazooka2","100-80-50");
            bulletHitBoxConfig.put("playerbazooka3","100-80-50");

            bulletHitBoxConfig.put("playerGatlingGun1","50-50-50");
            bulletHitBoxConfig.put("playerGatlingGun2","50-50-50");
            bulletHitBoxConfig.put("playerGatlingGun3","50-50-50");

            bulletHitBoxConfig.put("playerKnife1","30-30-30");
            bulletHitBoxConfig.put("playerKnife2","30-30-30");
            bulletHitBoxConfig.put("playerKnife3","30-30-30");

            bulletHitBoxConfig.put("playerMachineGun1","50-30-50");
            bulletHitBoxConfig.put("playerMachineGun2","50-30-50");
            bulletHitBoxConfig.put("playerMachineGun3","50-30-50");

            bulletHitBoxConfig.put("playerRocketLauncher1","100-80-50");
            bulletHitBoxConfig.put("playerRocketLauncher2","100-80-50");
            bulletHitBoxConfig.put("playerRocketLauncher3","100-80-50");

            bulletDamageOverrides = new PropertyMap();
            bulletDamageOverrides.put("enemyMachineGun", 2f);
            bulletDamageOverrides.put("enemyMachineGun1", 2f);
            bulletDamageOverrides.put("enemyMachineGun2", 2f);
            bulletDamageOverrides.put("enemyMachineGun3", 2f);
        }
    }


    /**
     * Impact, muzzle and sound lists per animation name, loaded and disposed together with
     * bulletSpawnerConfig.
     */
    public static ConfigFile bulletSpawnerImpactsConfig;
}
