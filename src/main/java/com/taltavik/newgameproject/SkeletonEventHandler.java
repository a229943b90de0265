/*
 * Drives a secondary Spine skeleton that follows a bone of another skeleton, and turns its
 * animation events into timed effects spawned on its own bones. At construction, bones named A1,
 * A2 and so on through F1, F2 and so on are gathered into six ordered groups. Each animation event
 * string becomes a BoneEffectEvent that targets bones from one group. update() moves the skeleton
 * to the attach bone, advances every pending event by the owner's deltaTime, spawns effects as
 * timers fire, and drops events whose bones are used up.
 */
package com.taltavik.newgameproject;

import app.entity.SpineAnimationData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.platform.SpineSkeletonWrapper;
import util.GameUtils;
import app.collections.ObjectList;
import util.SkeletonListener;

public class SkeletonEventHandler implements SkeletonListener {
    /**
     * Created with this handler as listener, so the skeleton's animation events arrive at
     * animationEventOfSkeleton.
     */
    public SpineSkeletonWrapper renderer;

    public ObjectList bonesA;
    public ObjectList bonesB;
    public ObjectList bonesC;
    public ObjectList bonesD;
    public ObjectList bonesE;
    public ObjectList bonesF;
    /**
     * World position and world X scale of this bone place and scale everything spawned.
     */
    public final Bone attachBone;
    public GameEntity owner;
    /**
     * Pending BoneEffectEvents. update() replaces the list once some event has run out of bones.
     */
    public ObjectList events;


    public SkeletonEventHandler(Bone _bone, SpineAnimationData animation, GameEntity owner) {
        renderer = new SpineSkeletonWrapper(this, animation);
        bonesA = collectBones("A", renderer.skeleton);
        bonesB = collectBones("B", renderer.skeleton);
        bonesC = collectBones("C", renderer.skeleton);
        bonesD = collectBones("D", renderer.skeleton);
        bonesE = collectBones("E", renderer.skeleton);
        bonesF = collectBones("F", renderer.skeleton);
        attachBone = _bone;

        events = new ObjectList();
        this.owner = owner;
    }

    @Override
    public void animationEventOfSkeleton(int id, float f, String event) {

        // Fields are split on "|" without regex. For example "additive|spark|0.5|B2,B5" gives four
        // parts: blend, effect, delay and bones.
        String[] strings = GeometryUtils.splitStringNoRegex(event, "|");
        BoneEffectEvent e = new BoneEffectEvent(strings);
        events.add(e);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loop) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    public void playEffect(String type) {
        // These two type names (case-insensitive) are ignored and no animation is played.
        if (type.equalsIgnoreCase("tank4") || type.equalsIgnoreCase("tank2")) return;
        renderer.playAnimation(type, 1);
        // Updating immediately applies the new animation before the next frame.
        renderer.update();
    }

    public final ObjectList collectBones(String regName, Skeleton skeleton) {

        ObjectList bones = new ObjectList();
        // Numbering starts at 1 and stops at the first missing number: with A1, A2 and A4 present,
        // the group is [A1, A2].
        int i = 1;
        Bone bone = skeleton.findBone(regName + i);
        while (bone != null) {
            bones.add(bone);
            i++;
            bone = skeleton.findBone(regName + i);
        }
        return bones;
    }

    public final ObjectList getBoneGroup(String regName) {

        switch (regName) {
            case "A":
                return bonesA;
            case "B":
                return bonesB;
            case "C":
                return bonesC;
            case "D":
                return bonesD;
            case "E":
                return bonesE;
            case "F":
                return bonesF;
        }
        // Any name other than the six single letters yields null.
        return null;
    }

    public void update() {
        // The skeleton is moved to the attach bone before its update, so spawned effects use this
        // frame's bone positions.
        renderer.skeleton.setX(attachBone.getWorldX());
        renderer.skeleton.setY(attachBone.getWorldY());
        renderer.update();

        boolean finished = false;
        for (int i = 0, n = events.size(); i < n; i++) {
            BoneEffectEvent event = (BoneEffectEvent) events.get(i);
            if (event.timer.advance(owner.deltaTime)) {
                event.fireEvent();
                // Only marks that a cleanup pass is needed; the event itself stays in the list
                // until the rebuild below.
                if (event.nextIndex >= event.targetBones.size()) finished = true;
            }
        }
        if (finished) {
            // Builds a new list of events that still have bones left instead of removing in place
            // during iteration.
            ObjectList live = new ObjectList();
            for (int i = 0, n = events.size(); i < n; i++) {
                BoneEffectEvent event = (BoneEffectEvent) events.get(i);
                if (event.nextIndex < event.targetBones.size()) live.add(event);
            }
            events = live;
        }
    }

