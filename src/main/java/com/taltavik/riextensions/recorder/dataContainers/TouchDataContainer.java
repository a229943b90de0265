package com.taltavik.riextensions.recorder.dataContainers;

/**
 * The recorded touches: per frame the touch position, 0, 0 for a frame without a touch.
 */
public class TouchDataContainer extends RecorderDataContainer {
    private static final long serialVersionUID = 1L;
}
