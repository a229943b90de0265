/*
 * Provides the abstract base for scene objects built from a MapObjectData record. The constructor
 * reads position, scale, tint, path, sound, health-bar and cinematic settings from the record's
 * attributes, and resetEntityVariables reloads them from a stored copy. After every entity exists,
 * createdAllObjects looks up switches, bullet spawners, tutorial entities and the parent bone by
 * name in GameScene.entityMap. Each frame, updateEntity runs either update or the cinematic path,
 * calls delayedUpdate on a counter, and moves children by the parent's change in position and
 * rotation. Skeleton events go through animationEventOfSkeleton, which spawns and stops effects,
 * fires switches and bullet spawners, and then calls the subclass. destroy stops those effects and
 * sounds, tells listeners and leaves every cinematic; the parent link never holds null but the
 * EmptyEntity placeholder.
 */
package com.taltavik.gamemanager;

import com.taltavik.multispine.ri_spine.SkeletonRI;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.SoundTimeLine;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.permanence.SpinePermanenceParticle;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXEffect;
import com.taltavik.newgameproject.TrailData;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineEventData;
import app.camera.Camera2;
import cinematic.Cinematic;
import cinematic.CinematicTimeLineManager;
import app.credits.GameplayView;
import debug.ErrorLog;
import debug.Logger;
import app.effects.AbilityUpgrade;
import com.taltavik.gamemanager.particleEngine.ParticleEffectPool;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import app.recording.ReplayPlayer;
import app.trail.Bullet;
import collision.CollisionShape;
import collision.PolygonCollider;
import enemies.EnemyBase;
import util.PropertyMap;
import app.collections.ObjectList;
import util.GameUtils;
import util.SkeletonListener;
import util.EntryIterator;

/**
 * Receives skeleton callbacks through the OfSkeleton methods and pooled particle callbacks through
 * particleEffectComplete. Subclasses must supply paint, update, delayedUpdate, resetEntity,
 * animationEvent and animationStateComplete.
 */
public abstract class GameEntity implements SkeletonListener, ParticleEffectEventListener {
    /**
     * These are the values for cinematicUpdateType. With 0, cinematicUpdateEntity advances only
     * the animation and the collision shape after the timeline. With 1 it runs the full update().
     * Any other value, including the default -1, runs only the timeline manager and the before and
     * after hooks.
     */
    public static final int CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION = 0;
    public static final int CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC = 1;
    /**
     * Shared counter read once per construction by the UID initializer, so across all subclasses
     * the first entity gets 0, the next 1, and so on.
     */
    private static int nextUID = 0;
    /**
     * Static, so one assignment affects every entity. While it is true, updateEntity skips update
     * and cinematic stepping through stopUpdateDuringWaveAnimation. Delayed updates, children,
     * health bars and power-up checks still run.
     */
    public static boolean stopEntityUpdateDuringWaveAnim;
    public boolean ignoreGUIListFlagAfterAdding;
    public boolean targetable;
    private boolean AfterDieVFXTriggered;
    /**
     * A parent with ID -1 is treated as no parent by addChild, isAncestor and reattachAfterReset.
     * Fixed ID values also choose how destroy and spawnSpineVFX stop an effect, and how
     * paintFromSlot blends.
     */
    public int ID;
    public int type;
    public CombatEntity gameObject;
    public ResourceBase animation;
    public Vector22 velocity = new Vector22();
    public boolean forcedUpdate;
    public float movementSpeed;
    public float rotation = 0.0f;
    public PathWay pathWay;
    /**
     * Starts at 0. applyPathAttributes writes 1 for "pingPong" and 2 for "once". changePathType
     * also accepts 0, and leaving 2 restarts the path.
     */
    public int pathType = 0;
    public Wave parentWave;
    /**
     * Every element is cast to ObjectEventListener by notifyEvent, notifyListenersCreated and
     * notifyListenersDeleted, so only such listeners may be registered.
     */
    public ObjectList listenerList = new ObjectList();
    public GameEntity[] tutsEntitiesToDraw;
    /**
     * Maps a cinematic's UID to the CinematicTimeLineManager stored by addCinematicData.
     * onCinematicStarted reads it and removeFromCinematicTimeLines empties it.
     */
    public PropertyMap entityTimeLineManagerCollection = new PropertyMap();
    public boolean isEnemy;
    public boolean isPlatform;
    public boolean isBullet;
    public boolean isDrone;
    public boolean isAcidBody;
    public boolean isBreakable;
    public float volume = 1.0f;
    public float maxVolume = 1.0f;
    public PropertyMap soundIDInstanceTable = new PropertyMap();
    public PropertyMap ALLsoundIDInstanceTable = new PropertyMap();
    public float prevKeyFrameVolume = 1.0f;
    public float xpMultiplier = 1;
    public float bulletHitBoxReduction = 0;
    /**
     * True while _deallocateClass runs, so a recursive call that reaches this entity again through
     * parent or child links returns at once.
     */
    boolean blockDeallocation = false;
    /**
     * -1 selects neither cinematic update mode; see the constants above.
     */
    private int cinematicUpdateType = -1;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float scaleZ = 1f;
    /**
     * Number of updateEntity calls between delayedUpdate calls; 1 means every call.
     */
    private int delayedUpdateFactor = 1;
    public int framesToSkip = 0;
    /**
     * Fixed at construction from nextUID. It matches cinematics and health-bar owners, and becomes
     * the fractional part of drawOrder.
     */
    public final int UID = nextUID++;
    public Integer UIDInteger = UID;
    public Vector22 position = new Vector22();
    public float rotationX;
    public float rotationY;
    public float deltaTime;
    public boolean enemyNotNormalSpawn;
    public float damageTakenMultiplier = 1.0f;
    public Vector22 setUpScale;
    public Vector22 setUpRotation;
    public Color tintColor = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    public int[] cellID;
    public MapObjectData storedEntityMapInfo;
    /**
     * Keyed by "<vfxName>/<effect bone name>" and holds the latest effect spawned for that pair. A
     * new spawn or a STOP_VFX event can then retire the previous effect, and destroy can stop all
     * that remain.
     */
    private PropertyMap vfxFromSpineEventsTable;
    /**
     * Keyed by the raw spine event name. A non-null entry stops a looping effect (loops below 0)
     * from the same event from spawning again. STOP_VFX removes every entry that points to the
     * stopped effect.
     */
    private PropertyMap loopingVFXFromSpineEvents;
    /**
     * Filled by loadSwitches. Each key is the token after the first comma in a switch event name,
     * for example "door" in "switchEvent,door".
     */
    public PropertyMap switchesToActivateOnAnimEvent;
    public PropertyMap bulletSpawnerToActivateOnAnimEvent;
    private boolean remove;
    public boolean isSelected;
    public GameEntity parent;
    public String parentNameFromMap;
    /**
     * Set by attachToSlot on the attached entity. While it is non-null, paintEntity does not paint
     * the entity itself.
     */
    private Slot slotParent;
    public Bone parentBone;
    /**
     * Snapshot written by saveOldParameters before each update. updateChildren subtracts these
     * values from the current ones to get the movement passed to children.
     */
    public float oldX;
    public float oldY;
    public float oldRotation;
    public int updateCounter;
    public PolygonCollider aboveCollisionPoly;
    public PolygonCollider belowCollisionPoly;
    public PolygonCollider sideCollisionPoly;
    public float left;
    public float right;
    public float top;
    public float bottom;
    /**
     * childrenList and childrenName are created together on the first addChild. addChild,
     * removeChild and removeChildrenOnSelfRemove change both lists at the same time.
     */
    public ObjectList childrenList;
    public ObjectList childrenName;
    /**
     * Entities attached to skeleton slots by attachToSlot.
     */
    private ObjectList slotChildrenList = new ObjectList();
    public ObjectList entityProperiesDebug = new ObjectList();
    private boolean useVolumeScaling = true;
    private boolean createVFXFromSpine = true;
    public boolean hide;
    public boolean isInDecoList;
    public boolean shouldSnapOnEdgeVertex;
    public boolean spawnerTargettingPlayer;
    public String[] spawnPointsFromWave;
    public float spawnerTargetAngle;
    public float currentHP;
    public float maxHP;
    public boolean doesShockDamage;
    public boolean isOnGround;
    public float damage = 0;
    public boolean showWarningLine;
    public boolean doesEnvironmentalDamage;
    /**
     * Set by initDrawOrder from the map z value and UID. Effects spawned from spine events build
     * on it, and a parachute is placed one step below it.
     */
    public float drawOrder;
    public boolean lastFrameUpdated;
    public boolean FollowPlayerX;
    public float FollowPlayerXLerp;
    public boolean SpawnAtPlayerX;
    public boolean SpawnAtPlayerY;
    public int order_in_wave;
    public boolean moveWithPlayer;
    public MapObjectData entityMapInfo;
    public String name;
    public HealthBar healthBar;
    public boolean isAdditiveAnim;
    public boolean hideUpdateAndPaint;
    public EnemyBase enemy;
    public Bullet bullet;
    public boolean showTimelineVFX;
    public CinematicTimeLineManager currentEntityTimeLineManager;
    public Bone targetBoneChaserBullet;
    public boolean isGlobalEntity;
    public boolean isInsideSoundRect;
    public boolean isGUIEntity;
    public boolean keepAlive;
    public boolean killBulletsOnDie;
    public boolean canGivePowerUp;
    public boolean isCinematicPlaying;
    public boolean isDisabled;

    /**
     * The parent starts as the EmptyEntity placeholder, never null, so breakFromParent and
     * isAncestor can read parent without a null check. deltaTime starts at 1 until updateEntity
     * applies the game's time scale.
     */
    public GameEntity() {
        this.setParentInvalid();
        this.setUpScale = new Vector22(1.0f, 1.0f, 1.0f);
        this.setUpRotation = new Vector22();
        this.vfxFromSpineEventsTable = new PropertyMap();
        this.loopingVFXFromSpineEvents = new PropertyMap();
        this.switchesToActivateOnAnimEvent = new PropertyMap();
        this.bulletSpawnerToActivateOnAnimEvent = new PropertyMap();
        this.deltaTime = 1.0f;
        this.showTimelineVFX(true);
    }

