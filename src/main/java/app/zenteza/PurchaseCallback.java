package app.zenteza;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.BitmapInfo;

import app.iap.IapPopup;

/**
 * One offer of the dynamic shop (ZenteZaScreen): the offer's button and price sit on the offer's
 * bone of the shop skeleton, a tap on the button starts the offer's purchase, and the offer tells
 * it back once the store has made the purchase (onPurchased).
 */
public class PurchaseCallback {
    public ZenteZaScreen screen;
    public IapPopup offer;
    public Bone bone;
    public boolean purchased;

    public PurchaseCallback(ZenteZaScreen screen, IapPopup offer, Bone bone) {
        this.screen = screen;
        this.offer = offer;
        this.bone = bone;
    }

    /** Puts the offer's button on its bone. */
    public void layout() {
        if (offer.button != null) {
            offer.button.setPosition((int) bone.getWorldX(), (int) bone.getWorldY());
        }
    }

    /** The bone moves while the shop scrolls. */
    public void update() {
        layout();
    }

    public void render(PolygonSpriteBatch batch) {
        if (offer.button != null) {
            offer.button.paint(batch);
        }
        if (offer.font != null) {
            String text = purchased ? "PURCHASED" : offer.priceLabel;
            if (text != null) {
                offer.font.drawString(batch, text, bone);
            }
        }
    }

    /** True when the tap was on this offer; an offer not yet bought then starts its purchase. */
    public boolean handleTouch(int x, int y) {
        if (offer.button == null || !offer.button.contains(x, y)) {
            return false;
        }
        if (!purchased) {
            offer.purchase(offer.product.productId, this);
        }
        return true;
    }

    public void onPurchased(String productId) {
        purchased = true;
    }

    /** The offer belongs to DynamicPurchaseManager and stays; only the links are dropped. */
    public void dispose() {
        screen = null;
        offer = null;
        bone = null;
    }

    /** True when the font lacks a glyph for one of the characters (getGlyphs leaves it null). */
    public static boolean hasMissingGlyphs(BitmapInfo[] glyphs) {
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean allLoaded(BitmapInfo[] glyphs) {
        return !hasMissingGlyphs(glyphs);
    }

    /** The scale that gives text the width of maxLength characters. */
    public static float fitScale(BitmapFont font, String text, int maxLength) {
        return (float) maxLength / text.length();
    }
}
