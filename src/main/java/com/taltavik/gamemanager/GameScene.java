/*
 * Holds one loaded level and runs it each frame. loadLevel preloads texture packages, reads entity
 * blocks from the map files into property maps, and hands each map to createEntity, which builds
 * decorations, colliders and paths itself and passes game objects and unknown types to an
 * EntityCreator. buildSpatialGrid then links the loaded objects, sizes a Grid from the MAPINFO
 * bounds and files decorations, colliders and game objects into its cells. updateScene must run
 * before the paint calls, because it fits the camera rectangles, updates entities, and fills and
 * sorts paintList and overlayPaintList, which paintEntities and paint3D then draw. Static maps,
 * rectangles and cell-id arrays are shared with other classes, and releaseResources tears them
 * down together with the instance.
 */
package com.taltavik.gamemanager;

import app.credits.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.SpawnPoint;
import com.taltavik.platform.Bitmap;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.DrawOrderMarker;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.XpTracker;
import com.taltavik.newgameproject.CustomVFX;
import app.booster.NavNode;
import app.entity.ParallaxSprite;
import app.booster.SkeletonEnemy;
import app.bullet.CustomBullet;
import app.camera.Camera2;
import cinematic.CinematicManager;
import collision.PolygonCollider;
import com.taltavik.debug.Debug;
import debug.ErrorLog;
import debug.Logger;
import debug.Logger2;
import app.entity.AnimatedEntity;
import app.entity.DecoPolygon;
import app.entity.ParentWaveSpineEntity;
import app.entity.PathRotatingEntity;
import app.entity.SpineAnimationData;
import app.entity.TextLabelEntity;
import enemies.EnemyBase;
import enemies.SpineEnemy;
import screens.LoadingScreen;
import app.effects.LowEndConfig;
import com.taltavik.gamemanager.ObjectPool;
import app.recording.ReplayPlayer;
import app.core.StageConfig;
import util.EntityQueue;
import util.EntryIterator;
import util.GameObjectGroup;
import util.GameUtils;
import com.taltavik.platform.BinaryFileReader;
import util.MapFileLoader;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.StringFileReader;
import app.collections.ObjectList;
import util.Prefs;
import util.PropertyMap;
import app.water.WaterSurface;
import app.trail.CollisionWorld;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Two kinds of state live here: static entity maps, camera rectangles and cell-id arrays that
 * other classes read through GameScene, and per-level lists and caches held by the single instance
 * kept in instance.
 */
public class GameScene implements MapResources {

    /**
     * Entity name to GameEntity, filled by createStaticLight and the createDecoration methods; a
     * second entity with the same name replaces the first. releaseResources calls _deallocateClass
     * on each value, and resetEntities looks entities up here by the names in resettableGroup.
     */
    public static PropertyMap entityMap;
    /**
     * initCollections does not create this map; releaseResources casts every value to
     * BulletSpawner and disposes its animation before clearing the map.
     */
    public static PropertyMap levelEntityMap;
    /**
     * Values are Wave objects: releaseResources and notifyAllCreated cast them so, and
     * buildSpatialGrid hands the map to WaveManager.linkWaves.
     */
    public static PropertyMap dataEntityMap;
    /**
     * CombatEntity values, passed to ParentLinker and Wave.registerWaves in buildSpatialGrid and
     * deallocated in releaseResources.
     */
    public static PropertyMap animationEntityMap;
    /**
     * CombatEntity values, handed to WaveManager.linkSpawnPoints when the grid is built.
     */
    public static PropertyMap cachedEntityMap;
    /**
     * Refitted to the camera view each frame and scaled 1.8 (x also by the inset factor);
     * shouldUpdateObject tests against it, and its scale chooses activeCellIds.
     */
    public static Rect cameraRect;
    /**
     * Refitted to the camera view and clamped each frame, then its scale is enlarged by 1% from
     * its current value, with y also multiplied by the inset factor.
     */
    public static Rect cameraBounds;
    /**
     * Fitted to the camera each frame with scale 1.2, or 1.3 on the stage whose stageId is 1002.
     */
    public static Rect paintBounds;
    /**
     * Fitted to the camera each frame and scaled 0.97 times the inset factor.
     */
    public static Rect parallaxBounds;
    /**
     * Camera view scaled 1.1 without applyBounds clamping; entities whose bounds lie inside it are
     * painted, the target queries require positions inside it, and its scale chooses paintCellIds.
     */
    public static Rect activeRect;
    /** The edge where an entity's sound has faded out: the update area cameraRect (1.8 x the view). */
    public static Rect soundBounds;
    /**
     * Receives the message of the last exception caught while reading map files, fonts or bitmaps;
     * resetStaticFields clears it.
     */
    public static String lastErrorMessage;
    public static int[] scanCellIds; //These are the cells used for scan to get the nearby objects on minimal basis
    public static int[] activeCellIds; //These are the cells used for updating the objects on the screen
    public static int[] paintCellIds; //These are the cells that are used for paint. Basically higher range cell ids
    /** activeCellIds under CollisionManager's name (its groups are the grid cells). */
    public static int[] activeGroupIds;
    /**
     * resetStaticFields resets it to (-2713, -737, 0).
     */
    public static Vector22 defaultOffset;
    /**
     * Set by createInstance; releaseResources disposes and clears it, while resetStaticFields only
     * drops the reference.
     */
    public static GameScene instance;
    /**
     * resetCounters zeroes these together with elapsedBudget and bulletUpdateCount;
     * homingBulletCount and playerTargetedBulletCount are left as they are.
     */
    public static int totalCreated = 0, totalUpdated = 0, skippedCount, removedCount, spawnedCount;
    /** Debug counts of custom bullets spawned homing / aimed at the player (app.bullet.CustomBullet). */
    public static int homingBulletCount, playerTargetedBulletCount;
    /** Debug count of bullets updated by the collision worlds (app.trail.CollisionWorld). */
    public static int bulletUpdateCount;
    /** Debug count of cached-pose bullet updates that skipped a skeleton update. */
    public int savedSkeletonUpdates;
    public static float elapsedBudget = 0;
    /** Seconds this scene has run: counted from its level load, advanced in each updateScene. GameGDX hands it to renderLayers. */
    public float sceneTimer;
    /**
     * Set at the start of dispose, so a dispose call reached again during the teardown returns at
     * once.
     */
    public boolean isDisposed = false;
    /**
     * Null until buildSpatialGrid runs; addEntity checks for this, while updateScene and the
     * lookup methods assume the grid exists.
     */
    public Grid spatialGrid;
    public EffectManager effectManager;
    /**
     * Chooses per-scene behaviour: with 101, images, animations and text go into decorEntities and
     * are painted through grid cells, and updateScene refreshes ObjectPool instead of moving GUI
     * entities; with 102, atlas preloading and loading-screen progress are skipped.
     */
    public int sceneId;
    /**
     * frameEntityCount is zeroed each frame, paintedEntityCount is paintList's size after sorting,
     * and totalPaintCount is the world plus overlay count taken in paintEntities.
     */
    public int frameEntityCount, paintedEntityCount, totalPaintCount;
    /**
     * Zeroed at the start of each updateScene pass and raised once per cell that updateGridCells
     * processes for a global entity.
     */
    public int globalEntityUpdates = 0;
    /**
     * 10000 slots, indexed by UID modulo the length: -1 means the entity is not in paintList this
     * frame, otherwise the slot holds the UID that was added. UIDs 5 and 10005 share slot 5, so
     * once one is added the other is skipped that frame.
     */
    public int[] lastUpdatedFrame;
    public Set processedIds;
    public Set<Integer> globalIds;
    /**
     * Same slot scheme as lastUpdatedFrame, guarding overlayPaintList for global entities.
     */
    public int[] lastUpdatedFrameGlobal;
    /**
     * Collider map of the cell examined by the most recent point or rectangle lookup; each lookup
     * replaces it, and dispose disposes the colliders it holds.
     */
    public PropertyMap cachedColliders;
    /**
     * Cleared at the start of every updateScene; dispose deallocates whatever it holds.
     */
    public ObjectList deferredEntities;
    /**
     * Entity names, not entities; resetEntities resolves each name through entityMap when it runs.
     */
    public GameObjectGroup resettableGroup;
    /**
     * Its items are cast to Switch_v2 and reset by resetEntities.
     */
    public GameObjectGroup switchGroup;
    /**
     * Scratch storage for findTopTarget: the map removes duplicate UIDs and the list keeps them by
     * index so one can be chosen at random.
     */
    public PropertyMap targetMap;
    public ObjectList targetOrder;
    /**
     * Reset to false by loadLevel; while true, createDecorationImage drops images whose depth
     * (position[2]) is 18 or more.
     */
    public boolean prefilterDone;
    /**
     * Collider to Vector22 registered during the frame; updateScene applies each with moveTo after
     * the entity updates, then clears the map, so a later registration for the same collider
     * replaces an earlier one.
     */
    public PropertyMap collisionOffsets;
    /** Link collider -> ObjectList of the colliders it joins (PolygonCollider fills it, SwingLink reads it): one map, two names. */
    public PropertyMap linkNodes, nodeMap;
    /**
     * Added to cameraPosition only for the duration of paintEntities and subtracted again at its
     * end.
     */
    public int scrollX;
    public float scrollY;
    /**
     * Set by enableLowEndMode; createEntity then builds only decoration polygons, colliders and
     * map info, and some images and poses are also skipped.
     */
    public boolean lowEndMode;
    public PropertyMap registry;
    /**
     * loadBitmapsAndEntities keys supplied bitmaps by file name without ".png"; dispose disposes
     * every value.
     */
    public PropertyMap bitmapCache; //stores created images to avoid recreating them.
    /**
     * Holds BitmapFont objects keyed by font file, filled by loadCachedResource and disposed in
     * dispose.
     */
    public PropertyMap animationCache;
    /**
     * SpineAnimationData keyed by the animation file string exactly as the map gives it, filled by
     * resolveTextureResource.
     */
    public PropertyMap spineDataCache;
    /**
     * updateScene walks a snapshot of this queue, so entries may be removed during the pass;
     * addEntity, ObjectManager and the create methods append to it.
     */
    public EntityQueue updateList;//list with ALL the objects that need to be updated
    /**
     * Receives entities removed while in update range; entities removed while asleep are destroyed
     * without passing through here. dispose deallocates both queues.
     */
    public EntityQueue deleteList;//list with objects that were removed
    /**
     * Filled by createPolyGameObject; buildSpatialGrid puts each collider into the grid cells.
     */
    public ObjectList colliderList;//list of all Collisions
    /**
     * Passed to PolygonCollider.setObstructors while the grid is built.
     */
    public ObjectList obstructors;
    /**
     * Nav nodes searched by findNearestCamera, reset by resetCoolDowns and drawn by
     * paintDebugColliders.
     */
    public ObjectList navNodes;
    public ObjectList spawnedList;
    /**
     * CombatEntity objects; buildSpatialGrid sets each one's gameObject to itself and files it in
     * the grid, and updateScene removes the owner when its entity is removed.
     */
    public ObjectList gameObjectList;
    /**
     * Rebuilt each frame by removeStaleEntities from paintList's GUI-flagged entities, then
     * painted and emptied by paintGui.
     */
    public ObjectList guiEntities;
    public ObjectList enemyList;
    /**
     * Static decorations: buildSpatialGrid places them in the grid once, and they are drawn
     * through paint cells instead of being updated in updateScene's main loop.
     */
    public ObjectList decorEntities;
    /** The update list (updateList) and game objects (gameObjectList) under the names the entity creators use. */
    public EntityQueue entityList;
    public ObjectList collisionList, gameObjects;
    /** Drops, pickups and effects spawned during play join updateList through these (see ObjectManager). */
    public ObjectManager objectManager, additiveObjects, pickups;
    /**
     * UID keys of entities updated by the second, cell-based pass of updateScene; cleared after
     * that pass so an entity in several cells updates once.
     */
    public PropertyMap updatedEntities = new PropertyMap();
    /**
     * World entities for this frame, sorted by drawOrder before paintEntities draws them.
     */
    public ObjectList paintList;
    /**
     * Global entities inside activeRect, drawn after paintList in insertion order without sorting.
     */
    public ObjectList overlayPaintList;
    /**
     * Cleared each frame and drawn after the collision world through paintFromCache.
     */
    public ObjectList frontPaintList;
    public PropertyMap paths; //stores all the Paths in current levels
    /**
     * Starts at the map's top-left corner once MAPINFO is read and is passed to every paint call
     * as the view offset.
     */
    public Vector22 cameraPosition;
    public Vector22 scrollOffset;
    /**
     * A huge default rectangle until loadMapInfo replaces it; buildSpatialGrid sizes the grid from
     * it.
     */
    public Rect mapBounds;
    /**
     * Attributes of the MAPINFO entry; levelType, cashMultiplier and xpMultiplier are read from
     * it.
     */
    public PropertyMap mapProperties = new PropertyMap();
    /**
     * Map file paths with a leading "/" and any "|" suffix removed.
     */
    public String[] resourcePaths;
    /**
     * mapName has its dots removed and is used as a fallback file suffix; levelFolder is the asset
     * subfolder next to each map file.
     */
    public String mapName, levelFolder;

    /**
     * Replaces the tracked instance without disposing any previous one.
     */
    public static GameScene createInstance() {
        instance = new GameScene();
        return instance;
    }

    public static GameScene getInstance() {
        return instance;
    }

