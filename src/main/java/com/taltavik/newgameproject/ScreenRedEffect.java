package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The red hurt flash over the screen (ViewGameplay's top and bottom effects): HealthBarEffect
 * under the names the gameplay view calls it by.
 */
public class ScreenRedEffect extends HealthBarEffect {

    public ScreenRedEffect(int effectType) {
        super(effectType);
    }

    public void paint(PolygonSpriteBatch batch) {
        paintHealthBar(batch);
    }

    public void update() {
        layoutSkeleton();
    }

    public void deallocate() {
        dispose();
    }
}
