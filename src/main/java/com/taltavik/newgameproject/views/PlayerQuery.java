package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

/**
 * The gameplay view's registry of the players on the map (ViewGameplay.playerQuery). Each Player
 * registers itself when it is built; the first one registered is the main (controlled) player.
 * It also carries the level's play settings and the session's respawn count.
 */
public class PlayerQuery {

    /**
     * The level's play settings that bullets read: environment type 2 is an underwater level.
     */
    public static class LevelSettings {
        public int environmentType;
        public boolean reflectBulletsEnabled;
        public boolean pierceBulletsEnabled;
    }

    /**
     * Per-session counters; one respawn is used up each time the reset overlay resumes play.
     */
    public static class Stats {
        public int respawnCount;
    }

    public ArrayList<Player> players = new ArrayList<Player>();
    public LevelSettings levelInfo = new LevelSettings();
    public Stats stats = new Stats();

    public PlayerQuery() {
    }

    /**
     * A player is registered once; the first one becomes the main player.
     */
    public void add(Player player) {
        if (player != null && !players.contains(player)) {
            players.add(player);
        }
    }

    public void remove(Player player) {
        players.remove(player);
    }

    /**
     * The main player, or null while no player is on the map.
     */
    public Player getPlayer() {
        if (players.isEmpty()) {
            return null;
        }
        return players.get(0);
    }

    public Player get() {
        return getPlayer();
    }

    public Player getMainPlayer() {
        return getPlayer();
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }

    public LevelSettings getLevelInfo() {
        return levelInfo;
    }

    public Stats getStats() {
        return stats;
    }

    /**
     * Forgets the players and starts fresh settings and counters (the view's static release).
     */
    public void reset() {
        players.clear();
        levelInfo = new LevelSettings();
        stats = new Stats();
    }

    /**
     * Releases the registry when the gameplay view is deallocated.
     */
    public void deallocate() {
        reset();
    }
}
