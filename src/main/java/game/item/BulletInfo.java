package game.item;

/**
 * The data of one level of an item component, read from the shop JSON by BaseItem.loadLevels:
 * its value text, the costs to upgrade to it, build it at once or speed it up, and its build
 * times (the gold time is the one resource 0 takes).
 */
public class BulletInfo {

    public ResourceCost upgradeCost, instantBuildCost, speedUpCost;
    public String value;
    public long buildTime, buildTimeGold;

    public BulletInfo(ResourceCost upgradeCost, ResourceCost instantBuildCost, ResourceCost speedUpCost, String value, long buildTime, long buildTimeGold) {
        this.upgradeCost = upgradeCost;
        this.instantBuildCost = instantBuildCost;
        this.speedUpCost = speedUpCost;
        this.value = value;
        this.buildTime = buildTime;
        this.buildTimeGold = buildTimeGold;
    }

    public String getValue() {
        return value;
    }

    public float getUpgradeCost(int resourceIndex) {
        return upgradeCost.valueAt(resourceIndex);
    }

    /** As BaseItem.getCost for the build cost: resource 0 takes the gold time, resource 2 none. */
    public long getBuildTime(int resourceIndex) {
        if (resourceIndex == 2) {
            return 0;
        }
        return resourceIndex == 0 ? buildTimeGold : buildTime;
    }
}
