/*
 * Secondary rocket launcher. While ammo is above zero, fire takes one round, spawns a Rocket
 * nudged by 10 at the exact axis angles and plays effect 223. Afterwards it plays 204 whenever
 * ammo is 0.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;

public class RocketLauncher4 extends Gun
{
	public boolean updating = false;
	
	public RocketLauncher4(int guns, String name, int value, String description, String details)
	{
		super(guns, name, value, description, details, Gun.SECONDARY);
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
	public void onAttach(Gun weapon) {}

	@Override
	public void onDetach(Gun weapon) {}

	@Override
	public void reload()
	{
		this.ammo = maxAmmo;
	}

	@Override
	public void fire(float angle, int direction, float x, float y, float shotGunProjectileAngleOffset)
	{
		if (this.ammo > 0)
		{
			this.ammo--;

			float bulletSpeedX = Utility.cos(angle);
			float bulletSpeedY = -Utility.sin(angle);
			float bulletAngle = Utility.normalizeAngle(angle + 180);

			boolean charged = isCharged();
			float bulletScale = charged ? this.damage : this.baseDamage;

			int bulletOffSetX = 0;
			// Exact angle tests: at 90 with direction -1, x gains 10; at 270 it loses 10.
			if (angle == 90.0f)
			{
				bulletOffSetX = 10 * -direction;
			}
			else if (angle == 270.0f)
			{
				bulletOffSetX = 10 * direction;
			}

			int bulletOffSetY = 0;
			if (angle == 0.0f || angle == 180.0f)
			{
				bulletOffSetY = -10;
			}

			this.bulletData.set(x + bulletOffSetX, y + bulletOffSetY, bulletSpeedX, bulletSpeedY, 1, 1, bulletAngle, bulletScale * shotGunProjectileAngleOffset, charged, this.player.drawOrder + 1f);
			Rocket.spawn(this.bulletData);
			SoundManager.playEffect(223, false);
		}
		// This check runs after the decrement, so the shot that empties the gun plays both sounds.
		// With ammo 1, the gun spawns a rocket, drops to 0, and plays 223 then 204. At 0, every
		// further call plays 204 alone.
		if (this.ammo == 0)
		{
			SoundManager.playEffect(204, false);
		}
	}
}
