package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameController;

import app.collections.ObjectList;

/**
 * GameScene's floating texts: the MessageQueue that PolygonMap keeps (with no font set,
 * GameController's messageQueueFont is used), plus the effect entities added at run time (the bubbles of
 * CombatEntity), updated and painted with the texts until they ask to be removed.
 */
public class EffectManager extends MessageQueue {

    public final ObjectList effects = new ObjectList();

    public EffectManager() {
        setFont(GameController.messageQueueFont);
    }

    /** Sets the font of the texts added next; null goes back to the default font. */
    public void setFontOrDefault(BitmapFont font) {
        setFont(font != null ? font : GameController.messageQueueFont);
    }

    public void add(GameEntity effect) {
        this.effects.add(effect);
    }

    @Override
    public void update() {
        super.update();
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            GameEntity effect = (GameEntity) this.effects.get(i);
            effect.updateEntity();
            if (effect.shouldRemove()) {
                this.effects.removeAt(i);
                effect.destroy();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        for (int i = 0; i < this.effects.size(); i++) {
            ((GameEntity) this.effects.get(i)).paintEntity(batch, cameraPosition);
        }
        super.paint(batch, cameraPosition);
    }

    public void dispose() {
        for (int i = 0; i < this.effects.size(); i++) {
            ((GameEntity) this.effects.get(i)).destroy();
        }
        this.effects.clear();
        deallocate();
    }
}
