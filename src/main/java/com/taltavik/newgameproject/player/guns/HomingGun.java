/*
 * Gun that spawns a HomingBullet on each fire call while ammo is positive. Vertical shots shift
 * the spawn point sideways by recoil, and horizontal shots move it by a fixed y offset. fire does
 * not change ammo; reload sets it to maxAmmo.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.player.Player;

public class HomingGun extends Gun {
    public boolean deallocating = false;

    public static void prepareStatic() {
    }

    public static void cleanupStatic() {
    }

    public static Gun fetchFromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 12);
    }

    @Override
    public void deallocate() {
        if (deallocating) return;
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
            float bY = -Utility.sin(angle);
            float bX = Utility.cos(angle);
            boolean critical = isCritical();

            int DevX = 0;
            // Vertical shots shift spawn x by ten times recoil, negated at 90: recoilForce 3 moves
            // x by -30 at 90 and by +30 at 270.
            if (angle == 90) {
                recoilForce = -recoilForce;
                DevX = 10 * recoilForce;
            } else if (angle == 270) {
                DevX = 10 * recoilForce;
            }

            int DevY = 0;
            // For exactly 0 or 180, the spawn y is reduced by 10.
            if (angle == 0 || angle == 180)
                DevY = -10;


            // Rotation is the reversed aim angle, normalized, and the bullet draws one layer below
            // the player.
            bulletData.set(x + DevX, y + DevY, bX, bY, 1, 1, Utility.normalizeAngle(angle + 180), (critical ? damage : baseDamage) * scale, critical, player.drawOrder - 1.0f);
            HomingBullet.spawn(bulletData);

            // The sound follows player.isCritical(), not the bullet's own critical roll.
            if (player.isCritical())
                SoundManager.playEffect(2171, false);
            else
                SoundManager.playEffect(217, false);


        }
    }
}
