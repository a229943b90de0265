package com.taltavik.gamemanager.collisions;

import collision.CollisionShape;

/**
 * The kind of collision shape made from a mesh drawn in the Blender editor. The older entities
 * test a body for it (a box of theirs is then tested against the whole shape); the shape's
 * geometry is that of CollisionShape's bounds unless a subclass refines it.
 */
public abstract class CollisionBlender extends CollisionShape {
}