    /**
     * The record is read in a fixed order. entityMapInfo must be set before initDrawOrder, which
     * reads its position. setPosition must run before getHealthBar, which receives this.position,
     * because setPosition replaces the vector object.
     */
    public GameEntity(MapObjectData mapInfo) {
        this();

        this.entityMapInfo = mapInfo;

        // A failure here is printed and swallowed, so drawOrder stays at 0 and construction
        // continues.
        try {
            this.initDrawOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.storedEntityMapInfo = mapInfo;
        this.name = mapInfo.name;
        this.setPosition(mapInfo.position);
        // Only the third rotation component is kept, as the 2D rotation.
        this.rotation = mapInfo.rotation[2];
        this.setScale(mapInfo.scale[0], mapInfo.scale[1]);

        // A "steamScaleY" attribute replaces only the Y scale set on the line above. A non-numeric
        // value throws NumberFormatException out of the constructor.
        if (mapInfo.attributes.containsKey("steamScaleY")) {
            this.setScale(this.getScaleX(), Float.parseFloat((String) mapInfo.attributes.get("steamScaleY")));
        }
        this.velocity = new Vector22(0, 0);
        this.damageTakenMultiplier = 1.0f;
        this.setTintFromMapInfo(mapInfo);

        this.setParentName(mapInfo.attributes);
        this.healthBar = this.getHealthBar(mapInfo);
        this.applyPathAttributes(mapInfo);
        this.setVolumeAttribute(mapInfo);
        this.setCinematicUpdateType(mapInfo);
        this.setSpawnPosition(mapInfo);
        this.setFollowPlayerX(mapInfo);

        // Missing rawData or a missing key counts as false. "true" in any letter case counts as
        // true.
        this.isGUIEntity = mapInfo.rawData != null && ((String) mapInfo.rawData.getOrDefault("isGUIEntity", "false")).equalsIgnoreCase("true");

        // Only the presence of the key matters, so even the value "false" marks the entity for
        // removal.
        if (mapInfo.attributes.containsKey("removeForSteam")) {
            this.setRemove(true);
        }

        if (mapInfo.attributes.containsKey("givePowerUp")) {
            this.canGivePowerUp = true;
        }
    }

    public static void _deallocateStatic() {
    }

    /**
     * Maps currentValue linearly so that value1 gives 1 and value2 gives 0, then passes the result
     * to GeometryUtils.clamp with bounds 0 and 1. Example: value1 100, value2 300 and currentValue
     * 150 give (150-100)/200 = 0.25, then 1 - 0.25 = 0.75. Equal value1 and value2 make d zero, so
     * the float division gives infinity or NaN before clamping.
     */
    public static float getVolumeFactor(float value1, float value2, float currentValue) {
        float d = value2 - value1;
        float temp = (currentValue - value1) / d;
        temp = 1 - temp;
        return GeometryUtils.clamp(0, 1, temp);
    }

    public static void downScaleTexture(Bitmap bitmap) {
    }

    /**
     * Runs at most once per bitmap, because isPacked is checked at the start and set at the end.
     * bitmap.scale depends on whether two thirds of the width is whole. Width 300 gives 200.0,
     * remainder 0, so scale 0. Width 100 gives 66.67 against 66, so scale 0.4. A width below 1.5
     * gives a divisor of 0 and a NaN remainder, so scale 0.4. The sprite is resized by the scale
     * argument, not by bitmap.scale.
     */
    public static void downScaleTexture(Bitmap bitmap, float scale) {
        if (bitmap.isPacked) {
            return;
        }

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        float floatVal = (width * 2 / 3f);
        int vall = (int) floatVal;

        if (floatVal % vall == 0) {
            bitmap.scale = 0;
        } else {
            bitmap.scale = 0.4f;
        }

        bitmap.sprite.setSize(width * scale, height * scale);
        bitmap.isPacked = true;
    }

    /**
     * Acts only in scene 101. It doubles the sprite size through downScaleTexture,
     * subject to the same isPacked guard.
     */
    public static void upScaleTexture(Bitmap bitmap) {
        if (GameScene.getInstance().sceneId != 101) {
            return;
        }
        downScaleTexture(bitmap, 2f);
    }

    /**
     * A missing pathType defaults to "loop". That value, like any unrecognised one, leaves
     * this.pathType unchanged instead of writing 0. snapToEdge is a presence flag that
     * onEdgeComplete reads.
     */
    public final void applyPathAttributes(MapObjectData mapInfo) {
        this.shouldSnapOnEdgeVertex = mapInfo.attributes.containsKey("snapToEdge");
        String pathType = "loop";
        if (mapInfo.attributes.containsKey("pathType")) {
            pathType = (String) mapInfo.attributes.get("pathType");
        }

        if (pathType.equalsIgnoreCase("pingPong")) {
            this.pathType = 1;
        } else if (pathType.equalsIgnoreCase("once")) {
            this.pathType = 2;
        }
    }

    /**
     * Walks every timeline of the active manager and stops the sounds each one started for this
     * entity; stopSoundsOnSleep calls it. Does nothing when no cinematic is active.
     */
    public final void applyCinematicTimeLines() {
        if (this.currentEntityTimeLineManager != null) {
            EntryIterator e = this.currentEntityTimeLineManager.timeLines.values();
            while (e.moveNext()) {
                CinematicTimeLine cinematicTimeLine = (CinematicTimeLine) e.current();
                cinematicTimeLine.stopSounds(this);
            }
        }
    }

    /**
     * Splits on every comma and uses index 1. "switchEvent,door" looks up "door", which
     * loadSwitches stored. A name with no comma throws ArrayIndexOutOfBoundsException, and an
     * unknown key is ignored.
     */
    public final void triggerSwitchFromAnimEvent(String animEventName) {
        String[] switchEvent = animEventName.split(",");
        Switch_v2 switch_v2 = (Switch_v2) this.switchesToActivateOnAnimEvent.get(switchEvent[1]);
        if (switch_v2 != null) {
            switch_v2.activate();
        }
    }

    public void onFireVFXEvent(FireVFX vfx, int animationValueId, float eventIndex, String eventName) {
    }

    public void onAdditiveVFXEvent(AdditiveVFX additiveVFX, int animationValueId, float eventIndex, String eventName) {
    }

    public void onVFXEvent(VFX vfx, int animationValueId, float eventIndex, String eventName) {
    }


    /**
     * Paints the entities that onCreatedAllObjects resolved from "entitiesToDrawForTuts", in list
     * order, using this entity's batch and parallax point. paintForTutorialGUI does the same.
     */
    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        if (this.tutsEntitiesToDraw != null) {
            for (int i = 0; i < this.tutsEntitiesToDraw.length; i++) {
                this.tutsEntitiesToDraw[i].paint(polygonSpriteBatch, parallaxPoint);
            }
        }
    }

    public void onSpriteVFXComplete(SpriteVFX spriteVFX, int animationValueID) {
    }

    public void onFireVFXComplete(FireVFX fireVFX, int animationValueID) {
    }

