/*
 * Runs the upgrade-choice overlay shown over a level-clear or game-over screen, driven by a Spine
 * skeleton whose events and completed animations move it between states. closeScreen starts the
 * opening animation and the side confetti. Skeleton events then fill the three ability slots from
 * SessionHooks, and when the opening completes, full-screen confetti rains until screenTimer
 * ticks. Tapping an ability box plays its click animation, whose completion records the choice and
 * shows its description; tapping resume plays nextClick, whose completion hands control to the
 * parent screen. The owner calls updateScreen, drawScreen and onTouch.
 */
package app.effects;

import util.GameUtils;

import collision.ButtonGroup;

import app.entity.SpineAnimationData;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.collections.HashMapWrapper;
import app.valsavia.Analytics;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.TextBlock;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

import screens.GameOverScreen;

import debug.Logger2;
import util.SkeletonListener;

public class LevelClearScreen implements SkeletonListener {
    /**
     * Animation ids come from these names through getStringId and are compared against the
     * skeleton's currentAnimId and its completion callbacks.
     */
    public static final int closeIdleAnim = GameUtils.getStringId("closeIdle");
    public static final int openAnim = GameUtils.getStringId("open");
    public static final int openIdleAnim = GameUtils.getStringId("openIdle");
    public static final int selected1Anim = GameUtils.getStringId("selected1");
    public static final int selected2Anim = GameUtils.getStringId("selected2");
    public static final int selected3Anim = GameUtils.getStringId("selected3");
    public static final int ability1ClickAnim = GameUtils.getStringId("abilty1_click");
    public static final int ability2ClickAnim = GameUtils.getStringId("abilty2_click");
    public static final int ability3ClickAnim = GameUtils.getStringId("abilty3_click");
    public static final int backClickAnim = GameUtils.getStringId("backClick");
    public static final int nextClickAnim = GameUtils.getStringId("nextClick");
    public GameScreen parentScreen;
    /**
     * Measures how long the full-screen confetti rains after the opening completes; updateScreen
     * stops the rain when this ticks.
     */
    public FrameTimer screenTimer = new FrameTimer(5.0f);
    public SpineSkeletonWrapper skeleton;
    public ButtonGroup hitTester;
    public Bone info1Bone;
    public Bone info2Bone;
    public Bone info3Bone;
    public Bone descriptionBone;
    public TextBlock name1Label;
    public TextBlock name2Label;
    public TextBlock name3Label;
    public AbilityUpgrade abilityInfo1, abilityInfo2, abilityInfo3;
    public TextBlock selectedLabel;
    /**
     * Set by skeleton event 14 and never cleared here; it gates both the ability names and taps on
     * the ability boxes.
     */
    public boolean upgradesRevealed;
    /**
     * Alpha of the black backdrop; it stays 0 until skeleton event 19 sets it to 255.
     */
    public int overlayAlpha = 0;
    /**
     * The upgrade picked by the last completed ability click; the nextClick completion reads its
     * key.
     */
    public AbilityUpgrade selectedInfo;
    public Slot nextLevelSlot;
    public Attachment nextLevelAttachment;
    public Attachment restartAttachment;
    public SpriteVFX confettiLeft;
    public SpriteVFX confettiRight;
    /**
     * Set by closeScreen and never cleared here; once it is true, onTouch reports every touch as
     * handled.
     */
    public boolean closing;

    public LevelClearScreen(GameScreen screen) {
        parentScreen = screen;
        SpineAnimationData data = new SpineAnimationData("Images/GUI/LevelClearScreen/abilities", 0.4f);
        skeleton = new SpineSkeletonWrapper(this, data);
        // Loops closeIdle until closeScreen switches to the opening animation.
        skeleton.setAnimationLooped(closeIdleAnim, true);
        hitTester = new ButtonGroup(skeleton.skeleton);

        // Centres the skeleton on half of screenWidth and screenHeight, the same extents the
        // overlay in drawScreen is based on.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);

        // Bones are looked up once by name; each frame, drawScreen places labels at their world
        // coordinates and lays them out with their x scale.
        info1Bone = skeleton.skeleton.findBone("abilty1Info");
        info2Bone = skeleton.skeleton.findBone("abilty2Info");
        info3Bone = skeleton.skeleton.findBone("abilty3Info");
        descriptionBone = skeleton.skeleton.findBone("description");

        name1Label = new TextBlock(GameController.blackWhiteSmallFont, 180, "", 1, 1, 0.78f, 0);
        name2Label = new TextBlock(GameController.blackWhiteSmallFont, 180, "", 1, 1, 0.78f, 0);
        name3Label = new TextBlock(GameController.blackWhiteSmallFont, 180, "", 1, 1, 0.78f, 0);

        nextLevelSlot = skeleton.skeleton.findSlot("nextLevel");
        // Both attachments belong to the nextLevel slot, and updateScreen swaps between them
        // according to the parent screen type.
        nextLevelAttachment = skeleton.skeleton.getAttachment("nextLevel", "nextLevel");
        restartAttachment = skeleton.skeleton.getAttachment("nextLevel", "restart");
    }

