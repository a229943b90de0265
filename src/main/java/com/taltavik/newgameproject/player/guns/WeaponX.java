/*
 * Gun that fires one WeaponXBullet per directed shot along the facing angle, shifted five units
 * off its start on the four axis angles, and then plays one of two fire sounds based on the
 * player's setting. The no-argument fire reaches the parent behind a reentrancy flag, and reload
 * sets ammo to maxAmmo.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.player.Player;

public class WeaponX extends Gun {

    public boolean deallocating;

    public static void initStatic() {
    }

    public static void releaseStatic() {
    }

    public static Gun createForPlayer(Player player) {
        return PlayerSupplies.getGun(player, 7);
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
        // This method only checks ammo. It does not change the counter itself.
        if (ammo <= 0)
            return;

        float newXdir = Utility.cos(facingX);
        float newYdir = -Utility.sin(facingX);
        float newAngle = Utility.normalizeAngle(facingX + 180.0f);
        boolean critical = isCritical();


        float xoffset = 0;
        float yoffset = 0;

        // Offsets apply only on exact axis angles. At 90 the x shift is -5 times facingY (facingY
        // 1 gives -5), and at 270 it is +5 times facingY. At 0 or 180 the start y moves by -5.
        if (facingX == 90) {
            xoffset = -5 * facingY;
        } else if (facingX == 270) {
            xoffset = 5 * facingY;
        }

        if (facingX == 0 || facingX == 180) yoffset = -5;

        bulletData.set(x + xoffset, y + yoffset, newXdir, newYdir, 1, 1, newAngle, (critical ? damage : baseDamage) * v, critical, player.drawOrder + 1);
        WeaponXBullet.spawn(bulletData);

        if (player.useAltFireSound())
            SoundManager.playEffect(2241, false);
        else
            SoundManager.playEffect(224, false);
    }

    @Override
    public void onEquip(Gun currentGun) {

    }

    @Override
    public void onUnequip(Gun currentGun) {

    }
}
