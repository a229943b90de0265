/*
 * Holds the player's persistent progress and settings in static fields: loot crate counts,
 * stamina, energy drinks, rank and XP, best waves, lives, skin, and the audio and vibration
 * options. loadProgress reads these from Prefs after Prefs.init and then applies the settings;
 * most setters and add methods write the changed value straight back to Prefs. Rewards arrive
 * through giveReward, which routes a reward name and count to CurrencyWallet, GadgetManager,
 * LevelFormulas or the local counters. addXp raises the rank using RankTable's per-rank XP and
 * queues the reached ranks for giveRankRewards.
 */
package app.gameplay;

import util.Prefs;
import util.GameUtils;
import app.util.KeyIterator;
import util.PropertyMap;
import ads.AdListener;
import game.item.LevelFormulas;
import game.item.ShopItems;
import debug.Logger;
import app.core.StageConfig;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.riextensions.ContextHolder;

public class GameProgress {
    /**
     * Current stamina, capped at maxStamina by addStamina; on load the saved value replaces this
     * initial 1, or 3 when nothing is saved.
     */
    public static int storedStamina = 1;
    public static int currentRank = 1;
    public static float xp = 0f;
    public static int maxStamina = 10; // 10
    public static int controllerPreference = 0;
    public static int legendaryLootCrateCount = 0;
    public static int rareLootCrateCount = 0;
    public static int commonLootCrateCount = 0;
    /**
     * Comma-separated ranks whose rewards have not yet been given, such as "2,3,"; giveRankRewards
     * consumes this list and clears it.
     */
    public static String rankRewardsPending = "";
    /**
     * Set by loadProgress; CurrencyWallet.loadBalances reads the saved balances only while this is
     * true.
     */
    public static boolean progressLoaded = false;
    public static boolean vibrationEnabled = true;
    public static int bestWaveStandard;
    public static int bestWave;
    public static int bestWaveMercenary;
    public static int bestWaveTimeTrial;
    public static int bestWaveBossRush;
    public static String currentSkin = "P1";
    public static boolean commonCrateVisited, rareCrateVisited;
    public static float sfxMultiplier = 1.0f;
    public static float musicMultiplier = 1.0f;
    public static int energyDrinkCount = 0;
    public static int rewardCount; // Used to track reward count
    public static int totalGadgetsPurchased;
    public static boolean pendingAd;
    public static int lives;
    public static float xpPending = 0f;
    public static boolean diagonalShooting = false;
    public static boolean skipAd = false;
    /** Loads saved progress and settings. */
    public static void loadProgress() {
        // Prefs must be initialised before any of the reads below.
        Prefs.init();
        commonLootCrateCount = Integer.parseInt(Prefs.get("commonLootCrate", "" + 0));
        rareLootCrateCount = Integer.parseInt(Prefs.get("rareLootCrate", "" + 0));
        legendaryLootCrateCount = Integer.parseInt(Prefs.get("legendaryLootCrate", "" + 0));

        // Crate visited
        commonCrateVisited = Boolean.parseBoolean(Prefs.get("hasPlayerVistedCrate", "false"));
        rareCrateVisited = Boolean.parseBoolean(Prefs.get("hasPlayerVistedCrateRare", "false"));

        // One-time grant: the first load finds no freeCommonCrate flag, marks it true and adds one
        // saved common crate. This runs after the crate count is read, so the loaded value cannot
        // overwrite the granted crate.
        String val = Prefs.get("freeCommonCrate", "false");
        if (!Boolean.parseBoolean(val)) {
            Prefs.save("freeCommonCrate", "true");
            GameProgress.addCommonLootCrates(1);
        }

        totalGadgetsPurchased = Integer.parseInt(Prefs.get("total_gadgets_purchased", "0"));
        // The preference is stored as a string and defaults to 3 when nothing is saved.
        controllerPreference = Integer.parseInt(getControllerPreference());

        Prefs.get("prologuePlayed", "false").equals("true");
        progressLoaded = true;
        bestWave = Integer.parseInt(Prefs.get("BestWave", "0"));
        bestWaveMercenary = Integer.parseInt(Prefs.get("BestWave_Mercenary", "0"));
        bestWaveTimeTrial = Integer.parseInt(Prefs.get("BestWave_TimeTrial", "0"));
        bestWaveBossRush = Integer.parseInt(Prefs.get("BestWaveBossRush", "0"));

        // Defaults on a fresh install are three stamina and one energy drink.
        storedStamina = Integer.parseInt(Prefs.get("storageStamina", "3"));
        energyDrinkCount = Integer.parseInt(Prefs.get("storageEnergyDrink", "1"));

        currentRank = Integer.parseInt(Prefs.get("currentRank", "1"));
        xp = Float.parseFloat(Prefs.get("xp", "0"));
        rankRewardsPending = Prefs.get("rankRewardsPending", "");

        // Lives are not read from Prefs; every load starts them at 3.
        lives = 3;
        sfxMultiplier = Float.parseFloat(Prefs.get("storageSFXMultiplier", "1"));
        musicMultiplier = Float.parseFloat(Prefs.get("storageMusicMultiplier", "1"));

        vibrationEnabled = Boolean.parseBoolean(Prefs.get("storageVibration", "true"));

        diagonalShooting = Boolean.parseBoolean(Prefs.get("storageDiagonalShooting", "false"));

        pendingAd = false;

        // Runs after all settings above are read, so the applied values are the saved ones.
        GameUtils.applySettings();
        if (getLives() <= 0) {
            resetLives();
        }
        setSkin(currentSkin);

        if (!GameProgress.progressLoaded) {
            GameProgress.resetProgress();
        }
    }
    
    
    public static void loseLife() {
        lives--;
    }
    
