/*
 * Provides a shared entity that other code, such as the side confetti in LevelClearScreen, uses as
 * a parent layer. Its update, paint and child-management hooks are empty, so it draws and tracks
 * nothing itself. getInstance creates it lazily, but the constructor also registers itself, so
 * building another one replaces the shared instance. It sits at Float.MAX_VALUE on both axes with
 * draw order 25.
 */
package app.effects;

import util.PropertyMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;

public class AboveGuiLayer extends GameEntity {
    public static GameEntity instance;
    public boolean isDeallocating = false;

    public AboveGuiLayer() {
        ID = 369;
        this.name = "AboveGUI";
        instance = this;
        this.position = new Vector22(Float.MAX_VALUE, Float.MAX_VALUE);
        this.drawOrder = 25.0f;
    }

    public static GameEntity getInstance() {
        if (instance == null) {
            instance = new AboveGuiLayer();
        }
        return instance;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: if the base teardown calls back into this method, the nested
        // call returns at once instead of recursing.
        if (isDeallocating)
            return;

        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void setParentInvalid() {
        // Makes the layer its own parent, so it never points at another entity.
        this.parent = this;
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 point) {
    }

    @Override
    public void breakFromParent() {
    }

    @Override
    public void updateChildren() {
    }

    @Override
    public void addChild(GameEntity child) {
    }

    @Override
    public void removeChild(GameEntity child) {
    }

    @Override
    public void removeAllChildren() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void saveOldParameters() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void animationEvent(int eventId, float time, String name) {
    }

    @Override
    public void animationStateComplete(int animId) {
    }

    @Override
    public void setParentName(PropertyMap map) {
        // Needs parent to be set; after setParentInvalid the parent is this object, so this line
        // renames the layer itself.
        this.parent.name = "InvalidParent";
        this.parentNameFromMap = "InvalidParent";
    }
}
