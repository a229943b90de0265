/*
 * Shows the centred title image and, after a delay, starts the game's managers and pushes the
 * first real view. update counts frames and checks the elapsed time on even frames. It proceeds
 * after splashDelay milliseconds, or after splashShortDelay once Game.isRemoteConfigInitialized is
 * set. The startedGame and navigated flags make manager start-up and navigation each happen once.
 * The stored "upgradeTutorialShown" flag chooses between view 500 and view 508.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import app.storage.Storage;

public class ViewSplash extends GameView implements AnimationEventListener
{
    public boolean disposing = false;
    public Bitmap titleImage;
    public int frameCount;
    public boolean navigated;
    public long startTime;
    /**
     * Delays in milliseconds, measured from startTime: 8000 in all cases, or 4000 once remote
     * config is initialized.
     */
    public static int splashDelay = 8000;
    public static int splashShortDelay = 4000;
    public boolean startedGame;

    public static void noOp() { }

    public ViewSplash()
    {
        super();

        viewId = 516;
        CommonLootCrateBuilder.initialize();
        RareLootCrateBuilder.initialize();

        startedGame = false;

        titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");
        navigated = false;
        // Game speed goes back to normal time before anything else runs.
        GameManager.cameraHolder.setTimeScale(1.0f);

        // The splash timer starts at construction, and update measures elapsed time from here.
        startTime = PlatformService.getTimeMillis();
        AssetsBundleManager.checkBundles();
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {
        // Only events on track 10 switch to music track 1 and start its fade-in.
        if (trackIndex == 10) {
            MusicManager.switchMusicOnThread(1);
            MusicManager.startFadeIn();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void update()
    {
        // The eighth update returns at once, so that frame does no time check.
        if(++frameCount == 8) {
            return;
        }

        // The time is checked only on even frame counts: 2, 4, 6, 10 and so on.
        if (frameCount % 2 == 0){
            if(PlatformService.getTimeMillis() - startTime > splashDelay || (PlatformService.getTimeMillis() - startTime > splashShortDelay && Game.isRemoteConfigInitialized)) {

                if(!startedGame)
                {
                    Game.initManagers();
                    startedGame = true;
                }

                if (!navigated) {
                    navigated = true;

                    // When the flag is missing it reads as "false". Then the last unlocked level
                    // becomes current, clamped up to 0 (so -1 becomes 0), and view 500 opens.
                    // Otherwise pendingCount takes the last unlocked level and view 508 opens.
                    if(!Boolean.parseBoolean(Storage.getString("upgradeTutorialShown", "false"))) {
                        int lastLevel = LevelInfo.getLastUnlockedLevel();
                        if(lastLevel < 0) {
                            lastLevel = 0;
                        }
                        LevelInfo.setCurrentLevel(lastLevel);

                        Game.pushViewStack(500);
                    } else {
                        LevelInfo.pendingCount =  LevelInfo.getLastUnlockedLevel();
                        Game.pushViewStack(508);
                    }

                }
            }
        }
    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void pointerHovered(int x, int y) {

    }

    @Override
    public void pointerScrolled(int x, int y) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paint(PolygonSpriteBatch ciPolygonSpriteBatch, float f) {
        Bitmap.drawBitmapInt(ciPolygonSpriteBatch, titleImage, GameManager.screenWidth / 2 - titleImage.getWidth() / 2, GameManager.screenHeight / 2 - titleImage.getHeight() / 2, 255, 255, 255, 255);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch ciPolygonSpriteBatch) {

    }
    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int x, int y, int button) {

    }

    @Override
    public void pointerPressed(int x, int y, int button){

    }

    @Override
    public void pointerReleased(int x, int y, int button) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onTextReceived(String str) {
    }

    @Override
    public void onTextSubmitted(String str) {
    }

    @Override
    public void deallocate() {
        // Music keeps playing into the next view only when PlayerProfile.isMusicPersistent is set.
        if(!PlayerProfile.isMusicPersistent) {
            MusicManager.stopAndClear();
        }
        disposeResources();
        noOp();
        ListsToDisposeLists.setDisposeEnabled(true);
    }

    @Override
    public void disposeResources()
    {
        // The disposing flag blocks a nested call while the image is released.
        if (disposing)
            return;
        disposing = true;

        if(titleImage != null) {
            titleImage.dispose();
        }
        titleImage = null;
        disposing = false;
    }

    @Override
    public void onActivityResult(int callbackCode, int statusCode, String[] messages) {

    }

    @Override
    public void onPlatformMessage(int i, String s) {
    }
}
