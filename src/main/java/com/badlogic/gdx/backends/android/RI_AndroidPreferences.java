package com.badlogic.gdx.backends.android;

import android.content.SharedPreferences;

/**
 * The preferences RI_AndroidApplication.getPreferences hands out: libGDX's AndroidPreferences over
 * the named SharedPreferences, under the name the launcher's application uses.
 */
public class RI_AndroidPreferences extends AndroidPreferences {

    public RI_AndroidPreferences(SharedPreferences preferences) {
        super(preferences);
    }
}
