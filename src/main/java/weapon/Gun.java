/*
 * Base for the weapons in this package. The constructor reads per-gun keys from a property map
 * loaded once from a CSV file and shared by all guns, fills the reusable EntityState template that
 * subclasses hand to bullet spawners on every shot, and preloads trail particle effects. Concrete
 * guns then call loadStats, which overwrites maxAmmo and sets damage, spread, fire rate and
 * cooldown from level formulas; the cooldown depends on the level field, so level must be set
 * first. triggerFire records the shot in accuracy stats before handing off to the subclass doFire,
 * and the charge methods drive a SoundChannel through trailAnim and the chargeTimer handle.
 */
package weapon;

import engine.EmptyEntity;
import util.GameUtils;
import util.MapFileLoader;
import util.PropertyMap;
import engine.SoundChannel;

import app.core.StageConfig;
import app.gameplay.ChildEntity;
import app.gameplay.GameProgress;
import app.trail.EntityState;

import com.taltavik.gamemanager.Color2;
import game.item.LevelFormulas;
import com.taltavik.gamemanager.particleEngine.ParticleEffectPool;
import debug.Logger;

import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.VfxSpec;

public abstract class Gun implements EmptyEntity {
	/**
	 * Type codes passed to the constructor as gunType; resetStatics restores these values because
	 * the fields are not final.
	 */
	public static int TYPE_NORMAL = 1, TYPE_CHARGED = 2;

	/**
	 * Loaded by loadConfig on the first construction and shared by all guns until clearConfigs
	 * nulls it; the next constructor then reloads it.
	 */
	public static PropertyMap configs;
	public static void clearConfigs() {
		configs = null;
	}
	public static void resetStatics() {
		Gun.clearConfigs();
		Gun.TYPE_NORMAL = 1;
		Gun.TYPE_CHARGED = 2;
	}

	public int gunId;
	public String gunName, label, description, configName;
	public VfxSpec muzzleVfx, criticalVfx, chargingVfx;
	public EntityState bulletData;

	public int maxAmmo, ammo;
	public float fireRateScale = 1, spread, baseDamage, damage, cooldown;
	public ChildEntity owner;
	public int gunType;
	public boolean active, updating = false;
	public int level;
	/**
	 * lastUpdateTime holds the wall-clock millis of the latest updateCharge; chargeTimer is the
	 * handle returned by trailAnim.play, used to query and stop that playback.
	 */
	public long lastUpdateTime, chargeTimer;
	public Color2 color, glowColor;
	public SoundChannel trailAnim;

	/**
	 * The no-argument form skips every config read, so bulletData stays null and every other field
	 * keeps its default.
	 */
	public Gun(){}
	public Gun(int gunId, String gunName, int maxAmmo, String label, String description, int gunType){
		// Must run first: every lookup below reads the static configs map.
		loadConfig();
		this.gunId = gunId;
		this.gunName = gunName;
		// A config entry keyed by the lower-cased gun name overrides the passed maxAmmo; with no
		// entry the default string round-trips, e.g. 30 becomes "30" and parses back to 30. A
		// non-numeric entry throws NumberFormatException.
		this.maxAmmo = Integer.parseInt((String) configs.getOrDefault(gunName.toLowerCase(), maxAmmo + ""));
		this.label = label;
		this.description = description;
		bulletData = new EntityState();
		// Keys are the gun name plus a suffix, so a gun named X reads XVFX, XCriticalVFX and so
		// on.
		muzzleVfx = VfxSpec.parse((String)configs.get(gunName + "VFX"));
		criticalVfx = VfxSpec.parse((String)configs.get(gunName + "CriticalVFX"));
		// The normal and critical bullet animations are stored in the template's frameCount and
		// frameIndex fields.
		bulletData.frameCount = GameUtils.resolveAnimation((String)configs.get(gunName + "BulletAnim"));
		bulletData.frameIndex = GameUtils.resolveAnimation((String)configs.get(gunName + "BulletCriticalAnim"));
		// Only the charging VFX is checked for null before parsing, so chargingVfx stays null when
		// the key is absent.
		String str = (String)configs.get(gunName + "ChargingVFX");
		if (str != null) this.chargingVfx = VfxSpec.parse(str);
		// Each trail name is stored on the template and its particle folder is preloaded; the four
		// slots are normal, critical, water and critical water.
		bulletData.name = str = (String)configs.get(gunName + "Trail");
		preloadParticles(str);
		bulletData.tag = str = (String)configs.get(gunName + "CriticalTrail");
		preloadParticles(str);
		bulletData.textureName = str = (String)configs.get(gunName + "WaterTrail");
		preloadParticles(str);
		bulletData.animationName = str = (String)configs.get(gunName + "CriticalWaterTrail");
		preloadParticles(str);
		// Impact effects follow the same four-way split, stored in sprite, shadow, glow and
		// overlay.
		bulletData.sprite = VfxSpec.parse((String)configs.get(gunName + "ImpactVFX"));
		bulletData.shadow = VfxSpec.parse((String)configs.get(gunName + "CriticalImpactVFX"));
		bulletData.glow = VfxSpec.parse((String)configs.get(gunName + "WaterImpactVFX"));
		bulletData.overlay = VfxSpec.parse((String)configs.get(gunName + "WaterCriticalImpactVFX"));
		this.gunType = gunType;
	}

	@Override
	public void execute() {}