    public static void refillStamina() {
        // Adding maxStamina always fills the bar because addStamina clamps. With stamina then
        // full, updateRecharge stores -1 and stops the timer.
        GameProgress.addStamina(GameProgress.maxStamina);
        StaminaTimer.updateRecharge();
    }
    
    public static void resetLives() {
        // A current mission that is neither stage 1001 nor a boss fight takes its lives from
        // spawnCount. No mission, stage 1001 or a boss fight gives 3.
        StageConfig c = LevelManager.currentMission;
        if (c != null && c.stageId != 1001 && !c.bossFight) {
            GameProgress.lives = c.spawnCount;
        }
        else {
            GameProgress.lives = 3;
        }
    }

    public static void resetRewardCount() {
        GameProgress.rewardCount = 0;
    }

    /**
     * Clears in-memory currency, XP and rank; of these, only the emptied pending rank rewards are
     * written to Prefs.
     */
    public static void resetProgress() {
        CurrencyWallet.clearBalances();
        xp = 0;
        currentRank = 1;
        setRankRewardsPending("");
        lives = 3;
    }

    public static String getControllerPreference(){
        return Prefs.get("controllerPreference", "3");
    }

    /**
     * Each of the three currency pack ids adds packAmount as currency type 0 and marks that id
     * "done" in Prefs; pack ids are compared ignoring case. Bundle ids match by substring, so any
     * product id that contains one matches. The first matching branch wins, and an unmatched id
     * does nothing.
     */
    public static void onItemPurchased(String itemPurchased) {

        if (itemPurchased.equalsIgnoreCase(ShopItems.CurrencyPacks.firstPackId)) {
            CurrencyWallet.addCurrency(ShopItems.CurrencyPacks.packAmount, 0, null, null);
            Prefs.save(ShopItems.CurrencyPacks.firstPackId, "done");
        }
        else if (itemPurchased.equalsIgnoreCase(ShopItems.CurrencyPacks.secondPackId)) {
            CurrencyWallet.addCurrency(ShopItems.CurrencyPacks.packAmount, 0, null, null);
            Prefs.save(ShopItems.CurrencyPacks.secondPackId, "done");

        }
        else if (itemPurchased.equalsIgnoreCase(ShopItems.CurrencyPacks.thirdPackId)) {
            CurrencyWallet.addCurrency(ShopItems.CurrencyPacks.packAmount, 0, null, null);
            Prefs.save(ShopItems.CurrencyPacks.thirdPackId, "done");

        }
        else if (itemPurchased.contains(ShopItems.Bundles.currencyBundleId)) {
            CurrencyWallet.addCurrency(ShopItems.Bundles.currencyAmount, 0, null, null);
            GameUtils.showMessage("Thank You", "You received " + BitmapFont.currencySymbol + " " + ShopItems.Bundles.currencyAmount);
        }
        else if (itemPurchased.contains(ShopItems.Bundles.staminaBundleId)) {
            GameProgress.addStamina(ShopItems.Bundles.staminaAmount);
            GameUtils.showMessage("Thank You", "You received # # #");
        }

        else if (LevelFormulas.isPackProduct(itemPurchased)) {
            LevelFormulas.grant(itemPurchased);
            // Only the message depends on "Gold" or "Cash" in the id; the grant above happens
            // either way.
            if(itemPurchased.contains("Gold")){
                GameUtils.showMessage("Thank You", "You received " + BitmapFont.currencySymbol + " " + ShopItems.Bundles.currencyAmount);
            } else if( itemPurchased.contains("Cash")){
                GameUtils.showMessage("Thank You", "You received  " + LevelFormulas.getAmount(0, itemPurchased));
            }

        }

    }

