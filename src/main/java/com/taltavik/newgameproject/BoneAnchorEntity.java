package com.taltavik.newgameproject;

/**
 * An enemy spawn point of the map ("SpawnPoint" names, not the player's): the SpawnPoint that
 * WaveManager.linkSpawnPoints hands to its waves, plus the flag a wave uses to take a point out of
 * use while an ID-435 entity holds it (Wave.enableAllSpawnPoints frees every point at wave start).
 */
public class BoneAnchorEntity extends SpawnPoint {

    public boolean isAvailable = true;

    public BoneAnchorEntity(MapObjectData mapInfo) {
        super(mapInfo);
    }
}
