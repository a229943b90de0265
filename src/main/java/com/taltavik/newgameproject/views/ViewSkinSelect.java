/*
 * Runs the plane and booster selection screen. A Spine screen skeleton holds two scrolling rows of
 * slot bones, thirteen planes and ten boosters, and each logic tick pins a separate actor and
 * hitbox selector to every slot bone. Ownership and the single equipped item per row live in
 * static SkinData flags, which refreshStates turns into slot states and attachments after each
 * change. Presses claim the drag and record the box, drags feed a velocity that scrollBones
 * applies to the touched row, and releases handle an open slot's coin or ad button or select the
 * tapped slot. Shop purchases and rewarded ads come back through onItemPurchased and onClose.
 */
package com.taltavik.newgameproject.views;

import animation.DirectionPointer;
import util.SkeletonListener;
import collision.HitboxSelector;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SkinData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.UIStrings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;
import app.entity.SpineAnimationData;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.gui.ActionListener;
import gui.RewardListener;
import game.item.CustomVFX;
import game.item.GameObject;

/**
 * Every SpineSkeletonWrapper built here is given this view as its listener, so completions from
 * the screen skeleton, the slot actors and the preview skins all arrive in
 * animationStateCompleteOfSkeleton. As a reward listener it receives onClose when a rewarded ad
 * ends and onItemPurchased when a pending shop item is bought.
 */
public class ViewSkinSelect extends GameView implements SkeletonListener, RewardListener, CustomVFX, ActionListener {

    /**
     * Animation id looked up once by name; the constructor loops the screen skeleton on it.
     */
    public static final int idleAnimId = DirectionPointer.animationId("idle");

    /**
     * Chooses the row that scrollBones moves. A press on a box whose name contains "plane" sets it
     * true, and one containing "booster" sets it false; presses on any other box leave it
     * unchanged.
     */
    public boolean planeSelected;

    /**
     * Bones whose local X scrollBones shifts by dragVelocity. updateLogic then reads the world
     * positions of the plane and booster slot bones again and moves each actor onto its bone, so
     * the actors follow the scroll.
     */
    public Bone planeSelectBone;
    public Bone boosterSelectBone;

    /**
     * Horizontal scroll speed per logic tick. applyDrag blends the latest x delta into it,
     * scrollBones adds it to a row bone and then decays it, and onPointerReleased sets it to zero.
     * Negative values move a row left and positive values move it right.
     */
    public float dragVelocity = 0;

    /**
     * Last x seen for the drag pointer. A press that claims the drag resets it, and every
     * applyDrag call overwrites it, so each delta runs from one drag event to the next rather than
     * from the press point.
     */
    public int dragStartX;
    /**
     * Running sum of the absolute dragVelocity, added only on drag steps whose velocity is 20 or
     * less. It is reset to 0 when a press claims the drag.
     */
    public int dragOffset;
    /**
     * Id of the pointer that owns the drag, or -999 when no pointer does. Only the first press on
     * a row claims it, so a second finger cannot scroll. Only a release by the owning pointer
     * clears it.
     */
    public int dragPointer = -999;

    /**
     * Press position and latest drag position, which isDragSmall compares to tell a tap from a
     * drag. Both are set to the same point at each recorded press, and only drags by the owning
     * pointer move touchPos.
     */
    public Vector22 touchDownPos = new Vector22(0, 0);
    public Vector22 touchPos = new Vector22(0, 0);

    /**
     * Box name that screenSelector reported at the last recorded press. onPointerReleased parses a
     * slot number out of it by fixed character positions, so a name containing "plane" or
     * "booster" must have the shape "plane01_box" or "booster01_box".
     */
    public String hoveredName;

    /**
     * fontMain draws slot prices, the "Try" label and the xN counts. fontScore draws the selected
     * plane's name and the coin balance. The constructor assigns both as its last steps.
     */
    public GameFont fontMain;
    public final GameFont fontScore;

    /**
     * The whole screen skeleton. Its bones place every slot, the preview skin, the name and the
     * balance. Its hitbox selector names the box under each press. When its "play" animation
     * completes, the view leaves the screen.
     */
    public SpineSkeletonWrapper screenActor;
    public HitboxSelector screenSelector;

    /**
     * Thirteen large preview skeletons, one per plane id. Only playerSkins[selectedPlayer] is
     * updated and drawn.
     */
    public SpineSkeletonWrapper playerSkins[];
    /**
     * Per-slot states that refreshStates rebuilds as new arrays on each call. Index i matches
     * planeActors[i] and boosterActors[i], and stands for item id i + 1.
     */
    public States planeStates[];
    public States boosterStates[];
    /**
     * Parallel arrays. Actor i is pinned to slot bone i + 1 of its row, and selector i hit-tests
     * that actor's skeleton for its coin_box and watch_Ads_box.
     */
    public SpineSkeletonWrapper planeActors[];
    public HitboxSelector planeSelectors[];
    public SpineSkeletonWrapper boosterActors[];
    public HitboxSelector boosterSelectors[];

    /**
     * Zero-based index (0..12) into playerSkins; the plane id and skin number are selectedPlayer +
     * 1.
     */
    public int selectedPlayer = 0;
    /**
     * Zero-based index of the booster slot that tryBooster last opened for sale.
     */
    public int selectedBooster;

    /**
     * Display name of the selected plane, taken from planeName and drawn at the playerPlaneName
     * bone.
     */
    public String playerName;
    /**
     * Booster text of the form "Name xN", set by the booster methods. selectBooster cuts off the
     * last three characters to pick the screen's booster attachment, and onClose puts the text in
     * its unlock message.
     */
    public String boosterLabel = "";

    /**
     * Bones of the screen skeleton, looked up by bindBones. planeBones[i] and boosterBones[i] are
     * the slot bones for id i + 1, and scrollBones reads the first and last bone of the active row
     * to bound the scroll.
     */
    public Bone playerBone;
    public Bone boosterBone;
    public Bone planeBones[];
    public Bone boosterBones[];

    /**
     * Slot states derived from SkinData. NONE means not owned, PURCHASED means owned but not
     * equipped, and EQUIPED means owned and equipped.
     */
    public enum States {

        NONE,
        EQUIPED,
        PURCHASED,
        OPENED;

        /**
         * Builds a new array on every call, holding the four constants in declaration order.
         */
        public static States[] getAll() {
            return new States[]{NONE, EQUIPED, PURCHASED, OPENED};
        }
    }

    /**
     * Builds everything in a fixed order. The screen skeleton comes first, since every later step
     * reads its bones. SkinData loads before any ownership check. The slot actors exist before
     * refreshStates sets their attachments. The stored skin id is checked before playerName and
     * selectedPlayer are derived from it.
     */
    public ViewSkinSelect() {
        super("ViewSkinSelect");


        priority = 12121;

        // The screen and selector skeleton data in GameAssets must be loaded before the wrappers
        // below are built from them.
        GameAssets.loadSkinSelectSkeletons();

        // Centres the root on the screen: at 1280 by 720 the root sits at (640, 360).
        screenActor = new SpineSkeletonWrapper(this, GameAssets.shipSelectSkeleton);
        screenActor.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f);
        screenActor.setAnimationLooped(idleAnimId, true);
        // All three updates run before anything below reads this skeleton's bones or builds its
        // hitbox selector.
        screenActor.update();
        screenActor.update();
        screenActor.update();

        // Hit-tests the screen skeleton. nameAt returns the box under a point, and
        // onPointerPressed stores it in hoveredName.
        screenSelector = new HitboxSelector(screenActor.skeleton);

        // Fills SkinData's static ownership, equipped, count and price fields before any method
        // here reads them.
        SkinData.load();

        // Both rows place their actors at slot bones of screenActor, so they must run after the
        // screen skeleton has been updated.
        initPlaneActors();
        initBoosterActors();

        // Caches the row bones that scrollBones moves and the slot bones it uses as limits.
        bindBones();

        // Each preview skin starts on skinSelectEnter at the playerPlane bone.
        createPlayerSkins();

