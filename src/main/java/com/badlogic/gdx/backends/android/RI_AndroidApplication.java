/*
 * Customizes the libGDX Android application so that it builds its own audio and preferences
 * wrappers and a file handler over the app's assets. It also exposes the superclass view setup,
 * which returns a view for a listener and configuration.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Preferences;

public class RI_AndroidApplication extends AndroidApplication {

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(name, mode);
    }

    @Override
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
        return new RI_DefaultAndroidAudio(context, config);
    }

    @Override
    public Preferences getPreferences(String name) {
        // Mode 0 is Context.MODE_PRIVATE, so each named preferences file is private to this app
        // and wrapped per call.
        return new RI_AndroidPreferences(getSharedPreferences(name, 0));
    }

    @Override
    public AndroidFiles createFiles() {
        getFilesDir();

        return new DefaultAndroidFiles(getAssets(), this, false);
    }

    /**
     * Returns the view that initializeForView builds for the given listener and configuration.
     */
    public View createView(ApplicationListener listener, AndroidApplicationConfiguration config){
        return super.initializeForView(listener,config);
    }
}
