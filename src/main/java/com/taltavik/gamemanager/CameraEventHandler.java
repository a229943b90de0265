/*
 * Turns switch events from the map into camera, warning-screen and enemy settings, and draws the
 * shared particle pool. One handler is kept in the static instance, made by getInstance and
 * cleared by _deallocateClass so the next call builds a new one. Both onSwitchEvent overloads read
 * the current camera node and act on it only when one exists. The warning, enemy-blink and
 * node-disable events are handled whether or not a node is current.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.BossWarningScreen;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameController;
import app.camera.Camera2;
import app.camera.CameraNode;
import app.credits.GameplayView;
import debug.Logger;
import com.taltavik.gamemanager.particleEngine.ParticleEffectPool;
import enemies.EnemyBase;
import util.GameUtils;

public class CameraEventHandler extends GameEntity {
    public static CameraEventHandler instance;

    public CameraEventHandler(MapObjectData mapObjectData) {
        super(mapObjectData);
    }

    /**
     * The handler is built only while instance is null, and later calls return it and ignore their
     * argument. With no map data it makes default data named after the class and registers the
     * handler in GameScene. Given data is used as is, without that registration.
     */
    public static CameraEventHandler getInstance(MapObjectData mapData) {
        if (instance == null) {
            if (mapData == null) {
                mapData = new MapObjectData();
                mapData.reset();
                mapData.name = CameraEventHandler.class.getSimpleName();
                instance = new CameraEventHandler(mapData);
                EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), instance, instance.name, mapData.attributes);
            } else instance = new CameraEventHandler(mapData);
        }
        return instance;
    }

    public final void applySpineShake(String value, CameraNode s) {
        // The value is "shakeName" or "shakeName*count", split on a literal '*'. For example,
        // "heavy*3" looks up "heavy" with a count of 3, and "heavy" alone uses a count of 1. The
        // node name is passed as a label only while debug logging is on.
        String[] array2 = value.split("\\*");

        Camera2.spineShake(GameUtils.findShake(array2[0]), array2.length == 1 ? 1 : Integer.parseInt(array2[1]), Logger.debug ? (s.name + " " + value) : null);
    }

    /**
     * Clears the shared instance.
     */
    public void _deallocateClass() {
        // Cleared before the parent's teardown so that getInstance creates a new handler
        // afterwards.
        instance = null;
        super._deallocateClass();
    }

    public void animationEvent(int trackId, float time, String eventName) {

    }

    public void animationStateComplete(int trackId) {

    }

    public void delayedUpdate() {

    }

    public void resetEntity() {
    }

    public void onSwitchEvent(Switch_v2 owner, String eventType, float value) {
        switch (eventType) {
            // This match is case-sensitive, unlike the camera events below. It also writes the
            // value into both position.z and drawOrder.
            case "drawOrder":
                position.z = drawOrder = value;
                break;
        }

        CameraNode camNode = Camera2.getCurrentNode();

        if (camNode != null) {
            // Each property is written to the node's data and to its settings, so both hold the
            // same value.
            if (eventType.equalsIgnoreCase("offsetX")) {
                camNode.data.offsetX = value;
                camNode.settings.offsetX = value;
            } else if (eventType.equalsIgnoreCase("offsetY")) {
                camNode.data.offsetY = value;
                camNode.settings.offsetY = value;
            } else if (eventType.equalsIgnoreCase("lerp")) {
                camNode.data.lerp = value;
                camNode.settings.lerp = value;
            } else if (eventType.equalsIgnoreCase("scaleMax")) {
                camNode.data.scaleMax = value;
                camNode.settings.scaleMax = value;
            }
        }


        if (eventType.contains("showWarning")) {
            // The first 22 characters of the event type are dropped, and the rest is the entity
            // name looked up in GameScene.
            String bossName__ = eventType.substring(22);

            Switch_v2 warnSw = (Switch_v2) GameScene.entityMap.get(bossName__);
            GameplayView.transitionStep(GameplayView.tutorialScreen);
            BossWarningScreen.warningSwitch=warnSw;
        }
    }

    public void onSwitchEvent(Switch_v2 __, String eventType, String values) {

        CameraNode camNode = Camera2.getCurrentNode();

        if (camNode != null) {
            if (eventType.equalsIgnoreCase("setCamNode") || eventType.equalsIgnoreCase("set")) {
                // The named node is entered with the current node passed in. An unknown name does
                // nothing.
                CameraNode cam2 = Camera2.findNode(values);

                if (cam2 != null)
                    cam2.onEnter(Camera2.getCurrentNode());
            } else if (eventType.equalsIgnoreCase("setTargetObject")) {
                GameEntity e = (GameEntity) GameScene.entityMap.get(values);
                // "Player" takes the level world's player instead of a map entry.
                Camera2.setTarget(values.equals("Player")?GameplayView.levelWorld.getPlayer(): e);
            }  else if (eventType.equalsIgnoreCase("isTrapPlayerX")) {
                // Any value other than "true" (in any case) turns the flag off.
                camNode.settings.trapPlayerX = camNode.data.trapPlayerX = values.equalsIgnoreCase("true");
            } else if (eventType.equalsIgnoreCase("isTrapPlayerY")) {
                camNode.settings.trapPlayerY = camNode.data.trapPlayerY = values.equalsIgnoreCase("true");
            } else if (eventType.equalsIgnoreCase("lockScrollX")) {
                // Stored as a byte: 1 for "true", -1 for anything else.
                camNode.settings.lockScrollX = camNode.data.lockScrollX = (byte) (values.equalsIgnoreCase("true") ? 1 : -1);
            } else if (eventType.equalsIgnoreCase("lockScrollY")) {
                camNode.settings.lockScrollY = camNode.data.lockScrollY = (byte) (values.equalsIgnoreCase("true") ? 1 : -1);
            } else if (eventType.equalsIgnoreCase("scrollFunction")) {
                // The mode is the index of the name in scrollModes. A name that matches no mode
                // leaves scrollFunction unchanged.
                for (int i = 0; i < CameraNode.scrollModes.length; i++) {
                    if (values.equalsIgnoreCase(CameraNode.scrollModes[i])) {
                        camNode.settings.scrollFunction = camNode.data.scrollFunction = i;
                        break;
                    }
                }
            } else if (eventType.equalsIgnoreCase("spineShake")) {
                applySpineShake(values, camNode);
            } else if (eventType.equalsIgnoreCase("shake")) {
                String[] array = GeometryUtils.splitString(values, "-");

                // "a-b-c" is split on '-'. The first and third parts are multiplied by 1000 and
                // truncated, so "0.5-4-1.2" gives 500, 4.0 and 1200.
                Camera2.shake((int) (Float.parseFloat(array[0]) * 1000), Float.parseFloat(array[1]), (int) (Float.parseFloat(array[2]) * 1000));
            } else if (eventType.equalsIgnoreCase("vibrate")) {
                String[] array = GeometryUtils.splitString(values, "-");
                GameController.vibrateFromParams(array);
            }
        }

        if (eventType.contains("showWarning")) {
            String bossName__ = eventType.substring(22);

            Switch_v2 warnSw = (Switch_v2) GameScene.entityMap.get(bossName__);
            GameplayView.transitionStep(GameplayView.tutorialScreen);
            BossWarningScreen.warningSwitch=warnSw;
        }else if(eventType.contains("enemyBlink")){
            // Boolean.parseBoolean gives true only for "true" in any case.
            EnemyBase.setRemoveOnDie(Boolean.parseBoolean(values));
        }
        else {
            // "NodeName-ignorePlayerCollision" disables or enables the named camera node, using
            // values parsed as a boolean.
            String[] array = eventType.split("-");
            if (array.length > 1) {
                if (array[1].equalsIgnoreCase("ignorePlayerCollision")){
                    CameraNode node = Camera2.findNode(array[0]);

                    if (node != null) {
                        node.setDisabled(Boolean.parseBoolean(values));
                    }
                }
            }
        }
    }

    public void paint(PolygonSpriteBatch spriteBatch, Vector22 debugLocationV2) {
        ParticleEffectPool.paint(spriteBatch, debugLocationV2);
    }

    public void update() {}
}
