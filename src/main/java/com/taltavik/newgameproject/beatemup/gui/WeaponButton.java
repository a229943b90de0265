/*
 * Runs one button of the upgrade screen, drawn with a Spine skeleton, for one of three kinds
 * chosen by its upgrade name: a combo level ("combo" plus a number), a special-attack level
 * ("specialAttack" plus a number), or a weapon (any other name). refreshState derives currentState
 * from saved progress, player levels and skin. Entry, idle, exit and click clips follow that
 * state, and animationStateCompleteOfSkeleton chains each finished clip to the next. Clicks can
 * buy through purchaseUpgrade. Most methods read UpgradeScreen.currentInstance and the player of
 * GameplayView.levelWorld, so both must exist first.
 */
package com.taltavik.newgameproject.beatemup.gui;

import app.booster.PlayerCharacter;
import app.booster.PowerUpLevel;
import app.booster.PowerUpUpgrades;
import app.collections.HashMapWrapper;
import app.combo.ShootCombo;
import app.credits.GameplayView;
import app.effects.TutorialManager;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.valsavia.Analytics;

import collision.ButtonGroup;

import util.GameUtils;
import app.collections.ObjectList;
import utils.SkeletonAnimationListener;

import app.entity.SpineAnimationData;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.EmptyEntity;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SpawnerNamespaces;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

import debug.Logger;
import debug.Logger2;

/**
 * Passes itself to its SpineSkeletonWrapper, so the wrapper can report clip events through the
 * listener methods below.
 */
public class WeaponButton implements SkeletonAnimationListener {
    public String buttonName;
    public String upgradeName;
    // the upgrade name under the older upgrade view's name (ViewUpgradesBeatEmUp); set with upgradeName
    public String upgradeId;
    public GameView hudLayer;
    /**
     * refreshState maps the states as follows: purchased means owned or maxed, and purchasable
     * means the next level with the valid skin. locked means the next level with another skin, or
     * a level beyond the next, and unselected means a weapon that is not the current one. The
     * other three states each have entry, idle and exit clips (selected, gray and max).
     */
    public enum state {unselected,purchasable,purchased,locked};

    /**
     * Cached label texts, filled by updateLabels when an entry clip finishes and cleared on exit
     * or reset. render draws them only when both are non-null; otherwise it builds the labels
     * live.
     */
    public String levelText;
    public String costText;

    public SpineSkeletonWrapper animation;

    public ButtonGroup skeletonHelper;
    /**
     * Starts as the plain "_click" clip. selectClickAnimation overwrites it based on
     * selectionState, and purchaseUpgrade replaces it with insufficientAnimId when coins run
     * short.
     */
    public int clickAnimId;
    public int insufficientAnimId;

    public int maxEntryAnimId;
    public int maxIdleAnimId;
    public int maxExitAnimId;

    public int selectedEntryAnimId;
    public int selectedIdleAnimId;
    public int selectedExitAnimId;

    public int grayEntryAnimId;
    public int grayIdleAnimId;
    public int grayExitAnimId;

    /**
     * Built from the same names as the max ids above, so each one holds the same id as its
     * counterpart.
     */
    public int maxEntryAnimIdAlt;
    public int maxIdleAnimIdAlt;
    public int maxExitAnimIdAlt;
    public int unselectedAnimId;

    // stays -999 unless the upgrade name carries a combo or special attack level
    public int upgradeLevel = -999;

    /**
     * The HUD bone the skeleton is moved to on each update. Purchase VFX and debug text also use
     * its world position.
     */
    public final Bone anchorBone;
    public Bone levelLabelBone;
    public Bone coinAmountBone;
    public Bone arrowBone;

    /**
     * currentState is the target set by refreshState. selectionState is the state whose clip is on
     * screen, copied from currentState once an entry clip finishes, or at once for unselected.
     * Clicks and exit clips read selectionState. currentState stays null until refreshState or
     * reset sets it.
     */
    public state currentState;
    public state selectionState = state.unselected;

    /**
     * Delegates to the four-argument constructor, which already sets these fields and
     * upgradeLevel. Combo and special buttons then jump straight to their entry clip, while weapon
     * buttons keep the looped unselected clip.
     */
    public WeaponButton(SpineAnimationData spineAnimationData, String buttonName, String upgradeName, Bone anchorBone, GameView hudLayer) {
        this(spineAnimationData,buttonName,anchorBone, hudLayer);
        this.upgradeName = upgradeName;
        this.upgradeId = upgradeName;
        this.buttonName = buttonName;
        this.hudLayer = hudLayer;

        if(upgradeName.contains("combo"))
        {
            upgradeLevel = Integer.parseInt(upgradeName.replace("combo",""));
        }
        else if(upgradeName.contains("specialAttack"))
        {
            upgradeLevel = Integer.parseInt(upgradeName.replace("specialAttack",""));
        }

        if(this.upgradeName.contains("combo") || upgradeName.contains("specialAttack"))
        {
            refreshAndPlayEntry();
        }
    }

