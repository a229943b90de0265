package item;

import game.item.LevelFormulas;

/**
 * The gadgets the in-game shop sells, with their prices taken from the shop item registry
 * (game.item.LevelFormulas, the build cost in coins scaled by the item's price multiplier) each
 * time the registry is loaded (GameController.resetSystems runs reset after LevelFormulas.init).
 */
public class ItemCatalog {

    public static class Gadget {
        /** The item name in the shop data. */
        public final String name;
        public int price;

        public Gadget(String name) {
            this.name = name;
        }

        void loadPrice() {
            price = (int) LevelFormulas.computeValue(name, 100, 1);
        }
    }

    public static class Gadgets {
        public static final Gadget Adrenaline = new Gadget("adrenaline");
        public static final Gadget Airstrike = new Gadget("airstrike");
        public static final Gadget MachineGunDrone = new Gadget("machineGunDrone");
        public static final Gadget ChaserDrone = new Gadget("chaserDrones");
        public static final Gadget HeavyDrone = new Gadget("heavyDrone");
        /** Lives are counted under "life" (CountedItem.getRequiredAmount). */
        public static final String lifeId = "life";
        /** The ammo item's name: no item name of it is in the tree, so it stays unset. */
        public static String bulletsId;

        static final Gadget[] all = {Adrenaline, Airstrike, MachineGunDrone, ChaserDrone, HeavyDrone};
    }

    public static void reset() {
        for (int i = 0; i < Gadgets.all.length; i++) {
            Gadgets.all[i].loadPrice();
        }
    }

    public static void clear() {
        for (int i = 0; i < Gadgets.all.length; i++) {
            Gadgets.all[i].price = 0;
        }
    }
}
