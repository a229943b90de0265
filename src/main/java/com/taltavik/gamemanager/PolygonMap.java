/*
 * Loads a level from one or more map files into entity lists and name dictionaries, builds a
 * spatial grid over the map bounds, and each frame picks which entities to update and draw.
 * loadMap reads the entity blocks through loadEntityList, and populate creates every entity
 * through createEntity, with MAPINFO handled first. setupGrid then links the loaded paths, polys
 * and waves and registers static entities, game objects and collision polys in grid cells.
 * updateFrame fills frontEntities and globalEntities for paint, paint3D and paintGui, and stores
 * the cell-id arrays that the enemy, target and collision-poly queries read. The static
 * dictionaries, camera rects and ourInstance are shared state that disposeStatic releases and
 * clearStatic only drops.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.core.StageConfig;
import app.recording.ReplayPlayer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import app.entity.AnimatedEntity;
import app.entity.PathRotatingEntity;
import app.entity.ParallaxSprite;
import app.entity.DecoPolygon;
import app.entity.TextLabelEntity;
import app.entity.SpineEntity;
import app.entity.ParentWaveSpineEntity;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.XpTracker;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.SpawnPoint;
import com.taltavik.newgameproject.beatemup.BreakableObject;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.PathFindingNode;
import com.taltavik.newgameproject.beatemup.PlatformGameObject;
import app.water.WaterSurface;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import app.storage.Storage;
import com.taltavik.platform.StringFileReader;

import java.util.Collections;
import java.util.Set;

/**
 * Static fields hold what other classes reach without an instance: name dictionaries, camera rects
 * and per-frame cell ids. initCollections replaces the dictionaries and rects on every load, so
 * only the data of the most recently loaded map stays reachable through them.
 */
public class PolygonMap implements MapResources {
    /**
     * Name-to-entity dictionary created in initCollections and filled by the decoration and light
     * factories under the map name of each block. resetEntities looks entities up here by the
     * names stored in resetNames.
     */
    public static DictionaryKeyValue entitiesByName;
    /**
     * This class never fills this dictionary. disposeStatic disposes each spawner's animation,
     * nulls it, and then drops the whole dictionary.
     */
    public static DictionaryKeyValue bulletSpawners;
    /**
     * Keys are strings, because createAllObjects casts each key to String. setupGrid passes the
     * dictionary to WaveManager.linkWaves, and createAllObjects calls createdAllObjects on every
     * wave.
     */
    public static DictionaryKeyValue waves;
    public static DictionaryKeyValue gameObjectsByName;
    public static DictionaryKeyValue objectsByName;
    /**
     * The five camera rects are created in initCollections and rebuilt from the camera at the
     * start of every updateFrame. cameraBounds gates entity updates and the update-cell pass.
     * activeBounds gates painting and the position tests in the target queries.
     */
    public static Rect cameraBounds;
    public static Rect outerCameraBounds;
    public static Rect innerCameraBounds;
    public static Rect zoomBounds;
    public static Rect activeBounds;
    public static String lastErrorMessage;
    /**
     * Refilled each frame by updateFrame. visibleCellIds comes from grid.getCellIds() with no
     * scale, updateCellIds uses the cameraBounds scale and paintCellIds uses the activeBounds
     * scale. The enemy queries read visibleCellIds and the target queries read updateCellIds, so
     * they see the cells of the latest updateFrame.
     */
    public static int[] visibleCellIds;
    public static int[] updateCellIds;
    public static int[] paintCellIds;
    public static Vector22 originPoint;
    public static PolygonMap ourInstance;
    /**
     * None of these counters is incremented in this class. resetCounters zeroes them at the end of
     * loadMap and again in onBatchEnd.
     */
    public static int pendingCount;
    public static int updatedCount;
    public static float timeAccumulator;
    public static int lastCount;
    public static int spawnCount;
    public static int removedCount;
    public Grid grid;
    public MessageQueue messageQueue;
    /**
     * Set from the first argument of loadMap. Value 101 routes several decoration types into
     * mainEntities and makes updateFrame update particles instead of splitting out GUI entities.
     * Value 102 skips atlas preloading and loading-progress updates.
     */
    public int mapType;
    public int activeCount;
    /**
     * paintCount is the size of frontEntities after updateFrame sorts it. paintedThisFrame is set
     * in paint to frontEntities plus globalEntities.
     */
    public int paintCount;
    public int paintedThisFrame;
    /**
     * Holds 10000 slots indexed by UID % 10000. A slot holds the UID of the entity already queued
     * in frontEntities this frame, or -1 when the slot is free, so addToRenderList adds each
     * entity at most once per frame. UIDs 5 and 10005 fall in the same slot 5, so once one of them
     * is queued the other is not added that frame.
     */
    public int[] entityFrameIds;
    public Set set;
    /**
     * Holds the same slot table as entityFrameIds, used by addGlobalEntity for globalEntities.
     */
    public int[] globalEntityFrameIds;
    public Set updatedThisFrameUIDS;
    /**
     * Stores the collision-poly dictionary of the cell used by the latest getCollisionPoly* or
     * getCollisionPolysInRect call. Each such call overwrites it.
     */
    public DictionaryKeyValue cellPolys;
    public ArrayList spawnedEntities;
    public HashSet resetNames;
    public HashSet switches;
    /**
     * Scratch storage for getRandomTarget, cleared at the start of every call. The dictionary
     * removes duplicate UIDs, and the list keeps them in insertion order so a random index can be
     * drawn.
     */
    public DictionaryKeyValue candidateObjects;
    public ArrayList candidateIds;
    /**
     * loadMap sets this to false. While it is true, createDecorationImage skips every image whose
     * third position value is 18 or more.
     */
    public boolean loadInProgress;
    /**
     * Maps each poly to its target point, queued by setPolyPosition. updateFrame applies the moves
     * after the allEntities pass and before CollisionPoly.updateAll, then clears the dictionary.
     * loadMap creates it, not initCollections.
     */
    public DictionaryKeyValue pendingPolyMoves;
    /**
     * paint adds offsetX and offsetY to cameraPosition at its start and subtracts them at its end,
     * so the shift applies only while drawing.
     */
    public int offsetX;
    public float offsetY;
    /**
     * Set by enableStaticOnly. While it is true, createEntity builds only DECORATIONPOLYGON,
     * COLLIDER and MAPINFO blocks and skips every other type.
     */
    public boolean staticOnly;
    public DictionaryKeyValue namedObjects;
    /**
     * Bitmaps, fonts and skeletons are caches keyed by file name and filled on first request.
     * deallocate disposes every cached entry.
     */
    public DictionaryKeyValue bitmaps;
    public DictionaryKeyValue fonts;
    public DictionaryKeyValue skeletons;
    /**
     * Dynamic entities, which updateFrame walks one by one every frame. mainEntities, by contrast,
     * holds static entities that setupGrid places into grid cells, and those are reached only
     * through the cell passes.
     */
    public LinkedList allEntities;
    /** Drops and effects spawned during play join allEntities through it (see ObjectManager). */
    public ObjectManager entityManager;
    /**
     * Entities that were removed while inside the update range are kept here until deallocate
     * frees them.
     */
    public LinkedList removedEntities;
    /**
     * Every poly made by buildCollisionPoly ends up here. setupGrid adds each one to the grid
     * cells it covers, and paintDebug draws them.
     */
    public ArrayList collisionPolys;
    public ArrayList polyList;
    /**
     * getClosestPathNode, paintDebug and resetPathNodes read this list, but this class never fills
     * it.
     */
    public ArrayList pathNodes;
    public ArrayList auxEntities;
    /**
     * setupGrid refreshes the bounds of each game object and registers it in the grid. updateFrame
     * removes an owner object from this list when its entity is removed.
     */
    public ArrayList gameObjects;
    /**
     * refreshGuiEntities rebuilds this list from frontEntities every frame. paintGui empties it
     * after each draw.
     */
    public ArrayList guiEntities;
    public ArrayList enemies;
    public ArrayList mainEntities;
    /**
     * The paint list, rebuilt by each updateFrame and sorted by drawOrder. paint and paint3D walk
     * it in that order.
     */
    public ArrayList frontEntities;
    public ArrayList globalEntities;
    /**
     * Cleared each frame and drawn by paint through paintFromCache. Nothing in this class adds to
     * it.
     */
    public ArrayList cachedEntities;
    public DictionaryKeyValue pathWays;
    /**
     * loadMapInfo sets it to the top-left corner of the map bounds. It is passed to every paint
     * call, and paint shifts it temporarily by the offsets.
     */
    public Vector22 cameraPosition;
    public Vector22 anchorPoint;
    /**
     * initCollections sets a very large default rect, and a MAPINFO block replaces it. setupGrid
     * sizes the grid from this rect.
     */
    public Rect mapBounds;
    public String[] mapPaths;
    public String mapName;
    public String subFolder;
    /**
     * Maps UID to 1 for entities already updated in the current update-cell pass. An entity listed
     * in several cells is therefore updated once. It is cleared right after that pass.
     */
    public DictionaryKeyValue updatedThisFrame = new DictionaryKeyValue<>();
    /**
     * Replaced by the attributes of the MAPINFO block. createEntities reads levelType,
     * cashMultiplier and xpMultiplier from it.
     */
    public DictionaryKeyValue mapAttributes = new DictionaryKeyValue<>();
    /**
     * Makes a nested deallocate call return at once while a release is in progress.
     */
    public boolean isDisposed = false;
    /**
     * Zeroed before the allEntities pass. updateGridCells adds one for each cell it visits for a
     * global entity that is being detached.
     */
    public int globalUpdateCount = 0;

    /**
     * Replaces the singleton. The previous instance is not deallocated here.
     */
    public static PolygonMap createInstance() {
        return ourInstance = new PolygonMap();
    }

    /**
     * Returns null before createInstance and after either disposeStatic or clearStatic.
     */
    public static PolygonMap getInstance() {
        return ourInstance;
    }

    /**
     * Spawner animations are disposed before the spawner map is dropped. Bitmap.disposeAll runs before
     * entity classes are freed, and the instance is freed last.
     */
    public static void disposeStatic() {
        if (bulletSpawners != null) {
            // Each spawner's animation is disposed, if it exists, and then nulled, before the
            // dictionary is cleared.
            Iterator iterator = bulletSpawners.keys();
            while (iterator.moveNext()) {
                if (((BulletSpawner) bulletSpawners.get(iterator.current())).animation != null) {
                    ((BulletSpawner) bulletSpawners.get(iterator.current())).animation.dispose();
                }
                ((BulletSpawner) bulletSpawners.get(iterator.current())).animation = null;
            }
            bulletSpawners.clear();
        }
        bulletSpawners = null;
        Bitmap.disposeAll();
        if (entitiesByName != null) {
            Iterator iterator2 = entitiesByName.keys();
            while (iterator2.moveNext()) {
                // Null values are skipped. Each other entity frees its class-level data before the
                // dictionary is emptied.
                if (entitiesByName.get(iterator2.current()) != null) {
                    ((GameEntity) entitiesByName.get(iterator2.current()))._deallocateClass();
                }
            }
            entitiesByName.clear();
        }
        entitiesByName = null;
        if (waves != null) {
            Iterator iterator3 = waves.keys();
            while (iterator3.moveNext()) {
                if (waves.get(iterator3.current()) != null) {
                    ((Wave) waves.get(iterator3.current()))._deallocateClass();
                }
            }
            waves.clear();
        }
        waves = null;
        if (gameObjectsByName != null) {
            Iterator iterator4 = gameObjectsByName.keys();
            while (iterator4.moveNext()) {
                if (gameObjectsByName.get(iterator4.current()) != null) {
                    ((CombatEntity) gameObjectsByName.get(iterator4.current()))._deallocateClass();
                }
            }
            gameObjectsByName.clear();
        }
        gameObjectsByName = null;
        if (objectsByName != null) {
            Iterator iterator5 = objectsByName.keys();
            while (iterator5.moveNext()) {
                if (objectsByName.get(iterator5.current()) != null) {
                    ((CombatEntity) objectsByName.get(iterator5.current()))._deallocateClass();
                }
            }
            objectsByName.clear();
        }
        objectsByName = null;
        if (cameraBounds != null) {
            cameraBounds.deallocate();
        }
        cameraBounds = null;
        if (outerCameraBounds != null) {
            outerCameraBounds.deallocate();
        }
        outerCameraBounds = null;
        if (innerCameraBounds != null) {
            innerCameraBounds.deallocate();
        }
        innerCameraBounds = null;
        if (zoomBounds != null) {
            zoomBounds.deallocate();
        }
        zoomBounds = null;
        if (activeBounds != null) {
            activeBounds.deallocate();
        }
        activeBounds = null;
        visibleCellIds = null;
        updateCellIds = null;
        paintCellIds = null;
        if (ourInstance != null) {
            // The instance releases its own caches, entity lists, grid and message queue through
            // deallocate.
            ourInstance.deallocate();
        }
        ourInstance = null;
    }

    /**
     * Drops every static reference without disposing anything, unlike disposeStatic. It leaves
     * bulletSpawners and the counters untouched and recreates originPoint at a fixed point.
     */
    public static void clearStatic() {
        entitiesByName = null;
        waves = null;
        gameObjectsByName = null;
        objectsByName = null;
        cameraBounds = null;
        outerCameraBounds = null;
        innerCameraBounds = null;
        zoomBounds = null;
        activeBounds = null;
        lastErrorMessage = null;
        visibleCellIds = null;
        updateCellIds = null;
        paintCellIds = null;
        originPoint = new Vector22(-2713.0f, -737.0f, 0.0f);
        ourInstance = null;
    }

    public static void resetCounters() {
        pendingCount = 0;
        updatedCount = 0;
        timeAccumulator = 0.0f;
        lastCount = 0;
        spawnCount = 0;
        removedCount = 0;
    }

