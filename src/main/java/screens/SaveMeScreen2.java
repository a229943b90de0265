/*
 * Shows a modal offer to continue a lost run, driven by one Spine skeleton whose animation ids
 * decide both what plays and what text is drawn. onUnload prepares each showing: it picks the
 * plain or coin flow, starts that flow's enter animation, chooses a bar animation from the HUD
 * value and builds optionList. onAnimationComplete chains enter, bar and idle animations and turns
 * finished press animations into coin, ad or close actions, while onPointerDown maps hit-tested
 * button names to those press animations or steps through optionList. Paying, onItemAction and
 * onClose resume play through closeAndResumeGame.
 */
package screens;

import util.EntryIterator;
import util.GameUtils;
import app.collections.ObjectList;

import abilities.AbilityPanel;
import abilities.LeaderboardScreen;
import abilities.Notice;

import app.collections.HashMapWrapper;
import app.credits.GameplayView;
import app.effects.AbilityUpgrade;
import app.effects.LevelScores;
import app.effects.SessionHooks;
import app.entity.SpineAnimationData;
import app.gameplay.ChildEntity;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.gui.ActionListener;
import app.hud.HudManager;
import app.valsavia.Analytics;
import app.ui.UiAssets;

import collision.ButtonGroup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BossWarningScreen;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.InputMapper;

import game.item.ItemListener;

import debug.Logger;
import debug.Logger2;

public class SaveMeScreen2 extends GameScreen implements ActionListener, ItemListener {

    /**
     * Static: true selects the plain animation set and false the coin-prefixed set. configure sets
     * it, and onUnload forces it false when skipStartupAd or rewardBlocked is set.
     */
    public static boolean useSaveMeFlow;
    /**
     * Option value taken from optionList on the latest back press, compared against the option
     * fields.
     */
    public int selectedOption;
    /**
     * Screen that was current when onUnload ran. closeAndResumeGame returns to it only when it is
     * a BossWarningScreen.
     */
    public GameScreen previousScreen;

    /**
     * Animation ids resolved once from names. onAnimationComplete, renderFront and onPointerDown
     * compare the completed id or skeletonAnimation.currentAnimId against them.
     */
    public static final int saveMe1EnterId          = GameUtils.idOf("saveMe1_enter");
    public static final int closeId                 = GameUtils.idOf("close");
    public static final int saveMe1IdleId          = GameUtils.idOf("saveMe1_idle");
    public static final int coinPressedId          = GameUtils.idOf("coinPressed");
    public static final int videoPressedId         = GameUtils.idOf("videoPressed");

    public static final int coinSaveMe1EnterId     = GameUtils.idOf("coin_saveMe1_enter");
    public static final int coinCloseId            = GameUtils.idOf("coin_close");
    public static final int coinSaveMe1IdleId      = GameUtils.idOf("coin_saveMe1_idle");
    public static final int coinCoinPressedId      = GameUtils.idOf("coin_coinPressed");

    public static final int coinSaveMe2AbilityEnterId = GameUtils.idOf("coin_saveMe2Ability_enter");
    public static final int coinSaveMe2AbilityIdleId  = GameUtils.idOf("coin_saveMe2Ability_idle ");
    public static final int coinSaveMe3XpFullEnterId  = GameUtils.idOf("coin_saveMe3XpFull_enter");
    public static final int coinSaveMe3XpFullIdleId   = GameUtils.idOf("coin_saveMe3XpFull_idle");
    public static final int coinSaveMe4XpHalfEnterId  = GameUtils.idOf("coin_saveMe4XpHalf_enter");
    public static final int coinSaveMe4XpHalfIdleId   = GameUtils.idOf("coin_saveMe4XpHalf_idle");
    public static final int coinSaveMe5ScoreEnterId   = GameUtils.idOf("coin_saveMe5Score_enter");
    public static final int coinSaveMe5ScoreIdleId    = GameUtils.idOf("coin_saveMe5Score_idle");

