/*
 * fire builds a unit speed from the aim and sets the bullet angle to the aim turned by 180 and
 * normalized. It spawns a PistolBullet with the charge-dependent damage value. It plays no sound.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.playerbullets.PistolBullet;

/**
 * Base for pistols, level 1. It spawns a bullet on every call, even with no ammo.
 */
public abstract class Pistol extends Gun
{

	public Pistol(int guns, String name, int value, String description, String details, int ID)
	{
		super(guns, name, value, description, details, ID);
		this.level = 1;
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
		// Ammo counts down only while positive, so it floors at 0: ammo 1 becomes 0, and later
		// calls leave it at 0.
		if (this.ammo > 0)
			this.ammo--;
		float bulletSpeedX = Utility.cos(angle);
		float bulletSpeedY = -Utility.sin(angle);
		float bulletAngle = Utility.normalizeAngle(180 + angle);

		boolean charged = isCharged();
		float bulletScale = charged ? this.damage : this.baseDamage;
		this.bulletData.set(x, y, bulletSpeedX, bulletSpeedY, 1, 1, bulletAngle, bulletScale * shotGunProjectileAngleOffset, charged, this.player.drawOrder + 1f);


		PistolBullet.spawn(bulletData);
	}
}