    /**
     * Dispatches one parsed map block by its type. A null creator still builds decorations,
     * lights, paths, colliders and map info, but then skips game objects, cinematic and camera
     * nodes, and unknown types, because those go only through the creator.
     */
    public final void createEntity(PolygonMapEntityCreator polygonMapEntityCreator, DictionaryKeyValue dictionaryKeyValue) {
        // Every block needs a "type" entry. Trimming and upper-casing makes the match
        // case-insensitive, so " Wave " becomes WAVE.
        String upperCase = ((String) dictionaryKeyValue.get("type")).trim().toUpperCase();
        Debug.print("createEntity:: type:" + upperCase + ", name:" + ((String) dictionaryKeyValue.get("name")));
        // Only the presence of the key is checked, so any value, even an empty one, skips the
        // block.
        if (dictionaryKeyValue.containsKey("lowEndDevice")) {
            return;
        }
        if (this.staticOnly && !upperCase.equals("DECORATIONPOLYGON") && !upperCase.equals("COLLIDER") && !upperCase.equals("MAPINFO")) {
            Debug.print("createEntity::Return type:" + upperCase + ", name:" + ((String) dictionaryKeyValue.get("name")));
            return;
        }
        switch (upperCase) {
            case "CINEMATICNODE":
                if (polygonMapEntityCreator != null) {
                    polygonMapEntityCreator.createCustomObject(this, dictionaryKeyValue, upperCase);
                }
                break;
            case "STATICLIGHT": {
                // createStaticLight puts the light in mainEntities and entitiesByName before
                // create() runs, so the light is registered even if create fails.
                GameEntity staticLight = createStaticLight(dictionaryKeyValue);
                staticLight.create();
                if (polygonMapEntityCreator != null) {
                    polygonMapEntityCreator.onEntityCreatedEvent(this, staticLight);
                }
                break;
            }
            case "SPAWNPOINTPLAYER":
            // Player spawn points, waves, wave managers, spawn points and game objects are all
            // built by the creator.
            case "WAVE":
            case "WAVE_MANAGER":
            case "SPAWNPOINT":
            case "GAMEOBJECT":
                if (polygonMapEntityCreator != null) {
                    polygonMapEntityCreator.createGameObject(this, dictionaryKeyValue);
                }
                break;
            case "DECORATIONPOLYGON": {
                Utility.parseKeyValues(Utility.splitString((String) dictionaryKeyValue.get("attributes"), ";"), "=");
                GameEntity decorationPolygon = createDecorationPolygon(dictionaryKeyValue);
                if (decorationPolygon == null) {
                    return;
                }
                decorationPolygon.create();
                if (polygonMapEntityCreator != null) {
                    polygonMapEntityCreator.onEntityCreatedEvent(this, decorationPolygon);
                }
                break;
            }
            case "DECORATIONTEXT": {
                GameEntity decorationText = createDecorationText(dictionaryKeyValue);
                decorationText.create();
                if (polygonMapEntityCreator != null) {
                    polygonMapEntityCreator.onEntityCreatedEvent(this, decorationText);
                }
                break;
            }
            case "PATH": {
                // The path is stored under its own name. setupGrid links all paths later through
                // PathWay.linkAll, so the order of paths in the file does not matter.
                PathWay pathWay = new PathWay(dictionaryKeyValue);
                this.pathWays.put(pathWay.name, pathWay);
                break;
            }
            case "COLLIDER": {
                // buildCollisionPoly already appends the poly to collisionPolys. The creator only
                // receives an event with the poly and its raw data.
                CollisionPoly collisionPoly = createCollisionPoly(dictionaryKeyValue);
                if (polygonMapEntityCreator != null) {
                    polygonMapEntityCreator.onColliderCreatedEvent(collisionPoly, dictionaryKeyValue);
                }
                break;
            }
            case "DECORATIONANIMATION": {
                GameEntity decorationAnimation = createDecorationAnimation(dictionaryKeyValue, true);
                if (decorationAnimation != null) {
                    decorationAnimation.create();
                    if (polygonMapEntityCreator != null) {
                        polygonMapEntityCreator.onEntityCreatedEvent(this, decorationAnimation);
                    }
                }
                break;
            }
            case "CAMNODE":
                if (polygonMapEntityCreator != null) {
                    polygonMapEntityCreator.createCustomObject(this, dictionaryKeyValue, upperCase);
                }
                break;
            case "CAMRECT":
                if (polygonMapEntityCreator != null) {
                    polygonMapEntityCreator.createCustomObject(this, dictionaryKeyValue, upperCase);
                }
                break;
            case "MAPINFO":
                // Sets mapBounds, the starting camera position and mapAttributes. createEntities
                // calls this before the other blocks.
                loadMapInfo(dictionaryKeyValue);
                break;
            case "DECORATIONIMAGE": {
                GameEntity decorationImage = createDecorationImage(dictionaryKeyValue);
                // A null result means the image was filtered out, for example by its hidden flag
                // or by storage conditions. No event is sent for it.
                if (decorationImage == null) {
                    return;
                }
                decorationImage.create();
                if (polygonMapEntityCreator != null) {
                    polygonMapEntityCreator.onEntityCreatedEvent(this, decorationImage);
                }
                break;
            }
            default:
                // Unknown types are passed on unchanged, already upper-cased, so the creator must
                // match upper-case names.
                if (polygonMapEntityCreator != null) {
                    polygonMapEntityCreator.createCustomObject(this, dictionaryKeyValue, upperCase);
                }
                break;
        }
    }

    public final void setupGrid() {
        // The link calls receive the lists and dictionaries that createEntities filled, so
        // setupGrid must run only after every block is created.
        ParentLinker.initialize(allEntities, entitiesByName, mainEntities, gameObjectsByName);
        PathWay.linkAll(pathWays);
        CollisionPoly.linkAll(collisionPolys);
        CinematicManager.linkAll();
        WaveManager.linkWaves(waves);
        WaveManager.linkSpawnPoints(objectsByName);
        Wave.registerWaves(gameObjectsByName);
        // Passes the polyList of the singleton, which is this instance's list when the map was
        // made through createInstance.
        CollisionPoly.setPolyList(getInstance().polyList, false);
        // The grid spans mapBounds. Without a MAPINFO block it spans the very large default rect
        // from initCollections.
        this.grid = new Grid(mapBounds.getLeft(), mapBounds.getTop(), mapBounds.getWidth(), mapBounds.getHeight());
        for (int i = 0; i < this.mainEntities.size(); i++) {
            GameEntity entity = (GameEntity) this.mainEntities.get(i);
            // Static entities whose bounds are not fully inside the map stay only in mainEntities.
            // No cell pass of updateFrame ever updates or paints them.
            if (entity.areObjectBoundsInsideRect(mapBounds)) {
                this.grid.addStaticEntity(entity);
            } else {
                Debug.printColored(" Ignoring  " + entity.name, (short) 1, "\u001b[30m", "\u001b[46m");
            }
        }
        for (int i2 = 0; i2 < this.grid.cells.length; i2++) {
            // Each cell is prepared after all static entities are added and before collision polys
            // and game objects are registered.
            this.grid.cells[i2].prepare();
        }
        for (int i3 = 0; i3 < this.collisionPolys.size(); i3++) {
            this.grid.addCollisionPoly((CollisionPoly) this.collisionPolys.get(i3));
        }
        for (int i4 = 0; i4 < this.gameObjects.size(); i4++) {
            if (((CombatEntity) this.gameObjects.get(i4)).ID == 9991) {
                Debug.print("This is Wrong");
            }
            ((CombatEntity) this.gameObjects.get(i4)).updateObjectBounds();
            ((CombatEntity) this.gameObjects.get(i4)).gameObject = (CombatEntity) this.gameObjects.get(i4);
            this.grid.updateEntityCells((GameEntity) this.gameObjects.get(i4));
        }
        // -1 marks a slot whose entity has not been queued for painting this frame
        this.entityFrameIds = new int[10000];
        for (int i5 = 0; i5 < this.entityFrameIds.length; i5++) {
            this.entityFrameIds[i5] = -1;
        }
        this.updatedThisFrameUIDS = new java.util.HashSet<>();
        // The global slot table gets the same 10000 slots and -1 reset as entityFrameIds.
        this.globalEntityFrameIds = new int[10000];
        for (int i6 = 0; i6 < this.globalEntityFrameIds.length; i6++) {
            this.globalEntityFrameIds[i6] = -1;
        }
    }

    /**
     * The skeleton comes from the skeleton cache, so platform objects that use the same skeleton
     * path share one SkeletonResources.
     */
    public GameEntity createPlatformObject(DictionaryKeyValue dictionaryKeyValue) {
        MapObjectData entityMapInfo = new MapObjectData();
        entityMapInfo.init(this, dictionaryKeyValue);
        SkeletonResources skeletonResources = getSkeletonResources(entityMapInfo.skeletonPath, entityMapInfo.mapPath);
        return new PlatformGameObject(skeletonResources, entityMapInfo);
    }

    public void setOffsetX(int i) {
        this.offsetX = i;
    }

    /**
     * An empty list is skipped because the sort reads the pivot at index count - 1.
     */
    public final void sortByDrawOrder() {
        int count = this.frontEntities.size();
        if (count > 0) {
            quickSortByDrawOrder(0, count - 1, this.frontEntities);
        }
    }

    /**
     * Computes the axis-aligned box of the MAPINFO vertices, offset by its position, and makes it
     * the map bounds. For example, position (100, 50) with vertices (0,0), (200,0), (200,80) and
     * (0,80) gives a Rect at left 100, top 50, width 200 and height 80. The block needs at least
     * one vertex.
     */
    public final void loadMapInfo(DictionaryKeyValue dictionaryKeyValue) {
        String str = (String) dictionaryKeyValue.get("name");
        float[] position = Utility.parseFloatArray((String) dictionaryKeyValue.get("position"));
        // The vertex string is split on "),(" into per-vertex groups before parsing.
        float[][] vertices = Utility.parseFloatArray2D(Utility.splitString((String) dictionaryKeyValue.get("vertices"), "),("));
        DictionaryKeyValue attributes = Utility.parseKeyValues(Utility.splitString((String) dictionaryKeyValue.get("attributes"), ";"), "=");
        float minX = vertices[0][0];
        float maxX = minX;
        for (int i = 1; i < vertices.length; i++) {
            float vertexX = vertices[i][0];
            if (vertexX < minX) {
                minX = vertexX;
            }
            if (vertexX > maxX) {
                maxX = vertexX;
            }
        }
        float minY = vertices[0][1];
        float maxY = minY;
        for (int i2 = 1; i2 < vertices.length; i2++) {
            float vertexY = vertices[i2][1];
            if (vertexY < minY) {
                minY = vertexY;
            }
            if (vertexY > maxY) {
                maxY = vertexY;
            }
        }
        Rect rect = this.mapBounds = new Rect(position[0] + minX, position[1] + minY, maxX - minX, maxY - minY);
        // The camera starts at the top-left corner of the new map bounds.
        this.cameraPosition.x = rect.getLeft();
        this.cameraPosition.y = this.mapBounds.getTop();
        this.mapAttributes = attributes;
    }

    /**
     * Swaps entries directly in the backing items list. quickSortByDrawOrder uses it.
     */
    public final void swapEntities(int i, int i2, ArrayList arrayList) {
        Collections.swap(arrayList.items, i, i2);
    }

    /**
     * A static light is created from polygon data and stored as a static grid entity, not in
     * allEntities.
     */
    public final ScreenOverlay createStaticLight(DictionaryKeyValue dictionaryKeyValue) {
        MapObjectData entityMapInfo = new MapObjectData();
        entityMapInfo.initPolygon(this, dictionaryKeyValue);
        ScreenOverlay staticLight = new ScreenOverlay(entityMapInfo);
        this.mainEntities.add(staticLight);
        entitiesByName.put(entityMapInfo.name, staticLight);
        return staticLight;
    }

    /**
     * Sends the event to every non-null entity in allEntities, not just to GUI entities. Before
     * initCollections the list is null, so the call does nothing.
     */
    public void sendGuiExternalEvent(int i) {
        LinkedList entities = this.allEntities;
        if (entities == null) {
            return;
        }
        Iterator iterator = new Iterator<>(entities.iterator());
        while (iterator.moveNext()) {
            GameEntity entity = (GameEntity) iterator.current();
            if (entity != null) {
                entity.onGUIExternalEvent(i);
            }
        }
    }

    public ArrayList getCustomBullets() {
        return CustomBulletManager.getInstance().getBullets();
    }

