/*
 * Keeps one selected item, shared by all instances through a static field, and moves it between
 * registered items for direction keys 114 to 117. Key 118 calls release() on key down and
 * activate() on key up. A move looks for the nearest item inside an angular sector around the
 * selection, widening the sector after a failed pass. It skips items that are off screen, hidden,
 * disabled or locked by the prerequisite list. select() swaps the selection and restarts the
 * pulse, which update() advances and render() uses to size the corner markers.
 */
package app.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import debug.Logger;
import util.EntryIterator;
import app.collections.ObjectList;

/**
 * Handles input-driven selection (D-pad / touch) for clickable GUI items.
 */
public class SelectionManager {
    /**
     * Static, so selecting through any manager deselects the item another manager chose.
     */
    public static Selectable selected;
    public float pulseScale;
    public float pulsePhase;
    /**
     * Gate items: while one is on screen, isUnlocked admits only items whose value beats the first
     * visible one.
     */
    public ObjectList prerequisites;
    public ObjectList items;
    public boolean disabled;
    public boolean busy = false;
    /**
     * Restarted by direction keys and forceSelect; while it runs, onTouchEnd keeps the selection.
     */
    public FrameTimer holdTimer = new FrameTimer(0.1f);

    public static void clearSelected() {
        selected = null;
    }

    // Keys 114..117 each accept an angle sector around the anchor (screen centre if none),
    // widened by 10 degrees per expandThreshold step.
    public static boolean isInDirection(Selectable candidate, Selectable anchor, int key, int expandThreshold) {
        // With no anchor the sector origin is half of screenWidth and screenHeight, the same bounds
        // isOnScreen uses.
        float cx = (float) (GameManager.screenWidth / 2);
        float cy = (float) (GameManager.screenHeight / 2);
        if (anchor != null) {
            cx = anchor.getX();
            cy = anchor.getY();
        }
        if (anchor == candidate) {
            return false;
        }
        // At threshold 0 the sectors are 70 degrees wide, centred on 90 (114), 270 (115), 180
        // (116) and 0 (117), with 20-degree gaps between them. Each threshold step moves both
        // edges out by 10, so the sectors meet from threshold 1. Example: key 114 at threshold 2
        // accepts [35, 145).
        switch (key) {
            case 114: {
                float a = GeometryUtils.normalizeAngle((float) GeometryUtils.invertedAngle(cx, cy, candidate.getX(), candidate.getY()));
                float exp = expandThreshold * 10f;
                return a >= 55f - exp && a < 125f + exp;
            }
            case 115: {
                float a = GeometryUtils.normalizeAngle((float) GeometryUtils.invertedAngle(cx, cy, candidate.getX(), candidate.getY()));
                float exp = expandThreshold * 10f;
                return a >= 235f - exp && a < 305f + exp;
            }
            case 116: {
                float a = GeometryUtils.normalizeAngle((float) GeometryUtils.invertedAngle(cx, cy, candidate.getX(), candidate.getY()));
                float exp = expandThreshold * 10f;
                return a >= 145f - exp && a < 215f + exp;
            }
            case 117: {
                float a = GeometryUtils.normalizeAngle((float) GeometryUtils.invertedAngle(cx, cy, candidate.getX(), candidate.getY()));
                float exp = expandThreshold * 10f;
                // This sector wraps past 0, so it is a union of two ranges.
                return (a < 35f + exp) || (a > 325f - exp);
            }
        }
        return false;
    }

