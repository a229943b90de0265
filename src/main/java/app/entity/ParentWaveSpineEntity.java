/*
 * Spine entity whose update check keeps it active whenever a parent wave is set, and otherwise
 * while its parent, its path, its cinematic timeline node or its own bounds touch the given rect.
 */
package app.entity;

import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.MapObjectData;

public class ParentWaveSpineEntity extends SpineEntity {
    public ParentWaveSpineEntity(MapObjectData map) {
        super(map);
        ID = 99915;
    }

    @Override
    public boolean shouldUpdateObject(Rect b) {
        if(parentWave != null)
            return true;

        boolean isParentActive = parent.ID != -1 && parent.shouldUpdateObject(b);
        // The path is only tested when the parent is not active.
        boolean isInsidePath = !isParentActive
                && pathWay != null && isPathInMap(b);

        boolean isInsideTimeline = (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematicNode.shouldUpdateObject(b));

        boolean isInside = isParentActive || isInsidePath
                || isInsideTimeline || areObjectBoundsInsideRect(b);

        return isInside;
    }

}
