package com.taltavik.newgameproject.beatemup;

/**
 * Receives a help action by its name: first when it is requested (the view sets up the button
 * prompts), then when the help delay has run out and the action is played. The help and upgrade
 * views implement these steps under their own names.
 */
public interface HelpActionListener {

    default void onHelpRequested(String actionName) {
        setupHelpAction(actionName);
        showActionSequence(actionName);
    }

    default void onHelpStarted(String actionName) {
        playHelpAction(actionName);
        performAction(actionName);
    }

    default void setupHelpAction(String actionName) {
    }

    default void showActionSequence(String actionName) {
    }

    default void playHelpAction(String actionName) {
    }

    default void performAction(String actionName) {
    }
}
