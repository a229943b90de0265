/*
 * Flame-stream gun that holds one live beam animation at a time. A fire call spawns and links a
 * new beam only when ammo remains, no beam is held and the controller's musicPaused flag is set;
 * later calls either detach the held beam or tell it to stop firing. The spawned beam is linked
 * back to this gun through setAttachedAnim, and setActiveBeam lets other code replace or clear the
 * reference.
 */
package weapon;

import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.EffectLayerUtil;
import com.taltavik.newgameproject.SoundManager;
import bullets.PlayerFireStreamBulletAnimation;
import app.gameplay.ChildEntity;

public class FireGun extends Gun {
	/**
	 * Shared static slot; clearConfigs disposes whatever it holds before nulling it, while
	 * resetStatics only drops the reference.
	 */
	public static Gun instance = null;
	public static void clearConfigs() {
		if (instance != null) instance.dispose();
		instance = null;
	}
	public static void resetStatics() {
		FireGun.instance = null;
	}

	public PlayerFireStreamBulletAnimation activeBeam;

	public FireGun(int gunId, String gunName, int ammo, String displayName, String description) {
		super(gunId, gunName, ammo, displayName, description, Gun.TYPE_NORMAL);
		// Level has to be set before loadStats, which reads it for the cooldown: level 2 gives
		// 0.1.
		level=2;
		loadStats("fireGun");
		color = new Color2(255, 0, 0, 255);
		glowColor = new Color2(97, 0, 0, 255);
	}

	public static Gun create(ChildEntity p) {
		return EffectLayerUtil.getEntry(p, 13);
	}

	@Override
	public void onEquip(Gun g) {}
	@Override
	public void onUnequip(Gun g) {}
	@Override
	public void refillAmmo() { this.ammo = this.maxAmmo; }

	/**
	 * Re-entry guard: a dispose call made while this one runs returns at once.
	 */
	public boolean fireGunDisposing = false;
	@Override
	public void dispose() {
		if (fireGunDisposing) return;
		fireGunDisposing = true;
		super.dispose();
		fireGunDisposing = false;
	}

	@Override
	public void doFire(float angle, int trailOffset, float originX, float originY, float bulletSpeed) {
		// Shots from an origin outside the camera bounds do nothing at all, not even the
		// empty-ammo sound.
		if (!GameScene.cameraBounds.isInside(originX, originY)) return;

		if (this.ammo > 0 && this.activeBeam == null && GameController.musicPaused) {
			float direction = GeometryUtils.cosDegrees(angle);
			float slope = -GeometryUtils.sinDegrees(angle);
			float modAngle = GeometryUtils.normalizeAngle(angle);
			boolean charged = isCharged();
			// Charged shots use damage (base damage scaled by the critical percentage in
			// loadStats), others baseDamage; either is multiplied by bulletSpeed, and the beam
			// sits one draw order below the owner.
			bulletData.setTransform(originX, originY, direction, slope, 1.0f, 1.0f, modAngle,
					(charged ? damage : baseDamage) * bulletSpeed, charged, owner.drawOrder - 1);
			PlayerFireStreamBulletAnimation beam = PlayerFireStreamBulletAnimation.spawn(bulletData);
			// spawn may return null; activeBeam then stays null, so the next call tries to spawn
			// again.
			if (beam != null) {
				this.activeBeam = beam;
				beam.setAttachedAnim(this);
			}
		} else if (this.activeBeam != null) {
			// A beam whose critical flag no longer matches the charge state is detached. Otherwise
			// it is told to stop firing.
			if (this.activeBeam.isCritical != isCharged()) {
				this.activeBeam.detachAnim();
			} else {
				this.activeBeam.stopFiring();
			}
		}
		// Sound 204 plays on every call with zero ammo that passed the camera check.
		if (this.ammo == 0) SoundManager.playEffect(204, false);
	}

	public void setActiveBeam(PlayerFireStreamBulletAnimation beam) { this.activeBeam = beam; }
}
