package com.badlogic.gdx.backends.android;

import com.taltavik.newgameproject.GameController;

public class RI_AndroidGraphics extends AndroidGraphics {

    /**
     * Passes nulls to the superclass, so the superclass constructor must not need these arguments.
     */
    protected RI_AndroidGraphics() {
        super(null, null, null);
    }
    @Override
    public void pause () {
        synchronized (synch) {
            running = false;
            pause = true;
            if(!GameController.patchDisabled) {
                view.queueEvent(new Runnable() {
                    @Override
                    public void run () {
                        // Skips drawing if pause was cleared before the queued event ran.
                        if(!pause){
                            return;
                        }
                        try {
                            onDrawFrame(null);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });
            }
            // Only pause turning false ends this wait. An interruption is printed and the wait
            // resumes. When patchDisabled is set, no frame is queued here.
            while (pause) {
                try {
                    synch.wait();
                } catch (InterruptedException ignored) {

                    ignored.printStackTrace();
                }
            }
        }
    }
}