    public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int animationValueID) {
    }

    public void onVFXComplete(VFX vfx, int animationValueID) {
    }

    public float getLeftWithParallax() {
        return this.left;
    }

    public float getRightWithParallax() {
        return this.right;
    }

    /**
     * Picks a side by comparing position.x with the camera's left edge. To the right, volume fades
     * from 1 at the camera's right edge to 0 at soundBounds' max X, measured at this entity's
     * left. Otherwise it fades from the camera's left edge toward soundBounds' left, measured at
     * this entity's right.
     */
    public float getCameraScaledVolumeX() {
        return this.position.x > Camera2.getLeft() ? getVolumeFactor(Camera2.getRight(), GameScene.soundBounds.getMaxX(), this.getLeftWithParallax()) : getVolumeFactor(Camera2.getLeft(), GameScene.soundBounds.getLeft(), this.getRightWithParallax());
    }

    public float getTopWithParallax() {
        return this.top;
    }

    /**
     * Same scheme vertically, split at the camera's centre Y. When position.y is greater, volume
     * is measured at this entity's top, from the camera bottom to soundBounds' max Y. Otherwise it
     * is measured at the bottom, from the camera top to soundBounds' top.
     */
    public float getCameraScaledVolumeY() {
        return this.position.y > Camera2.getCenterY() ? getVolumeFactor(Camera2.getBottom(), GameScene.soundBounds.getMaxY(), this.getTopWithParallax()) : getVolumeFactor(Camera2.getTop(), GameScene.soundBounds.getTop(), this.getBottomWithParallax());
    }

    /**
     * A local bar is updated directly. Otherwise, if this entity owns one of the two global
     * panels, that panel is updated. clearDeadHealthBar runs afterwards, so a panel still gets its
     * update on the frame its owner's HP reaches 0.
     */
    public final void updateHealthBarDisplay() {
        if (this.healthBar != null) {
            this.healthBar.update();
        } else {
            if (GameplayView.topPanel != null && GameplayView.topPanel.owner.UID == this.UID) {
                GameplayView.topPanel.update();
            } else if (GameplayView.bottomPanel != null && GameplayView.bottomPanel.owner.UID == this.UID) {
                GameplayView.bottomPanel.update();
            }
        }
        clearDeadHealthBar();
    }

    /**
     * Disposes and nulls owned resources, recursing into the parent, children, switches, bullet
     * spawners, enemy, bullet and parent wave. blockDeallocation makes any second entry during
     * that recursion return at once, and is cleared at the end. Afterwards position, velocity and
     * listenerList are null, yet shown methods such as updateEntity read them.
     */
    public void _deallocateClass() {

        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        if (this.entityMapInfo != null) {
            this.entityMapInfo.dispose();
        }
        this.entityMapInfo = null;
        if (this.storedEntityMapInfo != null) {
            this.storedEntityMapInfo.dispose();
        }
        this.storedEntityMapInfo = null;

        // Each non-null switch is deallocated before the map is cleared. Null values, left when
        // loadSwitches could not find a name, are skipped.
        if (this.switchesToActivateOnAnimEvent != null) {
            EntryIterator entries = this.switchesToActivateOnAnimEvent.keys();
            while (entries.moveNext()) {
                if (this.switchesToActivateOnAnimEvent.get((String) entries.current()) != null) {
                    ((Switch_v2) this.switchesToActivateOnAnimEvent.get((String) entries.current()))._deallocateClass();
                }
            }
            this.switchesToActivateOnAnimEvent.clear();
        }
        this.switchesToActivateOnAnimEvent = null;
        if (this.bulletSpawnerToActivateOnAnimEvent != null) {
            EntryIterator entries = this.bulletSpawnerToActivateOnAnimEvent.keys();
            while (entries.moveNext()) {
                if (this.bulletSpawnerToActivateOnAnimEvent.get((String) entries.current()) != null) {
                    ((BulletSpawner) this.bulletSpawnerToActivateOnAnimEvent.get((String) entries.current()))._deallocateClass();
                }
            }
            this.bulletSpawnerToActivateOnAnimEvent.clear();
        }
        this.bulletSpawnerToActivateOnAnimEvent = null;
        if (this.gameObject != null) {
            this.gameObject._deallocateClass();
        }
        this.gameObject = null;
        if (this.position != null) {
            this.position.dispose();
        }
        this.position = null;
        if (this.velocity != null) {
            this.velocity.dispose();
        }
        this.velocity = null;
        if (this.enemy != null) {
            this.enemy._deallocateClass();
        }
        this.enemy = null;
        if (this.bullet != null) {
            this.bullet._deallocateClass();
        }
        this.bullet = null;
        this.tintColor = null;
        if (this.pathWay != null) {
            this.pathWay.dispose();
        }
        this.pathWay = null;
        // The parent's own deallocation walks its childrenList and reaches this entity again. The
        // blockDeallocation flag set above makes that inner call return.
        if (this.parent != null) {
            this.parent._deallocateClass();
        }
        this.parent = null;
        if (this.childrenList != null) {
            for (int i = 0; i < this.childrenList.size(); i++) {
                if (this.childrenList.get(i) != null) {
                    ((GameEntity) this.childrenList.get(i))._deallocateClass();
                }
            }
            this.childrenList.clear();
        }
        this.childrenList = null;
        if (this.childrenName != null) {
            this.childrenName.clear();
        }
        this.childrenName = null;
        this.cellID = null;
        if (this.listenerList != null) {
            this.listenerList.clear();
        }
        this.listenerList = null;
        if (this.currentEntityTimeLineManager != null) {
            this.currentEntityTimeLineManager.dispose();
        }
        this.currentEntityTimeLineManager = null;
        if (this.setUpRotation != null) {
            this.setUpRotation.dispose();
        }
        this.setUpRotation = null;
        if (this.setUpScale != null) {
            this.setUpScale.dispose();
        }
        this.setUpScale = null;
        this.spawnPointsFromWave = null;
        if (this.parentWave != null) {
            this.parentWave._deallocateClass();
        }
        this.parentWave = null;
        this.targetBoneChaserBullet = null;
        if (this.healthBar != null) {
            this.healthBar.dispose();
        }
        this.healthBar = null;

        blockDeallocation = false;
    }

    /**
     * Refuses a child that is already an ancestor, because adding it would form a cycle. If A is
     * B's parent, B.addChild(A) finds A by walking up from B and returns. A child with a real
     * parent (ID not -1) is first removed from that parent. Both lists are created on first use.
     */
    public void addChild(GameEntity child) {
        if (this.isAncestor(child)) {
            return;
        }
        if (this.childrenList == null) {
            this.childrenList = new ObjectList();
            this.childrenName = new ObjectList();
        }
        if (child.parent != null && child.parent.ID != -1) {
            child.breakFromParent();
        }
        this.childrenList.add(child);
        this.childrenName.add(child.name);
        child.parent = this;
    }

    public void addChildren(ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            this.addChild((GameEntity) list.get(i));
        }
    }

    /**
     * Registers this entity with the manager and stores the manager under the given cinematic UID,
     * so onCinematicStarted can find it.
     */
    public void addCinematicData(int UID, CinematicTimeLineManager timeLineManager) {
        timeLineManager.attachEntity(this);
        this.entityTimeLineManagerCollection.put(UID, timeLineManager);
    }

    /**
     * Handles each skeleton event in a fixed order: effects and permanence particles, then
     * switches and bullet spawners, then a trail for animation value 75, then the subclass hook.
     * contains is case-sensitive, so "animCompleteSwitchEvent" (capital S) fails the first test
     * and reaches the second branch. That branch fires only on the animation's last loop.
     */
    @Override
    public void animationEventOfSkeleton(int animationValueID, float eventIndex, String eventName) {
        this.spawnSpineVFX(animationValueID, eventIndex, eventName);
        this.onPermanenceEvent(eventIndex, eventName);

        if (eventName.contains("switchEvent")) {
            triggerSwitchFromAnimEvent(eventName);
        } else if (eventName.contains("animCompleteSwitchEvent") && this.animation.nativeHandle.isAtLastLoop()) {
            triggerSwitchFromAnimEvent(eventName);
        }
        if (eventName.contains("bulletSpawnerEvent")) {
            activateBulletSpawner(eventName);
        }

        // For animation value 75 the event name picks a trail. GameUtils.toId(eventName) is the
        // key into Trail.trailJsonDataTable, and a match spawns a multi-trail at this entity's
        // position.
        if (animationValueID == 75) {
            if (Trail.trailJsonDataTable != null) {
                int o = GameUtils.toId(eventName);
                TrailData data = (TrailData) Trail.trailJsonDataTable.get(o);
                if (data != null) {
                    Trail.createMultiTrail(data, position.x, position.y, false, null, this);
                }
            }
        }

        this.animationEvent(animationValueID, eventIndex, eventName);
    }

    public abstract void animationEvent(int animationValueID, float eventIndex, String eventName);

    /**
     * Passes the event id, this entity and the data to each registered listener in registration
     * order.
     */
    public void notifyEvent(int eventId, Object[] data) {
        for (int i = 0; i < listenerList.size(); i++) {
            ObjectEventListener listener = (ObjectEventListener) listenerList.get(i);
            listener.onAnimationEvent(eventId, this, data);
        }
    }

    /**
     * Forwards straight to the subclass's animationStateComplete.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationValueID) {
        this.animationStateComplete(animationValueID);
    }

    public abstract void animationStateComplete(int animationValueID);

    @Override
    public void animationInterruptedOfSkeleton(int animationValueID, int interruptingValueID) {
    }

    /**
     * Stores the answer in isInsideSoundRect for later reads. The base areObjectBoundsInsideRect
     * returns true for any rect.
     */
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        this.isInsideSoundRect = this.areObjectBoundsInsideRect(rect);
        return this.isInsideSoundRect;
    }

    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    /**
     * Strict overlap test in which top is numerically below bottom, so boxes that share only an
     * edge don't overlap. Example: this top 0 and bottom 10, other top 10 and bottom 20, fails
     * because 10 > 10 is false.
     */
    public boolean areaBoundsInside(CombatEntity other) {
        return this.top < other.bottom && this.bottom > other.top && this.left < other.right && this.right > other.left;
    }

    public Face[] getFaces() {
        return null;
    }

    public void cachePaint(PolygonSpriteBatch polygonSpriteBatch) {
    }

    /**
     * Depends on parent never being null. With no real parent, the placeholder's removeChild
     * receives the call.
     */
    public void breakFromParent() {
        this.parent.removeChild(this);
    }

    /**
     * Leaving type 2 restarts the path, even when the new type is also 2, so pathWay must exist in
     * that case. Switching between 0 and 1 does not restart it.
     */
    public void changePathType(int newPathType) {
        int oldPathType = this.pathType;
        this.pathType = newPathType;
        if (oldPathType == 2) {
            this.pathWay.restart();
        }
    }

    /**
     * Resolves the "parentBone" attribute once; after a success parentBone is set and later calls
     * do nothing. It throws if the parent's skeleton has no bone of that name.
     * onParentBoneInitialized runs only after a bone is found here.
     */
    public void checkForParentBone() {
        if (this.parentBone == null) {
            if (this.parent.animation != null) {
                if (this.entityMapInfo != null && this.entityMapInfo.attributes != null && this.entityMapInfo.attributes.containsKey("parentBone")) {
                    String boneName = String.valueOf(this.entityMapInfo.attributes.get("parentBone"));
                    this.parentBone = this.parent.animation.nativeHandle.skeleton.findBone(boneName);
                    if (this.parentBone == null) {
                        throw new RuntimeException("Parent Bone not found: " + boneName + " in parent: " + this.parent);
                    }
                    this.onParentBoneInitialized();
                }
            }
        }
    }

    public void cinematicReversed(Cinematic timeLine) {
    }

    /**
     * The before hook always runs. The timeline, the mode-specific step and the after hook run
     * only while a manager is attached.
     */
    public final void cinematicUpdateEntity() {
        this.updateBeforeCinematicTimeLineUpdate();
        if (this.currentEntityTimeLineManager != null) {
            this.currentEntityTimeLineManager.update();

            if (this.cinematicUpdateType == CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION) {
                if (this.animation != null) {
                    this.animation.update();
                }
                if (this.gameObject != null && gameObject.collision != null) {
                    this.gameObject.collision.update();
                }
            } else if (this.cinematicUpdateType == CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC) {
                this.update();
            }
            this.updateAfterCinematicTimeLineUpdate();
        }
    }

    public void clearCollisions() {
    }

    /**
     * onCreate runs first, so listeners are told only after subclass setup.
     */
    public final void create() {
        this.onCreate();
        this.notifyListenersCreated();
    }

    public void createBubblesObj() {
    }

    /**
     * Wraps this entity in a new Parachute. The copied record gets the name "parachute." plus a
     * random number, stores this entity's name in "activeWithChild", and sits one draw step behind
     * this entity. This entity's record gets the parachute as its "parent", and the copy loses any
     * "parent" inherited from before that line. Gravity and max velocity are copied only when
     * non-zero; missing values parse as 0.
     */
    public void createParachuteObject() {
        float parachuteGravity = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("parachuteGravity", "0"));
        float parachutemaxVel = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));
        MapObjectData mapInfo = new MapObjectData(this.entityMapInfo);
        mapInfo.name = "parachute." + GameUtils.randomInt(111, 555);
        this.entityMapInfo.attributes.put("parent", mapInfo.name);
        mapInfo.attributes.put("activeWithChild", this.entityMapInfo.name);
        mapInfo.attributes.remove("parent");
        if (parachuteGravity != 0) {
            mapInfo.attributes.put("gravity", "" + parachuteGravity);
        }
        if (parachutemaxVel != 0) {
            mapInfo.attributes.put("maxDownwardVelocity", "" + parachutemaxVel);
        }
        mapInfo.position = new float[]{this.position.x, this.position.y, this.drawOrder - 1};
        GameEntity entity = new Parachute(mapInfo);
        entity.addChild(this);
        entity.gameObject = null;
        EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), entity, mapInfo.name, mapInfo.attributes);
    }

    /**
     * Every lookup here goes through GameScene.entityMap, so names resolve only if their entities
     * are already registered. checkForParentBone needs the parent's skeleton. Bounds are refreshed
     * last, after any bone binding.
     */
    public final void createdAllObjects() {
        Logger.debug("onCreatedAllObjects call for: " + this);
        this.onCreatedAllObjects();
        this.loadSwitches();
        this.loadBulletSpawners();
        this.checkForParentBone();

        this.updateObjectBounds();

    }

    public void deallocate() {
    }

    public final void deallocateEntity() {
        this.deallocate();
        this.deallocateGameObject();
        NoOpHelper.doNothing(this, null, false);
    }

    public void deallocateGameObject() {
    }

    public abstract void delayedUpdate();

    /**
     * Slot links and spine effects are handled first, then sounds and the subclass onDestroy. Then
     * global health panels are released and listeners are told and cleared. Removal from every
     * cinematic comes last.
     */
    public final void destroy() {
        this.disconnectFromSlotParent();
        this.releaseSlotResources();

        // Stop or remove every VFX that was spawned from spine events
        EntryIterator iterator = vfxFromSpineEventsTable.keys();
        while (iterator.moveNext()) {
            String key = (String) iterator.current();
            GameEntity vfxEntity = (GameEntity) vfxFromSpineEventsTable.get(key);

            // ID 354 is cast to VFXEffect and left to finish. 361 is cast to GdxParticleVFX and
            // stopped. 433 is cast to SpriteVFX and removed only when loopCount is -1. Any other
            // ID is flagged for removal. The table itself is not emptied.
            switch (vfxEntity.ID) {
                case 354:
                    VFXEffect Vfx = (VFXEffect) vfxEntity;
                    Vfx.stopEmission();
                    Vfx.finishOnComplete();
                    break;

                case 361:
                    GdxParticleVFX gdxParticleVFX = (GdxParticleVFX) vfxEntity;
                    gdxParticleVFX.stop();
                    break;

                case 433:
                    SpriteVFX spriteVFX = (SpriteVFX) vfxEntity;
                    if (spriteVFX.loopCount == -1) {
                        spriteVFX.setRemove(true);
                    }
                    break;


                default:
                    vfxEntity.setRemove(true);
            }
        }

        this.stopSpineSounds();
        this.onDestroy();

        this.clearDeadHealthBar();
        this.notifyListenersDeleted();
        this.removeFromCinematicTimeLines();
    }


    public void disconnectFromSlotParent() {
    }

    /**
     * Draws the four box edges 3 px wide, each in its own colour: left yellow, right orange, top
     * turquoise, bottom blue. Only while Logger.showBounds is set; drawBoundsDirectly draws the
     * same without that check.
     */
    public void drawBounds(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        if (!Logger.showBounds) {
            return;
        }
        Bitmap.drawLine(polygonSpriteBatch, this.left - parallaxPoint.x, this.top - parallaxPoint.y, this.left - parallaxPoint.x, this.bottom - parallaxPoint.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.right - parallaxPoint.x, this.top - parallaxPoint.y, this.right - parallaxPoint.x, this.bottom - parallaxPoint.y, 3, 255, 150, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.right - parallaxPoint.x, this.top - parallaxPoint.y, this.left - parallaxPoint.x, this.top - parallaxPoint.y, 3, 64, 224, 208, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.right - parallaxPoint.x, this.bottom - parallaxPoint.y, this.left - parallaxPoint.x, this.bottom - parallaxPoint.y, 3, 0, 0, 255, 255);
    }

    public void drawBoundsDirectly(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        Bitmap.drawLine(polygonSpriteBatch, this.left - parallaxPoint.x, this.top - parallaxPoint.y, this.left - parallaxPoint.x, this.bottom - parallaxPoint.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.right - parallaxPoint.x, this.top - parallaxPoint.y, this.right - parallaxPoint.x, this.bottom - parallaxPoint.y, 3, 255, 150, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.right - parallaxPoint.x, this.top - parallaxPoint.y, this.left - parallaxPoint.x, this.top - parallaxPoint.y, 3, 64, 224, 208, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.right - parallaxPoint.x, this.bottom - parallaxPoint.y, this.left - parallaxPoint.x, this.bottom - parallaxPoint.y, 3, 0, 0, 255, 255);
    }

    public void drawBoundsWithParallax(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
    }

    public void drawPosition(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        if (!Logger.showPositions) {
            return;
        }
        Bitmap.drawRelative(polygonSpriteBatch, this.position, parallaxPoint);
    }

    /**
     * A selected entity also gets a green rectangle at alpha 150 over its bounds. The size uses
     * abs, so either edge order works.
     */
    public final void entityPaintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        this.paintDebug(polygonSpriteBatch, parallaxPoint);
        if (this.isSelected) {
            Bitmap.drawPixelRect(polygonSpriteBatch, this.left - parallaxPoint.x, this.top - parallaxPoint.y, Math.abs(this.left - this.right), Math.abs(this.top - this.bottom), 0, 255, 0, 150);
        }
    }

    /**
     * positionY is stored negated, so a parameter of 200 puts the entity at y -200. A reset with
     * -999 returns at once and skips both reset and onSwitchEvent. Every other event, handled or
     * not, then reaches onSwitchEvent.
     */
    public final void entitySwitchEvent(Switch_v2 linkedSwitch, String switchEventName, float switchEventParameter) {
        if (switchEventName.equalsIgnoreCase("positionX")) {
            this.position.x = switchEventParameter;
        } else if (switchEventName.equalsIgnoreCase("positionY")) {
            this.position.y = -switchEventParameter;
        } else if (switchEventName.equalsIgnoreCase("reset")) {
            if (switchEventParameter == -999) {
                return;
            }
            this.reset();
        } else if (switchEventName.equalsIgnoreCase("HP")) {
            setHPFromSwitch(switchEventParameter);
        }
        this.onSwitchEvent(linkedSwitch, switchEventName, switchEventParameter);
    }

    /**
     * Unlike the float overload, handled names do not reach onSwitchEvent; only unknown names fall
     * through to it. setParent and setChild look up the other entity by name in
     * GameScene.entityMap.
     */
    public final void entitySwitchEvent(Switch_v2 linkedSwitch, String switchEventName, String switchEventValue) {
        switch (switchEventName) {
            case "changePath":
                PathWay.changePath(this, switchEventValue, -1);
                break;
            case "changeDirection":
                this.pathWay.changeDirection(switchEventValue);
                break;
            case "setParent":
                ((GameEntity) GameScene.entityMap.get(switchEventValue)).addChild(this);
                break;
            case "breakFromParent":
                this.breakFromParent();
                break;
            // Acts only on the exact string "true". A bar whose type isn't the small id is set up
            // and may move to a global panel.
            case "hpBarVisible":
                if (!switchEventValue.equals("true")) {
                    break;
                }
                if (this.healthBar != null && this.healthBar.barType != ((GameConstants.SizeStateIds) null).smallId) {
                    this.assignHealthBarToGlobal();
                }
                break;
            // "pingPong" and any unknown value both map to 1.
            case "changePathType":
                switch (switchEventValue) {
                    case "loop":
                        this.changePathType(0);
                        break;
                    case "once":
                        this.changePathType(2);
                        break;
                    case "pingPong":
                    default:
                        this.changePathType(1);
                        break;
                }
                break;
            case "setChild":
                this.addChild((GameEntity) GameScene.entityMap.get(switchEventValue));
                break;
            default:
                this.onSwitchEvent(linkedSwitch, switchEventName, switchEventValue);
                break;
        }
    }

    /**
     * When the cinematic names an owner that maps to another entity, the event is forwarded there
     * and nothing happens here. For setParent and setChild, args[1] holds the other entity's name.
     * Unknown events are ignored.
     */
    public void onCinematicEvent(String event, String[] args, Cinematic cinematic) {
        final String eventOwnerUID = cinematic.ownerName;

        if (eventOwnerUID != null && GameScene.entityMap.get(eventOwnerUID) != this) {
            GameEntity ownerEntity = (GameEntity) GameScene.entityMap.get(eventOwnerUID);
            ownerEntity.onCinematicEvent(event, args, cinematic);
        } else {
            switch (event) {
                case "hide":
                    this.hide = true;
                    break;
                case "unHide":
                    this.hide = false;
                    break;
                case "setParent":
                    ((GameEntity) GameScene.entityMap.get(args[1])).addChild(this);
                    break;
                case "setChild":
                    this.addChild((GameEntity) GameScene.entityMap.get(args[1]));
                    break;
                case "breakFromParent":
                    this.breakFromParent();
                    break;
            }
        }
    }

    /**
     * Forwards only to a different owner; when this entity is the owner, the base does nothing.
     */
    public void onCinematicFinishEvent(Cinematic cinematic) {
        final String eventOwnerUID = cinematic.ownerName;

        if (eventOwnerUID != null && GameScene.entityMap.get(eventOwnerUID) != this) {
            GameEntity ownerEntity = (GameEntity) GameScene.entityMap.get(eventOwnerUID);
            ownerEntity.onCinematicFinishEvent(cinematic);
        }
    }

    public float getBottomWithParallax() {
        return this.bottom;
    }

    public void onCinematicStartEvent(Cinematic cinematic) {
    }

    /**
     * State is cleared only when the finishing cinematic is the one now driving this entity, so an
     * older cinematic finishing cannot cancel a newer one.
     */
    public final void onCinematicFinished(Cinematic cinematic) {
        if (this.currentEntityTimeLineManager != null) {
            if (this.currentEntityTimeLineManager.cinematic.UID == cinematic.UID) {
                this.currentEntityTimeLineManager = null;
                this.isCinematicPlaying = false;
                this.onCinematicFinishEvent(cinematic);
            }
        }
    }

    /**
     * The timeline is reversed only while a cinematic is playing; cinematicReversed runs either
     * way.
     */
    public final void onCinematicReversed(Cinematic cinematic) {
        if (this.isCinematicPlaying) {
            currentEntityTimeLineManager.reverse();
        }
        this.cinematicReversed(cinematic);
    }

    public void onCinematicTimeLineApplied(CinematicTimeLine cinematicLine, float p, Cinematic cinematic) {
    }

    /**
     * A different cinematic already driving this entity is deactivated first, so only one
     * cinematic drives it at a time. The manager is looked up by the new cinematic's UID and must
     * have been stored by addCinematicData; otherwise start() is called on null.
     */
    public final void onCinematicStarted(Cinematic cinematic) {

        if (this.currentEntityTimeLineManager != null) {
            GameEntity entity = this.currentEntityTimeLineManager.cinematic;
            if (entity.UID != cinematic.UID) {
                String instigator = cinematic.name;
                Logger.debug("Deactivating Cinematic: " + entity + " in  " + this + " because of: " + instigator);

                this.currentEntityTimeLineManager.cinematic.deactivate();
            }
        }

        this.currentEntityTimeLineManager = ((CinematicTimeLineManager) this.entityTimeLineManagerCollection.get(cinematic.getUID()));

        this.isCinematicPlaying = true;
        this.currentEntityTimeLineManager.start();
        this.onCinematicStartEvent(cinematic);
    }

    public void onCreate() {
        this.createBubblesObj();
    }

    /**
     * Resolves "entitiesToDrawForTuts", a list of entity names split with an escaped pipe, into
     * tutsEntitiesToDraw. A name missing from entityMap leaves whatever get returns for it. Any
     * exception is printed and setup continues.
     */
    public void onCreatedAllObjects() {
        if (this.entityMapInfo != null) {
            if (this.entityMapInfo.attributes != null) {
                try {
                    String entitiesToDrawForTuts = (String) this.entityMapInfo.attributes.get("entitiesToDrawForTuts");
                    if (entitiesToDrawForTuts != null) {
                        String[] values = GeometryUtils.splitString(entitiesToDrawForTuts, "\\" + "|");
                        this.tutsEntitiesToDraw = new GameEntity[values.length];
                        for (int i = 0; i < this.tutsEntitiesToDraw.length; i++) {
                            this.tutsEntitiesToDraw[i] = (GameEntity) GameScene.entityMap.get(values[i]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onDestroy() {
        this.resetAnimations();
    }

    public void onEntityMapInfoUpdate() {
    }


    /**
     * The effect is reset before it is returned to ParticleEffectPool.
     */
    public void particleEffectComplete(ParticleEffect particleEffect) {
        particleEffect.reset();
        ParticleEffectPool.free(particleEffect);
    }

    public void particleEffectEmissionComplete(ParticleEffect particleEffect) {
    }


    public void onAwake() {
    }

    public void onSleep() {
        this.stopSoundsOnSleep();
    }

    public void onExternalEvent(int eventType, GameEntity sender) {
    }

    public void onGUIExternalEvent(int eventType) {
    }

    /**
     * The entity jumps to the reached vertex only when "snapToEdge" was set.
     */
    public void onEdgeComplete(float x, float y) {
        if (this.shouldSnapOnEdgeVertex) {
            this.position.x = x;
            this.position.y = y;
        }
    }

    public void onPathCreate(PathWay path) {
        Logger.debug("Created Path with name " + path.name);
    }

    /**
     * The base passes the notice to each child. A child that doesn't override this passes it to
     * its own children, down the tree.
     */
    public void onPathEndReached() {
        if (this.childrenList != null) {
            for (int i = 0; i < this.childrenList.size(); i++) {
                ((GameEntity) this.childrenList.get(i)).onPathEndReached();
            }
        }
    }

    /**
     * Default for float switch events, which the float entitySwitchEvent always calls unless a
     * reset with -999 returned early. It only logs at level 2.
     */
    public void onSwitchEvent(Switch_v2 linkedSwitch, String switchEventName, float switchEventParameter) {

        Logger.log("===", (short) 2);
        Logger.log("Switch event called for: " + this.name + ", but has not been implemented", (short) 2);
        Logger.log("Switch: " + linkedSwitch + ", Attribute: " + switchEventName + ", value: " + switchEventParameter, (short) 2);
        Logger.log("===", (short) 2);

    }

    public void onSwitchEvent(Switch_v2 linkedSwitch, String switchEventName, String switchEventValue) {

        Logger.log("===", (short) 2);
        Logger.log("Switch event called for: " + this.name + ", but has not been implemented", (short) 2);
        Logger.log("Switch: " + linkedSwitch + ", Attribute: " + switchEventName + ", value: " + switchEventValue, (short) 2);
        Logger.log("===", (short) 2);

    }

    /**
     * currentHP starts at 0, so an entity whose HP was never set also counts as dead here. Panels
     * are matched by owner UID, and only panels owned by this entity are dropped.
     */
    public final void clearDeadHealthBar() {
        if (this.currentHP <= 0) {
            if (GameplayView.topPanel != null && GameplayView.topPanel.owner.UID == this.UID) {
                GameplayView.topPanel = null;
            }
        }
        if (this.currentHP <= 0) {
            if (GameplayView.bottomPanel != null && GameplayView.bottomPanel.owner.UID == this.UID) {
                GameplayView.bottomPanel = null;
            }
        }
    }

    public abstract void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint);

    public void paint3D(ModelBatch modelBatch, Vector22 parallaxPoint) {

    }

    /**
     * An entity attached to a slot is skipped here, and only free entities paint through
     * paintFromSlot. The debug property list is rebuilt on every call while
     * Logger.showEntityProperties is on. animation.width is turned into a name with
     * GameUtils.fromId.
     */
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        this.entityProperiesDebug.clear();
        if (this.slotParent == null) {
            this.paintFromSlot(polygonSpriteBatch, parallaxPoint);
        }

        if (Logger.showEntityProperties) {
            if (this.gameObject != null) {
                if (this.maxHP != 0) {
                    entityProperiesDebug.add("HP: " + this.currentHP + " / " + this.maxHP);
                }
                if (this.damage != 0) {
                    entityProperiesDebug.add("dmg: " + this.damage);
                }
            }
            if (this.animation != null && this.animation.nativeHandle != null) {
                String anim = GameUtils.fromId(this.animation.width);

                if (anim != null) {
                    entityProperiesDebug.add("anim: " + anim);
                }
            }
        }
    }

    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {

    }

    public void paintForTutorialGUI(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        if (this.tutsEntitiesToDraw != null) {
            for (int i = 0; i < this.tutsEntitiesToDraw.length; i++) {
                this.tutsEntitiesToDraw[i].paint(polygonSpriteBatch, parallaxPoint);
            }
        }
    }

    public void paintFromCache(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
    }

    /**
     * The blend function is set before the hide check, so even a hidden entity leaves the batch in
     * this mode. ID 9997 uses GL_DST_COLOR with GL_ONE, giving src*dst + dst, which never darkens
     * what is underneath. Every other entity uses standard alpha blending.
     */
    public void paintFromSlot(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        if (ID == 9997) {
            polygonSpriteBatch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
        } else {
            polygonSpriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        if (Logger.hideGameObjects && (this.gameObject != null || this instanceof VFX || this instanceof AdditiveVFX || this instanceof VFXEffect)) {
            return;
        }
        paint(polygonSpriteBatch, parallaxPoint);
        this.paintHealthBar(polygonSpriteBatch, parallaxPoint);
    }

    public void paintHealthBar(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        if (healthBar != null) {
            this.healthBar.paint(polygonSpriteBatch, parallaxPoint);
        }
    }

    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void paintPlayback(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22, float f2, ReplayPlayer replayPlayer) {
    }

    public void paintTrail(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
    }

    /**
     * Debug output: the sound timelines of the active cinematic, then the skeleton sounds, then
     * the deco poly sounds.
     */
    public void printCurrentlyLoopingSounds() {
        this.applyCinematicLineSounds();
        this.printSkeletonSounds();
        this.printDecoPolySounds();
    }

    public void printDecoPolySounds() {
    }

    public void printSkeletonSounds() {
    }

    /**
     * Looks up the event by eventIndex in the skeleton's eventData and acts only on SPAWN_VFX or
     * STOP_VFX. A spawn picks the effect bone and builds one effect from the first field that is
     * set, in the order trailId, timelineName, additiveVfxId, vfxId, spriteName,
     * particleEffectPath. It then records the effect in both tables, retiring the one stored
     * earlier for the same name and bone.
     */
    public final void spawnSpineVFX(int animationValueID, float eventIndex, String eventName) {
        if (animation == null) {
            return;
        }


        SpineEventData eventData = (SpineEventData) this.animation.nativeHandle.eventData.get(eventIndex);

        // turnOffSpineVFXCreation blocks spawning but not the stop branch below.
        if (createVFXFromSpine && eventData != null && eventData.command == SpineEventData.Command.SPAWN_VFX) {
            if (animation == null || animation.nativeHandle == null) {
                return;
            }
            String anim = GameUtils.fromId(this.animation.width);
            Logger.verbose("Received Particle Start Event: | " + this + "| " + eventName + " | anim: " + anim);
            String effectBoneName = eventData.effectPath;
            int drawOrder = eventData.drawOrder;
            int loop = eventData.loops;
            VfxSpec effectData = eventData.vfx;
            String eventVfxName = eventData.vfxName;

            // A hyphenated path lists alternative bones, and GameUtils.randomInt(0, length) picks
            // the index, so "a-b" yields either "a" or "b". The chosen name then forms part of the
            // table key.
            if (effectBoneName.contains("-")) {
                String[] splitEffectName = effectBoneName.split("-");
                int rand = GameUtils.randomInt(0, splitEffectName.length);
                effectBoneName = splitEffectName[rand];
            }
            GameEntity oldEntity = (GameEntity) this.loopingVFXFromSpineEvents.get(eventName);
            // A looping effect (loops below 0) is not spawned again while this event name still
            // has an effect recorded, or once AfterDieVFXTriggered is set. One-shot effects are
            // never blocked here.
            if ((this.AfterDieVFXTriggered || oldEntity != null) && eventData.loops < 0) {
                return;
            }

            Slot boneSlot = null;
            String slotName = eventData.drawOrderSlotName;
            if (slotName != null) {
                boneSlot = this.animation.nativeHandle.skeleton.findSlot(slotName);
            }
            Bone effectBone = this.animation.nativeHandle.skeleton.findBone(effectBoneName);
            if (effectBone == null) {
                String skeletonPath = this.animation.nativeHandle.skeletonPath;
                String anim2 = GameUtils.fromId(this.animation.width);
                ErrorLog.report("Bone missing: " + effectBoneName + " from: " + skeletonPath + " in: " + this + " | anim: " + anim2, 1);
                return;
            }

            // Without boneRotation, the boneIndex value is used as a fixed angle. With it, the
            // bone's current rotation is used, plus 180 when flipBone is set and skeleton.getFlipX() is
            // false.
            float parentAngle = eventData.boneIndex;
            if (eventData.boneRotation) { //If we are taking bone's rotation.
                parentAngle = effectBone.getWorldRotationX();
                if (eventData.flipBone && !animation.nativeHandle.skeleton.getFlipX()) {
                    parentAngle += 180;
                }
            }

            GameEntity vfxEntity = null;

            // trailId -999 means no trail. In every branch the draw order is this.drawOrder plus
            // the event's offset plus randomInt(10, 99)/100. With drawOrder 5.12, offset 2 and a
            // random 37, the effect gets 7.49, and the fraction separates effects that share an
            // offset.
            if (effectData.trailId != -999) {
                vfxEntity = VfxSpec.createAtWithTrailIndex(effectData, this.position, false, -1, parentAngle, effectBone.getScaleX(), false, this, true, effectBone, eventData.attachSlot);
                if (vfxEntity != null) {
                    Trail trail = (Trail) vfxEntity;

                    trail.drawOrder = this.drawOrder + drawOrder;
                    trail.drawOrder = trail.drawOrder + (GameUtils.randomInt(10, 99) / 100f);
                }
            } else if (effectData.timelineName != null) {
                // With bone rotation, a timeline effect gets the angle plus 90; a fixed angle
                // passes unchanged. When applyBone is set, that angle also goes to
                // setAnimationTime.
                float minus90 = parentAngle;
                if (eventData.boneRotation) {
                    minus90 = parentAngle + 90;
                }
                vfxEntity = VfxSpec.createAt(effectData, this.position, false, -1, minus90,
                        effectBone.getScaleX(), false, this, true, effectBone);

                if (vfxEntity != null) {
                    VFXEffect vfxEffect = (VFXEffect) vfxEntity;
                    if (eventData.applyBone)
                        vfxEffect.setAnimationTime(minus90);
                    vfxEffect.finishOnComplete();
                    vfxEntity.drawOrder = this.drawOrder + drawOrder;
                    vfxEntity.drawOrder = vfxEntity.drawOrder + (GameUtils.randomInt(10, 99) / 100f);
                    vfxCreated(vfxEffect);
                }
            } else if (effectData.additiveVfxId != 0) {

                // Additive and plain VFX receive the loop count, and are flipped when the combat
                // object faces -1. The sprite and particle branches pass false for the flip.
                vfxEntity = VfxSpec.createAt(effectData, this.position, false, loop, parentAngle,
                        effectBone.getScaleX(), this.gameObject != null && this.gameObject.facingDirection == -1, this, true, effectBone);
                if (vfxEntity != null) {

                    vfxEntity.drawOrder = this.drawOrder + drawOrder;
                    vfxEntity.drawOrder = vfxEntity.drawOrder + (GameUtils.randomInt(10, 99) / 100f);
                }
            } else if (effectData.vfxId != 0) {
                vfxEntity = VfxSpec.createAt(effectData, this.position, false, loop, parentAngle,
                        effectBone.getScaleX(), this.gameObject != null && this.gameObject.facingDirection == -1, this, false, effectBone);
                if (vfxEntity != null) {
                    vfxEntity.drawOrder = this.drawOrder + drawOrder;
                    vfxEntity.drawOrder = vfxEntity.drawOrder + (GameUtils.randomInt(10, 99) / 100f);
                }
            } else if (effectData.spriteName != null) {
                vfxEntity = VfxSpec.createAt(effectData, this.position, false, loop, parentAngle,
                        effectBone.getScaleX(), false, this, false, effectBone);
                if (vfxEntity != null) {
                    vfxEntity.drawOrder = this.drawOrder + drawOrder;
                    vfxEntity.drawOrder = vfxEntity.drawOrder + (GameUtils.randomInt(10, 99) / 100f);
                }
            } else if (effectData.particleEffectPath != null) {
                // A particle effect is created only when nothing is recorded under this name/bone
                // key. A repeated event leaves the running effect alone, and with no new entity
                // the bookkeeping below is skipped.
                String key = eventVfxName + "/" + effectBoneName;

                if (vfxFromSpineEventsTable.get(key) == null) {
                    vfxEntity = VfxSpec.createAt(effectData, this.position, false, loop, parentAngle,
                            effectBone.getScaleX(), false, this, true, effectBone);
                    if (vfxEntity != null) {
                        vfxEntity.drawOrder = this.drawOrder + drawOrder;
                        vfxEntity.drawOrder = vfxEntity.drawOrder + (GameUtils.randomInt(10, 99) / 100f);
                    }
                }
            }
            if (vfxEntity != null) {
                // Every new effect is passed to addResettable and registered in entityMap under its
                // name.
                GameScene.getInstance().addResettable(vfxEntity);
                GameScene.entityMap.put(vfxEntity.name, vfxEntity);

                // The effect recorded earlier under the same key is retired before being
                // overwritten. ID 354 stops emitting and finishes, 360 is cast to Trail and stops
                // emitting, and anything else is flagged for removal.
                GameEntity vfxEntityStored = (GameEntity) vfxFromSpineEventsTable.get(eventVfxName + "/" + effectBoneName);
                if (vfxEntityStored != null) {
                    if (vfxEntityStored.ID == 354) {
                        VFXEffect Vfx = (VFXEffect) vfxEntityStored;
                        Vfx.stopEmission();
                        Vfx.finishOnComplete();
                    } else if (vfxEntityStored.ID == 360) {
                        Trail trail = (Trail) vfxEntityStored;
                        trail.stopEmission();
                    } else
                        vfxEntityStored.setRemove(true);
                }


                vfxFromSpineEventsTable.put(eventVfxName + "/" + effectBoneName, vfxEntity);
                loopingVFXFromSpineEvents.put(eventName, vfxEntity);


                // When the event names a draw-order slot that exists, the effect is attached to
                // it, and paintEntity then no longer paints it by itself.
                if (boneSlot != null) {
                    this.attachToSlot(boneSlot, vfxEntity);
                }
            }
        } else if (eventData != null && eventData.command == SpineEventData.Command.STOP_VFX) {
            if (animation == null || animation.nativeHandle == null) {
                return;
            }
            Logger.debug("Received Particle Stop Event: " + this + ": " + eventName);


            // The key is built from vfxName and effectPath exactly as stored in the event.
            String stopVfxEffectName = eventData.vfxName;
            String stopVfxEffectName2nd = eventData.effectPath;

            GameEntity vfxEntity = (GameEntity) vfxFromSpineEventsTable.get(stopVfxEffectName + "/" + stopVfxEffectName2nd);
            if (vfxEntity != null) {
                vfxFromSpineEventsTable.remove(stopVfxEffectName + "/" + stopVfxEffectName2nd);
                // Every looping entry that points at this effect is removed through the iterator,
                // so later looping events with those names can spawn again.
                EntryIterator loopIterator = loopingVFXFromSpineEvents.keys();
                while (loopIterator.moveNext()) {
                    if (loopingVFXFromSpineEvents.get((String) loopIterator.current()) == vfxEntity) {
                        loopIterator.remove();
                    }
                }
                // An ID 354 effect finishes gracefully only while GameController.musicPaused is
                // set. Otherwise, and for any other ID, the effect is flagged for removal.
                if (vfxEntity.ID == 354 && GameController.musicPaused) {
                    VFXEffect vfxEffect = (VFXEffect) vfxEntity;
                    vfxEffect.stopEmission();
                    vfxEffect.finishOnComplete();
                } else {
                    vfxEntity.setRemove(true);
                }
            }
        }
    }

    public final void releaseSlotResources() {
    }

    public void registerForlifecycleListener(ObjectEventListener objectEventListener) {
        this.listenerList.add(objectEventListener);
    }

    /**
     * Walks backward because each breakFromParent calls removeChild, which shrinks this list, and
     * counting down keeps the remaining indices valid.
     */
    public void removeAllChildren() {
        if (this.childrenList != null) {
            for (int i = this.childrenList.size() - 1; i >= 0; i--) {
                ((GameEntity) this.childrenList.get(i)).breakFromParent();
            }
            this.childrenList.clear();
        }
    }

    /**
     * Resets the child's parent to the placeholder even when the child was not in this entity's
     * lists.
     */
    public void removeChild(GameEntity child) {
        if (this.childrenList != null) {
            this.childrenList.remove(child);
            this.childrenName.remove(child.name);
        }
        child.setParentInvalid();
    }

    /**
     * Walks backward for the same reason as removeAllChildren. Children whose removeWithParent
     * returns true are flagged for removal; the rest are detached. Both lists are then dropped,
     * and this entity detaches from its own parent.
     */
    public void removeChildrenOnSelfRemove() {
        if (this.childrenList != null) {
            for (int i = this.childrenList.size() - 1; i >= 0; i--) {
                GameEntity child = (GameEntity) this.childrenList.get(i);
                if (child.removeWithParent()) {
                    child.setRemove(true);
                } else {
                    ((GameEntity) this.childrenList.get(i)).breakFromParent();
                }
            }
            this.childrenList.clear();
            if (this.childrenName != null) this.childrenName.clear();
            this.childrenList = null;
            this.childrenName = null;
        }
        this.breakFromParent();
    }

    /**
     * Each cinematic is told to drop this entity, and its entry is removed through the iterator
     * while iterating. Any cinematic currently playing is then forgotten.
     */
    public void removeFromCinematicTimeLines() {
        EntryIterator lineIterator = this.entityTimeLineManagerCollection.keys();
        while (lineIterator.moveNext()) {
            Integer lineID = (Integer) lineIterator.current();
            CinematicTimeLineManager timeLineManager = (CinematicTimeLineManager) this.entityTimeLineManagerCollection.get(lineID);
            timeLineManager.cinematic.removeEntity(this);
            lineIterator.remove();
        }
        if (currentEntityTimeLineManager != null) {
            isCinematicPlaying = false;
            currentEntityTimeLineManager = null;
        }
    }

    public void reset() {
        this.resetEntity();
    }

    public void resetAnimations() {
    }

    public abstract void resetEntity();

    /**
     * Zeros runtime state, then reloads everything from storedEntityMapInfo. entityMapInfo is
     * refilled before initDrawOrder because that method reads entityMapInfo.position. As in the
     * constructor, missing rawData means not a GUI entity. reattachAfterReset runs last so it uses the
     * parent name just reloaded.
     */
    public void resetEntityVariables() {

        // Runtime state is zeroed first, so an entity without a stored record still returns to
        // default position, scale, tint and removal flag.
        this.position.setZero();
        this.velocity.setZero();
        this.damageTakenMultiplier = 1.0f;
        this.setUpScale.set(1.0f, 1.0f, 1.0f);
        this.setUpRotation.setZero();
        this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
        this.setRemove(false);

        if (this.storedEntityMapInfo != null) {
            this.entityMapInfo.copyFrom(this.storedEntityMapInfo);
            this.initDrawOrder();
            this.name = this.storedEntityMapInfo.name;
            this.setPosition(this.storedEntityMapInfo.position);
            this.rotation = this.storedEntityMapInfo.rotation[2];
            this.setScale(this.storedEntityMapInfo.scale[0], this.storedEntityMapInfo.scale[1]);
            this.tintColor.set(this.storedEntityMapInfo.tintColor[0], this.storedEntityMapInfo.tintColor[1], this.storedEntityMapInfo.tintColor[2], this.storedEntityMapInfo.tintColor[3]);
            this.setParentName(this.storedEntityMapInfo.attributes);
            this.healthBar = this.getHealthBar(this.storedEntityMapInfo);
            this.applyPathAttributes(this.storedEntityMapInfo);
            this.setVolumeAttribute(this.storedEntityMapInfo);
            this.setCinematicUpdateType(this.storedEntityMapInfo);
            this.isGUIEntity = this.storedEntityMapInfo.rawData != null && Boolean.parseBoolean((String) this.storedEntityMapInfo.rawData.getOrDefault("isGUIEntity", "false"));
            // A missing "speed" attribute sets movementSpeed to 0.
            this.movementSpeed = Float.parseFloat((String) this.storedEntityMapInfo.attributes.getOrDefault("speed","0"));
        }
        this.reattachAfterReset();
    }

    /**
     * Sets both maxHP and currentHP, so the entity starts full; setHPFromSwitch does the same.
     */
    public void resetHP(float hp) {
        this.maxHP = hp;
        this.currentHP = this.maxHP;
    }

    /**
     * A big bar becomes the top global panel and a bigLeft bar the bottom one. In either case the
     * local reference is cleared, so paintHealthBar no longer draws it. Other bar types stay
     * local.
     */
    public final void assignHealthBarToGlobal() {
        this.healthBar.setup();
        if (this.healthBar.barType == ((GameConstants.SizeStateIds) null).bigId) {
            GameplayView.topPanel = healthBar;
            this.healthBar = null;
        } else if (this.healthBar.barType == ((GameConstants.SizeStateIds) null).bigLeftId) {
            GameplayView.bottomPanel = healthBar;
            this.healthBar = null;
        }
    }

    /**
     * Must run before the position or rotation changes in a frame, or updateChildren sees no
     * movement.
     */
    public void saveOldParameters() {
        this.oldX = this.position.x;
        this.oldY = this.position.y;
        this.oldRotation = this.rotation;
    }

    /**
     * An unrecognised value leaves the current type unchanged.
     */
    public void setCinematicUpdateType(MapObjectData mapInfo) {
        final String cinematicUpdateType = (String) mapInfo.attributes.getOrDefault("cinematicUpdateType", null);
        if (cinematicUpdateType == null) {
            setCinematicUpdateType(-1);
        } else if (cinematicUpdateType.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        } else if (cinematicUpdateType.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC);
        }
    }

    public void setCinematicUpdateType(int cinematicUpdateType) {
        this.cinematicUpdateType = cinematicUpdateType;
    }

    /**
     * The game's time scale also becomes the skeleton's playback speed when an animation is
     * loaded.
     */
    public void setDeltaTime(float dt) {
        this.deltaTime = dt;
        if (this.animation != null && this.animation.nativeHandle != null) {
            this.animation.nativeHandle.setSpeed(dt);
        }
    }

    /**
     * Only "true" in any letter case turns following on, and then the lerp defaults to 0.5. "0.2"
     * gives 0.2, while a missing or unparsable value gives 0.5. Values other than "true" or
     * "false" leave the current setting.
     */
    public void setFollowPlayerX(MapObjectData mapInfo) {
        final String isFollowingPlayer = (String) mapInfo.attributes.getOrDefault("followPlayerX", null);
        if (isFollowingPlayer == null) {
            this.FollowPlayerX = false;
        } else if (isFollowingPlayer.equalsIgnoreCase("true")) {
            this.FollowPlayerX = true;
            final String alpha = (String) mapInfo.attributes.getOrDefault("followPlayerXLerp", null);
            if (alpha != null) {
                try {
                    this.FollowPlayerXLerp = Float.parseFloat(alpha);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    this.FollowPlayerXLerp = 0.5f;
                }
            } else {
                this.FollowPlayerXLerp = 0.5f;
            }
        } else if (isFollowingPlayer.equalsIgnoreCase("false")) {
            this.FollowPlayerX = false;
        }
    }

    public void setHPFromSwitch(float newMaxHP) {
        this.maxHP = newMaxHP;
        this.currentHP = newMaxHP;
    }

    /**
     * Joins the integer part of the map z, ".", and UID, then parses the result. z 5.7 and UID 12
     * give "5.12", which is 5.12. A negative z such as -2.5 truncates to -2 and gives -2.12.
     */
    public void initDrawOrder() {
        this.drawOrder = Float.parseFloat((int) this.entityMapInfo.position[2] + "." + this.UID);
    }

    /**
     * Only the exact word "true", in any letter case, enables keepAlive and registers the entity
     * as resettable.
     */
    public void setKeepAlive() {
        this.keepAlive = Boolean.parseBoolean((String) this.entityMapInfo.attributes.getOrDefault("keepAlive", "false"));
        if (this.keepAlive) {
            GameScene.getInstance().addResettable(this);
        }
    }

    /**
     * The placeholder stands for "no parent" so that parent is never null.
     */
    public void setParentInvalid() {
        this.parent = EmptyEntity.getInstance();
    }

    public void setParentName(PropertyMap attributes) {
        if (attributes.containsKey("parent")) {
            this.parentNameFromMap = (String) attributes.get("parent");
        }
    }

    /**
     * Assigns a new Vector22, so anything still holding the previous vector no longer follows the
     * entity.
     */
    public void setPosition(float[] position) {
        this.position = new Vector22(position);
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public void setScale(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
        this.scaleZ = scale;
    }

    /**
     * Leaves scaleZ as it was.
     */
    public void setScale(float x, float y)
    {
        this.scaleX = x;
        this.scaleY = y;
    }

    /**
     * Each flag is true only for "true" in any letter case, and false when the attribute is
     * missing. Other values leave the flag unchanged.
     */
    public void setSpawnPosition(MapObjectData mapInfo) {
        final String spawnAtPlayerX = (String) mapInfo.attributes.getOrDefault("spawnAtPlayerX", null);
        if (spawnAtPlayerX == null) {
            this.SpawnAtPlayerX = false;
        } else if (spawnAtPlayerX.equalsIgnoreCase("true")) {
            this.SpawnAtPlayerX = true;
        } else if (spawnAtPlayerX.equalsIgnoreCase("false")) {
            this.SpawnAtPlayerX = false;
        }
        final String spawnAtPlayerY = (String) mapInfo.attributes.getOrDefault("spawnAtPlayerY", null);
        if (spawnAtPlayerY == null) {
            this.SpawnAtPlayerY = false;
        } else if (spawnAtPlayerY.equalsIgnoreCase("true")) {
            this.SpawnAtPlayerY = true;
        } else if (spawnAtPlayerY.equalsIgnoreCase("false")) {
            this.SpawnAtPlayerY = false;
        }
    }

    public void setTintFromMapInfo(MapObjectData tintData) {
        this.tintColor = new Color(tintData.tintColor[0], tintData.tintColor[1], tintData.tintColor[2], tintData.tintColor[3]);
    }

    /**
     * Acts only when Camera2 is enabled. The base then sets volume to maxVolume whatever the
     * distance.
     */
    public void setVolume() {
        if (Camera2.isEnabled()) {
            this.setVolumeRelativeToCamera();
        }
    }

    /**
     * Missing "maxVolume" keeps the current value. useVolumeScaling becomes false for any value
     * other than "true".
     */
    public void setVolumeAttribute(MapObjectData mapInfo) {
        this.maxVolume = mapInfo.attributes.containsKey("maxVolume") ? Float.parseFloat((String) mapInfo.attributes.get("maxVolume")) : this.maxVolume;
        this.useVolumeScaling = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("useVolumeScaling", "true"));
    }

    public void setVolumeRelativeToCamera() {
        this.volume = this.maxVolume;
    }

    public float getDelayedUpdateFactor() {
        return this.delayedUpdateFactor;
    }

    /**
     * Returns null when "showHPBar" is absent. A bar is large only for the exact value "true" of
     * "bossBar". It is animated unless "fadeOutBar" is set to something other than "true".
     */
    public HealthBar getHealthBar(MapObjectData mapInfo) {
        if (mapInfo.attributes.containsKey("showHPBar")) {
            HealthBar bar = new HealthBar(this, (String) mapInfo.attributes.get("showHPBar"), this.position);
            if (((String) mapInfo.attributes.getOrDefault("bossBar", "false")).equals("true")) {
                bar.large = true;
            }
            if (((String) mapInfo.attributes.getOrDefault("fadeOutBar", "true")).equals("true")) {
                bar.animated = true;
            }
            return bar;
        }
        return null;
    }

    /**
     * With f 3, updateEntity's counter goes 1, 2, 3, then resets, so delayedUpdate runs on every
     * third call. With f 0 or less the counter never matches and delayedUpdate never runs.
     */
    public void callDelayedUpdateEvery(int f) {
        this.delayedUpdateFactor = f;
    }

    public float getScaleX() {
        return this.scaleX;
    }


    public float getScaleY() {
        return this.scaleY;
    }

    public float getScaleZ() {
        return this.scaleZ;
    }

    public boolean shouldAddGameObjectToCell() {
        return this.gameObject != null && this.gameObject.collision != null;
    }

    public boolean shouldRemove() {
        return this.remove;
    }

    public boolean shouldUpdateGridCell() {
        return true;
    }

    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    /**
     * Draws a line from this entity to each child, the half near the parent in green and the half
     * near the child in orange, so the direction of the link shows.
     */
    public void showRelations(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        if (this.childrenList != null) {
            int i = 0;
            while (i < this.childrenList.size()) {
                GameEntity entity = (GameEntity) this.childrenList.get(i);
                float xMid = (this.position.x + entity.position.x) / 2.0f;
                float yMid = (this.position.y + entity.position.y) / 2.0f;
                Bitmap.drawLine(polygonSpriteBatch, this.position.x - parallaxPoint.x, this.position.y - parallaxPoint.y, xMid - parallaxPoint.x, yMid - parallaxPoint.y, 3, 0, 255, 0, 255);
                Bitmap.drawLine(polygonSpriteBatch, xMid - parallaxPoint.x, yMid - parallaxPoint.y, entity.position.x - parallaxPoint.x, entity.position.y - parallaxPoint.y, 3, 255, 165, 0, 255);
                ++i;
            }
        }
    }

    public void showTimelineVFX(boolean showVFX) {
        this.showTimelineVFX = showVFX;
    }

    /**
     * Clears lastFrameUpdated before the hook; the base hook stops spine and cinematic sounds.
     */
    public final void sleep() {
        this.lastFrameUpdated = false;
        this.onSleep();
    }

    public void stopSoundsOnSleep() {
        this.stopSpineSounds();
        this.applyCinematicTimeLines();
    }

    public void stopSpineSounds() {
        if (animation != null && animation.nativeHandle != null) {
            animation.nativeHandle.stopSounds();
        }
    }

    public boolean stopUpdateDuringWaveAnimation() {
        return stopEntityUpdateDuringWaveAnim;
    }

    /**
     * Listeners are called in registration order after onCreate has run.
     */
    public final void notifyListenersCreated() {
        for (int i = 0; i < listenerList.size(); i++) {
            ObjectEventListener listener = (ObjectEventListener) listenerList.get(i);
            listener.onObjectCreated(this);
        }
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + "]";
    }

    public void turnOffSpineVFXCreation() {
        createVFXFromSpine = false;
    }

    public void turnOnSpineVFXCreation() {
        createVFXFromSpine = true;
    }

    /**
     * The list is cleared after notifying, so nobody hears of a later event from this entity.
     */
    public final void notifyListenersDeleted() {
        for (int i = 0; i < listenerList.size(); i++) {
            ObjectEventListener listener = (ObjectEventListener) listenerList.get(i);
            listener.onObjectDestroyed(this);
        }
        listenerList.clear();
    }

    public void unregisterForlifecycleListener(ObjectEventListener objectEventListener) {
        this.listenerList.remove(objectEventListener);
    }

    public abstract void update();

    public void updateObjectBounds() {
    }

    public void updateAfterCinematicTimeLineUpdate() {

    }

    public void updateBeforeCinematicTimeLineUpdate() {
    }

    /**
     * Uses the change since saveOldParameters and returns early when nothing moved. Sine and
     * cosine of the rotation change are computed once and shared by all children.
     */
    public void updateChildren() {
        if (this.childrenList == null) {
            return;
        }
        float dx = this.position.x - this.oldX;
        float dy = this.position.y - this.oldY;
        float dw = this.rotation - this.oldRotation;
        if (dx == 0 && dw == 0 && dy == 0) {
            return;
        }
        float sinDegrees = GeometryUtils.sinDegrees(dw);
        float cosDegrees = GeometryUtils.cosDegrees(dw);
        for (int i = 0; i < this.childrenList.size(); i++) {
            ((GameEntity) this.childrenList.get(i)).updateFromParent(dx, dy, dw, sinDegrees, cosDegrees);
        }
    }

    /**
     * A selected entity is skipped completely. Otherwise the steps run in order: time scale,
     * snapshot for child movement, volume, then a cinematic or normal update, the delayed-update
     * counter, children, health bars and the power-up check.
     */
    public final void updateEntity() {
        if (isSelected) return;
        this.setDeltaTime(GameplayView.getTimeScale());
        this.saveOldParameters();
        this.setVolume();
        if (!this.stopUpdateDuringWaveAnimation()) {
            if (this.isCinematicPlaying) {
                this.cinematicUpdateEntity();
            } else {
                this.update();
            }
        }
        updateCounter++;
        if (updateCounter == delayedUpdateFactor) {
            updateCounter = 0;
            this.delayedUpdate();
        }

        this.updateChildren();
        this.updateHealthBarDisplay();
        this.checkForPowerUp();

    }

    /**
     * The child first moves by the parent's translation and is then rotated about the parent's
     * position by GeometryUtils.lerpMixX/Y. Adding (cx - f10) to f10 leaves position equal to cx
     * and cy. Only entities with a combat object refresh their grid cells. The call then recurses
     * into this child's own children.
     */
    public void updateFromParent(float dx, float dy, float dw, float sinRot, float cosRot) {
        this.saveOldParameters();
        Vector22 position = this.position;
        float newX = position.x + dx;
        position.x = newX;
        float newY = position.y + dy;
        position.y = newY;
        float cx = GeometryUtils.lerpMixX(this.parent.position.x, this.parent.position.y, newX, newY, sinRot, cosRot);
        float cy = GeometryUtils.lerpMixY(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y, sinRot, cosRot);
        position = this.position;
        float f10 = position.x;
        position.x = f10 + (cx - f10);
        f10 = position.y;
        position.y = f10 + (cy - f10);

        if (GameScene.getInstance() != null && this.gameObject != null)
            GameScene.getInstance().spatialGrid.updateEntityCells(this);
        //+++++++++++++++++++++++++++++++++++ recursive update
        this.updateChildren();
    }

    public void updateFromParentEmpty() {
    }

    public void vfxCreated(VFXEffect vfx) {

    }

    /**
     * Sets lastFrameUpdated, runs the hook, then may move a local health bar to a global panel.
     */
    public final void wakeUp() {
        this.lastFrameUpdated = true;
        this.onAwake();
        if (this.healthBar != null) {
            this.assignHealthBarToGlobal();
        }
    }

    public boolean wasUpdatedLastFrame() {
        return this.lastFrameUpdated;
    }

    public void giveHealthBar(String barSize, Bone bone) {
        this.healthBar = new HealthBar(this, barSize, this.position, bone);
    }

    public float getHeightForTutorial() {
        return getTutorialHeightOffset();
    }

    public float getTutorialHeightOffset() {
        return 0.0f;
    }

    public float getWidthForTutorial() {
        return 0;
    }

    public float getTutorialWidthOffset() {
        return 0;
    }

    public void onPressedEventForTutorial(int thisPointerID, int x, int y) {
    }

    public void onReleasedEventForTutorial(int x, int y, int i) {
    }

    public void setFacing(int facingDirection) {
    }

    public boolean isCollisionWith(CollisionShape hit) {
        return false;
    }

    /**
     * Strict bounds, so a position exactly on an edge counts as outside.
     */
    public boolean isPositionInsideRect(Rect rect) {
        return this.position.x > rect.getMinX() && this.position.x < rect.getMaxX() && this.position.y > rect.getMinY() && this.position.y < rect.getMaxY();
    }

    /**
     * The slot's skeleton must be a SkeletonRI. The entity is marked slot-parented so paintEntity
     * skips it.
     */
    public final void attachToSlot(Slot slot, GameEntity entity) {
        ((SkeletonRI) slot.getSkeleton()).attachToSlot(slot, entity);
        entity.slotParent = slot;
        slotChildrenList.add(entity);
    }

    public void onParentBoneInitialized() {

    }

    public boolean canAllowCollisionWithSwitch() {
        return true;
    }

    /**
     * Same format as triggerSwitchFromAnimEvent: "bulletSpawnerEvent,fire" looks up "fire". A name
     * with no comma throws, and an unknown key is ignored.
     */
    public final void activateBulletSpawner(String bulletSpawnerEventName) {
        String[] bulletSpawnerEvent = bulletSpawnerEventName.split(",");
        BulletSpawner bulletSpawner = (BulletSpawner) this.bulletSpawnerToActivateOnAnimEvent.get(bulletSpawnerEvent[1]);
        if (bulletSpawner != null) {
            bulletSpawner.activate();
        }
    }

    /**
     * "---" is the default meaning no entries. "fire-spawnA,burst-spawnB" maps "fire" and "burst"
     * to the entities named spawnA and spawnB. Only the first two hyphen-separated parts are used,
     * and an unknown name stores null, which activateBulletSpawner skips.
     */
    public final void loadBulletSpawners() {
        if (this.entityMapInfo != null && this.entityMapInfo.attributes != null) {
            String bulletSpawnersToActivate = (String) this.entityMapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");
            if (!bulletSpawnersToActivate.equals("---")) {
                // each entry is "<animEvent>-<bulletSpawnerName>"
                for (String entry : bulletSpawnersToActivate.split(",")) {
                    String[] eventAndSpawner = entry.split("-");
                    this.bulletSpawnerToActivateOnAnimEvent.put(eventAndSpawner[0], (BulletSpawner) GameScene.entityMap.get(eventAndSpawner[1]));
                }
            }
        }
    }

    /**
     * Same format and "---" default as loadBulletSpawners. Unknown names store null, which
     * triggerSwitchFromAnimEvent and _deallocateClass skip.
     */
    public final void loadSwitches() {
        if (this.entityMapInfo != null && this.entityMapInfo.attributes != null) {
            String switchesToActivate = (String) this.entityMapInfo.attributes.getOrDefault("switchToActivate", "---");
            if (!switchesToActivate.equals("---")) {
                // each entry is "<animEvent>-<switchName>"
                for (String entry : switchesToActivate.split(",")) {
                    String[] eventAndSwitch = entry.split("-");
                    this.switchesToActivateOnAnimEvent.put(eventAndSwitch[0], (Switch_v2) GameScene.entityMap.get(eventAndSwitch[1]));
                }
            }
        }
    }

    /**
     * Only timelines that are SoundTimeLine print anything. Does nothing without an active
     * cinematic.
     */
    public final void applyCinematicLineSounds() {
        if (this.currentEntityTimeLineManager != null) {
            EntryIterator e = this.currentEntityTimeLineManager.timeLines.values();
            while (e.moveNext()) {
                CinematicTimeLine line = (CinematicTimeLine) e.current();
                if (line instanceof SoundTimeLine) {
                    ((SoundTimeLine) line).printSounds(this);
                }
            }
        }
    }

    /**
     * Acts only on event index 26. Unlike spawnSpineVFX, it does not check for a missing animation
     * before reading nativeHandle.
     */
    public final void onPermanenceEvent(float eventIndex, String eventName) {
        if (eventIndex == 26) {
            SpinePermanenceParticle.generateFromSpine(this, this.animation.nativeHandle, eventName);
        }
    }

    /**
     * Needs an active cinematic, because the cinematic is taken from currentEntityTimeLineManager.
     */
    public final void onCinematicAction(String event, String[] split) {
        Logger.debug("Cinematic Event in " + this.name + " action " + event);
        this.onCinematicEvent(event, split, currentEntityTimeLineManager.cinematic);

    }

    public void modifyAttribute(AbilityUpgrade upgrade, String attribute, String value) {
    }

    public void checkForPowerUp() {

    }

    /**
     * Spawns a PowerUp two z units in front of this entity, with zero rotation, unit scale and
     * white tint. Missing attributes fall back to a jump height of 12, "PowerUpChaserGun", not
     * flying and not moving in screen. GameUtils.uniqueId makes the name distinct.
     */
    public void givePowerUp() {
        String jumpHeight = (String) entityMapInfo.attributes.getOrDefault("powerUpJumpHeight", "12");
        String powerUpName = (String) entityMapInfo.attributes.getOrDefault("powerUpName", "PowerUpChaserGun");
        String isFlying = (String) entityMapInfo.attributes.getOrDefault("powerUpIsFlying", "false");
        String moveInScreen = (String) entityMapInfo.attributes.getOrDefault("powerUpMoveInScreen", "false");
        String name = powerUpName + "." + GameUtils.uniqueId();
        MapObjectData mapObjectData = new MapObjectData();
        PropertyMap attributes = new PropertyMap();
        mapObjectData.setValues(name, new float[]{this.position.x, this.position.y, this.position.z + 2}, new float[3], new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, attributes);
        mapObjectData.attributes.put("hasBox", "false");
        mapObjectData.attributes.put("removeOnTimer", "true");
        mapObjectData.attributes.put("isFlying", isFlying);
        mapObjectData.attributes.put("jumpHeight", jumpHeight);
        mapObjectData.attributes.put("moveInScreen", moveInScreen);

        PowerUp powerUp = new PowerUp(mapObjectData);
        EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), powerUp, mapObjectData.name, attributes);
    }

    public int getUID() {
        return UID;
    }

    /**
     * Checks only direct parent and child links, not deeper ancestry.
     */
    public boolean hasRelation(GameEntity entity) {
        return this.parent == entity || entity.parent == this;
    }

    /**
     * An unknown or missing parent name gives the placeholder.
     */
    public final void attachToParentByName() {
        this.parent = (GameEntity) GameScene.entityMap.getOrDefault(this.parentNameFromMap, EmptyEntity.getInstance());
        this.parent.addChild(this);
    }

    public boolean removeWithParent() {
        return true;
    }

    /**
     * A real parent (ID not -1) first drops this entity, so the reattach doesn't leave a duplicate
     * entry; then the reloaded parentNameFromMap picks the new parent.
     */
    public final void reattachAfterReset() {
        if (this.parent.ID != -1) {
            this.parent.removeChild(this);
        }

        this.attachToParentByName();
    }

    /**
     * Walks up through parents until it reaches the placeholder (ID -1), returning true if any
     * parent equals the entity. Example: with C under B under A, C.isAncestor(A) is true.
     */
    public boolean isAncestor(GameEntity entity) {
        if (this.parent.ID == -1) {
            return false;
        }
        if (this.parent.equals(entity)) {
            Logger.log("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        }

        return this.parent.isAncestor(entity);
    }

}
