/*
 * Describes one visual effect through exactly one kind of source and turns it into a live
 * GameEntity. The kinds are a spine id, an additive spine id, a timeline FX name, a sprite name, a
 * trail id or a particle effect path. Descriptors come from text through parse and parseWithType,
 * which pick the kind from a prefix such as "spine/", or from createFromId and createFromName,
 * which take a numeric type flag. Timeline FX and sprites are loaded before a descriptor is
 * returned, and a failed load gives null. Particle effects are loaded inside createFromName. The
 * createEntity overloads then spawn an entity from the first field that is set.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class VFXData {
    /**
     * Zero means unset for both spine ids. Any nonzero value selects that branch in
     * createEntityWithTrail.
     */
    public int spineId = 0;
    public int additiveSpineId = 0;
    public String timelineFxName = null;
    public String spriteName = null;
    /**
     * -999 marks that there is no trail. The trail flag stores whatever Trail.getState returns,
     * and any value other than -999 counts as set.
     */
    public int trailId = -999;
    public String particleEffectPath = null;

    public static GameEntity createEntity(VFXData vfx, float spawnX, float spawnY, boolean isFlipped,
                                      int animationTrackIndex, float scaleX, float scaleY, boolean isLooping, GameEntity parent,
                                      boolean isParented, Bone parentBone) {
        // Passing -1 as the trail state key skips the JSON table lookup, so a trail descriptor
        // always goes through Trail.createTrail.
        return createEntityWithTrail(vfx, spawnX, spawnY, isFlipped, animationTrackIndex,
                scaleX, scaleY, isLooping, parent, isParented, parentBone, -1);
    }

    public static GameEntity createEntityWithTrail(VFXData vfx, float spawnX, float spawnY, boolean isFlipped,
                                               int animationTrackIndex, float scaleX, float scaleY, boolean isLooping, GameEntity parent,
                                               boolean isParented, Bone parentBone, int trailStateKey) {
        GameEntity entity = null;
        // Priority is additive spine, spine, sprite, timeline FX, trail, then particle effect. If
        // no branch matches, the result is null, so callers must handle a null entity.
        if (vfx.additiveSpineId != 0) {
            entity = AdditiveVFX.createAdditiveVFX(vfx.additiveSpineId, spawnX, spawnY, isFlipped, animationTrackIndex,
                    scaleX, scaleY, isLooping, 1, 1, 1, 1, 1, parent, isParented, parentBone);
        } else if (vfx.spineId != 0) {
            entity = VFX.createVFX(vfx.spineId, spawnX, spawnY, isParented, animationTrackIndex,
                    scaleX, scaleY, isLooping, 1, 1, 1, 1, parentBone, parent, true, false);
        } else if (vfx.spriteName != null) {
            entity = SpriteVFX.createVFX(PlatformService.getId(vfx.spriteName), spawnX, spawnY, isParented,
                    animationTrackIndex, scaleX, scaleY, isLooping, 1, 1, 1, 1, parentBone, parent, -1);
        } else if (vfx.timelineFxName != null && Game.isRated) {
            // The effect is created non-looping. start runs only when creation succeeded, and a
            // null result is returned as it is.
            ParticleFX timelineFX = ParticleFX.createParticleFX(vfx.timelineFxName, spawnX, spawnY, isParented,
                    1, scaleX, scaleY, false, 255, 255, 255, 255, parentBone, parent,
                    false, false, true);
            if (timelineFX != null) {
                timelineFX.start();
            }
            entity = timelineFX;
        } else if (vfx.trailId != -999) {
            TrailData trailData = null;
            // Per-state trail data is looked up only when a real key was passed and the table
            // exists. A missing entry falls back to the plain trail below.
            if (trailStateKey != -1 && Trail.trailJsonDataTable != null) {
                trailData = (TrailData) Trail.trailJsonDataTable.get(trailStateKey);
            }
            if (trailData == null) {
                // This returns at once, so the single-trail creation below runs only when
                // trailData was found.
                entity = Trail.createTrail(vfx.trailId, 40, spawnX, spawnY, isParented, scaleY, parentBone, parent);
                return entity;
            }
            entity = Trail.createSingleTrail((TrailData) Trail.trailJsonDataTable.get(trailStateKey), spawnX, spawnY, isParented, parentBone, parent);
        } else if (vfx.particleEffectPath != null) {
            entity = GdxParticleVFXManager.spawnEffect(vfx.particleEffectPath, spawnX, spawnY, isParented, animationTrackIndex,
                    scaleX, scaleY, isLooping, 255, 255, 255, 255, parentBone, parent);
            // Only this branch adds the new entity to the GameScene inside this method.
            if (entity != null) {
                GameScene.getInstance().addEntity(entity);
            }
        }
        return entity;
    }

    /**
     * The spawn point is read from the vector's x and y, so position must not be null.
     */
    public static GameEntity createEntityAt(VFXData vfx, Vector22 position, boolean isFlipped,
                                        int animationTrackIndex, float scaleX, float scaleY, boolean isLooping, GameEntity parent,
                                        boolean isParented, Bone parentBone) {
        return createEntity(vfx, position.x, position.y, isFlipped, animationTrackIndex,
                scaleX, scaleY, isLooping, parent, isParented, parentBone);
    }

    public static GameEntity createEntityAtWithTrail(VFXData vfx, Vector22 position, boolean isFlipped,
                                                 int animationTrackIndex, float scaleX, float scaleY, boolean isLooping, GameEntity parent,
                                                 boolean isParented, Bone parentBone, int trailStateKey) {
        return createEntityWithTrail(vfx, position.x, position.y, isFlipped, animationTrackIndex,
                scaleX, scaleY, isLooping, parent, isParented, parentBone, trailStateKey);
    }

    /**
     * Unlike createFromName, this does not handle flag 6. Flag 6 or any value outside 1 to 5
     * returns a descriptor with every field at its default, and createEntity then returns null.
     */
    public static VFXData createFromId(int spineOrTrailId, int typeFlag) {
        VFXData vfx = new VFXData();
        if (typeFlag == 1) {
            vfx.spineId = spineOrTrailId;
        } else if (typeFlag == 2) {
            vfx.additiveSpineId = spineOrTrailId;
        } else if (typeFlag == 3) {
            // Flags 3 and 4 turn the id back into a name with PlatformService.getName, because
            // those kinds are stored by name.
            vfx.timelineFxName = PlatformService.getName(spineOrTrailId);
        } else if (typeFlag == 4) {
            vfx.spriteName = PlatformService.getName(spineOrTrailId);
        } else if (typeFlag == 5) {
            vfx.trailId = spineOrTrailId;
        }
        return vfx;
    }

    // Type flags: 1 spine, 2 additive spine, 3 timeline FX, 4 sprite, 5 trail, 6 particle effect
    public static VFXData createFromName(String identifier, int typeFlag) {
        VFXData vfx = new VFXData();
        if (typeFlag == 1) {
            vfx.spineId = PlatformService.getId(identifier);
        } else if (typeFlag == 2) {
            vfx.additiveSpineId = PlatformService.getId(identifier);
        } else if (typeFlag == 3) {
            vfx.timelineFxName = identifier;
        } else if (typeFlag == 4) {
            vfx.spriteName = identifier;
        } else if (typeFlag == 5) {
            vfx.trailId = Trail.getState(identifier);
        } else if (typeFlag == 6) {
            // The path repeats the identifier: "spark" gives "particleEffect/spark/spark.p". The
            // effect is loaded here, before any entity is spawned.
            vfx.particleEffectPath = "particleEffect/"+identifier+"/"+identifier+".p";
            GdxParticleVFXManager.loadEffect(vfx.particleEffectPath);

        }
        return vfx;
    }

    /**
     * Loads from "Images/GameObjects/particleEffects/" plus the name and returns true on success.
     * Only a RuntimeException is caught; it is printed and logged at level 2, and the method
     * returns false. If the logging itself fails, that failure is caught and printed, so the
     * method still returns false.
     */
    public static boolean tryLoadParticleEffect(String name) {
        try {
            ParticleEffectManager.getInstance().loadEffect("Images/GameObjects/particleEffects/" + name);
            return true;
        } catch (RuntimeException e) {
            try {
                e.printStackTrace();
                Debug.log("VFXData Effect Missing: "+name, (short) 2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Frames are loaded once per id and are skipped when the table is null. After an
     * IOException it returns false, so the sprite/ branch in parseWithType yields null.
     */
    public static boolean loadSpriteFrames(String spriteItemName) {
        int spriteId = PlatformService.getId(spriteItemName);
        if (SpriteVFX.spriteFramesLoaded != null && SpriteVFX.spriteFramesLoaded.get(spriteId) == null) {
            try {
                SpriteVFX.spriteFramesLoaded.put(spriteId, SpriteFrame.load("Images/Sprites/" + spriteItemName));
                // Stores 1000 in animTime under the same id as the frames.
                SpriteVFX.animTime.put(PlatformService.getId(spriteItemName), 1000);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static VFXData parse(String vfxName) {
        // Text without a known prefix is read as an additive spine name, because the default type
        // here is 2.
        return parseWithType(vfxName, 2);
    }

    public static VFXData parseWithType(String vfxName, int defaultType) {
        // Both null and "---" mean no effect and give a null descriptor.
        if (vfxName == null || vfxName.equals("---")) {
            return null;
        }
        // Prefixes are tested in this order and stripped before the name is passed on. For
        // example, "spine/hero" calls createFromName("hero", 1), so spineId becomes
        // PlatformService.getId("hero").
        if (vfxName.startsWith("spine/")) {
            return createFromName(vfxName.substring("spine/".length()), 1);
        }
        if (vfxName.startsWith("additiveSpine/")) {
            return createFromName(vfxName.substring("additiveSpine/".length()), 2);
        }
        if (vfxName.startsWith("timelineFX/")) {
            String name = vfxName.substring("timelineFX/".length());
            if (!tryLoadParticleEffect(name)) {
                return null;
            }
            return createFromName(name, 3);
        }
        if (vfxName.startsWith("trailSprite/")) {
            return createFromName(vfxName.substring("trailSprite/".length()), 5);
        }
        if (vfxName.startsWith("sprite/")) {
            String name = vfxName.substring("sprite/".length());
            if (!loadSpriteFrames(name)) {
                return null;
            }
            return createFromName(name, 4);
        }
        // Unprefixed text with default type 3 gets the same load check as the "timelineFX/"
        // prefix. Other default types go straight to createFromName, so type 6 still loads its
        // particle effect there.
        if (defaultType == 3 && !tryLoadParticleEffect(vfxName)) {
            return null;
        }
        return createFromName(vfxName, defaultType);
    }
}
