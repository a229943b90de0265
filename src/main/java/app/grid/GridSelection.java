/*
 * Builds a map from each object under the screen to the screen box it covers, and keeps one of
 * those objects selected. It does this by sampling the debugger's hit map across the viewport
 * every scanInterval frames. The scanGrid method creates and grows GridCells, and applyGrid clamps
 * them, publishes them in the static cells field and picks a selection. Every frame,
 * updateSelection eases the drawn box toward the selected cell and keeps the camera on it, and
 * render draws the box and, in debug mode, every cell outline. The static state is shared across
 * all calls, and viewport must be set, for example by resetViewport, before the first scan.
 */
package app.grid;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.storage.HashDictionary;
import app.collections.ObjectList;

import debug.Debugger;
import app.engine.Draw;
import app.engine.GameObject;
import app.util.KeyIterator;
import app.util.MathUtil;
import com.taltavik.gamemanager.Rect;

public class GridSelection {

    public static boolean enabled = true;
    public static boolean debugMode = false;
    public static int scanInterval = 20; // Don't calculate every single frame
    public static int CELL_WIDTH = 20, CELL_HEIGHT = 20; // Scan steps along x and y
    /**
     * Counts frames since the last scan. The pre-increment in update means the first scan happens
     * on the scanInterval-th call.
     */
    public static int frameCounter;

    public static Object selectedKey; // currently selected object
    /**
     * Replaced as a whole by each scan in applyGrid, so readers always see one complete result
     * from a single sweep.
     */
    public static HashDictionary cells;

    /**
     * Null until set. scanGrid and applyGrid read it without a check.
     */
    public static Rect viewport;

    // Used when rendering the selection box outline
    public static float displayX;
    public static float displayY;
    public static float displayHeight;
    public static float displayWidth;
    /**
     * Derived from sin(angle) in updateSelection and used by render to scale the box by 1 +
     * 0.1·pulse.
     */
    public static float pulse;

    /**
     * Also drops the selection, because the selected key would no longer have a cell.
     */
    public static void clearCells() {
        if (cells != null) {
            cells.clear();
        }
        GridSelection.selectedKey = null;
    }

    public static void clearSelection() {
        selectedKey = null;
    }

