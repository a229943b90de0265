/*
 * Runs an ordered set of enemy waves for one map-placed manager. linkWaves and linkSpawnPoints
 * attach waves and spawn points to managers by their belongsTo attribute, so they need
 * GameScene.entityMap to be filled first. A switch "activation" event sorts the waves by
 * spawnCount, builds a random order unless isSequence is set, and starts the first wave. When a
 * wave finishes, onWaveComplete restarts waveTimer; each time it fires, update advances both
 * indices and advanceWave either lets the next wave spawn, loops back with loopCount raised, or
 * ends the run. A finished run either removes the manager and notifies its switch, or, when
 * activatedByWaveSwitch is set, rewinds to wave 0 and waits inactive for the next activation.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.camera.Camera2;
import app.credits.GameplayView;
import debug.Logger;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.FrameTimer;
import util.GameUtils;
import com.taltavik.gamemanager.ObjectEventListener;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import util.PropertyMap;
import app.collections.ObjectList;

public class WaveManager extends CombatEntity implements  ObjectEventListener{
    /**
     * Set while _deallocateClass runs, so a nested call returns at once.
     */
    public boolean deallocating = false;
    public int waveCount = 0;
    public ObjectList waves;
    public ObjectList spawnPoints;
    public boolean active;
    public GameEntity linkedSwitch;
    public FrameTimer waveTimer;
    /**
     * The "min-max" delay between waves, split on "-". Element 0 sets the first timer, and both
     * elements bound a random delay.
     */
    public String[] intervalStrings;
    public boolean isLoop;
    public boolean isSequence;
    public boolean activatedByWaveSwitch;
    /**
     * Starts at 1 and is raised at the start of each new pass. Only the first pass hands waves to
     * EntityCreatorAlphaGuns2.addToList.
     */
    public int loopCount;
    public EntityCreatorAlphaGuns2 creator;
    public SelectionList spawnOrderList;
    public int startWaveAt;
    public Wave currentWave;
    /**
     * Both indices advance together. sequenceIndex picks the wave directly in sequence mode, and
     * waveIndex counts the waves begun in the current pass.
     */
    public int sequenceIndex;
    public int waveIndex;
    /** Per-wave enemy hp scaling (spawned hp = hp + hpMultiplier * hp * hpIncreasePercent / 100) and
     *  whether the player's power-up interval reduction speeds up the spawns; map attributes of
     *  the same names, no scaling and no reduction when absent. */
    public float hpMultiplier;
    public float hpIncreasePercent;
    public boolean usesPowerUpInterval;
    public static ConfigFile defaultConfig = null;
    public static void loadDefaultConfig() {
        // Loaded once and shared; _initStatic and _deallocateStatic clear it so the next manager
        // reloads.
        if( defaultConfig != null) return;
        defaultConfig = new ConfigFile("Configs/GameObjects/WaveManager.csv");
    }

    public WaveManager(MapObjectData entityMapInfo) {
        super(99998, entityMapInfo);
        loadDefaultConfig();
        readConfig(entityMapInfo.attributes);
        waves = new ObjectList();
        spawnPoints = new ObjectList();
        // intervalStrings must hold at least one number here.
        waveTimer = new FrameTimer(Float.parseFloat(intervalStrings[0]));
        loopCount = 1;
        creator = new EntityCreatorAlphaGuns2();
        // startWaveAt is 1-based and applies only in sequence mode. For example, 3 sets both
        // indices to 2, so the first spawn is the third wave in sorted order.
        if(startWaveAt > 1 && isSequence)sequenceIndex = waveIndex = startWaveAt -1;

        if(name.equals("Wave_Manager.018"))isSpecial = true;
    }

    public boolean isSpecial;

    private void readConfig(PropertyMap attributes) {
        // The map attribute wins over the CSV default. For example, "3-6" becomes ["3", "6"].
        intervalStrings = GameUtils.splitString(attributes.containsKey("intervalBetweenTwoWaves") ?  ((String)attributes.get("intervalBetweenTwoWaves")) : defaultConfig.intervalBetweenTwoWaves, "-");
        isLoop = attributes.containsKey("isLoop") ?  Boolean.parseBoolean((String)attributes.get("isLoop")) : defaultConfig.isLoop;
        isSequence = attributes.containsKey("isSequence") ?  Boolean.parseBoolean((String)attributes.get("isSequence")) : defaultConfig.isSequence;
        activatedByWaveSwitch = attributes.containsKey("isActivatedFormWaveSwitch") ?  Boolean.parseBoolean((String)attributes.get("isActivatedFormWaveSwitch")) : defaultConfig.isActivatedFormWaveSwitch;
        startWaveAt = Integer.parseInt((String)attributes.getOrDefault("startWaveAt","1"));
        hpMultiplier = Float.parseFloat((String)attributes.getOrDefault("hpMultiplier","0"));
        hpIncreasePercent = Float.parseFloat((String)attributes.getOrDefault("hpIncreasePercent","0"));
        usesPowerUpInterval = Boolean.parseBoolean((String)attributes.getOrDefault("usesPowerUpInterval","false"));
    }

    /**
     * A wave's own delay for the next wave (delayForNextWave, -1 = random in the interval) set as
     * the wave starts; the countdown begins when the wave ends (onWaveComplete).
     */
    public void startTimer(float delay) {
        // Replaces waveTimer rather than restarting it, so the new delay applies from the next
        // restartTimer.
        setWaveDuration(delay);
    }

    public void onWaveComplete() {
        restartTimer();
    }

    /** Waves begun so far, counting every loop: the first wave is 1. */
    public int getWaveNumber() {
        // For example, loopCount 2, 4 waves and waveIndex 1 give 4 + 1 + 1 = 6.
        return (loopCount - 1) * waves.count() + waveIndex + 1;
    }

    /** GameScene.buildSpatialGrid's name: the waves of dataEntityMap are attached to their managers. */
    public static void registerData(PropertyMap waves) {
        linkWaves(waves);
    }

    /** GameScene.buildSpatialGrid's name: the spawn points the creator keeps in cachedEntityMap. */
    public static void registerCache(PropertyMap spawnPoints) {
        linkSpawnPoints(spawnPoints);
    }

    /**
     * Each wave is given its delay and its spawnCount, which is the sort key. A wave whose
     * belongsTo names no manager is parsed but never attached.
     */
    public static void linkWaves(PropertyMap waves){
        Object[] keys = waves.keyArray();
        for (int i = 0; i < keys.length; i++) {
            Wave wave = (Wave)(waves.get(keys[i]));
            String belongsTo = (String)wave.entityMapInfo.attributes.get("belongsTo");
            WaveManager waveManager = (WaveManager)GameScene.entityMap.get(belongsTo);

            if (wave.entityMapInfo.attributes.get("delayForNextWave") != null) {
                wave.timer = Float.parseFloat((String)wave.entityMapInfo.attributes.get("delayForNextWave"));
            }
            if (wave.entityMapInfo.attributes.get("waveNumber") != null) {
                wave.spawnCount = Integer.parseInt((String)wave.entityMapInfo.attributes.get("waveNumber"));
            }

            if (waveManager !=null){
                waveManager.addWave(wave, waveManager);
            }
        }
    }
    public static void linkSpawnPoints(PropertyMap spawnPoints){
        Object[] keys = spawnPoints.keyArray();
        for (int i = 0; i < keys.length; i++) {
            SpawnPoint spawnPoint = (SpawnPoint)(spawnPoints.get(keys[i]));
            // belongsTo is comma-separated, so one spawn point can serve several managers.
            String[] ownerNames = GameUtils.splitString((String)spawnPoint.entityMapInfo.attributes.get("belongsTo"),",");
            for (int j = 0; j < ownerNames.length; j++) {
                WaveManager waveManager = (WaveManager)GameScene.entityMap.get(ownerNames[j]);
                if (waveManager !=null){
                    waveManager.addSpawnPoint(spawnPoint);
                }
            }
        }
    }

    public void addSpawnPoint(SpawnPoint spawnPoint) {
        spawnPoints.add(spawnPoint);
    }

    public void addWave(Wave wave, WaveManager waveManager) {
        wave.waveData = waveManager;
        waves.add(wave);
    }

    /**
     * A bubble sort by ascending spawnCount. Only strictly greater neighbours swap, so waves with
     * equal counts keep their linking order. For example, [3, 1, 2] becomes [1, 2, 3].
     */
    public static void sortWaves(ObjectList list) {
        int n = list.count();
        for (int i = 0; i < n; i++) {
            for (int j = 1; j < (n - i); j++) {
                if (((Wave) list.get(j - 1)).spawnCount > ((Wave) list.get(j)).spawnCount) {
                    Wave temp = (Wave) list.get(j - 1);
                    Wave temp2 = (Wave) list.get(j);
                    // The swap is two remove/insert pairs: the first writes the later wave into
                    // slot j-1, and the second writes the earlier wave into slot j, so the list
                    // size never changes.
                    list.remove(j-1);
                    list.insert(j-1,temp2);

                    list.remove(j);
                    list.insert(j,temp);
                }
            }
        }
    }

    /**
     * Returns true when it handled the end of a pass (finish, rewind or loop restart, which spawns
     * itself). Returns false when the caller should spawn the next wave.
     */
    public boolean advanceWave() {
        if (!isLoop && waveIndex >= waves.count()) {
            if(!activatedByWaveSwitch) {
                deactivate();
            }else{
                // Waves are respawned and both indices return to 0. Setting active to false lets a
                // later activation with amount 1 start the run again.
                for(int i = 0; i <waves.count(); i++){
                    ((Wave)waves.get(i)).respawnEntities();
                }
                sequenceIndex = waveIndex = 0;
                active = false;
            }
            return true;
        }
        // Only looping managers reach here at the end of a pass.
        if (waveIndex >= waves.count()) {
            loopCount++;
            waveIndex = sequenceIndex = 0;
            for (int i = 0; i < waves.count(); i++) {
                ((Wave)waves.get(i)).respawnEntities();
            }
            spawnCurrentWave();
            return true;
        }
        return false;
    }

    public final void spawnCurrentWave() {
        Wave wave = null;
        // In sequence mode the wave is taken by sequenceIndex; otherwise the next index is drawn
        // from spawnOrderList.
        if(isSequence && sequenceIndex < waves.count()) {
            wave = (Wave) waves.get(sequenceIndex);
        }else if(waveIndex < waves.count()) {
            wave = (Wave)waves.get((Integer) spawnOrderList.next());
        }
        if(wave != null) {
            if (loopCount == 1) {
                // Only done on the first pass; later loops reuse the waves already registered.
                EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);
            }
            // The wave is reset and its removal flag cleared before it starts, because a finished
            // wave may have been marked for removal.
            wave.reset();
            wave.setRemove(false);
            currentWave = wave;
            wave.startWave();
        }
    }


    public void setWaveDuration(float interval) {
        waveTimer = createWaveTimer(interval);
    }

    public void deactivate() {
        // Unlocks the camera, sends event 604 to the switch named by belongsTo, and marks the
        // manager for removal.
        Camera2.unlockScreen();
        findLinkedSwitch();
        if(linkedSwitch != null) {
            linkedSwitch.onExternalEvent(604, this);
        }
        setRemove(true);
    }

    public void findLinkedSwitch() {
        String id=(String)entityMapInfo.attributes.get("belongsTo");
        linkedSwitch=(GameEntity)GameScene.entityMap.get(id);

        if(linkedSwitch==null)
            Logger.log("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! "+ id);
    }

    public FrameTimer createWaveTimer(float duration) {
        // -1 picks a random delay between the two interval values, so intervalStrings needs both
        // parts here. For example, "3-6" gives a delay from 3 to 6.
        if(duration == -1) {
            return new FrameTimer(GameUtils.randomFloat(Float.parseFloat(intervalStrings[0]), Float.parseFloat(intervalStrings[1])));
        }
        return new FrameTimer(duration);
    }

    public final void startWaves() {
        // The waves are sorted before the order is built, because the order holds indices into the
        // sorted list.
        sortWaveList();
        if(!isSequence) initSpawnOrder();
        spawnCurrentWave();
    }

    private void initSpawnOrder() {
        Integer[] intArray = new Integer[waves.count()];
        for(int i = 0; i < waves.count(); i++) {
            intArray[i] = i;
        }
        spawnOrderList = new SelectionList(intArray);
    }

    public void stopCurrentWave() {
        // Clearing active stops update from advancing waveTimer.
        active = false;
        if(currentWave != null) {
            currentWave.stopSpawning();
        }
    }

    public final void sortWaveList() {
        sortWaves(waves);
    }

    @Override
    public void update() {
        // While that screen is shown nothing here runs, including the level-finished check.
        if(GameplayView.currentScreen != null && GameplayView.currentScreen. id == 401) return;
        if(active) {
            if(waveTimer.advance(deltaTime)) {
                // The timer is stopped so it fires once; it counts again only after onWaveComplete
                // restarts it.
                waveTimer.stop();
                // The indices are raised before advanceWave compares them with the wave count.
                sequenceIndex++;
                waveIndex++;
                if(!advanceWave())
                spawnCurrentWave();
            }
        }
        // Checked every frame once the level is finished: the player is made immune and spawning
        // stops.
        if(GameplayView.getLevelState().isFinished){
            GameplayView.levelWorld.getPlayer().isImmune = true;
            stopCurrentWave();
        }
    }

    public void restartTimer() {
        waveTimer.restart();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint) {}

    @Override
    public void _deallocateClass() {
        // Deallocates waves and spawn points. Each SpawnPoint deallocation also zeroes the shared
        // SpawnPoint base view. currentWave is deallocated too, even though it may be one of the
        // waves already handled.
        if(deallocating) return;
        deallocating = true;
        if(waves != null) {
            for(int i = 0; i < waves.count(); i++) {
                if(waves.get(i) != null) ((Wave)waves.get(i))._deallocateClass();
            }
            waves.clear();
        }
        waves = null;
        if(spawnPoints != null) {
            for(int i = 0; i < spawnPoints.count(); i++) {
                if(spawnPoints.get(i)!=null)((SpawnPoint)spawnPoints.get(i))._deallocateClass();
            }
            spawnPoints.clear();
        }
        spawnPoints = null;

        creator = null;
        spawnOrderList = null;
        if(currentWave!=null)
        currentWave._deallocateClass();
        currentWave = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(CombatEntity other) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Reported in view only while active.
        return active;
    }

    public static void _deallocateStatic() {
        if(defaultConfig != null) defaultConfig.dispose();
        defaultConfig = null;
    }

    public static void _initStatic() {
        defaultConfig = null;
    }

    @Override
    public void onObjectCreated(GameEntity object) {

    }

    @Override
    public void onObjectDestroyed(GameEntity object) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, GameEntity object, Object[] data) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onAwake() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String eventName, float amount) {
        if(eventName.equalsIgnoreCase("activation")) {
            // Activation starts waves only when the manager is inactive, so a repeated 1 does not
            // restart them. Amount 0 deactivates and removes the manager either way.
            if(amount == 1 && ! active) {
                Logger.log("Activate WaveManager: " + this);
                active = true;
                startWaves(); // start waves
            } else if(amount == 0) {
                deactivate();
            }
        }

        if(eventName.equalsIgnoreCase("pause") && amount==1) {
            Logger.log("Pause WaveManager: " + this);
            active = false;
            // Spawning is stopped only when the between-wave timer isn't running, which means a
            // wave is in progress.
            if(currentWave != null && !waveTimer.isRunning()) {
                currentWave.stopSpawning();
            }
        }

        if(eventName.equalsIgnoreCase("resume") && amount==1) {
            Logger.log("Resume WaveManager: " + this);
            active = true;
            // Resume mirrors pause: spawning restarts only for a wave in progress.
            if(currentWave != null && !waveTimer.isRunning()) {
                currentWave.startSpawning();
            }
        }

        if(eventName.equalsIgnoreCase("lockScreenAndPlayer")) {
            if(amount == 1) {
                Camera2.lockScreen();
                GameplayView.levelWorld.setPlayerLocked(true);
            } else if(amount == 0) {
                Camera2.unlockScreen();
                GameplayView.levelWorld.setPlayerLocked(false);
            }
        }

        if(eventName.equalsIgnoreCase("scale")) {
            setScale(amount);
        }

        if(eventName.equalsIgnoreCase("rotation")) {
            this.rotation = amount;
        }
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true, and such managers are registered with the scene's resettable
        // list.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
        GameScene.getInstance().addResettable(this);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The manager is always updated, whatever the rectangle, and is marked global.
        isGlobalEntity=true;
        return true;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
