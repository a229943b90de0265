/*
 * Primary machine gun keyed machineGun1 that registers id 208 and keeps it in trailAnim. After
 * MachineGun.fire it calls playFireSound only when ammo is above zero, so an empty gun gets only
 * the base class's effect 205.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class MachineGun1 extends MachineGun
{
	/**
	 * Hides MachineGun.updating, so this guard and the parent's each use their own flag.
	 */
	public boolean updating = false;
	public MachineGun1(int guns, String name, int value, String description, String details)
	{
		super(guns, name, value, description, details, Gun.PRIMARY);
		setGunKey("machineGun1");
		SoundManager.registerSound(208, "audio/player/guns/machineGun/machineGun1.ogg");
		trailAnim = SoundManager.getSound(208);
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
		if (this.trailAnim == null)
		{
			this.trailAnim = SoundManager.getSound(208);
		}
		if (this.ammo != 0 && this.ammo > 0)
		{
			this.playFireSound();
		}
	}
}
