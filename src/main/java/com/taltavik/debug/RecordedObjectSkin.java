package com.taltavik.debug;

import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.ColorRGBA;

/**
 * How a recorded object is marked during playback: a square marker of markerSize in markerColor
 * and, when showLabel is set, its name in labelColor at labelScale.
 */
class RecordedObjectSkin {
    /** For objects with no skin of their own: a white marker with a white name. */
    public static final RecordedObjectSkin defaultSkin = new RecordedObjectSkin(ColorRGBA.secondary, 10, ColorRGBA.secondary, 1.0f, true);

    public Color2 markerColor;
    public int markerSize;
    public Color2 labelColor;
    public float labelScale;
    public boolean showLabel;

    public RecordedObjectSkin(Color2 markerColor, int markerSize, Color2 labelColor, float labelScale, boolean showLabel) {
        this.markerColor = markerColor;
        this.markerSize = markerSize;
        this.labelColor = labelColor;
        this.labelScale = labelScale;
        this.showLabel = showLabel;
    }
}
