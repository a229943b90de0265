package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import util.GameUtils;

public class BoneExplosionSpawner {

	/** Owner entity to spawn effects at bone positions. */
	public CombatEntity owner;

	/** Effect IDs to choose from. */
	public int[] effectIds;
	public String[] effectNames;
	public boolean useVfxEffect = false;

	public int effectCount;

	/** Spawned effects count so far. */
	public int spawnedCount;

	/** Timer controlling interval between effects. */
	public FrameTimer spawnTimer;
	public String effectName;

	public Array explosionBones;
	public Array spawnBones;
	public boolean disposed = false;
    public int spawnRange = 2;

	/**
	 * @param owner Entity that owns the bones.
	 * @param effectIds Effect pool identifiers.
	 * @param effectCount Number of effects.
	 * @param interval Spawn interval.
	 * @param allBones All bones from the skeleton.
	 */
	public BoneExplosionSpawner(CombatEntity owner, int[] effectIds, int effectCount, float interval, Array<Bone> allBones) {

		this.owner = owner;
		this.effectIds = effectIds;
		this.effectCount = effectCount;
		this.spawnTimer = new FrameTimer(interval);

		// explosionBones must be filled before collectEventBones, which uses it as the default
		// spawn set.
		findExplosionBones(allBones);
		collectEventBones();
	}

	public BoneExplosionSpawner(CombatEntity owner, int[] effectIds, int effectCount, float interval, Array<Bone> allBones, String[] explosionEffectName, String explosionName) {
		this.owner = owner;
		this.effectIds = effectIds;
		this.effectCount = effectCount;
		this.spawnTimer = new FrameTimer(interval);

		findExplosionBones(allBones);
		collectEventBones();

		this.effectNames = explosionEffectName;
		this.effectName = explosionName;
		useVfxEffect = true;
	}

	/**
     * Cleans up resources.
     */
    public void dispose() {
        // The disposed flag blocks re-entrant calls while the owner is deallocated. It is reset
        // afterwards.
        if (disposed) return;
        disposed = true;
        explosionBones = null;
        spawnBones = null;
		if (spawnTimer != null) spawnTimer.dispose();
		spawnTimer = null;
        if (owner != null) owner._deallocateClass();
        owner = null;
        disposed = false;
    }
	/**
	 * Spawns effects at collected bone positions.
	 */
	public void spawnBoneEffects() {
		// Uses spawnBones, which may be bones named by an event rather than every explosion bone.
		for (int i = 0; i < spawnBones.size; i++) {
			Bone bone = (Bone) spawnBones.get(i);
			if(useVfxEffect) {
				if(!GameController.musicPaused) return;
				VFXEffect vfxEffect = VFXEffect.create(effectName, bone.getWorldX(), bone.getWorldY(), false, 1, 0, bone.getWorldScaleX(), false, 255, 255, 255, 255, bone, owner, false, false, true);
				if (vfxEffect != null) {
					vfxEffect.finishOnComplete();
					float scaleX = bone.getScaleX();
					float scaleY = bone.getScaleY();

					vfxEffect.setScale(scaleX, scaleY);
				}
			} else {
				GameEntity fx = VFX.createVFX(effectIds[GameUtils.randomInt(effectIds.length)], bone, false, 1, owner);
				if (fx != null) fx.setScale(bone.getScaleX(), bone.getScaleY());
			}
		}
	}

	public void onSpawnComplete() {
	}

	public final void collectEventBones() {
		// By default every explosion bone is used. Each type-70 event with a non-empty name
		// replaces the set with the bones it lists, comma-separated and trimmed, and the last such
		// event wins.
		spawnBones = explosionBones;
		Array<EventData> events = owner.animation.spineSkeleton.skeleton.getData().getEvents();

		for (int i = 0; i < events.size; i++) {
			EventData eventData = events.get(i);
			if (eventData.getInt() == 70) {
				String eventName = eventData.getString();
				if (eventName != null && !eventName.isEmpty()) {
					String[] boneNames = GameUtils.splitString(eventName, ",");
					spawnBones = new Array<Bone>();
					for (int j = 0; j < boneNames.length; j++) {
						Bone bone = owner.animation.spineSkeleton.skeleton.findBone(boneNames[j].trim());
						spawnBones.add(bone);
					}

				}
			}
		}
	}

    /**
     * Updates spawn timer and spawns effects.
	 */
	public void update() {
		// spawnedCount only counts ticks. It is not compared with effectCount here.
		if (spawnTimer.tick()) {
			spawnedCount++;
			spawnRandomEffect();
		}

	}

    public void reset() {
    }

	/** Starts the timed random explosions (animation event 60 of drones and rides). */
	public void start() {
		spawnTimer.restart();
	}

	public void activate() {
		start();
	}

	/** Stops the timed random explosions (animation event 70). */
	public void stop() {
		spawnTimer.stop();
	}

	public void deactivate() {
		stop();
	}

	/** Clears the count of spawned explosions, so the next start begins from zero. */
	public void clear() {
		spawnedCount = 0;
	}

	/** The final burst: one effect at every spawn bone. */
	public void explode() {
		spawnBoneEffects();
	}

	/** BombSite's and EnemyBase's names for the same event steps: 60 starts the timed explosions,
	 * 70 resets and fires the final burst at the event's bones. */
	public void trigger() {
		start();
	}

	public void startBlastSequence() {
		start();
	}

	public void resetBlasts() {
		reset();
	}

	public void play() {
		explode();
	}

	public void spawnBlasts() {
		explode();
	}

	public void deallocate() {
		dispose();
	}

    public final void spawnRandomEffect() {
		// Expects at least one bone whose name contains "explosion".
		int randomIndex = GameUtils.randomInt(explosionBones.size);
		Bone bone = (Bone) explosionBones.get(randomIndex);
		if(useVfxEffect) {
			if(!GameController.musicPaused) return;
			// The name is chosen with an index bounded by effectIds.length, so effectNames must be
			// at least that long.
			VFXEffect vfxEffect = VFXEffect.create(effectNames[GameUtils.randomInt(effectIds.length)], bone.getWorldX(), bone.getWorldY(), false, 1, 0, bone.getWorldScaleX(), false, 255, 255, 255, 255, bone, owner, false, false, true);
			if (vfxEffect != null) {
				vfxEffect.finishOnComplete();
				float scaleX = bone.getScaleX();
				float scaleY = bone.getScaleY();

				vfxEffect.setScale(scaleX, scaleY);

			}
		} else {
			GameEntity fx = VFX.createVFX(effectIds[GameUtils.randomInt(effectIds.length)], bone, false, 1, owner);
			// The effect takes the bone's scale on both axes.
			if (fx != null) fx.setScale(bone.getScaleX(), bone.getScaleY());
		}

	}

	/**
	 * Finds bones containing "explosion" in their name.
	 *
	 * @param allBones All bones from the skeleton.
	 */
	public final void findExplosionBones(Array allBones) {
		// Case-sensitive substring match on each bone's toString().
		explosionBones = new Array();

		for (int i = 0; i < allBones.size; i++) {
			if (((Bone) allBones.get(i)).toString().contains("explosion")) {
				explosionBones.add((Bone) allBones.get(i));
			}
		}
	}

}
