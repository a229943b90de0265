package com.taltavik.newgameproject.screens;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.taltavik.riextensions.ContextHolder;

import util.Prefs;

/**
 * Asks for the notification permission (a runtime permission from Android 13 on) once the player
 * has cleared the level the remote config names in "postNotificationPermissionCondition". The
 * request is made at most once per install; with no condition, or one that holds no level
 * number, it is never made.
 */
public class PostNotificationRuntimePermissionManager {
    public static final String PERMISSION = "android.permission.POST_NOTIFICATIONS";
    public static final int REQUEST_CODE = 1033;
    public static final String ASKED_KEY = "postNotificationPermissionAsked";

    /** The first level after whose clear the permission is asked; -1 when never. */
    public static int requestFromLevel = -1;

    /**
     * Takes the remote config value: the first whole number in it is the level (e.g. "3" or
     * "level>=3"); null or no number turns the request off.
     */
    public static void setPermissionCondition(String condition) {
        requestFromLevel = -1;
        if (condition == null) return;
        String digits = condition.replaceAll("^[^0-9]*", "").replaceAll("[^0-9].*$", "");
        if (digits.length() > 0) {
            requestFromLevel = Integer.parseInt(digits);
        }
    }

    /** Called after a level is cleared with that level's number. */
    public static void requestIfNeeded(int clearedLevel) {
        if (requestFromLevel < 0 || clearedLevel < requestFromLevel) return;
        if (Build.VERSION.SDK_INT < 33) return;
        if ("true".equals(Prefs.getString(ASKED_KEY, "false"))) return;
        final Object holder = ContextHolder.activity;
        if (!(holder instanceof Activity)) return;
        final Activity activity = (Activity) holder;
        if (activity.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED) return;
        Prefs.putString(ASKED_KEY, "true");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.requestPermissions(new String[]{PERMISSION}, REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
