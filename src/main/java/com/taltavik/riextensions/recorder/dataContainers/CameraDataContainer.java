package com.taltavik.riextensions.recorder.dataContainers;

/**
 * The recorded camera: per frame the top-left of its view (posX, posY), the view's size and its
 * zoom in hundredths.
 */
public class CameraDataContainer extends RecorderDataContainer {
    private static final long serialVersionUID = 1L;

    public float[] width;
    public float[] height;
    public short[] scaleX;
}