    public static void saveCommonLootCrates() {
        Prefs.save("commonLootCrate", "" + commonLootCrateCount);
    }

    public static void saveControllerPreference() {
        Prefs.save("controllerPreference", "" + controllerPreference);
    }

    public static void saveLegendaryLootCrates() {
        Prefs.save("legendaryLootCrate", "" + legendaryLootCrateCount);
    }

    public static void saveRareLootCrates() {
        Prefs.save("rareLootCrate", "" + rareLootCrateCount);
    }

    public static void setRankRewardsPending(String v){
        rankRewardsPending = v;
        Prefs.save("rankRewardsPending", v);
    }

    public static void setLives(int val) {
        lives = val;
    }

    public static void setSkipAd(boolean value) {
        skipAd = value;
    }

    public static float getMusicVolume() {
        return musicMultiplier;
    }

    public static int getLives() {
        return lives;
    }

    public static boolean isMusicEnabled() {
        return musicMultiplier != 0;
    }

    public static void setMusicEnabled(boolean b) {
        setMusicVolume(b ? 1 : 0f);
    }

    public static void applyMusicEnabled(boolean b, boolean setNow, Runnable onFinish) {

        applyMusicVolume(b ? 1 : 0f, setNow, onFinish);
    }

    public static void setMusicVolume(float v) {
        // Zero pauses the track, and any positive value reapplies the volume and resumes it. Both
        // the on/off flag and the given v are saved.
        musicMultiplier = Utility.clamp(0f, 1.0f, v);
        if (musicMultiplier > 0) {
            MusicManager.applyVolume();
            MusicManager.resumeTrack();
        }
        else {
            MusicManager.pauseTrack();
        }

        Prefs.save("storageMusic", "" + (musicMultiplier > 0));
        Prefs.save("storageMusicMultiplier", "" + v);
    }

