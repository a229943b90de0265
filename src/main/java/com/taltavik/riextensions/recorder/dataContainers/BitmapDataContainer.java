package com.taltavik.riextensions.recorder.dataContainers;

/**
 * A recorded image. Per frame: resourceIndex, 1 + the index of its entry in the "bitmapPaths"
 * MetaDataContainer (0: not drawn), pivot and scale in hundredths, rotation in degrees.
 */
public class BitmapDataContainer extends RecorderDataContainer {
    private static final long serialVersionUID = 1L;

    public short[] resourceIndex;
    public short[] originX;
    public short[] originY;
    public short[] scaleX;
    public short[] scaleY;
    public float[] rotation;
}
