package collision;

import com.esotericsoftware.spine.Skeleton;

/**
 * The bounding-box hit test of a skeleton under the name ViewSkinSelect uses: the same as
 * ButtonGroup (update reads the boxes from the current pose), with nameAt for the name of the box
 * at a point ("" when none).
 */
public class HitboxSelector extends ButtonGroup {

    public HitboxSelector(Skeleton skeleton) {
        super(skeleton);
    }

    public String nameAt(float x, float y) {
        return getBoxAt(x, y);
    }
}
