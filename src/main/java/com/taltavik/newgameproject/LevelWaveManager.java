/*
 * Runs a timed wave phase for each level from static state. init creates the timers and clears the
 * flags, loadConfig reads remote or bundled JSON to decide whether waves are enabled and to pick
 * the current level's clear time, and update is polled every frame. When waveTimer finishes, a
 * living nearby player marks the fight active; otherwise two flag switches with falling particles
 * are spawned just outside the view. flagTimer fires onFightEnded only while no nearby player is
 * alive. Coming within minDistanceFromLevelClear of the level-clear switch makes every flag exit
 * and halts further wave checks.
 */
package com.taltavik.newgameproject;

import app.camera.Camera2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import game.item.NumberFormatter;
import app.gameplay.FallingParticles;
import app.gameplay.Switch;
import app.report.SaveManager;
import app.collections.ObjectList;
import com.taltavik.gamemanager.GameView;

public class LevelWaveManager {
    /**
     * Counts down to the next wave check; init creates it with a 2-second duration and updateTimer
     * re-times it.
     */
    public static FrameTimer waveTimer;
    /**
     * Radius in world units around the level-clear switch; -1 turns the proximity check off.
     */
    public static int minDistanceFromLevelClear;
    public static FrameTimer flagTimer;
    public static boolean fightActive = false;
    public static boolean enabled;
    /**
     * Configured clear time, which updateTimer treats as milliseconds; -1 keeps the timer's
     * existing duration.
     */
    public static long lvlClearTime;
    public static boolean printDebugs;
    public static Vector22 targetPosition;
    public static boolean nearLevelClear = false;

