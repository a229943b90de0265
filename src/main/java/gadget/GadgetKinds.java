/*
 * Re-exports gadget info entries inherited from GameConfig.Gadgets as constants under other names,
 * each fixed once when the class initializes.
 */
package gadget;

import config.GameConfig;

/**
 * The gadget catalog (config.GameConfig.Gadgets) under the names CountedItem uses.
 */
public class GadgetKinds extends GameConfig.Gadgets {
    public static final GameConfig.GadgetInfo Adrenaline = AdrenalineInfo;
    public static final GameConfig.GadgetInfo Airstrike = AirstrikeInfo;
    public static final GameConfig.GadgetInfo HeavyDrone = HeavyDroneInfo;
    /**
     * Named Chaser, but holds ChaserDroneInfo.
     */
    public static final GameConfig.GadgetInfo Chaser = ChaserDroneInfo;
    public static final GameConfig.GadgetInfo MachineGunDrone = MachineGunDroneInfo;
}
