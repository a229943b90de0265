/*
 * Shotgun variant that runs the parent's directed shot, then plays one extra sound effect only if
 * ammo is still above zero after that call.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class ShotGun4 extends ShotGun {
    public boolean deallocating;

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
        if (ammo != 0 && ammo > 0) {
            SoundManager.playEffect(216, false);
        }
    }

}