    /**
     * Runs one frame in a fixed order. First the render lists are emptied. Then the camera rects
     * and cell ids are rebuilt, and the dynamic entities in allEntities are updated and culled.
     * Queued poly moves are applied next, then the grid-held entities in the update cells are
     * updated. Last, the paint list is filled from the paint cells and sorted. paint and paint3D
     * draw only what this pass leaves in frontEntities and globalEntities.
     */
    public void updateFrame() {
        PathFindingNode.resetCounters();
        if (Debug.isDebugMode) {
            DebugScreenDisplay.updatedEntityCount = 0;
            DebugScreenDisplay.updatedEntitiesList.clear();
            DebugScreenDisplay.paintedEntitiesList.clear();
        }
        // All four lists are emptied before the camera check, so a frame that returns early draws
        // nothing from the map.
        this.frontEntities.clear();
        this.globalEntities.clear();
        this.cachedEntities.clear();
        this.spawnedEntities.clear();
        this.activeCount = 0;
        // Without a camera, the cell ids and rects keep the values from the previous frame.
        if (CameraController.camera == null) {
            PlatformService.reportError("CamNull ", new NullPointerException());
            return;
        }

        CameraController.setBoundsToCamera(cameraBounds);
        CameraController.setScaleToZoom(cameraBounds);
        // Shrinks the horizontal scale by the screen offset. For example, offsetX 40 gives (1280 -
        // 80) / 1280 = 0.9375, so cameraBounds is scaled to 1.6875 by 1.8.
        float screenWidthRatio = (1280.0f - GameManager.offsetX * 2.0f) / 1280.0f;
        cameraBounds.setScaleXY(screenWidthRatio * 1.8f, 1.8f);
        CameraController.setBoundsToCamera(outerCameraBounds);
        CameraController.setScaleToZoom(outerCameraBounds);
        // The outer rect keeps its zoom scale, enlarged by 1.01 on both axes. The width ratio is
        // applied to its Y scale.
        outerCameraBounds.setScaleXY(outerCameraBounds.getScaleX() * 1.01f, outerCameraBounds.getScaleY() * 1.01f * screenWidthRatio);
        CameraController.setBoundsToCamera(innerCameraBounds);
        CameraController.setScaleToZoom(innerCameraBounds);
        StageConfig gameMode = LevelManager.currentMission;
        if (gameMode != null && gameMode.stageId == 1002) {
            innerCameraBounds.setScaleXY(screenWidthRatio * 1.3f, 1.3f);
        } else {
            innerCameraBounds.setScaleXY(screenWidthRatio * 1.2f, 1.2f);
        }
        CameraController.setBoundsToCamera(zoomBounds);
        CameraController.setScaleToZoom(zoomBounds);
        zoomBounds.setScale(0.97f * screenWidthRatio);
        // activeBounds skips setScaleToZoom. It is scaled from the camera bounds only, to 1.1 tall
        // and 1.1 times the width ratio wide.
        CameraController.setBoundsToCamera(activeBounds);
        activeBounds.setScaleXY(screenWidthRatio * 1.1f, 1.1f);
        // The two scaled id lists match the rects that gate updating and painting. An entity in a
        // cell outside them is never reached by the cell passes.
        visibleCellIds = this.grid.getCellIds();
        updateCellIds = this.grid.getCellIdsScaled(cameraBounds.getScaleX(), cameraBounds.getScaleY());
        paintCellIds = this.grid.getCellIdsScaled(activeBounds.getScaleX(), activeBounds.getScaleY());

        // In the entity editor, both rects are forced to the exact screen corners in game
        // coordinates, and both id lists to the cells in that rect, so editing sees exactly what
        // is on screen.
        if (DebugEntityEditor.isActive) {
            float left = Utility.screenToGameX(0.0f);
            float right = Utility.screenToGameX(GameManager.screenWidth);
            float top = Utility.screenToGameY(0.0f);
            float bottom = Utility.screenToGameY(GameManager.screenHeight);
            float width = right - left;
            cameraBounds.setScale(width / cameraBounds.getWidth());
            activeBounds.setScale(width / activeBounds.getWidth());
            cameraBounds.left = left;
            cameraBounds.right = right;
            cameraBounds.top = top;
            cameraBounds.bottom = bottom;
            activeBounds.left = left;
            activeBounds.right = right;
            activeBounds.top = top;
            activeBounds.bottom = bottom;
            updateCellIds = this.grid.getCellIdsInRect(left, right, top, bottom);
            paintCellIds = this.grid.getCellIdsInRect(left, right, top, bottom);
        }

        SpawnPoint.computeScale();
        Iterator iterator = new Iterator<>(this.allEntities.iterator());
        // beginUpdate is paired with the endUpdate call after sorting, which brackets the whole
        // frame, including the cell passes.
        this.allEntities.beginUpdate();
        this.globalUpdateCount = 0;
        while (iterator.moveNext()) {
            GameEntity entity = (GameEntity) iterator.current();
            if (entity != null) {
                try {
                    // Frees the entity's slot so it can be queued again this frame. A negative UID
                    // gives a negative remainder and an out-of-range index, and the catch keeps
                    // the loop running.
                    if (!entity.isGlobalEntity) {
                        this.entityFrameIds[entity.UID % this.entityFrameIds.length] = -1;
                    } else {
                        this.globalEntityFrameIds[entity.UID % this.globalEntityFrameIds.length] = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (entity.shouldUpdateObject(cameraBounds) && !entity.isDisabled) {
                    // An entity returning to the update range is woken before its first update.
                    if (!entity.wasUpdatedLastFrame()) {
                        entity.wakeUp();
                    }
                    // Detaching from cells before the update lets the entity be registered again
                    // under its new bounds afterwards.
                    updateGridCells(entity);
                    // With debugEnabled, entity exceptions are not caught and reach the caller.
                    // Otherwise they are printed and reported, and the loop continues with the
                    // next entity.
                    if (Game.debugEnabled) {
                        if (!DebugEntityEditor.isActive) {
                            entity.updateEntity();
                        }
                    } else {
                        try {
                            if (!DebugEntityEditor.isActive) {
                                entity.updateEntity();
                            } else if (entity instanceof CustomVFX) {
                                entity.updateEntity();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            PlatformService.reportError("EntityException", e2);
                        }
                    }
                    if (Debug.isDebugMode) {
                        DebugScreenDisplay.updatedEntityCount++;
                        DebugScreenDisplay.addUpdatedEntity(entity);
                    }
                    // Removal runs after the update, so the entity still acts during its last
                    // frame. updateGridCells runs after destroy, and because shouldRemove is now
                    // true it detaches the entity from every cell.
                    if (entity.shouldRemove()) {
                        this.removedEntities.add(entity);
                        entity.destroy();
                        iterator.remove();
                        GameEntity entity2 = entity.gameObject;
                        if (entity2 != null) {
                            entity2.removeChildrenOnSelfRemove();
                            // The owner object leaves gameObjects together with the entity, so the
                            // target queries stop returning it.
                            this.gameObjects.remove(entity2);
                        }
                        updateGridCells(entity);
                        continue;
                    }
                    // Only entities inside activeBounds are drawn. Global entities go to their own
                    // list, which paint draws after frontEntities.
                    if (entity.areObjectBoundsInsideRect(activeBounds)) {
                        if (!entity.isGlobalEntity) {
                            addToRenderList(entity);
                        } else {
                            addGlobalEntity(entity);
                        }
                    }
                    // Bounds are refreshed after the update. Only entities with an owner object
                    // are re-registered in grid cells.
                    entity.updateObjectBounds();
                    if (entity.gameObject != null) {
                        this.grid.updateEntityCells(entity);
                    }
                    continue;
                }
                if (entity.wasUpdatedLastFrame()) {
                    // An entity leaving the update range is put to sleep once, on the first frame
                    // it is skipped.
                    entity.sleep();
                }
                entity.updateObjectBounds();
                // Entities outside the update range can still be removed. Unlike the branch above
                // they are not kept in removedEntities; as there, updateGridCells runs after removal
                // to detach them from their cells.
                if (entity.shouldRemove()) {
                    entity.destroy();
                    iterator.remove();
                    GameEntity entity3 = entity.gameObject;
                    if (entity3 != null) {
                        entity3.removeChildrenOnSelfRemove();
                        this.gameObjects.remove(entity3);
                    }
                    updateGridCells(entity);
                }
            }
        }
        // Queued poly moves are applied only after every dynamic entity has updated, so during the
        // pass all entities see the polys at their old positions.
        Object[] movedPolys = this.pendingPolyMoves.keyArray();
        for (int i = 0; i < movedPolys.length; i++) {
            CollisionPoly collisionPoly = (CollisionPoly) movedPolys[i];
            Vector22 point = (Vector22) this.pendingPolyMoves.get(collisionPoly);
            collisionPoly.moveTo(point.x, point.y);
        }
        this.pendingPolyMoves.clear();
        CollisionPoly.updateAll();
        CustomBulletManager.getInstance().update();
        if (!DebugEntityEditor.isActive) {
            CinematicManager.update();
        }

        // Updates the grid-held entities of the update cells. Ids outside the grid are skipped,
        // and each entity updates only if its refreshed bounds lie inside cameraBounds.
        for (int cellId : updateCellIds) {
            if (cellId < 0 || cellId > this.grid.cells.length - 1) {
                continue;
            }
            GridCell gridCell = this.grid.getCell(cellId);
            for (int i2 = 0; i2 < gridCell.getUpdateEntityCount(); i2++) {
                GameEntity cellEntity = gridCell.getUpdateEntity(i2);
                cellEntity.updateObjectBounds();
                if (cellEntity.areObjectBoundsInsideRect(cameraBounds) && this.updatedThisFrame.get(cellEntity.getUID()) == null) {
                    this.updatedThisFrame.put(cellEntity.getUID(), 1);
                    cellEntity.updateEntity();
                }
            }
        }
        this.updatedThisFrame.clear();

        // Static entities enter frontEntities only in the paint-cell pass below, so their slots
        // are freed first. A UID left in a slot from the previous frame would otherwise keep them
        // out.
        for (int i3 = 0; i3 < this.mainEntities.size(); i3++) {
            GameEntity entity4 = (GameEntity) this.mainEntities.get(i3);
            this.entityFrameIds[entity4.UID % this.entityFrameIds.length] = -1;
        }

        // An entity listed in several paint cells is queued once, because addToRenderList checks
        // its slot.
        for (int cellId : paintCellIds) {
            if (cellId < 0 || cellId > this.grid.cells.length - 1) {
                continue;
            }
            GridCell paintCell = this.grid.getCell(cellId);
            for (int i6 = 0; i6 < paintCell.getPaintEntityCount(); i6++) {
                GameEntity paintEntity = paintCell.getPaintEntity(i6);
                if (paintEntity.areObjectBoundsInsideRect(activeBounds)) {
                    addToRenderList(paintEntity);
                }
            }
        }
        // The sort covers dynamic and static entities together, so drawOrder alone sets the paint
        // order across both groups.
        sortByDrawOrder();
        this.allEntities.endUpdate();
        this.paintCount = this.frontEntities.size();
        // For mapType 101 the GUI entities stay in frontEntities and particles are updated. For
        // any other type, GUI-flagged entities move to guiEntities after sorting.
        if (this.mapType != 101) {
            refreshGuiEntities();
        } else {
            ParticleEffectManager.update();
        }
    }

    /**
     * Returns the collision-poly dictionary of the cell that holds the point, or null when the
     * point is outside the grid.
     */
    public DictionaryKeyValue getCellAt(float x, float y) {
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > this.grid.cells.length - 1) {
            return null;
        }
        return this.grid.getCell(cellIndex).getCollisionPolys();
    }

    /**
     * Updates the message queue and every GUI entity. An entity that asks to be removed leaves
     * guiEntities and each cell it was registered in. The index steps back so the next entry is
     * not skipped.
     */
    public void updateGuiEntities() {
        this.messageQueue.update();
        for (int i = 0; i < this.guiEntities.size(); i++) {
            GameEntity entity = (GameEntity) this.guiEntities.get(i);
            entity.updateEntity();
            if (entity.shouldRemove()) {
                this.guiEntities.removeAt(i);
                i--;
                if (entity.cellID != null) {
                    int i2 = 0;
                    while (true) {
                        int[] cellIds = entity.cellID;
                        if (i2 >= cellIds.length) {
                            break;
                        }
                        GridCell gridCell = this.grid.getCell(cellIds[i2]);
                        gridCell.getEntities().remove(entity.UIDInteger);
                        i2++;
                    }
                }
            }
        }
    }

    /**
     * Chooses the class by substring of the entity name. null tells createDecorationImage to build
     * a plain ParallaxSprite.
     */
    public final ParallaxSprite createSideMissionImage(MapObjectData entityMapInfo) {
        if (entityMapInfo.name.contains("TextBoxForSideMissions")) {
            return new GoalTextEntity(entityMapInfo);
        }
        if (entityMapInfo.name.contains("GoldRewardsForSurvival")) {
            return new ChildrenVisibilityController(entityMapInfo);
        }
        return null;
    }

    public Rect getMapBounds() {
        return this.mapBounds;
    }

    /**
     * Returns live, non-immune EnemyCustomAnim entries from the visible cells whose left or right
     * edge lies in the camera's horizontal span, widened by twice offsetX on each side. With a
     * camera from 0 to 1280 and offsetX 40, the span is -80 to 1360. There is no vertical test.
     */
    public ArrayList getVisibleEnemies() {
        ArrayList arrayList = new ArrayList<>();
        for (int j = 0; j < visibleCellIds.length; j++) {
            Iterator iterator = this.grid.getCell(visibleCellIds[j]).getEnemies().iterator();
            while (iterator.moveNext()) {
                CombatEntity gameObject = (CombatEntity) (GameEntity) iterator.current();
                if (gameObject instanceof EnemyCustomAnim && !arrayList.contains(gameObject)
                        && (gameObject.left >= CameraController.getLeft() - GameManager.offsetX * 2.0f
                        && gameObject.left <= CameraController.getRight() + GameManager.offsetX * 2.0f
                        || gameObject.right >= CameraController.getLeft() - GameManager.offsetX * 2.0f
                        && gameObject.right <= CameraController.getRight() + GameManager.offsetX * 2.0f)
                        && gameObject.currentHP > 0.0f && !gameObject.isImmune) {
                    arrayList.add(gameObject);
                }
            }
        }
        return arrayList;
    }

    /**
     * The argument is an exclusion list. The result holds live, non-immune, non-excluded
     * EnemyCustomAnim objects from the visible cells whose position is inside activeBounds.
     */
    public ArrayList getEnemiesInRect(ArrayList arrayList) {
        ArrayList arrayList2 = new ArrayList<>();
        for (int i = 0; i < visibleCellIds.length; i++) {
            DictionaryKeyValue cellObjects = this.grid.getCell(visibleCellIds[i]).getGameObjects();
            Iterator it = cellObjects.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                CombatEntity gameObject = (CombatEntity) cellObjects.get(key);
                if ((gameObject instanceof EnemyCustomAnim) && !arrayList2.contains(gameObject) && gameObject.isPositionInsideRect(activeBounds) && gameObject.currentHP > 0.0f && !gameObject.isImmune && !arrayList.contains(gameObject) && !((EnemyCustomAnim) gameObject).isExcluded) {
                    arrayList2.add(cellObjects.get(key));
                }
            }
        }
        return arrayList2;
    }

    /**
     * Applies the same filters as getEnemiesInRect, but tests positions against activeBounds
     * scaled by the factor. The original X and Y scales are restored before returning. Only the
     * rect test changes, while the scanned cells remain the visible ones.
     */
    public ArrayList getEnemiesInScaledRect(ArrayList arrayList, float f2) {
        ArrayList arrayList2 = new ArrayList<>();
        float scaleX = activeBounds.getScaleX();
        float scaleY = activeBounds.getScaleY();
        for (int i = 0; i < visibleCellIds.length; i++) {
            activeBounds.setScale(f2);
            DictionaryKeyValue cellObjects = this.grid.getCell(visibleCellIds[i]).getGameObjects();
            Iterator it = cellObjects.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                CombatEntity gameObject = (CombatEntity) cellObjects.get(key);
                if ((gameObject instanceof EnemyCustomAnim) && !arrayList2.contains(gameObject) && gameObject.isPositionInsideRect(activeBounds) && gameObject.currentHP > 0.0f && !gameObject.isImmune && !arrayList.contains(gameObject) && !((EnemyCustomAnim) gameObject).isExcluded) {
                    arrayList2.add(cellObjects.get(key));
                }
            }
        }
        activeBounds.setScaleX(scaleX);
        activeBounds.setScaleY(scaleY);
        return arrayList2;
    }

