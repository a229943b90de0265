/*
 * Builds a Spine-driven button by passing every argument unchanged to LevelButton.createButton.
 */
package com.taltavik.gamemanager;

import app.entity.SpineAnimationData;
import com.taltavik.platform.GUIObjectEventListener;

/** Builds the screens' Spine buttons (LevelButton). */
public class ButtonFactory {

    /**
     * Adds no setup of its own, so any change to button building belongs in LevelButton.
     */
    public static Button createButton(int id, SpineAnimationData data, float x, float y, String[] animations, GUIObjectEventListener listener) {
        return LevelButton.createButton(id, data, x, y, animations, listener);
    }
}
