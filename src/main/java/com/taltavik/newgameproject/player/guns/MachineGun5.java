/*
 * Primary red machine gun keyed machineGun5 that switches its fire sound with charge state. After
 * MachineGun.fire it compares isCharged with the previous shot's state. On a change it stops the
 * current sound and loads id 2101 if charged or 210 if not, then plays. It registers no sound
 * itself; MachineGun3, 6, 7 and 8 register id 210.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import engine.SoundChannel;

public class MachineGun5 extends MachineGun
{
	public boolean updating = false;
	/**
	 * Defaults to false, so a first uncharged shot keeps the id 210 sound from the constructor,
	 * and a first charged shot swaps to 2101.
	 */
	public boolean lastCharged;

	public MachineGun5(int guns, String name, int value, String description, String details)
	{
		super(guns, name, value, description, details, Gun.PRIMARY);
		setGunKey("machineGun5");

		trailAnim = SoundManager.getSound(210);

		this.color = new ColorRGBA(255, 0, 0, 255);
		this.glowColor = new ColorRGBA(97, 0, 0, 255);
	}

	public static void preload()
	{

	}

	public static void unload()
	{

	}

	public static Gun fromSupplies(Player player)
	{
		return PlayerSupplies.getGun(player, 22);
	}

	private SoundChannel selectSound(boolean charged)
	{
		if (charged)
			return SoundManager.getSound(2101);
		else
			return SoundManager.getSound(210);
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
		if (this.ammo > 0)
		{
			boolean charged = this.isCharged();
			if (charged != lastCharged)
			{
				stopFireSound();
				this.trailAnim = selectSound(charged);
			}
			this.playFireSound();
			lastCharged = charged;
		}
	}
}
