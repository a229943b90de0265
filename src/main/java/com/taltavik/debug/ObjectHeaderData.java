/*
 * Per-object data parsed once from a recording's header and shared by every frame entry that names
 * its id.
 */
package com.taltavik.debug;

import com.taltavik.platform.SpineSkeleton;

class ObjectHeaderData {
    public String skeletonPath;
    public int id;
    public float scale;
    public SpineSkeleton spineSkeleton;

    public ObjectHeaderData() {}
}
