/*
 * Gun that fires a fixed fan of five linked WideGunBullet projectiles per directed shot, lowering
 * ammo by one each time and playing fire and empty sounds. The constructor registers the firing
 * sound under the id that fire later plays, so construction must come before the first shot. The
 * no-argument fire reaches the parent through a reentrancy guard, and reload refills ammo straight
 * to maxAmmo.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;

public class SuperWideGun extends Gun {

    /**
     * Reentrancy guard: it is true while the parent fire() runs, so a call back into fire() from
     * there returns at once instead of recursing.
     */
    public boolean deallocating = false;

    public SuperWideGun(int id, String name, int cost, String description, String image) {
        super(id, name, cost, description, image, Gun.TYPE_B);
        ammoPerShot = 2;
        setName("superWideGun");
        SoundManager.registerSound(225, "audio/player/guns/SpecialGuns/wideGun.ogg");
    }

    @Override
    public void fire() {
        if (deallocating)
            return;

        deallocating = true;
        super.fire();
        deallocating = false;
    }

    @Override
    public void reload() {
        ammo = maxAmmo;
    }

    @Override
    public void fire(float facingX, int facingY, float x, float y, float v) {
        if (ammo <= 0) {
            if (ammo <= 0) {
                SoundManager.playEffect(205, false);
            }
            return;
        }

        ammo--;

        if (ammo < 0) {
            ammo = 0;
        }

        // The sprite angle is the facing turned 180 degrees and normalized, so facing 90 gives
        // 270. Each bullet adds the same offset to both its direction and its sprite angle.
        float newAngle = Utility.normalizeAngle(facingX + 180f);
        // Criticality is rolled once per shot, so all five bullets share one damage value: damage
        // on a critical, baseDamage otherwise, times v.
        boolean critical = isCritical();

        // Five bullets, 10 degrees apart, from +20 down to -20
        bulletData.set(x, y, Utility.cos(facingX + 20f), -Utility.sin(facingX + 20f), 1, 1, newAngle + 20f, (critical ? damage : baseDamage) * v, critical, player.drawOrder + 1);
        WideGunBullet bullet1 = WideGunBullet.spawn(bulletData);
        bulletData.set(x, y, Utility.cos(facingX + 10f), -Utility.sin(facingX + 10f), 1, 1, newAngle + 10f, (critical ? damage : baseDamage) * v, critical, player.drawOrder + 1);
        WideGunBullet bullet2 = WideGunBullet.spawn(bulletData);
        bulletData.set(x, y, Utility.cos(facingX), -Utility.sin(facingX), 1, 1, newAngle, (critical ? damage : baseDamage) * v, critical, player.drawOrder + 1);
        WideGunBullet bullet3 = WideGunBullet.spawn(bulletData);
        bulletData.set(x, y, Utility.cos(facingX - 10f), -Utility.sin(facingX - 10f), 1, 1, newAngle - 10f, (critical ? damage : baseDamage) * v, critical, player.drawOrder + 1);
        WideGunBullet bullet4 = WideGunBullet.spawn(bulletData);
        bulletData.set(x, y, Utility.cos(facingX - 20f), -Utility.sin(facingX - 20f), 1, 1, newAngle - 20f, (critical ? damage : baseDamage) * v, critical, player.drawOrder + 1);
        WideGunBullet bullet5 = WideGunBullet.spawn(bulletData);

        // Link each bullet to the other four
        if (bullet1 != null) {
            bullet1.addLinkedBullets(bullet2, bullet3, bullet4, bullet5);
        }
        if (bullet2 != null) {
            bullet2.addLinkedBullets(bullet3, bullet4, bullet5, bullet1);
        }
        if (bullet3 != null) {
            bullet3.addLinkedBullets(bullet4, bullet5, bullet1, bullet2);
        }
        if (bullet4 != null) {
            bullet4.addLinkedBullets(bullet5, bullet1, bullet2, bullet3);
        }
        if (bullet5 != null) {
            bullet5.addLinkedBullets(bullet1, bullet2, bullet3, bullet4);
        }

        SoundManager.playEffect(225, false);

        // The fire sound plays first. The empty sound follows when this shot used the last round,
        // for example when ammo goes from 1 to 0.
        if (ammo <= 0) {
            SoundManager.playEffect(205, false);
        }
    }

    @Override
    public void onEquip(Gun currentGun) {

    }

    @Override
    public void onUnequip(Gun currentGun) {

    }

}