	/**
	 * The updating flag makes a nested call return at once; subclasses wrap this with their own
	 * flags in the same way. Afterwards bulletData is null and the firing paths dereference it, so
	 * a disposed gun must not fire.
	 */
	public void dispose() {
		if (updating) return;
		updating = true;
		if (bulletData != null) bulletData.dispose();
		bulletData = null;
		updating = false;
	}

	public abstract void onEquip(Gun g);
	public abstract void onUnequip(Gun g);
	public void update() {}

	/**
	 * The shot is recorded for gunId and owner before doFire runs, even when doFire then does
	 * nothing, e.g. with no ammo.
	 */
	public void triggerFire(float baseAngle, int fireDirection, float originX, float originY, float power){
		GameStats.accuracy.recordShot(gunId, owner);
		doFire(baseAngle, fireDirection, originX, originY, power);
	}
	public abstract void doFire(float baseAngle, int fireDirection, float originX, float originY, float power);

	public abstract void refillAmmo();
	/**
	 * Charge state comes from the owner, so owner must be set before any fire call.
	 */
	public boolean isCharged(){ return owner.isCritical(); }

	public void loadConfig() {
		// Only the first call reads the file; later calls reuse the cached map.
		if (configs == null) configs = MapFileLoader.load("Configs/GameObjects/Player/GunConfig.csv");
	}

	/**
	 * Null names are skipped; a RuntimeException from the pool is logged at level 4 with this
	 * gun's toString and not rethrown, and any failure while logging is swallowed.
	 */
	public final void preloadParticles(String name) {
		if (name != null) {
			String path = "Images/GameObjects/particleEffects/" + name + "/";
			try { ParticleEffectPool.getInstance().load(path); }
			catch (RuntimeException e) { try { Logger.log("Effect Missing: " + name + " From  " + this, (short)4); } catch (Exception e1) {} }
		}
	}

	public void updateCharge() {
		// Does nothing without a sound channel or when SFX are off.
		if (trailAnim == null || !GameProgress.isSfxEnabled()) return;
		// True when the cooldown times 1000 is below the channel's duration, e.g. cooldown 0.1
		// gives 100, so a duration of 150 passes true to play.
		boolean charged = cooldown * 1000 < trailAnim.getDuration();
		// Stamped before the play check, so checkChargeTimeout measures from the latest call even
		// when no new playback starts; a new handle replaces chargeTimer only after the previous
		// one has stopped playing.
		lastUpdateTime = System.currentTimeMillis();
		if (!trailAnim.isPlaying(chargeTimer)) chargeTimer = trailAnim.play(charged);
	}
	public void resetCharge() {
		if (trailAnim == null) return;
		// Exceptions from stop are printed and swallowed.
		try { trailAnim.stop(chargeTimer); } catch (Exception e) { e.printStackTrace(); }
	}
	public void checkChargeTimeout() {
		// A lastUpdateTime of zero means updateCharge never ran, so there is nothing to time out.
		if (trailAnim == null || lastUpdateTime == 0) return;
		long dt = System.currentTimeMillis() - lastUpdateTime;
		int s = trailAnim.getDuration();
		// Playback is stopped once the elapsed time plus a 16 ms margin reaches the duration, or
		// whenever the duration is 500 or more; e.g. duration 200 with 190 ms elapsed gives 206 ≥
		// 200 and stops it.
		if ((dt + 16 >= s || s >= 500) && trailAnim.isPlaying(chargeTimer)) trailAnim.stop(chargeTimer);
	}
	public void loadStats(String statId) {
		StageConfig cm = LevelManager.currentMission;
		// With no current mission, stage 1001 or a boss fight the default values are used;
		// otherwise leveled values, with 0 as the last argument.
		boolean fb = cm == null || cm.stageId == 1001 || cm.bossFight;
		configName = statId;
		// Formula index 0 is base damage, 1 max ammo (rounded), 2 spread, 3 fire-rate scale and 4
		// a percentage applied to base damage, e.g. base 10 with 150 gives damage 15.
		baseDamage = Float.parseFloat(fb ? LevelFormulas.getDefaultValue(0, statId) : LevelFormulas.getLeveledValue(0, statId, 0));
		maxAmmo = Math.round(Float.parseFloat(fb ? LevelFormulas.getDefaultValue(1, statId) : LevelFormulas.getLeveledValue(1, statId, 0)));
		damage = baseDamage * Float.parseFloat(fb ? LevelFormulas.getDefaultValue(4, statId) : LevelFormulas.getLeveledValue(4, statId, 0)) / 100;
		fireRateScale = Float.parseFloat(fb ? LevelFormulas.getDefaultValue(3, statId) : LevelFormulas.getLeveledValue(3, statId, 0));
		// Ammo is refilled to the new maximum, and the cooldown is taken from level, so level must
		// be assigned before this call.
		ammo = maxAmmo;
		cooldown = getChargeDelay();
		spread = Float.parseFloat(fb ? LevelFormulas.getDefaultValue(2, statId) : LevelFormulas.getLeveledValue(2, statId, 0));
	}
	public final float getChargeDelay() {
		// Cooldown by level: 2 gives 0.1, 3 gives 0.2, 5 gives 0.5, 6 gives 0.05, 7 gives 0.04,
		// and any other level gives 0.2.
		if (level == 3) return .2f;
		if (level == 2) return .1f;
		if (level == 7) return .04f;
		if (level == 6) return .05f;
		if (level == 5) return .5f;
		return .2f;
	}

	@Override
	public String toString() { return "[" + this.getClass().getSimpleName() + " :: " + gunName + "]"; }
}
