/*
 * Shows a looping loading animation while a Runnable runs on a loading thread. Each update call
 * moves through three steps. The first call asks the platform to start the loading thread. A later
 * call on a thread other than the render thread runs the task once and exits that thread. Any
 * later call that reaches the end clears the active screen and reports that loading finished, only
 * the first time. An exception during these steps prints its trace, exits the loading thread when
 * the current thread is the main thread or when no main thread is recorded, and returns before the
 * finishing step.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenViewLoadingHelper extends Screen {
    public SpineSkeleton skeleton;
    public Runnable loadTask;
    public boolean loadingStarted;
    public boolean loadingFinished;
    public boolean initialised = false;

    public ScreenViewLoadingHelper(Runnable loadTask, GameView gameView) {
        // The screen id is fixed at 438, and the name is set after the super call rather than
        // passed to it.
        super(438, gameView);
        this.loadTask = loadTask;
        name = "ScreenViewLoadingHelper";
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\LoadingScreen", 0.95f));
        skeleton.setAnimationByName("idle", true);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        skeleton.updateFrame();
        skeleton.updateFrame();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void keyReleased(int ID) {
    }

    @Override
    public void onMessageReceived(String message) {
    }

    @Override
    public void onDialogAction(int actionId, int buttonPressType, String[] labels) {
    }

    @Override
    public void paintBackground(PolygonSpriteBatch st) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void paint(PolygonSpriteBatch st) {
        // The skeleton advances on every paint call, so the animation depends only on painting,
        // not on update.
        skeleton.updateFrame();
        SpineSkeleton.paint(st, skeleton.skeleton);

    }

    @Override
    public void update() {
        try {
            // The first call only starts the loading thread and returns; the task is not run in
            // the same call.
            if (!loadingStarted) {
                Debug.log("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                loadingStarted = true;
                return;
            }
            // The task runs only on a thread whose id differs from the render thread's, and
            // loadingFinished makes it run at most once.
            if (Thread.currentThread().getId() != GameGDX.renderThreadId && !loadingFinished) {
                loadTask.run();
                loadingFinished = true;
                PlatformService.exitLoadingThread();
                return;
            }

        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            Thread mainThread = GameGDX.instance.mainThread;
            if (mainThread != null) {
                if (mainThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.exitLoadingThread();
                }
            } else {
                PlatformService.exitLoadingThread();
            }
            return;
        }

        // The initialised flag makes the view hand-off happen only on the first call that reaches
        // this point.
        if (!initialised) {
            gameView.setActiveScreen(null);
            gameView.onLoadingFinished();
        }
        initialised=true;
    }

    @Override
    public void keyPressed(int ID) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void deallocate() {
        // The null check plus clearing the field lets deallocate be called more than once without
        // disposing the skeleton twice.
        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

}