    /**
     * Builds an enemy only when the "data" attribute is "playerSkin", or "victoryClipPose" while
     * not syncing. Any other case returns null, and createEnemyCustomAnimEntity then falls back to
     * a plain instance.
     */
    public EnemyCustomAnim createEnemyCustomAnim(SkeletonResources skeletonResources, MapObjectData entityMapInfo) {
        if (entityMapInfo.attributes.get("data") == null) {
            return null;
        }
        if (((String) entityMapInfo.attributes.getOrDefault("data", "")).equals("playerSkin")) {
            return new EnemyCustomAnim(skeletonResources, entityMapInfo);
        }
        if (((String) entityMapInfo.attributes.get("data")).equals("victoryClipPose")) {
            if (Game.isSyncing) {
                return null;
            }
            return new EnemyCustomAnim(skeletonResources, entityMapInfo);
        }
        return null;
    }

    /**
     * Applies the same "data" rules as createEnemyCustomAnim, for the beat-em-up enemy class. Both
     * name cases build the same class.
     */
    public EnemyBeatEmUp createEnemyBeatEmUp(SkeletonResources skeletonResources, MapObjectData entityMapInfo) {
        if (entityMapInfo.attributes.get("data") == null) {
            return null;
        }
        if (((String) entityMapInfo.attributes.getOrDefault("data", "")).equals("playerSkin")) {
            return entityMapInfo.name.contains("enemyCustomAnim_mike.016_new.003") ? new EnemyBeatEmUp(skeletonResources, entityMapInfo) : new EnemyBeatEmUp(skeletonResources, entityMapInfo);
        }
        if (((String) entityMapInfo.attributes.get("data")).equals("victoryClipPose")) {
            if (Game.isSyncing) {
                return null;
            }
            return entityMapInfo.name.contains("enemyCustomAnim_mike.016_new.003") ? new EnemyBeatEmUp(skeletonResources, entityMapInfo) : new EnemyBeatEmUp(skeletonResources, entityMapInfo);
        }
        return null;
    }

    /**
     * Appends to the caller's list the collidable objects from visible cells whose position lies
     * inside the camera rect, edges included, that have collision and are not being removed.
     * Objects already in the list are not added twice.
     */
    public void getCollidableObjects(ArrayList arrayList) {
        for (int i = 0; i < visibleCellIds.length; i++) {
            DictionaryKeyValue cellObjects = this.grid.getCell(visibleCellIds[i]).getCollidableObjects();
            Iterator it = cellObjects.keys();
            while (it.moveNext()) {
                Integer key = (Integer) it.current();
                CombatEntity gameObject = (CombatEntity) cellObjects.get(key);
                if (!arrayList.contains(gameObject) && gameObject.position.x >= CameraController.getLeft() && gameObject.position.x <= CameraController.getRight() && gameObject.position.y <= CameraController.getBottom() && gameObject.position.y >= CameraController.getTop() && gameObject.collision != null && !gameObject.shouldRemove()) {
                    arrayList.add((CombatEntity) cellObjects.get(key));
                }
            }
        }
    }

