package respawn;

import com.taltavik.newgameproject.MapObjectData;

/**
 * The map's "SpawnPointPlayer" object: a point the player may respawn at, one of RespawnManager's
 * candidates. The loading screen restarts RespawnManager after the map is built, which empties the
 * candidate list, so the point hands itself in while the level runs (addCandidate ignores a
 * candidate it already holds). Like the enemies' SpawnPoint it carries no entity id (-1).
 */
public class SpawnPointPlayer extends AdditiveObjectManager {

    public SpawnPointPlayer(MapObjectData entityInfo) {
        super(-1, entityInfo);
    }

    @Override
    public void update() {
        if (RespawnManager.candidates != null) {
            RespawnManager.addCandidate(this);
        }
    }
}
