/*
 * Shows a respawn transition over the gameplay map: a rotating-image animation plays while
 * gameplay keeps updating. When the animation reaches state 1, the screen either shows an
 * interstitial ad or starts a 0.5-second timer. When the timer runs out it moves the animation to
 * state 2. At state 3 the player is respawned and the overlay is removed.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageRotate;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;

public class ScreenReset extends Screen {

    public ScreenAnimImageRotate rotateAnim;
    public Timer delayTimer;
    public ViewGameplay gameplay;

    public ScreenReset(int i, GameView gameView) {
        super(i, gameView);
        // Half-second delay; it is started from update, and when it runs out the animation moves
        // to state 2.
        this.delayTimer = new Timer(0.5f);
        // The view must be a ViewGameplay, otherwise the cast throws ClassCastException.
        this.gameplay = (ViewGameplay) gameView;
        this.rotateAnim = new ScreenAnimImageRotate();
        onFocusLost();
    }

    @Override
    public void onTouchDown(int i, int i2, int i3) {
    }

    @Override
    public void onButtonClicked(int i, int i2, int i3) {
    }

    @Override
    public void onTouchUp(int i, int i2, int i3) {
    }

    @Override
    public void update() {
        // Stopping the timer after it runs out means the move to state 2 happens only once.
        if (this.delayTimer.hasElapsed()) {
            this.rotateAnim.setState(2);
            this.delayTimer.stop();
        }
        this.rotateAnim.update();
        int c = this.rotateAnim.getState();
        if (c != 1) {
            // State 3 uses up one respawn, resumes gameplay, removes the overlay and advances the
            // map by four frames.
            if (c == 3) {
                ViewGameplay.playerQuery.getStats().respawnCount--;
                ScreenSaveME.resumeGameplay();
                ViewGameplay.queueScreenSwitch(null);
                for (int i = 0; i < 4; i++) {
                    PolygonMap.getInstance().updateFrame();
                }
            }
        } else if (LevelInfo.getLastUnlockedLevel() < Game.interstitialLevelCap - 1 || !Game.showDieAds) {
            startTimerIfIdle();
        } else if (!Game.adsRemoved && AdManager.isAdAvailable("start")) {
            Game.defaultRewardAmount = 51;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
        } else if (!Game.adsRemoved && AdManager.isAdAvailable("middle")) {
            Game.defaultRewardAmount = 51;
            AdManager.showAd("middle");
            AdManager.cacheAd("start");
        } else {
            startTimerIfIdle();
        }
        // Gameplay is updated on every frame, whatever the animation state.
        this.gameplay.updateGameplay();
    }

    @Override
    public void onEvent(String str) {
    }

    @Override
    public void onMessage(int i, int i2, String[] strArr) {
    }

    public void startTimerIfIdle() {
        // Starting the timer only when it is idle stops repeated state-1 frames from restarting
        // the delay.
        if (!this.delayTimer.isActive()) {
            this.delayTimer.start();
        }
    }

    public boolean disposed = false;
    @Override
    public void dispose() {
        // The flag blocks a nested call during teardown and is cleared at the end, so a later
        // dispose runs the full teardown again.
        if(disposed)
            return;

        disposed = true;

        ScreenAnimImageRotate screenAnimImageRotate = this.rotateAnim;
        if (screenAnimImageRotate != null)
            screenAnimImageRotate.releaseReferences();
       this.rotateAnim = null;

        ViewGameplay viewGameplay = this.gameplay;
        if (viewGameplay != null)
            viewGameplay.releaseResources();
        this.gameplay = null;

        super.dispose();
        disposed = false;
    }

    @Override
    public void deallocate() {
        Deallocator.release(this, null, false);
    }

    @Override
    public void onCustomEvent(int i, float f, String str) {
    }

    @Override
    public void onAnimationEvent(int i) {
    }

    @Override
    public void onEnter() {
        // Entering the screen puts the animation back in state 0, stops any running timer and
        // resets the animation.
        onFocusLost();
        this.delayTimer.stop();
        this.rotateAnim.reset();
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onFocusLost() {
        // Sets state 0 and applies it at once with an update.
        this.rotateAnim.setState(0);
        this.rotateAnim.update();
    }

    @Override
    public void onKeyDown(int i) {
    }

    @Override
    public void onKeyUp(int i) {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The buffer is cleared before the gameplay map is drawn, and the rotating image is drawn
        // on top of it in drawContent.
        Bitmap.clearBuffer(polygonSpriteBatch);
        this.gameplay.drawMap(polygonSpriteBatch);
    }

    @Override
    public void drawContent(PolygonSpriteBatch polygonSpriteBatch) {
        this.rotateAnim.draw(polygonSpriteBatch);
    }
}
