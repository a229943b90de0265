/*
 * Shows one ability upgrade as a Spine skeleton that follows a bone of another skeleton. It loops
 * an animation picked from the upgrade key and lock state, and logs an analytics impression while
 * the bone is on screen. Callers are expected to call update each frame before render. update sets
 * the "one" and "activePanel" attachments from the upgrade, moves and scales the skeleton to the
 * bone, relayouts the label, and advances the skeleton and its hit-test group. The owner
 * constructor builds an empty panel; the others take an upgrade up front, and setUpgrade or
 * clearUpgrade swap it later.
 */
package abilities;

import util.GameUtils;
import util.SkeletonListener;
import app.collections.HashMapWrapper;
import app.effects.AbilityUpgrade;
import app.valsavia.Analytics;
import collision.ButtonGroup;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.TextBlock;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;
import debug.Logger2;

public class AbilityPanel implements SkeletonListener {

    /**
     * Id of the animation shown while the panel holds no upgrade; the owner constructor and
     * clearUpgrade both loop it.
     */
    public int blankAnim = GameUtils.stringToId( "blank");
    public GameView owner;

    public int unlockedAnim;
    public int lockedAnim;
    public Bone bone, infoBone, notificationBone;
    public boolean active;
    public AbilityUpgrade upgrade;
    public SpineSkeletonWrapper view;

    public TextBlock label;
    public ButtonGroup viewGroup;
    public boolean impressionSent;

    /**
     * Empty panel: upgrade, label, infoBone and notificationBone stay null. active is true, so
     * update skips the attachment steps that read the upgrade and render draws no label.
     */
    public AbilityPanel(GameView owner, Bone bone) {
        GameAssets.loadAbilitiesAssets();

        this.view = new SpineSkeletonWrapper( this , GameAssets.abilitiesSelectorSkeleton);
        // The button group wraps this panel's own skeleton; isBoundingBoxHit asks it which region
        // a point falls in.
        this.viewGroup = new ButtonGroup(this.view.skeleton);

        this.view.setAnimationLooped( blankAnim , true);
        this.active = true;
        this.bone = bone;
        this.owner = owner;
    }

    /**
     * Sends at most one impression per visit. The flag clears whenever bone.getWorldX() leaves
     * 0..GameManager.screenWidth or isBoneInRange() fails, so a panel scrolled out and back
     * reports again.
     */
    public void checkImpression() {
        if( bone.getWorldX() < 0f || bone.getWorldX() > GameManager.screenWidth ) {
            this.impressionSent = false;
            return;
        }

        if( isBoneInRange() ) {
            if( !impressionSent ) {
                this.impressionSent = true;
                trackImpression(this.upgrade.upgradeKey);
            }
        } else
            this.impressionSent = false;
    }

    /**
     * Panel for a given upgrade. active keeps its default false, so update drives the attachments
     * from the upgrade and render draws the label.
     */
    public AbilityPanel(AbilityUpgrade upgrade, Bone bone) {
        this.upgrade = upgrade;
        this.bone = bone;
        GameAssets.loadAbilitiesAssets();

        this.view = new SpineSkeletonWrapper( this , GameAssets.abilitiesSelectorSkeleton);
        this.viewGroup = new ButtonGroup(this.view.skeleton);

        boolean isLocked = !upgrade.isUnlocked();

        // Ids come from the upgrade key plus a suffix, e.g. key "dash" gives "dash_locked" and
        // "dash_unlocked".
        lockedAnim = GameUtils.stringToId( upgrade.upgradeKey + "_locked");
        unlockedAnim = GameUtils.stringToId(  upgrade.upgradeKey + "_unlocked");

        if( isLocked )
            view.setAnimationLooped( lockedAnim , true);
        else
            view.setAnimationLooped( unlockedAnim , true);

        // Both bones are looked up by name in the panel skeleton. infoBone anchors the label in
        // render, and its X scale sizes the label in update.
        notificationBone = view.skeleton.findBone("ability_notification");
        infoBone = view.skeleton.findBone( "abiltyInfo");
        // The label shows the upgrade's display name in upper case.
        label = new TextBlock(GameController.blackWhiteSmallFont, 160,   upgrade.displayName.toUpperCase(), 1 , 1 , 0.52f, 0);

    }

    /**
     * When selected is true, both ids point at the key plus "_unlocked2", so the lock state no
     * longer changes the animation. active also becomes true, so update leaves attachments alone
     * and render skips the label. Unlike the two-argument constructor, the label keeps the name's
     * own case.
     */
    public AbilityPanel(AbilityUpgrade upgrade, Bone bone, boolean selected) {
        this.upgrade = upgrade;
        this.bone = bone;
        GameAssets.loadAbilitiesAssets();

        this.view = new SpineSkeletonWrapper( this , GameAssets.abilitiesSelectorSkeleton);
        this.viewGroup = new ButtonGroup(this.view.skeleton);

        boolean isLocked = !upgrade.isUnlocked();

        if( selected ) {
            lockedAnim = GameUtils.stringToId(upgrade.upgradeKey + "_unlocked2");
            unlockedAnim = GameUtils.stringToId(upgrade.upgradeKey + "_unlocked2");
        }else{
            lockedAnim = GameUtils.stringToId(upgrade.upgradeKey + "_locked");
            unlockedAnim = GameUtils.stringToId(upgrade.upgradeKey + "_unlocked");
        }

        if( isLocked )
            view.setAnimationLooped( lockedAnim , true);
        else
            view.setAnimationLooped( unlockedAnim , true);

        notificationBone = view.skeleton.findBone("ability_notification");
        infoBone = view.skeleton.findBone( "abiltyInfo");
        label = new TextBlock(GameController.blackWhiteSmallFont, 160,   upgrade.displayName + "", 1 , 1 , 0.52f, 0);
        this.active = selected;

    }