    /**
     * Loads the spawn objects of the weapon's level onto the player. When weaponLevel is -999 the
     * current level is used; otherwise weaponLevel counts from 1, so level 3 reads index 2. With
     * decreaseAmmo, addCharges receives that level's amount. The player must be a PlayerCharacter
     * or the cast throws ClassCastException. Nothing spawns when the namespace has no spawner
     * list.
     */
    public static void equipWeapon(String weaponUpgradeName, boolean decreaseAmmo)
    {
        int level = UpgradeScreen.currentInstance.weaponLevel;

        PowerUpLevel currentLevel;
        if (level == -999) currentLevel = PowerUpUpgrades.getCurrentLevel(weaponUpgradeName);
        else {
            currentLevel = PowerUpUpgrades.getLevelAt(weaponUpgradeName, level - 1);
        }

        String next = currentLevel.namespace;
        if(decreaseAmmo) PowerUpUpgrades.addCharges(weaponUpgradeName, currentLevel.amount);
        ObjectList list =  SpawnerNamespaces.getNamespaceSpawners(next);

        PlayerCharacter player = (PlayerCharacter) GameplayView.levelWorld.getPlayer();
        if(list != null) player.spawnComboObjects(weaponUpgradeName,list);

    }

    /**
     * Chains the clips in order. When the insufficient-funds clip ends, it asks hudLayer to
     * purchase the item by name. When the click ends, it plays the entry for currentState. When an
     * entry ends, it fills the labels, syncs selectionState and switches to the matching idle
     * clip. When an exit ends, it clears the labels and plays the next entry.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int completedAnimId) {
        if(completedAnimId == insufficientAnimId)
        {
            if(hudLayer != null) hudLayer.purchaseItem("" + upgradeName);
        }
        else if(completedAnimId == clickAnimId)
        {
            playStateAnimation();
        }
        else if(completedAnimId == selectedEntryAnimId)
        {
            updateLabels();
            selectionState = currentState;
            animation.setAnimationInternal(selectedIdleAnimId,-1);
        }
        else if(completedAnimId == grayEntryAnimId)
        {
            updateLabels();
            selectionState = currentState;
            animation.setAnimationInternal(grayIdleAnimId,-1);
        }
        else if(completedAnimId == maxEntryAnimIdAlt)
        {
            updateLabels();
            selectionState = currentState;
            animation.setAnimationInternal(maxIdleAnimIdAlt,-1);
        }
        else if(completedAnimId == maxEntryAnimId)
        {
            updateLabels();
            selectionState = currentState;
            animation.setAnimationInternal(maxIdleAnimId,-1);
        }
        else if(completedAnimId == maxExitAnimIdAlt || completedAnimId == selectedExitAnimId || completedAnimId == grayExitAnimId || completedAnimId == maxExitAnimId)
        {
            clearLabels();
            playStateAnimation();
        }
    }

    /**
     * Chooses the click clip from selectionState, the state currently shown, not from
     * currentState. Only a purchasable button buys. The id is set before purchaseUpgrade so that a
     * failed purchase can replace it with insufficientAnimId.
     */
    public final void selectClickAnimation()
    {
        if(selectionState == state.unselected) clickAnimId = GameUtils.getId(buttonName + "_unselected_click");
        else if(selectionState == state.purchasable)
        {
            clickAnimId = GameUtils.getId(buttonName + "_selected_click");
            purchaseUpgrade();
        }
        else if(selectionState == state.locked) clickAnimId = GameUtils.getId(buttonName + "_gray_click");
        else if(selectionState == state.purchased) clickAnimId = GameUtils.getId(buttonName + "_max_click");
    }

    /**
     * Entry clips are started with count 1 so their completion continues the chain. Unselected has
     * no entry clip, so selectionState is synced here instead. For purchased, maxEntryAnimIdAlt
     * plays, and its completion leads to maxIdleAnimIdAlt.
     */
    public final void playStateAnimation()
    {
        if(currentState == state.purchasable)
        {
            animation.setAnimationInternal(selectedEntryAnimId,1);
        }
        else if(currentState == state.locked)
        {
            animation.setAnimationInternal(grayEntryAnimId,1);
        }
        else if(currentState == state.purchased)
        {
            animation.setAnimationInternal(maxEntryAnimIdAlt,1);
        }
        else if(currentState == state.purchased)
        {
            animation.setAnimationInternal(maxEntryAnimId,1);
        }
        else if(currentState == state.unselected)
        {
            selectionState = currentState;
            animation.setAnimationInternal(unselectedAnimId,-1);
        }

        animation.update();
        animation.update();
    }

