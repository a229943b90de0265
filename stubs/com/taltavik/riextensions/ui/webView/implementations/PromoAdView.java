package com.taltavik.riextensions.ui.webView.implementations;

/**
 * Stand-in for the extensions' promo ad view (a web view showing the maker's ads). No ad is ever
 * shown here, so there is no instance; dismiss has nothing on screen to close.
 */
public class PromoAdView {
    // The promo ad on screen, null while none is shown (always, here).
    public static PromoAdView instance;

    public void dismiss() {
        if (instance == this) instance = null;
    }
}
