package com.taltavik.gamemanager;

import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.SpineSkeletonWrapper;

/** A coin pack of the shop screen: a LevelButton under the shop's name. */
public class CoinPackButton extends LevelButton {

    public static CoinPackButton create(int id, SpineSkeletonWrapper skeleton, float x, float y, String[] animations, GUIObjectEventListener listener) {
        return setUp(new CoinPackButton(), id, skeleton, x, y, animations, listener);
    }
}