    /**
     * Leaves the state shown by selectionState, and the completion of its exit clip then plays the
     * entry for currentState. An unselected button has no exit clip, so it goes straight to the
     * new entry.
     */
    public void playExitAnimation()
    {
        if(selectionState == state.unselected)
        {
            playStateAnimation();
        }
        else if(selectionState == state.purchasable)
        {
            animation.setAnimationInternal(selectedExitAnimId,1);
        }
        else if(selectionState == state.locked)
        {
            animation.setAnimationInternal(grayExitAnimId,1);
        }
        else if(selectionState == state.purchased) animation.setAnimationInternal(maxExitAnimId,1);
        animation.update();
        animation.update();
    }

    /**
     * For weapon buttons, a saved level at or above the max gives purchased. Otherwise only the
     * button whose name matches currentWeaponButton becomes purchasable (when the current skin
     * equals the valid skin) or locked, and every other weapon button is unselected.
     * currentWeaponButton must be non-null whenever a weapon is not maxed.
     */
    public final void refreshState()
    {
        boolean isCombo = upgradeName.contains("combo");
        if(!isCombo && !upgradeName.contains("specialAttack"))
        {
            int saved = PowerUpUpgrades.getSavedLevel(upgradeName);
            int max = PowerUpUpgrades.getMaxLevel(upgradeName);
            int level = UpgradeScreen.currentInstance.weaponLevel;
            if(saved >= max)
            {
                currentState = state.purchased;
            }
            else
            {
                String selectedSkin = GameProgress.getCurrentSkin();
                String validSkin = GameProgress.getValidSkin();
                if(selectedSkin.equals(validSkin))
                {
                    if(UpgradeScreen.currentInstance.currentWeaponButton.upgradeName.equalsIgnoreCase(upgradeName))
                    {
                        currentState = state.purchasable;
                    }
                    else
                    {
                        currentState = state.unselected;
                    }
                }
                else
                {
                    if(UpgradeScreen.currentInstance.currentWeaponButton.upgradeName.equalsIgnoreCase(upgradeName))
                    {
                        currentState = state.locked;
                    }
                    else
                    {
                        currentState = state.unselected;
                    }
                }
            }
        }
        else
        {
            // Compares upgradeLevel with the player's combo or special level. With a player level
            // of 2, level 1 is purchased, and level 2 gives a difference of 0 and also ends as
            // purchased. Level 3 has a difference of 1 and is purchasable with the valid skin or
            // locked otherwise, and level 4 is locked.
            int itemLevel = upgradeLevel;
            int levelToCompare = GameplayView.levelWorld.getPlayer().getComboLevel(false);
            if(upgradeName.contains("specialAttack"))
            {
                levelToCompare = GameplayView.levelWorld.getPlayer().getSpecialLevel(false);
            }
            if(itemLevel < levelToCompare)
            {
                currentState = state.purchased;
            }
            else
            {
                int difference = itemLevel - levelToCompare;
                if(difference == 1)
                {
                    String selectedSkin = GameProgress.getCurrentSkin();
                    String validSkin = GameProgress.getValidSkin();
                    if(selectedSkin.equals(validSkin))
                    {
                        currentState = state.purchasable;
                    }
                    else
                    {
                        currentState = state.locked;
                    }

                }
                else if(itemLevel > levelToCompare)
                {
                    currentState = state.locked;
                }
                else
                {
                    currentState = state.purchased;
                }
            }
        }

    }

