package app.gui;

import app.collections.ObjectList;

/**
 * Static queue of ids recorded through {@link #enqueueKey(int, int)}.
 */
public class KeyQueue {

    public static ObjectList queue;

    public static int lastKey;

    /**
     * Creates a new empty key queue and resets state.
     */
    public static void initialize() {
        queue = new ObjectList();
        lastKey = 0;
    }

    /**
     * Clears the contents of the queue without disposing it.
     */
    public static void clear() {
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Recreates the ObjectList instance used to store key events.
     */
    public static void recreateQueue() {
        // Unlike initialize, this leaves lastKey unchanged.
        queue = new ObjectList();
    }

    /**
     * Ignores the ids 500, 506, 524 and 525, and calls where {@code x} equals {@code sourceId}
     * or {@link #lastKey}. Otherwise appends {@code sourceId}, or, if it is already queued,
     * removes entries after its position instead.
     */
    public static void enqueueKey(int sourceId, int x) {
        // lastKey is only ever set to 0 in the code shown, so calls with x == 0 are ignored.
        if (sourceId == 500 || sourceId == 506 || sourceId == 524 || sourceId == 525 || x == sourceId || lastKey == x) {
            return;
        }
        // queue must be created by initialize or recreateQueue before the first call. Example: [3,
        // 7, 9] with 7 becomes [3, 7].
        if (queue.contains(sourceId)) {
            int i = queue.indexOf(sourceId);
            while (true) {
                i++;
                if (i >= queue.size()) {
                    return;
                }
                // the next entry moves down into i, so i is looked at again
                queue.removeAt(i--);
            }
        } else {
            queue.add(sourceId);
        }
    }
}
