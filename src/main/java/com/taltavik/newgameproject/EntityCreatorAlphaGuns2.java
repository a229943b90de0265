/*
 * Turns map object data into game entities and files them into the scene's lists and static name
 * maps. A second set of entry points does the same for the older PolygonMap. Each entry point
 * wraps the raw PropertyMap in a MapObjectData, then picks what to build by testing the
 * upper-cased object name, or the object type or layer, for substrings in a fixed order, so the
 * first match wins. getGameObject does the dispatch for game objects. Some of its branches
 * register what they build themselves and return null, while returned entities are registered by
 * createGameObject. onEntityCreatedEvent later swaps moving decoration polygons for a
 * DecoPolygon2.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.CameraEventHandler;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EntityCreator;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ScreenOverlay;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.beatemup.DummyTarget;
import app.camera.Camera2;
import app.camera.CameraAutoScroll;
import app.entity.DecoPolygon;
import app.entity.DecoPolygon2;
import app.booster.TimedExplosive;
import app.booster.FireHazard;
import app.booster.FallingWeapon;
import app.booster.PlayerCharacter;
import app.booster.PowerUp;
import app.water.WaterSurface;
import app.gameplay.ExplosiveObject;
import app.trail.CollisionWorld;
import app.bullet.CustomBullet;
import app.effects.RainEffect;
import app.credits.GameplayView;
import app.controls.InputManager;
import respawn.SpawnPointPlayer;
import collision.PolygonCollider;
import enemies.EnemyBase;
import enemies.SniperMissileSpawner;
import enemies.SniperMarkerSingle;
import screens.LoadingScreen;
import util.PropertyMap;
import util.MapFileLoader;
import util.EntryIterator;
import cinematic.Cinematic;
import cinematic.CinematicManager;
import audio.SoundNode;
import audio.MusicNode;
import debug.Logger;

/**
 * One instance serves both loaders: the GameScene overloads from EntityCreator and the PolygonMap
 * overloads from PolygonMapEntityCreator share getGameObject and the static add helpers.
 */
public class EntityCreatorAlphaGuns2 implements EntityCreator, PolygonMapEntityCreator {


    int randomno = 0;


    /**
     * Appends without checking for duplicates, so calling it twice for one entity lists it twice.
     */
    public static void addElementCollisionList(GameScene gameScene, CombatEntity gameObject) {
        gameScene.collisionList.add(gameObject);
    }

    /**
     * The entity is listed even when entityName is null; it is then reachable only through
     * entityList, not by name. GameScene.entityMap is static, so names from every scene share one
     * map.
     */
    public static void addElementEntityList(GameScene gameScene, GameEntity entity, String entityName) {
        gameScene.entityList.add(entity);
        if (entityName != null) {
            GameScene.entityMap.put(entityName, entity);
        }
    }

    /**
     * Newer-generation enemy bullets join CollisionWorld's active objects; a null name skips only
     * the name map.
     */
    public static void addElementToCustomBulletList(CollisionWorld collisionWorld, CustomBullet customBullet, String bulletName) {
        collisionWorld.getActiveObjects().add(customBullet);
        if (bulletName != null) {
            GameScene.entityMap.put(bulletName, customBullet);
        }
    }


    /**
     * The older generation's form: its enemy custom bullets join the CustomBulletManager's active
     * bullets (the manager's twin of CollisionWorld's active objects).
     */
    public static void addElementToCustomBulletList(com.taltavik.newgameproject.bullets.CustomBulletManager manager, com.taltavik.newgameproject.bullets.enemybullets.CustomBullet customBullet, String bulletName) {
        manager.getActiveBullets().add(customBullet);
        if (bulletName != null) {
            GameScene.entityMap.put(bulletName, customBullet);
        }
    }

