/*
 * Runs the beat 'em up upgrade screen. A Spine skeleton's current animation (combos, special
 * attacks or weapons) marks the active tab. Rows of WeaponButton objects are bound to that
 * skeleton's bones, four PlayerCard panels sit alongside, and an embedded ViewGameplay plays a
 * live demo of the chosen combo or special through PlayerUpgradeViewController. The constructor
 * either builds everything at once through initViews or, when not standalone, hands initViews to a
 * loading screen; while activeScreen is non-null, update, paint, paintWorld and non-tutorial
 * presses go to it instead. pointerPressed changes tabs, selections and levels; the update*State
 * methods turn player and power-up data into comboLevel, specialLevel or weaponLevel, and the
 * apply*Selection methods turn a level back into a selected button.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.beatemup.HelpActionListener;
import com.taltavik.newgameproject.beatemup.PowerUpManager;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.beatemup.gui.viewupgrade.PlayerCard;
import com.taltavik.newgameproject.bullets.Bullet;
import app.collections.ObjectList;
import app.gameplay.ActionHandler;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Registered as the listener of its own Spine skeletons, whose one-shot back and plus animations
 * end in animationStateCompleteOfSkeleton; onButtonPressed and onButtonReleased drive the demo
 * button row, and both GUIObject callbacks only return false.
 */
public class ViewUpgradesBeatEmUp extends GameView implements HelpActionListener, AnimationEventListener, GUIObjectEventListener, ActionHandler {
    /**
     * Set to the newest view in the constructor and cleared in deallocate, so it is null between a
     * deallocate and the next construction.
     */
    public static ViewUpgradesBeatEmUp instance;
    /**
     * Animation ids are converted from their names once; every test against currentAnimation in
     * this class compares these ints, or a value converted the same way on the spot.
     */
    public static final int blankId = PlatformService.convertStringToInt("blank");
    public static final int interId = PlatformService.convertStringToInt("inter");
    public static final int idleId = PlatformService.convertStringToInt("idle");
    public static final int exclamationId = PlatformService.convertStringToInt("exclamationMark");
    /**
     * Whichever of these three is the screen skeleton's currentAnimation is the active tab, and it
     * decides which button row pointerPressed, update and paint act on.
     */
    public static final int combosId = PlatformService.convertStringToInt("combos");
    public static final int specialAttacksId = PlatformService.convertStringToInt("specialattacks");
    public static final int weaponsId = PlatformService.convertStringToInt("weapons");
    /**
     * Filled in initViews from bones named combo1 to combo4 and specialAttack1 to specialAttack4;
     * index i holds the bone whose name ends in i + 1.
     */
    public Bone[] comboBones;
    public Bone[] specialBones;
    /**
     * Index into controlButtons of the button that reacts to the next press; onButtonReleased
     * advances it with wrap-around and setupHelpAction restarts it at 0 for each known action.
     */
    public int controlIndex;
    /**
     * Boxed Float x values from buildPositions, paired by index with controlButtons in
     * setupHelpAction.
     */
    public ArrayList buttonPositions;
    public Bone rightBone;
    /**
     * Local X of rightBone, read once in initViews; update sets the bone from this fixed base so
     * offsetX is applied afresh each frame instead of piling up.
     */
    public float rightBoneBaseX;
    public Bone leftBone;
    public float leftBoneBaseX;
    public Bone[] weaponBones;
    public WeaponButton knivesButton;
    public WeaponButton machineGunButton, bazookaButton, gatlingButton, rocketButton;
    public PlayerCard cardP1, cardP2, cardP3, cardP4;
    public Bone yellowLeftBone;
    /**
     * Set by refreshSelection and consumed by the next combo or special change in pointerPressed,
     * which then takes the selected button from the level instead of rebuilding the index from the
     * current selection.
     */
    public boolean selectionPending;
    public Bone yellowRightBone;
    /**
     * hintSkeletonA follows the arrow1 bone and hintSkeletonB the arrow3 bone. A is drawn on the
     * combos and weapons tabs when a special is affordable, and B on the combos and specials tabs
     * when a weapon upgrade is. C follows the selected button of the active tab.
     */
    public SpineSkeleton hintSkeletonA;
    public SpineSkeleton hintSkeletonB;
    public SpineSkeleton hintSkeletonC;
    public Bone arrow1Bone;
    public Bone arrow3Bone;
    /**
     * Yellow arrows step through the active tab's buttons, moving weaponIndex, comboIndex or
     * specialIndex by one.
     */
    public GUIObject weaponLeftArrow, weaponRightArrow;
    public Bone whiteLeftBone, whiteRightBone;
    public Bone coinBone;
    public Bone backBone;
    /**
     * On the weapons tab this pair steps weaponLevel, and during the tutorial the right one raises
     * comboLevel; update moves either off screen when its level sits at an end of the range.
     */
    public GUIObject comboLeftArrow, comboRightArrow;
    public WeaponButton combo1Button, special1Button, combo2Button, special2Button, combo3Button, special3Button, combo4Button, special4Button;
    /**
     * These mirror the selected buttons' positions in their lists; each frame past the loading
     * screen, update rebuilds them from the selections through saveSelectionIndices, so an arrow
     * step only lasts if a selection follows it.
     */
    public int weaponIndex = 0;
    public int comboIndex = 0;
    public int specialIndex = 0;
    /**
     * Lists are in screen order: knives, machine gun, bazooka, gatling, rocket for weapons, and
     * buttons 1 to 4 for combos and specials. For combos and specials, index plus one is the
     * level.
     */
    public ArrayList weaponButtons = new ArrayList();
    public ArrayList comboButtons = new ArrayList();
    public ArrayList specialButtons = new ArrayList();
    /**
     * -999 marks a level that does not belong to the active tab; each update*State method sets the
     * other two levels to it.
     */
    public int comboLevel = -999, specialLevel = -999;
    public WeaponButton selectedWeapon, selectedCombo, selectedSpecial;
    public int weaponLevel = -999;
    /**
     * Tab animation that was playing before backClick or plusClick began; it is restored looping
     * when that one-shot animation completes.
     */
    public int savedAnimId;
    public GameFont thoughtFont, blackFont;
    /**
     * Each flag is set the first time hint C plays its intro on its tab, and this code never
     * clears them. Once a flag is set, the update*State methods also stop showing the exclamation
     * on hint A or B for that tab.
     */
    public boolean comboHintShown, specialHintShown, weaponHintShown;
    public ControlButtonUI attackButton, attackButtonB, attackButtonC, shootButton;
    /**
     * Demo buttons for the current help action, a subset of attackButton, attackButtonB,
     * attackButtonC and shootButton chosen by setupHelpAction.
     */
    public ArrayList controlButtons;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * When true, initViews runs inside the constructor and deallocate leaves gameplayView alone.
     * When false, loading goes through ScreenViewLoadingHelper and onSuspend runs at the end of
     * initViews.
     */
    public final boolean standalone;
    public GameView parentView;
    public ViewGameplay gameplayView;
    /**
     * Reused each frame to collect finished VFX so vfxList is not changed while it is being
     * walked.
     */
    public ObjectList vfxToRemove;
    /**
     * The constructor points both at the loading screen when not standalone; while activeScreen is
     * non-null, update, paint, paintWorld and non-tutorial presses delegate to it.
     */
    public Screen loadingScreen, activeScreen;

    @Override
    public int getCustomSpot() {
        return Constants.CustomSpots.UPGRADE_SCREEN;
    }

