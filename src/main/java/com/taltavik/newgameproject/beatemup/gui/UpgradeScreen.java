/*
 * Runs an upgrades menu: a Spine skeleton whose current animation (combos, special attacks or
 * weapons) marks the active tab, with upgrade buttons, skin panels and arrows placed at its bones,
 * drawn over a live gameplay layer where ShootCombo plays the selected combo or special attack.
 * When not standalone, construction only creates a LoadingScreen overlay whose runnable later
 * calls initScreen; until then, while overlay is non-null, rendering, input and updateLogic are
 * all forwarded to it. Touches in onPointerPressed switch tabs and pick buttons. Those choices set
 * comboLevel, specialLevel or weaponLevel through the update*Level and refresh*Display methods and
 * pass the level on to the player. updateLogic keeps every widget on its bone each frame and
 * drives the purchase and exclamation cues. When the backClick or plusClick animation completes,
 * control goes back to the parent or a purchase is requested.
 */
package com.taltavik.newgameproject.beatemup.gui;

import app.booster.PowerUpUpgrades;
import app.booster.StringEventListener;
import app.combo.AirKickCombo;
import app.combo.MenuView;
import app.combo.ShootCombo;
import app.combo.SimpleButton;
import app.credits.GameplayView;
import app.entity.SpineAnimationData;
import app.gameplay.ActionHandler;
import app.gameplay.ChildEntity;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.loading.LoadingScreen;
import app.valsavia.Analytics;
import app.shop.ShopItem;
import app.collections.HashMapWrapper;
import app.effects.TutorialManager;
import app.trail.Bullet;

import collision.ButtonGroup;

import app.core.ScreenCallbacks;
import util.GameUtils;
import app.collections.ObjectList;
import util.SkeletonListener;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.AG2Action;

import debug.Logger2;

/**
 * The instance is passed to ShootCombo.setAction and ChildEntity.setListener, and it owns its
 * skeleton wrappers, so the string-event, skeleton and action callbacks below are where those
 * callers report back.
 */
public class UpgradeScreen extends GameView implements StringEventListener, SkeletonListener, ScreenCallbacks, ActionHandler {
    /**
     * Each id is a hash of its name from GameUtils.stringToId. COMBOS_ID, SPECIAL_ATTACKS_ID and
     * WEAPONS_ID are compared with skeletonScreen.currentAnimId to tell which tab is showing; the
     * other ids drive the cue sprites.
     */
    public static final int BLANK_ID = GameUtils.stringToId("blank");
    public static final int INTER_ID = GameUtils.stringToId("inter");
    public static final int IDLE_ID = GameUtils.stringToId("idle");
    public static final int EXCLAMATION_MARK_ID = GameUtils.stringToId("exclamationMark");
    public static final int COMBOS_ID = GameUtils.stringToId("combos");
    public static final int SPECIAL_ATTACKS_ID = GameUtils.stringToId("specialattacks");
    public static final int WEAPONS_ID = GameUtils.stringToId("weapons");
    /**
     * Set by the constructor and cleared in finish.
     */
    public static UpgradeScreen currentInstance;
    public final boolean standalone;
    /**
     * -999 marks a level that belongs to an inactive tab. Each update*Level method sets the two
     * levels it does not own back to -999, so only the active tab's level holds a real value.
     */
    public int comboLevel = -999;
    public int weaponLevel = -999;
    public int specialLevel = -999;
    public SpineSkeletonWrapper weaponUpgradeSprite;
    public ButtonGroup hitBoxes;
    /**
     * Reused each frame by updateLogic to collect the effects that are removed after the update
     * loop.
     */
    public ObjectList finishedVfxList;
    public WeaponButton knivesButton, gatlingButton, machineGunButton, rocketButton, bazookaButton;
    public ShopItem player3Panel;
    public Button leftArrow, rightArrow;
    public Button levelLeftArrow, levelRightArrow;
    public ShopItem player4Panel;
    public ShopItem player1Panel;
    public WeaponButton comboButton1, comboButton2, comboButton3, comboButton4;
    public WeaponButton specialButton1, specialButton2, specialButton3, specialButton4;
    public ShopItem player2Panel;
    /**
     * The list order sets the meaning of weaponIndex, comboIndex and specialIndex. For combos and
     * specials the index is the level minus one, so combo level 3 is comboButtons[2].
     */
    public ObjectList weaponButtons = new ObjectList();
    public ObjectList comboButtons = new ObjectList();
    public ObjectList specialButtons = new ObjectList();
    public BitmapFont bubbleFont;
    public GameView parentScreen;
    public GameplayView gameLayer;
    /**
     * Stays null until initScreen runs; onEventStarted refills it with the input icons for the
     * current demo action.
     */
    public ObjectList activeSprites = null;
    public SpineSkeletonWrapper skeletonScreen;
    /**
     * Index of the icon that the next action press affects. onActionPressed advances it and wraps
     * it to 0.
     */
    public int spriteIndex;
    /**
     * When not standalone, both fields point at the same LoadingScreen. A non-null overlay makes
     * render, renderUI, onPointerPressed and updateLogic forward to it and return.
     */
    public GameScreen transition;
    public GameScreen overlay;
    public SpineSkeletonWrapper comboUpgradeSprite, purchaseHint;
    public boolean comboPurchaseShown, specialPurchaseShown, weaponPurchaseShown;
    public Bone weaponBones[], comboBones[], specialAttackBones[];
    /**
     * Local X of the right and left bones, taken once after layout. updateLogic adds or subtracts
     * GameManager.xOffset from these base values each frame, so the offset is not applied again on
     * top of the last frame's result.
     */
    public float rightBoneX, leftBoneX;
    public WeaponButton currentWeaponButton, currentComboButton, currentSpecialButton;
    public int weaponIndex = 0;
    public int comboIndex = 0;
    public int specialIndex = 0;
    /**
     * The tab animation that was showing before backClick or plusClick started; it is restored
     * when either of them completes.
     */
    public int previousState;
    public BitmapFont smallFont;
    public Bone backBone, coinBone, rightBone, leftBone, yellowArrowLeftBone, yellowArrowRightBone,
            arrow1Bone, arrow3Bone, whiteArrowLeftBone, whiteArrowRightBone;
    public SimpleButton attackIcon1, attackIcon2, attackIcon3, shootIcon;
    /**
     * Set by refreshButtons and cleared by the next combo or special update in onPointerPressed.
     * While it is set, that update picks the button from the level instead of deriving the level
     * from the button.
     */
    public boolean refreshing;
    /**
     * Float x positions from centeredPositions, read by index alongside activeSprites.
     */
    public ObjectList spriteOffsets;

    /**
     * Standalone screens build everything here. Otherwise initScreen waits for the loading
     * overlay's runnable, so skeleton, buttons and fonts are still null while the overlay is
     * showing.
     */
    public UpgradeScreen(boolean standalone, GameView parent, GameplayView gMView) {
        super();
        priority = 533;
        this.standalone = standalone;
        this.parentScreen = parent;
        gameLayer = gMView;
        currentInstance = this;
        finishedVfxList = new ObjectList();
        if (!standalone) {
            // The runnable is the only route to initScreen in this mode; it goes through
            // initAfterTransition.
            transition = overlay = new LoadingScreen(new Runnable() {
                @Override
                public void run() {
                    initAfterTransition(UpgradeScreen.this);
                }
            }, this);
        } else {
            initScreen();
        }

        // The message queue exists in both modes; renderUI draws it, updateLogic advances it and
        // enterView restarts it.
        timeLine = new MessageQueue();
        timeLine.setFont(GameController.blackWhiteFont);
    }

    /**
     * Static entry point used by the loading overlay's runnable; it simply runs initScreen on the
     * given screen.
     */
    public static void initAfterTransition(UpgradeScreen upgradeScreen) {
        upgradeScreen.initScreen();
    }

