/*
 * Runs a controls-help screen in which four Spine selector buttons (up kick, down kick, grab and
 * throw, special attack) sit over a live gameplay view, and the chosen one is replayed by
 * AirKickCombo. Picking a selector by tap or by the arrows calls its onSelect. The selectors are
 * built with the same event names that onEventStarted and onEventEnded match. onEventStarted lays
 * out the on-screen input buttons for that combo, and onEventEnded starts the combo itself. Action
 * presses and releases then cycle an idle/click highlight through those buttons. In standalone
 * mode a LoadingScreen overlay runs first and calls initLayout when done, and while any overlay is
 * set, rendering, input and logic go to it instead of the screen. initLayout must have run before
 * updateLogic, renderUI, input or onSuspend, since they all dereference the fields it builds.
 */
package app.combo;

import util.GameUtils;

import app.collections.ObjectList;

import util.SkeletonListener;

import app.booster.StringEventListener;

import app.collections.HashMapWrapper;

import app.credits.GameplayView;

import app.entity.SpineAnimationData;

import app.gameplay.ActionHandler;

import app.gameplay.ChildEntity;

import app.gameplay.CurrencyWallet;

import app.loading.LoadingScreen;

import app.valsavia.Analytics;

import collision.ButtonGroup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.AG2Action;

import debug.Logger2;

public class HelpScreen extends GameView implements StringEventListener, SkeletonListener, ActionHandler {

    public Bone leftBone;
    public Bone arrowRightBone;
    public Bone arrowLeftBone;
    public Bone[] skeletonButtons;
    public int selectedIndex;
    public GameView parentView;
    public SpineSkeletonWrapper screenAnimator;
    public Button leftArrowButton;
    public Button rightArrowButton;
    public GameScreen pendingOverlay, activeOverlay;
    public ObjectList buttons;
    public SpineButton currentButton, upKickSelector, downKickSelector, grabThrowSelector, specialAttackSelector;

    public float leftBoneBaseY;
    public ButtonGroup skeletonHelper;

    public SimpleButton grabButton, throwButton, upKickButton, upKickAltButton, attackButton;
    public ObjectList buttonPositions, activeButtons;
    public int comboIndex;
    public GameplayView gameplayView;
    public boolean subScreen;

    /**
     * Standalone mode defers the whole layout to the loading overlay's callback, so no layout
     * fields exist until it runs. Sub-screen mode builds the layout at once but skips the
     * onSuspend call at the end of initLayout.
     */
    public HelpScreen(boolean subScreen, GameView parent, GameplayView gameplayView) {
        priority = 532;
        this.subScreen = subScreen;
        this.parentView = parent;
        this.gameplayView = gameplayView;

        if(!subScreen){
            activeOverlay = pendingOverlay = new LoadingScreen(new Runnable() {
                public void run() {
                    refreshLayout(HelpScreen.this);
                }
            }, this);
        }else {
            initLayout();
        }
    }

    /**
     * Centres count points spacing pixels apart on center, and returns an empty list for count 0.
     * Both branches reduce to center - (count - 1) * spacing / 2. For example, center 640, spacing
     * 150 and count 2 give 565 and 715, while count 1 gives just 640. The values are stored boxed,
     * and onEventStarted casts them back with (Float).
     */
    public static ObjectList createButtonPositions(float center, float spacing, int count) {
        ObjectList result = new ObjectList();
        float startX = count % 2 == 0
                ? center - count * spacing / 2 + spacing / 2
                : center - (count - 1) * spacing / 2;

        for (int i = 0; i < count; i++) {
            result.add(i * spacing + startX);
        }
        return result;
    }

    /**
     * Static entry used by the loading overlay's Runnable to build the layout once loading
     * finishes.
     */
    public static void refreshLayout(HelpScreen self) {
        self.initLayout();
    }

