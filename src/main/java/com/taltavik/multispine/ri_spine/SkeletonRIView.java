package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

import java.util.HashMap;

/**
 * A panel's Spine skeleton as panels use it: its bones are handed out as BoneRI, one per bone, so
 * the same bone always gives the same BoneRI.
 */
public class SkeletonRIView {
    public final Skeleton skeleton;
    public final HashMap<Bone, BoneRI> bones = new HashMap<Bone, BoneRI>();

    public SkeletonRIView(Skeleton skeleton) {
        this.skeleton = skeleton;
    }

    public BoneRI of(Bone bone) {
        if (bone == null) return null;
        BoneRI boneRI = bones.get(bone);
        if (boneRI == null) {
            boneRI = new BoneRI(bone);
            bones.put(bone, boneRI);
        }
        return boneRI;
    }

    public BoneRI findBone(String name) {
        return of(skeleton.findBone(name));
    }

    public BoneRI getRootBone() {
        return of(skeleton.getRootBone());
    }

    public void setPosition(float x, float y) {
        skeleton.setPosition(x, y);
    }

    public void setToSetupPose() {
        skeleton.setToSetupPose();
    }
}
