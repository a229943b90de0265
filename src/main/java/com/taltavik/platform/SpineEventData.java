/*
 * Holds one parsed Spine animation event, whose type and command decide which fields are
 * meaningful. Sounds use soundId, volume and loops; effects use vfx, the names, draw order and
 * bone settings; slow motion uses scale, duration and ramp. Static factories build an event from
 * an event string already split into an array. Along the way they register sounds, load particle
 * effects or load sprite frames as side effects. On a parse failure, createSound and createVfx
 * return null, while createSlowMotion and createStopVfx return a partly filled event.
 */
package com.taltavik.platform;

import util.GameUtils;

import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;

import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VfxSpec;

import debug.Logger;

public class SpineEventData {

    public Type type;
    public Command command;
    public int soundId;
    public float volume;
    public int loops;
    public VfxSpec vfx;
    public String effectPath;
    public String drawOrderSlotName;
    public String vfxName;
    public int drawOrder;
    public boolean boneRotation;
    public int boneIndex;
    public boolean applyBone;
    public boolean flipBone;
    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionRamp;
    public int attachSlot;

    /**
     * Checks only timelineFX entries. The second entry, "group/name", becomes the load path, so
     * "sparks/hit" loads "Images/GameObjects/particleEffects/sparks/hit/". A RuntimeException from
     * loading counts as missing and is logged at level 4, citing the owner or, when it is null,
     * the skeleton path. A second entry without "/" throws before the try.
     */
    public static boolean isEffectMissing(String[] eventString, String owner, Animation animation, String skeletonPath) {
        if (eventString[0].contains("timelineFX")) {
            String[] particleEffectPath = eventString[1].split("/");
            String group = particleEffectPath[0];
            String name = particleEffectPath[1];
            String fullPath = "Images/GameObjects/particleEffects/" + group + "/" + name + "/";
            try {
                ParticleEffectManager.getInstance().load(fullPath);
            } catch (RuntimeException e) {
                try {
                    Logger.logWithLevel("Effect Missing: " + group + "/" + name + " From  " + (owner == null ? skeletonPath : owner) + ", anim: " + animation, (short) 4);
                } catch (Exception ignored) {
                }
                return true;
            }
        }
        return false;
    }

