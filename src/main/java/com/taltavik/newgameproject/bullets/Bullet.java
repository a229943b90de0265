/*
 * Abstract base for projectiles: it holds per-shot state copied from BulletData, moves and tests
 * the bullet against terrain each frame, damages each touched target at most once, and plays
 * impact effects, sound and camera shake when the bullet is destroyed. applyInitData copies the
 * shot's data, and applyRuntimeData must follow once the animation is chosen; update then runs the
 * subclass's updateBullet before the shared movement, terrain, animation, collision and bounds
 * steps. Hits flow from onCollision through applyDamageTo and applyDamageWithImpact into
 * destroyBullet, which plays playImpactVFX, calls onExpire and flags the object for removal.
 * Static maps keyed by animation id drive the per-shot flags, and static helpers build several
 * subclasses' object pools.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import app.bullet.LaserBullet;
import app.bullet.RoundingBullet;
import app.bullet.SniperMarkerMissile;
import playerbullets.AirStrikeBomb;
import playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import java.util.Iterator;

/**
 * Subclasses supply draw, updateBullet, onExpire, onCollisionEnter and onCollisionExit; everything
 * else here is shared. The type field splits behaviour throughout: type 1 scores on hit, gets
 * cycling fractional draw orders and uses zoomBounds, while type 2 uses the enemy-bullet collision
 * mask, its own delta time and the water missile impact.
 */
public abstract class Bullet extends CombatEntity {


    /**
     * Per-kind pool capacities. Several are the counts the create*Pool methods pass to
     * ObjectPool.createObjects, so a kind whose size is still zero when its pool is created gets a
     * pool built with a count of zero.
     */
    public static int aircraftMissilePoolSize;
    public static int laserBulletPoolSize;
    public static int grenadePoolSize;
    public static int aircraftMissileBulletPoolSize;
    public static int rocketPoolSize;
    public static int bombPoolSize;
    public static int customBulletPoolSize;
    public static int playerCustomBulletPoolSize;
    public static int flamePoolSize;
    public static int airStrikeBombPoolSize;
    public static int sniperMarkerMissilePoolSize;
    public static int homingMissilePoolSize;
    public static int mortarPoolSize;
    public static int arrowPoolSize;
    public static int spikePoolSize;
    public static int bouncingBulletPoolSize;
    public static int energyBulletPoolSize;
    /**
     * _initStatic replaces this with a fresh empty dictionary and _deallocateStatic sets it to
     * null.
     */
    public static DictionaryKeyValue cachedDictionary;
    public static int shotgunBulletPoolSize;
    public static int sniperBulletPoolSize;
    public static int beamPoolSize;
    public static int plasmaBulletPoolSize;
    public static int electricBulletPoolSize;
    public static int playerBulletPoolSize;
    /**
     * Maps an animation's string id to an Integer[] of camera-shake preset ids; filled once from
     * BulletImpactCamShake.csv by the constructor and read by loadImpactCamShake.
     */
    public static DictionaryKeyValue impactCamShakeMap;
    public static int playerGrenadePoolSize;
    /**
     * Shared across all bullets; applyInitData wraps it into 0..48 before each use, so type 1
     * bullets get draw-order fractions .00 to .48 in turn.
     */
    public static int drawOrderCounter;
    public static int playerMachineGunBulletPoolSize;
    /**
     * The three effects getImpactVFX chooses between. Every run of the two-argument constructor
     * parses them again and overwrites these statics.
     */
    public static VFXData defaultImpactVFX;
    public static VFXData alternateImpactVFX;
    public static VFXData waterImpactVFX;
    /**
     * Membership sets: an animation's string id maps to 1 when the skeleton event of the same
     * purpose lists that animation. The load*Flag methods only test for a non-null entry.
     */
    public static DictionaryKeyValue energyBallMap;
    public static DictionaryKeyValue missileImpactMap;
    public static DictionaryKeyValue vibrationListMap;
    public static int playerRocketPoolSize;
    public static int playerLaserPoolSize;
    public static int playerFlamePoolSize;
    public static int playerShotgunPoolSize;
    public static int playerHomingPoolSize;
    public static int playerBombPoolSize;
    public static int droneBulletPoolSize;
    public static int turretBulletPoolSize;
    public static int tankShellPoolSize;
    public static int helicopterBulletPoolSize;
    public static int bossBulletPoolSize;
    public static int chaserBulletPoolSize;
    public static int fireballPoolSize;
    public static int boomerangPoolSize;
    public static int minePoolSize;
    public static int waveBulletPoolSize;
    public static int splinterBulletPoolSize;
    public static int roundingBulletPoolSize;
    public static int cannonBallPoolSize;

    /**
     * Created only by the two-argument constructor and released in _deallocateClass.
     */
    public ExplosionFrame explosionFrame;

    public VFXData trailVFX;

    /**
     * Integer sound ids; playImpactVFX plays one entry picked at random. Null means the impact is
     * silent.
     */
    public ArrayList soundList;

    /**
     * Set once a type 1 bullet has added its score, so destroyBullet cannot score twice;
     * initialize clears it for the next shot.
     */
    public boolean impactHandled;
    public boolean hasVibration;
    public boolean hasLaunched = false;
    public boolean hasEnergyBall;
    public boolean shakesCamera;

    public Player ownerPlayer;
    public boolean hasMissileImpact;

    public boolean destroyOnImpact;
    public boolean isOwnerPlayer;
    public VFXData impactVFX;
    public VFXData criticalImpactVFX;
    public VFXData impactVFXInWater;
    public VFXData criticalImpactVFXInWater;
    /**
     * When set, playImpactVFX swaps criticalImpactVFX into impactVFX, and isCriticalBullet lets
     * this bullet get through reflectable-hit targets.
     */
    public boolean isCritical;
    public boolean isAlive;
    public boolean isDeallocating = false;
    public boolean isPooled;

    /**
     * Keyed by the target's UID. onCollision skips damage for any UID already here, which limits
     * each target to one damaging hit.
     */
    public DictionaryKeyValue hitObjectMap = new DictionaryKeyValue();

    public boolean isReflected;
    public int scoreValue;

    public GameEntity ownerEntity = null;
    public int impactParticleId;
    public int impactCamShakeId;

    /**
     * Makes the bullet reflect non-critical bullets instead of taking damage (takeDamage) and only
     * damage critical bullets (applyDamageTo).
     */
    public boolean isReflectableHit;
    /**
     * Set only when applyDamageTo actually removed some HP or shield; destroyBullet needs it
     * before a type 1 bullet scores.
     */
    public boolean hasHit;
    public boolean hitUnshielded;
    /**
     * Parameters for shakeCamera; a type of 0 disables the shake.
     */
    public int cameraShakeType;
    public int cameraShakeStrength;
    public int cameraShakeDuration;

    public Timer lifeTimer;
    public float elapsedTime;
    public ParticleFX particleEffect;
    public Bone jetBone;
    public Bone bone;

