package com.taltavik.gamemanager.spawnpoints;

import com.taltavik.newgameproject.MapObjectData;

/**
 * The player respawn point under the name the older generation's Respawner uses: the same respawn
 * candidate as respawn.AdditiveObjectManager (isPreferred = enabled for the first search pass,
 * isFlagged = special spawn).
 */
public class PlayerSpawnPoint extends respawn.AdditiveObjectManager {

    public PlayerSpawnPoint(int id, MapObjectData entityInfo) {
        super(id, entityInfo);
    }
}
