/*
 * A selectable booster tile on the level-clear screen, drawn from a Spine skeleton whose animation
 * names are the booster id plus a suffix. The first tap on its "boundingbox" area plays the
 * selected animation, and a second tap plays the click animation. When the click animation
 * completes, the booster is either offered through a reward ad (level 0) or paid for from the
 * wallet or the stored count, and then marked used in BoosterManager. A granted ad reward arrives
 * through onClose. applyVisuals must run before draw each frame so the skeleton follows the anchor
 * bone and the selector shows on the screen's selected button.
 */
package app.booster;

import util.GameUtils;
import util.SkeletonListener;
import debug.Logger;
import app.gameplay.CurrencyWallet;
import app.entity.SpineAnimationData;
import app.gui.ActionListener;
import app.loading.LevelClearScreen;
import collision.ButtonGroup;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.EmptyEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

public class BoosterButton implements SkeletonListener, ActionListener {
    public final LevelClearScreen screen;
    public String boosterId;
    public SpineSkeletonWrapper animation;
    public ButtonGroup boundingBox;
    /**
     * Price in wallet currency 1. A value of 0 means the booster is offered through a reward ad
     * instead of coins.
     */
    public int level;
    /**
     * Cached copies of the counts stored by BoosterManager. They are only re-read by loadCounts,
     * which refreshState calls.
     */
    public int currentCount, totalCount;
    /**
     * Ids built from boosterId, so "shield" yields the ids of "shield_idle", "shield_click" and so
     * on. The completion callback compares these same ids against its trackIndex.
     */
    public int idleAnim, clickAnim, selectedAnim, purchasedAnim;

    public Bone anchor;
    /**
     * Only set for the differentGuns booster. It picks the item skin drawn by applyVisuals and is
     * recorded as BoosterManager.lastPurchased in onClose.
     */
    public String itemName = null;
    public Bone priceBone;
    public Bone infoBone;
    public Bone nameBone;
    /**
     * Set in onClose from BoosterManager.allExtrasUnlocked. When it is true, applyVisuals hides
     * the selector on ad-priced tiles.
     */
    public boolean unlockedAll;

    public BoosterButton(LevelClearScreen screen, SpineAnimationData skeletonData, String boosterId, int level, Bone anchor) {
        this.screen = screen;
        this.boosterId = boosterId;
        this.level = level;
        animation = new SpineSkeletonWrapper(this, skeletonData);
        boundingBox = new ButtonGroup(animation.skeleton);
        this.anchor = anchor;
        idleAnim = GameUtils.stringToId(boosterId + "_idle");
        clickAnim = GameUtils.stringToId(boosterId + "_click");
        selectedAnim = GameUtils.stringToId(boosterId + "_selected");
        purchasedAnim = GameUtils.stringToId(boosterId + "_purchased");

        animation.setAnimationInternal(idleAnim, -1);
        priceBone = animation.skeleton.findBone("price");
        infoBone = animation.skeleton.findBone("info");
        nameBone = animation.skeleton.findBone("name");

        // The differentGuns booster stands for one of four guns, chosen at random per tile by
        // indexing the four-element array.
        if (boosterId.equals(BoosterManager.differentGunsBooster)) {
            String[] guns = {BoosterManager.bazookaBooster,BoosterManager.gatlingGunBooster,BoosterManager.machineGunBooster,BoosterManager.rocketLauncherBooster};
            itemName = guns[GameUtils.randomInRange(0,4)];
        }
        // Runs last so the purchased/idle state and the counts are taken from BoosterManager after
        // the skeleton and bones exist.
        refreshState();
    }

    public void loadCounts() {
        currentCount = BoosterManager.getCurrentCount(boosterId);
        totalCount = BoosterManager.getTotalCount(boosterId);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // The purchase runs when the click animation finishes, not on the tap itself, so the click
        // animation always plays out first.
        if (trackIndex == clickAnim) {
            //load ad
            if (level == 0) {
                GameController.showRewardAdWithListener(boosterId, this, "Booster_" + boosterId);
                // If the booster is still not marked purchased after the ad request returns, the
                // tile falls back to the looping selected animation so it can be tapped again.
                if (!BoosterManager.isPurchased(boosterId)) {
                    animation.setAnimationLooped(selectedAnim, true);
                }

            }
            //check balance
            else {
                // Payment is refused only when the balance is below the price and no stored count
                // is left. Example: price 50, balance 30, count 0 opens the store, while balance
                // 30 with count 2 uses a stored booster.
                if (CurrencyWallet.getBalance(1) < level && currentCount <= 0) {
                    animation.setAnimationLooped(selectedAnim, true);
                    //open store
                    GameManager.currentCanvas.openStore("Booster_" + boosterId);
                } else {
                    animation.setAnimationLooped(purchasedAnim, true);

                    //track the sink coin events as user has to pay for the booster
                    if (currentCount <= 0) {
                        // Coins are only spent when no stored count remains; otherwise useBooster
                        // below consumes one stored booster instead.
                        String place = "Booster_" + boosterId;
                        int spent = level;
                        // This local shadows the level field. It is the next level number sent
                        // with the sink event, while spent already holds the price copied from the
                        // field.
                        int level = LevelManager.getUnlockedLevel() + 1;

                        // A canvas with priority 500 gets the "LevelClear_" prefixed place name;
                        // any other canvas gets the plain booster place.
                        if (GameManager.currentCanvas != null && GameManager.currentCanvas.priority == 500) {
                            GameStats.sendCoinsSink("LevelClear_Booster_" + boosterId, spent, level + "");
                        } else {
                            GameStats.sendCoinsSink(place, spent, level + "");
                        }
                        CurrencyWallet.spendCurrency(spent, 1);
                    }

                    // Marks the booster used and decrements its stored count; BoosterManager
                    // ignores the call if the booster is already in its store.
                    BoosterManager.useBooster(boosterId);
                    SoundManager.playEffect(157, false);
                    // The effect is placed at the anchor's world position and registered with both
                    // the scene and the screen.
                    AdditiveVFX vfx = AdditiveVFX.createAdditiveVFX(GameUtils.stringToId("purchased"), anchor.getWorldX(), anchor.getWorldY(), false, 1, EmptyEntity.getInstance());
                    if (vfx != null) {
                        GameScene.getInstance().objectManager.addVfx(vfx);
                        screen.addVfx(vfx);
                    }
                }
            }
        }
    }

