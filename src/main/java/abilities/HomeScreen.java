/*
 * Runs the main menu screen: a Carousel of three pages (skin select, level select, leaderboard), a
 * Spine tab bar whose looping animation follows the selected tab, three ability slots, a
 * change/remove popup for a filled slot, and an info popup. The constructor hands all heavy setup
 * to a loading overlay, and until activeOverlay is cleared, updates, rendering and most input go
 * only to that overlay. The static currentTab is the shared state: key, tap and popup handlers
 * write it, and updateLogic pushes it each frame to the tab animation and the carousel. Frame
 * timers block input while they run. The name timer also triggers a text prompt whose reply comes
 * back through onGameEvent with id 111.
 */
package abilities;

import app.effects.AbilityUpgrade;
import app.effects.LevelScores;
import app.effects.TutorialManager;

import util.GameUtils;
import app.collections.ObjectList;
import util.SkeletonListener;

import app.valsavia.Analytics;
import app.entity.SpineAnimationData;
import app.gameplay.CurrencyWallet;
import collision.ButtonGroup;
import app.credits.LevelSelectView;
import app.collections.HashMapWrapper;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeletonWrapper;

import debug.Logger2;

import screens.LoadingScreen;

public class HomeScreen extends GameView implements SkeletonListener {
    /**
     * When true, onPointerPressed skips the tab-box hit test and only the awaiting-home-tap branch
     * can change tabs.
     */
    public static boolean inputLocked;
    /**
     * While non-null, updateLogic only calls its activate(), renderUI draws only it, and key,
     * drag, press and release input is ignored by the tab bar.
     */
    public static GameScreen activeOverlay;
    /**
     * Index of the slot that the next handleUpgradeSlot call will overwrite, set when the popup's
     * change animation completes; -1 means none. The Java default is 0, so -1 holds only after
     * resetStatics or after a pending replacement is done.
     */
    public static int pendingSlot;
    /**
     * Animation ids of the three tab-bar animations, derived from their names; tabForOffset maps a
     * tab index to one of these.
     */
    public static int homeTab = GameUtils.idOf("home");
    public static int abilitiesTab = GameUtils.idOf("abilities");
    public static int leaderboardTab = GameUtils.idOf("leaderboard");
    /**
     * Selected tab index: 0 abilities, 1 home, 2 leaderboard, the same numbering used by
     * tabIdForName, tabForOffset and the carousel page order built in the constructor.
     */
    public static int currentTab = 1;
    public Bone bottomBone;
    public Bone topBone;
    public SpineSkeletonWrapper coinsSkeleton;
    public Bone leftBone;
    public Bone rightBone;
    public Bone centerBone;
    public boolean exitRequested;
    /**
     * Rest Y values of the top and bottom bones, captured once after setup so updateLogic can
     * offset from them each frame without the offset piling up.
     */
    public float topBoneY;
    public float bottomBoneY;
    public ButtonGroup tabbedViewSprite;
    public SpineSkeletonWrapper tabbedViewSkeleton;
    public Carousel tabController;
    public Bitmap barImage;
    public Bone barBone;
    public Bone coinsBone;
    public Bone infoButtonBone;
    /**
     * Half-second timer restarted on each key tab step; while it runs, drags and releases are
     * ignored.
     */
    public FrameTimer tabCooldown;
    /**
     * Ten-frame timer started in the constructor, so pointer and key input is ignored for the
     * first frames of the screen.
     */
    public FrameTimer upgradeCooldown;
    public Bitmap fillImage;
    public Bitmap xpImage;
    /**
     * Once a home tap has answered the tutorial, this stays true. After that, presses no longer
     * open the slot popup or react to ability boxes, and nothing in this class sets it back to
     * false.
     */
    public boolean upgradeSlotPressed;
    public AbilityPanel[] upgradeSlots;
    /**
     * Counter that picks the slot to overwrite when all three are filled; it is taken modulo the
     * slot count.
     */
    public int cycleIndex;
    public Bone ability1Bone;
    public Bone ability2Bone;
    public Bone ability3Bone;
    public Bitmap plusImage;
    public InfoPopup infoPopup;
    public Button touchStateView;
    /**
     * Set by showHomeNotification; cleared when the home box is tapped while normal tab switching
     * is blocked.
     */
    public boolean awaitingHomeTap;
    public UpgradePopup upgradePopup;
    /**
     * Ten-frame timer despite its name. When it expires, updateLogic asks the platform for a user
     * name, and a rejected name restarts it.
     */
    public FrameTimer nameInputPanel;