    /**
     * Tears down in order: level entity animations, bitmap packages, each static map's entries,
     * the static rectangles and cell arrays, and finally the instance. Each map is cleared and set
     * to null, so a second call finds nothing to free.
     */
    public static void releaseResources() {
        if (GameScene.levelEntityMap != null) {
            EntryIterator h = levelEntityMap.keys();
            while (h.moveNext()) {
                // Every value is read as a BulletSpawner; its animation is disposed only when
                // present but is set to null either way.
                if (((com.taltavik.newgameproject.BulletSpawner) GameScene.levelEntityMap.get((String) h.current())).animation != null) {
                    ((com.taltavik.newgameproject.BulletSpawner) GameScene.levelEntityMap.get((String) h.current())).animation.dispose();
                }
                ((com.taltavik.newgameproject.BulletSpawner) GameScene.levelEntityMap.get((String) h.current())).animation = null;
            }
            GameScene.levelEntityMap.clear();
        }
        GameScene.levelEntityMap = null;
        Bitmap.disposePackages();
        if (GameScene.entityMap != null) {
            EntryIterator h = GameScene.entityMap.keys();
            while (h.moveNext()) if (GameScene.entityMap.get((String) h.current()) != null)
                ((GameEntity) GameScene.entityMap.get((String) h.current()))._deallocateClass();
            GameScene.entityMap.clear();
        }
        GameScene.entityMap = null;
        if (GameScene.dataEntityMap != null) {
            EntryIterator h = GameScene.dataEntityMap.keys();
            while (h.moveNext()) if (GameScene.dataEntityMap.get((String) h.current()) != null)
                ((Wave) GameScene.dataEntityMap.get((String) h.current()))._deallocateClass();
            GameScene.dataEntityMap.clear();
        }
        GameScene.dataEntityMap = null;
        if (GameScene.animationEntityMap != null) {
            EntryIterator h = GameScene.animationEntityMap.keys();
            while (h.moveNext()) if (GameScene.animationEntityMap.get((String) h.current()) != null)
                ((CombatEntity) GameScene.animationEntityMap.get((String) h.current()))._deallocateClass();
            GameScene.animationEntityMap.clear();
        }
        GameScene.animationEntityMap = null;
        if (GameScene.cachedEntityMap != null) {
            EntryIterator h = GameScene.cachedEntityMap.keys();
            while (h.moveNext()) if (GameScene.cachedEntityMap.get((String) h.current()) != null)
                ((CombatEntity) GameScene.cachedEntityMap.get((String) h.current()))._deallocateClass();
            GameScene.cachedEntityMap.clear();
        }
        GameScene.cachedEntityMap = null;
        if (GameScene.cameraRect != null) GameScene.cameraRect.dispose();
        // soundBounds is the same object as cameraRect (see initCollections), so it is set to null
        // here rather than disposed a second time.
        GameScene.cameraRect = GameScene.soundBounds = null;
        if (GameScene.cameraBounds != null) GameScene.cameraBounds.dispose();
        GameScene.cameraBounds = null;
        if (GameScene.paintBounds != null) GameScene.paintBounds.dispose();
        GameScene.paintBounds = null;
        if (GameScene.parallaxBounds != null) GameScene.parallaxBounds.dispose();
        GameScene.parallaxBounds = null;
        if (GameScene.activeRect != null) GameScene.activeRect.dispose();
        GameScene.activeRect = null;
        GameScene.scanCellIds = null;
        GameScene.activeCellIds = null;
        GameScene.activeGroupIds = null;
        GameScene.paintCellIds = null;

        // The instance dispose runs after the statics are gone, so it must not rely on them.
        if (getInstance() != null) getInstance().dispose();
        GameScene.instance = null;
    }

    /**
     * Only drops references; nothing is disposed and levelEntityMap is left untouched, unlike
     * releaseResources.
     */
    public static void resetStaticFields() {
        GameScene.entityMap = null;
        GameScene.dataEntityMap = null;
        GameScene.animationEntityMap = null;
        GameScene.cachedEntityMap = null;
        GameScene.cameraRect = null;
        GameScene.cameraBounds = null;
        GameScene.paintBounds = null;
        GameScene.parallaxBounds = null;
        GameScene.activeRect = null;
        GameScene.lastErrorMessage = null;
        GameScene.scanCellIds = null;
        GameScene.activeCellIds = null;
        GameScene.activeGroupIds = null;
        GameScene.paintCellIds = null;
        GameScene.defaultOffset = new Vector22(-2713, -737, 0);
        GameScene.instance = null;
    }

    /**
     * Called at the end of loadLevel and from resetFrameState.
     */
    public static void resetCounters() {
        GameScene.totalCreated = 0;
        GameScene.totalUpdated = 0;
        GameScene.elapsedBudget = 0;
        GameScene.skippedCount = 0;
        GameScene.removedCount = 0;
        GameScene.spawnedCount = 0;
        GameScene.bulletUpdateCount = 0;
    }

    /**
     * Dispatches one map entry on its normalised type: " wave " becomes "WAVE". An entry that has
     * a "lowEndDevice" key is skipped whatever its value, and in low-end mode only
     * DECORATIONPOLYGON, COLLIDER and MAPINFO are built. A missing "type" throws a
     * NullPointerException.
     */
    public final void createEntity(EntityCreator eventCreator, PropertyMap propertyMap) {
        String type = ((String) propertyMap.get("type")).trim().toUpperCase();
        Logger.log("createEntity:: type:" + type + ", name:" + (String) propertyMap.get("name"));
        if (propertyMap.containsKey("lowEndDevice")) return;
        if (lowEndMode && !type.equals("DECORATIONPOLYGON") && !type.equals("COLLIDER") && !type.equals("MAPINFO")) {
            Logger.log("createEntity::Return type:" + type + ", name:" + (String) propertyMap.get("name"));
            return;
        }
        GameEntity entity;
        switch (type) {
            case "COLLIDER":
                // createCollider has already added the collider to colliderList through
                // createPolyGameObject; the creator only hears about it.
                PolygonCollider coll = this.createCollider(propertyMap);
                if (eventCreator != null) eventCreator.onColliderCreatedEvent(coll, propertyMap);
                break;
            case "GAMEOBJECT"://load Game Objects
            case "SPAWNPOINTPLAYER":
            case "WAVE":
            case "WAVE_MANAGER":
            case "SPAWNPOINT":
                // These types are built only by the creator; with a null creator they are dropped.
                if (eventCreator != null) eventCreator.createGameObject(this, propertyMap);
                break;
            case "DECORATIONANIMATION":
                // Null is returned when LowEndConfig already caches the animation, so create() and
                // the event are skipped.
                entity = this.createDecorationAnimation(propertyMap, true);
                if (entity != null) {
                    entity.create();
                    if (eventCreator != null) eventCreator.onEntityCreatedEvent(this, entity);
                }

                break;
            case "STATICLIGHT":
                entity = this.createStaticLight(propertyMap);
                entity.create();
                if (eventCreator != null) eventCreator.onEntityCreatedEvent(this, entity);
                break;
            //Create Decoration Entity polygons for the levels
            case "DECORATIONPOLYGON":
                GeometryUtils.parseKeyValues(GeometryUtils.split((String) propertyMap.get("attributes"), ";"), "=");
                entity = this.createDecorationPolygon(propertyMap);
                if (entity == null) return;
                entity.create();
                if (eventCreator != null) eventCreator.onEntityCreatedEvent(this, entity);
                break;
            case "DECORATIONTEXT":
                entity = this.createDecorationText(propertyMap);
                entity.create();
                if (eventCreator != null) eventCreator.onEntityCreatedEvent(this, entity);
                break;
            case "CINEMATICNODE":
                if (eventCreator != null) eventCreator.createCustomObject(this, propertyMap, type);
                break;
            case "DECORATIONIMAGE":
                entity = this.createDecorationImage(propertyMap);
                // Null means the image was filtered out (hidden, too deep, showWhen or hideWhen,
                // or a low-end cloud); returning here has the same effect as break because nothing
                // follows the switch.
                if (entity == null) return;
                entity.create();
                if (eventCreator != null) eventCreator.onEntityCreatedEvent(this, entity);
                break;
            //Create a path
            case "PATH":
                // Paths are keyed by their own name, so a second path with the same name replaces
                // the first.
                PathWay path = new PathWay(propertyMap);
                this.paths.put(path.name, path);
                break;
            case "MAPINFO":
                // createEntitiesFromList processes this entry before all others, so mapBounds and
                // mapProperties are set by the time the rest are built.
                this.loadMapInfo(propertyMap);
                break;
            case "CAMNODE":
                if (eventCreator != null) eventCreator.createCustomObject(this, propertyMap, type);
                break;
            //Camera Rect
            case "CAMRECT":
                if (eventCreator != null) eventCreator.createCustomObject(this, propertyMap, type);
                break;
            default:
                if (eventCreator != null) eventCreator.createCustomObject(this, propertyMap, type);
                break;
        }
    }

    /**
     * Must run after every entry has been created: it first links parents, paths, colliders, waves
     * and spawn points across all loaded objects, then builds the grid from mapBounds. It also
     * allocates the lastUpdatedFrame arrays, so updateScene and the addTo methods depend on it
     * having run.
     */
    public final void buildSpatialGrid() {
        ParentLinker.initialize(this.updateList, GameScene.entityMap, this.decorEntities, GameScene.animationEntityMap);
        PathWay.registerAll(this.paths);
        PolygonCollider.registerAll(this.colliderList);
        CinematicManager.onLevelLoaded();
        WaveManager.linkWaves(GameScene.dataEntityMap);
        WaveManager.linkSpawnPoints(GameScene.cachedEntityMap);
        Wave.registerWaves(GameScene.animationEntityMap);
        PolygonCollider.setObstructors(getInstance().obstructors, false);
        this.spatialGrid = new Grid(
                this.mapBounds.getX(),
                this.mapBounds.getY(),
                this.mapBounds.getWidth(),
                this.mapBounds.getHeight()
        );
        int i;
        for (i = 0; i < this.decorEntities.size(); i++) {
            // Decorations whose bounds fall outside the map are never placed in a cell, so the
            // paint-cell pass never draws them.
            if (((GameEntity) this.decorEntities.get(i)).areObjectBoundsInsideRect(this.mapBounds)) {
                this.spatialGrid.addEntity((GameEntity) this.decorEntities.get(i));
            } else {
                Logger.logColored(" Ignoring  " + ((GameEntity) this.decorEntities.get(i)).name, (short) 1, "\u001b[30m", "\u001b[46m");
            }
        }
        // Cells are prepared once all decorations are added and before colliders and game objects
        // are filed.
        for (i = 0; i < this.spatialGrid.cells.length; i++) {
            this.spatialGrid.cells[i].prepare();
        }
        for (i = 0; i < this.colliderList.size(); i++) {
            this.spatialGrid.addCollider((PolygonCollider) this.colliderList.get(i));
        }
        for (i = 0; i < this.gameObjectList.size(); i++) {
            if (((CombatEntity) this.gameObjectList.get(i)).ID == 9991)
                Logger.log("This is Wrong");
            ((CombatEntity) this.gameObjectList.get(i)).updateObjectBounds();
            ((CombatEntity) this.gameObjectList.get(i)).gameObject = (CombatEntity) this.gameObjectList.get(i);
            this.spatialGrid.updateEntityCells((GameEntity) this.gameObjectList.get(i));
        }
        // Every slot starts at -1, meaning no entity is marked as painted.
        this.lastUpdatedFrame = new int[10000];
        for (i = 0; i < this.lastUpdatedFrame.length; i++) {
            this.lastUpdatedFrame[i] = -1;
        }
        globalIds = new HashSet<>();
        this.lastUpdatedFrameGlobal = new int[10000];
        for (i = 0; i < this.lastUpdatedFrameGlobal.length; i++) {
            this.lastUpdatedFrameGlobal[i] = -1;
        }
    }

    /**
     * Loads the animation through the shared spine cache and returns the entity without adding it
     * to any list; the caller must register it.
     */
    public GameEntity createSpriteEntity(PropertyMap propertyMap) {
        MapObjectData objectData = new MapObjectData();
        objectData.initImage(this, propertyMap);

        SpineAnimationData anim = this.resolveTextureResource(objectData.animationFile, objectData.mapPath);
        return new AnimatedEntity(anim, objectData);
    }

    public void setScrollX(int a) {
        this.scrollX = a;
    }

    /**
     * The empty check matters because quickSortByDrawOrder reads the middle element, which a call
     * with (0, -1) would not have.
     */
    public final void sortEntitiesByDrawOrder() {
        if (this.paintList.size() > 0) {
            this.quickSortByDrawOrder(0, this.paintList.size() - 1, this.paintList);
        }
    }

    /**
     * Map bounds are the vertices' bounding box offset by position: position (100, 50) with
     * vertices (0,0), (400,0), (400,300), (0,300) gives Rect(100, 50, 400, 300). At least one
     * vertex pair is required.
     */
    public final void loadMapInfo(PropertyMap propertyMap) {
        String name = (String) propertyMap.get("name");
        float[] position = GeometryUtils.parseFloats((String) propertyMap.get("position"));
        float[][] vertices = GeometryUtils.parseFloatPairs(GeometryUtils.split((String) propertyMap.get("vertices"), "),("));
        PropertyMap attributes = GeometryUtils.parseKeyValues(GeometryUtils.split((String) propertyMap.get("attributes"), ";"), "=");
        float minX = vertices[0][0];
        float maxX = minX;
        for (int j = 1; j < vertices.length; j++) {
            if (vertices[j][0] < minX) minX = vertices[j][0];

            if (vertices[j][0] > maxX) maxX = vertices[j][0];

        }
        float minY = vertices[0][1];
        float maxY = minY;
        for (int j = 1; j < vertices.length; j++) {
            if (vertices[j][1] < minY) minY = vertices[j][1];

            if (vertices[j][1] > maxY) maxY = vertices[j][1];

        }
        this.mapBounds = new Rect(position[0] + minX, position[1] + minY,
                maxX - minX, maxY - minY);
        this.cameraPosition.x = this.mapBounds.getX();
        this.cameraPosition.y = this.mapBounds.getY();
        // The attributes replace mapProperties wholesale, so no entries from an earlier map
        // remain.
        this.mapProperties = attributes;
    }

    /**
     * Swaps in the list's backing java.util.List.
     */
    public final void swapEntries(int index1, int index2, ObjectList list) {
        Collections.swap(list.list, index1, index2);
    }

    /**
     * The light goes into decorEntities and entityMap only, so it is drawn through paint cells and
     * not updated by the main loop.
     */
    public final ScreenOverlay createStaticLight(PropertyMap propertyMap) {
        MapObjectData data = new MapObjectData();
        data.initPolygon(this, propertyMap);
        ScreenOverlay light = new ScreenOverlay(data);
        this.decorEntities.add(light);
        GameScene.entityMap.put(data.name, light);
        return light;
    }

    public void notifyGuiEvent(int _event) {
        if (updateList == null) {
            return;
        }
        // Iterating a snapshot lets a handler add or remove entities without disturbing the walk.
        EntryIterator iterator = new EntryIterator(updateList.snapshot());
        GameEntity gameObject;
        while (iterator.moveNext()) {
            gameObject = (GameEntity) iterator.current();
            if (gameObject != null) {
                gameObject.onGUIExternalEvent(_event);
            }
        }
    }

