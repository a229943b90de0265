/*
 * Gun that works in two phases over a persistent bullet group. A fire call with ammo and an empty
 * group spawns a ring of bullets at the owner's position. Later fire calls, and any fire call with
 * no ammo, tell the existing bullets to acquireTarget instead of spawning more. update, refillAmmo
 * and disposal empty the group, so the next shot spawns a fresh ring, while onUnequip only marks
 * bullets for removal.
 */
package weapon;

import util.EntryIterator;
import app.collections.ObjectList;

import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.EffectLayerUtil;
import com.taltavik.newgameproject.SoundManager;
import bullets.HammerBullet;
import app.gameplay.ChildEntity;
import app.trail.EntityState;

public class HammerGun extends Gun {

    /** Bullets spawned by this gun. */
    public ObjectList bulletGroup;

    /**
     * Re-entry guard for dispose, set only while it runs.
     */
    public boolean hammerGunDisposing = false;

    public HammerGun(int id, String key, int ammo, String shortDesc, String fullDesc) {
        super(id, key, ammo, shortDesc, fullDesc, TYPE_NORMAL);
        // Level has to be set before loadStats, which reads it for the cooldown: level 3 gives
        // 0.2.
        level = 3;
        bulletGroup = new ObjectList();
        loadStats("hammerGun");
        //Register and load gun Sounds
        SoundManager.registerEffect(221, "audio/player/guns/alienGuns/hammerGun.ogg");
        SoundManager.registerEffect(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        SoundManager.registerEffect(2211, "audio/player/guns/alienGuns/hammerGun_CR.ogg");
        SoundManager.registerEffect(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");
        //colors
        this.color = new Color2(255, 0, 0, 255);
        this.glowColor = new Color2(255, 155, 0, 255);
    }

    /**
     * Returns the effect layer's entry 4 for the owner rather than constructing a gun.
     */
    public static Gun create(ChildEntity p) { return EffectLayerUtil.getEntry(p, 4); }
    public static void clearConfigs() {}
    public static void resetStatics() {}

    @Override
    public void dispose() {
        // Nested calls return at once; afterwards bulletGroup is null, which update and
        // removeBullets tolerate and which onEquip or fireSpread rebuild.
        if (hammerGunDisposing) return;
        hammerGunDisposing = true;
        super.dispose();
        bulletGroup = null;
        hammerGunDisposing = false;
    }

    @Override
    public void update() {
        // Retires the whole group: each non-null bullet is flagged for removal and deactivated,
        // then the list is cleared. The size is read once before the loop.
        if (bulletGroup == null) return;
        int count = bulletGroup.size();
        for (int i = 0; i < count; i++) {
            if (bulletGroup.size() > 0 && bulletGroup.get(i) != null) {
                ((HammerBullet) bulletGroup.get(i)).setRemove(true);
                ((HammerBullet) bulletGroup.get(i)).setActive(false);
            }
        }
        bulletGroup.clear();
    }

    @Override
    public void onEquip(Gun g) { if (bulletGroup == null) bulletGroup = new ObjectList(); }
    @Override
    public void onUnequip(Gun g) { removeBullets(); }

    @Override
    public void refillAmmo() {
        ammo = maxAmmo;
        // Flags and clears the group, so the next shot spawns a new ring rather than retargeting
        // old bullets.
        if (bulletGroup != null) { removeBullets(); bulletGroup.clear(); }
    }

    @Override
    public void doFire(float angle, int trailOffset, float originX, float originY, float bulletSpeed) {
        float originDx = GeometryUtils.cosDegrees(angle); // x component of normalized direction
        float originDy = -GeometryUtils.sinDegrees(angle); // y component
        // With ammo, fireSpread decides whether to spawn or retarget; with none, existing bullets
        // are still told to acquire a target and sound 204 plays.
        if (ammo > 0) {
            // 6.0 is the ring size; fireSpread also forces 6 when the shot is charged.
            fireSpread(originX, originY, bulletSpeed, originDx, originDy, 6.0f);
        } else if (ammo <= 0) {
            if (bulletGroup != null) { EntryIterator it = bulletGroup.iterator(); while (it.hasMore()) { ((HammerBullet) it.current()).acquireTarget(); it.advance(); } }
            SoundManager.playEffect(204, false);
        }
    }

    // Spawns bullets at evenly spaced angles from the owner's position.
    public final void spawnBullets(float bulletCount) {

        // The integer math i * 360 / 6 gives start delays 0, 60, 120, 180, 240 and 300 for six
        // bullets. The shared bulletData template is changed on each round and then passed to
        // spawn, with its position replaced by the owner's current position.
        for (int i = 0; i < bulletCount; i++) {
            EntityState data = this.bulletData;
            data.active = true;
            data.startDelay = i * 360 / 6;
            data.position = new Vector22(owner.position.getX(), owner.position.getY());
            HammerBullet b = HammerBullet.spawn(this.bulletData);
            // A null from spawn is skipped, so the group may hold fewer than bulletCount bullets.
            if (b != null) bulletGroup.add(b);
        }
        // One sound plays per ring, chosen by the owner's critical state.
        if (owner.isCritical()) SoundManager.playEffect(2211, false);
        else SoundManager.playEffect(221, false);
    }

    public final void fireSpread(float originX, float originY, float bulletSpeed,
                           float originDirationX, float originDirationY, float bulletCount) {
        boolean charged = isCharged();
        if (charged) bulletCount = 6.0f;
        // Rotation is 0 and the draw order is one above the owner; damage is the charged or base
        // value multiplied by bulletSpeed.
        this.bulletData.setTransform(originX, originY, originDirationX, originDirationY,
                1.0f, 1.0f, 0.0f,
                (charged ? this.damage : this.baseDamage) * bulletSpeed,
                charged, this.owner.drawOrder + 1);
        // Spawn bullets when none exist, otherwise signal the existing ones.
        if (bulletGroup == null) {
            // A group dropped by dispose is rebuilt before spawning.
            bulletGroup = new ObjectList();
            spawnBullets(bulletCount);
        } else if (bulletGroup.size() == 0) {
            spawnBullets(bulletCount);
        } else {
            EntryIterator it = bulletGroup.iterator();
            while (it.hasMore()) { ((HammerBullet) it.current()).acquireTarget(); it.advance(); }
            // Retargeting plays sound 2021 when the owner is critical, otherwise 202.
            if (owner.isCritical()) SoundManager.playEffect(2021, false);
            else SoundManager.playEffect(202, false);
        }
    }

    /**
     * Marks every bullet in the group for removal.
     */
    public final void removeBullets() {
        // Null-safe; the list itself is left intact.
        if (bulletGroup == null) return;
        for (int i = 0; i < bulletGroup.size(); i++) {
            if (bulletGroup.size() > 0 && bulletGroup.get(i) != null) {
                ((HammerBullet) bulletGroup.get(i)).setRemove(true);
                ((HammerBullet) bulletGroup.get(i)).setActive(false);
            }
        }
    }
}