    public HomeScreen() {
        priority = 531;
        tabCooldown = new FrameTimer(0.5f);
        GameAssets.loadNotificationSkeleton();
        // Starts on the leaderboard tab when custom text is already set, otherwise on home;
        // LeaderboardScreen.firstOpen records which case applied.
        if (LoadingScreen.isCustomTextSet()) {
            LeaderboardScreen.firstOpen = false;
            currentTab = 2;
        } else {
            LeaderboardScreen.firstOpen = true;
            currentTab = 1;
        }

        // Restarted right away so the input guards see it running during the first ten frames.
        upgradeCooldown = new FrameTimer(FrameTimer.intFramesToSeconds(10));
        cycleIndex = 0;
        GameUtils.init();
        upgradeCooldown.restart();
        // Everything in this Runnable is created only when the loading overlay runs it. Until then
        // tabController, skeletons, bones, slots and popups are null, which is why handlers test
        // activeOverlay before touching them.
        activeOverlay = new abilities.LoadingScreen(new Runnable() {
            @Override
            public void run() {
                Bitmap.loadAtlasPath("Images/GUI/TabbedView/packed/package");
                InfoPopup.create();
                upgradePopup = new UpgradePopup();

                coinsSkeleton = new SpineSkeletonWrapper(HomeScreen.this, GameAssets.notificationSkeleton);
                coinsSkeleton.setAnimationInternal(GameUtils.idOf("idle"), -1);

                SpineAnimationData spineAnimationData = new SpineAnimationData("Images/GUI/TabbedView" , 0.7f);
                tabbedViewSkeleton = new SpineSkeletonWrapper(HomeScreen.this, spineAnimationData);
                // Centres the tab bar skeleton on the screen before its bones are read.
                tabbedViewSkeleton.skeleton.setPosition((float) GameManager.screenWidth / 2.0f, (float) GameManager.screenHeight / 2.0f);

                tabbedViewSkeleton.update();

                tabbedViewSprite = new ButtonGroup(tabbedViewSkeleton.skeleton);

                // Sets a 0.6 s mix for all six ordered pairs of tab animations, so switching from
                // any tab to any other crossfades.
                tabbedViewSkeleton.mixAnimations(getHomeTab(), getLeaderboardTab(), 0.6f);
                tabbedViewSkeleton.mixAnimations(getHomeTab(), getAbilitiesTab(), 0.6f);
                tabbedViewSkeleton.mixAnimations(getAbilitiesTab(), getHomeTab(), 0.6f);
                tabbedViewSkeleton.mixAnimations(getAbilitiesTab(), getLeaderboardTab(), 0.6f);
                tabbedViewSkeleton.mixAnimations(getLeaderboardTab(), getHomeTab(), 0.6f);
                tabbedViewSkeleton.mixAnimations(getLeaderboardTab(), getAbilitiesTab(), 0.6f);

                tabbedViewSkeleton.setAnimationLooped(tabForOffset(currentTab), true);

                // Advances the skeleton five times after setting the starting animation, so the
                // bone values read just below come from the posed skeleton.
                for (int i = 0; i < 5; i++) {
                    tabbedViewSkeleton.update();
                }

                topBone = tabbedViewSkeleton.skeleton.findBone("top");
                bottomBone = tabbedViewSkeleton.skeleton.findBone("bottom");
                barBone = tabbedViewSkeleton.skeleton.findBone("bar");
                coinsBone = tabbedViewSkeleton.skeleton.findBone("coins");


                // The three notification bones keep these field names: leftBone is home, rightBone
                // is abilities and centerBone is leaderboard; drawSlotIcons relies on this
                // pairing.
                leftBone = tabbedViewSkeleton.skeleton.findBone("home_notification");
                rightBone = tabbedViewSkeleton.skeleton.findBone("abilities_notification");
                centerBone = tabbedViewSkeleton.skeleton.findBone("leaderboard_notification");
                infoButtonBone = tabbedViewSkeleton.skeleton.findBone("infoButton");

                ability1Bone = tabbedViewSkeleton.skeleton.findBone("ability1");
                ability2Bone = tabbedViewSkeleton.skeleton.findBone("ability2");
                ability3Bone = tabbedViewSkeleton.skeleton.findBone("ability3");

                topBoneY = topBone.getY();
                bottomBoneY = bottomBone.getY();
                ObjectList pages = new ObjectList();

                LevelSelectView levelSelectView = new LevelSelectView();
                LeaderboardScreen leaderboardScreen = new LeaderboardScreen(HomeScreen.this);

                // Insertion order fixes the page index: 0 SkinSelectScreen, 1 LevelSelectView, 2
                // LeaderboardScreen. setupTabController and drawSlotIcons index pages by these
                // numbers.
                pages.add(new SkinSelectScreen(HomeScreen.this));
                pages.add(levelSelectView);
                pages.add(leaderboardScreen);
                setupTabController(pages);

                barImage = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
                fillImage = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
                xpImage = new Bitmap("Images/GUI/TabbedView/packed/xp.png");
                plusImage = new Bitmap("Images/GUI/TabbedView/packed/plus.png");

                nameInputPanel = new FrameTimer(FrameTimer.intFramesToSeconds(10));
                nameInputPanel.restart();

                // Builds one AbilityPanel per ability bone. handleUpgradeSlot reads every entry,
                // so all three must be filled.
                upgradeSlots = new AbilityPanel[3];
                for (int i = 0; i < upgradeSlots.length; i++) {
                    if (i == 0) {
                        upgradeSlots[i] = new AbilityPanel(HomeScreen.this, ability1Bone);
                    } else if (i == 1) {
                        upgradeSlots[i] = new AbilityPanel(HomeScreen.this, ability2Bone);
                    } else if (i == 2) {
                        upgradeSlots[i] = new AbilityPanel(HomeScreen.this, ability3Bone);
                    }
                }

                // Created at 0,0; renderUI moves it onto infoButtonBone every frame before drawing
                // it.
                touchStateView = Button.create(0, 0, 0,
                        new Bitmap[]{new Bitmap("Images/GUI/TabbedView/packed/infoButton"),
                                new Bitmap("Images/GUI/TabbedView/packed/infoButton_pressed")});
            }
        }, this);
        // Resumes the loading overlay so it can run the setup above.
        activeOverlay.onResume();
    }

