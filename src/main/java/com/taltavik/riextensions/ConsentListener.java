package com.taltavik.riextensions;

/**
 * Told once the player has given consent to data collection.
 */
public interface ConsentListener {
    void onConsentGiven();
}
