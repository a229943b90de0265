package com.taltavik.newgameproject;

import collision.CollisionShape;

/**
 * A tutorial panel shown over the gameplay. ViewGameplay tests presses on its close box in game
 * coordinates; a press there dismisses the panel, which drops the close box, so later presses
 * pass by it.
 */
public class TutorialPanel {

    /** The close box of the panel; null once dismissed or released. */
    public CollisionShape closeButton;

    public void dismiss() {
        if (closeButton != null) {
            closeButton.deallocate();
        }
        closeButton = null;
    }

    public void _deallocateClass() {
        dismiss();
    }
}
