package app.booster;

/**
 * One level of a power-up as PowerUpUpgrades reads it from powerUpUpgrades.json: the power-up's
 * name, its upgrade cost (value), the bullet spawner namespace it fires with and the number of
 * charges it grants (amount).
 */
public class PowerUpLevel {

    public String name;
    public int value;
    public String namespace;
    public int amount;

    public PowerUpLevel(String name, int value, String namespace, int amount) {
        this.name = name;
        this.value = value;
        this.namespace = namespace;
        this.amount = amount;
    }
}
