package registry;

import util.GameUtils;

/**
 * The string/id table under the name the enemy AI states use: getId(name) is the shared
 * PlatformService id, so ids agree with every other lookup in the tree.
 */
public class GameStringRegistry extends GameUtils {
}
