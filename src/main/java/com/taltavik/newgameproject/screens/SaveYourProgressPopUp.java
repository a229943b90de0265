package com.taltavik.newgameproject.screens;

import app.cloudsync.AuthCallback;
import app.cloudsync.CloudSyncManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.SpineSkeleton;
import debug.Logger;

/**
 * The "save your progress" popup (screen 439) the menu, level select and level clear views open
 * with their save button: it offers the cloud save sign-in (CloudSyncManager, either of its two
 * sign-in providers) and closes once the player is signed in, or on close/back. The popup is drawn from
 * the cloud sync skeleton; its boxes are matched by the provider or close in their names.
 *
 * Both view generations drive it, so one event comes under several names: the app views open it
 * with onUnload (the older views with show), update it each frame with activate/onActivate
 * (update), free it with onLoad/finish (deallocate), and take presses with onPointerDown
 * (pointerPressed). visible, isShowing and isActive are the same flag under the names the views
 * read.
 */
public class SaveYourProgressPopUp extends Screen implements AuthCallback {

    public boolean visible, isShowing, isActive;

    /** The screen that shows the popup. */
    public GUIObjectEventListener listener;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public String pressedBox;

    public SaveYourProgressPopUp(int id, GameView gameView, String name, GUIObjectEventListener listener) {
        super(id, gameView, name);
        this.listener = listener;
    }

    /** Loads the popup's skeleton data (shared, freed with GameAssets). */
    public static void loadAssets() {
        GameAssets.loadCloudSyncSkeleton();
    }

    public static void preload() {
        loadAssets();
    }

    public static void refreshStatus() {
        loadAssets();
    }

    private void setShowing(boolean showing) {
        visible = showing;
        isShowing = showing;
        isActive = showing;
        pressedBox = null;
    }

    @Override
    public void show() {
        if (skeleton == null) {
            loadAssets();
            skeleton = new SpineSkeleton(this, GameAssets.cloudSyncSkeleton);
            collision = new CollisionSpine(skeleton.skeleton);
        }
        setShowing(true);
    }

    /** The app views' save button opens the popup under this name. */
    @Override
    public void onUnload() {
        show();
    }

    public void hide() {
        setShowing(false);
    }

    @Override
    public void activate() {
        update();
    }

    @Override
    public void onActivate() {
        update();
    }

    @Override
    public void update() {
        if (!isShowing || skeleton == null) return;
        skeleton.skeleton.setX(GameManager.screenWidth / 2.0f);
        skeleton.skeleton.setY(GameManager.screenHeight / 2.0f);
        collision.update();
        skeleton.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        if (!isShowing || skeleton == null) return;
        SpineSkeleton.draw(batch, skeleton.skeleton);
    }

    /** The app views hand presses on under this name. */
    @Override
    public void onPointerDown(int pointer, int x, int y) {
        pointerPressed(pointer, x, y);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        if (!isShowing || collision == null) return;
        pressedBox = collision.getBoxNameAt(x, y);
    }

    /** A box acts when the release is on the box that was pressed. */
    @Override
    public void pointerReleased(int pointer, int x, int y) {
        if (!isShowing || collision == null) return;
        String box = collision.getBoxNameAt(x, y);
        String pressed = pressedBox;
        pressedBox = null;
        if (box == null || !box.equals(pressed)) return;
        String name = box.toLowerCase();
        if (name.contains("google")) {
            CloudSyncManager.signInWithGoogle(this);
        } else if (name.contains("facebook")) {
            CloudSyncManager.signInWithFacebook(this);
        } else if (name.contains("close") || name.contains("back") || name.contains("cancel")) {
            hide();
        }
    }

    /** Sign-in outcome: the popup closes once the player is signed in. */
    @Override
    public void onResult(boolean success, boolean dataReplaced) {
        if (success) hide();
    }

    private void updateSignInState() {
        if (CloudSyncManager.signedIn) hide();
    }

    @Override
    public void onBackPressed() {
        hide();
    }

    // Platform messages, dialog and activity results: they may end a sign-in.
    @Override
    public void onTextReceived(String text) {
        updateSignInState();
    }

    public void onPlatformMessage(String message) {
        onMessage(message);
    }

    public void onStringResponse(String response) {
        onMessage(response);
    }

    @Override
    public void onResult(int command, int arg, String[] args) {
        updateSignInState();
    }

    public void onPopUpResponse(int popUpId, int buttonIndex, String[] values) {
        onResult(popUpId, buttonIndex, values);
    }

    @Override
    public void onError(String error) {
        Logger.log("SaveYourProgressPopUp sign-in error: " + error);
        updateSignInState();
    }

    @Override
    public void deallocate() {
        setShowing(false);
        skeleton = null;
        collision = null;
    }

    /** The app views free the popup under these names. */
    @Override
    public void onLoad() {
        deallocate();
    }

    public void finish() {
        deallocate();
    }
}
