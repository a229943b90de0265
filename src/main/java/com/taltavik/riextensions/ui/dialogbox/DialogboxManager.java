package com.taltavik.riextensions.ui.dialogbox;

import android.app.Activity;
import android.widget.Toast;

import app.dialog.ButtonListener;

import com.taltavik.riextensions.ContextHolder;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

/**
 * Shows dialogs and toasts over the game's activity from any thread.
 */
public class DialogboxManager {

    /**
     * Both methods take the activity from ContextHolder and, when it is an Android Activity, run
     * the work on its UI thread, where dialogs and toasts must be built. Without one they print
     * the text to standard output and return.
     */
    public static void showDialog(final int dialogId, final String title, final String message, final String[] buttons, final ButtonListener listener) {
        Object activity = ContextHolder.activity;
        if (!(activity instanceof Activity)) {
            // Here the listener is never called, so no button result reaches the caller.
            System.out.println(title + ": " + message);
            return;
        }
        ((Activity) activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null buttons become a single "OK" button inside AndroidDialogbox.
                new AndroidDialogbox(dialogId, title, message, buttons, listener).show();
            }
        });
    }

    public static void showToast(final String message) {
        final Object activity = ContextHolder.activity;
        if (!(activity instanceof Activity)) {
            System.out.println(message);
            return;
        }
        ((Activity) activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText((Activity) activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