    /**
     * Reset to 0 in applyRuntimeData and incremented at the start of each update. resolveBounce
     * does nothing while it is below 3, i.e. during the first two updates of a shot.
     */
    public int updateCount;
    /**
     * -999 marks that no bounce has been resolved yet; playImpactVFX then derives the effect
     * rotation from the velocity instead.
     */
    public float lastBounceAngle = -999.0f;
    /** Degrees advanced by BulletUtils.orbitAround (hammer bullets circling their owner). */
    public float orbitAngle;


    //Optimising checkterrain points
    public Vector22 pointA, pointB, pointC, oldPosition, newPosition;
    //Optimising bullet bounceOff angle points
    public Vector22 edgeStart, edgeEnd;
    /**
     * Reused by getDrawPosition, so its contents change on every call that has a bone.
     */
    public Vector22 drawPoint;
    /**
     * Set by playImpactVFX, markExpired and checkForRemove; while true destroyBullet skips the
     * impact effect.
     */
    public boolean isRemoved;
    /**
     * While true, paint skips the bullet body but still paints the collision and debug output.
     */
    public boolean isSpawned;
    /** Always this bullet; GameEntity's own bullet field is typed as the app.trail generation's Bullet. */
    public Bullet bullet;
    /**
     * True when the owner is an enemy its map data flags as boss or mini-boss (no id table exists).
     */
    public boolean isSpecialTarget() {
        // Both casts are guarded by the instanceof test, so a non-enemy owner or a null owner
        // returns false.
        return ownerEntity instanceof Enemy && (((Enemy) ownerEntity).isBoss || ((Enemy) ownerEntity).isMiniBoss);
    }

    /**
     * Delegates to the two-argument constructor, so all the static maps and scratch vectors exist,
     * then replaces position with a new vector at x, y.
     */
    public Bullet(int id, int type, float x, float y) {
        this(id, type);
        position = new Vector22(x, y);
    }

    /**
     * Unlike the two-argument constructor, this one builds no explosionFrame, scratch vectors or
     * static lookup maps, so methods that use those fields depend on them being set elsewhere.
     */
    public Bullet(int id, int type, MapObjectData entityMapInfo) {
        super(id, entityMapInfo);
        this.type = type;
        ID = id;
        isBullet = true;
        bullet = this;
        this.isSpawned = false;

    }

