/*
 * Base class for projectiles. It holds per-shot state, resolves hits against terrain polygons and
 * entities, applies damage both ways, and plays impact effects and sounds when a shot ends. The
 * first constructor fills static lookup tables from skeleton events and a CSV config the first
 * time they are null; the update*Flag methods and pickRandomImpactEffect then look these up by
 * animation width. Static create*Pool methods build each subclass's object pool once. A shot is
 * configured through applyConfig and setupVisuals, and each update() runs updateLogic,
 * camera-follow drift, the terrain probe, animation, collision sync and the bounds check in that
 * order. Hits flow from onCollision through dealDamage and applyDamage into destroyBullet, which
 * plays the impact, calls onRemoveBullet and flags the entity for removal.
 */
package app.trail;

import util.EntryIterator;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;

import app.booster.SkeletonEnemy;
import app.camera.Camera2;
import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import app.bullet.CustomBullet;
import app.bullet.LaserBullet;
import app.bullet.RoundingBullet;
import app.bullet.SniperMarkerMissile;
import playerbullets.AircraftMissile;
import playerbullets.AirStrikeBomb;
import bullets.PlayerCustomBullet;
import bullets.PlayerMachineGunBullet;
import collision.CollisionShape;
import collision.PolygonCollider;
import enemies.SpineEnemy;
import debug.Logger;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.newgameproject.TimedCollisionObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.VFXEffect;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.SpawnerNamespaces;
import com.taltavik.newgameproject.FollowCameraObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.DrawOrderMarker;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.platform.Bitmap;

import java.util.Iterator;

/**
 * Subclasses supply movement (updateLogic), drawing (paintBody) and the hit and removal hooks. The
 * type field splits behaviour in several places. Type 1 uses parallaxBounds for removal, the
 * global ChildEntity delta time, fractional draw-order spreading and accuracy stats. Type 2 uses
 * its own delta time, the enemy-bullet polygon mask and the chaser missile impact effect. Other
 * values fall into the non-type-2 branches.
 */
public abstract class Bullet extends CombatEntity {
    /**
     * Owning entity, taken from entityState.body in applyConfig. _deallocateClass deallocates it
     * along with the bullet. onCollision casts it to BulletSpawner for ID 100 targets, and event
     * 611 checks it for a boss flag or killBulletsOnDie.
     */
    public GameEntity bulletData;
    /**
     * Keyed by target UID. onCollision skips damage for any UID already present, so a bullet
     * damages each entity at most once while the map holds it; onHitObject still runs on repeat
     * contacts.
     */
    public PropertyMap hitObjects = new PropertyMap();
    /** The same map as hitObjects, under the name the player bullets clear it by. */
    public PropertyMap hitList = hitObjects;
    /**
     * Set in dealDamage when the target is a non-immune enemy, whether or not any HP was actually
     * removed. destroyBullet clears it for type 1 bullets that dealt damage.
     */
    public boolean hitEnemy;
    /**
     * Sound ids; playImpactVFX plays one chosen at random when the list is non-null.
     */
    public ObjectList impactSoundList;
    /**
     * Passed to GameStats.accuracy.recordHit when a type 1 bullet that dealt damage is destroyed.
     */
    public int gunId;
    /**
     * Set on leaving the bounds, by markRemoved, and at the end of playImpactVFX. destroyBullet
     * plays the impact only while this is false, so one shot plays its impact at most once.
     */
    public boolean outOfBounds;
    /**
     * Lets entities with ignoreBullets (IDs 432 and 435) let the shot pass, and enables the debug
     * damage override in ensureDamage.
     */
    public boolean fromPlayer;
    /**
     * Critical shots switch to criticalImpactFx in playImpactVFX and take their trail effect from
     * a different pair of EntityState fields in setupVisuals.
     */
    public boolean isCritical;
    /**
     * Re-entry guard for _deallocateClass: a nested call made during teardown returns at once.
     */
    public boolean deallocating = false;
    public FrameTimer resourceHandle;
    public ChildEntity target;
    public boolean spareFlag;
    public boolean enabled;
    /**
     * Set only by setReflected.
     */
    public boolean deferredRemove;
    /**
     * Reset to 0 in setupVisuals and incremented at the start of each update(); sweepCollision
     * does nothing until it reaches 3.
     */
    public int framesAlive;
    /**
     * -999 marks it as unset. sweepCollision fills it with the surface angle at the contact point;
     * otherwise playImpactVFX derives the angle from the velocity.
     */
    public float launchAngle = -999.0f;
    /**
     * When true, paint draws neither the body nor the additive queue entry; the collision shape
     * and debug text are still drawn.
     */
    public boolean additiveDisabled;
    /**
     * effectId 0 means no effect. Otherwise playEffect plays it at the two offsets when a
     * non-silent destroyBullet runs on a bullet with spawnsEffectOnHit.
     */
    public int effectOffsetX, effectId, effectOffsetY;
    /**
     * 0 means none. applyConfig may pick one from entityState.indices, and pickRandomImpactEffect
     * fills it from the cam-shake table only while it is still 0.
     */
    public int impactEffectId;
    public boolean spawnsEffectOnHit;
    public boolean hasDealtDamage;
    /**
     * Read by handleImpact, which destroys the bullet on impact only when this is set.
     */
    public boolean destroyOnImpact;
    /**
     * Trail attached to the jet bone in setupVisuals; destroyBullet stops its emission, lets it
     * finish and drops the reference.
     */
    public VFXEffect trailEmitter;
    /**
     * Guards the accuracy record in destroyBullet so it is counted once per shot; initialize
     * clears it.
     */
    public boolean impactHandled;
    /**
     * When set, impact effects are placed at this bone's world position and scaled by its X scale.
     */
    public Bone scaleBone;
    public float spawnDelay;
    public TimedCollisionObject bulletEffects;
    public boolean destroyable;
    /**
     * Additive impact effect id, used only when no activeImpactFx is set; loadVfxConfig sets it
     * from a non-zero config value.
     */
    public int additiveVfxId;
    /**
     * The first three are presence tests of the animation width in the static tables.
     * requiresAdditiveHit limits both dealing and taking damage to critical bullets.
     */
    public boolean hasEnergyBall, hasMissileImpact, hasVibration, requiresAdditiveHit;
    public Bone jetBone;
    /**
     * Scratch vectors reused on every call, so collision probes and impact-angle math create no
     * vectors per frame.
     */
    public Vector22 sweepResult, lineStart, lineEnd, prevPos, nextPos, edgeA, edgeB, tempPos;
    /**
     * Chosen per shot in playImpactVFX. In world type 2 the water variants replace the normal
     * ones.
     */
    public VfxSpec criticalImpactFx, activeImpactFx, impactFxInWater, explosionFx, criticalImpactFxInWater;
    /**
     * These three statics are parsed again on each construction and shared by all bullets;
     * selectImpactFx picks among them.
     */
    public static VfxSpec waterChaserImpactFx;
    public static VfxSpec chaserImpactFx;
    public static VfxSpec chaserImpactFxAlt;
    /**
     * Filled once, when null, by the first constructor. Keys are ints parsed from config strings
     * and are looked up by animation width; the stored value is only tested for presence.
     */
    public static PropertyMap missileImpactMap;
    public static PropertyMap energyBallMap;
    public static PropertyMap vibrationListMap;
    /**
     * Maps an animation width to an Integer array of impact effect ids, from which
     * pickRandomImpactEffect draws one at random.
     */
    public static PropertyMap bulletImpactCamShakeMap;
    public static PropertyMap reservedMap;
    /**
     * Running counter used by applyConfig to give successive type 1 bullets distinct draw orders;
     * kept within 0 to 48 by a modulo.
     */
    public static int drawOrderCounter;
    public static int reservedPoolSize1;
    public static int reservedPoolSize2;
    public static int reservedPoolSize3;
    public static int reservedPoolSize4;
    public static int reservedPoolSize5;
    public static int reservedPoolSize6;
    public static int reservedPoolSize7;
    public static int reservedPoolSize8;
    public static int reservedPoolSize9;
    public static int reservedPoolSize10;
    public static int reservedPoolSize11;
    public static int reservedPoolSize12;
    public static int reservedPoolSize13;
    public static int reservedPoolSize14;
    public static int reservedPoolSize15;
    public static int reservedPoolSize16;
    public static int reservedPoolSize17;
    public static int reservedPoolSize18;
    public static int reservedPoolSize19;
    public static int reservedPoolSize20;
    public static int reservedPoolSize21;
    public static int reservedPoolSize22;
    public static int reservedPoolSize23;
    public static int reservedPoolSize24;
    public static int reservedPoolSize25;
    public static int reservedPoolSize26;
    public static int reservedPoolSize27;
    public static int reservedPoolSize28;
    public static int reservedPoolSize29;
    public static int reservedPoolSize30;
    public static int reservedPoolSize31;
    public static int reservedPoolSize32;
    public static int reservedPoolSize33;
    public static int reservedPoolSize34;
    public static int reservedPoolSize35;
    public static int reservedPoolSize36;

