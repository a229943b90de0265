/*
 * Tracks how the player fares in a level and uses the previous level's result to tune the current
 * one. startLevel reloads the config, resets the counters and timer, scores the previous level
 * from the stats saved when it was cleared, and caches the damage multiplier and ad interval.
 * During play, recordHurt, recordDeath and update collect stats, and saveDifficultyParams stores
 * them for the next level. All state is static and shared, so startLevel must run before the
 * getters or recordHurt, because it creates levelTimer and the tables. Scores come from the
 * previous level's DifficultyScoreTable, while modifiers come from the current level's
 * DifficultyModifiers, looked up by that score.
 */
package app.difficulty;

import util.Prefs;
import util.PropertyMap;

import app.camera.Camera2;
import app.credits.GameplayView;
import app.collections.HashMapWrapper;
import debug.Logger;
import app.valsavia.Analytics;
import app.report.SaveManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class DynamicDifficulty {

    /**
     * Counters reset by startLevel; totalHurtInterval is the sum of the timer's whole-second
     * readings taken at each hurt.
     */
    public static int hurtCount;
    public static int deathCount;
    public static int totalHurtInterval;
    public static FrameTimer levelTimer;
    /**
     * Every getter treats -1 as "no score". startLevel leaves it at -1 for the first level or when
     * disabled, and calculateScore returns -1 when saved stats, level info or the table are
     * missing.
     */
    public static int prevLevelScore;
    public static boolean printDebugs;
    public static boolean enabled;

    /**
     * Both maps are keyed by the level number text taken from each config node's name, and both
     * are rebuilt on every loadConfig.
     */
    public static PropertyMap scoreTables;
    public static PropertyMap modifierTables;

    /**
     * Cached once in startLevel, so changes to the tables during a level do not affect it.
     */
    public static float playerDamageMultiplier;

    /**
     * Looks up the current level's modifier table and matches the previous level's score against
     * its ranges; returns 1.0 whenever a step finds nothing.
     */
    public static float getPlayerDamageTakenMultiplier() {

        if(!enabled) return 1.0f;

        if(prevLevelScore == -1) return 1.0f;
        DifficultyModifiers mods = (DifficultyModifiers) modifierTables.get(LevelManager.getCurrentLevel().getLevelNumberString());
        if(mods != null) {
            return mods.getPlayerDamageTakenMultiplier(prevLevelScore);
        }
        return 1.0f;
    }

    /**
     * Analytics failures are caught and logged, so a level clear never throws from here.
     */
    public static void sendLevelClearEvent(int hurt_interval, int noOfHurt, int noOfDeaths) {
        try {
            HashMapWrapper param = new HashMapWrapper();
            param.put("hurtInterval", hurt_interval);
            param.put("noOfHurt", noOfHurt+"");
            param.put("noOfDeaths", noOfDeaths+"");
            param.put("level", LevelManager.getCurrentLevel().getDisplayName()+"");
            Analytics.logEvent("DDA_Level_Clear",param,false);
        } catch (Exception e) {
            Logger.log("Error While Creating Analytics Level clear Event");
        }
    }

    public static void sendLevelStartEvent() {
        try {
            HashMapWrapper param = new HashMapWrapper();
            // The getters below return -1 when disabled or when there is no previous score, so in
            // those cases the values are sent as "-1".
            param.put("prevLevelScore", prevLevelScore);
            param.put("enemyHPMultiplier", getEnemyHPMultiplier()+"");
            param.put("playerDamageTakenMultiplier", playerDamageMultiplier+"");
            param.put("healthSpawnMinHPPercent", getHealthSpawnMinHPPercent()+"");
            param.put("healthSpawnHpRefillValue", getHealthSpawnRefillValue()+"");
            param.put("healthSpawnChanceEnemy", getHealthSpawnChanceEnemy()+"");
            param.put("healthSpawnChanceBreakable", getHealthSpawnChanceBreakable()+"");
            param.put("healthSpawnLimit", getHealthSpawnLimit()+"");
            param.put("adInterval", getAdInterval()+"");
            param.put("level", LevelManager.getCurrentLevel().getName()+"");
            Analytics.logEvent("DDA_Level_Start",param,false);
        } catch (Exception e) {
            Logger.log("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * startLevel pushes this to AdManager only when it is above -1; a matching entry without
     * adInterval yields 0.
     */
    public static int getAdInterval() {
        if(!enabled) return -1;

        if(prevLevelScore == -1) return -1;
        DifficultyModifiers mods = (DifficultyModifiers) modifierTables.get(LevelManager.getCurrentLevel().getLevelNumberString());
        if(mods != null) {
            return mods.getAdInterval(prevLevelScore);
        }
        return -1;
    }

    /**
     * Falls back to -1, not 1.0, so a negative value here means no multiplier was found.
     */
    public static float getEnemyHPMultiplier() {
        if(!enabled)return -1;
        if(prevLevelScore == -1) return -1;
        DifficultyModifiers mods = (DifficultyModifiers) modifierTables.get(LevelManager.getCurrentLevel().getLevelNumberString());
        if(mods != null) {
            return mods.getEnemyHPMultiplier(prevLevelScore);
        }
        return -1;
    }

    /** BreakableEnemy's names of the health-drop values (min HP percent, drop limit, breakable drop chance). */
    public static float getMinHpPercent() {
        return getHealthSpawnMinHPPercent();
    }

    public static float getDropLimit() {
        return getHealthSpawnLimit();
    }

    public static float getDropChance() {
        return getHealthSpawnChanceBreakable();
    }

    public static float getHealthSpawnChanceBreakable() {
        if(!enabled) return -1;
        if(prevLevelScore == -1) return -1;
        DifficultyModifiers mods = (DifficultyModifiers) modifierTables.get(LevelManager.getCurrentLevel().getLevelNumberString());
        if(mods != null) {
            return mods.getHealthSpawnChanceBreakable(prevLevelScore);
        }
        return -1;
    }

    public static float getHealthSpawnChanceEnemy() {
        if(!enabled) return -1;
        if(prevLevelScore == -1) return -1;
        DifficultyModifiers mods = (DifficultyModifiers) modifierTables.get(LevelManager.getCurrentLevel().getLevelNumberString());
        if(mods != null) {
            return mods.getHealthSpawnChanceEnemy(prevLevelScore);
        }
        return -1;
    }

    public static float getHealthSpawnLimit() {
        if(!enabled) return -1;
        if(prevLevelScore == -1) return -1;
        DifficultyModifiers mods = (DifficultyModifiers) modifierTables.get(LevelManager.getCurrentLevel().getLevelNumberString());
        if(mods != null) {
            return mods.getHealthSpawnLimit(prevLevelScore);
        }
        return -1;
    }

    public static float getHealthSpawnMinHPPercent() {
        if(!enabled) return -1;
        if(prevLevelScore == -1) return -1;
        DifficultyModifiers mods = (DifficultyModifiers) modifierTables.get(LevelManager.getCurrentLevel().getLevelNumberString());
        if(mods != null) {
            return mods.getHealthSpawnMinHPPercent(prevLevelScore);
        }
        return -1;
    }

    public static int getHealthSpawnRefillValue() {
        if(!enabled) return -1;
        if(prevLevelScore == -1) return -1;
        DifficultyModifiers mods = (DifficultyModifiers)modifierTables.get(LevelManager.getCurrentLevel().getLevelNumberString());
        if(mods != null) {
            return mods.getHealthSpawnRefillValue(prevLevelScore);
        }
        return -1;
    }

    /**
     * Both operands are ints, so the division truncates before the float conversion, e.g. 7 s over
     * 2 hurts gives 3.0; with no hurts it returns 99999 instead of dividing by zero.
     */
    public static float getAverageHurtInterval() {
        return hurtCount == 0? 99999f: totalHurtInterval/hurtCount;
    }

    public static float getDamageMultiplier() {
        return playerDamageMultiplier;
    }

    /**
     * levelNumber is the 1-based number of the level whose stats are scored; startLevel passes the
     * current 0-based index, which equals the previous level's 1-based number.
     */
    public static int calculateScore(int levelNumber) {

        // Saved as "avgHurtInterval,hurtCount,deathCount" when the level was cleared
        String paramString = Prefs.get("difficultyParams_"+levelNumber, "---");

        if(paramString.equals("---")) return -1;

        // Converts back to a 0-based id, e.g. levelNumber 3 reads difficultyParams_3 and looks up
        // level id 2, whose number string selects the score table.
        LevelInfo levelInfo = LevelManager.findLevelById(levelNumber -1);
        if(levelInfo == null) return -1;

        // Expects the three-field format written by saveDifficultyParams; a malformed entry throws
        // NumberFormatException or ArrayIndexOutOfBoundsException.
        String parts[] = paramString.split(",");
        int avgHurtInterval = Integer.parseInt(parts[0]);
        int hurtCount = Integer.parseInt(parts[1]);
        int deathCount = Integer.parseInt(parts[2]);

        DifficultyScoreTable table = (DifficultyScoreTable) scoreTables.get(levelInfo.getLevelNumberString());
        if(table != null) {
            int hurtIntervalScore = table.getHurtIntervalScore(avgHurtInterval);
            int deathScore = table.getDeathScore(deathCount);
            int hurtScore = table.getHurtScore(hurtCount);
            // A component with no matching range adds -1 to the sum, e.g. 3 + (-1) + 2 = 4.
            return hurtIntervalScore+deathScore+hurtScore;
        }
        return -1;
    }

    public static void loadConfig() {

        String s;
        try {
            s = RemoteConfigManager.getString("dda");
        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }

        JsonValue root;
        // Remote config wins when it returns a non-empty string; otherwise, or if fetching it
        // threw, the bundled Configs/dda.json is read. The remote string is parsed as the dda
        // object itself, whereas from the file only its dda child is used.
        if(s != null && !s.isEmpty()) {
            root = new JsonReader().parse(s);
        } else {
            root = new JsonReader().parse(SaveManager.getFileHandle("Configs/dda.json")).get("dda");
        }

        scoreTables = new PropertyMap();
        modifierTables = new PropertyMap();

        // enabled must be present: libGDX's get returns null for a missing key, so asBoolean would
        // throw. printDebugs defaults to false.
        enabled = root.get("enabled").asBoolean();
        printDebugs = root.getBoolean("printDebugs",false);

        for (JsonValue jsonValu: root.get("chooseDifficulty")) {
            DifficultyScoreTable table = new DifficultyScoreTable(jsonValu);
            scoreTables.put(table.levelName, table);
        }

        for (JsonValue jsonValu: root.get("applyDifficulty")) {
            DifficultyModifiers table = new DifficultyModifiers(jsonValu);
            modifierTables.put(table.levelName, table);
        }

        // Applied after the config is read, so loadout mode turns the system off whatever the
        // config says.
        if(LevelManager.isLoadoutEnabled()) {
            enabled = false;
        }
    }

    /**
     * Stores this level's stats under index+1, which is the number startLevel passes to
     * calculateScore when the level with the next index starts.
     */
    public static void saveDifficultyParams() {
        int avgHurtInterval = (int) getAverageHurtInterval();
        String paramString = avgHurtInterval+","+hurtCount+","+deathCount;
        Prefs.save("difficultyParams_"+(LevelManager.getCurrentLevel().getLevelIndex()+1), paramString);

        sendLevelClearEvent(avgHurtInterval, hurtCount, deathCount);
    }

    public static void startLevel()
    {
        // Reloading first means a changed remote config or loadout setting takes effect at each
        // level start.
        loadConfig();
        // Restarting the timer here makes the first hurt's interval count from level start.
        levelTimer = new FrameTimer(999999f);
        levelTimer.restart();
        hurtCount = 0;
        deathCount = 0;
        totalHurtInterval = 0;
        prevLevelScore = -1;
        playerDamageMultiplier = 1.0f;

        if(enabled) {
            int currLevelIndex = LevelManager.getCurrentLevel().getLevelIndex();

            // Only levels after the first have a predecessor to score, e.g. index 3 scores
            // difficultyParams_3, which was saved when index 2 was cleared.
            if(currLevelIndex +1 > 1) prevLevelScore = calculateScore(currLevelIndex);

            // Relies on prevLevelScore having been set just above.
            playerDamageMultiplier = getPlayerDamageTakenMultiplier();
            int adInterval = getAdInterval();
            if(adInterval > -1) AdManager.setAdInterval(adInterval);
        }

        sendLevelStartEvent();
    }

    public static void recordDeath(){
        deathCount++;
    }

    /**
     * Adds the seconds since the previous hurt (or level start), then restarts the timer so the
     * next interval begins now.
     */
    public static void recordHurt() {
        int interval = levelTimer.getWholeSeconds();
        hurtCount++;
        totalHurtInterval+=interval;
        levelTimer.restart();
    }

    /**
     * Each line adds 30 to GameplayView.overlayAlpha and passes the new value as the text
     * position, so every line gets its own offset.
     */
    public static void drawDebug(PolygonSpriteBatch polygonSpriteBatch) {
        if(!printDebugs) return;
        float f = GameManager.xOffset;
        Bitmap.drawTextScaled(polygonSpriteBatch, "dda", f, GameplayView.overlayAlpha+=30, .7f);
        Bitmap.drawTextScaled(polygonSpriteBatch, "hurt_interval: "+getAverageHurtInterval(), f, GameplayView.overlayAlpha+=30, .7f);
        Bitmap.drawTextScaled(polygonSpriteBatch, "noOfHurt: "+hurtCount, f, GameplayView.overlayAlpha+=30, .7f);
        Bitmap.drawTextScaled(polygonSpriteBatch, "noOfDeaths: "+deathCount, f, GameplayView.overlayAlpha+=30, .7f);

        // Scores the current run live using the current level's table, unlike calculateScore,
        // which uses saved stats.
        DifficultyScoreTable table = (DifficultyScoreTable) scoreTables.get(LevelManager.getCurrentLevel().getLevelNumberString());
        if(table != null) {
            int hurtIntervalScore = table.getHurtIntervalScore((int) getAverageHurtInterval());
            int deathScore = table.getDeathScore(deathCount);
            int hurtScore = table.getHurtScore(hurtCount);
            Bitmap.drawTextScaled(polygonSpriteBatch, "score: " + hurtIntervalScore + "+" + hurtScore + "+" + deathScore + "=" + (hurtIntervalScore + hurtScore + deathScore), f, GameplayView.overlayAlpha += 30, .7f);
        }

        Bitmap.drawTextScaled(polygonSpriteBatch, "prevLevelScore: "+prevLevelScore, f, GameplayView.overlayAlpha+=30, .7f);
        Bitmap.drawTextScaled(polygonSpriteBatch, "enemyHPM: "+getEnemyHPMultiplier(), f, GameplayView.overlayAlpha+=30, .7f);
        Bitmap.drawTextScaled(polygonSpriteBatch, "playerDamageTakenM: "+ playerDamageMultiplier, f, GameplayView.overlayAlpha+=30, .7f);
        Bitmap.drawTextScaled(polygonSpriteBatch, "healthSpawnHP%: "+getHealthSpawnMinHPPercent(), f, GameplayView.overlayAlpha+=30, .7f);
        Bitmap.drawTextScaled(polygonSpriteBatch, "healthSpawnRefillValue: "+getHealthSpawnRefillValue()+"", f, GameplayView.overlayAlpha+=30, .7f);
        Bitmap.drawTextScaled(polygonSpriteBatch, "healthSpawnChanceEnemy: "+getHealthSpawnChanceEnemy()+"", f, GameplayView.overlayAlpha+=30, .7f);
        Bitmap.drawTextScaled(polygonSpriteBatch, "healthSpawnChanceBreakable: "+getHealthSpawnChanceBreakable()+"", f, GameplayView.overlayAlpha+=30, .7f);
        Bitmap.drawTextScaled(polygonSpriteBatch, "healthSpawnLimit: "+getHealthSpawnLimit()+"", f, GameplayView.overlayAlpha+=30, .7f);


        if(GameplayView.levelWorld != null && GameplayView.levelWorld.getPlayer() != null) {
            GameEntity player = GameplayView.levelWorld.getPlayer();
            String s = player.currentHP+"/"+player.maxHP;
            Bitmap.drawString(polygonSpriteBatch, "HP: "+s, GameManager.xOffset+150, 50);
        }
    }

    /**
     * Ticks only while the camera is not paused, so paused time is left out of hurt intervals.
     */
    public static void update() {
        if(levelTimer != null && !Camera2.isPaused()) {
            levelTimer.tick();
        }
    }
}
