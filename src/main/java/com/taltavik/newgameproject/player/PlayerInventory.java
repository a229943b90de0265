package com.taltavik.newgameproject.player;

import app.gameplay.ChildEntity;
import app.gameplay.GadgetManager;

/**
 * The older generation's name of the players' slot and gadget inventory (Game.initManagers calls
 * PlayerInventory.init where GameController.resetSystems calls GadgetManager.reset). Each player
 * gets its own GadgetState, registered under its entity id where GadgetManager.getState looks.
 */
public class PlayerInventory extends GadgetManager {

    public final ChildEntity owner;

    public PlayerInventory(ChildEntity owner) {
        this.owner = owner;
    }

    /** Builds the shared state on first use, then refills the counts from Prefs. */
    public static void init() {
        if (defaultState == null) {
            GadgetManager.init();
        }
        reset();
    }

    /** Releases the cached bitmaps and keys and forgets every player's state. */
    public static void deallocate() {
        unload();
        if (statesById != null) {
            statesById.clear();
        }
    }

    /** The owner's inventory, its state registered on first use. */
    public static PlayerInventory getInstance(ChildEntity owner) {
        if (defaultState == null) {
            GadgetManager.init();
        }
        if (owner != null && statesById.get(owner.entityId) == null) {
            statesById.put(owner.entityId, new GadgetState());
        }
        return new PlayerInventory(owner);
    }

    /** Gives the player its saved gadget counts again (a level restart). */
    public static void applyToPlayer(ChildEntity player) {
        getInstance(player);
        loadSavedGadgets(player);
    }

    /** Sets up the player's inventory when a level loads and hands it its active slot. */
    public static void equip(ChildEntity player) {
        applyToPlayer(player);
        GadgetState state = getState(player);
        if (state.activeSlot != null) {
            player.setActiveGadget(state.activeSlot);
        }
    }

    /** Completes a slot switch in progress: the pending slot is refilled and made active. */
    public void refresh() {
        if (getState(owner).pendingSlot != null) {
            refreshActiveSlot(owner);
        }
    }
}
