package app.credits;

import java.util.ArrayList;

import app.collections.ObjectList;
import app.gameplay.ChildEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import levels.LevelController;
import util.EntryIterator;

/**
 * The live level's world (GameplayView.levelWorld): the players on the map, the one the
 * controller drives first, and the level's state. Built by GameplayView for each level; the
 * entity creator adds each player as it is made and the ride respawner swaps them.
 */
public class LevelWorld {

    /** Every player entity of the level, in the order they were added. */
    public ObjectList players = new ObjectList();
    /** The player the controller drives (the first added, or the one a ride swap put in). */
    public ChildEntity current;
    /** While true, the players are held (cinematic letter box). */
    public boolean suspended;
    /** Set by CameraNode: the camera holds the player inside its view on that axis. */
    public boolean restrictPlayerX, restrictPlayerY;
    /** Set by WaveManager while a wave locks the player in place. */
    public boolean playerLocked;
    /** A boss of the level has been killed. */
    public boolean bossDefeated;
    /** The level has been cleared: the player stays immune and spawning stays stopped. */
    public boolean isFinished;
    /** The continues left in this level (999 = unlimited), counted down by the continue screen. */
    public int remainingSeconds = 999;
    /** The level's rules (world type, bullet removal), filled when the map has loaded. */
    public LevelController level = new LevelController();

    public LevelWorld() {
    }

    /** Adds a player made by the entity creator; the first one becomes the driven player. */
    public void add(ChildEntity player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        if (current == null) {
            current = player;
        }
    }

    /** Puts a player in (a ride or the player coming back from one) and makes it the driven one. */
    public void addPlayer(ChildEntity player, int entityId) {
        add(player);
        current = player;
    }

    /** Takes a player out; the driven player falls back to the first one left. */
    public void removePlayer(ChildEntity player) {
        players.remove(player);
        if (current == player) {
            current = players.size() > 0 ? (ChildEntity) players.get(0) : null;
        }
    }

    public ChildEntity getPlayer() {
        return current;
    }

    public ChildEntity get() {
        return getPlayer();
    }

    public ChildEntity getCurrentPlayer() {
        return getPlayer();
    }

    public ChildEntity getCurrent() {
        return getPlayer();
    }

    public ChildEntity getMainEntity() {
        return getPlayer();
    }

    /** The player nearest to a position (enemies pick their target by it); null with no player. */
    public ChildEntity getClosestPlayer(Vector22 position) {
        ChildEntity closest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < players.size(); i++) {
            ChildEntity player = (ChildEntity) players.get(i);
            float dx = player.position.x - position.x;
            float dy = player.position.y - position.y;
            float d = dx * dx + dy * dy;
            if (d < best) {
                best = d;
                closest = player;
            }
        }
        return closest;
    }

    /** Whether an entity is one of the level's players. */
    public boolean containsEntity(GameEntity entity) {
        return players.contains(entity);
    }

    public boolean collidesWithPlayer(GameEntity entity) {
        return containsEntity(entity);
    }

    /** Whether a player is immune to hits now (its isImmune flag). */
    public boolean isImmune(CombatEntity entity) {
        return containsEntity(entity) && ((ChildEntity) entity).isImmune;
    }

    public boolean isImmuneTo(CombatEntity entity) {
        return isImmune(entity);
    }

    /** Whether a hit on this player counts: one of the level's players that still has HP. */
    public boolean canTakeDamage(CombatEntity entity) {
        return containsEntity(entity) && entity.currentHP > 0;
    }

    public boolean isHitBy(CombatEntity entity) {
        return canTakeDamage(entity);
    }

    /** A player that bullets stop against without hurting it: the immune test. */
    public boolean isPlatform(CombatEntity entity) {
        return isImmune(entity);
    }

    /** A player that stops a bullet at all: the can-take-damage test. */
    public boolean isBlocking(CombatEntity entity) {
        return canTakeDamage(entity);
    }

    /** The level's controller (world type; captured enemies killed). */
    public LevelController getLevel() {
        return level;
    }

    /** The level's rules record: the same controller. */
    public LevelController getLevelConfig() {
        return level;
    }

    /** The players, walked with hasNext()/next(). */
    public ObjectList getEntityList() {
        return players;
    }

    public PlayerSet getEntities() {
        return new PlayerSet();
    }

    public PlayerSet getObjects() {
        return getEntities();
    }

    public PlayerSet getEntityMap() {
        return getEntities();
    }

    /** The level's state record (bossDefeated, isFinished, remainingSeconds): this world. */
    public LevelWorld getLevelData() {
        return this;
    }

    public void setRestrictPlayerX(boolean restrict) {
        restrictPlayerX = restrict;
    }

    public void setRestrictPlayerY(boolean restrict) {
        restrictPlayerY = restrict;
    }

    public void setPlayerLocked(boolean locked) {
        playerLocked = locked;
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    /** Sends an entity's event (BombSite's 617) on to every player. */
    public void dispatchEvent(int eventId, GameEntity source) {
        for (int i = 0; i < players.size(); i++) {
            ((ChildEntity) players.get(i)).onExternalEvent(eventId, source);
        }
    }

    /** Forgets every player (the view is left). */
    public void clear() {
        players.clear();
        current = null;
        level.clear();
    }

    /** A walk over the players taken at the time it is asked for. */
    public class PlayerSet {
        public EntryIterator iterator() {
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < players.size(); i++) {
                list.add(players.get(i));
            }
            return new EntryIterator(list.iterator());
        }

        public EntryIterator entryIterator() {
            return iterator();
        }
    }
}
