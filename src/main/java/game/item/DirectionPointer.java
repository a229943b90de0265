package game.item;

import config.GameConfig;

/**
 * The pause menu's quick buys under the names screens.PauseScreen uses: the gadget catalog
 * (config.GameConfig.Gadgets), placement A its primaryGadget and B its secondaryGadget.
 */
public class DirectionPointer {

    public static class Placements extends GameConfig.Gadgets {
        public static final String placementA = primaryGadget;
        public static final String placementB = secondaryGadget;
    }
}
