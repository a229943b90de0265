/*
 * Keeps per-owner counts of consumable gadgets, spends them when their effect can take place, and
 * persists each count through Prefs. Every GadgetState is found by getState: a null owner maps to
 * the shared defaultState, and any other owner maps to the entry in statesById under its entityId,
 * so init must run before any count is read or written. Counts are keyed by an int id, and every
 * change goes through saveCount, which writes a stage-suffixed key while a regular mission is
 * running. GadgetState also tracks gun slots and cycles between them through switchTo.
 */
package app.gameplay;

import util.EntryIterator;
import util.GameUtils;
import app.collections.ObjectList;
import util.OrderedPropertyMap;
import util.Prefs;
import util.PropertyMap;

import app.core.StageConfig;
import app.credits.GameplayView;
import app.drones.ChaserDrone;
import app.drones.HeavyDrone;
import app.drones.MachineGunDrone;
import config.GameConfig;
import weapon.Gun;

import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class GadgetManager {

    /**
     * Holds the counts used whenever the owner is null, as reset and loadSavedGadgets(null) do.
     */
    public static GadgetState defaultState;
    /**
     * Maps an owner's entityId to its GadgetState; getState casts whatever it finds here.
     */
    public static PropertyMap statesById;
    /**
     * Shared do-nothing slot handed out by getActiveSlot for every owner.
     */
    public static NoOpSlot nullSlot;

    /**
     * Integer-keyed cache that unload empties entry by entry and then clears.
     */
    public static PropertyMap keyCache = new PropertyMap();
    /**
     * Each value is a Bitmap that unload disposes before removing its entry.
     */
    public static PropertyMap bitmapCache = new PropertyMap();
    /**
     * Disposed and set to null by unload.
     */
    public static Bitmap sharedBitmap;

    public GadgetManager() {
    }

    /**
     * Creates the state map, the default state and the null slot; calling it again discards every
     * stored GadgetState.
     */
    public static void init() {
        statesById = new PropertyMap();
        defaultState = new GadgetState();
        nullSlot = new NoOpSlot();
    }

    /**
     * Spends one gadget of the given id for the owner only if its effect actually happens, then
     * stores and persists the resulting count; nothing is done when the owner holds none.
     */
    public static void consumeGadget(int id, ChildEntity owner) {
        int count = getState(owner).counts.containsKey(id) ? (int) getState(owner).counts.get(id) : 0;
        if (count > 0) {
            // The purchase counter rises and is saved on every call with a positive count, before
            // and regardless of whether the effect below fires.
            GameProgress.totalGadgetsPurchased++;
            Prefs.setValue("total_gadgets_purchased", "" + GameProgress.totalGadgetsPurchased);
            // Adrenaline heals the current player to maxHP and is spent only when energy is not
            // already full.
            if (id == GameConfig.Gadgets.AdrenalineInfo.id) {
                ChildEntity player = GameplayView.levelWorld.getCurrentPlayer();
                if (!player.isEnergyFull()) {
                    player.heal(player.maxHP);
                    count--;
                }
            } else if (id == GameConfig.Gadgets.AirstrikeInfo.id) {
                // Taken before either branch so the same timestamp both gates the strike and is
                // stored as the last use.
                long now = GameUtils.currentTimeMillis();
                // An airstrike may only be called again after a short cooldown
                if (GameManager.currentCanvas.priority == 500 && now - getState(owner).timeLastUsed > 1300) {
                    AirStrikePlane airStrike = new AirStrikePlane(GameplayView.levelWorld.getCurrentPlayer());
                    EntityCreatorAlphaGuns2.addElementEntityList(GameScene.getInstance(), airStrike, null);
                    count--;
                } else if (getState(owner).timeLastUsed == 0) {
                    AirStrikePlane airStrike = new AirStrikePlane(GameplayView.levelWorld.getCurrentPlayer());
                    EntityCreatorAlphaGuns2.addElementEntityList(GameScene.getInstance(), airStrike, null);
                    count--;
                }
                // Stored on every airstrike attempt, fired or not; e.g. last use at 10000 ms, then
                // taps at 11000 and 12000 each see a 1000 ms gap, fail the 1300 ms test and push
                // the mark forward, so neither fires.
                getState(owner).timeLastUsed = now;
            } else if (id == GameConfig.Gadgets.ChaserDroneInfo.id) {
                // Each drone is spent only when its spawn reports success: true here and for
                // HeavyDrone, a non-null drone for MachineGunDrone.
                if (ChaserDrone.spawn(GameplayView.levelWorld.getCurrentPlayer())) {
                    count--;
                }
            } else if (id == GameConfig.Gadgets.MachineGunDroneInfo.id) {
                if (MachineGunDrone.spawn(GameplayView.levelWorld.getCurrentPlayer()) != null) {
                    count--;
                }
            } else if (id == GameConfig.Gadgets.HeavyDroneInfo.id) {
                if (HeavyDrone.spawn(GameplayView.levelWorld.getCurrentPlayer())) {
                    count--;
                }
            }

            // Written back and persisted even when no effect fired and the count is unchanged.
            getState(owner).counts.put(id, count);
            saveCount(id, count);
        }
    }

    public static void addAdrenaline(int count, boolean trackUsage, ChildEntity owner) {
        addGadgetCountByName("adrenaline", count, trackUsage, owner);
    }

    public static void addAirstrike(int count, boolean trackUsage, ChildEntity owner) {
        addGadgetCountByName("airstrike", count, trackUsage, owner);
    }

    public static void addChaserDrones(int count, boolean trackUsage, ChildEntity owner) {
        addGadgetCountByName("chaserDrones", count, trackUsage, owner);
    }

    /** GameProgress's reward names of addAirstrike / addChaserDrones. */
    public static void addAirStrike(int count, boolean trackUsage, ChildEntity owner) {
        addAirstrike(count, trackUsage, owner);
    }

    public static void addChaserDrone(int count, boolean trackUsage, ChildEntity owner) {
        addChaserDrones(count, trackUsage, owner);
    }

    public static void addHeavyDrone(int count, boolean trackUsage, ChildEntity owner) {
        addGadgetCountByName("heavyDrone", count, trackUsage, owner);
    }

    public static void addMachineGunDrone(int count, boolean trackUsage, ChildEntity owner) {
        addGadgetCountByName("machineGunDrone", count, trackUsage, owner);
    }

    /**
     * Adds amount to the owner's current count (0 if the id is absent) with no clamp, then
     * persists the sum; e.g. 2 held plus 3 gives 5.
     */
    public static void addGadgetCount(int id, int amount, boolean trackUsage, ChildEntity owner) {
        GadgetState state = getState(owner);
        int current = state.counts.containsKey(id) ? (int) state.counts.get(id) : 0;
        int newAmount = current + amount;
        state.counts.put(id, newAmount);
        saveCount(id, newAmount);
    }

    /**
     * Converts the name with GameUtils.stringToId before adding, so counts added by name and read
     * by getCountByName share one key.
     */
    public static void addGadgetCountByName(String key, int amount, boolean trackUsage, ChildEntity owner) {
        int id = GameUtils.stringToId(key);
        addGadgetCount(id, amount, trackUsage, owner);
    }

    public static void onStart(ChildEntity owner) {
    }

    public static void updateCurrent(ChildEntity owner) {
        getState(owner).selectActiveSlot(owner);
    }

    /**
     * Releases cached resources; null caches are skipped, and the shared bitmap is always left
     * null afterwards.
     */
    public static void unload() {

        if (keyCache != null) {
            EntryIterator iterator1 = keyCache.iterator();
            while (iterator1.moveNext()) {
                keyCache.size();
                iterator1.remove();
            }
            keyCache.clear();
        }
        if (bitmapCache != null) {
            EntryIterator iterator2 = bitmapCache.iterator();
            while (iterator2.moveNext()) {
                // Each bitmap is looked up by the iterator's current Integer key and disposed
                // before that entry is removed.
                Bitmap bitmap = (Bitmap) bitmapCache.get((Integer) iterator2.currentKey());
                bitmap.dispose();
                iterator2.remove();
            }
            bitmapCache.clear();
        }
        if (sharedBitmap != null)
            sharedBitmap.dispose();
        sharedBitmap = null;

    }

    /**
     * Returns 0 for an id the owner has never held.
     */
    public static int getCount(int id, ChildEntity entity) {
        GadgetState state = getState(entity);
        return state.counts.containsKey(id) ? (int) state.counts.get(id) : 0;
    }

    public static int getCountByName(String key, ChildEntity owner) {
        int id = GameUtils.stringToId(key);
        return getCount(id, owner);
    }

    /**
     * Returns the shared NoOpSlot whatever the owner, so callers get a gun whose fire, refill and
     * equip calls do nothing.
     */
    public static Gun getActiveSlot(ChildEntity owner) {
        return nullSlot;
    }

    public static String getLabel(ChildEntity owner) {
        return getState(owner).label;
    }

    /**
     * A null entity resolves to defaultState; any other is looked up in statesById by its
     * entityId.
     */
    public static GadgetState getState(ChildEntity entity) {

        if (entity == null)
            return defaultState;
        return (GadgetState) statesById.get(entity.entityId);
    }

    /**
     * Rebuilds the owner's counts from Prefs: existing counts are cleared, then each of the five
     * gadgets is added from its unsuffixed key, defaulting to 1 when the key is absent. Each add
     * goes back through saveCount, so during a regular mission the loaded values are also written
     * under the stage-suffixed keys.
     */
    public static void loadSavedGadgets(ChildEntity owner) {
        clearCounts(owner);
        // Integer.parseInt throws NumberFormatException if a stored value is not a decimal
        // integer.
        addAdrenaline(Integer.parseInt(Prefs.getValue("current_adrenaline", "1")), true, owner);
        addChaserDrones(Integer.parseInt(Prefs.getValue("current_ChaserDrone", "1")), true, owner);
        addHeavyDrone(Integer.parseInt(Prefs.getValue("current_HeavyDrone", "1")), false, owner);
        addMachineGunDrone(Integer.parseInt(Prefs.getValue("current_MachineGunDrone", "1")), true, owner);
        addAirstrike(Integer.parseInt(Prefs.getValue("current_airstrike", "1")), true, owner);
    }

    /**
     * Replaces the default state's maps and reloads the saved counts into it.
     */
    public static void reset() {
        defaultState.reset();
        loadSavedGadgets(null);
    }

    public static void onPause(ChildEntity owner) {
    }

    /**
     * Updates the current slot if there is one, refills the pending slot and switches to it;
     * pendingSlot must be set, and switchTo needs a non-null activeSlot.
     */
    public static void refreshActiveSlot(ChildEntity owner) {
        if (getState(owner).activeSlot != null)
            getState(owner).activeSlot.update();
        Gun slot = getState(owner).pendingSlot;
        slot.refillAmmo();
        setActiveSlot(slot,owner);
    }

    public static void clearCounts(ChildEntity owner) {
        getState(owner).counts.clear();
    }

    /**
     * Persists one gadget count as a string under that gadget's key.
     */
    public static void saveCount(int id, int count) {
        String countStr = "" + count;
        String key = null;
        if (id == GameConfig.Gadgets.AdrenalineInfo.id)
            key = "current_adrenaline";
        else if (id == GameConfig.Gadgets.AirstrikeInfo.id)
            key = "current_airstrike";
        else if (id == GameConfig.Gadgets.MachineGunDroneInfo.id)
            key = "current_MachineGunDrone";
        else if (id == GameConfig.Gadgets.ChaserDroneInfo.id)
            key = "current_ChaserDrone";
        else if (id == GameConfig.Gadgets.HeavyDroneInfo.id)
            key = "current_HeavyDrone";

        // Counts are stored per stage, except for stage 1001 and boss fights
        StageConfig currentMission = LevelManager.currentMission;
        if (currentMission != null) {
            int stageId = LevelManager.currentMission.stageId;
            // Example: stageId 7 in a non-boss mission stores the airstrike count under
            // current_airstrike_7; stage 1001, a boss fight or no current mission keeps the plain
            // key.
            if (1001 != stageId && !LevelManager.currentMission.bossFight)
                key = key + "_" + stageId;
        }
        Prefs.setValue(key, countStr);
    }

    public static void setActiveSlot(Gun newSlot, ChildEntity owner) {
        getState(owner).switchTo(newSlot, owner);
    }

    /**
     * Per-owner gadget and slot state: counts per gadget id, the active and pending guns, and the
     * ordered slot maps that selectActiveSlot cycles through.
     */
    public static class GadgetState {
        public Gun activeSlot = null;
        public Gun pendingSlot = null;
        public OrderedPropertyMap slotStack = new OrderedPropertyMap();
        public OrderedPropertyMap primarySlots = new OrderedPropertyMap();
        public OrderedPropertyMap secondarySlots = new OrderedPropertyMap();
        public ObjectList historyA = new ObjectList();
        public ObjectList historyB = new ObjectList();
        public OrderedPropertyMap counts = new OrderedPropertyMap();
        public long timeLastUsed;
        public String label;

        /**
         * Swaps in fresh slot and count maps; activeSlot, pendingSlot, the two history lists,
         * timeLastUsed and label keep their values.
         */
        public void reset() {
            slotStack = new OrderedPropertyMap();
            primarySlots = new OrderedPropertyMap();
            secondarySlots = new OrderedPropertyMap();
            counts = new OrderedPropertyMap();
        }

        /**
         * Hands over from the current slot to the given one: the old slot loses its charge and
         * active flag and sees onUnequip with the new slot, the new slot sees onEquip with the old
         * one, and only then becomes active. activeSlot must already be non-null, and the owner is
         * told of the new gadget last.
         */
        public void switchTo(Gun slot, ChildEntity owner) {
            activeSlot.resetCharge();
            activeSlot.active = false;
            activeSlot.onUnequip(slot);
            slot.onEquip(activeSlot);
            activeSlot = slot;
            activeSlot.active = true;
            // The switch sound plays only for owners that are not GUI entities.
            if (!owner.isGUIEntity)
                SoundManager.playEffect(155, false);
            owner.setActiveGadget(activeSlot);

        }

        /**
         * Picks the next slot and switches to it. Example with stack A then B, primary P and
         * secondary S: weapons is [B, A]; active B gives A, active A (second of exactly two) gives
         * P, active P gives S, and active S gives B, the newest stack entry.
         */
        public void selectActiveSlot(ChildEntity owner) {
            Object[] values = slotStack.values();
            int size = values.length;
            Gun firstSlot = null;
            Gun[] weapons = new Gun[size];
            // Reverse the stack so that the most recent slot comes first
            for (int i = size - 1; i >= 0; i--) {
                // With size 3, values[2] lands at index 0 and values[0] at index 2.
                weapons[values.length - i - 1] = (Gun) values[i];
            }
            if (size > 0 && weapons[0] != null) {
                if (weapons[0].equals(activeSlot)) {
                    // Only a stack of exactly two offers its other entry; otherwise the first
                    // primary, then the first secondary slot is tried.
                    if (size == 2 && weapons[1] != null)
                        firstSlot = weapons[1];
                    if (firstSlot == null)
                        firstSlot = peekFirst(primarySlots);
                    if (firstSlot == null)
                        firstSlot = peekFirst(secondarySlots);

                }
            } else if (size > 0 && weapons[0] == null) {
                // A null newest entry falls back to the first primary, then the first secondary
                // slot.
                if (peekFirst(primarySlots) != null)
                    firstSlot = peekFirst(primarySlots);
                if (firstSlot == null)
                    firstSlot = peekFirst(secondarySlots);
            }
            // These tests override the choice made above when the active slot is the second of two
            // stack entries or the first primary slot.
            if (size == 2 && weapons[1] != null && weapons[1].equals(activeSlot)) {
                firstSlot = peekFirst(primarySlots);
                if (firstSlot == null)
                    firstSlot = peekFirst(secondarySlots);
            } else if (peekFirst(primarySlots) != null && peekFirst(primarySlots).equals(activeSlot)) {
                firstSlot = peekFirst(secondarySlots);

            }
            // Leaving the first secondary slot wraps back to the newest stack entry, or to the
            // first primary slot when the stack is empty.
            if (peekFirst(secondarySlots) != null && peekFirst(secondarySlots).equals(activeSlot)) {
                if (size > 0)
                    firstSlot = weapons[0];
                else
                    firstSlot = peekFirst(primarySlots);
            }
            // If no rule matched, the first stack entry in iteration order is used.
            if (firstSlot == null)
                firstSlot = peekFirst(slotStack);
            switchTo(firstSlot, owner);

        }

        /**
         * Returns the value of the first entry in the map's iteration order.
         */
        public Gun peekFirst(PropertyMap map) {
            EntryIterator iterator = map.iterator();
            iterator.moveNext();
            return (Gun) map.get((Integer) iterator.currentKey());
        }
    }

    /**
     * Gun whose fire, refill, equip and unequip hooks do nothing, used as the placeholder slot.
     */
    public static class NoOpSlot extends Gun {
        @Override
        public void doFire(float heightOffset, int mode, float offsetX, float offsetY, float angle) {
        }

        @Override
        public void refillAmmo() {
        }

        @Override
        public void onEquip(Gun from) {
        }

        @Override
        public void onUnequip(Gun to) {
        }
    }
}