    @Override
    public void setupHelpAction(String s) {
        // Fills controlButtons for the demo named by s (matched case-insensitively), lays them out
        // in one row and updates them. basicCombo uses three attack buttons, shoot uses the shoot
        // button and specialAttack uses one attack button. Any other name keeps the previous
        // buttons and positions and only places them again.
        int i;
        if (s.equalsIgnoreCase("basicCombo")) {
            controlIndex = 0;
            controlButtons.clear();
            controlButtons.add(attackButton);
            controlButtons.add(attackButtonB);
            controlButtons.add(attackButtonC);
            // The row is centered at 0.7 of GameManager.screenWidth, the value halved in initViews
            // to place the screen skeleton, with a spacing of 100.
            buttonPositions = buildPositions(GameManager.screenWidth * 0.7f, 100, 3);
        } else if (s.equalsIgnoreCase("shoot")) {
            controlIndex = 0;
            controlButtons.clear();
            controlButtons.add(shootButton);
            buttonPositions = buildPositions(GameManager.screenWidth * 0.7f, 100, 1);
        } else if (s.equalsIgnoreCase("specialAttack")) {
            controlIndex = 0;
            controlButtons.clear();
            controlButtons.add(attackButton);
            buttonPositions = buildPositions(GameManager.screenWidth * 0.7f, 100, 1);
        }
        // Button i takes x from buttonPositions[i] and a y of 0.68 of the screen height; the Float
        // cast matches the boxed values buildPositions stores.
        i = 0;
        while (i < controlButtons.size()) {
            ((ControlButtonUI) controlButtons.get(i)).setPosition((Float) buttonPositions.get(i), GameManager.screenHeight * 0.68f);
            i++;
        }
        // Each button is updated right after being placed, ahead of the next frame's update pass.
        i = 0;
        while (i < controlButtons.size()) {
            ((ControlButtonUI) controlButtons.get(i)).update();
            i++;
        }
    }

    @Override
    public void playHelpAction(String s) {
        if (s.equalsIgnoreCase("basicCombo")) {
            PlayerUpgradeViewController.performBasicCombo();
        } else if (s.equalsIgnoreCase("specialAttack")) {
            PlayerUpgradeViewController.performSpecialAttack();
        } else if (s.equalsIgnoreCase("shoot")) {
            PlayerUpgradeViewController.performShoot();
        }
    }

    @Override
    public void onDialogResult(int i, int i2, String[] strArr) {

    }

    @Override
    public void handleEvent(int i, String s) {

    }

