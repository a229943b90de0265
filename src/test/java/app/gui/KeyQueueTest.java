/*
 * Checks KeyQueue's screen history through its static state, which setUp resets before each test
 * so that no test sees another's queue or lastKey.
 */
package app.gui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The screen history that GameController records on each screen change. */
public class KeyQueueTest {

    @Before
    public void setUp() {
        KeyQueue.initialize();
        KeyQueue.lastKey = -1;
    }

    @Test
    public void returningToAQueuedScreenDropsEveryScreenAfterIt() {
        for (int id : new int[] {3, 7, 9, 11, 12}) {
            KeyQueue.enqueueKey(id, 1);
        }
        // Seven is already second in the queue, so enqueueing it again cuts the list after it: 3,
        // 7, 9, 11, 12 becomes 3, 7, with no second 7 added.
        KeyQueue.enqueueKey(7, 1);
        assertEquals(Arrays.asList(3, 7), KeyQueue.queue.list);
    }

    @Test
    public void gameplayAndOverlayScreensAndSelfMovesAreNotRecorded() {
        KeyQueue.enqueueKey(500, 1);
        KeyQueue.enqueueKey(524, 1);
        KeyQueue.enqueueKey(8, 8);
        KeyQueue.enqueueKey(9, -1);
        KeyQueue.enqueueKey(4, 1);
        assertEquals(Arrays.asList(4), KeyQueue.queue.list);
    }
}
