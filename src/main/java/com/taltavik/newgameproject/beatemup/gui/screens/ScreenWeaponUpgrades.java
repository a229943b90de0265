/*
 * Screen subclass in which every override has an empty body, so it renders nothing and reacts to
 * no touch, key or lifecycle event. The constructor only forwards the id, game view and view name
 * to Screen, which is all the state this class has.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

public class ScreenWeaponUpgrades extends Screen {
    /**
     * Passes all three arguments to Screen unchanged, and the class adds no fields of its own.
     */
    public ScreenWeaponUpgrades(int ID, GameView gameView, String viewName) {
        super(ID, gameView, viewName);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void keyReleased(int ID) {

    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onDialogAction(int actionId, int buttonPressType, String[] labels) {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch gSB) {

    }

    @Override
    public void paint(PolygonSpriteBatch gSB) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void update() {

    }

    @Override
    public void keyPressed(int ID) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void deallocate() {

    }
}
