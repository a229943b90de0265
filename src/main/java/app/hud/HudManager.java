package app.hud;

import game.item.CustomVFX;

import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.credits.GameplayView;
import common.NullChecks;
import enemies.SpineEnemy;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;
import util.SkeletonListener;

/**
 * Static HUD state holder that also receives skeleton callbacks for hudSkeleton.
 */
public class HudManager implements CustomVFX, SkeletonListener  {

    public static PropertyMap propertyMap = new PropertyMap();
    public static HudFillBar fillBar;
    public static Button hudButton;
    public static BitmapFont fontStore;
    public static Bitmap hudBitmap;
    public static HudSlot[] slots;
    public static ObjectList eventQueue;
    public static Vector22 topLeftPosition;
    public static Vector22 bottomRightPosition;
    public static float scale;
    public static SpineSkeletonWrapper hudSkeleton;
    public boolean deallocating = false;


    public static void reset(){

    }


    public static void removeEnemy(int i){
    }

    public static void setEnemyWeak(int i, boolean b) {
    }

    public static void onScaleChanged(float v) {
    }

    /**
     * Scale as a percentage, e.g. 0.75 gives 75.
     */
    public static float getScaledValue() {
        return scale * 100f;
    }

    public static void clear() {
    }

    /**
     * Each disposable is disposed before its field is nulled, so its dispose runs only while the
     * field is still set.
     */
    public static void releaseAll() {
        if (hudButton != null) hudButton.dispose();
        hudButton = null;

        if (fillBar != null) fillBar.release();
        fillBar = null;

        if(hudSkeleton != null) hudSkeleton.dispose();
        hudSkeleton = null;

        Object[] keys = propertyMap.keyArray();
        if (keys.length > 0) {
            NullChecks.checkNotNull(propertyMap.get((String) keys[0]));
            propertyMap.clear();
        }

        bottomRightPosition = null;
        topLeftPosition = null;
        eventQueue = null;
    }

    /**
     * Unlike releaseAll, this only drops references and disposes nothing. hudSkeleton,
     * hudBitmap, slots and fontStore are left untouched.
     */
    public static void resetStatics() {
        hudButton = null;
        fillBar = null;
        bottomRightPosition = null;
        topLeftPosition = null;
        eventQueue = null;
    }

    /**
     * The queue is created on first use, and an enemy already queued is not added twice.
     */
    public static void queueEvent(SpineEnemy enemy){
        if(eventQueue == null) eventQueue = new ObjectList();
        if(!eventQueue.contains(enemy)) eventQueue.add(enemy);
    }

    public static void update(){

    }

    /**
     * GameGDX's per-frame HUD pass, after the screen's GUI. Like update(), it has nothing of its
     * own: the HUD's parts draw with the gameplay view's GUI.
     */
    public static void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch){
    }


    public static void handleKey(String key){

    }

    /**
     * The ride whose HUD is shown: its type, -1 while the player rides none.
     */
    public static int rideHudType = -1;
    public static boolean rideHudVisible;
    /** Survival wave under way, and the number of the last one completed. */
    public static boolean survivalWaveActive;
    public static int survivalWavesCompleted;

    /**
     * Drops every HUD entry and the queued events, frees the slots and hides the ride HUD.
     */
    public static void clearHud() {
        propertyMap.clear();
        eventQueue = null;
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                slots[i].available = true;
            }
        }
        hideRideHud();
    }

    public static void removeByName(String name) {
        propertyMap.remove(name);
    }

    public static void showRideHud(int type) {
        rideHudType = type;
        rideHudVisible = true;
    }

    public static void onRideEntered(int type) {
        showRideHud(type);
    }

    public static void showHudFor(int type) {
        showRideHud(type);
    }

    /**
     * Shows or hides the HUD of the ride type given, if it is the one the HUD is set to.
     */
    public static void setHudVisible(int type, boolean visible) {
        if (rideHudType == type) rideHudVisible = visible;
    }

    public static void hideRideHud() {
        rideHudType = -1;
        rideHudVisible = false;
    }

    public static void onRideExited() {
        hideRideHud();
    }

    public static void onSurvivalWaveStart() {
        survivalWaveActive = true;
    }

    public static void onSurvivalWaveComplete(int waveNumber) {
        survivalWaveActive = false;
        survivalWavesCompleted = waveNumber;
    }

    /**
     * A HUD slot at a fixed position; available marks whether findFreeSlot may hand it out.
     */
    public static class HudSlot {

        public int slotIndex;
        public Vector22 slotPosition;
        public boolean available;

        public HudSlot(int slotIndex, Vector22 slotPosition) {
            this.slotIndex = slotIndex;
            this.slotPosition = slotPosition;
            this.available = true;
        }
    }

    /**
     * Ignored once the current level is completed. Otherwise the top-left comes from the player's
     * current position and the bottom-right from the argument, each as a new vector.
     */
    public static void setBounds(Vector22 bottomRightPosition) {
        if(LevelManager.getCurrentLevel().isCleared) return;
        topLeftPosition = new Vector22(GameplayView.levelWorld.getPlayer().position);
        HudManager.bottomRightPosition = new Vector22(bottomRightPosition);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float start, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int count) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex)
    {
        // Any completed animation switches the skeleton to the "blank" animation.
        hudSkeleton.setAnimationInternal(GameUtils.getId("blank"), -1);
    }

    @Override
    public void onEvent(String gameString) {}

    public static void flushEvents() {
        Object[] keys = propertyMap.keyArray();
        int index = 0;
        // Every entry is checked for null before any slot is considered.
        for (int i = 0; i < keys.length; i++) {
            NullChecks.checkNotNull(propertyMap.get((String) keys[i]));
        }

        Object[] nextKeys = propertyMap.keyArray();
        HudSlot x = null;
        for (; index < nextKeys.length; index++) {
            NullChecks.checkNotNull(propertyMap.get((String) nextKeys[index]));
            if(x == null){
                x = findFreeSlot();
            }
            // a free slot found while entries remain aborts the flush
            if(x != null) {
                break;
            }
        }

        if(x != null){
            x.available = true;
        }
    }

    /**
     * Claims the first available slot by marking it unavailable before returning it, and returns
     * null when all are taken. slots must be assigned before this is called.
     */
    public static HudSlot  findFreeSlot(){
        for(int i = 0; i < slots.length; i++){
            if(slots[i].available)
            {
                slots[i].available = false;
                return slots[i];
            }
        }
        return null;
    }

}
