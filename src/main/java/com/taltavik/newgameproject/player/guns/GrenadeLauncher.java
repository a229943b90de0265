/*
 * Ammo-fed launcher that spends one round per shot and creates a PlayerGrenadeBullet whose launch
 * velocity depends on the aim angle and the player's facing direction. Horizontal shots use
 * horizontalOffset, diagonal shots use fixed speeds along the player's diagonal angles, and
 * straight-up shots use a projectile velocity computed from aimX and aimY. deallocate also frees
 * the stored trajectory vector before the superclass cleanup.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.player.Player;

public class GrenadeLauncher extends Gun {
    public boolean deallocating = false;

    /**
     * Target values for the straight-up shot; fire reads them, but this class never sets them.
     */
    public float aimX, aimY;
    public float horizontalOffset;
    /**
     * Velocity from the last straight-up shot, replaced on each such shot and freed and nulled in
     * deallocate.
     */
    public Vector22 trajectoryPoint;

    public static Gun activeGun = null;

    public static void releaseActive() {
        if (activeGun != null) {
            activeGun.deallocate();
        }

        activeGun = null;
    }

    public static void clearActive() {
        activeGun = null;
    }

    @Override
    public void deallocate() {
        if (deallocating)
            return;

        deallocating = true;

        if (null != trajectoryPoint) trajectoryPoint.deallocate();
        trajectoryPoint = null;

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
            // Every x velocity below is multiplied by facingDirection, so 1 keeps it and -1
            // mirrors it; any value other than 1 sets rotation 180.
            int dir = player.facingDirection;
            ammo--;
            float bA = 0f;

            boolean critical = isCritical();

            if (dir == 1) bA = 0;
            else bA = 180;

            // Example: angle 0 with horizontalOffset 15 and dir -1 gives velocity (-15, 0). Both
            // up diagonals use the up-back angle's components times 20 and both down diagonals
            // those times 12, with x mirrored by dir and the rotation set to the aim angle. Any
            // unmatched angle falls back to velocity (0, 10) with rotation 0.
            if (angle == 0 || angle == 180)
                bulletData.set(x, y, horizontalOffset * dir, 0, 1, 1, bA, (critical ? damage : baseDamage) * scale, critical, player.drawOrder + 1.0f);
            else if (angle == Player.getAngleUpBack() || angle == Player.getAngleUpForward())
                bulletData.set(x, y, Utility.cos(Player.getAngleUpBack()) * dir * 20, 20 * -Utility.sin(Player.getAngleUpBack()), 1, 1, angle, (critical ? damage : baseDamage) * scale, critical, player.drawOrder + 1.0f);
            else if (angle == Player.getAngleDownBack() || angle == Player.getAngleDownForward())
                bulletData.set(x, y, Utility.cos(Player.getAngleDownBack()) * dir * 12, 12 * -Utility.sin(Player.getAngleDownBack()), 1, 1, angle, (critical ? damage : baseDamage) * scale, critical, player.drawOrder + 1.0f);
            else if (angle == 90f) {

                /* Projection (Trajectory point) */
                trajectoryPoint = Utility.getProjectileVelocity(aimX, aimY, 0.3f);

                // For straight up, the velocity is Utility.getProjectileVelocity(aimX, aimY, 0.3f)
                // stored in trajectoryPoint, with its x mirrored by dir.
                bulletData.set(x, y,
                        trajectoryPoint.x * dir,
                        trajectoryPoint.y,
                        1.0f, 1.0f, bA, (critical ? damage : baseDamage) * scale, critical, player.drawOrder + 1.0f);
            } else
                bulletData.set(x, y, 0, 10, 1, 1, 0, (critical ? damage : baseDamage) * scale, critical, player.drawOrder + 1.0f);


            PlayerGrenadeBullet.create(bulletData);
            SoundManager.playEffect(220, false);
        }
        // Checked after the shot, so firing the last round plays effect 204 at once.
        if (ammo == 0)
            SoundManager.playEffect(204, false);
    }
}
