package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameEntity;

/**
 * A reached checkpoint: where the player respawns, the switches to activate again and the music
 * node that was playing (by its entity name), as CheckpointTrigger records it and the gameplay
 * view replays it (ViewGameplay.activateCheckpointAudio, the players' spawn position).
 */
public class CheckpointData {

    public String[] switches;
    public float x;
    public float y;
    public String musicNode;

    public CheckpointData(String[] switches, float x, float y) {
        this.switches = switches;
        this.x = x;
        this.y = y;
    }

    public CheckpointData(CheckpointData other) {
        this(other.switches, other.x, other.y);
        this.musicNode = other.musicNode;
    }

    /** The music node playing now; null (no node) keeps no music. */
    public void setMusic(GameEntity node) {
        musicNode = node == null ? null : node.name;
    }

    public String getMusicNode() {
        return musicNode;
    }

    public String[] getSwitches() {
        return switches;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getSpawnX() {
        return x;
    }

    public float getSpawnY() {
        return y;
    }
}
