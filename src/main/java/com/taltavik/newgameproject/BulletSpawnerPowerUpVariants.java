package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import util.PropertyMap;

/**
 * Groups the bullet spawners of the player guns map by their "namespace" attribute: the power-up
 * variants (a power-up's bulletSpawnerNameSpace, "deathNova"...). The map is loaded once into its
 * own PolygonMap; while it loads, polygonMap is set so no custom bullet pool is made for it.
 * Twin of SpawnerNamespaces (the app generation's GameScene form).
 */
public class BulletSpawnerPowerUpVariants {

    public static PolygonMap polygonMap;
    public static PropertyMap variants;

    public static void loadVariants() {
        polygonMap = PolygonMap.createInstance();
        polygonMap.loadMap(102, new String[]{"maps/playerGuns/playerGuns.map"}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());

        variants = new PropertyMap();
        for (Object entity : polygonMap.allEntities) {
            if (!(entity instanceof BulletSpawner)) continue;
            BulletSpawner spawner = (BulletSpawner) entity;
            String namespace = (String) spawner.entityMapInfo.attributes.get("namespace");
            if (namespace == null) continue;
            ArrayList<BulletSpawner> list = getSpawners(namespace);
            if (list == null) {
                list = new ArrayList<BulletSpawner>();
                variants.put(namespace, list);
            }
            list.add(spawner);
        }
        polygonMap = null;
    }

    /** The spawners of a namespace, or null when the player guns map has none. */
    @SuppressWarnings("unchecked")
    public static ArrayList<BulletSpawner> getSpawners(String namespace) {
        if (variants == null) return null;
        return (ArrayList<BulletSpawner>) variants.get(namespace);
    }

    public static void deallocate() {
        if (variants != null) {
            variants.clear();
        }
        variants = null;
        polygonMap = null;
    }
}
