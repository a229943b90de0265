/*
 * Decides whether a panel's condition string holds. check splits the string on "&" and fails on
 * the first test that fails. test finds the first operator from OPERATORS in a test and reads the
 * named variable, or the current spot's name. compare and sameValue then decide the result.
 */
package com.taltavik.DynamicPanels;

import java.util.List;

/**
 * The conditions of an Action row: "" (always), or tests joined by "&" such as "spot=menu|shop",
 * "coins>=100", "str_tutorialDone!=true". A variable is read through Panel.getVariable; values
 * that are both numbers compare as numbers, others as text; "=" accepts "|" alternatives.
 */
public class Conditions {
    /**
     * The order matters: "!=" and ">=" come before "=" and ">", so "a!=b" is split at "!=" and not
     * at "=" with the name "a!".
     */
    public static final String[] OPERATORS = {"!=", ">=", "<=", "=", ">", "<"};

    /** The name of a view's spot: the first spot iap_tool_config.json lists for it, else its id. */
    public static String getSpotName(int spot) {
        if (SpotManager.spotsByView != null) {
            Object spots = SpotManager.spotsByView.get("" + spot);
            if (spots instanceof List && !((List) spots).isEmpty()) return (String) ((List) spots).get(0);
        }
        return "" + spot;
    }

    public static boolean check(Panel panel, String condition) {
        if (condition == null) return true;
        condition = condition.trim();
        if (condition.equals("") || condition.equals("always")) return true;
        String[] tests = condition.split("&");
        for (int i = 0; i < tests.length; i++) {
            if (!test(panel, tests[i].trim())) return false;
        }
        return true;
    }

    public static boolean test(Panel panel, String test) {
        for (int i = 0; i < OPERATORS.length; i++) {
            int index = test.indexOf(OPERATORS[i]);
            // An operator missing or at position 0 (no name before it) is skipped; if none fits,
            // the whole test is read as a boolean variable.
            if (index <= 0) continue;
            String name = test.substring(0, index).trim();
            String expected = test.substring(index + OPERATORS[i].length()).trim();
            // An unset variable reads as "0", so "coins>=100" fails until coins is set.
            String value = name.equals("spot") ? getSpotName(PanelManager.getCurrentSpot()) : panel.getVariable(name, "0");
            return compare(value, OPERATORS[i], expected);
        }
        return Boolean.parseBoolean(panel.getVariable(test, "false"));
    }

    public static boolean compare(String value, String operator, String expected) {
        if (operator.equals("=") || operator.equals("!=")) {
            boolean equal = false;
            String[] options = expected.split("\\|");
            for (int i = 0; i < options.length; i++) {
                if (sameValue(value, options[i].trim())) equal = true;
            }
            // For "!=", a match with any alternative gives false: "shop" against "menu|shop" is
            // equal.
            return operator.equals("=") == equal;
        }
        int order;
        try {
            // Numbers compare numerically ("9" < "10"); if either side doesn't parse, text order
            // applies, where "9" > "10".
            order = Double.compare(Double.parseDouble(value), Double.parseDouble(expected));
        } catch (NumberFormatException e) {
            order = value.compareTo(expected);
        }
        switch (operator) {
            case ">=": return order >= 0;
            case "<=": return order <= 0;
            case ">": return order > 0;
            default: return order < 0;
        }
    }

    public static boolean sameValue(String value, String expected) {
        try {
            return Double.parseDouble(value) == Double.parseDouble(expected);
        } catch (NumberFormatException e) {
            return value.equals(expected);
        }
    }
}
