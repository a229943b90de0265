/*
 * Spawns a wave of map entities one at a time at named spawn points, and ends the wave when all of
 * them are out and, if required, dead. registerWaves attaches entities to their wave through the
 * parentWave attribute and orders sequence waves by order_in_wave. startWave spawns the first
 * entity; after that, update drives a FrameTimer whose random interval decides when advanceSpawn
 * brings in the next. Each spawn scales HP from the WaveManager in waveData, picks a spawn point,
 * queues related unspawned entities to follow with no delay, and either adds the entity to the
 * scene at once or waits for a warning VFX to finish. The spawn, end and event handlers share the
 * counters spawnedCount, remainingEnemies and aliveEnemies; looping waves reset them and stay,
 * while other waves are marked for removal once endWave has notified the manager.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectEventListener;
import com.taltavik.gamemanager.ParentLinker;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import app.effects.SessionHooks;
import debug.ErrorLog;
import debug.Logger;
import debug.Logger2;
import enemies.EnemyBase;
import app.credits.GameplayView;
import app.hud.HudManager;
import app.gameplay.GameProgress;
import util.EntryIterator;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;

/**
 * Lives in the scene as a CombatEntity but opts out of collision and grid cells, reports itself as
 * always updatable, and only does work in update while isActive is set.
 */
public class Wave extends CombatEntity implements ObjectEventListener {
    /**
     * Loaded once by loadConfig and shared by every wave; it supplies the defaults used when a
     * wave's map attributes omit the interval or isSequence.
     */
    public static ConfigFile sharedConfig;
    /**
     * Manager holding the spawn points, HP scaling, loop flag and wave list; endWave reports
     * completion to it and _deallocateClass disposes it.
     */
    public WaveManager waveData;
    public float timer;
    public boolean limitSpawnedEnemies = false;
    public int spawnCount;
    public boolean deallocating = false;
    public int totalEnemies;
    public int remainingEnemies;
    public int currentIndex;
    /**
     * Counts the entity being spawned as already spawned: startWave sets it to 1 before the first
     * spawn, so with 5 entities remainingEnemies starts at 4 and reaches 0 when the fifth spawns.
     */
    public int spawnedCount;
    public boolean isActive;
    public GameEntity currentEntity;
    public FrameTimer spawnTimer;
    public SelectionList spawnOrder;
    /**
     * aliveEnemies and activeEnemies are both raised by event 606 and lowered by event 607;
     * aliveEnemies gates canEndWave, while activeEnemies gates the spawn cap in updateSpawnTimer.
     */
    public int aliveEnemies;
    public int enemyLimit;
    /**
     * Two strings, minimum and maximum, split from an "a-b" setting such as "2-5"; each spawn
     * delay is drawn between them.
     */
    public String[] intervals;
    public boolean countAsSurvivalWave;
    public boolean isSequence;
    /**
     * Entities held back until the spawn VFX stored under the same UID completes; onVFXComplete
     * then adds them to the scene.
     */
    public PropertyMap pendingVfxEntities;
    public int activeEnemies;
    public ObjectList entities;
    public ObjectList waveEndSwitches;
    /**
     * Indices of unspawned entities related to the latest spawn; they are spawned before anything
     * drawn from spawnOrder, and with no delay.
     */
    public ObjectList pendingIndices;
    public boolean waitForEnemiesToDie;

    public Wave(MapObjectData mapObjectData) {
        super(-1, mapObjectData);
        // Must run before readSettings, which falls back to sharedConfig defaults.
        loadConfig();
        this.pendingVfxEntities = new PropertyMap();
        this.readSettings(mapObjectData.attributes);
        this.entities = new ObjectList();
        this.registerForlifecycleListener(this);
        this.pendingIndices = new ObjectList();
    }

    /**
     * Only the first wave created loads the CSV; _deallocateStatic disposes it and clears it, so
     * the next wave created loads it again.
     */
    public static void loadConfig() {
        if (sharedConfig != null) {
            return;
        }
        sharedConfig = new ConfigFile("Configs/GameObjects/Wave.csv");
    }