    /**
     * With both fields null, render falls back to building the labels live.
     */
    public final void clearLabels()
    {
        costText = null;
        levelText = null;
    }
    /**
     * Logs a click first on every call. The combo-or-special path picks its branch by the screen's
     * comboLevel before specialLevel, not by the name. A failed purchase sets clickAnimId to
     * insufficientAnimId and spends nothing, and a successful one ends with the screen refreshing
     * its buttons.
     */
    public final void purchaseUpgrade() {
        // Reads currency 1, the same currency that spendCurrency charges below.
        int balance = CurrencyWallet.getBalance(1);
        logUpgradeClicked();
        if(upgradeName.contains("combo") || upgradeName.contains("specialAttack"))
        {
            if(UpgradeScreen.currentInstance.comboLevel != -999)
            {
                int actualCost = GameplayView.levelWorld.getPlayer().getComboCost(upgradeLevel);
                // While TutorialManager has a target, the balance check and the spend are both
                // skipped and the purchase tutorial is marked shown, so that purchase costs
                // nothing.
                if (balance < actualCost && !TutorialManager.getInstance().hasTarget())
                {
                    clickAnimId = insufficientAnimId;
                    return;
                }

                if (!TutorialManager.getInstance().hasTarget())
                {
                    GameStats.sendCoinsSink("Upgrades_" + upgradeName + "_" + UpgradeScreen.currentInstance.comboLevel, actualCost, "" + (LevelManager.getUnlockedLevel() + 1));
                    CurrencyWallet.spendCurrency(actualCost, 1);
                }

                if (TutorialManager.getInstance().hasTarget()) TutorialManager.getInstance().markPurchaseTutorialShown();

                GameplayView.levelWorld.getPlayer().pendingComboReset();
                MessageQueue tL = hudLayer.parentView.timeLine;
                // With no timeline on the parent view, the text and VFX are skipped, but the combo
                // reset, logging and refresh still run.
                if(tL != null){
                    // othervalue equals comboLevel times 5, and percent is 100 minus 5/othervalue
                    // as a percentage. comboLevel 2 gives 5/10, so "+50% Damage"; comboLevel 4
                    // gives 5/20, so 75; comboLevel 1 gives 0.
                    int othervalue = ((UpgradeScreen.currentInstance.comboLevel-1)*5+5);
                    int previousCooldown = 5;
                    int percent = 100-(int)((previousCooldown/(float)othervalue)*100);
                    tL.showText("+" + percent + "% Damage",1000,new Vector22(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f),new Vector22(0, -2),255,255,255,1.0f,1.3f);
                    AdditiveVFX additiveVFX = AdditiveVFX.createAdditiveVFX(GameUtils.getId("purchased"),anchorBone.getWorldX(),anchorBone.getWorldY(),false,1, EmptyEntity.getInstance());
                    if(additiveVFX != null) {
                        GameScene.getInstance().additiveObjects.add(additiveVFX);
                        hudLayer.parentView.addVfx(additiveVFX);
                    }
                }

                logUpgradePurchased();

                UpgradeScreen.currentInstance.refreshButtons();
            }
            else if(UpgradeScreen.currentInstance.specialLevel != -999)
            {
                // Unlike the combo path there is no tutorial bypass, so the balance must cover the
                // full cost.
                int actualCost = GameplayView.levelWorld.getPlayer().getSpecialCost(upgradeLevel);
                if (balance >= actualCost)
                {
                    CurrencyWallet.spendCurrency(actualCost, 1);
                    GameplayView.levelWorld.getPlayer().pendingSpecialUpgrade();

                    MessageQueue tL = hudLayer.parentView.timeLine;
                    if(tL != null){
                        // specialLevel 3 gives 60 + 2*5 = 70, shown as "+70% Damage".
                        float finalValue = (60.0f + ((UpgradeScreen.currentInstance.specialLevel-1)*5));
                        tL.showText("+" + (int)finalValue + "% Damage",1000,new Vector22(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f),new Vector22(0, -2),255,255,255,1.0f,1.3f);
                        AdditiveVFX additiveVFX = AdditiveVFX.createAdditiveVFX(GameUtils.getId("purchased"),anchorBone.getWorldX(),anchorBone.getWorldY(),false,1, EmptyEntity.getInstance());
                        if(additiveVFX != null) {
                            GameScene.getInstance().additiveObjects.add(additiveVFX);
                            hudLayer.parentView.addVfx(additiveVFX);
                        }
                    }

                    logUpgradePurchased();
                    GameStats.sendCoinsSink("Upgrades_" + upgradeName + "_" + UpgradeScreen.currentInstance.specialLevel, actualCost, "" + (LevelManager.getUnlockedLevel() + 1));
                    UpgradeScreen.currentInstance.refreshButtons();
                }
                else
                {
                    clickAnimId = insufficientAnimId;
                }
            }
        }
        else if(UpgradeScreen.currentInstance.weaponLevel != -999
                && UpgradeScreen.currentInstance.currentWeaponButton.upgradeName.equalsIgnoreCase(upgradeName) )
        {
            // The weapon's price is the value at the saved level index; for example, a saved level
            // of 2 reads index 2.
            int level = PowerUpUpgrades.getSavedLevel(upgradeName);

            int actualCost = PowerUpUpgrades.getLevelValue(upgradeName,level);

            if(balance < actualCost)
            {
                clickAnimId = insufficientAnimId;
            }
            else
            {
                // The capacity gain is the damage at index weaponLevel-1 minus the damage at index
                // 0. With 10 at index 0 and 25 at index 2, weaponLevel 3 shows "+15 Capacity".
                int baseLevelVal = PowerUpUpgrades.getLevelDamage(upgradeName,0);
                int lvl = PowerUpUpgrades.getLevelDamage(upgradeName, UpgradeScreen.currentInstance.weaponLevel - 1);
                MessageQueue tL = hudLayer.parentView.timeLine;
                tL.showText("+" + (lvl-baseLevelVal) + " Capacity", 1000, new Vector22(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f), new Vector22(0, -2), 255, 255, 255, 1.0f, 1.3f);
                PowerUpUpgrades.upgradeLevel(upgradeName);
                CurrencyWallet.spendCurrency(actualCost, 1);

                AdditiveVFX additiveVFX = AdditiveVFX.createAdditiveVFX(GameUtils.getId("purchasedWeapon"),anchorBone.getWorldX(),anchorBone.getWorldY(),false,1, EmptyEntity.getInstance());
                if(additiveVFX != null) {
                    GameScene.getInstance().additiveObjects.add(additiveVFX);
                    hudLayer.parentView.addVfx(additiveVFX);
                }
                logUpgradePurchased();
                GameStats.sendCoinsSink("Upgrades_" + upgradeName + "_" + UpgradeScreen.currentInstance.weaponLevel, actualCost, "" + (LevelManager.getUnlockedLevel() + 1));
                UpgradeScreen.currentInstance.refreshButtons();
            }
        }
    }

