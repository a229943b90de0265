package com.taltavik.gamemanager;

/**
 * Hears the life of the scene's entities: created, destroyed, an entity event, and a camera-focus
 * event naming the entity the camera turns to (ViewGameplay implements it).
 */
public interface EntityLifecycleListener {

    void onEntityCreated(GameEntity entity);

    void onEntityDestroyed(GameEntity entity);

    void onEntityEvent(int eventId, GameEntity entity, Object[] args);

    void onCameraFocusEvent(int eventId, String entityName);
}
