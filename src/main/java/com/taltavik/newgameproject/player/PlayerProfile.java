package com.taltavik.newgameproject.player;

import app.gameplay.GameProgress;
import util.Prefs;

/**
 * The older generation's name of the saved player progress (Game.initManagers calls
 * PlayerProfile.load/init where GameController.resetSystems calls GameProgress.loadProgress/
 * claimFirstRankRewards). Lives, sound, music, vibration and the selected character (the skin id
 * "P1".."P4") are GameProgress's; these are its members under the names the older screens call,
 * as their twins in the app generation call GameProgress at the same spots.
 */
public class PlayerProfile extends GameProgress {

    /** When set, leaving the splash screen keeps the music playing. */
    public static boolean isMusicPersistent;

    public static void load() {
        loadProgress();
    }

    public static void init() {
        claimFirstRankRewards();
    }

    /** The session's in-memory counts are dropped when the gameplay view is released. */
    public static void release() {
        resetRewardCount();
    }

    // The character in use: every reader of it in the app generation reads getCurrentSkin.
    public static String getSelectedCharacter() {
        return getCurrentSkin();
    }

    public static String getCurrentPlayerId() {
        return getCurrentSkin();
    }

    public static String getProfileId() {
        return getCurrentSkin();
    }

    public static String getSelectedPlayer() {
        return getCurrentSkin();
    }

    public static String getSelectedSkin() {
        return getCurrentSkin();
    }

    public static String getSelectedCharacterName() {
        return getCurrentSkin();
    }

    public static String getSelectedWeapon() {
        return getCurrentSkin();
    }

    /** The saved, checked character id (the twin shop screens' getValidSkin). */
    public static String getEquippedCharacter() {
        return getValidSkin();
    }

    public static String getLevel() {
        return getValidSkin();
    }

    public static void setSelectedCharacter(String id, boolean save) {
        setCurrentSkin(id, save);
    }

    public static void selectCharacter(String id, boolean save) {
        setCurrentSkin(id, save);
    }

    public static void setLevel(String id, boolean save) {
        setCurrentSkin(id, save);
    }

    /**
     * Makes the character the current one and saves it, as the twin store handler does with
     * setCurrentSkin(id, true); whether the character is owned is the caller's "_unlocked" record.
     */
    public static void unlockCharacter(String id, boolean save) {
        setCurrentSkin(id, save);
    }

    public static boolean isMusicOn() {
        return isMusicEnabled();
    }

    public static boolean isSoundEnabled() {
        return isSfxEnabled();
    }

    public static void setSoundEnabled(boolean b) {
        setSfxEnabled(b);
    }

    public static void refillLives() {
        resetLives();
    }

    public static void addRevives(int value) {
        addLives(value);
    }

    public static void setRetryCount(int value) {
        rewardCount = value;
    }

    public static void saveProfile() {
        resetProgress();
    }

    public static String readProperty(String key) {
        return Prefs.getString(key, "");
    }

    /** The reward of a rewarded ad, given under its reward name (one unit). */
    public static void applyReward(String reward) {
        giveReward(reward, "1");
    }
}
