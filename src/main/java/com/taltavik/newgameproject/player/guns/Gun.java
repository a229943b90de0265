package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;

import util.GameUtils;

/**
 * The older generation's gun base: the same gun as weapon.Gun (same constructor, config and
 * stats), under the names the guns in this package use, held by a newgameproject Player.
 */
public abstract class Gun extends weapon.Gun {
    /**
     * The gun types under the names these guns pass: the first of each pair is TYPE_NORMAL and
     * the second TYPE_CHARGED (the weapon twins pass TYPE_NORMAL where these pass PRIMARY,
     * TYPE_ENERGY or TYPE_A).
     */
    public static final int PRIMARY = 1, SECONDARY = 2;
    public static final int TYPE_ENERGY = 1, TYPE_AMMO = 2;
    public static final int TYPE_A = 1, TYPE_B = 2;

    /** The player holding this gun; the older generation's owner. */
    public Player player;
    /** Ammo one shot spends, set by the wide guns. */
    public int ammoPerShot = 1;

    public Gun() {
    }

    public Gun(int gunId, String gunName, int maxAmmo, String label, String description, int gunType) {
        super(gunId, gunName, maxAmmo, label, description, gunType);
        // weapon.Gun's bulletData (an EntityState, so a BulletData) also carries the names this
        // generation's bullets read, filled from the same GunConfig keys.
        bulletData.animID = GameUtils.resolveAnimation((String) configs.get(gunName + "BulletAnim"));
        bulletData.criticalAnimID = GameUtils.resolveAnimation((String) configs.get(gunName + "BulletCriticalAnim"));
        // The trail particles were preloaded by weapon.Gun under the same keys.
        bulletData.trailEffect = (String) configs.get(gunName + "Trail");
        bulletData.criticalTrailEffect = (String) configs.get(gunName + "CriticalTrail");
        bulletData.waterTrailEffect = (String) configs.get(gunName + "WaterTrail");
        bulletData.waterCriticalTrailEffect = (String) configs.get(gunName + "CriticalWaterTrail");
        bulletData.impactVFX = VFXData.parse((String) configs.get(gunName + "ImpactVFX"));
        bulletData.criticalImpactVFX = VFXData.parse((String) configs.get(gunName + "CriticalImpactVFX"));
        bulletData.impactVFXInWater = VFXData.parse((String) configs.get(gunName + "WaterImpactVFX"));
        bulletData.criticalImpactVFXInWater = VFXData.parse((String) configs.get(gunName + "WaterCriticalImpactVFX"));
    }

    /**
     * Loads the levelled stats under the given key (loadStats); set level first, as loadStats
     * reads it for the cooldown.
     */
    public void setGunKey(String key) {
        loadStats(key);
    }

    public void setGunName(String key) {
        loadStats(key);
    }

    public void setName(String key) {
        loadStats(key);
    }

    /** A shot is charged while the holding player is in critical mode. */
    @Override
    public boolean isCharged() {
        return player.isCritical();
    }

    public boolean isCritical() {
        return isCharged();
    }

    public abstract void fire(float angle, int direction, float x, float y, float scale);

    @Override
    public void doFire(float angle, int direction, float x, float y, float scale) {
        fire(angle, direction, x, y, scale);
    }

    public abstract void reload();

    @Override
    public void refillAmmo() {
        reload();
    }

    /** Hooks run when this gun is switched in (onAttach) or out (onDetach). */
    public void onAttach(Gun previousGun) {
    }

    public void onDetach(Gun nextGun) {
    }

    public void onEquip(Gun previousGun) {
        onAttach(previousGun);
    }

    public void onUnequip(Gun nextGun) {
        onDetach(nextGun);
    }

    /** A gun of the other generation reaches the hooks as null. */
    @Override
    public void onEquip(weapon.Gun previousGun) {
        onEquip(previousGun instanceof Gun ? (Gun) previousGun : null);
    }

    @Override
    public void onUnequip(weapon.Gun nextGun) {
        onUnequip(nextGun instanceof Gun ? (Gun) nextGun : null);
    }

    /** update removes the bullets this gun keeps (destroyBullets), as weapon.HammerGun's update. */
    @Override
    public void update() {
        destroyBullets();
    }

    public void destroyBullets() {
    }

    /**
     * dispose runs through deallocate, so the guns here that guard or extend deallocate are
     * reached from either name; fire() and releaseReferences are the other names of dispose.
     */
    @Override
    public void dispose() {
        deallocate();
    }

    public void deallocate() {
        super.dispose();
    }

    public void fire() {
        dispose();
    }

    public void releaseReferences() {
        dispose();
    }

    /** Plays the current fire sound (trailAnim), restarting it once the last play has ended. */
    public void playFireSound() {
        updateCharge();
    }

    public void playSound() {
        updateCharge();
    }

    /** Stops the current fire sound at once. */
    public void stopFireSound() {
        resetCharge();
    }

    /** Stops the current fire sound once its play has (nearly) ended, as checkChargeTimeout. */
    public void stopSound() {
        checkChargeTimeout();
    }

    public void stopLoopSound() {
        checkChargeTimeout();
    }
}
