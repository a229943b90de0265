/*
 * One object's recorded state within a single playback frame.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Vector22;

class ObjectFrameData {
    public ObjectHeaderData header;
    public Vector22 position, scale;
    public float[] bounds;

    public ObjectFrameData() {}
}
