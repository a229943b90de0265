package com.taltavik.gamemanager;

import app.collections.ObjectList;
import util.PropertyMap;

/**
 * A fixed-size pool of objects per class. A class's objects are made up front with its no-argument
 * constructor (initPool and its other names); obtain hands out a free one, or null when every one
 * is in use, and release puts one back. Owners walk the per-class lists (lists and its other
 * names, or the class-keyed map buckets and its other names) to deallocate every object.
 */
public class ObjectPool
{
  private static final ObjectList allPools = new ObjectList();

  /** One ObjectList per class: every object of that class the pool made. */
  public ObjectList lists = new ObjectList();
  public ObjectList objectLists = lists;
  public ObjectList typeLists = lists;
  public ObjectList list = lists;
  public ObjectList pools = lists;
  public ObjectList items = lists;
  public ObjectList entries = lists;

  /** Class to the ObjectList of every object of that class (the lists above, by class). */
  public PropertyMap buckets = new PropertyMap();
  public PropertyMap listsByClass = buckets;
  public PropertyMap poolMap = buckets;

  /** Class to the ObjectList of its objects not in use. */
  private final PropertyMap free = new PropertyMap();
  /** One ObjectList per class: the objects not in use. */
  public ObjectList freeLists = new ObjectList();
  private final PropertyMap sizes = new PropertyMap();

  public ObjectPool()
  {
    allPools.add(this);
  }

  /** Makes count objects of type and adds them to the pool. */
  public void initPool(Class type, int count)
  {
    ObjectList all = (ObjectList) buckets.get(type);
    ObjectList freeList = (ObjectList) free.get(type);
    if (all == null)
    {
      all = new ObjectList();
      freeList = new ObjectList();
      buckets.put(type, all);
      free.put(type, freeList);
      lists.add(all);
      freeLists.add(freeList);
      sizes.put(type, 0);
    }
    for (int i = 0; i < count; i++)
    {
      Object object = create(type);
      all.add(object);
      freeList.add(object);
    }
    sizes.put(type, (Integer) sizes.get(type) + count);
  }

  public void createObjects(Class type, int count)
  {
    initPool(type, count);
  }

  public void addPool(Class type, int count)
  {
    initPool(type, count);
  }

  public void preallocate(Class type, int count)
  {
    initPool(type, count);
  }

  public void fill(Class type, int count)
  {
    initPool(type, count);
  }

  public void allocate(Class type, int count)
  {
    initPool(type, count);
  }

  /** How many objects of type are free. */
  public int count(Class type)
  {
    ObjectList freeList = (ObjectList) free.get(type);
    return freeList == null ? 0 : freeList.size();
  }

  private static Object create(Class type)
  {
    try
    {
      return type.getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new RuntimeException("ObjectPool cannot create " + type.getName(), e);
    }
  }

  /** A free object of type, taken out of the free list; null when all are in use. */
  public Object obtain(Class type)
  {
    ObjectList freeList = (ObjectList) free.get(type);
    if (freeList == null || freeList.size() == 0)
    {
      return null;
    }
    return freeList.removeAt(freeList.size() - 1);
  }

  public Object getObject(Class type)
  {
    return obtain(type);
  }

  /** Puts object back among the free ones of its class; an object already free stays once. */
  public void release(Object object)
  {
    ObjectList freeList = (ObjectList) free.get(object.getClass());
    if (freeList != null && !freeList.contains(object))
    {
      freeList.add(object);
    }
  }

  public void free(Object object)
  {
    release(object);
  }

  public void returnObject(Object object)
  {
    release(object);
  }

  public void releaseObject(Object object)
  {
    release(object);
  }

  /**
   * For every pool: a class whose objects are all in use gets a new set of the size it was made
   * with, so a scene that never releases its objects does not run dry. The objects in use stay in
   * the per-class lists, so owners still deallocate them.
   */
  public static void refresh()
  {
    for (int i = 0; i < allPools.size(); i++)
    {
      ((ObjectPool) allPools.get(i)).topUp();
    }
  }

  private void topUp()
  {
    Object[] types = free.keyArray();
    for (int i = 0; i < types.length; i++)
    {
      Class type = (Class) types[i];
      ObjectList freeList = (ObjectList) free.get(type);
      int size = (Integer) sizes.get(type);
      if (freeList.size() == 0)
      {
        ObjectList all = (ObjectList) buckets.get(type);
        for (int j = 0; j < size; j++)
        {
          Object object = create(type);
          all.add(object);
          freeList.add(object);
        }
      }
    }
  }

  /** Forgets every object; the pool is empty until initPool runs again. */
  public void clear()
  {
    for (int i = 0; i < lists.size(); i++)
    {
      ((ObjectList) lists.get(i)).clear();
    }
    for (int i = 0; i < freeLists.size(); i++)
    {
      ((ObjectList) freeLists.get(i)).clear();
    }
    lists.clear();
    freeLists.clear();
    buckets.clear();
    free.clear();
    sizes.clear();
  }

  public void clearPools()
  {
    clear();
  }

  /** Empties the pool and takes it out of {@link #refresh()}. */
  public void dispose()
  {
    clear();
    allPools.remove(this);
  }

  public void deallocate()
  {
    dispose();
  }
}
