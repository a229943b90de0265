/*
 * Maps a level's play statistics to integer score components. Three JSON sub-tables (average hurt
 * interval, death count, hurt count) are each turned into {min, max, score×100} tuples. Each
 * getter returns the score of the first tuple whose inclusive range holds the value, or -1 if none
 * does. DynamicDifficulty adds the three components together to get a level's score.
 */
package app.difficulty;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtils;

import app.collections.ObjectList;

public class DifficultyScoreTable {
    public String levelName;

    // Entries are {rangeMin, rangeMax, score * 100}
    public ObjectList hurtIntervalScores;
    public ObjectList deathScores;
    public ObjectList hurtScores;

    public DifficultyScoreTable(JsonValue jsonValue) {

        this.levelName = jsonValue.name.replace("level","").trim();

        hurtIntervalScores = new ObjectList();
        deathScores = new ObjectList();
        hurtScores = new ObjectList();

        for (JsonValue tableEntry:jsonValue.get("hurtIntervalScore")) {
            int[] parsed = GeometryUtils.parseIntRange(tableEntry.name);
            // Scores are stored scaled by 100 and truncated, e.g. 2.5 becomes 250.
            int score = (int) (tableEntry.asFloat()*100);
            int[] val = {parsed[0], parsed[1], score};
            hurtIntervalScores.add(val);
        }
        for (JsonValue tableEntry:jsonValue.get("noOfDeathsScore")) {
            int[] parsed = GeometryUtils.parseIntRange(tableEntry.name);
            int score = (int) (tableEntry.asFloat()*100);
            int[] val = {parsed[0], parsed[1], score};
            deathScores.add(val);
        }
        for (JsonValue tableEntry:jsonValue.get("noOfHurtScore")) {
            int[] parsed = GeometryUtils.parseIntRange(tableEntry.name);
            int score = (int) (tableEntry.asFloat()*100);
            int[] val = {parsed[0], parsed[1], score};
            hurtScores.add(val);
        }
    }

    public int getDeathScore(int deathCount) {
        for(int i = 0; i < deathScores.size(); i++) {
            int[] tuple = (int[]) deathScores.get(i);
            if(deathCount >= tuple[0] && deathCount <= tuple[1]) {
                // Dividing back and casting to int drops the fraction, so a stored 250 returns 2,
                // not 2.5.
                return (int) (tuple[2]/100f);
            }
        }
        return -1;
    }

    /**
     * Takes a float but compares it against integer bounds, so 2.5 matches neither 0-2 nor 3-5 and
     * returns -1.
     */
    public int getHurtScore(float hurtCount) {
        for(int i = 0; i < hurtScores.size(); i++) {
            int[] tuple = (int[]) hurtScores.get(i);
            if(hurtCount >= tuple[0] && hurtCount <= tuple[1]) {
                return (int) (tuple[2]/100f);
            }
        }
        return -1;
    }

    public int getHurtIntervalScore(int hurtInterval) {
        for(int i = 0; i < hurtIntervalScores.size(); i++) {
            int[] tuple = (int[]) hurtIntervalScores.get(i);
            if(hurtInterval >= tuple[0] && hurtInterval <= tuple[1]) {
                return (int) (tuple[2]/100f);
            }
        }
        return -1;
    }
}
