/*
 * Runs state changes on the libGDX render thread and keeps at most one of them queued.
 * postStateChange posts a runnable held in pendingTask unless that runnable is still queued. The
 * runnable calls handleState through runStateChange and then clears pendingTask. handleState first
 * consumes the code held in GameController.iapCacheSize, and uses the state argument only when the
 * canvas is not a GameplayView.
 */
package com.taltavik.gamemanager;

import app.booster.GamePlayHud;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.GameGDX;
import app.credits.GameplayView;
import screens.AdScreen;
import app.storage.RemoteLogger;

public class GameStateController {

    public static Runnable pendingTask;

    /**
     * to set the pending task
     */
    public static void setPendingTask(Runnable pendingTask) {
        GameStateController.pendingTask = pendingTask;
    }

    public static synchronized void postStateChange(final int state){
        RemoteLogger.log("changinggggggggg");
        // While the earlier runnable is still waiting, a new state is dropped rather than merged,
        // so posting 500 and then 505 before a frame runs yields only 500.
        if(isTaskQueued()){
            return;
        }
         pendingTask = new Runnable() {
            @Override
            public void run() {
                runStateChange(state);
                setPendingTask(null);
            }
        };
        Gdx.app.postRunnable(pendingTask);
    }

    /**
     * To check if then runnable task is in post queue
     */
    public static boolean isTaskQueued() {
        Array<Runnable> tasks = GameGDX.instance.platform.getPostedRunnables();
        // A null list from the platform counts as nothing queued.
        if(tasks == null){
            return false;
        }
        for (Runnable runnable: tasks) {
            if(runnable.equals(pendingTask)){
                return true;
            }
        }
        return false;
    }

    public static synchronized void runStateChange(int state) {
        // Exceptions are printed and swallowed, so the posted runnable still reaches
        // setPendingTask(null) and later changes are not blocked.
        try {
            handleState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleState(int state) {
        if(GameManager.currentCanvas instanceof GameplayView){
            // Codes without their own case, such as 50, run nothing, and iapCacheSize is reset to
            // 50 after any code.
            switch (GameController.iapCacheSize){
                case 51: ((AdScreen)GameplayView.confirmScreen).startTimer(); break;
                case 52: GameplayView. continueScreen().openLevelEndScreen(); break;
                case 53: GameplayView.continueScreen(). openLevelClearScreen(); break;
                case 571: GamePlayHud.onWaveStarted();break;
                case 50: break;
            }
            GameController.iapCacheSize = 50;
        }else {
            // Code 54 is consumed here and the state is ignored.
            if (GameController.iapCacheSize == 54){
                GameController.iapCacheSize = 50;
                return;
            }
            if (GameManager.currentCanvas == null) {
                // State 500 is dropped while GameGDX is still loading. When a canvas is present
                // the state is not used, and the canvas is only stopped.
                if (state == 500 && GameGDX.instance.loading) {
                    return;
                } else {
                    GameController.changeScreen(state);
                }
            } else {
                GameManager.currentCanvas.onStop();
            }
        }
    }
}
