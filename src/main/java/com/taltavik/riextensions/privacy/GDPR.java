package com.taltavik.riextensions.privacy;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Where the EU's data protection rules (GDPR, and the UK's and EEA's like them) apply.
 */
public class GDPR {
    // Region of the player as the server reports it; "" while unknown.
    public static String regionCode = "";

    public static final HashSet<String> regions = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH"));

    public static boolean isApplicable(String countryCode) {
        return countryCode != null && regions.contains(countryCode.trim().toUpperCase());
    }
}
