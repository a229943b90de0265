/*
 * Decides, from the device's RAM size and a remotely fetched config, whether low-end mode is on
 * and what scale packed images get. initCaches() must run first: it fills the tile and exclusion
 * name lists and resets to full scale. loadLowEndConfig() then picks the first RAM range that
 * matches and may add names to the exclusion list. getScale() and isCached() read that state for a
 * given image name.
 */
package app.effects;

import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.GameGDX;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.collections.ObjectList;

public class LowEndConfig {

    /**
     * Names that isCached() reports while low-end mode is on.
     */
    public static ObjectList tileCache;
    /**
     * Names kept at full scale in low-end mode; loadLowEndConfig() can append to it.
     */
    public static ObjectList enemyCache;

    public static float packerScale = 0.75f;

    public static boolean lowEndActive = false;

    public LowEndConfig() {
    }

    /**
     * Outside low-end mode isExcluded() is true for every name, so the result is 1.0; in low-end
     * mode the result is packerScale unless the name is excluded.
     */
    public static float getScale(String name) {
        if (isExcluded(name)) {
            return 1.0f;
        }
        return currentScale();
    }
    public static float currentScale() {
        if (lowEndActive) {
            return packerScale;
        }
        return 1.0f;
    }

    public static void initCaches() {
        tileCache = new ObjectList();
        enemyCache = new ObjectList();
        tileCache.add("baseRipple1");
        tileCache.add("baseRipple2");
        tileCache.add("beachIsland1");
        tileCache.add("beachIsland2");
        tileCache.add("beachIsland3");
        tileCache.add("island1");
        tileCache.add("island2");
        tileCache.add("island3");
        tileCache.add("island4");
        tileCache.add("islandCity1");
        tileCache.add("islandCity2");
        tileCache.add("islandCity3");
        tileCache.add("islandCity4");
        tileCache.add("lavaIsland1");
        tileCache.add("lavaIsland2");
        tileCache.add("lavaIsland3");
        tileCache.add("lavaIsland4");
        tileCache.add("lavaIsland5");
        tileCache.add("lavaIsland6");
        tileCache.add("lavaIsland7");
        tileCache.add("smokeLight");
        tileCache.add("smoke");
        tileCache.add("smokeFactory");
        tileCache.add("darkFactory1");
        tileCache.add("darkFactory2");
        tileCache.add("darkFactory3");
        tileCache.add("darkFactory4");
        tileCache.add("pedestal");

        enemyCache.add("enemyShipBig");
        enemyCache.add("shipBoss");
        lowEndActive = false;
        // Overrides the field's 0.75 start value, so full scale holds until a matching RAM range
        // sets packerScale.
        packerScale = 1.0f;
        resetLowEnd();
    }

    public static boolean isCached(String name) {
        if (!lowEndActive) {
            return false;
        }
        return tileCache.contains(name);
    }

    public static boolean isExcluded(String name) {
        if (!lowEndActive) {
            return true;
        }
        return enemyCache.contains(name);
    }

    public static void addExcludedImages(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                // Names already present are skipped, so repeated lists add no duplicates.
                if (!enemyCache.contains(array.getString(i))) {
                    enemyCache.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void resetLowEnd() {
    }

    public static void loadLowEndConfig() {
        try {
            JSONArray array = new JSONObject(GameController.getRemoteString("lowEndConfigs")).getJSONArray("lowEndConfigs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Ranges are written as "min-max" and split at the '-' that follows the minimum.
                String[] split = object.getString("ramRange").split("(?<=\\d)-");
                if (new RamRange(Float.parseFloat(split[0]), Float.parseFloat(split[1])).isInRange(GameGDX.instance.platform.getRamSize())) {
                    lowEndActive = true;
                    packerScale = Float.parseFloat(object.getString("packerScale"));
                    if (object.has("excludeList")) {
                        addExcludedImages(object.getJSONArray("excludeList"));
                        // Entries after the first match are not examined.
                        return;
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing or malformed remote string, drops back to full
            // scale with low-end mode off.
            resetLowEnd();
            lowEndActive = false;
            packerScale = 1.0f;
        }
    }

    public static class RamRange {
        public float min;
        public float max;

        public RamRange(float min, float max) {
            this.min = min;
            this.max = max;
        }

        // A minimum of -999 means the range has no lower bound
        public boolean isInRange(float ram) {
            float lower = this.min;
            if (lower == -999.0f) {
                if (ram <= this.max) {
                    return true;
                }
                return false;
            } else {
                // Both bounds are inclusive, so a RAM value exactly equal to max still matches.
                return ram >= lower && ram <= this.max;
            }
        }
    }
}
