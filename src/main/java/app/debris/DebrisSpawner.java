/*
 * Caches the Spine bones of a resource's skeleton, grouped under each comma-separated bone-name
 * string. Later it spawns one debris piece per cached bone at that bone's world position, scale
 * and rotation, plus two random offsets. loadBones must run with the same string before
 * spawnDebris, because spawnDebris looks the array up by that string. The constructor initialises
 * the Debris pool first.
 */
package app.debris;

import util.GameUtils;
import util.PropertyMap;

import app.trail.EntityState;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.newgameproject.debrisEngine.Debris;

public class DebrisSpawner {

    public PropertyMap bonesByName = new PropertyMap();
    public EntityState debrisEmitter;

    public DebrisSpawner() {
        Debris.initDebrisPool();

        debrisEmitter = new EntityState();
    }

    public void loadBones(String str, ResourceBase resource) {
        String[] boneNames = GeometryUtils.splitStringNoRegex(str, ",");
        // shouldSpawnAll always returns true, so every name is used. The halved count, for example
        // 5 names giving 2 bones, is never taken.
        int listSize = shouldSpawnAll() ? boneNames.length : boneNames.length / 2;
        Bone[] boneList = new Bone[listSize];

        for (int i = 0; i < listSize; i++) {
            boneList[i] = resource.nativeHandle.skeleton.findBone(boneNames[i]);
        }
        bonesByName.put(str, boneList);
    }

    public void spawnDebris(String str, ResourceBase resource) {
        Bone[] boneList = (Bone[]) bonesByName.get(str);

        for (Bone bone : boneList) {
            // The path replaces every "skeleton" in the skeleton path with "debris/", then appends
            // the attachment name of the slot named after the bone. For example, "anim/skeleton"
            // with attachment "arm" gives "anim/debris/arm".
            String boneDebrisPath = resource.nativeHandle.skeletonPath.replace("skeleton", "debris/") + resource.nativeHandle.skeleton.findSlot(bone.getData().getName()).getAttachment().getName();

            // One emitter object is reused for every bone, and its state is overwritten before
            // each generate call.
            debrisEmitter.set(bone.getWorldX(), bone.getWorldY(), randomOffset(), randomOffset(), bone.getScaleX(), bone.getScaleY(), bone.getWorldRotationX());
            Debris.generate(boneDebrisPath, debrisEmitter);
        }

    }

    public float randomOffset() {
        return GameUtils.randomBetween(-3, 3);
    }

    public final boolean shouldSpawnAll() {
        return true;
    }
}