    /**
     * Expects a non-empty list and returns its first entry when none of the keys has a cell.
     */
    public static Object findNearestToCenter(ObjectList mine, HashDictionary cells) {
        Object nearest = mine.get(0);
        float nearestDistance = Float.MAX_VALUE;

        for (int i = 0; i < mine.count(); i++) {
            GridCell g = (GridCell) cells.get(mine.get(i));

            if (g == null) {
                continue;
            }

            // Distance is measured from the screen origin (0,0) to the cell's top-left corner.
            float distance = MathUtil.distance(0, 0, g.left, g.top);

            if (distance < nearestDistance) {
                nearest = mine.get(i);
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    public static void resetViewport() {
        viewport = new Rect(0, 0, Debugger.getScreenWidth(), Debugger.getScreenHeight());
    }

    public static void render(PolygonSpriteBatch bt) {

        try {
            if (selectedKey != null) {
                // The box is centred on displayX and displayY, which updateSelection sets from the
                // cell centre.
                Draw.drawSelectionBox(bt, displayX, displayY, displayWidth  * (1 + 0.1f * pulse), displayHeight * (1 + 0.1f * pulse));
                if (debugMode) {
                    String className = selectedKey.getClass().getSimpleName();
                    className += " :: " + selectedKey;
                    Draw.drawTextRgba(bt, "selected: " + className + " :: (" + displayX + ", " + displayY + ")", 0,0, 72, 140, 0, 255, 0.7f);
                }
            }

            // Labels each cell with its key's class name and hex hash code, drawn 30 units below
            // the cell centre.
            if (debugMode && cells != null) {
                KeyIterator cIter = cells.keyIterator();
                while (cIter.hasNext()) {
                    Object key = cIter.next();
                    GridCell g = (GridCell) cells.get(key);
                    g.drawOutline(bt);
                    String className = key.getClass().getSimpleName();
                    className += "@" + Integer.toHexString(key.hashCode());
                    Draw.drawText(bt, className + "", g.getCenterX(), 30 + (g.getCenterY()), GameObject.textColor, 0.5f);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Heavy work, which update calls only once every scanInterval frames.
     */
    public static void scanGrid() {
        // Sweeps the viewport in steps. For every object found, a cell is
        // created and grown over the neighbouring positions that report the
        // same object.

        if (Debugger.hitMap.isDisabled()) {
            // When the hit map is disabled, the cells and the selection are cleared, so nothing
            // stays selected on stale data.
            clearCells();
            return;
        }

        ObjectList mine = new ObjectList();
        HashDictionary cells = new HashDictionary();

        // Both steps are 20 by default. The horizontal step uses CELL_WIDTH and the vertical step
        // uses CELL_HEIGHT.
        int dC = CELL_HEIGHT, dR = CELL_WIDTH;
        int maxCol = Debugger.hitMap.getWidth() / dR;
        int maxRow = Debugger.hitMap.getHeight() / dR;

        int startX = (int) viewport.getLeft();
        int startY = (int) viewport.getTop();

        while (true) {
            // Falls back to the secondary layer only when the primary layer has no object at that
            // point.
            Object key = Debugger.hitMap.getObjectAt(0, startX, startY);
            if (key == null) {
                key = Debugger.hitMap.getSecondaryObjectAt(0, startX, startY);
            }

            // If no key is found, step on to the next cell
            if (key == null || key.equals("-999")) {
                // Empty samples and the "-999" key advance the scan by one horizontal step, and
                // the scan wraps to the next row past the right edge.
                startX += dR;

                if (startX > viewport.getRight()) {
                    startX = 0;
                    startY += dC;

                    if (startY < viewport.getBottom()) {
                        continue;
                    } else {
                        break; //we've completed a full sweep
                    }
                }
                continue;
            }

            // Get the existing box if there is one
            GridCell current = (GridCell) cells.get(key);
            // The first sample of an object starts a new cell. Later samples of an object that
            // already has a cell only extend it.
            if (current == null) {
                current = new GridCell();
                current.left = startX;
                current.top = startY;
                current.onBind(key);

                if (debugMode) {
                    current.color = GridCell.getColorForId(key.hashCode());
                }

                // register the new cell
                cells.put(key, current);
                mine.add(key);

                // grow left
                for (int col = startX - 1; ; col--) {
                    // Walks pixel by pixel from the seed point along its row and column, stopping
                    // at the first different object or at the viewport edge. The comparison is by
                    // reference, so an equal but distinct object also ends the walk.
                    Object candidate = Debugger.hitMap.getObjectAt(0, col, startY);
                    if (candidate == null) {
                        candidate = Debugger.hitMap.getSecondaryObjectAt(0, col, startY);
                    }

                    if (candidate == null || candidate != key) {
                        break;
                    }
                    if (col < viewport.getLeft() || col > viewport.getRight()) {
                        break;
                    }

                    current.extendTo((col), startY);
                }

                // grow right
                for (int col = startX + 1; ; col++) {
                    // Same walk to the right. Together with the left walk, it gives the cell's
                    // full width along the seed row.
                    Object candidate = Debugger.hitMap.getObjectAt(0, col, startY);

                    if (candidate == null) {
                        candidate = Debugger.hitMap.getSecondaryObjectAt(0, col, startY);
                    }

                    if (candidate == null || candidate != key) {
                        break;
                    }
                    if (col < viewport.getLeft() || col > viewport.getRight()) {
                        break;
                    }

                    current.extendTo((col), startY);
                }

                // grow up
                for (int row = startY - 1; ; row--) {
                    // The up and down walks stay in the seed's column, so the height comes only
                    // from that single column.
                    Object candidate = Debugger.hitMap.getObjectAt(0, startX, row);
                    if (candidate == null) {
                        candidate = Debugger.hitMap.getSecondaryObjectAt(0, startX, row);
                    }

                    if (candidate == null || candidate != key) {
                        break;
                    }
                    if (row < viewport.getTop() || row > viewport.getBottom()) {
                        break;
                    }

                    current.extendTo(startX, (row));
                }

                // grow down
                for (int row = startY + 1; ; row++) {
                    Object candidate = Debugger.hitMap.getObjectAt(0, startX, row);

                    if (candidate == null) {
                        candidate = Debugger.hitMap.getSecondaryObjectAt(0, startX, row);
                    }

                    if (candidate == null || candidate != key) {
                        break;
                    }
                    if (row < viewport.getTop() || row > viewport.getBottom()) {
                        break;
                    }

                    current.extendTo(startX, (row));
                }
            } else {
                // A later sample that lands on a known object stretches its existing cell to
                // include that point.
                current.extendTo(startX, startY);
            }

            // continue scanning right after the current box
            startX = (int) (current.getRight() + 1);

            // Scanning resumes one pixel past the cell's right edge, so the rest of an object's
            // width is skipped rather than sampled again.
            if (startX > viewport.getRight()) {
                startX = (int) viewport.getLeft();
                startY += dC;
                if (startY >= viewport.getBottom()) {
                    break;
                }
            }
        }

        // Scanning is done, apply the results
        applyGrid(cells, mine, Debugger.hitMap.getNearestHit());
        return;
    }

    public static void applyGrid(HashDictionary cells, ObjectList mine, Object nearsetHit) {
        // Cells are clamped to the viewport before publishing, so selection boxes do not reach off
        // screen.
        for (Object o : cells.values()) {
            GridCell g = (GridCell) o;
            g.clampTo(viewport);
        }

        // keep the current selection if it is still among the cells
        GridSelection.cells = cells;
        GridCell currentlySelectedInstance = (GridCell) cells.get(selectedKey);

        // The existing selection is kept as long as its key still has a cell. Otherwise a new one
        // is chosen.
        boolean newChoice = selectedKey == null || currentlySelectedInstance == null;
        if (newChoice) {
            clearSelection();
            // With no nearest hit, nothing is selected. A hit that has no cell falls back to the
            // cell closest to the origin.
            if (nearsetHit != null) {
                if (cells.containsKey(nearsetHit)) {
                    selectObject(nearsetHit);
                } else {
                    if (mine.size() > 0) {
                        selectObject(findNearestToCenter(mine, cells));
                    }
                }
            }
        }
        return;
    }

    /**
     * The item must be a key in cells, because its cell is read without a null check.
     */
    public static void selectObject(Object item) {
        clearSelection();
        if (item != null) {
            selectedKey = item;
            angle = 0;
            // The display values jump to the cell at once, and updateSelection then eases them
            // from there.
            GridCell c = (GridCell) cells.get(item);
            displayHeight = c.getHeight();
            displayWidth = c.getWidth();
            displayX = c.getCenterX();
            displayY = c.getCenterY();
            Debugger.focusCameraOn(c.getCenterX(), c.getCenterY());
        }
    }

    public static void update() {
        // With scanInterval 20, the 20th, 40th and later calls rescan. Every call eases the
        // selection.
        if (++frameCounter == scanInterval) {
            // Rescan the grid every scanInterval frames
            scanGrid();
            frameCounter = 0;
        }

        // Move any selection indicator
        updateSelection();
    }

    /**
     * Increases by 5 per update and wraps after passing 360.
     */
    public static float angle = 0;

    public static void updateSelection() {
        if (selectedKey != null && cells != null) {
            // Assumes the selected key still has a cell. applyGrid and clearCells keep this true
            // by clearing the selection when its cell is gone.
            GridCell c = (GridCell) cells.get(selectedKey);
            Debugger.focusCameraOn(c.getCenterX(), c.getCenterY());

            // handle the animation
            angle = angle + 5;
            if (angle > 360) {
                angle = angle - 360;
            }

            pulse = MathUtil.sin(angle);

            // Move the display image
            displayHeight = MathUtil.lerp(displayHeight, c.getHeight(), 0.1f);
            // Each display value is lerped toward the cell with factor 0.1 on every call, so the
            // drawn box glides to a new cell instead of jumping.
            displayWidth = MathUtil.lerp(displayWidth, c.getWidth(), 0.1f);
            displayX = MathUtil.lerp(displayX, c.getCenterX(), 0.1f);
            displayY = MathUtil.lerp(displayY, c.getCenterY(), 0.1f);
        }
    }
}
