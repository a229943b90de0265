/*
 * Sends the system's close-dialogs broadcast with different reason extras through Robolectric's
 * application context, and records which listener method HomeKeyWatcher calls. HomeKeyWatcher also
 * sets the static lastPressed field, which the assertions read.
 */
package app.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's watch on the home and recent-apps keys (the system's close-dialogs broadcast). */
@RunWith(RobolectricTestRunner.class)
public class HomeKeyWatcherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    private void press(String reason) {
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (reason != null) {
            intent.putExtra("reason", reason);
        }
        context.sendBroadcast(intent);
        // Robolectric delivers the broadcast on the main looper, so idling it runs the receiver
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle(HomeKeyWatcher watcher) throws Exception {
        // Waits for an empty task submitted to the watcher's executor; it is called after register
        // and after unregister, so that their work is done before a key is pressed.
        watcher.executor.submit(() -> { }).get();
    }

    @Test
    public void tellsHomeFromRecentAppsUntilUnregistered() throws Exception {
        HomeKeyWatcher watcher = new HomeKeyWatcher(context);
        watcher.setListener(new HomeKeyListener() {
            @Override
            public void onHomePressed() {
                heard.add("home");
            }

            @Override
            public void onHomeLongPressed() {
                heard.add("recent");
            }
        });
        watcher.register();
        settle(watcher);

        press("homekey");
        assertEquals("HomePressed", HomeKeyWatcher.lastPressed);
        press("recentapps");
        // The reason assist and a missing reason call neither listener method and leave
        // lastPressed at recentAppPressed.
        press("assist");
        press(null);
        assertEquals("recentAppPressed", HomeKeyWatcher.lastPressed);

        watcher.unregister();
        settle(watcher);
        press("homekey");

        assertEquals(List.of("home", "recent"), heard);
    }
}
