/*
 * Opens the system page of the app's details so the player can change its permissions, and keeps
 * the result of the latest permission request. showPrivacyOptions needs ContextHolder.activity to
 * hold an Activity. The three last* fields only ever reflect the most recent
 * onRequestPermissionsResult call.
 */
package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.taltavik.riextensions.ContextHolder;

/**
 * The player's privacy choices and the answers to permission requests.
 */
public class PermissionManager {
    /**
     * These start as -1 and empty arrays and keep those values until the first result arrives.
     */
    public static int lastRequestCode = -1;
    public static String[] lastPermissions = new String[0];
    public static int[] lastResults = new int[0];

    /**
     * Opens the system page of the game's settings, where the player sets its permissions.
     */
    public static void showPrivacyOptions(boolean fromSettings) {
        final Object activity = ContextHolder.activity;
        // A null or non-Activity value returns without doing anything. fromSettings is not read.
        if (!(activity instanceof Activity)) return;
        ((Activity) activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failure to start the settings page is printed and not thrown, so the UI thread
                // keeps running.
                try {
                    Activity a = (Activity) activity;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", a.getPackageName(), null));
                    a.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        lastRequestCode = requestCode;
        // The arrays are stored by reference as the caller passed them.
        lastPermissions = permissions;
        lastResults = results;
    }
}
