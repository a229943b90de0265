/*
 * Pistol variant built with id 0 and a null key, icon and bullet, which fires through Pistol.fire
 * and then plays effect 207. Its deallocate returns without calling the superclass.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class HandGun4 extends Pistol {
    public boolean deallocating = false;

    protected HandGun4() {
        super(0, null, 0, null, null, 0);
    }

    @Override
    public void deallocate() {
        if (deallocating)
            return;
        deallocating = false;
    }

    @Override
    public void fire(float angle, int recoilForce, float x, float y, float scale) {
        super.fire(angle, recoilForce, x, y, scale);
        SoundManager.playEffect(207, false);
    }
}
