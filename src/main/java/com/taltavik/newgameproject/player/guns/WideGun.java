/*
 * Spread gun whose directed shot fires a varying number of WideGunBullet pellets, the count drawn
 * from a NumberPool pattern. Each pellet is spawned at a random distance along the player's aim
 * and fanned by a fixed set of angles. After spawning, every pellet of the shot is linked to every
 * other one, then one of two fire sounds plays by the player's setting. The no-argument fire
 * reaches the parent behind a reentrancy flag, and reload sets ammo to maxAmmo.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class WideGun extends Gun {

    public boolean deallocating = false;
    public NumberPool pelletPattern;

    public WideGun(int id, String name, int cost, String description, String image) {
        super(id, name, cost, description, image, Gun.TYPE_A);
        // Each value in this pattern is 2, 3 or 4, the pellet counts that fire() branches on.
        pelletPattern = new NumberPool<>(new Integer[]{3, 2, 3, 4, 3, 4, 4, 4});
        ammoPerShot = 2;
        setName("wideGun");
        color = new ColorRGBA(255, 0, 0, 255);
        glowColor = new ColorRGBA(255, 155, 0, 255);
    }

    public static void initStatic() {
    }

    public static void releaseStatic() {
    }

    public static Gun createForPlayer(Player player) {
        return PlayerSupplies.getGun(player, 10);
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
        if (ammo <= 0)
            return;


        float newAngle = Utility.normalizeAngle(facingX + 180.0f);
        boolean critical = isCritical();

        ArrayList<WideGunBullet> pelletList = new ArrayList();

        // Any count other than 2, 3 or 4 falls through to a single straight pellet at offset 0.
        int pelletCount = (int) pelletPattern.getNext();


        // Offsets are degrees added to facingX for direction and to newAngle for the sprite. Count
        // 3 gives +10, 0 and -10, while count 2 uses +2 and -3.
        if (pelletCount == 4) {
            spawnPellet(facingX, x, y, v, 7, newAngle, critical, pelletList);
            spawnPellet(facingX, x, y, v, 5, newAngle, critical, pelletList);
            spawnPellet(facingX, x, y, v, -5, newAngle, critical, pelletList);
            spawnPellet(facingX, x, y, v, -7, newAngle, critical, pelletList);
        } else if (pelletCount == 3) {
            spawnPellet(facingX, x, y, v, 10, newAngle, critical, pelletList);
            spawnPellet(facingX, x, y, v, 0, newAngle, critical, pelletList);
            spawnPellet(facingX, x, y, v, -10, newAngle, critical, pelletList);
        } else if (pelletCount == 2) {
            spawnPellet(facingX, x, y, v, 2, newAngle, critical, pelletList);
            spawnPellet(facingX, x, y, v, -3, newAngle, critical, pelletList);
        } else {
            spawnPellet(facingX, x, y, v, 0, newAngle, critical, pelletList);
        }


        // Pellets never link to themselves. With 3 pellets, each gets the other two, six links in
        // all. A failing link is printed and skipped so the loop continues.
        for (int i = 0; i < pelletList.size(); i++) {
            for (int j = 0; j < pelletList.size(); j++) {
                if (!(pelletList.get(i).equals(pelletList.get(j)))) {
                    try {
                        pelletList.get(j).addLinkedBullet(pelletList.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (player.useAltFireSound())
            SoundManager.playEffect(2251, false);
        else
            SoundManager.playEffect(225, false);
    }

    /**
     * Returns the spawned pellet or null. Only a non-null pellet is added to pelletList.
     */
    public final WideGunBullet spawnPellet(float facingX, float x, float y, float v, float offsetAngle, float newAngle, boolean critical, ArrayList<WideGunBullet> pelletList) {
        // The start point moves a random distance between 0 and 200 from (x, y) along the aim
        // rotation, so pellets leave from different points. y is subtracted to match the -sin
        // direction.
        float tpX = PlatformService.random(0, 200);
        float tempX = x + tpX * Utility.cos(player.getAimRotation());
        float tempY = y - tpX * Utility.sin(player.getAimRotation());
        bulletData.set(tempX, tempY, Utility.cos(facingX + offsetAngle), -Utility.sin(facingX + offsetAngle), 1, 1, newAngle + offsetAngle, (critical ? damage : baseDamage) * v, critical, player.drawOrder + 1);
        WideGunBullet t = WideGunBullet.spawn(bulletData);
        if (t != null)
            pelletList.add(t);
        return t;
    }

    @Override
    public void onEquip(Gun currentGun) {

    }

    @Override
    public void onUnequip(Gun currentGun) {

    }
}
