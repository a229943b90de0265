package com.taltavik.debug;

import java.util.ArrayList;

/**
 * One recorded frame: the ObjectFrameData of every object in it, in recorded order.
 */
class FrameData {
    public ArrayList objects = new ArrayList();

    public FrameData() {}
}