    /**
     * Hit testing goes through the ButtonGroup built over this button's skeleton.
     */
    public boolean hitTest(int x, int y)
    {
        return skeletonHelper.containsPoint(x,y);
    }


    /**
     * Base constructor. Each clip id comes from the button name plus a suffix; for example, "gun"
     * gives "gun_selected_entry". The button starts on the looped unselected clip with
     * currentState still null.
     */
    public WeaponButton(SpineAnimationData spineAnimationData, String button, Bone anchorBone, GameView hudLayer) {
        this.upgradeName = button;
        this.upgradeId = button;
        if(button.contains("combo"))
        {
            // "combo3" becomes 3. A remainder that is not an integer, such as "combo" alone, makes
            // parseInt throw NumberFormatException, and construction fails.
            upgradeLevel = Integer.parseInt(button.replace("combo",""));
        }
        else if(button.contains("specialAttack"))
        {
            upgradeLevel = Integer.parseInt(button.replace("specialAttack",""));
        }
        buttonName = button;
        animation = new SpineSkeletonWrapper(this, spineAnimationData);
        skeletonHelper = new ButtonGroup(animation.skeleton);
        clickAnimId = GameUtils.getId(button + "_click");
        insufficientAnimId = GameUtils.getId(button + "_selected_insufficient");
        maxEntryAnimId = GameUtils.getId(button + "_max_entry");
        maxIdleAnimId = GameUtils.getId(button + "_max_idle");
        maxExitAnimId = GameUtils.getId(button + "_max_exit");

        selectedEntryAnimId = GameUtils.getId(button + "_selected_entry");
        selectedIdleAnimId = GameUtils.getId(button + "_selected_idle");
        selectedExitAnimId = GameUtils.getId(button + "_selected_exit");

        grayEntryAnimId = GameUtils.getId(button + "_gray_entry");
        grayIdleAnimId = GameUtils.getId(button + "_gray_idle");
        grayExitAnimId = GameUtils.getId(button + "_gray_exit");

        maxEntryAnimIdAlt = GameUtils.getId(button + "_max_entry");
        maxIdleAnimIdAlt = GameUtils.getId(button + "_max_idle");
        maxExitAnimIdAlt = GameUtils.getId(button + "_max_exit");
        unselectedAnimId = GameUtils.getId(button + "_unselected");
        animation.setAnimationLooped(unselectedAnimId, true);
        this.anchorBone = anchorBone;
        // Spine's findBone returns null when the skeleton has no bone of that name. render passes
        // these bones to the fonts as label positions.
        levelLabelBone = animation.skeleton.findBone("bubbleText");
        coinAmountBone = animation.skeleton.findBone("coinAmount");
        arrowBone = animation.skeleton.findBone("arrow");
        this.hudLayer = hudLayer;
        GameAssets.loadUpgradeArrowSkeleton();
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int eventIndex) {

    }

