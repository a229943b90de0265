/*
 * One skin in a scrolling row: a Spine skeleton placed a horizontal step away from an anchor bone,
 * eased towards that slot, and scaled up when it is selected. stepIndex is the slot relative to
 * the selection; clampStep and wrapPosition fold the far ends over so the row wraps around.
 * updateMotion computes targets and eases towards them, and update places the skeleton there and
 * sends one impression per visit to the three centre slots. unlocked is read from stored prefs and
 * set by unlock, which stores it and reports paid purchases.
 */
package abilities;

import util.GameUtils;
import util.Prefs;
import util.SkeletonListener;
import app.booster.ShopItem;
import app.collections.HashMapWrapper;
import app.entity.SpineAnimationData;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.valsavia.Analytics;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger2;

public class SkinItem implements SkeletonListener {

    public  String displayName;
    public  String skinName;
    public final String skinId;
    public  Bone bone;
    public float scale = 1.0f;
    public float targetScale = 1.0f;
    public float targetX = 0f, targetY = 0f;
    public  int stepIndex, cost;

    public float currentX, currentY;
    public boolean unlocked;

    public SpineSkeletonWrapper view;

    /**
     * Idle is set with count -1 and enter with count 1; when an animation completes,
     * animationStateCompleteOfSkeleton sets idle again.
     */
    public static final int ANIM_ENTER = GameUtils.stringToId( "skinEnter"), ANIM_IDLE = GameUtils.stringToId( "skinIdle");

    public final GameView owner ;

    public boolean impressionSent ;

    public SkinItem(GameView view, String skinId, String name, int cost, String skinName, Bone bone){

        this.skinId = skinId;
        this.displayName = name;
        this.cost = cost;

        this.skinName = skinName;

        this.bone = bone;

        this.view = new SpineSkeletonWrapper( this , new SpineAnimationData( skinName, 0.5f ));
        this.view.setAnimationInternal( ANIM_IDLE, -1);

        // Unlocked if a stored "_unlocked" flag reads "true" under either the display name or the
        // skin id.
        unlocked = Boolean.parseBoolean(Prefs.getValue(name + "_unlocked", "false")) || Boolean.parseBoolean(Prefs.getValue(getSkinId() + "_unlocked", "false"));

        // Free skins, and every skin while GameController.bannerShown is set, go through unlock on
        // creation, which stores the flag again.
        if( cost == 0 || GameController.bannerShown )
            unlock();

        // Current and target start at the bone, so the first frames do not ease in from 0,0.
        currentX = targetX = this.bone.getWorldX();
        currentY = targetY = this.bone.getWorldY();

        this.owner = view;

    }

