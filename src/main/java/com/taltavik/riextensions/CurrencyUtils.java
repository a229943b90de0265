package com.taltavik.riextensions;

import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {
    /**
     * The symbol of an ISO 4217 currency code, e.g. "USD" gives "$"; null for an unknown code.
     */
    public static String getCurrencySymbol(String currencyCode) {
        if (currencyCode == null) return null;
        try {
            return Currency.getInstance(currencyCode.trim().toUpperCase(Locale.US)).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