    /**
     * Returns the EnemyCustomAnim in the visible cells and inside activeBounds that is closest to
     * the given object by straight-line distance, ignoring the object itself and any in the
     * optional exclusion list. Ties keep the first one found, and the result is null when none
     * qualify.
     */
    public CombatEntity getNearestEnemy(CombatEntity gameObject, ArrayList arrayList) {
        ArrayList arrayList2 = new ArrayList<>();
        float minDistance = Float.MAX_VALUE;
        CombatEntity nearest = null;
        for (int i = 0; i < visibleCellIds.length; i++) {
            DictionaryKeyValue cellObjects = this.grid.getCell(visibleCellIds[i]).getGameObjects();
            Iterator it = cellObjects.keys();
            while (it.moveNext()) {
                CombatEntity candidate = (CombatEntity) cellObjects.get((Integer) it.current());
                if ((candidate instanceof EnemyCustomAnim) && !arrayList2.contains(candidate) && candidate.isPositionInsideRect(activeBounds) && candidate.currentHP > 0.0f && !candidate.equals(gameObject) && (arrayList == null || !arrayList.contains(candidate))) {
                    float distance = Utility.distance(gameObject.position, candidate.position);
                    if (distance < minDistance) {
                        nearest = candidate;
                        minDistance = distance;
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * The exclusion list holds UIDs as Integer. The radius is compared squared, so a radius of 300
     * accepts distances below 90000 in squared units. Health is read from the owner object, not
     * from the cell entry.
     */
    public CombatEntity getClosestEnemy(Vector22 point, float f2, ArrayList arrayList) {
        float f3 = Float.MAX_VALUE;
        CombatEntity gameObject = null;
        for (int i = 0; i < updateCellIds.length; i++) {
            int i2 = updateCellIds[i];
            if (i2 >= 0 && i2 < this.grid.cells.length) {
                DictionaryKeyValue cellObjects = this.grid.getCell(i2).getGameObjects();
                Iterator it = cellObjects.keys();
                while (it.moveNext()) {
                    CombatEntity gameObject2 = (CombatEntity) cellObjects.get(it.current());
                    if (gameObject2.targetable && gameObject2.isPositionInsideRect(activeBounds) && !gameObject2.isImmune && gameObject2.isEnemy) {
                        if (arrayList != null) {
                            int i3 = 0;
                            while (true) {
                                if (i3 >= arrayList.size()) {
                                    break;
                                }
                                if (gameObject2.getUID() == ((Integer) arrayList.get(i3)).intValue()) {
                                    // -1 serves as a found flag, which the check after the loop
                                    // tests to skip this candidate.
                                    i3 = -1;
                                    break;
                                }
                                i3++;
                            }
                            // skip excluded UIDs
                            if (i3 == -1) {
                                continue;
                            }
                        }
                        float f4 = Utility.distanceSquared(point, gameObject2.position);
                        if (gameObject2.gameObject.currentHP > 0.0f && f4 < f2 * f2 && f4 < f3) {
                            gameObject = gameObject2;
                            f3 = f4;
                        }
                    }
                }
            }
        }
        return gameObject;
    }

    /**
     * Uses the same cells, filters, UID exclusion and squared-radius test as getClosestEnemy, so
     * both return the same object for the same input.
     */
    public CombatEntity getClosestTarget(Vector22 point, float f2, ArrayList arrayList) {
        float f3 = Float.MAX_VALUE;
        CombatEntity gameObject = null;
        for (int i = 0; i < updateCellIds.length; i++) {
            int i2 = updateCellIds[i];
            if (i2 >= 0 && i2 < this.grid.cells.length) {
                DictionaryKeyValue cellObjects = this.grid.getCell(i2).getGameObjects();
                Iterator it = cellObjects.keys();
                while (it.moveNext()) {
                    CombatEntity gameObject2 = (CombatEntity) cellObjects.get(it.current());
                    if (gameObject2.targetable && gameObject2.isPositionInsideRect(activeBounds) && !gameObject2.isImmune && gameObject2.isEnemy) {
                        if (arrayList != null) {
                            int i3 = 0;
                            while (true) {
                                if (i3 >= arrayList.size()) {
                                    break;
                                }
                                if (gameObject2.getUID() == ((Integer) arrayList.get(i3)).intValue()) {
                                    i3 = -1;
                                    break;
                                }
                                i3++;
                            }
                            if (i3 == -1) {
                                continue;
                            }
                        }
                        float f4 = Utility.distanceSquared(point, gameObject2.position);
                        if (gameObject2.gameObject.currentHP > 0.0f && f4 < f2 * f2 && f4 < f3) {
                            gameObject = gameObject2;
                            f3 = f4;
                        }
                    }
                }
            }
        }
        return gameObject;
    }

    /**
     * Scans the object entities of the update cells with no targetable or enemy filter, and
     * returns the owner object of the nearest one within the radius.
     */
    public CombatEntity getClosestGameObject(Vector22 point, float f2, ArrayList arrayList) {
        float f3 = Float.MAX_VALUE;
        CombatEntity gameObject = null;
        for (int i = 0; i < updateCellIds.length; i++) {
            int i2 = updateCellIds[i];
            if (i2 >= 0 && i2 < this.grid.cells.length) {
                DictionaryKeyValue cellEntities = this.grid.getCell(i2).getObjectEntities();
                Iterator it = cellEntities.keys();
                while (it.moveNext()) {
                    GameEntity entity = (GameEntity) cellEntities.get(it.current());
                    if (arrayList != null) {
                        int i3 = 0;
                        while (true) {
                            if (i3 >= arrayList.size()) {
                                break;
                            }
                            if (entity.getUID() == ((Integer) arrayList.get(i3)).intValue()) {
                                i3 = -1;
                                break;
                            }
                            i3++;
                        }
                        if (i3 == -1) {
                            continue;
                        }
                    }
                    if (entity.gameObject != null) {
                        float f4 = Utility.distanceSquared(point, entity.position);
                        // a point inside a water area always picks that water object
                        if (entity.ID == 375) {
                            // ID 375 must be a WaterSurface. This match ignores the radius and
                            // shouldRemove.
                            CombatEntity gameObject2 = (WaterSurface) entity;
                            if (point.x > gameObject2.collision.getLeft() && point.x < gameObject2.collision.getRight() && point.y > gameObject2.collision.getTop() && point.y < gameObject2.collision.getBottom()) {
                                return entity.gameObject;
                            }
                        }
                        // Entities being removed are ignored, and the strict comparisons keep the
                        // first of equally distant candidates.
                        if (!entity.shouldRemove() && f4 < f2 * f2 && f4 < f3) {
                            gameObject = entity.gameObject;
                            f3 = f4;
                        }
                    }
                }
            }
        }
        return gameObject;
    }

    /**
     * Nodes more than 1000 units away horizontally are skipped before any distance is computed. A
     * node at x 1500 is ignored for a query at x 400, even at the same height. Returns null when
     * no node passes.
     */
    public PathFindingNode getClosestPathNode(float x, float y) {
        float f4 = Float.MAX_VALUE;
        int i = -1;
        for (int i2 = 0; i2 < this.pathNodes.size(); i2++) {
            PathFindingNode pathFindingNode = (PathFindingNode) this.pathNodes.get(i2);
            if (!(Math.abs(pathFindingNode.position.x - x) > 1000.0f)) {
                float distance = Utility.distanceBetween(x, y, pathFindingNode.position.x, pathFindingNode.position.y);
                if (distance < f4) {
                    f4 = distance;
                    i = i2;
                }
            }
        }
        if (i != -1) {
            return (PathFindingNode) this.pathNodes.get(i);
        }
        return null;
    }

    /**
     * Collects the targetable objects from the update cells that lie inside activeBounds and are
     * not excluded by UID. It keeps one owner object per UID and returns the one at the index
     * PlatformService.getRandom gives for the candidate count, or null when there are none.
     */
    public CombatEntity getRandomTarget(ArrayList arrayList) {
        this.candidateObjects.clear();
        this.candidateIds.clear();
        for (int i = 0; i < updateCellIds.length; i++) {
            int i2 = updateCellIds[i];
            if (i2 >= 0 && i2 < this.grid.cells.length) {
                DictionaryKeyValue cellObjects = this.grid.getCell(i2).getGameObjects();
                Iterator it = cellObjects.keys();
                while (it.moveNext()) {
                    CombatEntity gameObject2 = (CombatEntity) cellObjects.get(it.current());
                    if (gameObject2.targetable && gameObject2.isPositionInsideRect(activeBounds)) {
                        if (arrayList != null) {
                            int i3 = 0;
                            while (true) {
                                if (i3 >= arrayList.size()) {
                                    break;
                                }
                                if (gameObject2.getUID() == ((Integer) arrayList.get(i3)).intValue()) {
                                    i3 = -1;
                                    break;
                                }
                                i3++;
                            }
                            if (i3 == -1) {
                                continue;
                            }
                        }
                        if (!this.candidateObjects.containsKey(gameObject2.UID)) {
                            this.candidateObjects.put(gameObject2.UID, gameObject2.gameObject);
                            this.candidateIds.add(gameObject2.UID);
                        }
                    }
                }
            }
        }
        if (this.candidateObjects.size() == 0) {
            return null;
        }
        int index = PlatformService.getRandom(this.candidateIds.size());
        Integer uid = (Integer) this.candidateIds.get(index);
        return (CombatEntity) this.candidateObjects.get(uid);
    }

    /**
     * Lists targetable objects whose position is inside activeBounds, across the update cells.
     * There is no duplicate check, so an object registered in two of these cells is listed twice.
     */
    public ArrayList getTargetablesInRect() {
        ArrayList arrayList = new ArrayList<>();
        for (int i = 0; i < updateCellIds.length; i++) {
            int i2 = updateCellIds[i];
            if (i2 >= 0 && i2 < this.grid.cells.length) {
                DictionaryKeyValue cellObjects = this.grid.getCell(i2).getGameObjects();
                Iterator it = cellObjects.keys();
                while (it.moveNext()) {
                    CombatEntity gameObject = (CombatEntity) cellObjects.get(it.current());
                    if (gameObject.targetable && gameObject.isPositionInsideRect(activeBounds)) {
                        arrayList.add(gameObject);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Creates every list, dictionary and cache of the instance, and replaces the static name
     * dictionaries and camera rects with empty ones without deallocating the old ones. The entity
     * manager gets allEntities and removeEntity, so entities it spawns are appended and registered
     * in the grid through that method.
     */
    public final void initCollections() {
        this.namedObjects = new DictionaryKeyValue<>();
        this.switches = new HashSet<>();
        this.spawnedEntities = new ArrayList<>();
        this.bitmaps = new DictionaryKeyValue<>();
        this.fonts = new DictionaryKeyValue<>();
        this.skeletons = new DictionaryKeyValue<>();
        this.allEntities = new LinkedList<>();
        this.entityManager = new ObjectManager(this.allEntities, this::removeEntity);
        this.removedEntities = new LinkedList<>();
        this.mainEntities = new ArrayList<>();
        this.collisionPolys = new ArrayList<>();
        this.polyList = new ArrayList<>();
        this.pathNodes = new ArrayList<>();
        this.auxEntities = new ArrayList<>();
        this.gameObjects = new ArrayList<>();
        this.frontEntities = new ArrayList<>();
        this.globalEntities = new ArrayList<>();
        this.cachedEntities = new ArrayList<>();
        this.guiEntities = new ArrayList<>();
        this.set = new java.util.HashSet<>();
        this.enemies = new ArrayList<>();
        entitiesByName = new DictionaryKeyValue<>();
        gameObjectsByName = new DictionaryKeyValue<>();
        waves = new DictionaryKeyValue<>();
        objectsByName = new DictionaryKeyValue<>();
        this.pathWays = new DictionaryKeyValue<>();
        this.resetNames = new HashSet<>();
        CinematicManager.reset();
        this.cameraPosition = new Vector22(0.0f, 0.0f);
        this.anchorPoint = new Vector22(0.0f, 0.0f);
        // This very large default rect is used whenever no MAPINFO block replaces it.
        this.mapBounds = new Rect(-9999999.0f, -9999999.0f, 9999999.0f, 9999999.0f);
        cameraBounds = new Rect();
        outerCameraBounds = new Rect();
        innerCameraBounds = new Rect();
        zoomBounds = new Rect();
        (activeBounds = new Rect()).setScaleMode(1001);
        this.candidateObjects = new DictionaryKeyValue<>();
        this.candidateIds = new ArrayList<>();
        boolean z = Game.disablePatchForDestroy;
    }

    /**
     * Loads the map from the given files. A path of the form "/levels/a/map1.map|gui" is stored as
     * "levels/a/map1.map", flagged as GUI, and triggers preloading of the atlas for folder
     * "levels/a" unless mapType is 102.
     */
    public void loadMap(int i, String[] strArr, Bitmap[] bitmapArr, String str, String str2, PolygonMapEntityCreator polygonMapEntityCreator) {
        this.loadInProgress = false;
        this.mapType = i;
        this.mapPaths = new String[strArr.length];
        this.pendingPolyMoves = new DictionaryKeyValue<>();
        boolean[] guiFlags = new boolean[this.mapPaths.length];
        for (int i2 = 0; i2 < strArr.length; i2++) {
            // The leading slash is removed in the caller's own array, which this method changes.
            if (strArr[i2].startsWith("/")) {
                strArr[i2] = strArr[i2].substring(1);
            }
            // a path followed by "|..." marks a GUI map
            String[] parts = Utility.split(strArr[i2], "\\|");
            this.mapPaths[i2] = parts[0];
            if (parts.length > 1) {
                guiFlags[i2] = true;
            }
            if (i != 102) {
                // Depending on Bitmap.skipPackedLookup, the folder's "package" atlas is loaded, or
                // its "gameData" package is preloaded and loading progress is set to 55.
                if (Bitmap.skipPackedLookup) {
                    String path = this.mapPaths[i2];
                    Bitmap.loadAtlasPath(path.substring(0, path.lastIndexOf("/")) + "/package");
                } else {
                    String path = this.mapPaths[i2];
                    Bitmap.preloadPackage(path.substring(0, path.lastIndexOf("/")) + "/gameData");
                    if (ViewGameplay.getInstance() != null) {
                        ViewGameplay.getInstance().setLoadingProgress(55);
                    }
                }
            }
        }
        // initCollections runs after the preloading, so the static dictionaries of a previous map
        // stay reachable until this point.
        initCollections();
        ArrayList entityList = loadEntityList(this.mapPaths, guiFlags);
        // With no entities the grid and message queue are never created, so updateFrame and paint
        // must not run on this map.
        if (entityList.size() == 0) {
            return;
        }
        long startTime = System.currentTimeMillis();
        populate(entityList, bitmapArr, str, str2, polygonMapEntityCreator);
        System.out.println("Loading Populate Time:" + (System.currentTimeMillis() - startTime));
        // The counters are zeroed after population, so counts made while creating entities are not
        // carried into play.
        resetCounters();
    }

    /**
     * Returns the highest-priority poly containing the point. On equal priority the first one
     * found in the cell's iteration order is kept. spareFloatB and spareFloatC are written on every poly
     * that contains the point, not only the one returned. Returns null outside the grid or when
     * nothing contains the point, and leaves the cell dictionary in cellPolys.
     */
    public CollisionPoly getCollisionPolyAt(float x, float y) {
        int cellIndex = this.grid.getCellIndex(x, y);
        CollisionPoly best = null;
        if (cellIndex >= 0 && cellIndex <= this.grid.cells.length - 1) {
            this.cellPolys = this.grid.getCell(cellIndex).getCollisionPolys();
            Iterator iterator = this.cellPolys.keys();
            while (iterator.moveNext()) {
                CollisionPoly poly = (CollisionPoly) this.cellPolys.get(iterator.current());
                if (poly.contains(x, y)) {
                    poly.spareFloatB = x;
                    poly.spareFloatC = y;
                    if (best == null || poly.getPriority() > best.getPriority()) {
                        best = poly;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Releases caches, entity lists, polys, paths, the grid and the message queue, and nulls each
     * field. Entities in allEntities and removedEntities get both deallocate and _deallocateClass,
     * while the other lists get only _deallocateClass.
     */
    public void deallocate() {
        if (this.isDisposed) {
            return;
        }
        this.isDisposed = true;
        DictionaryKeyValue dictionaryKeyValue = this.pendingPolyMoves;
        if (dictionaryKeyValue != null) {
            dictionaryKeyValue.clear();
        }
        this.pendingPolyMoves = null;
        if (this.bitmaps != null) {
            Iterator iterator = this.bitmaps.keys();
            while (iterator.moveNext()) {
                if (this.bitmaps.get(iterator.current()) != null) {
                    ((Bitmap) this.bitmaps.get(iterator.current())).dispose();
                }
            }
            this.bitmaps.clear();
        }
        this.bitmaps = null;
        if (this.fonts != null) {
            Iterator iterator2 = this.fonts.keys();
            while (iterator2.moveNext()) {
                if (this.fonts.get(iterator2.current()) != null) {
                    ((GameFont) this.fonts.get(iterator2.current())).dispose();
                }
            }
            this.fonts.clear();
        }
        this.fonts = null;
        if (this.skeletons != null) {
            Iterator iterator3 = this.skeletons.keys();
            while (iterator3.moveNext()) {
                if (this.skeletons.get(iterator3.current()) != null) {
                    ((SkeletonResources) this.skeletons.get(iterator3.current())).dispose();
                }
            }
            this.skeletons.clear();
        }
        this.skeletons = null;
        if (this.allEntities != null) {
            for (int i = 0; i < this.allEntities.size(); i++) {
                ((GameEntity) this.allEntities.get(i)).deallocate();
                ((GameEntity) this.allEntities.get(i))._deallocateClass();
            }
            this.allEntities = null;
            // The entity manager is dropped with the list it writes into.
            this.entityManager = null;
        }
        if (this.removedEntities != null) {
            for (int i2 = 0; i2 < this.removedEntities.size(); i2++) {
                ((GameEntity) this.removedEntities.get(i2)).deallocate();
                ((GameEntity) this.removedEntities.get(i2))._deallocateClass();
            }
            this.removedEntities = null;
        }
        if (this.collisionPolys != null) {
            for (int i3 = 0; i3 < this.collisionPolys.size(); i3++) {
                if (this.collisionPolys.get(i3) != null) {
                    ((CollisionPoly) this.collisionPolys.get(i3)).deallocate();
                }
            }
            this.collisionPolys.clear();
        }
        this.collisionPolys = null;
        if (this.auxEntities != null) {
            // Aux entities are only cleared here, not deallocated.
            this.auxEntities.clear();
        }
        this.auxEntities = null;
        if (this.gameObjects != null) {
            for (int i4 = 0; i4 < this.gameObjects.size(); i4++) {
                if (this.gameObjects.get(i4) != null) {
                    ((CombatEntity) this.gameObjects.get(i4))._deallocateClass();
                }
            }
            this.gameObjects.clear();
        }
        this.gameObjects = null;
        if (this.guiEntities != null) {
            for (int i5 = 0; i5 < this.guiEntities.size(); i5++) {
                if (this.guiEntities.get(i5) != null) {
                    ((GameEntity) this.guiEntities.get(i5))._deallocateClass();
                }
            }
            this.guiEntities.clear();
        }
        this.guiEntities = null;
        if (this.enemies != null) {
            for (int i6 = 0; i6 < this.enemies.size(); i6++) {
                if (this.enemies.get(i6) != null) {
                    ((Enemy) this.enemies.get(i6))._deallocateClass();
                }
            }
            this.enemies.clear();
        }
        this.enemies = null;
        if (this.mainEntities != null) {
            for (int i7 = 0; i7 < this.mainEntities.size(); i7++) {
                if (this.mainEntities.get(i7) != null) {
                    ((GameEntity) this.mainEntities.get(i7))._deallocateClass();
                }
            }
            this.mainEntities.clear();
        }
        this.mainEntities = null;
        // frontEntities is nulled without freeing its entries, which also belong to the other
        // lists.
        this.frontEntities = null;
        if (this.pathWays != null) {
            Iterator iterator4 = this.pathWays.keys();
            while (iterator4.moveNext()) {
                if (this.pathWays.get(iterator4.current()) != null) {
                    ((PathWay) this.pathWays.get(iterator4.current())).deallocate();
                }
            }
            this.pathWays.clear();
        }
        if (this.pathWays != null) {
            Iterator iterator5 = this.pathWays.keys();
            while (iterator5.moveNext()) {
                if (this.pathWays.get(iterator5.current()) != null) {
                    ((PathWay) this.pathWays.get(iterator5.current())).deallocate();
                }
            }
            this.pathWays.clear();
        }
        this.pathWays = null;
        Vector22 point = this.cameraPosition;
        if (point != null) {
            point.deallocate();
        }
        this.cameraPosition = null;
        Vector22 point2 = this.anchorPoint;
        if (point2 != null) {
            point2.deallocate();
        }
        this.anchorPoint = null;
        Rect rect = this.mapBounds;
        if (rect != null) {
            rect.deallocate();
        }
        this.mapBounds = null;
        this.mapAttributes = null;
        Grid grid = this.grid;
        if (grid != null) {
            grid.deallocate();
        }
        this.grid = null;
        MessageQueue queue = this.messageQueue;
        if (queue != null) {
            queue.deallocate();
        }
        this.messageQueue = null;
        this.set = null;
        if (this.cellPolys != null) {
            Iterator iterator7 = this.cellPolys.keys();
            while (iterator7.moveNext()) {
                if (this.cellPolys.get(iterator7.current()) != null) {
                    ((CollisionPoly) this.cellPolys.get(iterator7.current())).deallocate();
                }
            }
            this.cellPolys.clear();
        }
        this.cellPolys = null;
        if (this.spawnedEntities != null) {
            for (int i8 = 0; i8 < this.spawnedEntities.size(); i8++) {
                if (this.spawnedEntities.get(i8) != null) {
                    ((GameEntity) this.spawnedEntities.get(i8))._deallocateClass();
                }
            }
            this.spawnedEntities.clear();
        }
        this.spawnedEntities = null;
        this.isDisposed = false;
    }

    /**
     * Polys sharing any bit between collisionMask and mask are skipped. Example: collisionMask 4 with
     * mask = 6 is skipped, while with mask = 3 it is kept. Priority and contact rules are as in
     * getCollisionPolyAt.
     */
    public CollisionPoly getCollisionPolyWithMask(float x, float y, int mask) {
        int cellIndex = this.grid.getCellIndex(x, y);
        CollisionPoly best = null;
        if (cellIndex >= 0 && cellIndex <= this.grid.cells.length - 1) {
            this.cellPolys = this.grid.getCell(cellIndex).getCollisionPolys();
            Iterator iterator = this.cellPolys.keys();
            while (iterator.moveNext()) {
                CollisionPoly poly = (CollisionPoly) this.cellPolys.get(iterator.current());
                if ((poly.collisionMask & mask) == 0 && poly.contains(x, y)) {
                    poly.spareFloatB = x;
                    poly.spareFloatC = y;
                    if (best == null || poly.getPriority() > best.getPriority()) {
                        best = poly;
                    }
                }
            }
        }
        return best;
    }

    /**
     * If the cached poly still contains the point, it is returned at once, without the mask test,
     * without comparing priorities, and without updating cellPolys. Otherwise this works like
     * getCollisionPolyWithMask.
     */
    public CollisionPoly getCollisionPolyWithMaskCached(float x, float y, int mask, CollisionPoly collisionPoly) {
        if (collisionPoly != null && collisionPoly.contains(x, y)) {
            collisionPoly.spareFloatB = x;
            collisionPoly.spareFloatC = y;
            return collisionPoly;
        }
        int cellIndex = this.grid.getCellIndex(x, y);
        CollisionPoly best = null;
        if (cellIndex >= 0 && cellIndex <= this.grid.cells.length - 1) {
            this.cellPolys = this.grid.getCell(cellIndex).getCollisionPolys();
            Iterator iterator = this.cellPolys.keys();
            while (iterator.moveNext()) {
                CollisionPoly poly = (CollisionPoly) this.cellPolys.get(iterator.current());
                if ((poly.collisionMask & mask) == 0 && poly.contains(x, y)) {
                    poly.spareFloatB = x;
                    poly.spareFloatC = y;
                    if (best == null || poly.getPriority() > best.getPriority()) {
                        best = poly;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Applies the same cached-poly shortcut as getCollisionPolyWithMaskCached, with no mask. When
     * the cache misses, it behaves like getCollisionPolyAt.
     */
    public CollisionPoly getCollisionPolyCached(float x, float y, CollisionPoly collisionPoly) {
        if (collisionPoly != null && collisionPoly.contains(x, y)) {
            collisionPoly.spareFloatB = x;
            collisionPoly.spareFloatC = y;
            return collisionPoly;
        }
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > this.grid.cells.length - 1) {
            return null;
        }
        this.cellPolys = this.grid.getCell(cellIndex).getCollisionPolys();
        CollisionPoly best = null;
        Iterator iterator = this.cellPolys.keys();
        while (iterator.moveNext()) {
            CollisionPoly poly = (CollisionPoly) this.cellPolys.get(iterator.current());
            if (poly.contains(x, y)) {
                poly.spareFloatB = x;
                poly.spareFloatC = y;
                if (best == null || poly.getPriority() > best.getPriority()) {
                    best = poly;
                }
            }
        }
        return best;
    }

    /**
     * Queues floating text at a fixed scale of 1.2. addTextScaled takes the scale as a parameter.
     */
    public void addText(String text, int durationMillis, Vector22 position, Vector22 velocity, int r, int g, int b) {
        this.messageQueue.add(text, durationMillis, position, velocity, r, g, b, 1.2f);
    }

    /**
     * Scans the cells from grid.getCellIds(), not cells derived from the given rect, and keeps
     * enabled polys that intersect the rect. Any out-of-range cell id makes the whole call return
     * null. A poly that spans several cells is listed once per cell.
     */
    public ArrayList getCollisionPolysInRect(float f2, float f3, float f4, float f5) {
        ArrayList arrayList = new ArrayList<>();
        int[] cellIds = this.grid.getCellIds();
        for (int i = 0; i < cellIds.length; i++) {
            int cellId = cellIds[i];
            if (cellId < 0) {
                return null;
            }
            if (cellId > this.grid.cells.length - 1) {
                return null;
            }
            this.cellPolys = this.grid.getCell(cellId).getCollisionPolys();
            Iterator iterator = this.cellPolys.keys();
            while (iterator.moveNext()) {
                CollisionPoly collisionPoly = (CollisionPoly) this.cellPolys.get(iterator.current());
                if (collisionPoly.intersectsRect(f2, f3, f4, f5) && !collisionPoly.isDisabled) {
                    arrayList.add(collisionPoly);
                }
            }
        }
        return arrayList;
    }

    public void addTextScaled(String str, int i, Vector22 point, Vector22 point2, int i2, int i3, int i4, float f2) {
        this.messageQueue.add(str, i, point, point2, i2, i3, i4, f2);
    }

    /**
     * Builds the path from the map file's folder, the subFolder and the name, at scale 1.0. For
     * map "levels/a/map1.map", subFolder "assets" and name "hero", the path is
     * "levels/a/assets/hero". The first argument is not read.
     */
    public final SkeletonResources loadSkeleton(SkeletonResources skeletonResources, String str, String str2) {
        Debug.print("Loading: " + str);
        String path = str2.substring(0, str2.lastIndexOf('/')) + "/" + this.subFolder + "/" + str;
        return new SkeletonResources(path, 1.0f);
    }

    /**
     * Queues the entity unless its slot already holds a UID this frame.
     */
    public void addToRenderList(GameEntity entity) {
        if (this.entityFrameIds[entity.UID % this.entityFrameIds.length] == -1) {
            this.frontEntities.add(entity);
            this.entityFrameIds[entity.UID % this.entityFrameIds.length] = entity.UID;
            if (Debug.isDebugMode) {
                DebugScreenDisplay.addPaintedEntity(entity);
            }
        }
    }

    /**
     * Loading progress goes from 55 in steps of 35 divided by the original block count. The step
     * is computed before MAPINFO is removed, so with 8 blocks including MAPINFO each step is
     * 4.375, and the last of the other 7 reports 85.
     */
    public final void createEntities(PolygonMapEntityCreator polygonMapEntityCreator, ArrayList arrayList) {
        float size = 35 / (arrayList.size() * 1.0f);
        int i = 0;
        // map info is created first so its attributes are available to the other entities
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            if (((String) ((DictionaryKeyValue) arrayList.get(i2)).get("type")).trim().toUpperCase().equals("MAPINFO")) {
                createEntity(polygonMapEntityCreator, (DictionaryKeyValue) arrayList.get(i2));
                arrayList.removeAt(i2);
                break;
            }
        }
        // "air" maps to 22, "water" to 11 and any other value to 33. Without the attribute,
        // LevelManager.gameMode keeps its current value.
        if (this.mapAttributes != null && this.mapAttributes.get("levelType") != null) {
            if (((String) this.mapAttributes.get("levelType")).equalsIgnoreCase("air")) {
                LevelManager.gameMode = 22;
            } else if (((String) this.mapAttributes.get("levelType")).equalsIgnoreCase("water")) {
                LevelManager.gameMode = 11;
            } else {
                LevelManager.gameMode = 33;
            }
        }
        // Missing multipliers default to 5 for cash and 1 for xp. A value that is not a number
        // makes Float.parseFloat throw out of the load.
        XpTracker.setCashMultiplier(Float.parseFloat((String) this.mapAttributes.getOrDefault("cashMultiplier", "5")));
        XpTracker.setXpMultiplier(Float.parseFloat((String) this.mapAttributes.getOrDefault("xpMultiplier", "1")));
        for (; i < arrayList.size(); i++) {
            System.currentTimeMillis();
            createEntity(polygonMapEntityCreator, (DictionaryKeyValue) arrayList.get(i));
            // Progress is not reported for mapType 102, or when no gameplay view exists.
            if (this.mapType != 102 && ViewGameplay.getInstance() != null) {
                ViewGameplay.getInstance().setLoadingProgress((int) ((i + 1) * size + 55.0f));
            }
        }
    }

    /**
     * An entity already in the list is not added again.
     */
    public void addGuiEntity(GameEntity entity) {
        if (!this.guiEntities.contains(entity)) {
            this.guiEntities.add(entity);
        }
    }

    /**
     * Reads each file, or its ".bin" counterpart when the ".map" file does not exist. Lines
     * outside blocks are ignored. Each block runs from "=====###=====" to "=====***=====", and
     * each line in it is parsed as key:value into one dictionary. Any exception, such as a block
     * of more than 100 lines or a missing closing marker, stops the reading and returns the blocks
     * read so far, with lastErrorMessage set.
     */
    public final ArrayList loadEntityList(String[] strArr, boolean[] zArr) {
        ArrayList arrayList = new ArrayList<>();
        int i = 0;
        FileReader fileReader = null;
        try {
            int fileIndex = 0;
            while (fileIndex < strArr.length) {
                Debug.print("loadEntitiesToLoadList : " + strArr[fileIndex]);
                if (LoadResources.fileExists(strArr[fileIndex])) {
                    Debug.printLevel("Loading..." + strArr[fileIndex], (short) 64);
                    fileReader = new StringFileReader(strArr[fileIndex]);
                } else {
                    Debug.printLevel("Loading..." + strArr[fileIndex].replace(".map", ".bin"), (short) 64);
                    fileReader = new BinaryFileReader(strArr[fileIndex].replace(".map", ".bin"));
                }
                while (true) {
                    String line = fileReader.readLine();
                    if (line == null) {
                        Debug.print("closing Reader");
                        fileReader.close();
                        fileIndex++;
                        break;
                    }
                    // Only the exact opening marker, after trimming, starts a block. Every other
                    // line is skipped.
                    if (line.trim().equals("") || !line.trim().equals("=====###=====")) {
                        continue;
                    }
                    // each entity block ends with the closing marker
                    String[] blockLines = new String[100];
                    int lineCount = 0;
                    while (true) {
                        String blockLine = fileReader.readLine();
                        if (blockLine.trim().equals("=====***=====")) {
                            String[] entries = new String[lineCount];
                            System.arraycopy(blockLines, 0, entries, 0, lineCount);
                            DictionaryKeyValue entityData = Utility.parseKeyValues(entries, ":");
                            // mapPath records the path as given, even when the ".bin" file was
                            // read, so resource lookups resolve from the map's folder.
                            entityData.put("mapPath", strArr[fileIndex]);
                            arrayList.add(entityData);
                            if (zArr[fileIndex]) {
                                entityData.put("isGUIEntity", "true");
                            }
                            break;
                        }
                        blockLines[lineCount] = blockLine;
                        lineCount++;
                    }
                }
            }
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            Debug.print("EXCEPTION CAUGHT: " + e.getMessage());
            for (; i < stackTrace.length; i++) {
                Debug.print("" + stackTrace[i]);
            }
            if (fileReader != null) {
                try {
                    Debug.print("closing Reader");
                    fileReader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            lastErrorMessage = e.getMessage();
            e.printStackTrace();
        }
        Debug.print("loadEntitiesToLoadList size : " + arrayList.size());
        return arrayList;
    }

    /**
     * Appends the entity to allEntities and, once the grid exists, registers it in its cells. The
     * entity manager calls this method for every entity it spawns.
     */
    public void removeEntity(GameEntity entity) {
        this.allEntities.add(entity);
        if (this.grid != null) {
            this.grid.updateEntityCells(entity);
        }
    }

    /** The name PlasmaGunBullet and PlayerFireStreamBulletAnimation call removeEntity (the add) by. */
    public void addEntity(GameEntity entity) {
        removeEntity(entity);
    }

    /**
     * The offsets shift cameraPosition only for the duration of this call. Layers are drawn in
     * order: sorted frontEntities, globalEntities, bullets, cached entities, debug overlays, then
     * messages on top. Entities flagged for removal after being queued are skipped.
     */
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        Vector22 point = this.cameraPosition;
        point.x += (float) this.offsetX;
        point.y += this.offsetY;
        if (Debug.isDebugMode) {
            DebugScreenDisplay.showText("total entities", "" + this.allEntities.size());
            if (this.mapType == 101 && LevelInfo.getCurrentLevel() != null) {
                DebugScreenDisplay.showValue("map ", LevelInfo.getCurrentLevel().getName());
            }
        }
        // Counts what was queued, including entities later skipped because they are flagged for
        // removal.
        this.paintedThisFrame = this.frontEntities.size() + this.globalEntities.size();
        for (int i = 0; i < this.frontEntities.size(); i++) {
            GameEntity entity = (GameEntity) this.frontEntities.get(i);
            if (!entity.shouldRemove()) {
                entity.paintEntity(polygonSpriteBatch, this.cameraPosition);
                if (Debug.isDebugMode && !DebugEntityEditor.isActive) {
                    entity.entityPaintDebug(polygonSpriteBatch, this.cameraPosition);
                }
                if (Debug.isDebugMode && Debug.showEntityProperties) {
                    Vector22 position = entity.position;
                    float textX = position.x - this.cameraPosition.x;
                    float textY = position.y - this.cameraPosition.y - 100.0f;
                    Iterator it = entity.entityProperiesDebug.iterator();
                    while (it.moveNext()) {
                        Bitmap.drawText(polygonSpriteBatch, (String) it.current(), textX, textY, 0.9f);
                        textY -= 25.0f;
                    }
                }
                if (Debug.showEntityNames && entity.name != null && entity.position != null) {
                    Bitmap.drawLabel(polygonSpriteBatch, entity.name, entity.position.x, entity.position.y, this.cameraPosition);
                }
            }
        }
        for (int i2 = 0; i2 < this.globalEntities.size(); i2++) {
            GameEntity entity2 = (GameEntity) this.globalEntities.get(i2);
            if (!entity2.shouldRemove()) {
                entity2.paintEntity(polygonSpriteBatch, this.cameraPosition);
                if (Debug.isDebugMode && !DebugEntityEditor.isActive) {
                    entity2.entityPaintDebug(polygonSpriteBatch, this.cameraPosition);
                }
                if (Debug.isDebugMode && Debug.showEntityProperties) {
                    Vector22 position2 = entity2.position;
                    float textX2 = position2.x - this.cameraPosition.x;
                    float textY2 = position2.y - this.cameraPosition.y - 100.0f;
                    Iterator it2 = entity2.entityProperiesDebug.iterator();
                    while (it2.moveNext()) {
                        Bitmap.drawText(polygonSpriteBatch, (String) it2.current(), textX2, textY2, 0.9f);
                        textY2 -= 25.0f;
                    }
                }
                if (Debug.showEntityNames && entity2.name != null && entity2.position != null) {
                    Bitmap.drawLabel(polygonSpriteBatch, entity2.name, entity2.position.x, entity2.position.y, this.cameraPosition);
                }
            }
        }
        CustomBulletManager.getInstance().paint(polygonSpriteBatch);
        for (int i3 = 0; i3 < this.cachedEntities.size(); i3++) {
            GameEntity entity3 = (GameEntity) this.cachedEntities.get(i3);
            if (!entity3.shouldRemove()) {
                entity3.paintFromCache(polygonSpriteBatch, this.cameraPosition);
                if (Debug.isDebugMode && !DebugEntityEditor.isActive) {
                    entity3.entityPaintDebug(polygonSpriteBatch, this.cameraPosition);
                }
            }
        }
        if (Debug.isDebugMode) {
            CinematicManager.paintNodes(polygonSpriteBatch, this.cameraPosition);
            CinematicManager.paintPaths(polygonSpriteBatch, this.cameraPosition);
        }
        if (Debug.isDebugMode && !DebugEntityEditor.isActive) {
            activeBounds.paint(polygonSpriteBatch, "paintRect", this.cameraPosition, 0, 255, 0, 255, CameraController.lineWidth);
        }
        if (Debug.showGrid) {
            this.grid.paintDebug(polygonSpriteBatch, this.cameraPosition);
        }
        if (Debug.showCollisionPolys) {
            paintDebug(polygonSpriteBatch);
        }
        this.messageQueue.paint(polygonSpriteBatch, this.cameraPosition);
        Vector22 point6 = this.cameraPosition;
        point6.x -= (float) this.offsetX;
        point6.y -= this.offsetY;
    }

    /**
     * Moves GUI-flagged entities out of the sorted frontEntities, in their sorted order. The index
     * steps back after each removal so the entry that shifts into the slot is still checked.
     */
    public void refreshGuiEntities() {
        this.guiEntities.clear();
        for (int i = 0; i < this.frontEntities.size(); i++) {
            GameEntity entity = (GameEntity) this.frontEntities.get(i);
            if (entity.isGUIEntity) {
                this.guiEntities.add(entity);
                this.frontEntities.remove(entity);
                i--;
            }
        }
    }

    /**
     * Draws the same sorted list in 3D, without the removal check that paint applies.
     */
    public void paint3D(ModelBatch modelBatch) {
        for (int i = 0; i < this.frontEntities.size(); i++) {
            ((GameEntity) this.frontEntities.get(i)).paint3D(modelBatch, this.cameraPosition);
        }
    }

    /**
     * Refreshes the entity's bounds and, if it has an owner object, re-registers it in its cells.
     * updateFrame does the same after each update.
     */
    public void updateInGrid(GameEntity entity) {
        entity.updateObjectBounds();
        if (entity.gameObject != null) {
            this.grid.updateEntityCells(entity);
        }
    }

    /**
     * Draws every collision poly and path node, relative to the current cameraPosition.
     */
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch) {
        int count = this.collisionPolys.size();
        for (int i = 0; i < count; i++) {
            ((CollisionPoly) this.collisionPolys.get(i)).paintDebug(polygonSpriteBatch, this.cameraPosition);
        }
        for (int i2 = 0; i2 < getInstance().pathNodes.size(); i2++) {
            ((PathFindingNode) getInstance().pathNodes.get(i2)).draw(polygonSpriteBatch, this.cameraPosition);
        }
    }

    /**
     * Stores only the name. resetEntities looks it up in entitiesByName later, so the entity must
     * be registered there under that name by then.
     */
    public void addResetEntity(GameEntity entity) {
        this.resetNames.add(entity.name);
    }

    /**
     * Draws collision polygons through the replay player at the given point instead of the camera.
     */
    public void paintRecorded(PolygonSpriteBatch polygonSpriteBatch, ReplayPlayer rIRecordPlayer, Vector22 point) {
        int count = this.collisionPolys.size();
        for (int i = 0; i < count; i++) {
            ((CollisionPoly) this.collisionPolys.get(i)).paintPolygon(polygonSpriteBatch, rIRecordPlayer, point);
        }
    }

    /**
     * Adds the entity to globalEntities once per frame, using its slot in globalEntityFrameIds.
     */
    public final void addGlobalEntity(GameEntity entity) {
        int[] frameIds = this.globalEntityFrameIds;
        if (frameIds[entity.UID % frameIds.length] == -1) {
            this.globalEntities.add(entity);
            this.globalEntityFrameIds[entity.UID % this.globalEntityFrameIds.length] = entity.UID;
            if (Debug.isDebugMode) {
                DebugScreenDisplay.addPaintedEntity(entity);
            }
        }
    }

    /**
     * While a screen is open, GUI entities are not drawn and their ignoreGUIListFlagAfterAdding is
     * cleared. In both cases the list ends empty, so it must be refilled before the next draw.
     */
    public void paintGui(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (this.guiEntities == null) {
            return;
        }
        if (ViewGameplay.currentScreen != null) {
            for (int i = 0; i < this.guiEntities.size(); i++) {
                GameEntity entity = (GameEntity) this.guiEntities.get(i);
                entity.ignoreGUIListFlagAfterAdding = false;
            }
            clearGuiEntities();
            return;
        }
        for (int i2 = 0; i2 < this.guiEntities.size(); i2++) {
            GameEntity entity2 = (GameEntity) this.guiEntities.get(i2);
            entity2.paint(polygonSpriteBatch, point);
        }
        clearGuiEntities();
    }

    /**
     * The move is deferred to the next updateFrame, after the entity pass.
     */
    public void setPolyPosition(CollisionPoly collisionPoly, Vector22 point) {
        this.pendingPolyMoves.put(collisionPoly, point);
    }

    /**
     * Counters are zeroed at the end of every batch.
     */
    public void onBatchEnd(PolygonSpriteBatch polygonSpriteBatch) {
        resetCounters();
    }

    /**
     * Exceptions from allEntities are caught, and printed only in debug mode, while mainEntities
     * and waves get no such guard. The two additive managers are added only for mapType 101, a
     * non-empty map, and when no AdditiveObjectManager exists yet, so repeated calls do not add
     * them again.
     */
    public void createAllObjects() {
        for (int i = 0; i < this.allEntities.size(); i++) {
            try {
                ((GameEntity) this.allEntities.get(i)).createdAllObjects();
            } catch (Exception e) {
                if (Debug.isDebugMode) {
                    e.printStackTrace();
                }
            }
        }
        for (int i2 = 0; i2 < this.mainEntities.size(); i2++) {
            ((GameEntity) this.mainEntities.get(i2)).createdAllObjects();
        }
        Iterator iterator = waves.keys();
        while (iterator.moveNext()) {
            String key = (String) iterator.current();
            Wave wave = (Wave) waves.get(key);
            wave.createdAllObjects();
        }
        DecoPolygon.onAllCreated();
        if (this.allEntities.size() == 0 || this.mapType != 101 || AdditiveObjectManager.instances.size() != 0) {
            return;
        }
        addAdditiveObjects();
    }

    /**
     * Caches preloaded bitmaps by file name without folder and ".png", so "ui/icons/star.png"
     * becomes "star". Every dot is removed from the map name, so "level.1" becomes "level1". The
     * grid is built after all entities exist, and the message queue is created last.
     */
    public final void populate(ArrayList arrayList, Bitmap[] bitmapArr, String str, String str2, PolygonMapEntityCreator polygonMapEntityCreator) {
        if (bitmapArr != null) {
            for (Bitmap bitmap : bitmapArr) {
                String path = bitmap.path;
                this.bitmaps.put(path.substring(path.lastIndexOf("/") + 1).replace(".png", ""), bitmap);
            }
        }
        this.mapName = str.replace(".", "");
        this.subFolder = str2;
        createEntities(polygonMapEntityCreator, arrayList);
        setupGrid();
        this.messageQueue = new MessageQueue();
    }

    public void clearGuiEntities() {
        this.guiEntities.clear();
    }

    /**
     * Hoare-style quicksort on drawOrder, with the middle element as pivot. For bounds 2 and 9 the
     * pivot index is 2 + 3 = 5. The sort is not stable, so entities with equal drawOrder can
     * change relative order from frame to frame.
     */
    public void quickSortByDrawOrder(int i, int i2, ArrayList arrayList) {
        GameEntity pivot = (GameEntity) arrayList.get((i2 - i) / 2 + i);
        int i3 = i;
        int i4 = i2;
        while (i3 <= i4) {
            while (((GameEntity) arrayList.get(i3)).drawOrder < pivot.drawOrder) {
                i3++;
            }
            while (((GameEntity) arrayList.get(i4)).drawOrder > pivot.drawOrder) {
                i4--;
            }
            if (i3 <= i4) {
                swapEntities(i3, i4, arrayList);
                i3++;
                i4--;
            }
        }
        if (i < i4) {
            quickSortByDrawOrder(i, i4, arrayList);
        }
        if (i3 < i2) {
            quickSortByDrawOrder(i3, i2, arrayList);
        }
    }

    /**
     * Both managers share the same EntityMapInfo; only the position array is replaced between
     * them. Requires the player of ViewGameplay.playerQuery to exist.
     */
    public final void addAdditiveObjects() {
        MapObjectData entityMapInfo = new MapObjectData();
        entityMapInfo.rotation = new float[3];
        entityMapInfo.scale = new float[]{1.0f, 1.0f, 1.0f};
        entityMapInfo.tintColor = new float[]{255.0f, 255.0f, 255.0f, 255.0f};
        entityMapInfo.attributes = new DictionaryKeyValue<>();
        // one manager just behind the player and one just in front
        entityMapInfo.position = new float[]{ViewGameplay.playerQuery.getPlayer().position.x, ViewGameplay.playerQuery.getPlayer().position.y, ViewGameplay.playerQuery.getPlayer().drawOrder - 1.0f};
        AdditiveObjectManager additiveObjectManager = new AdditiveObjectManager(entityMapInfo);
        getInstance().allEntities.add(additiveObjectManager);
        entityMapInfo.position = new float[]{ViewGameplay.playerQuery.getPlayer().position.x, ViewGameplay.playerQuery.getPlayer().position.y, ViewGameplay.playerQuery.getPlayer().drawOrder + 1.0f};
        AdditiveObjectManager additiveObjectManager2 = new AdditiveObjectManager(entityMapInfo);
        getInstance().allEntities.add(additiveObjectManager2);
    }

    /** getFont / getBitmap under MapResources' names, for MapObjectData's loaders. */
    public BitmapFont loadCachedResource(String file, String mapPath) {
        return getFont(file, mapPath);
    }

    public Bitmap loadBitmapResource(String file, String mapPath) {
        return getBitmap(file, mapPath);
    }

    /**
     * Caches fonts by file name only, so a later request for the same name from another map folder
     * gets the first font loaded. A load failure returns null and sets lastErrorMessage.
     */
    public GameFont getFont(String file, String mapPath) {
        GameFont gameFont = null;
        try {
            gameFont = (GameFont) this.fonts.get(file);
            if (gameFont == null) {
                gameFont = new GameFont(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + this.subFolder + "/" + file);
                this.fonts.put(file, gameFont);
                return gameFont;
            }
        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            lastErrorMessage = e.getMessage();
        }
        return gameFont;
    }

    /**
     * The skeleton comes from the cache, keyed by the raw skeleton path.
     */
    public GameEntity createBreakableObject(DictionaryKeyValue dictionaryKeyValue) {
        MapObjectData entityMapInfo = new MapObjectData();
        entityMapInfo.init(this, dictionaryKeyValue);
        SkeletonResources skeletonResources = getSkeletonResources(entityMapInfo.skeletonPath, entityMapInfo.mapPath);
        return new BreakableObject(skeletonResources, entityMapInfo);
    }

    /**
     * Caches skeletons under the raw path string. The first request loads from the folder of the
     * map given with that request. A load failure returns null.
     */
    public SkeletonResources getSkeletonResources(String str, String str2) {
        String trimmedPath;
        if (str.startsWith("/")) {
            trimmedPath = str.substring(1, str.length() - 1);
        } else {
            trimmedPath = str;
        }
        if (trimmedPath.endsWith("/")) {
            trimmedPath.substring(0, trimmedPath.length() - 2);
        }
        try {
            SkeletonResources skeletonResources = (SkeletonResources) this.skeletons.get(str);
            if (skeletonResources == null) {
                SkeletonResources loadedSkeleton = loadSkeleton(new SkeletonResources(), str, str2);
                this.skeletons.put(str, loadedSkeleton);
                loadedSkeleton.setName(str);
                return loadedSkeleton;
            }
            return skeletonResources;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses name, position, bounds, vertices, edges and attributes from the block. Vertex and
     * edge strings are split on "),(".
     */
    public final CollisionPoly createCollisionPoly(DictionaryKeyValue dictionaryKeyValue) {
        return buildCollisionPoly((String) dictionaryKeyValue.get("name"), Utility.parseFloatArray((String) dictionaryKeyValue.get("position")),
                Utility.parseFloatArray((String) dictionaryKeyValue.get("bounds")), Utility.parseFloatArray2D(Utility.splitString((String) dictionaryKeyValue.get("vertices"), "),(")),
                Utility.parseFloatArray2D(Utility.splitString((String) dictionaryKeyValue.get("edges"), "),(")),
                Utility.parseKeyValues(Utility.splitString((String) dictionaryKeyValue.get("attributes"), ";"), "="));
    }

    /**
     * Resolves the file through Bitmap.pathMap when it holds the expected path. If neither an
     * atlas region nor a file exists there, the name gets the map name as suffix and a different
     * filter. The cache keeps the plain name. For "rock" in map "level1", the bitmap
     * "assets/rock.level1" is loaded and cached as "rock". With a null map path, an uncached
     * bitmap ends in the catch and returns null.
     */
    public Bitmap getBitmap(String str, String str2) {
        String path;
        if (str2 != null) {
            if (Bitmap.pathMap.containsKey(str2.substring(0, str2.lastIndexOf('/')) + "/" + this.subFolder + "/" + str + ".png")) {
                path = (String) Bitmap.pathMap.get(str2.substring(0, str2.lastIndexOf('/')) + "/" + this.subFolder + "/" + str + ".png");
            } else {
                path = str2.substring(0, str2.lastIndexOf('/')) + "/" + this.subFolder + "/" + str + ".png";
            }
        } else {
            path = "";
        }
        Bitmap bitmap = null;
        try {
            bitmap = (Bitmap) this.bitmaps.get(str);
            if (bitmap == null) {
                boolean withExtension;
                if (!Bitmap.hasRegion(path) && !LoadResources.fileExists(path)) {
                    str = str + "." + this.mapName;
                    withExtension = true;
                } else {
                    withExtension = false;
                }
                bitmap = new Bitmap(str2.substring(0, str2.lastIndexOf('/')) + "/" + this.subFolder + "/" + str);
                if (withExtension) {
                    bitmap.setFilter(1, 1);
                } else {
                    bitmap.setFilter(2, 2);
                }
                this.bitmaps.put(str.replace("." + this.mapName, ""), bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            e.printStackTrace();
            lastErrorMessage = e.getMessage();
        }
        return bitmap;
    }

    /**
     * Bounds are offsets from the position. Position (100, 200) with bounds (-10, -20, 30, 40)
     * gives left 90, top 180, right 130 and bottom 240. Complex shapes are still added, with
     * tooManySides set.
     */
    public final CollisionPoly buildCollisionPoly(String str, float[] position, float[] bounds, float[][] vertices, float[][] edges,
            DictionaryKeyValue attributes) {
        float[][] points = Utility.mergeVerticesAndEdges(vertices, edges);
        float x = position[0];
        float left = x + bounds[0];
        float y = position[1];
        float top = y + bounds[1];
        float right = x + bounds[2];
        float bottom = y + bounds[3];
        CollisionPoly collisionPoly = new CollisionPoly(str, position, points, left, right, top, bottom, attributes);
        if (!Utility.isSimpleShape(collisionPoly, 15)) {
            Debug.print("Collision poly " + str + " may cause problems in collision detection due to it's complex shape");
        }
        collisionPoly.tooManySides = !Utility.isSimpleShape(collisionPoly, 15);
        this.collisionPolys.add(collisionPoly);
        return collisionPoly;
    }

    /**
     * Every active bullet receives event 619 with EmptyEntity (no sender) as sender.
     */
    public void sendBulletExternalEvent() {
        ArrayList bullets = CustomBulletManager.getInstance().getActiveBullets();
        for (int i = 0; i < bullets.size(); i++) {
            ((CustomBullet) bullets.get(i)).onExternalEvent(619, EmptyEntity.getInstance());
        }
    }

    /**
     * Skips skeletons listed for low-end devices by file name without "_skeleton", so
     * "fx/torch_skeleton" is checked as "torch". A "moving" subType goes into both allEntities and
     * mainEntities. Other animations go to mainEntities for mapType 101 and to allEntities
     * otherwise.
     */
    public GameEntity createDecorationAnimation(DictionaryKeyValue dictionaryKeyValue, boolean z) {
        MapObjectData entityMapInfo = new MapObjectData();
        entityMapInfo.initAnimation(this, dictionaryKeyValue);
        String skeletonPath = entityMapInfo.skeletonPath;
        if (LowEndDeviceConfigManager.isSkipped(skeletonPath.substring(skeletonPath.lastIndexOf("/") + 1).replace("_skeleton", ""))) {
            return null;
        }
        if (entityMapInfo.attributes.get("isTimelineFX") != null) {
            return createDecorationTimelineFX(entityMapInfo);
        }
        String str = (String) dictionaryKeyValue.get("name");
        Debug.print("createDecorationAnimation: " + str);
        SkeletonResources skeletonResources = getSkeletonResources(entityMapInfo.skeletonPath, entityMapInfo.mapPath);
        AnimatedEntity decorationAnimation;
        if (((String) entityMapInfo.attributes.getOrDefault("subType", "---")).toLowerCase().equals("moving")) {
            decorationAnimation = new PathRotatingEntity(skeletonResources, entityMapInfo);
            this.allEntities.add(decorationAnimation);
            this.mainEntities.add(decorationAnimation);
        } else {
            decorationAnimation = new AnimatedEntity(skeletonResources, entityMapInfo);
            if (this.mapType == 101) {
                this.mainEntities.add(decorationAnimation);
            } else {
                this.allEntities.add(decorationAnimation);
            }
        }
        entitiesByName.put(str, decorationAnimation);
        return decorationAnimation;
    }

    /**
     * Removes the entity's UID from the entity dictionary of each of its cells. An out-of-range
     * cell id is logged and skipped. cellID must not be null.
     */
    public void removeFromGrid(GameEntity entity) {
        int i = 0;
        while (true) {
            int[] cellIds = entity.cellID;
            if (i >= cellIds.length) {
                return;
            }
            try {
                GridCell gridCell = this.grid.getCell(cellIds[i]);
                gridCell.getEntities().remove(entity.UIDInteger);
            } catch (IndexOutOfBoundsException e) {
                Debug.printLevel("IndexOutOfBoundsException Caught : Removing " + entity.name + " from " + entity.cellID[i], (short) 4);
                e.printStackTrace();
            }
            i++;
        }
    }

    /**
     * Returns null for cloud images on LevelSelectScreen while syncing, for hidden images, and for
     * images with a third position value of 18 or more while loadInProgress is set. It also
     * returns null when the showWhen key is missing from Storage or the hideWhen key is present.
     */
    public ParallaxSprite createDecorationImage(DictionaryKeyValue dictionaryKeyValue) {
        ParallaxSprite decorationImage;
        if (this.mapType == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        String str = (String) dictionaryKeyValue.get("name");
        MapObjectData entityMapInfo = new MapObjectData();
        entityMapInfo.init(this, dictionaryKeyValue);
        if (!Game.isSyncing || !entityMapInfo.mapPath.contains("LevelSelectScreen") || !str.contains("cloud")) {
            if (!entityMapInfo.hidden && (!this.loadInProgress || !(entityMapInfo.position[2] >= 18.0f))) {
                if (entityMapInfo.attributes.containsKey("showWhen")) {
                    String str2 = (String) entityMapInfo.attributes.get("showWhen");
                    if (Storage.get(str2, null) == null) {
                        Debug.print(str + " not initializing because storage doesn't have the key " + str2);
                        return null;
                    }
                }
                if (entityMapInfo.attributes.containsKey("hideWhen")) {
                    String str3 = (String) entityMapInfo.attributes.get("hideWhen");
                    if (Storage.get(str3, null) != null) {
                        Debug.print(str + " not initializing because storage have the key " + str3);
                        return null;
                    }
                }
                ParallaxSprite sideMissionImage = createSideMissionImage(entityMapInfo);
                if (sideMissionImage == null) {
                    sideMissionImage = new ParallaxSprite(entityMapInfo);
                }
                entitiesByName.put(str, sideMissionImage);
                decorationImage = sideMissionImage;
                // Images go to allEntities except for mapType 101, or on LevelSelectScreen when
                // the name lacks "panel". Those go to mainEntities and are handled by the grid.
                if (this.mapType != 101 && (!entityMapInfo.mapPath.contains("LevelSelectScreen") || str.contains("panel"))) {
                    this.allEntities.add(decorationImage);
                } else {
                    this.mainEntities.add(decorationImage);
                }
                Bitmap.resetPacking();
                return decorationImage;
            }
            return null;
        }
        return null;
    }

    /**
     * Detaches the entity only while shouldUpdateGridCell or shouldRemove is true, removing it
     * from the path-collider, enemy and entity dictionaries of each cell. An out-of-range cell id
     * marks the entity for removal, unless its ID is 100, and ends the walk.
     */
    public void updateGridCells(GameEntity entity) {
        if (entity.cellID == null) {
            return;
        }
        for (int i = 0; i < entity.cellID.length; i++) {
            if (entity.shouldUpdateGridCell() || entity.shouldRemove()) {
                if (entity.isGlobalEntity) {
                    this.globalUpdateCount++;
                }
                int cellId = entity.cellID[i];
                if (cellId >= 0 && cellId <= this.grid.cells.length - 1) {
                    if (entity.ID == 309) {
                        this.grid.getCell(cellId).getPathColliders().remove(entity.UIDInteger);
                    }
                    if (entity.isEnemy) {
                        this.grid.getCell(entity.cellID[i]).getEnemies().remove(entity);
                    }
                    if (entity.gameObject != null) {
                        this.grid.getCell(entity.cellID[i]).getEntities().remove(entity.UIDInteger);
                        this.grid.getCell(entity.cellID[i]).getGameObjects().remove(entity.UIDInteger);
                    }
                    continue;
                }
                // the entity is outside the grid
                if (entity.ID != 100) {
                    entity.setRemove(true);
                }
                return;
            }
        }
    }

    /**
     * A "moving" polygon goes only to allEntities and is not registered by name. Any other polygon
     * is named and placed in mainEntities for the grid.
     */
    public DecoPolygon createDecorationPolygon(DictionaryKeyValue dictionaryKeyValue) {
        if (this.mapType == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        String str = (String) dictionaryKeyValue.get("name");
        MapObjectData entityMapInfo = new MapObjectData();
        entityMapInfo.initPolygon(this, dictionaryKeyValue);
        DecoPolygon decorationPolygon = new DecoPolygon(entityMapInfo);
        util.PropertyMap attributes = entityMapInfo.attributes;
        if (attributes != null) {
            String subType = (String) attributes.get("subType");
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                this.allEntities.add(decorationPolygon);
                return decorationPolygon;
            }
        }
        entitiesByName.put(str, decorationPolygon);
        this.mainEntities.add(decorationPolygon);
        Bitmap.resetPacking();
        return decorationPolygon;
    }

    /**
     * Resets each registered name, showing an error and continuing when a name is missing. Then
     * all switches are reset and every active bullet receives the external event.
     */
    public void resetEntities() {
        Iterator iterator = this.resetNames.iterator();
        while (iterator.moveNext()) {
            GameEntity entity = (GameEntity) entitiesByName.get(iterator.current());
            if (entity == null) {
                GameError.showError("Entity " + ((String) iterator.current()) + " is Null");
                continue;
            }
            entity.reset();
        }
        Iterator iterator2 = this.switches.iterator();
        while (iterator2.moveNext()) {
            ((Switch_v2) iterator2.current()).reset();
        }
        sendBulletExternalEvent();
    }

    /**
     * Text labels go to mainEntities for mapType 101 and to allEntities otherwise, and are always
     * registered by name.
     */
    public final TextLabelEntity createDecorationText(DictionaryKeyValue dictionaryKeyValue) {
        MapObjectData entityMapInfo = new MapObjectData();
        entityMapInfo.init(this, dictionaryKeyValue);
        String str = entityMapInfo.name;
        TextLabelEntity decorationText = new TextLabelEntity(entityMapInfo);
        if (this.mapType != 101) {
            this.allEntities.add(decorationText);
        } else {
            this.mainEntities.add(decorationText);
        }
        entitiesByName.put(str, decorationText);
        return decorationText;
    }

    /**
     * Clears the highlight timer of every path node.
     */
    public void resetPathNodes() {
        for (int i = 0; i < this.pathNodes.size(); i++) {
            ((PathFindingNode) this.pathNodes.get(i)).highlightTimer = 0.0f;
        }
    }

    /**
     * Uses the same list routing as createDecorationAnimation. A "moving" subType uses the
     * wave-parented class in both lists.
     */
    public GameEntity createDecorationTimelineFX(MapObjectData entityMapInfo) {
        String str = entityMapInfo.name;
        Debug.print("createDecorationTimelineFX: " + str);
        SpineEntity decorationTimelineFX;
        if (((String) entityMapInfo.attributes.getOrDefault("subType", "---")).toLowerCase().equals("moving")) {
            decorationTimelineFX = new ParentWaveSpineEntity(entityMapInfo);
            this.allEntities.add(decorationTimelineFX);
            this.mainEntities.add(decorationTimelineFX);
        } else {
            decorationTimelineFX = new SpineEntity(entityMapInfo);
            if (this.mapType == 101) {
                this.mainEntities.add(decorationTimelineFX);
            } else {
                this.allEntities.add(decorationTimelineFX);
            }
        }
        entitiesByName.put(str, decorationTimelineFX);
        return decorationTimelineFX;
    }

    /**
     * Never returns null. When the factory declines, for example for victoryClipPose while
     * syncing, a plain EnemyBeatEmUp is built anyway.
     */
    public GameEntity createEnemyBeatEmUpEntity(DictionaryKeyValue dictionaryKeyValue) {
        Debug.print("createEnemyCustomAnimation: " + ((String) dictionaryKeyValue.get("name")));
        MapObjectData entityMapInfo = new MapObjectData();
        entityMapInfo.initAnimation(this, dictionaryKeyValue);
        SkeletonResources skeletonResources = getSkeletonResources(entityMapInfo.skeletonPath, entityMapInfo.mapPath);
        EnemyBeatEmUp enemyBeatEmUp = createEnemyBeatEmUp(skeletonResources, entityMapInfo);
        if (((String) entityMapInfo.attributes.getOrDefault("subType", "---")).toLowerCase().equals("moving")) {
            return enemyBeatEmUp == null ? new EnemyBeatEmUp(skeletonResources, entityMapInfo) : enemyBeatEmUp;
        }
        return enemyBeatEmUp == null ? new EnemyBeatEmUp(skeletonResources, entityMapInfo) : enemyBeatEmUp;
    }

    /**
     * Must be called before loadMap to affect which blocks createEntity builds.
     */
    public void enableStaticOnly() {
        this.staticOnly = true;
    }

    /**
     * Never returns null. A declined factory result falls back to a new EnemyCustomAnim with the
     * same skeleton and data.
     */
    public GameEntity createEnemyCustomAnimEntity(DictionaryKeyValue dictionaryKeyValue) {
        Debug.print("createEnemyCustomAnimation: " + ((String) dictionaryKeyValue.get("name")));
        MapObjectData entityMapInfo = new MapObjectData();
        entityMapInfo.initAnimation(this, dictionaryKeyValue);
        SkeletonResources skeletonResources = getSkeletonResources(entityMapInfo.skeletonPath, entityMapInfo.mapPath);
        EnemyCustomAnim enemyCustomAnim = createEnemyCustomAnim(skeletonResources, entityMapInfo);
        ((String) entityMapInfo.attributes.getOrDefault("subType", "---")).toLowerCase();
        return enemyCustomAnim == null ? new EnemyCustomAnim(skeletonResources, entityMapInfo) : enemyCustomAnim;
    }

    /**
     * messageQueue exists only after populate, so this must be called after a successful loadMap.
     */
    public void setMessageFont(GameFont gameFont) {
        this.messageQueue.setFont(gameFont);
    }
}
