/*
 * Abstract Gun base with one shared static instance; clearConfigs disposes it before nulling it,
 * while resetStatics only nulls it.
 */
package weapon;

public abstract class ActiveGunBase extends Gun {

    public static Gun instance = null;

    public static void clearConfigs() { if (instance != null) instance.dispose(); instance = null; }
    public static void resetStatics() {
        ActiveGunBase.instance = null;
    }

}
