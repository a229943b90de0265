/*
 * Runs a profile screen laid out on a Spine skeleton, with player stats, a wrap-around carousel of
 * player skins read from JSON, and a vertically scrolling list of ability upgrade panels. Pointer
 * handlers route input to a popup first, then the tutorial, then the open info panel, and only
 * then to the arrows, the buy box or an ability panel. Drags build up scrollOffset, which
 * updateLogic applies to the root bone each frame within bounds and with decay before renderUI
 * draws. Pressing the buy box plays a pressed animation, and its completion callback equips, buys
 * or starts a purchase. A tap on an ability opens the shared InfoPanel, which the screen drops
 * once the panel's exit animation completes.
 */
package abilities;

import app.collections.HashMapWrapper;
import debug.Logger;
import debug.Logger2;
import app.zenteza.ZenteZaScreen;
import app.effects.AbilityUpgrade;
import app.effects.JsonCache;
import app.effects.LevelScores;
import app.effects.SessionHooks;
import app.effects.TutorialManager;
import app.entity.SpineAnimationData;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.valsavia.Analytics;
import util.GameUtils;
import app.collections.ObjectList;
import util.SkeletonListener;
import collision.ButtonGroup;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.TextBlock;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeletonWrapper;
import game.item.CustomVFX;

/**
 * The screen is passed as `this` when skeletonView and skinSkeleton are built, and SkinItems and
 * the shop screen also receive it, so callbacks and purchase events from those parts come back
 * here.
 */
public class SkinSelectScreen extends GameView implements SkeletonListener, CustomVFX {

    public Button rightArrow;
    /**
     * Set from skinList[selectedIndex] on every updateLogic and on arrow taps. It starts as null,
     * so updateLogic must run before the first renderUI, which uses it without a null check.
     */
    public SkinItem currentSkin;
    public final HomeScreen game;
    /**
     * -999 means no pointer is tracked. onPointerPressed claims a pointer only while this holds
     * -999, so a second finger cannot take over a drag, and release of the tracked pointer resets
     * it.
     */
    public int touchPointer = -999;
    public SpineSkeletonWrapper skeletonView;
    public ButtonGroup hitTester;
    public Bone rootBone;
    public float initialRootX;
    /**
     * Vertical movement applied to the ability list. handleDrag fills it, and applyScrollBounds
     * applies it once per frame and then moves it toward 0 by scrollDamping, so the list keeps
     * gliding briefly after release.
     */
    public float scrollOffset = 0f;
    public float scrollDamping = .1f;

