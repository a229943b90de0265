/*
 * Holds three resource amounts parsed from an "a,b,c" string, indexed the same way as the resIndex
 * passed to CurrencyWallet. Under GameController.skipStartupAd each index is scaled by its own
 * multipliers, and a zero index 1 is filled from index 0, then from index 2.
 */
package game.item;

import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameController;

public class ResourceCost {

    public float[] values = {-1, -1, -1};

    public ResourceCost(String data) {
        // Needs at least three comma-separated numbers, or parsing throws.
        String[] data1 = GeometryUtils.splitString(data, ",");

        values[1] = Float.parseFloat(data1[1]);
        values[0] = Float.parseFloat(data1[0]);
        values[2] = Float.parseFloat(data1[2]);

        if (GameController.skipStartupAd) {
            for (int i = 0; i < values.length; i++) {
                if (i == 0) {
                    values[i] = values[i] * GameController.percentScale * GameController.animationSpeed;
                } else if (i == 1) {
                    values[i] *= GameController.animationSpeed;
                } else {
                    values[i] = values[i] * GameController.memoryBudget * GameController.animationSpeed;
                }
            }


            // Example: "0,0,30" still has index 1 at zero after copying index 0, so it takes index
            // 2's scaled value.
            if (values[1] == 0) {
                values[1] = values[0];
            }
            if (values[1] == 0) {
                values[1] = values[2];
            }
        }
    }


    public ResourceCost(ResourceCost cost)
    {
        for (int i = 0; i < values.length; i++)
            values[i] = cost.values[i];

        // The copy keeps indexes 0 and 1 and clears index 2.
        values[2] = 0;
    }

    public static float scaleByScreen(float cost) {
        return cost * GameController.percentScale * GameController.animationSpeed;
    }

    public float valueAt(int index) {
        return values[index];
    }



    public boolean isZero() {
        return valueAt(1) == 0 && valueAt(0) == 0 && valueAt(2) == 0;
    }

    public boolean isComponentZero(int index) {
        // False for an all-zero cost, so only a cost that is partly free reports a zero component.
        return !isZero() && valueAt(index) == 0;
    }
}