    /**
     * Sets identity flags, allocates the scratch vectors and the effects object, then builds each
     * static table that is still null. Once built, later constructions skip that work.
     */
    public Bullet(int id, int type) {
        super(id);
        this.type = type;
        this.ID = id;
        this.isBullet = true;
        this.bulletEffects = new TimedCollisionObject();
        this.bullet = this;
        this.additiveDisabled = false;
        chaserImpactFx = VfxSpec.parse("timelineFX/air/enemyChaserImpact");
        chaserImpactFxAlt = VfxSpec.parse("timelineFX/air/enemyChaserImpact1");
        waterChaserImpactFx = VfxSpec.parse("timelineFX/waterExplosion/water_chaserImpact");
        this.sweepResult = new Vector22();
        this.lineStart = new Vector22();
        this.lineEnd = new Vector22();
        this.prevPos = new Vector22();
        this.nextPos = new Vector22();
        this.edgeA = new Vector22();
        this.edgeB = new Vector22();
        this.tempPos = new Vector22();
        // Every listed id maps to this same value, because lookups only check for non-null.
        int i3 = 1;
        if (missileImpactMap == null) {
            missileImpactMap = new PropertyMap();
            // Only the first event named "missleImpact" in the enemy bullets skeleton is read. For
            // example, an event string "3,7" stores keys 3 and 7, so animations of width 3 or 7
            // get hasMissileImpact.
            Iterator<EventData> it = GameAssets.enemyBulletsSkeleton.skeletonData.getEvents().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                EventData next = it.next();
                if (next.getName().equals("missleImpact")) {
                    String[] stringToStringArray = GeometryUtils.splitString(next.getString(), ",");
                    for (int i4 = 0; i4 < stringToStringArray.length; i4++) {
                        Logger.warn("missile: " + stringToStringArray[i4]);
                        missileImpactMap.put(GameUtils.parseInt(stringToStringArray[i4]), i3);
                    }
                    break;
                }
            }
        }
        int i5 = 1;
        if (vibrationListMap == null) {
            vibrationListMap = new PropertyMap();
            // Same scheme for the "vibrationList" event in the same skeleton; updateVibrationFlag
            // reads the result.
            Iterator<EventData> it2 = GameAssets.enemyBulletsSkeleton.skeletonData.getEvents().iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                EventData next2 = it2.next();
                if (next2.getName().equals("vibrationList")) {
                    String[] stringToStringArray2 = GeometryUtils.splitString(next2.getString(), ",");
                    for (int i6 = 0; i6 < stringToStringArray2.length; i6++) {
                        Logger.warn("vibrationList: " + stringToStringArray2[i6]);
                        vibrationListMap.put(GameUtils.parseInt(stringToStringArray2[i6]), i5);
                    }
                    break;
                }
            }
        }
        int i7 = 1;
        if (energyBallMap == null) {
            energyBallMap = new PropertyMap();
            // The energyBall list comes from the additive VFX skeleton rather than the enemy
            // bullets one.
            Iterator<EventData> it3 = GameAssets.additiveVfxSkeleton.skeletonData.getEvents().iterator();
            while (true) {
                if (!it3.hasNext()) {
                    break;
                }
                EventData next3 = it3.next();
                if (next3.getName().equals("energyBall")) {
                    for (String str : GeometryUtils.splitString(next3.getString(), ",")) {
                        energyBallMap.put(GameUtils.parseInt(str), i7);
                    }
                    break;
                }
            }
        }
        if (bulletImpactCamShakeMap == null) {
            // Each CSV key becomes an int key, and its comma-separated value becomes an Integer
            // array. For example, key "12" with value "4,5" stores 12 -> [4, 5].
            ConfigFile configFile = new ConfigFile("Configs/GameObjects/BulletImpactCamShake.csv");
            bulletImpactCamShakeMap = new PropertyMap();
            EntryIterator it4 = configFile.values.keys();
            while (it4.hasNext()) {
                String next4 = (String) it4.next();
                String str2 = (String) configFile.values.get(next4);
                int parseInt = GameUtils.parseInt(next4);
                String[] stringToStringArray4 = GeometryUtils.splitString(str2, ",");
                Integer[] numArr = new Integer[stringToStringArray4.length];
                for (int i8 = 0; i8 < stringToStringArray4.length; i8++) {
                    numArr[i8] = GameUtils.parseInt(stringToStringArray4[i8]);
                }
                bulletImpactCamShakeMap.put(parseInt, numArr);
            }
        }
    }

    /**
     * Chains to the first constructor, then replaces position with a new vector at the given
     * coordinates.
     */
    public Bullet(int id, int type, float x, float y) {
        this(id, type);
        this.position = new Vector22(x, y);
    }

    /**
     * Sets the same identity fields as the first constructor, but builds neither the scratch
     * vectors, the bulletEffects object nor the static lookup tables.
     */
    public Bullet(int id, int type, MapObjectData mapObjectData) {
        super(id, mapObjectData);
        this.type = type;
        this.ID = id;
        this.isBullet = true;
        this.bullet = this;
        this.additiveDisabled = false;
    }

    public static void createPool(ObjectPool objectPool, Class cls) {
    }

    /**
     * World type 2 always gets the water variant. Other worlds pick the alternate or the normal
     * chaser impact according to GameUtils.useAlternateFx().
     */
    public static VfxSpec selectImpactFx() {
        return GameplayView.levelWorld.getLevelConfig().worldType == 2 ? waterChaserImpactFx : GameUtils.useAlternateFx() ? chaserImpactFxAlt : chaserImpactFx;
    }

    public static int aircraftMissilePoolSize;

    /**
     * Builds the pool only when none exists. If initPool throws, the error is logged and pool
     * stays assigned, so later calls return early without retrying. The other create*Pool methods
     * follow the same pattern.
     */
    public static void createAircraftMissilePool() {
        if (AircraftMissile.pool != null) {
            return;
        }
        try {
            AircraftMissile.pool = new ObjectPool();
            AircraftMissile.pool.initPool(AircraftMissile.class, aircraftMissilePoolSize);
        } catch (Exception e) {
            Logger.warn("Error creating bulletPool for Aircraft Missile");
            e.printStackTrace();
        }
    }

    public static int airStrikeBombPoolSize;

    public static void createAirStrikeBombPool() {
        if (AirStrikeBomb.pool != null) {
            return;
        }
        try {
            AirStrikeBomb.pool = new ObjectPool();
            AirStrikeBomb.pool.initPool(AirStrikeBomb.class, airStrikeBombPoolSize);
        } catch (Exception e) {
            Logger.warn("Error creating bulletPool for AirStrike bombs");
            e.printStackTrace();
        }
    }

    public static int customBulletPoolSize;

    public static void createCustomBulletPool() {
        // No custom bullet pool is built while the game manager's first resource path contains
        // "playerGuns".
        if (SpawnerNamespaces.gm != null && SpawnerNamespaces.gm.resourcePaths[0].contains("playerGuns")) {
            return;
        }
        if (CustomBullet.pool != null) {
            return;
        }
        try {
            CustomBullet.pool = new ObjectPool();
            CustomBullet.pool.initPool(CustomBullet.class, customBulletPoolSize);
            // Bullet ids are initialised only after the pool is filled; a failed initPool skips
            // them.
            CustomBullet.initBulletIds();
        } catch (Exception e) {
            Logger.warn("Error creating bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }

    /**
     * Same as createCustomBulletPool, but the size comes from the argument instead of
     * customBulletPoolSize.
     */
    public static void createSizedCustomBulletPool(int poolSize) {
        if (SpawnerNamespaces.gm != null && SpawnerNamespaces.gm.resourcePaths[0].contains("playerGuns")) {
            return;
        }

        if (CustomBullet.pool != null) {
            return;
        }
        try {
            CustomBullet.pool = new ObjectPool();
            CustomBullet.pool.initPool(CustomBullet.class, poolSize);
            CustomBullet.initBulletIds();
        } catch (Exception e) {
            Logger.warn("Error creating bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }

    public static int laserBulletPoolSize;

    public static void createLaserBulletPool() {
        if (LaserBullet.pool != null) {
            return;
        }
        try {
            LaserBullet.pool = new ObjectPool();
            LaserBullet.pool.initPool(LaserBullet.class, laserBulletPoolSize);
        } catch (Exception e) {
            Logger.warn("Error creating bulletPool for LaserBullet");
            e.printStackTrace();
        }
    }

    public static int playerCustomBulletPoolSize;

    public static void createPlayerCustomBulletPool() {
        if (PlayerCustomBullet.pool != null) {
            return;
        }
        try {
            PlayerCustomBullet.pool = new ObjectPool();
            PlayerCustomBullet.pool.initPool(PlayerCustomBullet.class, playerCustomBulletPoolSize);
        } catch (Exception e) {
            Logger.warn("Error creating bulletPool for Player Custom Bullets");
            e.printStackTrace();
        }
    }

    public static int playerMachineGunPoolSize;

    public static void createPlayerMachineGunPool() {
        if (PlayerMachineGunBullet.pool != null) {
            return;
        }
        try {
            PlayerMachineGunBullet.pool = new ObjectPool();
            PlayerMachineGunBullet.pool.initPool(PlayerMachineGunBullet.class, playerMachineGunPoolSize);
        } catch (Exception e) {
            Logger.warn("Error creating bulletPool for PlayerMachineGun");
            e.printStackTrace();
        }
    }

    public static int roundingBulletPoolSize;

    public static void createRoundingBulletPool() {
        if (RoundingBullet.pool != null) {
            return;
        }
        try {
            RoundingBullet.pool = new ObjectPool();
            RoundingBullet.pool.initPool(RoundingBullet.class, roundingBulletPoolSize);
        } catch (Exception e) {
            Logger.warn("Error creating bulletPool for RoundingBullet");
            e.printStackTrace();
        }
    }

    public static int sniperMarkerPoolSize;

    public static void createSniperMarkerPool() {
        if (SniperMarkerMissile.pool != null) {
            return;
        }
        try {
            SniperMarkerMissile.pool = new ObjectPool();
            SniperMarkerMissile.pool.initPool(SniperMarkerMissile.class, sniperMarkerPoolSize);
        } catch (Exception e) {
            Logger.warn("Error creating bulletPool for Sniper Marker Missile");
            e.printStackTrace();
        }
    }

    public static void setCustomPoolSize(String str) {
        // Sets the size that createCustomBulletPool reads to 125.
        customBulletPoolSize = 125;
    }

    public static void logPoolEmpty(String str) {
        // Logged at level 2 with the given label.
        Logger.logWithLevel("bulletPoolEmpty: " + str, (short) 2);
    }

    /** Deallocates and clears every pooled bullet, then disposes the pool; a null pool is left alone. */
    public static void deallocatePool(ObjectPool pool) {
        if (pool != null) {
            // Each entry of pool.lists is itself a list of pooled bullets. Every non-null bullet
            // is deallocated and each list is emptied before the pool is disposed.
            Object[] items = pool.lists.toArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList listArr = (ObjectList) items[i];
                for (int j = 0; j < listArr.size(); j++) {
                    if (listArr.get(j) != null)
                        ((Bullet) listArr.get(j))._deallocateClass();
                }
                listArr.clear();
            }
            pool.dispose();
        }
    }

    /**
     * Drops the shared chaser specs and two of the tables. Because the constructor rebuilds any
     * table that is null, the next bullet built reloads missileImpactMap and energyBallMap;
     * vibrationListMap and bulletImpactCamShakeMap keep their contents.
     */
    public static void _deallocateStatic() {
        chaserImpactFxAlt = null;
        chaserImpactFx = null;
        waterChaserImpactFx = null;
        reservedMap = null;
        missileImpactMap = null;
        energyBallMap = null;
    }

    /**
     * Sets every pool size to 0 and leaves a fresh empty reservedMap, so pool sizes must be
     * assigned again before the create*Pool methods build useful pools.
     */
    public static void _initStatic() {
        reservedMap = null;
        reservedPoolSize1 = 0;
        reservedPoolSize2 = 0;
        reservedPoolSize3 = 0;
        reservedPoolSize4 = 0;
        reservedPoolSize5 = 0;
        reservedPoolSize6 = 0;
        reservedPoolSize7 = 0;
        playerMachineGunPoolSize = 0;
        reservedPoolSize8 = 0;
        reservedPoolSize9 = 0;
        reservedPoolSize10 = 0;
        reservedPoolSize11 = 0;
        reservedPoolSize12 = 0;
        reservedPoolSize13 = 0;
        reservedPoolSize14 = 0;
        reservedPoolSize15 = 0;
        reservedPoolSize16 = 0;
        reservedPoolSize17 = 0;
        reservedPoolSize18 = 0;
        reservedPoolSize19 = 0;
        reservedPoolSize20 = 0;
        reservedPoolSize21 = 0;
        reservedPoolSize22 = 0;
        reservedPoolSize23 = 0;
        reservedPoolSize24 = 0;
        roundingBulletPoolSize = 0;
        reservedPoolSize25 = 0;
        reservedPoolSize26 = 0;
        laserBulletPoolSize = 0;
        reservedPoolSize27 = 0;
        aircraftMissilePoolSize = 0;
        reservedPoolSize28 = 0;
        reservedPoolSize29 = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        reservedPoolSize30 = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerPoolSize = 0;
        reservedPoolSize31 = 0;
        reservedPoolSize32 = 0;
        reservedPoolSize33 = 0;
        reservedPoolSize34 = 0;
        reservedPoolSize35 = 0;
        reservedPoolSize36 = 0;
        reservedMap = new PropertyMap();
        reservedPoolSize1 = 0;
        reservedPoolSize2 = 0;
        reservedPoolSize3 = 0;
        reservedPoolSize4 = 0;
        reservedPoolSize5 = 0;
        reservedPoolSize6 = 0;
        reservedPoolSize7 = 0;
        playerMachineGunPoolSize = 0;
        reservedPoolSize8 = 0;
        reservedPoolSize9 = 0;
        reservedPoolSize10 = 0;
        reservedPoolSize11 = 0;
        reservedPoolSize12 = 0;
        reservedPoolSize13 = 0;
        reservedPoolSize14 = 0;
        reservedPoolSize15 = 0;
        reservedPoolSize16 = 0;
        reservedPoolSize17 = 0;
        reservedPoolSize18 = 0;
        reservedPoolSize19 = 0;
        reservedPoolSize20 = 0;
        reservedPoolSize21 = 0;
        reservedPoolSize22 = 0;
        reservedPoolSize23 = 0;
        reservedPoolSize24 = 0;
        roundingBulletPoolSize = 0;
        reservedPoolSize25 = 0;
        reservedPoolSize26 = 0;
        laserBulletPoolSize = 0;
        reservedPoolSize27 = 0;
        aircraftMissilePoolSize = 0;
        reservedPoolSize28 = 0;
        reservedPoolSize29 = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        reservedPoolSize30 = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerPoolSize = 0;
        reservedPoolSize31 = 0;
        reservedPoolSize32 = 0;
        reservedPoolSize33 = 0;
        reservedPoolSize34 = 0;
        reservedPoolSize35 = 0;
        reservedPoolSize36 = 0;
        reservedMap = new PropertyMap();
        reservedPoolSize1 = 0;
        reservedPoolSize2 = 0;
        reservedPoolSize3 = 0;
        reservedPoolSize4 = 0;
        reservedPoolSize5 = 0;
        reservedPoolSize6 = 0;
        reservedPoolSize7 = 0;
        playerMachineGunPoolSize = 0;
        reservedPoolSize8 = 0;
        reservedPoolSize9 = 0;
        reservedPoolSize10 = 0;
        reservedPoolSize11 = 0;
        reservedPoolSize12 = 0;
        reservedPoolSize13 = 0;
        reservedPoolSize14 = 0;
        reservedPoolSize15 = 0;
        reservedPoolSize16 = 0;
        reservedPoolSize17 = 0;
        reservedPoolSize18 = 0;
        reservedPoolSize19 = 0;
        reservedPoolSize20 = 0;
        reservedPoolSize21 = 0;
        reservedPoolSize22 = 0;
        reservedPoolSize23 = 0;
        reservedPoolSize24 = 0;
        roundingBulletPoolSize = 0;
        reservedPoolSize25 = 0;
        reservedPoolSize26 = 0;
        laserBulletPoolSize = 0;
        reservedPoolSize27 = 0;
        aircraftMissilePoolSize = 0;
        reservedPoolSize28 = 0;
        reservedPoolSize29 = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        reservedPoolSize30 = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerPoolSize = 0;
        reservedPoolSize31 = 0;
        reservedPoolSize32 = 0;
        reservedPoolSize33 = 0;
        reservedPoolSize34 = 0;
        reservedPoolSize35 = 0;
        reservedPoolSize36 = 0;
        reservedMap = new PropertyMap();
        reservedPoolSize1 = 0;
        reservedPoolSize2 = 0;
        reservedPoolSize3 = 0;
        reservedPoolSize4 = 0;
        reservedPoolSize5 = 0;
    }

    public void updateCollision() {
        // Keeps the collision shape aligned with the entity after movement and animation; a bullet
        // without a shape skips this.
        if (this.collision != null) {
            this.collision.syncWithTarget();
        }
    }

    /**
     * Adds the camera-follow object's velocity to the position each frame, so shots drift with the
     * followed view; without an instance, position is unchanged.
     */
    public void applyParentVelocity() {
        if (FollowCameraObject.getInstance() != null) {
            this.position.x += FollowCameraObject.getInstance().velocity.x;
            this.position.y += FollowCameraObject.getInstance().velocity.y;
        }
    }

    /**
     * Scales the impact effect size in playImpactVFX, not the damage. A type 2 bullet with
     * hasMissileImpact in world type 2 gets 1.5, ID 108 in world type 2 gets 1.4, and anything
     * else gets 1.0.
     */
    public final float getDamageMultiplier() {
        if (this.hasMissileImpact && this.type == 2 && GameplayView.levelWorld.getLevelConfig().worldType == 2) {
            return 1.5f;
        }
        return (this.ID != 108 || GameplayView.levelWorld.getLevelConfig().worldType != 2) ? 1.0f : 1.4f;
    }

    public void registerHit(CombatEntity hitEntity) {
        // Marks the target by UID so onCollision will not damage it again.
        this.hitObjects.put(hitEntity.getUID(), hitEntity);
    }

    /**
     * Adds 0.2 per unit of delta time to vertical speed, then caps it. With deltaTime 1, vy 4.9
     * and maxVelocityY 5, vy becomes 5.1 and is clamped to 5.
     */
    public void applyGravity() {
        this.velocity.y += 0.2f * this.deltaTime;
        if (this.velocity.y > this.maxVelocityY) {
            this.velocity.y = this.maxVelocityY;
        }
    }

    /**
     * Subclass movement and behaviour; update() calls it first, so velocity is final before the
     * terrain probe.
     */
    public abstract void updateLogic();

    /**
     * Returns the angle of the hit edge, flipped by 180 degrees when the start point lies on one
     * side of it, so effects face back toward where the shot came from.
     */
    public final float computeImpactAngle(Vector22 start, Vector22 hit, Vector22 edge) {
        float angleDegrees;
        float f = hit.x;
        float f2 = edge.x;
        // Orders the endpoints by x, then by y on ties, so the same edge gives the same base angle
        // whichever endpoint the shape reports first.
        if (f < f2) {
            this.edgeA.set(hit);
            this.edgeB.set(edge);
        } else if (f > f2) {
            this.edgeA.set(edge);
            this.edgeB.set(hit);
        } else if (hit.y < edge.y) {
            this.edgeA.set(hit);
            this.edgeB.set(edge);
        } else {
            this.edgeA.set(edge);
            this.edgeB.set(hit);
        }
        float angleDegrees2 = MathHelper.directionAngleBetween(this.edgeA, this.edgeB);
        float normalizeAngle = GeometryUtils.normalizeAngle(angleDegrees2);
        Vector22 vector2 = this.edgeB;
        float f3 = vector2.x;
        Vector22 vector22 = this.edgeA;
        // The sign of the cross product tells on which side of the edge the start point lies.
        if (((start.y - vector22.y) * (f3 - vector22.x)) - ((vector2.y - vector22.y) * (start.x - vector22.x)) > 0.0f) {
            angleDegrees = GeometryUtils.normalizeAngle(normalizeAngle + 180.0f);
        } else {
            angleDegrees = normalizeAngle;
        }
        return angleDegrees;
    }

    /**
     * Called at the end of onCollision whenever no earlier check returned, including repeat
     * contacts with a target already in hitObjects.
     */
    public abstract void onHitObject(CombatEntity collidingEntity);

    /**
     * Called right after a hit that dealDamage accepted and registerHit recorded.
     */
    public abstract void onHitApplied(CombatEntity target);

    /**
     * Called by destroyBullet after effects have played and just before setRemove(true).
     */
    public abstract void onRemoveBullet();

    /**
     * The scale bone's world position; the bullet's own position when it has no scale bone.
     */
    public Vector22 getEffectPosition() {
        // The bone position goes into the shared tempPos vector, so callers must use the result
        // before the next call.
        Vector22 vector2 = this.tempPos;
        if (vector2 != null && this.scaleBone != null) {
            vector2.x = this.scaleBone.getWorldX();
            this.tempPos.y = this.scaleBone.getWorldY();
            return this.tempPos;
        }
        return this.position;
    }

    @Override
    public void _deallocateClass() {
        // A repeat call during teardown returns here, so the owner and effects are not deallocated
        // twice.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        FrameTimer frameTimer = this.resourceHandle;
        if (frameTimer != null) {
            frameTimer.dispose();
        }
        this.resourceHandle = null;
        GameEntity gameEntity = this.bulletData;
        if (gameEntity != null) {
            gameEntity._deallocateClass();
        }
        this.bulletData = null;
        TimedCollisionObject timedCollisionObject = this.bulletEffects;
        if (timedCollisionObject != null) {
            timedCollisionObject._deallocateClass();
        }
        this.bulletEffects = null;
        this.scaleBone = null;
        // The guard is cleared before super runs, so a pooled bullet can be deallocated again on a
        // later cycle.
        this.deallocating = false;
        super._deallocateClass();
    }

    public final void playEffect() {
        // effectId 0 means no effect; non-zero ids play at the stored offsets.
        int i = this.effectId;
        if (i != 0) {
            Camera2.playEffectAt(i, this.effectOffsetX, this.effectOffsetY, false);
        }
    }

    public final void pickRandomImpactEffect() {
        // Leaves an id already set by applyConfig in place. It needs a loaded animation and the
        // cam-shake table, and a width missing from the table leaves the id at 0.
        if (this.impactEffectId == 0) {
            ResourceBase resourceBase = this.animation;
            if (resourceBase == null || resourceBase.nativeHandle == null || bulletImpactCamShakeMap == null) {
                return;
            }
            Integer[] numArr = (Integer[]) bulletImpactCamShakeMap.get(resourceBase.width);
            if (numArr != null) {
                this.impactEffectId = numArr[GameUtils.randomIndex(numArr.length)];
            }
        }
    }

    /**
     * Base bullets are not reflectable; handleImpact checks overrides of this.
     */
    public boolean isReflectable() {
        return false;
    }

    public final void updateEnergyBallFlag() {
        ResourceBase resourceBase = this.animation;
        // Only additive animations are checked; for other animations the flag keeps its previous
        // value.
        if (resourceBase == null || resourceBase.nativeHandle == null || !this.isAdditiveAnim) {
            return;
        }
        this.hasEnergyBall = ((Integer) energyBallMap.get(resourceBase.width)) != null;
    }

    public final void updateMissileFlag() {
        // Only non-additive animations are checked; for additive ones the flag and activeImpactFx
        // stay as they were.
        if (this.animation == null || this.animation.nativeHandle == null || this.isAdditiveAnim) {
            return;
        }
        this.hasMissileImpact = ((Integer) missileImpactMap.get(this.animation.width)) != null;
        if (this.hasMissileImpact && this.type == 2) {
            // A type 2 missile replaces the configured impact effect with the world-specific
            // chaser impact.
            this.activeImpactFx = selectImpactFx();
        }
    }

    /**
     * Probes one point at the bullet's leading edge after this frame's move. From the next
     * position, it steps half the width times cos(angle) along x and subtracts half the height
     * times sin(angle) from y. For angle 0 and width 10, the probe is 5 units ahead in x.
     */
    public void moveWithCollision() {
        PolygonCollider polygonCollider;
        float f = this.oldX;
        float f2 = this.oldY;
        float f3 = this.position.x + this.velocity.x;
        float f4 = this.position.y + this.velocity.y;
        float f5 = 0.0f;
        float f6 = 0.0f;
        float directionAngle = MathHelper.directionAngle(f, f2, f3, f4);
        if (this.collision != null) {
            f5 = this.collision.getHeight() / 2.0f;
            f6 = this.collision.getWidth() / 2.0f;
        }
        float sin = f5 * GeometryUtils.sinDegrees(directionAngle);
        float f7 = this.position.x;
        float f8 = this.velocity.x;
        float f9 = f6 * GeometryUtils.cosDegrees(directionAngle);
        float f10 = this.position.y;
        float f11 = this.velocity.y;
        // Type 2 tests polygons flagged for death or enemy bullets; every other type tests death
        // or player bullets.
        if (this.type == 2) {
            polygonCollider = GameScene.getInstance().getPolyAtMasked(f7 + f8 + f9, (f10 + f11) - sin, PolygonCollider.FLAG_DEATH | PolygonCollider.FLAG_ENEMY_BULLETS);
        } else {
            polygonCollider = GameScene.getInstance().getPolyAtMasked(f7 + f8 + f9, (f10 + f11) - sin, PolygonCollider.FLAG_DEATH | PolygonCollider.FLAG_PLAYER_BULLETS);
        }
        // No polygon at the probe, or one that ignores bullets, leaves the shot flying.
        if (polygonCollider == null || polygonCollider.ignoreBullets) {
            return;
        }
        // A polygon without ignoreRisingBullets stops the shot at once. One with it stops the shot
        // only when isFalling() is false. In both cases the shot first snaps to the contact point,
        // then is destroyed with its impact played.
        if (!polygonCollider.ignoreRisingBullets) {
            sweepCollision(polygonCollider, this.position.x + this.velocity.x + f9, (this.position.y + this.velocity.y) - sin);
            destroyBullet(false);
        } else if (!isFalling()) {
            sweepCollision(polygonCollider, this.position.x + this.velocity.x + f9, (this.position.y + this.velocity.y) - sin);
            destroyBullet(false);
        }
    }

    public final void updateVibrationFlag() {
        ResourceBase resourceBase = this.animation;
        if (resourceBase == null || resourceBase.nativeHandle == null) {
            return;
        }
        // True when the animation width is listed in the vibrationList table; playImpactVFX then
        // pulses feedback.
        this.hasVibration = ((Integer) vibrationListMap.get(resourceBase.width)) != null;
    }

    /**
     * Damage is the drop in the target's HP plus its shield across event 10, with negative results
     * clamped to zero. For example, HP going from 10 to -3 counts 10, and shield going from 5 to 2
     * counts 3, so the bullet loses 13 of its own HP through applyDamage. Nothing happens if
     * either side is already at zero HP. A bullet with requiresAdditiveHit damages only targets
     * that are themselves critical bullets.
     */
    public boolean dealDamage(CombatEntity combatEntity) {
        // A dead bullet or dead target deals nothing, which also keeps a destroyed bullet (HP set
        // to 0) from landing more hits.
        if (this.currentHP <= 0.0f || combatEntity.currentHP <= 0.0f) {
            return false;
        }

        // Fails, without touching the target, when this bullet needs an additive hit and the
        // target is not a critical bullet.
        if (!this.requiresAdditiveHit || isCriticalBullet(combatEntity)) {
            float j = combatEntity.currentHP;
            float f = combatEntity.shieldHP;
            // The target applies the hit itself on event 10; damage is then measured from its HP
            // and shield before and after.
            combatEntity.onExternalEvent(10, this);
            float f2 = combatEntity.currentHP;
            if (combatEntity.currentHP < 0.0f) {
                f2 = 0.0f;
            }
            float f3 = f2;
            float f4 = combatEntity.shieldHP;
            if (combatEntity.shieldHP < 0.0f) {
                f4 = 0.0f;
            }
            float f5 = f4;
            float f6 = (j - f3) + (f - f5);
            if (combatEntity.isEnemy && !combatEntity.enemy.isImmune) {
                this.hitEnemy = true;
            }
            if (f6 > 0.0f) {
                this.hasDealtDamage = true;
                applyDamage(f6, combatEntity);
            }
            // Returns true even when nothing was lost, so onCollision still records the target and
            // calls onHitApplied.
            return true;
        }

        return false;
    }

    /**
     * Null-safe check that the entity is, or carries, a bullet flagged critical.
     */
    public final boolean isCriticalBullet(GameEntity source) {
        return source != null && source.bullet != null && source.bullet.isCritical;
    }

    public boolean shouldKillBulletsOnDie() {
        // False when the bullet has no owner.
        GameEntity gameEntity = this.bulletData;
        return gameEntity != null && gameEntity.killBulletsOnDie;
    }

    public void checkForRemove() {
        // Type 1 shots are culled against parallaxBounds, others against paintBounds. Both
        // removals are silent and set outOfBounds, so no impact effect plays.
        if (this.type == 1) {
            if (!GeometryUtils.rectIntersects(this, GameScene.parallaxBounds)) {
                this.outOfBounds = true;
                destroyBullet(true);
            }
        } else if (!GeometryUtils.rectIntersects(this, GameScene.paintBounds)) {
            this.outOfBounds = true;
            destroyBullet(true);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    public boolean isSpecialTarget() {
        // No entity-id table exists for the type tests: the owner's boss flag (map/config data) decides.
        return this.bulletData instanceof enemies.EnemyBase && ((enemies.EnemyBase) this.bulletData).isBoss;
    }

    /**
     * Counts as falling if y dropped since the previous frame or vertical velocity is negative.
     */
    public boolean isFalling() {
        return this.position.y < this.oldY || this.velocity.y < 0.0f;
    }

    /**
     * Base bullets do not pierce; handleImpact checks overrides of this.
     */
    public boolean isPiercing() {
        return false;
    }

    /**
     * silent is set for a quiet removal, such as leaving the bounds: the on-hit effect is not played.
     * Accuracy stats are recorded at most once per bullet through impactHandled, and never for ID
     * 115.
     */
    public void destroyBullet(boolean silent) {
        // Zero HP makes dealDamage refuse any further hit during the same frame.
        this.currentHP = 0.0f;
        // Only type 1 shots that actually removed HP count toward accuracy.
        if (this.type == 1 && this.hasDealtDamage) {
            if (!this.impactHandled && this.ID != 115) {
                GameStats.accuracy.recordHit(this.gunId);
                setImpactHandled(true);
            }
            if (this.hitEnemy) {
                this.hitEnemy = false;
            }
        }
        // Skipped for shots that left the bounds or already played their impact, since
        // playImpactVFX sets outOfBounds.
        if (!this.outOfBounds) {
            playImpactVFX();
        }
        VFXEffect vFXEffect = this.trailEmitter;
        // The trail is stopped and allowed to finish rather than cut off, and the bullet drops its
        // reference.
        if (vFXEffect != null) {
            vFXEffect.stopEmission();
            this.trailEmitter.finishOnComplete();
            this.trailEmitter = null;
        }
        if (!silent && this.spawnsEffectOnHit) {
            playEffect();
        }
        // Subclass cleanup runs before the removal flag is set.
        onRemoveBullet();
        setRemove(true);
    }

    public void initialize() {
        // Resets per-shot flags so a pooled bullet starts clean. Zeroing the animation width
        // clears the key used for the table lookups.
        ResourceBase resourceBase = this.animation;
        if (resourceBase != null) {
            resourceBase.width = 0;
        }
        setRemove(false);
        this.outOfBounds = false;
        setImpactHandled(false);
        this.hasDealtDamage = false;
    }

    public void applyDamage(float damage, CombatEntity combatEntity) {
        this.currentHP -= damage;
        // Any remainder at or below 0.2 counts as destroyed: HP 1 hit for 0.9 leaves 0.1, and the
        // shot ends.
        if (this.currentHP <= 0.2f) {
            // Before the shot is destroyed, it snaps to the target's surface, so the impact effect
            // plays where it touched.
            if (combatEntity.collision != null) {
                impactAgainst(combatEntity);
            }
            destroyBullet(false);
        }
    }

    public void markRemoved() {
        // Setting this makes a later destroyBullet skip the impact effect.
        this.outOfBounds = true;
    }

    /**
     * Reflectable and piercing bullets are reflected instead when the level config allows it.
     * Otherwise they follow destroyOnImpact like every other bullet.
     */
    public void handleImpact(VfxSpec vfxSpec) {
        if (isReflectable()) {
            if (GameplayView.levelWorld.getLevelConfig().reflectBulletsEnabled) {
                setReflected();
            } else if (this.destroyOnImpact) {
                destroyBullet(false);
            }
        } else if (isPiercing()) {
            if (GameplayView.levelWorld.getLevelConfig().pierceBulletsEnabled) {
                setReflected();
            } else if (this.destroyOnImpact) {
                destroyBullet(false);
            }
        } else if (this.destroyOnImpact) {
            destroyBullet(false);
        }
    }

    @Override
    public boolean onCollision(CombatEntity otherEntity) {
        if (otherEntity.isImmune) {
            if (otherEntity.ID == 432) {
                SpineEnemy spineEnemy = (SpineEnemy) otherEntity;
                if (this.fromPlayer && spineEnemy.ignoreBullets) {
                    return false;
                }
                if (spineEnemy.animation.nativeHandle.skeletonPath.contains("fallingRocks_skeleton")) {
                    return false;
                }
            }
            destroyBullet(false);
            return false;
        }
        // Damage is applied only to targets not yet in hitObjects.
        if (this.hitObjects.get(otherEntity.getUID()) == null) {
            // ID 100 targets are ChildEntity parts. Dead or detached parts are ignored. A shot
            // whose owner is a projectile spawner is destroyed without dealing damage.
            if (otherEntity.ID == 100) {
                try {
                    ChildEntity childEntity = (ChildEntity) otherEntity;
                    if (childEntity.isDead || !childEntity.isAttachedToParent()) {
                        return false;
                    } else if (((BulletSpawner) this.bulletData).isProjectile) {
                        destroyBullet(false);
                        return false;
                    }
                } catch (Exception unused) {
                }
            }
            int i = otherEntity.ID;
            // ID 435 targets only take hits while isUpdatedInSequence() is true. Player shots pass
            // through ones that ignore bullets, and ID 432 does the same below.
            if (i == 435) {
                SkeletonEnemy skeletonEnemy = (SkeletonEnemy) otherEntity;
                if (!skeletonEnemy.isUpdatedInSequence()) {
                    return false;
                }
                if (this.fromPlayer && skeletonEnemy.ignoreBullets) {
                    return false;
                }
            } else if (i == 432) {
                SpineEnemy spineEnemy2 = (SpineEnemy) otherEntity;
                if (this.fromPlayer && spineEnemy2.ignoreBullets) {
                    return false;
                }
            }
            // The target is recorded and onHitApplied runs only when dealDamage accepted the hit.
            if (dealDamage(otherEntity)) {
                registerHit(otherEntity);
                onHitApplied(otherEntity);
            }
        }
        onHitObject(otherEntity);
        return false;
    }

    @Override
    public void onExternalEvent(int i, GameEntity source) {
        super.onExternalEvent(i, source);
        if (i == 12) {
            if (source != null) {
                CombatEntity gameObject = source.gameObject;
                if (gameObject.collision != null) {
                    impactAgainst(gameObject);
                }
            }
            destroyBullet(false);
        } else if (i == 611) {
            if (this.bulletData == null) {
                return;
            }
            if (isSpecialTarget() || shouldKillBulletsOnDie()) {
                destroyBullet(false);
            }
        } else if (i == 619) {
            setRemove(true);
        }
    }

    public abstract void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2);

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2) {
        if (!this.additiveDisabled) {
            if (this.bullet.isAdditiveAnim) {
                DrawOrderMarker.addGameObject(1, this);
            } else {
                paintBody(polygonSpriteBatch, vector2);
            }
        }
        CollisionShape collisionShape = this.collision;
        if (collisionShape != null) {
            collisionShape.draw(polygonSpriteBatch, vector2);
        }
        if (Logger.showDebugLabels) {
            Bitmap.drawTextRelativeScaled(polygonSpriteBatch, toString(), this.position, vector2, 0.5f);
        }
        if (Logger.showOwnerDebug) {
            // Appends owner info to the shared debug text when owner debugging is on.
            entityProperiesDebug.append("owner: " + this.bulletData);
        }
    }

    /**
     * The choice of effect happens in order. A critical bullet first switches to criticalImpactFx. In
     * world type 2, impactFxInWater then replaces the active effect. criticalImpactFxInWater replaces
     * criticalImpactFx only after that switch, so it affects later calls, not this one.
     */
    public void playImpactVFX() {
        if (this.isCritical) {
            this.activeImpactFx = this.criticalImpactFx;
        }
        // The cam-shake or impact id plays first, independent of the visual effect chosen below.
        if (this.impactEffectId != 0) {
            String str = null;
            if (Logger.showImpactNames) {
                str = this + " impact";
            }
            Camera2.playImpactEffect(this.impactEffectId, str);
        }
        if (GameplayView.levelWorld.getLevelConfig().worldType == 2) {
            VfxSpec vfxSpec = this.impactFxInWater;
            if (vfxSpec != null) {
                this.activeImpactFx = vfxSpec;
            }
            VfxSpec vfxSpec2 = this.criticalImpactFxInWater;
            if (vfxSpec2 != null) {
                this.criticalImpactFx = vfxSpec2;
            }
        }
        // A set activeImpactFx, or no additive id, takes the timeline path; only an additive id
        // with no activeImpactFx takes the additive path.
        if (this.additiveVfxId == 0 || this.activeImpactFx != null) {
            if (this.activeImpactFx != null) {
                // Impacts off the parallax bounds end here, which also skips the impact sound and
                // leaves outOfBounds unset.
                if (!GeometryUtils.rectIntersects(this, GameScene.parallaxBounds)) {
                    return;
                }
                if (this.hasVibration) {
                    GameController.pulseFeedback(400, 0.9f);
                }
                Bone bone = this.scaleBone;
                // Size is bone scale times entity scale times getDamageMultiplier(): bone 1, scale
                // 2 and multiplier 1.5 give 3.
                float j = bone != null ? bone.getScaleX() : 1.0f;
                float f2 = this.launchAngle;
                if (f2 == -999.0f) {
                    // The fallback angle comes from the velocity with y negated, turned by 90
                    // degrees.
                    f2 = GeometryUtils.angleDegrees(this.velocity.x, -this.velocity.y) + 90.0f;
                }
                float scaleX = j * getScaleX();
                try {
                    GameEntity gameEntity = VfxSpec.createAt(this.activeImpactFx, getEffectPosition(), false, 1, f2, scaleX * getDamageMultiplier(), false, this, false, null);
                    if (gameEntity instanceof VFXEffect) {
                        ((VFXEffect) gameEntity).setAnimationTime(-f2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            float f5 = this.launchAngle;
            if (f5 == -999.0f) {
                f5 = GeometryUtils.angleDegrees(this.velocity.x, -this.velocity.y);
            }
            // The additive path shrinks the effect to 0.4 of the entity scale, so scale 2 gives
            // 0.8, and always adds 90 degrees to the angle.
            AdditiveVFX.createAdditiveVFX(this.additiveVfxId, getEffectPosition(), false, 1, f5 + 90.0f, getScaleX() * 0.4f, false, this);
            if (this.hasVibration && GeometryUtils.rectIntersects(this, GameScene.parallaxBounds)) {
                GameController.pulseFeedback(400, 0.9f);
            }
        }
        ObjectList objectList = this.impactSoundList;
        if (objectList != null) {
            SoundManager.playEffect((Integer) objectList.get(GameUtils.randomIndex(objectList.size())), false);
        }
        // Marks the impact as played, so destroyBullet will not play it again.
        this.outOfBounds = true;
    }

    public void setImpactHandled(boolean z) {
        this.impactHandled = z;
    }

    public void setupVisuals(EntityState entityState) {
        // Clears per-shot state left over from a pooled bullet's previous use.
        this.framesAlive = 0;
        this.launchAngle = -999.0f;
        int i = GameManager.currentCanvas.getViewId();
        // Views 500 and 524 treat the bullet as a world entity; any other view marks it as a GUI
        // entity.
        this.isGUIEntity = (i == 500 || i == 524) ? false : true;
        ensureDamage();
        // Trail emitters are created only while musicPaused is set. Critical bullets use tag or
        // animationName, others use name or textureName, and world type 2 takes the second of each
        // pair.
        if (this.isCritical && entityState != null && entityState.tag != null && GameController.musicPaused) {
            // The trail effect is attached to the bone and rides with the bullet, drawn just above
            // its draw order.
            Bone b = this.animation.nativeHandle.skeleton.findBone("jet");
            this.jetBone = b;
            // Without a "jet" bone, the trail follows the skeleton's getRootBone() bone.
            if (b == null) {
                this.jetBone = this.animation.nativeHandle.skeleton.getRootBone();
            }
            VFXEffect create2 = VFXEffect.create(GameplayView.levelWorld.getLevelConfig().worldType == 2 ? entityState.animationName : entityState.tag, this.jetBone.getWorldX(), this.jetBone.getWorldY(), true, -1, 0.0f, this.jetBone.getScaleX() * getScaleX(), false, 255.0f, 255.0f, 255.0f, 255.0f, this.jetBone, this, false, false, true);
            this.trailEmitter = create2;
            create2.drawOrder = this.drawOrder + 0.001f;
        } else if (entityState != null && entityState.name != null && GameController.musicPaused) {
            Bone b2 = this.animation.nativeHandle.skeleton.findBone("jet");
            this.jetBone = b2;
            if (b2 == null) {
                this.jetBone = this.animation.nativeHandle.skeleton.getRootBone();
            }
            VFXEffect create22 = VFXEffect.create(GameplayView.levelWorld.getLevelConfig().worldType == 2 ? entityState.textureName : entityState.name, this.jetBone.getWorldX(), this.jetBone.getWorldY(), true, -1, 0.0f, this.jetBone.getScaleX() * getScaleX(), false, 255.0f, 255.0f, 255.0f, 255.0f, this.jetBone, this, false, false, true);
            this.trailEmitter = create22;
            create22.drawOrder = this.drawOrder + 0.001f;
        }
        // The table flags and the random impact id are resolved from the animation after the trail
        // is set up.
        updateMissileFlag();
        updateEnergyBallFlag();
        updateVibrationFlag();
        pickRandomImpactEffect();
    }

    public void applyConfig(EntityState entityState) {
        // Copies the spawn description into the bullet; it does not reset per-shot flags, which
        // initialize and setupVisuals handle.
        this.target = entityState.particle;
        this.destroyOnImpact = entityState.started;
        this.activeImpactFx = entityState.sprite;
        this.criticalImpactFx = entityState.shadow;
        this.requiresAdditiveHit = entityState.interactive;
        this.impactFxInWater = entityState.glow;
        this.criticalImpactFxInWater = entityState.overlay;
        this.bulletData = entityState.body;
        if (this.type == 1) {
            // Spread these bullets over two-digit fractions of the base draw order.
            int i = drawOrderCounter % 49;
            drawOrderCounter = i;
            String str = i <= 9 ? "0" : "";
            this.drawOrder = Float.parseFloat(((int) entityState.duration) + "." + (str + i));
            drawOrderCounter++;
        } else {
            // Other types use the duration directly as draw order.
            this.drawOrder = entityState.duration;
        }
        int[] iArr = entityState.indices;
        if (iArr != null) {
            // A random id from the provided list; with no list, pickRandomImpactEffect may choose
            // one later.
            this.impactEffectId = iArr[GameUtils.randomIndex(iArr.length)];
        }
        this.position.set(entityState.time, entityState.startX, entityState.duration);
        this.rotation = entityState.startY;
        setScale(entityState.endX, entityState.endY);
        this.damage = entityState.radius;
        this.velocity.set(entityState.width, entityState.height);
        this.isCritical = entityState.flipped;
        this.effectId = entityState.priority;
        this.effectOffsetX = entityState.colorIndex;
        this.effectOffsetY = entityState.sortKey;
        this.explosionFx = entityState.target;
        this.impactSoundList = entityState.frames;
        this.spawnsEffectOnHit = entityState.hidden;
    }

    public void setReflected() {
        // Only sets deferredRemove; nothing here moves or removes the bullet.
        this.deferredRemove = true;
    }

    @Override
    public void resetGameObject() {
    }

    public void updateAnimation() {
        this.animation.update();
    }

    public final void impactAgainst(CombatEntity combatEntity) {
        // Builds the same leading-edge probe as moveWithCollision, then sweeps it against the
        // given entity's shape to find the contact point.
        float fromX = this.oldX;
        float fromY = this.oldY;
        float toX = this.position.x + this.velocity.x;
        float toY = this.position.y + this.velocity.y;
        float halfHeight = 0.0f;
        float halfWidth = 0.0f;
        float directionAngle = MathHelper.directionAngle(fromX, fromY, toX, toY);
        if (this.collision != null) {
            halfHeight = this.collision.getHeight() / 2.0f;
            halfWidth = this.collision.getWidth() / 2.0f;
        }
        float edgeX = this.position.x + this.velocity.x + (halfWidth * GeometryUtils.cosDegrees(directionAngle));
        float edgeY = (this.position.y + this.velocity.y) - (halfHeight * GeometryUtils.sinDegrees(directionAngle));
        sweepCollision(combatEntity.collision, edgeX, edgeY);
    }

    @Override
    public void setDeltaTime(float f) {
        // Type 2 follows the delta time it is given; all other types run on
        // ChildEntity.globalDeltaTime.
        if (this.type == 2) {
            super.setDeltaTime(f);
        } else {
            super.setDeltaTime(ChildEntity.globalDeltaTime);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Bullets update wherever they are; checkForRemove handles culling instead.
        return true;
    }

    public final void sweepCollision(CollisionShape collisionShape, float endX, float endY) {
        // No sweep in a shot's first frames: update() increments framesAlive before moving, so the
        // third update is the first that can snap.
        if (this.framesAlive < 3) {
            return;
        }
        this.prevPos.set(this.oldX, this.oldY);
        this.nextPos.set(endX, endY);
        // Casts a ray from last frame's position to the probe. On a hit, the bullet moves to the
        // contact point, and the edge endpoints that the shape wrote into lineStart and lineEnd
        // give the impact angle.
        if (collisionShape.raycastHit(this.prevPos, this.nextPos, this.lineStart, this.lineEnd, this.sweepResult)) {
            this.position.x = this.sweepResult.x;
            this.position.y = this.sweepResult.y;
            this.launchAngle = computeImpactAngle(this.prevPos, this.lineStart, this.lineEnd);
        }
    }

    /**
     * A bullet that needs an additive hit cannot be damaged by non-critical sources. The attacker is
     * sent event 12 instead, which destroys it when it is a Bullet.
     */
    @Override
    public void takeDamage(GameEntity from, float f) {
        if (this.requiresAdditiveHit && !isCriticalBullet(from)) {
            from.onExternalEvent(12, this);
            return;
        }
        // HP can drop below zero here; any value at or below zero destroys the shot with its
        // impact.
        this.currentHP -= f;
        if (this.currentHP <= 0.0f) {
            destroyBullet(false);
        }
    }

    public void loadVfxConfig(ConfigFile configFile) {
        int i = configFile.vfxId;
        // A zero config id leaves the current additive effect unchanged.
        if (i != 0) {
            this.additiveVfxId = i;
        }
    }

    public void update() {
        // The order matters. Logic sets velocity first, then camera drift and the terrain probe
        // use it. Animation runs before the collision sync so the shape follows the posed
        // skeleton, and the bounds check comes last, on the final position.
        this.framesAlive++;
        updateLogic();
        applyParentVelocity();
        moveWithCollision();
        updateAnimation();
        updateCollision();
        checkForRemove();
    }

    public final void ensureDamage() {
        // A zero damage value becomes 1, so every shot deals something. The debug cheat then
        // raises player shots to 1000.
        if (this.damage == 0.0f) {
            this.damage = 1.0f;
        }
        if (Logger.bulletCheat && this.fromPlayer) {
            this.damage = 1000.0f;
        }
    }
}
