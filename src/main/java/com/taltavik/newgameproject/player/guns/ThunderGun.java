/*
 * Continuous-beam gun that keeps one Laser per instance. The first directed shot creates the laser
 * and starts a looping sound. Later shots reuse it with fresh bullet data and swap the loop sound
 * only when the critical roll differs from the previous one. lastCritical carries that roll
 * between calls, and onUnequip stops the beam if one exists.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.player.Player;
import engine.SoundChannel;

public class ThunderGun extends Gun {

    public Laser laser;

    public boolean deallocating;
    /**
     * Critical result stored at the end of each directed shot. checkCriticalChanged compares
     * against it to decide whether the loop sound must be replaced.
     */
    public boolean lastCritical;

    public static void initStatic() {
    }

    public static void releaseStatic() {
    }

    public static Gun createForPlayer(Player player) {
        return PlayerSupplies.getGun(player, 6);
    }


    @Override
    public void fire(float angle, int facing, float x, float y, float scale) {
        Vector22 velocity = new Vector22();
        // Only exactly 90 and 270 give a vertical velocity (y of -1 and 1). Any other angle moves
        // along x by facing.
        if (angle == 90) {
            velocity.x = 0;
            velocity.y = -1;
        } else if (angle == 270) {
            velocity.x = 0;
            velocity.y = 1;
        } else {
            velocity.x = facing;
            velocity.y = 0;
        }

        if (ammo <= 0) {
            return;
        }

        boolean critical = isCritical();
        bulletData.set(x, y, velocity.x, velocity.y, 1, 1, angle, (critical ? damage : baseDamage) * scale, critical, player.drawOrder + 1);
        if (laser != null) {
            laser.reuse(bulletData, true);

            // On reuse, the fire sound replays only when the critical state differs from the last
            // shot, after the loop sound has been swapped.
            if (checkCriticalChanged())
                playFireSound();

        } else {
            laser = Laser.generate(bulletData, true);
            laser.gun = this;
            // A new loop sound is picked only when none is set or the current one is not playing
            // on chargeTimer.
            if (trailAnim == null || !trailAnim.isPlaying(chargeTimer)) {
                trailAnim = pickLoopSound(critical);
            }
            playFireSound();
        }

        lastCritical = isCritical();
    }


    @Override
    public void onUnequip(Gun currentGun) {
        if (laser != null) {
            laser.stopLaser();
        }
    }

    private SoundChannel pickLoopSound(boolean critical) {
        return critical ? SoundManager.getSound(2311) : SoundManager.getSound(231);
    }

    /**
     * Stops the current loop and picks the critical or normal one when the roll changed. It
     * returns whether it did so.
     */
    private boolean checkCriticalChanged() {
        boolean critical = isCritical();
        if (critical != lastCritical) {
            stopLoopSound();
            trailAnim = pickLoopSound(critical);
            return true;
        }
        return false;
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
    public void onEquip(Gun currentGun) {

    }
}
