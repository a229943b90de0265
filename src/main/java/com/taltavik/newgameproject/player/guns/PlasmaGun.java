/*
 * Fires one bullet straight from the given point, with no side offset, and plays effect 2021
 * instead of 202 when the player is critical. It registers ids 202 and 2021 with the same two
 * files NuclearBlaster registers, and fromSupplies asks PlayerSupplies.getGun for number 17. fire
 * spawns only while ammo is above zero and leaves ammo unchanged; at zero it does nothing.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.player.Player;

/**
 * Primary gun of level 5 keyed "plasmaGun". Each shot spawns one PlasmaGunBullet along the aim.
 */
public class PlasmaGun extends Gun
{
	public boolean updating = false;

	public static void preload(){}

	public static void unload(){}

	public static Gun fromSupplies(Player player)
	{
		return PlayerSupplies.getGun(player, 17);
	}

	public PlasmaGun(int guns, String name, int value, String description, String details)
	{
		super(guns, name, value, description, details, Gun.PRIMARY);
		level = 5;
		setGunKey("plasmaGun");

		SoundManager.registerSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
		SoundManager.registerSound(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");

		this.color = new ColorRGBA(255, 0, 0, 255);
		this.glowColor = new ColorRGBA(255, 155, 0, 255);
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
			// Negating sin makes angle 0 give speed (1, 0), and any angle with a positive sine
			// gives a negative y speed.
			float bulletSpeedY = -Utility.sin(angle);

			boolean charged = isCharged();
			float bulletScale = charged ? this.damage : this.baseDamage;
			// The bullet keeps the raw aim angle, not angle + 180. Its damage value is damage when
			// charged, else baseDamage, times shotGunProjectileAngleOffset, for example 3 × 1 = 3.
			this.bulletData.set(x, y, bulletSpeedX, bulletSpeedY, 1, 1, angle, bulletScale * shotGunProjectileAngleOffset, charged, this.player.drawOrder + 1f);
			PlasmaGunBullet.spawn(bulletData);

			// Criticality comes from the player, not from isCharged, so a charged shot can still
			// play 202.
			if (this.player.isCritical())
			{
				SoundManager.playEffect(2021, false);
			}
			else
			{
				SoundManager.playEffect(202, false);
			}
		}
	}
}