    /**
     * Copies the comma-separated spawnlocations attribute into spawnPointsFromWave, which
     * pickSpawnPoint matches against spawn point names, and applies an optional scale attribute;
     * the returned parentWave name is used to find the owning wave.
     */
    public static String readSpawnInfo(GameEntity entity) {
        String parentWaveName = (String) entity.entityMapInfo.attributes.get("parentWave");
        String[] spawnLocations = GeometryUtils.splitString((String) entity.entityMapInfo.attributes.get("spawnlocations"), ",");
        entity.spawnPointsFromWave = spawnLocations;
        if (entity.entityMapInfo.attributes.get("scale") != null) {
            entity.setScale(Float.parseFloat((String) entity.entityMapInfo.attributes.get("scale")));
        }

        return parentWaveName;
    }

    /**
     * A missing order_in_wave reads as 0; a non-numeric value throws NumberFormatException.
     */
    public static void readOrderInWave(GameEntity entity) {
        entity.order_in_wave = Integer.parseInt((String) entity.entityMapInfo.attributes.getOrDefault("order_in_wave", "0"));
    }

    public static void _deallocateStatic() {
        if (sharedConfig != null) {
            sharedConfig.dispose();
        }

        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
    }

    /**
     * Entities whose parentWave names no wave are left unattached. The sort pass runs only after
     * every entity has been added and has had its order read, because sorting depends on both.
     */
    public static void registerWaves(PropertyMap mapEntities) {
        Object[] keys = mapEntities.keyArray();

        for (int index = 0; index < keys.length; ++index) {
            GameEntity entity = (GameEntity) mapEntities.get(keys[index]);
            String waveName = readSpawnInfo(entity);
            Wave wave = (Wave) GameScene.dataEntityMap.get(waveName);
            if (wave != null) {
                wave.addEntity(entity);
                readOrderInWave(entity);
                entity.createdAllObjects();
            }
        }

        // The cast to Wave means every entry in dataEntityMap must be a Wave.
        EntryIterator iterator = GameScene.dataEntityMap.keyIterator();

        while (iterator.hasNext()) {
            Wave sequenceWave = (Wave) GameScene.dataEntityMap.get((String) iterator.next());
            if (sequenceWave.isSequence) {
                sequenceWave.sortEntitiesByOrder();
            }
        }

    }

    /**
     * Calls activate on every non-null switch named in waveEndSwitch; does nothing when that
     * attribute was absent and the list is still null.
     */
    public final void deactivateSwitches() {
        if (this.waveEndSwitches != null) {
            EntryIterator iterator = this.waveEndSwitches.iterator();

            while (iterator.hasNext()) {
                Switch_v2 waveEndSwitch = (Switch_v2) iterator.next();
                if (waveEndSwitch != null) {
                    waveEndSwitch.activate();
                }
            }
        }

    }

    public void addEntity(GameEntity entity) {
        this.entities.add(entity);
    }

    /**
     * True once spawnedCount reaches the entity count, for example 3 of 3.
     */
    public boolean allSpawned() {
        return this.entities == null ? false : this.spawnedCount >= this.entities.size();
    }

    /**
     * With waitForEnemiesToDie false, a wave may end as soon as everything has spawned; otherwise
     * every 606 event counted must have been matched by a 607.
     */
    public final boolean canEndWave() {
        if (!this.waitForEnemiesToDie) {
            return true;
        } else {
            return this.aliveEnemies <= 0;
        }
    }

    /**
     * A null parentWave marks an entity that has not yet spawned, since spawnNextEntity sets it;
     * the contains check keeps each index queued only once.
     */
    public final void registerRelatedEntities() {
        for (int index = 0; index < this.entities.size(); ++index) {
            GameEntity entity = (GameEntity) this.entities.get(index);
            if (entity.parentWave == null && entity.hasRelation(this.currentEntity) && !this.pendingIndices.contains(index)) {
                this.pendingIndices.add(index);
            }
        }

    }

