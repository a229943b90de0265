/*
 * Loads the player-guns map into a temporary scene, collects its bullet spawners and groups them
 * by their namespace attribute into namespaceMap. Each grouped spawner is also registered under
 * name plus namespace in GameScene.levelEntityMap. A SelectionList over the namespace keys then
 * hands out namespaces in turn through getNextNamespace. initSpawnerNamespaces must run before the
 * getters, and releaseNamespaces or clearNamespaces drop the map.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.SelectionList;
import debug.Logger;
import debug.Logger2;
import app.gameplay.ChildEntity;
import app.collections.ObjectList;
import util.PropertyMap;

/**
 * Groups the bullet spawners of the player guns map by their "namespace" attribute.
 */
public class SpawnerNamespaces {

    public static GameScene gm;
    public static SelectionList spawnerList;
    public static PropertyMap namespaceMap;

    public static void releaseNamespaces(){
        if(namespaceMap!=null){
            namespaceMap.clear();
            namespaceMap = null;
        }
    }

    public static void clearNamespaces(){
        if(namespaceMap!=null){
            namespaceMap.clear();
        }
        namespaceMap = null;

    }

    public static ObjectList getNamespaceSpawners(String namespace) {
        return ((ObjectList) namespaceMap.get(namespace));
    }

    /**
     * Always 0, so initSpawnerNamespaces skips the damage split for every namespace.
     */
    public static float getNamespaceBudget(String namespace){
        return 0;
    }

    /**
     * Skips one deathNova or SKIPPED_NAMESPACE entry; the entry after it is returned whatever it
     * is.
     */
    public static String getNextNamespace(){
        String space=(String)spawnerList.next();
        if(space.equals("deathNova")||space.equals(ChildEntity.SKIPPED_NAMESPACE)){
            space=(String)spawnerList.next();
        }
        return space;

    }

    public static void initSpawnerNamespaces(){
        // Nulls the static entity map before loading; it is recreated below when the first spawner
        // with a namespace is registered.
        GameScene.levelEntityMap = null;
        gm = GameScene.createInstance();

        gm.loadLevel(102, new String[]{"maps/playerGuns/playerGuns.map"}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());

        ObjectList bulletSpawners = new ObjectList();
        for (int a = 0; a < gm.entityList.count(); a++) {
            CombatEntity object = (CombatEntity) gm.entityList.get(a);
            // Spawners are picked by a name substring and cast to BulletSpawner below.
            if (object.name.contains("BulletSpawner"))
            {
                bulletSpawners.add(object);
            }
        }
        namespaceMap = new PropertyMap();

        for (int a = 0; a < bulletSpawners.size(); a++) {
            BulletSpawner spawner = (BulletSpawner) bulletSpawners.get(a);
            String namespace = (String) spawner.entityMapInfo.attributes.get("namespace");
            // Spawners without a namespace are left out of every group.
            if(namespace == null) continue;
            ObjectList list = (ObjectList)  namespaceMap.get(namespace);
            if(list == null){
                list = new ObjectList();
            }
            list.add(spawner);
            namespaceMap.put(namespace, list);
            if (gm.levelEntityMap == null) {
                gm.levelEntityMap = new PropertyMap();
            }
            GameScene.levelEntityMap.put(spawner.name+namespace, spawner);
        }

        Object[] namespaces = namespaceMap.keyArray();
        for (int a = 0; a < namespaces.length; a++) {
            float maxDPS = getNamespaceBudget((String) namespaces[a]);

            // Splits the budget evenly over the primary spawners, those with timed auto-fire or a
            // laser, and sets that value on every spawner in the namespace; a budget of 90 with 3
            // primaries sets 30 on each.
            if(maxDPS>0){
                ObjectList list = new ObjectList();
                ObjectList spawners = (ObjectList) namespaceMap.get((String)namespaces[a]);

                for (int j = 0; j < spawners.size(); j++) {
                    BulletSpawner s = (BulletSpawner) spawners.get(j);
                    boolean automaticShooter = s.spawnTimer.getDurationSeconds() != 0 && s.simultaneousBullets > 0;
                    boolean alwaysFind = s.spawnsLaser();
                    if (automaticShooter || alwaysFind) {
                        list.add(s);
                    }
                }

                // An empty primary list is only reported when debugging is enabled.
                if(list.size() == 0){
                    if(Logger.debugEnabled) Logger2.showMessage("Error:- No primary spawner for this name space "+ namespaces[a] , 5000);
                }

                float dps = maxDPS / list.size();
                for (int j = 0; j < spawners.size(); j++) {
                    ((BulletSpawner) spawners.get(j)).setDamagePerSecond(dps);
                }
            }

        }
        // Built from the key array after grouping; gm is nulled so the static field no longer
        // references the loaded scene.
        spawnerList = new SelectionList(namespaceMap.keyArray());
        gm = null;
    }
}