    /**
     * Mirrors getEnemyBullets on the collision world instance.
     */
    public ObjectList getEnemyBullets() {
        // Returns the collision world's enemy bullet list, not a list kept by this scene.
        return CollisionWorld.getInstance().getEnemyBullets();
    }

    /**
     * Runs one frame in this order: fit the camera rectangles and pick cell ids, update or sleep
     * each entity in updateList, apply queued collider moves, update the collision world and
     * cinematics, update grid-indexed entities in the active cells, collect paintable entities
     * from the paint cells, sort by drawOrder, then sort out GUI entities.
     */
    public void updateScene() {
        NavNode.resetCounters();
        if (Logger.debugMode) {
            Logger2.updateCount = 0;
            Logger2.updatedList.clear();
            Logger2.paintedList.clear();
        }
        // The paint lists are cleared before the camera check, so a frame that returns early
        // leaves them empty and paintEntities draws no entities.
        this.paintList.clear();
        this.overlayPaintList.clear();
        this.frontPaintList.clear();
        this.deferredEntities.clear();
        this.frameEntityCount = 0;
        // Without a camera target the frame stops after reporting; sceneTimer does not advance.
        if (Camera2.target == null) {
            GameUtils.reportException("CamNull ", new NullPointerException());
            return;
        }
        Camera2.update();
        // Adds the frame's delta time; with no graphics context (Gdx.graphics null) it adds 0.
        this.sceneTimer += com.badlogic.gdx.Gdx.graphics != null ? com.badlogic.gdx.Gdx.graphics.getDeltaTime() : 0;
        Camera2.setRectToView(GameScene.cameraRect);
        Camera2.applyBounds(GameScene.cameraRect);
        // Narrows the horizontal scales for the screen inset: an inset of 40 gives (1280 - 80) /
        // 1280 = 0.9375, so cameraRect is scaled 1.6875 wide and 1.8 high.
        float factor = (1280.0F - (GameplayView.horizontalInset * 2.0F)) / 1280.0F;
        GameScene.cameraRect.setScale(factor * 1.8F, 1.8F);

        Camera2.setRectToView(GameScene.cameraBounds);
        Camera2.applyBounds(GameScene.cameraBounds);
        GameScene.cameraBounds.setScale(GameScene.cameraBounds.getScaleX() * 1.01F, GameScene.cameraBounds.getScaleY() * 1.01F * factor);

        Camera2.setRectToView(GameScene.paintBounds);
        Camera2.applyBounds(GameScene.paintBounds);

        StageConfig stage = LevelManager.currentMission;
        // Stage 1002 paints with a wider margin (1.3) than other stages (1.2).
        if (stage != null && stage.stageId == 1002) {
            GameScene.paintBounds.setScale(factor * 1.3F, 1.3F);
        } else {
            GameScene.paintBounds.setScale(factor * 1.2F, 1.2F);
        }

        Camera2.setRectToView(GameScene.parallaxBounds);
        Camera2.applyBounds(GameScene.parallaxBounds);
        GameScene.parallaxBounds.setScale(0.97F * factor);


        // activeRect is fitted to the view but not clamped with applyBounds, unlike the rectangles
        // above.
        Camera2.setRectToView(GameScene.activeRect);
        GameScene.activeRect.setScale(factor * 1.1F, 1.1F);

        //Scan Cells
        GameScene.scanCellIds = this.spatialGrid.getScanCellIds();
        //Active Cells
        GameScene.activeCellIds = this.spatialGrid.getCellIds(GameScene.cameraRect.getScaleX(), GameScene.cameraRect.getScaleY());
        //Paint Cells
        GameScene.paintCellIds = this.spatialGrid.getCellIds(GameScene.activeRect.getScaleX(), GameScene.activeRect.getScaleY());

        // With updates skipped for debugging, both rectangles are shrunk to the exact screen in
        // world coordinates, and the active and paint cells become the same cells under that
        // screen.
        if (Debug.skipUpdates) {
            float xLeft = GeometryUtils.screenToWorldX(0);
            float xRight = GeometryUtils.screenToWorldX(GameplayView.screenWidth);
            float yLeft = GeometryUtils.screenToWorldY(0);
            float yRight = GeometryUtils.screenToWorldY(GameplayView.screenHeight);
            float width = xRight - xLeft;
            GameScene.cameraRect.setScale(width / GameScene.cameraRect.getWidth());
            GameScene.activeRect.setScale(width / GameScene.activeRect.getWidth());

            GameScene.cameraRect.left = xLeft;
            GameScene.cameraRect.right = xRight;
            GameScene.cameraRect.top = yLeft;
            GameScene.cameraRect.bottom = yRight;

            GameScene.activeRect.left = xLeft;
            GameScene.activeRect.right = xRight;
            GameScene.activeRect.top = yLeft;
            GameScene.activeRect.bottom = yRight;
            //Active Cells
            GameScene.activeCellIds = this.spatialGrid.getCellIds(xLeft, xRight, yLeft, yRight);
            //Paint Cells
            GameScene.paintCellIds = this.spatialGrid.getCellIds(xLeft, xRight, yLeft, yRight);
        }
        // activeGroupIds is the same array as activeCellIds, not a copy.
        GameScene.activeGroupIds = GameScene.activeCellIds;

        SpawnPoint.computeScale();


        // A snapshot is walked so it.remove can drop entities mid-pass; beginIteration and
        // endIteration bracket the pass.
        EntryIterator it = new EntryIterator(this.updateList.snapshot());
        this.updateList.beginIteration();
        this.globalEntityUpdates = 0;

        while (it.moveNext()) {
            GameEntity l = (GameEntity) it.current();
            if (l != null) {
                try {
                    if (!l.isGlobalEntity) {
                        // The painted mark is cleared for every entity before it can be added
                        // again below; the catch guards the UID-based index.
                        this.lastUpdatedFrame[l.UID % this.lastUpdatedFrame.length] = -1;
                    } else {
                        this.lastUpdatedFrameGlobal[l.UID % this.lastUpdatedFrameGlobal.length] = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Entities within cameraRect and not disabled are updated; all others take the
                // sleep branch below.
                if (l.shouldUpdateObject(GameScene.cameraRect) && !l.isDisabled) {
                    // wakeUp is called only on the move from asleep to in range, not every frame.
                    if (!l.wasUpdatedLastFrame()) {
                        l.wakeUp();
                    }
                    //Update Grid Cells for this Entity
                    updateGridCells(l);

                    // In debug builds exceptions from updateEntity propagate; otherwise they are
                    // caught and reported so one failing entity does not end the frame. Only
                    // CustomVFX keeps updating while updates are skipped.
                    if (Debug.debugEnabled) {
                        if (!Debug.skipUpdates) {
                            l.updateEntity();
                        }
                    } else {
                        try {
                            if (!Debug.skipUpdates) {
                                l.updateEntity();
                            } else if (l instanceof CustomVFX) {
                                l.updateEntity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            GameUtils.reportException("EntityException", e);
                        }
                    }
                    if (Logger.debugMode) {
                        Logger2.updateCount++;
                        Logger2.onEntityUpdated(l);
                    }
                    // Removal order: queue in deleteList, destroy, drop from the pass, detach the
                    // owning game object, then clear grid cells (shouldRemove is now true, so
                    // updateGridCells does not skip).
                    if (l.shouldRemove()) {
                        this.deleteList.add(l);
                        l.destroy();
                        it.remove();
                        CombatEntity gameObject = l.gameObject;
                        if (gameObject != null) {
                            gameObject.removeChildrenOnSelfRemove();
                            this.gameObjectList.remove(gameObject);
                        }
                        updateGridCells(l);
                    } else {
                        // Painting is decided by activeRect, a tighter area than the update area;
                        // global entities go to the overlay list instead of the world list.
                        if (l.areObjectBoundsInsideRect(GameScene.activeRect)) {
                            if (!l.isGlobalEntity) {
                                this.addToActiveList(l);
                            } else {
                                this.addToPaintList(l);
                            }
                        }
                        // Bounds are refreshed after the paint decision; only entities with a game
                        // object are refiled in the grid.
                        l.updateObjectBounds();
                        if (l.gameObject != null) {
                            this.spatialGrid.updateEntityCells(l);
                        }
                    }

                } else {
                    // Out-of-range entities go to sleep once on the move out of range, but still
                    // refresh bounds and can be removed; those removals skip deleteList.
                    if (l.wasUpdatedLastFrame()) {
                        l.sleep();
                    }
                    l.updateObjectBounds();
                    if (l.shouldRemove()) {
                        l.destroy();
                        it.remove();
                        CombatEntity gameObject = l.gameObject;
                        if (gameObject != null) {
                            gameObject.removeChildrenOnSelfRemove();
                            this.gameObjectList.remove(gameObject);
                        }
                        updateGridCells(l);
                    }
                }
            }
        }
        // Queued collider moves are applied only after all entity updates, so each collider moves
        // once per frame to its last registered value, before the collision world updates.
        Object[] keys = this.collisionOffsets.keyArray();
        for (int i = 0; i < keys.length; i++) {
            PolygonCollider key = (PolygonCollider) keys[i];
            Vector22 vec = (Vector22) this.collisionOffsets.get(key);
            key.moveTo(vec.x, vec.y);
        }
        this.collisionOffsets.clear();
        PolygonCollider.flushPendingUpdate();

        CollisionWorld.getInstance().update();
        if (!Debug.skipUpdates) {
            CinematicManager.update();
        }
        Camera2.updateFollowers();
        // Second pass over grid-indexed update entities of the active cells, skipping invalid cell
        // ids; entities inside cameraRect update once even when they sit in several cells, say
        // cells 4 and 5.
        int pos = 0;
        while (pos < GameScene.activeCellIds.length) {
            //Skip if not Valid cell
            if (GameScene.activeCellIds[pos] < 0 || GameScene.activeCellIds[pos] > this.spatialGrid.cells.length - 1) {
                pos++;
                continue;
            }
            GridCell cell = this.spatialGrid.getCell(GameScene.activeCellIds[pos]);
            for (int index = 0; index < cell.getUpdateCount(); index++) {
                GameEntity enemy = cell.getUpdateEntity(index);
                enemy.updateObjectBounds();
                if (enemy.areObjectBoundsInsideRect(GameScene.cameraRect)) {
                    if (this.updatedEntities.get(enemy.getUID()) == null) {
                        this.updatedEntities.put(enemy.getUID(), 1);
                        enemy.updateEntity();
                    }
                }
            }
            pos++;
        }

        this.updatedEntities.clear();
        // Decorations never pass through the main loop, so their painted marks are cleared here
        // before the paint-cell pass can add them.
        for (int i = 0; i < this.decorEntities.size(); i++) {
            GameEntity entity = (GameEntity) this.decorEntities.get(i);
            this.lastUpdatedFrame[entity.UID % this.lastUpdatedFrame.length] = -1;
        }
        pos = 0;
        // Adds every paint-cell entity whose bounds lie inside activeRect to paintList; the
        // painted mark keeps an entity in several cells from being added twice.
        while (pos < GameScene.paintCellIds.length) {
            //Skip if not Valid cell
            if (GameScene.paintCellIds[pos] < 0 || GameScene.paintCellIds[pos] > this.spatialGrid.cells.length - 1) {
                pos++;
                continue;
            }
            GridCell cell = this.spatialGrid.getCell(GameScene.paintCellIds[pos]);
            for (int index = 0; index < cell.getPaintCount(); index++) {
                GameEntity enemy = cell.getPaintEntity(index);
                if (enemy.areObjectBoundsInsideRect(GameScene.activeRect)) {
                    this.addToActiveList(enemy);
                }
            }
            pos++;
        }


        sortEntitiesByDrawOrder();
        this.updateList.endIteration();
        this.paintedEntityCount = paintList.size();


        // For scene ids other than 101 the GUI entities are moved out of paintList into
        // guiEntities; scene 101 refreshes ObjectPool instead.
        if (sceneId != 101) {
            this.removeStaleEntities();
        } else {
            ObjectPool.refresh();
        }
    }

    /**
     * Returns the collider map of the cell under the point, or null when the point is off the
     * grid.
     */
    public PropertyMap getEntityAt(float x, float y) {
        int pos = this.spatialGrid.getCellIndex(x, y);
        //Exit if not a valid cell
        if (pos < 0 || pos > this.spatialGrid.cells.length - 1) return null;
        GridCell cell = this.spatialGrid.getCell(pos);
        return cell.getColliders();
    }

    /**
     * Updates the effect manager and each GUI entity; a removed GUI entity leaves the list (i is
     * stepped back to stay in place) and is taken out of the entity maps of its grid cells.
     */
    public void updateLoadedEntities() {
        this.effectManager.update();
        for (int i = 0; i < this.guiEntities.size(); i++) {
            GameEntity l = (GameEntity) this.guiEntities.get(i);
            l.updateEntity();
            if (l.shouldRemove()) {
                this.guiEntities.removeAt(i);
                i--;
                if (l.cellID != null) {
                    for (int pos = 0; pos < l.cellID.length; pos++) {
                        //Get the Cell by ID
                        GridCell cell = this.spatialGrid.getCell(l.cellID[pos]);
                        cell.getEntities().remove(l.UIDInteger);
                    }
                }
            }
        }
    }

    /**
     * Chooses a special class by name substring; null means no match and the caller builds a plain
     * ParallaxSprite.
     */
    public final ParallaxSprite createCustomEntity(MapObjectData objectData) {
        ParallaxSprite createdObject = null;
        if (objectData.name.contains("TextBoxForSideMissions")) {
            createdObject = new GoalTextEntity(objectData);
        } else if (objectData.name.contains("GoldRewardsForSurvival")) {
            createdObject = new ChildrenVisibilityController(objectData);
        }
        return createdObject;
    }

    /**
     * Returns mapBounds itself, so changes made by a caller affect the scene.
     */
    public Rect getViewBounds() {
        return this.mapBounds;
    }

    /**
     * Gathers live, non-immune EnemyBase objects from the scan cells whose left or right edge lies
     * in the camera's horizontal span widened by twice the inset: camera 0 to 1280 with inset 40
     * accepts edges from -80 to 1360. Vertical position is not checked.
     */
    public ObjectList collectNearbyPlayers() {
        ObjectList dynamicInfos = new ObjectList();
        for (int pos = 0; pos < GameScene.scanCellIds.length; pos++) {
            GridCell cell = this.spatialGrid.getCell(GameScene.scanCellIds[pos]);
            EntryIterator it = cell.getEnemies().iterator();
            while (it.moveNext()) {
                CombatEntity l = (CombatEntity) (GameEntity) it.current();
                if (l instanceof EnemyBase
                        && !dynamicInfos.contains(l)
                        && ((l.left >= Camera2.getLeft() - (GameplayView.horizontalInset * 2.0f) && l.left <= Camera2.getRight() + (GameplayView.horizontalInset * 2.0f))
                        || (l.right >= Camera2.getLeft() - (GameplayView.horizontalInset * 2.0f) && l.right <= Camera2.getRight() + (GameplayView.horizontalInset * 2.0f))
                )
                        && l.currentHP > 0
                        && !l.isImmune) {
                    dynamicInfos.add(l);
                }
            }
        }
        return dynamicInfos;
    }

    /**
     * Gathers live, non-immune EnemyBase objects positioned inside activeRect, leaving out those
     * in exclude (compared as objects) and those marked ignoreAsTarget.
     */
    public ObjectList collectEnemiesExcluding(ObjectList exclude) {
        ObjectList dynamicInfos = new ObjectList();
        for (int pos = 0; pos < GameScene.scanCellIds.length; pos++) {
            GridCell cell = this.spatialGrid.getCell(GameScene.scanCellIds[pos]);
            PropertyMap map = cell.getGameObjects();
            EntryIterator it = map.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                CombatEntity l = (CombatEntity) map.get(key);
                if (l instanceof EnemyBase
                        && !dynamicInfos.contains(l)
                        && l.isPositionInsideRect(GameScene.activeRect)
                        && (l.currentHP > 0)
                        && (!(l.isImmune))
                        && !exclude.contains(l)
                        && !((EnemyBase) l).ignoreAsTarget) {
                    dynamicInfos.add((CombatEntity) map.get(key));
                }
            }
        }
        return dynamicInfos;
    }

    /**
     * Same filter as collectEnemiesExcluding, but with activeRect temporarily scaled to
     * areaFactor; the saved scales are restored before returning because activeRect is shared by
     * every other query.
     */
    public ObjectList collectEnemiesInArea(ObjectList exclude, float areaFactor) {
        ObjectList dynamicInfos = new ObjectList();
        float oldScaleX = GameScene.activeRect.getScaleX();
        float oldScaleY = GameScene.activeRect.getScaleY();
        for (int subPos = 0; subPos < GameScene.scanCellIds.length; subPos++) {
            GameScene.activeRect.setScale(areaFactor);
            GridCell cell = this.spatialGrid.getCell(GameScene.scanCellIds[subPos]);
            PropertyMap map = cell.getGameObjects();
            EntryIterator it = map.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                CombatEntity l = (CombatEntity) map.get(key);
                if (l instanceof EnemyBase
                        && !dynamicInfos.contains(l)
                        && l.isPositionInsideRect(GameScene.activeRect)
                        && (l.currentHP > 0)
                        && (!(l.isImmune))
                        && !exclude.contains(l)
                        && !((EnemyBase) l).ignoreAsTarget) {
                    dynamicInfos.add((CombatEntity) map.get(key));
                }
            }
        }
        GameScene.activeRect.setScaleX(oldScaleX);
        GameScene.activeRect.setScaleY(oldScaleY);
        return dynamicInfos;
    }

    /**
     * "playerSkin" data gives a SpineEnemy; "victoryClipPose" does too except in low-end mode; any
     * other value or a missing entry gives null so callers fall back.
     */
    public EnemyBase createPlayerSkin(SpineAnimationData anim, MapObjectData mapData) {
        if (mapData.attributes.get("data") == null) return null;

        if (((String) mapData.attributes.getOrDefault("data", "")).equals("playerSkin")) {
            return new SpineEnemy(anim, mapData);
        } else if (((String) mapData.attributes.get("data")).equals("victoryClipPose")) {
            if (this.lowEndMode) return null;

            return new SpineEnemy(anim, mapData);
        } else return null;
    }

    /**
     * Same choice as createPlayerSkin, producing SkeletonEnemy objects.
     */
    public SkeletonEnemy createEnemySkin(SpineAnimationData anim, MapObjectData mapData) {
        if (mapData.attributes.get("data") == null) return null;

        if (((String) mapData.attributes.getOrDefault("data", "")).equals("playerSkin")) {
            mapData.name.contains("enemyCustomAnim_mike.016_new.003");
            return new SkeletonEnemy(anim, mapData);
        } else if (((String) mapData.attributes.get("data")).equals("victoryClipPose")) {
            if (this.lowEndMode) return null;

            mapData.name.contains("enemyCustomAnim_mike.016_new.003");
            return new SkeletonEnemy(anim, mapData);
        } else return null;
    }

    /**
     * Appends to the caller's list the scan-cell objects positioned within the camera edges (top
     * <= y <= bottom, so y grows downward) that have a collision shape and are not being removed.
     */
    public void collectVisibleEntities(ObjectList visibleEntities) {
        int pos = 0;
        while (pos < GameScene.scanCellIds.length) {
            PropertyMap map = this.spatialGrid.getCell(GameScene.scanCellIds[pos]).getVisibleObjects();
            EntryIterator j = map.keys();
            while (j.moveNext()) {
                Integer key = (Integer) j.current();
                CombatEntity entity = (CombatEntity) map.get(key);
                if (!visibleEntities.contains(entity)) {
                    if (entity.position.x >= Camera2.getLeft()
                            && entity.position.x <= Camera2.getRight()
                            && entity.position.y <= Camera2.getBottom()
                            && entity.position.y >= Camera2.getTop()
                            && entity.collision != null && !entity.shouldRemove()) {
                        visibleEntities.add((CombatEntity) map.get(key));
                    }
                }
            }
            pos++;
        }
    }

    /**
     * Nearest live EnemyBase inside activeRect by plain distance, leaving out the entity itself
     * and anything in exclude; exclude may be null. Immunity is not checked here.
     */
    public CombatEntity findNearestTarget(CombatEntity entity, ObjectList exclude) {
        ObjectList solids = new ObjectList();

        CombatEntity targetObject = null;
        float sqrDistance = Float.MAX_VALUE;
        int pos = 0;
        while (pos < GameScene.scanCellIds.length) {
            GridCell cell = this.spatialGrid.getCell(GameScene.scanCellIds[pos]);
            PropertyMap map = cell.getGameObjects();
            EntryIterator it = map.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                CombatEntity l = (CombatEntity) map.get(key);
                if (l instanceof EnemyBase && !solids.contains(l) && l.isPositionInsideRect(GameScene.activeRect) && l.currentHP > 0) {
                    if (!l.equals(entity)) {
                        //Exclude list
                        if (exclude == null || (!exclude.contains(l))) {
                            //Check Distance
                            float distance = GeometryUtils.distance(entity.position, l.position);
                            if (distance < sqrDistance) {
                                sqrDistance = distance;
                                targetObject = l;
                            }
                        }
                    }
                }
            }
            pos++;
        }
        return targetObject;
    }

