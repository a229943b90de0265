package com.taltavik.gamemanager;

import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.SpineSkeletonWrapper;

/** An offer popup's button drawn by the offer's own skeleton: a LevelButton under the popup's name. */
public class SpineButton extends LevelButton {

    public static SpineButton create(int id, SpineSkeletonWrapper skeleton, float x, float y, String[] animations, GUIObjectEventListener listener) {
        return setUp(new SpineButton(), id, skeleton, x, y, animations, listener);
    }
}