    public static final int saveMe2AbilityEnterId = GameUtils.idOf("saveMe2Ability_enter");
    public static final int saveMe2AbilityIdleId  = GameUtils.idOf("saveMe2Ability_idle ");
    public static final int saveMe3XpFullEnterId  = GameUtils.idOf("saveMe3XpFull_enter");
    public static final int saveMe3XpFullIdleId   = GameUtils.idOf("saveMe3XpFull_idle");
    public static final int saveMe4XpHalfEnterId  = GameUtils.idOf("saveMe4XpHalf_enter");
    public static final int saveMe4XpHalfIdleId   = GameUtils.idOf("saveMe4XpHalf_idle");
    public static final int saveMe5ScoreEnterId   = GameUtils.idOf("saveMe5Score_enter");
    public static final int saveMe5ScoreIdleId    = GameUtils.idOf("saveMe5Score_idle");
    public static final int saveMeIdleId          = GameUtils.idOf("saveMeIdle");

    /**
     * Price in currency 1 for one continue. It is static and shared, set by configure, drawn by
     * renderFront and charged by onCoinButtonClicked.
     */
    public static int coinCost;

    /**
     * Static animation choices filled per showing: onUnload sets barAnimId and idleAnimId, and
     * each back press sets the next pair. onAnimationComplete plays the matching idle after its
     * enter or bar animation finishes.
     */
    public static int barAnimId;
    public static int idleAnimId;
    public static int nextEnterAnimId;
    public static int nextIdleAnimId;

    /**
     * Number drawn at scoreBone on the score offer: the first leaderboard entry's level, or the
     * current score plus 20000 when there are no entries.
     */
    public int scoreThreshold;
    /**
     * Decimal text such as "44.7", built in onUnload and drawn at countBone on the score offer.
     */
    public String multiplierText;
    /**
     * Offer type sent as "type" in click events. It is "bar" at the start of each showing and then
     * follows the option reached by back presses.
     */
    public String saveMeType;

    /**
     * Keeps the HUD counter drawn during a coin press that began from the bar or idle animation.
     * renderFront otherwise shows the counter only while those animations play.
     */
    public boolean showCounter;
    public Bone coinBone;
    /**
     * Set when a close animation completes. onActivate consumes it on its next call to open the
     * continue screen.
     */
    public boolean closeRequested;

    static {
        // Default price until configure replaces it.
        coinCost = 100;
    }

    public SaveMeScreen2(int i2, GameView gameView) {
        super(i2, gameView, "SaveMeScreen");

        // Option values 1 to 5 are distinct, so optionList entries can be matched against them.
        // optionIndex 0 points at the first entry.
        disposed = false;
        optionIndex = 0;
        abilityOption = 1;
        xpFullOption = 2;
        xpHalfOption = 3;
        scoreOption = 4;
        closeOption = 5;

        abilityBones = new ObjectList();
        abilityButtons = new ObjectList();

        atlas = new SpineAnimationData("Images/GUI/SaveMe/experiment", 0.5f);

        skeletonAnimation = new SpineSkeletonWrapper(this, atlas);
        // The skeleton starts on saveMeIdle, centred on screen. onUnload switches it to an enter
        // animation for each showing.
        skeletonAnimation.setAnimationInternal(saveMeIdleId, 1);
        skeletonAnimation.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        // Hit testing for the named buttons freeAd, cost and back goes through this group, built
        // over the skeleton.
        skeletonRenderer = new ButtonGroup(skeletonAnimation.skeleton);

        // renderFront reads positions and scales from these bones, so the skeleton must contain
        // bones with these names.
        countBone = skeletonAnimation.skeleton.findBone("count");
        scoreBone = skeletonAnimation.skeleton.findBone("score");
        xpBone = skeletonAnimation.skeleton.findBone("xp");
        count1Bone = skeletonAnimation.skeleton.findBone("count1");

        abilityBones = new ObjectList();
        abilityButtons = new ObjectList();

        // Ability slots exist only when SessionHooks.getConfig has entries. Bones ability1 to
        // ability12 are looked up, then one AbilityPanel is made per config entry, up to 12, each
        // on the bone of the same index. With 15 entries only 12 panels are built; with 3 entries,
        // bones ability1 to ability3 are used.
        if (SessionHooks.getConfig().size() > 0) {
            for (int i3 = 0; i3 < 12; i3++) {
                Bone b2 = skeletonAnimation.skeleton.findBone("ability" + (i3 + 1));
                abilityBones.add(b2);
            }
            ObjectList objectList = SessionHooks.getConfig();
            for (int i4 = 0, j = 0; i4 < objectList.size() && j < 12; i4++, j++) {
                abilityButtons.add(new AbilityPanel((AbilityUpgrade) objectList.get(i4), (Bone) abilityBones.get(i4), true));
            }
        }
    }

