package com.taltavik.newgameproject.beatemup;

/**
 * Receives a help action by its name and notice of a dismissed help menu.
 */
public interface HelpActionListener {

    void onHelpAction(String actionName);

    void onHelpDismissed(String menuName);
}
