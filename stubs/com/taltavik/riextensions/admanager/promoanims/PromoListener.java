package com.taltavik.riextensions.admanager.promoanims;

/**
 * Stand-in for the listener of the ad manager's promo animations (cross-promotions a server
 * sends through push messages). No promo animation is ever shown in this build, so it is told
 * nothing; only the type is named (PushNotificationManager.clearPromoListener).
 */
public interface PromoListener {
}
