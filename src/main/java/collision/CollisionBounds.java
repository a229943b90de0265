package collision;

import com.esotericsoftware.spine.Skeleton;

/**
 * The bounding-box hit test of a skeleton under the name LeaderboardScreen's rows use: the same
 * as ButtonGroup (hitTest answers the name of the box at a point, "" when none; update reads the
 * boxes from the current pose).
 */
public class CollisionBounds extends ButtonGroup {

    public CollisionBounds(Skeleton skeleton) {
        super(skeleton);
    }
}
