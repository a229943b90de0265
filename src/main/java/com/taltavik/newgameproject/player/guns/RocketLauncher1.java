/*
 * Primary rocket launcher. While ammo is above zero, fire spawns one Rocket from a point nudged by
 * 10 at the exact axis angles, then plays effect 2221 for a critical player or 222 otherwise. It
 * leaves ammo unchanged, registers no sounds and sets no level. fromSupplies asks
 * PlayerSupplies.getGun for number 8.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.player.Player;

public class RocketLauncher1 extends Gun
{
	public boolean updating = false;


	public static void preload(){}

	public static void unload(){}

	public static Gun fromSupplies(Player player)
	{
		return PlayerSupplies.getGun(player, 8);
	}

	public RocketLauncher1(int guns, String name, int value, String description, String details)
	{
		super(guns, name, value, description, details, Gun.PRIMARY);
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
			float bulletSpeedX = Utility.cos(angle);
			float bulletSpeedY = -Utility.sin(angle);
			float bulletAngle = Utility.normalizeAngle(angle + 180);

			boolean charged = isCharged();
			float bulletScale = charged ? this.damage : this.baseDamage;

			int bulletOffSetX = 0;
			// Offsets match exact float angles only. At 90 with direction 1, x moves by -10; at
			// 270 it moves by +10; any angle in between gets no x offset.
			if (angle == 90.0f)
			{
				bulletOffSetX = 10 * -direction;
			}
			else if (angle == 270.0f)
			{
				bulletOffSetX = 10 * direction;
			}

			int bulletOffSetY = 0;
			// Shots at exactly 0 or 180 start at y - 10; all other angles keep y.
			if (angle == 0.0f || angle == 180.0f)
			{
				bulletOffSetY = -10;
			}

			this.bulletData.set(x + bulletOffSetX, y + bulletOffSetY, bulletSpeedX, bulletSpeedY, 1, 1, bulletAngle, bulletScale * shotGunProjectileAngleOffset, charged, this.player.drawOrder + 1f);
			Rocket.spawn(this.bulletData);

			if (this.player.isCritical())
			{
				SoundManager.playEffect(2221, false);
			}
			else
			{
				SoundManager.playEffect(222, false);
			}
		}
	}
}