    public Bullet(int id, int type) {
        super(id);
        this.type = type;
        ID = id;
        this.isBullet = true;
        // Scratch objects below are allocated once per instance and reused by
        // checkTerrainCollision, resolveBounce, calculateBounceAngle and getDrawPosition to avoid
        // per-frame allocation.
        explosionFrame = new ExplosionFrame();
        bullet = this;
        this.isSpawned = false;

        defaultImpactVFX = VFXData.parse("timelineFX/air/enemyChaserImpact");
        alternateImpactVFX = VFXData.parse("timelineFX/air/enemyChaserImpact1");
        waterImpactVFX = VFXData.parse("timelineFX/waterExplosion/water_chaserImpact");

        pointA = new Vector22();
        pointB = new Vector22();
        pointC = new Vector22();
        oldPosition = new Vector22();
        newPosition = new Vector22();
        edgeStart = new Vector22();
        edgeEnd = new Vector22();
        drawPoint = new Vector22();

        // The static maps are built only while null, so only the first bullet constructed pays
        // this cost; _deallocateStatic nulls missileImpactMap and energyBallMap so they are
        // rebuilt next time.
        if (missileImpactMap == null) {
            missileImpactMap = new DictionaryKeyValue();
            // Scans the enemy-bullet skeleton's events for "missleImpact" (spelled as in the
            // skeleton data); its string value is a comma-separated list of animation names.
            Iterator iterator = BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents().iterator();
            EventData eventData = null;
            while (iterator.hasNext()) {
                EventData next = (EventData) iterator.next();
                if (next.getName().equals("missleImpact")) {
                    eventData = next;
                    break;
                }
            }
            // If the event is missing, the map stays empty and hasMissileImpact is never set.
            if (eventData != null) {
                String[] fxList = Utility.split(eventData.getString(), ",");
                for (int j = 0; j < fxList.length; j++) {
                    Debug.log("missile: " + fxList[j]);
                    // Names are stored by PlatformService.getStringId so lookups can use
                    // animation.currentAnimation directly; the stored 1 is only a presence marker.
                    missileImpactMap.put(PlatformService.getStringId(fxList[j]), 1);
                }
            }
        }
        // Same scan as above, for the "vibrationList" event, feeding loadVibrationFlag.
        if (vibrationListMap == null) {
            vibrationListMap = new DictionaryKeyValue();
            Iterator iterator = BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents().iterator();
            EventData eventData = null;
            while (iterator.hasNext()) {
                EventData next = (EventData) iterator.next();
                if (next.getName().equals("vibrationList")) {
                    eventData = next;
                    break;
                }
            }
            if (eventData != null) {
                String[] fxList = Utility.split(eventData.getString(), ",");
                for (int j = 0; j < fxList.length; j++) {
                    Debug.log("vibrationList: " + fxList[j]);
                    vibrationListMap.put(PlatformService.getStringId(fxList[j]), 1);
                }
            }
        }
        // Same scan, but over the additive VFX skeleton and the "energyBall" event, feeding
        // loadEnergyBallFlag.
        if (energyBallMap == null) {
            energyBallMap = new DictionaryKeyValue();
            Iterator iterator = BitmapCacher.additiveVfxSkeleton.skeletonData.getEvents().iterator();
            EventData eventData = null;
            while (iterator.hasNext()) {
                EventData next = (EventData) iterator.next();
                if (next.getName().equals("energyBall")) {
                    eventData = next;
                    break;
                }
            }
            if (eventData != null) {
                String[] fxList = Utility.split(eventData.getString(), ",");
                for (int j = 0; j < fxList.length; j++) {
                    energyBallMap.put(PlatformService.getStringId(fxList[j]), 1);
                }
            }
        }
        // Each CSV row maps an animation name's id to an array of ids from its comma-separated
        // value. loadImpactCamShake picks one entry at random.
        if (impactCamShakeMap == null) {
            // Each row's key is an animation name and its value a comma-separated list of preset
            // names. For example a value "a,b" would store a two-element Integer[] holding the
            // string ids of "a" and "b".
            ConfigrationAttributes config = new ConfigrationAttributes("Configs/GameObjects/BulletImpactCamShake.csv");
            impactCamShakeMap = new DictionaryKeyValue();
            com.taltavik.platform.Iterator it = config.attributeMap.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = (String) config.attributeMap.get(key);
                int animHash = PlatformService.getStringId(key);
                String[] vals = Utility.split(value, ",");
                Integer[] intVals = new Integer[vals.length];
                for (int i = 0; i < vals.length; i++) {
                    intVals[i] = PlatformService.getStringId(vals[i]);
                }
                impactCamShakeMap.put(animHash, intVals);
            }
        }
    }

    public static void registerPoolClass(ObjectPool pool, Class cls) {
    }

    /**
     * Zeroes the pool-size fields and gives cachedDictionary a new empty dictionary.
     */
    public static void _initStatic() {
        cachedDictionary = null;
        shotgunBulletPoolSize = 0;
        sniperBulletPoolSize = 0;
        beamPoolSize = 0;
        plasmaBulletPoolSize = 0;
        electricBulletPoolSize = 0;
        playerBulletPoolSize = 0;
        playerGrenadePoolSize = 0;
        playerMachineGunBulletPoolSize = 0;
        playerRocketPoolSize = 0;
        playerLaserPoolSize = 0;
        playerFlamePoolSize = 0;
        playerShotgunPoolSize = 0;
        playerHomingPoolSize = 0;
        playerBombPoolSize = 0;
        droneBulletPoolSize = 0;
        turretBulletPoolSize = 0;
        tankShellPoolSize = 0;
        helicopterBulletPoolSize = 0;
        bossBulletPoolSize = 0;
        chaserBulletPoolSize = 0;
        fireballPoolSize = 0;
        boomerangPoolSize = 0;
        minePoolSize = 0;
        waveBulletPoolSize = 0;
        splinterBulletPoolSize = 0;
        roundingBulletPoolSize = 0;
        cannonBallPoolSize = 0;
        aircraftMissilePoolSize = 0;
        laserBulletPoolSize = 0;
        grenadePoolSize = 0;
        aircraftMissileBulletPoolSize = 0;
        rocketPoolSize = 0;
        bombPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        flamePoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        homingMissilePoolSize = 0;
        mortarPoolSize = 0;
        arrowPoolSize = 0;
        spikePoolSize = 0;
        bouncingBulletPoolSize = 0;
        energyBulletPoolSize = 0;
        cachedDictionary = new DictionaryKeyValue();
        shotgunBulletPoolSize = 0;
        sniperBulletPoolSize = 0;
        beamPoolSize = 0;
        plasmaBulletPoolSize = 0;
        electricBulletPoolSize = 0;
        playerBulletPoolSize = 0;
        playerGrenadePoolSize = 0;
        playerMachineGunBulletPoolSize = 0;
        playerRocketPoolSize = 0;
        playerLaserPoolSize = 0;
        playerFlamePoolSize = 0;
        playerShotgunPoolSize = 0;
        playerHomingPoolSize = 0;
        playerBombPoolSize = 0;
        droneBulletPoolSize = 0;
        turretBulletPoolSize = 0;
        tankShellPoolSize = 0;
        helicopterBulletPoolSize = 0;
        bossBulletPoolSize = 0;
        chaserBulletPoolSize = 0;
        fireballPoolSize = 0;
        boomerangPoolSize = 0;
        minePoolSize = 0;
        waveBulletPoolSize = 0;
        splinterBulletPoolSize = 0;
        roundingBulletPoolSize = 0;
        cannonBallPoolSize = 0;
        aircraftMissilePoolSize = 0;
        laserBulletPoolSize = 0;
        grenadePoolSize = 0;
        aircraftMissileBulletPoolSize = 0;
        rocketPoolSize = 0;
        bombPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        flamePoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        homingMissilePoolSize = 0;
        mortarPoolSize = 0;
        arrowPoolSize = 0;
        spikePoolSize = 0;
        bouncingBulletPoolSize = 0;
        energyBulletPoolSize = 0;
        cachedDictionary = new DictionaryKeyValue();
        shotgunBulletPoolSize = 0;
        sniperBulletPoolSize = 0;
        beamPoolSize = 0;
        plasmaBulletPoolSize = 0;
        electricBulletPoolSize = 0;
    }

    /**
     * Only the maps nulled here are rebuilt by the next two-argument constructor; vibrationListMap
     * and impactCamShakeMap keep their contents.
     */
    public static void _deallocateStatic() {
        alternateImpactVFX = null;
        defaultImpactVFX = null;
        waterImpactVFX = null;

        cachedDictionary = null;
        missileImpactMap = null;
        energyBallMap = null;
    }

    public static VFXData getImpactVFX() {
        // Environment type 2 takes priority and picks the water effect; otherwise
        // PlatformService.isAlternateMode chooses between the alternate and the default effect.
        return ViewGameplay.playerQuery.getLevelInfo().environmentType == 2 ? waterImpactVFX : (PlatformService.isAlternateMode() ? alternateImpactVFX : defaultImpactVFX);
    }

    /**
     * The null check makes these pool creators idempotent, so calling them again per level reuses
     * the existing pool. Creation errors are logged and printed rather than thrown.
     */
    public static void createAircraftMissilePool() {
        if (AircraftMissile.pool != null) {
            return;
        }
        try {
            AircraftMissile.pool = new ObjectPool();
            AircraftMissile.pool.createObjects(AircraftMissile.class, aircraftMissileBulletPoolSize);
        } catch (Exception e) {
            Debug.log("Error creating bulletPool for Aircraft Missile");
            e.printStackTrace();
        }
    }

    public static void createAirStrikeBombPool() {
        if (AirStrikeBomb.pool != null) {
            return;
        }
        try {
            AirStrikeBomb.pool = new ObjectPool();
            AirStrikeBomb.pool.createObjects(AirStrikeBomb.class, airStrikeBombPoolSize);
        } catch (Exception e) {
            Debug.log("Error creating bulletPool for AirStrike bombs");
            e.printStackTrace();
        }
    }

    public static void createCustomBulletPool() {
        // No custom-bullet pool is made while the power-up polygon map's first path contains
        // "playerGuns"; the second check then keeps an existing pool.
        if (BulletSpawnerPowerUpVariants.polygonMap != null && BulletSpawnerPowerUpVariants.polygonMap.mapPaths[0].contains("playerGuns")) {
            return;
        }
        if (CustomBullet.bulletPool != null) {
            return;
        }

        try {
            CustomBullet.bulletPool = new ObjectPool();
            CustomBullet.bulletPool.createObjects(CustomBullet.class, customBulletPoolSize);

            // Runs only after the pool objects were created without an exception.
            CustomBullet.buildHitBoxSkipTable();
        } catch (Exception e) {
            Debug.log("Error creating bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }

    /**
     * Same as createCustomBulletPool but with the caller's capacity instead of
     * customBulletPoolSize.
     */
    public static void createCustomBulletPoolWithSize(int size) {
        if (BulletSpawnerPowerUpVariants.polygonMap != null && BulletSpawnerPowerUpVariants.polygonMap.mapPaths[0].contains("playerGuns")) {
            return;
        }
        if (CustomBullet.bulletPool != null) {
            return;
        }

        try {
            CustomBullet.bulletPool = new ObjectPool();
            CustomBullet.bulletPool.createObjects(CustomBullet.class, size);

            CustomBullet.buildHitBoxSkipTable();
        } catch (Exception e) {
            Debug.log("Error creating bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }

    public static void createLaserBulletPool() {
        if (LaserBullet.pool != null) {
            return;
        }
        try {
            LaserBullet.pool = new ObjectPool();
            LaserBullet.pool.createObjects(LaserBullet.class, laserBulletPoolSize);

        } catch (Exception e) {
            Debug.log("Error creating bulletPool for LaserBullet");
            e.printStackTrace();
        }
    }

    public static void createPlayerCustomBulletPool() {
        if (PlayerCustomBullet.pool != null) {
            return;
        }

        try {
            PlayerCustomBullet.pool = new ObjectPool();
            PlayerCustomBullet.pool.createObjects(PlayerCustomBullet.class, playerCustomBulletPoolSize);
        } catch (Exception e) {
            Debug.log("Error creating bulletPool for Player Custom Bullets");
            e.printStackTrace();
        }
    }

    public static void createPlayerMachineGunBulletPool() {
        if (PlayerMachineGunBullet.pool != null) {
            return;
        }

        try {
            PlayerMachineGunBullet.pool = new ObjectPool();
            PlayerMachineGunBullet.pool.createObjects(PlayerMachineGunBullet.class, playerMachineGunBulletPoolSize);
        } catch (Exception e) {
            Debug.log("Error creating bulletPool for PlayerMachineGun");
            e.printStackTrace();
        }
    }

    public static void createRoundingBulletPool() {
        if (RoundingBullet.pool != null) {
            return;
        }

        try {
            RoundingBullet.pool = new ObjectPool();
            RoundingBullet.pool.createObjects(RoundingBullet.class, roundingBulletPoolSize);

        } catch (Exception e) {
            Debug.log("Error creating bulletPool for RoundingBullet");
            e.printStackTrace();
        }
    }

    public static void createSniperMarkerMissilePool() {
        if (SniperMarkerMissile.pool != null) {
            return;
        }

        try {
            SniperMarkerMissile.pool = new ObjectPool();
            SniperMarkerMissile.pool.createObjects(SniperMarkerMissile.class, sniperMarkerMissilePoolSize);
        } catch (Exception e) {
            Debug.log("Error creating bulletPool for Sniper Marker Missile");
            e.printStackTrace();
        }
    }

    /**
     * Sets the capacity createCustomBulletPool will use to 125.
     */
    public static void setCustomPoolSize(String poolName) {
        customBulletPoolSize = 125;
    }

    public static void logPoolEmpty(String poolName) {
        // Logged at priority 2.
        Debug.logWithPriority("bulletPoolEmpty: " + poolName, (short) 2);
    }

    public void updateAnimation() {
        animation.update();
    }

    /**
     * Bullets without a collision shape skip the update.
     */
    public void updateCollision() {
        if (collision != null) {
            collision.update();
        }
    }

    /**
     * Adds the SimpleObject singleton's velocity to the position every update, so bullets drift
     * with that object; nothing happens when there is no instance.
     */
    public void inheritOwnerVelocity() {
        if (SimpleObject.getInstance() != null) {
            position.x += SimpleObject.getInstance().velocity.x;
            position.y += SimpleObject.getInstance().velocity.y;
        }
    }

    public final float getDamageMultiplier() {
        // Used in playImpactVFX to scale the impact effect. Example: a type 2 missile-impact
        // bullet in environment type 2 draws its impact at 1.5 times size, ID 108 there at 1.4,
        // anything else at 1.0.
        if (hasMissileImpact && type == 2 && ViewGameplay.playerQuery.getLevelInfo().environmentType == 2) {
            return 1.5f;
        }

        if (ID == 108 && ViewGameplay.playerQuery.getLevelInfo().environmentType == 2) {

            return 1.4f;
        }

        return 1.0f;
    }


    public void markHit(CombatEntity e) {
        // Records the target so onCollision will not damage it again during this shot.
        hitObjectMap.put(e.getUID(), e);
    }

    public void applyGravity() {
        // Example: with deltaTime 1 the downward speed grows by 0.2 per update until it reaches
        // maxVelocityY.
        velocity.y += (deltaTime * 0.2f);
        if (velocity.y > maxVelocityY) velocity.y = maxVelocityY;
    }

    /**
     * Orders the edge so edgeStart has the smaller x (or, for a vertical edge, the smaller y);
     * this makes the edge angle independent of the order findIntersection reports the endpoints
     * in.
     */
    public final float calculateBounceAngle(Vector22 position, Vector22 start, Vector22 end) {
        if (start.x < end.x) {
            edgeStart.copyFrom(start);
            edgeEnd.copyFrom(end);
        } else if (start.x > end.x) {
            edgeStart.copyFrom(end);
            edgeEnd.copyFrom(start);
        } else if (start.y < end.y) {
            edgeStart.copyFrom(start);
            edgeEnd.copyFrom(end);
        } else {
            edgeStart.copyFrom(end);
            edgeEnd.copyFrom(start);
        }

        // The sign of the 2D cross product tells which side of the edge the point lies on.
        // Example: edge (0,0)-(10,0) and point (5,5) give 10*5 - 5*0 = 50 > 0, so the angle is
        // turned by 180 degrees.
        float collisionAngle = Utility.normalizeAngle((float) Utility.angleBetweenPoints(edgeStart, edgeEnd));
        if (((edgeEnd.x - edgeStart.x) * (position.y - edgeStart.y) - (position.x - edgeStart.x) * (edgeEnd.y - edgeStart.y)) > 0) {
            collisionAngle = Utility.normalizeAngle(collisionAngle + 180);
        }
        return collisionAngle;
    }

    public final void shakeCamera() {
        // The shake parameters come from applyInitData.
        if (cameraShakeType != 0) {
            CameraController.shake(cameraShakeType, cameraShakeStrength, cameraShakeDuration, false);
        }
    }

    public final void loadImpactCamShake() {
        // Returns once an id is set, so an id chosen from bulletData.impactCamShakeIds in
        // applyInitData wins over the animation table.
        if (impactCamShakeId != 0) {
            return;
        }
        if (animation != null && animation.spineSkeleton != null && impactCamShakeMap != null) {
            Integer[] integers = (Integer[]) impactCamShakeMap.get(animation.currentAnimation);
            if (integers != null) {
                // A random entry is chosen per shot. Example: an animation mapped to three presets
                // gets one of them, chosen by getRandom(3).
                impactCamShakeId = integers[PlatformService.getRandom(integers.length)];
            }
        }
    }

    /**
     * For non-additive animations hasEnergyBall keeps its previous value.
     */
    public final void loadEnergyBallFlag() {
        if (animation != null && animation.spineSkeleton != null) {
            if (isAdditiveAnim) {
                // Additive animations are looked up in energyBallMap, which is built from the
                // additive VFX skeleton.
                Integer v = (Integer) energyBallMap.get(animation.currentAnimation);
                hasEnergyBall = v != null;
            }
        }
    }

    /**
     * Only non-additive animations set hasMissileImpact. For such type 2 bullets this replaces the
     * impactVFX given in applyInitData.
     */
    public final void loadMissileImpactFlag() {
        if (animation != null && animation.spineSkeleton != null) {
            if (!isAdditiveAnim) {
                Integer b = null;
                b = (Integer) missileImpactMap.get(animation.currentAnimation);
                hasMissileImpact = b != null;
                if (hasMissileImpact && type == 2) {
                    impactVFX = getImpactVFX();
                }
            }
        }

    }

    public void checkTerrainCollision() {
        // Probe direction comes from the previous position to where the bullet will be after this
        // step.
        float angle = (float) Utility.angleBetweenCoords(oldX, oldY, position.x + velocity.x, position.y + velocity.y);

        float halfHeight = 0, halfWidth = 0;
        if (collision != null) {
            halfHeight = this.collision.getHeight() / 2;
            halfWidth = this.collision.getWidth() / 2;
        }

        // The probe sits at the next position pushed out by half the collision box along the
        // direction of travel, so the leading edge, not the centre, meets the terrain. With no
        // collision shape the probe is the next position itself.
        float x = position.x + velocity.x + halfWidth * Utility.cos(angle);
        float y = position.y + velocity.y - halfHeight * Utility.sin(angle);

        // Solid terrain is always tested; type 2 bullets also hit enemy-bullet polygons and all
        // others hit player-bullet polygons.
        int mask = CollisionPoly.solidMask;

        if (this.type == 2) {
            mask |= CollisionPoly.enemyBulletMask;
        } else {
            mask |= CollisionPoly.playerBulletMask;
        }

        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyWithMask(x, y, mask);
        if (poly != null && !poly.isDisabled) {

            // A one-way polygon stops the bullet only when isMovingDown is false; solid polygons
            // always do. In both cases the bullet is first placed on the hit point, then
            // destroyed.
            if (!poly.isOneWay) {
                resolveBounce(poly, x, y);
                destroyBullet(false);
            } else if (!isMovingDown()) {
                resolveBounce(poly, x, y);
                destroyBullet(false);
            }

        }
    }

    public final void loadVibrationFlag() {
        if (animation != null && animation.spineSkeleton != null) {
            // Unlike the energy-ball flag, this applies to additive and non-additive animations
            // alike.
            Integer v = (Integer) vibrationListMap.get(animation.currentAnimation);
            hasVibration = v != null;
        }
    }

    /**
     * Nothing happens if either side is already at zero HP. A reflectable-hit bullet only damages
     * targets that are critical bullets. Damage is measured as the drop in target HP plus shield
     * across event 10, with negatives clamped. Example: HP 5 to -2 and shield 3 to 0 gives 5 + 3 =
     * 8, which the bullet then loses from its own HP. Returns true once the hit is taken.
     */
    public boolean applyDamageTo(CombatEntity hitBy) {
        if (currentHP <= 0) return false;
        if (hitBy.currentHP <= 0) return false;

        if (isReflectableHit && !isCriticalBullet(hitBy)) {
            return false;
        }

        float hpBefore = hitBy.currentHP;
        float shieldBefore = hitBy.shieldHP;
        // Event 10 makes the target apply the damage itself, so the result is read back as the
        // difference in HP and shield.
        hitBy.onExternalEvent(10, this);
        float hpAfter = hitBy.currentHP;
        float shieldAfter = hitBy.shieldHP;

        hpAfter = hpAfter < 0 ? 0 : hpAfter;
        shieldAfter = shieldAfter < 0 ? 0 : shieldAfter;

        float dmgDealt = (hpBefore - hpAfter) + (shieldBefore - shieldAfter);

        // Recorded for destroyBullet, which clears it again when a type 1 bullet is destroyed
        // after a hit.
        if (hitBy.isEnemy && !hitBy.enemy.isShielded) {
            hitUnshielded = true;
        }

        // A hit that removed nothing still returns true, so the target is marked and
        // onCollisionExit runs, but the bullet loses no HP.
        if (dmgDealt > 0) {
            hasHit = true;
            applyDamageWithImpact(dmgDealt, hitBy);
        }
        return true;
    }

    public boolean shouldDieWithOwner() {
        // Without an owner the bullet never dies with it.
        if (ownerEntity != null) {
            return ownerEntity.killBulletsOnDie;
        }
        return false;
    }

    public Vector22 getDrawPosition() {
        // With a bone, the draw position follows the bone's world coordinates rather than the
        // entity position; this is where impact effects spawn.
        if (drawPoint != null && bone != null) {
            drawPoint.x = bone.getWorldX();
            drawPoint.y = bone.getWorldY();
            return drawPoint;
        }
        return position;
    }

    @Override
    public void _deallocateClass() {
        // The flag stops a nested teardown from re-entering while the owner and explosion frame
        // are being deallocated; it is cleared before the superclass teardown.
        if (isDeallocating) return;
        isDeallocating = true;
        if (lifeTimer != null) {
            lifeTimer.stop();
        }
        lifeTimer = null;
        if (ownerEntity != null) {
            // The owner is deallocated together with the bullet, not just detached.
            ownerEntity._deallocateClass();
        }
        ownerEntity = null;
        if (explosionFrame != null) {
            explosionFrame._deallocateClass();
        }
        explosionFrame = null;
        bone = null;

        isDeallocating = false;
        super._deallocateClass();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    public void checkForRemove() {
        // Type 1 bullets are kept while inside zoomBounds, others while inside innerCameraBounds.
        // Leaving marks the bullet removed first, so destroyBullet plays no impact effect.
        if (type == 1) {
            if (!Utility.isObjectInRect(this, PolygonMap.zoomBounds)) {
                isRemoved = true;
                destroyBullet(true);
            }
        } else {
            if (!Utility.isObjectInRect(this, PolygonMap.innerCameraBounds)) {
                isRemoved = true;
                destroyBullet(true);
            }
        }
    }

    /**
     * Base bullets are neither reflectable nor piercing; handleVFXEnd consults these to decide
     * between setReflected and destruction.
     */
    public boolean isReflectable() {
        return false;
    }

    /**
     * Only bullets can be critical; any other entity counts as non-critical.
     */
    public final boolean isCriticalBullet(GameEntity hitBy) {
        if (hitBy instanceof Bullet) {
            return ((Bullet) hitBy).isCritical;
        }
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Bullets are updated regardless of the camera rectangle; checkForRemove handles leaving
        // the view instead.
        return true;
    }

    public boolean isMovingDown() {
        // Note that a bullet counts as moving down when its y fell since the last frame or its y
        // velocity is negative.
        if (position.y < oldY || velocity.y < 0) {
            return true;
        }
        return false;
    }

    public boolean isPiercing() {
        return false;
    }

    /**
     * Called from paint for non-additive bullets that are not spawned.
     */
    public abstract void draw(PolygonSpriteBatch ts, Vector22 cameraPoint);

    /**
     * First step of update, before the shared movement and collision steps.
     */
    public abstract void updateBullet();

    /** Remove hook: runs in destroyBullet just before setRemove; the pool release stays in onDestroy. */
    public abstract void onExpire();

    /**
     * HP is zeroed first so applyDamageTo ignores this bullet from now on. Score is added once per
     * hit life: impactHandled blocks repeats until initialize clears it, and ID 115 never
     * scores. playImpactVFX sets isRemoved, so a second destroy does not replay the effect. A
     * forced destroy skips the camera shake.
     */
    public void destroyBullet(boolean forceDestroy) {
        currentHP = 0;
        // Only type 1 bullets that actually dealt damage score.
        if (type == 1 && hasHit) {
            if (!impactHandled && ID != 115) {
                ScoreManager.instance.addScore(scoreValue);
                setImpactHandled(true);
            }
            if (hitUnshielded) {
                hitUnshielded = false;
            }
        }
        if (!isRemoved) {
            playImpactVFX();
        }
        // Stops the trail made in applyRuntimeData and drops the reference so it no longer follows
        // the bullet's bone.
        if (particleEffect != null) {
            particleEffect.stopEmission();
            particleEffect.removeEffect();
            particleEffect = null;
        }
        // Forced destroys come from leaving the bounds, so off-screen removals never shake the
        // camera.
        if (!forceDestroy && shakesCamera) {
            shakeCamera();
        }
        // onExpire runs while the bullet is still unflagged, so subclasses see its state just
        // before setRemove.
        onExpire();
        setRemove(true);
    }

    /**
     * Resets the per-shot flags for reuse; hitObjectMap, impactCamShakeId and the other per-shot
     * fields are not touched here.
     */
    public void initialize() {
        if (this.animation != null) {
            this.animation.setCurrentState(0);
        }
        setRemove(false);
        isRemoved = false;
        setImpactHandled(false);
        hasHit = false;
    }

    public void applyDamageWithImpact(float dmgDealt, CombatEntity hitBy) {
        // The 0.2 margin treats a near-empty bullet as spent. Example: 3 HP minus 2.9 damage
        // leaves 0.1, which destroys the bullet.
        currentHP -= dmgDealt;
        if (currentHP <= 0.2f) {
            // Before destruction the bullet is snapped to the target's collision edge so the
            // impact effect appears there.
            if (hitBy.collision != null) {
                bounceOff(hitBy);
            }
            destroyBullet(false);
        }
    }

    public void markExpired() {
        isRemoved = true;
    }

    /** Runs after this bullet's damage was applied to hitBy (once per target). */
    public abstract void onCollisionExit(CombatEntity hitBy);

    @Override
    public void update() {

        // The counter rises before anything else, so resolveBounce sees 1 on the first update of a
        // shot.
        updateCount++;
        updateBullet();

        // Order matters: the subclass moves the bullet first, then the terrain probe uses the new
        // position and velocity, and the bounds check runs last on the final position.
        inheritOwnerVelocity();
        checkTerrainCollision();
        updateAnimation();
        updateCollision();
        checkForRemove();

    }

    /** Runs on every contact that gets past the early returns of onCollision, hit or not. */
    public abstract void onCollisionEnter(CombatEntity hitBy);

    /**
     * Immune targets destroy the bullet, except two ID 432 cases that pass through. Each target is
     * damaged at most once, tracked by UID in hitObjectMap. In the ID 100 branch, a failed cast or
     * a null owner is caught and handling falls through to damage. onCollisionEnter runs unless an
     * early return fires.
     */
    @Override
    public boolean onCollision(CombatEntity hitBy) {

        if (hitBy.isImmune) {
            // For the ID 432 cast below, a player bullet passes through when the target ignores
            // bullets, and any bullet passes through a "fallingRocks_skeleton" animation.
            if (hitBy.ID == 432) {
                EnemyCustomAnim c = (EnemyCustomAnim) hitBy;
                if (isOwnerPlayer && c.ignoreBullets) {
                    return false;
                } else if (c.animation.spineSkeleton.skeletonName.contains("fallingRocks_skeleton")) {
                    return false;
                }
            }
            destroyBullet(false);
            return false;
        }

        // Only targets not yet damaged by this bullet go through the checks and damage below.
        if (hitObjectMap.get(hitBy.getUID()) == null) {
            if (hitBy.ID == 100) {
                try {
                    // The ID 100 target is cast to Player; an invulnerable or unhittable player
                    // neither takes damage nor stops the bullet.
                    Player p = (Player) hitBy;
                    if (p.isInvulnerable || !p.canBeHit()) {
                        return false;
                    }
                    // When the owner is a BulletSpawner flagged isProjectile, touching the player
                    // destroys the bullet without dealing damage.
                    if (((BulletSpawner) ownerEntity).isProjectile) {
                        destroyBullet(false);
                        return false;
                    }
                } catch (Exception e) {

                }
            } else if (hitBy.ID == 435) {
                // The ID 435 target is cast to EnemyBeatEmUp; while it is not allowed to update,
                // the bullet passes without hitting.
                EnemyBeatEmUp e = (EnemyBeatEmUp) hitBy;
                if (!e.isUpdateAllowed()) {
                    return false;
                }
                if (isOwnerPlayer && e.ignoreBullets) {
                    return false;
                }
            } else if (hitBy.ID == 432) {
                EnemyCustomAnim c = (EnemyCustomAnim) hitBy;
                if (isOwnerPlayer && c.ignoreBullets) {
                    return false;
                }
            }
            // The target is marked only when the hit was accepted, so a refused hit (zero HP or
            // reflectable rule) can still land on a later contact.
            if (applyDamageTo(hitBy)) {
                markHit(hitBy);
                onCollisionExit(hitBy);
            }
        }
        // Runs even for targets already hit, so subclasses see every contact.
        onCollisionEnter(hitBy);

        return false;
    }

    /**
     * Event 12 is the one takeDamage sends for reflected hits. 611 destroys the bullet only when
     * the owner is a boss or mini-boss, or kills its bullets on death. 619 removes
     * the bullet without onDestroy or impact effects.
     */
    @Override
    public void onExternalEvent(int eventType, GameEntity byEntity) {
        // The superclass handles the event first, then the bullet reacts.
        super.onExternalEvent(eventType, byEntity);
        switch (eventType) {
            case 12:
                // The bounce needs the sender's collision shape; without it the bullet is
                // destroyed where it is.
                if (byEntity != null && byEntity.gameObject.collision != null) {
                    bounceOff(byEntity.gameObject);
                }
                destroyBullet(false);
                break;
            case 611:
                if (ownerEntity != null) {
                    if (isSpecialTarget() || shouldDieWithOwner()) {
                        destroyBullet(false);
                    }
                }
                break;
            case 619:
                // Only flags removal: no score, impact effect, sound or onExpire.
                setRemove(true);
                break;
        }
    }

    public void handleVFXEnd(VFXData vfxData) {
        // Reflection and piercing both end in setReflected, which only sets isReflected; the
        // level's enable flags choose it, otherwise destroyOnImpact decides whether the bullet
        // dies.
        if (isReflectable()) {
            //Bullet Reflect
            if (ViewGameplay.playerQuery.getLevelInfo().reflectBulletsEnabled) {
                setReflected();
            } else if (destroyOnImpact) {
                destroyBullet(false);
            }
        } else if (isPiercing()) {
            //Bullet Pierce Effect
            if (ViewGameplay.playerQuery.getLevelInfo().pierceBulletsEnabled) {
                setReflected();
            } else if (destroyOnImpact) {
                destroyBullet(false);

            }
        } else {
            if (destroyOnImpact) {
                destroyBullet(false);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ts, Vector22 cameraPoint) {
        // Additive bullets are handed to AdditiveObjectManager on layer 1 instead of being drawn
        // here; bullet always refers to this object.
        if (!isSpawned) {
            if(bullet.isAdditiveAnim) {
                AdditiveObjectManager.addObject(1, this);
            } else {
                draw(ts, cameraPoint);
            }
        }
        // The collision shape is painted for every bullet, spawned or not.
        if (collision != null) {
            collision.paint(ts, cameraPoint);
        }
        if (Debug.drawObjectInfo) {
            Bitmap.drawStringAt(ts, this.toString(), this.position, cameraPoint, 0.5f);
        }
        if (Debug.showEntityProperties) {
            entityProperiesDebug.addLine("owner: " + ownerEntity);
        }
    }

    /**
     * Order matters here. The critical swap to criticalImpactVFX runs first, then environment type 2 may
     * override impactVFX (and criticalImpactVFX, for later calls). The particle-id path runs only when
     * no impactVFX is set. Outside zoomBounds the VFX path returns early, so isRemoved stays false
     * and no sound plays. impactCamShakeId is the camera shake preset.
     */
    public void playImpactVFX() {
        if (isCritical) {
            impactVFX = criticalImpactVFX;
        }
        // The preset shake plays on every impact, independent of shakesCamera and of whether an
        // effect is drawn.
        if (impactCamShakeId != 0) {
            String debug = null;
            if (Debug.isDebugEnabled) {
                debug = this + " impact";
            }
            CameraController.shakeWithPreset(impactCamShakeId, debug);
        }

        if (ViewGameplay.playerQuery.getLevelInfo().environmentType == 2) {
            if (impactVFXInWater != null) {
                impactVFX = impactVFXInWater;
            }
            if (criticalImpactVFXInWater != null) {
                criticalImpactVFX = criticalImpactVFXInWater;
            }
        }

        if (impactParticleId != 0 && impactVFX == null) {
            // The particle effect is turned 90 degrees from either the last bounce angle or the
            // flight angle. Example: a bullet moving along +x with no bounce gets the flight angle
            // of (vx, 0) plus 90.
            float rotation = lastBounceAngle;
            if (rotation == -999.0f) {
                rotation = Utility.angleOf(velocity.x, -velocity.y);
            }
            rotation = rotation + 90;
            // The additive effect is drawn at 40 percent of the bullet's horizontal scale.
            AdditiveVFX.createAdditiveVFX(impactParticleId, getDrawPosition(), false, 1, rotation, getScaleX() * 0.4f, false, this);
            // Vibration only fires when the impact is inside zoomBounds.
            if (hasVibration && Utility.isObjectInRect(this, PolygonMap.zoomBounds)) {
                Game.pulseFeedback(400, 0.9f);
            }
        } else if (impactVFX != null){
            if (!Utility.isObjectInRect(this, PolygonMap.zoomBounds)) {
                return;
            }
            if (hasVibration) {
                Game.pulseFeedback(400, 0.9f);
            }
            float size = 1f;
            if (bone != null) {
                size = bone.getScaleX();
            }
            // Unlike the particle path, a recorded bounce angle is used here without the 90-degree
            // offset; only the velocity fallback adds 90.
            float rotation = lastBounceAngle;
            if (rotation == -999.0f) {
                rotation = Utility.angleOf(velocity.x, -velocity.y) + 90;
            }
            // Example: bone scale 1, bullet scale 0.5 and damage multiplier 1.5 give an effect
            // size of 0.75.
            size = size * getScaleX();
            try {
                GameEntity entity = VFXData.createEntityAt(impactVFX, getDrawPosition(), false, 1, rotation, size * getDamageMultiplier(), false, this, false, null);
                // Particle effects get the negated rotation as their angle as well.
                if (entity instanceof ParticleFX) {
                    ((ParticleFX) entity).setAngle(-rotation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (soundList != null) {
            // One sound is picked from the list with PlatformService.getRandom(size).
            Integer soundId = (Integer) soundList.get(PlatformService.getRandom(soundList.size()));
            SoundManager.playEffect(soundId, false);
        }
        // Marking removal here stops destroyBullet from replaying the impact for this shot.
        isRemoved = true;
    }

    /**
     * Call after applyInitData and after the animation is chosen, because the load*Flag calls key
     * on currentAnimation and loadMissileImpactFlag may replace impactVFX. Trails are made only when
     * Game.isRated, with the critical trail taking precedence. They attach to the "jet" bone, else
     * to the skeleton's getRootBone() bone. Their draw order is +0.001 so they sort just after the bullet.
     */
    public void applyRuntimeData(BulletData bulletData) {
        updateCount = 0;
        lastBounceAngle = -999.0f;

        int currentView = GameManager.currentView.getViewId();
        // Only view ids 500 and 524 count as non-GUI; in any other view the bullet is flagged as a
        // GUI entity.
        isGUIEntity = !(currentView == 500 || currentView == 524);

        // Raises zero damage to 1, and in one-hit-kill debug mode sets player bullets to 1000.
        ensureMinDamage();

        if (isCritical && bulletData != null && bulletData.criticalTrailEffect != null && Game.isRated) {
            // The same bone lookup is repeated in both branches; the critical trail uses the
            // critical effect pair.
            jetBone = animation.spineSkeleton.skeleton.findBone("jet");

            if (jetBone == null) {
                jetBone = animation.spineSkeleton.skeleton.getRootBone();
            }

            // Environment type 2 uses the water variant of each trail effect.
            if (ViewGameplay.playerQuery.getLevelInfo().environmentType == 2) {
                particleEffect = ParticleFX.createParticleFX(bulletData.waterCriticalTrailEffect, jetBone.getWorldX(), jetBone.getWorldY(), true, -1, 0, jetBone.getScaleX() * getScaleX(), false, 255, 255, 255, 255, jetBone, this, false, false, true);
            } else {
                particleEffect = ParticleFX.createParticleFX(bulletData.criticalTrailEffect, jetBone.getWorldX(), jetBone.getWorldY(), true, -1, 0, jetBone.getScaleX() * getScaleX(), false, 255, 255, 255, 255, jetBone, this, false, false, true);
            }
            // The trail is attached to jetBone and this bullet, and drawn just after it.
            particleEffect.drawOrder = (drawOrder + 0.001f);
        } else if (bulletData != null && bulletData.trailEffect != null && Game.isRated) {
            jetBone = animation.spineSkeleton.skeleton.findBone("jet");

            if (jetBone == null) {
                jetBone = animation.spineSkeleton.skeleton.getRootBone();
            }

            if (ViewGameplay.playerQuery.getLevelInfo().environmentType == 2) {
                particleEffect = ParticleFX.createParticleFX(bulletData.waterTrailEffect, jetBone.getWorldX(), jetBone.getWorldY(), true, -1, 0, jetBone.getScaleX() * getScaleX(), false, 255, 255, 255, 255, jetBone, this, false, false, true);

            } else {
                particleEffect = ParticleFX.createParticleFX(bulletData.trailEffect, jetBone.getWorldX(), jetBone.getWorldY(), true, -1, 0, jetBone.getScaleX() * getScaleX(), false, 255, 255, 255, 255, jetBone, this, false, false, true);
            }
            particleEffect.drawOrder = (drawOrder + 0.001f);
        }

        // These run after the trail setup and read currentAnimation, so the animation must already
        // be set.
        loadMissileImpactFlag();
        loadEnergyBallFlag();
        loadVibrationFlag();
        loadImpactCamShake();
    }

    public void applyInitData(BulletData bulletData) {
        // Overwrites every per-shot field from the data object, so a reused bullet keeps nothing
        // from its previous shot in these fields.
        this.ownerPlayer = bulletData.ownerPlayer;
        this.destroyOnImpact = bulletData.destroyOnImpact;
        this.impactVFX = bulletData.impactVFX;
        this.criticalImpactVFX = bulletData.criticalImpactVFX;
        this.isReflectableHit = bulletData.isReflectableHit;
        this.impactVFXInWater = bulletData.impactVFXInWater;
        this.criticalImpactVFXInWater = bulletData.criticalImpactVFXInWater;
        this.ownerEntity = bulletData.ownerEntity;

        if (type == 1) {
            String seed;
            // Builds a draw order of integer part plus two-digit counter. Example: drawOrder 5.7
            // and counter 3 give "5.03", i.e. 5.03; counter 12 gives 5.12. This spreads type 1
            // bullets on one layer into distinct draw orders.
            drawOrderCounter %= 49;

            if (drawOrderCounter <= 9) {
                seed = "0" + drawOrderCounter;
            } else {
                seed = drawOrderCounter + "";
            }
            float bulletDraw = Float.parseFloat((int) bulletData.drawOrder + "." + seed);
            this.drawOrder = bulletDraw;

            drawOrderCounter++;
        } else {
            this.drawOrder = bulletData.drawOrder;
        }
        // A preset chosen here is kept, since loadImpactCamShake returns early once the id is
        // nonzero.
        if (bulletData.impactCamShakeIds != null) {
            impactCamShakeId = bulletData.impactCamShakeIds[PlatformService.getRandom(bulletData.impactCamShakeIds.length)];
        }
        // The z coordinate receives the unmodified bulletData.drawOrder, not the computed fraction
        // above.
        position.setXYZ(bulletData.x, bulletData.y, bulletData.drawOrder);
        rotation = bulletData.rotation;

        setScale(bulletData.scaleX, bulletData.scaleY);
        damage = bulletData.damage;
        velocity.setXY(bulletData.vx, bulletData.vy);
        isCritical = bulletData.isCritical;

        cameraShakeType = bulletData.cameraShakeType;
        cameraShakeStrength = bulletData.cameraShakeStrength;
        cameraShakeDuration = bulletData.cameraShakeDuration;
        trailVFX = bulletData.trailVFX;
        soundList = bulletData.soundList;
        shakesCamera = bulletData.shakesCamera;

    }

    @Override
    public void setDeltaTime(float elapsedTimeMillis) {
        // Type 2 bullets run on the elapsed time they are given; all others run on
        // Player.playerDeltaTime.
        if (type == 2) {
            super.setDeltaTime(elapsedTimeMillis);
        } else {
            super.setDeltaTime(Player.playerDeltaTime);
        }
    }

    public void loadConfig(ConfigrationAttributes attributes) {
        // A zero impact id in the config leaves the current impactParticleId in place.
        if (attributes.impactEffectId != 0) {
            this.impactParticleId = attributes.impactEffectId;
        }
    }

    /** The name Laser, PistolBullet and PlayerFireStreamBulletAnimation call loadConfig by. */
    public void applyConfig(ConfigrationAttributes attributes) {
        loadConfig(attributes);
    }

    public final void bounceOff(CombatEntity hitBy) {
        // Uses the same leading-edge probe as checkTerrainCollision, but intersects it with the
        // hit entity's collision shape.
        float angle = (float) Utility.angleBetweenCoords(oldX, oldY, position.x + velocity.x, position.y + velocity.y);

        float halfHeight = 0, halfWidth = 0;
        if (collision != null) {
            halfHeight = this.collision.getHeight() / 2;
            halfWidth = this.collision.getWidth() / 2;
        }
        float x = position.x + velocity.x + halfWidth * Utility.cos(angle);
        float y = position.y + velocity.y - halfHeight * Utility.sin(angle);

        resolveBounce(hitBy.collision, x, y);
    }

    public final void ensureMinDamage() {
        // A bullet configured without damage still deals 1.
        if (damage == 0.0f) {
            damage = 1.0f;
        }
        if (Debug.oneHitKill) {
            if (isOwnerPlayer) {
                damage = 1000.0f;
            }
        }
    }

    public void setReflected() {
        isReflected = true;
    }

    public void setImpactHandled(boolean b) {
        this.impactHandled = b;
    }

    /**
     * A reflectable-hit bullet struck by anything but a critical bullet sends event 12 back instead
     * of losing HP.
     */
    @Override
    public void takeDamage(GameEntity loseBy, float damage) {
        // The attacker gets event 12 back, which in onExternalEvent bounces it off this bullet and
        // destroys it.
        if (isReflectableHit && !isCriticalBullet(loseBy)) {
            loseBy.onExternalEvent(12, this);
        } else {
            // Here destruction happens at 0 or below, without the 0.2 margin used in
            // applyDamageWithImpact.
            currentHP -= damage;
            if (currentHP <= 0) {
                destroyBullet(false);
            }
        }
    }

    public final void resolveBounce(Collision collision, float x, float y) {
        // No bounce is resolved during the first two updates of a shot, so bullets fired from
        // inside a surface are not snapped onto it.
        if (updateCount < 3) {
            return;
        }
        oldPosition.setXY(oldX, oldY);
        newPosition.setXY(x, y);
        // When the step from the old position to the probe crosses the shape, the bullet is moved
        // to the crossing point (pointA) and the bounce angle is computed from the crossed edge
        // (pointB to pointC); with no crossing, position and lastBounceAngle stay unchanged.
        if (collision.findIntersection(oldPosition, newPosition, pointB, pointC, pointA)) {
            this.position.x = pointA.x;
            this.position.y = pointA.y;

            lastBounceAngle = calculateBounceAngle(oldPosition, pointB, pointC);
        }
    }

}
