/*
 * Defers the audio resume by handing the superclass resume to GameGDX.queueMainThreadTask instead
 * of running it on the thread that calls resume.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;

import com.taltavik.platform.GameGDX;

public class RI_DefaultAndroidAudio extends DefaultAndroidAudio {


    public RI_DefaultAndroidAudio(Context context, AndroidApplicationConfiguration config) {
        super(context, config);
    }

    @Override
    public void resume() {
        GameGDX.queueMainThreadTask(new Runnable() {
            @Override
            public void run() {

                RI_DefaultAndroidAudio.super.resume();
            }
        });


    }


}