    /**
     * Drops the skeleton, the hit helper and the HUD link. render, update or any clip call made
     * after this hits a null animation.
     */
    public void dispose()
    {
        if(animation != null)animation.dispose();
        animation = null;
        if(skeletonHelper != null)skeletonHelper.clearReferences();
        skeletonHelper = null;
        hudLayer = null;
    }

    /**
     * Combo and special buttons re-derive their state and replay their entry. Weapon buttons are
     * forced to unselected in both fields and set straight to the unselected clip, skipping any
     * exit clip.
     */
    public void reset() {
        if(upgradeName.contains("combo") || upgradeName.contains("specialAttack"))
        {
            clearLabels();
            refreshAndPlayEntry();
        }
        else
        {
            currentState = state.unselected;
            selectionState = state.unselected;
            clearLabels();
            animation.setAnimationInternal(unselectedAnimId,-1);
        }
    }

    /**
     * The weapon's price is read at index weaponLevel-1, the level being previewed. Combo and
     * special prices come from upgradeLevel.
     */
    public int getCost() {
        if(upgradeName.contains("combo"))
        {
            return GameplayView.levelWorld.getPlayer().getComboCost(upgradeLevel);
        }
        if(upgradeName.contains("specialAttack"))
        {
            return GameplayView.levelWorld.getPlayer().getSpecialCost(upgradeLevel);
        }
        else
        {
            return PowerUpUpgrades.getLevelValue(upgradeName,UpgradeScreen.currentInstance.weaponLevel - 1);
        }
    }

    /**
     * For weapons, level is passed on as the raw index, with no -1 shift.
     */
    public int getCostAt(int level) {
        if(upgradeName.contains("combo"))
        {
            return GameplayView.levelWorld.getPlayer().getComboCost(level);
        }
        if(upgradeName.contains("specialAttack"))
        {
            return GameplayView.levelWorld.getPlayer().getSpecialCost(level);
        }
        return PowerUpUpgrades.getLevelValue(upgradeName,level);
    }