    // Mode 992 picks the plain bar animations, 993 the coin variants; any other mode gives -1.
    private int barAnimationFor(float percent, int mode) {
        if (mode != 992) {
            if (mode != 993) {
                return -1;
            }
            // Each range is closed at its upper end: 25 gives bar25, 25.5 gives bar35 and 40 gives
            // bar55. Anything above 85, or any value that no range test accepts, reaches the final
            // bar95 return; the plain branch below uses the same ranges.
            if (percent >= 0.0f && percent <= 25.0f) {
                return GameUtils.idOf("coin_saveMe1_bar25");
            }
            if (percent > 25.0f && percent <= 35.0f) {
                return GameUtils.idOf("coin_saveMe1_bar35");
            }
            if (percent > 35.0f && percent <= 55.0f) {
                return GameUtils.idOf("coin_saveMe1_bar55");
            }
            if (percent > 55.0f && percent <= 65.0f) {
                return GameUtils.idOf("coin_saveMe1_bar65");
            }
            if (percent > 65.0f && percent <= 85.0f) {
                return GameUtils.idOf("coin_saveMe1_bar85");
            }
            return GameUtils.idOf("coin_saveMe1_bar95");
        }
        if (percent >= 0.0f && percent <= 25.0f) {
            return GameUtils.idOf("saveMe1_bar25");
        }
        if (percent > 25.0f && percent <= 35.0f) {
            return GameUtils.idOf("saveMe1_bar35");
        }
        if (percent > 35.0f && percent <= 55.0f) {
            return GameUtils.idOf("saveMe1_bar55");
        }
        if (percent > 55.0f && percent <= 65.0f) {
            return GameUtils.idOf("saveMe1_bar65");
        }
        if (percent > 65.0f && percent <= 85.0f) {
            return GameUtils.idOf("saveMe1_bar85");
        }
        return GameUtils.idOf("saveMe1_bar95");
    }

    /**
     * Matches on a substring of the animation name, so every bar25 to bar95 animation, plain or
     * coin, counts. None of the enter, idle, press, close or timer names used here contains "bar".
     */
    private boolean isBarEvent(int i2) {
        return GameUtils.nameOf(i2).contains("bar");
    }

    /**
     * Only starts the rewarded ad with this screen as listener; nothing in this method resumes
     * play.
     */
    private void onAdButtonClicked() {
        GameController.playButtonForwardSound();
        logClickEvent("ad");
        GameController.showRewardAdWithListener("saveMeAdMultiClose", this, "saveMeMultiClose");
    }

    private void onCoinButtonClicked() {
        GameController.playButtonForwardSound();
        logClickEvent("coins");
        // Example with coinCost 100: a balance of 250 is charged down to 150, the game resumes and
        // the spend is reported. A balance of 60 opens owner.purchaseItem instead and charges
        // nothing.
        if (CurrencyWallet.getBalance(1) >= coinCost) {
            CurrencyWallet.spendCurrency(coinCost, 1);
            closeAndResumeGame();
            GameStats.sendCoinsSink("saveMeMultiClose", coinCost, LevelManager.getCurrentLevel().getMapName());
        } else {
            owner.purchaseItem("saveMeMultiClose");
        }
    }

    /**
     * Disabling input mapping and freezing every level entity stops the run from moving during the
     * transition; onUnload re-enables input on the next showing. Each entity must be a
     * ChildEntity, or the cast throws.
     */
    private void closeAndResumeGame() {
        InputMapper.setEnabled(false);
        EntryIterator iterator = GameplayView.levelWorld.getEntities().iterator();
        while (iterator.hasNext()) {
            ChildEntity entity = (ChildEntity) iterator.next();

            entity.frozen = true;
            entity.stopMovement();
            entity.animation.clearOwner();
        }
        // Grants the continue's extra life before leaving. A BossWarningScreen that was current
        // when the offer opened is restored; in any other case null is passed to transitionStep.
        GameProgress.addLives(1);
        if (previousScreen instanceof BossWarningScreen) {
            GameplayView.transitionStep(previousScreen);
        } else {
            GameplayView.transitionStep(null);
        }
    }

