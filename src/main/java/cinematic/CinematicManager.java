/*
 * Keeps the level's Cinematic nodes in one static list and drives them: the map adds each node,
 * linkAll (through onLevelLoaded) links them to their entities and starts the autoStart ones, and
 * update advances each node's clock every frame. paintNodes records the camera position that
 * pointerPressed later uses to turn a tap into world coordinates, so taps are only placed right
 * after a debug paint. deallocate releases each node and empties the list; init and reset swap in
 * a new list.
 */
package cinematic;

import app.collections.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.platform.Bitmap;

/**
 * The level's cinematics: registered as the map creates them, linked to their entities once every
 * entity exists, run every frame. The debug tools paint the nodes and the entities' paths, skip
 * the playing cinematics with key 6 ("SKIP (6)"), and play or stop a node that is tapped.
 */
public class CinematicManager {

    public static final int SKIP_KEY = 6;

    /**
     * Shared by every static method here; init replaces the list object rather than clearing it,
     * so a reference to the old list keeps its nodes.
     */
    public static ObjectList cinematics = new ObjectList();

    /** Camera position of the last debug paint, to find the node under a tap. */
    public static float cameraX, cameraY;

    public static void init() {
        cinematics = new ObjectList();
    }

    public static void reset() {
        init();
    }

    public static void addCinematic(Cinematic cinematic) {
        cinematics.add(cinematic);
    }

    /** Links every cinematic to its entities and starts those marked autoStart. */
    public static void linkAll() {
        Object[] list = cinematics.toArray();
        for (int i = 0; i < list.length; i++) {
            ((Cinematic) list[i]).link();
        }
        // Every node is linked before any is started, so each entity already holds its manager
        // when an autoStart node calls onCinematicStarted; the !playing check keeps a second
        // linkAll from restarting a node already running.
        for (int i = 0; i < list.length; i++) {
            Cinematic c = (Cinematic) list[i];
            if (c.autoStart && !c.playing) c.activate();
        }
    }

    public static void onLevelLoaded() {
        linkAll();
    }

    public static void update() {
        Object[] list = cinematics.toArray();
        for (int i = 0; i < list.length; i++) {
            ((Cinematic) list[i]).updateCinematic();
        }
    }

    public static void keyPressed(int key) {
        // Only key 6 skips; skip itself returns on nodes that are not playing, so stopped ones are
        // left alone.
        if (key != SKIP_KEY) return;
        Object[] list = cinematics.toArray();
        for (int i = 0; i < list.length; i++) {
            ((Cinematic) list[i]).skip();
        }
    }

    public static void pointerPressed(int button, int x, int y) {
        // Screen pixels plus the camera position of the last debug paint give world coordinates;
        // before any paint both are 0, so a tap is read as a world point.
        float worldX = x + cameraX, worldY = y + cameraY;
        Object[] list = cinematics.toArray();
        for (int i = 0; i < list.length; i++) {
            Cinematic c = (Cinematic) list[i];
            if (c.contains(worldX, worldY)) {
                if (c.playing) {
                    c.deactivate();
                } else {
                    c.activate();
                }
                // Only the first node in list order that holds the point is toggled, even where
                // nodes overlap.
                return;
            }
        }
    }

    public static void paintNodes(PolygonSpriteBatch batch, Vector22 cameraPos) {
        cameraX = cameraPos.x;
        cameraY = cameraPos.y;
        Object[] list = cinematics.toArray();
        for (int i = 0; i < list.length; i++) {
            ((Cinematic) list[i]).paintNode(batch, cameraX, cameraY);
        }
    }

    /** The x/y keys of each driven entity as a line from where it started. */
    public static void paintPaths(PolygonSpriteBatch batch, Vector22 cameraPos) {
        Object[] list = cinematics.toArray();
        for (int i = 0; i < list.length; i++) {
            Object[] entities = ((Cinematic) list[i]).entities.toArray();
            for (int j = 0; j < entities.length; j++) {
                GameEntity entity = (GameEntity) entities[j];
                // The manager is looked up by the cinematic's UID, the id link passes to
                // addCinematicData; an entity with no manager under that id is skipped.
                CinematicTimeLineManager manager = (CinematicTimeLineManager) entity.entityTimeLineManagerCollection.get(((Cinematic) list[i]).getUID());
                if (manager != null) paintPath(batch, manager, entity, cameraPos.x, cameraPos.y);
            }
        }
    }

    static void paintPath(PolygonSpriteBatch batch, CinematicTimeLineManager manager, GameEntity entity, float camX, float camY) {
        CinematicTimeLine xLine = null, yLine = null;
        for (int i = 0; i < manager.timeLines.size(); i++) {
            CinematicTimeLine line = manager.timeLines.get(i);
            if (line.property.equalsIgnoreCase("x")) xLine = line;
            if (line.property.equalsIgnoreCase("y")) yLine = line;
        }
        if (xLine == null && yLine == null) return;
        // While this manager drives the entity, the path starts from where the entity stood at
        // start; otherwise from where it stands now.
        boolean started = entity.currentEntityTimeLineManager == manager;
        float baseX = started ? manager.startX : entity.position.x;
        float baseY = started ? manager.startY : entity.position.y;
        Cinematic c = manager.cinematic;
        // 20 steps give 21 samples at duration*s/20, e.g. duration 2 samples every 0.1 s from 0 to
        // 2, joined by 20 segments; a missing x or y line adds 0 on that axis.
        int steps = 20;
        float px = 0, py = 0;
        for (int s = 0; s <= steps; s++) {
            float t = c.duration * s / steps;
            float x = baseX + (xLine != null ? xLine.valueAt(t) : 0) - camX;
            float y = baseY + (yLine != null ? yLine.valueAt(t) : 0) - camY;
            if (s > 0) Bitmap.drawLine(batch, px, py, x, y, 2, 0, 255, 255, 255);
            px = x;
            py = y;
        }
    }

    public static void paintDebug(PolygonSpriteBatch batch, Vector22 cameraPos) {
        paintNodes(batch, cameraPos);
        paintPaths(batch, cameraPos);
    }

    /**
     * Takes a libGDX Vector2 by building a Vector22 from its x and y.
     */
    public static void paintDebug(PolygonSpriteBatch batch, Vector2 cameraPos) {
        paintDebug(batch, new Vector22(cameraPos.x, cameraPos.y));
    }

    /** Name, time and state of each cinematic beside its node. */
    public static void paintDebugInfo(PolygonSpriteBatch batch, Vector22 cameraPos) {
        Object[] list = cinematics.toArray();
        for (int i = 0; i < list.length; i++) {
            Cinematic c = (Cinematic) list[i];
            // A node stopped while reversed still reads "stopped".
            String state = c.playing ? (c.reversed ? "reversed" : "playing") : "stopped";
            // E.g. time 1.5 of duration 3 shows "name 1.50/3.00 playing" at the node's position,
            // drawn at half scale.
            Bitmap.drawTextScaled(batch, c.name + " " + String.format("%.2f/%.2f", c.time, c.duration) + " " + state,
                    c.position.x - cameraPos.x, c.position.y - cameraPos.y, 0.5f);
        }
    }

    public static void paintDebugInfo(PolygonSpriteBatch batch, Vector2 cameraPos) {
        paintDebugInfo(batch, new Vector22(cameraPos.x, cameraPos.y));
    }

    public static void deallocate() {
        Object[] list = cinematics.toArray();
        for (int i = 0; i < list.length; i++) {
            ((Cinematic) list[i])._deallocateClass();
        }
        // Emptied only after each node's _deallocateClass has cleared that node's own entities and
        // line data.
        cinematics.clear();
    }
}
