package com.taltavik.newgameproject.screenanimation;

import screen.animation.ImageRotateAnimation;

/**
 * The closing/opening head-rotate overlay under the name ScreenReset uses: the same animation as
 * screen.animation.ImageRotateAnimation (AdScreen's copy), whose dispose and restart ScreenReset
 * calls releaseReferences and reset.
 */
public class ScreenAnimImageRotate extends ImageRotateAnimation {

    public void releaseReferences() {
        dispose();
    }

    public void reset() {
        restart();
    }
}
