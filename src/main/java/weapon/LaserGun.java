/*
 * Continuous beam gun. The first fire call with ammo creates a Laser, and later calls refresh that
 * same beam with the updated template; onUnequip only deactivates it. The beam's pendingEffect
 * links back to this gun. The charge sound in trailAnim switches between ids 2011 when critical
 * and 201 otherwise, and updateCharge starts it.
 */
package weapon;

import engine.SoundChannel;

import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.EffectLayerUtil;
import com.taltavik.newgameproject.SoundManager;
import bullets.Laser;
import app.gameplay.ChildEntity;

public class LaserGun extends Gun {
	public  Laser beam;

	/**
	 * Charge state from the previous shot with ammo, compared by refreshCharged.
	 */
	public boolean wasCharged;
	public boolean laserGunDisposing = false;

	public LaserGun(int id, String name, int ammo, String label, String description) {
		super(id, name, ammo, label, description, TYPE_NORMAL);
		// Level has to be set before loadStats: level 6 gives a charge delay of 0.05.
		level=6;
		loadStats("laserGun");
		//Register and load gun Sounds
		SoundManager.registerEffect(2011, "audio/player/guns/alienGuns/laserGun_CR.ogg");
		//colors
		this.color = new Color2(0, 176, 255, 255);
		this.glowColor = new Color2(0, 10, 255, 255);
	}
	public static Gun create(ChildEntity p) { return EffectLayerUtil.getEntry(p, 5); }
    public static void clearConfigs() {}
    public static void resetStatics() {}

	@Override public void dispose() {
		if (laserGunDisposing) return;
		laserGunDisposing = true;
		super.dispose();
		laserGunDisposing = false;
	}

	@Override
	public void onEquip(Gun g) {}
	@Override
	public void onUnequip(Gun g) {
		// The beam reference is kept, so the next fire call reuses it through reuseLaser.
		if (beam != null) beam.deactivate();
	}
	@Override
	public void refillAmmo() { this.ammo = this.maxAmmo; }

	@Override
	public void doFire(float angle, int trailOffset, float originX, float originY, float bulletSpeed) {
		Vector22 dir = new Vector22();
		// Exactly 90 and 270 degrees snap to straight up (0, -1) or down (0, 1); any other angle
		// uses trailOffset as the x component with y 0, e.g. -1 points along negative x.
		if (angle == 90f) {
			dir.x = 0f;
			dir.y = -1f;
		} else if (angle == 270f) {
			dir.x = 0f;
			dir.y = 1f;
		} else {
			dir.x = trailOffset;
			dir.y = 0f;
		}
		// With no ammo the call does nothing, not even a sound.
		if (this.ammo > 0) {
			boolean charged = isCharged();
			bulletData.setTransform(originX, originY, dir.x, dir.y, 1, 1,
					angle, (charged ? this.damage : this.baseDamage) * bulletSpeed,
					charged, owner.drawOrder + 1);
			// An existing beam is refreshed in place; the sound restarts only when refreshCharged
			// reports a change in charge state.
			if (beam != null) {
				this.beam.reuseLaser(bulletData, false);
				if (refreshCharged()) this.updateCharge();
			} else {
				this.beam = Laser.create(bulletData, false);
				this.beam.pendingEffect = this;
				// A new sound is chosen only when none is playing, so a still-playing sound from
				// an earlier beam is kept.
				if (this.trailAnim == null || !this.trailAnim.isPlaying(this.chargeTimer)) trailAnim = laserAnim(charged);
				this.updateCharge();
			}
			// Recorded after the sound logic, so the next call can detect a flip.
			wasCharged = isCharged();
		}
	}

	public final SoundChannel laserAnim(boolean c) { return c ? SoundManager.getSound(2011) : SoundManager.getSound(201); }
	public final boolean refreshCharged() {
		boolean charged = isCharged();
		// On a flip, checkChargeTimeout may stop the old playback before trailAnim is swapped; the
		// caller then restarts it through updateCharge.
		if (charged != wasCharged) {
			this.checkChargeTimeout();
			trailAnim = laserAnim(charged);
			return true;
		}
		return false;
	}
}
