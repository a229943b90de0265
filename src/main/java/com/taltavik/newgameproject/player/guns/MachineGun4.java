/*
 * Secondary machine gun keyed machineGun4 that registers id 214 but leaves trailAnim unset in its
 * constructor. fire defers to MachineGun, fills trailAnim when it is null, and calls playFireSound
 * only while ammo is above zero.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class MachineGun4 extends MachineGun
{
	/**
	 * Hides MachineGun.updating, so each level of update guards with a separate flag.
	 */
	public boolean updating = false;
	public MachineGun4(int guns, String name, int value, String description, String details)
	{
		super(guns, name, value, description, details, Gun.SECONDARY);
		setGunKey("machineGun4");
		SoundManager.registerSound(214, "audio/player/guns/shotGun/shotGun1.ogg");
	}

	@Override
	public void update()
	{
		// skip re-entrant calls
		if (updating) return;
		updating = true;
		super.update();
		updating = false;
	}

	@Override
	public void fire(float angle, int direction, float x, float y, float shotGunProjectileAngleOffset)
	{
		super.fire(angle, direction, x, y, shotGunProjectileAngleOffset);
		// While the fire sound is null, it is taken from id 214 at the first shot.
		if (this.trailAnim == null)
		{
			this.trailAnim = SoundManager.getSound(214);
		}
		if (this.ammo != 0 && this.ammo > 0)
		{
			this.playFireSound();
		}
	}
}
