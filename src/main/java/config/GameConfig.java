package config;

import item.ItemCatalog;
import util.GameUtils;

/**
 * The gadgets under GadgetManager's names: each XInfo is the shop's gadget record
 * (item.ItemCatalog.Gadgets) with the id its counts are kept under, the id of its item name
 * (GadgetManager.addGadgetCountByName makes the same id from the same name).
 */
public class GameConfig {

    public static class GadgetInfo {
        public final int id;

        public GadgetInfo(ItemCatalog.Gadget gadget) {
            this.id = GameUtils.stringToId(gadget.name);
        }
    }

    public static class Gadgets {
        public static final GadgetInfo AdrenalineInfo = new GadgetInfo(ItemCatalog.Gadgets.Adrenaline);
        public static final GadgetInfo AirstrikeInfo = new GadgetInfo(ItemCatalog.Gadgets.Airstrike);
        public static final GadgetInfo MachineGunDroneInfo = new GadgetInfo(ItemCatalog.Gadgets.MachineGunDrone);
        public static final GadgetInfo ChaserDroneInfo = new GadgetInfo(ItemCatalog.Gadgets.ChaserDrone);
        public static final GadgetInfo HeavyDroneInfo = new GadgetInfo(ItemCatalog.Gadgets.HeavyDrone);

        // Item names (gadget.GadgetKinds, shop.StoreConstants.Gadgets and
        // game.item.DirectionPointer.Placements are this class under their callers' names).
        /** Lives are bought and counted under "life". */
        public static final String LIFE = ItemCatalog.Gadgets.lifeId;
        /** The ammo item: its name is nowhere in the tree, so it stays unset (null). */
        public static final String AMMO = ItemCatalog.Gadgets.bulletsId;
        /** The energy-drink item: its name is nowhere in the tree, so it stays unset (null). */
        public static final String ENERGY = null;
        /**
         * The pause menu's two quick buys (the first bought in its "InGame" variant with coins up
         * to its per-level cap, the second with currency 1). They are the two items whose use counts
         * LevelManager clears beside adrenaline and airstrike on a restart (item.ItemIds.bonusIds) and
         * that ArmoryLoadout prices beside the five named gadgets (item.StoreItems.Keys): the ammo
         * and the life items of the shop, but the tree does not show which is which, so both stay
         * unset (null).
         */
        public static final String primaryGadget = null;
        public static final String secondaryGadget = null;
    }
}
