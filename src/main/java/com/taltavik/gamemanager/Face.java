package com.taltavik.gamemanager;

/**
 * One face of an entity's shape, the element type of GameEntity.getFaces(). No entity of the game
 * exposes faces (getFaces answers null and nothing calls it), so the type carries no members.
 */
public class Face {
}
