/*
 * Looks up Spine bones once for each comma-separated name list and later spawns a debris object at
 * each of those bones. cacheBones must run with a given names string before generateDebris uses
 * that same string, because the string itself is the cache key. The single BulletData is
 * overwritten for every spawn before Debris.generate receives it.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class DebrisManager {
    public DictionaryKeyValue debrisBones;
    public BulletData bulletData;

    public DebrisManager() {
        this.debrisBones = new DictionaryKeyValue();
        Debris.initDebrisPool();
        this.bulletData = new BulletData();
    }

    public void cacheBones(String names, ResourceBase animation) {
        String[] splits = Utility.splitString(names, ",");
        // only the first half of the listed bones is used when not all bones are wanted
        int len = shouldUseAllBones() ? splits.length : splits.length / 2;
        Bone[] bones = new Bone[len];
        for (int i = 0; i < len; i++) {
            String boneName = splits[i];
            bones[i] = animation.spineSkeleton.skeleton.findBone(boneName);
        }
        debrisBones.put(names, bones);
    }

    /**
     * Always true, so cacheBones keeps every listed bone.
     */
    public final boolean shouldUseAllBones() {
        return true;
    }

    public void generateDebris(String names, ResourceBase animation) {
        Bone[] bones = (Bone[]) debrisBones.get(names);
        for (Bone bone : bones) {
            // Every "skeleton" in the path becomes "debris/", so anims/skeleton gives
            // anims/debris/, and the name of the bone's slot attachment is appended to it.
            String file = animation.spineSkeleton.skeletonPath.replace("skeleton", "debris/");
            String skeleton = file + animation.spineSkeleton.skeleton.findSlot(bone.getData().getName()).getAttachment().getName();
            // Position, scale and world rotation come from the bone; the two values in between are
            // separate random offsets.
            bulletData.set(bone.getWorldX(), bone.getWorldY(), randomOffset(), randomOffset(), bone.getScaleX(), bone.getScaleY(), bone.getWorldRotationX());
            Debris.generate(skeleton, bulletData);
        }
    }

    public float randomOffset() {
        return PlatformService.randomRange(-3, 3);
    }

}
