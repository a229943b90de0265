package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * Base of a popup or overlay placed over the current view (GameView.addEntity, the canvas's
 * overlays). GameManager drives the top one through paint, paintGUI, update, the pointer, key,
 * swipe and back calls below. The popups override these under several names, so each of
 * GameManager's calls goes on to the other names of the same step; every hook does nothing, and
 * answers "not handled", until a popup overrides it.
 */
public abstract class EntityMapInfo {

    /** Identifies the popup on the view's entity stack; popups match each other by it. */
    public int entityId;

    // ---- the calls GameManager makes ----

    /** World pass: render, paintOverlay and paintWithDelta are the same step. */
    public void paint(PolygonSpriteBatch batch, float delta) {
        render(batch, delta);
        paintOverlay(batch, delta);
        paintWithDelta(batch, delta);
    }

    /** GUI pass: renderUI and paint(batch) are the same step. */
    public void paintGUI(PolygonSpriteBatch batch) {
        renderUI(batch);
        paint(batch);
    }

    public void update() {
        updateLogic();
    }

    public void handleSwipe(int directionX, int directionY) {
        onSwipe(directionX, directionY);
    }

    public void pointerDragged(int pointer, int x, int y) {
        onPointerDragged(x, y);
    }

    /** True when the popup took the press. */
    public boolean onPointerPressed(int pointer, int x, int y) {
        return pointerPressed(pointer, x, y);
    }

    /** True when the popup took the release. */
    public boolean onPointerReleased(int pointer, int x, int y) {
        return pointerReleased(pointer, x, y);
    }

    public boolean onKeyPressed(int keyCode) {
        return keyPressed(keyCode);
    }

    public boolean onKeyReleased(int keyCode) {
        return keyReleased(keyCode);
    }

    public void onKeyRepeated(int keyCode, int value) {
        onKeyEvent(keyCode, value);
    }

    public void onBackKey() {
    }

    // ---- the same steps under the popups' other names ----

    public void render(PolygonSpriteBatch batch, float delta) {
    }

    public void paintOverlay(PolygonSpriteBatch batch, float delta) {
    }

    public void paintWithDelta(PolygonSpriteBatch batch, float delta) {
    }

    public void renderUI(PolygonSpriteBatch batch) {
    }

    public void paint(PolygonSpriteBatch batch) {
    }

    public void render3D(ModelBatch modelBatch) {
    }

    public void paint3D(ModelBatch modelBatch) {
    }

    public void paintModels(ModelBatch modelBatch) {
    }

    public void updateLogic() {
    }

    public void onSwipe(int directionX, int directionY) {
    }

    public boolean pointerPressed(int pointer, int x, int y) {
        onPointerDown(x, y);
        return false;
    }

    public boolean pointerReleased(int pointer, int x, int y) {
        onPointerUp(x, y);
        return false;
    }

    public void pointerMoved(int pointer, int x, int y) {
    }

    public void pointerCancelled(int pointer, int x, int y) {
    }

    public void onPointerDown(int x, int y) {
    }

    public void onPointerUp(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onTouchEnd(int x, int y) {
    }

    public void onHover(int x, int y) {
    }

    public void onMouseMoved(int x, int y) {
    }

    public void onGesture(int gesture, int x, int y) {
    }

    public void onGestureEnd(int gesture, int x, int y) {
    }

    public void onButtonInput(int buttonType, int x, int y) {
    }

    public void onEventTriggered(int x, int y, int duration) {
    }

    public void onEventReleased(int x, int y, int duration) {
    }

    public void onEventHeld(int x, int y, int duration) {
    }

    public boolean keyPressed(int keyCode) {
        return onKeyDown(keyCode);
    }

    public boolean keyReleased(int keyCode) {
        return onKeyUp(keyCode);
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public boolean onKeyUp(int keyCode) {
        return false;
    }

    public void onKeyEvent(int keyCode, int value) {
    }

    public void onKeyAction(int keyHash, String action) {
    }

    // ---- messages and life cycle ----

    public void onGameEvent(int eventId, String value) {
    }

    public void onGameCommand(int commandId, int value, String[] args) {
    }

    public void onCommand(int commandId, int value, String[] args) {
    }

    public void onMessage(int messageId, String value) {
    }

    public void onMultiMessage(int messageId, int value, String[] args) {
    }

    public void onViewData(int viewId, int data) {
    }

    public void onViewAction(int viewId, int action) {
    }

    public void onViewExtraAction(int viewId, int action) {
    }

    public void loadResources() {
    }

    public void unloadResources() {
    }

    public void onAfterLoad() {
    }

    public void onEnter() {
    }

    public void onShow() {
    }

    public void onExit() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onResize(int width, int height) {
    }

    public void finish() {
    }

    public void dispose() {
    }

    public void deallocate() {
    }
}