    /**
     * Sends a "menuImpression" analytics event with the type-1 currency balance as a string. Any
     * exception is printed and swallowed, so leaving the view is never blocked by analytics.
     */
    @Override
    public void exitView() {
        try {
            HashMapWrapper map = new HashMapWrapper();
            map.put("currency", "" + CurrencyWallet.getBalance(1));
            Analytics.sendEvent("menuImpression", map, false);
            Logger2.logEvent("menuImpression", 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {

    }

    /**
     * Puts the screen back in its starting state: up kick selected, combo state cleared, this
     * screen registered with AirKickCombo under "upkick" and as ChildEntity owner, entities reset,
     * and the day switch on with the night switch off.
     */
    @Override
    public void onSuspend() {
        super.onSuspend();

        // Only the previous selection is reset to unselected, so exactly one selector shows as
        // selected afterwards.
        if (currentButton != null) {
            currentButton.showUnselected();
        }

        currentButton = upKickSelector;
        currentButton.showSelectedIdle();

        // controls
        AirKickCombo.clear();
        ShootCombo.clear();
        AirKickCombo.setAction(this, "upkick");
        ChildEntity.setOwner(this);

        for (int i = 0; i < activeButtons.size(); i++) {
            ((SimpleButton) activeButtons.get(i)).update();
        }

        // entities
        GameScene.getInstance().resetEntities();
        // One logic tick straight after the entity reset brings the skeleton, selectors and input
        // buttons up to date before the next frame.
        updateLogic();

        // switch
        Switch_v2 sDay = (Switch_v2) GameScene.entityMap.get("Switch_day");
        Switch_v2 sNight = (Switch_v2) GameScene.entityMap.get("Switch_night");
        sDay.activate();
        sNight.deactivate();
    }

    @Override
    public void onKeyReleased(int keyCode, int value) {

    }

    @Override
    public void onKeyPressed(int keyCode, int value) {

    }

    @Override
    public void loadResources() {

    }

    /**
     * An active overlay replaces the gameplay background entirely, and the gameplay view is not
     * drawn under it.
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float v) {
        if (activeOverlay != null) {
            activeOverlay.renderBack(polygonSpriteBatch);
        } else {
            gameplayView.render(polygonSpriteBatch, v);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * Draw order sets the layering: gameplay UI, then the help skeleton, arrows, the current input
     * buttons, and finally the four selectors on top. The right arrow uses the same bitmaps as the
     * left one and passes -1 where the left one passes 1.
     */
    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (activeOverlay != null) {
            activeOverlay.renderFront(polygonSpriteBatch);
        } else {

            gameplayView.renderUI(polygonSpriteBatch);

            SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, screenAnimator.skeleton);

            leftArrowButton.draw(polygonSpriteBatch, 1, 1);
            rightArrowButton.draw(polygonSpriteBatch, -1, 1);

            for (int i = 0; i < activeButtons.size(); i++) {
                ((SimpleButton) activeButtons.get(i)).draw(polygonSpriteBatch);
            }

            upKickSelector.draw(polygonSpriteBatch);
            downKickSelector.draw(polygonSpriteBatch);
            grabThrowSelector.draw(polygonSpriteBatch);
            specialAttackSelector.draw(polygonSpriteBatch);
        }
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
    }

    /**
     * Any release outside an overlay sets both arrow states back to 0, whichever spot was
     * released.
     */
    @Override
    public void onPointerReleased(int id, int x, int y) {
        if (activeOverlay != null) {
            activeOverlay.onPointerUp(id, x, y);
        } else {
            leftArrowButton.state = 0;
            rightArrowButton.state = 0;
        }
    }

    /**
     * Hit tests run in a fixed order, the four selectors first and the arrows only when no
     * selector is hit. Tapping a new selector plays sound, the old one's exit animation and the
     * new one's click before onSelect. Tapping the current one changes nothing.
     */
    @Override
    public void onPointerPressed(int id, int x, int y) {

        if (activeOverlay != null) { // forward event to active screen
            activeOverlay.onPointerDown(id, x, y);
            return;
        }

        if (upKickSelector.hitTest(x, y)) {
            if (!currentButton.equals(upKickSelector)) {
                GameController.playButtonForwardSound();
                currentButton.playExit();
                upKickSelector.playClick();
                upKickSelector.onSelect(this);
            }
            currentButton = upKickSelector;
        } else if (downKickSelector.hitTest(x, y)) {
            if (!currentButton.equals(downKickSelector)) {
                GameController.playButtonForwardSound();
                currentButton.playExit();
                downKickSelector.playClick();
                downKickSelector.onSelect(this);
            }
            currentButton = downKickSelector;
        } else if (grabThrowSelector.hitTest(x, y)) {
            if (!currentButton.equals(grabThrowSelector)) {
                GameController.playButtonForwardSound();
                currentButton.playExit();
                grabThrowSelector.playClick();
                grabThrowSelector.onSelect(this);
            }
            currentButton = grabThrowSelector;
        } else if (specialAttackSelector.hitTest(x, y)) {
            if (!currentButton.equals(specialAttackSelector)) {
                GameController.playButtonForwardSound();
                currentButton.playExit();
                specialAttackSelector.playClick();
                specialAttackSelector.onSelect(this);
            }
            currentButton = specialAttackSelector;
        } else {

            // Arrows step selectedIndex, which updateLogic resyncs each tick from currentButton,
            // so each step starts from the shown selection.
            if (leftArrowButton.contains(x, y)) {
                GameController.playArrowClickSound();
                leftArrowButton.press();
                selectedIndex--;
            } else if (rightArrowButton.contains(x, y)) {
                GameController.playArrowClickSound();
                rightArrowButton.press();
                selectedIndex++;
            }

            // Keeps the index inside the four-entry buttons list. For example, the right arrow at
            // index 3 gives 4, which is clamped back to 3, so the selection stays the same and
            // nothing plays.
            if (selectedIndex < 0) {
                selectedIndex = 0;
            } else if (selectedIndex > 3) {
                selectedIndex = 3;
            }

            SpineButton newButton = getCurrentButton();

            // A tap that hits neither arrow leaves the index as is, so this lookup returns the
            // current button and no change is made.
            if (!newButton.equals(currentButton)) {
                currentButton.playExit();
                newButton.showSelectedIdle();
                newButton.onSelect(this);
                currentButton = newButton;
            }
        }

        // The back box is checked after the selector logic on every tap outside an overlay.
        // backClick plays once and only if not already running, so repeated taps don't restart it,
        // and its completion triggers the hand-back in animationStateCompleteOfSkeleton.
        String key = skeletonHelper.getButtonAt(x, y);
        if (key.equalsIgnoreCase("backBox")) {
            if (screenAnimator.currentAnimId != GameUtils.getId("backClick")) {
                screenAnimator.setAnimationLooped(GameUtils.getId("backClick"), false);
            }
        }

    }

    /**
     * Chooses the input buttons for a combo name and resets comboIndex so cycling starts at the
     * first one. Each branch makes as many positions as it adds buttons, at 150 pixels apart
     * around the horizontal centre. A name that matches no branch leaves the previous buttons and
     * positions in place.
     */
    @Override
    public void onEventStarted(String s) {
        if (s.equalsIgnoreCase("upkick")) {
            comboIndex = 0;
            activeButtons.clear();
            activeButtons.add(upKickButton);
            activeButtons.add(upKickAltButton);

            buttonPositions = createButtonPositions(GameManager.screenWidth / 2f, 150, 2);
        } else if (s.equalsIgnoreCase("downkick")) {
            comboIndex = 0;
            activeButtons.clear();
            activeButtons.add(upKickButton);
            activeButtons.add(attackButton);

            buttonPositions = createButtonPositions(GameManager.screenWidth / 2f, 150, 2);
        } else if (s.equalsIgnoreCase("grabAndThrow")) {
            comboIndex = 0;
            activeButtons.clear();
            activeButtons.add(grabButton);
            activeButtons.add(throwButton);

            buttonPositions = createButtonPositions(GameManager.screenWidth / 2f, 150, 2);
        } else if (s.equalsIgnoreCase("specialAttack")) {
            comboIndex = 0;
            activeButtons.clear();
            activeButtons.add(attackButton);

            buttonPositions = createButtonPositions(GameManager.screenWidth / 2f, 150, 1);
        }

        // All active buttons share one row at 68% of the screen height. The positions list must
        // hold at least activeButtons.size() entries, which each branch above keeps.
        for (int i = 0; i < activeButtons.size(); i++) {
            ((SimpleButton) activeButtons.get(i)).setPosition((Float) buttonPositions.get(i), GameManager.screenHeight * 0.68f);
        }

        for (int i = 0; i < activeButtons.size(); i++) {
            ((SimpleButton) activeButtons.get(i)).update();
        }
    }

    /**
     * Uses the same four names as onEventStarted to start the matching AirKickCombo move. Other
     * names are ignored.
     */
    @Override
    public void onEventEnded(String eventName) {
        if (eventName.equalsIgnoreCase("upkick")) {
            AirKickCombo.startUpKick();
        } else if (eventName.equalsIgnoreCase("downkick")) {
            AirKickCombo.startDownKick();
        } else if (eventName.equalsIgnoreCase("grabAndThrow")) {
            AirKickCombo.startGrabAndThrow();
        } else if (eventName.equalsIgnoreCase("specialAttack")) {
            AirKickCombo.startSpecialAttack();
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i2) {

    }

    /**
     * Restores idle, releases ChildEntity ownership, and hands control back to the parent view.
     * With no parent, requestScreen(508) is called instead.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        screenAnimator.loopAnimation("idle", true);

        ChildEntity.setOwner(null);

        if (parentView != null) {
            parentView.onLoad();
        } else {
            GameController.requestScreen(508);
        }
    }

    @Override
    public void onAfterLoad() {

    }

    /**
     * Setting activeOverlay routes rendering, pointer input and updateLogic to the given screen
     * from the next call on.
     */
    @Override
    public void onPurchaseComplete(GameScreen child) {
        activeOverlay = child;
    }

    /**
     * The pending overlay gets onLoad before its reference is dropped. Null checks let finish run
     * on a layout that was never built, for example before the loading callback fired. After this,
     * updateLogic and renderUI must not be called, since their fields are null.
     */
    @Override
    public void finish() {
        if (pendingOverlay != null) {
            pendingOverlay.onLoad();
        }

        pendingOverlay = null;

        // Only standalone mode finishes the gameplay view. As a sub-screen, the view passed in is
        // left to the caller.
        if(!subScreen) {
            if (gameplayView != null) {
                gameplayView.finish();
            }
            gameplayView = null;
        }

        if (buttons != null) {
            buttons.clear();
        }

        buttons = null;

        if (activeButtons != null) {
            activeButtons.clear();
        }

        activeButtons = null;

        if (screenAnimator != null) {
            screenAnimator.dispose();
        }

        screenAnimator = null;

        if (skeletonHelper != null) {
            skeletonHelper.dispose();
        }

        skeletonHelper = null;

        if (leftArrowButton != null) {
            leftArrowButton.dispose();
        }

        leftArrowButton = null;

        if (rightArrowButton != null) {
            rightArrowButton.dispose();
        }

        rightArrowButton = null;

        skeletonButtons = null;
        arrowLeftBone = null;
        arrowRightBone = null;
        currentButton = null;

        if (upKickSelector != null) {
            upKickSelector.dispose();
        }

        upKickSelector = null;

        if (downKickSelector != null) {
            downKickSelector.dispose();
        }

        downKickSelector = null;

        if (grabThrowSelector != null) {
            grabThrowSelector.dispose();
        }

        grabThrowSelector = null;

        if (specialAttackSelector != null) {
            specialAttackSelector.dispose();
        }

        specialAttackSelector = null;

        if (grabButton != null) {
            grabButton.dispose();
        }

        grabButton = null;

        if (throwButton != null) {
            throwButton.dispose();
        }

        throwButton = null;

        if (upKickButton != null) {
            upKickButton.dispose();
        }

        upKickButton = null;

        if (upKickAltButton != null) {
            upKickAltButton.dispose();
        }

        upKickAltButton = null;

        if (attackButton != null) {
            attackButton.dispose();
        }

        attackButton = null;

        activeOverlay = null;
    }

    /**
     * With an overlay, the only work is activating it each tick. Otherwise the screen updates
     * gameplay, the combo, its skeleton and all buttons.
     */
    @Override
    public void updateLogic() {

        if (activeOverlay != null) {
            activeOverlay.activate();
        } else {
            // Keeps selectedIndex in step with the selection made by taps, so the arrows in
            // onPointerPressed step from it.
            selectedIndex = buttons.indexOf(currentButton);

            gameplayView.updateLogic();
            AirKickCombo.update();

            screenAnimator.update();
            skeletonHelper.update();

            // Adding xOffset to the X captured once in initLayout, rather than to the bone's
            // current X, keeps the offset from building up over ticks.
            leftBone.setX(leftBoneBaseY + GameManager.xOffset);

            upKickSelector.update();
            downKickSelector.update();
            grabThrowSelector.update();
            specialAttackSelector.update();

            for (int i = 0; i < activeButtons.size(); i++) {
                ((SimpleButton) activeButtons.get(i)).update();
            }
        }
    }

    @Override
    public void onGameEvent(int i, String s) {

    }

    @Override
    public void onGameCommand(int gameCommandId, int floatParam, String[] stringParam) {

    }

    /**
     * Returns the current input button to idle and moves to the next, wrapping at the end. With
     * two buttons, the index goes 0, 1, 0.
     */
    @Override
    public void onActionPressed(AG2Action action) {
        ((SimpleButton) activeButtons.get(comboIndex)).playIdle();
        comboIndex++;

        if (comboIndex > activeButtons.size() - 1) {
            comboIndex = 0;
        }
    }

    /**
     * Because the press already advanced comboIndex, the release clicks the next button in the
     * sequence. With two buttons at index 0, the press idles button 0, the index becomes 1, and
     * the release clicks button 1.
     */
    @Override
    public void onActionReleased(AG2Action action) {
        ((SimpleButton) activeButtons.get(comboIndex)).playClick();
    }

    /**
     * selectedIndex must be in 0..3, which onPointerPressed's clamp keeps.
     */
    public final SpineButton getCurrentButton() {
        return (SpineButton) buttons.get(selectedIndex);
    }

    /**
     * Builds every layout object in a required order: combo reset and level 0 start, then the
     * gameplay view if none was given, then the centred help skeleton and its bones. The
     * selectors, arrows and input buttons follow, and onSuspend comes last in standalone mode
     * because it uses the selectors and activeButtons.
     */
    public final void initLayout() {

        AirKickCombo.reset();

        LevelManager.startLevelById(0);

        if(gameplayView == null) {
            gameplayView = new GameplayView(true);
        }

        SpineAnimationData data = new SpineAnimationData("Images/GUI/helpScreen", 1.0f);
        screenAnimator = new SpineSkeletonWrapper(this, data);
        screenAnimator.loopAnimation("idle", true);
        screenAnimator.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

        skeletonHelper = new ButtonGroup(screenAnimator.skeleton);

        leftBone = screenAnimator.skeleton.findBone("left");

        // Bones button1 to button4 line up in order with the four selectors created below.
        skeletonButtons = new Bone[4];

        for (int i = 0; i < skeletonButtons.length; i++) {
            skeletonButtons[i] = screenAnimator.skeleton.findBone("button" + (i + 1));
        }

        SpineAnimationData buttonsData = new SpineAnimationData("Images/GUI/helpScreen/buttons", 1.0f);
        upKickSelector = new SpineButton(buttonsData, "upKick", skeletonButtons[0], "upkick");
        downKickSelector = new SpineButton(buttonsData, "downKick", skeletonButtons[1], "downkick");
        grabThrowSelector = new SpineButton(buttonsData, "grabNthrow", skeletonButtons[2], "grabAndThrow");
        specialAttackSelector = new SpineButton(buttonsData, "specialAttack", skeletonButtons[3], "specialAttack");

        // The skeleton is updated before arrow bone world positions are read, so the arrow buttons
        // are placed from computed transforms.
        screenAnimator.update();

        buttons = new ObjectList();
        buttons.add(upKickSelector);
        buttons.add(downKickSelector);
        buttons.add(grabThrowSelector);
        buttons.add(specialAttackSelector);
        // Index 0 is upKickSelector, the same selector onSuspend marks as selected.
        selectedIndex = 0;

        upKickSelector.update();
        downKickSelector.update();
        grabThrowSelector.update();
        specialAttackSelector.update();

        arrowLeftBone = screenAnimator.skeleton.findBone("arrow_left");
        arrowRightBone = screenAnimator.skeleton.findBone("arrow_right");
        // both arrow buttons share the same bitmaps
        Bitmap arrow = new Bitmap("Images/GUI/helpScreen/arrow.png");
        Bitmap arrowPressed = new Bitmap("Images/GUI/helpScreen/arrowPressed.png");
        leftArrowButton = Button.create(0, (int) arrowLeftBone.getWorldX(), (int) arrowLeftBone.getWorldY(), new Bitmap[]{arrow, arrowPressed});
        rightArrowButton = Button.create(0, (int) arrowRightBone.getWorldX(), (int) arrowRightBone.getWorldY(), new Bitmap[]{arrow, arrowPressed});

        // in game buttons
        SpineAnimationData gameButtonsData = new SpineAnimationData("Images/GUI/helpScreen/uiButtons", 0.8f);
        // The five input buttons start at 0,0 and get their real positions in onEventStarted. Grab
        // and throw share the "right" art, and both up-kick buttons use "up".
        grabButton = new SimpleButton(gameButtonsData, "right", 0, 0);
        throwButton = new SimpleButton(gameButtonsData, "right", 0, 0);
        upKickButton = new SimpleButton(gameButtonsData, "up", 0, 0);
        upKickAltButton = new SimpleButton(gameButtonsData, "up", 0, 0);
        attackButton = new SimpleButton(gameButtonsData, "attack", 0, 0);

        activeButtons = new ObjectList();
        screenAnimator.update();

        // Read after the second skeleton update, so the base X that updateLogic offsets from is
        // the settled bone position.
        leftBoneBaseY = leftBone.getX();

        if (!subScreen) {
            onSuspend();
        }
    }

    /**
     * Sends a "controlsImpression" analytics event with the type-1 balance. Exceptions are printed
     * and swallowed.
     */
    @Override
    public void enterView() {
        try {
            HashMapWrapper map = new HashMapWrapper();
            map.put("currency", "" + CurrencyWallet.getBalance(1));
            Analytics.sendEvent("controlsImpression", map, false);
            Logger2.logEvent("controlsImpression", 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