    /**
     * The older generation's form: its player-owned custom bullets join the CustomBulletManager's
     * reflected list (the twin of CollisionWorld's dynamic objects). polygonMap is not read.
     */
    public static void addToPlayerCustomBulletList(com.taltavik.gamemanager.PolygonMap polygonMap, com.taltavik.newgameproject.bullets.enemybullets.CustomBullet customBullet, String bulletName) {
        com.taltavik.newgameproject.bullets.CustomBulletManager.getInstance().reflectedList.add(customBullet);
        if (bulletName != null) {
            GameScene.entityMap.put(bulletName, customBullet);
        }
    }

    /**
     * data is not read. Unlike addElementEntityList, the name is put without a null check. Only
     * the entity's gameObject, when present, goes to collisionList, not the entity itself.
     */
    public static void addToList(GameScene gameScene, GameEntity entity, String name, PropertyMap data) {
        GameScene.entityMap.put(name, entity);
        gameScene.entityList.add(entity);
        if (entity.gameObject != null) {
            gameScene.collisionList.add(entity.gameObject);
        }
    }

    /**
     * gameScene is not read: player-owned bullets go to the CollisionWorld singleton's dynamic
     * objects, the counterpart of the enemy bullets' active objects.
     */
    public static void addToPlayerCustomBulletList(GameScene gameScene, CustomBullet customBullet, String bulletName) {
        CollisionWorld.getInstance().getDynamicObjects().add(customBullet);
        if (bulletName != null) {
            GameScene.entityMap.put(bulletName, customBullet);
        }
    }

    /**
     * The entity must be a CombatEntity: the cast runs after it has already joined entityList and
     * the name map, so a wrong type throws ClassCastException with the entity half registered.
     */
    public static void addtoEntityAndCollisionList(GameScene gameScene, GameEntity entity, String name) {
        addElementEntityList(gameScene, entity, name);
        addElementCollisionList(gameScene, (CombatEntity) entity);
    }

    /**
     * The older generation's form (playerbullets Laser/PlayerCustomBullet/PlayerTankMachineGunBullet):
     * the entity joins the map's entities through its add routine (removeEntity, as the sibling
     * bullets' spawns call it) and, as a CombatEntity, the map's gameObjects; a name goes to
     * entitiesByName.
     */
    public static void addtoEntityAndCollisionList(com.taltavik.gamemanager.PolygonMap polygonMap, GameEntity entity, String name) {
        polygonMap.removeEntity(entity);
        if (name != null) {
            com.taltavik.gamemanager.PolygonMap.entitiesByName.put(name, entity);
        }
        polygonMap.gameObjects.add((CombatEntity) entity);
    }

    /**
     * Same steps as addtoEntityAndCollisionList, kept as the entry point used when wave spawning
     * adds entities.
     */
    public static void addtoEntityAndCollisionListForWave(GameScene gameScene, GameEntity entity, String name) {
        addElementEntityList(gameScene, entity, name);
        addElementCollisionList(gameScene, (CombatEntity) entity);
    }

    /**
     * Only names containing enemyCustomAnim build anything; other names that reached here through
     * the Enemy test return null, and createGameObject then registers nothing. A built enemy is
     * created and joins enemyList here; createGameObject lists it elsewhere after it is returned.
     */
    private GameEntity createEnemyObject(GameScene gameScene, MapObjectData mapInfo) {
        GameEntity enemy = null;


        if (mapInfo.name.toUpperCase().contains("enemyCustomAnim".toUpperCase())) {
            // A missing ignoreStates reads as "false", and parseBoolean is true only for "true" in
            // any case. So "TRUE" picks the pose animation, while "yes" or an absent key picks
            // createEnemyAnimation.
            if (Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("ignoreStates", "false"))) {
                enemy = GameScene.getInstance().createEnemyPoseAnimation(mapInfo.rawData);
            } else {
                enemy = GameScene.getInstance().createEnemyAnimation(mapInfo.rawData);
            }
        }


        if (enemy == null) {
            return null;
        }



