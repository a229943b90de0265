package com.taltavik.gamemanager;

/**
 * The pool of pooled entities (bullets, impact effects, particle vfx) under the name their
 * classes give it: the same per-class pool as {@link ObjectPool} (lists, obtain, release/free,
 * deallocate).
 */
public class EntityPool extends ObjectPool {
}
