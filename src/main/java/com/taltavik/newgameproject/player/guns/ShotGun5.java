/*
 * Shotgun variant obtained for a player through PlayerSupplies. Its directed fire runs the parent
 * shot, then picks one of two sound effects according to the player's alternate-sound setting.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;

public class ShotGun5 extends ShotGun {

    public boolean deallocating;

    public static void initStatic() {
    }

    public static void releaseStatic() {
    }

    public static Gun createForPlayer(Player player) {
        return PlayerSupplies.getGun(player, 27);
    }

    @Override
    public void fire() {
        if (deallocating) {
            return;
        }
        deallocating = false;
    }

    @Override
    public void fire(float facingX, int facingY, float x, float y, float v) {
        super.fire(facingX, facingY, x, y, v);
        // Ammo is read after the parent call, so no sound plays when that shot leaves ammo at zero
        // or below.
        if (ammo > 0) {
            if (player.useAltFireSound()) {
                SoundManager.playEffect(2151, false);
            } else {
                SoundManager.playEffect(215, false);
            }
        }

    }

}
