package com.taltavik.platform;

import app.collections.ObjectList;
import app.network.ConnectivityCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

/**
 * What the game asks of the platform it runs on (app.platform.AndroidPlatformBridge on Android).
 * GameGDX holds it as its platform field. The default members are the other names under which
 * callers ask for the same thing.
 */
public interface PlatformHost {
    void restart();

    byte[] decodeBase64(String bytes);

    void clearPreferences();

    void initialize();

    void openStorePage();

    /**
     * Device memory in GB.
     */
    float getTotalMemory();

    void hideProgressBar();

    String getAppName();

    String getDeviceModel();

    void sendInputToProcess(Object o, String s);

    boolean findPngFiles(String st, ObjectList pngFiles, boolean parse);

    String getVersionCode();

    Object runExternalProcess(String s);

    void setView(Object view);

    void checkConnectivity(ConnectivityCallback runnable);

    Array getRunnables();

    void showInputDialog(int eventId, String msg);

    void requestRedraw();

    void setActive(boolean b);

    void hideToast();

    boolean isNetworkConnected();

    void showProgressBar(int x, int y);

    int getSoundDuration(String f);

    default float getRamSize() {
        return getTotalMemory();
    }

    default float getRamGB() {
        return getTotalMemory();
    }

    default void rateApp() {
        openStorePage();
    }

    default void requestTextInput(int eventId, String msg) {
        showInputDialog(eventId, msg);
    }

    default boolean listFiles(String path, ObjectList files, boolean recursive) {
        return findPngFiles(path, files, recursive);
    }

    default Array<Runnable> getPostedRunnables() {
        return getRunnables();
    }

    default boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    default void setMenuActive(boolean active) {
        setActive(active);
    }

    /**
     * Called once per rendered frame.
     */
    default void poll() {
        requestRedraw();
    }

    /**
     * GameGDX's start-up step 1: the platform's own start-up (AndroidPlatformBridge.initialize,
     * which starts the launcher's setup thread that moves GameGDX.initStep on to 3).
     */
    default void hideSplash() {
        initialize();
    }

    default void setLoaded(boolean loaded) {
        if (loaded) {
            hideProgressBar();
        }
    }

    default void onBack() {
        if (GameGDX.instance != null && GameGDX.instance.gameSession != null) {
            GameGDX.instance.gameSession.onBackKey();
        }
    }

    default void exitGame() {
        Gdx.app.exit();
    }

    /**
     * The platform action of GameCallbacks.performPlatformAction: opens the game's store page.
     */
    default void performAction() {
        openStorePage();
    }

    /**
     * True where shop prices come from the store and so arrive some time after the shop opens.
     */
    default boolean delaysShopLoading() {
        return true;
    }

    /**
     * Reads a file written by the game (local storage) or, failing that, one shipped with it.
     */
    default byte[] readBytes(String path) {
        FileHandle file = Gdx.files.local(path);
        if (!file.exists()) {
            file = Gdx.files.internal(path);
        }
        return file.readBytes();
    }

    default String getPlatformInfo() {
        return getDeviceModel() + " " + getVersionCode();
    }

    default void sendToPlatform(int messageID, String message) {
        sendInputToProcess(messageID, message);
    }
}
