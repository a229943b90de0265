package com.taltavik.newgameproject.beatemup;

/**
 * One level of a power-up as read from powerUpUpgrades.json: its id, upgrade cost, the bullet
 * spawner namespace it fires with and the number of uses it grants.
 */
public class PowerUpInfo {

    public String id;
    public int cost;
    public String bulletSpawnerNameSpace;
    public int maxCount;

    public PowerUpInfo(String id, int cost, String bulletSpawnerNameSpace, int maxCount) {
        this.id = id;
        this.cost = cost;
        this.bulletSpawnerNameSpace = bulletSpawnerNameSpace;
        this.maxCount = maxCount;
    }
}
