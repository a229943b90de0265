/*
 * Builds player helper drones at the current level world's position and sets up their bullet
 * spawners. createBoosterDrone writes the placement attributes, sets the drone's offset
 * attributes, constructs a Drone and stores it in the static currentDrone. It then passes
 * droneConfig's property map to setBulletParams and starts the spawner. droneConfig reads
 * currentDrone.name for the "parent" entry, so it only works once currentDrone has been assigned.
 * removeCurrentDrone expires the most recently created drone.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Vector22;
import helpers.Drone;
import util.GameUtils;
import util.PropertyMap;
import app.credits.GameplayView;

public class DroneFactory {
    /**
     * Holds only the most recent drone; each createBoosterDrone call first resets it to null and
     * then overwrites it.
     */
    public static EmptyGameObject currentDrone;

    /**
     * The Left and Right spellings of a variant share one case, so both sides get identical
     * spawner properties; an unrecognised variant returns null instead of a map.
     */
    public static PropertyMap droneConfig(String variant) {
        PropertyMap p = new PropertyMap();

        switch (variant) {
            case "machineGunDroneLeft":
            case "machineGunDroneRight":
                // Dereferences currentDrone, so calling this before createBoosterDrone has
                // assigned a drone throws a NullPointerException.
                p.put("parent", DroneFactory.currentDrone.name);
                p.put("activate", "true");
                p.put("angleRange", "90");
                p.put("animation", "playerBulletMGDrone");
                p.put("bulletDamage", "0.3");
                p.put("bulletSpeedRange", "35");
                p.put("isAdditiveAnim", "false");
                p.put("parentBone", "shoot");
                p.put("playerBullets", "true");
                p.put("spawnInterval", "0.1");
                p.put("simultaneousBullets", "2");
                p.put("offsetXGap", "30");
                p.put("offsetXNoOfBullets", "2");
                break;
            case "laserDroneRight":
            case "laserDroneLeft":
                p.put("parent", DroneFactory.currentDrone.name);
                p.put("angleRange", "90");
                // Unlike the other variants, the laser entry sets no "activate" key, uses "0"
                // simultaneous bullets, and adds the laser flags and a length of 2200.
                p.put("animation", "laserBeam");
                p.put("bulletDamage", "0.05");
                p.put("bulletSpeedRange", "30");
                p.put("isAdditiveAnim", "false");
                p.put("parentBone", "shoot");
                p.put("playerBullets", "true");
                p.put("spawnInterval", "0.1");
                p.put("simultaneousBullets", "0");
                p.put("spawnLaser", "true");
                p.put("laserLenght", "2200");
                p.put("dontRotateWithParentBone", "true");
                break;
            case "targetingDroneLeft":
            case "targetingDroneRight":
                p.put("parent", DroneFactory.currentDrone.name);
                p.put("activate", "true");
                p.put("activationTimer", "3");
                p.put("angleRange", "90");
                p.put("animation", "missileTargetingDrone");
                p.put("bulletDamage", "5");
                p.put("bulletSpeedRange", "20");
                p.put("isAdditiveAnim", "false");
                p.put("parentBone", "shoot");
                p.put("playerBullets", "true");
                p.put("spawnInterval", "0.2");
                p.put("simultaneousBullets", "1");
                p.put("targetNearestEnemy", "true");
                p.put("maxNoOfBullets", "5");
                break;
            case "chaserDroneRight":
            case "chaserDroneLeft":
                p.put("parent", DroneFactory.currentDrone.name);
                p.put("activate", "true");
                // Gives a comma-separated list of three angles where the other variants give one
                // value.
                p.put("angleRange", "80,90,100");
                p.put("animation", "missileChaserDrone");
                p.put("bulletDamage", "2");
                p.put("bulletSpeedRange", "15");
                p.put("isAdditiveAnim", "false");
                p.put("parentBone", "shoot");
                p.put("playerBullets", "true");
                p.put("spawnInterval", "5");
                p.put("simultaneousBullets", "3");
                p.put("isChaser", "true");
                break;
            default:
                return null;
        }

        return p;
    }


    public static Drone createBoosterDrone(String type, float offsetX, float offsetY) {

        // Cleared first, so an unmatched type falls through the switch and the method returns
        // null.
        currentDrone = null;
        MapObjectData data = new MapObjectData();
        Vector22 pos = GameplayView.levelWorld.getCurrent().position;
        float x = pos.x;
        float y = pos.y;
        PropertyMap attrsMap = new PropertyMap();

        attrsMap.put("name", "BoosterVariant_" + type + "_" + GameUtils.randomSuffix());
        // Packs the world position into a text triple with a fixed third value: a position of
        // (120.5, 300.0) becomes "(120.5, 300.0 , 9.0)".
        attrsMap.put("position", "(" + x + ", " + y + " , 9.0)");
        attrsMap.put("type", "gameObject");
        attrsMap.put("mapPath", MapObjectData.currentMapPath);
        attrsMap.put("scale", "(" + 1.0F + ", " + 1.0F + ", " + 1.0F + ")");
        attrsMap.put("rotation", "(0, 0, 270)");

        data.loadSprite(GameScene.getInstance(), attrsMap);
        // Replaces the attributes with a fresh map after loadSprite has consumed attrsMap, and
        // each case then writes only its side's two offset entries into it.
        data.attributes = new PropertyMap();

        switch (type) {
            case "machineGunDroneRight": {
                // Offsets are stored as float text, so an offsetX of 40 becomes "40.0"; Right
                // variants use the Right keys and id 606060, and Left variants use the Left keys
                // and id 505050.
                data.attributes.put("RightOffsetX", "" + offsetX);
                data.attributes.put("RightOffsetY", "" + offsetY);
                Drone drone = new Drone(606060, data, "machineGunDroneRight");
                // Must be assigned before droneConfig runs, because that method reads
                // currentDrone.name for the "parent" property.
                currentDrone = drone;
                drone.setBulletParams(drone, droneConfig("machineGunDroneRight"));
                ((Drone) currentDrone).startSpawner();
                break;
            }
            case "machineGunDroneLeft": {
                data.attributes.put("LeftOffsetX", "" + offsetX);
                data.attributes.put("LeftOffsetY", "" + offsetY);
                Drone drone = new Drone(505050, data, "machineGunDroneLeft");
                currentDrone = drone;
                drone.setBulletParams(drone, droneConfig("machineGunDroneLeft"));
                ((Drone) currentDrone).startSpawner();
                break;
            }
            case "laserDroneRight": {
                data.attributes.put("RightOffsetX", "" + offsetX);
                data.attributes.put("RightOffsetY", "" + offsetY);
                Drone drone = new Drone(606060, data, "laserDroneRight");
                currentDrone = drone;
                // The laser cases set a spawn scale before the bullet parameters and pass
                // currentDrone, which is the same object as drone at this point.
                drone.setSpawnScale(1.0F);
                drone.setBulletParams(currentDrone, droneConfig("laserDroneRight"));
                ((Drone) currentDrone).startSpawner();
                break;
            }
            case "laserDroneLeft": {
                data.attributes.put("LeftOffsetX", "" + offsetX);
                data.attributes.put("LeftOffsetY", "" + offsetY);
                Drone drone = new Drone(505050, data, "laserDroneLeft");
                currentDrone = drone;
                drone.setSpawnScale(1.0F);
                drone.setBulletParams(currentDrone, droneConfig("laserDroneLeft"));
                ((Drone) currentDrone).startSpawner();
                break;
            }
            case "targetingDroneLeft": {
                data.attributes.put("LeftOffsetX", "" + offsetX);
                data.attributes.put("LeftOffsetY", "" + offsetY);
                Drone drone = new Drone(505050, data, "targetingDroneLeft");
                currentDrone = drone;
                drone.setBulletParams(drone, droneConfig("targetingDroneLeft"));
                ((Drone) currentDrone).startSpawner();
                break;
            }
            case "targetingDroneRight": {
                data.attributes.put("RightOffsetX", "" + offsetX);
                data.attributes.put("RightOffsetY", "" + offsetY);
                Drone drone = new Drone(606060, data, "targetingDroneRight");
                currentDrone = drone;
                drone.setBulletParams(drone, droneConfig("targetingDroneRight"));
                ((Drone) currentDrone).startSpawner();
                break;
            }
            case "chaserDroneRight": {
                data.attributes.put("RightOffsetX", "" + offsetX);
                data.attributes.put("RightOffsetY", "" + offsetY);
                Drone drone = new Drone(606060, data, "chaserDroneRight");
                currentDrone = drone;
                drone.setBulletParams(drone, droneConfig("chaserDroneRight"));
                ((Drone) currentDrone).startSpawner();
                break;
            }
            case "chaserDroneLeft": {
                data.attributes.put("LeftOffsetX", "" + offsetX);
                data.attributes.put("LeftOffsetY", "" + offsetY);
                Drone drone = new Drone(505050, data, "chaserDroneLeft");
                currentDrone = drone;
                drone.setBulletParams(drone, droneConfig("chaserDroneLeft"));
                ((Drone) currentDrone).startSpawner();
                break;
            }
        }

        // The cast is exact because every case stores a Drone; for an unknown type this returns
        // null.
        return (Drone) currentDrone;
    }


    /**
     * Expires the drone but leaves the reference set; it is replaced only by the next
     * createBoosterDrone call.
     */
    public static void removeCurrentDrone() {
        if (currentDrone != null) {
            currentDrone.expire();
        }

    }
}
