/*
 * Ammo-fed gun that spawns a BouncyBullet per shot and plays the clip registered under id 218.
 * Each shot costs one round, and its launch vector starts as (cos, -sin) of the aim angle, then is
 * overridden for straight and diagonal aims by fixed offsets or recoil-based values. With no
 * rounds left it plays effect 204 instead.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.player.Player;

public class BouncyGun extends Gun {
    /**
     * Fixed y launch values that replace the trig value for straight-up, diagonal-up and
     * diagonal-down shots; rightOffsetX is applied to the y component, not x.
     */
    public final float topOffsetY = -12;
    public final float rightOffsetX = -5;
    public final float bottomOffsetY = 4;

    public boolean deallocating = false;

    public BouncyGun(int id, String key, int cost, String icon, String bullet) {
        super(id, key, cost, icon, bullet, Gun.TYPE_AMMO);
        this.level = 3;
        setGunName("bouncyGun");
        SoundManager.registerSound(218, "audio/player/guns/SpecialGuns/bounceGun.ogg");
    }

    @Override
    public void deallocate() 
    {        if (deallocating)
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

    }

    @Override
    public void reload() {
        ammo = maxAmmo;
    }

    @Override
    public void fire(float angle, int recoilForce, float x, float y, float scale) {

        if (ammo > 0) {
            ammo--;
            float bY = -Utility.sin(angle);
            float bX = Utility.cos(angle);

            // Exact float comparisons: only angle 90, angle 270 and the player's four diagonal
            // angles are special-cased, and any other angle keeps the trig vector. Example: angle
            // 90 with recoilForce 8 gives (8 * 0.25, -12) = (2, -12).
            if (angle == 90f) {
                bY = topOffsetY;
                bX = recoilForce * 0.25f;
            } else if (angle == 270f) {
                // At 270 only x changes, to a tenth of recoilForce; y keeps its trig value.
                bX = 0.10f * recoilForce;
            } else if (angle == Player.getAngleUpBack() || angle == Player.getAngleUpForward()) {
                bY = rightOffsetX;
            } else if (angle == Player.getAngleDownBack() || angle == Player.getAngleDownForward()) {
                bY = bottomOffsetY;
            }

            boolean critical = isCritical();
            // Rotation is 0 for every aim angle; damage follows the critical roll taken just
            // above, times scale.
            bulletData.set(x, y, bX, bY, 1, 1, 0, (critical ? damage : baseDamage) * scale, critical, player.drawOrder + 1.0f);

            BouncyBullet.spawn(bulletData);
            SoundManager.playEffect(218, false);

        } else if (ammo <= 0)
            SoundManager.playEffect(204, false);
    }
}
