/*
 * Ammo-fed Pistol variant that registers the handGun2.ogg clip under id 207 when constructed and
 * plays it after each Pistol.fire call. Its deallocate returns without calling the superclass.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class HandGun8 extends Pistol {
    public boolean deallocating = false;

    public HandGun8(int id, String key, int cost, String icon, String bullet) {
        super(id, key, cost, icon, bullet, Gun.TYPE_AMMO);
        setGunName("handGun8");
        SoundManager.registerSound(207, "audio/player/guns/handGuns/handGun2.ogg");
    }

    @Override
    public void deallocate() {
        if (deallocating)
            return;
        deallocating = false;
    }

    @Override
    public void fire(float angle, int recoilForce, float x, float y, float scale) {
        // The sound plays on every call, whatever Pistol.fire did.
        super.fire(angle, recoilForce, x, y, scale);
        SoundManager.playEffect(207, false);
    }
}
