package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.credits.CreditNode;

/**
 * One entry of the scrolling credits tree under the names ViewCredits uses: the same node as
 * app.credits.CreditNode (own centred line, children laid out below by setY, top/bottom extent).
 */
public abstract class CreditComponent extends CreditNode {

    public CreditComponent(String text) {
        super(text);
    }

    public void add(CreditComponent child) {
        addChild(child);
    }

    public void paint(PolygonSpriteBatch batch) {
        draw(batch);
    }

    public void release() {
        dispose();
    }
}
