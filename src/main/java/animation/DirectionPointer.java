package animation;

import com.taltavik.platform.PlatformService;

/**
 * PlatformService (the one table of string ids, messages) under the name the skin-select view
 * calls it by: animationId gives the id of an animation name, animationName the name of an id.
 */
public class DirectionPointer extends PlatformService {

    public static int animationId(String name) {
        return stringToId(name);
    }

    public static String animationName(int id) {
        return idToString(id);
    }
}
