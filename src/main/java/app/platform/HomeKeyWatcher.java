/*
 * Watches the broadcast sent when system dialogs close and uses its "reason" extra to tell a Home
 * key press from a Recent Apps key press, reporting each to a HomeKeyListener and recording it in
 * the static lastPressed. setListener must run before register, because it creates the receiver
 * and register does nothing without one. register and unregister go through one single-thread
 * executor, so they take effect in the order they are called, off the caller's thread.
 */
package app.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class to monitor pressing of home key and recent apps key
 *
 */

public class HomeKeyWatcher {

    public HomeKeyReceiver receiver;
    public IntentFilter filter;
    public HomeKeyListener listener;
    public Context context;
    /**
     * A single thread keeps registration and unregistration in submission order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds "HomePressed" or "recentAppPressed" after the last matching broadcast; register clears
     * it.
     */
    public static String lastPressed = "";


    public HomeKeyWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }


    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        receiver = new HomeKeyReceiver();
    }


    public class HomeKeyReceiver extends BroadcastReceiver {
        public final String reasonExtra = "reason";
        public final String recentAppsValue = "recentapps";
        public final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with another reason or no reason are ignored, as are all broadcasts while
            // no listener is set.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);

                if (reason != null) {
                    if (listener != null) {
                        // "recentapps" - is pressing of Recent Apps key, "homekey" - pressing Home key.
                        if (reason.equals(homeKeyValue)) {
                            lastPressed = "HomePressed";
                            listener.onHomePressed();
                        } else if (reason.equals(recentAppsValue)) {
                            lastPressed = "recentAppPressed";
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }


    public void register() {

        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (receiver != null) {
                    HomeKeyWatcher.lastPressed = "";
                    // From API level 26 registration passes the exported flag; lower levels use
                    // the two-argument overload.
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        context.registerReceiver(receiver, filter);
                    }
                }
            }
        });
    }

    public void unregister() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // unregisterReceiver throws for a receiver that is not registered, for example
                // when unregister runs twice; the catch only prints it.
                try {
                    if (receiver != null) {
                        context.unregisterReceiver(receiver);
                    }
                }catch (Throwable t){
                    t.printStackTrace();
                }
            }
        });
    }
}
