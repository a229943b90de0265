/*
 * Screen subclass in which every override has an empty body, so it draws nothing and ignores
 * input, pause, resume, show and hide events. Its only behaviour is the constructor, which passes
 * the id, view and view name to Screen.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

public class ScreenSpecialAttackUpgrade extends Screen {

    /**
     * All three arguments go straight to the Screen constructor, and no state of its own is set
     * up.
     */
    public ScreenSpecialAttackUpgrade(int ID, GameView gameView, String viewName) {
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
    public void paintBackground(PolygonSpriteBatch polySB) {

    }

    @Override
    public void paint(PolygonSpriteBatch polySB) {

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
    public void deallocate() {

    }

    @Override
    public void onHide() {

    }
}