    /**
     * Entities with ID 44 get neither an effect nor an add here. For ID 432 with a warning line,
     * the VFX is centred on screen along the axis the entity does not track, and the entity waits
     * in pendingVfxEntities. Every other case, including a 432 without either player-axis flag, is
     * added to the scene at once under the wave's name and attributes.
     */
    public final void spawnEffectOrAdd() {
        GameEntity entity = this.currentEntity;
        int id = entity.ID;
        if (id == 9992) {
            // Entries with this ID spawn nothing; go on to the next one or end the wave.
            int remaining = this.remainingEnemies;
            // advanceSpawn calls spawnNextEntity, which calls this method again, so consecutive
            // 9992 entries are all processed within the same frame.
            if (remaining > 0) {
                this.spawnTimer.stop();
                this.advanceSpawn();
            } else if (remaining <= 0) {
                this.tryEndWave();
            }
        } else if (id != 44) {
            GameEntity spawnEffect = null;
            if (id == 432 && entity.showWarningLine) {
                if (entity.SpawnAtPlayerX) {
                    spawnEffect = VFX.createVFX(VFX.SPAWN_EFFECT_X, entity.position.x, GeometryUtils.screenToWorldY(GameManager.screenHeight / 2.0F), 120, 5.0F, this);
                } else if (entity.SpawnAtPlayerY) {
                    spawnEffect = VFX.createVFX(VFX.SPAWN_EFFECT_Y, GeometryUtils.screenToWorldX(GameManager.screenWidth / 2.0F), this.currentEntity.position.y, 120, 5.0F, this);
                }
            }

            if (spawnEffect != null) {
                System.out.println("Adding TO list = " + spawnEffect.UID + " currentGameEntity " + this.currentEntity);
                this.pendingVfxEntities.put(spawnEffect.UID, this.currentEntity);
            } else {
                GameScene scene = GameScene.getInstance();
                GameEntity spawned = this.currentEntity;
                MapObjectData mapInfo = this.entityMapInfo;
                EntityCreatorAlphaGuns2.addToList(scene, spawned, mapInfo.name, mapInfo.attributes);
            }
        }
    }

    /**
     * Holds indices 0 to count-1; spawnNextEntity draws from it with next() and calls remove on
     * indices it takes from pendingIndices instead.
     */
    public final void createSpawnOrder() {
        int count = this.entities.size();
        Integer[] indices = new Integer[count];

        for (int index = 0; index < indices.length; ++index) {
            indices[index] = index;
        }

        this.spawnOrder = new SelectionList(indices);
    }