    /**
     * Null gives false. Because the pattern uses *, an empty string gives true. For example,
     * "abc12" passes and "ab c" or "bob_1" fail.
     */
    public static boolean isAlphanumeric(String str) {
        return str != null && str.matches("^[a-zA-Z0-9]*$");
    }

    /**
     * Returns -1 until the carousel exists, which happens only inside the loading Runnable.
     */
    public int getSelectedTabIndex() {
        if (tabController != null) {
            return tabController.currentState();
        }
        return -1;
    }

    @Override
    public void onKeyDown(int keyCode, int modifier) {
        // Keys are ignored while the tutorial is gone or pointing at a target, while any overlay
        // or popup is shown, and while a cooldown runs.
        if (TutorialManager.isDestroyed()) return;
        if (TutorialManager.getInstance().hasTarget()) return;

        if (activeOverlay != null) {
            return;
        }
        if (infoPopup != null) {
            return;
        }

        if (tabController.isCurrentReady()) {
            return;
        }

        if ((upgradeCooldown != null && upgradeCooldown.isRunning()) || nameInputPanel.isRunning()) {
            return;
        }

        if (tabController == null || !tabController.canAdvance()) {
            return;
        }

        // 119 steps to the previous tab, 118 to the next one
        if (keyCode == 119) {
            tabCooldown.restart();
            // Clamped to 0..2, so 118 on tab 2 leaves it at 2, though the cooldown still restarts.
            // The new value reaches the animation and carousel on the next updateLogic.
            if (currentTab > 0) {
                currentTab--;
            }
        } else if (keyCode == 118) {
            tabCooldown.restart();
            if (currentTab < 2) {
                currentTab++;
            }
        }
    }

    @Override
    public void onKeyReleased(int keyCode, int value) {

    }

    @Override
    public void onKeyPressed(int keyCode, int value) {
    }

    public static void lockInput() {
        inputLocked = true;
    }

    /**
     * Pauses the overlay being replaced. Passing null returns the screen to normal updates and
     * input.
     */
    public static void setActiveOverlay(GameScreen overlay) {
        if (activeOverlay != null) activeOverlay.onPause();
        activeOverlay = overlay;
    }

    public static void unlockInput() {
        inputLocked = false;
    }

