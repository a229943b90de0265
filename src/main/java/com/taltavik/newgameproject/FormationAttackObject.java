/*
 * Builds an attack formation from map data: a Spine skeleton named by formationName, played at
 * animationSpeed, with movement and lifetime taken from string attributes. Skeleton data is loaded
 * through a static cache shared by every instance, keyed by formation name. Activation comes from
 * a switch event "activate" with value 1 or from external event 604. Each activation spawns
 * CustomVFX children owned by the spawner entity, which is looked up by name once all objects
 * exist. Events 606 and 607 are forwarded to parentWave, and event 611 removes the object when
 * removeOnOwnerDie is set.
 */
package com.taltavik.newgameproject;

import app.entity.SpineAnimationData;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import debug.Logger;
import enemies.EnemyBase;
import util.EntryIterator;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;

/**
 * Formation skeleton whose "energyBall" bones each get a CustomVFX on activation. Once
 * activated, it grows to full scale, then moves, and is removed when lifeTimer expires.
 */
public class FormationAttackObject extends CombatEntity {
    /**
     * Id of the "animation" state that initialize() plays.
     */
    public static final int animationNameId = GameUtils.toId("animation");
    /**
     * Shared across instances. clearImageCache() disposes its entries and nulls it, and getImage()
     * recreates it lazily.
     */
    public static PropertyMap imageCache = new PropertyMap();
    public String formationName;
    public String objectAnim;
    public float animationSpeed;
    public Array energyBones;
    public ObjectList spawnedObjects;
    public FrameTimer lifeTimer;
    /**
     * Duration handed to lifeTimer. It defaults to 300 when the attribute is absent.
     */
    public float removeTime;
    public boolean isStarted;
    public EnemyBase spawner;
    public boolean removeOnOwnerDie;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean isCleaningUp=false;
    public FormationAttackObject(MapObjectData entityMapInfo) {
        super(428, entityMapInfo);
        // Must run before initialize(), which uses removeTime, formationName and animationSpeed.
        parseParams(entityMapInfo.attributes);
        initialize();
        updateObjectBounds();
        isBullet = true;
    }