    public static SpineEventData createSlowMotion(String[] eventString) {
        SpineEventData eventData = null;
        try {
            // The event is created before parsing, so a bad number is printed and the event comes
            // back with only some of its fields set.
            eventData = new SpineEventData();
            eventData.command = Command.START_SLOW_MOTION;
            eventData.type = Type.SLOW_MOTION;
            eventData.slowMotionScale = Float.parseFloat(eventString[0]);
            eventData.slowMotionDuration = Float.parseFloat(eventString[1]);
            // Entries are scale, duration and an optional ramp that defaults to 0.2.
            eventData.slowMotionRamp = eventString.length > 2 ? Float.parseFloat(eventString[2]) : .2f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }

    public static SpineEventData createSound(String[] eventString, String owner, Animation animation) {
        SpineEventData eventData = null;
        try {

            // Spaces in the sound name become underscores, and loops default to 1. Volume is read
            // from index 3, so index 2 is never read.
            String soundString = eventString[0].trim().replace(" ", "_");
            int loop = eventString.length > 1 ? Integer.parseInt(eventString[1].trim()) : 1;
            int soundID = GameUtils.getSoundId(soundString);
            Logger.warn("Loading Sound : " + soundString + " from " + owner + ", anim: " + animation);
            // The sound is registered before the event is built. Any failure in this block returns
            // null.
            SoundManager.registerEffect(soundID, soundString);
            float volume = eventString.length > 3 ? Float.parseFloat(eventString[3]) : 1f;
            eventData = new SpineEventData();
            eventData.type = Type.SOUND;
            eventData.command = Command.PLAY_SOUND;
            eventData.volume = volume;
            eventData.loops = loop;
            eventData.soundId = soundID;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }

    public static SpineEventData createStopSound(String st) {
        st = st.replace(" ", "_");
        // The id lookup sits outside the try, so its exceptions reach the caller.
        int soundId = GameUtils.getSoundId(st);
        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.type = Type.SOUND;
            eventData.command = Command.STOP_SOUND;
            eventData.soundId = soundId;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }

    public static SpineEventData createVfx(String[] eventString, String owner, Animation animation, String skeletonPath) {
        try {
            SpineEventData spineEventData = new SpineEventData();
            spineEventData.type = Type.VFX;
            spineEventData.command = Command.SPAWN_VFX;
            // Layout: [0] tool, [1] effect name, [2] effect path, then optional [3] draw-order
            // parameter, [4] loops (default 1), [5] bone setting and [6] attach slot name.
            String vfxTool = eventString[0];
            String data1 = eventString[1];
            String effectPath = eventString[2];
            String drawOrderSlotName = null;
            int drawOrderSlot = 1;
            if (eventString.length > 3) {

                String parameters = eventString[3];
                if (parameters.contains("drawOrderSlot+")) {
                    // Drops the 14-character "drawOrderSlot+" prefix, so "drawOrderSlot+hand"
                    // names the slot "hand".
                    drawOrderSlotName = parameters.substring(14);
                } else {
                    parameters = parameters.substring(9 /* length of "drawOrder" */);
                    if (parameters.equals("+1")) {
                        drawOrderSlot = 1;
                    } else if (parameters.equals("-1")) {
                        drawOrderSlot = -1;
                    } else {
                        // Any first character other than '+' counts as negative, so "drawOrder-3"
                        // gives -3 and "drawOrder+2" gives 2.
                        int sign = parameters.charAt(0) == '+' ? 1 : -1;
                        drawOrderSlot = sign * Integer.parseInt(parameters.substring(1, parameters.length()));
                    }
                }
            }

            int loops = eventString.length > 4 ? Integer.parseInt(eventString[4]) : 1;
            int boneIndex = 0;
            boolean boneRotation = false;
            boolean applyBone = false;
            boolean flipBone = false;
            if (eventString.length > 5) {
                String boneIndexStr = eventString[5];
                // Any bone entry turns applyBone on. "boneRotation" and "boneRotationFlip" select
                // rotation, with flipping for the second. Any other value must parse as a bone
                // index.
                applyBone = true;
                if (boneIndexStr.equals("boneRotation")) {
                    boneRotation = true;
                } else if (boneIndexStr.equals("boneRotationFlip")) {
                    boneRotation = true;
                    flipBone = true;
                } else {
                    boneIndex = Integer.parseInt(boneIndexStr);
                }
            }
            int attachSlot = -1;
            if (eventString.length > 6) {
                // The attach slot name is resolved through the same GameUtils.getSoundId lookup
                // used for sound names.
                attachSlot = GameUtils.getSoundId(eventString[6]);
            }

            VfxSpec vfx;
            // Tools are matched by substring in this order, so "trailSprite" must be tested before
            // "sprite". Names that match no tool fall through to the last branch.
            if (vfxTool.contains("timelineFX")) {
                if (isEffectMissing(eventString, owner, animation, skeletonPath)) {
                    return null;
                } else {
                    vfx = VfxSpec.fromName(data1, 3);
                }
            } else if (vfxTool.contains("trailSprite")) {
                vfx = VfxSpec.fromName(data1, 5);
            } else if (vfxTool.contains("additiveSpine")) {
                vfx = VfxSpec.fromName(data1, 2);
            } else if (vfxTool.contains("sprite")) {
                // A range name must begin its range at the first '1' in the name. For example,
                // "spark1-4" loads spark1 to spark4 and is renamed to "spark" plus
                // GameUtils.formatRange(1, 5).
                if (data1.contains("-")) {
                    String prefix = data1.substring(0, data1.indexOf("1"));
                    String str = data1.substring(data1.indexOf("1"));
                    String[] arr = str.split("-");
                    int startInd = Integer.parseInt(arr[0]);
                    int endInd = Integer.parseInt(arr[1]);
                    for (int i = startInd; i <= endInd; i++)
                        SpriteVFX.loadSpriteFrame(prefix + i);
                    data1 = prefix + GameUtils.formatRange(startInd, endInd + 1);
                } else {
                    SpriteVFX.loadSpriteFrame(data1);
                }
                data1 = GeometryUtils.normalizePath(data1);
                vfx = VfxSpec.fromName(data1, 4);
            } else if (vfxTool.contains("gdxParticles")) {
                vfx = VfxSpec.fromName(data1, 6);
            } else vfx = VfxSpec.fromName(data1, 1);

            spineEventData.effectPath = effectPath;
            spineEventData.loops = loops;
            spineEventData.drawOrder = drawOrderSlot;
            spineEventData.drawOrderSlotName = drawOrderSlotName;
            spineEventData.vfx = vfx;
            spineEventData.vfxName = data1;
            spineEventData.boneIndex = boneIndex;
            spineEventData.boneRotation = boneRotation;
            spineEventData.flipBone = flipBone;
            spineEventData.applyBone = applyBone;
            spineEventData.attachSlot = attachSlot;
            return spineEventData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static SpineEventData createStopVfx(String[] eventString) {
        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.command = Command.STOP_VFX;
            eventData.type = Type.VFX;
            // Reads the name and path from the same positions createVfx uses, so stop events can
            // refer to a started effect.
            eventData.vfxName = eventString[1];
            eventData.effectPath = eventString[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }



    public enum Type {SOUND, VFX, SLOW_MOTION}

    public enum Command {PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION}
}
