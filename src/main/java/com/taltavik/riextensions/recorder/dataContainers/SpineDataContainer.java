package com.taltavik.riextensions.recorder.dataContainers;

/**
 * A recorded Spine skeleton. Per frame: resourceIndex, 1 + the index of its entry in the
 * "skeletonPaths" MetaDataContainer (0: not drawn), the animation id playing (0: none) and its
 * time in hundredths of a second, and the root's scale (hundredths) and rotation (degrees).
 */
public class SpineDataContainer extends RecorderDataContainer {
    private static final long serialVersionUID = 1L;

    public short[] resourceIndex;
    public int[] currentAnim;
    public int[] currentTime;
    public short[] scaleX;
    public short[] scaleY;
    public float[] rotation;
}
