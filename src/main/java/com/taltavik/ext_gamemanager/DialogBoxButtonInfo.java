package com.taltavik.ext_gamemanager;

/**
 * One button of a dialog shown through ExtensionGDX.platformInterface: the text it shows.
 * Pressing it closes the dialog.
 */
public class DialogBoxButtonInfo {
    public String text;

    public DialogBoxButtonInfo(String text) {
        this.text = text;
    }
}