    public void refreshState() {
        if (BoosterManager.isPurchased(boosterId)) {
            //set completed
            animation.setAnimationLooped(purchasedAnim, true);
        } else {
            animation.setAnimationLooped(idleAnim, true);
        }
        // Counts are reloaded after the animation change so draw shows the stored values.
        loadCounts();
    }

    /**
     * Nulls animation afterwards, so a second call does nothing. The bounding box is disposed only
     * together with the animation.
     */
    public void dispose() {
        if (animation != null) {
            animation.dispose();
            boundingBox.dispose();
        }
        animation = null;
    }

    public void draw(PolygonSpriteBatch p) {
        SpineSkeletonWrapper.renderWithDefaults(p, animation.skeleton);

        if (Logger.debugEnabled) {
            Bitmap.drawTextScaled(p, "" + boosterId, anchor.getWorldX(), anchor.getWorldY(), 0.4f);
        }


        // The price label shows "current/total" while stored boosters remain, for example "2/3",
        // and "~price" when none remain. Nothing is drawn for ad-priced or purchased boosters.
        if (!BoosterManager.isPurchased(boosterId) && level > 0 && currentCount > 0) {
            GameController.blackWhiteSmallFont.drawAtBone(p, currentCount + "/" + totalCount, priceBone);
        } else if (level > 0 && !BoosterManager.isPurchased(boosterId)) {
            GameController.blackWhiteSmallFont.drawAtBone(p, "~" + level, priceBone);
        }
    }

    /**
     * Returns true only for the first tap, which moves the tile to selected. A tap while selected
     * starts the click animation and returns false. A tap during the click animation, or on a
     * purchased booster, does nothing.
     */
    public boolean handleTouch(int x, int y) {
        String name = boundingBox.getBoxAt(x, y);
        if (name != null && name.equals("boundingbox")) {
            if (BoosterManager.isPurchased(boosterId)) {
                return false;
            }
            if (animation.currentAnimId != selectedAnim || animation.currentAnimId == clickAnim) {
                if (animation.currentAnimId != clickAnim) {
                    GameController.playArrowClickSound();
                    animation.setAnimationLooped(selectedAnim, false);
                    return true;
                }
            } else {
                animation.setAnimationLooped(clickAnim, false);
            }
        }
        return false;
    }

    public void showIdle() {
        animation.setAnimationLooped(idleAnim, true);
    }


    public void refreshAnimation() {
        if (BoosterManager.isPurchased(boosterId)) {
            animation.setAnimationLooped(purchasedAnim, true);
        } else {
            animation.setAnimationLooped(idleAnim, true);
        }
    }

    /**
     * The skeleton copies the anchor's scale and position, then updates before the bounds so touch
     * tests use the current pose.
     */
    public void applyVisuals() {
        animation.skeleton.getRootBone().setScale(anchor.getScaleX());
        animation.skeleton.setPosition(anchor.getWorldX(), anchor.getWorldY());
        animation.update();
        boundingBox.updateBounds();
        // An ad-priced tile never shows the selector once all extras are unlocked. Otherwise the
        // selector appears only on the screen's selected button.
        if(level==0&&unlockedAll){
            animation.skeleton.setAttachment("selector",null);
        }
        else if (this.equals(screen.selectedButton)) {
            animation.skeleton.setAttachment("selector","selector");
        } else {
            animation.skeleton.setAttachment("selector", null);
        }
        if (itemName != null) {
            // The attachment name joins the item with its saved upgrade level, for example
            // "booster/bazooka2" for saved level 2.
            animation.skeleton.setAttachment("items","booster/" + itemName + PowerUpUpgrades.getSavedLevel(itemName));
        }
    }

    /**
     * Grants the ad reward. It marks the booster used without touching the wallet, records the
     * chosen gun, and refreshes unlockedAll before the effect plays.
     */
    @Override
    public void onClose() {
        animation.setAnimationLooped(purchasedAnim, true);
        BoosterManager.useBooster(boosterId);
        if (itemName != null) {
            BoosterManager.lastPurchased = itemName;
        }
        unlockedAll = BoosterManager.allExtrasUnlocked();
        AdditiveVFX vfx = AdditiveVFX.createAdditiveVFX(GameUtils.stringToId("purchased"), anchor.getWorldX(), anchor.getWorldY(), false, 1, EmptyEntity.getInstance());
        if (vfx != null) {
            GameScene.getInstance().objectManager.addVfx(vfx);
            screen.addVfx(vfx);
        }
    }
}
