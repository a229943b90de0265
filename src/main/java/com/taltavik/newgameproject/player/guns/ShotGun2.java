/*
 * Secondary shotgun whose fire delegates to ShotGun, then plays effect 214 if ammo is still above
 * zero. With ammo 1, the shot spawns, ammo drops to 0, and no sound plays.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class ShotGun2 extends ShotGun
{
	public boolean updating = false;
	public ShotGun2(int guns, String name, int value, String description, String details)
	{
		super(guns, name, value, description, details, Gun.SECONDARY);
	}

	@Override
	public void update()
	{
		if (updating) return;
		updating = false;
	}

	@Override
	public void fire(float angle, int direction, float x, float y, float shotGunProjectileAngleOffset)
	{
		super.fire(angle, direction, x, y, shotGunProjectileAngleOffset);
		if (this.ammo != 0 && this.ammo > 0)
		{
			SoundManager.playEffect(214, false);
		}
	}
}