    @Override
    public boolean guiObjectReleased(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean guiObjectPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public void onButtonReleased(AG2Action aG2Action) {
        ((ControlButtonUI) controlButtons.get(controlIndex)).playIdle();
        controlIndex++;
        if (controlIndex > controlButtons.size() - 1) {
            controlIndex = 0;
        }
    }

    @Override
    public void onButtonPressed(AG2Action aG2Action) {
        ((ControlButtonUI) controlButtons.get(controlIndex)).playClick();
    }

    public ViewUpgradesBeatEmUp(boolean standalone, GameView parentView, ViewGameplay gameplayView) {
        this.viewId = 533;
        this.standalone = standalone;
        this.parentView = parentView;
        this.gameplayView = gameplayView;
        // instance is set before initViews runs, whether directly or later through the loading
        // screen.
        instance = this;
        vfxToRemove = new ObjectList();
        // Not standalone: the loading screen calls initViews through the Runnable, and the view
        // stays on that screen while activeScreen points to it. Standalone: everything is built
        // now.
        if (!standalone) {
            activeScreen = loadingScreen = new ScreenViewLoadingHelper(new Runnable() {
                @Override
                public void run() {
                    initViews();
                }
            }, this);
        } else {
            this.initViews();
        }
        // In the standalone case initViews has already run by this point, so nothing it calls may
        // rely on timeLine.
        this.timeLine = new MessageQueue();
        this.timeLine.setFont(Game.blackAndWhiteFont);
    }

    /**
     * Returns count x values, spacing apart and centred on center. Both branches of the start
     * formula equal center - (count - 1) * spacing / 2. For center 700 and spacing 100, count 3
     * gives start 600 and the values 600, 700, 800, while count 2 gives 650 and 750. A count of 0
     * gives an empty list.
     */
    public static ArrayList buildPositions(float center, float spacing, int count) {
        ArrayList list = new ArrayList();
        // start position so that the row of buttons is centered on the given point
        float start = count % 2 == 0 ? center - count * spacing / 2.0f + spacing / 2.0f : center - (count - 1) * spacing / 2.0f;
        for (int i = 0; i < count; i++) {
            // Values are stored as boxed Float, which setupHelpAction casts back.
            list.add(i * spacing + start);
        }
        return list;
    }

    /**
     * Changes the weapon only when the tapped button differs from the current one and is not in
     * the purchased state. The old button is deselected, updateWeaponState recomputes weaponLevel
     * and hint A for the new upgradeId, and the new button is selected. selectedWeapon must
     * already be non-null.
     */
    public final void selectWeapon(WeaponButton weaponButton) {
        if (!this.selectedWeapon.equals(weaponButton) && weaponButton.currentState != WeaponButton.state.purchased) {
            this.selectedWeapon.deselect();
            this.selectedWeapon = weaponButton;
            this.updateWeaponState();
            this.selectedWeapon.select(this);
        }
    }


    /**
     * Marks selectionPending, refreshes every combo and special button's state, and then
     * re-derives the level and selected button for whichever tab is showing.
     */
    public void refreshSelection() {
        selectionPending = true;

        for (int i = 0; i < comboButtons.size(); i++) {
            ((WeaponButton) comboButtons.get(i)).refreshState();
        }
        for (int i = 0; i < specialButtons.size(); i++) {
            ((WeaponButton) specialButtons.get(i)).refreshState();
        }

        if(skeleton.currentAnimation == combosId){
            this.updateComboState();
            applyComboSelection();
        }


        if(skeleton.currentAnimation == specialAttacksId){
            this.updateSpecialState();
            applySpecialSelection();
        }

        // Weapon buttons are not refreshed here, and applyWeaponSelection may jump to the first
        // weapon still below its max level.
        if(skeleton.currentAnimation == weaponsId){
            this.updateWeaponState();
            applyWeaponSelection();
        }
    }

    /**
     * indexOf gives -1 for a null selection or one not in its list; pointerPressed clamps such a
     * -1 to 0 before using it.
     */
    public final void saveSelectionIndices() {
        weaponIndex = weaponButtons.indexOf(this.selectedWeapon);
        comboIndex = comboButtons.indexOf(this.selectedCombo);
        specialIndex = specialButtons.indexOf(this.selectedSpecial);
    }


    @Override
    public void keyPressed(int i, int i2) {

    }

    @Override
    public void onSuspend() {
        this.skeleton.playAnimation(combosId, -1);
        PlayerHelpViewController.reset();
        PlayerUpgradeViewController.reset();
        PlayerUpgradeViewController.startAction(this, "basicCombo");
        Player.setUpgradeViewListener(this);
        PolygonMap.getInstance().resetEntities();
        this.updateComboState();
        // update returns early to the loading screen while activeScreen is still set.
        this.update();
        Switch_v2 daySwitch = (Switch_v2) PolygonMap.entitiesByName.get("Switch_day");
        Switch_v2 nightSwitch = (Switch_v2) PolygonMap.entitiesByName.get("Switch_night");
        daySwitch.activate();
        nightSwitch.deactivate();
    }


    @Override
    public void keyReleased(int i, int i2) {

    }

    @Override
    public void keyHeld(int i, int i2) {

    }

    @Override
    public void onBackKey() {
        // Clears the listener set in onSuspend before leaving.
        Player.setUpgradeViewListener(null);
        // With a parent view, control returns to it; without one, a view id is pushed on the
        // game's view stack. animationStateCompleteOfSkeleton takes the same path when backClick
        // finishes.
        GameView gameView = this.parentView;
        if (gameView != null) {
            gameView.returnFromChildView();
        } else {
            Game.pushViewStack(508);
        }
    }

    @Override
    public void paintWorld(PolygonSpriteBatch polygonSpriteBatch, float f) {
        if (activeScreen != null) {
            activeScreen.paintWorld(polygonSpriteBatch);
            return;
        }
        // The gameplay world is drawn 500 units left of its normal offset, and the offset is then
        // set back to 0 rather than to any earlier value.
        PolygonMap.getInstance().setOffsetX(-500);
        this.gameplayView.paintWorld(polygonSpriteBatch, f);
        PolygonMap.getInstance().setOffsetX(0);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Draw order sets the layering: gameplay view, screen skeleton, demo buttons, the thirteen
        // upgrade buttons, player cards, arrows, coin count, hint skeletons, tutorial, timeline
        // and VFX, each on top of the ones before.
        if (activeScreen != null) {
            activeScreen.paint(polygonSpriteBatch);
            return;
        }
        this.gameplayView.paint(polygonSpriteBatch);
        SpineSkeleton.render(polygonSpriteBatch, this.skeleton.skeleton);
        int n = this.controlButtons.size();
        for (int i = 0; i < n; i++) {
            ((ControlButtonUI) this.controlButtons.get(i)).draw(polygonSpriteBatch);
        }

        // All upgrade buttons are painted on every tab.
        this.bazookaButton.paint(polygonSpriteBatch);
        this.machineGunButton.paint(polygonSpriteBatch);
        this.gatlingButton.paint(polygonSpriteBatch);
        this.rocketButton.paint(polygonSpriteBatch);
        this.knivesButton.paint(polygonSpriteBatch);
        this.combo1Button.paint(polygonSpriteBatch);
        this.combo2Button.paint(polygonSpriteBatch);
        this.combo3Button.paint(polygonSpriteBatch);
        this.combo4Button.paint(polygonSpriteBatch);
        this.special1Button.paint(polygonSpriteBatch);
        this.special2Button.paint(polygonSpriteBatch);
        this.special3Button.paint(polygonSpriteBatch);
        this.special4Button.paint(polygonSpriteBatch);
        cardP1.render(polygonSpriteBatch);
        cardP2.render(polygonSpriteBatch);
        cardP3.render(polygonSpriteBatch);
        cardP4.render(polygonSpriteBatch);
        weaponLeftArrow.paint(polygonSpriteBatch, 1, 1);
        weaponRightArrow.paint(polygonSpriteBatch, -1, 1);
        comboLeftArrow.paint(polygonSpriteBatch, -1, 1);
        comboRightArrow.paint(polygonSpriteBatch, 1, 1);

        // The coin count is the balance of wallet 1, formatted and drawn at the coin bone.
        blackFont.drawString(polygonSpriteBatch, "" + Utility.formatNumber(PlayerWallet.getBalance(1)), this.coinBone);

        // Hints point to other tabs only: A for an affordable special attack, B for an affordable
        // weapon upgrade, and neither is drawn on its own tab or during backClick and plusClick.
        int currentTab = skeleton.currentAnimation;

        if (currentTab == combosId) {
            if (canAffordSpecialAttack()) {
                SpineSkeleton.render(polygonSpriteBatch, hintSkeletonA.skeleton);
            }
            if (canAffordWeaponUpgrade()) {
                SpineSkeleton.render(polygonSpriteBatch, hintSkeletonB.skeleton);
            }
        } else if (currentTab == specialAttacksId) {
            if (canAffordWeaponUpgrade()) {
                SpineSkeleton.render(polygonSpriteBatch, hintSkeletonB.skeleton);
            }
        } else if (currentTab == weaponsId) {
            if (canAffordSpecialAttack()) {
                SpineSkeleton.render(polygonSpriteBatch, hintSkeletonA.skeleton);
            }
        }

        // Hint C is always drawn; update hides it by switching it to the blank animation.
        SpineSkeleton.render(polygonSpriteBatch, hintSkeletonC.skeleton);

        TutorialManager.getInstance().paint(polygonSpriteBatch);

        this.timeLine.paint(polygonSpriteBatch, Vector22.ZERO);

        // VFX are drawn last, through renderWithOffset at a zero offset.
        for (int i = 0; i < this.vfxList.size(); i++) {
            SpineSkeleton.renderWithOffset(polygonSpriteBatch, ((AdditiveVFX) this.vfxList.get(i)).gameObject.animation.spineSkeleton.skeleton, Vector22.ZERO, true);
        }
        // Resets the batch to standard alpha blending after the VFX pass, so later drawing with
        // this batch does not keep whatever blend mode the VFX rendering used.
        polygonSpriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        if (TutorialManager.getInstance().isActive()) {
            if (TutorialManager.getInstance().isAwaitingExit()) {
                // The backClick guard stops a second tap from restarting the animation, and
                // savedAnimId keeps the tab to restore when it ends. The parent is cast to
                // ViewMenuBeatEmUp to aim the tutorial arrow at its play button, so this path
                // needs that parent type.
                if (collision.getBoxNameAt(x, y).equalsIgnoreCase("backBox") && skeleton.currentAnimation != PlatformService.convertStringToInt("backClick")) {
                    TutorialManager.getInstance().setTarget(null, TutorialManager.HAND_POINTER);
                    TutorialManager.getInstance().setTarget(((ViewMenuBeatEmUp) this.parentView).playButtonBone, TutorialManager.ARROW_POINTER);
                    savedAnimId = this.skeleton.currentAnimation;
                    this.skeleton.setAnimation(PlatformService.convertStringToInt("backClick"), false);
                }
                return;
            } else if (this.comboLevel == 2) {
                if (combo2Button.isTouched(x, y)) {
                    combo2Button.onTapped();
                }
            } else if (comboRightArrow.isPointInside(x, y)) {
                // With a max of 4: from comboLevel 1 a tap sets levelChanged and gives 2, which
                // restarts the demo. At 4 the tap leaves levelChanged false, goes to 5 and is
                // clamped back to 4, so the demo keeps running.
                int maxComboLevel = ViewGameplay.playerQuery.getPlayer().getMaxComboLevel();
                boolean levelChanged = false;
                if (comboRightArrow.isPointInside(x, y)) {
                    Game.playTapSound();
                    comboRightArrow.state = 1;
                    if (this.comboLevel != maxComboLevel) {
                        levelChanged = true;
                    }
                    comboLevel++;
                }
                int level = this.comboLevel;
                if (level < 1) {
                    this.comboLevel = 1;
                } else if (level > maxComboLevel) {
                    this.comboLevel = maxComboLevel;
                }
                if (levelChanged) {
                    PolygonMap.getInstance().resetEntities();
                    PlayerUpgradeViewController.reset();
                    PlayerUpgradeViewController.startAction(this, "basicCombo");
                }
                // The player takes the new level at once, and the tutorial arrow moves to the
                // second combo button for the next step.
                ViewGameplay.playerQuery.getPlayer().setComboLevel(this.comboLevel, false);
                TutorialManager.getInstance().setTarget(comboBones[1], TutorialManager.ARROW_POINTER);
            }
            return;
        }
        // Outside the tutorial, a loading screen takes every press.
        if (activeScreen != null) {
            activeScreen.pointerPressed(pointerId, x, y);
            return;
        }
        // All four cards get every press before the tab handling below.
        this.cardP1.handleTouch(x, y);
        this.cardP2.handleTouch(x, y);
        this.cardP3.handleTouch(x, y);
        this.cardP4.handleTouch(x, y);
        // A tap on a tab box switches tabs only if that tab is not already showing; the new tab's
        // state is computed and applied before its animation is played.
        String boxName = collision.getBoxNameAt(x, y);
        if (boxName.equalsIgnoreCase("specialAttacksBox") && this.skeleton.currentAnimation != specialAttacksId) {
            Game.playTapSound();

            updateSpecialState();
            applySpecialSelection();
            this.skeleton.playAnimation(specialAttacksId, -1);
        } else if (boxName.equalsIgnoreCase("combosBox") && this.skeleton.currentAnimation != combosId) {
            Game.playTapSound();
            updateComboState();
            applyComboSelection();
            this.skeleton.playAnimation(combosId, -1);
        } else if (boxName.equalsIgnoreCase("weaponsBox") && this.skeleton.currentAnimation != weaponsId) {
            Game.playTapSound();
            // The weapons tab always opens on the first weapon below its max level, or on the
            // first weapon when all are maxed, and every weapon button is refreshed.
            weaponIndex = 0;
            weaponIndex = findFirstAvailableWeapon();
            selectedWeapon = (WeaponButton) weaponButtons.get(weaponIndex);
            updateWeaponState();
            this.selectedWeapon.select(this);
            for (int i = 0; i < weaponButtons.size(); i++) {
                ((WeaponButton) weaponButtons.get(i)).refreshState();
            }
            this.skeleton.playAnimation(weaponsId, -1);
        }

        // Handling for the active tab, with currentAnimation read again after any tab change
        // above.
        if (this.skeleton.currentAnimation == weaponsId) {
            if (knivesButton.isTouched(x, y)) {
                selectWeapon(knivesButton);
                knivesButton.onTapped();
            } else if (bazookaButton.isTouched(x, y)) {
                selectWeapon(bazookaButton);
                bazookaButton.onTapped();
            } else if (rocketButton.isTouched(x, y)) {
                selectWeapon(rocketButton);
                rocketButton.onTapped();
            } else if (gatlingButton.isTouched(x, y)) {
                selectWeapon(gatlingButton);
                gatlingButton.onTapped();
            } else if (machineGunButton.isTouched(x, y)) {
                selectWeapon(machineGunButton);
                machineGunButton.onTapped();
            } else {
                // Not on a weapon button: the yellow arrows step weaponIndex within 0 to size - 1,
                // and that weapon is selected, which does nothing for the same button or a
                // purchased one.
                boolean levelChanged;
                if (weaponLeftArrow.isPointInside(x, y)) {
                    Game.playTapSound();
                    weaponLeftArrow.state = 1;
                    weaponIndex--;
                } else if (weaponRightArrow.isPointInside(x, y)) {
                    Game.playTapSound();
                    weaponRightArrow.state = 1;
                    weaponIndex++;
                }
                int index = this.weaponIndex;
                if (index < 0) {
                    this.weaponIndex = 0;
                } else if (index > weaponButtons.size() - 1) {
                    this.weaponIndex = weaponButtons.size() - 1;
                }
                selectWeapon((WeaponButton) weaponButtons.get(weaponIndex));
                // The white arrows then change weaponLevel within 2 to the weapon's max, and
                // levelChanged is decided before the step. At level 3 of 5 a right tap sets it and
                // moves to 4; at 5 the tap goes to 6, is clamped back to 5 and counts as no
                // change.
                int maxLevel = PowerUpManager.getMaxLevel(this.selectedWeapon.upgradeId);
                if (comboLeftArrow.isPointInside(x, y)) {
                    Game.playTapSound();
                    comboLeftArrow.state = 1;
                    levelChanged = weaponLevel != 1;
                    weaponLevel--;
                } else if (comboRightArrow.isPointInside(x, y)) {
                    Game.playTapSound();
                    comboRightArrow.state = 1;
                    levelChanged = this.weaponLevel != maxLevel;
                    this.weaponLevel++;
                } else {
                    levelChanged = false;
                }
                int level = this.weaponLevel;
                if (level < 2) {
                    this.weaponLevel = 2;
                } else if (level > maxLevel) {
                    this.weaponLevel = maxLevel;
                }
                // On a change, the upgrade preview for the selected upgradeId is applied, the
                // button reloads its preview and map entities are reset.
                if (levelChanged) {
                    WeaponButton.applyUpgradePreview(this.selectedWeapon.upgradeId, true);
                    this.selectedWeapon.reloadPreview();
                    PolygonMap.getInstance().resetEntities();
                }
            }
        } else if (this.skeleton.currentAnimation == combosId) {
            // comboChanged starts true, so tapping a combo button counts as a change; it is false
            // only when a press hits no combo button and neither yellow arrow.
            boolean comboChanged = true;
            if (combo1Button.isTouched(x, y)) {
                selectCombo(combo1Button);
                combo1Button.onTapped();
            } else if (combo2Button.isTouched(x, y)) {
                selectCombo(combo2Button);
                combo2Button.onTapped();
            } else if (combo3Button.isTouched(x, y)) {
                selectCombo(combo3Button);
                combo3Button.onTapped();
            } else if (combo4Button.isTouched(x, y)) {
                selectCombo(combo4Button);
                combo4Button.onTapped();
            } else {
                if (weaponLeftArrow.isPointInside(x, y)) {
                    Game.playTapSound();
                    weaponLeftArrow.state = 1;
                    comboIndex--;
                } else {
                    if (weaponRightArrow.isPointInside(x, y)) {
                        Game.playTapSound();
                        weaponRightArrow.state = 1;
                        comboIndex++;
                    } else {
                        comboChanged = false;
                    }
                }
                // An index of -1 from saveSelectionIndices, or a step past either end, is clamped
                // into the list before selecting.
                int index = this.comboIndex;
                if (index < 0) {
                    this.comboIndex = 0;
                } else if (index > comboButtons.size() - 1) {
                    this.comboIndex = comboButtons.size() - 1;
                }
                selectCombo((WeaponButton) comboButtons.get(comboIndex));
            }
            // comboLevel is the selection's index plus one, so tapping combo3Button gives index 2
            // and level 3. With selectionPending set, the selection is re-read from that level and
            // the flag cleared; otherwise the index and level are rebuilt from selectedCombo. The
            // player then gets that level and the basicCombo demo restarts.
            if (comboChanged){
                saveSelectionIndices();
                this.comboLevel = this.comboIndex + 1;
                PolygonMap.getInstance().resetEntities();
                PlayerUpgradeViewController.reset();

                if(selectionPending){
                    selectionPending = false;
                    this.selectedCombo = (WeaponButton) comboButtons.get(comboLevel -1);
                }else{
                    comboIndex = comboButtons.indexOf(selectedCombo);
                    comboLevel = comboIndex+1;
                }

                ViewGameplay.playerQuery.getPlayer().setComboLevel(this.comboLevel, false);
                PlayerUpgradeViewController.startAction(this, "basicCombo");
            }
        } else if (this.skeleton.currentAnimation == specialAttacksId) {
            // Same flow as the combo tab, using specialIndex, specialLevel and the specialAttack
            // demo.
            boolean specialChanged = true;
            if (special1Button.isTouched(x, y)) {
                selectSpecial(special1Button);
                special1Button.onTapped();
            } else if (special2Button.isTouched(x, y)) {
                selectSpecial(special2Button);
                special2Button.onTapped();
            } else if (special3Button.isTouched(x, y)) {
                selectSpecial(special3Button);
                special3Button.onTapped();
            } else if (special4Button.isTouched(x, y)) {
                selectSpecial(special4Button);
                special4Button.onTapped();
            } else {
                if (weaponLeftArrow.isPointInside(x, y)) {
                    Game.playTapSound();
                    weaponLeftArrow.state = 1;
                    specialIndex--;
                } else {
                    if (weaponRightArrow.isPointInside(x, y)) {
                        Game.playTapSound();
                        weaponRightArrow.state = 1;
                        specialIndex++;
                    } else {
                        specialChanged = false;
                    }
                }
                if (specialIndex < 0) {
                    this.specialIndex = 0;
                } else if (specialIndex > specialButtons.size() - 1) {
                    specialIndex = specialButtons.size() - 1;
                }
                selectSpecial((WeaponButton) specialButtons.get(specialIndex));
            }
            // For example, tapping special2Button gives specialIndex 1 and specialLevel 2, which
            // the player receives before the demo starts.
            if (specialChanged) {
                saveSelectionIndices();

                specialLevel = this.specialIndex + 1;
                PolygonMap.getInstance().resetEntities();
                PlayerUpgradeViewController.reset();

                if(selectionPending){
                    selectionPending = false;
                    this.selectedSpecial = (WeaponButton) specialButtons.get(specialLevel -1);
                }
                else{
                    specialIndex = specialButtons.indexOf(selectedSpecial);
                    specialLevel = specialIndex+1;
                }


                ViewGameplay.playerQuery.getPlayer().setSpecialAttackLevel(this.specialLevel, false);
                PlayerUpgradeViewController.startAction(this, "specialAttack");
            }
        }

        // The back and plus boxes are checked after the tab handling on every press outside the
        // tutorial. Each starts a one-shot animation and saves the tab animation, and
        // animationStateCompleteOfSkeleton acts when it ends. The guard keeps a repeated tap from
        // restarting it, and only plus plays the tap sound here.
        String boxName2 = collision.getBoxNameAt(x, y);
        if (boxName2.equalsIgnoreCase("backBox")) {
            if (this.skeleton.currentAnimation != PlatformService.convertStringToInt("backClick")) {
                savedAnimId = this.skeleton.currentAnimation;
                this.skeleton.setAnimation(PlatformService.convertStringToInt("backClick"), false);
            }
        } else if (boxName2.equalsIgnoreCase("plusBox")) {
            if (this.skeleton.currentAnimation != PlatformService.convertStringToInt("plusClick")) {
                Game.playTapSound();
                savedAnimId = this.skeleton.currentAnimation;
                this.skeleton.setAnimation(PlatformService.convertStringToInt("plusClick"), false);
            }
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        comboLeftArrow.state = 0;
        comboRightArrow.state = 0;
        weaponLeftArrow.state = 0;
        weaponRightArrow.state = 0;
    }

    @Override
    public void animationEventOfSkeleton(int i, float f, String str) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i2) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        if (i == PlatformService.convertStringToInt("backClick")) {
            this.skeleton.setAnimation(savedAnimId, true);
            Player.setUpgradeViewListener(null);
            GameView gameView = this.parentView;
            if (gameView != null) {
                gameView.returnFromChildView();
            } else {
                Game.pushViewStack(508);
            }
        } else if (i == PlatformService.convertStringToInt("plusClick")) {
            this.skeleton.setAnimation(savedAnimId, true);
            this.parentView.onChildViewEvent("UpgradeViewPlus");
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void deallocate() {
        instance = null;
        Screen screen = loadingScreen;
        if (screen != null) {
            screen.deallocate();
        }
        loadingScreen = null;
        if (!standalone) {
            ViewGameplay viewGameplay = gameplayView;
            if (viewGameplay != null) {
                viewGameplay.deallocate();
            }
            gameplayView = null;
        }
        weaponBones = null;
        ArrayList arrayList = controlButtons;
        if (arrayList != null) {
            arrayList.clear();
        }
        controlButtons = null;
        SpineSkeleton spineSkeleton = skeleton;
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
        }
        skeleton = null;
        Collision collision2 = collision;
        if (collision2 != null) {
            collision2.deallocate();
        }
        collision = null;
        GUIObject gUIObject = weaponLeftArrow;
        if (gUIObject != null) {
            gUIObject.deallocate();
        }
        weaponLeftArrow = null;
        GUIObject gUIObject2 = weaponRightArrow;
        if (gUIObject2 != null) {
            gUIObject2.deallocate();
        }
        weaponRightArrow = null;
        GUIObject gUIObject3 = comboLeftArrow;
        if (gUIObject3 != null) {
            gUIObject3.deallocate();
        }
        comboLeftArrow = null;
        GUIObject gUIObject4 = comboRightArrow;
        if (gUIObject4 != null) {
            gUIObject4.deallocate();
        }
        comboRightArrow = null;
        yellowLeftBone = null;
        yellowRightBone = null;
        ControlButtonUI controlButtonUI = attackButton;
        if (controlButtonUI != null) {
            controlButtonUI.deallocate();
        }
        attackButton = null;
        ControlButtonUI controlButtonUI2 = attackButtonB;
        if (controlButtonUI2 != null) {
            controlButtonUI2.deallocate();
        }
        attackButtonB = null;
        ControlButtonUI controlButtonUI3 = attackButtonC;
        if (controlButtonUI3 != null) {
            controlButtonUI3.deallocate();
        }
        attackButtonC = null;
        ControlButtonUI controlButtonUI4 = shootButton;
        if (controlButtonUI4 != null) {
            controlButtonUI4.deallocate();
        }
        shootButton = null;
        WeaponButton weaponButton = combo1Button;
        if (weaponButton != null) {
            weaponButton.deallocate();
        }
        combo1Button = null;
        this.parentView = null;
        this.activeScreen = null;

        selectedWeapon = null;
        GameFont gameFont = thoughtFont;
        if (gameFont != null) {
            gameFont.dispose();
        }
        thoughtFont = null;
        GameFont gameFont2 = blackFont;
        if (gameFont2 != null) {
            gameFont2.dispose();
        }
        blackFont = null;
    }

    @Override
    public void update() {

        if (activeScreen != null) {
            activeScreen.update();
            return;
        }
        // Indices are rebuilt from the current selections at the start of the frame, before the
        // tab logic below uses them.
        saveSelectionIndices();
        this.skeleton.update();
        this.collision.update();

        // The two side bones move by GameManager.offsetX in opposite directions: with an offset of
        // 40, rightBone gets its base minus 40 and leftBone its base plus 40.
        this.rightBone.setX(this.rightBoneBaseX - GameManager.offsetX);
        this.leftBone.setX(this.leftBoneBaseX + GameManager.offsetX);

        this.gameplayView.update();
        PlayerUpgradeViewController.update();

        this.bazookaButton.update();
        this.machineGunButton.update();
        this.gatlingButton.update();
        this.rocketButton.update();
        this.knivesButton.update();
        this.combo1Button.update();
        this.combo2Button.update();
        this.combo3Button.update();
        this.combo4Button.update();
        this.special1Button.update();
        this.special2Button.update();
        this.special3Button.update();
        this.special4Button.update();

        cardP1.update();
        cardP2.update();
        cardP3.update();
        cardP4.update();

        // Hints A and B are moved onto the arrow1 and arrow3 bones after their own update.
        hintSkeletonA.update();
        hintSkeletonA.skeleton.setPosition(arrow1Bone.getWorldX(), arrow1Bone.getWorldY());

        hintSkeletonB.update();
        hintSkeletonB.skeleton.setPosition(arrow3Bone.getWorldX(), arrow3Bone.getWorldY());

        weaponLeftArrow.update();
        weaponRightArrow.update();
        // Arrows are put back on their bones every frame, which undoes any off-screen move from
        // the last frame; the range checks later in this method hide them again when needed.
        weaponLeftArrow.setPosition(yellowLeftBone.getWorldX(), yellowLeftBone.getWorldY());
        weaponRightArrow.setPosition(yellowRightBone.getWorldX(), yellowRightBone.getWorldY());

        comboLeftArrow.update();
        comboRightArrow.update();
        comboLeftArrow.setPosition(whiteLeftBone.getWorldX(), whiteLeftBone.getWorldY());
        comboRightArrow.setPosition(whiteRightBone.getWorldX(), whiteRightBone.getWorldY());

        // Hint C sits on the arrow bone of the active tab's selected button. When that button is
        // purchasable and wallet 1 covers its price, the first time on that tab it plays inter
        // once and then idle; later it is only forced to idle if something other than inter or
        // idle is playing, so a running intro is not cut. Otherwise it is set to blank.
        if (this.skeleton.currentAnimation == combosId && selectedCombo != null) {
            hintSkeletonC.skeleton.setPosition(selectedCombo.arrowBone.getWorldX(), selectedCombo.arrowBone.getWorldY());
            if (selectedCombo.currentState == WeaponButton.state.purchasable && PlayerWallet.getBalance(1) >= selectedCombo.getPrice()) {
                if (!comboHintShown) {
                    comboHintShown = true;
                    hintSkeletonC.setAnimationThen(interId, false, idleId);
                } else if (this.hintSkeletonC.currentAnimation != interId && this.hintSkeletonC.currentAnimation != idleId) {
                    hintSkeletonC.setAnimation(idleId, true);
                }
            } else {
                hintSkeletonC.setAnimation(blankId, true);
            }
        } else if (this.skeleton.currentAnimation == specialAttacksId && selectedSpecial != null) {
            hintSkeletonC.skeleton.setPosition(selectedSpecial.arrowBone.getWorldX(), selectedSpecial.arrowBone.getWorldY());
            if (selectedSpecial.currentState == WeaponButton.state.purchasable && PlayerWallet.getBalance(1) >= selectedSpecial.getPrice()) {
                if (!specialHintShown) {
                    specialHintShown = true;
                    hintSkeletonC.setAnimationThen(interId, false, idleId);
                } else if (this.hintSkeletonC.currentAnimation != interId && this.hintSkeletonC.currentAnimation != idleId) {
                    hintSkeletonC.setAnimation(idleId, true);
                }
            } else {
                hintSkeletonC.setAnimation(blankId, true);
            }
        } else if (this.skeleton.currentAnimation == weaponsId && this.selectedWeapon != null) {
            hintSkeletonC.skeleton.setPosition(selectedWeapon.arrowBone.getWorldX(), selectedWeapon.arrowBone.getWorldY());
            if (this.selectedWeapon.currentState == WeaponButton.state.purchasable && PlayerWallet.getBalance(1) >= selectedWeapon.getPrice()) {
                if (!weaponHintShown) {
                    weaponHintShown = true;
                    hintSkeletonC.setAnimationThen(interId, false, idleId);
                } else if (this.hintSkeletonC.currentAnimation != interId && this.hintSkeletonC.currentAnimation != idleId) {
                    hintSkeletonC.setAnimation(idleId, true);
                }
            } else {
                hintSkeletonC.setAnimation(blankId, true);
            }
        }

        hintSkeletonC.update();

        // at either end of the level range the matching arrow is moved off-screen
        if (skeleton.currentAnimation == weaponsId) {
            // The lower end differs by tab: weapons hide the left arrow at level 2, matching the
            // floor pointerPressed clamps to, while combos and specials hide it at 1. Because of
            // the else-if, a level that is both the lowest and the max hides only the left arrow.
            int i = PowerUpManager.getMaxLevel(this.selectedWeapon.upgradeId);
            if (weaponLevel == 2) {
                comboLeftArrow.setPosition(9999.0f, 9999.0f);
            } else if (weaponLevel >= i) {
                comboRightArrow.setPosition(9999.0f, 9999.0f);
            }
        } else if (skeleton.currentAnimation == combosId) {
            int maxComboLevel = ViewGameplay.playerQuery.getPlayer().getMaxComboLevel();
            if (comboLevel == 1) {
                comboLeftArrow.setPosition(9999.0f, 9999.0f);
            } else if (this.comboLevel >= maxComboLevel) {
                comboRightArrow.setPosition(9999.0f, 9999.0f);
            }
        } else if (skeleton.currentAnimation == specialAttacksId) {
            int maxSpecialLevel = ViewGameplay.playerQuery.getPlayer().getMaxSpecialAttackLevel();
            if (specialLevel == 1) {
                comboLeftArrow.setPosition(9999.0f, 9999.0f);
            } else if (specialLevel >= maxSpecialLevel) {
                comboRightArrow.setPosition(9999.0f, 9999.0f);
            }
        }

        // Demo buttons and the timeline are updated after the upgrade UI.
        int n = this.controlButtons.size();
        for (int i2 = 0; i2 < n; i2++) {
            ((ControlButtonUI) this.controlButtons.get(i2)).update();
        }
        this.timeLine.update();
        // Finished VFX get onDestroy during the walk and are removed together afterwards, so
        // indices stay valid while iterating. vfxToRemove is cleared first so it holds only this
        // frame's removals.
        this.vfxToRemove.clear();

        for (int i3 = 0; i3 < this.vfxList.size(); i3++) {
            ((AdditiveVFX) this.vfxList.get(i3)).update();
            if (((AdditiveVFX) this.vfxList.get(i3)).shouldRemove()) {
                this.vfxToRemove.add(this.vfxList.get(i3));
                ((AdditiveVFX) this.vfxList.get(i3)).onDestroy();
            }
        }

        this.vfxList.removeAll(this.vfxToRemove);
    }

    /**
     * Makes the weapon tab's level the active one: the combo and special levels become the -999
     * sentinel, and weaponLevel is the selected weapon's next level clamped to 1 to max. At level
     * 2 of 5 it is 3; at 5 of 5 it would be 6 and is clamped to 5. Hint A shows its exclamation
     * only while a special is affordable and specialHintShown is still false.
     */
    public final void updateWeaponState() {
        comboLevel = -999;
        specialLevel = -999;
        weaponLevel = Utility.clamp(1, PowerUpManager.getMaxLevel(selectedWeapon.upgradeId), PowerUpManager.getCurrentLevel(selectedWeapon.upgradeId) + 1);

        if (canAffordSpecialAttack() && !specialHintShown) {
            hintSkeletonA.setAnimation(exclamationId, true);
        } else {
            hintSkeletonA.setAnimation(blankId, true);
        }

    }

    /**
     * Re-syncs the visible tab. On combos and specials it calls refreshSelection, whose branch for
     * the current tab already updates and applies the selection, and then updates and applies
     * again. Any other animation, weapons included, goes to the first weapon below max and
     * refreshes every weapon button.
     */
    public void refreshButtons() {
        if (skeleton.currentAnimation == combosId) {
            refreshSelection();
            updateComboState();
            applyComboSelection();
        } else if (skeleton.currentAnimation == specialAttacksId) {
            refreshSelection();
            updateSpecialState();
            applySpecialSelection();
        } else {
            weaponIndex = 0;
            weaponIndex = findFirstAvailableWeapon();
            selectedWeapon = (WeaponButton) weaponButtons.get(weaponIndex);
            selectedWeapon.select(this);
            updateWeaponState();
            for(int i = 0; i<weaponButtons.size(); i++){
                ((WeaponButton)weaponButtons.get(i)).refreshState();
            }
        }
    }

    /**
     * Releases the current weapon and keeps it unless it has reached its max level; then the first
     * weapon still below max is chosen, and weaponLevel becomes its current level plus one, capped
     * at its max. With knives maxed and the machine gun at 1 of 3, the machine gun is chosen with
     * weaponLevel 2. With no selection, the first available weapon is taken and weaponLevel is
     * left as it is.
     */
    public final void applyWeaponSelection() {
        if (selectedWeapon != null) {
            selectedWeapon.release();
        }

        if (selectedWeapon != null) {
            if (PowerUpManager.getCurrentLevel(selectedWeapon.upgradeId) >= PowerUpManager.getMaxLevel(selectedWeapon.upgradeId)) {
                weaponIndex = findFirstAvailableWeapon();
                selectedWeapon = ((WeaponButton) weaponButtons.get(weaponIndex));
                weaponLevel = PowerUpManager.getCurrentLevel(selectedWeapon.upgradeId);
                if (weaponLevel < PowerUpManager.getMaxLevel(selectedWeapon.upgradeId)) {
                    weaponLevel++;
                }
            }
        } else {
            weaponIndex = findFirstAvailableWeapon();
            selectedWeapon = (WeaponButton) weaponButtons.get(weaponIndex);
        }
        selectedWeapon.select(this);
    }

    /**
     * Walks weaponButtons in screen order and returns the index of the first whose upgrade is
     * below its max level. When every weapon is maxed it returns 0, so callers still get a valid
     * index and must check the level themselves, as canAffordWeaponUpgrade does.
     */
    public final int findFirstAvailableWeapon() {
        for (int i = 0; i < weaponButtons.size(); i++) {
            if (PowerUpManager.getCurrentLevel(((WeaponButton) weaponButtons.get(i)).upgradeId) < PowerUpManager.getMaxLevel(((WeaponButton) weaponButtons.get(i)).upgradeId)) {
                return i;
            }
        }
        return 0;
    }

    public final boolean canAffordSpecialAttack() {
        // n is the player's special attack level plus one, clamped to 0..4, and the price checked
        // is that of specialButtons[n - 1]. For example, level 1 gives n = 2 and checks the second
        // special button's price. The size test compares the level itself, so level 3 checks the
        // fourth button and level 4 returns false.
        int n = Utility.clamp(0, 4, ViewGameplay.playerQuery.getPlayer().getSpecialAttackLevel(false) + 1);
        return ViewGameplay.playerQuery.getPlayer().getSpecialAttackLevel(false) < specialButtons.size() && PlayerWallet.getBalance(1) >= ((WeaponButton) specialButtons.get(n - 1)).getPrice();
    }

    /**
     * Looks only at the first weapon still below max: true when its current level h is below max
     * and wallet 1 covers getPriceForLevel(h). When all weapons are maxed, the index is 0, h is
     * not below that weapon's max, and the result is false.
     */
    public final boolean canAffordWeaponUpgrade() {
        int firstAvailableWeapon = findFirstAvailableWeapon();
        WeaponButton weaponButton = (WeaponButton) weaponButtons.get(firstAvailableWeapon);
        int h = PowerUpManager.getCurrentLevel(weaponButton.upgradeId);
        return h < PowerUpManager.getMaxLevel(weaponButton.upgradeId) && PlayerWallet.getBalance(1) >= weaponButton.getPriceForLevel(h);
    }

    /**
     * On a different button it stores the selection and runs updateComboState, which recomputes
     * comboLevel from the player's stored combo level rather than from the button; pointerPressed
     * then overwrites comboLevel from the index. selectedCombo must already be non-null.
     */
    public final void selectCombo(WeaponButton weaponButton) {
        if (!this.selectedCombo.equals(weaponButton)) {
            this.selectedCombo = weaponButton;
            this.updateComboState();
        }
    }

    /**
     * Turns comboLevel into a selection: it releases the old button, selects
     * comboButtons[comboLevel - 1], syncs comboIndex, passes the level to the player and refreshes
     * every combo button. comboLevel must be 1 to 4 here; updateComboState makes it the player's
     * level plus one, so a player at level 1 gets combo2Button.
     */
    public void applyComboSelection(){
        if (this.selectedCombo != null) {
            selectedCombo.release();
        }
        selectedCombo = (WeaponButton)comboButtons.get(comboLevel -1);
        comboIndex = comboLevel-1;
        this.selectedCombo.select(this);
        ViewGameplay.playerQuery.getPlayer().setComboLevel(this.comboLevel, false);

        for (int i = 0; i < comboButtons.size(); i++) {
            ((WeaponButton) comboButtons.get(i)).refreshState();
        }
    }

    /**
     * comboLevel is the player's combo level plus one, clamped to 0 to 4, so level 2 gives 3 and
     * level 4 stays at 4. Hint A flags an affordable special and hint B an affordable weapon
     * upgrade, each only until the matching hint C flag is set.
     */
    public final void updateComboState() {
        this.comboLevel = Utility.clamp(0, 4, ViewGameplay.playerQuery.getPlayer().getComboLevel(false) + 1);
        specialLevel = -999;
        weaponLevel = -999;
        if (canAffordSpecialAttack() && !specialHintShown) {
            hintSkeletonA.setAnimation(exclamationId, true);
        } else {
            hintSkeletonA.setAnimation(blankId, true);
        }
        if (canAffordWeaponUpgrade() && !weaponHintShown) {
            hintSkeletonB.setAnimation(exclamationId, true);
        } else {
            hintSkeletonB.setAnimation(blankId, true);
        }
    }

    /**
     * Same derivation for specialLevel from the special attack level. Only hint B is set here,
     * since paint never draws hint A on the special tab.
     */
    public final void updateSpecialState() {
        comboLevel = -999;
        this.specialLevel = Utility.clamp(0, 4, ViewGameplay.playerQuery.getPlayer().getSpecialAttackLevel(false) + 1);
        weaponLevel = -999;
        if (canAffordWeaponUpgrade() && !weaponHintShown) {
            hintSkeletonB.setAnimation(exclamationId, true);
        } else {
            hintSkeletonB.setAnimation(blankId, true);
        }
    }

    /**
     * Like selectCombo: on a different button updateSpecialState recomputes specialLevel from the
     * player's special attack level, and selectedSpecial must already be non-null.
     */
    public final void selectSpecial(WeaponButton weaponButton) {
        if (!this.selectedSpecial.equals(weaponButton)) {
            this.selectedSpecial = weaponButton;
            this.updateSpecialState();
        }
    }

    /**
     * specialLevel must be 1 to 4 here; a player at special level 0 gives specialLevel 1 and
     * special1Button.
     */
    public void applySpecialSelection(){
        if (this.selectedSpecial != null) {
            this.selectedSpecial.release();
        }
        this.selectedSpecial = (WeaponButton)specialButtons.get(specialLevel -1);
        specialIndex = specialLevel-1;
        this.selectedSpecial.select(this);
        ViewGameplay.playerQuery.getPlayer().setSpecialAttackLevel(this.specialLevel, false);

        for (int i = 0; i < specialButtons.size(); i++) {
            ((WeaponButton) specialButtons.get(i)).refreshState();
        }
    }

    @Override
    public void onEnter() {
        try {
            applyComboSelection();
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logCustomEvent("upgradesImpression", dictionaryKeyValue, false);
            DebugScreenDisplay.showMessage("upgradesImpression", 4000);
            cardP2.refreshLockState();
            cardP4.refreshLockState();
            cardP3.refreshLockState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In the tutorial the arrow points at the white right arrow while comboLevel is 1, and
        // otherwise at the second combo button, matching the cases pointerPressed accepts.
        if (TutorialManager.getInstance().isActive()) {
            if (this.comboLevel == 1) {
                TutorialManager.getInstance().setTarget(whiteRightBone, TutorialManager.ARROW_POINTER);
            } else {
                TutorialManager.getInstance().setTarget(comboBones[1], TutorialManager.ARROW_POINTER);
            }
        }
        this.timeLine.clear();

        // The selected character is set again to its own id, with false, when it matches one of
        // the cards; if it matches none, nothing is set.
        if (PlayerProfile.getSelectedCharacter().equals(cardP1.characterId)) {
            PlayerProfile.setSelectedCharacter(cardP1.characterId, false);
        } else if (PlayerProfile.getSelectedCharacter().equals(cardP2.characterId)) {
            PlayerProfile.setSelectedCharacter(cardP2.characterId, false);
        } else if (PlayerProfile.getSelectedCharacter().equals(cardP3.characterId)) {
            PlayerProfile.setSelectedCharacter(cardP3.characterId, false);
        } else if (PlayerProfile.getSelectedCharacter().equals(cardP4.characterId)) {
            PlayerProfile.setSelectedCharacter(cardP4.characterId, false);
        }
    }

    /**
     * Builds the whole screen in an order where each step reads earlier ones. Bones need the
     * skeleton, buttons and arrows need bone positions, and refreshSelection needs every button
     * and hint skeleton. onSuspend, run only when not standalone, calls update over all of them.
     */
    public final void initViews() {
        // Fonts load inside try, so a failed load is printed and leaves the field null.
        try {
            this.blackFont = new GameFont("fonts/blackNwhite_fontSmall/fonts");
            this.thoughtFont = new GameFont("fonts/thoughtBubbleBlack_Font/fonts");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Level 0 is selected before the embedded gameplay view is created; a gameplay view passed
        // to the constructor is reused.
        LevelInfo.selectLevelById(0);
        if (gameplayView == null) {
            gameplayView = new ViewGameplay(true);
        }
        BitmapCacher.loadEnemyBulletSkeleton(false);
        Bullet.createCustomBulletPoolWithSize(20);

        SkeletonResources screenResources = new SkeletonResources("Images/GUI/upgradesScreen", 1.0f);
        skeleton = new SpineSkeleton(this, screenResources);
        // The combos animation is started first, so the combo tab is the starting tab when
        // refreshSelection runs at the end.
        this.skeleton.playAnimation(combosId, -1);
        // The screen skeleton is centered on half of GameManager.screenWidth and half of
        // GameManager.screenHeight.
        this.skeleton.skeleton.setPosition(((float) GameManager.screenWidth) / 2.0f, ((float) GameManager.screenHeight) / 2.0f);
        this.collision = new CollisionSpine(this.skeleton.skeleton);
        // In each bone loop, index i gets the bone named with i + 1, so weaponBones[0] is weapon1
        // and weaponBones[4] is weapon5; Spine's findBone returns null for a missing name.
        weaponBones = new Bone[5];
        int i = 0;
        while (true) {
            Bone[] boneArr = weaponBones;
            if (i >= boneArr.length) {
                break;
            }
            Skeleton skeleton2 = skeleton.skeleton;
            StringBuilder sb = new StringBuilder();
            sb.append("weapon");
            int i2 = i + 1;
            sb.append(i2);
            boneArr[i] = skeleton2.findBone(sb.toString());
            i = i2;
        }

        comboBones = new Bone[4];
        int j = 0;
        while (true) {
            Bone[] boneArr = comboBones;
            if (j >= boneArr.length) {
                break;
            }
            Skeleton skeleton2 = skeleton.skeleton;
            StringBuilder sb = new StringBuilder();
            sb.append("combo");
            int i2 = j + 1;
            sb.append(i2);
            boneArr[j] = skeleton2.findBone(sb.toString());
            j = i2;
        }

        specialBones = new Bone[4];
        int k = 0;
        while (true) {
            Bone[] boneArr = specialBones;
            if (k >= boneArr.length) {
                break;
            }
            Skeleton skeleton2 = skeleton.skeleton;
            StringBuilder sb = new StringBuilder();
            sb.append("specialAttack");
            int i2 = k + 1;
            sb.append(i2);
            boneArr[k] = skeleton2.findBone(sb.toString());
            k = i2;
        }
        // The skeleton is updated twice before the buttons and arrows read bone positions.
        this.skeleton.update();
        this.skeleton.update();

        // All thirteen upgrade buttons share one SkeletonResources; weapons pass gun as the second
        // argument and combos and specials pass upgradeButton.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/upgradesScreen/upgradeButton", 1.0f);
        knivesButton = new WeaponButton(skeletonResources, "gun", "throwingKnives", weaponBones[0], parentView);
        machineGunButton = new WeaponButton(skeletonResources, "gun", "machineGun", weaponBones[1], parentView);
        bazookaButton = new WeaponButton(skeletonResources, "gun", "bazooka", weaponBones[2], parentView);
        gatlingButton = new WeaponButton(skeletonResources, "gun", "gatlingGun", weaponBones[3], parentView);
        rocketButton = new WeaponButton(skeletonResources, "gun", "rocketLauncher", weaponBones[4], parentView);

        // List order sets the index that the arrows and findFirstAvailableWeapon use.
        weaponButtons.add(knivesButton);
        weaponButtons.add(machineGunButton);
        weaponButtons.add(bazookaButton);
        weaponButtons.add(gatlingButton);
        weaponButtons.add(rocketButton);

        combo1Button = new WeaponButton(skeletonResources, "upgradeButton", "combo1", comboBones[0], parentView);
        special1Button = new WeaponButton(skeletonResources, "upgradeButton", "specialAttack1", specialBones[0], parentView);
        combo2Button = new WeaponButton(skeletonResources, "upgradeButton", "combo2", comboBones[1], parentView);
        special2Button = new WeaponButton(skeletonResources, "upgradeButton", "specialAttack2", specialBones[1], parentView);
        combo3Button = new WeaponButton(skeletonResources, "upgradeButton", "combo3", comboBones[2], parentView);
        special3Button = new WeaponButton(skeletonResources, "upgradeButton", "specialAttack3", specialBones[2], parentView);
        combo4Button = new WeaponButton(skeletonResources, "upgradeButton", "combo4", comboBones[3], parentView);
        special4Button = new WeaponButton(skeletonResources, "upgradeButton", "specialAttack4", specialBones[3], parentView);

        comboButtons.add(combo1Button);
        comboButtons.add(combo2Button);
        comboButtons.add(combo3Button);
        comboButtons.add(combo4Button);

        specialButtons.add(special1Button);
        specialButtons.add(special2Button);
        specialButtons.add(special3Button);
        specialButtons.add(special4Button);

        this.yellowLeftBone = this.skeleton.skeleton.findBone("yellowarrow_left");
        this.yellowRightBone = this.skeleton.skeleton.findBone("yellowarrow_right");

        this.whiteLeftBone = this.skeleton.skeleton.findBone("whitearrow_left");
        this.whiteRightBone = this.skeleton.skeleton.findBone("whitearrow_right");

        coinBone = this.skeleton.skeleton.findBone("coin");

        this.rightBone = this.skeleton.skeleton.findBone("right");
        this.leftBone = this.skeleton.skeleton.findBone("left");
        this.backBone = this.skeleton.skeleton.findBone("back");

        Bitmap arrowBitmap = new Bitmap("Images/GUI/helpScreen/arrow.png");
        Bitmap arrowPressedBitmap = new Bitmap("Images/GUI/helpScreen/arrowPressed.png");
        // Each arrow starts at its bone's current world position, and update keeps moving it
        // there.
        this.weaponLeftArrow = GUIObject.createButton(0, (int) this.yellowLeftBone.getWorldX(), (int) this.yellowLeftBone.getWorldY(), new Bitmap[]{arrowBitmap, arrowPressedBitmap});
        this.weaponRightArrow = GUIObject.createButton(0, (int) this.yellowRightBone.getWorldX(), (int) this.yellowRightBone.getWorldY(), new Bitmap[]{arrowBitmap, arrowPressedBitmap});

        Bitmap levelArrowBitmap = new Bitmap("Images/GUI/upgradesScreen/arrow.png");
        Bitmap levelArrowPressedBitmap = new Bitmap("Images/GUI/upgradesScreen/arrowPressed.png");
        this.comboLeftArrow = GUIObject.createButton(0, (int) this.whiteLeftBone.getWorldX(), (int) this.whiteLeftBone.getWorldY(), new Bitmap[]{levelArrowBitmap, levelArrowPressedBitmap});
        this.comboRightArrow = GUIObject.createButton(0, (int) this.whiteRightBone.getWorldX(), (int) this.whiteRightBone.getWorldY(), new Bitmap[]{levelArrowBitmap, levelArrowPressedBitmap});

        SkeletonResources skeletonResources2 = new SkeletonResources("Images/GUI/helpScreen/uiButtons", 0.8f);
        this.attackButton = new ControlButtonUI(skeletonResources2, "attack", 0.0f, 0.0f);
        this.attackButtonB = new ControlButtonUI(skeletonResources2, "attack", 0.0f, 0.0f);
        this.attackButtonC = new ControlButtonUI(skeletonResources2, "attack", 0.0f, 0.0f);
        this.shootButton = new ControlButtonUI(skeletonResources2, "shoot", 0.0f, 0.0f);

        // controlButtons starts empty; setupHelpAction fills it when a demo starts.
        controlButtons = new ArrayList();

        this.skeleton.update();

        // Bases are read after another skeleton update, and update offsets the bones from them
        // each frame.
        this.rightBoneBaseX = rightBone.getX();
        this.leftBoneBaseX = leftBone.getX();

        SkeletonResources skeletonResources3 = new SkeletonResources("Images/GUI/upgradesScreen/playerSkinPanel", 1f);
        // Each card is bound to bone player1 to player4 of the screen skeleton.
        cardP1 = new PlayerCard(this, "P1", "---", "Brad", 0, skeletonResources3, skeleton.skeleton.findBone("player1"));
        cardP2 = new PlayerCard(this, "P2", "---", "Sasha", 10000, skeletonResources3, skeleton.skeleton.findBone("player2"));
        cardP3 = new PlayerCard(this, "P3", "playerskin3", "El Pancho", 0, skeletonResources3, skeleton.skeleton.findBone("player3"));
        cardP4 = new PlayerCard(this, "P4", "playerskin4", "Drake", 0, skeletonResources3, skeleton.skeleton.findBone("player4"));

        // The three hint skeletons share the upgrade arrow skeleton data and start on blank, so
        // nothing shows until an update*State method or update picks another animation.
        BitmapCacher.loadUpgradeArrowSkeleton();
        hintSkeletonA = new SpineSkeleton(this, BitmapCacher.upgradeArrowSkeleton);
        hintSkeletonA.setAnimation(blankId, true);
        hintSkeletonC = new SpineSkeleton(this, BitmapCacher.upgradeArrowSkeleton);
        hintSkeletonC.setAnimation(blankId, true);
        hintSkeletonB = new SpineSkeleton(this, BitmapCacher.upgradeArrowSkeleton);
        hintSkeletonB.setAnimation(blankId, true);
        arrow1Bone = skeleton.skeleton.findBone("arrow1");
        arrow3Bone = skeleton.skeleton.findBone("arrow3");

        // Runs last because it needs every button and hint skeleton; onSuspend follows only when
        // not standalone.
        refreshSelection();
        if (!standalone) {
            onSuspend();
        }
    }

    @Override
    public void onExit() {

        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logCustomEvent("menuImpression", dictionaryKeyValue, false);
            DebugScreenDisplay.showMessage("menuImpression", 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
