package com.taltavik.newgameproject.dynamicShop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FontSprite;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;

/**
 * One offer of the dynamic shop (ZenteZaScreen): the offer's icon and price are drawn at the
 * offer's bone of the shop skeleton, and a tap on the icon starts the offer's purchase.
 */
public class DynamicShopPallete {
    public ZenteZaScreen screen;
    public DynamicIAPClient client;
    public Bone bone;
    public boolean purchased;

    public DynamicShopPallete(ZenteZaScreen screen, DynamicIAPClient client, Bone bone) {
        this.screen = screen;
        this.client = client;
        this.bone = bone;
    }

    /** Keeps the icon on its bone, which moves while the shop scrolls. */
    public void update() {
        if (client.guiObject != null) {
            client.guiObject.setPosition(bone.getWorldX(), bone.getWorldY());
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        if (client.guiObject != null) {
            client.guiObject.paint(batch);
        }
        if (client.font != null) {
            String text = purchased ? "PURCHASED" : client.priceText;
            if (text != null) {
                client.font.drawText(batch, text, bone);
            }
        }
    }

    /** True when the tap was on this offer; an offer not yet bought then starts its purchase. */
    public boolean pointerReleased(int x, int y) {
        if (client.guiObject == null || !client.guiObject.contains(x, y)) {
            return false;
        }
        if (!purchased) {
            client.startPurchase(client.product.productId, this);
        }
        return true;
    }

    /** Called by the client once the store has made the purchase. */
    public void onPurchaseCompleted(String productId) {
        purchased = true;
    }

    /** A press shown on the icon does not outlast the pause. */
    public void pause() {
        if (client.guiObject != null) {
            client.guiObject.state = 0;
        }
    }

    /** The client and its icon belong to DynamicConfigClient and stay; only the links are dropped. */
    public void deallocate() {
        screen = null;
        client = null;
        bone = null;
    }

    /** True when the font lacks a glyph for one of the characters (getFontSprites leaves it null). */
    public static boolean hasMissingSprites(FontSprite[] sprites) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                return true;
            }
        }
        return false;
    }

    /** The scale that gives text the width of maxLength characters. */
    public static float getFitScale(BitmapFont font, String text, int maxLength) {
        return (float) maxLength / text.length();
    }

    public static float getFittingScale(BitmapFont font, String text, int maxLength) {
        return getFitScale(font, text, maxLength);
    }
}
