/*
 * Holds one stage's settings, chosen by numeric stage id. The constructor runs configureStage to
 * set the name, target score, tier, bonus and default enemy and weapons. applyStage later resolves
 * the active loadout through LevelFormulas and sets the static lifeCap shared by every instance.
 * resolveOverrides looks up by tier, targetScore and bonus, so it relies on configureStage having
 * set them first.
 */
package app.core;

import game.item.LevelFormulas;

import com.taltavik.newgameproject.GameController;

public class StageConfig {

    /**
     * Static, so the most recent applyStage on any instance decides it: 99999, or 3 when
     * GameController.skipStartupAd is set.
     */
    public static int lifeCap;

    public int stageId;
    public String name;
    public int targetScore;
    public int tier;
    public int bonus;
    public boolean bossFight = false;
    public int spawnCount;
    public String enemy;
    public String primaryGun;
    public String secondaryGun;
    public String label;
    public String defaultPrimaryGun;
    public String defaultSecondaryGun;
    public String defaultLabel;
    /**
     * The enemy actually used after resolution; enemy holds only the stage default it falls back
     * to.
     */
    public String enemyOverride;
    public boolean locked = false;

    public StageConfig(int stageId) {
        this.stageId = stageId;
        configureStage();
    }

    public static void initialize() {}

    // takes each loadout value from LevelFormulas, falling back to the stage default
    public void resolveOverrides() {
        if ((label    = LevelFormulas.getLabel(tier))  == null) label    = defaultLabel;
        if ((primaryGun   = LevelFormulas.getPrimaryGun(targetScore)) == null) primaryGun  = defaultPrimaryGun;
        if ((secondaryGun = LevelFormulas.getSecondaryGun(targetScore)) == null) secondaryGun = defaultSecondaryGun;
        // Each lookup uses a different key: label by tier, guns by targetScore, enemy by bonus.
        // For stage 1004, targetScore 7000 selects the guns, and a null answer falls back to
        // wideGun and machineGun5.
        if ((enemyOverride = LevelFormulas.getEnemy(bonus)) == null) enemyOverride = enemy;
    }

    // sets the name and default loadout for each stageId
    public void configureStage() {
        // An id with no case, such as 1003, leaves name and every default unset. 1001 sets only
        // the name, and 1002 leaves targetScore, tier and bonus at 0.
        switch (stageId) {
            case 1001:
                name = "Story";
                break;
            case 1002:
                name = "Saviour";
                enemy = "bat";
                defaultPrimaryGun = "laserGun";

                defaultSecondaryGun = "plasmaGun";

                break;
            case 1004:
                name = "Mercenary";
                targetScore = 7000;
                tier =0;
                bonus =0;
                enemy = "bat";
                defaultPrimaryGun = "wideGun";

                defaultSecondaryGun = "machineGun5";

                break;
            case 1005:
                name = "BOSS FIGHT";
                targetScore = 7000;
                tier =0;
                bonus =0;
                // bossFight is true for 1005, 1006 and 1007; 1008 sets it false explicitly, and
                // the rest keep the false initializer.
                bossFight = true;
                enemy = "bat";
                defaultPrimaryGun = "wideGun";

                defaultSecondaryGun = "machineGun5";

                break;
            case 1006:
                name = "SURVIVE WAVE";
                targetScore = 7000;
                tier =0;
                bonus =0;
                bossFight = true;
                enemy = "bat";
                defaultPrimaryGun = "wideGun";

                defaultSecondaryGun = "machineGun5";

                break;
            case 1007:
                name = "TIME ATTACK";
                targetScore = 7000;
                tier =0;
                bonus =0;
                bossFight = true;
                enemy = "bat";
                defaultPrimaryGun = "wideGun";

                defaultSecondaryGun = "machineGun5";

                break;
            case 1008:
                name = "BossRush";
                targetScore = 7000;
                tier =0;
                bonus =0;
                bossFight = false  ;
                enemy = "bat";
                defaultPrimaryGun = "wideGun";

                defaultSecondaryGun = "machineGun5";

                break;
            case 1009:
                name = "TimeAttack";
                targetScore = 7000;
                tier =0;
                bonus =0;
                enemy = "bat";
                defaultPrimaryGun = "wideGun";

                defaultSecondaryGun = "machineGun5";

                break;



        }
    }

    public void applyStage() {
        // Only ids 1002 and 1004 to 1009 resolve overrides. For 1001 or an unknown id, the label,
        // guns and enemyOverride stay null.
        switch (stageId) {


            case 1002:
                resolveOverrides();
                break;
            case 1004:
                resolveOverrides();
                break;
            case 1008:
                resolveOverrides();
                break;
            case 1009:
                resolveOverrides();
                break;
            case 1005:
                resolveOverrides();
                break;
            case 1006:
                resolveOverrides();
                break;
            case 1007:
                resolveOverrides();
                break;
        }
        // Runs for every id, including those the switch ignores.
        lifeCap = 99999;
        if (GameController.skipStartupAd) {
            lifeCap = 3;
        }
    }

    @Override
    public String toString() {
        // Returns null for ids without a case in configureStage.
        return name;
    }
}
