package app.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import app.collections.ObjectList;

/**
 * One entry of the scrolling credits: its own centred text line and the entries below it.
 * setY lays the tree out downwards from a top edge; top and bottom are the entry's extent
 * including its children.
 */
public abstract class CreditNode {

    public String text;
    public ObjectList children = new ObjectList();
    public float top;
    public float bottom;

    public CreditNode(String text) {
        this.text = text;
    }

    /**
     * The font of this entry's own line; null draws nothing and takes no height.
     */
    protected abstract BitmapFont getFont();

    /**
     * Extra pixels below this entry's own line.
     */
    protected abstract int getSpacing();

    public void addChild(CreditNode child) {
        children.add(child);
    }

    public float getOwnHeight() {
        BitmapFont font = getFont();
        return font == null ? 0 : font.getLineHeight() + getSpacing();
    }

    public void setY(float y) {
        top = y;
        float next = y + getOwnHeight();
        for (int i = 0; i < children.size(); i++) {
            CreditNode child = (CreditNode) children.get(i);
            child.setY(next);
            next = child.bottom;
        }
        bottom = next;
    }

    public void draw(PolygonSpriteBatch batch) {
        BitmapFont font = getFont();
        if (font != null && text != null && text.length() > 0 && bottom >= 0 && top <= GameManager.screenHeight) {
            font.drawString(text, batch, GameManager.screenWidth / 2f - font.getStringWidth(text) / 2f, top);
        }
        for (int i = 0; i < children.size(); i++) {
            ((CreditNode) children.get(i)).draw(batch);
        }
    }

    public void dispose() {
        for (int i = 0; i < children.size(); i++) {
            ((CreditNode) children.get(i)).dispose();
        }
        children.clear();
    }
}