    /**
     * Returns {@code count} x positions, {@code spacing} apart, centered on {@code centerX}.
     *
     * EXAMPLE (count=3, spacing=100, centerX=500):
     *   Odd count: the middle item sits on centerX.
     *   → [400, 500, 600]
     *
     * EXAMPLE (count=2, spacing=100, centerX=500):
     *   Even count: group is shifted so its middle lands on centerX.
     *   → [450, 550]
     *
     * @param centerX  the x-coordinate the group should be centered on
     * @param spacing  horizontal distance between adjacent items
     * @param count    how many items to position
     */
    public static ObjectList centeredPositions(float centerX, float spacing, int count) {
        // Each position is added as an autoboxed Float; onEventStarted casts it back with (Float).
        ObjectList result = new ObjectList();

        float startX;
        // Both branches work out to centerX - (count - 1) * spacing / 2. With count 0 the even
        // branch runs, the loop adds nothing, and the list comes back empty.
        if (count % 2 == 0) {
            // Even count: shift the whole group so the midpoint lands on centerX
            float totalWidth = count * spacing;
            // Even example: count 2, spacing 100, centerX 500 gives totalWidth 200 and startX 500
            // - 100 + 50 = 450, so the list is [450, 550].
            startX = centerX - totalWidth / 2f + spacing / 2f;
        } else {
            // Odd count: center item sits exactly on centerX; fill symmetrically around it
            float totalWidth = (count - 1) * spacing;
            // Odd example: count 3, spacing 100, centerX 500 gives totalWidth 200 and startX 400.
            // Count 1 gives startX = centerX.
            startX = centerX - totalWidth / 2f;
        }

        for (int i = 0; i < count; i++) {
            result.add(startX + i * spacing);
        }

        return result;
    }

