/*
 * Ammo-fed gun that, while ammo is positive, spends one round per fire call, spawns an
 * AlienGunBullet along the aim angle and plays the clip the constructor registers under id 203.
 * reload refills ammo to maxAmmo, and deallocate uses the deallocating flag to block re-entry.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet;

public class AlienGun extends Gun {

    /**
     * True only while super.deallocate runs, so a nested deallocate call on this gun returns at
     * once instead of recursing.
     */
    public boolean deallocating = false;

    public AlienGun(int id, String key, int cost, String icon, String bullet) {
        super(id, key, cost, icon, bullet, Gun.TYPE_AMMO);
        this.level = 2;
        setGunName("alienGun");
        SoundManager.registerSound(203, "audio/player/guns/alienGuns/protonGun.ogg");
    }

    @Override
    public void deallocate() 
    {        if (deallocating)
            return;

        deallocating = true;
        super.deallocate();
        deallocating = false;
    }

    @Override
    public void onAttach(Gun previousGun) {

    }

    @Override
    public void onDetach(Gun newGun) {

    }

    @Override
    public void reload() {
        ammo = maxAmmo;
    }

    @Override
    public void fire(float angle, int recoilForce, float x, float y, float scale) {

        if (ammo > 0) {
            ammo--;
            // The launch vector is (cos, -sin) of the angle, with the y component negated, so
            // angle 90 yields (0, -1).
            float bX = Utility.cos(angle);
            float bY = -Utility.sin(angle);

            boolean critical = isCritical();
            // Rotation is angle + 180; damage is the full damage on a critical roll and baseDamage
            // otherwise, times scale, and the bullet draws one layer above the player.
            bulletData.set(x, y, bX, bY, 1, 1.0f, angle + 180.0f, (critical ? damage : baseDamage) * scale, critical, player.drawOrder + 1.0f);

            AlienGunBullet.spawn(bulletData);
            SoundManager.playEffect(203, false);

         } else if (ammo == 0)
            SoundManager.playEffect(205, false);
    }
}
