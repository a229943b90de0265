package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A popup shown over the current view (the beat-'em-up's name for EntityMapInfo). GameManager's
 * calls on the overlay go on to the names these popups override: the GUI pass to render, the world
 * pass to renderOverlay, the 3D pass to renderModels, presses and releases to onTapPressed and
 * onTapReleased, moves and drags to pointerMoved/pointerHovered/pointerDragged, and the view's
 * dialog, text, pause and resume messages to onDialogResult, onTextInput, pause and resume.
 */
public abstract class GuiSubGameView extends EntityMapInfo {

    /** Called once when the popup is entered. */
    public void start() {
    }

    public void renderOverlay(PolygonSpriteBatch batch, float delta) {
    }

    public void render(PolygonSpriteBatch batch) {
    }

    public void renderModels(ModelBatch modelBatch) {
    }

    /** True when the popup took the press. */
    public boolean onTapPressed(int pointer, int x, int y) {
        return false;
    }

    /** True when the popup took the release. */
    public boolean onTapReleased(int pointer, int x, int y) {
        return false;
    }

    public void touchDown(int pointer, int x, int y) {
    }

    public void touchUp(int pointer, int x, int y) {
    }

    public void touchDragged(int pointer, int x, int y) {
    }

    public void pointerMoved(int x, int y) {
    }

    public void pointerHovered(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void scrolled(int pointer, int amount) {
    }

    public void onDialogResult(int dialogId, int button, String[] values) {
    }

    public void onTextInput(int id, String text) {
    }

    public void pause() {
    }

    public void resume() {
    }

    // ---- EntityMapInfo's steps handed on to the names above ----

    @Override
    public void onEnter() {
        start();
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch, float delta) {
        renderOverlay(batch, delta);
    }

    @Override
    public void renderUI(PolygonSpriteBatch batch) {
        render(batch);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
        renderModels(modelBatch);
    }

    @Override
    public boolean pointerPressed(int pointer, int x, int y) {
        touchDown(pointer, x, y);
        return onTapPressed(pointer, x, y);
    }

    @Override
    public boolean pointerReleased(int pointer, int x, int y) {
        touchUp(pointer, x, y);
        return onTapReleased(pointer, x, y);
    }

    @Override
    public void pointerMoved(int pointer, int x, int y) {
        pointerMoved(x, y);
    }

    @Override
    public void onHover(int x, int y) {
        pointerHovered(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        pointerDragged(x, y);
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        touchDragged(pointer, x, y);
        super.pointerDragged(pointer, x, y);
    }

    @Override
    public void onGameCommand(int commandId, int value, String[] args) {
        onDialogResult(commandId, value, args);
    }

    @Override
    public void onGameEvent(int eventId, String value) {
        onTextInput(eventId, value);
    }

    @Override
    public void onPause() {
        pause();
    }

    @Override
    public void onResume() {
        resume();
    }
}
