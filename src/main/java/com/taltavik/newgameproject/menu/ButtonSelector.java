package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.gui.Selectable;
import app.gui.SelectionManager;

/**
 * Key (D-pad) selection of the buttons of a view, under the names the newgameproject views and
 * screens use: the same selector as app.gui.SelectionManager (CreditsScreen uses that where
 * ViewCredits uses this).
 */
public class ButtonSelector extends SelectionManager {

    public void onKeyPressed(int keyCode) {
        onKeyDown(keyCode);
    }

    public void onKeyReleased(int keyCode) {
        onKeyUp(keyCode);
    }

    public Selectable getSelectedButton() {
        return getSelected();
    }

    /** Moves the selection to the given button and keeps it there past the next touch end. */
    public void selectButton(Selectable button) {
        forceSelect(button);
    }

    public void paint(PolygonSpriteBatch batch) {
        render(batch);
    }

    public void deallocate() {
        dispose();
    }
}
