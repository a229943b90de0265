/*
 * Holds an axis-aligned box (left, top, width, height) in screen space that can be grown to take
 * in points and trimmed to a viewport rectangle. Its bottom and right edges are derived as
 * top+height and left+width. Boxes given a colour can outline themselves, and that colour comes
 * from a static per-id cache, so the same id keeps the same random colour for the whole run.
 */
package app.grid;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.collections.ObjectMap;

import util.AppStateChecker;
import com.taltavik.gamemanager.Color2;
import app.engine.Draw;
import com.taltavik.gamemanager.Rect;

public class GridCell {

    /**
     * Maps an integer id to its Color2. It is shared by all cells and never cleared.
     */
    public static ObjectMap colorCache = new ObjectMap();

    public Color2 color;
    public float top = 0, left = 0, width = 0, height = 0;

    public static Color2 getColorForId(int id) {
        // A colour is generated only on the first request for an id, and later calls return the
        // cached object.
        if (colorCache.get(id) != null) {
            return (Color2) colorCache.get(id);
        }

        int red = AppStateChecker.randomInt(255);
        int green = AppStateChecker.randomInt(255);
        int blue = AppStateChecker.randomInt(255);

        Color2 newcolor = new Color2(red, green, blue, 255);
        colorCache.put(id, newcolor);

        return newcolor;
    }

    /**
     * Grows the box just enough to include the point, on each axis on its own. For example, with
     * left 10 and width 5 (right 15), x=8 gives left 8 and width 7, while x=20 keeps left 10 and
     * gives width 10.
     */
    public void extendTo(float x, float y) {

        if (x < getLeft()) {
            float growth = getLeft() - x;
            left = x;
            width += growth;
        } else if (x > getRight()) {
            float growth = (x - getRight());
            width += growth;
        }

        if (y < getTop()) {
            float growth = getTop() - y;
            top = y;
            height += growth;
        } else if (y > getBottom()) {
            float growth = (y - getBottom());
            height += growth;
        }
    }

    public float getBottom() {
        return top + height;
    }

    public float getCenterX() {
        return getLeft() + getWidth() / 2;
    }

    public float getCenterY() {
        return getTop() + getHeight() / 2;
    }

    public float getHeight() {
        return height;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return left + width;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Draws four 1-pixel lines at the box edges, with coordinates cut to int. Nothing is drawn
     * while color is null.
     */
    public void drawOutline(PolygonSpriteBatch bt) {
        if (color == null) {
            return;
        }

        // left line
        Draw.fillRect(bt, (int) getLeft(), (int) getTop(), 1, (int) (getBottom() - getTop()), color.red, color.green, color.blue, color.alpha);

        // right line
        Draw.fillRect(bt, (int) getRight(), (int) getTop(), 1, (int) (getBottom() - getTop()), color.red, color.green, color.blue, color.alpha);

        // top line
        Draw.fillRect(bt, (int) getLeft(), (int) getTop(), (int) (getRight() - getLeft()), 1, color.red, color.green, color.blue, color.alpha);

        // bottom line
        Draw.fillRect(bt, (int) getLeft(), (int) getBottom(), (int) (getRight() - getLeft()), 1, color.red, color.green, color.blue, color.alpha);
    }

    public void onBind(Object obj) {

    }

    /**
     * Trims the box so it lies inside rect, but only when its centre is inside. For example, with
     * rect from 0 to 100 and a cell at left -10, width 40, the centre 10 is inside, so the width
     * becomes 30 and left becomes 0.
     */
    public void clampTo(Rect rect) {

        float beyondViewport = 0;
        if (getCenterX() > rect.getRight()
                || getCenterX() < rect.getLeft()
                || getCenterY() > rect.getBottom()
                || getCenterY() < rect.getTop()) {
            return; // centre lies outside the viewport, leave the cell as it is
        }

        // check left
        if (getLeft() < rect.getLeft()) {
            // Left overflow moves the left edge and shrinks the width. The else branch trims right
            // overflow only when the left edge was not trimmed.
            beyondViewport = rect.getLeft() - getLeft();
            width -= beyondViewport;
            left = rect.getLeft();
        } else if (getRight() > rect.getRight()) {
            beyondViewport = getRight() - rect.getRight();
            width -= beyondViewport;
        }

        // and top
        if (getTop() < rect.getTop()) {
            beyondViewport = rect.getTop() - getTop();
            height -= beyondViewport;
            top = rect.getTop();
        } else if (getBottom() > rect.getBottom()) {
            beyondViewport = getBottom() - rect.getBottom();
            height -= beyondViewport;
        }
    }

    @Override
    public String toString() {
        String out = "";
        out += "(x=" + left + ", y=" + top + ", w=" + width + ", h=" + height + ")";
        return out;
    }
}
