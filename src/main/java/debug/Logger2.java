package debug;

import com.taltavik.debug.DebugScreenDisplay;

import java.util.ArrayList;

/**
 * The debug display under the names the newer screens use: timed messages (the number is how
 * long the message stays up, in milliseconds), named values, per-frame counters and the entities
 * updated and painted in the frame. The lists are the display's own.
 */
public class Logger2 extends DebugScreenDisplay {
    public static boolean profiling;
    public static int updateCount;
    public static int drawCallCount;
    public static int textureSwapCount;
    public static final ArrayList<Object> updatedList = updatedEntitiesList;
    public static final ArrayList<Object> paintedList = paintedEntitiesList;
    /** The collisions found this frame, as "a <-> b"; the collision pass clears it. */
    public static final ArrayList<String> collisionLog = new ArrayList<>();
    /** Sprite outlines collected for drawing while debugging. */
    public static final ArrayList<Object> shapes = new ArrayList<>();
    /** When each throttled message was last shown (System.currentTimeMillis). */
    static final java.util.HashMap<String, Long> lastShown = new java.util.HashMap<>();

    public static void log(String text, int millis) {
        showMessage(text, millis);
    }

    public static void log(String tag, String text) {
        showMessage(tag + ": " + text, DEFAULT_TIME);
    }

    /** A named debug value (the rides' paintDebug: collision height, position). */
    public static void log(String tag, Object value) {
        log(tag, String.valueOf(value));
    }

    public static void logEvent(String text, int millis) {
        showMessage(text, millis);
    }

    public static void logMessage(String text, int millis) {
        showMessage(text, millis);
    }

    public static void logTimed(String text, int millis) {
        showMessage(text, millis);
    }

    public static void trackEvent(String text, int millis) {
        showMessage(text, millis);
    }

    public static void logWarning(String text, int millis) {
        showMessage("WARNING: " + text, millis);
    }

    public static void showWarning(String text, int millis) {
        logWarning(text, millis);
    }

    /** Shows the message unless the same text was shown less than millis ago. */
    public static void logThrottled(String text, int millis) {
        long now = System.currentTimeMillis();
        Long last = lastShown.get(text);
        if (last != null && now - last < millis) return;
        lastShown.put(text, now);
        showMessage(text, millis);
    }

    /** Shows the message once millis have passed, for DEFAULT_TIME. */
    public static void logDelayed(String text, int millis) {
        long from = System.currentTimeMillis() + millis;
        addMessage(new Message(text, from, from + DEFAULT_TIME));
    }

    public static void postDelayed(String text, int millis) {
        logDelayed(text, millis);
    }

    public static void setValue(String name, Object value) {
        showValue(name, value);
    }

    public static void record(String name, Object value) {
        showValue(name, value);
    }

    public static void watch(String name, Object value) {
        showValue(name, value);
    }

    public static void drawCount(Object owner, int count) {
        showValue(String.valueOf(owner), count);
    }

    public static void logCollision(Object a, Object b) {
        collisionLog.add(a + " <-> " + b);
    }

    public static void onEntityUpdated(Object entity) {
        addUpdatedEntity(entity);
    }

    public static void onEntityPainted(Object entity) {
        addPaintedEntity(entity);
    }

    public static void recordUpdate(Object entity) {
        addUpdatedEntity(entity);
    }

    public static void trackUpdate(Object listener) {
        addUpdatedEntity(listener);
    }

    public static void recordVisible(Object entity) {
        addPaintedEntity(entity);
    }

    /** Drops the messages whose time is over. */
    public static void refresh() {
        currentMessages();
    }
}
