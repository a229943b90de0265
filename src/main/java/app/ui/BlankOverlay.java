/*
 * Provides an entity that does nothing: every input, render, lifecycle and event hook is an empty
 * override, and the key and pointer hooks return false. getInstance creates one shared instance
 * with entity id 4 on first use and keeps it in the static field. isInStack and pushIfAbsent add
 * that entity to the current canvas's entity list only when no entry with the same entityId is
 * already there, so matching is by id rather than by object identity.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.EntityMapInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;

import app.collections.ObjectList;

public class BlankOverlay extends EntityMapInfo
{
    /** Singleton */
    public static BlankOverlay instance;

    /**
     * The id given here is what isInStack compares against, so any other entity carrying the same
     * id counts as this one being present.
     */
    public BlankOverlay(int entityId) {
        this.entityId = entityId;
    }
    /**
     * Singleton getter
     */
    public static BlankOverlay getInstance()
    {
        // The first call fixes the id at 4; because instance is public, code that assigns it
        // directly bypasses this check.
        if(instance == null) {
            instance = new BlankOverlay(4);
        }
        return instance;
    }
    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onPointerDragged(int x, int y) {

    }

    @Override
    public void loadResources() {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float delta) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void onEventTriggered(int i, int i1, int i2) {

    }

    @Override
    public void onEventReleased(int i, int i1, int i2) {

    }

    @Override
    public void onEventHeld(int i, int i1, int i2) {

    }

    @Override
    public void onAfterLoad() {

    }

    @Override
    public void finish() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onGameEvent(int i, String s) {

    }

    @Override
    public void onGameCommand(int i, int i1, String[] strings) {

    }

    @Override
    public boolean onKeyUp(int i) {
        return false;
    }

    @Override
    public boolean onKeyDown(int i) {
        return false;
    }

    @Override
    public void onTouchEnd(int i, int i1) {

    }

    @Override
    public boolean onPointerPressed(int i, int i1, int i2) {
        return false;
    }

    @Override
    public boolean onPointerReleased(int i, int i1, int i2) {
        return false;
    }

    public boolean isInStack() {
        GameView c = GameManager.currentCanvas;
        // With no current canvas this reports true, which makes pushIfAbsent return before it
        // would touch the null canvas.
        if(c == null) return true;

        ObjectList all = c.getEntityList();
        for (int i = 0; i < all.count(); i++)
        {
            // The cast assumes every list entry is an EntityMapInfo; any other type throws
            // ClassCastException.
            final EntityMapInfo item = (EntityMapInfo) all.get(i);
            if (item.entityId == entityId) return true;
        }
        return false;
    }

    /**
     * The null-canvas case is handled inside isInStack, which is why addEntity needs no null check
     * here.
     */
    public void pushIfAbsent() {
        if (isInStack()) return;
        GameManager.currentCanvas.addEntity(this);
    }
}
