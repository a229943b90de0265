/*
 * A gun whose every shot spawns one to four bullets at angle offsets set by the next value of a
 * count pattern. Each spawned bullet in a shot is linked to all the others, and a firing sound
 * plays. Stats load from the "wideGun" entry, and bullets are WideGunBullet instances built from
 * the inherited bulletData.
 */
package weapon;

import app.gameplay.ChildEntity;
import bullets.WideGunBullet;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.newgameproject.EffectLayerUtil;
import com.taltavik.newgameproject.SoundManager;
import util.GameUtils;
import app.collections.ObjectList;

public class SpreadGun extends Gun {
    // static methods

    public static void resetStatics() {
    }

    public static void clearConfigs(){
    }

    public static Gun create(ChildEntity parentEntity) {
        return EffectLayerUtil.getEntry(parentEntity, 10);
    }

    // instance methods

    public SpreadGun(int p, String currentResourceID, int maxAmmo, String name, String hitSound) {
        super(p, currentResourceID, maxAmmo, name, hitSound, TYPE_NORMAL);

        // Bullet counts are taken one per shot by doFire. Counts of 4, 3 and 2 have fixed offset
        // sets, and any other value fires one bullet.
        pattern = new SelectionList(new Integer[]{3, 2, 3, 4, 3, 4, 4, 4});

        level = 2;

        loadStats("wideGun");

        color = new Color2(255, 0, 0, 255);
        glowColor = new Color2(255, 155, 0, 255);
    }

    // guards against re-entering dispose()
    public boolean updating = false;
    @Override
    public void dispose() {
        if (updating) {
            return;
        }
        // The flag is set before super.dispose() so a nested call during it returns at once. It is
        // cleared afterwards so a later dispose runs again.
        updating = true;

        super.dispose();
        updating = false;
    }

    @Override
    public void onEquip(Gun ownerGun) {
    }

    @Override
    public void onUnequip(Gun ownerGun) {
    }

    @Override
    public void refillAmmo() {
         ammo = maxAmmo;
    }

    @Override
    public void doFire(float angle, int dir, float x, float y, float direction) {
        if (ammo <= 0) {
            return;
        }

        // The aim angle turned by 180 degrees is used as the bullets' rotation base: angle 30
        // gives 210.
        float plusAngle = MathHelper.normalizeAngle( angle + 180);
        boolean isCharged = isCharged();

        ObjectList bullets = new ObjectList();

        // Offsets in degrees are ±7 and ±5 for 4, ±10 and 0 for 3, and 2 and -3 for 2.
        int length = (Integer) pattern.next();

        if(length == 4) {
            spawnProjectile(angle, x, y, direction, 7, plusAngle, isCharged, bullets);
            spawnProjectile(angle, x, y, direction, 5, plusAngle, isCharged, bullets);
            spawnProjectile(angle, x, y, direction, -5, plusAngle, isCharged, bullets);
            spawnProjectile(angle, x, y, direction, -7, plusAngle, isCharged, bullets);
        }

        else if(length == 3) {
            spawnProjectile(angle, x, y, direction, 10, plusAngle, isCharged, bullets);
            spawnProjectile(angle, x, y, direction, 0, plusAngle, isCharged, bullets);
            spawnProjectile(angle, x, y, direction, -10, plusAngle, isCharged, bullets);
        }
        else if(length == 2) {

            spawnProjectile(angle, x, y,  direction, 2, plusAngle,isCharged, bullets);
            spawnProjectile(angle, x, y, direction, -3, plusAngle,isCharged, bullets);
        }
        else {
            spawnProjectile(angle, x, y, direction,0, plusAngle,isCharged, bullets);
        }


        // Every bullet is linked to every other one, skipping itself. Three bullets make 3 × 2 = 6
        // addChildBullet calls. A failing link is printed and the rest still run.
        for (int j = 0; j < bullets.size(); j++) {
            for (int k = 0; k < bullets.size(); k++) {
                if (bullets.get(j).equals(bullets.get(k))) continue;
                try {
                    ((WideGunBullet) bullets.get(k)).addChildBullet((WideGunBullet) bullets.get(j));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // The owner decides between the alternate and the normal firing sound.
        if (owner.useAltFireSound()) {
            SoundManager.playEffect(2251, false);
        } else {
            SoundManager.playEffect(225, false);
        }
    }

    public final WideGunBullet spawnProjectile(float angle, float x, float y, float direction, float angleChange,float plusAngle, boolean isCharged, ObjectList bullets) {
        // Each bullet starts a random distance from 0 to 200 along the owner's aim rotation, with
        // the sine part negated for y.
        float bulletOffset = GameUtils.randomRange(0, 200);
        float bulletOffsetX = MathHelper.cosDegrees(owner.getAimRotation()) * bulletOffset;
        float bulletOffsetY = -1*bulletOffset * MathHelper.sinDegrees(owner.getAimRotation());
        // bulletData is overwritten on each call before spawn reads it. With angle 30 and
        // angleChange 10 the velocity is (cos 40, -sin 40), about (0.766, -0.643). Damage is
        // damage when charged, else baseDamage, times direction, and the draw order sits one above
        // the owner.
        bulletData.setTransform(x + bulletOffsetX, y + bulletOffsetY, MathHelper.cosDegrees(angle + angleChange), -MathHelper.sinDegrees(angle + angleChange), 1.0f, 1.0f, plusAngle + angleChange, (isCharged ? damage : baseDamage) * direction, isCharged, owner.drawOrder + 1.0f);

        WideGunBullet bullet = WideGunBullet.spawn(bulletData);
        // A null spawn is still returned but not listed, so linking in doFire covers only bullets
        // that exist.
        if (bullet != null) {
            bullets.add(bullet);
        }
        return bullet;
    }

    public SelectionList pattern;
}