    /**
     * Sequence waves take entities in list order by currentIndex; other waves take queued related
     * entities first, then the next index from spawnOrder.
     */
    public final void spawnNextEntity() {
        if (this.isSequence && this.currentIndex < this.entities.size()) {
            this.currentEntity = (GameEntity) this.entities.get(this.currentIndex);
            this.pendingIndices.removeValue(this.currentIndex);
            GameEntity entity = this.currentEntity;
            float maxHP = entity.maxHP;
            WaveManager data = this.waveData;
            // HP is scaled from the entity's current maxHP: maxHP 100, hpMultiplier 2 and
            // hpIncreasePercent 10 give 100 + 2*100*0.10 = 120, which is written to both maxHP and
            // currentHP.
            float scaledHP = maxHP + data.hpMultiplier * maxHP * (data.hpIncreasePercent / 100.0F);
            entity.maxHP = scaledHP;
            entity.currentHP = scaledHP;
            entity.setRemove(false);
            this.currentEntity.parentWave = this;
            EnemyBase enemy = this.currentEntity.enemy;
            if (enemy != null) {
                enemy.enemyNotNormalSpawn = true;
            }

            this.currentEntity.onExternalEvent(606, this.currentEntity);
            BoneAnchorEntity spawnPoint = (BoneAnchorEntity) this.pickSpawnPoint();
            GameEntity spawned = this.currentEntity;
            // Only ID 435 claims a spawn point: pickSpawnPoint skips unavailable points for ID 435
            // alone, and startWave frees them all again.
            if (spawned.ID == 435) {
                spawnPoint.isAvailable = false;
            }

            Vector22 spawnPosition = spawnPoint.position;
            // Player-axis entities keep the spawn point's other coordinate but take the player's
            // current x or y.
            if (spawned.SpawnAtPlayerX) {
                spawnPosition.x = GameplayView.levelWorld.getPlayer().position.x;
            } else if (spawned.SpawnAtPlayerY) {
                spawnPosition.y = GameplayView.levelWorld.getPlayer().position.y;
            }

            PropertyMap attributes = this.currentEntity.entityMapInfo.attributes;
            // Parachute spawns are placed at the point and set to movement speed 10; apart from
            // that case, ID 9992 entries keep their own position.
            if (attributes.get("spawnWithParachute") != null) {
                this.currentEntity.position.set(spawnPosition);
                this.currentEntity.createParachuteObject();
                if (this.currentEntity.enemy != null) {
                    this.currentEntity.enemy.movementSpeed = 10.0F;
                }
            } else if (this.currentEntity.ID != 9992) {
                this.currentEntity.position.set(spawnPosition);
            }

            if (this.currentEntity.enemy != null) {
                this.currentEntity.enemy.placeOnSpawn();
            }
        } else if (this.spawnedCount <= this.entities.size()) {
            // Entities related to the last spawned one go first.
            if (this.pendingIndices.size() > 0) {
                Integer pendingIndex = (Integer) this.pendingIndices.get(0);
                this.pendingIndices.removeAt(0);
                this.spawnOrder.remove(pendingIndex);
                this.currentIndex = pendingIndex;
            } else {
                this.currentIndex = (Integer) this.spawnOrder.next();
            }

            this.currentEntity = (GameEntity) this.entities.get(this.currentIndex);
            GameEntity entity = this.currentEntity;
            float maxHP = entity.maxHP;
            WaveManager data = this.waveData;
            float scaledHP = maxHP + data.hpMultiplier * maxHP * (data.hpIncreasePercent / 100.0F);
            entity.maxHP = scaledHP;
            entity.currentHP = scaledHP;
            entity.setRemove(false);
            this.currentEntity.parentWave = this;
            entity = this.currentEntity;
            EnemyBase enemy = entity.enemy;
            if (enemy != null) {
                enemy.enemyNotNormalSpawn = true;
                enemy.placeOnSpawn();
            }

            entity = this.currentEntity;
            entity.onExternalEvent(606, entity);
            BoneAnchorEntity spawnPoint = (BoneAnchorEntity) this.pickSpawnPoint();
            GameEntity spawned = this.currentEntity;
            if (spawned.ID == 435) {
                spawnPoint.isAvailable = false;
            }

            Vector22 spawnPosition = spawnPoint.position;
            if (spawned.SpawnAtPlayerX) {
                spawnPosition.x = GameplayView.levelWorld.getPlayer().position.x;
            } else if (spawned.SpawnAtPlayerY) {
                spawnPosition.y = GameplayView.levelWorld.getPlayer().position.y;
            }

            PropertyMap attributes = this.currentEntity.entityMapInfo.attributes;
            if (attributes.get("spawnWithParachute") != null) {
                this.currentEntity.position.set(spawnPosition);
                this.currentEntity.createParachuteObject();
                if (this.currentEntity.enemy != null) {
                    this.currentEntity.enemy.movementSpeed = 10.0F;
                }
            } else if (this.currentEntity.ID != 9992) {
                this.currentEntity.position.set(spawnPosition);
            }
        }

        // Both branches continue here: event 604 hands the WaveManager to the entity, and the
        // entity is attached to its pathWay if it has one.
        this.currentEntity.onExternalEvent(604, this.waveData);
        GameEntity spawnedEntity = this.currentEntity;
        PathWay pathWay = spawnedEntity.pathWay;
        if (pathWay != null) {
            pathWay.attachEntity(spawnedEntity, -1);
        }

        // Related entities are queued after this spawn, so a zero-length timer brings them in
        // next; otherwise the delay is random within intervals, so "2-5" gives 2 to 5.
        this.registerRelatedEntities();
        if (this.pendingIndices.size() > 0) {
            this.spawnTimer = new FrameTimer(0.0F);
        } else {
            this.spawnTimer = new FrameTimer(GameUtils.randomRange(Float.parseFloat(this.intervals[0]), Float.parseFloat(this.intervals[1])));
        }

        this.spawnTimer.restart();
        // Runs after the timer is restarted because, for ID 9992, it may advance at once and
        // replace spawnTimer.
        this.spawnEffectOrAdd();
    }

    /**
     * Survival waves raise the reward count and pass the manager's wave number to the HUD before
     * the end switches fire and the manager is told.
     */
    public final void endWave() {
        FrameTimer timer = this.spawnTimer;
        if (timer != null) {
            timer.stop();
        }

        if (this.countAsSurvivalWave) {
            GameProgress.incrementRewardCount();
            HudManager.onSurvivalWaveComplete(this.waveData.getWaveNumber());
        }

        this.deactivateSwitches();
        this.waveData.onWaveComplete();
    }

