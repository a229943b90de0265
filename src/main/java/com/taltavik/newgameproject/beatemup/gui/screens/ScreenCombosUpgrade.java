/*
 * Defines a screen that only passes its id, owning view and name to Screen. Every lifecycle,
 * paint, key, pointer, platform and asset callback is overridden with an empty body, so it draws
 * nothing and ignores all input.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * Combo upgrade screen; all of its callbacks are empty.
 */
public class ScreenCombosUpgrade extends Screen {
    /**
     * Does nothing beyond calling the Screen constructor.
     */
    public ScreenCombosUpgrade(int id, GameView view, String name) {
        super(id, view, name);
    }

    /**
     * Nothing is allocated here, so there is nothing to release.
     */
    @Override public void deallocate() { }
    @Override public void onEnter() { }
    @Override public void onExit() { }
    @Override public void update() { }
    @Override public void pause() { }
    @Override public void paint(PolygonSpriteBatch polygonSpriteBatch) { }
    @Override public void keyPressed(int keyCode) { }
    @Override public void keyReleased(int keyCode) { }
    @Override public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) { }
    @Override public void resume() { }
    @Override public void onPlatformEvent(int eventID, int type, String[] eventData) { }
    @Override public void onAssetLoaded(String loadTexture) { }
    @Override public void pointerPressed(int pID, int x, int y) { }
    @Override public void pointerDragged(int pID, int x, int y) { }
    @Override public void pointerReleased(int pID, int x, int y) { }
}
