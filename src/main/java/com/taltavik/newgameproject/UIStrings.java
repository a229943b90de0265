/*
 * Holds UI label strings as static fields. Localized values are looked up once when the class
 * loads, and two of them get a trailing space so a number can follow.
 */
package com.taltavik.newgameproject;

import com.taltavik.localization.LocalizationManager;

public class UIStrings {
    public static String victoryText = LocalizationManager.getText("VICTORY");
    public static String coinsCollectedText = LocalizationManager.getText("Coins Collected") + " ";
    public static String defeatedText = LocalizationManager.getText("DEFEATED");
    public static String purchasedText = "Purchased";
    public static String equippedText = "Equipped";
    public static String emptyText = "";
    public static String enemiesKilledText =  LocalizationManager.getText("Enemies Killed") + " ";
    
}