    private void sendImpression(String skinName) {
        try {
            HashMapWrapper params = new HashMapWrapper();
            params.put("skinName", skinName);
            Analytics.logEvent("skinImpression", params, false);
            Logger2.logTimed("skinImpression|" + skinName,8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the display name, canvas id and the balance of currency 1 as a string.
     */
    private void sendPurchase() {
        try {
            HashMapWrapper params = new HashMapWrapper();
            params.put("skinName", displayName);
            params.put("spot", GameManager.getCanvasId());
            params.put("currency", (CurrencyWallet.getBalance(1)) + "");
            Analytics.logEvent("skinPurchased", params, false);
            Logger2.logTimed("skinPurchased|" + displayName,8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the skin still locked and a currency 1 balance of at least the cost, e.g. cost 500
     * with balance 500 passes.
     */
    public boolean canPurchase() {
        int credits = CurrencyWallet.getBalance(1);

        return !unlocked && credits >= getCost();
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        view.setAnimationInternal( ANIM_IDLE , -1);
    }

    public int getCost(){
        return cost;
    }

    public String getSkinId() { return skinId; }

    public String getName() {
        return displayName;
    }

    /**
     * Compares the stored current skin with skinId, not with the display name.
     */
    public boolean isSelected(){
        return GameProgress.getCurrentSkin().equals(getSkinId());
    }

    public boolean isUnlocked(){
        return unlocked;
    }

    public void playEnterAnim() {
        view.setAnimationInternal(ANIM_ENTER,1);
    }

    public void render(PolygonSpriteBatch g) {
        SpineSkeletonWrapper.renderWithDefaults( g , view.skeleton);
    }

    public void resetImpression() {
        this.impressionSent = false;
    }

    // Moves an item that scrolled past one end of the list over to the other side.
    public final void wrapPosition() {
        // E.g. with 6 skins, step 4 jumps to -2 and currentX snaps to bone.getWorldX() - 560; step -4
        // jumps to 2.
        if( stepIndex == SkinSelectScreen.skinList.count() - 2 ){
            stepIndex = -2;
            currentX = bone.getWorldX( ) + stepIndex * 280;
        } else if( stepIndex == -( SkinSelectScreen.skinList.count() - 2 )  ){
            stepIndex = 2;
            currentX = bone.getWorldX( ) + stepIndex * 280;
        }
    }

    /**
     * With 6 skins, index 5 becomes -1 and -5 becomes 1; other indices are kept.
     */
    public void setStepIndex( int index ){
        this.stepIndex = index;
        clampStep(index);
    }

    // Maps the outermost positions next to the selected one so the list wraps around.
    public final void clampStep(int index) {
        if( index ==  SkinSelectScreen.skinList.count()  - 1 ){
            stepIndex = -1;
        } else if( index == -( SkinSelectScreen.skinList.count() - 1 ) ){
            stepIndex = 1;
        }
    }

    /**
     * Paid skins send a purchase sink and a purchase event before the flag is set. The flag is
     * stored under the display name, while ShopItem.unlockPack gets the skin id.
     */
    public void unlock() {
        if ( cost > 0 )
            GameStats.sendPurchaseSinkAsync("PlayerProfile", displayName, cost, "" + LevelManager.getUnlockedLevel(), true);

        if(cost>0) {
            sendPurchase();
        }

        unlocked = true;
        Prefs.setValue(displayName + "_unlocked", "true");
        ShopItem.unlockPack(skinId , false);
    }

    public void update() {

        // Position and scale come from the eased values that updateMotion last computed.
        this.view.skeleton.setPosition( currentX , currentY );

        this.view.skeleton.getRootBone().setScale( scale );

        this.view.update();

        // Impressions count only while the owner's elapsedTime is exactly 0. Slots -1, 0 and 1
        // send one event per visit and any other slot clears the flag. While the owner is moving,
        // the flag is left as it is.
        if( this.owner.elapsedTime == 0.0f ){
            if( stepIndex == 0 || stepIndex == -1 || stepIndex == 1 ){
                if( !impressionSent ){
                    this.impressionSent = true;
                    sendImpression( getName()  );
                }
            }else
                this.impressionSent = false;
        }
    }

    public void updateMotion() {
        // The selected skin targets 1.35 times bone.getScaleX(), every other skin 0.65 times.
        if( stepIndex == 0 )
            this.targetScale = bone.getScaleX() * 1.35f;
        else
            this.targetScale = bone.getScaleX() * 0.65f;

        // Slots are 280 apart, e.g. step -2 targets the bone's X minus 560.
        this.targetX = bone.getWorldX( ) + stepIndex * 280;
        this.targetY = bone.getWorldY() + GeometryUtils.clamp( 0f , 1f , Math.abs(  stepIndex ) ) * 60f;

        // While the owner's elapsedTime is nonzero the factor is 1, snapping to the targets. At 0,
        // each call closes a tenth of the gap, e.g. 100 away becomes 90.
        currentX = GeometryUtils.lerp(currentX, targetX, this.owner.elapsedTime != 0.0f ? 1.0f : 0.1f);
        currentY = GeometryUtils.lerp(currentY, targetY, this.owner.elapsedTime != 0.0f ? 1.0f : 0.1f);
        scale = GeometryUtils.lerp(scale, targetScale, this.owner.elapsedTime == 0.0f  ? 0.1f : 1.0f );

        // Wrapping is checked after easing, so an item that reached an end slot is moved to the
        // far side.
        wrapPosition();
    }

}
