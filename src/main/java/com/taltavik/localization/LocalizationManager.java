package com.taltavik.localization;

/**
 * Texts shown to the player in the current language. The game's texts are written in English and
 * used as their own keys; English is the one language the game names, so a text is shown as it
 * is written.
 */
public class LocalizationManager {
    public enum locale {
        english
    }

    public static locale currentLocale = locale.english;

    public static void setLocale(locale newLocale) {
        currentLocale = newLocale;
    }

    public static String getText(String text) {
        return text;
    }

    public static String translate(String text) {
        return getText(text);
    }

    public static String getTranslation(String text) {
        return getText(text);
    }

    public static String getString(String text) {
        return getText(text);
    }
}
