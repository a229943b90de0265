package com.taltavik.riextensions.admanager.promoanims;

import org.json.JSONObject;

/**
 * Stand-in for the ad manager's promo animations, cross-promotions that a server sends through
 * push messages. No promo server is reached in this build, so no promo animation is ever shown.
 */
public class PromoAnimationManager {

    public static boolean isNewNotification = true;

    public static void startPromoAnimation(JSONObject action) {
    }

    public static void onServerDataProcessed() {
    }

    public static void onFocusChanged() {
    }
}
