package com.taltavik.riextensions;

public class PriceUtils {
    public static String formatPrice(double amount) {
        return PriceFormatter.format(amount);
    }

    /**
     * A price given as text is formatted when it reads as a number, else kept as it is.
     */
    public static String formatPrice(String price) {
        if (price == null) return null;
        try {
            return PriceFormatter.format(Double.parseDouble(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * The scale that shrinks a text to the room of maxChars characters, e.g. 10 characters in the
     * room of 8 give 0.8; 1 when it fits.
     */
    public static float getScaleToFit(Object font, String text, int maxChars) {
        if (text == null || text.length() <= maxChars) return 1f;
        return maxChars / (float) text.length();
    }
}
