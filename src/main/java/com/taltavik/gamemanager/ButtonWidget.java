package com.taltavik.gamemanager;

import app.entity.SpineAnimationData;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.SpineSkeletonWrapper;

/** The menu's Spine button (survival, save progress): a LevelButton under the menu's name. */
public class ButtonWidget extends LevelButton {

    /**
     * The button reports its click itself (onGUIObjectClicked), so the menu hears none of its
     * skeleton's completions: the press animation, survival_click, shares its name with the menu
     * skeleton's, whose completion starts survival too.
     */
    public static ButtonWidget createSurvivalButton(int id, SpineSkeletonWrapper skeleton, float x, float y, String[] animations, GUIObjectEventListener listener) {
        skeleton.setListener(null);
        return setUp(new ButtonWidget(), id, skeleton, x, y, animations, listener);
    }

    public static ButtonWidget createSaveButton(int id, SpineAnimationData data, float x, float y, String[] animations, GUIObjectEventListener listener) {
        return setUp(new ButtonWidget(), id, skeletonOf(data, listener), x, y, animations, listener);
    }
}
