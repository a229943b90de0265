package app.camera;

/**
 * An entity that keeps its place relative to the view. It registers with Camera2 (addFollower,
 * addListener, follow) and is told once per frame, after the entities and cinematics have
 * updated, to place itself again. Implementers override the one name they use; the defaults hand
 * the call on, so each override is reached through updateCameraFollow.
 */
public interface CinematicUpdatable {

    default void updateCameraFollow() {
        onCameraUpdate();
    }

    default void onCameraUpdate() {
        updateCameraPosition();
    }

    default void updateCameraPosition() {
    }
}
