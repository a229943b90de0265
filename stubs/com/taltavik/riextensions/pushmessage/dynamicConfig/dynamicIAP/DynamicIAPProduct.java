package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

/**
 * Stand-in for a store offer pushed by the maker's dynamic config server (see
 * DynamicConfigManager; none arrive in this build): what it sells, how it is shown, and its state.
 * Its events go to analytics, which this build drops.
 */
public class DynamicIAPProduct {

    public enum Type {
        IAP,
        REWARD
    }

    public enum State {
        SHOWING,
        MINIMIZED,
        PURCHASED
    }

    public enum DisplayType {
        POPUP,
        SCROLLING,
        SUBSCRIPTION,
        COMBO
    }

    public enum EVENTS {
        IMPRESSION,
        STICKER_IMPRESSION,
        DISMISS
    }

    public String productId;
    public String productID;
    public Type type = Type.IAP;
    public State state = State.SHOWING;
    public DisplayType displayType = DisplayType.POPUP;
    public boolean consumable;
}
