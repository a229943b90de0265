/*
 * Loads the rank ladder from jsonFiles/ranks.json into one RankEntry per rank and answers lookups
 * by rank number. Each entry holds a name, the XP needed to reach it from the previous rank, a map
 * from reward name to amount string, and a list of unlock ids. Rank numbers are 1-based, so rank r
 * sits at index r-1. The table must be loaded before rankCount or any getter is used, and clear
 * drops it.
 */
package app.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import util.PropertyMap;
import game.item.LevelFormulas;

public class RankTable {
    public static RankEntry[] ranks;
    public static void loadFromJson(JsonValue jsonData) {
        // Ranks come from the first child of the JSON root. Array position sets the rank number,
        // so the first element is rank 1.
        JsonValue ranksRoot = jsonData.child();
        int count = ranksRoot.size;
        ranks = new RankEntry[count];
        for (int i = 0; i < count; i++) {
            JsonValue rankNode = ranksRoot.get(i);
            String rankName = rankNode.get("Name").asString().trim();
            float rankXp = Float.parseFloat(rankNode.get("XP").asString().trim());
            JsonValue rewardsNode = rankNode.get("Rewards");
            PropertyMap rewardsMap = new PropertyMap();
            if (rewardsNode != null) {
                processRewardsNode(rewardsNode, rewardsMap);
            }

            JsonValue unlocksNode = rankNode.get("Unlocks");
            // A missing Unlocks node gives an empty array rather than null, so callers can loop
            // without checking.
            int unlockCount = unlocksNode == null ? 0 : unlocksNode.size;
            String[] unlocks = new String[unlockCount];
            if (unlocksNode != null) {
                processUnlocksNode(unlocksNode, unlocks);
            }

            ranks[i] = new RankEntry(i + 1, rankXp, rankName, rewardsMap, unlocks);
        }
    }

    public static void processRewardsNode(JsonValue rewardsNode, PropertyMap rewardsMap) {
        for (int i = 0; i < rewardsNode.size; i++) {
            JsonValue rewardEntry = rewardsNode.get(i);
            // Each reward is keyed by its JSON field name: {"PremiumCurrency": "50"} gives
            // PremiumCurrency -> "50", which GameProgress.giveReward later receives.
            rewardsMap.put(rewardEntry.name, rewardEntry.asString());
        }
    }

    public static void processUnlocksNode(JsonValue unlocksNode, String[] unlocks) {
        for (int i = 0; i < unlocksNode.size; i++) {
            unlocks[i] = unlocksNode.get(i).asString();
        }
    }

    public static class RankEntry {
        public int number;
        public float xp;
        public String name;

        public PropertyMap rewards;
        public String[] unlocks;
        public RankEntry(int number, float xp, String name, PropertyMap rewards, String[] unlocks) {
            this.number = number;
            this.xp = xp;
            this.name = name;
            this.rewards = rewards;
            this.unlocks = unlocks;
        }

        @Override
        public String toString(){
            return ""+number+" "+name+" "+xp;
        }
    }

    public static int rankCount(){
        return ranks.length;
    }

    public static PropertyMap getRankRewards(int r) {
        // An r outside 1..rankCount throws ArrayIndexOutOfBoundsException, and all three getters
        // share this rule.
        return ranks[r - 1].rewards;
    }

    public static String[] getRankUnlocks(int r) {
        return ranks[r - 1].unlocks;
    }

    public static float getRankXp(int r) {
        return ranks[r - 1].xp;
    }

    public static void initTable() {
        JsonValue jsonValue = new JsonReader().parse(Gdx.files.internal("jsonFiles/ranks.json"));
        loadFromJson(jsonValue);
    }

    /** The rank table load under the name GameController.resetSystems calls. */
    public static void loadRanks() {
        initTable();
    }

    public static void executeUnlocks() {
        for (int i =0;i< ranks.length;i++) {
            // Each rank is applied on its own, so a failure is printed and the remaining ranks
            // still run.
            try {
                LevelFormulas.applyUnlocks(ranks[i].unlocks, ranks[i].number);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clear() {
        ranks = null;
    }
}
