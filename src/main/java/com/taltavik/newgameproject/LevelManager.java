/*
 * Keeps all level and mission state in static fields and persists progress through Prefs as
 * strings. startGame builds the mission list; for episode 1, loadLevelData reads levelInfo.json
 * into levelList, restores the unlocked index, and then copies per-level values from
 * GameController's JSON configs onto each LevelInfo. A level starts through startLevelById, which
 * applies mission 1001 and sets currentLevel. Map paths, the next level and star ratings are all
 * derived from currentLevel and currentMission. Room runs draw one level number per room into
 * loadout, and createRoomLevel turns each into a LevelInfo built on the fly.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Iterator;

import org.json.JSONObject;

import com.taltavik.gamemanager.SelectionList;
import debug.ErrorLog;
import debug.Logger;
import app.gameplay.GadgetManager;
import app.gameplay.GameProgress;
import item.ItemIds;
import game.item.LevelFormulas;
import app.report.SaveManager;
import app.core.StageConfig;
import app.credits.LevelSelectView;
import util.GameUtils;
import app.collections.ObjectList;
import util.Prefs;
import util.PropertyMap;

public class LevelManager {

    /**
     * Compared with 11, 22 and 33 by isWaterLevel, isAirLevel and isLandLevel; resetState sets it
     * to 0, which matches none of them.
     */
    public static int gameMode;
    /**
     * Holds StageConfig entries; initMissions replaces it, and every lookup by id or name scans it
     * from the start.
     */
    public static ObjectList missionList = new ObjectList();
    /**
     * Null or stage id 1001 selects the regular level maps; any other id selects a survival map in
     * getCurrentMapPath.
     */
    public static StageConfig currentMission;
    /**
     * Maps "AREA<area>_MISSION<mission>" to the level's position in levelList; loadLevelData
     * rebuilds it on each call.
     */
    public static PropertyMap levelIndexByName = new PropertyMap();
    public static ObjectList levelList;
    /**
     * Level index to a star count of 1 to 3, filled from Prefs by loadLevelStars and updated by
     * rateLevelStars.
     */
    public static PropertyMap levelStars = new PropertyMap();
    public static SelectionList previousSelection;
    public static SelectionList room1Choices;
    public static SelectionList room2Choices;
    public static SelectionList room3Choices;
    /**
     * Yields level indices for bonus levels; built by createLevelSelection and read by
     * startBonusLevel.
     */
    public static SelectionList levelSelection;
    /**
     * The same indices given to levelSelection, kept so resetAllLevels can restore each of those
     * levels.
     */
    public static Integer[] levelIndices;
    /**
     * Room N's choice list holds level numbers 1 to roomNSize, as built by createRoomChoices.
     */
    public static int room1Size = 10;
    public static int room2Size = 10;
    public static int room3Size = 10;
    public static int bonusCount;
    public static boolean loadoutEnabled;
    /**
     * One drawn level number per room, element 0 for room 1; setLoadoutEnabled fills it and
     * createRoomLevel reads it.
     */
    public static int[] loadout;
    public static String loadoutSlot1;
    public static String loadoutSlot2;
    public static String loadoutSlot3;
    public static int playCount;
    public static int savedIndex;

    public static int currentStage;
    public static int selectedEpisode;
    public static LevelInfo currentLevel;
    /**
     * Highest level index the player may open; saved under the key lastLevelUnlocked_NEW.
     */
    public static int unlockedLevel;
    public static int lastLevelIndex;
    /**
     * While true, startLevelById ignores requests and getNextLevel returns null.
     */
    public static boolean transitioning;
    public static boolean loaded = false;
    public static String mapName;
    public static StringBuffer logBuffer;

    /**
     * A level is locked when its index is above unlockedLevel. With the default of 0, only the
     * first level is unlocked.
     */
    public static boolean isLevelLocked(int index) {
        return index > unlockedLevel;
    }

    public static boolean isWaterLevel() {
        return gameMode == 11;
    }

    /**
     * Resets the gun lists and zeroes the adrenaline value and both bonus values. Lives are
     * refilled only when they have reached zero or less.
     */
    public static void restartWithAdrenaline() {
        ArmoryLoadout.resetGunLists();
        ArmoryLoadout.onReset();
        if (GameProgress.getLives() <= 0) GameProgress.resetLives();
        LevelFormulas.setValue("adrenaline", 0f);
        LevelFormulas.setValue(ItemIds.bonusIds.primaryId, 0f);
        LevelFormulas.setValue(ItemIds.bonusIds.secondaryId, 0f);
    }

    /**
     * Does the same as restartWithAdrenaline, but also reloads saved gadgets and zeroes the
     * airstrike value.
     */
    public static void restartWithAirstrike() {
        ArmoryLoadout.resetGunLists();
        ArmoryLoadout.onReset();
        if (GameProgress.getLives() <= 0) GameProgress.resetLives();
        GadgetManager.loadSavedGadgets(null);
        LevelFormulas.setValue("airstrike", 0f);
        LevelFormulas.setValue("adrenaline", 0f);
        LevelFormulas.setValue(ItemIds.bonusIds.primaryId, 0f);
        LevelFormulas.setValue(ItemIds.bonusIds.secondaryId, 0f);
    }

    /**
     * Restores defaults only for the levels in levelIndices. It does nothing before
     * createLevelSelection has run, and it skips ids that findLevelById cannot find.
     */
    public static void resetAllLevels() {
        if (levelIndices != null) {
            for (int i = 0; i < levelIndices.length; i++) {
                LevelInfo level = findLevelById(levelIndices[i]);
                if (level != null) level.restoreDefaults();
            }
        }
    }


    /**
     * Ids other than 1, 2 and 3 are ignored; getLoadoutSlot returns "NA" for those same ids.
     */
    public static void setLoadoutSlot(int i, String v) {
        switch (i) {
            case 1:
                loadoutSlot1 = v;
                break;
            case 2:
                loadoutSlot2 = v;
                break;
            case 3:
                loadoutSlot3 = v;
                break;
        }
    }

    /**
     * Attaches each booster entry's JSON object to the matching level's extraData. The "survival"
     * key is skipped because it is not a level number.
     */
    public static void loadSaveValues(JSONObject obj) {
        if (obj == null) return;

        // Keys are a level number or a range "start-end"
        Iterator<String> levelIds = obj.keys();
        while (levelIds.hasNext()) {
            String key = levelIds.next();
            if (key.equals("survival")) continue;

            String[] splitKey = key.split("-");

            int start = Integer.parseInt(splitKey[0]);
            // A key without "-" covers one level, so "4" gives start and end 4. A key such as
            // "2-x" throws NumberFormatException here, which is not caught.
            int end = splitKey.length >= 2 ? Integer.parseInt(splitKey[1]) : start;

            for (int currentLevel = start; currentLevel <= end; currentLevel++) {
                // Unlike the other loaders, a range running past the last level is cut short here
                // rather than skipped. With 30 levels, "28-35" sets levels 28 to 30.
                if (currentLevel >= levelList.size() + 1) break;

                try {
                    // Level numbers in the config start at 1, while level indices start at 0, so
                    // "1-3" fills indices 0 to 2.
                    int levelId = currentLevel - 1;
                    JSONObject obj2 = obj.getJSONObject(key);
                    findLevelById(levelId).extraData = obj2;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println("save me values info set...");
    }

    public static void setSelectedEpisode(int episode) {
        selectedEpisode = episode;
    }

    public static void setCurrentLevel(LevelInfo levelToLoad) {
        currentLevel = levelToLoad;
    }


    public static void setPlayCount(int i) {
        playCount = i;
    }

    /**
     * Sets each level's timeScale from the "enemyHpMultipliers" object. Keys follow the same "n"
     * or "start-end" scheme as loadSaveValues, where number n means level index n-1.
     */
    public static void loadEnemyHpMultipliers(JSONObject obj) {
        if (obj == null) return;
        try {
            // A missing "enemyHpMultipliers" key throws here and is caught by the outer handler,
            // so no level gets a value.
            JSONObject hpValues = obj.getJSONObject("enemyHpMultipliers");

            Iterator<String> levelIds = hpValues.keys();
            while (levelIds.hasNext()) {
                String key = levelIds.next();
                String[] splitKey = key.split("-");

                int start = Integer.parseInt(splitKey[0]);
                int end = splitKey.length >= 2 ? Integer.parseInt(splitKey[1]) : start;

                for (int currentLevel = start; currentLevel <= end; currentLevel++) {
                    // Checks the range end rather than the current level, so any range ending past
                    // levelList.size() is skipped entirely. With 30 levels, "28-31" sets nothing.
                    if (end >= levelList.size() + 1) break;

                    int levelId = currentLevel - 1;

                    try {
                        findLevelById(levelId).timeScale = (float) hpValues.getDouble(key);


                    } catch (Exception e) {
                        // A value that cannot be read as a double leaves -999 as the level's
                        // timeScale.
                        findLevelById(levelId).timeScale = -999;

                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("save me values info set...");
    }

    /**
     * Scans the whole list without stopping at the first match, so with duplicate ids each match's
     * applyStage runs and the last one stays current.
     */
    public static void selectMissionById(int missionId) {
        for (int i = 0; i < missionList.size(); i++) {
            if (((StageConfig) missionList.get(i)).stageId == missionId) {
                currentMission = (StageConfig) missionList.get(i);
                ((StageConfig) missionList.get(i)).applyStage();
            }
        }
    }

    /**
     * Works like selectMissionById but matches by name and also loads the armory for each match.
     */
    public static void selectMissionByName(String missionId) {
        for (int i = 0; i < missionList.size(); i++) {
            if (((StageConfig) missionList.get(i)).name.equals(missionId)) {
                currentMission = (StageConfig) missionList.get(i);
                ((StageConfig) missionList.get(i)).applyStage();
                ArmoryLoadout.loadArmory(currentMission.stageId);
            }
        }
    }

    /**
     * Sets five spawning fields per level from each entry's object. A missing or non-integer field
     * sets all five of that level's fields to -999, even those already read.
     */
    public static void loadHealthSpawning(JSONObject obj) {
        if (obj == null || !obj.has("healthSpawning")) return;

        try {
            JSONObject hpValues = obj.getJSONObject("healthSpawning");

            Iterator<String> levelIds = hpValues.keys();
            while (levelIds.hasNext()) {
                String key = levelIds.next();
                String[] splitKey = key.split("-");

                int start = Integer.parseInt(splitKey[0]);
                int end = splitKey.length >= 2 ? Integer.parseInt(splitKey[1]) : start;

                for (int currentLevel = start; currentLevel <= end; currentLevel++) {
                    if (end >= levelList.size() + 1) break;

                    // The cast throws ClassCastException when an entry is not an object; the outer
                    // handler then stops processing the remaining keys.
                    JSONObject obj2 = (JSONObject) hpValues.get(key);
                    int levelId = currentLevel - 1;

                    try {
                        findLevelById(levelId).hpPercentLimit = obj2.getInt("HpPercentLimit");
                        findLevelById(levelId).hpRefillValue = obj2.getInt("HpRefillValue");
                        findLevelById(levelId).chanceEnemy = obj2.getInt("ChanceEnemy");
                        findLevelById(levelId).chanceBreakable = obj2.getInt("ChanceBreakable");
                        findLevelById(levelId).spawnLimit = obj2.getInt("SpawnLimit");

                    } catch (Exception e) {
                        findLevelById(levelId).hpPercentLimit = -999;
                        findLevelById(levelId).hpRefillValue = -999;
                        findLevelById(levelId).chanceEnemy = -999;
                        findLevelById(levelId).chanceBreakable = -999;
                        findLevelById(levelId).spawnLimit = -999;

                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the saved index, which defaults to "0", and writes it back so the key exists
     * afterwards. A non-numeric stored value throws NumberFormatException.
     */
    public static void loadLastUnlockedLevel() {
        unlockedLevel = Integer.parseInt(Prefs.getString("lastLevelUnlocked_NEW", "0"));

        Prefs.putString("lastLevelUnlocked_NEW", "" + unlockedLevel);
    }

    public static void saveUnlockedLevel(int value) {
        unlockedLevel = value;
        Prefs.putString("lastLevelUnlocked_NEW", value + "");
    }

    /**
     * A miss is only logged, and currentLevel keeps its previous value.
     */
    public static void startLevelById(int levelIndex) {
        if (transitioning) return;

        for (int i = 0; i < levelList.size(); i++) {
            LevelInfo level = (LevelInfo) levelList.get(i);
            if (levelIndex == level.getLevelIndex()) {
                // Regular levels always run under mission 1001, so currentMission is switched back
                // even after a survival mode.
                selectMissionById(1001);
                setCurrentLevel(level);
                return;
            }
        }
        ErrorLog.log("Level not found in list: " + levelIndex);
    }

    /**
     * Mission ids are compared as integers, so "07" matches "7"; area ids must match exactly as
     * strings.
     */
    public static void startLevelByMission(String levelAreaId, String levelMissionId) {
        for (int i = 0; i < levelList.size(); i++) {
            LevelInfo level = (LevelInfo) levelList.get(i);
            if (Integer.parseInt(levelMissionId) == Integer.parseInt(level.getMission()) && levelAreaId.equals(level.getArea())) {

                startLevelById(level.getLevelIndex());
                return;
            }
        }
        ErrorLog.log("Level not found in list: " + levelAreaId + "mission " + levelMissionId);
    }

    /**
     * Replaces the star count for indices 0 to LevelSelectView.maxLevels-1 with the saved best
     * rating, or 0 if none is saved.
     */
    public static void loadLevelStars() {
        for (int i = 0; i < LevelSelectView.maxLevels; i++) {
            levelStars.put(i, Integer.parseInt(Prefs.getString("LevelStarInfo_Level" + i, "0")));
        }
    }

    /**
     * Sets playerHp per level from the "playerHp" object, using the same key scheme and range rule
     * as loadEnemyHpMultipliers; an unreadable value becomes -999.
     */
    public static void loadPlayerHp(JSONObject obj) {
        if (obj == null) return;

        try {
            JSONObject hpValues = obj.getJSONObject("playerHp");

            Iterator<String> levelIds = hpValues.keys();
            while (levelIds.hasNext()) {
                String key = levelIds.next();
                String[] splitKey = key.split("-");

                int start = Integer.parseInt(splitKey[0]);
                int end = splitKey.length >= 2 ? Integer.parseInt(splitKey[1]) : start;

                for (int currentLevel = start; currentLevel <= end; currentLevel++) {
                    if (end >= levelList.size() + 1) break;

                    int levelId = currentLevel - 1;

                    try {
                        findLevelById(levelId).playerHp = hpValues.getInt(key);
                    } catch (Exception e) {
                        findLevelById(levelId).playerHp = -999;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("save me values info set...");
    }

    /**
     * Here the keys sit at the top level of the given object, and each integer value becomes the
     * level's sortOrder, or -999 if it cannot be read.
     */
    public static void loadLevelValues(JSONObject obj) {
        if (obj == null) return;

        try {
            Iterator<String> levelIds = obj.keys();
            while (levelIds.hasNext()) {
                String key = levelIds.next();
                String[] splitKey = key.split("-");

                int start = Integer.parseInt(splitKey[0]);
                int end = splitKey.length >= 2 ? Integer.parseInt(splitKey[1]) : start;

                for (int currentLevel = start; currentLevel <= end; currentLevel++) {
                    if (end >= levelList.size() + 1) break;

                    int levelId = currentLevel - 1;


                    try {
                        findLevelById(levelId).sortOrder = obj.getInt(key);

                    } catch (Exception e) {
                        findLevelById(levelId).sortOrder = -999;

                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("save me values info set...");
    }

    /**
     * Requires levelSelection from createLevelSelection. The renaming applies to whatever
     * currentLevel is after startLevelById; for area 3, mission 4, the display name becomes "Bonus
     * Level 3-4".
     */
    public static void startBonusLevel() {
        int levelIndex = (int) (levelSelection.next());
        Logger.info(levelIndex + "");
        startLevelById(levelIndex);
        currentLevel.isCustomized = true;
        currentLevel.setDisplayName("Bonus Level " + currentLevel.getArea() + "-" + currentLevel.getMission());
        currentLevel.setName("Bonus Level");
    }

    /**
     * Attaches each entry's JSON object to the matching level's progressData, using the same range
     * rule as loadEnemyHpMultipliers.
     */
    public static void loadLevelObjects(JSONObject obj) {

        if (obj == null) return;

        Iterator<String> levelIds = obj.keys();
        while (levelIds.hasNext()) {
            String key = levelIds.next();
            String[] splitKey = key.split("-");

            int start = Integer.parseInt(splitKey[0]);
            int end = splitKey.length >= 2 ? Integer.parseInt(splitKey[1]) : start;

            for (int currentLevel = start; currentLevel <= end; currentLevel++) {
                if (end >= levelList.size() + 1) break;

                try {
                    JSONObject obj2 = obj.getJSONObject(key);
                    int levelId = currentLevel - 1;

                    findLevelById(levelId).progressData = obj2;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println("save me values info set...");
    }

    /**
     * Thresholds are health percentages: 39.9 gives 1 star, 40 to 69.9 give 2, and 70 or more give
     * 3; NaN counts as 1 star.
     */
    public static void rateLevelStars(float healthPercent) {
        if (healthPercent < 40 || Float.isNaN(healthPercent)) {
            levelStars.put(currentLevel.getLevelIndex(), 1);
        } else if (healthPercent < 70) {
            levelStars.put(currentLevel.getLevelIndex(), 2);
        } else {
            levelStars.put(currentLevel.getLevelIndex(), 3);
        }

        // The last result is saved on every call, whatever the best saved rating is.
        Prefs.putString("LevelStarInfo_LevelCurrent" + currentLevel.getLevelIndex(), "" + levelStars.get(currentLevel.getLevelIndex()));

        // The best rating is stored only if it does not drop below the saved one
        if (Prefs.getString("LevelStarInfo_Level" + currentLevel.getLevelIndex(), "0") == null || Integer.parseInt(Prefs.getString("LevelStarInfo_Level" + currentLevel.getLevelIndex(), "0")) <= (Integer) levelStars.get(currentLevel.getLevelIndex())) {
            // Saved 2, new 3: the value is overwritten with 3. Saved 3, new 1: the 3 is kept.
            Prefs.putString("LevelStarInfo_Level" + currentLevel.getLevelIndex(), "" + levelStars.get(currentLevel.getLevelIndex()));
        }
    }

    /**
     * Each enable draws a fresh level number from every room list, so createRoomChoices must have
     * run first. Disabling keeps the last loadout.
     */
    public static void setLoadoutEnabled(boolean enabled) {
        if (enabled) {
            if (loadout == null) loadout = new int[3];

            loadout[0] = (int) room1Choices.next();
            loadout[1] = (int) room2Choices.next();
            loadout[2] = (int) room3Choices.next();
        }
        loadoutEnabled = enabled;
    }

    public static void loadLevelData() {
        // Both collections are rebuilt from scratch, so calling this again drops any values that
        // the config loaders set on the old levels.
        levelIndexByName = new PropertyMap();
        levelList = new ObjectList();

        FileHandle levelInfoFile = Gdx.files.internal("jsonFiles/levelInfo.json");

        JsonValue root = (new JsonReader()).parse(levelInfoFile);
        // The level array is taken as the first child of the JSON root; element i becomes the
        // level with index i.
        JsonValue array = root.get(0);
        for (int i = 0; i < array.size; i++) {
            LevelInfo level = LevelInfo.loadLevel(i, array.get(i));
            levelIndexByName.put("AREA" + level.getArea() + "_MISSION" + level.getMission(), i);
            levelList.add(level);
        }

        // When the file lists no levels, this is -1.
        lastLevelIndex = levelList.size() - 1;

        // Must run before the loop below, because isLevelLocked compares against unlockedLevel.
        // With unlockedLevel 4, levels 0 to 4 receive setLocked(true) and the rest receive false.
        loadLastUnlockedLevel();

        for (int i = 0; i < levelList.size(); i++)
            ((LevelInfo) levelList.get(i)).setLocked(!isLevelLocked(((LevelInfo) levelList.get(i)).getLevelIndex()));

        PlaceholderHelper.noOp();

        // These loaders resolve levels through findLevelById, so they can only run once levelList
        // is filled.
        loadLevelObjects(GameController.saveMeAdConfig);
        loadEnemyHpMultipliers(GameController.configValues);
        loadPlayerHp(GameController.configValues);
        loadSaveValues(GameController.boostersConfig);
        loadHealthSpawning(GameController.configValues);
        loadLevelValues(GameController.livesConfig);
    }

    /**
     * Clears the session state and sets levelList to an empty list. levelSelection, levelIndices,
     * levelStars and the room lists are not cleared here.
     */
    public static void resetState() {
        levelList = new ObjectList();
        transitioning = false;
        previousSelection = null;
        currentStage = 0;
        currentMission = null;
        selectedEpisode = 0;
        currentLevel = null;
        loaded = false;
        unlockedLevel = 0;
        bonusCount = 0;
        gameMode = 0;
        lastLevelIndex = 0;
        logBuffer = null;
        loadoutSlot1 = "NA";
        loadoutSlot2 = "NA";
        loadoutSlot3 = "NA";
        loadoutEnabled = false;
        playCount = 0;
        // A new zeroed array, so loadout is never null after a reset.
        loadout = new int[3];
    }

    public static void initEmpty() {
    }

    public static void createLevelSelection(int min, int max) {
        // Levels below 10 are never picked; an invalid range falls back to 10..last level
        int clampedMin = min >= 10 ? min : 10;
        int start = max < clampedMin ? 10 : clampedMin;
        int end = max < clampedMin ? levelList.size() : max;
        // A maximum beyond the level count is capped; with 30 levels, min 12 and max 50 select
        // level numbers 12 to 30.
        if (end > levelList.size()) end = levelList.size();
        // With min 12 and max 20, level numbers 12..20 are stored as indices 11..19. With min 5,
        // max 3 and 30 levels, numbers 10..30 are stored as 9..29.
        Integer[] levelIndices = new Integer[end - start + 1];
        for (int i = 0; i < levelIndices.length; i++) {
            levelIndices[i] = start + i - 1;
        }
        // levelSelection and levelIndices share this one array.
        LevelManager.levelSelection = new SelectionList(levelIndices);
        LevelManager.levelIndices = levelIndices;
    }

    /**
     * Each room list holds level numbers starting at 1; with the default size of 10, that is 1 to
     * 10.
     */
    public static void createRoomChoices() {
        Integer[] room1 = new Integer[room1Size];
        Integer[] room2 = new Integer[room2Size];
        Integer[] room3 = new Integer[room3Size];
        for (int i = 0; i < room1.length; i++) room1[i] = i + 1;
        for (int i = 0; i < room2.length; i++) room2[i] = i + 1;
        for (int i = 0; i < room3.length; i++) room3[i] = i + 1;
        room1Choices = new SelectionList(room1);
        room2Choices = new SelectionList(room2);
        room3Choices = new SelectionList(room3);
    }

    public static LevelInfo getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Does nothing when the current level is the last one. unlockedLevel is saved only when the
     * next level was locked, so this path never lowers it.
     */
    public static void advanceToNextLevel() {
        if (currentLevel.getLevelIndex() + 1 >= levelList.size()) return;
        LevelInfo nextLevel = (LevelInfo) levelList.get(currentLevel.getLevelIndex() + 1);
        if (isLevelLocked(nextLevel.getLevelIndex())) saveUnlockedLevel(nextLevel.getLevelIndex());

        ((LevelInfo) levelList.get(nextLevel.getLevelIndex())).setLocked(true);

        nextLevel.setLocked(true);
    }

    public static String getMapName() {
        return mapName == null ? "NA" : mapName;
    }

    public static int getPlayCount() {
        return playCount;
    }

    /**
     * Returns the first StageConfig with the given id, or null.
     */
    public static StageConfig findMissionById(int missionId) {
        for (int i = 0; i < missionList.size(); i++) {
            if (missionId == ((StageConfig) missionList.get(i)).stageId) {
                return (StageConfig) missionList.get(i);
            }
        }
        return null;
    }

    public static int getUnlockedLevel() {
        int override = GameController.unlockedLevelOverride;
        // An override of 3 returns 2, and 0 or below falls back to unlockedLevel.
        // RemoteLevelValue.getValue uses this result as its lookup key.
        return override > 0 ? override -1 : unlockedLevel;
    }

    /**
     * Linear search on getLevelIndex rather than list position; returns null when no level
     * matches.
     */
    public static LevelInfo findLevelById(int id) {
        for (int i = 0; i < levelList.size(); i++) {
            LevelInfo levelInfo = (LevelInfo) levelList.get(i);
            if (id == levelInfo.getLevelIndex()) return levelInfo;
        }
        return null;
    }

    /**
     * Gives the same result as findLevelById.
     */
    public static LevelInfo getLevelById(int levelIndex) {
        for (int i = 0; i < levelList.size(); i++) {
            if (levelIndex == ((LevelInfo) levelList.get(i)).getLevelIndex()) {
                return (LevelInfo) levelList.get(i);
            }
        }
        return null;
    }

    /**
     * The area is always prefixed with "area0", so version 1, area 2, mission 5 gives
     * "maps/episode1/area02/level5", while area 12 gives "area012".
     */
    public static String getLevelFolderPath(LevelInfo level) {
        return "maps/episode" + level.getVersion() + "/area0" + level.getArea() + "/level" + level.getMission();
    }

    /**
     * Recurses with getCurrentMapPath in both directions. For regular play it ends here with the
     * folder path plus "/level<mission>.map"; for other missions it ends in getCurrentMapPath's
     * survival branches.
     */
    public static String getLevelMapPath(LevelInfo level) {
        if (currentMission == null || currentMission.stageId == 1001) {
            return getLevelFolderPath(level) + "/level" + level.getMission() + ".map";
        } else return getCurrentMapPath();
    }

    /**
     * Pads single digits, so 7 gives "level07" and 12 gives "level12".
     */
    public static String getLevelFileName(int levelNo) {
        String level = "level0" + levelNo;
        return levelNo >= 10 ? "level" + levelNo : level;
    }

    public static String getCurrentMapPath() {
        if (currentMission == null || currentMission.stageId == 1001) {
            return getLevelMapPath(getCurrentLevel());
        } else if (currentMission.stageId == 1002) {
            if (GameUtils.isLowMemoryDevice()) return "maps/survival/saviour_1GB/saviour.map";
            else return "maps/survival/saviour/saviour.map";
        } else if (currentMission.stageId == 1004) {
            if (GameUtils.isLowMemoryDevice()) return "maps/survival/mercenary_1GB/mercenary.map";
            else return "maps/survival/mercenary/mercenary.map";
        } else if (currentMission.stageId == 1008) {
            return "maps/survival/bossRush/bossRush.map";
        } else if (currentMission.stageId == 1009) {
            return "maps/survival/timeTrial/timeTrial.map";
        } else if (currentMission.stageId == 1005) {
            return "maps/survival/bossAreas/bossAreas.map";
        }
        // Stage ids without a branch, such as 1006 and 1007, get null.
        return null;
    }

    public static String getMissionNameById(int missionId) {
        for (int i = 0; i < missionList.size(); i++) {
            if (missionId == ((StageConfig) missionList.get(i)).stageId) {
                return ((StageConfig) missionList.get(i)).name;
            }
        }
        // An unknown id gives an empty string rather than null.
        return "";
    }

    /**
     * Uses the position in the list, not the level index. When currentLevel is absent from the
     * list, indexOf gives -1, so the first level is returned.
     */
    public static LevelInfo getNextLevel() {
        if (transitioning) return null;
        int pos = levelList.indexOf(currentLevel);

        if (pos == levelList.size() - 1) return null;

        return (LevelInfo) levelList.get(++pos);
    }

    /**
     * Builds a level for room 1 or 2; any other index reads loadout[2]. The id is index*1000 plus
     * the drawn level, so room 2 with level 7 gives id 2007 and folder "level07".
     */
    public static LevelInfo createRoomLevel(int index) {
        int level;
        if (index == 1) level = loadout[0];
        else if (index == 2) level = loadout[1];
        else level = loadout[2];

        String levelName = "level0" + level;
        if (level >= 10) levelName = "level" + level;

        LevelInfo levelInfo = new LevelInfo(index * 1000 + level);

        try {
            // Every room level takes the progress data stored under key "1000"; when that key is
            // missing, the trace is printed and progressData stays unset.
            levelInfo.progressData = GameController.saveMeAdConfig.getJSONObject("1000");
        } catch (Exception e) {
            e.printStackTrace();
        }

        levelInfo.setArea("room" + index);
        levelInfo.setMission(levelName);
        levelInfo.setName("Room " + index);
        levelInfo.setDisplayName("Room" + index + "/Level " + level);
        levelInfo.setFileName("maps/survival/room" + index + "/" + levelName + "/" + levelName + ".map");


        // Maps of the following rooms are loaded ahead
        if (index == 1) {
            SaveManager.preloadMap("maps/survival/room1/" + getLevelFileName(loadout[0]));

            String file = "maps/survival/room2/" + getLevelFileName(loadout[1]);
            SaveManager.preloadMap(file);

            SaveManager.applyFlags(SaveManager.getMapId(file), true, true);

            file = "maps/survival/room3/" + getLevelFileName(loadout[2]);
            SaveManager.preloadMap(file);

            SaveManager.applyFlags(SaveManager.getMapId(file), true, true);
        } else if (index == 2) {
            String file = "maps/survival/room3/" + getLevelFileName(loadout[2]);
            SaveManager.preloadMap(file);

            SaveManager.applyFlags(SaveManager.getMapId(file), true, true);
        }

        return levelInfo;
    }

    public static String getLoadoutSlot(int slotId) {
        switch (slotId) {
            case 1:
                return loadoutSlot1;
            case 2:
                return loadoutSlot2;
            case 3:
                return loadoutSlot3;
        }
        return "NA";
    }

    public static boolean isLoadoutEnabled() {
        return loadoutEnabled;
    }

    public static void incrementPlayCount() {
        playCount++;
    }

    /**
     * Any failure, including a null currentLevel, leaves mapName as "NA".
     */
    public static void loadMapName() {
        try {
            mapName = SaveManager.resolveMapPath(getCurrentLevel().getFileName());
        } catch (Exception e) {
            mapName = "NA";
            e.printStackTrace();
        }
    }

    /**
     * Replaces the mission list with eight stages, each created from its stage id only.
     */
    public static void initMissions() {
        missionList = new ObjectList();

        missionList.add(new StageConfig(1001));

        missionList.add(new StageConfig(1002));
        missionList.add(new StageConfig(1004));
        missionList.add(new StageConfig(1005));
        missionList.add(new StageConfig(1007));
        missionList.add(new StageConfig(1006));
        missionList.add(new StageConfig(1008));
        missionList.add(new StageConfig(1009));
    }

    /**
     * Version 1 loads levels from the file, while 0 and 2 leave levelList as it is.
     * createLevelSelection reads levelList.size(), so levelList must already be set by
     * loadLevelData or resetState.
     */
    public static void startGame(int version) {
        initMissions();
        setSelectedEpisode(version);

        switch (version) {
            case 0:
                break;

            case 1:
                loadLevelData();
                break;

            case 2:
                initEmpty();
                break;
        }

        loaded = true;
        transitioning = false;
        createRoomChoices();
        createLevelSelection(GameController.minRandomLevel, GameController.maxRandomLevel);
    }

    public static void resetPlayCount() {
        // Resets to 1, while resetState sets 0.
        playCount = 1;
    }

    public static boolean isAirLevel() {
        return gameMode == 22;
    }

    /** The map's levelType is neither "air" nor "water". */
    public static boolean isLandLevel() {
        return gameMode == 33;
    }

    /**
     * True from the fourth play onward.
     */
    public static boolean isPlayCountAboveThree() {
        return playCount > 3;
    }

    /**
     * The level is being played: the gameplay view is the current view, no screen (loading,
     * pause, level end...) is shown over it and the game is not paused.
     */
    public static boolean isPlaying() {
        return com.taltavik.gamemanager.GameManager.currentCanvas instanceof app.credits.GameplayView
                && app.credits.GameplayView.currentScreen == null
                && !com.taltavik.platform.GameGDX.instance.paused;
    }

    /** EnemyBase's name of isPlaying: the loading screen has left and the level runs. */
    public static boolean isLevelStarted() {
        return isPlaying();
    }

    /**
     * Kills count only for tracked (on-screen registered) enemies in room runs: the app's name
     * of isLoadoutEnabled (twin LevelInfo.isRoomsActive, which gates ScoreManager.registerEnemy).
     */
    public static boolean isTrackedKillMode() {
        return isLoadoutEnabled();
    }

}
