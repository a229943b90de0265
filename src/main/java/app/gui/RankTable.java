package app.gui;

import game.item.ResourceCost;
import com.taltavik.newgameproject.GameController;
import util.PropertyMap;

/**
 * Converts a raw score into a rank index and a letter grade (C, C+, B, B+, A, A+, S, SS),
 * and looks up a value per 5-point score bucket from the table built by {@link #initTable()}.
 * When {@link GameController#skipStartupAd} is {@code true}, the looked-up value is passed
 * through {@link ResourceCost#scaleByScreen(int)}.
 */
public class RankTable {

    // Score bucket -> value lookup table
    public static PropertyMap table;

    // Converts a raw score into an internal rank index based on fixed thresholds
    public static int rankIndex(int grade) {

        // Score thresholds -> rank categories
        if (grade <= 10) {
            return 3;
        } else if (grade <= 20) {
            return 4;
        } else if (grade <= 30) {
            return 5;
        } else if (grade <= 40) {
            return 6;
        } else if (grade <= 55) {
            return 7;
        } else if (grade <= 79) {
            return 8;
        } else if (grade <= 100) {
            return 9;
        } else {
            return 10;
        }
    }

    // Returns the letter grade name for a rank index
    public static String gradeName(int o) {
        switch (o) {
            case 0:
                return "?";
            case 3:
                return "C";
            case 4:
                return "C+";
            case 5:
                return "B";
            case 6:
                return "B+";
            case 7:
                return "A";
            case 8:
                return "A+";
            case 9:
                return "S";
            case 10:
                return "SS";
            default:
                return "";
        }
    }

    // Looks up the value for the score's 5-point bucket; the table must be initialized
    public static int getTableValue(int n) {
        if (n > 100) {
            n = 100;
        }

        // Stridden lookup using 5-step buckets
        if (!GameController.skipStartupAd) {
            // Floors to the bucket key: 37 reads key 35.
            return (int) table.get(n / 5 * 5);
        }

        return (int) ResourceCost.scaleByScreen((int) (table.get(n / 5 * 5)));
    }

    // Builds the lookup table: keys 0..100 in steps of 5
    public static void initTable() {
        table = new PropertyMap();

        for (int i = 0; i <= 100; i += 5) {
            // Key i stores i - 5, then keys 5 and 0 are overwritten: 0→0, 5→2, 10→5, 100→95.
            table.put(i, i - 5);
        }

        table.put(5, 2);
        table.put(0, 0);
    }
}
