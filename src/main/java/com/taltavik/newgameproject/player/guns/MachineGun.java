/*
 * Shared firing for the numbered machine guns. fire turns the aim angle into a unit speed, flips
 * side, and pushes the spawn point sideways by a random amount in that side's direction. It then
 * hands bulletData to PlayerMachineGunBullet.create. Subclasses call super.fire first and then
 * choose a sound from ammo, which this fire reads but leaves unchanged.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.platform.PlatformService;

/**
 * Base for the numbered machine guns. It sets level 7 and fires one bullet per call, from a
 * barrel side that swaps on every shot.
 */
public abstract class MachineGun extends Gun
{
	public boolean updating = false;
	/**
	 * Starts at 1 and is flipped before use, so the first shot uses -1, the second 1, and so on.
	 */
	public int side = 1;

	public MachineGun(int guns, String name, int value, String description, String details, int ID)
	{
		super(guns, name, value, description, details, ID);
		this.level = 7;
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

			float _bulletSpeedX = Utility.cos(angle);
			float _bulletSpeedY = -Utility.sin(angle);
			float _bulletAngle = Utility.normalizeAngle(180 + angle);

			// alternate the side of the barrel on every shot
			side *= -1;
			float shitOffset;
			if (this.player.hasReducedSpread())
			{
				shitOffset = side * (PlatformService.randomRange(0, 1));
			}
			else
			{
				shitOffset = side * (PlatformService.randomRange(15, 31));
			}
			// The push is across the aim. At angle 0, sin is 0 and cos is 1, so x stays and y
			// changes by shitOffset, for example by -20 for side -1 and a draw of 20.
			x += Utility.sin(angle) * shitOffset;
			y += shitOffset * Utility.cos(angle);

			boolean charged = isCharged();
			float bulletScale = charged ? this.damage : this.baseDamage;
			this.bulletData.set(x, y, _bulletSpeedX, _bulletSpeedY, 1f, 1f, _bulletAngle, bulletScale * shotGunProjectileAngleOffset, charged, this.player.drawOrder + 1f);

			PlayerMachineGunBullet.create(bulletData);
		}
		else
		{
			SoundManager.playEffect(205, false);
		}
	}
}
