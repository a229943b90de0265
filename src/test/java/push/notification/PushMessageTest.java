/*
 * Each test starts a fresh GameHost with no saved preferences and hands PushNotificationManager a
 * message built by message(). It then checks what followed: the latest dialog Robolectric recorded
 * (via shownDialog) and the next activity the application started (via startedActivity). Both
 * helpers drain the main looper first, because the dialog and the launch are posted to it.
 */
package push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.taltavik.newgameproject.android.GameHost;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A push message, as it arrives at the app, turns into the in-game dialog it carries. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    GameHost host;

    @Before
    public void start() {
        host = GameHost.start(Collections.emptyMap(), false);
    }

    /**
     * expireOn is an epoch time in milliseconds and launches the maximum launch count; both are
     * written as JSON strings. The one action is a dialog with a "Later" button that dismisses and
     * an "Open" button that opens a url.
     */
    static JSONObject message(long expireOn, int launches) throws Exception {
        return new JSONObject("{\"signature\": \"s1\", \"notification_type\": \"NON-STICKY\","
                + " \"expire_on_time\": \"" + expireOn + "\", \"maximum_launch_count\": \"" + launches + "\","
                + " \"actions\": [{\"type\": \"dialogbox\", \"dialogbox\": {\"title\": \"News\", \"body\": \"New levels!\","
                + " \"buttons\": [{\"text\": \"Later\", \"actions\": [{\"type\": \"dismiss\"}]},"
                + " {\"text\": \"Open\", \"actions\": [{\"type\": \"url\", \"url\": \"https://example.com/news\", \"thread\": \"ui\"}]}]}}]}");
    }

    /**
     * Idling first runs whatever the manager posted to the main looper, so a dialog it shows
     * exists before the latest one is read; the result is null if no dialog was shown.
     */
    AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    Intent startedActivity() throws InterruptedException {
        // Polls up to 100 rounds, idling and then sleeping 20 ms, so it gives up with null after
        // about 2 seconds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(host.launcher.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void aPushMessageShowsItsDialogWhoseButtonOpensItsUrl() throws Exception {
        // An expiry one hour ahead (3,600,000 ms) and two allowed launches make the message live.
        PushNotificationManager.onNewNotification(message(System.currentTimeMillis() + 3_600_000, 2), true);

        AlertDialog dialog = shownDialog();
        assertNotNull(dialog);
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("News", shown.getTitle().toString());
        assertEquals("New levels!", shown.getMessage().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The first listed button, "Later", sits on the positive slot, as asserted above, so
        // "Open" is reached through the negative slot.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent intent = startedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void anExpiredOrUsedUpMessageShowsNothing() throws Exception {
        // An expiry one second in the past must show no dialog.
        PushNotificationManager.onNewNotification(message(System.currentTimeMillis() - 1000, 2), true);
        assertNull(shownDialog());

        // A live expiry but a launch count of 0 must also show no dialog, this time through
        // processNotification.
        PushNotificationManager.processNotification(message(System.currentTimeMillis() + 3_600_000, 0), true);
        assertNull(shownDialog());
    }

    @Test
    public void theDismissButtonClosesTheDialogAndOpensNothing() throws Exception {
        PushNotificationManager.onNewNotification(message(System.currentTimeMillis() + 3_600_000, 2), true);
        AlertDialog dialog = shownDialog();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 200 ms sleep and the idle give the dismiss action time to close the dialog before it
        // is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, dialog.isShowing());
        assertNull(shadowOf(host.launcher.getApplication()).getNextStartedActivity());
    }
}