    public static void sendUpgradeAnalytics(String upgradeKey, String screenName) {
        // Runs on a new thread so the logging does not hold up the caller; any exception is
        // swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMapWrapper props = new HashMapWrapper();
                    props.put("currency", "" + CurrencyWallet.getBalance(1));
                    props.put("level", "" + LevelManager.getCurrentLevel().getMapName());
                    props.put("unlockedLevel", LevelManager.getUnlockedLevel() + 1);
                    props.put("playerXPLevel", GameProgress.currentRank);
                    props.put("selectedUpgrade", upgradeKey);
                    props.put("ScreenName", screenName);
                    Analytics.logEvent("upgradeSelected", props, false);

                    if (!GameController.adsOnTransition) {
                        Logger2.showMessage("Analytics Fired upgradeSelected", 5000);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public final boolean isResultShowing() {
        int anim = skeleton.currentAnimId;
        // True from the moment an ability is chosen until navigation completes: the three selected
        // loops plus the next and back click animations.
        return anim == selected1Anim || anim == selected2Anim || anim == selected3Anim
                || anim == nextClickAnim || anim == backClickAnim;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float time, String name) {
        if (eventId == 19) {
            overlayAlpha = 255;
        }

        // Event 13 fills the slots with getPendingUpgrade results only until the reveal; event 14
        // replaces them with getNextUpgrade results and sets upgradesRevealed, so neither branch
        // runs after the first event 14.
        if (eventId == 13 && !upgradesRevealed) {
            abilityInfo1 = SessionHooks.getPendingUpgrade();
            abilityInfo2 = SessionHooks.getPendingUpgrade();
            abilityInfo3 = SessionHooks.getPendingUpgrade();
        } else if (eventId == 14 && !upgradesRevealed) {
            upgradesRevealed = true;
            abilityInfo1 = SessionHooks.getNextUpgrade();
            abilityInfo2 = SessionHooks.getNextUpgrade();
            abilityInfo3 = SessionHooks.getNextUpgrade();

            // The tutorial pointer goes to one box only while no free gift is pending; a pick of 1
            // or 2 targets that box, and any other value targets the third.
            if (!TutorialManager.getInstance().isFreeGiftPending()) {
                int randomPick = GameUtils.randomIntBetween(1, 4);
                if (randomPick == 1) {
                    TutorialManager.getInstance().setBoneTarget(info1Bone, TutorialManager.tutorialUpId);
                } else if (randomPick == 2) {
                    TutorialManager.getInstance().setBoneTarget(info2Bone, TutorialManager.tutorialUpId);
                } else {
                    TutorialManager.getInstance().setBoneTarget(info3Bone, TutorialManager.tutorialUpId);
                }
            }
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int completedAnim) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int completedAnim) {
        if (completedAnim == openAnim) {
            if (!ConfettiEffect.isDestroyed()) {
                // The timer and the rain start together, so updateScreen can end the rain when
                // screenTimer ticks.
                screenTimer.restart();
                ConfettiEffect.getInstance().setActive(true);
            }
            skeleton.setAnimationLooped(openIdleAnim, true);
        } else if (completedAnim == nextClickAnim) {
            // selectedInfo is already set here, because nextClick can only start while a selected
            // loop is showing, and that loop follows an ability click completion.
            GameScreen screen = parentScreen;
            if (screen instanceof screens.LevelClearScreen) {
                SessionHooks.onLevelWon();
                SessionHooks.logEvent(selectedInfo.upgradeKey);
                sendUpgradeAnalytics(selectedInfo.upgradeKey, "ScreenLevelClear");
                ((screens.LevelClearScreen) parentScreen).onContinue();
            } else if (screen instanceof GameOverScreen) {
                SessionHooks.refreshState();
                SessionHooks.logEvent(selectedInfo.upgradeKey);
                sendUpgradeAnalytics(selectedInfo.upgradeKey, "ScreenGameOver");
                ((GameOverScreen) parentScreen).onNextLevel();
            }
        } else if (completedAnim == ability1ClickAnim) {
            // Choosing an ability stops the rain; then the matching selected loop and a 500-wide
            // description label replace the idle state.
            if (!ConfettiEffect.isDestroyed())
                ConfettiEffect.getInstance().setActive(false);

            selectedInfo = abilityInfo1;
            skeleton.setAnimationLooped(selected1Anim, true);
            selectedLabel = new TextBlock(GameController.levelClearFont, 500, "" + abilityInfo1.description, 1, 1, 1.0F, 5);
        } else if (completedAnim == ability2ClickAnim) {
            if (!ConfettiEffect.isDestroyed())
                ConfettiEffect.getInstance().setActive(false);

            selectedInfo = abilityInfo2;
            skeleton.setAnimationLooped(selected2Anim, true);
            selectedLabel = new TextBlock(GameController.levelClearFont, 500, "" + abilityInfo2.description, 1, 1, 1.0F, 5);
        } else if (completedAnim == ability3ClickAnim) {
            if (!ConfettiEffect.isDestroyed())
                ConfettiEffect.getInstance().setActive(false);

            selectedInfo = abilityInfo3;
            skeleton.setAnimationLooped(selected3Anim, true);
            selectedLabel = new TextBlock(GameController.levelClearFont, 500, "" + abilityInfo3.description, 1, 1, 1.0F, 5);
        } else if (completedAnim == backClickAnim) {
            // Returns to the choice loop; selectedInfo is kept, but isResultShowing turns false,
            // which hides the description.
            skeleton.setAnimationLooped(openIdleAnim, true);
        }
    }

    public void closeScreen() {
        // Starts the side confetti and the checkpoint hooks before the open animation, which plays
        // once; its completion continues the flow in animationStateCompleteOfSkeleton.
        createConfetti();
        CheckPoint.onUpgradeScreenOpening();
        CheckPoint.onUpgradeScreenOpened();

        skeleton.setAnimationLooped(openAnim, false);
        SessionHooks.onSessionEnd();
        closing = true;
    }

    public void drawScreen(PolygonSpriteBatch batch) {
        // The backdrop overshoots each edge by 20%: with screenWidth 800 it spans x from -160 to
        // 960.
        Bitmap.drawPixelRect(batch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f,
                GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f,
                0, 0, 0, overlayAlpha);

        // Draw order is backdrop, full-screen confetti, skeleton, then labels and tutorial on top.
        if (!ConfettiEffect.isDestroyed())
            ConfettiEffect.getInstance().draw(batch);

        SpineSkeletonWrapper.renderWithDefaults(batch, skeleton.skeleton);

        if (abilityInfo1 != null) {
            if (isResultShowing()) {
                // selectedLabel is non-null here, because every result state follows an ability
                // click completion, and that completion builds the label.
                selectedLabel.relayout(descriptionBone.getScaleX());
                selectedLabel.render(batch, descriptionBone.getWorldX(), descriptionBone.getWorldY(), 1.0f, 255, 255, 0, 255);
            }

            if (upgradesRevealed) {
                name1Label.setText(abilityInfo1.displayName.toUpperCase());
                name1Label.relayout(info1Bone.getScaleX());
                // Names are offset by 8 in x and 2 in y from each info bone and laid out with the
                // bone's x scale.
                name1Label.render(batch, 8.0f + info1Bone.getWorldX(), 2.0F + info1Bone.getWorldY(), 0.78f, 255, 255, 255, 255);

                name2Label.setText(abilityInfo2.displayName.toUpperCase());
                name2Label.relayout(info2Bone.getScaleX());
                name2Label.render(batch, 8.0f + info2Bone.getWorldX(), 2.0F + info2Bone.getWorldY(), 0.78f, 255, 255, 255, 255);

                name3Label.setText(abilityInfo3.displayName.toUpperCase());
                name3Label.relayout(info3Bone.getScaleX());
                name3Label.render(batch, 8.0f + info3Bone.getWorldX(), 2.0F + info3Bone.getWorldY(), 0.78f, 255, 255, 255, 255);
            }

            if (TutorialManager.getInstance().hasTarget())
                TutorialManager.getInstance().render(batch);
        }

        // Only the left sprite's shouldRemove decides whether both side sprites are still painted.
        if (confettiLeft != null && confettiRight != null && !confettiLeft.shouldRemove()) {
            confettiLeft.paint(batch, Vector22.origin);
            confettiRight.paint(batch, Vector22.origin);
        }
    }

    public void createConfetti() {
        SoundManager.playEffect(224, false);
        // Each call plays sound 224 once, and both side sprites share one sprite id and are
        // parented to AboveGuiLayer.
        int spriteId = GameUtils.getStringId(GeometryUtils.normalizePath("Images/Sprites/sideConfetti/1"));
        float centerX = GameManager.screenWidth / 2.0f;
        float centerY = GameManager.screenHeight * 0.4f;
        GameEntity layer = AboveGuiLayer.getInstance();

        // The double minus adds. With screenWidth 800 and screenHeight 1000, the left sprite sits
        // at x 595 and the right at x 205, both at y 760.
        confettiLeft = SpriteVFX.createVFX(spriteId, centerX - -195.0F, centerY - -360.0F, false, 1, 0.0F, 1.5f, true, layer);
        confettiRight = SpriteVFX.createVFX(spriteId, centerX + -195.0F, centerY - -360.0F, false, 1, 0.0F, 1.5f, false, AboveGuiLayer.getInstance());
    }

    public boolean onTouch(float x, float y) {
        String buttonId = hitTester.getTouchedBoxName(x, y);

        // Ability boxes stay live while a result is showing, so tapping another box switches the
        // choice. Each tap also marks the free gift pending, which stops later reveals from
        // placing the tutorial pointer.
        if (upgradesRevealed) {
            if (buttonId.equals("abilty1_box")) {
                skeleton.setAnimationLooped(ability1ClickAnim, false);
                TutorialManager.getInstance().markFreeGiftPending();
            } else if (buttonId.equals("abilty2_box")) {
                skeleton.setAnimationLooped(ability2ClickAnim, false);
                TutorialManager.getInstance().markFreeGiftPending();
            } else if (buttonId.equals("abilty3_box")) {
                skeleton.setAnimationLooped(ability3ClickAnim, false);
                TutorialManager.getInstance().markFreeGiftPending();
            }
        }

        // Resume and back respond only once a choice is showing.
        if (isResultShowing()) {
            if (buttonId.equals("resume_box"))
                skeleton.setAnimationLooped(nextClickAnim, false);
            else if (buttonId.equals("back_box"))
                skeleton.setAnimationLooped(backClickAnim, false);
        }

        // Evaluated after any animation change above, so a tap that starts a click animation from
        // the idle loop counts as handled only through closing.
        return isResultShowing() || closing;
    }

    public void updateScreen() {
        if (TutorialManager.getInstance().hasTarget())
            TutorialManager.getInstance().updatePointerPosition();

        // Stopping the timer makes this fire once per rain.
        if (!ConfettiEffect.isDestroyed() && screenTimer.tick()) {
            ConfettiEffect.getInstance().setActive(false);
            screenTimer.stop();
        }

        if (abilityInfo1 != null) {
            // Attachment names are "abilities/" plus the upgrade key, reapplied every frame so a
            // change to a slot shows at once.
            skeleton.skeleton.setAttachment("abilty1", "abilities/" + abilityInfo1.upgradeKey);
            skeleton.skeleton.setAttachment("abilty2", "abilities/" + abilityInfo2.upgradeKey);
            skeleton.skeleton.setAttachment("abilty3", "abilities/" + abilityInfo3.upgradeKey);
        }

        // The nextLevel slot shows the next-level art over a level-clear screen, the restart art
        // over game over, and nothing while no result is showing.
        if (isResultShowing()) {
            GameScreen screen = parentScreen;
            if (screen instanceof screens.LevelClearScreen)
                nextLevelSlot.setAttachment(nextLevelAttachment);
            else if (screen instanceof GameOverScreen)
                nextLevelSlot.setAttachment(restartAttachment);
        } else {
            nextLevelSlot.setAttachment(null);
        }

        if (confettiLeft != null && confettiRight != null) {
            confettiLeft.update();
            confettiRight.update();
        }

        skeleton.update();
        hitTester.update();
    }
}