    /**
     * Construction order matters here: bones are found and posed before buttons read their world
     * positions, and refreshButtons needs every button list filled. A font load failure is only
     * printed, which leaves that font null.
     */
    private void initScreen() {
        try {
            smallFont = new BitmapFont("fonts/blackNwhite_fontSmall/fonts");
            bubbleFont = new BitmapFont("fonts/thoughtBubbleBlack_Font/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LevelManager.startLevelById(0);
        // A gameplay layer passed to the constructor is kept; otherwise a new one is created here.
        if (gameLayer == null) {
            gameLayer = new GameplayView(true);
        }
        GameAssets.loadEnemyBullets(false);
        Bullet.createSizedCustomBulletPool(20);

        // create upgrades graphics
        SpineAnimationData data = new SpineAnimationData("Images/GUI/upgradesScreen", 1f);
        skeletonScreen = new SpineSkeletonWrapper(this, data);
        // The screen always opens on the combos tab, so the refreshButtons call at the end of this
        // method takes the combo path.
        skeletonScreen.setAnimationInternal(COMBOS_ID, -1);
        skeletonScreen.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        // Maps a touch point to a named box of the skeleton, for example "backBox" or
        // "weaponsBox", through getBoxName in onPointerPressed.
        hitBoxes = new ButtonGroup(skeletonScreen.skeleton);
        backBone = skeletonScreen.skeleton.findBone("back");

        // get needed bones
        weaponBones = new Bone[5];
        for (int i = 0; i < weaponBones.length; i++) {
            // Bone names are 1-based: weapon1 to weapon5, combo1 to combo4, specialAttack1 to
            // specialAttack4.
            weaponBones[i] = skeletonScreen.skeleton.findBone("weapon" + (i + 1));
        }
        comboBones = new Bone[4];
        for (int i = 0; i < comboBones.length; i++) {
            comboBones[i] = skeletonScreen.skeleton.findBone("combo" + (i + 1));
        }
        specialAttackBones = new Bone[4];
        for (int i = 0; i < specialAttackBones.length; i++) {
            specialAttackBones[i] = skeletonScreen.skeleton.findBone("specialAttack" + (i + 1));
        }
        // The arrow buttons created below read getWorldX and getWorldY from skeleton bones, so the
        // skeleton is updated before those reads.
        skeletonScreen.update();
        skeletonScreen.update();


        // create weapon buttons
        data = new SpineAnimationData("Images/GUI/upgradesScreen/upgradeButton", 1f);
        knivesButton = new WeaponButton(data, "gun", "throwingKnives", weaponBones[0], parentScreen);
        machineGunButton = new WeaponButton(data, "gun", "machineGun", weaponBones[1], parentScreen);
        bazookaButton = new WeaponButton(data, "gun", "bazooka", weaponBones[2], parentScreen);
        gatlingButton = new WeaponButton(data, "gun", "gatlingGun", weaponBones[3], parentScreen);
        rocketButton = new WeaponButton(data, "gun", "rocketLauncher", weaponBones[4], parentScreen);

        // The order knives, machine gun, bazooka, gatling, rocket matches weaponBones[0..4]. The
        // yellow left and right arrows step weaponIndex through this order.
        weaponButtons.add(knivesButton);
        weaponButtons.add(machineGunButton);
        weaponButtons.add(bazookaButton);
        weaponButtons.add(gatlingButton);
        weaponButtons.add(rocketButton);

        comboButton1 = new WeaponButton(data, "upgradeButton", "combo1", comboBones[0], parentScreen);
        specialButton1 = new WeaponButton(data, "upgradeButton", "specialAttack1", specialAttackBones[0], parentScreen);
        comboButton2 = new WeaponButton(data, "upgradeButton", "combo2", comboBones[1], parentScreen);
        specialButton2 = new WeaponButton(data, "upgradeButton", "specialAttack2", specialAttackBones[1], parentScreen);
        comboButton3 = new WeaponButton(data, "upgradeButton", "combo3", comboBones[2], parentScreen);
        specialButton3 = new WeaponButton(data, "upgradeButton", "specialAttack3", specialAttackBones[2], parentScreen);
        comboButton4 = new WeaponButton(data, "upgradeButton", "combo4", comboBones[3], parentScreen);
        specialButton4 = new WeaponButton(data, "upgradeButton", "specialAttack4", specialAttackBones[3], parentScreen);

        // Combo and special buttons are created interleaved but listed in numeric order, which
        // keeps index = level - 1.
        comboButtons.add(comboButton1);
        comboButtons.add(comboButton2);
        comboButtons.add(comboButton3);
        comboButtons.add(comboButton4);

        specialButtons.add(specialButton1);
        specialButtons.add(specialButton2);
        specialButtons.add(specialButton3);
        specialButtons.add(specialButton4);

        // store needed bones
        yellowArrowLeftBone = skeletonScreen.skeleton.findBone("yellowarrow_left");
        yellowArrowRightBone = skeletonScreen.skeleton.findBone("yellowarrow_right");
        whiteArrowLeftBone = skeletonScreen.skeleton.findBone("whitearrow_left");
        whiteArrowRightBone = skeletonScreen.skeleton.findBone("whitearrow_right");

        coinBone = skeletonScreen.skeleton.findBone("coin");
        rightBone = skeletonScreen.skeleton.findBone("right");
        leftBone = skeletonScreen.skeleton.findBone("left");

        // create buttons
        Bitmap[] bmp = new Bitmap[2];
        bmp[0] = new Bitmap("Images/GUI/helpScreen/arrow.png");
        bmp[1] = new Bitmap("Images/GUI/helpScreen/arrowPressed.png");
        // The start positions are truncated to int. updateLogic places every arrow on its bone
        // again each frame, so these are only initial values.
        leftArrow = Button.create(0, (int) yellowArrowLeftBone.getWorldX(), (int) yellowArrowLeftBone.getWorldY(), bmp);
        rightArrow = Button.create(0, (int) yellowArrowRightBone.getWorldX(), (int) yellowArrowRightBone.getWorldY(), new Bitmap[]{bmp[0], bmp[1]});

        bmp = new Bitmap[2];
        bmp[0] = new Bitmap("Images/GUI/upgradesScreen/arrow.png");
        bmp[1] = new Bitmap("Images/GUI/upgradesScreen/arrowPressed.png");
        levelLeftArrow = Button.create(0, (int) (whiteArrowLeftBone.getWorldX()), (int) (whiteArrowLeftBone.getWorldY()), bmp);
        levelRightArrow = Button.create(0, (int) (whiteArrowRightBone.getWorldX()), (int) (whiteArrowRightBone.getWorldY()), new Bitmap[]{bmp[0], bmp[1]});


        // create attack icons
        SpineAnimationData sprite = new SpineAnimationData("Images/GUI/helpScreen/uiButtons", 0.8F);
        // All icons start at (0, 0); onEventStarted places them before they are drawn.
        attackIcon1 = new SimpleButton(sprite, "attack", 0, 0);
        attackIcon2 = new SimpleButton(sprite, "attack", 0, 0);
        attackIcon3 = new SimpleButton(sprite, "attack", 0, 0);
        shootIcon = new SimpleButton(sprite, "shoot", 0, 0);
        activeSprites = new ObjectList();

        // reposition arrows
        skeletonScreen.update();
        rightBoneX = rightBone.getX();
        leftBoneX = leftBone.getX();

        // create character panels
        data = new SpineAnimationData("Images/GUI/upgradesScreen/playerSkinPanel", 1F);
        // Each panel is attached to a player1..player4 bone. enterView compares their skinId with
        // GameProgress.getValidSkin.
        player1Panel = new ShopItem(this, "P1", "---", "Brad", 0, data, skeletonScreen.skeleton.findBone("player1"));
        player2Panel = new ShopItem(this, "P2", "---", "Sasha", 10000, data, skeletonScreen.skeleton.findBone("player2"));
        player3Panel = new ShopItem(this, "P3", "playerskin3", "El Pancho", 0, data, skeletonScreen.skeleton.findBone("player3"));
        player4Panel = new ShopItem(this, "P4", "playerskin4", "Drake", 0, data, skeletonScreen.skeleton.findBone("player4"));

        // create upgrade sprites
        GameAssets.loadUpgradeArrowSkeleton();
        // The three cue sprites share the upgrade arrow skeleton data and start on the looping
        // blank animation. comboUpgradeSprite is placed at arrow1 and used for special-attack
        // affordability, weaponUpgradeSprite at arrow3, and purchaseHint at the selected button's
        // arrowBone.
        comboUpgradeSprite = new SpineSkeletonWrapper(this, GameAssets.upgradeArrowSkeleton);
        comboUpgradeSprite.setAnimationLooped(BLANK_ID, true);
        purchaseHint = new SpineSkeletonWrapper(this, GameAssets.upgradeArrowSkeleton);
        purchaseHint.setAnimationLooped(BLANK_ID, true);
        weaponUpgradeSprite = new SpineSkeletonWrapper(this, GameAssets.upgradeArrowSkeleton);
        weaponUpgradeSprite.setAnimationLooped(BLANK_ID, true);
        arrow1Bone = skeletonScreen.skeleton.findBone("arrow1");
        arrow3Bone = skeletonScreen.skeleton.findBone("arrow3");

        // Runs the combo branch of refreshButtons, because the combos animation was set above.
        refreshButtons();
        // A screen that is not standalone reaches this point from the loading overlay. onSuspend
        // then resets the combo demo, the scene and the day/night switches for display.
        if (!standalone) {
            onSuspend();
        }
    }

    /**
     * Sends a menu impression with the current balance of currency 1. Exceptions are printed and
     * swallowed, so leaving the view goes ahead even if tracking fails.
     */
    @Override
    public void exitView() {
        try {
            HashMapWrapper dict = new HashMapWrapper();
            dict.put("currency", "" + CurrencyWallet.getBalance(1));
            Analytics.trackEvent("menuImpression", dict, false);
            Logger2.logEvent("menuImpression", 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * currentWeaponButton must already be set, because equals is called on it. The method returns
     * without change when the same button is picked again or when the target is in the purchased
     * state. Otherwise the old button is reset, weaponLevel is recomputed from the new weapon's
     * saved level, and then the new button is activated.
     */
    public final void selectWeaponButton(WeaponButton btn) {
        if (currentWeaponButton.equals(btn)) return;
        if (btn.selectionState == WeaponButton.state.purchased) return;
        currentWeaponButton.resetState();
        currentWeaponButton = btn;
        updateWeaponLevel();
        currentWeaponButton.activate(this);
    }

    /**
     * Entry animations of every combo and special button are replayed, and then only the current
     * tab is recomputed. The weapons tab uses advanceWeaponSelection, which moves off a weapon
     * that is already maxed.
     */
    public void refreshButtons() {
        refreshing = true;
        for (int i = 0; i < comboButtons.size(); i++) {
            ((WeaponButton) comboButtons.get(i)).refreshAndPlayEntry();
        }
        for (int i = 0; i < specialButtons.size(); i++) {
            ((WeaponButton) specialButtons.get(i)).refreshAndPlayEntry();
        }

        if (skeletonScreen.currentAnimId == UpgradeScreen.COMBOS_ID) {
            updateComboLevel();
            refreshComboDisplay();
        }

        if (skeletonScreen.currentAnimId == UpgradeScreen.SPECIAL_ATTACKS_ID) {
            updateSpecialLevel();
            refreshSpecialDisplay();
        }

        if (skeletonScreen.currentAnimId == UpgradeScreen.WEAPONS_ID) {
            updateWeaponLevel();
            advanceWeaponSelection();
        }
    }

    @Override
    public int getViewId() {
        return GameConstants.UpgradeScreenIds.menuScreenId;
    }

    /**
     * Syncs the index fields (weaponIndex, comboIndex, specialIndex) to match whichever
     * button is currently selected.
     */
    public final void syncSelectedIndices() {
        weaponIndex = weaponButtons.indexOf(currentWeaponButton);
        comboIndex = comboButtons.indexOf(currentComboButton);
        specialIndex = specialButtons.indexOf(currentSpecialButton);
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {
    }

    @Override
    public void onSuspend() {
        skeletonScreen.setAnimationInternal(COMBOS_ID, -1);
        AirKickCombo.clear();
        ShootCombo.clear();
        ShootCombo.setAction(this, "basicCombo");
        ChildEntity.setListener(this);
        GameScene.getInstance().resetScene();
        updateComboLevel();
        // Under a non-null overlay this only activates the overlay and returns.
        updateLogic();
        Switch_v2 s1 = ((Switch_v2) GameScene.entityMap.get("Switch_day"));
        Switch_v2 s2 = ((Switch_v2) GameScene.entityMap.get("Switch_night"));
        // Turns the day switch off and the night switch on, in that order.
        s1.deactivate();
        s2.activate();
    }

    @Override
    public void onKeyReleased(int keyCode, int value) {
    }

    @Override
    public void onKeyPressed(int keyCode, int value) {
    }

    @Override
    public void loadResources() {
        // This exit path matches the backClick completion: the listener is cleared, then control
        // returns to the parent, or to requestScreen when there is none.
        ChildEntity.setListener(null);
        if (parentScreen != null) parentScreen.onLoad();
        else GameController.requestScreen(508);
    }

    /**
     * Under the overlay only its back layer is drawn. Otherwise the gameplay scene is drawn with
     * scroll X set to -500, then reset to 0 so the offset applies only to this draw.
     */
    @Override
    public void render(PolygonSpriteBatch pbg, float dt) {
        if (overlay != null) {
            overlay.renderBack(pbg);
            return;
        }
        GameScene.getInstance().setScrollX(-500);
        gameLayer.render(pbg, dt);
        GameScene.getInstance().setScrollX(0);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    /**
     * Draw order sets layering: gameplay UI, screen skeleton, input icons, upgrade buttons, skin
     * panels, arrows, balance, cue sprites, tutorial, message queue, and effects on top.
     */
    @Override
    public void renderUI(PolygonSpriteBatch pbg) {
        if (overlay != null) {
            overlay.renderFront(pbg);
            return;
        }

        gameLayer.renderUI(pbg);

        SpineSkeletonWrapper.renderWithDefaults(pbg, skeletonScreen.skeleton);

        // active sprites
        for (int i = 0; i < activeSprites.size(); i++) {
            ((SimpleButton) activeSprites.get(i)).draw(pbg);
        }

        bazookaButton.render(pbg);
        machineGunButton.render(pbg);
        gatlingButton.render(pbg);
        rocketButton.render(pbg);
        knivesButton.render(pbg);
        comboButton1.render(pbg);
        comboButton2.render(pbg);
        comboButton3.render(pbg);
        comboButton4.render(pbg);
        specialButton1.render(pbg);
        specialButton2.render(pbg);
        specialButton3.render(pbg);
        specialButton4.render(pbg);
        player1Panel.renderItem(pbg);
        player2Panel.renderItem(pbg);
        player3Panel.renderItem(pbg);
        player4Panel.renderItem(pbg);
        leftArrow.render(pbg, 1, 1);
        rightArrow.render(pbg, -1, 1);
        levelLeftArrow.render(pbg, -1, 1);
        levelRightArrow.render(pbg, 1, 1);

        // The balance of currency 1 is formatted by GeometryUtils.formatCount and drawn at the
        // coin bone.
        smallFont.drawString(pbg, "" + GeometryUtils.formatCount(CurrencyWallet.getBalance(1)), coinBone);
        // upgrade arrows
        if (skeletonScreen.currentAnimId == UpgradeScreen.COMBOS_ID) {
            if (canAffordNextSpecial()) SpineSkeletonWrapper.renderWithDefaults(pbg, comboUpgradeSprite.skeleton);
            if (canAffordNextWeapon()) SpineSkeletonWrapper.renderWithDefaults(pbg, weaponUpgradeSprite.skeleton);
        } else if (skeletonScreen.currentAnimId == UpgradeScreen.SPECIAL_ATTACKS_ID) {
            if (canAffordNextWeapon()) SpineSkeletonWrapper.renderWithDefaults(pbg, weaponUpgradeSprite.skeleton);
        } else if (skeletonScreen.currentAnimId == UpgradeScreen.WEAPONS_ID) {
            if (canAffordNextSpecial()) SpineSkeletonWrapper.renderWithDefaults(pbg, comboUpgradeSprite.skeleton);
        }
        // purchaseHint is drawn on every tab; updateLogic sets it to blank when nothing can be
        // bought.
        SpineSkeletonWrapper.renderWithDefaults(pbg, purchaseHint.skeleton);


        TutorialManager.getInstance().render(pbg);

        timeLine.draw(pbg, Vector22.zero);

        for (int i = 0; i < vfxList.size(); i++) {
            SpineSkeletonWrapper.renderSkeleton(pbg, ((AdditiveVFX) vfxList.get(i)).gameObject.animation.spineWrapper.skeleton, Vector22.zero, true);
        }
        // Restores standard alpha blending after the effect skeletons, so later draws with this
        // batch do not inherit their blend mode.
        pbg.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch pbg) {
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {

    }

    /**
     * The order of checks is tutorial, then overlay, then panels, tab boxes, the current tab's
     * buttons and arrows, and last the back and plus boxes. A tab switch and a button press can
     * both happen in one touch.
     */
    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        // While the tutorial has a target, only tutorial-approved touches act, and the method
        // returns before any normal handling.
        if (TutorialManager.getInstance().hasTarget()) {
            // In the purchase-tutorial step only the back box is accepted. The tutorial target
            // moves to the parent's play button, which needs parentScreen to be a MenuView, and
            // then backClick plays.
            if (TutorialManager.getInstance().isPurchaseTutorialShown()) {
                String name = hitBoxes.getBoxName(x, y);
                if (name.equalsIgnoreCase("backBox")) {
                    if (skeletonScreen.currentAnimId != GameUtils.stringToId("backClick")) {
                        TutorialManager.getInstance().setBoneTarget(null, TutorialManager.blankStepId);
                        TutorialManager.getInstance().setBoneTarget(((MenuView) parentScreen).playButtonBone, TutorialManager.tutorialIdleId);
                        previousState = skeletonScreen.currentAnimId;
                        skeletonScreen.setAnimationLooped(GameUtils.stringToId("backClick"), false);
                    }
                }
            } else {
                // Otherwise the tutorial is on the combo step. At comboLevel 2 only combo button 2
                // responds; at other levels the right level arrow raises the combo level.
                if (comboLevel == 2) {
                    if (comboButton2.hitTest(x, y)) {
                        comboButton2.playClick();
                    }
                } else if (levelRightArrow.contains(x, y)) {
                    // Example: comboLevel 1 and a player max of 3. updateCombo becomes true,
                    // comboLevel rises to 2 and stays inside 1..3, the scene and basic combo
                    // restart, the player gets level 2, and the tutorial moves to combo bone 2.
                    int levelId = GameplayView.levelWorld.getPlayer().getMaxComboLevel();
                    boolean updateCombo = false;
                    if (levelRightArrow.contains(x, y)) {
                        GameController.playArrowClickSound();
                        levelRightArrow.state = 1;
                        if (comboLevel != levelId) updateCombo = true;
                        comboLevel++;
                    }

                    // Clamps comboLevel to the range 1..levelId.
                    if (comboLevel < 1) comboLevel = 1;
                    else if (comboLevel > levelId) comboLevel = levelId;

                    if (updateCombo) {
                        GameScene.getInstance().resetScene();
                        ShootCombo.clear();
                        ShootCombo.setAction(this, "basicCombo");
                    }

                    GameplayView.levelWorld.getPlayer().setComboLevel(comboLevel, false);
                    TutorialManager.getInstance().setBoneTarget(comboBones[1], TutorialManager.tutorialIdleId);
                }
            }
            return;
        }
        // Reached only outside the tutorial; the loading overlay takes all touches while present.
        if (overlay != null) {
            overlay.onPointerDown(pointer, x, y);
            return;
        }
        // Skin panels see every touch, whatever tab is showing.
        player1Panel.onTouch(x, y);
        player2Panel.onTouch(x, y);
        player3Panel.onTouch(x, y);
        player4Panel.onTouch(x, y);

        String name = hitBoxes.getBoxName(x, y);

        // A tab switch computes the level and selection before the tab animation is set, and only
        // when that tab is not already showing.
        if (name.equalsIgnoreCase("specialAttacksBox")) {
            if (skeletonScreen.currentAnimId != UpgradeScreen.SPECIAL_ATTACKS_ID) {
                GameController.playArrowClickSound();
                updateSpecialLevel();
                refreshSpecialDisplay();
                skeletonScreen.setAnimationInternal(UpgradeScreen.SPECIAL_ATTACKS_ID, -1);

            }
        } else if (name.equalsIgnoreCase("combosBox")) {
            if (skeletonScreen.currentAnimId != UpgradeScreen.COMBOS_ID) {
                GameController.playArrowClickSound();
                updateComboLevel();
                refreshComboDisplay();
                skeletonScreen.setAnimationInternal(UpgradeScreen.COMBOS_ID, -1);

            }
        } else if (name.equalsIgnoreCase("weaponsBox")) {
            if (skeletonScreen.currentAnimId != UpgradeScreen.WEAPONS_ID) {
                GameController.playArrowClickSound();
                // The weapons tab opens on the first weapon that still has upgrades left, or on
                // index 0 when all are maxed. Its level comes from its saved level, and every
                // weapon replays its entry animation.
                int firstIdx = firstUpgradableWeaponIndex();
                weaponIndex = 0;
                weaponIndex = firstIdx;
                currentWeaponButton = (WeaponButton) weaponButtons.get(weaponIndex);
                updateWeaponLevel();
                currentWeaponButton.activate(this);

                for (int j = 0; j < weaponButtons.size(); j++) {
                    ((WeaponButton) weaponButtons.get(j)).refreshAndPlayEntry();
                }
                skeletonScreen.setAnimationInternal(UpgradeScreen.WEAPONS_ID, -1);
            }
        }

        // select buttons
        if (skeletonScreen.currentAnimId == UpgradeScreen.WEAPONS_ID) {
            // At most one weapon button handles a touch; the else chain checks them in this order.
            if (knivesButton.hitTest(x, y)) {
                selectWeaponButton(knivesButton);
                knivesButton.playClick();
            } else if (bazookaButton.hitTest(x, y)) {
                selectWeaponButton(bazookaButton);
                bazookaButton.playClick();
            } else if (rocketButton.hitTest(x, y)) {
                selectWeaponButton(rocketButton);
                rocketButton.playClick();
            } else if (gatlingButton.hitTest(x, y)) {
                selectWeaponButton(gatlingButton);
                gatlingButton.playClick();
            } else if (machineGunButton.hitTest(x, y)) {
                selectWeaponButton(machineGunButton);
                machineGunButton.playClick();
            } else {
                // Any touch that misses the weapon buttons reaches this block. The yellow arrows
                // step weaponIndex, which is clamped to 0..4; for example, 4 plus a right press
                // gives 5, which becomes 4. selectWeaponButton returns early if that button is
                // already current or purchased.
                if (leftArrow.contains(x, y)) {
                    GameController.playArrowClickSound();
                    leftArrow.state = 1;
                    weaponIndex--;
                } else if (rightArrow.contains(x, y)) {
                    GameController.playArrowClickSound();
                    rightArrow.state = 1;
                    weaponIndex++;
                }
                if (weaponIndex < 0) weaponIndex = 0;
                else if (weaponIndex > weaponButtons.size() - 1) weaponIndex = weaponButtons.size() - 1;
                selectWeaponButton((WeaponButton) weaponButtons.get(weaponIndex));

                // weaponUpdate is set only if the level was not already at the edge in the
                // direction pressed. The level is then clamped to 2..maxLevel. Example with
                // maxLevel 5: level 3 and a right press give 4 with an update; level 5 and a right
                // press give 6, clamped to 5, with no update.
                boolean weaponUpdate = false;
                int maxLevel = PowerUpUpgrades.getMaxLevel(currentWeaponButton.upgradeName);
                if (levelLeftArrow.contains(x, y)) {
                    GameController.playArrowClickSound();
                    levelLeftArrow.state = 1;
                    if (weaponLevel != 1) weaponUpdate = true;
                    weaponLevel--;
                } else if (levelRightArrow.contains(x, y)) {
                    GameController.playArrowClickSound();
                    levelRightArrow.state = 1;
                    if (weaponLevel != maxLevel) weaponUpdate = true;
                    weaponLevel++;
                }
                if (weaponLevel < 2) weaponLevel = 2;
                else if (weaponLevel > maxLevel) weaponLevel = maxLevel;
                // A level change re-equips the current weapon, refreshes its button animations and
                // resets the demo scene.
                if (weaponUpdate) {
                    WeaponButton.equipWeapon(currentWeaponButton.upgradeName, true);
                    currentWeaponButton.refreshAnimations();
                    GameScene.getInstance().resetScene();
                }
            }
        } else if (skeletonScreen.currentAnimId == UpgradeScreen.COMBOS_ID) {
            // updateCombo starts true, so hitting any combo button triggers the level update
            // below; the arrow path sets it only when an arrow was hit.
            boolean updateCombo = true;
            if (comboButton1.hitTest(x, y)) {
                selectComboButton(comboButton1);
                comboButton1.playClick();
            } else if (comboButton2.hitTest(x, y)) {
                selectComboButton(comboButton2);
                comboButton2.playClick();
            } else if (comboButton3.hitTest(x, y)) {
                selectComboButton(comboButton3);
                comboButton3.playClick();
            } else if (comboButton4.hitTest(x, y)) {
                selectComboButton(comboButton4);
                comboButton4.playClick();
            } else {
                updateCombo = false;
                if (leftArrow.contains(x, y)) {
                    GameController.playArrowClickSound();
                    leftArrow.state = 1;
                    comboIndex--;
                    updateCombo = true;
                } else if (rightArrow.contains(x, y)) {
                    GameController.playArrowClickSound();
                    rightArrow.state = 1;
                    comboIndex++;
                    updateCombo = true;
                }
                // Clamps comboIndex to 0..3 before the button is looked up.
                if (comboIndex < 0) comboIndex = 0;
                else if (comboIndex > comboButtons.size() - 1) comboIndex = comboButtons.size() - 1;
                selectComboButton((WeaponButton) comboButtons.get(comboIndex));
            }
            // The level comes from the selected button. Example: combo button 3 is current, so the
            // index is 2 and comboLevel is 3. The player gets level 3 and the basic combo
            // restarts. When refreshing is set, the flag is cleared and the button is instead
            // taken from comboLevel.
            if (updateCombo) {
                syncSelectedIndices();
                comboLevel = comboIndex + 1;
                GameScene.getInstance().resetScene();
                ShootCombo.clear();
                if (refreshing) {
                    refreshing = false;
                    currentComboButton = (WeaponButton) comboButtons.get(comboLevel - 1);
                } else {
                    comboIndex = comboButtons.indexOf(currentComboButton);
                    comboLevel = comboIndex + 1;
                }
                GameplayView.levelWorld.getPlayer().setComboLevel(comboLevel, false);
                ShootCombo.setAction(this, "basicCombo");
            }
        } else if (skeletonScreen.currentAnimId == UpgradeScreen.SPECIAL_ATTACKS_ID) {
            // Works like the combos block above, but on the special buttons and specialLevel, and
            // the demo restarts with "specialAttack" instead of "basicCombo".
            boolean updateCombo = true;
            if (specialButton1.hitTest(x, y)) {
                selectSpecialButton(specialButton1);
                specialButton1.playClick();
            } else if (specialButton2.hitTest(x, y)) {
                selectSpecialButton(specialButton2);
                specialButton2.playClick();
            } else if (specialButton3.hitTest(x, y)) {
                selectSpecialButton(specialButton3);
                specialButton3.playClick();
            } else if (specialButton4.hitTest(x, y)) {
                selectSpecialButton(specialButton4);
                specialButton4.playClick();
            } else {
                updateCombo = false;
                if (leftArrow.contains(x, y)) {
                    GameController.playArrowClickSound();
                    leftArrow.state = 1;
                    specialIndex--;
                    updateCombo = true;
                } else if (rightArrow.contains(x, y)) {
                    GameController.playArrowClickSound();
                    rightArrow.state = 1;
                    specialIndex++;
                    updateCombo = true;
                }
                if (specialIndex < 0) specialIndex = 0;
                else if (specialIndex > specialButtons.size() - 1) specialIndex = specialButtons.size() - 1;
                selectSpecialButton((WeaponButton) specialButtons.get(specialIndex));
            }
            if (updateCombo) {
                syncSelectedIndices();
                specialLevel = specialIndex + 1;
                GameScene.getInstance().resetScene();
                ShootCombo.clear();
                if (refreshing) {
                    refreshing = false;
                    currentSpecialButton = (WeaponButton) specialButtons.get(specialLevel - 1);
                } else {
                    specialIndex = specialButtons.indexOf(currentSpecialButton);
                    specialLevel = specialIndex + 1;
                }
                GameplayView.levelWorld.getPlayer().setSpecialLevel(specialLevel, false);
                ShootCombo.setAction(this, "specialAttack");
            }
        }
        // The box name is read again for the back and plus boxes. Their click animations play once
        // without looping, previousState keeps the tab, and completion is handled in
        // animationStateCompleteOfSkeleton. The guard stops a second tap from restarting an
        // animation that is already playing.
        name = hitBoxes.getBoxName(x, y);

        if (name.equalsIgnoreCase("backBox")) {
            if (skeletonScreen.currentAnimId != GameUtils.stringToId("backClick")) {
                previousState = skeletonScreen.currentAnimId;

                skeletonScreen.setAnimationLooped(GameUtils.stringToId("backClick"), false);
            }
        } else if (name.equalsIgnoreCase("plusBox")) {
            if (skeletonScreen.currentAnimId != GameUtils.stringToId("plusClick")) {
                GameController.playArrowClickSound();
                previousState = skeletonScreen.currentAnimId;
                skeletonScreen.setAnimationLooped(GameUtils.stringToId("plusClick"), false);
            }
        }
    }

    /**
     * Releasing any pointer returns all four arrows to state 0, which undoes the state 1 set on
     * press.
     */
    @Override
    public void onPointerReleased(int id, int x, int y) {
        levelLeftArrow.state = 0;
        levelRightArrow.state = 0;
        leftArrow.state = 0;
        rightArrow.state = 0;
    }

    /**
     * Shows the input icons for a demo action: three attack icons for a basic combo, one shoot
     * icon for a shot, and one attack icon for a special attack. Each branch makes exactly as many
     * offsets as icons, because the loops below read spriteOffsets by the icon index.
     */
    @Override
    public void onEventStarted(String s) {
        if (s.equalsIgnoreCase("basicCombo")) {
            // spriteIndex restarts at 0, so the first action press affects the first icon.
            spriteIndex = 0;
            activeSprites.clear();
            activeSprites.add(attackIcon1);
            activeSprites.add(attackIcon2);
            activeSprites.add(attackIcon3);
            // Icons sit 100 apart around 0.7 of screenWidth. With screenWidth 1000 the three icons
            // land at 600, 700 and 800. An unmatched event keeps the previous icons and offsets.
            spriteOffsets = centeredPositions(GameManager.screenWidth * 0.7F, 100, 3);
        } else if (s.equalsIgnoreCase("shoot")) {
            spriteIndex = 0;
            activeSprites.clear();
            activeSprites.add(shootIcon);
            spriteOffsets = centeredPositions(GameManager.screenWidth * 0.7F, 100, 1);
        } else if (s.equalsIgnoreCase("specialAttack")) {
            spriteIndex = 0;
            activeSprites.clear();
            activeSprites.add(attackIcon1);
            spriteOffsets = centeredPositions(GameManager.screenWidth * 0.7F, 100, 1);
        }

        // Every icon sits at 0.68 of screen height and is updated once here so it shows at once in
        // its new place.
        for (int i = 0; i < activeSprites.size(); i++) {
            ((SimpleButton) activeSprites.get(i)).setPosition((Float) spriteOffsets.get(i), GameManager.screenHeight * 0.68F);
        }
        for (int i = 0; i < activeSprites.size(); i++) {
            ((SimpleButton) activeSprites.get(i)).update();
        }

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
    }

    /**
     * Completion of backClick puts back the tab animation, drops the ChildEntity listener and
     * returns to the parent, or calls requestScreen when there is no parent. Completion of
     * plusClick puts back the tab and asks the parent to purchase "UpgradeViewPlus", so that path
     * needs a non-null parentScreen.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == GameUtils.stringToId("backClick")) {
            skeletonScreen.setAnimationLooped(previousState, true);
            ChildEntity.setListener(null);
            if (parentScreen != null) parentScreen.onLoad();
            else GameController.requestScreen(508);
        } else if (animId == GameUtils.stringToId("plusClick")) {
            skeletonScreen.setAnimationLooped(previousState, true);
            parentScreen.purchaseItem("UpgradeViewPlus");
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int j) {
    }

    @Override
    public void onAfterLoad() {
    }

    @Override
    public void finish() {
        // The static instance is cleared first. The transition gets onLoad before its field is
        // cleared to null.
        currentInstance = null;
        if (transition != null) transition.onLoad();
        transition = null;
        // The gameplay layer is finished only for a screen that is not standalone.
        if (!standalone) {
            if (gameLayer != null) gameLayer.finish();
            gameLayer = null;
        }
        weaponBones = null;

        // Each dispose checks for null first, which covers fields that initScreen never set when
        // the screen is finished during loading.
        if (activeSprites != null) activeSprites.clear();
        activeSprites = null;

        if (skeletonScreen != null) skeletonScreen.dispose();
        skeletonScreen = null;

        if (hitBoxes != null) hitBoxes.dispose();
        hitBoxes = null;

        if (leftArrow != null) leftArrow.dispose();
        leftArrow = null;

        if (rightArrow != null) rightArrow.dispose();
        rightArrow = null;

        if (levelLeftArrow != null) levelLeftArrow.dispose();
        levelLeftArrow = null;

        if (levelRightArrow != null) levelRightArrow.dispose();
        levelRightArrow = null;

        yellowArrowLeftBone = null;
        yellowArrowRightBone = null;

        if (attackIcon1 != null) attackIcon1.dispose();
        attackIcon1 = null;

        if (attackIcon2 != null) attackIcon2.dispose();
        attackIcon2 = null;

        if (attackIcon3 != null) attackIcon3.dispose();
        attackIcon3 = null;

        if (shootIcon != null) shootIcon.dispose();
        shootIcon = null;

        if (comboButton1 != null) comboButton1.dispose();
        comboButton1 = null;

        parentScreen = null;
        overlay = null;
        currentWeaponButton = null;

        if (bubbleFont != null) bubbleFont.dispose();
        bubbleFont = null;

        if (smallFont != null) smallFont.dispose();
        smallFont = null;
    }

    /**
     * The skeleton is updated before any bone world position is read. Every widget below is then
     * moved onto its bone, and per-tab rules may override those positions at the end.
     */
    @Override
    public void updateLogic() {
        // While loading, each frame only activates the overlay.
        if (overlay != null) {
            overlay.activate();
            return;
        }
        syncSelectedIndices();
        skeletonScreen.update();
        hitBoxes.update();

        // Example: rightBoneX 400, leftBoneX -400 and xOffset 30 give right 370 and left -370.
        rightBone.setX(rightBoneX - GameManager.xOffset);
        leftBone.setX(leftBoneX + GameManager.xOffset);

        gameLayer.updateLogic();
        ShootCombo.update();

        bazookaButton.updateWeaponSkin();
        machineGunButton.updateWeaponSkin();
        gatlingButton.updateWeaponSkin();
        rocketButton.updateWeaponSkin();
        knivesButton.updateWeaponSkin();

        comboButton1.updateWeaponSkin();
        comboButton2.updateWeaponSkin();
        comboButton3.updateWeaponSkin();
        comboButton4.updateWeaponSkin();
        specialButton1.updateWeaponSkin();
        specialButton2.updateWeaponSkin();
        specialButton3.updateWeaponSkin();
        specialButton4.updateWeaponSkin();

        player1Panel.updateLayout();
        player2Panel.updateLayout();
        player3Panel.updateLayout();
        player4Panel.updateLayout();

        comboUpgradeSprite.update();
        comboUpgradeSprite.skeleton.setPosition(arrow1Bone.getWorldX(), arrow1Bone.getWorldY());
        weaponUpgradeSprite.update();
        weaponUpgradeSprite.skeleton.setPosition(arrow3Bone.getWorldX(), arrow3Bone.getWorldY());
        leftArrow.update();
        rightArrow.update();
        leftArrow.setPosition(yellowArrowLeftBone.getWorldX(), yellowArrowLeftBone.getWorldY());
        rightArrow.setPosition(yellowArrowRightBone.getWorldX(), yellowArrowRightBone.getWorldY());

        levelLeftArrow.update();
        levelRightArrow.update();
        levelLeftArrow.setPosition(whiteArrowLeftBone.getWorldX(), whiteArrowLeftBone.getWorldY());
        levelRightArrow.setPosition(whiteArrowRightBone.getWorldX(), whiteArrowRightBone.getWorldY());


        // The purchase hint sits on the selected button's arrowBone for the active tab. It shows
        // only when that button is purchasable and the balance of currency 1 covers its cost. The
        // first time a flag is false, INTER plays and then IDLE is queued; later frames force a
        // looping IDLE if neither is playing. In every other case it shows blank.
        if (skeletonScreen.currentAnimId == COMBOS_ID && currentComboButton != null) {
            purchaseHint.skeleton.setPosition(currentComboButton.arrowBone.getWorldX(), currentComboButton.arrowBone.getWorldY());
            if (currentComboButton.selectionState == WeaponButton.state.purchasable
                    && CurrencyWallet.getBalance(1) >= currentComboButton.getCost()) {
                if (!comboPurchaseShown) {
                    comboPurchaseShown = true;
                    purchaseHint.playAnimationQueued(INTER_ID, false, IDLE_ID);
                } else {
                    if (!(purchaseHint.currentAnimId == INTER_ID || purchaseHint.currentAnimId == IDLE_ID)) {
                        purchaseHint.setAnimationLooped(IDLE_ID, true);
                    }
                }
            } else purchaseHint.setAnimationLooped(BLANK_ID, true);
        } else if (skeletonScreen.currentAnimId == SPECIAL_ATTACKS_ID && currentSpecialButton != null) {
            purchaseHint.skeleton.setPosition(currentSpecialButton.arrowBone.getWorldX(), currentSpecialButton.arrowBone.getWorldY());
            if (currentSpecialButton.selectionState == WeaponButton.state.purchasable
                    && CurrencyWallet.getBalance(1) >= currentSpecialButton.getCost()) {
                if (!specialPurchaseShown) {
                    specialPurchaseShown = true;
                    purchaseHint.playAnimationQueued(INTER_ID, false, IDLE_ID);
                } else {
                    if (!(purchaseHint.currentAnimId == INTER_ID || purchaseHint.currentAnimId == IDLE_ID)) {
                        purchaseHint.setAnimationLooped(IDLE_ID, true);
                    }
                }
            } else purchaseHint.setAnimationLooped(BLANK_ID, true);
        } else if (skeletonScreen.currentAnimId == WEAPONS_ID && currentWeaponButton != null) {
            purchaseHint.skeleton.setPosition(currentWeaponButton.arrowBone.getWorldX(), currentWeaponButton.arrowBone.getWorldY());
            if (currentWeaponButton.selectionState == WeaponButton.state.purchasable
                    && CurrencyWallet.getBalance(1) >= currentWeaponButton.getCost()) {
                if (!weaponPurchaseShown) {
                    weaponPurchaseShown = true;
                    purchaseHint.playAnimationQueued(INTER_ID, false, IDLE_ID);
                } else {
                    if (!(purchaseHint.currentAnimId == INTER_ID || purchaseHint.currentAnimId == IDLE_ID)) {
                        purchaseHint.setAnimationLooped(IDLE_ID, true);
                    }
                }
            } else purchaseHint.setAnimationLooped(BLANK_ID, true);
        }

        purchaseHint.update();

        // A level arrow is parked at (9999, 9999), away from its bone, when its level is at the
        // end of the range. The floor is 2 for weapons and 1 for combos and specials. This
        // overrides the bone position set earlier in the same frame and is checked again every
        // frame. Because of the else-if, only the left arrow moves when the level equals both the
        // floor and the max.
        if (skeletonScreen.currentAnimId == WEAPONS_ID) {
            int maxLevel = PowerUpUpgrades.getMaxLevel(currentWeaponButton.upgradeName);
            if (weaponLevel == 2) {
                levelLeftArrow.setPosition(9999, 9999);
            } else if (weaponLevel >= maxLevel) {
                levelRightArrow.setPosition(9999, 9999);
            }
        } else if (skeletonScreen.currentAnimId == COMBOS_ID) {
            int maxLevel = GameplayView.levelWorld.getPlayer().getMaxComboLevel();
            if (comboLevel == 1) {
                levelLeftArrow.setPosition(9999, 9999);
            } else if (comboLevel >= maxLevel) {
                levelRightArrow.setPosition(9999, 9999);
            }
        } else if (skeletonScreen.currentAnimId == SPECIAL_ATTACKS_ID) {
            int maxLevel = GameplayView.levelWorld.getPlayer().getMaxSpecialLevel();
            if (specialLevel == 1) {
                levelLeftArrow.setPosition(9999, 9999);
            } else if (specialLevel >= maxLevel) {
                levelRightArrow.setPosition(9999, 9999);
            }
        }


        // The input icons advance their animations every frame.
        for (int i = 0; i < activeSprites.size(); i++) {
            ((SimpleButton) activeSprites.get(i)).update();
        }

        timeLine.update();

        // Finished effects are gathered in finishedVfxList and removed after the loop, so the loop's
        // indexes do not shift while it is iterating.
        finishedVfxList.clear();
        for (int i = 0; i < vfxList.size(); i++) {
            ((AdditiveVFX) vfxList.get(i)).update();
            if (((AdditiveVFX) vfxList.get(i)).shouldRemove()) {
                finishedVfxList.add(vfxList.get(i));
                ((AdditiveVFX) vfxList.get(i)).onDestroy();
            }
        }

        // All effects collected this frame are removed in one call, after onDestroy was called on
        // each of them in the loop.
        vfxList.removeAll(finishedVfxList);
    }

    /**
     * When a demo action ends, the matching ShootCombo routine is started for that event name;
     * other names do nothing.
     */
    @Override
    public void onEventEnded(String s) {
        if (s.equalsIgnoreCase("basicCombo")) {
            ShootCombo.startBasicCombo();
        } else if (s.equalsIgnoreCase("specialAttack")) {
            ShootCombo.startSpecialAttack();
        } else if (s.equalsIgnoreCase("shoot")) {
            ShootCombo.startShoot();
        }
    }

    @Override
    public void onGameEvent(int i, String s) {
    }

    @Override
    public void onGameCommand(int i, int j, String[] strings) {
    }

    @Override
    public boolean onButtonPressed(Button btn) {
        return false;
    }

    /**
     * Needs a non-empty activeSprites, which onEventStarted fills. Example with three icons:
     * presses idle icons 0, 1 and 2 in turn, and the index wraps back to 0.
     */
    @Override
    public void onActionPressed(AG2Action action) {
        ((SimpleButton) activeSprites.get(spriteIndex)).playIdle();
        spriteIndex++;
        if (spriteIndex > activeSprites.size() - 1) spriteIndex = 0;
    }

    /**
     * comboLevel must be set first, because it picks the button. For example, level 3 selects
     * comboButtons[2] and comboIndex 2. The old button is reset, the new one activated, the
     * player's combo level set, and every combo button replays its entry.
     */
    public void refreshComboDisplay() {
        if (currentComboButton != null) currentComboButton.reset();
        currentComboButton = (WeaponButton) comboButtons.get(comboLevel - 1);
        comboIndex = comboLevel - 1;
        currentComboButton.activate(this);
        GameplayView.levelWorld.getPlayer().setComboLevel(comboLevel, false);
        for (int i = 0; i < comboButtons.size(); i++) {
            ((WeaponButton) comboButtons.get(i)).refreshAndPlayEntry();
        }
    }

    /**
     * Works like refreshComboDisplay, using specialLevel and the special buttons and setting the
     * player's special level.
     */
    public void refreshSpecialDisplay() {
        if (currentSpecialButton != null) currentSpecialButton.reset();
        currentSpecialButton = (WeaponButton) specialButtons.get(specialLevel - 1);
        specialIndex = specialLevel - 1;
        currentSpecialButton.activate(this);
        GameplayView.levelWorld.getPlayer().setSpecialLevel(specialLevel, false);
        for (int i = 0; i < specialButtons.size(); i++) {
            ((WeaponButton) specialButtons.get(i)).refreshAndPlayEntry();
        }
    }

    public boolean onButtonReleased(Button btn) {
        return false;
    }

    /**
     * Resets the currently-selected weapon button. If its weapon is already maxed,
     * selects the first upgradable weapon instead.
     */
    public final void advanceWeaponSelection() {
        // The current button is reset in every case. Selection changes only when the current
        // weapon is maxed, or when none is selected.
        if (currentWeaponButton != null) {
            currentWeaponButton.reset();
        }
        if (currentWeaponButton != null) {
            int savedLevel = PowerUpUpgrades.getSavedLevel(currentWeaponButton.upgradeName);
            int maxLevel = PowerUpUpgrades.getMaxLevel(currentWeaponButton.upgradeName);
            // Moving off a maxed weapon sets weaponLevel to the new weapon's saved level plus one,
            // capped at its max. Example: saved 3 and max 5 give 4. If the current weapon is not
            // maxed, weaponLevel stays as it was.
            if (savedLevel >= maxLevel) {
                weaponIndex = firstUpgradableWeaponIndex();
                currentWeaponButton = (WeaponButton) weaponButtons.get(weaponIndex);
                weaponLevel = PowerUpUpgrades.getSavedLevel(currentWeaponButton.upgradeName);
                if (weaponLevel < PowerUpUpgrades.getMaxLevel(currentWeaponButton.upgradeName)) {
                    weaponLevel++;
                }
            }
        } else {
            // With no current button, the first upgradable weapon is picked and weaponLevel is
            // left unchanged.
            weaponIndex = firstUpgradableWeaponIndex();
            currentWeaponButton = (WeaponButton) weaponButtons.get(weaponIndex);
        }
        currentWeaponButton.activate(this);
    }

    @Override
    public void onActionReleased(AG2Action action) {
        ((SimpleButton) activeSprites.get(spriteIndex)).playClick();
    }

    /**
     * Returns the index of the first weapon in weaponButtons that still has upgrade levels available,
     * or 0 if all are already maxed.
     */
    public final int firstUpgradableWeaponIndex() {
        // Example: the first weapon is at its max and the second has saved 2 of max 5, so the
        // result is 1.
        for (int i = 0; i < weaponButtons.size(); i++) {
            WeaponButton btn = (WeaponButton) weaponButtons.get(i);
            int saved = PowerUpUpgrades.getSavedLevel(btn.upgradeName);
            int max = PowerUpUpgrades.getMaxLevel(btn.upgradeName);
            if (saved < max) return i;
        }
        return 0; // all maxed: fall back to first
    }

    public final boolean canAffordNextSpecial() {
        // Checks the special attack after the saved level. A saved level of 1 gives level 2 and
        // the cost of specialButtons[1]. At a saved level of 4 or higher the method returns false.
        int level = (int) GeometryUtils.clamp(0, 4, GameplayView.levelWorld.getPlayer().getSpecialLevel(false) + 1);
        if (GameplayView.levelWorld.getPlayer().getSpecialLevel(false) >= specialButtons.size()) return false;
        int cost = ((WeaponButton) specialButtons.get(level - 1)).getCost();
        return CurrencyWallet.getBalance(1) >= cost;
    }

    /**
     * Checks only the first upgradable weapon, at the cost indexed by its saved level. Example:
     * saved 2 and max 5 compare the balance with getCostAt(2). When all weapons are maxed, index 0
     * is checked, it is at max, and the result is false.
     */
    public final boolean canAffordNextWeapon() {
        int weaponIdx = firstUpgradableWeaponIndex();
        WeaponButton btn = (WeaponButton) weaponButtons.get(weaponIdx);
        int currentLevel = PowerUpUpgrades.getSavedLevel(btn.upgradeName);
        int maxLevel = PowerUpUpgrades.getMaxLevel(btn.upgradeName);
        if (currentLevel >= maxLevel) return false;
        int cost = btn.getCostAt(currentLevel);
        return CurrencyWallet.getBalance(1) >= cost;
    }

    /**
     * comboLevel is the player's combo level plus one, kept in 0..4; for example, 2 gives 3 and 4
     * gives 5, clamped to 4. Each exclamation cue appears only when its next upgrade is affordable
     * and the matching purchase hint has not yet been shown.
     */
    public final void updateComboLevel() {
        comboLevel = (int) GeometryUtils.clamp(0, 4, GameplayView.levelWorld.getPlayer().getComboLevel(false) + 1);
        specialLevel = -999;
        weaponLevel = -999;
        if (canAffordNextSpecial() && !specialPurchaseShown) {
            comboUpgradeSprite.setAnimationLooped(EXCLAMATION_MARK_ID, true);
        } else {
            comboUpgradeSprite.setAnimationLooped(BLANK_ID, true);
        }
        if (canAffordNextWeapon() && !weaponPurchaseShown) {
            weaponUpgradeSprite.setAnimationLooped(EXCLAMATION_MARK_ID, true);
        } else {
            weaponUpgradeSprite.setAnimationLooped(BLANK_ID, true);
        }
    }

    /**
     * Any animation other than the combos and specials tabs takes the weapons path, including
     * backClick or plusClick while they play. The weapons path selects the first upgradable weapon
     * and activates it before its level is computed.
     */
    public void refreshSelection() {
        if (skeletonScreen.currentAnimId == UpgradeScreen.COMBOS_ID) {
            refreshButtons();
            updateComboLevel();
            refreshComboDisplay();
        } else if (skeletonScreen.currentAnimId == UpgradeScreen.SPECIAL_ATTACKS_ID) {
            refreshButtons();
            updateSpecialLevel();
            refreshSpecialDisplay();
        } else {
            weaponIndex = 0;
            weaponIndex = firstUpgradableWeaponIndex();
            currentWeaponButton = (WeaponButton) weaponButtons.get(weaponIndex);
            currentWeaponButton.activate(this);
            updateWeaponLevel();
            for (int i = 0; i < weaponButtons.size(); i++) {
                ((WeaponButton) weaponButtons.get(i)).refreshAndPlayEntry();
            }
        }
    }

    /**
     * Only the weapon cue is updated here; the special-attack cue is left as it was.
     */
    public final void updateSpecialLevel() {
        comboLevel = -999;
        specialLevel = (int) GeometryUtils.clamp(0, 4, GameplayView.levelWorld.getPlayer().getSpecialLevel(false) + 1);
        weaponLevel = -999;
        if (canAffordNextWeapon() && !weaponPurchaseShown) {
            weaponUpgradeSprite.setAnimationLooped(EXCLAMATION_MARK_ID, true);
        } else {
            weaponUpgradeSprite.setAnimationLooped(BLANK_ID, true);
        }
    }

    /**
     * Needs currentWeaponButton. The level is the saved level plus one, clamped to 1..max; with
     * max 5, saved 2 gives 3 and saved 5 gives 5.
     */
    public final void updateWeaponLevel() {
        comboLevel = -999;
        specialLevel = -999;
        int level = (int) GeometryUtils.clamp(1, PowerUpUpgrades.getMaxLevel(currentWeaponButton.upgradeName), PowerUpUpgrades.getSavedLevel(currentWeaponButton.upgradeName) + 1);
        weaponLevel = level;
        if (canAffordNextSpecial() && !specialPurchaseShown) {
            comboUpgradeSprite.setAnimationLooped(EXCLAMATION_MARK_ID, true);
        } else {
            comboUpgradeSprite.setAnimationLooped(BLANK_ID, true);
        }
    }

    /**
     * Only the button reference changes here. updateComboLevel recomputes comboLevel from the
     * player, and onPointerPressed then overrides it from the selected index.
     */
    public final void selectComboButton(WeaponButton btn) {
        if (currentComboButton.equals(btn)) return;
        currentComboButton = btn;
        updateComboLevel();
    }

    @Override
    public void enterView() {
        try {
            // refreshComboDisplay is inside the try block, so if it throws, the analytics and
            // panel refreshes after it are skipped.
            refreshComboDisplay();
            HashMapWrapper dict = new HashMapWrapper();
            dict.put("currency", "" + CurrencyWallet.getBalance(1));
            Analytics.trackEvent("upgradesImpression", dict, false);
            Logger2.logEvent("upgradesImpression", 4000);
            player2Panel.refreshUnlocked();
            player4Panel.refreshUnlocked();
            player3Panel.refreshUnlocked();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // During the tutorial the target is the right level arrow at combo level 1, and otherwise
        // combo button 2's bone.
        if (TutorialManager.getInstance().hasTarget()) {
            if (comboLevel == 1) {
                TutorialManager.getInstance().setBoneTarget(whiteArrowRightBone, TutorialManager.tutorialIdleId);
            } else {
                TutorialManager.getInstance().setBoneTarget(comboBones[1], TutorialManager.tutorialIdleId);
            }
        }
        timeLine.restart();
        // Whichever panel's skinId matches GameProgress.getValidSkin becomes the current skin,
        // checked in panel order 1 to 4; with no match, the current skin is left as it was.
        if (GameProgress.getValidSkin().equals(player1Panel.skinId)) {
            GameProgress.setCurrentSkin(player1Panel.skinId, false);
        } else if (GameProgress.getValidSkin().equals(player2Panel.skinId)) {
            GameProgress.setCurrentSkin(player2Panel.skinId, false);
        } else if (GameProgress.getValidSkin().equals(player3Panel.skinId)) {
            GameProgress.setCurrentSkin(player3Panel.skinId, false);
        } else if (GameProgress.getValidSkin().equals(player4Panel.skinId)) {
            GameProgress.setCurrentSkin(player4Panel.skinId, false);
        }
    }

    /**
     * Works like selectComboButton, through updateSpecialLevel; onPointerPressed then derives
     * specialLevel from the selected index.
     */
    public final void selectSpecialButton(WeaponButton btn) {
        if (currentSpecialButton.equals(btn)) return;
        currentSpecialButton = btn;
        updateSpecialLevel();
    }
}
