/*
 * Callback that BoosterManager.activate calls with the name of each booster newly activated.
 */
package com.taltavik.newgameproject.beatemup;

public interface BoosterActivationListener {
    public void onActivated(String boosterName);
}