    /**
     * Sets the static flow flag and price. Both stay in effect for every later showing, though
     * onUnload can still force the flag to false.
     */
    public static void configure(int i2, boolean z) {
        useSaveMeFlow = z;
        coinCost = i2;
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onCommand(int i2, int i3, String[] strArr) {
    }

    /**
     * Failures while building or sending the event, for example from the level lookup, are caught
     * and only logged, so the click handling that called this method continues.
     */
    public void logClickEvent(String action) {
        try {
            HashMapWrapper event = new HashMapWrapper();
            event.put("level", "" + LevelManager.getCurrentLevel().getMapName());
            event.put("currency", "" + CurrencyWallet.getBalance(1));
            event.put("type", saveMeType);
            event.put("action", action);
            Analytics.sendEvent("saveMeMultiClose_click", event, false);
            Logger2.log("saveMeMultiClose_click" + "|" + saveMeType + "|" + action + "|" + LevelManager.getCurrentLevel().getMapName() + "|" + CurrencyWallet.getBalance(0), 8000);
        } catch (Exception e2) {
            Logger.warn("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Same reporting as logClickEvent but without an action field, sent when an offer type is
     * shown.
     */
    public void logImpressionEvent(String type) {
        try {
            HashMapWrapper event = new HashMapWrapper();
            event.put("level", "" + LevelManager.getCurrentLevel().getMapName());
            event.put("currency", "" + CurrencyWallet.getBalance(1));
            event.put("type", type);
            Analytics.sendEvent("saveMeMultiClose_impression", event, false);
            Logger2.log("saveMeMultiClose_impression" + "|" + type + "|" + LevelManager.getCurrentLevel().getMapName() + "|" + CurrencyWallet.getBalance(0), 8000);
        } catch (Exception e2) {
            Logger.warn("Error While Creating Analytics View gamePlay Event");
        }
    }

    public boolean disposed = false;
    /**
     * Releases the atlas, button group and skeleton wrapper, then nulls them together with
     * coinBone, so render and update must not run afterwards. The flag stops re-entry while
     * super.dispose runs and is reset after it.
     */
    @Override
    public void dispose() {
        if (disposed) return;
        disposed = true;

        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;

        if (skeletonRenderer != null) {
            skeletonRenderer.dispose();
        }
        skeletonRenderer = null;

        if (skeletonAnimation != null) {
            skeletonAnimation.dispose();
        }
        skeletonAnimation = null;

        coinBone = null;

        super.dispose();
        disposed = false;
    }

    @Override
    public void onAnimationComplete(int i2) {
        // A finished timer animation opens the continue screen directly and skips the chain below.
        if (i2 == GameUtils.idOf("timer")) {
            GameplayView.getContinueScreen().open();
        } else {
            // This check stands apart from the chain below. The finished enter animation starts
            // the bar animation, and the bar's completion then leads to the idle loop through
            // isBarEvent.
            if (i2 == saveMe1EnterId || i2 == coinSaveMe1EnterId) {
                skeletonAnimation.setAnimationInternal(barAnimId, 1);
            }
            if (isBarEvent(i2)) {
                skeletonAnimation.setAnimationInternal(idleAnimId, -1);
            } else if (i2 == coinPressedId || i2 == coinCoinPressedId) {
                onCoinButtonClicked();
                if (useSaveMeFlow) {
                    skeletonAnimation.setAnimationInternal(saveMe1IdleId, -1);
                } else {
                    skeletonAnimation.setAnimationInternal(coinSaveMe1IdleId, -1);
                }
            } else if (i2 == videoPressedId) {
                onAdButtonClicked();
                if (useSaveMeFlow) {
                    skeletonAnimation.setAnimationInternal(saveMe1IdleId, -1);
                } else {
                    skeletonAnimation.setAnimationInternal(coinSaveMe1IdleId, -1);
                }
            } else if (i2 == closeId || i2 == coinCloseId) {
                closeRequested = true;
            } else if (i2 == nextEnterAnimId) {
                skeletonAnimation.setAnimationInternal(nextIdleAnimId, -1);
            }
        }
    }

    /**
     * Any item action, whatever the string, removes ads and resumes play.
     */
    @Override
    public void onItemAction(String str) {
        GameController.removeAds();
        closeAndResumeGame();
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onLoad() {
    }

    /**
     * Prepares each showing: it resets the counter flag, records the screen to return to and
     * re-enables the input that closeAndResumeGame disabled. Example with the plain flow and a HUD
     * value of 30: saveMe1_enter plays and barAnimId becomes saveMe1_bar35.
     */
    @Override
    public void onUnload() {
        showCounter = false;
        previousScreen = GameplayView.currentScreen;
        InputMapper.setEnabled(true);
        SoundManager.resumeAll();
        if (GameController.skipStartupAd || GameController.rewardBlocked) {
            useSaveMeFlow = false;
        }

        // renderFront draws the price at this bone.
        coinBone = skeletonAnimation.skeleton.findBone("coin");

        if (useSaveMeFlow) {
            skeletonAnimation.setAnimationInternal(saveMe1EnterId, 1);
            barAnimId = barAnimationFor(HudManager.getScaledValue(), 992);
            idleAnimId = saveMe1IdleId;
        } else {
            skeletonAnimation.setAnimationInternal(coinSaveMe1EnterId, 1);
            barAnimId = barAnimationFor(HudManager.getScaledValue(), 993);
            idleAnimId = coinSaveMe1IdleId;
        }

        skeletonAnimation.update();
        skeletonRenderer.clear();
        saveMeType = "bar";
        logImpressionEvent("bar");
        // optionList order decides what successive back presses show: ability when configured,
        // then one of xpFull, xpHalf or score, then close last. Example with no ability config and
        // no stored scores: a score of 500 plus a best of 1000 is above a lowest of 1200, which
        // gives [xpFull, close].
        optionIndex = 0;
        optionList = new ObjectList();
        if (SessionHooks.getConfig().size() > 0) {
            optionList.add(abilityOption);
        }
        if (!LevelScores.hasScores()) {
            int calculateScore = GameStats.calculateScore();
            int lowestScore = LevelScores.getLowestScore();
            int bestScore = LevelScores.getBestScore();
            if (calculateScore + bestScore > lowestScore) {
                optionList.add(xpFullOption);
            } else {
                optionList.add(xpHalfOption);
            }
        } else {
            optionList.add(scoreOption);
        }
        optionList.add(closeOption);
        // Only the first leaderboard entry is read, and its level field becomes the threshold.
        ObjectList levelEntries = LeaderboardScreen.getLevelEntries(LevelManager.getCurrentLevel().getLevelId());
        if (levelEntries != null) {
            scoreThreshold = ((Notice) levelEntries.get(0)).level;
        } else {
            scoreThreshold = GameStats.calculateScore() + 20000;
        }
        // Builds a decimal from a random whole part that starts at the HUD value and a random
        // tenths digit, then clamps it. Example: HUD 42, whole part 44 and digit 7 give 44.7,
        // which is kept. A result above 98 becomes 98.14, and one below 10 becomes 10.2.
        int scaledValue = (int) HudManager.getScaledValue();
        multiplierText = "" + GameUtils.randomInt(scaledValue, scaledValue + 5);
        StringBuilder sb = new StringBuilder();
        sb.append(multiplierText);
        sb.append(".");
        sb.append(GameUtils.randomInt(1, 9));
        String sb2 = sb.toString();
        multiplierText = sb2;
        float parseFloat = Float.parseFloat(sb2);
        if (parseFloat > 98.0f) {
            parseFloat = 98.14f;
        } else if (parseFloat < 10.0f) {
            parseFloat = 10.2f;
        }
        multiplierText = "" + parseFloat;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClose() {
        closeAndResumeGame();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onKeyDown(int i2) {
    }

    @Override
    public void onResize(int i2, int i3) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void renderBack(PolygonSpriteBatch polygonSpriteBatch) {
        GameScene.getInstance().paintEntities(polygonSpriteBatch);
    }

    @Override
    public void renderFront(PolygonSpriteBatch polygonSpriteBatch) {
        // Translucent black overlay (alpha 210). It starts 150 above the origin and is 300 taller
        // than GameManager.screenHeight, so it overhangs both ends.
        Bitmap.drawPixelRectColor(polygonSpriteBatch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 210);

        // Skeleton first, then buttons, so the buttons and texts lie over it.
        SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, skeletonAnimation.skeleton);
        skeletonRenderer.render(polygonSpriteBatch, Vector22.ZERO);

        // Price text cases: the plain flow draws the price when it is nonzero and nothing at price
        // 0. The coin flow draws " FREE " at price 0 and the price otherwise. All of these are
        // drawn at coinBone, scaled by its X scale.
        if (coinCost != 0 || !useSaveMeFlow) {
            if (useSaveMeFlow) {
                UiAssets.font.drawText(polygonSpriteBatch, "" + coinCost, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            } else if (coinCost == 0) {
                UiAssets.font.drawText(polygonSpriteBatch, " FREE ", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            } else {
                UiAssets.font.drawText(polygonSpriteBatch, "" + coinCost, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            }
        }
        skeletonRenderer.render(polygonSpriteBatch, Vector22.ZERO);
        // The balance of currency 1 is right-aligned, kept 1.5 HUD bitmap widths plus 5 away from
        // the right edge, and prefixed with a backtick.
        GameController.levelClearFont.draw(polygonSpriteBatch, "`" + CurrencyWallet.getBalance(1), (GameManager.screenWidth - GameController.levelClearFont.getTextWidth("" + CurrencyWallet.getBalance(1))) - (HudManager.hudBitmap.getWidth() * 1.5f) - 5.0f, (GameController.levelClearFont.getLineHeight() / 7.0f) + (HudManager.hudBitmap.getHeight() / 2.0f) + GameGDX.instance.screenHeight, 1.0f);

        for (int i2 = 0; i2 < abilityButtons.size(); i2++) {
            ((AbilityPanel) abilityButtons.get(i2)).render(polygonSpriteBatch);
        }

        // Texts follow the current animation. Score offers show multiplierText and scoreThreshold;
        // bar, idle or a kept counter show the whole HUD value at count1Bone; XP offers or close
        // show the current score at xpBone.
        if (skeletonAnimation.currentAnimId == coinSaveMe5ScoreEnterId || skeletonAnimation.currentAnimId == coinSaveMe5ScoreIdleId || skeletonAnimation.currentAnimId == saveMe5ScoreEnterId || skeletonAnimation.currentAnimId == saveMe5ScoreIdleId) {
            GameController.levelClearFont.drawAtBone(polygonSpriteBatch, "" + multiplierText, countBone, countBone.getScaleX());
            GameController.levelClearFont.drawAtBone(polygonSpriteBatch, "" + scoreThreshold, scoreBone, scoreBone.getScaleX());
        }
        if (skeletonAnimation.currentAnimId == barAnimId || skeletonAnimation.currentAnimId == idleAnimId || showCounter) {
            GameController.levelClearFont.drawAtBone(polygonSpriteBatch, "" + ((int) HudManager.getScaledValue()), count1Bone, count1Bone.getScaleX());
        }
        if (skeletonAnimation.currentAnimId == coinSaveMe3XpFullEnterId || skeletonAnimation.currentAnimId == coinSaveMe4XpHalfEnterId || skeletonAnimation.currentAnimId == saveMe3XpFullEnterId || skeletonAnimation.currentAnimId == saveMe4XpHalfEnterId || skeletonAnimation.currentAnimId == coinSaveMe3XpFullIdleId || skeletonAnimation.currentAnimId == saveMe3XpFullIdleId || skeletonAnimation.currentAnimId == coinSaveMe4XpHalfIdleId || skeletonAnimation.currentAnimId == saveMe4XpHalfIdleId || skeletonAnimation.currentAnimId == coinCloseId || skeletonAnimation.currentAnimId == closeId) {
            GameController.levelClearFont.drawAtBone(polygonSpriteBatch, "" + LevelScores.getCurrentScore(), xpBone, xpBone.getScaleX());
        }
        // With debug enabled, the name of the current animation is drawn at the centre of the
        // screen.
        if (Logger.debugEnabled) {
            Bitmap.drawTextScaled(polygonSpriteBatch, GameUtils.nameOf(skeletonAnimation.currentAnimId), GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, 1.0f);
        }
    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        // Presses only start a press animation; the action itself runs when onAnimationComplete
        // sees that animation finish.
        String button = skeletonRenderer.getButton(x, y);

        if (button.equals("freeAd")) {
            skeletonAnimation.setAnimationInternal(videoPressedId, 1);
        } else if (button.equals("cost")) {
            // Recorded before the press animation replaces the bar or idle animation, so the HUD
            // counter keeps drawing through the press.
            showCounter = skeletonAnimation.currentAnimId == barAnimId || skeletonAnimation.currentAnimId == idleAnimId;
            skeletonAnimation.setAnimationInternal(useSaveMeFlow ? coinPressedId : coinCoinPressedId, 1);
        } else if (button.equals("back")) {
            logClickEvent("close");
            // An out-of-range optionIndex selects close. Example with [ability, xpFull, close]:
            // the first back press shows abilities and sets optionIndex to 1, the second shows
            // xpFull and sets it to 2, and the third plays close and returns before the increment,
            // so further presses stay on close.
            if (optionList.size() > optionIndex) {
                selectedOption = ((Integer) optionList.get(optionIndex)).intValue();
            } else {
                selectedOption = closeOption;
            }
            if (selectedOption == abilityOption) {
                if (useSaveMeFlow) {
                    nextEnterAnimId = saveMe2AbilityEnterId;
                    nextIdleAnimId = saveMe2AbilityIdleId;
                } else {
                    nextEnterAnimId = coinSaveMe2AbilityEnterId;
                    nextIdleAnimId = coinSaveMe2AbilityIdleId;
                }
                saveMeType = "abilities";
                logImpressionEvent("abilities");
            } else if (selectedOption == xpFullOption) {
                if (useSaveMeFlow) {
                    nextEnterAnimId = saveMe3XpFullEnterId;
                    nextIdleAnimId = saveMe3XpFullIdleId;
                } else {
                    nextEnterAnimId = coinSaveMe3XpFullEnterId;
                    nextIdleAnimId = coinSaveMe3XpFullIdleId;
                }
                saveMeType = "xpFull";
                logImpressionEvent("xpFull");
            } else if (selectedOption == xpHalfOption) {
                if (useSaveMeFlow) {
                    nextEnterAnimId = saveMe4XpHalfEnterId;
                    nextIdleAnimId = saveMe4XpHalfIdleId;
                } else {
                    nextEnterAnimId = coinSaveMe4XpHalfEnterId;
                    nextIdleAnimId = coinSaveMe4XpHalfIdleId;
                }
                saveMeType = "xpHalf";
                logImpressionEvent("xpHalf");
            } else if (selectedOption == scoreOption) {
                if (useSaveMeFlow) {
                    nextEnterAnimId = saveMe5ScoreEnterId;
                    nextIdleAnimId = saveMe5ScoreIdleId;
                } else {
                    nextEnterAnimId = coinSaveMe5ScoreEnterId;
                    nextIdleAnimId = coinSaveMe5ScoreIdleId;
                }
                saveMeType = "score";
                logImpressionEvent("score");
            } else if (selectedOption == closeOption) {
                if (useSaveMeFlow) {
                    skeletonAnimation.setAnimationInternal(closeId, 1);
                } else {
                    skeletonAnimation.setAnimationInternal(coinCloseId, 1);
                }
                return;
            }
            // Reached for every option except close. The enter animation's completion later
            // switches to nextIdleAnimId.
            skeletonAnimation.setAnimationInternal(nextEnterAnimId, 1);
            optionIndex++;
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
    }

    @Override
    public void onActivate() {
        // A pending close opens the continue screen and skips this call's updates.
        if (closeRequested) {
            GameplayView.getContinueScreen().open();
            closeRequested = false;
            return;
        }
        // Ability panels update, then the skeleton, then the button group is cleared, the same
        // update-then-clear order that onUnload uses.
        for (int i2 = 0; i2 < abilityButtons.size(); i2++) {
            ((AbilityPanel) abilityButtons.get(i2)).update();
        }
        skeletonAnimation.update();
        skeletonRenderer.clear();
    }

    /**
     * Option values to show in order, rebuilt by every onUnload and read by back presses.
     */
    public ObjectList optionList;

    /**
     * Bones ability1 to ability12, filled only when ability config exists.
     */
    public ObjectList abilityBones;

    /**
     * One AbilityPanel per config entry, at most 12, each rendered and updated with the screen.
     */
    public ObjectList abilityButtons;

    /**
     * Position in optionList of the option the next back press shows; reset to 0 for each showing.
     */
    public int optionIndex;

    /**
     * Option values 1 to 5, set in the constructor and stored in optionList.
     */
    public int abilityOption;

    public int xpFullOption;

    public int xpHalfOption;

    public int scoreOption;

    public int closeOption;

    /**
     * Spine data loaded from Images/GUI/SaveMe/experiment with 0.5f and released in dispose.
     */
    public SpineAnimationData atlas;

    public SpineSkeletonWrapper skeletonAnimation;

    public ButtonGroup skeletonRenderer;

    /**
     * Text anchors: countBone and scoreBone for the score offer, xpBone for XP offers and close,
     * and count1Bone for the HUD counter.
     */
    public Bone countBone;

    public Bone scoreBone;

    public Bone xpBone;

    public Bone count1Bone;
}
