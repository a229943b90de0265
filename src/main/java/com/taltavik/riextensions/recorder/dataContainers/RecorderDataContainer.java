package com.taltavik.riextensions.recorder.dataContainers;

import java.io.Serializable;

/**
 * One recorded thing over the frames it was on screen, written with Java serialization into a
 * gameplay recording and read back by app.recording.ReplayPlayer. The arrays hold one entry per
 * frame from firstFrameNumber to lastFrameNumber (index = frame - firstFrameNumber): position in
 * game pixels and draw order (lower drawn first).
 */
public class RecorderDataContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    public long firstFrameNumber;
    public long lastFrameNumber;
    public float[] posX;
    public float[] posY;
    public short[] drawOrder;
}
