package levels;

import com.taltavik.newgameproject.LevelManager;

import app.collections.ObjectList;
import enemies.EnemyBase;

/**
 * The rules of the level being played (GameplayView.levelWorld.getLevel() / getLevelConfig()):
 * what kind of world the map is and how bullets are removed on impact. The world type follows the
 * map's "levelType" attribute, which GameScene.loadLevel turns into LevelManager.gameMode.
 */
public class LevelController {

    /** The map's world: 0 = land, 1 = air, 2 = water (water impacts, trails and explosions). */
    public int worldType;
    /** A reflectable bullet is knocked away (reflected) instead of being destroyed on impact. */
    public boolean reflectBulletsEnabled;
    /** The same for a piercing bullet. */
    public boolean pierceBulletsEnabled;
    /** Enemies killed while captured (state 15); they keep their collisions. */
    public ObjectList capturedKills = new ObjectList();

    public LevelController() {
    }

    /** Reads the world type of the map just loaded ("air" = 22, "water" = 11, other = 33). */
    public void readWorldType() {
        if (LevelManager.isWaterLevel()) {
            worldType = 2;
        } else if (LevelManager.isAirLevel()) {
            worldType = 1;
        } else {
            worldType = 0;
        }
    }

    /** An enemy killed while captured is kept by the level instead of losing its collisions. */
    public void onCapturedEnemyKilled(EnemyBase enemy) {
        if (!capturedKills.contains(enemy)) {
            capturedKills.add(enemy);
        }
    }

    /** Forgets the level's enemies (the view is left). */
    public void clear() {
        capturedKills.clear();
    }
}