    public static boolean anyOnScreen(ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            if (isOnScreen((Selectable) list.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnScreen(Selectable s) {
        if (s.isHidden()) {
            return false;
        }
        // Only the centre is tested, so an item whose centre sits up to 10 units past an edge
        // still counts.
        float gx = s.getX();
        float gy = s.getY();
        return gx > -10f && gx < ((float) GameManager.screenWidth + 10f) && gy > -10f && gy < ((float) GameManager.screenHeight + 10f);
    }

    public void dispose() {
        if (busy) {
            return;
        }
        // Guards against dispose running again while it is already in progress.
        busy = true;
        prerequisites = null;
        if (items != null) {
            items.clear();
        }
        items = null;
        if (holdTimer != null) {
            holdTimer.dispose();
        }
        holdTimer = null;
        busy = false;
    }

    public void addItem(Button b) {
        if (items == null) {
            items = new ObjectList();
        }
        items.add(b);
    }

    public void addItems(ButtonItem[] arr) {
        if (items == null) {
            items = new ObjectList();
        }
        for (int i = 0; i < arr.length; i++) {
            items.add(arr[i]);
        }
        // Needs a non-empty array; its first element becomes the selection.
        select(arr[0]);
    }

    /**
     * True when every prerequisite is hidden, and also when the list is empty.
     */
    public final boolean allPrerequisitesMet() {
        for (int i = 0; i < prerequisites.size(); i++) {
            if (!((Selectable) prerequisites.get(i)).isHidden()) {
                return false;
            }
        }
        return true;
    }

    public final double getPrerequisiteValue() {
        for (int i = 0; i < prerequisites.size(); i++) {
            if (isOnScreen((Selectable) prerequisites.get(i))) {
                return ((Selectable) prerequisites.get(i)).getValue();
            }
        }
        return 0.0d;
    }

    public void selectNearest(int key) {
        if (items == null) {
            items = new ObjectList();
        }
        Selectable s = selected;
        boolean found = false;
        int threshold = 0;
        // Each pass scans every item at one widening, and found only ends the loop after the full
        // pass. The nearest match in the narrowest sector that has any therefore wins. Passes run
        // for thresholds 0 to 5, and the break comes after the threshold-5 pass.
        while (!found) {
            EntryIterator m = items.iterator();
            Vector22 origin = new Vector22();
            Vector22 candidate = new Vector22();
            float min = Float.MAX_VALUE;
            while (m.hasNext()) {
                Selectable it = (Selectable) m.next();
                if (isInDirection(it, selected, key, threshold) && isOnScreen(it) && isUnlocked(it) && !it.isDisabled()) {
                    // Distance uses the same origin as isInDirection: the selection, or the screen
                    // centre when nothing is selected.
                    if (selected != null) {
                        origin.x = selected.getX();
                        origin.y = selected.getY();
                    } else {
                        origin.x = (float) (GameManager.screenWidth / 2);
                        origin.y = (float) (GameManager.screenHeight / 2);
                    }
                    candidate.x = it.getX();
                    candidate.y = it.getY();
                    float d = GeometryUtils.distance(candidate, origin);
                    if (d < min) {
                        found = true;
                        min = d;
                        s = it;
                    }
                }
            }
            if (threshold > 4) {
                break;
            }
            threshold++;
        }
        // If nothing qualified, s is still the old selection and is selected again, restarting its
        // pulse.
        select(s);
    }

    public void deselect() {
        if (selected != null) {
            selected.setSelected(false);
            selected = null;
        }
    }

    public void forceSelect(Selectable target) {
        select(target);
        if (target != null) {
            GameManager.movePointerTo(selected.getX(), selected.getY());
            holdTimer.restart();
        } else {
            Logger.warn("forceSetSelectableButton null");
        }
    }

    public Selectable getCurrentItem() {
        return getSelected();
    }

    public Selectable getSelected() {
        if (disabled) {
            return null;
        }
        return selected;
    }

    public final boolean isUnlocked(Selectable s) {
        // The gate applies only when at least one prerequisite is on screen. Example: if the first
        // visible prerequisite has value 3, an item with value 5 passes and one with value 3
        // fails.
        if (prerequisites == null || allPrerequisitesMet() || !anyOnScreen(prerequisites)) {
            return true;
        }
        if (s.isSelectable()) {
            return s.getValue() > getPrerequisiteValue();
        }
        return false;
    }

    public void onKeyUp(int keycode) {
        // Together with onKeyDown's 118 case, one press and release calls release() and then
        // activate() on the same item.
        if (!disabled && selected != null && !GameManager.initialized && keycode == 118) {
            selected.activate();
        }
    }

    public void onKeyDown(int keycode) {
        // Input, update and rendering are skipped while disabled or while GameManager.initialized
        // is true.
        if (disabled || GameManager.initialized) {
            return;
        }
        switch (keycode) {
            case 117:
            case 116:
            case 114:
            case 115:
                holdTimer.restart();
                selectNearest(keycode);
                if (selected != null) {
                    GameManager.movePointerTo(selected.getX(), selected.getY());
                    return;
                }
                return;
            case 118:
                if (selected != null) {
                    selected.release();
                    return;
                }
                return;
            default:
        }
    }

    public void onTouchEnd(int x, int y) {
        if (disabled || GameManager.initialized) {
            return;
        }
        // A touch end deselects only after the hold timer has stopped.
        if (!holdTimer.isRunning()) {
            deselect();
        }
    }

    public void render(PolygonSpriteBatch gfx) {
        if (disabled || GameManager.initialized) {
            return;
        }
        if (selected != null) {
            // Marker size follows the pulse: pulseScale 1 gives a factor of 1.1, and -1 gives 0.9.
            Bitmap.drawCornerMarkers(gfx, selected.getX(), selected.getY(), selected.getHeight() * ((pulseScale * 0.1f) + 1.0f), selected.getWidth() * ((pulseScale * 0.1f) + 1.0f));
        }
    }

    public final void select(Selectable clicked) {
        // Clearing the old item first keeps it from staying flagged; a null target only clears.
        deselect();
        if (clicked != null) {
            selected = clicked;
            selected.setSelected(true);
            selected.setScale(1.0f);
            pulsePhase = 0.0f;
        }
    }

    public void update() {
        if (disabled || GameManager.initialized) {
            return;
        }
        if (selected != null) {
            // The phase steps 5 degrees per update and wraps once past 360; for example, 360 steps
            // to 365 and is set to 1.
            pulsePhase += 5.0f;
            if (pulsePhase > 360.0f) {
                pulsePhase = 1.0f;
            }
            pulseScale = GeometryUtils.sinDegrees(pulsePhase);
        }
        // When tick reports true, the timer is stopped, which ends the window in which a touch end
        // keeps the selection.
        if (holdTimer.tick()) {
            holdTimer.stop();
        }
    }
}
