package com.taltavik.riextensions.recorder.dataContainers;

import java.io.Serializable;

/**
 * A named list of a recording's resources ("skeletonPaths": "path:scale:uiFlag", "bitmapPaths":
 * "path:uiFlag", "fonts": "text:uiFlag"), which the data containers' resourceIndex entries point
 * into. maxInstances[i] is the most copies of resource i on screen at once.
 */
public class MetaDataContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String[] metaData;
    public short[] maxInstances;

    public String getMetaData(int index) {
        return metaData[index];
    }
}