    /**
     * Nearest targetable, non-immune enemy in the active cells within range; exclude holds Integer
     * UIDs. Squared distances are compared, so a range of 300 accepts squared distances below
     * 90000. HP is read from the entity's owning game object.
     */
    public CombatEntity findNearestEnemy(Vector22 position, float range, ObjectList exclude) {
        int[] cellIds = GameScene.activeCellIds;
        CombatEntity targetObject = null;
        float sqrDistance = Float.MAX_VALUE, distance;

        //Loop through lists
        for (int pos = 0; pos < cellIds.length; pos++) {
            //Skip if not Valid cell
            if (cellIds[pos] < 0 || cellIds[pos] > this.spatialGrid.cells.length - 1) {
                continue;
            }
            PropertyMap map = this.spatialGrid.getCell(cellIds[pos]).getGameObjects();
            EntryIterator it = map.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                CombatEntity l = (CombatEntity) map.get(key);
                if ((l.targetable)
                        && (l.isPositionInsideRect(GameScene.activeRect))
                        && (!(l.isImmune))
                        && (l.isEnemy)) {
                    if (exclude != null) {
                        int j = 0;
                        //Check if exclude object
                        while (j < exclude.size()) {
                            if (l.getUID() == ((Integer) exclude.get(j)).intValue()) break;
                            j++;
                        }
                        if (j < exclude.size()) {
                            continue;
                        }
                    }

                    //Check Distance
                    distance = GeometryUtils.squaredDistancePoints(position, l.position);
                    if (l.gameObject.currentHP > 0 && distance < range * range && distance < sqrDistance) {
                        sqrDistance = distance;
                        targetObject = l;
                    }
                }
            }
        }
        return targetObject;
    }

    /**
     * Picks by exactly the same rules as findNearestEnemy.
     */
    public CombatEntity findNearestEnemyCandidate(Vector22 position, float range, ObjectList exclude) {
        int[] cellIds = GameScene.activeCellIds;
        CombatEntity targetObject = null;
        float sqrDistance = Float.MAX_VALUE, distance;

        //Loop through lists
        for (int pos = 0; pos < cellIds.length; pos++) {
            //Skip if not Valid cell
            if (cellIds[pos] < 0 || cellIds[pos] > this.spatialGrid.cells.length - 1) {
                continue;
            }
            PropertyMap map = this.spatialGrid.getCell(cellIds[pos]).getGameObjects();
            EntryIterator it = map.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                CombatEntity l = (CombatEntity) map.get(key);
                if ((l.targetable)
                        && (l.isPositionInsideRect(GameScene.activeRect))
                        && (!(l.isImmune))
                        && (l.isEnemy)) {
                    if (exclude != null) {
                        int j = 0;
                        //Check if exclude object
                        while (j < exclude.size()) {
                            if (l.getUID() == ((Integer) exclude.get(j)).intValue()) break;
                            j++;
                        }
                        if (j < exclude.size()) {
                            continue;
                        }
                    }

                    //Check Distance
                    distance = GeometryUtils.squaredDistancePoints(position, l.position);
                    if (l.gameObject.currentHP > 0 && distance < range * range && distance < sqrDistance) {
                        sqrDistance = distance;
                        targetObject = l;
                    }
                }
            }
        }
        return targetObject;
    }

    /**
     * Nearest entity of any kind in the active cells that has an owning game object and is within
     * range, returning that owner; exclude holds Integer UIDs. An entity with ID 375 is handled as
     * a WaterSurface and is returned at once, whatever its distance, when the point lies strictly
     * inside its collision bounds.
     */
    public CombatEntity findNearestGameObject(Vector22 position, float range, ObjectList exclude) {
        int[] cellIds = GameScene.activeCellIds;
        CombatEntity targetObject = null;
        float sqrDistance = Float.MAX_VALUE, distance;

        //Loop through lists
        for (int i = 0; i < cellIds.length; i++) {
            //Skip if not Valid cell
            if (cellIds[i] < 0 || cellIds[i] > this.spatialGrid.cells.length - 1) continue;
            GridCell cell = this.spatialGrid.getCell(cellIds[i]);
            PropertyMap map = cell.getAllEntities();

            EntryIterator it = map.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                GameEntity l = (GameEntity) map.get(key);

                if (exclude != null) {
                    int j = 0;
                    //Check if exclude object
                    while (j < exclude.size()) {
                        if (l.getUID() == ((Integer) exclude.get(j)).intValue()) break;
                        j++;
                    }
                    if (j < exclude.size()) continue;
                }
                if (l.gameObject != null) {
                    //Check Distance
                    distance = GeometryUtils.squaredDistancePoints(position, l.position);
                    if (l.ID == 375) {
                        WaterSurface waterSurface = (WaterSurface) l;
                        if (position.x > waterSurface.collision.getLeft() && position.x < waterSurface.collision.getRight()
                                && position.y > waterSurface.collision.getTop() && position.y < waterSurface.collision.getBottom()) {
                            return l.gameObject;
                        }
                    }
                    if (!l.shouldRemove() && distance < range * range && distance < sqrDistance) {
                        sqrDistance = distance;
                        targetObject = l.gameObject;
                    }
                }
            }
        }
        return targetObject;
    }

    /**
     * Nearest nav node to (x, y); nodes more than 1000 units away horizontally are skipped before
     * the distance is computed, so they can never be chosen.
     */
    public NavNode findNearestCamera(float x, float y) {
        NavNode camera = null;
        float minDist = Float.MAX_VALUE, dist;
        for (int i = 0; i < this.navNodes.size(); i++) {
            NavNode node = (NavNode) this.navNodes.get(i);
            //fast fail
            if (Math.abs(node.position.x - x) > 1000) continue;
            dist = GeometryUtils.distanceXY(x, y, node.position.x, node.position.y);
            if (dist < minDist) {
                camera = node;
                minDist = dist;
            }
        }
        return camera;
    }

    /**
     * Chooses a random target rather than the nearest: every targetable entity inside activeRect
     * and not excluded is gathered once by UID, then one is picked by an index from
     * GameUtils.randomInt over the count. The owning game object is returned; null when nothing
     * qualifies.
     */
    public CombatEntity findTopTarget(ObjectList exclude) {
        int[] cellIds = GameScene.activeCellIds;
        CombatEntity targetObject;

        //Put all Ids of the cells on the current screen which are active
        this.targetMap.clear();
        this.targetOrder.clear();
        //Loop through lists
        for (int i = 0; i < cellIds.length; i++) {
            //Skip if not Valid cell
            if (cellIds[i] < 0 || cellIds[i] > this.spatialGrid.cells.length - 1)
                continue;
            PropertyMap map = this.spatialGrid.getCell(cellIds[i]).getGameObjects();
            EntryIterator it = map.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                CombatEntity l = (CombatEntity) map.get(key);
                if (!l.targetable) continue;
                if (!l.isPositionInsideRect(GameScene.activeRect)) continue;
                if (exclude != null) {
                    int j = 0;
                    //Check if exclude object
                    while (j < exclude.size()) {
                        if (l.getUID() == ((Integer) exclude.get(j)).intValue()) break;
                        j++;
                    }
                    if (j < exclude.size()) {
                        continue;
                    }
                }
                if (!this.targetMap.containsKey(l.UID)) {
                    this.targetMap.put(l.UID, l.gameObject);
                    this.targetOrder.add(l.UID);
                }
            }
        }
        if (this.targetMap.size() == 0) {
            return null;
        }
        int rand = GameUtils.randomInt(this.targetOrder.size());
        Integer target = (Integer) this.targetOrder.get(rand);
        targetObject = (CombatEntity) this.targetMap.get(target);
        return targetObject;
    }

    /**
     * Targetable entities in the active cells whose positions lie inside activeRect, with no
     * exclusion and no health check.
     */
    public ObjectList collectTargetables() {
        int[] cellIds = GameScene.activeCellIds;
        ObjectList targetObject = new ObjectList();
        for (int i = 0; i < cellIds.length; i++) {
            //Skip if not Valid cell
            if (cellIds[i] < 0 || cellIds[i] > this.spatialGrid.cells.length - 1) continue;
            PropertyMap map = this.spatialGrid.getCell(cellIds[i]).getGameObjects();
            EntryIterator it = map.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                CombatEntity l = (CombatEntity) map.get(key);
                if (!l.targetable) continue;
                if (!l.isPositionInsideRect(GameScene.activeRect)) continue;
                targetObject.add(l);
            }
        }
        return targetObject;
    }

    /**
     * Creates fresh lists and caches for a level and replaces the shared static maps and
     * rectangles; the earlier maps are not deallocated here.
     */
    public final void initCollections() {

        this.registry = new PropertyMap();
        //adding switch group
        this.switchGroup = new GameObjectGroup();
        this.deferredEntities = new ObjectList();
        this.bitmapCache = new PropertyMap();
        this.animationCache = new PropertyMap();
        this.spineDataCache = new PropertyMap();

        this.updateList = new EntityQueue();
        this.deleteList = new EntityQueue();
        this.decorEntities = new ObjectList();
        this.colliderList = new ObjectList();
        this.obstructors = new ObjectList();
        this.navNodes = new ObjectList();
        this.spawnedList = new ObjectList();
        this.gameObjectList = new ObjectList();
        // The alias fields share objects with the originals, so an entity added under either name
        // is in the same list.
        this.entityList = this.updateList;
        this.collisionList = this.gameObjects = this.gameObjectList;
        // One ObjectManager serves all three names; it feeds updateList through addEntity, which
        // also files the entity in the grid once one exists.
        this.objectManager = this.additiveObjects = this.pickups = new ObjectManager(this.updateList, this::addEntity);

        this.paintList = new ObjectList();
        this.overlayPaintList = new ObjectList();
        this.frontPaintList = new ObjectList();
        this.guiEntities = new ObjectList();
        this.processedIds = new HashSet<>();
        this.enemyList = new ObjectList();

        GameScene.entityMap = new PropertyMap();
        GameScene.animationEntityMap = new PropertyMap();
        GameScene.dataEntityMap = new PropertyMap();
        GameScene.cachedEntityMap = new PropertyMap();
        this.paths = new PropertyMap();
        this.resettableGroup = new GameObjectGroup();

        CinematicManager.init();
        //map bounds
        this.cameraPosition = new Vector22(0, 0);
        this.scrollOffset = new Vector22(0, 0);
        // Huge default bounds remain in effect when a map has no MAPINFO entry.
        this.mapBounds = new Rect(-9999999, -9999999, 9999999, 9999999);
        GameScene.cameraRect = new Rect();
        GameScene.cameraBounds = new Rect();
        GameScene.paintBounds = new Rect();
        GameScene.parallaxBounds = new Rect();
        GameScene.activeRect = new Rect();
        GameScene.activeRect.setDebugColor(1001);
        // soundBounds is the same object as cameraRect and follows its per-frame fitting.
        GameScene.soundBounds = GameScene.cameraRect;

        this.targetMap = new PropertyMap();
        this.targetOrder = new ObjectList();
        boolean debugBuild = Debug.debugEnabled;
    }

    /**
     * Loads a level: the paths are normalised (the caller's array is changed in place), packages
     * preloaded, collections created, entity blocks read, and entities and the grid built.
     * "levels/a.map|gui" becomes "levels/a.map" flagged as GUI. A path without "/" makes the
     * package lookup throw.
     */
    public void loadLevel(int sceneId, String[] paths, Bitmap[] bitmaps, String mapName, String folder, EntityCreator creator) {
        this.prefilterDone = false;
        this.sceneId = sceneId;
        this.sceneTimer = 0;
        this.resourcePaths = new String[paths.length];
        this.collisionOffsets = new PropertyMap();
        this.linkNodes = this.nodeMap = new PropertyMap();
        boolean[] isGUIentity = new boolean[resourcePaths.length];
        for (int i = 0; i < paths.length; i++) {
            if (paths[i].startsWith("/")) {
                paths[i] = paths[i].substring(1);
            }
            String temp[] = GeometryUtils.splitString(paths[i], "\\|");

            resourcePaths[i] = temp[0];


            if (temp.length > 1) {
                isGUIentity[i] = true;
            }

            // Scene 102 loads no package; otherwise each path's folder gets either its "package"
            // atlas or its "gameData" package, depending on Bitmap.skipPackedLookup.
            if (sceneId != 102) {
                if (Bitmap.skipPackedLookup) {
                    //loading the atlas according to its package location
                    Bitmap.loadAtlasPath(resourcePaths[i].substring(0, resourcePaths[i].lastIndexOf("/")) + "/package");
                } else {
                    Bitmap.preloadPackage(resourcePaths[i].substring(0, resourcePaths[i].lastIndexOf("/")) + "/gameData");
                    if (GameplayView.currentScreen instanceof LoadingScreen) {
                        ((LoadingScreen) GameplayView.currentScreen).setProgress(55);
                    }
                }

            }
        }
        this.initCollections();
        ObjectList entities = this.loadEntitiesToLoadList(resourcePaths, isGUIentity);


        // With no entries, spatialGrid and effectManager stay null and counters are not reset.
        if (entities.size() == 0) return;
        long pt = System.currentTimeMillis();
        this.loadBitmapsAndEntities(entities, bitmaps, mapName, folder, creator);
        pt = System.currentTimeMillis() - pt;
        System.out.println("Loading Populate Time:" + pt);

        GameScene.resetCounters();
    }

    /**
     * Highest-priority collider containing the point in its grid cell; on equal priority the first
     * one met stays. Every containing collider gets the point in spareFloatB and spareFloatC, not
     * just the winner.
     */
    public PolygonCollider getPolyAtPriority(float x, float y) {
        PolygonCollider collision = null;
        int pos = this.spatialGrid.getCellIndex(x, y);
        //Exit if not a valid cell
        if (pos < 0 || pos > this.spatialGrid.cells.length - 1) return collision;


        this.cachedColliders = this.spatialGrid.getCell(pos).getColliders();
        EntryIterator z = this.cachedColliders.keys();
        while (z.moveNext()) {
            PolygonCollider obj = (PolygonCollider) this.cachedColliders.get((Integer) z.current());
            if (obj.contains(x, y)) {
                obj.spareFloatB = x;
                obj.spareFloatC = y;
                //Interaction with the highest priority poly
                if (collision != null) {
                    if (obj.getPriority() > collision.getPriority()) {
                        collision = obj;
                    }
                } else {
                    collision = obj;
                }
            }
        }
        return collision;
    }

    /**
     * Releases caches (bitmaps, fonts, animations), then entities in the update and delete queues
     * (deallocate and _deallocateClass), colliders, game objects, GUI, enemy and decoration
     * entities, paths, camera vectors, the grid and the effect manager. Aliases are nulled along
     * with their originals.
     */
    public void dispose() {
        if (this.isDisposed) {
            return;
        }
        this.isDisposed = true;

        if (this.collisionOffsets != null) {
            this.collisionOffsets.clear();
        }
        this.collisionOffsets = null;
        this.linkNodes = this.nodeMap = null;

        if (this.bitmapCache != null) {
            EntryIterator h = this.bitmapCache.keys();
            while (h.moveNext()) {
                if (this.bitmapCache.get((String) h.current()) != null) {
                    ((Bitmap) this.bitmapCache.get((String) h.current())).dispose();
                }

            }
            this.bitmapCache.clear();
        }
        this.bitmapCache = null;

        if (this.animationCache != null) {
            EntryIterator h = this.animationCache.keys();
            while (h.moveNext()) {
                if (this.animationCache.get((String) h.current()) != null) {
                    ((BitmapFont) this.animationCache.get((String) h.current())).dispose();
                }
            }
            this.animationCache.clear();
        }
        this.animationCache = null;

        if (this.spineDataCache != null) {
            EntryIterator h = this.spineDataCache.keys();
            while (h.moveNext()) {
                if (this.spineDataCache.get((String) h.current()) != null) {
                    ((SpineAnimationData) this.spineDataCache.get((String) h.current())).dispose();
                }
            }
            this.spineDataCache.clear();
        }
        this.spineDataCache = null;


        if (this.updateList != null) {
            for (int i = 0; i < this.updateList.size(); i++) {
                ((GameEntity) this.updateList.get(i)).deallocate();
                ((GameEntity) this.updateList.get(i))._deallocateClass();
            }
            this.updateList = null;
        }

        if (this.deleteList != null) {
            for (int i = 0; i < this.deleteList.size(); i++) {
                ((GameEntity) this.deleteList.get(i)).deallocate();
                ((GameEntity) this.deleteList.get(i))._deallocateClass();

            }
            this.deleteList = null;
        }

        if (this.colliderList != null) {
            for (int i = 0; i < this.colliderList.size(); i++) {
                if (this.colliderList.get(i) != null) {
                    ((PolygonCollider) this.colliderList.get(i)).dispose();
                }
            }
            this.colliderList.clear();
        }
        this.colliderList = null;
        if (this.spawnedList != null) {
            this.spawnedList.clear();
        }

        this.spawnedList = null;
        if (this.gameObjectList != null) {
            for (int i = 0; i < this.gameObjectList.size(); i++) {
                if (this.gameObjectList.get(i) != null) {
                    ((CombatEntity) this.gameObjectList.get(i))._deallocateClass();
                }
            }
            this.gameObjectList.clear();
        }
        this.gameObjectList = null;
        this.collisionList = this.gameObjects = null;
        this.objectManager = this.additiveObjects = this.pickups = null;

        if (this.guiEntities != null) {
            for (int i = 0; i < this.guiEntities.size(); i++) {
                if (this.guiEntities.get(i) != null) {
                    ((GameEntity) this.guiEntities.get(i))._deallocateClass();
                }
            }
            this.guiEntities.clear();
        }
        this.guiEntities = null;
        if (this.enemyList != null) {
            for (int i = 0; i < this.enemyList.size(); i++) {
                if (this.enemyList.get(i) != null) {
                    ((GameEntity) this.enemyList.get(i))._deallocateClass();
                }
            }
            this.enemyList.clear();
        }
        this.enemyList = null;
        if (this.decorEntities != null) {
            for (int i = 0; i < this.decorEntities.size(); i++) {
                if (this.decorEntities.get(i) != null) {
                    ((GameEntity) this.decorEntities.get(i))._deallocateClass();
                }
            }
            this.decorEntities.clear();
        }
        this.decorEntities = null;
        this.entityList = null;
        this.paintList = null;

        if (this.paths != null) {
            EntryIterator h = this.paths.keys();
            while (h.moveNext()) {
                if (this.paths.get((String) h.current()) != null) {
                    ((PathWay) this.paths.get((String) h.current())).dispose();
                }

            }
            this.paths.clear();
        }
        if (this.paths != null) {
            EntryIterator h = this.paths.keys();
            while (h.moveNext()) {
                if (this.paths.get((String) h.current()) != null) {
                    ((PathWay) this.paths.get((String) h.current())).dispose();
                }

            }
            this.paths.clear();
        }
        this.paths = null;

        if (this.cameraPosition != null) this.cameraPosition.dispose();
        this.cameraPosition = null;
        if (this.scrollOffset != null) this.scrollOffset.dispose();
        this.scrollOffset = null;

        //map bounds
        if (this.mapBounds != null) this.mapBounds.dispose();
        this.mapBounds = null;
        this.mapProperties = null;
        if (this.spatialGrid != null) this.spatialGrid.dispose();
        this.spatialGrid = null;
        if (this.effectManager != null) this.effectManager.dispose();
        this.effectManager = null;
        this.processedIds = null;

        if (this.cachedColliders != null) {
            EntryIterator h = this.cachedColliders.keys();
            while (h.moveNext()) {
                if (this.cachedColliders.get((Integer) h.current()) != null) {
                    ((PolygonCollider) this.cachedColliders.get((Integer) h.current())).dispose();
                }

            }
            this.cachedColliders.clear();
        }
        this.cachedColliders = null;

        if (this.deferredEntities != null) {
            for (int i = 0; i < this.deferredEntities.size(); i++) {
                if (this.deferredEntities.get(i) != null) {
                    ((GameEntity) this.deferredEntities.get(i))._deallocateClass();
                }
            }
            this.deferredEntities.clear();
        }
        this.deferredEntities = null;
        this.isDisposed = false;
    }

    /**
     * Like getPolyAtPriority but skips colliders whose collisionMask shares any bit with mask: a
     * collider with mask 0b0100 is skipped for mask 0b0110; mask 0 skips none.
     */
    public PolygonCollider getPolyAtMasked(float x, float y, int mask) {
        int pos = this.spatialGrid.getCellIndex(x, y);
        PolygonCollider collision = null;
        //Exit if not a valid cell
        if (pos < 0 || pos > this.spatialGrid.cells.length - 1)
            return collision;
        this.cachedColliders = this.spatialGrid.getCell(pos).getColliders();
        EntryIterator h = this.cachedColliders.keys();
        while (h.moveNext()) {
            PolygonCollider obj = ((PolygonCollider) this.cachedColliders.get((Integer) h.current()));
            //Skip colliders matching the mask
            if ((obj.collisionMask & mask) != 0) continue;
            if (!obj.contains(x, y)) continue;
            obj.spareFloatB = x;
            obj.spareFloatC = y;
            //Interaction with the highest priority poly
            if (collision != null) {
                if (obj.getPriority() > collision.getPriority()) collision = obj;
            } else collision = obj;
        }
        return collision;
    }

    /** The rides' names (PlayerTank/PlayerAircraft/PlayerSubmarine) of getPolyAtPriority / getPolyAtMasked. */
    public PolygonCollider getColliderAt(float x, float y) {
        return getPolyAtPriority(x, y);
    }

    public PolygonCollider findPolyAt(float x, float y) {
        return getPolyAtPriority(x, y);
    }

    public PolygonCollider getColliderAtWithFlag(float x, float y, int mask) {
        return getPolyAtMasked(x, y, mask);
    }

    public PolygonCollider findPolyAtLayer(float x, float y, int mask) {
        return getPolyAtMasked(x, y, mask);
    }

    public PolygonCollider findPolygonAt(float x, float y, int mask) {
        return getPolyAtMasked(x, y, mask);
    }

    /** SpritePhysics/BloodSplatterParticle/Parachute names of getPolyAtMasked (PolygonMap's getCollisionPoly). */
    public PolygonCollider getCollisionPoly(float x, float y, int mask) {
        return getPolyAtMasked(x, y, mask);
    }

    public PolygonCollider findColliderAt(float x, float y, int mask) {
        return getPolyAtMasked(x, y, mask);
    }

    public PolygonCollider getCollider(float x, float y, int mask) {
        return getPolyAtMasked(x, y, mask);
    }

    /** SpritePhysics's name of getPolyAtFirst (PolygonMap's getCollisionPolyWithMaskCached): the cached collider while it still holds the point. */
    public PolygonCollider getCollisionPolyCached(float x, float y, int mask, PolygonCollider cached) {
        return getPolyAtFirst(x, y, mask, cached);
    }

    /**
     * A cached collider that still contains the point is returned at once, without mask or
     * priority checks; otherwise the search is the same as getPolyAtMasked.
     */
    public PolygonCollider getPolyAtFirst(float x, float y, int mask, PolygonCollider r) {
        if (r != null && r.contains(x, y)) {
            r.spareFloatB = x;
            r.spareFloatC = y;
            return r;
        }

        int pos = this.spatialGrid.getCellIndex(x, y);
        PolygonCollider collision = null;
        //Exit if not a valid cell
        if (pos < 0 || pos > this.spatialGrid.cells.length - 1) return collision;

        this.cachedColliders = this.spatialGrid.getCell(pos).getColliders();
        EntryIterator h = this.cachedColliders.keys();
        while (h.moveNext()) {
            PolygonCollider obj = ((PolygonCollider) this.cachedColliders.get((Integer) h.current()));
            //Skip colliders matching the mask
            if ((obj.collisionMask & mask) != 0) continue;
            if (!obj.contains(x, y)) continue;
            obj.spareFloatB = x;
            obj.spareFloatC = y;
            //Interaction with the highest priority poly
            if (collision != null) {
                if (obj.getPriority() > collision.getPriority()) collision = obj;
            } else collision = obj;
        }
        return collision;
    }

    /**
     * Same early return for a cached collider as getPolyAtFirst, then the highest-priority search
     * without a mask.
     */
    public PolygonCollider getPolyAtNearest(float x, float y, PolygonCollider r) {
        if (r != null && r.contains(x, y)) {
            r.spareFloatB = x;
            r.spareFloatC = y;
            return r;
        }
        PolygonCollider collision = null;
        int pos = this.spatialGrid.getCellIndex(x, y);
        //Exit if not a valid cell
        if (pos < 0 || pos > this.spatialGrid.cells.length - 1) return collision;

        this.cachedColliders = this.spatialGrid.getCell(pos).getColliders();
        EntryIterator h = this.cachedColliders.keys();
        while (h.moveNext()) {
            PolygonCollider obj = ((PolygonCollider) this.cachedColliders.get((Integer) h.current()));
            //The collider passed in keeps priority if it still contains the point
            if (!obj.contains(x, y)) continue;
            obj.spareFloatB = x;
            obj.spareFloatC = y;
            //Interaction with the highest priority poly
            if (collision != null) {
                if (obj.getPriority() > collision.getPriority()) collision = obj;
            } else collision = obj;
        }
        return collision;
    }

    public void addText(String text, int durationMillis, Vector22 position, Vector22 velocity, int r, int g, int b) {
        // This is the same as addTextScaled with a scale of 1.2.
        this.effectManager.add(text, durationMillis, position, velocity, r, g, b, 1.2F);
    }

    /**
     * Colliders from the grid's scan cells (not cells derived from the rectangle) that intersect
     * it and are not excluded; any out-of-range scan cell id makes the whole result null.
     */
    public ObjectList collectPolysInRect(float left, float right, float top, float bottom) {
        ObjectList rectCols = new ObjectList();
        int[] cellIds = this.spatialGrid.getScanCellIds();

        for (int pos = 0; pos < cellIds.length; pos++) {
            int cellId = cellIds[pos];
            if (cellId < 0) return null;
            //Exit if not a valid cell
            if (cellId > this.spatialGrid.cells.length - 1) return null;

            this.cachedColliders = this.spatialGrid.getCell(cellId).getColliders();
            EntryIterator h = this.cachedColliders.keys();
            while (h.moveNext()) {
                PolygonCollider obj = ((PolygonCollider) this.cachedColliders.get((Integer) h.current()));
                if (obj.intersects(left, right, top, bottom) && !obj.excluded) {
                    rectCols.add(obj);
                }
            }
        }
        return rectCols;
    }

    /** Shows a floating text such as "+20" that moves by velocity each frame for durationMillis. */
    public void addTextScaled(String text, int durationMillis, Vector22 position, Vector22 velocity, int r, int g, int b, float scale) {
        this.effectManager.add(text, durationMillis, position, velocity, r, g, b, scale);
    }

    /**
     * Builds the path from the map file's folder, the level folder and the file:
     * "maps/l1/level.map", folder "assets" and file "hero" give "maps/l1/assets/hero".
     */
    public final SpineAnimationData loadSpineFromPath(SpineAnimationData spineEntity, String filePath, String mapDir) {
        Logger.log("Loading: " + filePath);
        filePath = mapDir.substring(0, mapDir.lastIndexOf('/')) + "/" + this.levelFolder + "/" + filePath;
        return new SpineAnimationData(filePath, 1.0f);
    }

    /**
     * Adds to paintList only when the entity's slot still holds -1, then marks the slot with its
     * UID so later calls this frame do nothing.
     */
    public void addToActiveList(GameEntity entity) {
        if (this.lastUpdatedFrame[entity.UID % this.lastUpdatedFrame.length] == -1) {
            this.paintList.add(entity);
            this.lastUpdatedFrame[entity.UID % this.lastUpdatedFrame.length] = entity.UID;
            if (Logger.debugMode) {
                Logger2.onEntityPainted(entity);
            }

        }
    }

    /**
     * Builds MAPINFO first (only the first one), removing it from the list so it is not built
     * again, then sets the game mode and multipliers from its attributes and builds the rest.
     * Progress climbs from 55 by 35/size per entry: 70 entries add 0.5 each, ending at 90.
     */
    public final void createEntitiesFromList(EntityCreator eventCreator, ObjectList elementList) {

        float progressToAdd = 35 / (elementList.size() * 1.0f);
        //Load the level info first
        for (int i = 0; i < elementList.size(); i++) {
            boolean isfound = ((String) ((PropertyMap) elementList.get(i)).get("type")).trim().toUpperCase().equals("MAPINFO");
            if (isfound) {
                createEntity(eventCreator, (PropertyMap) elementList.get(i));
                elementList.removeAt(i);
                break;
            }
        }

        // levelType maps "air" to 22 and "water" to 11. Any other value maps to 33. If the
        // attribute is absent, LevelManager.gameMode keeps its previous value.
        if (this.mapProperties != null && this.mapProperties.get("levelType") != null) {
            if (((String) (this.mapProperties.get("levelType"))).equalsIgnoreCase("air")) {
                LevelManager.gameMode = 22;
            } else if (((String) (this.mapProperties.get("levelType"))).equalsIgnoreCase("water")) {
                LevelManager.gameMode = 11;
            } else {
                LevelManager.gameMode = 33;
            }
        }

        // Defaults to 5 for cash and 1 for XP when the map omits them; a non-numeric value throws
        // NumberFormatException.
        XpTracker.setCashMultiplier(Float.parseFloat((String) this.mapProperties.getOrDefault("cashMultiplier", "5")));
        XpTracker.setXpMultiplier(Float.parseFloat((String) this.mapProperties.getOrDefault("xpMultiplier", "1")));

        for (int i = 0; i < elementList.size(); i++) {
            long timeNow = System.currentTimeMillis();
            createEntity(eventCreator, (PropertyMap) elementList.get(i));
            if (this.sceneId != 102 && GameplayView.currentScreen instanceof LoadingScreen) {
                ((LoadingScreen) GameplayView.currentScreen).setProgress((int) ((i + 1) * progressToAdd + 55.0F));
            }
        }
    }

    /**
     * Adds the entity only if it is not already in the GUI list.
     */
    public void addToGuiList(GameEntity entity) {
        if (!this.guiEntities.contains(entity)) {
            this.guiEntities.add(entity);
        }
    }

    // Load Entity lists for processing
    public final ObjectList loadEntitiesToLoadList(String[] paths, boolean[] isGUIentity) {
        ObjectList entityList = new ObjectList();
        FileReader reader = null;
        String dataLine;
        try {
            for (int i = 0; i < paths.length; i++) {
                Logger.log("loadEntitiesToLoadList : " + paths[i]);
                if (MapFileLoader.exists(paths[i])) {
                    Logger.logLevel("Loading..." + paths[i], (short) 64);
                    reader = new StringFileReader(paths[i]);
                } else {
                    Logger.logLevel("Loading..." + paths[i].replace(".map", ".bin"), (short) 64);
                    reader = new BinaryFileReader(paths[i].replace(".map", ".bin"));
                }

                while ((dataLine = reader.readLine()) != null) {
                    dataLine = dataLine.trim();
                    if (dataLine.equals("")) {
                        continue;
                    }
                    if (dataLine.equals("=====###=====")) {
                        int j = 0;
                        String[] entitySections = new String[100];
                        String data_2;
                        while (!(data_2 = reader.readLine()).trim().equals("=====***=====")) {

                            entitySections[j++] = data_2;
                        }

                        String[] entityData = new String[j];
                        System.arraycopy(entitySections, 0, entityData, 0, j);
                        PropertyMap map = GeometryUtils.parseKeyValues(entityData, ":");
                        map.put("mapPath", paths[i]);
                        entityList.add(map);
                        if (isGUIentity[i]) {
                            map.put("isGUIEntity", "true");
                        }

                    }
                }
                Logger.log("closing Reader");
                reader.close();
            }
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            Logger.log("EXCEPTION CAUGHT: " + e.getMessage());
            for (int i = 0; i < stackTrace.length; i++) {
                Logger.log(stackTrace[i] + "");
            }

            if (reader != null) {
                try {
                    Logger.log("closing Reader");
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            GameScene.lastErrorMessage = e.getMessage();
            e.printStackTrace();
        }
        Logger.log("loadEntitiesToLoadList size : " + entityList.size());
        return entityList;
    }

    /**
     * Queues the entity for updates and, once the grid exists, files it in its cells.
     */
    public void addEntity(GameEntity entity) {
        updateList.add(entity);
        if (this.spatialGrid != null) {
            this.spatialGrid.updateEntityCells(entity);
        }
    }

    /**
     * Draws in order: sorted world list, overlay list, collision world, front list from cache,
     * debug layers, then effects. cameraPosition is shifted by the scroll values for the duration
     * of the pass and shifted back at its end.
     */
    public void paintEntities(PolygonSpriteBatch batch) {
        //change the offsets before rendering
        this.cameraPosition.x += this.scrollX;
        this.cameraPosition.y += this.scrollY;

        if (Logger.debugMode) {
            Logger2.showText("total entities", "" + this.updateList.size());
            if (this.sceneId == 101) {
                if (LevelManager.getCurrentLevel() != null) {
                    Logger2.showValue("map ", LevelManager.getCurrentLevel().getName());
                }
            }
        }
        this.totalPaintCount = this.paintList.size() + this.overlayPaintList.size();
        for (int i = 0; i < this.paintList.size(); i++) {
            GameEntity l = (GameEntity) this.paintList.get(i);
            if (!l.shouldRemove()) {
                l.paintEntity(batch, this.cameraPosition);
                if (Logger.debugMode && !Debug.skipUpdates) {
                    l.entityPaintDebug(batch, this.cameraPosition);
                }
                if (Logger.debugMode && Logger.showProperties) {
                    float x = l.position.x - this.cameraPosition.x;
                    float yPos = l.position.y - this.cameraPosition.y - 100;
                    EntryIterator it = l.entityProperiesDebug.values();
                    while (it.moveNext()) {
                        Bitmap.drawTextScaled(batch, (String) it.current(), x, yPos, 0.9f);
                        yPos -= 25;
                    }
                }
                if (Logger.showNames) {
                    String name = l.name;
                    if (name != null && l.position != null) {
                        Bitmap.drawTextAt(batch, name, l.position.x, l.position.y, this.cameraPosition);
                    }
                }

            }
        }
        for (int i = 0; i < this.overlayPaintList.size(); i++) {
            GameEntity l = (GameEntity) this.overlayPaintList.get(i);
            if (!l.shouldRemove()) {
                l.paintEntity(batch, this.cameraPosition);

                if (Logger.debugMode && !Debug.skipUpdates) {
                    l.entityPaintDebug(batch, this.cameraPosition);
                }
                if (Logger.debugMode && Logger.showProperties) {
                    float x = l.position.x - this.cameraPosition.x;
                    float yPos = l.position.y - this.cameraPosition.y - 100;
                    EntryIterator it = l.entityProperiesDebug.values();
                    while (it.moveNext()) {
                        Bitmap.drawTextScaled(batch, (String) it.current(), x, yPos, 0.9f);
                        yPos -= 25;
                    }
                }

                if (Logger.showNames) {
                    String name = l.name;
                    if (name != null && l.position != null) {
                        Bitmap.drawTextAt(batch, name, l.position.x, l.position.y, this.cameraPosition);
                    }
                }
            }
        }

        CollisionWorld.getInstance().paint(batch);

        for (int i = 0; i < this.frontPaintList.size(); i++) {
            GameEntity l = (GameEntity) this.frontPaintList.get(i);
            if (!l.shouldRemove()) {
                l.paintFromCache(batch, this.cameraPosition);
                if (Logger.debugMode && !Debug.skipUpdates) {
                    l.entityPaintDebug(batch, this.cameraPosition);
                }
            }
        }
        if (Logger.debugMode) {
            CinematicManager.paintDebug(batch, this.cameraPosition);
            CinematicManager.paintDebugInfo(batch, this.cameraPosition);
        }
        if (Logger.debugMode && !Debug.skipUpdates) {
            GameScene.activeRect.paint(batch, "paintRect", this.cameraPosition, 0, 255, 0, 255, Camera2.rectColor);
        }
        if (Logger.showGrid) {
            this.spatialGrid.paint(batch, this.cameraPosition);
        }
        if (Logger.showColliders) {
            paintDebugColliders(batch);
        }
        this.effectManager.paint(batch, this.cameraPosition);

        //Get Original Offsets of the camera
        this.cameraPosition.x -= this.scrollX;
        this.cameraPosition.y -= this.scrollY;
    }

    /**
     * Moves GUI-flagged entities out of paintList into a freshly cleared guiEntities; i is stepped
     * back after each removal to stay in place.
     */
    public void removeStaleEntities() {
        this.guiEntities.clear();
        for (int i = 0; i < this.paintList.size(); i++) {
            GameEntity e = (GameEntity) this.paintList.get(i);
            if (e.isGUIEntity) {
                this.guiEntities.add(e);
                this.paintList.remove(e);
                i--;  // Decrement i as the list size has reduced
            }
        }
    }

    /**
     * Draws the same sorted paintList entities with the 3D batch.
     */
    public void paint3D(ModelBatch modelBatch) {


        for (int i = 0; i < this.paintList.size(); i++) {
            GameEntity l = (GameEntity) this.paintList.get(i);
            l.paint3D(modelBatch, this.cameraPosition);
        }
    }

    /**
     * Same refresh updateScene performs after an update: new bounds, then new grid cells when the
     * entity has a game object.
     */
    public void refreshEntityBounds(GameEntity entity) {
        entity.updateObjectBounds();

        if (entity.gameObject != null) {
            this.spatialGrid.updateEntityCells(entity);
        }
    }

    // Draw colliders and navigation nodes
    public void paintDebugColliders(PolygonSpriteBatch batch) {
        // Colliders and nav nodes are drawn with the scene's camera offset.
        for (int j = 0, colliderCount = this.colliderList.size(); j < colliderCount; j++) {
            ((PolygonCollider) this.colliderList.get(j)).paintDebug(batch, this.cameraPosition);
        }
        for (int j = 0; j < GameScene.getInstance().navNodes.size(); j++) {
            NavNode node = (NavNode) GameScene.getInstance().navNodes.get(j);
            node.draw(batch, this.cameraPosition);
        }
    }

    /**
     * Stores the name rather than the entity, so resetEntities resets whatever entity holds that
     * name at reset time.
     */
    public void addResettable(GameEntity entity) {
        this.resettableGroup.add(entity.name);
    }

    /**
     * Draws every collider's polygon with the caller's camera position and replay player.
     */
    public void paintPolygons(PolygonSpriteBatch batch, ReplayPlayer replayPlayer, Vector22 cameraPos) {
        for (int j = 0, colliderCount = this.colliderList.size(); j < colliderCount; j++) {
            ((PolygonCollider) this.colliderList.get(j)).paintPolygon(batch, replayPlayer, cameraPos);
        }
    }

    /**
     * Overlay counterpart of addToActiveList, guarded by lastUpdatedFrameGlobal.
     */
    public final void addToPaintList(GameEntity entity) {
        if (this.lastUpdatedFrameGlobal[entity.UID % this.lastUpdatedFrameGlobal.length] == -1) {
            this.overlayPaintList.add(entity);
            this.lastUpdatedFrameGlobal[entity.UID % this.lastUpdatedFrameGlobal.length] = entity.UID;
            if (Logger.debugMode) {
                Logger2.onEntityPainted(entity);
            }

        }
    }

    // Paints the GUI entities unless a popup is showing, then empties the list
    public void paintGui(PolygonSpriteBatch batch, Vector22 offset) {
        // While a popup is active the GUI entities are not drawn; their
        // ignoreGUIListFlagAfterAdding flag is cleared and the list emptied all the same.
        if (this.guiEntities == null) {
            return;
        }
        GameScreen popup = GameplayView.activePopup;
        if (popup != null) {
            for (int i = 0; i < this.guiEntities.size(); i++) {
                ((GameEntity) this.guiEntities.get(i)).ignoreGUIListFlagAfterAdding = false;
            }
            clearGuiList();
            return;
        }
        for (int i = 0; i < this.guiEntities.size(); i++) {
            ((GameEntity) this.guiEntities.get(i)).paint(batch, offset);
        }
        clearGuiList();
    }

    /**
     * GameGDX's render pass 4 ("scene layers", after the GUI, camera matrix), handed the seconds
     * the scene has run. Nothing in the tree puts a layer in this pass: the world, overlay and
     * front lists, the collision world and the effects are drawn by paintEntities (pass 1), the 3D
     * models by paint3D (pass 3) and the GUI entities by paintGui (pass 2), so this draws nothing.
     */
    public void renderLayers(PolygonSpriteBatch batch, float time) {
    }

    /** PolygonCollider.moveBy's notice of its move (by delta): applied with the frame's other moves in updateScene. */
    public void onColliderMoved(PolygonCollider poly, Vector22 delta) {
        registerPolyPosition(poly, delta);
    }

    /*==* PolygonCollider registers its current position *==*/
    public void registerPolyPosition(PolygonCollider poly, Vector22 position) {
        // Only the last registration for a collider in a frame is kept; updateScene applies it
        // after entity updates.
        this.collisionOffsets.put(poly, position);
    }

    /**
     * The batch is not used; only the static counters are reset.
     */
    public void resetFrameState(PolygonSpriteBatch batch) {
        GameScene.resetCounters();
    }

    /**
     * Tells every entity in updateList, every decoration and every wave that loading is complete.
     * Failures in updateList entities are swallowed (printed in debug mode); decorations and waves
     * are not guarded. Scene 101 spawns the draw-order markers only while none exist.
     */
    public void notifyAllCreated() {
        for (int i = 0; i < this.updateList.size(); i++) {
            try {
                ((GameEntity) this.updateList.get(i)).createdAllObjects();
            } catch (Exception e) {
                if (Logger.debugMode) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < this.decorEntities.size(); i++) {
            ((GameEntity) this.decorEntities.get(i)).createdAllObjects();
        }

        EntryIterator i = GameScene.dataEntityMap.keys();
        while (i.moveNext()) {
            String key = (String) i.current();
            ((Wave) GameScene.dataEntityMap.get(key)).createdAllObjects();
        }

        DecoPolygon.onAllCreated();
        if (updateList.size() != 0 && sceneId == 101 && DrawOrderMarker.instances.size() == 0) {
            spawnStartPoints();
        }


    }

    /**
     * Supplied bitmaps are cached by file name without ".png": "ui/icons/star.png" becomes "star".
     */
    public final void loadBitmapsAndEntities(ObjectList elements, Bitmap[] bitmaps, String mapName, String folderName, EntityCreator eventCreator) {
        //Load the supplied bitmaps first
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                Bitmap b = bitmaps[i];
                String path = b.path;
                String key = path.substring(path.lastIndexOf("/") + 1).replace(".png", "");
                this.bitmapCache.put(key, b);
            }
        }

        this.mapName = mapName.replace(".", "");
        this.levelFolder = folderName;
        this.createEntitiesFromList(eventCreator, elements);
        // The grid is built only after every entry exists, because the linking steps in
        // buildSpatialGrid look across all loaded objects.
        this.buildSpatialGrid();


        // The effect manager exists only after every entity has been created. addText and
        // setMessageFont cannot be used during entity creation.
        this.effectManager = new EffectManager();

    }

    public void clearGuiList() {
        this.guiEntities.clear();
    }

    /**
     * Sorts the entities according to their drawOrder using Quick Sort logic
     *
     * @param elementList list to Sort
     */
    public void quickSortByDrawOrder(int QSLow, int QSHigh, ObjectList elementList) {
        GameEntity pivot = (GameEntity) elementList.get((QSHigh - QSLow) / 2 + QSLow);
        int QSl = QSLow;
        int QSh = QSHigh;
        while (QSl <= QSh) {
            while (((GameEntity) elementList.get(QSl)).drawOrder < pivot.drawOrder)
                QSl++;
            while (((GameEntity) elementList.get(QSh)).drawOrder > pivot.drawOrder)
                QSh--;
            if (QSl <= QSh) {
                this.swapEntries(QSl, QSh, elementList);
                QSl++;
                QSh--;
            }
        }
        if (QSLow < QSh)
            quickSortByDrawOrder(QSLow, QSh, elementList);
        if (QSl < QSHigh)
            quickSortByDrawOrder(QSl, QSHigh, elementList);
    }

    /**
     * Adds two DrawOrderMarker entities at the player's position with depths one below and one
     * above the player's drawOrder; one MapObjectData is reused and only its position array is
     * replaced between them.
     */
    public final void spawnStartPoints() {
        //Places a marker just behind and one just in front of the player
        MapObjectData objectData = new MapObjectData();
        objectData.rotation = new float[3];
        objectData.scale = new float[]{1, 1, 1}; //Scale of the object
        objectData.tintColor = new float[]{255, 255, 255, 255};
        objectData.attributes = new PropertyMap();
        objectData.position = new float[]{GameplayView.levelWorld.getPlayer().position.x, GameplayView.levelWorld.getPlayer().position.y, GameplayView.levelWorld.getPlayer().drawOrder - 1};
        DrawOrderMarker startPoint = new DrawOrderMarker(objectData);
        GameScene.getInstance().updateList.add(startPoint);
        objectData.position = new float[]{GameplayView.levelWorld.getPlayer().position.x, GameplayView.levelWorld.getPlayer().position.y, GameplayView.levelWorld.getPlayer().drawOrder + 1};
        startPoint = new DrawOrderMarker(objectData);
        GameScene.getInstance().updateList.add(startPoint);
    }

    /**
     * Method to get or create a cached font (MapObjectData's "font" entry)
     */
    public BitmapFont loadCachedResource(String animFile, String basePath) {
        // Returns the cached font or loads it from the level folder; on failure the message goes
        // to lastErrorMessage and null is returned.
        BitmapFont poly = null;
        try {
            poly = ((BitmapFont) this.animationCache.get(animFile));
            if (poly == null) {
                poly = new BitmapFont(basePath.substring(0, basePath.lastIndexOf('/')) + "/" + this.levelFolder + "/" + animFile);
                this.animationCache.put(animFile, poly);
                return poly;
            }
        } catch (Exception ex) {
            Logger.log("================= exception message: " + ex.getMessage());
            GameScene.lastErrorMessage = ex.getMessage();
        }
        return poly;
    }

    /**
     * Loads the animation into the spine cache and returns a ParallaxSprite that is in no list or
     * map; the caller must register it.
     */
    public GameEntity createDecorationEntity(PropertyMap propertyMap) {
        MapObjectData objectData = new MapObjectData();
        objectData.initImage(this, propertyMap);

        SpineAnimationData anim = this.resolveTextureResource(objectData.animationFile, objectData.mapPath);

        ParallaxSprite entity = new ParallaxSprite(objectData);

        return entity;
    }

    public SpineAnimationData resolveTextureResource(String animFile, String basePath) {
        String animPath = animFile;
        if (animFile.startsWith("/")) {
            animPath = animFile.substring(1, animFile.length() - 1);
        }

        if (animPath.endsWith("/")) {
            animPath.substring(0, animPath.length() - 2);
        }

        try {
            // The cache key is animFile as given, and loading failures print and return null.
            SpineAnimationData spineAnimationData = ((SpineAnimationData) this.spineDataCache.get(animFile));
            if (spineAnimationData == null) {
                SpineAnimationData loaded = this.loadSpineFromPath(new SpineAnimationData(), animFile, basePath);
                this.spineDataCache.put(animFile, loaded);
                loaded.setName(animFile);
                return loaded;
            }
            return spineAnimationData;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Parses position, bounds, vertices and edges ("(x,y),(x,y)" split on "),(") and the "k=v;k=v"
     * attributes, then builds and registers the collider.
     */
    public final PolygonCollider createCollider(PropertyMap propertyMap) {
        String name = (String) propertyMap.get("name");
        float[] position = GeometryUtils.parseFloats((String) propertyMap.get("position"));
        float[] bounds = GeometryUtils.parseFloats((String) propertyMap.get("bounds"));
        float[][] vertices = GeometryUtils.parseFloatPairs(GeometryUtils.split((String) propertyMap.get("vertices"), "),("));
        float[][] edges = GeometryUtils.parseFloatPairs(GeometryUtils.split((String) propertyMap.get("edges"), "),("));
        PropertyMap attributes = GeometryUtils.parseKeyValues(GeometryUtils.split((String) propertyMap.get("attributes"), ";"), "=");

        return this.createPolyGameObject(name, position, bounds, vertices, edges, attributes);

    }

    /**
     * Resolves the PNG path under the level folder, remapped through Bitmap.pathMap when listed.
     * If neither an atlas region nor a file exists there, ".mapName" is appended to the name and
     * wrap mode 1 is used instead of 2; the cache key drops that suffix so lookups by the plain
     * name hit. Failures are logged and give null.
     */
    public Bitmap loadBitmapResource(String animFile, String basePath) {
        Bitmap c = null;
        String crossAssetPath;
        if (basePath != null) {
            if (Bitmap.pathMap.containsKey(basePath.substring(0, basePath.lastIndexOf('/')) + "/" + this.levelFolder + "/" + animFile + ".png")) {
                crossAssetPath = (String) Bitmap.pathMap.get(basePath.substring(0, basePath.lastIndexOf('/')) + "/" + this.levelFolder + "/" + animFile + ".png");
            } else {
                crossAssetPath = basePath.substring(0, basePath.lastIndexOf('/')) + "/" + this.levelFolder + "/" + animFile + ".png";
            }
        } else {
            crossAssetPath = "";
        }
        try {
            c = ((Bitmap) this.bitmapCache.get(animFile));
            if (c == null) {
                boolean se = false;
                if (!Bitmap.hasRegion(crossAssetPath) && !MapFileLoader.exists(crossAssetPath)) {
                    se = true;
                    animFile = animFile + "." + this.mapName;
                }
                c = new Bitmap(basePath.substring(0, basePath.lastIndexOf('/')) + "/" + this.levelFolder + "/" + animFile);
                if (se) {
                    c.setWrapMode(1, 1);
                } else {
                    c.setWrapMode(2, 2);
                }
                this.bitmapCache.put(animFile.replace("." + this.mapName, ""), c);
                return c;
            }
        } catch (Exception ex) {
            Logger.log("================= exception message: " + ex.getMessage());
            ex.printStackTrace();
            GameScene.lastErrorMessage = ex.getMessage();
        }
        return c;
    }

    /**
     * Bounds are position plus the four values as offsets: position (100, 200) with (-10, -20, 30,
     * 40) gives left 90, top 180, right 130, bottom 240. Colliders failing the 15-crossing check
     * are logged and flagged tooManySides, but still added.
     */
    public final PolygonCollider createPolyGameObject(String name, float[] position, float[] maximum, float[][] vertices, float[][] edges, PropertyMap attributes) {
        //Cleanup the vertices

        vertices = GeometryUtils.orderVerticesByEdges(vertices, edges);
        //Re-define the bounds
        float left = position[0] + maximum[0];
        float right = position[0] + maximum[2];
        float top = position[1] + maximum[1];
        float bottom = position[1] + maximum[3];
        //Create the GameObject
        PolygonCollider col = new PolygonCollider(name, position, vertices, left, right, top, bottom, attributes);

        //Check if the polygon is good for collision detections
        if (!GeometryUtils.hasFewCrossings(col, 15)) {
            Logger.log("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }
        col.tooManySides = !GeometryUtils.hasFewCrossings(col, 15);
        this.colliderList.add(col);

        return col;
    }

    /**
     * Sends external event 619 with the shared empty entity to every custom bullet in the
     * collision world.
     */
    public void notifyExternalEvents() {
        //Event to the custom objects
        ObjectList customBullets = CollisionWorld.getInstance().getBullets();
        for (int i = 0; i < customBullets.size(); i++) {
            ((CustomBullet) customBullets.get(i)).onExternalEvent(619, EmptyEntity.instance());
        }
    }

    /**
     * Returns null when LowEndConfig caches the animation's file name (without "_skeleton"),
     * builds timeline FX separately, and otherwise makes a moving entity that sits in both
     * updateList and decorEntities or a static one placed by scene id. The entity is registered in
     * entityMap by name.
     */
    public GameEntity createDecorationAnimation(PropertyMap propertyMap, boolean addToCache) {
        MapObjectData mapObjectData = new MapObjectData();
        mapObjectData.initAnimation(this, propertyMap);
        String animName = mapObjectData.animationFile;

        if (LowEndConfig.isCached(animName.substring(animName.lastIndexOf("/") + 1).replace("_skeleton", ""))) {
            return null;
        }

        //check if the fx is being added in the animation

        if (mapObjectData.attributes.get("isTimelineFX") != null) {
            return createTimelineFx(mapObjectData);
        }


        String entityName = (String) propertyMap.get("name");

        Logger.log("createDecorationAnimation: " + entityName);
        //Create a new AnimationEntity
        SpineAnimationData spineAnimationData = this.resolveTextureResource(mapObjectData.animationFile, mapObjectData.mapPath);
        AnimatedEntity entity;
        String subType = (String) mapObjectData.attributes.getOrDefault("subType", "---");
        if (subType.toLowerCase().equals("moving")) {
            entity = new PathRotatingEntity(spineAnimationData, mapObjectData);
            this.updateList.add(entity);
            this.decorEntities.add(entity);
        } else {
            entity = new AnimatedEntity(spineAnimationData, mapObjectData);
            if (sceneId == 101) {
                this.decorEntities.add(entity);
            } else {
                this.updateList.add(entity);
            }
        }
        //Add it to the entity map
        GameScene.entityMap.put(entityName, entity);

        //Return the created object
        return entity;
    }

    /**
     * Takes the entity out of the entity map of each of its cells; out-of-range cell ids are
     * logged and skipped. cellID must not be null.
     */
    public void removeFromGrid(GameEntity entity) {

        //Loop through the entity's cells
        for (int i = 0; i < entity.cellID.length; i++) {
            try {
                GridCell cell = this.spatialGrid.getCell(entity.cellID[i]);
                //If the entity is in this cell remove it
                cell.getEntities().remove(entity.UIDInteger);
            } catch (IndexOutOfBoundsException ex) {
                Logger.logLevel("IndexOutOfBoundsException Caught : Removing " + entity.name + " from " + entity.cellID[i], (short) 4);
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method creates the decoration image
     */
    public ParallaxSprite createDecorationImage(PropertyMap propertyMap) {
        // Scene 101 loads images with default packing, and resetPacking restores it after a
        // successful build.
        if (sceneId == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        String entityName = (String) propertyMap.get("name");
        MapObjectData mapObjectData = new MapObjectData();
        mapObjectData.initImage(this, propertyMap);

        if (this.lowEndMode && mapObjectData.mapPath.contains("LevelSelectScreen") && entityName.contains("cloud")) {
            return null;
        }

        // Hidden images are dropped, as are images with depth 18 or more once prefilterDone is
        // set.
        if (mapObjectData.hidden || (prefilterDone && (mapObjectData.position[2] >= 18))) {
            return null;
        }
        // showWhen requires the Prefs key to be present and hideWhen requires it to be absent;
        // either failing drops the image.
        if (mapObjectData.attributes.containsKey("showWhen")) {
            String property = (String) mapObjectData.attributes.get("showWhen");
            if (Prefs.get(property, null) == null) {
                Logger.log(entityName + " not initializing because storage doesn't have the key " + property);
                return null;
            }
        }

        if (mapObjectData.attributes.containsKey("hideWhen")) {
            String property = (String) mapObjectData.attributes.get("hideWhen");
            if (Prefs.get(property, null) != null) {
                Logger.log(entityName + " not initializing because storage have the key " + property);
                return null;
            }
        }

        ParallaxSprite image = this.createCustomEntity(mapObjectData);
        if (image == null) {
            image = new ParallaxSprite(mapObjectData);
        }
        //Add it to the entity map
        GameScene.entityMap.put(entityName, image);
        // Scene 101 and non-panel level-select images are grid-painted decorations; the rest join
        // updateList.
        if (this.sceneId == 101 || (mapObjectData.mapPath.contains("LevelSelectScreen") && !entityName.contains("panel"))) {
            this.decorEntities.add(image);
        } else {
            this.updateList.add(image);
        }
        Bitmap.resetPacking();
        return image;
    }

    /**
     * For an entity that needs new cells or is being removed, clears it from each cell's enemy,
     * entity, game-object and (for ID 309) path-collider maps. An out-of-range cell marks the
     * entity for removal (the comment below gives the exception) and ends the loop, so later cells
     * are left as they were.
     */
    public void updateGridCells(GameEntity entity) {
        if (entity.cellID != null) {
            for (int pos = 0; pos < entity.cellID.length; pos++) {
                if (!entity.shouldUpdateGridCell() && !entity.shouldRemove()) {
                    continue;
                }
                if (entity.isGlobalEntity) {
                    globalEntityUpdates++;
                }

                int cell = entity.cellID[pos];
                if (cell < 0 || cell > this.spatialGrid.cells.length - 1) {
                    //Out of the grid: remove the entity unless it is the player
                    if (entity.ID != 100) {
                        entity.setRemove(true);
                    }
                    return;
                }
                if (entity.ID == 309) {
                    spatialGrid.getCell(cell).getPathColliders().remove(entity.UIDInteger);
                }
                if (entity.isEnemy) {
                    this.spatialGrid.getCell(entity.cellID[pos]).getEnemies().remove(entity);
                }
                if (entity.gameObject != null) {
                    this.spatialGrid.getCell(entity.cellID[pos]).getEntities().remove(entity.UIDInteger);
                    this.spatialGrid.getCell(entity.cellID[pos]).getGameObjects().remove(entity.UIDInteger);
                }
            }
        }
    }

    //Create a polygon
    public DecoPolygon createDecorationPolygon(PropertyMap propertyMap) {
        if (sceneId == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }

        String entityName = (String) propertyMap.get("name");

        MapObjectData mapObjectData = new MapObjectData();
        mapObjectData.initPolygon(this, propertyMap);
        DecoPolygon entity = new DecoPolygon(mapObjectData);
        PropertyMap m = mapObjectData.attributes;
        String subType = null;
        if (m != null) {
            subType = (String) m.get("subType");
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                this.updateList.add(entity);
                return entity;
            }
        }
        //Add it to the entity map
        GameScene.entityMap.put(entityName, entity);
        this.decorEntities.add(entity);
        Bitmap.resetPacking();
        return entity;
    }

    /** resetEntities under the name the upgrade screen uses (twin ViewUpgradesBeatEmUp calls PolygonMap.resetEntities). */
    public void resetScene() {
        resetEntities();
    }

    /**
     * Resets each named entity that still exists in entityMap, logging missing names, then every
     * switch, then notifies custom bullets.
     */
    public void resetEntities() {
        EntryIterator it = this.resettableGroup.iterator();
        while (it.moveNext()) {
            GameEntity entity = (GameEntity) GameScene.entityMap.get((String) it.current());
            if (entity == null) {
                ErrorLog.error("Entity " + (String) it.current() + " is Null");
                continue;
            }
            entity.reset();
        }
        EntryIterator swit = this.switchGroup.iterator();
        while (swit.moveNext()) {
            ((Switch_v2) swit.current()).reset();
        }
        notifyExternalEvents();
    }

    /**
     * Scene 101 keeps text as a grid-painted decoration; other scenes update it every frame.
     */
    public final TextLabelEntity createDecorationText(PropertyMap propertyMap) {
        MapObjectData mapObjectData = new MapObjectData();
        mapObjectData.initImage(this, propertyMap);

        String entityName = mapObjectData.name;

        //Create a new Text Entity
        TextLabelEntity entity = new TextLabelEntity(mapObjectData);
        if (this.sceneId != 101) {
            this.updateList.add(entity);
        } else {
            this.decorEntities.add(entity);
        }
        //Add it to the entity map
        GameScene.entityMap.put(entityName, entity);

        return entity;
    }

    /**
     * Sets every nav node's timer back to 0.
     */
    public void resetCoolDowns() {
        for (int i = 0; i < this.navNodes.size(); i++) {
            ((NavNode) this.navNodes.get(i)).timer = 0;
        }
    }

    /**
     * Moving FX go into both updateList and decorEntities; others are placed by scene id as for
     * animations. Every FX is registered in entityMap by name.
     */
    public GameEntity createTimelineFx(MapObjectData objectData) {
        String entityName = objectData.name;
        app.entity.SpineEntity entity;
        Logger.log("createDecorationTimelineFX: " + entityName);

        String subType = (String) objectData.attributes.getOrDefault("subType", "---");
        if (subType.toLowerCase().equals("moving")) {
            entity = new ParentWaveSpineEntity(objectData);
            this.updateList.add(entity);
            this.decorEntities.add(entity);
        } else {
            entity = new app.entity.SpineEntity(objectData);
            if (this.sceneId == 101) {
                this.decorEntities.add(entity);
            } else {
                this.updateList.add(entity);
            }
        }
        //Add it to the entity map

        GameScene.entityMap.put(entityName, entity);
        //Return the created object
        return entity;
    }

    /**
     * Tries createEnemySkin first and falls back to a plain SkeletonEnemy; the entity is returned
     * without joining any list.
     */
    public GameEntity createEnemyAnimation(PropertyMap propertyMap) {
        Logger.log("createEnemyCustomAnimation: " + (String) propertyMap.get("name"));

        MapObjectData mapObjectData = new MapObjectData();
        mapObjectData.initAnimation(this, propertyMap);
        SkeletonEnemy entity = null;
        String subType = null;
        SpineAnimationData spineAnimationData = this.resolveTextureResource(mapObjectData.animationFile, mapObjectData.mapPath);

        entity = this.createEnemySkin(spineAnimationData, mapObjectData);

        subType = (String) mapObjectData.attributes.getOrDefault("subType", "---");
        subType.toLowerCase();

        if (entity == null) {
            entity = new SkeletonEnemy(spineAnimationData, mapObjectData);
        }

        //Return the created object
        return entity;
    }

    public void enableLowEndMode() {
        this.lowEndMode = true;
    }

    /**
     * Tries createPlayerSkin first and falls back to a plain SpineEnemy; the entity is returned
     * without joining any list.
     */
    public GameEntity createEnemyPoseAnimation(PropertyMap propertyMap) {
        Logger.log("createEnemyCustomAnimation: " + (String) propertyMap.get("name"));

        MapObjectData mapObjectData = new MapObjectData();
        mapObjectData.initAnimation(this, propertyMap);
        EnemyBase entity = null;
        String subType = null;
        SpineAnimationData spineAnimationData = this.resolveTextureResource(mapObjectData.animationFile, mapObjectData.mapPath);

        entity = this.createPlayerSkin(spineAnimationData, mapObjectData);

        subType = (String) mapObjectData.attributes.getOrDefault("subType", "---");
        subType.toLowerCase();

        if (entity == null) {
            entity = new SpineEnemy(spineAnimationData, mapObjectData);
        }

        //Return the created object
        return entity;
    }

    /** The map's "breakableObject" entry (twin PolygonMap.createBreakableObject). */
    public GameEntity createBreakableObject(PropertyMap propertyMap) {
        // The object is returned without joining any list or map; the caller registers it.
        MapObjectData mapObjectData = new MapObjectData();
        mapObjectData.init(this, propertyMap);
        SpineAnimationData spineAnimationData = this.resolveTextureResource(mapObjectData.animationFile, mapObjectData.mapPath);
        return new app.booster.BreakableEnemy(spineAnimationData, mapObjectData);
    }

    /** The map's "Platform" entry (twin PolygonMap.createPlatformObject). */
    public GameEntity createPlatform(PropertyMap propertyMap) {
        // The object is returned without joining any list or map; the caller registers it.
        MapObjectData mapObjectData = new MapObjectData();
        mapObjectData.init(this, propertyMap);
        SpineAnimationData spineAnimationData = this.resolveTextureResource(mapObjectData.animationFile, mapObjectData.mapPath);
        return new app.booster.PlatformObject(spineAnimationData, mapObjectData);
    }

    /**
     * effectManager exists only after loadBitmapsAndEntities, so this must not be called during
     * entity creation.
     */
    public void setMessageFont(BitmapFont font) {
        this.effectManager.setFontOrDefault(font);
    }

}
