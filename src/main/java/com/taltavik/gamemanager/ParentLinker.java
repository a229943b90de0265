/*
 * Attaches game entities to the parents named in their parentNameFromMap, looking the names up in
 * a static objectMap. initialize stores the map and the root list, then links root objects, then
 * the entity list, then spawned children, in that order. clearState deallocates every mapped
 * entity and drops both statics. linkToParent reads objectMap, so it relies on initialize having
 * run since the last clearState.
 */
package com.taltavik.gamemanager;

import util.EntryIterator;
import engine.ObjectArray;
import app.collections.ObjectList;
import util.PropertyMap;
import debug.Logger;
import java.util.Collection;

public class ParentLinker
{
  public static ObjectArray rootObjects;
  public static PropertyMap objectMap;
  public boolean initialized = false;

  public static void clearState()
  {
    rootObjects = null;

    if (objectMap != null)
    {
      for (EntryIterator it = objectMap.keys(); it.hasNext(); )
      {
        // next() moves to a key and current() returns that same key again for the cast and the
        // deallocate call; null values are skipped.
        if (objectMap.get((String) it.next()) != null)
          ((GameEntity) objectMap.get((String) it.current()))._deallocateClass();
      }

      objectMap.clear();
    }
    objectMap = null;
  }

  public static void initialize(ObjectArray rootObjects, PropertyMap objectMap, ObjectList entityList, PropertyMap spawnedChildrenMap)
  {
    ParentLinker.rootObjects = rootObjects;
    ParentLinker.objectMap = objectMap;

    for (int i = 0; i < rootObjects.size(); i++)        // get all the object with parent names set
    {
      GameEntity object = (GameEntity) rootObjects.get(i);
      if (object != null)
        linkToParent(object);
    }

    for (int i = 0; i < entityList.size(); i++)        // get all the object with parent names set
    {
      GameEntity object = (GameEntity) entityList.get(i);

      if (object != null)
        linkToParent(object);
    }

    for (EntryIterator it = spawnedChildrenMap.keys(); it.hasNext(); )
    {
      GameEntity object = (GameEntity) spawnedChildrenMap.get((String) it.next());
      linkToParent(object);
    }
  }

  /**
   * The same linking for the scenes that keep their entities in java.util lists (GameScene's update
   * queue, PolygonMap's entity lists).
   */
  public static void initialize(Collection<?> rootObjects, PropertyMap objectMap, ObjectList entityList, PropertyMap spawnedChildrenMap)
  {
    // The collections are copied into new arrays by toArray, so later changes to the caller's
    // collections do not affect this linking pass.
    initialize(new ObjectArray(new ObjectList(rootObjects.toArray())), objectMap, entityList, spawnedChildrenMap);
  }

  public static void initialize(Collection<?> rootObjects, PropertyMap objectMap, Collection<?> entityList, PropertyMap spawnedChildrenMap)
  {
    initialize(rootObjects, objectMap, new ObjectList(entityList.toArray()), spawnedChildrenMap);
  }

  public static void linkToParent(GameEntity object)
  {
    if (object.parentNameFromMap != null)
    {
      GameEntity tempParent = ((GameEntity) objectMap.get(object.parentNameFromMap));
      // An entity is never linked to a parent that has the same name as itself, which also keeps
      // it from becoming its own child.
      if (tempParent != null && (tempParent.name.equals(object.name)))
        return;

      // A parent with ID -1 is treated like a missing one and is only logged.
      if (tempParent != null && tempParent.ID != -1)
      {
        GameEntity p = tempParent;
        p.addChild(object);
        GameEntity parent = object.parent;
        Logger.info(object + " added as child for " + parent);
      }
      else
      {
        Logger.verbose("NO PARENT FOUND WITH NAME " + object.parentNameFromMap, (short) 2);
      }
    }
  }
}