    /**
     * Turning music on with setNow resumes at once when skipAd is set. Otherwise it first requests
     * an ad through ContextHolder, and only when that completes does the track resume, skipAd
     * become true and onFinish run. So onFinish runs only when enabling with setNow. Zero stops
     * the track instead of pausing it, and without setNow nothing is saved.
     */
    public static void applyMusicVolume(float v, boolean setNow, Runnable onFinish) {
        musicMultiplier = Utility.clamp(0f, 1.0f, v);
        if (musicMultiplier > 0) {

            if (setNow) {
                if(skipAd) {
                    MusicManager.resumeTrack();
                    if (onFinish != null) {
                        onFinish.run();
                    }
                } else {
                    ContextHolder.request(new AdListener() {
                        @Override
                        public void onComplete(int i) {
                            // postRunnable moves the resume and the onFinish call onto the libGDX
                            // render thread before they run.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    MusicManager.resumeTrack();
                                    GameProgress.setSkipAd(true);
                                    if (onFinish != null)
                                        onFinish.run();
                                }
                            });

                        }
                    });
                }
            } else {
                MusicManager.resumeTrack();
            }
        }
        else {
            MusicManager.stopTrack();
        }

        if (setNow) {
            Prefs.save("storageMusic", "" + (musicMultiplier > 0));
            Prefs.save("storageMusicMultiplier", "" + v);
        }
    }

    public static float getSfxVolume() {
        return sfxMultiplier;
    }

    public static boolean isSfxEnabled() {
        return sfxMultiplier != 0;
    }

    public static void setSfxEnabled(boolean b) {
        setSfxVolume(b ? 1 : 0f);
    }

    public static void setSfxVolume(float v) {
        sfxMultiplier = Utility.clamp(0f, 1.0f, v);
        // Turning effects off also stops any sounds already playing; nothing is restarted when
        // they are turned back on.
        if (sfxMultiplier == 0) {
            SoundManager.stopAll();
        }
        // The enabled flag comes from the raw v: 0 saves false and 0.3 saves true.
        Prefs.save("storageSFX", "" + (v > 0));
        Prefs.save("storageSFXMultiplier", "" + v);
    }

    public static void setVibrationEnabled(boolean b) {
        vibrationEnabled = b;
        Prefs.save("storageVibration", "" + b);
    }

    public static void addLives(int value) {
        lives += value;
    }

    public static void addRareLootCrates(int value) {
        // Each add method saves the new total immediately.
        rareLootCrateCount += value;
        saveRareLootCrates();
    }

    public static void addCommonLootCrates(int value) {
        commonLootCrateCount += value;
        saveCommonLootCrates();
    }

    public static void addLegendaryLootCrates(int value) {
        legendaryLootCrateCount += value;
        saveLegendaryLootCrates();
    }

    public static void unlockItem(String sn) {
    }

    public static void unlockItemById(int val) {
    }

    public static void setSkin(String name) {
        GameProgress.currentSkin = name;
    }

    /**
     * Unlike setSkin, this can persist the choice, which getSavedSkin later reads.
     */
    public static void selectSkin(String name, boolean save) {
        GameProgress.currentSkin = name;
        if (save) {
            Prefs.save("currentSkin", name);
        }
    }

    public static String getSkin() {
        return currentSkin;
    }

    public static String getCurrentSkin() {
        return getSkin();
    }

    public static void setCurrentSkin(String name, boolean save) {
        selectSkin(name, save);
    }

    public static void claimFirstRankRewards() {
        if (currentRank == 1) {
            giveRankRewards("" + currentRank);
        }
    }

    /** @param rewards comma separated rank numbers whose rewards are given */
    public static void giveRankRewards(String rewards) {
        // For "2,3" each rank number is looked up. Every entry of its reward map goes to
        // giveReward as a name and count string, and its unlock ids go to unlockItem; afterwards
        // the pending list is cleared and saved. A number outside 1..rankCount makes the RankTable
        // lookup throw.
        if (rewards == null || rewards.equals("")) return;
        String[] rewardsSplit = Utility.split(rewards, ",");

        for (int i = 0; i < rewardsSplit.length; i++) {
            int r = Integer.parseInt(rewardsSplit[i]);

            PropertyMap rew = RankTable.getRankRewards(r);
            KeyIterator keys = rew.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();

                String value = (String) rew.get(key);
                giveReward(key, value);
            }

            String[] unlocks = RankTable.getRankUnlocks(r);
            for (int u = 0; u < unlocks.length; u++) unlockItem(unlocks[u]);
        }
        setRankRewardsPending("");
    }

    /** The reward of a rewarded ad, given under its reward name (one unit; GameController.onRewardEarned). */
    public static void claimPurchase(String reward) {
        // Rewarded-ad rewards are always granted as a count of one.
        giveReward(reward, "1");
    }

    /**
     * @param reward  reward name
     * @param strCount String value of amount to be given.
     */
    public static void giveReward(String reward, String strCount) {

        // strCount must parse as a float; a bad string throws before anything is granted.
        float count = Float.parseFloat(strCount);
        Logger.debug("giveReward: " + reward + ", count: " + count);

        // LevelFormulas reward items skip the name table only for a count of exactly 1; other
        // counts fall through to the matching below.
        if (LevelFormulas.isRewardItem(reward) && count == 1) {
            LevelFormulas.grant(reward);
            return;
        }


        // Names match case-insensitively because both sides are upper-cased, so "premiumcurrency"
        // hits the PremiumCurrency branch. Gadget and lives counts are truncated, so 2.7 gives 2.
        // EnergyDrink reparses strCount as an int, so "2.0" throws there.
        reward = reward.toUpperCase();
        if (reward.equals(("HealthPack").toUpperCase())) {
            // health packs give nothing here
        }
        else if (reward.equals(("PremiumCurrency").toUpperCase())) {
            CurrencyWallet.addCurrency(count, 0, null, null);
        }
        else if (reward.equals(("RegularCurrency").toUpperCase())) {
            CurrencyWallet.addCurrency(count, 1, null, null);

        }
        else if (reward.equals(("Adrenaline").toUpperCase()) || reward.equals(("AdrenalinePack").toUpperCase())) {
            GadgetManager.addAdrenaline((int) count, true, null);
        }
        else if (reward.equals(("AirStrike").toUpperCase())) {
            GadgetManager.addAirStrike((int) count, true, null);
        }
        else if (reward.equals(("EnergyDrink").toUpperCase())) {
            GameProgress.addEnergyDrinks(Integer.parseInt(strCount));
        }
        else if (reward.equals(("RefillEnergyBar").toUpperCase())) {
            refillStamina();

        }
        else if (reward.equals(("chaserDrone").toUpperCase())) {
            GadgetManager.addChaserDrone((int) count, true, null);
        }
        else if (reward.equals(("heavyDrone").toUpperCase())) {
            GadgetManager.addHeavyDrone((int) count, true, null);
        }
        else if (reward.equals(("lives").toUpperCase())) {
            GameProgress.addLives((int) count);
        }
        else if (reward.equals(("mgDrone").toUpperCase()) ||
                reward.equals(("machineGunDrone").toUpperCase())) {
            GadgetManager.addMachineGunDrone((int) count, true, null);
        }else {
            // Unknown names are only logged, and nothing is granted.
            Logger.log("REWARD NOT FOUND: " + reward + ", " + count, (short) 4);
        }
    }

    /**
     * Clamped to maxStamina and saved: with a maximum of 10, holding 8 and adding 5 stores 10. The
     * recharge timer is not touched here.
     */
    public static void addStamina(int value) {
        storedStamina += value;
        if (storedStamina > GameProgress.maxStamina) storedStamina = GameProgress.maxStamina;
        Prefs.save("storageStamina", "" + GameProgress.storedStamina);
    }

    public static void addEnergyDrinks(int value) {
        energyDrinkCount += value;
        Prefs.save("storageEnergyDrink", "" + GameProgress.energyDrinkCount);
    }

    /**
     * Adds nothing once the last rank is reached. Otherwise each loop pass spends the next rank's
     * own requirement. Example: holding 40 XP, earning 100, with 120 needed for the next rank, the
     * rank rises, 20 carries over and the new rank is appended to the pending rewards. Reaching
     * the last rank sets XP to 0.
     */
    public static void addXp(float xpEarned) {
        int next = currentRank + 1;
        if (next > RankTable.rankCount()) return;
        xp += xpEarned;

        float xpRequiredNext = RankTable.getRankXp(next);

        while (xp >= xpRequiredNext) {
            increaseRank();
            xp -= xpRequiredNext;

            setRankRewardsPending(rankRewardsPending += currentRank + ",");
            Prefs.save("rankRewardsPending", rankRewardsPending);
            next = currentRank + 1;
            if (next > RankTable.rankCount()) {
                xp = 0f;
                break;
            }
            xpRequiredNext = RankTable.getRankXp(next);
        }

        Prefs.save("xp", "" + xp);
    }

    public static void increaseRank() {
        // Saves only the rank number; rewards are queued by the caller.
        currentRank++;
        Prefs.save("currentRank", currentRank + "");
    }

    public static void incrementRewardCount() {
        rewardCount++;
    }

    public static int getRewardCount() {
        return rewardCount;
    }

    public static boolean isSkipAd() {
        return skipAd;
    }

    /**
     * The saved skin id is kept only if removing every "P" leaves an integer below 5, so "P3"
     * stays while "P7" and "Px" become "P1". The in-memory skin is the default when nothing is
     * saved.
     */
    public static String getSavedSkin() {
        String currentThrowable = Prefs.get("currentSkin", getSkin());
        try {
            String id = currentThrowable.replace("P", "");
            int idAsInt = Integer.parseInt(id);
            if (idAsInt >= 5) {
                currentThrowable = "P1";
            }
        } catch (Exception e) {
            currentThrowable = "P1";
        }

        return currentThrowable;
    }

    /** The name the skin screens and GameController read the saved, checked skin id by. */
    public static String getValidSkin() {
        return getSavedSkin();
    }

    public static int getRareLootCrateCount() {
        // While skipStartupAd is set, both crate getters report zero even though the stored counts
        // are unchanged.
        if (GameController.skipStartupAd) return 0;
        return rareLootCrateCount;
    }

    public static int getCommonLootCrateCount() {
        if (GameController.skipStartupAd) return 0;
        return commonLootCrateCount;
    }
    
}
