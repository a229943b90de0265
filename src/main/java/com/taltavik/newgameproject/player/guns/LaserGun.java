/*
 * Energy gun that holds one Laser beam and, while ammo is positive, feeds it fresh bulletData on
 * each fire call, creating the beam on the first such call. Its sound channel is kept in trailAnim
 * and swapped between ids 201 and 2011 when the critical state changes, with lastCritical as the
 * last state seen. onDetach stops the beam.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.player.Player;
import engine.SoundChannel;

public class LaserGun extends Gun {
    public Laser laser;
    public boolean deallocating = false;
    /**
     * Critical state recorded at the end of the last firing call; criticalChanged compares a fresh
     * roll against it.
     */
    public boolean lastCritical;

    public LaserGun(int id, String key, int cost, String icon, String bullet) {
        super(id, key, cost, icon, bullet, Gun.TYPE_ENERGY);
        this.level = 6;
        setGunName("laserGun");
        SoundManager.registerSound(2011, "audio/player/guns/alienGuns/laserGun_CR.ogg");
        color = new ColorRGBA(0, 176, 255, 255);
        glowColor = new ColorRGBA(0, 10, 255, 255);
    }

    public static void prepareStatic() {
    }

    public static void cleanupStatic() {
    }

    public static Gun fetchFromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 5);
    }

    @Override
    public void deallocate() {

        if (deallocating)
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
        if (laser != null)
            laser.stopLaser();
    }

    @Override
    public void reload() {
        ammo = maxAmmo;
    }

    @Override
    public void fire(float angle, int recoilForce, float x, float y, float scale) {
        // At exactly 90 the direction is (0, -1), at 270 it is (0, 1), and any other angle uses
        // (recoilForce, 0).
        Vector22 bDeviation = new Vector22();
        if (angle == 90) {
            bDeviation.x = 0;
            bDeviation.y = -1;
        } else if (angle == 270) {
            bDeviation.x = 0;
            bDeviation.y = 1;
        } else {
            bDeviation.x = recoilForce;
            bDeviation.y = 0;
        }

        if (ammo > 0) {
            boolean critical = isCritical();
            bulletData.set(x, y, bDeviation.x, bDeviation.y, 1, 1, angle, (critical ? damage : baseDamage) * scale, critical, player.drawOrder + 1.0f);
            // Reuses the existing beam; the sound restarts only when criticalChanged has swapped
            // trailAnim.
            if (laser != null) {
                laser.reuse(bulletData, false);
                if (criticalChanged())
                    playSound();
            } else {
                // First shot: create the beam, link it back to this gun, and pick a new sound only
                // when none is playing on chargeTimer.
                laser = Laser.generate(bulletData, false);
                laser.gun = this;
                if (trailAnim == null || !trailAnim.isPlaying(chargeTimer))
                    trailAnim = selectSound(critical);
                playSound();
            }
            // Stores the critical state for the comparison in criticalChanged.
            lastCritical = isCritical();
        }
    }

    /**
     * Maps the critical flag to id 2011, registered in the constructor, or otherwise to id 201.
     */
    public final SoundChannel selectSound(boolean critical) {
        if (critical)
            return SoundManager.getSound(2011);
        else
            return SoundManager.getSound(201);
    }

    /**
     * When the critical state differs from lastCritical, stops the current sound and selects the
     * matching one. The caller then starts it.
     */
    public final boolean criticalChanged() {
        // Rolls isCritical again, so the result may differ from the roll used for the shot's
        // damage.
        boolean newCritical = isCritical();
        if (newCritical != lastCritical) {
            stopSound();
            trailAnim = selectSound(newCritical);
            return true;
        }

        return false;
    }
}