    /**
     * The listener callbacks are empty because the panel only loops animations and reacts to no
     * events.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    /**
     * True only when the group's hit test names the region "boundingbox" for the point.
     */
    public boolean isBoundingBoxHit(float x, float y) {
        if( viewGroup.hitTest(x,y).equals("boundingbox") )
            return true;

        return false;
    }

    /**
     * Calls deselect on the current upgrade if there is one, then drops it and shows the blank
     * animation.
     */
    public void clearUpgrade(){
        if( upgrade != null)
            upgrade.deselect();
        this.upgrade = null;
        view.setAnimationLooped( blankAnim , true);
    }

    /**
     * Logs an "upgradeImpression" event with the name and lock flag, plus a timed log line. The
     * lock flag is read from the upgrade. Any exception is printed and swallowed, so tracking
     * never interrupts the caller.
     */
    public final void trackImpression(String upgradeName) {
        try {
            HashMapWrapper params = new HashMapWrapper();
            params.put("isLocked", !isUnlocked());
            params.put("upgradeName", upgradeName);
            Analytics.logEvent("upgradeImpression", params, false);
            Logger2.logTimed("upgradeImpression|" + upgradeName + "|Locked?" + !isUnlocked(), 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both ends are inclusive: bone.getWorldY() must lie from SkinSelectScreen.getMaxScrollInset() to
     * getMinScrollX().
     */
    public final boolean isBoneInRange(){
        if( bone.getWorldY() >= SkinSelectScreen.getMaxScrollInset()  && bone.getWorldY() <= SkinSelectScreen.getMinScrollX() )
            return true;
        return false;
    }

    /**
     * Reports whether the upgrade has an unlock notice pending; the active field plays no part.
     */
    public boolean isPanelActive(){
        return upgrade.isUnlockNoticePending();
    }

    public boolean isUnlocked(){
        return upgrade.isUnlocked();
    }

    /**
     * Draws the skeleton first, then the label at infoBone's world position while the panel is
     * inactive. With debug enabled it also marks the anchor bone with a pixel.
     */
    public void render(PolygonSpriteBatch g) {
        SpineSkeletonWrapper.renderWithDefaults( g , view.skeleton);

        if( !active && label != null)
            label.render(g, infoBone.getWorldX(), infoBone.getWorldY(), 1f, 255, 255, 255, 255);

        if(Logger.debugEnabled) {
            Bitmap.drawPixelAt(g, bone.getWorldX(), bone.getWorldY());
        }
    }

    /**
     * Loops the key plus "_active"; the lock-state ids set by the constructor are not recomputed.
     */
    public void setUpgrade(AbilityUpgrade upgrade) {
        this.upgrade = upgrade;
        this.view.setAnimationLooped( GameUtils.stringToId(  upgrade.upgradeKey + "_active"), true );
    }

    /**
     * For an inactive panel, a purchased upgrade clears "activePanel" and shows "one"; otherwise
     * "one" is hidden.
     */
    public void updateOneState(){
        if( !active ) {
            if (upgrade.isPurchased()) {
                this.view.skeleton.setAttachment("activePanel", null); // reset
                this.view.skeleton.setAttachment("one", "one");
            } else {
                this.view.skeleton.setAttachment("one", null);
            }
        }
    }

    /**
     * This runs after updateOneState in update, so for a purchased and selected upgrade the
     * selected state wins. "one" is hidden and "activePanel" shows "selectedPanel". If the upgrade
     * is not selected, "activePanel" is cleared and "one" is left as updateOneState set it.
     */
    public void updateSelectedState() {
        if( ! active ) {
            if (upgrade.isSelected()) {
                this.view.skeleton.setAttachment("one", null); // reset
                this.view.skeleton.setAttachment("activePanel", "selectedPanel");
            } else {
                this.view.skeleton.setAttachment("activePanel", null);
            }
        }
    }

    public void update() {

        updateOneState();
        updateSelectedState();

        // With an owner, owner.getDeltaTime() is added to bone.getWorldX() before the skeleton is placed.
        if( this.owner == null )
            this.view.skeleton.setPosition( bone.getWorldX() , bone.getWorldY() );
        else
            this.view.skeleton.setPosition( owner.getDeltaTime() + bone.getWorldX() , bone.getWorldY() );

        // The root bone copies the anchor bone's X and Y scale.
        this.view.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());

        if( label != null) {
            label.relayout(infoBone.getScaleX());
        }

        this.view.update();
        this.viewGroup.update();
    }
}