    /**
     * Collects spawn points whose names match, ignoring case, any entry of the entity's
     * spawnPointsFromWave; a point that matches two entries is added twice and so is twice as
     * likely to be drawn at random.
     */
    public CombatEntity pickSpawnPoint() {
        ObjectList candidates = new ObjectList();

        String[] spawnPointNames = this.currentEntity.spawnPointsFromWave;
        for (int nameIndex = 0; nameIndex < spawnPointNames.length; ++nameIndex) {
            String spawnPointName = spawnPointNames[nameIndex];

            for (int pointIndex = 0; pointIndex < this.waveData.spawnPoints.size(); ++pointIndex) {
                BoneAnchorEntity point = (BoneAnchorEntity) this.waveData.spawnPoints.get(pointIndex);
                if (point.isAvailable || this.currentEntity.ID != 435) {
                    String pointName = point.name;
                    if (pointName.equalsIgnoreCase(spawnPointName)) {
                        candidates.add(point);
                    }
                }
            }
        }

        if (candidates.size() > 0) {
            // Among matched points, only SpawnAtPlayerX chooses by distance: with the player at x
            // 100 and points at 40 and 130, the distances are 60 and 30, so 130 wins. Distances of
            // 9999 or more are never taken and leave a random pick.
            if (this.currentEntity.SpawnAtPlayerX) {
                int closestIndex = -1;
                float closestDistance = 9999.0F;

                for (int index = 0; index < candidates.size(); ++index) {
                    BoneAnchorEntity point = (BoneAnchorEntity) candidates.get(index);
                    float distance = Math.abs(GameplayView.levelWorld.getPlayer().position.x - point.position.x);
                    if (distance < closestDistance) {
                        closestIndex = index;
                        closestDistance = distance;
                    }
                }

                if (closestIndex >= 0) {
                    return (CombatEntity) candidates.get(closestIndex);
                }

                return (CombatEntity) candidates.get(GameUtils.randomInt(candidates.size()));
            } else {
                return (CombatEntity) candidates.get(GameUtils.randomInt(candidates.size()));
            }
        } else if (this.waveData.spawnPoints.size() > 0 && this.waveData.spawnPoints.get(0) != null) {
            // No named spawn point matched; fall back to every usable spawn point of the wave.
            ObjectList availablePoints = new ObjectList();

            for (int index = 0; index < this.waveData.spawnPoints.size(); ++index) {
                if (((BoneAnchorEntity) this.waveData.spawnPoints.get(index)).isAvailable || this.currentEntity.ID != 435) {
                    availablePoints.add((BoneAnchorEntity) this.waveData.spawnPoints.get(index));
                }
            }

            GameEntity entity = this.currentEntity;
            if (entity.SpawnAtPlayerX) {
                int closestIndex = -1;
                float closestDistance = 9999.0F;

                for (int index = 0; index < availablePoints.size(); ++index) {
                    BoneAnchorEntity point = (BoneAnchorEntity) availablePoints.get(index);
                    float distance = Math.abs(GameplayView.levelWorld.getPlayer().position.x - point.position.x);
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        closestIndex = index;
                    }
                }

                if (closestIndex >= 0) {
                    return (CombatEntity) availablePoints.get(closestIndex);
                }

                return (CombatEntity) availablePoints.get(GameUtils.randomInt(availablePoints.size()));
            } else if (entity.SpawnAtPlayerY) {
                int closestIndex = -1;
                float closestDistance = 9999.0F;

                for (int index = 0; index < availablePoints.size(); ++index) {
                    BoneAnchorEntity point = (BoneAnchorEntity) availablePoints.get(index);
                    float distance = Math.abs(GameplayView.levelWorld.getPlayer().position.y - point.position.y);
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        closestIndex = index;
                    }
                }

                if (closestIndex >= 0) {
                    return (CombatEntity) availablePoints.get(closestIndex);
                }

                return (CombatEntity) availablePoints.get(GameUtils.randomInt(availablePoints.size()));
            } else {
                return (CombatEntity) availablePoints.get(GameUtils.randomInt(availablePoints.size()));
            }
        } else {
            // With no spawn points, or a null first one, the WaveManager itself serves as the
            // spawn point.
            return this.waveData;
        }
    }

    /**
     * countAsSurvivalWave is set by the key's presence alone, so even a value of false enables it.
     * waitForEnemiesToDie defaults to true, and any value other than true, ignoring case, turns it
     * off.
     */
    private void readSettings(PropertyMap attributes) {
        String interval;
        if (attributes.containsKey("intervalBetweenTwoObjects")) {
            interval = (String) attributes.get("intervalBetweenTwoObjects");
        } else {
            interval = sharedConfig.defaultInterval;
        }

        this.intervals = GeometryUtils.splitString(interval, "-");
        if (attributes.containsKey("isSequence")) {
            this.isSequence = Boolean.parseBoolean((String) attributes.get("isSequence"));
        } else {
            this.isSequence = sharedConfig.defaultIsSequence;
        }

        this.countAsSurvivalWave = attributes.containsKey("countAsSurvivalWave");
        String waitForEnemies = (String) attributes.getOrDefault("waitForEnemiesToDie", "true");
        this.waitForEnemiesToDie = Boolean.parseBoolean(waitForEnemies);
        // A cap set here may later be replaced by a switch through onSwitchEvent.
        if (attributes.containsKey("limitSpawnedEnemies")) {
            this.limitSpawnedEnemies = true;
            this.enemyLimit = Integer.parseInt((String) attributes.get("limitSpawnedEnemies"));
        }

    }

    /**
     * currentIndex matters only for sequence waves; other waves overwrite it from pendingIndices
     * or spawnOrder.
     */
    public final void advanceSpawn() {
        ++this.currentIndex;
        ++this.spawnedCount;
        this.remainingEnemies = this.totalEnemies - this.spawnedCount;
        this.spawnNextEntity();
    }

    /**
     * Only clears isActive, which stops update from spawning or checking for the end; the counters
     * and the timer are left as they are.
     */
    public void stopSpawning() {
        this.isActive = false;
    }

    /**
     * Entities other than bullets and 9992 are rebuilt from their stored map info at the same index
     * and registered in entityMap by name.
     */
    public void respawnEntities() {
        // Each replacement goes in at the same index, so later spawn and order logic sees the same
        // positions.
        for (int index = 0; index < this.entities.size(); ++index) {
            GameEntity entity = (GameEntity) this.entities.get(index);
            if (!Constants.isBulletID(entity.ID) && entity.ID != 9992) {
                MapObjectData storedMapInfo = entity.storedEntityMapInfo;
                this.entities.removeAt(index);
                entity = this.waveData.creator.getGameObject(GameScene.getInstance(), storedMapInfo);
                this.entities.insertAt(index, entity);
                GameScene.entityMap.put(entity.name, entity);
            }
        }

        // Linking and spawn-info reading run as a second pass, after every replacement is in the
        // list and in entityMap.
        for (int index = 0; index < this.entities.size(); ++index) {
            GameEntity entity = (GameEntity) this.entities.get(index);
            if (!Constants.isBulletID(entity.ID) && entity.ID != 9992) {
                ParentLinker.linkToParent(entity);
                entity.createdAllObjects();
                readSpawnInfo(entity);
                readOrderInWave(entity);
            }
        }

        PathWay.assignPathWays(GameScene.getInstance().paths, this.entities);
    }

    /**
     * Frees every spawn point claimed by ID 435 entities; startWave calls it before the first
     * spawn.
     */
    public final void enableAllSpawnPoints() {
        for (int index = 0; index < this.waveData.spawnPoints.size(); ++index) {
            ((BoneAnchorEntity) this.waveData.spawnPoints.get(index)).isAvailable = true;
        }

    }

    /**
     * Requires all entities to have spawned. A non-looping wave is marked for removal, while a
     * looping one resets its counters and stays; when the manager loops over a single wave, the
     * wave ends without waiting for canEndWave.
     */
    public final void tryEndWave() {
        if (this.allSpawned() && !this.waveData.isLoop && this.canEndWave()) {
            this.setRemove(true);
            this.endWave();
        } else if (this.allSpawned() && this.waveData.isLoop && this.canEndWave()) {
            this.resetEntity();
            this.endWave();
        } else if (this.allSpawned() && this.waveData.isLoop && this.waveData.waves.size() == 1) {
            this.resetEntity();
            this.endWave();
        }
    }

    /**
     * Same outcomes as tryEndWave, but keyed on remainingEnemies instead of allSpawned; update
     * uses it for waves with exactly one entity.
     */
    public final void checkWaveEnd() {
        if (this.remainingEnemies <= 0) {
            if (!this.waveData.isLoop && this.canEndWave()) {
                this.setRemove(true);
                this.endWave();
            } else if (this.waveData.isLoop && this.canEndWave()) {
                this.resetEntity();
                this.endWave();
            } else if (this.waveData.isLoop && this.waveData.waves.size() == 1) {
                this.resetEntity();
                this.endWave();
            }
        }

    }

    public void startSpawning() {
        this.isActive = true;
    }

    /**
     * The deallocating flag stops re-entry if disposing the manager or a switch leads back here;
     * the wave disposes its manager, its timer and its end switches.
     */
    @Override
    public void _deallocateClass() {
        if (!this.deallocating) {
            this.deallocating = true;
            if (this.waveData != null) {
                this.waveData._deallocateClass();
            }

            this.waveData = null;
            if (this.spawnTimer != null) {
                this.spawnTimer.dispose();
            }

            this.spawnTimer = null;
            this.spawnOrder = null;
            if (this.waveEndSwitches != null) {
                for (int index = 0; index < this.waveEndSwitches.size(); ++index) {
                    if (this.waveEndSwitches.get(index) != null) {
                        ((Switch_v2) this.waveEndSwitches.get(index))._deallocateClass();
                    }
                }

                this.waveEndSwitches.clear();
            }

            this.waveEndSwitches = null;
            super._deallocateClass();
            this.deallocating = false;
        }
    }

    /**
     * Visibility follows the manager's active flag, not geometry.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return this.waveData.active;
    }

    @Override
    public boolean onCollision(CombatEntity other) {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Places each entity at index order_in_wave: three entities with orders 0, 2 and 5 give [e0,
     * null, e2], and order 5 is logged and dropped. Two entities with the same order throw a
     * RuntimeException, which propagates.
     */
    public final void sortEntitiesByOrder() {
        GameEntity[] ordered = new GameEntity[this.entities.size()];

        for (int index = 0; index < this.entities.size(); ++index) {
            GameEntity entity = (GameEntity) this.entities.get(index);

            try {
                int order = entity.order_in_wave;
                if (ordered[order] != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + entity + ", " + this.name + ", order:" + entity.order_in_wave);
                }

                ordered[order] = entity;
            } catch (ArrayIndexOutOfBoundsException e) {
                ErrorLog.error(this.name + ": invalid order_in_wave: " + entity.order_in_wave + ", " + entity.name);
            }
        }

        this.entities.clear();

        for (int index = 0; index < ordered.length; ++index) {
            GameEntity entity = ordered[index];
            this.entities.add(entity);
        }

    }

    @Override
    public void onAnimationEvent(int event, GameEntity entity, Object[] params) {
    }

    /**
     * spawnedCount is raised before the first spawn, so it counts the entity being spawned; with 4
     * entities, remainingEnemies starts at 3.
     */
    public void startWave() {
        if (this.countAsSurvivalWave) {
            HudManager.onSurvivalWaveStart();
        }

        this.totalEnemies = this.entities.size();
        if (!this.isSequence) {
            this.createSpawnOrder();
        }

        ++this.spawnedCount;
        this.remainingEnemies = this.totalEnemies - this.spawnedCount;
        this.isActive = true;
        this.waveData.startTimer(this.timer);
        this.enableAllSpawnPoints();
        this.spawnNextEntity();
    }

    /**
     * Spawning pauses while the enemy cap is reached, but queued related entities bypass the cap:
     * with a limit of 3 and 3 active, the timer does not advance until a 607 event lowers
     * activeEnemies.
     */
    public final void updateSpawnTimer() {
        if (this.remainingEnemies > 0) {
            if (this.pendingIndices.size() != 0 || !this.limitSpawnedEnemies || this.activeEnemies < this.enemyLimit) {
                float intervalReduction = 0.0F;
                // When both the session hook and the manager flag are on, the player's
                // powerUpIntervalReduction is added to each frame's step, so the timer fires
                // sooner.
                if (SessionHooks.isEnabled("reducePowerUpInterval") && this.waveData.usesPowerUpInterval) {
                    intervalReduction = GameplayView.levelWorld.getPlayer().powerUpIntervalReduction;
                }

                if (this.spawnTimer != null && this.spawnTimer.advance(deltaTime + intervalReduction)) {
                    this.spawnTimer.stop();
                    this.advanceSpawn();
                }

            }
        } else {
            this.tryEndWave();
        }
    }

    @Override
    public void onObjectCreated(GameEntity entity) {
    }

    @Override
    public void onObjectDestroyed(GameEntity entity) {
    }

    /**
     * Switches are looked up by name in entityMap, so this must run after every map entity exists;
     * deactivateSwitches and _deallocateClass skip any null slots.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (this.entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            this.waveEndSwitches = new ObjectList();
            String[] switchNames = GeometryUtils.splitString((String) this.entityMapInfo.attributes.get("waveEndSwitch"), ",");

            for (int index = 0; index < switchNames.length; ++index) {
                Switch_v2 waveEndSwitch = (Switch_v2) GameScene.entityMap.get(switchNames[index]);
                this.waveEndSwitches.add(waveEndSwitch);
            }
        }

    }

    /**
     * Events 606 and 607 keep aliveEnemies and activeEnemies in step; all other events only reach
     * the superclass.
     */
    @Override
    public void onExternalEvent(int event, GameEntity entity) {
        super.onExternalEvent(event, entity);
        if (event != 606) {
            if (event == 607) {
                --this.aliveEnemies;
                --this.activeEnemies;
            }

        } else {
            ++this.aliveEnemies;
            ++this.activeEnemies;
        }
    }

    /**
     * A switch can impose or change the spawn cap at runtime; the float is truncated, so 3.7 gives
     * 3.
     */
    @Override
    public void onSwitchEvent(Switch_v2 source, String attribute, float value) {
        if (attribute.equals("limitSpawnedEnemies")) {
            this.limitSpawnedEnemies = true;
            this.enemyLimit = (int) value;
        }

    }

    /**
     * Completes the deferred add from spawnEffectOrAdd: the entity stored under this VFX's UID
     * joins the scene now, while a VFX with no stored entry adds nothing.
     */
    @Override
    public void onVFXComplete(VFX vfx, int animation) {
        System.out.println("VFX oomplete = " + vfx.UID + " anim " + GameUtils.animationName(animation));
        super.onVFXComplete(vfx, animation);
        GameEntity pending = (GameEntity) this.pendingVfxEntities.get(vfx.UID);
        if (pending != null) {
            GameScene scene = GameScene.getInstance();
            MapObjectData mapInfo = this.entityMapInfo;
            EntityCreatorAlphaGuns2.addToList(scene, pending, mapInfo.name, mapInfo.attributes);
        }

    }

    @Override
    public void animationEvent(int event, float time, String name) {
    }

    @Override
    public void animationStateComplete(int state) {
    }

    @Override
    public void onAwake() {
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Draws the alive-enemy count only when debugging is on and the wave is active.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 offset) {
        if (Logger.debugEnabled) {
            if (this.isActive && Logger.debugEnabled) {
                Logger2.drawCount(this, this.aliveEnemies);
            }

        }
    }

    /**
     * Clears spawn progress so a looping wave can start over; aliveEnemies, activeEnemies,
     * pendingIndices and the enemy cap are kept.
     */
    @Override
    public void resetEntity() {
        this.totalEnemies = 0;
        this.remainingEnemies = 0;
        this.currentIndex = 0;
        this.spawnedCount = 0;
        this.isActive = false;
        if (this.spawnTimer != null) {
            this.spawnTimer.stop();
        }

    }

    /**
     * Waves of exactly one entity skip the timer and only check for the end; all other waves
     * advance the spawn timer.
     */
    @Override
    public void update() {
        if (this.isActive) {
            ObjectList waveEntities = this.entities;
            if (waveEntities.size() == 1) {
                this.checkWaveEnd();
            } else {
                this.updateSpawnTimer();
            }
        }

    }
}
