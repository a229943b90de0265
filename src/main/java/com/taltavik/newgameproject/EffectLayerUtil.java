/*
 * Static tables keyed by owner id; initMaps must run before any register or lookup. The first
 * owner registered while the table is empty shares defaultMap, later owners get fresh empty maps,
 * and a null entity reads defaultMap directly.
 */
package com.taltavik.newgameproject;

import app.gameplay.ChildEntity;
import util.PropertyMap;
import weapon.Gun;

/**
 * Per-owner lookup tables of guns, with a shared default table.
 */
public class EffectLayerUtil {
    public static PropertyMap mapByKey;
    public static PropertyMap defaultMap;

    public static void register(ChildEntity gameObject){
        registerInto(gameObject);
    }

    public static void registerInto(ChildEntity gameObject) {
        // With the table empty, this owner shares defaultMap, so its entries and the null-entity
        // lookups see the same data.
        if (EffectLayerUtil.mapByKey.size() == 0) {
            EffectLayerUtil.mapByKey.put(gameObject.ownerId, EffectLayerUtil.defaultMap);
        } else {
            PropertyMap map = createMap();
            EffectLayerUtil.mapByKey.put(gameObject.ownerId, map);
        }
    }

    public static PropertyMap createMap() {
        return new PropertyMap();
    }


    public static Gun getEntry(ChildEntity gameObject, int key) {
        if (gameObject == null) {
            return (Gun) defaultMap.get(key);
        }
        // Looks up the table that registerInto stored for this owner.
        PropertyMap map = (PropertyMap) mapByKey.get(gameObject.ownerId);
        return (Gun) map.get(key);
    }

    public static void initMaps() {
        mapByKey = new PropertyMap();
        defaultMap = createMap();
    }

    public static void clearAll() {
        if (mapByKey != null) {
            mapByKey.clear();
        }
        if (mapByKey != null) {
            defaultMap.clear();
        }
    }

    public static void registerEntry(ChildEntity gameObject) {
        register(gameObject);
    }
}
