/*
 * Energy gun that works in two phases. A fire call with no hammers held spawns a ring of
 * HammerBullets orbiting the player's gun bone, and the next fire call sends every held hammer off
 * through seekTarget and empties the list. hammerBullets is the state shared by fire, reload,
 * onDetach, destroyBullets and deallocate; removeBullets and destroyBullets flag hammers for
 * removal, and destroyBullets and reload also empty the list. The player's critical state picks
 * which sound plays.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;

public class HammerGun extends Gun {
    public boolean deallocating = false;
    /**
     * The hammers currently held; deallocate sets it to null, so each user checks for null and
     * onAttach and fireOrRefresh recreate it.
     */
    public ArrayList hammerBullets;

    public HammerGun(int id, String key, int cost, String icon, String bullet) {
        super(id, key, cost, icon, bullet, Gun.TYPE_ENERGY);
        this.level = 3;
        hammerBullets = new ArrayList();
        setGunName("hammerGun");
        SoundManager.registerSound(221, "audio/player/guns/alienGuns/hammerGun.ogg");
        SoundManager.registerSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        SoundManager.registerSound(2211, "audio/player/guns/alienGuns/hammerGun_CR.ogg");
        SoundManager.registerSound(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");

        color = new ColorRGBA(255, 0, 0, 255);
        glowColor = new ColorRGBA(255, 155, 0, 255);
    }

    public static void prepareStatic() {

    }

    public static void cleanupStatic() {

    }

    public static Gun fetchFromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 4);
    }

    @Override
    public void deallocate() {
        if (deallocating)
            return;
        deallocating = true;
        // The list is dropped only after super.deallocate returns, and the flag blocks re-entry in
        // the meantime.
        super.deallocate();
        hammerBullets = null;
        deallocating = false;
    }

    @Override
    public void destroyBullets() {
        // Flags each held hammer for removal, deactivates it, then empties the list so the next
        // fire call spawns a fresh ring.
        if (hammerBullets == null)
            return;
        int size = hammerBullets.size();
        for (int i = 0; i < size; i++) {
            if (hammerBullets.size() > 0 && hammerBullets.get(i) != null) {
                ((HammerBullet) hammerBullets.get(i)).setRemove(true);
                ((HammerBullet) hammerBullets.get(i)).setActive(false);
            }
        }
        hammerBullets.clear();
    }

    @Override
    public void onAttach(Gun previousGun) {
        // Recreates the list if an earlier deallocate set it to null.
        if (hammerBullets == null)
            hammerBullets = new ArrayList();
    }

    @Override
    public void onDetach(Gun newGun) {
        // Flags the held hammers for removal but leaves them in the list.
        removeBullets();
    }

    @Override
    public void reload() {
        // Refills ammo, then flags and drops any held hammers so the next fire call spawns a new
        // ring.
        ammo = maxAmmo;
        if (hammerBullets != null) {
            removeBullets();
            hammerBullets.clear();
        }
    }

    @Override
    public void fire(float angle, int recoilForce, float playerX, float playerY, float scale) {
        float bX = Utility.cos(angle);
        float bY = -Utility.sin(angle);
        // With ammo, fireOrRefresh either spawns a six-hammer ring or launches the held ones;
        // without ammo, any held hammers are still launched and effect 204 plays.
        if (ammo > 0) {
            fireOrRefresh(playerX, playerY, scale, bX, bY, 6.0f);
        } else if (ammo <= 0) {
            if (hammerBullets != null) {
                Iterator it = hammerBullets.iterator();
                while (it.hasNext()) {
                    HammerBullet b = (HammerBullet) it.next();
                    b.seekTarget();
                    it.remove();
                }
            }
            SoundManager.playEffect(204, false);
        }
    }

    /**
     * Spaces hammers 360 / 6 degrees apart by index: i = 0 to 5 gives 0, 60, 120, 180, 240 and
     * 300.
     */
    public final void spawnRing(float noOfBullets) {
        for (int i = 0; i < noOfBullets; i++) {
            int angle = (360 * i) / 6;
            bulletData.isPlayerBullet = true;
            bulletData.orbitAngle = angle;
            // Each hammer gets its own orbit center taken from the gun bone's current position;
            // spawn may return null, and such hammers are not added.
            bulletData.orbitCenter = new Vector22(player.getGunBone().getX(), player.getGunBone().getY());
            HammerBullet bullet = HammerBullet.spawn(bulletData);
            if (bullet != null)
                hammerBullets.add(bullet);
        }

        // The sound follows player.isCritical(), not the bullet's critical roll.
        if (player.isCritical())
            SoundManager.playEffect(2211, false);
        else
            SoundManager.playEffect(221, false);
    }

    /**
     * Rolls critical once and fills bulletData from it, then either spawns a ring when the list is
     * null or empty, or launches every held hammer; a critical roll sets the count to 6.
     */
    public final void fireOrRefresh(float playerX, float playerY, float scale, float bX, float bY, float noOfBullets) {
        boolean critical = isCritical();
        if (critical)
            noOfBullets = 6;
        bulletData.set(playerX, playerY, bX, bY, 1, 1, 0, (critical ? damage : baseDamage) * scale, critical, player.drawOrder + 1.0f);

        if (hammerBullets == null) {
            hammerBullets = new ArrayList();
            spawnRing(noOfBullets);
        } else if (hammerBullets.size() == 0) {
            spawnRing(noOfBullets);
        } else {
            // Each hammer is removed through the iterator after seekTarget, so the list ends empty
            // and the next call spawns again.
            Iterator it = hammerBullets.iterator();
            while (it.hasNext()) {
                HammerBullet b = (HammerBullet) it.next();
                b.seekTarget();
                it.remove();
            }
            if (player.isCritical())
                SoundManager.playEffect(2021, false);
            else
                SoundManager.playEffect(202, false);
        }
    }

    /**
     * Unlike destroyBullets, leaves the hammers in the list; callers that need it empty clear it
     * themselves, as reload does.
     */
    public final void removeBullets() {
        if (hammerBullets == null)
            return;
        for (int i = 0; i < hammerBullets.size(); i++) {
            if (hammerBullets.size() > 0 && hammerBullets.get(i) != null) {
                ((HammerBullet) hammerBullets.get(i)).setRemove(true);
                ((HammerBullet) hammerBullets.get(i)).setActive(false);
            }
        }
    }
}
