package com.taltavik.riextensions.recorder.dataContainers;

/**
 * A recorded decoration polygon of the level: the frames it was on screen, with its position and
 * draw order.
 */
public class DecoPolyDataContainer extends RecorderDataContainer {
    private static final long serialVersionUID = 1L;
}