    @Override
    public void loadResources() {
        // When an overlay is shown or the current page reports ready, asks the carousel to finish
        // the current page.
        if (activeOverlay != null || tabController.isCurrentReady()) {
            if (tabController != null) {
                tabController.finishCurrent();
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch canvas, float elapsedTime) {
        if (tabController != null) {
            tabController.renderCurrent(canvas);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * Centres text on the bone's world position using the scaled width and line height. For
     * example, width 100, scale 0.5 and bone x 300 start the text at x 275.
     */
    public final void drawTextAtBone(PolygonSpriteBatch batch, String txt, Bone bone, BitmapFont font, float scale, int r, int g, int b) {
        float txtX = bone.getWorldX() - ((font.getTextWidth(txt) / 2.0F) * scale);
        float txtY = bone.getWorldY() - ((font.getLineHeight() / 2.0F) * scale);
        font.drawText(txt, batch, txtX, txtY, r, g, b, 255, scale);
    }

    /**
     * Same centring around an arbitrary point. Width 80 at scale 1 around x 200 starts at x 160.
     */
    public final void drawTextCentered(PolygonSpriteBatch batch, String txt, float x, float y, BitmapFont f, float scale, int r, int g, int b) {
        float txtX = x - ((f.getTextWidth(txt) * scale) / 2);
        float txtY = y - ((f.getLineHeight() * scale) / 2);
        f.drawText(txt, batch, txtX, txtY, r, g, b, 255, scale);
    }

    @Override
    public void renderUI(PolygonSpriteBatch canvas) {
        // Draw order from back to front: page background, tab bar, XP bar and coins, page
        // foreground, info button, notification marks, slots with plus markers, tutorial, info
        // popup, and the upgrade popup last.
        if (activeOverlay != null) {
            activeOverlay.renderFront(canvas);
            return;
        }
        if (tabController != null) {
            tabController.renderBack(canvas);
        }

        SpineSkeletonWrapper.renderWithDefaults(canvas, tabbedViewSkeleton.skeleton);

        drawBars(canvas);

        if (tabController != null) {
            tabController.renderFront(canvas);
        }

        touchStateView.setPosition(infoButtonBone.getWorldX(), infoButtonBone.getWorldY());
        touchStateView.render(canvas);

        drawSlotIcons(canvas);
        for (int i = 0; i < upgradeSlots.length; i++) {
            AbilityPanel upgradeSlot = upgradeSlots[i];
            if (upgradeSlot == null) continue;
            upgradeSlot.render(canvas);
            // An empty slot gets a plus marker offset 10,7 from its bone.
            if (upgradeSlot.upgrade == null) {
                if (i == 0) {
                    Bitmap.drawBitmap(canvas, plusImage, ability1Bone.getWorldX() + 10, ability1Bone.getWorldY() + 7);
                } else if (i == 1) {
                    Bitmap.drawBitmap(canvas, plusImage, ability2Bone.getWorldX() + 10, ability2Bone.getWorldY() + 7);
                } else {
                    Bitmap.drawBitmap(canvas, plusImage, ability3Bone.getWorldX() + 10, ability3Bone.getWorldY() + 7);
                }
            }
        }

        TutorialManager.getInstance().render(canvas);
        if (infoPopup != null) {
            infoPopup.render(canvas);
        }

        upgradePopup.render(canvas);
    }

    /**
     * Fills a slot with the chosen upgrade. With no pending slot, the first empty slot wins; if
     * all are full, the slot at cycleIndex % 3 is replaced and its old upgrade deselected.
     * Example: slots A,B,empty with cycleIndex 0 puts the upgrade in slot 2 and cycleIndex becomes
     * 3. The next call with all slots full replaces slot 0 (3 % 3), deselects A, and cycleIndex
     * becomes 4.
     */
    public void handleUpgradeSlot(AbilityUpgrade upgrade) {
        if (pendingSlot == -1) {

            AbilityPanel slot = upgradeSlots[cycleIndex % upgradeSlots.length];

            int availableSlot = -1;
            for (int i = 0; i < upgradeSlots.length; i++) {
                if (upgradeSlots[i].upgrade == null) {
                    availableSlot = i;
                    break;
                }
            }
            if (availableSlot != -1) {
                cycleIndex = availableSlot;
            } else if (slot.upgrade != null) {
                slot.upgrade.deselect();
            }
            AbilityPanel targetSlot = upgradeSlots[cycleIndex % upgradeSlots.length];

            targetSlot.setUpgrade(upgrade);
            upgrade.select();

            cycleIndex++;
        } else {
            // The pending branch replaces exactly the slot chosen through the popup's change
            // button, then clears pendingSlot so later calls go back to filling or rotating.
            AbilityUpgrade prev = upgradeSlots[pendingSlot].upgrade;
            if (prev != null) prev.deselect();

            upgradeSlots[pendingSlot].setUpgrade(upgrade);
            upgrade.select();
            pendingSlot = -1;
        }
    }

    /**
     * Returns "NA" for an empty slot; the analytics event uses this for each of the three slots.
     */
    public final String slotUpgradeName(int i) {
        AbilityUpgrade upgrade = upgradeSlots[i].upgrade;
        return upgrade != null ? upgrade.upgradeKey : "NA";
    }

    @Override
    public void unloadResources() {
    }

    // Tab index to the animation id of that tab.
    public final int tabForOffset(int offset) {
        // Any index outside 0..2 falls back to the home animation.
        switch (offset) {
            case 0:
                return abilitiesTab;
            case 1:
                return homeTab;
            case 2:
                return leaderboardTab;
            default:
                return homeTab;
        }
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        if (TutorialManager.isDestroyed()) return;
        if (TutorialManager.getInstance().hasTarget()) return;

        if (activeOverlay != null) {
            return;
        }
        if (infoPopup != null) {
            return;
        }
        if (tabController.isCurrentReady()) {
            return;
        }
        if ((upgradeCooldown != null && upgradeCooldown.isRunning()) || nameInputPanel.isRunning()) {
            return;
        }
        if (tabCooldown != null && tabCooldown.isRunning()) {
            return;
        }

        if (tabController != null) {
            tabController.onPointerDragged(pointer, x, y);
        }
    }

    // Hit box name to tab index; the fallback when no tab box was hit.
    public final int tabIdForName(String tabName, int fallback) {
        // Returns the same indices used for currentTab; an empty or unknown box name keeps the
        // caller's fallback.
        switch (tabName) {
            case "abilitiesBox":
                return 0;
            case "homeBox":
                return 1;
            case "leaderboardBox":
                return 2;
            default:
                return fallback;
        }
    }

    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        // Presses are handled in stages. First the slot popup and ability boxes (only until
        // upgradeSlotPressed is set), then tab boxes, and finally anything left over goes to the
        // carousel.
        if (activeOverlay != null || infoPopup != null) {
            return;
        }

        if ((upgradeCooldown != null && upgradeCooldown.isRunning()) || nameInputPanel.isRunning()) {
            return;
        }
        if (!upgradeSlotPressed) {

            for (int i = 0; i < upgradeSlots.length; i++) {
                AbilityPanel slot = upgradeSlots[i];
                // A press on a filled slot opens its change/remove popup and ends handling; empty
                // slots fall through.
                if (slot != null && slot.isBoundingBoxHit(x, y) && slot.upgrade != null) {
                    upgradePopup.open(i, slot);
                    return;
                }
            }

            // With the popup visible, any other press goes to handleRelease, which hides the popup
            // unless a popup button was hit, and the press is used up.
            if (upgradePopup.isVisible()) {
                upgradePopup.handleRelease(x, y);
                return;
            }

            String tabName = tabbedViewSprite.hitTest(x, y);
            if (tabName.contains("ability") && !upgradeSlotPressed) {
                // Takes the number out of the box name, so "ability2Box" gives 2. It is logged for
                // analytics unless the tutorial points at a target, then the abilities tab is
                // selected.
                int slotNumber = Integer.parseInt(tabName.replace("ability", "").replace("Box", ""));
                if (!TutorialManager.getInstance().hasTarget()) {
                    showUpgradeSlotClick(slotNumber);
                }
                currentTab = 0;
                GameController.playArrowClickSound();
                return;
            }

        }

        // A hit on any named box consumes the press, whether or not it changed the tab. An empty
        // name means no box was hit, and the press continues to the carousel.
        if (!inputLocked && !tabController.isCurrentReady()) {
            String tabName = tabbedViewSprite.hitTest(x, y);
            int oldTab = currentTab;
            currentTab = tabIdForName(tabName, currentTab);

            if (currentTab != oldTab) {
                GameController.playArrowClickSound();
            }
            if (!tabName.equals("")) {
                return;
            }
        } else if (awaitingHomeTap) {
            String tabName = tabbedViewSprite.hitTest(x, y);
            if (tabName.equals("homeBox")) {
                awaitingHomeTap = false;
                upgradeSlotPressed = true;
                int oldTab = currentTab;
                currentTab = tabIdForName(tabName, currentTab);
                if (currentTab != oldTab) {
                    GameController.playArrowClickSound();
                }
            }
        }

        if (tabController != null) {
            tabController.onPointerPressed(pointer, x, y);
        }
    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {
        // While an overlay or the info popup is up, the only effect is that a release starts the
        // info popup's exit animation.
        if (activeOverlay == null && infoPopup == null) {
            if ((upgradeCooldown != null && upgradeCooldown.isRunning()) || nameInputPanel.isRunning()) {
                return;
            }
            if (tabCooldown.isRunning()) return;
            // The popup takes the release if it hit change or remove, which starts that button's
            // animation, or if the popup is visible at all.
            if (upgradePopup.handleTouch(x, y)) {
                return;
            }
            if (touchStateView.contains(x, y) && !TutorialManager.getInstance().hasTarget()) {
                infoPopup = InfoPopup.show(touchStateView.getX(), touchStateView.getY());
                return;
            }
            // While the current page is not done, releases on a tab-bar box are swallowed; all
            // other releases go to the carousel.
            if (!tabController.isCurrentDone() && !tabbedViewSprite.hitTest(x, y).equals("")) {
                return;
            } else {
                if (tabController != null) {
                    tabController.onPointerReleased(pointer, x, y);
                }
            }
        } else if (infoPopup != null) {
            infoPopup.hide();
        }

    }

    @Override
    public void animationEventOfSkeleton(int animID, float time, String eventName) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int interruptedAnimID) {
    }

    @Override
    public void onAfterLoad() {
    }

    @Override
    public void finish() {
        // Each page is finished in its own try, so one page throwing does not keep the rest from
        // finishing. Afterwards the list, static state, overlay, carousel and shared info popup
        // are cleared.
        for (int i = 0; i < tabController.items.size(); i++) {
            try {
                ((GameView) tabController.items.get(i)).finish();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        tabController.items.clear();
        SkinSelectScreen.resetStaticState();
        clearEntityList();
        if (tabController != null) {
            tabController.updateItems();
        }
        activeOverlay = null;
        tabController = null;
        InfoPopup.setCurrent(null);
    }

    public final void showUpgradeSlotClick(int slotNumber) {
        // The analytics call and log are wrapped so that a failure there only prints a trace and
        // never interrupts the tap.
        try {
            HashMapWrapper param = new HashMapWrapper();
            param.put("slotNumber", slotNumber);
            param.put("selectedUpgrade1", slotUpgradeName(0));
            param.put("selectedUpgrade2", slotUpgradeName(1));
            param.put("selectedUpgrade3", slotUpgradeName(2));
            param.put("currency", CurrencyWallet.getBalance(1) + "");
            Analytics.sendEvent("upgradeSlotClick", param, false);
            Logger2.log("upgradeSlotClick|" + slotNumber + "|" + slotUpgradeName(0) + "|" + slotUpgradeName(1) + "|" + slotUpgradeName(2) + "|" + CurrencyWallet.getBalance(1) + "|", 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateLogic() {
        // While an overlay exists, only it is driven. The rest runs in order: exit handling,
        // timers, tab animation and carousel, bones, popups and slots.
        if (activeOverlay != null) {
            activeOverlay.activate();
        } else {
            if (exitRequested) {
                // Set by onGameCommand. It detaches the current canvas, finishes it inside a state
                // transition, resets loading and skips the rest of the frame.
                try {
                    GameView bg = GameManager.currentCanvas;
                    GameManager.currentCanvas = null;
                    GameManager.currentView = GameManager.currentCanvas;
                    GameState.beginTransition();
                    if (bg != null) bg.finish();
                    GameState.endTransition(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GameUtils.resetLoading();
                return;
            }
            // tick() returns true when the timer expires. Unless LevelScores reports support, the
            // user is prompted for a name with request id 111, which onGameEvent handles.
            if (nameInputPanel.tick()) {
                nameInputPanel.stop();
                if (!LevelScores.isSupported()) {
                    GameGDX.instance.platform.requestTextInput(111, "Set Your User Name, Max 8 characters");
                }
            }
            if (upgradeCooldown != null && upgradeCooldown.tick()) {
                upgradeCooldown.stop();
            }
            if (tabCooldown.tick()) {
                tabCooldown.stop();
            }
            // The animation is switched only when its name differs from the selected tab's, so the
            // looping animation is not restarted every frame.
            if (!tabbedViewSkeleton.getCurrentAnimName().equals(GameUtils.nameOf(tabForOffset(currentTab)))) {
                tabbedViewSkeleton.setAnimationLooped(tabForOffset(currentTab), true);
            }
            if (tabController != null) {
                tabController.selectIndex(currentTab);
                tabController.easeToTargets();
            }
            tabbedViewSkeleton.update();
            // The hit-box group is reset after the skeleton update, once per frame.
            tabbedViewSprite.reset();

            // Offsets are applied to the saved rest values, so they do not grow each frame. With
            // rest 500 and xOffset 20, the top bone sits at 480 and the bottom at 520.
            topBone.setY(topBoneY - GameManager.xOffset);
            bottomBone.setY(bottomBoneY + GameManager.xOffset);
            coinsSkeleton.update();
            TutorialManager.getInstance().updatePointerPosition();
            if (infoPopup != null) {
                // Once the exit animation has marked the popup closed, the reference is dropped,
                // and renderUI and input stop treating it as open.
                if (InfoPopup.isClosed(infoPopup)) {
                    infoPopup = null;
                } else {
                    infoPopup.release();
                }
            }
            for (int i = 0; i < upgradeSlots.length; i++) {
                AbilityPanel slot = upgradeSlots[i];
                if (slot == null) continue;
                slot.update();
            }
            upgradePopup.layout();
        }
    }

    @Override
    public void onGameEvent(int eventType, String json) {
        // Event 111 is the name prompt's reply. Null is tested first so the later calls cannot
        // fail on it. A reply such as "bob_1" shows an alert and restarts the ten-frame timer, so
        // the prompt comes back.
        if (eventType == 111) {
            if (json == null || json.contains(" ") || !isAlphanumeric(json) || json.equals("")) {
                GameUtils.showAlert("Error", "Name cannot contain spaces or special characters");
                nameInputPanel.restart();
            } else {
                LevelScores.logEvent(json);
                try {
                    currentTab = 1;
                } catch (Exception ignored) {
                }
            }

        }
    }

    @Override
    public void onGameCommand(int command, int action, String[] data) {
        // Command 999 with action 0 only raises the flag; the teardown happens in the next
        // updateLogic.
        if (command == 999) {
            if (action == 0) {
                exitRequested = true;
            }
        }
    }

    /**
     * Restores the static tab state to its starting values, with home selected and no pending
     * slot.
     */
    public static void resetStatics() {
        inputLocked = false;
        activeOverlay = null;
        currentTab = 1;
        pendingSlot = -1;
        LeaderboardScreen.firstOpen = false;
    }

    public static int getAbilitiesTab() {
        return abilitiesTab;
    }

    public static int getHomeTab() {
        return homeTab;
    }

    public static int getLeaderboardTab() {
        return leaderboardTab;
    }

    public static int getCurrentTab() {
        return currentTab;
    }

    /**
     * Also called by UpgradePopup to jump to the abilities tab after the change button animates.
     */
    public static void setCurrentTab(int tab) {
        currentTab = tab;
    }

    /**
     * Page index to mark bone: 1 (home) uses leftBone, 0 (abilities) uses rightBone, 2
     * (leaderboard) uses centerBone. One shared skeleton is drawn at up to three bones in a frame,
     * so its setPosition() and updateWorldTransform() calls must come before each render.
     */
    public final void drawSlotIcons(PolygonSpriteBatch canvas) {
        // Each page's canSkipTransition() decides whether its notification mark is drawn this
        // frame.
        if (((GameView) tabController.items.get(1)).canSkipTransition()) {
            coinsSkeleton.skeleton.setPosition(leftBone.getWorldX(), leftBone.getWorldY());
            coinsSkeleton.skeleton.updateWorldTransform();
            SpineSkeletonWrapper.renderWithDefaults(canvas, coinsSkeleton.skeleton);
        }
        if (((GameView) tabController.items.get(0)).canSkipTransition()) {
            coinsSkeleton.skeleton.setPosition(rightBone.getWorldX(), rightBone.getWorldY());
            coinsSkeleton.skeleton.updateWorldTransform();
            SpineSkeletonWrapper.renderWithDefaults(canvas, coinsSkeleton.skeleton);
        }
        if (((GameView) tabController.items.get(2)).canSkipTransition()) {
            coinsSkeleton.skeleton.setPosition(centerBone.getWorldX(), centerBone.getWorldY());
            coinsSkeleton.skeleton.updateWorldTransform();
            SpineSkeletonWrapper.renderWithDefaults(canvas, coinsSkeleton.skeleton);
        }
    }

    /**
     * Draws the XP bar centred on barBone and scaled by the bone, then a fill anchored at the
     * bar's left end (origin x 0), so x-scale grows it rightward.
     */
    public final void drawBars(PolygonSpriteBatch spriteBatch) {

        Bitmap.drawBitmapRect(
                spriteBatch,
                barImage,
                (barBone.getWorldX() - (barImage.getWidth() / 2.0F)),
                (barBone.getWorldY() - (barImage.getHeight() / 2.0F)),
                (barImage.getWidth() / 2.0F),
                (barImage.getHeight() / 2.0F),
                0.0F,
                barBone.getScaleX(),
                barBone.getScaleY()
        );


        float fillBarWidth, bonusBarWidth;
        if (LevelScores.hasScores()) {
            // Full-bar case: 97% of the bar width, cut to an int, is divided by the fill image
            // width. A 200-wide bar and 10-wide fill give 194 / 10 = 19.4.
            fillBarWidth = (float) ((int) (barImage.getWidth() * 0.97f));
            bonusBarWidth = (float) (fillImage.getWidth() * 1);
            float scaleRatio = (fillBarWidth / bonusBarWidth);

            Bitmap.drawBitmapRect(
                    spriteBatch,
                    fillImage,
                    barBone.getWorldX() - (barImage.getWidth() * barBone.getScaleX() / 2) * .97f,
                    barBone.getWorldY() - (fillImage.getHeight()) / 2.0F,
                    0.0F, (fillImage.getHeight()) / 2.0F,
                    0.0F,
                    scaleRatio * barBone.getScaleX(),
                    barBone.getScaleY() * 1
            );
            Bitmap.drawBitmapRect(
                    spriteBatch,
                    xpImage,
                    barBone.getWorldX() - (barImage.getWidth() * barBone.getScaleX() / 2) - xpImage.getWidth() / 2.0F,
                    barBone.getWorldY() - (xpImage.getHeight() / 2.0F),
                    (xpImage.getWidth() / 2.0F),
                    (xpImage.getHeight() / 2.0F),
                    0.0F,
                    barBone.getScaleX(),
                    barBone.getScaleY()
            );
            drawTextCentered(spriteBatch, "max", barBone.getWorldX() - (barImage.getWidth() * barBone.getScaleX() / 2.0F), barBone.getWorldY(), GameController.levelClearFont, barBone.getScaleX() * 0.5f, 255, 255, 255);
        } else {
            // Partial case: best/lowest score is computed in float and scales 96.2% of the bar
            // width. Best 50, lowest 100 and a 200-wide bar give 0.5 × 192 / 10 = 9.6. A lowest
            // score of 0 gives an infinite or NaN scale.
            float jRatio = (float) LevelScores.getBestScore() / LevelScores.getLowestScore();
            fillBarWidth = (float) ((int) (barImage.getWidth() * 0.962f));
            bonusBarWidth = (float) (fillImage.getWidth() * 1);

            float scaleRatio = 1 * jRatio * fillBarWidth / bonusBarWidth;

            Bitmap.drawBitmapRect(
                    spriteBatch,
                    fillImage,
                    barBone.getWorldX() - (barImage.getWidth() * barBone.getScaleX() / 2) * .97f,
                    barBone.getWorldY() - (fillImage.getHeight()) / 2.0F,
                    0.0F, (fillImage.getHeight()) / 2.0F,
                    0.0F,
                    scaleRatio * barBone.getScaleX(),
                    barBone.getScaleY() * 1
            );
            Bitmap.drawBitmapRect(
                    spriteBatch,
                    xpImage,
                    barBone.getWorldX() - (barImage.getWidth() * barBone.getScaleX() / 2) - xpImage.getWidth() / 2.0F,
                    barBone.getWorldY() - (xpImage.getHeight() / 2.0F),
                    (xpImage.getWidth() / 2.0F),
                    (xpImage.getHeight() / 2.0F),
                    0.0F,
                    barBone.getScaleX(),
                    barBone.getScaleY()
            );
            // The current score is drawn at full bone scale over the XP icon at the bar's left
            // end, where the full case drew "max" at half scale.
            drawTextCentered(spriteBatch, LevelScores.getCurrentScore() + "", barBone.getWorldX() - (barImage.getWidth() * barBone.getScaleX() / 2.0F), barBone.getWorldY(), GameController.levelClearFont, barBone.getScaleX(), 255, 255, 255);
        }
        // Coin balance is centred on the coins bone and scaled by it.
        drawTextAtBone(spriteBatch, CurrencyWallet.getBalance(1) + "", coinsBone, GameController.levelClearFont, coinsBone.getScaleX(), 255, 255, 255);

    }

    public void setupTabController(ObjectList pages) {
        // Each page's elapsedTime and state are set to its index before onStart. The carousel then
        // opens at currentTab, which must be 0..2 for the enterView lookup.
        for (int i = 0; i < pages.size(); i++) {
            ((GameView) pages.get(i)).elapsedTime = i;
            ((GameView) pages.get(i)).state = i;
            ((GameView) pages.get(i)).onStart();
        }

        tabController = new Carousel(this, pages, currentTab);
        tabController.lateUpdateAll();
        ((GameView) tabController.items.get(currentTab)).enterView();
    }

    /**
     * Points the tutorial at the home bone, unless the purchase tutorial has already been shown.
     * awaitingHomeTap is cleared by the matching tap in onPointerPressed.
     */
    public void showHomeNotification() {
        if (!TutorialManager.getInstance().isPurchaseTutorialShown()) {
            TutorialManager.getInstance().setBoneTarget(tabbedViewSkeleton.skeleton.findBone("home"), TutorialManager.homeTutorialStep);
            awaitingHomeTap = true;
        }
    }

    /**
     * Change/remove panel for one slot. The blank animation means hidden; open shows it with idle,
     * and a button press plays a one-shot animation whose completion applies the action.
     */
    public static class UpgradePopup implements SkeletonListener {
        public SpineSkeletonWrapper popupSkeleton;
        public ButtonGroup popupRenderer;
        public final int changePressedAnimId = GameUtils.idOf("changePressed");
        public final int removePressedAnimId = GameUtils.idOf("removePressed");
        public final int idleAnimId = GameUtils.idOf("idle");
        public final int blankAnimId = GameUtils.idOf("blank");
        public Bone selectedBone;
        public AbilityPanel selectedSlot;
        /**
         * Stays -1 until open is called for a slot.
         */
        public int selectedSlotIndex = -1;

        /**
         * Starts on the blank animation so the popup is hidden until opened.
         */
        public UpgradePopup() {
            popupSkeleton = new SpineSkeletonWrapper(this, new SpineAnimationData("Images/GUI/TabbedView/changeRemovePanel", 1.0f));
            popupRenderer = new ButtonGroup(popupSkeleton.skeleton);
            popupSkeleton.setAnimationInternal(blankAnimId, -1);
        }

        public boolean isVisible() {
            return popupSkeleton.currentAnimId != blankAnimId;
        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int finishedAnimID) {
            if (selectedSlot != null) {
                if (finishedAnimID == removePressedAnimId) {
                    selectedSlot.clearUpgrade();
                } else if (finishedAnimID == changePressedAnimId) {
                    HomeScreen.setCurrentTab(0);
                    HomeScreen.pendingSlot = selectedSlotIndex;
                }
            }
            popupSkeleton.setAnimationInternal(blankAnimId, -1);
        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1) {

        }

        public void render(PolygonSpriteBatch canvas) {
            SpineSkeletonWrapper.renderWithDefaults(canvas, popupSkeleton.skeleton);
        }

        /**
         * Called on press. A press on a button leaves the popup alone so the release can act on
         * it; a press elsewhere hides the popup.
         */
        public void handleRelease(float x, float y) {
            String tabName = popupRenderer.hitTest(x, y);
            if (tabName.equals("changeBox")) {
                return;
            } else if (tabName.equals("removeBox")) {
                return;

            }

            if (popupSkeleton.currentAnimId != blankAnimId)
                popupSkeleton.setAnimationLooped(blankAnimId, false);

        }

        /**
         * Returns true when a button was hit or the popup is visible, so onPointerReleased stops
         * there.
         */
        public boolean handleTouch(float x, float y) {
            String tabName = popupRenderer.hitTest(x, y);
            if (tabName.equals("changeBox")) {
                popupSkeleton.setAnimationLooped(changePressedAnimId, false);
                return true;
            } else if (tabName.equals("removeBox")) {
                popupSkeleton.setAnimationLooped(removePressedAnimId, false);
                return true;
            }
            return popupSkeleton.currentAnimId != blankAnimId;
        }

        /**
         * Shows the popup with the idle animation and remembers the slot; layout moves it onto the
         * slot's bone on the next update.
         */
        public void open(int slotIndex, AbilityPanel slot) {
            this.selectedSlotIndex = slotIndex;
            close();
            this.selectedBone = slot.bone;
            this.selectedSlot = slot;
        }

        public void close() {
            popupSkeleton.setAnimationInternal(idleAnimId, -1);
        }

        /**
         * Follows the selected bone each frame, then updates the skeleton and resets its hit
         * boxes.
         */
        public void layout() {
            if (selectedBone != null) {
                popupSkeleton.skeleton.setPosition(this.selectedBone.getWorldX(), this.selectedBone.getWorldY());
            }
            popupSkeleton.update();
            popupRenderer.reset();
        }
    }

    /**
     * One shared instance lives in current and show reuses it. Enter plays once and then idles in
     * a loop; hide plays exit, whose completion sets closed so HomeScreen drops the popup.
     */
    public static class InfoPopup implements SkeletonListener {
        public static InfoPopup current;

        public final int infoEnterAnimId = GameUtils.idOf("infoEnter");
        public final int infoExitAnimId = GameUtils.idOf("infoExit");
        public final int infoIdleAnimId = GameUtils.idOf("infoIdle");
        public SpineSkeletonWrapper infoSkeleton;
        public ButtonGroup infoSkeletonRenderer;
        public Slot panelSlot;
        public Attachment infoAttachment;
        public boolean closed;

        /**
         * Reads the flag directly, so the argument must not be null.
         */
        public static boolean isClosed(InfoPopup p) {
            return p.closed;
        }

        public static void setCurrent(InfoPopup instance) {
            current = instance;
        }

        /**
         * Builds the shared instance during screen setup, so the first show only reopens it.
         */
        public static void create() {
            current = new InfoPopup();
        }

        /**
         * Clears closed and restarts the enter animation, then places the popup at the given
         * point, here the info button's position.
         */
        public static InfoPopup show(float x, float y) {
            if (current == null) {
                current = new InfoPopup();
            }
            current.open();
            current.infoSkeleton.skeleton.setPosition(x, y);
            return current;
        }

        /**
         * Loads the abilities assets before reading infoPanelSkeleton from GameAssets.
         */
        public InfoPopup() {
            GameAssets.loadAbilitiesAssets();
            infoSkeleton = new SpineSkeletonWrapper(this, GameAssets.infoPanelSkeleton);
            infoSkeletonRenderer = new ButtonGroup(infoSkeleton.skeleton);
            panelSlot = infoSkeleton.skeleton.findSlot("panel");
            infoAttachment = infoSkeleton.skeleton.getAttachment("panel", "info");
        }

        @Override
        public void animationEventOfSkeleton(int animID, float time, String eventName) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int finishedAnimID) {
            if (finishedAnimID == infoEnterAnimId) {
                infoSkeleton.setAnimationLooped(infoIdleAnimId, true);
            } else if (finishedAnimID == infoExitAnimId) {
                closed = true;
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int animID, int interruptedAnimID) {

        }

        private void open() {
            closed = false;
            infoSkeleton.setAnimationLooped(infoEnterAnimId, false);
        }

        public void hide() {
            infoSkeleton.setAnimationLooped(infoExitAnimId, false);
        }

        public void render(PolygonSpriteBatch canvas) {
            SpineSkeletonWrapper.renderWithDefaults(canvas, infoSkeleton.skeleton);
        }

        /**
         * Called each frame while open. It sets the info attachment on the panel slot and clears
         * the xp slot before updating the skeleton and resetting its hit boxes.
         */
        public void release() {
            panelSlot.setAttachment(infoAttachment);
            infoSkeleton.skeleton.setAttachment("xp", null);
            infoSkeleton.update();
            infoSkeletonRenderer.reset();
        }
    }
}
