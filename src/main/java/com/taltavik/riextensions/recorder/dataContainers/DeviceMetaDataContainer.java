package com.taltavik.riextensions.recorder.dataContainers;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The recording device and session: frames per second recorded, the recording's length, the
 * viewport size, and the level loaded at each frame ("path:..." by frame number).
 */
public class DeviceMetaDataContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    public int FPS;
    public int RECORDING_DURATION_IN_SECONDS;
    public float viewPortWidth;
    public float viewPortHeight;
    public HashMap<Integer, String> frameCountVsLevelMapping = new HashMap<Integer, String>();
}
