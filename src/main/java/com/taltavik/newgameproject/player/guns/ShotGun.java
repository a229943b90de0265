/*
 * Shared fire for the shotguns. It fills bulletData from the aim, attaches the gun's spread and
 * the raw aim angle, hands the data to ShotGunBullet.spawn, then takes one round. With no ammo it
 * plays effect 204 instead. Subclasses call super.fire, then pick their sound from the ammo left.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;

public abstract class ShotGun extends Gun
{
	public ShotGun()
	{
	}

	public ShotGun(int guns, String name, int value, String description, String details, int ID)
	{
		super(guns, name, value, description, details, ID);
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
			// The bullet angle is the aim itself, normalized, not turned by 180 as in the machine
			// guns and rockets.
			float bulletAngle = Utility.normalizeAngle(angle);

			boolean charged = isCharged();
			float bulletScale = charged ? this.damage : this.baseDamage;

			int _bulletOffSetX = 0;
			// Only an angle of exactly 90 gets an x offset of -10 × direction; 270 gets none here.
			if (angle == 90.0f)
			{
				_bulletOffSetX = 10 * -direction;
			}

			int _bulletOffSetY = 0;
			if (angle == 0.0f || angle == 180.0f)
			{
				_bulletOffSetY = -10;
			}

			this.bulletData.set(x + _bulletOffSetX, y + _bulletOffSetY, bulletSpeedX, bulletSpeedY, 1, 1, bulletAngle, bulletScale * shotGunProjectileAngleOffset, charged, this.player.drawOrder + 1f);
			BulletData data = this.bulletData;
			data.shotGunData = spread;
			data.fireAngle = angle;
			ShotGunBullet.spawn(data);
			this.ammo--;
		}
		else
		{
			SoundManager.playEffect(204, false);
		}
	}
}
