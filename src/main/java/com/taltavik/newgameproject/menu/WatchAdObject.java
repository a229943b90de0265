/*
 * Loads three bitmaps and shows one of them, the double-cash image, on a bitmap button with id 500
 * at 0.675 of the screen width. At construction it records whether AdManager reports none of the
 * placements video1, video2 and video3 as available. The listener, the 0.5 timer and the playing
 * and claimed flags are only set up here, and the skeleton animation callbacks do nothing.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;

public class WatchAdObject implements AnimationEventListener {
    public GUIObject adButton;
    public Bitmap waitAdBitmap;
    public Bitmap doubleCashBitmap;
    public Bitmap playAdBitmap;
    public AdEventListener listener;
    public boolean adPlaying;
    public boolean noAdAvailable;
    public Timer timer;
    public boolean rewardClaimed = false;
    public float buttonScale = 0.8f;

    public WatchAdObject(AdEventListener listener, float y) {
        doubleCashBitmap = new Bitmap("Images/GUI/watchAd/doubleCash.png");
        playAdBitmap = new Bitmap("Images/GUI/watchAd/playAd.png");
        waitAdBitmap = new Bitmap("Images/GUI/watchAd/WaitAd.png");

        // The button x is 0.675 of GameManager.screenWidth and y comes from the caller. It is then
        // drawn at buttonScale.
        adButton = GUIObject.createBitmapButton(500, (GameManager.screenWidth * 0.675f), y, doubleCashBitmap);
        adButton.scale = buttonScale;
        // noAdAvailable becomes true only when all three placements report unavailable, and it is
        // not checked again after construction.
        if (!AdManager.isAdAvailable("video1") && !AdManager.isAdAvailable("video2") && !AdManager.isAdAvailable("video3")) {
            noAdAvailable = true;
        }
        this.listener = listener;
        adPlaying = false;
        timer = new Timer(0.5f);
    }

    /**
     * Each bitmap is disposed and then nulled, so a second call would dereference null; call it at
     * most once.
     */
    public void deallocate() {
        waitAdBitmap.dispose();
        waitAdBitmap = null;
        doubleCashBitmap.dispose();
        doubleCashBitmap = null;
        playAdBitmap.dispose();
        playAdBitmap = null;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float eventTime, String soundFx) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int nextTrackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }
}
