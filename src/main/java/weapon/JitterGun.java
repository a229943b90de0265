/*
 * Abstract gun that fires one machine-gun bullet per call, shifted sideways from the origin by a
 * random distance whose side alternates on each shot; with no ammo it only plays sound 205. The
 * constructor sets level 7, which gives a charge delay of 0.04 once a subclass calls loadStats, as
 * MachineGun does.
 */
package weapon;

import util.GameUtils;

import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.SoundManager;
import bullets.PlayerMachineGunBullet;

public abstract class JitterGun extends Gun {

    /**
     * Sign of the sideways offset; it is toggled before each shot, so the first shot uses -1.
     */
    public int flip = 1;

    public JitterGun(int id, String name, int ammo, String label, String description, int gunType1) {
        super(id, name, ammo, label, description, gunType1);
        level=7;
    }

    public boolean jitterGunDisposing = false;
    @Override
    public void dispose() {
        if (jitterGunDisposing) return;
        jitterGunDisposing = true;
        super.dispose();
        jitterGunDisposing = false;
    }

    @Override
    public void onEquip(Gun g) {}
    @Override
    public void onUnequip(Gun g) {}
    @Override
    public void refillAmmo() { this.ammo = this.maxAmmo; }

    @Override
    public void doFire(float angle, int trailOffset, float originX, float originY, float bulletSpeed) {
        if (this.ammo > 0) {
            float direction = GeometryUtils.cosDegrees(angle);
            float slope = -GeometryUtils.sinDegrees(angle);
            // The bullet's rotation is the firing angle plus 180 degrees, normalized.
            float modAngle = GeometryUtils.normalizeAngle(angle + 180);
            int r, f;
            float dx, dy;
            // Alternate the side of the sideways offset on every shot.
            flip *= -1;
            // Reduced spread draws the offset from randomRange(0, 1); otherwise it comes from
            // randomRange(15, 31).
            if (owner.hasReducedSpread()) { r = GameUtils.randomRange(0, 1); f = flip; }
            else { r = GameUtils.randomRange(15, 31); f = flip; }
            // The signed offset is applied perpendicular to the firing direction: at angle 0, sin
            // is 0 and cos is 1, so r 20 with flip -1 shifts only y, by -20.
            dx = r * f;
            dy = r * f;
            dx = GeometryUtils.sinDegrees(angle) * dx;
            dy = GeometryUtils.cosDegrees(angle) * dy;
            boolean charged = isCharged();
            bulletData.setTransform(originX + dx, originY + dy, direction, slope, 1, 1, modAngle,
                    (charged ? this.damage : this.baseDamage) * bulletSpeed,
                    charged, this.owner.drawOrder + 1);
            // The spawned bullet is not kept; each shot is independent.
            PlayerMachineGunBullet.spawn(bulletData);
        } else SoundManager.playEffect(205, false);
    }
}
