package respawn;

import com.taltavik.newgameproject.EmptyGameObject;
import com.taltavik.newgameproject.MapObjectData;

/**
 * A respawn candidate handed to RespawnManager.addCandidate: an invisible map object whose
 * position the player may respawn at. Preferred candidates win the first search pass; flagged
 * ones mark the respawn result.
 */
public class AdditiveObjectManager extends EmptyGameObject {

    public boolean isPreferred;
    public boolean isFlagged;

    public AdditiveObjectManager(int id, MapObjectData entityInfo) {
        super(id, entityInfo);
    }
}
