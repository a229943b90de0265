/*
 * Shows a looping Spine animation at the screen centre while a supplied Runnable is loaded through
 * a separate thread, then hands control back to the owning view. onActivate is called repeatedly
 * and moves through three phases. The first call starts the loading thread. A call on a thread
 * other than GameGDX.lastThreadId runs the task once. A later call fires the owner's hand-over
 * callbacks once. renderFront advances and draws the animation on each frame, and onUnload
 * disposes it, so no frame may be rendered after unloading.
 */
package app.loading;

import app.entity.SpineAnimationData;
import debug.Logger;
import util.GameUtils;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeletonWrapper;

public class LoadingScreen extends GameScreen {
    /**
     * Guards the hand-over so the owner's callbacks fire at most once; only the hand-over block at
     * the end of onActivate sets it.
     */
    public boolean finished = false;

    /**
     * Run at most once, from onActivate, and only on a thread whose id differs from
     * GameGDX.lastThreadId.
     */
    public Runnable loadTask;
    /**
     * Set only after GameUtils.startLoadingThread returns, so a start that throws leaves it false
     * and the catch block handles that call instead.
     */
    public boolean startedLoading;
    /**
     * Set only after loadTask.run returns, so a task that throws leaves it false.
     */
    public boolean taskRan;

    public SpineSkeletonWrapper loadingAnimation;

    public LoadingScreen(Runnable task, GameView owner) {
        super(438, owner);
        loadTask = task;
        this.name = "ScreenViewLoadingHelper";

        loadingAnimation = new SpineSkeletonWrapper(this, new SpineAnimationData("Images\\GUI\\LoadingScreen", 0.95f));
        loadingAnimation.loopAnimation("idle", true);
        // Centred on the screen once at construction; nothing else in this class moves the
        // skeleton.
        loadingAnimation.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        // Two updates before the first frame let the idle loop and the centred position take
        // effect before the first draw.
        loadingAnimation.update();
        loadingAnimation.update();
    }

    /**
     * Every field is per instance (onUnload disposes the skeleton), so no static state is left to
     * release.
     */
    public static void releaseStatics() {
    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onCommand(int commandId, int animId, String[] params) {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {
        // The null check lets onUnload run more than once, because the field is cleared right
        // after disposal.
        if (loadingAnimation != null) {
            loadingAnimation.dispose();
        }
        loadingAnimation = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onKeyDown(int key) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void renderBack(PolygonSpriteBatch batch) {

    }

    @Override
    public void renderFront(PolygonSpriteBatch batch) {
        // The animation advances only while this screen is rendered, one update per renderFront
        // call.
        loadingAnimation.update();
        SpineSkeletonWrapper.renderWithDefaults(batch, loadingAnimation.skeleton);
    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

    }

    /**
     * The first call only starts the loading thread. A later call from any thread other than
     * GameGDX.lastThreadId runs loadTask once and reports completion. Other calls fall through to
     * the hand-over block.
     */
    @Override
    public void onActivate() {
        try {
            if (!startedLoading) {
                Logger.warn("loading screen startLoadingThread");
                GameUtils.startLoadingThread();
                startedLoading = true;
                return;
            } else if (Thread.currentThread().getId() != GameGDX.lastThreadId) {
                if (!taskRan) {
                    loadTask.run();
                    taskRan = true;

                    // On the success path, completion is reported right after the task, and this
                    // call skips the hand-over.
                    GameUtils.onLoadingComplete();
                    return;
                }
            }
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            // When a loading thread exists, completion is reported only if the failing call ran on
            // that thread. When none exists, it is always reported, so a failure does not leave
            // loading unfinished.
            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    GameUtils.onLoadingComplete();
                }
            } else {
                GameUtils.onLoadingComplete();
            }
            // Returning here skips the hand-over for any call that threw.
            return;
        }
        // The hand-over calls run only on the first activation that neither starts the thread nor runs
        // the task.
        if (!finished) {
            // The owner gets onPurchaseComplete with a null argument first, then onAfterLoad, both
            // in the same call.
            owner.onPurchaseComplete(null);
            owner.onAfterLoad();
        }
        finished = true;
    }
}
