/*
 * Creates the default GameView handler, a new SplashView, whatever value
 * GameController.patchDisabled holds.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import app.credits.SplashView;

public class DefaultHandlerFactory {
    public static GameView createDefaultHandler() {
         return !GameController.patchDisabled ? new SplashView() : new SplashView();
    }
}