    /**
     * Pairs each release with its press: set in onPointerPressed even when a popup takes the
     * press, and cleared on the first release.
     */
    public boolean touchActive = false;
    /**
     * dragStartY is the pointer Y at the last press or drag event, and each drag is measured from
     * it. dragDistance is the motion summed since the press and decides tap versus drag on
     * release.
     */
    public int dragStartY,dragDistance;
    /**
     * Points at InfoPanel.instance while a panel is open and is null otherwise. While it is set,
     * drags and presses are ignored and releases go to the panel.
     */
    public InfoPanel infoPanel;
    @Override
    public void exitView() {
        super.exitView();
        scrollOffset = 0f;
        if(infoPanel !=null){
            infoPanel=null;
        }
        isEntered =false;
        for (int i = 0; i <skinList.count() ; i++) {
            skinList.get(i).resetImpression();
        }
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {

    }

    @Override
    public boolean canSkipTransition() {
        // Returns true as soon as any ability panel reports an active panel, and false when none
        // does or the list is empty.
        for (int i = 0; i < abilitySlots.count(); i++) {
            if(abilitySlots.get(i).isPanelActive()){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOverlay() {
        // While a popup is set, onPointerDragged, onPointerPressed and onPointerReleased route input to
        // it and skip the screen.
        return this.popup !=null;
    }

    /**
     * One panel per upgrade from SessionHooks.getCurrentState(), in list order, bound to skeleton
     * bones "ability1" to "abilityN". applyScrollBounds reads the first and last entries, so the
     * list must not be empty.
     */
    public ObjectList<AbilityPanel> abilitySlots;
    public Bone nameBone;
    public Bone deathsBone;
    public Bone killsBone;
    public Bone trophiesBone;
    public Bone unlockedBone;
    public Bone unlockedTextBone;
    /**
     * Animation ids for the buy box: pressed plays once on a buy press, and the completion
     * callback restores looping idle.
     */
    public static final int idleAnimId = GameUtils.getId("idle");
    public static final int pressedAnimId = GameUtils.getId("pressed");
    public Button leftArrow;
    public Bone leftBone;
    public Bone rightBone;
    public Bone playerPlaneBone;
    public Bone titleBone;
    public Bone costBone;
    public Bone notificationBone;
    public Bone xpBone;
    /**
     * The "info" slot shows one of three attachments, chosen every frame in updateLogic: equipped,
     * equip or buy, depending on the current skin's unlocked and selected state.
     */
    public Slot infoSlot;
    public Attachment equippedAttachment;
    public Attachment equipAttachment;
    public Attachment buyAttachment;
    /**
     * A single notification skeleton drawn many times per frame. renderUI moves it and updates its
     * world transform before each draw, so one instance serves every badge.
     */
    public final SpineSkeletonWrapper skinSkeleton;
    public Bitmap background;
    @Override
    public void onKeyReleased(int keyCode, int value) {

    }

    @Override
    public void onKeyPressed(int keyCode, int value) {

    }

    @Override
    public void loadResources() {
// loadResources forwards to the popup's onShow when a popup is set and loads nothing itself.
if(popup!=null){
    popup.onShow();
}
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float deltaTime) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * Static, so every instance shares one list. Each constructor replaces it through loadSkins.
     */
    public static ObjectList<SkinItem> skinList;
    public Bitmap ellipseDeselected;
    public Bitmap ellipseSelected;
    /**
     * Index into skinList for the skin in the middle of the carousel. It wraps at both ends in
     * onPointerReleased.
     */
    public int selectedIndex;
    /**
     * Button ids handed to Button.create for the two arrows.
     */
    public final int leftIndex = 0;
    public final int rightIndex = 1;
    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {


        // The background is centred horizontally and shifted by getDeltaTime(), the same
        // horizontal offset used by refreshLayout for the skeleton and by the page dots below, so
        // all of them move together.
        Bitmap.drawBitmapRect(spriteBatch,background,(getDeltaTime() + GameManager.screenWidth/2f - (background.getWidth()/2f)),GameManager.xOffset, background.getWidth()/2f,0,0,1f,1);


        // A panel whose upgrade has a pending unlock notice gets the notification badge at its
        // infoBone, drawn right after that panel so it sits on top of it.
        for (int i = 0; i < abilitySlots.count(); i++) {
            abilitySlots.get(i).render(spriteBatch);
            if (abilitySlots.get(i).upgrade.isUnlockNoticePending()) {
                skinSkeleton.skeleton.setPosition(abilitySlots.get(i).infoBone.getWorldX(), abilitySlots.get(i).infoBone.getWorldY());
                skinSkeleton.skeleton.updateWorldTransform();
                SpineSkeletonWrapper.renderWithDefaults(spriteBatch, skinSkeleton.skeleton);
            }
        }
        // After the panel badges, the shared notification skeleton is parked at (-999, -999). It
        // is drawn again below only when the current skin can be purchased, after being moved to
        // notificationBone.
        skinSkeleton.skeleton.setPosition(-999, -999);
        skinSkeleton.skeleton.updateWorldTransform();
        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, skeletonView.skeleton);
        // The name is left-aligned at its bone, and the numeric stats are centred on theirs. The
        // "unlocked" text shows the upgrade count over the length of the upgrade list.
        drawBoneTextLeft(spriteBatch, LevelScores.getLevelName(), nameBone, GameController.blackWhiteSmallFont, nameBone.getScaleX(), 255, 255, 255);
        drawBoneText(spriteBatch, LevelScores.getPlayerCount() + "", killsBone, GameController.blackWhiteSmallFont, killsBone.getScaleX(), 255, 255, 255);
        drawBoneText(spriteBatch, LevelScores.getLevelCount() + "", deathsBone, GameController.blackWhiteSmallFont, deathsBone.getScaleX(), 255, 255, 255);
        drawBoneText(spriteBatch, LevelScores.getDisplayScore() + "", trophiesBone, GameController.blackWhiteSmallFont, trophiesBone.getScaleX(), 255, 255, 255);
        drawBoneText(spriteBatch, SessionHooks.getCount() + "/" + SessionHooks.getCurrentState().count(), unlockedBone, GameController.levelClearFont, unlockedBone.getScaleX() * .7f, 255, 224, 139);
        drawBoneText(spriteBatch, "" + "Upgrades Unlocked : ".toUpperCase(), unlockedTextBone, GameController.levelClearFont, unlockedTextBone.getScaleX() * .7f, 255, 255, 255);
        // Only five carousel slots are drawn: the current skin and two on each side, with
        // wrap-around. With 4 skins and selectedIndex 0 the slots are 0, 3, 1, 2 and 2, so skin 2
        // is drawn twice. With fewer than five skins some skins always repeat.
        currentSkin.render(spriteBatch);
        skinList.get(previousIndex(selectedIndex)).render(spriteBatch);
        skinList.get(nextIndex(selectedIndex)).render(spriteBatch);
        skinList.get(previousIndex(previousIndex(selectedIndex))).render(spriteBatch);
        skinList.get(nextIndex(nextIndex(selectedIndex))).render(spriteBatch);
        leftArrow.draw(spriteBatch, -1, 1);
        rightArrow.draw(spriteBatch);
        if (currentSkin.canPurchase()) {
            skinSkeleton.skeleton.setPosition(notificationBone.getWorldX(), notificationBone.getWorldY());
            skinSkeleton.skeleton.updateWorldTransform();
            SpineSkeletonWrapper.renderWithDefaults(spriteBatch, skinSkeleton.skeleton);
        }
        drawBoneText(spriteBatch, currentSkin.getName(), titleBone, GameController.levelClearFont, titleBone.getScaleX(), 255, 255, 0);
        drawBoneText(spriteBatch, LevelScores.getCurrentScore() + "", xpBone, GameController.blackWhiteSmallFont, xpBone.getScaleX() * .65f, 255, 255, 255);

       // The cost appears only for locked skins and is prefixed with a backtick character, as the
       // info panel's price text is.
       if( !currentSkin.isUnlocked()){
           drawBoneText(spriteBatch, "`"+currentSkin.getCost(), costBone, GameController.blackWhiteSmallFont, costBone.getScaleX(), 255, 255, 255);
       }
        float offsetDiff = 0;
        int itemCount = skinList.count();
        // With an even count the dots are shifted by half a step, (width + 15) / 2, so they
        // straddle the centre. For 4 dots, i runs -2 to 1, and each dot centre sits at (i + 0.5)
        // steps from the centre: -1.5, -0.5, 0.5 and 1.5. With an odd count such as 5, i runs -2
        // to 2 with no shift.
        if (itemCount %2==0) {
            offsetDiff = (ellipseDeselected.getWidth()/2f) +(15/2f);
        }
        // one page indicator per skin, centred horizontally
        for (int i = -(itemCount / 2), count = 0; i <= itemCount / 2 && count < itemCount; i++, count++) {
            // count walks 0 to itemCount - 1 alongside i, so it is the skin index the dot stands
            // for. The matching dot uses the selected bitmap and is centred by its own width.
            if (count == selectedIndex) {
                Bitmap.drawBitmap(spriteBatch, ellipseSelected, (GameManager.screenWidth/2f) + ((ellipseDeselected.getWidth() + 15) * i) + offsetDiff - (ellipseSelected.getWidth() / 2f)+ getDeltaTime(), (GameManager.screenHeight * .435f) + GameManager.xOffset);
            } else {
                Bitmap.drawBitmap(spriteBatch, ellipseDeselected, (GameManager.screenWidth/2f) + ((ellipseDeselected.getWidth() + 15) * i) + offsetDiff - (ellipseDeselected.getWidth() / 2f)+ getDeltaTime(), (GameManager.screenHeight * .435f) + GameManager.xOffset);
            }
        }
        // The info panel draws after the carousel and stats, so its dimming covers them.
        if (infoPanel != null) {
                infoPanel.draw(spriteBatch);
        }
        hitTester.render(spriteBatch, Vector22.Zero);
        // In debug builds, two red full-width lines mark the Y values getMaxScroll() - 50 and
        // getMinScrollX().
        if(Logger.debugEnabled){
            Bitmap.drawLine(spriteBatch,0,getMaxScroll()-50,GameManager.screenWidth,getMaxScroll()-50,5,255,0,0,255);
            Bitmap.drawLine(spriteBatch,0,getMinScrollX(),GameManager.screenWidth,getMinScrollX(),5,255,0,0,255);
        }
    }

    /**
     * Shows the "glow" attachment only while the current skin is the equipped one. It then
     * re-anchors the skeleton at screen centre (plus the getDeltaTime offset) with its Y at
     * hitTester height plus xOffset, and updates both. In the constructor currentSkin is still
     * null, so the glow step is skipped.
     */
    private void refreshLayout(){
        if (currentSkin != null) {
            if (currentSkin.isSelected()) {
                hitTester.skeleton.setAttachment("glow", "glow");
            } else {
                hitTester.skeleton.setAttachment("glow", null);
            }
        }
        skeletonView.skeleton.setX(getDeltaTime()+GameManager.screenWidth * .5f);
        skeletonView.skeleton.setY(hitTester.getHeight() + GameManager.xOffset);
        skeletonView.update();
        hitTester.update();
    }
    /**
     * Centres the text on the bone: x = boneX - width * scale / 2. With width 100, scale 0.5 and
     * bone X 300, drawing starts at 275. Y is centred the same way using line height.
     */
    private void drawBoneText(PolygonSpriteBatch spriteBatch, String text, Bone bone, BitmapFont font, float scale, int R, int G, int B) {
        float width = font.textWidth(text);
        float height = font.lineHeight();
        font.drawTextColored(text, spriteBatch, bone.getWorldX() - ((width / 2f) * scale), bone.getWorldY() - ((height / 2f) * scale), R, G, B, 255, scale);
    }
    /**
     * Puts the text's left edge at the bone X and centres it vertically like drawBoneText.
     */
    public final void drawBoneTextLeft(PolygonSpriteBatch spriteBatch, String text, Bone bone, BitmapFont font, float scale, int R, int G, int B) {


        float height = font.lineHeight();
        font.drawTextColored(text, spriteBatch, bone.getWorldX() , bone.getWorldY() - ((height / 2f) * scale), R, G, B, 255, scale);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        if (popup != null) {
            popup.renderFront(spriteBatch);
        }
    }

    @Override
    public void unloadResources() {
    }

    @Override
    public void onPointerDragged(int pointerId,int x, int y) {
      if(TutorialManager.getInstance().hasTarget()||!isEntered){
          return;
      }
        if (popup != null) {
            popup.onPointerMove(pointerId, x, y);
            return;
        }
        if (infoPanel != null) {
            return;
        }
        if (touchPointer == (pointerId)) {
            handleDrag(x, y);
        }
    }

    /**
     * scrollOffset moves halfway, by lerp factor 0.5, toward the Y change since the last event,
     * and dragStartY is updated so the next event measures only new motion. The int cast means an
     * offset under 1 adds nothing to dragDistance.
     */
    public void handleDrag(int x, int y) {
        scrollOffset = GeometryUtils.lerp(scrollOffset, y - dragStartY, .5f);
        dragStartY = y;
        // Once dragDistance is past 100, nothing more is added to it. dragDistance is what
        // onPointerReleased uses to tell a tap from a drag.
        if (dragDistance>100){
            return;
        }
        dragDistance+=(int)Math.abs(scrollOffset);
        isReady=true;
    }

    /**
     * Requires at least one ability panel. Bone world positions come from the skeleton update in
     * refreshLayout earlier in the same updateLogic, so the limits are checked against the layout
     * before this frame's shift.
     */
    public final void applyScrollBounds() {

        Bone lastBone = abilitySlots.get(abilitySlots.count() - 1).bone;
        Bone firstBone = abilitySlots.get(0).bone;
        if (scrollOffset < 0) {
            // Scrolling down is cut so the last panel's bone stops at getMinScrollY(). With bone Y
            // 100, offset -30 and limit 90, 70 < 90, so 20 is added and the offset becomes -10,
            // putting the bone at 90.
            if (lastBone.getWorldY() + (scrollOffset) < getMinScrollY()) {
                scrollOffset += Math.abs((lastBone.getWorldY() + (scrollOffset)) - (getMinScrollY()));
            }
        } else if (scrollOffset > 0) {
            // Scrolling up is cut the same way, so the first panel's bone stops at getMaxScroll().
            if (firstBone.getWorldY() + scrollOffset > getMaxScroll()) {
                scrollOffset -= Math.abs((firstBone.getWorldY() + (scrollOffset)) - (getMaxScroll()));
            }
        }
        rootBone.setY(rootBone.getY() - this.scrollOffset);
        scrollOffset = GeometryUtils.lerp(scrollOffset, 0, scrollDamping);
    }

    @Override
    public void onPointerPressed(int pointerId,int x, int y) {
        touchActive=true;
        if (popup != null) {
            popup.onPointerDown(pointerId, x, y);
            return;
        }
        if (TutorialManager.getInstance().hasTarget()) {
            return;
        }
        if (infoPanel != null) {
            return;
        }

        // The arrow pressed state can come from the button bounds or from the skeleton's leftBox
        // or rightBox region. onPointerReleased resets both states to 0.
        if (leftArrow.containsPoint(x, y)) {
            leftArrow.state = 1;
        }


        if (rightArrow.containsPoint(x, y)) {
            rightArrow.state=1;
        }
        // A press in the carousel's "boundingbox", or on an arrow region, returns before pointer
        // tracking, so it cannot start a list drag.
        if (hitTester.getHitRegion(x,y).equals("boundingbox")) {
            return;
        }
        if (hitTester.getHitRegion(x,y).equals("rightBox")) {
            rightArrow.state = 1;
            return;
        }
        if (hitTester.getHitRegion(x,y).equals("leftBox")) {
            leftArrow.state = 1;
            return;
        }
        if (touchPointer == -999) {
            touchPointer = pointerId;
            dragStartY=y;
            dragDistance=0;
        }
        if (hitTester.getHitRegion(x,y).equals("buyBox")) {
            // The pressed animation is not restarted while it is already playing. The inner
            // condition is true unless the skin is both unlocked and equipped. The buy or equip
            // itself happens when the animation completes, in animationStateCompleteOfSkeleton.
            if (skeletonView.currentAnimId != pressedAnimId&&currentSkin!=null) {
                if (!currentSkin.isUnlocked()||(currentSkin.isUnlocked()&&!currentSkin.isSelected())) {
                    GameController.playEquipSound();
                    skeletonView.setAnimationInternal(pressedAnimId, 1);
                }
            }

        }
    }

    @Override
    public void onPointerReleased(int pointerId,int x, int y) {
        // touchActive is set only by onPointerPressed and cleared here, so this handler does its
        // work at most once for each onPointerPressed.
        if(!touchActive){
            return;
        }
        touchActive=false;
        if (popup != null) {
            popup.onPointerUp(pointerId, x, y);
            return;
        }
        if (TutorialManager.getInstance().hasTarget()) {
            // Tutorial path: pressedSkinIndex is the panel enterView chose for the tutorial. While
            // a target is set, every release returns after this block, and no arrow or panel
            // handling runs.
            if (pressedSkinIndex > -1) {
                if(game.awaitingHomeTap){
                  return;
                }
                if (infoPanel != null) {
                    infoPanel.handleTouch(x,y,this);
                    // Once the home screen's first upgrade slot is filled, the tutorial moves on:
                    // the home notification is shown and the panel starts its exit animation.
                    if (game.upgradeSlots[0].upgrade != null) {
                        game.showHomeNotification();
                        infoPanel.hide();
                    }

                } else {
                    // Only a tap on the tutorial's panel opens it. The tutorial pointer moves to
                    // that panel's infoBone so it points at the buy button.
                    if (this.abilitySlots.get(pressedSkinIndex).isBoundingBoxHit(x, y)) {
                        TutorialManager.getInstance().setBoneTarget(this.abilitySlots.get(pressedSkinIndex).infoBone, TutorialManager.tutorialDownId);
                        AbilityUpgrade pressedUpgrade = this.abilitySlots.get(pressedSkinIndex).upgrade;
                        float yPos = this.abilitySlots.get(pressedSkinIndex).bone.getWorldY() - (this.abilitySlots.get(pressedSkinIndex).viewGroup.getHeight() / 2f);
                        pressedUpgrade.clearUnlockNotice();
                        infoPanel = InfoPanel.show(yPos, this.abilitySlots.get(pressedSkinIndex));
                        infoPanel.selectPanel(pressedSkinIndex);
                    }
                }
            }
            return;
        }
        // Release of the tracked pointer after more than 10 units of drag ends a scroll and does
        // nothing else. A drag of 10 or less counts as a tap and continues. A release from any
        // other pointer also continues.
        if (touchPointer == pointerId) {
            isReady=false;
            touchPointer = -999;
            if (dragDistance<=10f) {

            } else {
                return;
            }
        }

        if (leftArrow.containsPoint(x, y) || hitTester.getHitRegion(x,y).equals("leftBox")) {
            GameController.playArrowClickSound();
            int previousSelection = selectedIndex;
            // Moving left from 0 wraps to the last skin, and otherwise decrements, with the clamp
            // keeping the index in range. With a single skin the index stays 0, so
            // previousSelection equals selectedIndex and no enter animation plays.
            if (selectedIndex == 0) {
                selectedIndex = skinList.count() - 1;
            } else {
                selectedIndex = (int) GeometryUtils.clamp(0, skinList.count() - 1, --selectedIndex);
            }

            currentSkin = skinList.get(selectedIndex);

            if (previousSelection != selectedIndex) {
                currentSkin.playEnterAnim();
            }
            // Adds 1 to every stepIndex, wrap included, without reducing modulo the count. With
            // three skins at stepIndex 0, 1, 2 and selectedIndex 0, one left tap selects skin 2
            // and gives 1, 2, 3.
            shiftSkins(1);

        }





        if (rightArrow.containsPoint(x, y)||hitTester.getHitRegion(x,y).equals("rightBox")) {
            GameController.playArrowClickSound();
            int previousSelection = selectedIndex;
            // Moving right from the last skin wraps to 0. The stepIndex values then shift by -1.
            if (selectedIndex == skinList.count() - 1) {
                selectedIndex = 0;
            } else {
                selectedIndex = (int) GeometryUtils.clamp(0, skinList.count() - 1, ++selectedIndex);
            }
            currentSkin = skinList.get(selectedIndex);

            if (previousSelection != selectedIndex) {
                currentSkin.playEnterAnim();
            }
            shiftSkins(-1);
        }
        // Every release that gets this far clears both arrow pressed states and stops any
        // remaining scroll motion.
        rightArrow.state =0;
        leftArrow.state =0;
        scrollOffset = 0f;
        if (infoPanel != null) {
            // handleTouch returns true only for the closeBox region, and only that touch hides the
            // open panel.
            if (infoPanel.handleTouch(x,y,this)){
                infoPanel.hide();
            }
            return;
        }




        // Taps on the carousel area or the arrow regions never open an ability panel.
        if (hitTester.getHitRegion(x,y).equals("boundingbox")||hitTester.getHitRegion(x,y).equals("rightBox")||hitTester.getHitRegion(x,y).equals("leftBox")) {
            return;
        }
        // Buy box taps are handled on press and when the animation completes, not on release.
        if (hitTester.getHitRegion(x,y).equals("buyBox")) {

            return;
        }


        // Locked and unlocked panels both open the info panel. Only unlocked ones clear the unlock
        // notice, and the analytics event records whether the panel was locked. The null check
        // stops a second overlapping hit in the same loop from reopening the panel.
        for (int i = 0; i < abilitySlots.count(); i++) {

            if (abilitySlots.get(i).isBoundingBoxHit(x, y)) {
                if (infoPanel == null) {
                    AbilityPanel item = abilitySlots.get(i);
                    AbilityUpgrade upg = item.upgrade;
                    float yPos = item.bone.getWorldY()-(item.viewGroup.getHeight()/2f);
                     if (item.isUnlocked()) {
                         upg.clearUnlockNotice();
                         infoPanel = InfoPanel.show(yPos, abilitySlots.get(i));

                        infoPanel.selectPanel(i);
                         sendUpgradeAnalytics(abilitySlots.get(i).upgrade.upgradeKey, false);
                    }else{
                        infoPanel = InfoPanel.show(yPos, abilitySlots.get(i));

                       infoPanel.selectPanel(i);
                        sendUpgradeAnalytics(abilitySlots.get(i).upgrade.upgradeKey, true);
                    }
                }
            }
        }
    }

@Override
    public void animationEventOfSkeleton(int frameIndex, float trackTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int frameIndex, int currentAnimationId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int currentAnimationId) {
        // Runs when skeletonView reports a completed animation. An unlocked skin that is not
        // equipped gets equipped. A locked skin is bought with currency 1 when the balance covers
        // the cost and is otherwise handed to purchaseItem with its skin id. A locked skin bought
        // here is unlocked but not equipped.
        if (currentSkin.isUnlocked()) {
            // equip the skin if it is not equipped yet
            if (currentSkin.isSelected()) {

            } else {
                GameProgress.setCurrentSkin(currentSkin.getSkinId(), false);
            }
        } else {
            if (CurrencyWallet.getBalance(1) >= currentSkin.getCost()) {
                CurrencyWallet.spendCurrency((currentSkin.getCost()), 1);
                SoundManager.play(222, 1, false);
                currentSkin.unlock();
            }else{
                purchaseItem(currentSkin.getSkinId());
            }
        }
        // Returns the buy box to looping idle, which also lets onPointerPressed start a new
        // pressed animation.
        skeletonView.setAnimationInternal(idleAnimId, -1);
    }

    @Override
    public void onAfterLoad() {

    }

    @Override
    public void onPurchaseComplete(GameScreen purchasePopUp) {
        currentItem = popup;
        if(currentItem!=null){
            currentItem.onPause();
        }
        popup = purchasePopUp;

      if (popup != null) {
            popup.onUnload();
        }
    }
    @Override
    public void onEvent(String data) {
        // Matches the event against the current skin's display name, not its id, so only the skin
        // on show at that moment is affected. A match also removes ads and equips the skin right
        // away.
        if (data.equals(currentSkin.getName())) {
            GameController.removeAds();
            GameProgress.setCurrentSkin(currentSkin.getSkinId(),false);
            SoundManager.play(222, 1, false);
            currentSkin.unlock();
        }
    }

    @Override
    public void finish() {
        InfoPanel.setInstance(null);
        if(shop!=null){
            shop.onLoad();
        }
        shop = null;
    }

    /**
     * Despite its name this indexes abilitySlots, not skinList. It holds the tutorial's panel, or
     * -1 when there is none.
     */
    public int pressedSkinIndex = -1;

    /**
     * Returns the first skin whose id matches, and falls back to 0 when none does, so an unknown
     * saved skin selects the first entry.
     */
    public final int findSkinIndex(String skinID) {

        for (int i = 0; i < skinList.size(); i++) {
            if (skinList.get(i).getSkinId().equals(skinID)) {
                return i;
            }
        }
        return 0;
    }




    /**
     * Wrap-around successor: with 5 skins, nextIndex(4) is 0. previousIndex mirrors it, with
     * previousIndex(0) being 4.
     */
    public final int nextIndex(int i) {
        if (i == skinList.size() - 1) {
            return 0;
        } else {
            return i + 1;
        }

    }

    public final int previousIndex(int i) {
        if (i == 0) {
            return skinList.size() - 1;
        } else {
            return i - 1;
        }

    }


    @Override
    public void updateLogic() {
        refreshLayout();
        leftArrow.setPosition(leftBone.getWorldX(), leftBone.getWorldY());
        rightArrow.setPosition(rightBone.getWorldX(), rightBone.getWorldY());
        applyScrollBounds();
        for (int i = 0; i < abilitySlots.count(); i++) {

            abilitySlots.get(i).update();
            abilitySlots.get(i).checkImpression();
        }
        for (int i = 0; i < skinList.size(); i++) {
            skinList.get(i).updateMotion();
        }
        currentSkin = skinList.get(selectedIndex);
        currentSkin.update();
        skinList.get(previousIndex(selectedIndex)).update();
        skinList.get(nextIndex(selectedIndex)).update();
        skinList.get(previousIndex(previousIndex(selectedIndex))).update();
        skinList.get(nextIndex(nextIndex(selectedIndex))).update();
        // Picks the info attachment: equipped when the skin is unlocked and selected, equip when
        // it is unlocked but not selected, buy when it is locked.
        if (currentSkin.isUnlocked()) {

            if (currentSkin.isSelected()) {

                infoSlot.setAttachment(equippedAttachment);
            } else {
                infoSlot.setAttachment(equipAttachment);
            }
        } else {
            infoSlot.setAttachment(buyAttachment);
        }
        skinSkeleton.update();
        // The panel is dropped only after its exit animation has completed (done set in
        // InfoPanel's callback), so the exit plays out before input returns to the list.
        if (infoPanel != null) {
            if (InfoPanel.isExitDone(infoPanel)) {
                infoPanel = null;
            } else {
                infoPanel.update();
            }
        }
        if(popup!=null){
            popup.activate();
        }
    }

    @Override
    public void onGameEvent(int event, String objectName) {

    }

    @Override
    public void onGameCommand(int command, int data, String[] params) {

    }

    public static float getMinScrollX() {
        // Used only by the debug guide line in renderUI.
        return (GameManager.screenHeight * .8f) - GameGDX.scaleFactor+50f;
    }
      public final float getMinScrollY() {
        // Lower Y limit for the last panel's bone in applyScrollBounds.
        return (GameManager.getScaleFactor()*.8f) + GameManager.xOffset;
    }
    public static float getMaxScroll() {
            // Upper Y limit for the first panel's bone. It is based on hitTester width: plus 160
            // after construction and plus 140 after enterView.
            return maxScrollX;
    }

    public static float getMaxScrollInset() {
        // Sits 50 below getMaxScroll(), the same inset as the debug line.
        return maxScrollX-50;
    }

    public static void clearInfoPanel() {
        // Clears only the static singleton. A screen's infoPanel field keeps its own reference
        // until exitView or the exit animation clears it.
        InfoPanel.setInstance(null);
    }

    /**
     * While set, pointer input goes to this screen instead of the list, and updateLogic calls its
     * activate every frame.
     */
    public GameScreen popup;

    @Override
    public void enterView() {
        super.enterView();
       // Restores the root bone's starting Y (kept in initialRootX), undoing any scroll from an
       // earlier visit.
       rootBone.setY(initialRootX);
        skeletonView.update();
        scrollOffset=0;
        maxScrollX=(hitTester.getWidth() + 140f);
        // The tutorial starts only when LevelScores is supported, the purchase tutorial has not
        // been shown and at least one upgrade is unlocked. It targets the first unlocked panel and
        // locks home screen input. If no panel is unlocked, pressedSkinIndex stays -1 and nothing
        // is targeted.
        if (LevelScores.isSupported() && !TutorialManager.getInstance().isPurchaseTutorialShown()&&SessionHooks.getCount()>0) {
            pressedSkinIndex = -1;
            for (int i = 0; i < abilitySlots.count(); i++) {
                if (abilitySlots.get(i).isUnlocked()) {
                    pressedSkinIndex = i;
                    break;
                }
            }
            if(pressedSkinIndex>-1) {
                TutorialManager.getInstance().setBoneTarget(this.abilitySlots.get(pressedSkinIndex).bone, TutorialManager.tutorialDownId);
                HomeScreen.lockInput();
            }
        }
        // Set last so onPointerDragged ignores input until the tutorial and scroll state above are
        // ready.
        isEntered =true;

       // Profile analytics are sent on every entry.
       sendProfileAnalytics();
    }

    /**
     * Static and shared by all instances. Each constructor and enterView overwrites it.
     */
    public static float maxScrollX;

    public SkinSelectScreen(HomeScreen game) {
        // Order matters. The skeleton is placed and its root bone Y saved before any scrolling.
        // playerPlaneBone must be found before loadSkins, which hands it to every SkinItem.
        // selectedIndex needs the loaded list.
        this.game = game;
        InfoPanel.create(game);
        shop = new ZenteZaScreen(this);
        // The scale config value must be a String; the default "1f" parses to 1.0 because
        // Float.parseFloat accepts the f suffix.
        SpineAnimationData data = new SpineAnimationData("Images/GUI/abilitiesView/abilitiesScreen_skeleton", Float.parseFloat((String) GameAssets.scaleConfig.get("abilityScreenScale", "1f")));
        skeletonView = new SpineSkeletonWrapper(this, data);
        hitTester = new ButtonGroup(skeletonView.skeleton);
        skeletonView.setAnimationLooped(idleAnimId, true);
        skeletonView.update();
        hitTester.update();

        skeletonView.skeleton.setPosition((getDeltaTime()+GameManager.screenWidth / 2f), (hitTester.getHeight() + GameManager.xOffset));
        rootBone = skeletonView.skeleton.findBone("abilities");
        // Holds the root bone's Y at construction. enterView restores it.
        initialRootX=rootBone.getY();
         refreshLayout();
        maxScrollX=(hitTester.getWidth() + 160f);
        abilitySlots = new ObjectList<>();
        ObjectList<AbilityUpgrade> upgrades = SessionHooks.getCurrentState();
        for (int i = 0; i < upgrades.count(); i++) {
            // Bone names are 1-based, so upgrade 0 binds to "ability1". The skeleton needs one
            // such bone per upgrade.
            abilitySlots.add(new AbilityPanel(upgrades.get(i), skeletonView.skeleton.findBone("ability" + (i + 1))));
        }

        nameBone = skeletonView.skeleton.findBone("name");
        deathsBone = skeletonView.skeleton.findBone("deaths");
        killsBone = skeletonView.skeleton.findBone("kills");
        trophiesBone = skeletonView.skeleton.findBone("trophies");
        unlockedBone = skeletonView.skeleton.findBone("abilitiesUnlocked");
        unlockedTextBone = skeletonView.skeleton.findBone("abilitiesUnlockedText");
        leftBone = skeletonView.skeleton.findBone("left");
        rightBone = skeletonView.skeleton.findBone("right");
        playerPlaneBone = skeletonView.skeleton.findBone("playerPlane");
        titleBone = skeletonView.skeleton.findBone("title");
        costBone = skeletonView.skeleton.findBone("cost");
        notificationBone = skeletonView.skeleton.findBone("playerPlane_notification");
        xpBone = skeletonView.skeleton.findBone("xp");
        infoSlot = skeletonView.skeleton.findSlot("info");
        equippedAttachment = skeletonView.skeleton.getAttachment("info", "equipped");
        equipAttachment = skeletonView.skeleton.getAttachment("info", "equip");
        buyAttachment = skeletonView.skeleton.getAttachment("info", "buy");
        // both arrows share the same bitmaps
        Bitmap arrow = new Bitmap("Images/GUI/abilitiesView/arrow");
        Bitmap arrowPressed = new Bitmap("Images/GUI/abilitiesView/arrow_pressed");
        leftArrow = Button.create(leftIndex, "left", (int) leftBone.getWorldX(), (int) leftBone.getWorldY(), new Bitmap[]{arrow, arrowPressed}, 1, 4);
        rightArrow = Button.create(rightIndex, "right", (int) rightBone.getWorldX(), (int) rightBone.getWorldY(), new Bitmap[]{arrow, arrowPressed}, 1, 4);
        loadSkins();
        skinSkeleton = new SpineSkeletonWrapper(this, GameAssets.notificationSkeleton);
        skinSkeleton.setAnimationInternal(GameUtils.getId("idle"), -1);
        background = new Bitmap("Images/GUI/TabbedView/bg.png");
        ellipseDeselected = new Bitmap("Images/GUI/TabbedView/packed/Ellipse_deselected.png");
        ellipseSelected = new Bitmap("Images/GUI/TabbedView/packed/Ellipse.png");
        // The saved skin becomes the centre, and stepIndex is each skin's offset from it. With 4
        // skins and the saved skin at index 2, the values are -2, -1, 0, 1.
        selectedIndex = findSkinIndex(GameProgress.getCurrentSkin());
        for (int i = 0; i < skinList.size(); i++) {
            skinList.get(i).setStepIndex(i - selectedIndex);

        }

    }

public final void sendProfileAnalytics() {
    try {
        HashMapWrapper<String, Object> params = new HashMapWrapper<>();
        // The parameter reports the unlocked level plus one, while the log key below uses the raw
        // value. At level 4 the parameter is 5 and the key starts "profileClicked|4|".
        params.put("unlockedLevel", LevelManager.getUnlockedLevel()+1);
        params.put("unlockedUpgrades", SessionHooks.getCount());
        params.put("currency", CurrencyWallet.getBalance(1) + "");


        Analytics.trackEvent("profileClicked", params, false);
        String analyticsKey = "profileClicked|" + LevelManager.getUnlockedLevel()+"|" + SessionHooks.getCount()+"|" + CurrencyWallet.getBalance(1) + "|";
        Logger2.logMessage(analyticsKey, 8000);
    } catch (Exception e) {
        e.printStackTrace();
    }
}
    /**
     * Records which upgrade was tapped and whether it was locked. Failures are printed and
     * swallowed as in sendProfileAnalytics.
     */
    public final void sendUpgradeAnalytics( String upgradeKey, boolean locked) {
        try {
            HashMapWrapper<String, Object> params = new HashMapWrapper<>();
            params.put("upgradeName",upgradeKey );
            params.put("isLocked", locked);
            Analytics.trackEvent("upgradeClicked", params, false);
            String analyticsKey = "upgradeClicked|" + upgradeKey;
            Logger2.logMessage(analyticsKey, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadSkins() {
        // Reads JsonCache.textJson as an array. Each entry needs "name", "cost" as an integer
        // string (bad text throws NumberFormatException) and "skinID", which also names the image
        // folder. The static list is replaced, not appended to.
        JsonValue json = JsonCache.textJson;
        skinList = new ObjectList<>();
        for (int i = 0; i < json.size; i++) {
            JsonValue skinItem = json.get(i);
            String itemNAme = skinItem.getString("name");
            int skinCost = Integer.parseInt(skinItem.getString("cost"));
            String skinID = skinItem.getString("skinID");
            String skinPath = "Images/GUI/abilitiesView/playerSkins/" + skinID;

            SkinItem item = new SkinItem(this,skinID,itemNAme,skinCost, skinPath ,playerPlaneBone);
            skinList.add(item);
        }
    }

    public final void shiftSkins(int direction) {
        // Moves every skin's stepIndex by the same amount: +1 after a left tap, -1 after a right
        // tap.
        for (int i = 0; i < skinList.size(); i++) {
            skinList.get(i).stepIndex += direction;
        }
    }

    /**
     * One shared panel object for ability details. show resets it and plays the enter animation,
     * whose completion starts the looping idle. hide plays the exit animation, whose completion
     * sets done, and the screen's updateLogic then drops its reference. sharedGame lets show
     * rebuild the instance after setInstance(null) has cleared it.
     */
    public static class InfoPanel implements SkeletonListener, CustomVFX {
        public AbilityPanel item;
        public static InfoPanel instance;
        public final int enterAnimId = GameUtils.getId("infoEnter");
        public final int exitAnimId = GameUtils.getId("infoExit");
        public final int idleAnimId = GameUtils.getId("infoIdle");
        /**
         * Its position is set from the item's infoBone in draw, and handleTouch hit-tests it at
         * that position.
         */
        public final Button buyButton;
        public SpineSkeletonWrapper skeleton;
        public ButtonGroup hitTester;
        public Bone infoBone;
        public Slot panelSlot;
        public Attachment leftPanel, rightPanel, middlePanel;
        public Bone xpBone;
        public TextBlock label;
        public boolean unlocked;
        /**
         * Set only when the exit animation completes, and cleared again by every show.
         */
        public boolean done;
        public String upgradeName;
        public HomeScreen game;
        private static HomeScreen sharedGame;
        public InfoPanel() {
            GameAssets.loadAbilitiesAssets();
            skeleton = new SpineSkeletonWrapper(this, GameAssets.infoPanelSkeleton);
            hitTester = new ButtonGroup(skeleton.skeleton);
            infoBone = skeleton.skeleton.findBone("info");
            panelSlot = skeleton.skeleton.findSlot("panel");
            leftPanel = skeleton.skeleton.getAttachment("panel", "leftPanel");
            rightPanel = skeleton.skeleton.getAttachment("panel", "rightPanel");
            middlePanel = skeleton.skeleton.getAttachment("panel", "middlePanel");
            xpBone = skeleton.skeleton.findBone("xp");
            buyButton = Button.create(0, 0, 0, new Bitmap[]{GameAssets.priceButtonBitmap, GameAssets.priceButtonPressedBitmap});

        }

        public static boolean isExitDone(InfoPanel infoPanel) {
            return infoPanel.done;
        }

        public static void setInstance(InfoPanel o) {
            instance = o;
        }

        public static void create(HomeScreen game) {
            instance = new InfoPanel();
            instance.game=game;
            sharedGame = game;
        }

        /**
         * Reuses the single instance, so opening a new panel replaces the previous item's content.
         * bonePosition becomes the panel's Y, and X is screen centre. A locked upgrade gets the
         * "Unlocks at " label, and draw adds its level number at xpBone.
         */
        public static InfoPanel show(float bonePosition, AbilityPanel panel) {
            if (instance == null) {
                instance = new InfoPanel();
                instance.game = sharedGame;
            }
            instance.resetState();
            instance.setItem(panel);
            instance.unlocked = instance.item.upgrade.isUnlocked();
            instance.upgradeName = instance.item.upgrade.displayName;
            if (instance.unlocked) {
                instance.label = new TextBlock(GameController.levelClearFont, 450, instance.item.upgrade.description, 1, 1, .8f, 8);
            } else {
                instance.label = new TextBlock(GameController.levelClearFont, 450, "Unlocks at ", 1, 1, .8f, 8);
            }

            instance.skeleton.skeleton.setPosition((GameManager.screenWidth / 2f), bonePosition);
            return instance;
        }

        private void resetState() {
            done = false;
            skeleton.setAnimationLooped(enterAnimId, false);
        }

        public final void setItem(AbilityPanel item) {
            this.item = item;
        }

        @Override
        public void animationEventOfSkeleton(int index, float time, String eventName) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int index, int currentAnimationId) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int currentAnimationId) {
            // Enter moves on to looping idle. Exit marks the panel done so the owning screen
            // releases it.
            if (currentAnimationId == enterAnimId) {
                skeleton.setAnimationLooped(idleAnimId, true);
            } else if (currentAnimationId == exitAnimId) {
                done = true;
            }

        }

        public void update() {
            skeleton.update();
            hitTester.update();
            // The "xp" attachment is shown only for locked upgrades, matching the level number
            // that draw writes over it.
            if (unlocked) {
                skeleton.skeleton.setAttachment("xp", null);
            } else {
                skeleton.skeleton.setAttachment("xp", "xp");
            }
        }

        /**
         * Returns true only for the closeBox region, and the buy button does nothing in that case.
         * For an upgrade already purchased it equips, unless the upgrade is already selected.
         * Otherwise, with a tutorial target set, it purchases without spending currency. Without
         * one, it spends currency 1 when the balance covers the cost, or hands the upgrade key to
         * the screen's purchaseItem.
         */
        public boolean handleTouch(float screenX, float screenY,SkinSelectScreen skinSelectScreen) {
            if (hitTester.getHitRegion(screenX, screenY).equals("closeBox")){
                return true;
            }
            if (buyButton.containsPoint((int) screenX, (int) screenY)) {
                GameController.playEquipSound();
                if (item.upgrade.isPurchased()) {

                    if(!item.upgrade.isSelected()) {
                         game.handleUpgradeSlot(item.upgrade);


                    }
                } else {
                    if(TutorialManager.getInstance().hasTarget()){
                        item.upgrade.purchase();
                        game.handleUpgradeSlot(item.upgrade);
                    }else {
                        if(CurrencyWallet.getBalance(1)>=item.upgrade.getCost()) {

                            AbilityUpgrade abilityUpgrade = item.upgrade;
                            // The purchase sink is reported before the currency is spent. Its last
                            // argument is false here and true in onEvent's completed external
                            // purchase.
                            GameStats.sendPurchaseSinkAsync("PlayerProfile", abilityUpgrade.upgradeKey, abilityUpgrade.getCost(), LevelManager.getUnlockedLevel() + "", false);
                            CurrencyWallet.spendCurrency(item.upgrade.getCost(), 1);
                            SoundManager.play(222, 1, false);
                            item.upgrade.purchase();
                            sendPurchaseAnalytics(item.upgrade.upgradeKey);
                            game.handleUpgradeSlot(item.upgrade);
                        }else{

                            skinSelectScreen.purchaseItem(item.upgrade.upgradeKey);

                        }
                    }
                }
            }
            return false;
        }

        @Override
        public void onEvent(String eventType) {
            // An event naming the shown upgrade's key completes a purchase made elsewhere: it
            // grants and equips the upgrade without spending currency.
            if(item!=null) {
                if (eventType.equals(item.upgrade.upgradeKey)) {
                    AbilityUpgrade abilityUpgrade = item.upgrade;
                    GameStats.sendPurchaseSinkAsync("PlayerProfile", abilityUpgrade.upgradeKey, abilityUpgrade.getCost(), LevelManager.getUnlockedLevel() + "", true);
                    SoundManager.play(222, 1, false);
                    item.upgrade.purchase();
                    sendPurchaseAnalytics(item.upgrade.upgradeKey);
                    game.handleUpgradeSlot(item.upgrade);
                }
            }
        }

        public void hide() {
            skeleton.setAnimationLooped(exitAnimId, false);
        }
        public final void sendPurchaseAnalytics(String upgradeKey) {
            try {
                HashMapWrapper<String, Object> params = new HashMapWrapper<>();
                params.put("upgradeName", upgradeKey);
                Analytics.trackEvent("upgradePurchased", params, false);
                String analyticsKey = "upgradePurchased|" + upgradeKey;
                Logger2.logMessage(analyticsKey, 8000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * The draw order puts the dim layer under the item's panel (for unlocked upgrades), and
         * the price or EQUIP button under the panel skeleton and its text. A purchased, selected
         * upgrade gets no button.
         */
        public void draw(PolygonSpriteBatch spriteBatch) {
            // Dims the screen with a black rectangle at alpha 100 of 255. It spans -20% to +120%
            // of screenWidth and screenHeight so it covers past every edge.
            Bitmap.drawPixelRect(spriteBatch,-(GameManager.screenWidth*(.2f)),-(GameManager.screenHeight*(.2f)), (GameManager.screenWidth*(1.4f)),(GameManager.screenHeight*(1.4f)),0,0,0,100);
            if (unlocked) {
                item.render(spriteBatch);
                if (!item.upgrade.isPurchased()) {
                    buyButton.setPosition(item.infoBone.getWorldX(), item.infoBone.getWorldY());
                    buyButton.draw(spriteBatch);
                    GameController.blackWhiteSmallFont.drawText(spriteBatch, "`"+String.valueOf(item.upgrade.getCost()), buyButton.getCenterX(), buyButton.getCenterY(), .73f);
                }else if (!item.upgrade.isSelected()) {
                    buyButton.setPosition(item.infoBone.getWorldX(), item.infoBone.getWorldY());
                    buyButton.draw(spriteBatch);
                    GameController.blackWhiteSmallFont.drawText(spriteBatch, "EQUIP", buyButton.getCenterX(), buyButton.getCenterY(), .73f);
                }
            }
            SpineSkeletonWrapper.renderWithDefaults(spriteBatch, skeleton.skeleton);
            if (!unlocked) {
                GameController.levelClearFont.drawText(spriteBatch, String.valueOf(item.upgrade.getLevel()), xpBone.getWorldX(), xpBone.getWorldY(), xpBone.getScaleX() *.8f);
            }
            // The label is re-laid out every frame at infoBone's current scale, so it follows the
            // enter and exit animations.
            label.relayout(infoBone.getScaleX());
            label.render(spriteBatch, infoBone.getWorldX(), infoBone.getWorldY(), 1, 255, 255, 255, 255);




        }

        /**
         * Cycles the panel art over indices: 0, 3 and 6 get left; 1, 4 and 7 get middle (|1 - 4| =
         * 3, |4 - 4| = 0, |7 - 4| = 3); 2 and 5 get right.
         */
        public void selectPanel(int panel) {
            if (panel % 3 == 0) {
                panelSlot.setAttachment(leftPanel);
            } else if (Math.abs(panel - 4) % 3 == 0) {
                panelSlot.setAttachment(middlePanel);
            } else {
                panelSlot.setAttachment(rightPanel);
            }
        }

    }

}
