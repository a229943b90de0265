package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Vector22;
import debug.Logger;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import app.particles.ParticleVfxUtil;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import util.GameUtils;
import util.SpriteFrameLoader;

import java.io.IOException;

/**
 * VfxSpec - Specification for creating VFX effects
 *
 * A config string may start with a type prefix:
 *  - spine/...         VFX
 *  - additiveSpine/... AdditiveVFX
 *  - timelineFX/...    timeline particle effect
 *  - trailSprite/...   Trail
 *  - sprite/...        SpriteVFX
 * Without a prefix the given type is used.
 *
 * Config examples (map parameter strings must include the prefix):
 *  - arrowVFX = spine/jutsu_smoke_small
 *  - arrowVFX = timelineFX/arrowhit
 *  - arrowVFX = sprite/arrowhit_impact
 */
public class VfxSpec {

    /**
     * A nonzero value selects a Spine VFX; 0 means unset.
     */
    public int vfxId = 0;

    public int additiveVfxId = 0;

    public String timelineName = null;

    public String spriteName = null;

    /**
     * -999 means no trail; any other value is a trail state from Trail.getState.
     */
    public int trailId = -999;


    /**
     * Set only by fromName with type 6; createWithTrailIndex plays it as a GdxParticleVFX.
     */
    public String particleEffectPath = null;

    /**
     * Create a new VfxSpec
     */
    public VfxSpec() {
    }

    /**
     * Create VFX entity at location
     *
     * @param spec VfxSpec configuration
     * @param posX Position X
     * @param posY Position Y
     * @param notMirrored Flag passed to AdditiveVFX
     * @param zIndex Z-index for rendering
     * @param scaleX Scale X
     * @param scaleY Scale Y
     * @param facingRight Facing right flag
     * @param parent Parent entity
     * @param removeity Flag passed to the created effect
     * @param parentBone Optional bone to follow
     * @return Created GameEntity
     */
    public static GameEntity create(VfxSpec spec, float posX, float posY, boolean notMirrored, int zIndex, float scaleX, float scaleY, boolean facingRight, GameEntity parent, boolean removeity, Bone parentBone) {
        return createWithTrailIndex(spec, posX, posY, notMirrored, zIndex, scaleX, scaleY, facingRight, parent, removeity, parentBone, -1);
    }

    /**
     * Create VFX entity with specific trail index
     *
     * @param trailIndex Index into Trail.trailJsonDataTable, or -1 for default
     * @return Created GameEntity
     */
    public static GameEntity createWithTrailIndex(VfxSpec spec, float posX, float posY, boolean notMirrored, int zIndex, float scaleX, float scaleY, boolean facingRight, GameEntity parent, boolean removeity, Bone parentBone, int trailIndex) {
        // The first set field wins, in this order: additive, spine, sprite, timeline, particle
        // effect, trail.
        // fromId and fromName set just one field. If none is set, this returns null.
        if (spec.additiveVfxId != 0) {
            return AdditiveVFX.createAdditiveVFX(spec.additiveVfxId, posX, posY, notMirrored, zIndex, scaleX, scaleY, facingRight, 1f, 1f, 1f, 1f, 1, parent, removeity, parentBone);
        }

        if (spec.vfxId != 0) {
            return VFX.createVFX(spec.vfxId, posX, posY, removeity, zIndex, scaleX, scaleY, facingRight, 1f, 1f, 1f, 1f, parentBone, parent, true, false);
        }

        if (spec.spriteName != null) {
            return SpriteVFX.createVFX(GameUtils.stringToId(spec.spriteName), posX, posY, removeity, zIndex, scaleX, scaleY, facingRight, 1f, 1f, 1f, 1f, parentBone, parent, -1);
        }

        if (spec.timelineName != null) {
            // Timeline effects are built only while GameController.musicPaused is true. Otherwise
            // control falls through to the trail branch, which returns null unless trailId is set.
            if (GameController.musicPaused) {
                ParticleFX effect = ParticleFX.createParticleFX(spec.timelineName,posX,posY,removeity,1,scaleX,scaleY,false,255f,255f,255f,255f,parentBone,parent,false,false,true);
                if (effect != null) {
                    effect.start();
                }
                return effect;
            }
        }

        if (spec.particleEffectPath != null) {
            GdxParticleVFX effect = GdxParticleVFXManager.spawnEffect(spec.particleEffectPath, posX, posY, removeity, zIndex, scaleX, scaleY, facingRight, 255, 255, 255, 255, parentBone, parent);
            if (effect != null) {
                GameScene.getInstance().addEntity(effect);
            }
            return effect;
        }

        // Create Trail (from trailString)
        CombatEntity trail = null;
        if (spec.trailId != -999) {
            TrailData trailData = null;

            // A table entry is used only for an explicit index; -1 or a missing table falls back
            // to building the trail from trailId.
            if (trailIndex != -1 && Trail.trailJsonDataTable != null) {
                trailData = (TrailData) Trail.trailJsonDataTable.get(trailIndex);
            }

            if (trailData == null) {
                trail = Trail.createTrail(spec.trailId, 40, posX, posY, removeity, scaleY, parentBone, parent);
            } else {
                trail = Trail.createSingleTrail((TrailData) Trail.trailJsonDataTable.get(trailIndex), posX, posY, removeity, parentBone, parent);
            }
        }

        return trail;
    }

