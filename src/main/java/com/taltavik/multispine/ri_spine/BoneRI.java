package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.Bone;

/**
 * A live bone of a panel's skeleton: reads and writes go to the Spine bone itself, so its world
 * position follows the skeleton's last update. Its scale is one number for both axes.
 */
public class BoneRI {
    public final Bone bone;

    public BoneRI(Bone bone) {
        this.bone = bone;
    }

    public float getWorldX() {
        return bone.getWorldX();
    }

    public float getWorldY() {
        return bone.getWorldY();
    }

    /**
     * The bone's scale on screen (its world scale), e.g. for what is pinned to it.
     */
    public float getScale() {
        return bone.getWorldScaleX();
    }

    public void setScale(float scale) {
        bone.setScale(scale);
    }
}