        SoundManager.loadPowerUpSounds();

        // First pass over the SkinData flags. It sets the attachments on every slot actor and,
        // through selectBooster, applies the equipped booster to the screen skeleton.
        refreshStates();

        // Backdrop that renderUI draws first, centred on the screen.
        GameAssets.levelClearScreenBitmap = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");

        initBackground();


        // A starting value so onPointerReleased has a box name before the first release sets one.
        hoveredName = "plane01_box";

        // The current skin id has the form "P<number>"
        int playerIndex = Integer.parseInt(GameProgress.getCurrentSkin().substring(1));

        // Passes playerIndex - 1 to isBoosterOwned. A false result stores "P1", so the two lines
        // below derive plane 1. With "P4" stored, the check uses 3; with "P1" it uses 0, which
        // isBoosterOwned always answers false, so P1 is written again.
        if (!isBoosterOwned(playerIndex - 1)) {
            GameProgress.setCurrentSkin("P1", false);
        }

        // For "P7", substring(1) gives "7", so playerName becomes planeName(7) and selectedPlayer
        // becomes 6. A stored id with no number after the P throws NumberFormatException here.
        playerName = planeName(Integer.parseInt(GameProgress.getCurrentSkin().substring(1)));
        selectedPlayer = Integer.parseInt(GameProgress.getCurrentSkin().substring(1)) - 1;