        // create runs before the enemy joins enemyList, so whatever iterates enemyList sees only
        // created enemies.
        enemy.create();
        gameScene.enemyList.add((EnemyBase) enemy);
        return enemy;
    }


    /**
     * Both branches register the switch by name in the entity and collision lists; a switch with a
     * parentWave is also mapped, by its map name, to its gameObject in animationEntityMap.
     * onCreate runs only after registration.
     */
    private GameEntity createSwitch(GameScene gameScene, MapObjectData mapInfo) {
        Switch_v2 switch_v2 = null;
        try {
            switch_v2 = new Switch_v2(mapInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (switch_v2.entityMapInfo.attributes.containsKey("parentWave")) {
            EntityCreatorAlphaGuns2.addToList(gameScene, switch_v2, mapInfo.name, mapInfo.attributes);
            GameScene.animationEntityMap.put(switch_v2.entityMapInfo.name, switch_v2.gameObject);
        } else {
            EntityCreatorAlphaGuns2.addToList(gameScene, switch_v2, mapInfo.name, mapInfo.attributes);
        }
        switch_v2.onCreate();
        return switch_v2;

    }

    /**
     * Builds a DecoPolygon2 from the static polygon's map info and settings and puts it in the
     * static one's place. Absent attributes fall back to the defaults given here. angularVelocity
     * has no default, and Float.parseFloat receives it unconditionally below, so a moving
     * polygon's map entry must supply it.
     */
    private void loadMovingDecoPoly(GameScene gameScene, DecoPolygon decoPolygon) {
        String startAngle = (String) decoPolygon.entityMapInfo.attributes.getOrDefault("startAngle", "0");
        String endAngle = (String) decoPolygon.entityMapInfo.attributes.getOrDefault("destinationAngle", "360");
        String speed = (String) decoPolygon.entityMapInfo.attributes.get("angularVelocity");
        String route = (String) decoPolygon.entityMapInfo.attributes.get("rotationType"); //null, once, pingPong, loop, path
        String movementSpeed = (String) decoPolygon.entityMapInfo.attributes.getOrDefault("speed", "0");
        String pathType = (String) decoPolygon.entityMapInfo.attributes.getOrDefault("pathType", "loop");
        String waitTime = (String) decoPolygon.entityMapInfo.attributes.getOrDefault("stopTimer", "0");
        String divisions = (String) decoPolygon.entityMapInfo.attributes.getOrDefault("stopDivisions", "1");


        // position becomes the very object the old polygon holds; initialPosition keeps its own
        // object and gets only the x and y values copied, so later moves of position do not shift
        // it.
        DecoPolygon2 dp2 = new DecoPolygon2(decoPolygon.entityMapInfo);
        dp2.name = decoPolygon.name;
        dp2.position = decoPolygon.position;
        dp2.initialPosition.x = dp2.position.x;
        dp2.initialPosition.y = dp2.position.y;
        dp2.setStartPosition(dp2.position.x, dp2.position.y);

        dp2.zOrder = decoPolygon.zOrder;
        dp2.anchorX = decoPolygon.anchorX;
        dp2.anchorY = decoPolygon.anchorY;
        dp2.rotation = decoPolygon.rotation;

        // The attribute names cross over: lockX feeds lockXEnabled while staticX feeds lockX, and
        // likewise for Y. Each is enabled only by the exact lowercase string "true".
        String staticX = (String) decoPolygon.entityMapInfo.attributes.getOrDefault("lockX", "false");
        dp2.lockXEnabled = (staticX.equals("true"));
        // Presence alone counts: dontRotateWithParent set to any value, even "false", locks
        // rotation.
        if (decoPolygon.entityMapInfo.attributes.containsKey("dontRotateWithParent")) {
            dp2.lockRotation = true;
        }
        String staticY = (String) decoPolygon.entityMapInfo.attributes.getOrDefault("lockY", "false");
        dp2.lockYEnabled = (staticY.equals("true"));
        String isXLocked = (String) decoPolygon.entityMapInfo.attributes.getOrDefault("staticX", "false");
        dp2.lockX = (isXLocked.equals("true"));
        String isYLocked = (String) decoPolygon.entityMapInfo.attributes.getOrDefault("staticY", "false");
        dp2.lockY = (isYLocked.equals("true"));

        // The old polygon's extents are carried over as they stand, not recomputed for the new
        // object.
        dp2.left = decoPolygon.left;
        dp2.right = decoPolygon.right;
        dp2.bottom = decoPolygon.bottom;
        dp2.top = decoPolygon.top;

        // The moving polygon replaces the static one in the entity list
        gameScene.entityList.remove(decoPolygon);
        gameScene.entityList.add(dp2);
        // The name now maps to dp2, replacing whatever entityMap held for the static polygon under
        // that name.
        GameScene.entityMap.put(dp2.name, dp2);
        dp2.setParentName(decoPolygon.entityMapInfo.attributes);
        // angleStep is computed after setAngles and reads sweepAngle and sweepLimit. With those at
        // 0 and 360 and stopDivisions "4", the step is 90. With stopDivisions "0", float division
        // gives Infinity or NaN rather than an exception.
        dp2.setAngles(Float.parseFloat(startAngle), Float.parseFloat(endAngle), Float.parseFloat(speed));
        // stopTimer must be a whole number; a value such as "1.5" makes Integer.parseInt throw
        // NumberFormatException.
        dp2.setStopTimer(Integer.parseInt(waitTime));
        dp2.angleStep =   Math.abs(dp2.sweepAngle - dp2.sweepLimit) / (float) Integer.parseInt(divisions);
        dp2.setSpeed(Float.parseFloat(movementSpeed));

        // pingPong maps to 1 and once to 2, both ignoring case. The default "loop" and any other
        // value leave setPathType uncalled.
        if (pathType.equalsIgnoreCase("pingPong")) {
            dp2.setPathType(1);
        } else if (pathType.equalsIgnoreCase("once")) {
            dp2.setPathType(2);
        }

        // once, pingPong, loop and path map to 2, 1, 3 and 4. A non-null value outside these
        // leaves the rotation type unset. With no rotationType, the angles are reset to zero after
        // angleStep has already been computed from the earlier angles.
        if (route != null) {
            if (route.equalsIgnoreCase("once")) {
                dp2.setRotationType(2);
            } else if (route.equalsIgnoreCase("pingPong")) {
                dp2.setRotationType(1);
            } else if (route.equalsIgnoreCase("loop")) {
                dp2.setRotationType(3);
            } else if (route.equalsIgnoreCase("path")) {
                dp2.setRotationType(4);
            }
        } else {
            dp2.setAngles(0, 0, 0);
        }
            GameScene.entityMap.put(dp2.name, dp2);
        // create runs last so that it sees every setting applied above.
        dp2.create();

    }

    /**
     * Name tests come before the type tests, and those before the layer tests. So a sound-layer
     * object whose name contains Switch becomes a switch, and a camera node named with
     * TeleportNode is never a LevelSelectNode. Objects matching no test are dropped.
     */
    @Override
    public void createCustomObject(GameScene gameScene, PropertyMap data, String layer) {

        MapObjectData mapInfo = new MapObjectData();
        mapInfo.initialize(gameScene, data);

        String name = mapInfo.name.toUpperCase();
        String id = mapInfo.name;
        if (name.contains("cameraBound".toUpperCase())) {
            // nothing is created for camera bounds
        } else if (name.contains("testConvex".toUpperCase())) {
            // Vertices and edges are split on "),(" into float rows and reordered to follow the
            // edges. The result is only printed; no entity is created.
            String vertices = (String) data.get("vertices");
            String edges = (String) data.get("edges");
            String[] splitVertices = GeometryUtils.splitStringNoRegex(vertices, "),(");
            String[] splitEdges = GeometryUtils.splitStringNoRegex(edges, "),(");
            float[][] verticesArray = GeometryUtils.parseFloatMatrix(splitVertices);
            float[][] edgesArray = GeometryUtils.parseFloatMatrix(splitEdges);
            verticesArray = GeometryUtils.orderVerticesByEdges(verticesArray, edgesArray);
            GeometryUtils.printVertices(verticesArray);
        } else if (name.contains("levelAnimation".toUpperCase())) {
            GeometryUtils.parseFloatArray((String) data.get("scale"));
        } else if (mapInfo.type.equalsIgnoreCase("CAMNODE")) {
            if (name.contains("TeleportNode".toUpperCase())) {
                Camera2.addTeleportNode(mapInfo.position, data);
            } else if (name.contains("LevelSelectNode".toUpperCase())) {
                Camera2.addLevelSelectNode(mapInfo.position, data);
            } else {
                Camera2.addNode(mapInfo.position, data);
            }
        } else if (mapInfo.type.equalsIgnoreCase("CAMRECT")) {
            Camera2.addRect(mapInfo.position, data);
        } else if (name.contains("Switch".toUpperCase())) {
            createSwitch(gameScene, mapInfo);
        } else if (GeometryUtils.equalsIgnoreCase(layer, "soundNode")) {
            addElementEntityList(gameScene, new SoundNode(mapInfo), id);
        } else if (GeometryUtils.equalsIgnoreCase(layer, "musicNode")) {
            addElementEntityList(gameScene, new MusicNode(mapInfo), id);
        } else if (layer.equalsIgnoreCase("cinematicNode") || name.contains("Animation_Node".toUpperCase()) || name.contains("Cinematic_Node".toUpperCase())) {
            Cinematic cinematic = new Cinematic(id, mapInfo.position, mapInfo.bounds, mapInfo.attributes, gameScene, mapInfo);
            CinematicManager.addCinematic(cinematic);
            GameScene.entityMap.put(id, cinematic);
        }
    }

    @Override
    public void createGameObject(GameScene gameScene, PropertyMap data) {
        MapObjectData mapInfo = new MapObjectData();
        mapInfo.initialize(gameScene, data);
        // Objects flagged for low-end devices are skipped entirely, with no entity and no
        // registration.
        if (mapInfo.lowEndDevice) return;

        createGameObject(gameScene, mapInfo);
    }

    /**
     * Builds a PropertyMap shaped like a map-file entry and feeds it to the same creation path.
     * location serves as the object name, so getGameObject's substring tests run on it; "coin.csv"
     * builds a Coin. For x 12.5 and y 40, the position string is "(12.5,40.0,15)".
     */
    public void createGameObjectOnRuntime(GameScene gameScene, String location, float x, float y) {
        String[] baseSplit = {x + "", y + "", "15"};
        String poss = "(" + baseSplit[0] + "," + baseSplit[1] + "," + baseSplit[2] + ")";

        PropertyMap attributes = new PropertyMap();
        attributes.put("name", location);
        attributes.put("rotation", "(0,0,0");
        attributes.put("bounds", "(-30,-30,30,30)");
        attributes.put("scale", "(1,1,1");
        String data = "";
        if (location.endsWith(".csv")) {
            PropertyMap file = MapFileLoader.load(location);
            EntryIterator entry = file.keys();
            // Joins the file's entries as key=value pairs separated by ";" in iteration order. The
            // substring below then drops the trailing ";", so a .csv with no entries makes
            // substring(0, -1) throw.
            while (entry.moveNext()) {
                data += (String) entry.current() + "=" + (String) file.get((String) entry.current()) + ";";
            }
            attributes.put("attributes", data.substring(0, data.length() - 1));
        } else {
            attributes.put("attributes", "");
        }
        attributes.put("position", poss);
        attributes.put("type", "gameObject");
        createGameObject(gameScene, attributes);
    }

    /**
     * The order of the tests decides the type, because names are matched by substring.
     * "WaterfallPlatform" becomes a WaterSurface before Platform is tested, "EnemyWave" goes to
     * createEnemyObject before wave, and "SwitchPlatform" becomes a platform. A name matching
     * nothing returns null and creates nothing.
     */
    public GameEntity getGameObject(GameScene gameScene, MapObjectData mapInfo) {

        GameEntity gameObject = null;

        if (mapInfo.name.toUpperCase().contains("EmptyObject".toUpperCase())) {
            gameObject = new PathPlatform(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("water".toUpperCase())) {
            gameObject = new WaterSurface(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("BulletSpawner".toUpperCase())) {
            gameObject = new BulletSpawner(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("dummyTarget".toUpperCase())) {
            gameObject = new DummyTarget(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("checkPoint".toUpperCase())) {
            gameObject = new CheckpointTrigger(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("SpawnPointPlayer".toUpperCase())) {
            gameObject = new SpawnPointPlayer(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("CustomVFX".toUpperCase())) {
            gameObject = new CustomVFX(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("coin".toUpperCase())) {
            gameObject = new Coin(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("breakableObject".toUpperCase())) {
            gameObject = GameScene.getInstance().createBreakableObject(mapInfo.rawData);
        } else if (mapInfo.name.toUpperCase().contains("Platform".toUpperCase())) {
            gameObject = GameScene.getInstance().createPlatform(mapInfo.rawData);
        } else if (mapInfo.name.toUpperCase().contains("Enemy".toUpperCase())) {
            gameObject = createEnemyObject(gameScene, mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("explosiveMine".toUpperCase())) {
            gameObject = new TimedExplosive(mapInfo);
        }else if (mapInfo.name.toUpperCase().contains("fireSpawningMine".toUpperCase())) {
            gameObject = new FireHazard(mapInfo);
        }else if (mapInfo.name.toUpperCase().contains("meleeWeapons".toUpperCase())) {
            gameObject = new FallingWeapon(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("RainGenerator".toUpperCase())) {
            gameObject = new RainEffect(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("player".toUpperCase()) && !mapInfo.name.toUpperCase().contains("spawnPoint".toUpperCase())) {
            Logger.log("player found");
            // When the scene's first resource path contains "playerGuns", no player is built from
            // the map.
            if (gameScene.resourcePaths[0].contains("playerGuns")) return null;
            PlayerCharacter players = new PlayerCharacter(mapInfo);
            players.create();
            players.reset();
            players.loadFromMap(mapInfo, true);
            players.initDrawOrder();
            players.entityType = 1;
            GameplayView.levelWorld.add(players);
            addtoEntityAndCollisionList(gameScene, players, mapInfo.name);
            InputManager.setListener(players, players.inputHandler);
            // The tutorial animation plays only on the first launch, on the level with index 0,
            // with no custom loading text; every other start plays the entry animation.
            if (GameManager.launchCount == 1 && LevelManager.getCurrentLevel().getIndex() == 0 && !LoadingScreen.isCustomTextSet()) {
                players.animation.spineSkeleton.setAnimation(StateIds.tutorialId, false);
            } else {
                players.animation.spineSkeleton.setAnimation(StateIds.entryId, false);
            }
            players.animation.update();
            players.animation.update();
            players.animation.update();
            players.animation.update();
            // The player is fully registered above, including the level world, entity and
            // collision lists and input listener, so it returns null to stop createGameObject from
            // registering it again.
            return null;
        } else if (mapInfo.name.toUpperCase().contains("Wave_Manager".toUpperCase())) {
            // The wave manager registers itself and then falls through to return gameObject, which
            // is still null, so createGameObject does not list it a second time.
            WaveManager wm = new WaveManager(mapInfo);
            wm.create();
            addElementEntityList(gameScene, wm, mapInfo.name);
            gameScene.collisionList.add(wm);
        } else if (mapInfo.name.toUpperCase().contains("AdditiveObjectManager".toUpperCase())) {
            return new DrawOrderMarker(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("FormationAttack".toUpperCase())) {
            // While sounds are muted, no FormationAttackObject is created.
            if (GameController.soundsMuted) return null;

            return new FormationAttackObject(mapInfo);
        }
        else if (mapInfo.name.toUpperCase().contains("GlobalObject".toUpperCase())) {

            return CameraEventHandler.getInstance(mapInfo);

        }else if (mapInfo.name.toUpperCase().contains("directionPointer".toUpperCase())) {

            return new DirectionPointer(mapInfo);

        }else if (mapInfo.name.toUpperCase().contains("wave".toUpperCase())) {
            // Waves are kept only in dataEntityMap by name: they are not in the entity or
            // collision lists, and the method returns null.
            Wave spawnWave = new Wave(mapInfo);
            GameScene.dataEntityMap.put(mapInfo.name, spawnWave);
        } else if (mapInfo.name.toUpperCase().contains("SpawnPoint".toUpperCase()) && !mapInfo.name.toUpperCase().contains("player".toUpperCase())) {
            // Player spawn points were caught by the SpawnPointPlayer test earlier. Other spawn
            // points are listed, cached in cachedEntityMap and not returned.
            BoneAnchorEntity enemyStoreObj = new BoneAnchorEntity(mapInfo);
            EntityCreatorAlphaGuns2.addElementEntityList(gameScene, enemyStoreObj, mapInfo.name);
            GameScene.cachedEntityMap.put(mapInfo.name, enemyStoreObj);
        } else if (mapInfo.name.toUpperCase().contains("powerup".toUpperCase())) {
            return new PowerUp(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("SimpleObject".toUpperCase())) {
            return new FollowCameraObject(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("CameraObject".toUpperCase())) {
            return new CameraLetterBox(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("SniperMarkerCreator".toUpperCase())) {
            return new SniperMissileSpawner(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("SniperMarkerSingle".toUpperCase())) {
            return new SniperMarkerSingle(2, mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("RewardBasket".toUpperCase())) {
            return new ChildTriggerObject(113, mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("ExplosiveObject".toUpperCase())) {
            return new ExplosiveObject(421, mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("DecorationTruck".toUpperCase())) {
            return new RideableVehicle(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("Switch".toUpperCase())) {
            return createSwitch(gameScene, mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("CameraAutoScroll".toUpperCase())) {
            return new CameraAutoScroll(mapInfo);
        } else if (mapInfo.name.toUpperCase().contains("BubbleGenerator".toUpperCase())) {
            return new BoneAttachedEffect(mapInfo);
        }


        return gameObject;
    }

    @Override
    public void onColliderCreatedEvent(PolygonCollider polygonCollider, PropertyMap data) {

    }

    /**
     * Runs for each entity after creation; only DecoPolygon instances whose subType is "moving",
     * in any case, are acted on.
     */
    @Override
    public void onEntityCreatedEvent(GameScene gameScene, GameEntity gameEntity) {
        if (gameEntity instanceof ScreenOverlay) {

        }
        // Moving decoration polygons are swapped for a DecoPolygon2
        if (gameEntity instanceof DecoPolygon) {
            DecoPolygon decoPolygon = (DecoPolygon) gameEntity;
            String subType = (String) decoPolygon.entityMapInfo.attributes.get("subType");
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                loadMovingDecoPoly(gameScene, decoPolygon);
            }
        }
    }

    /**
     * Same steps as the four-argument addToList, without the unread data parameter.
     */
    public static void addToList(GameScene gameScene, GameEntity entity, String name) {
        GameScene.entityMap.put(name, entity);
        gameScene.entityList.add(entity);
        if (entity.gameObject != null) {
            gameScene.collisionList.add(entity.gameObject);
        }
    }

    /**
     * An entity with a parentWave is named in entityMap and its gameObject kept in
     * animationEntityMap, but it joins neither entityList nor collisionList. Every other returned
     * entity is registered through addToList.
     */
    private void createGameObject(GameScene gameScene, MapObjectData mapInfo) {

        GameEntity gameObject = getGameObject(gameScene, mapInfo);
        if (gameObject == null) return;
        if (gameObject.entityMapInfo.attributes.containsKey("parentWave")) {
            GameScene.entityMap.put(gameObject.entityMapInfo.name, gameObject);
            GameScene.animationEntityMap.put(gameObject.entityMapInfo.name, gameObject.gameObject);
        } else {
            addToList(gameScene, gameObject, mapInfo.name, mapInfo.attributes);
        }
    }


    // ---- PolygonMapEntityCreator: the same map files loaded into the older generation's PolygonMap
    // ---- (ViewGameplay.loadLevelMap, BulletSpawnerPowerUpVariants). The same entities are built from
    // ---- the same data and join the PolygonMap's twins of the scene lists: mainEntities (entityList),
    // ---- gameObjects (collisionList), entitiesByName (entityMap), gameObjectsByName (animationEntityMap).

    public static void addToList(PolygonMap polygonMap, GameEntity entity, String name) {
        // The name is put even when null, as in the scene form of addToList.
        PolygonMap.entitiesByName.put(name, entity);
        polygonMap.mainEntities.add(entity);
        if (entity.gameObject != null) {
            polygonMap.gameObjects.add(entity.gameObject);
        }
    }

    /**
     * Sound and music nodes join the PolygonMap (ViewGameplay finds the checkpoint's music node in
     * entitiesByName); camera nodes, camera rects, cinematics and switches go the scene form's way.
     */
    @Override
    public void createCustomObject(PolygonMap polygonMap, PropertyMap data, String layer) {
        MapObjectData mapInfo = new MapObjectData();
        mapInfo.initialize(polygonMap, data);
        // A name containing Switch skips the sound and music tests even on those layers, so it
        // reaches the scene form and becomes a switch.
        if (!mapInfo.name.toUpperCase().contains("Switch".toUpperCase())) {
            if (GeometryUtils.equalsIgnoreCase(layer, "soundNode")) {
                addToList(polygonMap, new SoundNode(mapInfo), mapInfo.name);
                return;
            } else if (GeometryUtils.equalsIgnoreCase(layer, "musicNode")) {
                addToList(polygonMap, new MusicNode(mapInfo), mapInfo.name);
                return;
            }
        }
        // Everything else is built by the scene form against the GameScene singleton, so it lands
        // in that scene's lists and Camera2 or CinematicManager, not in polygonMap.
        createCustomObject(GameScene.getInstance(), data, layer);
    }

    /**
     * Dispatch runs through getGameObject with the GameScene singleton. Branches that register
     * their own entities, such as the player, wave manager, spawn points and the enemyList entry,
     * file them into that scene. Only returned entities reach polygonMap.
     */
    @Override
    public void createGameObject(PolygonMap polygonMap, PropertyMap data) {
        MapObjectData mapInfo = new MapObjectData();
        mapInfo.initialize(polygonMap, data);
        if (mapInfo.lowEndDevice) return;

        GameEntity gameObject = getGameObject(GameScene.getInstance(), mapInfo);
        if (gameObject == null) return;
        // As in the scene form: entities with a parentWave are named and their gameObject kept
        // for their wave, out of the entity and collision lists.
        if (gameObject.entityMapInfo.attributes.containsKey("parentWave")) {
            PolygonMap.entitiesByName.put(gameObject.entityMapInfo.name, gameObject);
            PolygonMap.gameObjectsByName.put(gameObject.entityMapInfo.name, gameObject.gameObject);
        } else {
            // Registered through the PolygonMap form of addToList, so the name is put even when
            // null and a missing gameObject is left out of gameObjects.
            addToList(polygonMap, gameObject, mapInfo.name);
        }
    }

    @Override
    public void onColliderCreatedEvent(CollisionPoly collisionPoly, PropertyMap data) {

    }

    /**
     * The PolygonMap keeps its moving decoration polygons in allEntities itself, so there is
     * nothing to swap here (the scene form swaps them for a DecoPolygon2).
     */
    @Override
    public void onEntityCreatedEvent(PolygonMap polygonMap, GameEntity gameEntity) {

    }
}
