/*
 * Records a respawn state the first time the player touches this trigger. The constructor builds a
 * collision from the map bounds that only reacts to the player. Once every map object exists,
 * onCreatedAllObjects turns the map properties and the current position into checkpointData. On
 * the first collision, a new CheckpointData built from checkpointData, tagged with the music
 * playing at that moment, becomes GameplayView.levelConfig. onCollision relies on checkpointData
 * having been built by then.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.credits.GameplayView;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import collision.EnvironmentCollision;
import audio.MusicNode;
import util.PropertyMap;

/**
 * CheckpointTrigger is a full entity version of a checkpoint.
 */
public class CheckpointTrigger extends CombatEntity {

    /**
     * Set only by the first collision; nothing here clears it, so the trigger fires once.
     */
    public boolean triggered;
    /**
     * Guards against re-entering _deallocateClass while the superclass teardown is running.
     */
    public boolean deallocating = false;

    public CheckpointData checkpointData;
    /**
     * Creates the trigger with a collision that only reacts to the player.
     */
    public CheckpointTrigger(MapObjectData imap) {
        super(358, imap);

        this.collision = new EnvironmentCollision(this, imap.bounds);
        this.collision.setCollisionFilter("onlyWithPlayer");

    }

    /**
     * For example, "a,b" gives ["a","b"], and a missing key gives an empty array. Parts are not
     * trimmed, so "a, b" keeps " b". The position is captured at call time.
     */
    public final void loadCheckpointFromMap(PropertyMap propertyMap){
        String checkpointSwitchesToActivateString = (String) propertyMap.get("checkpointSwitchToActivate");
        if (checkpointSwitchesToActivateString != null){
            String[] checkpointSwitchesToActivateStringArr = checkpointSwitchesToActivateString.split(",");
            checkpointData = new CheckpointData(checkpointSwitchesToActivateStringArr, position.x, position.y);
        } else {
            checkpointData = new CheckpointData(new String[]{}, position.x, position.y);
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean onCollision(CombatEntity other) {

        if(!triggered) {
            // A new CheckpointData is built here, so setMusic is applied to levelConfig and not to
            // this trigger's stored checkpointData.
            GameplayView.levelConfig = new CheckpointData(checkpointData);
            GameplayView.levelConfig.setMusic(MusicNode.getCurrent());

            triggered = true;
        }
        // Returns false in every case.
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Runs after super so that the position and attributes are in their final state when they
        // are read.
        loadCheckpointFromMap(entityMapInfo.attributes);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void animationEvent(int trackVal, float frameIndex, String eventName) {

    }

    @Override
    public void animationStateComplete(int val) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 trigger, String propertyName, float value) {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 cameraOffset) {
        collision.paint(batch, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch p, Vector22 cameraPos) {
        drawString(p, "checkpoint: " + triggered, 0, cameraPos);
    }

    @Override
    public boolean shouldUpdateObject(Rect regionRect) {
        return super.shouldUpdateObject(regionRect);
    }

    @Override
    public void update() {
    }

    @Override
    public void updateObjectBounds() {
        // The bounds follow the collision shape rather than the raw map data.
        this.left = collision.getLeft();
        this.right = collision.getRight();
        this.top = collision.getTop();
        this.bottom = collision.getBottom();

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }
}
