package com.taltavik.riextensions.recorder.dataContainers;

/**
 * A recorded text. Per frame: resourceIndex, 1 + the index of its entry ("text:flag") in the
 * "fonts" MetaDataContainer (0: not drawn), and its scale in hundredths.
 */
public class GameFontDataContainer extends RecorderDataContainer {
    private static final long serialVersionUID = 1L;

    public short[] resourceIndex;
    public short[] scaleX;
}