    /**
     * The reported level depends on the kind: the screen's weaponLevel, comboLevel or
     * specialLevel. Any exception is printed and swallowed, so logging cannot stop a purchase.
     */
    public void logUpgradeClicked () {
        try {
            HashMapWrapper params = new HashMapWrapper();
            if (!upgradeName.contains("combo") && !upgradeName.contains("specialAttack")) {
                params.put("level", "" + UpgradeScreen.currentInstance.weaponLevel);
            } else {
                if (upgradeName.contains("combo"))
                    params.put("level", "" + UpgradeScreen.currentInstance.comboLevel);
                else
                    params.put("level", "" + UpgradeScreen.currentInstance.specialLevel);
            }
            params.put("upgradeName", "" + upgradeName);
            Analytics.sendEvent("upgradeClicked", params, false);
            Logger2.trackEvent("upgradeClicked", 3000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Sends the same parameters as logUpgradeClicked under the "upgradePurchased" event.
     */
    public void logUpgradePurchased () {
        try {
            HashMapWrapper params = new HashMapWrapper();
            if (!upgradeName.contains("combo") && !upgradeName.contains("specialAttack")) {
                params.put("level", "" + UpgradeScreen.currentInstance.weaponLevel);
            } else {
                if (upgradeName.contains("combo"))
                    params.put("level", "" + UpgradeScreen.currentInstance.comboLevel);
                else
                    params.put("level", "" + UpgradeScreen.currentInstance.specialLevel);
            }
            params.put("upgradeName", "" + upgradeName);
            Analytics.sendEvent("upgradePurchased", params, false);
            Logger2.trackEvent("upgradePurchased", 3000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order matters here. selectClickAnimation reads the old selectionState and may purchase, then
     * the click clip starts. refreshState runs last, so the click's completion plays the entry for
     * the state after the click.
     */
    public void playClick() {
        GameController.playButtonForwardSound();
        selectClickAnimation();
        animation.setAnimationInternal(clickAnimId,1);
        animation.update();
        animation.update();
        refreshState();
    }

    /**
     * Refreshes state first, then plays the exit: the exit clip matches what was shown, and its
     * completion plays the entry for the refreshed state.
     */
    public void refreshAnimations()
    {
        refreshState();
        playExitAnimation();
    }

    /**
     * Labels from updateLabels take priority when both are set. "~FREE" appears on the
     * "upgradeButton" while comboLevel is 2 and the purchase tutorial has not been shown, which
     * matches the tutorial's free purchase. Without cached labels, they are built live from the
     * screen's levels. A weapon button other than the current one gets no labels.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch,animation.skeleton);
        updateSelector();
        if(levelText != null && costText != null)
        {
            UpgradeScreen.currentInstance.bubbleFont.drawText(polygonSpriteBatch,levelText,levelLabelBone);
            if(UpgradeScreen.currentInstance.comboLevel == 2 && !TutorialManager.getInstance().isPurchaseTutorialShown() && buttonName.equalsIgnoreCase("upgradeButton"))
            {
                UpgradeScreen.currentInstance.smallFont.drawText(polygonSpriteBatch,"~FREE",coinAmountBone);
            }
            else
            {
                UpgradeScreen.currentInstance.smallFont.drawText(polygonSpriteBatch,costText,coinAmountBone);
            }
        }
        else
        {
            if(!upgradeName.contains("combo") && !upgradeName.contains("specialAttack"))
            {
                if(UpgradeScreen.currentInstance.weaponLevel != -999 && UpgradeScreen.currentInstance.currentWeaponButton.upgradeName.equalsIgnoreCase(upgradeName))
                {
                    UpgradeScreen.currentInstance.bubbleFont.drawText(polygonSpriteBatch,"LEVEL " + UpgradeScreen.currentInstance.weaponLevel,levelLabelBone);
                    UpgradeScreen.currentInstance.smallFont.drawText(polygonSpriteBatch,"~" + PowerUpUpgrades.getLevelValue(upgradeName,UpgradeScreen.currentInstance.weaponLevel - 1),coinAmountBone);
                }
            }
            else
            {
                if(UpgradeScreen.currentInstance.comboLevel != -999)
                {
                    if(UpgradeScreen.currentInstance.comboLevel == 2 && !TutorialManager.getInstance().isPurchaseTutorialShown())
                    {
                        UpgradeScreen.currentInstance.smallFont.drawText(polygonSpriteBatch,"~FREE",coinAmountBone);
                    }
                    else UpgradeScreen.currentInstance.smallFont.drawText(polygonSpriteBatch,"~" + GameplayView.levelWorld.getPlayer().getComboCost(upgradeLevel),coinAmountBone);
                    UpgradeScreen.currentInstance.bubbleFont.drawText(polygonSpriteBatch,"LEVEL " + upgradeLevel,levelLabelBone);
                }
                else if(UpgradeScreen.currentInstance.specialLevel != -999)
                {
                    UpgradeScreen.currentInstance.bubbleFont.drawText(polygonSpriteBatch,"LEVEL " + upgradeLevel,levelLabelBone);
                    UpgradeScreen.currentInstance.smallFont.drawText(polygonSpriteBatch,"~" + GameplayView.levelWorld.getPlayer().getSpecialCost(upgradeLevel),coinAmountBone);
                }
            }
        }
        // With Logger.debugEnabled on, writes the current clip's name in red beside the anchor.
        if(Logger.debugEnabled)
        {
            Bitmap.drawTextTintedScaled(polygonSpriteBatch,GameUtils.getName(animation.currentAnimId),anchorBone.getWorldX() - 50, anchorBone.getWorldY(), Color2.RED,0.5f);
        }
    }

    /**
     * Writes the fields only when the matching screen level is not -999 and, for weapons, only
     * when this is the current weapon button. Otherwise the earlier values remain.
     */
    public final void updateLabels()
    {
        if(upgradeName.contains("combo") || upgradeName.contains("specialAttack"))
        {
            if(UpgradeScreen.currentInstance.comboLevel != -999 && upgradeName.contains("combo") )
            {
                levelText = "LEVEL " + upgradeLevel;
                costText = "~" + GameplayView.levelWorld.getPlayer().getComboCost(upgradeLevel);
            }
            else if(UpgradeScreen.currentInstance.specialLevel != -999 && upgradeName.contains("specialAttack"))
            {
                levelText = "LEVEL " + upgradeLevel;
                costText = "~" + GameplayView.levelWorld.getPlayer().getSpecialCost(upgradeLevel);
            }
        }
        else if(UpgradeScreen.currentInstance.weaponLevel != -999
                && UpgradeScreen.currentInstance.currentWeaponButton.upgradeName.equalsIgnoreCase(upgradeName))
        {
            int level = PowerUpUpgrades.getSavedLevel(UpgradeScreen.currentInstance.currentWeaponButton.upgradeName);
            levelText = "LEVEL " + UpgradeScreen.currentInstance.weaponLevel;
            costText = "~" + PowerUpUpgrades.getLevelValue(upgradeName,UpgradeScreen.currentInstance.weaponLevel - 1);
        }

    }

    /**
     * Resets ShootCombo, then starts the screen's demo action for this kind. Weapons are also
     * equipped with decreaseAmmo set to true. Ends by deriving the state and playing its entry
     * clip.
     */
    public void activate(UpgradeScreen screen)
    {
        ShootCombo.reset();
        if(upgradeName.contains("combo"))
        {
            ShootCombo.setAction(screen,"basicCombo");
        }
        else if(upgradeName.contains("specialAttack"))
        {
            ShootCombo.setAction(screen,"specialAttack");
        }
        else
        {
            ShootCombo.setAction(screen,"shoot");
            equipWeapon(upgradeName, true);
        }
        refreshAndPlayEntry();
    }

    public void refreshAndPlayEntry()
    {
        refreshState();
        playStateAnimation();
    }

    /**
     * Shows the "selector" attachment only when the screen's combo or special level equals this
     * button's upgradeLevel. Weapon buttons always clear it.
     */
    public final void updateSelector()
    {
        if(upgradeName.contains("combo"))
        {
            if(UpgradeScreen.currentInstance.comboLevel == upgradeLevel)
            {
                animation.skeleton.setAttachment("selector","selector");
            }
            else
            {
                animation.skeleton.setAttachment("selector",null);
            }
        }
        else if(upgradeName.contains("specialAttack"))
        {
            if(UpgradeScreen.currentInstance.specialLevel == upgradeLevel)
            {
                animation.skeleton.setAttachment("selector","selector");
            }
            else
            {
                animation.skeleton.setAttachment("selector",null);
            }
        }
        else
        {
            animation.skeleton.setAttachment("selector",null);
        }
    }

    /**
     * Weapon buttons are forced to unselected, so the exit of what is shown leads back to the
     * unselected clip. Combo and special buttons re-derive their state instead.
     */
    public void resetState()
    {
        if(upgradeName.contains("combo") || upgradeName.contains("specialAttack"))
        {
            refreshState();
        }
        else
        {
            currentState = state.unselected;
        }
        playExitAnimation();
    }

    /**
     * Per-frame step that advances the clip and the hit helper, then pins the skeleton to
     * anchorBone.
     */
    public void updateWeaponSkin()
    {
        animation.update();
        skeletonHelper.update();
        animation.skeleton.setPosition(anchorBone.getWorldX(),anchorBone.getWorldY());
        // Applies only to the "gun" button with a weaponLevel set. While any clip other than
        // unselected plays, the attachment shows the previewed level; with weaponLevel 3 it is
        // "weapons/" plus upgradeName plus 3. While unselected, it shows the saved level.
        if(buttonName.equalsIgnoreCase("gun") && UpgradeScreen.currentInstance.weaponLevel != -999 && animation.currentAnimId != unselectedAnimId)
        {
            animation.skeleton.setAttachment("weapon","weapons/" + upgradeName + UpgradeScreen.currentInstance.weaponLevel);
        }
        else if(buttonName.equalsIgnoreCase("gun") && UpgradeScreen.currentInstance.weaponLevel != -999 && animation.currentAnimId == unselectedAnimId)
        {
            animation.skeleton.setAttachment("weapon","weapons/" + upgradeName + PowerUpUpgrades.getSavedLevel(upgradeName));
        }
    }

    // ---- the names the older upgrade view (ViewUpgradesBeatEmUp) calls for the same steps

    public static void applyUpgradePreview(String weaponUpgradeName, boolean decreaseAmmo) {
        equipWeapon(weaponUpgradeName, decreaseAmmo);
    }

    /** activate for the older view: its demo runs through PlayerUpgradeViewController. */
    public void select(ViewUpgradesBeatEmUp view)
    {
        PlayerUpgradeViewController.reset();
        if(upgradeName.contains("combo"))
        {
            PlayerUpgradeViewController.startAction(view,"basicCombo");
        }
        else if(upgradeName.contains("specialAttack"))
        {
            PlayerUpgradeViewController.startAction(view,"specialAttack");
        }
        else
        {
            PlayerUpgradeViewController.startAction(view,"shoot");
            applyUpgradePreview(upgradeName, true);
        }
        refreshAndPlayEntry();
    }

    public void deselect() {
        resetState();
    }

    public void release() {
        reset();
    }

    public void reloadPreview() {
        refreshAnimations();
    }

    public boolean isTouched(int x, int y) {
        return hitTest(x, y);
    }

    public void onTapped() {
        playClick();
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        render(polygonSpriteBatch);
    }

    public void update() {
        updateWeaponSkin();
    }

    public int getPrice() {
        return getCost();
    }

    public int getPriceForLevel(int level) {
        return getCostAt(level);
    }

    /**
     * Alias of dispose, so the button cannot be drawn or updated afterwards.
     */
    public void deallocate() {
        dispose();
    }

}
