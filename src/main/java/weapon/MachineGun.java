/*
 * JitterGun variant that adds a firing sound. After the inherited shot, if ammo remains it swaps
 * trailAnim between ids 2101 when charged and 210 otherwise whenever the charge state changes,
 * stopping the old playback first, and then calls updateCharge. Stats come from machineGun5 at the
 * level 7 set by JitterGun, giving a charge delay of 0.04.
 */
package weapon;

import engine.SoundChannel;

import com.taltavik.gamemanager.Color2;
import com.taltavik.newgameproject.EffectLayerUtil;
import com.taltavik.newgameproject.SoundManager;
import app.gameplay.ChildEntity;

public class MachineGun extends JitterGun {
	public boolean wasCharged, machineGunDisposing;
	public MachineGun(int id, String name, int ammo, String label, String description) {
		super(id, name, ammo, label, description, TYPE_NORMAL);
		machineGunDisposing = false;
        loadStats("machineGun5");
		trailAnim = SoundManager.getSound(210);
		color = new Color2(255, 0, 0, 255);
		glowColor = new Color2(97, 0, 0, 255);
	}
	public static Gun create(ChildEntity p) { return EffectLayerUtil.getEntry(p, 22); }
    public static void clearConfigs() {}
    public static void resetStatics() {}

	private SoundChannel machineAnim(boolean c) { return c ? SoundManager.getSound(2101) : SoundManager.getSound(210); }
	@Override public void dispose() {
		if (machineGunDisposing) return;
		machineGunDisposing = true;
		super.dispose();
		machineGunDisposing = false;
	}

	@Override
	public void doFire(float angle, int direction, float originX, float originY, float bulletSpeed) {
		// The bullet is fired first; the sound logic below runs only if ammo remains afterwards.
		super.doFire(angle, direction, originX, originY, bulletSpeed);
		if (ammo > 0) {
			boolean charged = isCharged();
			if (charged != wasCharged) {
				// The current handle is stopped before the channel is replaced, so it is not left
				// running on the old channel.
				this.resetCharge();
				trailAnim = this.machineAnim(charged);
			}
			this.updateCharge();
			// Updated only on shots with ammo, so a flip during an empty spell is caught on the
			// next real shot.
			wasCharged = charged;
		}
	}
}
