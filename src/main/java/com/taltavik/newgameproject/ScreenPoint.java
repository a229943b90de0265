package com.taltavik.newgameproject;

/**
 * A screen position read from text such as "180,1152+offset": OffsetPosition under the name the
 * menu and level views use, with getX/getY for getPosX/getPosY.
 */
public class ScreenPoint extends OffsetPosition {

    public ScreenPoint(String data) {
        super(data);
    }

    public float getX() {
        return getPosX();
    }

    public float getY() {
        return getPosY();
    }
}
