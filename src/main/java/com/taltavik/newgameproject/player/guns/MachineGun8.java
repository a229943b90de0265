/*
 * Secondary machine gun keyed machineGun8 that registers id 210 with the same file MachineGun3
 * uses. fire defers to MachineGun, then calls playFireSound only while ammo is above zero, which
 * that fire leaves unchanged.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class MachineGun8 extends MachineGun
{
	/**
	 * Hides MachineGun.updating, so each level of update guards with a separate flag.
	 */
	public boolean updating = false;
	public MachineGun8(int guns, String name, int value, String description, String details)
	{
		super(guns, name, value, description, details, Gun.SECONDARY);
		setGunKey("machineGun8");
		SoundManager.registerSound(210, "audio/player/guns/machineGun/machineGun3.ogg");
		trailAnim = SoundManager.getSound(210);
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
		if (this.ammo != 0 && this.ammo > 0)
		{
			this.playFireSound();
		}
	}
}