    public static void clearImageCache() {
        if (imageCache == null) {
            return;
        }
        // Each cached SpineAnimationData is disposed before the map is dropped. After this, the
        // next getImage() call reloads from disk.
        EntryIterator itr = imageCache.iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            SpineAnimationData value = (SpineAnimationData) imageCache.get(key);
            value.dispose();
        }
        if (imageCache != null) {
            imageCache.clear();
        }
        imageCache = null;
    }

    private void parseParams(PropertyMap v) {
        // Attributes are strings, so a non-numeric value makes Float.parseFloat throw. For
        // example, speedX "2.5" gives velocity.x 2.5 per unit of deltaTime.
        velocity.x = Float.parseFloat((String) v.getOrDefault("speedX", "0"));
        velocity.y = Float.parseFloat((String) v.getOrDefault("speedY", "0"));
        formationName = (String) v.getOrDefault("formationName", "star");
        objectAnim = (String) v.getOrDefault("objectAnim", "energyBall9");
        animationSpeed = Float.parseFloat((String) v.getOrDefault("animationSpeed", "1"));
        removeTime = Float.parseFloat((String) v.getOrDefault("removeTime", "300"));
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other text
        // disables removal.
        removeOnOwnerDie=Boolean.parseBoolean((String) v.getOrDefault("removeOnOwnerDie", "true"));
    }

    public static void _initStatic() {
        imageCache = new PropertyMap();
    }

    public void activateEffects() {
        isStarted = true;
        // Bones are re-collected on every activation. A repeated activation therefore builds a
        // fresh spawnedObjects list and adds a second set of children without removing the first.
        findEnergyBones();
        spawnedObjects = new ObjectList();
        for (int j = 0; j < energyBones.size; j++) {
            // Writes objectAnim into this object's own attribute map so the CustomVFX built from
            // it reads it as animationName.
            entityMapInfo.attributes.put("animationName", objectAnim);
            CustomVFX entity = new CustomVFX(entityMapInfo, (Bone) energyBones.get(j));
            // Adds a random fraction to the draw order: a roll of 37 gives drawOrder + 0.37. This
            // staggers sibling effects while keeping them near the formation.
            entity.drawOrder = drawOrder + GameUtils.randomInt(0, 100) / 100f;
            // j = 12 gives "CustomVFX.0012". Names are unique only within one activation.
            entity.name = "CustomVFX.00" + j;
            entity.owner = spawner;
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), entity, entity.name);
            spawnedObjects.add(entity);
            addChild(entity);
        }
        // The lifetime count starts over on each activation.
        lifeTimer.restart();
    }

    public final SpineAnimationData getImage(String name) {
        if (imageCache == null) {
            imageCache = new PropertyMap();
        }
        SpineAnimationData ske = (SpineAnimationData) imageCache.get(name);
        if (ske == null) {
            // Loaded at most once per name while the cache exists, scaled by
            // GameAssets.formationAttackScale.
            ske = new SpineAnimationData("Images/GameObjects/FormationAttack/" + name, GameAssets.formationAttackScale);
            imageCache.put(name, ske);
        }
        return ske;
    }

    public final void findEnergyBones() {
        Array bones = animation.wrapper.skeleton.getBones();
        energyBones = new Array();

        for (int i = 0; i < bones.size; i++) {
            // Unlike the fire-bone search in FireBlastEffect, this match is case-sensitive.
            if (((Bone) bones.get(i)).toString().contains("energyBall")) {
                energyBones.add((Bone) bones.get(i));
            }
        }
    }


    @Override
    public void _deallocateClass() {
        if (isCleaningUp) {
            return;
        }

        isCleaningUp=true;
        energyBones = null;
        // Only the list reference is dropped here; the children themselves are not deallocated by
        // this method.
        spawnedObjects = null;
        if (lifeTimer != null) {
            lifeTimer.dispose();
        }
        lifeTimer = null;
        super._deallocateClass();
        isCleaningUp=false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        if (isStarted) {

            // Once the timer expires, removal is requested and the timer is stopped so it is not
            // acted on again.
            if (lifeTimer.advance(deltaTime)) {
                setRemove(true);
                lifeTimer.stop();
            }

            // Growth is 0.01 per update whatever deltaTime is, so going from 0.5 to 1 takes 50
            // updates. Movement begins only once the scale reaches 1: with speedX 2 and deltaTime
            // 1, x advances 2 per update.
            if (getScaleX() < 1) {
                setScale(getScaleX() + 0.01f);
            } else {
                position.x += velocity.x * deltaTime;
                position.y += velocity.y * deltaTime;
            }
            // Scaling the root bone makes the whole skeleton, including the energy bones the
            // children follow, match the entity scale.
            animation.wrapper.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        }
        // Runs even before activation, so bone world positions stay current for findEnergyBones
        // and debug drawing.
        animation.update();
    }

    @Override
    public HealthBar getHealthBar(MapObjectData entityMapInfo) {
        return null;
    }

    public void initialize() {
        // Created but not started here; activateEffects() restarts it.
        lifeTimer = new FrameTimer(removeTime);
        animation = new SkeletonEntity(this, getImage(formationName));
        animation.onStateChanged(animationNameId, false, -1);
        animation.wrapper.setTimeScale(animationSpeed);
        animation.wrapper.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    @Override
    public void onCreatedAllObjects() {
        // A missing "spawner" attribute leaves spawner null, and the CustomVFX children then get a
        // null owner.
        String name = (String) entityMapInfo.attributes.get("spawner");
        if (name != null)
            spawner = (EnemyBase) GameScene.entityMap.get(name);
    }

    @Override
    public void onDestroy() {
        if (parentWave != null) {
            // Routed through onExternalEvent so that it takes the same forwarding path as an
            // incoming 607.
            onExternalEvent(607, this);
        }
    }

    @Override
    public boolean onCollision(CombatEntity e) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String st, float value) {
        if (st.equals("activate") && value == 1) {
            activateEffects();
        }
    }

    @Override
    public void onExternalEvent(int event, GameEntity other) {
        switch (event) {
            case 604:
                activateEffects();
                break;
            case 606:
                // Forwards with parentWave passed as the other entity. Cases 606 and 607
                // dereference parentWave without a null check.
                parentWave.onExternalEvent(606, parentWave);
                break;
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
            case 611:
                if(removeOnOwnerDie) {
                    setRemove(true);
                }
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        if (Logger.showEnergyBones) {
            // energyBones stays null until the first activation, so the loop is guarded.
            for (int i = 0; energyBones != null && i < energyBones.size; i++) {
                // Draws a 20 by 20 yellow square centred on each energy bone, relative to the
                // camera.
                Bitmap.drawPixelRect(polygonSpriteBatch, (int) ((Bone) energyBones.get(i)).getWorldX() - cameraPos.x - 10,
                        (int) ((Bone) energyBones.get(i)).getWorldY() - cameraPos.y - 10, 20, 20, 255, 255, 0, 255);
            }
        }

        if (Logger.showAnimSpeed) {
            entityProperiesDebug.addText("animSpeed: " + animation.wrapper.getTimeScale());
        }
        drawBounds(polygonSpriteBatch, cameraPos);
    }

    @Override
    public void animationEvent(int id, float f, String event) {

    }

    @Override
    public void animationStateComplete(int animIndex) {

    }
}
