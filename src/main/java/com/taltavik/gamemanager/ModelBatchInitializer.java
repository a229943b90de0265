/*
 * Runnable that creates a libGDX ModelBatch and stores it on the GameGDX singleton.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.GameGDX;

class ModelBatchInitializer implements Runnable {
    @Override
    public void run() {
        GameGDX.instance.modelBatch = new ModelBatch();
    }
}
