/*
 * Cancels WorkManager jobs by tag; errors such as a missing context are printed and swallowed.
 */
package app.work;

import android.content.Context;

import androidx.work.WorkManager;

import com.taltavik.riextensions.ContextHolder;

/**
 * Cancels queued background jobs by their tag.
 */
public class WorkManagerHelper {

    public static void cancelAllByTag(String tag) {
        try {
            WorkManager.getInstance((Context) ContextHolder.context).cancelAllWorkByTag(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as cancelAllByTag.
     */
    public static void cancelWork(String tag) {
        cancelAllByTag(tag);
    }
}
