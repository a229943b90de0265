/*
 * Waits on its own thread, checking once a second, until the splash view is no longer current. It
 * then sleeps delayMillis and posts a dialog with the title and message to the application thread.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Utility;

class DialogAfterSplashTask implements Runnable {
    public int delayMillis;
    public String title;
    public String message;

    @Override
    public void run() {
        int tries = 3000;
        // wait while the splash screen is showing
        while (true) {
            GameView view = GameManager.currentView;
            if (view == null || !view.viewName.equalsIgnoreCase("SplashView") || tries <= 0) {
                break;
            }
            --tries;
            Utility.sleep(1000);
        }
        // Zero tries means the splash view was still showing after 3000 checks, so no dialog is
        // shown.
        if (tries <= 0) return;
        Utility.sleep(delayMillis);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                PlatformService.showDialog(10022, title, message, new String[]{"OK"});
            }
        });
    }

}