    /**
     * Create VFX entity at vector position
     */
    public static GameEntity createAt(VfxSpec spec, Vector22 pos, boolean notMirrored, int zIndex, float scaleX, float scaleY, boolean facingRight, GameEntity parent, boolean removeity, Bone parentBone) {
        return create(spec, pos.x, pos.y, notMirrored, zIndex, scaleX, scaleY, facingRight, parent, removeity, parentBone);
    }

    /**
     * Create VFX entity at vector position with trail index
     */
    public static GameEntity createAtWithTrailIndex(VfxSpec spec, Vector22 pos, boolean notMirrored, int zIndex, float scaleX, float scaleY, boolean facingRight, GameEntity parent, boolean removeity, Bone parentBone, int trailIndex) {
        return createWithTrailIndex(spec, pos.x, pos.y, notMirrored, zIndex, scaleX, scaleY, facingRight, parent, removeity, parentBone, trailIndex);
    }

    /**
     * Create VfxSpec from numeric ID
     *
     * @param id VFX ID
     * @param vfxType Type: 1=VFX, 2=AdditiveVFX, 3=VFXEffect (timeline), 4=SpriteVFX (sprite), 5=Trail
     * @return VfxSpec instance
     */
    public static VfxSpec fromId(int id, int vfxType) {
        VfxSpec spec = new VfxSpec();

        // An unknown type leaves every field at its default, so create returns null for it.
        if (vfxType == 1) spec.vfxId = id;
        else if (vfxType == 2) spec.additiveVfxId = id;
        else if (vfxType == 3) spec.timelineName = GameUtils.idToString(id);
        else if (vfxType == 4) spec.spriteName = GameUtils.idToString(id);
        else if (vfxType == 5) spec.trailId = id;

        return spec;
    }

    /**
     * Create VfxSpec from name string
     *
     * @param name Name of the VFX resource
     * @param vfxType Type: 1=VFX, 2=AdditiveVFX, 3=VFXEffect (timeline), 4=SpriteVFX (sprite), 5=Trail, 6=particle effect
     * @return VfxSpec instance
     */
    public static VfxSpec fromName(String name, int vfxType) {
        VfxSpec spec = new VfxSpec();

        if (vfxType == 1) spec.vfxId = GameUtils.stringToId(name);
        else if (vfxType == 2) spec.additiveVfxId = GameUtils.stringToId(name);
        else if (vfxType == 3) spec.timelineName = name;
        else if (vfxType == 4) spec.spriteName = name;
        else if (vfxType == 5) spec.trailId = Trail.getState(name);
        else if(vfxType == 6) {
            // For name "smoke" this gives "particleEffect/smoke/smoke.p".
            spec.particleEffectPath = "particleEffect/"+name +"/"+name +".p";
            ParticleVfxUtil.logParticle("particleEffect/"+name +"/"+name +".p");
        }

        return spec;
    }

    /* ----------------------- Loader helper methods ----------------------- */

    public static boolean loadParticleEffect(String animationName) {
        try {
            ParticleEffectManager manager = ParticleEffectManager.getInstance();
            manager.load("Images/GameObjects/particleEffects/" + animationName);
            return true;
        } catch (RuntimeException e) {
            try {
                e.printStackTrace();
                Logger.log("VFXData Effect Missing: " + animationName, (short) 2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

    public static boolean loadSpriteFrames(String spriteName) {
        int spriteKey = GameUtils.stringToId(spriteName);
        // Frames load once per key. Nothing loads while the map is null. Returns false after
        // an IOException, so the sprite/ branch in parseWithType then yields null.
        if (SpriteVFX.spriteFramesLoaded != null && SpriteVFX.spriteFramesLoaded.get(spriteKey) == null) {
            try {
                SpriteVFX.spriteFramesLoaded.put(spriteKey, SpriteFrameLoader.loadFrames("Images/Sprites/" + spriteName));
                SpriteVFX.animTime.put(GameUtils.stringToId(spriteName), 1000);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /* ----------------------- Parsing logic ----------------------- */

    public static VfxSpec parse(String string) {
        // Unprefixed strings default to type 2, AdditiveVFX.
        return parseWithType(string, 2);
    }

    public static VfxSpec parseWithType(String vfx, int overrideType) {
        // "---" is the config marker for no VFX and yields null, as does a null string.
        if (vfx == null || vfx.equals("---")) return null;

        // A type prefix selects the kind of VFX
        if (vfx.startsWith("spine/")) {
            // The substring offset equals the prefix length, so "spine/jutsu_smoke_small" gives
            // "jutsu_smoke_small".
            String name = vfx.substring(6);
            return fromName(name, 1);
        }

        if (vfx.startsWith("additiveSpine/")) {
            String name = vfx.substring(14);
            return fromName(name, 2);
        }

        //Timeline FX
        if (vfx.startsWith("timelineFX/")) {
            String name = vfx.substring(11);
            // The timeline spec is returned only if its particle effect loaded; otherwise null.
            if (!loadParticleEffect(name)) return null;
            return fromName(name, 3);
        }
        if (vfx.startsWith("trailSprite/")) {
            String name = vfx.substring(12);
            return fromName(name, 5);
        }

        //Sprite FX
        if (vfx.startsWith("sprite/")) {
            String name = vfx.substring(7);
            if (!loadSpriteFrames(name)) return null;
            return fromName(name, 4);
        }

        // Unprefixed timeline names are preloaded as well. Other types are built without loading
        // anything.
        if (overrideType == 3) {
            if (!loadParticleEffect(vfx)) return null;
        }
        return fromName(vfx, overrideType);
    }
}
