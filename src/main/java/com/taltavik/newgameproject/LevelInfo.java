/*
 * Describes one game level as a mutable record and offers a static facade over LevelManager, which
 * holds the shared level state. loadLevel creates a level from its index, fills its fields from a
 * libGDX JsonValue through populate, then sets isLocked from LevelManager and
 * GameController.adsOnTransition. The copy constructor duplicates a level and gives the copy its
 * own instances of the four JSON payloads. The static methods forward current-level, unlock and
 * survival-room calls to LevelManager, and many static and instance methods return the same value
 * under different names.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.GameManager;
import app.credits.LevelSelectView;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelInfo {
    public String area, displayName, version, mission, name, fileName;
    public float animDurationMultiplier;
    public int levelIndex, hpRefillValue, retries, chanceBreakable, chanceEnemy, spawnLimit, difficulty, playerHp, sortOrder;
    public int hpPercentLimit;
    public String startingPowerUp;
    public boolean isCleared,  isLocked, isCustomized, isBossLevel;
    public String defaultDisplayName;
    /**
     * The copy constructor reparses these JSON payloads, so the copy gets its own instances
     * instead of sharing the source's.
     */
    public JSONObject progressData;
    public JSONObject settingsData;
    public JSONObject statsData;
    public JSONObject extraData;
    public float timeScale;

    /**
     * Primitive and string fields are copied by assignment, and the JSON objects are serialized
     * and reparsed, so edits to the copy's JSON leave the source alone. healthPickupsActive is not
     * copied and starts at 0.
     */
    public LevelInfo(LevelInfo from) {
        isBossLevel = from.isBossLevel;
        playerHp = from.playerHp;
        timeScale = from.timeScale;
        levelIndex = from.levelIndex;
        sortOrder = from.sortOrder;
        fileName = from.fileName;
        name = from.name;
        difficulty = from.difficulty;
        displayName = from.displayName;
        version = from.version;
        area = from.area;
        mission = from.mission;
        isLocked = from.isLocked;
        isCleared = from.isCleared;
        startingPowerUp = from.startingPowerUp;
        defaultDisplayName = from.defaultDisplayName;
        isCustomized = from.isCustomized;
        animDurationMultiplier = from.animDurationMultiplier;
        hpPercentLimit = from.hpPercentLimit;
        hpRefillValue = from.hpRefillValue;
        chanceEnemy = from.chanceEnemy;
        chanceBreakable = from.chanceBreakable;
        spawnLimit = from.spawnLimit;
        retries= from.retries;
        // The four reparses share one try block. If one throws JSONException, the trace is printed
        // and the objects after it stay null.
        try {
            progressData = from.progressData != null ? new JSONObject(from.progressData.toString()) : null;
            settingsData = from.settingsData != null ? new JSONObject(from.settingsData.toString()) : null;
            statsData = from.statsData != null ? new JSONObject(from.statsData.toString()) : null;
            extraData = from.extraData != null ? new JSONObject(from.extraData.toString()) : null;

        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * Every other field keeps its Java default (null, 0 or false) until populate or the caller
     * fills it.
     */
    public LevelInfo(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public String getArea() {
        return area;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getVersion() {
        return version;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public float getAnimDurationMultiplier() {
        return animDurationMultiplier;
    }

    /**
     * The label is one-based, so index 0 gives "1".
     */
    public String getLevelNumberString() {
        return  (levelIndex + 1) + "";
    }

    public String getMission() {
        return mission;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getStartingPowerUp() {
        return startingPowerUp;
    }

    /**
     * The record is populated before isLocked is set, so the lock state is computed on a fully
     * filled level.
     */
    public static LevelInfo loadLevel(int levelIndex, JsonValue data) {
        LevelInfo levelInfo = new LevelInfo(levelIndex);
        populate(data, levelInfo);

        levelInfo.isLocked = !LevelManager.isLevelLocked(levelInfo.levelIndex);

        // When adsOnTransition is false, every loaded level is marked locked, overriding the value
        // set just above.
        if(!GameController.adsOnTransition){
            levelInfo.isLocked = true;
        }
        return levelInfo;
    }

    public static String getCurrentLevelName(){
        // Shows "LEVEL n" from the unlocked level while the level select view is on screen or no
        // level is current. Otherwise it shows the current level's display name, and the + ""
        // turns a null name into "null".
        if(GameManager.currentCanvas instanceof LevelSelectView || LevelManager.getCurrentLevel() == null) {
            return "LEVEL " + LevelManager.getUnlockedLevel();
        }else {
            return LevelManager.getCurrentLevel().getDisplayName() + "";
        }
    }

    /**
     * The display name goes back to the value captured by populate, and the name becomes "Level "
     * plus the one-based number; for example, index 4 gives "Level 5".
     */
    public void restoreDefaults(){
        setDisplayName(defaultDisplayName);
        setName("Level " + (levelIndex + 1));
        isCustomized = false;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCleared(boolean cleared) {
        isCleared = cleared;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Only the JSON-backed fields are filled. The name, displayName, area and Mission keys are
     * read with no default, and version is always set to "1".
     */
    public static void populate(JsonValue data, LevelInfo levelInfo) {

        levelInfo.name = data.getString("name");
        levelInfo.displayName = data.getString("displayName");
        levelInfo.version = "1";
        levelInfo.area = data.getString("area");
        // Mission must be an integer string because the boss check parses it. For example, "10"
        // makes a boss level and "7" does not.
        levelInfo.mission = data.getString("Mission");
        // every fifth mission is a boss level
        levelInfo.isBossLevel = Integer.parseInt(levelInfo.mission) % 5 == 0;
        // The map path is computed after area and mission are assigned, because it receives this
        // partly filled level.
        levelInfo.fileName = LevelManager.getLevelMapPath(levelInfo);
        // This snapshot is what restoreDefaults uses to undo a custom display name.
        levelInfo.defaultDisplayName = levelInfo.displayName;

        if(data.has("startingPowerUp")) levelInfo.startingPowerUp = data.getString("startingPowerUp");
        // The fallback "1.0f" is accepted by Float.parseFloat despite the f suffix, so a missing
        // key gives a multiplier of 1.0.
        levelInfo.animDurationMultiplier = Float.parseFloat(data.getString("ignoreAnimToSetDurationMultiplier", "1.0f"));
    }

    @Override
    public String toString() {
        // Because populate sets the version to "1", the result reads "1-" followed by the display
        // name.
        return version + "-" + getDisplayName();
    }

    public void setLocked(boolean b) {
        isLocked = b;
    }

    // Static level API under the names the views and beat-'em-up screens call; LevelManager holds
    // the state. The current level as an object is getCurrentLevel(), as an index
    // getCurrentLevelIndex(). Survival rooms ("rooms", "events") are LevelManager's loadout draw,
    // and the room number is its play count.
    public static final int PROLOGUE = 0;
    public static boolean autoStart;
    public static int pendingCount;
    public int healthPickupsActive;

    /**
     * One-based number of the current level, or of the unlocked level when none is chosen.
     */
    public static int getDisplayLevelNumber() {
        return getCurrentLevelIndex() + 1;
    }

    public static LevelInfo getCurrentLevel() {
        return LevelManager.getCurrentLevel();
    }

    public static void setCurrentLevel(LevelInfo level) {
        LevelManager.setCurrentLevel(level);
    }

    /**
     * An index goes through LevelManager.startLevelById rather than the LevelInfo overload.
     * setCurrentLevelIndex, setLevelIndex and selectLevelById all route here.
     */
    public static void setCurrentLevel(int levelIndex) {
        LevelManager.startLevelById(levelIndex);
    }

    public static void setCurrentLevelIndex(int levelIndex) {
        setCurrentLevel(levelIndex);
    }

    public static void setLevelIndex(int levelIndex) {
        setCurrentLevel(levelIndex);
    }

    public static void selectLevelById(int levelIndex) {
        setCurrentLevel(levelIndex);
    }

    /**
     * With no level chosen yet, the next level to play is the unlocked one.
     */
    public static int getCurrentLevelIndex() {
        return LevelManager.currentLevel != null ? LevelManager.currentLevel.getLevelIndex() : LevelManager.unlockedLevel;
    }

    public static int getLevel() {
        return getCurrentLevelIndex();
    }

    public static LevelInfo getLevel(int levelIndex) {
        return LevelManager.getLevelById(levelIndex);
    }

    public static LevelInfo getNextLevel() {
        return LevelManager.getNextLevel();
    }

    public static void selectLevelByMission(String area, String mission) {
        LevelManager.startLevelByMission(area, mission);
    }

    public static void selectGameModeById(int missionId) {
        LevelManager.selectMissionById(missionId);
    }

    public static int getUnlockedLevel() {
        return LevelManager.getUnlockedLevel();
    }

    /**
     * Returns the same value as getUnlockedLevel.
     */
    public static int getLastUnlockedLevel() {
        return LevelManager.getUnlockedLevel();
    }

    public static void unlockNextLevel() {
        LevelManager.advanceToNextLevel();
    }

    public static void onLastLevelCleared() {
        LevelManager.startBonusLevel();
    }

    public static void loadCurrentLevelName() {
        LevelManager.loadMapName();
    }

    public static void init(int version) {
        LevelManager.startGame(version);
    }

    /**
     * Starts the game with version 1 only if LevelManager has not loaded yet, so repeated calls
     * add nothing. init calls startGame every time.
     */
    public static void initialize() {
        if (!LevelManager.loaded) LevelManager.startGame(1);
    }

    /**
     * Recomputes isLocked on every level in LevelManager.levelList with the same expression as
     * loadLevel, but without the adsOnTransition override.
     */
    public static void updateLevelStates() {
        for (int i = 0; i < LevelManager.levelList.size(); i++) {
            LevelInfo level = (LevelInfo) LevelManager.levelList.get(i);
            level.setLocked(!LevelManager.isLevelLocked(level.getLevelIndex()));
        }
    }

    /**
     * isRoomLevel and isEventMode return this same loadout flag.
     */
    public static boolean isRoomsActive() {
        return LevelManager.isLoadoutEnabled();
    }

    public static boolean isRoomLevel() {
        return isRoomsActive();
    }

    public static boolean isEventMode() {
        return isRoomsActive();
    }

    public static void setRoomsActive(boolean active) {
        LevelManager.setLoadoutEnabled(active);
    }

    public static void setSurvivalMode(boolean active) {
        setRoomsActive(active);
    }

    public static void resetSurvival() {
        LevelManager.resetPlayCount();
    }

    public static int getAttemptCount() {
        return LevelManager.getPlayCount();
    }

    /**
     * The room number, the attempt count and the event level index are all the play count.
     */
    public static int getCurrentRoom() {
        return LevelManager.getPlayCount();
    }

    public static int getEventLevelIndex() {
        return LevelManager.getPlayCount();
    }

    public static void setAttemptCount(int room) {
        LevelManager.setPlayCount(room);
    }

    public static boolean isEventFinished() {
        return LevelManager.isPlayCountAboveThree();
    }

    public static LevelInfo getEventLevel(int room) {
        return LevelManager.createRoomLevel(room);
    }

    public static void setEventLevel(LevelInfo level) {
        setCurrentLevel(level);
    }

    /**
     * Finishing a room advances the play count, and getCurrentRoom then reports the new value.
     */
    public static void completeEventLevel() {
        LevelManager.incrementPlayCount();
    }

    // Older names of this level's own members.
    public int getId() {
        return levelIndex;
    }

    public int getIndex() {
        return levelIndex;
    }

    public int getLevelId() {
        return levelIndex;
    }

    /**
     * Returns the one-based number, the same as getLevelNumber.
     */
    public int getNumber() {
        return levelIndex + 1;
    }

    public int getLevelNumber() {
        return levelIndex + 1;
    }

    /**
     * Returns sortOrder, not levelIndex.
     */
    public int getLevelOrder() {
        return sortOrder;
    }

    public String getLevelName() {
        return name;
    }

    public String getMapPath() {
        return fileName;
    }

    /**
     * This level's map name as LevelManager.loadMapName resolves it for the current level; "NA"
     * when it cannot be resolved.
     */
    public String getMapName() {
        try {
            return app.report.SaveManager.resolveMapPath(fileName);
        } catch (Exception e) {
            return "NA";
        }
    }

    /**
     * Room levels carry room * 1000 + level as their index, so room 2, level 7 gives 2.
     */
    public int getRoomNumber() {
        // A plain index below 1000 gives room 0.
        return levelIndex / 1000;
    }

    /**
     * Returns the same value as getAnimDurationMultiplier.
     */
    public float getTimeMultiplier() {
        return animDurationMultiplier;
    }

    /**
     * The "checksum" the level-clear analytics send: the current map name, as the app screens
     * send LevelManager.getMapName() under that key.
     */
    public static String getChecksum() {
        return LevelManager.getMapName();
    }
}
