/*
 * Shows the centred title image and waits for remote config before starting the game. The
 * constructor registers this view as a RemoteConfigListener, and each state change passes the
 * config to Game and sets configReady. After 180 update calls, the first update that sees
 * configReady runs startGame once. startGame starts the managers and pushes view 500 or view 508,
 * depending on the stored "upgradeTutorialShown" flag.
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
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import app.storage.Storage;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class ViewSplashBlocking extends GameView implements RemoteConfigListener {

    public boolean disposing = false;
    public int waitFrames;
    public boolean configReady;
    private boolean gameStarted;
    public Bitmap titleImage;

    public static void noOp() {
    }

    public ViewSplashBlocking() {
        super("ViewSplashBlocking");
        // Registration happens at construction, so config can arrive during the 180 wait frames,
        // and startGame can run as soon as the wait ends.
        RemoteConfigManager.addListener(this);
        titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");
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
    public void pointerPressed(int x, int y, int button) {

    }

    @Override
    public void pointerReleased(int x, int y, int button) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void update() {
        // Counts 180 update calls first. After that, startGame runs once, on the first update
        // where configReady is true.
        if(waitFrames < 180) {
            waitFrames++;
        } else {
            // gameStarted makes sure the bundle check and startGame run only once, even if later
            // updates still see configReady.
            if(configReady && !gameStarted) {
                gameStarted = true;
                AssetsBundleManager.checkBundles();
                startGame();
            }
        }
    }

    @Override
    public void onPlatformMessage(int i, String s) {

    }

    @Override
    public void onActivityResult(int i, int i1, String[] strings) {

    }

    @Override
    public void disposeResources() {
        if (disposing)
            return;
        disposing = true;

        if (titleImage != null) {
            titleImage.dispose();
        }
        titleImage = null;
        disposing = false;
    }

    @Override
    public void deallocate() {
        if (!PlayerProfile.isMusicPersistent) {
            MusicManager.stopAndClear();
        }
        disposeResources();
        // Turns list disposal back on when the splash is torn down.
        ListsToDisposeLists.disposeEnabled = true;
        noOp();
    }

    public final void startGame() {
        // Managers start before LevelInfo is read for navigation.
        Game.initManagers();

        // Any exception while choosing or pushing the next view is caught and ignored, so the
        // splash stays up.
        try {
            if (!Boolean.parseBoolean(Storage.getString("upgradeTutorialShown", "false"))) {
                int lastLevel = LevelInfo.getLastUnlockedLevel();
                // A negative last unlocked level is clamped to 0. For example, -1 opens level 0.
                if (lastLevel < 0) {
                    lastLevel = 0;
                }
                AssetsBundleManager.nextViewId = 500;
                LevelInfo.setCurrentLevel(lastLevel);

                Game.pushViewStack(500);
            } else {
                // When the flag is "true", pendingCount takes the last unlocked level and view 508
                // opens.
                LevelInfo.pendingCount = LevelInfo.getLastUnlockedLevel();
                Game.pushViewStack(508);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState poll) {
        applyRemoteConfig(poll);
    }

    public void applyRemoteConfig(RemoteConfigManager.RemoteConfigState remoteConfig) {
        // Every state change is passed to Game before configReady is set, so a config that arrives
        // after the game has started is still passed on.
        Game.instance.onRemoteConfigLoaded(remoteConfig);

        this.configReady = true;
    }
}