    public class BoneEffectEvent {

        public ObjectList targetBones;
        public int effectId;
        public FrameTimer timer;
        public int blendMode;
        public int repeatCount = 1;
        public boolean loop = false;
        public int nextIndex;

        public BoneEffectEvent(String[] params) {

            // With 5 parts, params[3] is the repeat count. With 6 parts, params[3] is the repeat
            // count and params[4] the loop flag. Any other length keeps repeatCount 1 and loop
            // false. The last part is always the bone spec.
            switch (params.length) {
                case 5: {
                    this.repeatCount = Integer.parseInt(params[3]);
                }
                break;
                case 6:
                {
                    this.loop = Boolean.parseBoolean(params[4]);
                    this.repeatCount = Integer.parseInt(params[3]);
                }
                break;
            }

            // Only the exact, case-sensitive string "additive" selects the additive path in
            // spawnEffect.
            blendMode = params[0].equals("additive") ? 1 : 0;

            effectId = GameUtils.toId(params[1]);
            float delay = Float.parseFloat(params[2]);
            // The delay is both the wait before the first effect and the step between bones. A
            // delay of 0 makes fireEvent cover the whole group at once.
            timer = new FrameTimer(delay);
            timer.restart();
            targetBones = new ObjectList();
            String boneInfo = params[params.length - 1];
            // A spec with a comma or more than one character is a list of bone names, searched
            // only in the group named by its first letter. "B2,B5" searches group B; in "A1,B2",
            // B2 is not found because only group A is searched. A single letter such as "C" takes
            // all of group C.
            if (boneInfo.contains(",") || boneInfo.length() > 1) {
                String[] tempBones = boneInfo.split(",");
                String charStr = tempBones[0].charAt(0) + "";
                collectBonesByName(getBoneGroupFor(SkeletonEventHandler.this, charStr), tempBones);
            } else {
                addBoneGroup(boneInfo);
            }

            nextIndex = 0;
        }

        public final void addBoneGroup(String boneInfo) {
            ObjectList bones = getBoneGroupFor(SkeletonEventHandler.this, boneInfo);
            targetBones.addAll(bones);
        }

        public final void collectBonesByName(ObjectList bones, String[] boneNames) {

            // Output follows the order of boneNames. Names absent from the group are skipped, and
            // break keeps only the first match.
            for (String boneName : boneNames) {

                for (int i = 0, n = bones.size(); i < n; i++) {
                    Bone b = (Bone) bones.get(i);
                    if (b.getData().getName().equals(boneName)) {
                        targetBones.add(b);
                        break;
                    }
                }
            }

        }

        public void fireEvent() {

            // Zero duration spawns on every target at once and sets nextIndex to the size, so
            // update() treats the event as finished.
            if (timer.getDurationSeconds() == 0) { //fire for entire group
                nextIndex = targetBones.size();
                for (int i = 0; i < nextIndex; i++) {
                    Bone bone = (Bone) targetBones.get(i);
                    spawnEffect(bone);
                }
                timer.stop();
            } else if (nextIndex >= targetBones.size()) {
                timer.stop();
            } else {
                // Otherwise one bone is spawned per timer firing, in list order, and the timer
                // stops after the last bone.
                Bone bone = (Bone) targetBones.get(nextIndex);
                spawnEffect(bone);
                nextIndex++;
                if (nextIndex == targetBones.size()) timer.stop();
            }

        }

        public final void spawnEffect(Bone bone) {

            if (blendMode != 1) {
                // Scale is the bone's world X scale times the attach bone's: 0.5 and 2 give 1.
                VFX.createVFX(effectId, bone, loop, repeatCount, bone.getWorldScaleX() * getBone(SkeletonEventHandler.this).getWorldScaleX(), getOwner(SkeletonEventHandler.this));
            } else {
                AdditiveVFX.createAdditiveVFX(effectId, repeatCount, bone.getWorldScaleX() * getBone(SkeletonEventHandler.this).getWorldScaleX(), false, getOwner(SkeletonEventHandler.this), loop, bone);
            }
        }

    }

    public static Bone getBone(SkeletonEventHandler handler) {
        return handler.attachBone;
    }

    public static GameEntity getOwner(SkeletonEventHandler handler) {
        return handler.owner;
    }


    public static ObjectList getBoneGroupFor(SkeletonEventHandler handler, String boneInfo) {
        return handler.getBoneGroup(boneInfo);
    }
}
