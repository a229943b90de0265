package com.taltavik.riextensions;

import java.util.Locale;

public class PriceFormatter {
    /**
     * The amount with two decimals, e.g. 4.5 gives "4.50".
     */
    public static String format(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