        fontMain = GameFont.of(GameController.blackWhiteFont);
        fontScore = GameFont.of(GameController.fallbackFont);
    }

    /**
     * Returns -1 while the current canvas holds any entity, and 2 otherwise.
     */
    @Override
    public int getViewId() {
        if (GameManager.currentCanvas.getEntityList().count() > 0) {
            return -1;
        }
        return 2;
    }

    /**
     * The body is empty, so the calls from tryBooster and trySelectPlane produce no output.
     */
    public static void logMessage(String str) {
    }

    /**
     * Blends the x movement since the last drag event into dragVelocity, with 0.5f as the weight,
     * then records x for the next event; y is ignored. For example, a previous x of 300 and a drag
     * to 340 feed a delta of 40 into the blend.
     */
    private void applyDrag(int x, int y) {
        dragVelocity = GeometryUtils.lerp(dragVelocity, x - dragStartX, 0.5f);
        dragStartX = x;

        // A rightward velocity above 20 skips the sum, so dragOffset grows only on slower or
        // leftward steps. For a leftward step, Math.abs turns the negative speed into a positive
        // amount.
        if (dragVelocity > 20) {
            return;
        }

        dragOffset += Math.abs(dragVelocity);
    }

    /**
     * Looks up the two row bones, the player and booster display bones, and the slot bones named
     * by boneName, from plane01 to plane13 and from booster01 to booster10.
     */
    private void bindBones() {

        planeSelectBone = screenActor.skeleton.findBone("planeSelect");
        boosterSelectBone = screenActor.skeleton.findBone("boosterSelect");
        playerBone = screenActor.skeleton.findBone("player");
        boosterBone = screenActor.skeleton.findBone("booster");

        // These sizes match planeActors and boosterActors, so index i in each array refers to the
        // same slot.
        planeBones = new Bone[13];
        boosterBones = new Bone[10];

        for (int i = 0; i < planeBones.length; i++) {
            if (i < 13) {
                planeBones[i] = screenActor.skeleton.findBone(boneName("plane", i + 1));
            } else {
                screenActor.skeleton.findBone(boneName("plane", i + 1)).setPosition(1000, 1000);
            }

        }

        for (int i = 0; i < boosterBones.length; i++) {
            boosterBones[i] = screenActor.skeleton.findBone(boneName("booster", i + 1));
        }


    }

    /**
     * Builds one preview skeleton per plane id. Its folder number is i + 1, so playerSkins[0]
     * loads P1 and playerSkins[12] loads P13, matching the skin ids stored through GameProgress.
     */
    public final void createPlayerSkins() {

        this.playerSkins = new SpineSkeletonWrapper[13];

        for (int i = 0; i < playerSkins.length; i++) {
            playerSkins[i] = new SpineSkeletonWrapper(this, new SpineAnimationData("Images/GUI/Player/Skin/P" + (i + 1) + "/", 0.6f));

            // Starts at the playerPlane bone. renderUI sets this position again on every frame, so
            // the skin follows the screen skeleton.
            playerSkins[i].skeleton.setPosition(screenActor.skeleton.findBone("playerPlane").getWorldX(), screenActor.skeleton.findBone("playerPlane").getWorldY());
            // Not looped. When it completes, animationStateCompleteOfSkeleton switches the
            // selected skin to skinSelectLoop.
            playerSkins[i].setAnimationLooped(DirectionPointer.animationId("skinSelectEnter"), false);
            playerSkins[i].update();
            playerSkins[i].update();
            playerSkins[i].update();
        }
    }

    /**
     * Equips booster boostNumber without changing ownership. It clears the other equipped flags,
     * sets the label and the matching SkinData count, and shows that kind in the screen skeleton's
     * booster slot. Numbers 1 to 5 give a count of 1; numbers 6 to 10 are the same kinds with a
     * count of 2. Any other number keeps the previous label; while the label is still the initial
     * empty string, the substring end would be -3 and throws.
     */
    public final void selectBooster(int boostNumber) {

        switch (boostNumber) {
            case 1:
                setBoosterFlags(boostNumber);
                // For "Airstrike x1", lowercasing gives "airstrike x1", which is 12 characters
                // long, so substring(0, 9) leaves "airstrike" as the attachment name. Every label
                // set here ends in a three-character " xN" suffix.
                boosterLabel = "Airstrike x1";

                SkinData.airstrikeCount = 1;
                break;

            case 2:
                setBoosterFlags(boostNumber);
                boosterLabel = "Magnet x1";

                SkinData.magnetCount = 1;
                break;

            case 3:
                setBoosterFlags(boostNumber);
                boosterLabel = "Shield x1";

                SkinData.shieldCount = 1;
                break;

            case 4:
                setBoosterFlags(boostNumber);
                boosterLabel = "Laser x1";

                SkinData.laserCount = 1;
                break;

            case 5:
                setBoosterFlags(boostNumber);
                boosterLabel = "Drone x1";

                SkinData.droneCount = 1;
                break;

            case 6:
                setBoosterFlags(boostNumber);
                boosterLabel = "Airstrike x2";

                SkinData.airstrikeCount = 2;
                break;

            case 7:
                setBoosterFlags(boostNumber);
                boosterLabel = "Magnet x2";

                SkinData.magnetCount = 2;
                break;

            case 8:
                setBoosterFlags(boostNumber);
                boosterLabel = "Shield x2";

                SkinData.shieldCount = 2;
                break;

            case 9:
                setBoosterFlags(boostNumber);
                boosterLabel = "Laser x2";

                SkinData.laserCount = 2;
                break;
            case 10:
                setBoosterFlags(boostNumber);
                boosterLabel = "Drone x2";

                SkinData.droneCount = 2;
                break;

        }

        // Strip the " xN" suffix to get the attachment name
        screenActor.skeleton.setAttachment("booster", boosterLabel.toLowerCase().substring(0, boosterLabel.length() - 3));
    }

    /**
     * Marks booster boostNumber as owned and equips it. It sets the same flags, label and count as
     * selectBooster but leaves the screen attachment unchanged. Numbers outside 1..10 change
     * nothing.
     */
    public final void unlockBooster(int boostNumber) {
        switch (boostNumber) {
            case 1:
                SkinData.boosterOwned1 = true;
                setBoosterFlags(boostNumber);
                boosterLabel = "Airstrike x1";

                SkinData.airstrikeCount = 1;
                break;

            case 2:
                SkinData.boosterOwned2 = true;
                setBoosterFlags(boostNumber);
                boosterLabel = "Magnet x1";

                SkinData.magnetCount = 1;
                break;

            case 3:
                SkinData.boosterOwned3 = true;
                setBoosterFlags(boostNumber);
                boosterLabel = "Shield x1";

                SkinData.shieldCount = 1;
                break;

            case 4:
                SkinData.boosterOwned4 = true;
                setBoosterFlags(boostNumber);
                boosterLabel = "Laser x1";

                SkinData.laserCount = 1;
                break;

            case 5:
                SkinData.boosterOwned5 = true;
                setBoosterFlags(boostNumber);
                boosterLabel = "Drone x1";

                SkinData.droneCount = 1;
                break;

            case 6:
                SkinData.boosterOwned6 = true;
                setBoosterFlags(boostNumber);
                boosterLabel = "Airstrike x2";

                SkinData.airstrikeCount = 2;
                break;

            case 7:
                SkinData.boosterOwned7 = true;
                setBoosterFlags(boostNumber);
                boosterLabel = "Magnet x2";

                SkinData.magnetCount = 2;
                break;

            case 8:
                SkinData.boosterOwned8 = true;
                setBoosterFlags(boostNumber);
                boosterLabel = "Shield x2";

                SkinData.shieldCount = 2;
                break;

            case 9:
                SkinData.boosterOwned9 = true;
                setBoosterFlags(boostNumber);
                boosterLabel = "Laser x2";

                SkinData.laserCount = 2;
                break;
            case 10:
                SkinData.boosterOwned10 = true;
                setBoosterFlags(boostNumber);
                boosterLabel = "Drone x2";

                SkinData.droneCount = 2;
                break;

        }
    }


    /**
     * Creates thirteen slot actors from the shared selector skeleton data. Each idles on inIdle
     * and shows its own plane in the "player" slot: i = 0 gives "player01" and i = 8 gives
     * "player09".
     */
    public final void initPlaneActors() {
        planeActors = new SpineSkeletonWrapper[13];
        planeSelectors = new HitboxSelector[13];

        for (int i = 0; i < planeActors.length; i++) {
            planeActors[i] = new SpineSkeletonWrapper(this, GameAssets.planeSelectorSkeleton);

            // Uses the same bone name that bindBones stores in planeBones[i], so each actor stays
            // paired with its slot bone.
            Bone planeBone = screenActor.skeleton.findBone(boneName("plane", i + 1));

            planeActors[i].skeleton.setPosition(planeBone.getWorldX(), planeBone.getWorldY());
            planeActors[i].loopAnimation("inIdle", true);
            planeActors[i].skeleton.setAttachment("player", "player0" + (i + 1));

            planeActors[i].update();
            planeActors[i].update();
            planeActors[i].update();

            // Built after the three updates, on the actor's own skeleton, so its hitboxes move
            // with the actor when updateLogic moves it.
            planeSelectors[i] = new HitboxSelector(planeActors[i].skeleton);
        }
    }

    /**
     * Ten booster slot actors share the same selector skeleton data as the planes. They differ
     * only in the attachment in their "booster" slot, chosen by boosterKind(i): indices 0 and 5
     * show airStrike, 1 and 6 show magnet, and so on.
     */
    public final void initBoosterActors() {

        boosterActors = new SpineSkeletonWrapper[10];
        boosterSelectors = new HitboxSelector[10];

        for (int i = 0; i < boosterActors.length; i++) {

            boosterActors[i] = new SpineSkeletonWrapper(this, GameAssets.planeSelectorSkeleton);

            Bone planeBone = screenActor.skeleton.findBone(boneName("booster", i + 1));

            boosterActors[i].skeleton.setPosition(planeBone.getWorldX(), planeBone.getWorldY());
            boosterActors[i].loopAnimation("inIdle", true);
            boosterActors[i].skeleton.setAttachment("booster", boosterKind(i));

            boosterActors[i].update();
            boosterActors[i].update();
            boosterActors[i].update();

            boosterSelectors[i] = new HitboxSelector(boosterActors[i].skeleton);
        }

    }

    /**
     * Loading this view switches to screen 505, the same target as the back button.
     */
    @Override
    public void loadResources() {

        GameController.switchScreen(505);
    }

    public void onAfterLoadOverride() {
    }

    @Override
    public void onAfterLoad() {
    }

    /**
     * World rendering is empty; everything on this screen is drawn in renderUI.
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float cameraZoomIncrement) {

    }

    /**
     * Draws from back to front: backdrop, screen skeleton, booster slots, plane slots, then the
     * preview skin, with the name and balance text on top. Each text is centred on its bone by
     * subtracting half its width and half the line height.
     */
    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawBitmapScaled(polygonSpriteBatch, GameAssets.levelClearScreenBitmap, GameManager.screenWidth / 2f - GameAssets.levelClearScreenBitmap.getWidth() / 2f, GameManager.screenHeight / 2f - GameAssets.levelClearScreenBitmap.getHeight() / 2f, 1f);
        SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, screenActor.skeleton);

        for (int i = 0; i < boosterActors.length; i++) {
            SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, boosterActors[i].skeleton);
            // Only an open slot, one playing "out", shows its "Try" and price labels at the
            // watch_Ads and coin bones. Closed slots show only their count.
            if (boosterActors[i].getCurrentAnimName().equals("out")) {
                Bone watchBone = boosterActors[i].skeleton.findBone("watch_Ads");
                // The "Try" label shifts 10 units to the right unless an interstitial is pending.
                float offsetX = GameController.interstitialPending ? 0 : 10;
                fontMain.drawText("Try", polygonSpriteBatch, (watchBone.getWorldX() - fontMain.getTextWidth("Try") / 2f) + offsetX, watchBone.getWorldY() - fontMain.getLineHeight() / 2f);

                Bone coinBone = boosterActors[i].skeleton.findBone("coin");
                // The price comes from the cost table at the slot's zero-based index, the same
                // entry onPointerReleased checks against the balance.
                String text = SkinData.boosterCosts[i] + "";
                fontMain.drawText(text, polygonSpriteBatch, coinBone.getWorldX() - fontMain.getTextWidth(text) / 2f, coinBone.getWorldY() - fontMain.getLineHeight() / 2f);
            }

            Bone countBone = boosterActors[i].skeleton.findBone("countPanel");

            // Slots 0 to 4 are the single boosters and slots 5 to 9 the doubles, matching the x1
            // and x2 labels the booster methods assign.
            String countText = i < 5 ? "x1" : "x2";
            fontMain.drawText(countText, polygonSpriteBatch, countBone.getWorldX() - fontMain.getTextWidth(countText) / 2f, countBone.getWorldY() - fontMain.getLineHeight() / 2f);
        }

        for (int i = 0; i < planeActors.length; i++) {
            SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, planeActors[i].skeleton);

            // Plane slots get the same open-slot labels, priced from planeCosts.
            if (planeActors[i].getCurrentAnimName().equals("out")) {
                Bone watchBone = planeActors[i].skeleton.findBone("watch_Ads");
                float offsetX = GameController.interstitialPending ? 0 : 10;
                fontMain.drawText("Try", polygonSpriteBatch, (watchBone.getWorldX() - fontMain.getTextWidth("Try") / 2f) + offsetX, watchBone.getWorldY() - fontMain.getLineHeight() / 2f);

                Bone coinBone = planeActors[i].skeleton.findBone("coin");
                String text = SkinData.planeCosts[i] + "";
                fontMain.drawText(text, polygonSpriteBatch, coinBone.getWorldX() - fontMain.getTextWidth(text) / 2f, coinBone.getWorldY() - fontMain.getLineHeight() / 2f);
            }


        }

        // Pinned to playerPlane on every frame because the preview skin is a separate skeleton
        // from the screen.
        playerSkins[selectedPlayer].skeleton.setPosition(screenActor.skeleton.findBone("playerPlane").getWorldX(), screenActor.skeleton.findBone("playerPlane").getWorldY());
        SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, playerSkins[selectedPlayer].skeleton);
        Bone planeNameBone = screenActor.skeleton.findBone("playerPlaneName");
        fontScore.drawText(playerName, polygonSpriteBatch, planeNameBone.getWorldX() - fontScore.getTextWidth(playerName) / 2f, planeNameBone.getWorldY() - fontScore.getLineHeight() / 2f);

        Bone scoreBone = screenActor.skeleton.findBone("scoreBone");
        // Balance of currency 1, the same currency that every price check here reads.
        String balance = CurrencyWallet.getBalance(1) + "";
        fontScore.drawText(balance, polygonSpriteBatch, scoreBone.getWorldX() - fontScore.getTextWidth(balance) / 2f, scoreBone.getWorldY() - fontScore.getLineHeight() / 2f);


    }

    /**
     * Empty; the constructor calls it right after the backdrop bitmap is created.
     */
    public final void initBackground() {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * Runs once per logic tick. The scroll moves a row bone first, then the screen update brings
     * the world positions up to date. Finally each slot actor is moved onto its bone and updated
     * along with its selector, so hit tests line up with what is drawn.
     */
    @Override
    public void updateLogic() {
        scrollBones();

        screenActor.update();
        screenSelector.update();
        // Only the visible preview skin advances; the others stay where they were until they are
        // selected.
        playerSkins[selectedPlayer].update();

        // Keep each actor attached to its bone in the scrolling lists
        for (int i = 0; i < planeActors.length; i++) {
            Bone bone = screenActor.skeleton.findBone(boneName("plane", i + 1));
            planeActors[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            planeActors[i].update();
            planeSelectors[i].update();
        }

        for (int i = 0; i < boosterActors.length; i++) {
            Bone bone = screenActor.skeleton.findBone(boneName("booster", i + 1));
            boosterActors[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            boosterActors[i].update();
            boosterSelectors[i].update();
        }
    }

    /**
     * On release, an open plane slot's coin or ad button is checked first, then an open booster
     * slot's, and only when none was hit does the release select or open a slot. Each button
     * branch returns early, before dragVelocity and dragPointer are reset.
     */
    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        for (int i = 0; i < planeSelectors.length; i++) {
            if (planeActors[i].getCurrentAnimName().equals("out") && planeSelectors[i].nameAt(x, y).equals("coin_box")) {
                // Buys with coins when the balance covers the price. Otherwise it records the item
                // as pending, with this view as listener, and opens the shop; a later purchase
                // arrives in onItemPurchased as "Player<n>".
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[i]) {
                    // Slot index i is zero-based and the plane id is one-based: the fourth slot
                    // has index 3, id 4 and skin "P4".
                    int planeId = i + 1;
                    buyPlane(planeId, false);
                    playerName = planeName(planeId);
                    selectedPlayer = i;

                    GameProgress.setCurrentSkin("P" + planeId, false);
                    setPlaneFlags(planeId);

                    // Playing "in" closes the slot and hides its buttons. refreshStates then draws
                    // the selector frame on the newly equipped plane, and save writes the flags.
                    planeActors[i].loopAnimation("in", false);
                    refreshStates();
                    SoundManager.play(222, 1f, false);
                    SkinData.save();
                } else {
                    GameObject.setPendingItem("Player" + (i + 1), SkinData.planeCosts[i], this);
                    GameObject.openShop(0, SkinData.planeCosts[i]);
                }
                return;
            } else if (planeActors[i].getCurrentAnimName().equals("out") && planeSelectors[i].nameAt(x, y).equals("watch_Ads_box")) {

                // The placement string is "BuyPlane_" plus the zero-based index. onClose splits it
                // on "_" to get the index back: "BuyPlane_3" gives 3, which is plane id 4.
                GameController.showRewardAdWithListener("BuyPlane_" + i, this, "BuyPlane_" + i);
                GameController.pendingAdPlacement = "BuyPlane_" + i;
                return;
            }


        }

        for (int i = 0; i < boosterSelectors.length; i++) {
            if (boosterActors[i].getCurrentAnimName().equals("out") && boosterSelectors[i].nameAt(x, y).equals("coin_box")) {

                // Same flow as for planes, keyed by the booster's zero-based index. buyBooster
                // receives i + 1, and the pending shop item is "Booster<n>".
                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[i]) {
                    buyBooster(i + 1, false);

                    refreshStates();
                    boosterActors[i].loopAnimation("in", false);
                    SoundManager.play(222, 1f, false);
                    SkinData.save();
                } else {
                    GameObject.setPendingItem("Booster" + (i + 1), SkinData.boosterCosts[i], this);
                    GameObject.openShop(0, SkinData.boosterCosts[i]);
                }
                return;
            } else if (boosterActors[i].getCurrentAnimName().equals("out") && boosterSelectors[i].nameAt(x, y).equals("watch_Ads_box")) {


                // The placement is "BuyBooster_" plus the zero-based index. onClose parses the
                // index from GameController.pendingAdPlacement when that string contains
                // "Booster".
                GameController.showRewardAdWithListener("BuyBooster_" + i, this, "BuyBooster_" + i);
                return;
            }


        }

        // isDragSmall is false when the pointer stayed within 10 units of the press on both axes,
        // so only such taps select or open the box named at press time.
        if (!isDragSmall()) {
            // Names containing "plane" are checked first, so a name containing both words goes to
            // trySelectPlane.
            if (hoveredName.contains("plane")) {
                trySelectPlane(hoveredName);
            } else if (hoveredName.contains("booster")) {

                // Box names look like "booster01_box"
                int boosterNumber = Integer.parseInt(hoveredName.substring(7, 9));
                tryBooster(boosterNumber);
            }
        }

        // Clears any scroll speed left over on each release that reaches this point.
        dragVelocity = 0;

        // Only the pointer that claimed the drag can release it, so a second finger lifting does
        // not end the first one's drag.
        if (dragPointer == pointerId) {
            dragPointer = -999;
        }
    }

    /**
     * Handles a tap on booster slot boosterNumber (1..10). It first closes an open slot and
     * refreshes. An owned booster is then equipped; an unowned one opens with "out" to show its
     * coin and ad buttons. SkinData is saved in both cases.
     */
    public final void tryBooster(int boosterNumber) {

        resetActors();
        refreshStates();

        if (isBoosterOwned(boosterNumber)) {
            unlockBooster(boosterNumber);
            refreshStates();
            SoundManager.play(222, 1f, false);
        } else {
            // Converts to the zero-based index used by the actor array, so booster 3 uses
            // boosterActors[2].
            selectedBooster = boosterNumber - 1;
            // Compares against the id of "out" so that logMessage runs only when the slot is not
            // already open.
            if (boosterActors[selectedBooster].currentAnimId != DirectionPointer.animationId("out")) {
                logMessage(boosterKind(selectedBooster));
            }
            boosterActors[selectedBooster].loopAnimation("out", false);
        }

        SkinData.save();
    }

    /**
     * Handles a tap on a plane slot. An owned plane becomes the selected, equipped and stored
     * skin; an unowned one opens with "out". For example, "plane12_box" gives "12", index 11 and
     * skin id "P12".
     */
    public final void trySelectPlane(String hoveredName) {

        // Box names look like "plane01_box"
        int planeIndex = Integer.parseInt(hoveredName.substring(5, 7));

        String playerSkinId = "P" + planeIndex;

        resetActors();
        refreshStates();

        if (isPlaneOwned(planeIndex)) {
            int oldSelectedPlayer = selectedPlayer;

            playerName = planeName(planeIndex);
            selectedPlayer = (planeIndex - 1);

            // The entrance animation plays only when the tapped plane differs from the current
            // one, so tapping the selected plane again does not restart it.
            if (oldSelectedPlayer != selectedPlayer) {
                playerSkins[selectedPlayer].loopAnimation("skinSelectEnter", false);
            }


            GameProgress.setCurrentSkin(playerSkinId, false);

            // Parses the number back out of "P<n>", which gives planeIndex again.
            setPlaneFlags(Integer.parseInt(playerSkinId.substring(1)));

            refreshStates();

            SoundManager.play(222, 1f, false);
        } else {
            // logMessage runs only when the slot goes from another animation to "out".
            if (planeActors[planeIndex - 1].currentAnimId != DirectionPointer.animationId("out")) {
                logMessage(planeName(planeIndex));
            }

            planeActors[planeIndex - 1].loopAnimation("out", false);

        }

        SkinData.save();

    }


    /**
     * Moves only the list that was last touched. Leftward motion stops once the last bone is left
     * of 80% of screenWidth, and rightward motion stops once the first bone is right of 15% of it.
     * screenWidth is the same value the constructor halves to centre the screen skeleton. A
     * blocked move returns before the decay step, so the velocity holds until onPointerReleased zeroes
     * it.
     */
    private void scrollBones() {

        Bone firstBone;

        Bone lastBone;

        // Bounds come from the row being moved: its first and last slot bones.
        if (planeSelected) {
            firstBone = planeBones[0];
            lastBone = planeBones[planeBones.length - 1];
        } else {
            firstBone = boosterBones[0];
            lastBone = boosterBones[boosterBones.length - 1];
        }

        if (dragVelocity < 0) {
            // With screenWidth 1000, a leftward move is refused once the last slot's world x is
            // below 800, and a rightward move is refused once the first slot's world x is above
            // 150.
            if (lastBone.getWorldX() < GameManager.screenWidth * 0.8f) {
                return;
            }
        }

        if (dragVelocity > 0) {
            if (firstBone.getWorldX() > GameManager.screenWidth * 0.15f) {
                return;
            }
        }

        if (planeSelected) {

            planeSelectBone.setX(planeSelectBone.getX() + dragVelocity);
        } else {
            boosterSelectBone.setX(boosterSelectBone.getX() + dragVelocity);
        }

        // Decays the speed on each tick that is not blocked while the drag goes on. applyDrag sets
        // a new speed on each drag event, and release sets it to zero.
        dragVelocity = GeometryUtils.lerp(dragVelocity, 0, 0.1f);
    }

    /**
     * Pads ids below 10 to two digits: ("plane", 3) gives "plane03" and ("booster", 10) gives
     * "booster10". This matches the bone names the skeleton is searched for.
     */
    public final String boneName(String prefix, int id) {

        if (id < 10) {

            return prefix + "0" + id;
        }


        return prefix + id;
    }

    /**
     * A press on an open slot's coin or ad box returns before anything is recorded. hoveredName,
     * the drag and the touch positions keep their values from the previous press, and the release
     * handles the button.
     */
    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        for (int i = 0; i < planeSelectors.length; i++) {
            if (planeActors[i].getCurrentAnimName().equals("out") && planeSelectors[i].nameAt(x, y).equals("coin_box")) {

                return;
            } else if (planeActors[i].getCurrentAnimName().equals("out") && planeSelectors[i].nameAt(x, y).equals("watch_Ads_box")) {

                return;
            }


        }

        for (int i = 0; i < boosterSelectors.length; i++) {
            if (boosterActors[i].getCurrentAnimName().equals("out") && boosterSelectors[i].nameAt(x, y).equals("coin_box")) {

                return;
            } else if (boosterActors[i].getCurrentAnimName().equals("out") && boosterSelectors[i].nameAt(x, y).equals("watch_Ads_box")) {

                return;
            }


        }

        // Both positions start at the press point, so isDragSmall stays false until a drag by the
        // owning pointer moves touchPos more than 10 units.
        touchDownPos = new Vector22(x, y);
        touchPos = new Vector22(x, y);
        hoveredName = screenSelector.nameAt(x, y);

        // A press on either row sets which row scrolls. Only a press while no pointer owns the
        // drag claims it and resets its start x and offset.
        if (hoveredName.contains("plane")) {
            planeSelected = true;

            if (dragPointer == -999) {
                dragPointer = pointerId;
                dragStartX = x;
                dragOffset = 0;
            }

        } else if (hoveredName.contains("booster")) {
            planeSelected = false;
            if (dragPointer == -999) {
                dragPointer = pointerId;
                dragStartX = x;
                dragOffset = 0;
            }
        } else if (hoveredName.contains("play_box")) {
            // Plays the screen's "play" animation; when it completes,
            // animationStateCompleteOfSkeleton switches to screen 500.
            screenActor.loopAnimation("play", false);
        } else if (hoveredName.contains("back_box")) {
            GameController.switchScreen(505);
        }

    }

    /**
     * Grants plane planeIndex (1..13) when the balance covers its price or purchase is true. With
     * purchase false it also reports to GameStats the balance minus the price, plus the plane
     * name, the price and the unlocked level + 1 as a string, so level 4 is sent as "5". Ids
     * outside 1..13 do nothing.
     */
    public final void buyPlane(int planeIndex, boolean purchase) {

        switch (planeIndex) {
            case 1:
                // A purchase value of true skips both the balance test and the GameStats calls;
                // onClose passes true after a rewarded ad.
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned1 = true;
                    setPlaneFlags(planeIndex);
                }
                break;
            case 2:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned2 = true;
                    setPlaneFlags(planeIndex);
                }
                break;
            case 3:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned3 = true;
                    setPlaneFlags(planeIndex);
                }
                break;
            case 4:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned4 = true;
                    setPlaneFlags(planeIndex);
                }
                break;
            case 5:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned5 = true;
                    setPlaneFlags(planeIndex);
                }
                break;

            case 6:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned6 = true;
                    setPlaneFlags(planeIndex);
                }
                break;
            case 7:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned7 = true;
                    setPlaneFlags(planeIndex);
                }
                break;
            case 8:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned8 = true;
                    setPlaneFlags(planeIndex);
                }
                break;
            case 9:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned9 = true;
                    setPlaneFlags(planeIndex);
                }
                break;
            case 10:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned10 = true;
                    setPlaneFlags(planeIndex);
                }
                break;
            case 11:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned11 = true;
                    setPlaneFlags(planeIndex);
                }
                break;

            case 12:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned12 = true;
                    setPlaneFlags(planeIndex);
                }
                break;

            case 13:
                if (CurrencyWallet.getBalance(1) >= SkinData.planeCosts[planeIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.planeCosts[planeIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(planeName(planeIndex), SkinData.planeCosts[planeIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.planeOwned13 = true;
                    setPlaneFlags(planeIndex);
                }
                break;
        }



    }

    /**
     * Booster counterpart of buyPlane for boosterIndex 1..10. It also equips the booster and sets
     * its label and SkinData count. The GameStats item name comes from boosterKind(boosterIndex).
     */
    public final void buyBooster(int boosterIndex, boolean purchase) {
        switch (boosterIndex) {
            case 1:
                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[boosterIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.boosterCosts[boosterIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(boosterKind(boosterIndex), SkinData.boosterCosts[boosterIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.boosterOwned1 = true;
                    setBoosterFlags(boosterIndex);
                    boosterLabel = "Airstrike x1";

                    SkinData.airstrikeCount = 1;
                }
                break;

            case 2:
                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[boosterIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.boosterCosts[boosterIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(boosterKind(boosterIndex), SkinData.boosterCosts[boosterIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.boosterOwned2 = true;
                    setBoosterFlags(boosterIndex);
                    boosterLabel = "Magnet x1";

                    SkinData.magnetCount = 1;
                }
                break;

            case 3:
                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[boosterIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.boosterCosts[boosterIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(boosterKind(boosterIndex), SkinData.boosterCosts[boosterIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.boosterOwned3 = true;
                    setBoosterFlags(boosterIndex);
                    boosterLabel = "Shield x1";

                    SkinData.shieldCount = 1;
                }
                break;

            case 4:

                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[boosterIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.boosterCosts[boosterIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(boosterKind(boosterIndex), SkinData.boosterCosts[boosterIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.boosterOwned4 = true;
                    setBoosterFlags(boosterIndex);
                    boosterLabel = "Laser x1";

                    SkinData.laserCount = 1;
                }
                break;

            case 5:

                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[boosterIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.boosterCosts[boosterIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(boosterKind(boosterIndex), SkinData.boosterCosts[boosterIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.boosterOwned5 = true;
                    setBoosterFlags(boosterIndex);
                    boosterLabel = "Drone x1";

                    SkinData.droneCount = 1;
                }
                break;

            case 6:
                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[boosterIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.boosterCosts[boosterIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(boosterKind(boosterIndex), SkinData.boosterCosts[boosterIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.boosterOwned6 = true;
                    setBoosterFlags(boosterIndex);
                    boosterLabel = "Airstrike x2";

                    SkinData.airstrikeCount = 2;
                }
                break;

            case 7:
                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[boosterIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.boosterCosts[boosterIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(boosterKind(boosterIndex), SkinData.boosterCosts[boosterIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.boosterOwned7 = true;
                    setBoosterFlags(boosterIndex);
                    boosterLabel = "Magnet x2";

                    SkinData.magnetCount = 2;
                }
                break;
            case 8:
                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[boosterIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.boosterCosts[boosterIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(boosterKind(boosterIndex), SkinData.boosterCosts[boosterIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.boosterOwned8 = true;
                    setBoosterFlags(boosterIndex);
                    boosterLabel = "Shield x2";

                    SkinData.shieldCount = 2;
                }
                break;

            case 9:
                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[boosterIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.boosterCosts[boosterIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(boosterKind(boosterIndex), SkinData.boosterCosts[boosterIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.boosterOwned9 = true;
                    setBoosterFlags(boosterIndex);
                    boosterLabel = "Laser x2";

                    SkinData.laserCount = 2;
                }
                break;
            case 10:
                if (CurrencyWallet.getBalance(1) >= SkinData.boosterCosts[boosterIndex - 1] || purchase) {
                    if (!purchase) GameStats.setCoinThreshold(CurrencyWallet.getBalance(1) - SkinData.boosterCosts[boosterIndex - 1]);
                    if (!purchase) GameStats.sendCoinsSink(boosterKind(boosterIndex), SkinData.boosterCosts[boosterIndex - 1], "" + (LevelManager.getUnlockedLevel() + 1));
                    SkinData.boosterOwned10 = true;
                    setBoosterFlags(boosterIndex);
                    boosterLabel = "Drone x2";

                    SkinData.droneCount = 2;
                }
                break;

        }
    }

    /**
     * The track id is turned back into an animation name through DirectionPointer. A finished
     * "play" switches to screen 500, and a finished "skinSelectEnter" puts the preview skin on its
     * looping animation. A finished "out" prints an empty line.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int trackId) {
        if (DirectionPointer.animationName(trackId).equals("out")) {
            System.out.println("");
        } else if (DirectionPointer.animationName(trackId).equals("play")) {
            GameController.switchScreen(500);
        }

        if (DirectionPointer.animationName(trackId).equals("skinSelectEnter")) {
            // Applies to playerSkins[selectedPlayer], whichever skeleton reported the completion.
            playerSkins[selectedPlayer].loopAnimation("skinSelectLoop", true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackId, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackId, int loopsCount) {

    }

    /**
     * Closes the first open slot it finds, checking planes before boosters, by playing "in", and
     * then returns. Any other slot that is open stays open.
     */
    public final void resetActors() {

        for (int i = 0; i < planeSelectors.length; i++) {
            if (planeActors[i].getCurrentAnimName().equals("out")) {
                planeActors[i].loopAnimation("in", false);
                return;
            }


        }

        for (int i = 0; i < boosterSelectors.length; i++) {
            if (boosterActors[i].getCurrentAnimName().equals("out")) {
                boosterActors[i].loopAnimation("in", false);
                return;
            }


        }
    }

    /**
     * Only the pointer that claimed the drag on press updates touchPos and the scroll speed.
     */
    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
        if (dragPointer == pointerId) {
            touchPos = new Vector22(x, y);
            applyDrag(x, y);
        }
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {

    }

    // True once the pointer has moved more than 10 units from where it went down
    public final boolean isDragSmall() {

        // One axis alone is enough: a move of 11 on x with 0 on y returns true.
        if (Math.abs(touchPos.x - touchDownPos.x) > 10) {
            return true;
        }

        if (Math.abs(touchPos.y - touchDownPos.y) > 10) {
            return true;
        }

        return false;
    }

    @Override
    public void onKeyReleased(int keyCode, int value) {

    }

    @Override
    public void onKeyPressed(int keyCode, int value) {

    }

    @Override
    public void onConfirm() {

    }


    @Override
    public void onCancel() {

    }

    @Override
    public void onGameEvent(int startEvent, String data) {

    }

    public void onGameEvent2() {

    }

    /**
     * Acts on GameController.pendingAdPlacement. For "BuyPlane_<i>" it grants plane i + 1 with
     * purchase true, then selects, stores and equips it, closes its slot, refreshes the states and
     * shows the localized unlock message. For a placement containing "Booster" it grants booster i
     * + 1, refreshes the states, closes the slot and shows a message naming boosterLabel.
     */
    @Override
    public void onClose() {
        if (GameController.pendingAdPlacement.contains("Plane")) {
            // split("_")[1] is the zero-based slot index. A placement without a number in that
            // position throws NumberFormatException or ArrayIndexOutOfBoundsException.
            int planeIndex = Integer.parseInt(GameController.pendingAdPlacement.split("_")[1]);
            buyPlane(planeIndex + 1, true);
            playerName = planeName(planeIndex + 1);
            selectedPlayer = planeIndex;

            GameProgress.setCurrentSkin("P" + (planeIndex + 1), false);
            setPlaneFlags(planeIndex + 1);
            planeActors[planeIndex].loopAnimation("in", false);
            refreshStates();

            String message = LocalizationManager.getText("Congratulations") + "!";
            String desc = LocalizationManager.getText("You have Unlocked") + " " + playerName + " " + LocalizationManager.getText("to play in this level");
            DirectionPointer.showMessage(1, message, desc);
            SkinData.logPurchase("PlayerSkin" + (planeIndex + 1) + "Purchased");
            SoundManager.play(222, 1f, false);
        } else if (GameController.pendingAdPlacement.contains("Booster")) {
            int boosterIndex = Integer.parseInt(GameController.pendingAdPlacement.split("_")[1]);
            buyBooster(boosterIndex + 1, true);
            refreshStates();
            boosterActors[boosterIndex].loopAnimation("in", false);
            String message = LocalizationManager.getText("Congratulations") + "!!";
            // buyBooster has just set boosterLabel, so the message names the granted booster and
            // its count.
            String desc = LocalizationManager.getText("You have Unlocked") + " " + boosterLabel;
            DirectionPointer.showMessage(1, message, desc);
            SoundManager.play(222, 1f, false);
        }
    }

    /**
     * Maps a one-based booster number to its SkinData owned flag. Any value outside 1..10,
     * including 0, returns false.
     */
    public final boolean isBoosterOwned(int boosterIndex) {

        switch (boosterIndex) {

            case 1:
                return SkinData.boosterOwned1;
            case 2:
                return SkinData.boosterOwned2;
            case 3:
                return SkinData.boosterOwned3;
            case 4:
                return SkinData.boosterOwned4;
            case 5:
                return SkinData.boosterOwned5;
            case 6:
                return SkinData.boosterOwned6;
            case 7:
                return SkinData.boosterOwned7;
            case 8:
                return SkinData.boosterOwned8;
            case 9:
                return SkinData.boosterOwned9;
            case 10:
                return SkinData.boosterOwned10;
        }

        return false;
    }

    /**
     * Maps a one-based plane id to its owned flag; values outside 1..13 return false.
     */
    public final boolean isPlaneOwned(int planeIndex) {

        switch (planeIndex) {

            case 1:
                return SkinData.planeOwned1;
            case 2:
                return SkinData.planeOwned2;
            case 3:
                return SkinData.planeOwned3;
            case 4:
                return SkinData.planeOwned4;
            case 5:
                return SkinData.planeOwned5;
            case 6:
                return SkinData.planeOwned6;
            case 7:
                return SkinData.planeOwned7;
            case 8:
                return SkinData.planeOwned8;
            case 9:
                return SkinData.planeOwned9;
            case 10:
                return SkinData.planeOwned10;
            case 11:
                return SkinData.planeOwned11;
            case 12:
                return SkinData.planeOwned12;
            case 13:
                return SkinData.planeOwned13;
        }

        return false;
    }

    /**
     * Rebuilds both state arrays from SkinData and updates each slot actor's attachments. Equipped
     * slots get the selector2 frame and lose the lock. Purchased slots lose the frame and the
     * lock. Unowned slots lose the frame, and their lock attachment is left as it is.
     */
    public final void refreshStates() {

        planeStates = new States[13];

        // Index i reads the flags of plane i + 1.
        for (int i = 0; i < planeStates.length; i++) {
            switch (i) {
                case 0:
                    if (SkinData.planeOwned1) {
                        if (SkinData.planeEquipped1) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;

                case 1:
                    if (SkinData.planeOwned2) {
                        if (SkinData.planeEquipped2) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 2:
                    if (SkinData.planeOwned3) {
                        if (SkinData.planeEquipped3) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;

                case 3:
                    if (SkinData.planeOwned4) {
                        if (SkinData.planeEquipped4) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 4:
                    if (SkinData.planeOwned5) {
                        if (SkinData.planeEquipped5) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 5:
                    if (SkinData.planeOwned6) {
                        if (SkinData.planeEquipped6) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 6:
                    if (SkinData.planeOwned7) {
                        if (SkinData.planeEquipped7) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 7:
                    if (SkinData.planeOwned8) {
                        if (SkinData.planeEquipped8) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 8:
                    if (SkinData.planeOwned9) {
                        if (SkinData.planeEquipped9) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 9:
                    if (SkinData.planeOwned10) {
                        if (SkinData.planeEquipped10) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
                case 10:
                    if (SkinData.planeOwned11) {
                        if (SkinData.planeEquipped11) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;

                case 11:
                    if (SkinData.planeOwned12) {
                        if (SkinData.planeEquipped12) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;

                case 12:
                    if (SkinData.planeOwned13) {
                        if (SkinData.planeEquipped13) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    } else {
                        planeStates[i] = States.NONE;
                    }
                    break;
            }

            // Only the equipped item shows the selector frame
            if (planeStates[i] != States.NONE && planeStates[i] != States.PURCHASED) {
                planeActors[i].skeleton.setAttachment("selector", "selector2");
                planeActors[i].skeleton.setAttachment("selector2", "selector2");
                planeActors[i].skeleton.setAttachment("lock", null);
            } else {
                planeActors[i].skeleton.setAttachment("selector", null);
                planeActors[i].skeleton.setAttachment("selector2", null);
            }

            // Owned but not equipped: the slot is unlocked and has no frame.
            if (planeStates[i] == States.PURCHASED) {
                planeActors[i].skeleton.setAttachment("lock", null);
            }
        }


        // The booster pass works the same way, with one addition: an equipped booster is also
        // applied through selectBooster, which sets the screen's booster attachment and the label.
        // When no booster is equipped, both keep their previous values.
        boosterStates = new States[10];
        for (int i = 0; i < boosterStates.length; i++) {

            switch (i) {
                case 0:

                    if (SkinData.boosterOwned1) {
                        if (SkinData.boosterEquipped1) {
                            boosterStates[i] = States.EQUIPED;
                            // selectBooster calls setBoosterFlags with the same number, so the
                            // equipped flag read here stays true while the later cases run.
                            selectBooster(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;

                case 1:
                    if (SkinData.boosterOwned2) {
                        if (SkinData.boosterEquipped2) {
                            boosterStates[i] = States.EQUIPED;
                            selectBooster(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;
                case 2:
                    if (SkinData.boosterOwned3) {
                        if (SkinData.boosterEquipped3) {
                            boosterStates[i] = States.EQUIPED;
                            selectBooster(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;

                case 3:
                    if (SkinData.boosterOwned4) {
                        if (SkinData.boosterEquipped4) {
                            boosterStates[i] = States.EQUIPED;
                            selectBooster(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;
                case 4:
                    if (SkinData.boosterOwned5) {
                        if (SkinData.boosterEquipped5) {
                            boosterStates[i] = States.EQUIPED;
                            selectBooster(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;
                case 5:
                    if (SkinData.boosterOwned6) {
                        if (SkinData.boosterEquipped6) {
                            boosterStates[i] = States.EQUIPED;
                            selectBooster(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;
                case 6:
                    if (SkinData.boosterOwned7) {
                        if (SkinData.boosterEquipped7) {
                            boosterStates[i] = States.EQUIPED;
                            selectBooster(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;
                case 7:
                    if (SkinData.boosterOwned8) {
                        if (SkinData.boosterEquipped8) {
                            boosterStates[i] = States.EQUIPED;
                            selectBooster(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;
                case 8:
                    if (SkinData.boosterOwned9) {
                        if (SkinData.boosterEquipped9) {
                            boosterStates[i] = States.EQUIPED;
                            selectBooster(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;
                case 9:
                    if (SkinData.boosterOwned10) {
                        if (SkinData.boosterEquipped10) {
                            boosterStates[i] = States.EQUIPED;
                            selectBooster(i + 1);
                        } else {
                            boosterStates[i] = States.PURCHASED;
                        }
                    } else {
                        boosterStates[i] = States.NONE;
                    }
                    break;
            }

            if (boosterStates[i] != States.NONE && boosterStates[i] != States.PURCHASED) {
                boosterActors[i].skeleton.setAttachment("selector", "selector2");
                boosterActors[i].skeleton.setAttachment("selector2", "selector2");
                boosterActors[i].skeleton.setAttachment("lock", null);
            } else {
                boosterActors[i].skeleton.setAttachment("selector", null);
                boosterActors[i].skeleton.setAttachment("selector2", null);
            }

            if (boosterStates[i] == States.PURCHASED) {
                boosterActors[i].skeleton.setAttachment("lock", null);
            }
        }

    }

    @Override
    public void onGameCommand(int gameCommand, int args, final String[] keyAndArgs) {

    }

    /**
     * item is "Player<n>" or "Booster<n>" with a one-based n, as recorded in onPointerReleased. In
     * both cases ads are removed, the item is granted and equipped, its slot closed, the states
     * refreshed and SkinData saved.
     */
    @Override
    public void onItemPurchased(String item) {
        if (item.contains("Player")) {
            GameController.removeAds();
            // replace drops the prefix, so "Player12" leaves "12", plane index 12 and
            // selectedPlayer 11.
            int planeIndex = Integer.parseInt(item.replace("Player", ""));
            setPlaneOwned(planeIndex);

            playerName = planeName(planeIndex);
            selectedPlayer = (planeIndex - 1);

            GameProgress.setCurrentSkin("P" + planeIndex, false);
            setPlaneFlags(planeIndex);

            planeActors[planeIndex - 1].loopAnimation("in", false);
            refreshStates();
            SoundManager.play(222, 1f, false);
            SkinData.save();
        } else if (item.contains("Booster")) {
            GameController.removeAds();
            int boosterIndex = Integer.parseInt(item.replace("Booster", ""));
            grantBooster(boosterIndex);
            refreshStates();

            boosterActors[boosterIndex - 1].loopAnimation("in", false);
            SoundManager.play(222, 1f, false);
            SkinData.save();
        }
        // Logged for every item, including names that match neither prefix.
        Logger.log("PENDING ITEM PURCHASED " + item);
    }

    /**
     * Clears all thirteen equipped flags and then sets the one for plane, so at most one plane is
     * equipped. A value outside 1..13 leaves no plane equipped.
     */
    public final void setPlaneFlags(int plane) {

        SkinData.planeEquipped1 = false;
        SkinData.planeEquipped2 = false;
        SkinData.planeEquipped3 = false;
        SkinData.planeEquipped4 = false;
        SkinData.planeEquipped5 = false;
        SkinData.planeEquipped6 = false;
        SkinData.planeEquipped7 = false;
        SkinData.planeEquipped8 = false;
        SkinData.planeEquipped9 = false;
        SkinData.planeEquipped10 = false;
        SkinData.planeEquipped11 = false;
        SkinData.planeEquipped12 = false;
        SkinData.planeEquipped13 = false;


        switch (plane) {
            case 1:
                SkinData.planeEquipped1 = true;
                break;
            case 2:
                SkinData.planeEquipped2 = true;
                break;
            case 3:
                SkinData.planeEquipped3 = true;
                break;
            case 4:
                SkinData.planeEquipped4 = true;
                break;
            case 5:
                SkinData.planeEquipped5 = true;
                break;
            case 6:
                SkinData.planeEquipped6 = true;
                break;
            case 7:
                SkinData.planeEquipped7 = true;
                break;
            case 8:
                SkinData.planeEquipped8 = true;
                break;
            case 9:
                SkinData.planeEquipped9 = true;
                break;
            case 10:
                SkinData.planeEquipped10 = true;
                break;
            case 11:
                SkinData.planeEquipped11 = true;
                break;
            case 12:
                SkinData.planeEquipped12 = true;
                break;
            case 13:
                SkinData.planeEquipped13 = true;
                break;
        }
    }

    /**
     * Same pattern for boosters 1..10; any other value leaves no booster equipped.
     */
    public final void setBoosterFlags(int booster) {

        SkinData.boosterEquipped1 = false;
        SkinData.boosterEquipped2 = false;
        SkinData.boosterEquipped3 = false;
        SkinData.boosterEquipped4 = false;
        SkinData.boosterEquipped5 = false;
        SkinData.boosterEquipped6 = false;
        SkinData.boosterEquipped7 = false;
        SkinData.boosterEquipped8 = false;
        SkinData.boosterEquipped9 = false;
        SkinData.boosterEquipped10 = false;


        switch (booster) {
            case 1:
                SkinData.boosterEquipped1 = true;
                break;
            case 2:
                SkinData.boosterEquipped2 = true;
                break;
            case 3:
                SkinData.boosterEquipped3 = true;
                break;
            case 4:
                SkinData.boosterEquipped4 = true;
                break;
            case 5:
                SkinData.boosterEquipped5 = true;
                break;
            case 6:
                SkinData.boosterEquipped6 = true;
                break;
            case 7:
                SkinData.boosterEquipped7 = true;
                break;
            case 8:
                SkinData.boosterEquipped8 = true;
                break;
            case 9:
                SkinData.boosterEquipped9 = true;
                break;
            case 10:
                SkinData.boosterEquipped10 = true;
                break;
        }
    }

    /**
     * Marks plane (1..13) as owned and equips it, with no balance check and no GameStats report;
     * other values do nothing.
     */
    public final void setPlaneOwned(int plane) {
        switch (plane) {
            case 1:
                SkinData.planeOwned1 = true;
                setPlaneFlags(plane);
                break;
            case 2:
                SkinData.planeOwned2 = true;
                setPlaneFlags(plane);
                break;
            case 3:
                SkinData.planeOwned3 = true;
                setPlaneFlags(plane);
                break;
            case 4:
                SkinData.planeOwned4 = true;
                setPlaneFlags(plane);
                break;
            case 5:
                SkinData.planeOwned5 = true;
                setPlaneFlags(plane);
                break;
            case 6:
                SkinData.planeOwned6 = true;
                setPlaneFlags(plane);
                break;
            case 7:
                SkinData.planeOwned7 = true;
                setPlaneFlags(plane);
                break;
            case 8:
                SkinData.planeOwned8 = true;
                setPlaneFlags(plane);
                break;
            case 9:
                SkinData.planeOwned9 = true;
                setPlaneFlags(plane);
                break;
            case 10:
                SkinData.planeOwned10 = true;
                setPlaneFlags(plane);
                break;
            case 11:
                SkinData.planeOwned11 = true;
                setPlaneFlags(plane);
                break;
            case 12:
                SkinData.planeOwned12 = true;
                setPlaneFlags(plane);
                break;
            case 13:
                SkinData.planeOwned13 = true;
                setPlaneFlags(plane);
                break;
        }
    }

    /**
     * Marks booster boosterIndex (1..10) as owned and equips it with its label and count, with no
     * balance check and no GameStats report; onItemPurchased calls it.
     */
    public final void grantBooster(int boosterIndex) {

        switch (boosterIndex) {
            case 1:
                SkinData.boosterOwned1 = true;
                setBoosterFlags(boosterIndex);
                boosterLabel = "Airstrike x1";

                SkinData.airstrikeCount = 1;
                break;

            case 2:
                SkinData.boosterOwned2 = true;
                setBoosterFlags(boosterIndex);
                boosterLabel = "Magnet x1";

                SkinData.magnetCount = 1;
                break;

            case 3:
                SkinData.boosterOwned3 = true;
                setBoosterFlags(boosterIndex);
                boosterLabel = "Shield x1";

                SkinData.shieldCount = 1;
                break;

            case 4:
                SkinData.boosterOwned4 = true;
                setBoosterFlags(boosterIndex);
                boosterLabel = "Laser x1";

                SkinData.laserCount = 1;
                break;

            case 5:
                SkinData.boosterOwned5 = true;
                setBoosterFlags(boosterIndex);
                boosterLabel = "Drone x1";

                SkinData.droneCount = 1;
                break;

            case 6:
                SkinData.boosterOwned6 = true;
                setBoosterFlags(boosterIndex);
                boosterLabel = "Airstrike x2";

                SkinData.airstrikeCount = 2;
                break;

            case 7:
                SkinData.boosterOwned7 = true;
                setBoosterFlags(boosterIndex);
                boosterLabel = "Magnet x2";

                SkinData.magnetCount = 2;
                break;

            case 8:
                SkinData.boosterOwned8 = true;
                setBoosterFlags(boosterIndex);
                boosterLabel = "Shield x2";

                SkinData.shieldCount = 2;
                break;

            case 9:
                SkinData.boosterOwned9 = true;
                setBoosterFlags(boosterIndex);
                boosterLabel = "Laser x2";

                SkinData.laserCount = 2;
                break;
            case 10:
                SkinData.boosterOwned10 = true;
                setBoosterFlags(boosterIndex);
                boosterLabel = "Drone x2";

                SkinData.droneCount = 2;
                break;

        }
    }

    /**
     * Display name for plane ids 1..13, each prefixed with UIStrings.victoryText; any other id
     * gets the prefix followed by " 100".
     */
    public final String planeName(int index) {

        switch (index) {

            case 1:
                return UIStrings.victoryText + "DUST HOPPER";

            case 2:
                return UIStrings.victoryText + "LOCKHEAD 7X";

            case 3:
                return UIStrings.victoryText + "SUPERFORTRESS";

            case 4:
                return UIStrings.victoryText + "RAMZY X1";


            case 5:
                return UIStrings.victoryText + "STAR PREDATOR";

            case 6:
                return UIStrings.victoryText + "SCAR Z";

            case 7:
                return UIStrings.victoryText + "AIRSHIP 717";

            case 8:
                return UIStrings.victoryText + "PUNK 555";

            case 9:
                return UIStrings.victoryText + "APOLLO RAZER";

            case 10:
                return UIStrings.victoryText + "STARLIGHT 5S";

            case 11:
                return UIStrings.victoryText + "GLADIATOR JET";

            case 12:
                return UIStrings.victoryText + "Phantom Nuke";

            case 13:
                return UIStrings.victoryText + "BigBoy Chopper";

            default:
                return UIStrings.victoryText + " 100";
        }
    }

    /**
     * Kind name for a zero-based booster slot index, used as the slot actor's attachment. Slot i
     * and slot i + 5 share a kind, and every index not listed above drone returns "drone" as well.
     */
    public final String boosterKind(int index) {
        switch (index) {
            case 0:
            case 5:
                return "airStrike";
            case 1:
            case 6:
                return "magnet";
            case 2:
            case 7:
                return "shield";
            case 3:
            case 8:
                return "laser";
            case 4:
            case 9:
            default:
                return "drone";
        }
    }
}