    public static void endLevelWaves() {
        GameView.levelWorld.getPlayer().onWavesCleared();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Must run before update, resetWaves or the timer methods, because both timers and
     * targetPosition are only created here.
     */
    public static void init() {
        waveTimer = new FrameTimer(2f);
        flagTimer = new FrameTimer(2.5f);
        fightActive = false;
        printDebugs = false;
        lvlClearTime = -1;
        enabled = false;
        minDistanceFromLevelClear = -1;
        targetPosition = new Vector22();
        nearLevelClear = false;
    }

    public static void loadConfig() {
        String configString = null;
        JsonValue jsonValue;

        // A failed remote lookup only prints the trace and leaves configString null, so the
        // bundled file is used instead.
        try {
            configString = RemoteConfigManager.getString("levelWaves");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (configString != null && !configString.isEmpty()) {
            jsonValue = new JsonReader().parse(configString);
        } else {
            // The bundled file keeps the settings under a "levelWaves" key, while the remote
            // string is the settings object itself.
            jsonValue = new JsonReader().parse(SaveManager.getFile("jsonFiles/levelWaves.json")).get("levelWaves");
        }
        enabled = jsonValue.getBoolean("enabled", false);
        // Loadout mode overrides the config and always leaves waves disabled.
        if (LevelManager.isLoadoutEnabled())
            enabled = false;

        if (!enabled)
            return;

        printDebugs = jsonValue.getBoolean("printDebugs", false);
        minDistanceFromLevelClear = jsonValue.getInt("waveClearFlag_MinDistanceFromLevelClear", -1);
        // Per-level entries are keyed by their 1-based level number, so key "3" matches the level
        // whose index is 2; non-numeric keys such as "enabled" are skipped. If no key matches,
        // lvlClearTime keeps whatever value it had before.
        JsonValue.JsonIterator iterator = jsonValue.iterator();
        while (iterator.hasNext()) {
            JsonValue levelValue = iterator.next();
            if (GeometryUtils.isInteger(levelValue.name)) {
                if (Integer.parseInt(levelValue.name) == LevelManager.getCurrentLevel().getIndex() + 1) {
                    String clearTimeText = levelValue.getString("waveClearTime");

                    // "noChange" resets the time to -1; any other text is upper-cased and parsed
                    // as a time.
                    if (clearTimeText.equals("noChange")) {
                        lvlClearTime = -1;
                    } else {
                        lvlClearTime = NumberFormatter.parseTime(clearTimeText.toUpperCase());
                    }
                    break;
                }
            }
        }
    }

    public static void startFlagTimer() {
        flagTimer.restart();
    }

    /**
     * Ends the waves only if a wave check has already seen a living nearby player.
     */
    public static void onFightEnded() {
        if(fightActive) {
            endLevelWaves();
        }
    }

    /**
     * Re-reads the settings without first resetting lvlClearTime or the timers.
     */
    public static void reloadConfig() {
        loadConfig();
    }

    public static void updateTimer() {
        if(!enabled)
            return;
        // Example: a clear time of 90000 becomes a 90-second waveTimer that starts at once.
        if(lvlClearTime > -1) {
            waveTimer.resetWithDuration(lvlClearTime / 1000.0f);
            waveTimer.restart();
        }
    }

    /**
     * Restarting waveTimer and stopping flagTimer puts the cycle back to waiting for the next wave
     * check.
     */
    public static void resetWaves() {
        waveTimer.restart();
        fightActive = false;
        flagTimer.stop();
    }

    public static void drawDebugInfo(PolygonSpriteBatch polygonSpriteBatch) {
        if(!enabled)
            return;
        if(!printDebugs)
            return;
        float baseX = GameManager.xOffset;
        // Each line adds 30 to GameView.overlayAlpha and uses the new value as its y position.
        Bitmap.drawTextScaled(polygonSpriteBatch,"LevelWaves", baseX, GameView.overlayAlpha += 30,0.8f);
        if(lvlClearTime == -1) {
            Bitmap.drawTextScaled(polygonSpriteBatch,"lvlClearTime: "+ lvlClearTime, baseX, GameView.overlayAlpha += 30,0.7f);
        }else {
            Bitmap.drawTextScaled(polygonSpriteBatch,"lvlClearTime: "+ NumberFormatter.formatTime((int) (lvlClearTime / 1000.0f)), baseX, GameView.overlayAlpha += 30,0.7f);
        }
        // Shows only the first status that holds: timer counting, near the level clear, a flag
        // present, or waiting.
        if(waveTimer.isRunning()) {
            Bitmap.drawTextScaled(polygonSpriteBatch,"currentTime: "+ NumberFormatter.formatTime(waveTimer.getWholeSeconds()), baseX, GameView.overlayAlpha += 30,0.7f);
        }else if(nearLevelClear) {
            Bitmap.drawTextScaled(polygonSpriteBatch,"near level clear", baseX, GameView.overlayAlpha += 30,0.7f);
        }else if(Switch.objectList.size() > 0){
            Bitmap.drawTextScaled(polygonSpriteBatch,"..flag spawned", baseX, GameView.overlayAlpha += 30,0.7f);
        }else {
            Bitmap.drawTextScaled(polygonSpriteBatch,"..waiting for fight to finish", baseX, GameView.overlayAlpha += 30,0.7f);
        }
    }

    public static void update() {
        if(!enabled)
            return;

        // Once near the level clear, update does nothing more until init resets nearLevelClear.
        if(nearLevelClear)
            return;
        if(Switch_v2.levelClearSwitch != null && minDistanceFromLevelClear > -1) {
            targetPosition.set(Camera2.getX(), Camera2.getY());
            // Compares squared values to avoid a square root; with a minimum of 500, any squared
            // distance below 250000 counts as near.
            if(GeometryUtils.squaredDistancePoints(Switch_v2.levelClearSwitch.position ,targetPosition) < minDistanceFromLevelClear * minDistanceFromLevelClear) {
                nearLevelClear = true;
                // Iterating over a copy keeps the loop steady even if exit() alters
                // Switch.objectList.
                ObjectList copyList = new ObjectList(Switch.objectList);
                if(copyList.size() > 0) {
                    for (int i = 0; i < copyList.size(); i++) {
                        ((Switch) copyList.get(i)).exit();
                    }
                }
                return;
            }

        }
        if (flagTimer.isRunning()) {
            // Any nearby player with HP above 0 stops flagTimer, so it can only fire while every
            // nearby player is down.
            ObjectList activePlayers = GameScene.getInstance().collectNearbyPlayers();

            for (int i = 0; i < activePlayers.size(); i++) {
                CombatEntity p = ((CombatEntity) activePlayers.get(i));
                if (p.currentHP > 0) {
                    flagTimer.stop();
                }
            }

            // When flagTimer fires, the waves end if a fight was recorded, and the timer is
            // stopped so this happens once per start.
            if (flagTimer.tick()) {
                onFightEnded();
                flagTimer.stop();
            }
        }

        // Nothing below runs until waveTimer fires.
        if(!waveTimer.tick())
            return;

        ObjectList activePlayers = GameScene.getInstance().collectNearbyPlayers();
        boolean activePlayer = false;
        for (int i = 0; i < activePlayers.size(); i++) {
            CombatEntity p = ((CombatEntity)activePlayers.get(i));
            if(p.currentHP > 0) {
                activePlayer = true;
            }
        }
        // Flags are spawned only when no nearby player is alive and Switch.objectList is empty.
        if(activePlayer) {
            fightActive = true;
        }else if(Switch.objectList.size() == 0){
            // spawn a flag with falling particles on each side of the view
            float introOffset = GameManager.screenWidth;
            // The first flag's x comes from screenWidth minus xOffset plus 400. The second uses
            // xOffset minus 400. Both use screenHeight / 2 for y, converted through
            // cameraX/cameraY.
            introOffset -= GameManager.xOffset;
            // Pushes each flag 400 screen units beyond its side of the view before converting it
            // to world coordinates.
            float offsetDistance = 400;

            float yOffset = GameManager.screenHeight / 2;
            float x1 = GeometryUtils.screenToWorldX(introOffset + offsetDistance);
            float y1 = GeometryUtils.screenToWorldY(yOffset);
            Switch sw1 = new Switch(x1, y1);
            EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), sw1, sw1.name);
            FallingParticles fp1 = new FallingParticles(x1, y1, 400);
            EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), fp1, fp1.name);
            // The particles draw just behind their flag, and the flag takes the particles as its
            // parent.
            fp1.drawOrder = sw1.drawOrder - 1;
            fp1.activate();
            sw1.parent = fp1;

            float x2 = GameManager.xOffset - offsetDistance;
            float y2 = GameManager.screenHeight / 2;
            x2 = GeometryUtils.screenToWorldX(x2);
            y2 = GeometryUtils.screenToWorldY(y2);
            Switch sw2 = new Switch(x2, y2);
            EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), sw2, sw2.name);
            FallingParticles fp2 = new FallingParticles(x2, y2, 400);
            EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), fp2, fp2.name);
            fp2.drawOrder = sw2.drawOrder - 1;
            fp2.activate();
            sw2.parent = fp2;
        }

        // waveTimer stops after either outcome; resetWaves or updateTimer must restart it for
        // another check.
        waveTimer.stop();
    }
}
