/*
 * Energy gun that keeps one fire-stream animation alive instead of spawning a bullet per call. A
 * fire call from inside the camera bounds, with ammo positive, Game.isRated set and no stream
 * held, spawns a PlayerFireStreamBulletAnimation and links it back to this gun. Later calls either
 * reset that stream or detach it when a fresh critical roll differs from the stream's. The static
 * activeGun slot lets callers deallocate or simply forget one shared gun.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.player.Player;

public class FireGun extends Gun {
    public boolean deallocating = false;

    /**
     * Holds reference of last active shot bullet
     */
    public PlayerFireStreamBulletAnimation streamAnimation;

    /**
     * Shared by all FireGun instances: releaseActive deallocates whatever it holds and then clears
     * it, while clearActive only clears it.
     */
    public static Gun activeGun = null;

    public FireGun(int id, String key, int cost, String icon, String bullet) {
        super(id, key, cost, icon, bullet, Gun.TYPE_ENERGY);
        this.level = 2;
        setGunName("fireGun");
        color = new ColorRGBA(255, 0, 0, 255);
        glowColor = new ColorRGBA(97, 0, 0, 255);
    }

    public static void releaseActive() {
        if (activeGun != null) {
            activeGun.deallocate();
        }
        activeGun = null;
    }

    public static void clearActive() {
        activeGun = null;
    }

    /**
     * Returns whatever PlayerSupplies.getGun yields for this player and index 13.
     */
    public static Gun fetchFromSupplies(Player p) {
        return PlayerSupplies.getGun(p, 13);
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
        // A fire point outside the camera bounds ends the call before anything else, including the
        // out-of-ammo sound.
        if (!PolygonMap.cameraBounds.isInside(x, y))
            return;

        // A new stream starts only when none is held; this method does not change ammo.
        if (ammo > 0 && streamAnimation == null && Game.isRated) {
            float bY = -Utility.sin(angle);
            float bX = Utility.cos(angle);
            float bA = Utility.normalizeAngle(angle);

            boolean critical = isCritical();

            bulletData.set(x, y, bX, bY, 1, 1, bA, (critical ? damage : baseDamage) * scale, critical, player.drawOrder - 1.0f);
            streamAnimation = PlayerFireStreamBulletAnimation.spawn(bulletData);
            // spawn may return null, which leaves streamAnimation null so the next call tries to
            // spawn again.
            if (null != streamAnimation)
                streamAnimation.setGun(this);

        } else if (streamAnimation != null) {
            // A new critical roll that differs from the stream's detaches the gun from the stream;
            // an equal roll resets the stream so it keeps going.
            if (streamAnimation.isCritical != isCritical())
                (streamAnimation).detachGun();
            else
                (streamAnimation).reset();
        }

        if (ammo == 0)
            SoundManager.playEffect(204, false);
    }

    /**
     * Passing null lets the next qualifying fire call spawn a new stream.
     */
    public void setStreamAnimation(PlayerFireStreamBulletAnimation streamAnimation) {
        this.streamAnimation = streamAnimation;
    }
}
