/*
 * Holds a shared JSON config that clear() drops, and applySettings() passes configuration values
 * held by GameController to LevelManager's five loaders in a fixed order.
 */
package app.effects;

import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;

import org.json.JSONObject;

public class ConfigLoader {
    public static JSONObject config;

    public static void clear(){
        config = null;
    }

    public static void applySettings() {
        try {
            // One try covers every loader, so an exception in any of them skips the loaders after
            // it and is only printed.
            LevelManager.loadLevelObjects(GameController.saveMeAdConfig);
            LevelManager.loadPlayerHp(GameController.configValues);
            LevelManager.loadLevelValues(GameController.livesConfig);
            LevelManager.loadEnemyHpMultipliers(GameController.configValues);
            LevelManager.loadHealthSpawning(GameController.configValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
