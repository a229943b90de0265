/*
 * Single-shot gun: each call with ammo spawns one NuclearBlasterBullet from the origin along the
 * given angle and plays sound 2021 when the owner is critical or 202 otherwise; with no ammo
 * nothing happens. Stats come from nuclearBlaster at level 5, so the charge delay is 0.5.
 */
package weapon;

import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.EffectLayerUtil;
import com.taltavik.newgameproject.SoundManager;
import bullets.NuclearBlasterBullet;
import app.gameplay.ChildEntity;

public class NuclearBlaster extends Gun {
    /**
     * Re-entry guard for dispose, set only while it runs.
     */
    public boolean nuclearBlasterDisposing = false;
    public NuclearBlaster(int id, String name, int ammo, String label, String description) {
        super(id, name, ammo, label, description, TYPE_NORMAL);
        level=5;
        loadStats("nuclearBlaster");
        //Register and load gun Sounds
        SoundManager.registerEffect(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        SoundManager.registerEffect(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");
        //colors
        this.color = new Color2(255, 0, 0, 255);
        this.glowColor = new Color2(255, 155, 0, 255);
    }

    /**
     * Returns the effect layer's entry 48 for the owner rather than constructing a gun.
     */
    public static Gun create(ChildEntity p) { return EffectLayerUtil.getEntry(p, 48); }
    public static void clearConfigs() {}
    public static void resetStatics() {}

    @Override
    public void dispose() {
        if (nuclearBlasterDisposing) return;
        nuclearBlasterDisposing = true;
        super.dispose();
        nuclearBlasterDisposing = false;
    }

    @Override
    public void onEquip(Gun g) {}
    @Override
    public void onUnequip(Gun g) {}
    @Override
    public void refillAmmo() { this.ammo = this.maxAmmo; }

    @Override
    public void doFire(float angle, int direction, float originX, float originY, float bulletSpeed) {
        if (this.ammo > 0) {
            // Direction is (cos, -sin) of the angle, e.g. 90 degrees gives (0, -1); the raw angle
            // becomes the bullet's rotation.
            float vX = GeometryUtils.cosDegrees(angle);
            float vY = -GeometryUtils.sinDegrees(angle);
            boolean charged = isCharged();
            // Damage is the charged or base value multiplied by bulletSpeed, drawn one order above
            // the owner.
            bulletData.setTransform(originX, originY, vX, vY, 1, 1, angle, (charged ? this.damage : this.baseDamage) * bulletSpeed, charged, this.owner.drawOrder + 1);
            NuclearBlasterBullet.spawn(bulletData);
            // Both this check and isCharged read owner.isCritical, so the sound matches the
            // bullet's charged flag.
            if (owner.isCritical()) SoundManager.playEffect(2021, false);
            else SoundManager.playEffect(202, false);
        }
    }
}
