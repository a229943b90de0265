package com.taltavik.debug;

import com.taltavik.gamemanager.Point;

/**
 * The state of one object in one recorded frame. bounds stays null when the frame has no values
 * for it.
 */
class ObjectFrameData {
    public ObjectHeaderData header;
    public Point position, scale;
    public float[] bounds;

    public ObjectFrameData() {}
}
