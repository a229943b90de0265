package events;

/**
 * An event a ride is told about through ChildEntity.onGameEvent. Nothing in the game sends one
 * yet, so it carries no data.
 */
public interface GameEvent {
}
