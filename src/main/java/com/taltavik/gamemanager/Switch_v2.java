/*
 * A map-placed switch that, when triggered, sends "on" attribute values to a list of target
 * entities, and sends "off" values when it is released. The constructor only stores spawn data.
 * onCreate runs initialize, which parses the actor list, the trigger modes and the collision
 * shape. onCreatedAllObjects then resolves actor names to live entities and builds the random
 * selector, once every object exists. Triggers come from collision checks in update, external
 * events, player actions, buttons, timers, cinematics, switch events, damage and linked switches,
 * and most of them end in activate or deactivate. Those two methods share the activated flag, the
 * activation count and, in random mode, the list of actor indices that were picked.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.camera.Camera2;
import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import app.hud.HudManager;
import cinematic.Cinematic;
import collision.BoundingBoxCollider;
import collision.EnvironmentCollision;
import collision.PolygonCollider;
import com.taltavik.newgameproject.ChildTriggerObject;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.ErrorLog;
import debug.Logger;
import util.EntryIterator;
import app.collections.ObjectList;
import util.PropertyMap;

/**
 * Activation and deactivation modes are kept as small integer codes that parseSwitchTypes picks
 * from map attribute strings; most handlers compare against these codes before acting.
 */
public class Switch_v2 extends CombatEntity {
    /**
     * Set by resolveActors for a switch that has a levelClear actor resolving to a ChildEntity;
     * when several switches qualify, the last one resolved wins.
     */
    public static Switch_v2 levelClearSwitch;
    /**
     * -1 means unlimited and is the default for the maxActivation attribute; otherwise activate
     * does nothing once activationCount reaches this value.
     */
    public int maxActivations;
    public boolean showWarning;
    public boolean updateOutsideScreen;
    /**
     * Number of picks per activation in random mode; it defaults to 1 and is read from
     * randomActors.
     */
    public int randomActorCount;
    /**
     * Indices into actors picked by the last random activation, so that random-mode deactivation
     * reverses only those actors; initialize sizes it to the number of actors.
     */
    public ObjectList activatedActors;
    public boolean ignoreCollisions;
    public boolean allowSpecialAttack;
    /**
     * One entry per '|'-separated item of the actorAttributes string, built by parseActors and
     * bound to entities in resolveActors.
     */
    public SwitchData[] actors;
    public boolean isRandom;
    /**
     * 1 for "lights", 3 for "lever", otherwise 2; type 2 has no skeleton, uses the polygon
     * collision and never applies gravity.
     */
    public int animationType;
    /**
     * Codes from parseSwitchTypes: 1 collisionEnter (also the default and "enemies"), 2
     * playerAction, 3 rewardBasket or a linked child trigger, 6 otherSwitch, 7 automatic, 8
     * button, 9 collisionStay, 10 timer.
     */
    public int activationType;
    /**
     * Codes from parseSwitchTypes: 4 collisionExit (the default), 1 collisionEnter, 2
     * playerAction, 3 timer, 5 never, 6 otherSwitch, 7 automatic, 8 button.
     */
    public int deactivationType;
    public FrameTimer activateTimer;
    public FrameTimer deactivateTimer;
    public boolean activated;
    /**
     * Entity named by checkCollisionWith; while it is null, update treats the switch as not
     * colliding and skips checkCollision.
     */
    public GameEntity checkCollisionActor;
    public String checkCollisionWith;
    /**
     * isColliding describes the current frame; wasColliding stays latched from the first contact
     * until checkCollisionExit handles the release.
     */
    public boolean isColliding;
    public boolean wasColliding;
    /**
     * The spawn values are stored once and read on every initialize, so a reset puts the switch
     * back at the same place with the same setup.
     */
    public float spawnX;
    public float spawnY;
    public float spawnDepth;
    public PropertyMap attributes;
    public float[] polyPoints;
    /**
     * Set right after the silent initial deactivation in resolveActors, so that the next call to
     * playSwitchSound stays quiet and only clears this flag.
     */
    public boolean skipNextSound;
    public boolean activatedByEnemies;
    public boolean applyGravity;
    /**
     * Switches named in belongsTo when a logicCondition attribute exists; update reads their
     * activated flags.
     */
    public ObjectList linkedSwitches;
    /**
     * Holds the indices 0..actors.length-1 and is built in onCreatedAllObjects; activate draws
     * from it in random mode.
     */
    public SelectionList randomSelector;
    public int activationCount;

    /**
     * Guards _deallocateClass against running again while it is already tearing down.
     */
    public boolean isDeallocated = false;
    /**
     * NA by default; AND or OR makes update activate this switch from the state of linkedSwitches.
     */
    public logicConditions logicCondition;
    /**
     * While true, both activate and deactivateActors return at once, so the switch's state cannot
     * change.
     */
    public boolean isLocked = false;

    /**
     * Records only the spawn data; parsing and collision setup wait for initialize, which onCreate
     * and resetGameObject call.
     */
    public Switch_v2(MapObjectData mapObjectData) {
        super(9992, mapObjectData);
        this.allowSpecialAttack = true;
        this.logicCondition = logicConditions.NA;
        this.setSpawnData(mapObjectData.position[0], mapObjectData.position[1], mapObjectData.position[2], mapObjectData.attributes, mapObjectData.bounds);
    }

    /**
     * Simple gravity: each call adds 0.5 to the vertical speed, capped at 8, and moves by speed
     * times deltaTime. Starting from rest, the cap is reached after 16 calls.
     */
    private void fall() {
        if (this.isOnGround) {
            return;
        }
        Vector22 velocity = this.velocity;
        if ((velocity.y += 0.5f) > 8.0f) {
            velocity.y = 8.0f;
        }
        this.position.y += this.velocity.y * this.deltaTime;
    }

    /**
     * Rebuilds runtime state from the stored spawn data. parseSwitchTypes must run before
     * createCollision, because createCollision reads animationType, activatedByEnemies and maxHP.
     */
    private void initialize() {
        this.ID = 9992;
        // Only a switch whose parent has ID -1 goes back to its spawn point; an attached switch
        // keeps its current position.
        if (this.parent.ID == -1) {
            this.position = new Vector22(this.spawnX, this.spawnY);
        }
        this.velocity = new Vector22();
        this.wasColliding = false;
        this.isColliding = false;
        this.isOnGround = false;
        this.parseActors(this.attributes);
        this.parseSwitchTypes(this.attributes, this.spawnDepth);
        this.createCollision(this.attributes, this.polyPoints);
        this.gameObject = this;
        // Sized after parseActors so it can hold an index for every actor.
        this.activatedActors = new ObjectList(this.actors.length);
    }

    /**
     * The count goes up before any effect, so reaching maxActivations blocks later calls: with a
     * limit of 2, the third call returns without doing anything.
     */
    public void activate() {
        if (this.isLocked) {
            return;
        }
        if (this.maxActivations != -1 && this.activationCount >= this.maxActivations) {
            return;
        }
        ++this.activationCount;
        if (this.animation != null) {
            this.playActivateAnimation();
        }
        // Restarting here means a timed deactivation always counts from the latest activation.
        if (this.deactivateTimer != null) {
            this.deactivateTimer.restart();
        }
        if (!this.isRandom) {
            for (int i = 0; i < this.actors.length; ++i) {
                this.activateActor(this.actors[i]);
            }
        } else {
            // Earlier picks are dropped so that the next deactivation reverses only the actors
            // chosen now.
            this.activatedActors.clear();
            int random = this.randomActorCount;
            while (random > 0) {
                final int nextRandom = (int) this.randomSelector.nextRandom();
                this.activateActor(this.actors[nextRandom]);
                this.activatedActors.add(nextRandom);
                --random;
            }
        }
        this.activated = true;
    }

    /**
     * In collisionStay mode, activation repeats every update while contact lasts; it is still
     * limited by maxActivations and isLocked.
     */
    public final void checkCollisionStay() {
        if (this.activationType == 9 && this.isColliding && !this.ignoreCollisions) {
            this.activate();
        }
    }

    /**
     * Clears the actor's old collision results before testing against this switch's collider. With
     * allowSpecialAttack off, the actor must also pass canAllowCollisionWithSwitch. Any miss
     * clears isColliding, which lets checkCollisionExit on the next update see the release.
     */
    public final void checkCollision() {
        this.checkCollisionActor.clearCollisions();
        if (this.checkCollisionActor.isCollisionWith(this.collision)) {
            if (!this.allowSpecialAttack) {
                if (this.checkCollisionActor.canAllowCollisionWithSwitch()) {
                    this.activateOnCollision();
                } else {
                    this.isColliding = false;
                }
            } else {
                this.activateOnCollision();
            }
        } else {
            this.isColliding = false;
        }
    }

    /**
     * Runs at the start of update, so it sees the flags left by the previous frame's
     * checkCollision. wasColliding is cleared even when collisions are ignored, so a later contact
     * counts as a new entry.
     */
    public final void checkCollisionExit() {
        if (this.wasColliding && !this.isColliding) {
            if (!this.ignoreCollisions) {
                this.deactivateOnExit();
            }
            this.wasColliding = false;
        }
    }

    /**
     * With a logicCondition attribute, s is a comma-separated list of switch names to combine.
     * Otherwise s names a single entity, and only an entity with ID 113 is bound as a
     * ChildTriggerObject, which switches this switch to activationType 3.
     */
    public final void linkBelongsTo(final String s) {
        if (this.attributes.containsKey("logicCondition")) {
            final String[] split = s.split(",");
            this.linkedSwitches = new ObjectList();
            for (int i = 0; i < split.length; ++i) {
                // The return value is discarded; entityMap is read as a static field.
                GameScene.getInstance();
                this.linkedSwitches.add((Switch_v2) GameScene.entityMap.get(split[i]));
            }
            this.logicCondition = this.parseLogicCondition(((String) this.attributes.get("logicCondition")).toLowerCase());
            return;
        }
        final GameEntity value = (GameEntity) GameScene.entityMap.get(s);
        if (value == null) {
            return;
        }
        if (value.ID != 113) {
            return;
        }
        this.bindPositionTo((ChildTriggerObject) value);
        this.activationType = 3;
    }

    /**
     * Gives the child trigger a back reference and copies the on values of positionX and positionY
     * actors into its anchor. The y value is negated, so a positionY on value of 40 gives anchor.y
     * = -40.
     */
    public final void bindPositionTo(final ChildTriggerObject childTriggerObject) {
        childTriggerObject.linkedSwitch = this;
        for (int i = 0; i < this.actors.length; ++i) {
            if (this.actors[i].getAttribute().equalsIgnoreCase("positionX")) {
                childTriggerObject.anchor.x = this.actors[i].getOnValue();
            }
            if (this.actors[i].getAttribute().equalsIgnoreCase("positionY")) {
                childTriggerObject.anchor.y = -this.actors[i].getOnValue();
            }
        }
    }

    public void deactivate() {
        this.deactivateActors(false);
    }

    /**
     * b = true skips WaveManager actors; resolveActors passes true when it sets the initial off
     * state. In random mode, only the indices in activatedActors are reversed.
     */
    public void deactivateActors(final boolean b) {
        if (this.isLocked) {
            return;
        }
        Logger.logWarning("Switch Dectivate: " + this);
        if (this.animation != null) {
            this.playDeactivateAnimation();
        }
        if (!this.isRandom) {
            for (int i = 0; i < this.actors.length; ++i) {
                this.deactivateActor(this.actors[i], b);
            }
        } else {
            int n;
            for (int j = 0; j < this.activatedActors.count(); ++j) {
                n = (int) this.activatedActors.get(j);
                this.deactivateActor(this.actors[n], b);
            }
        }
        // Restoring HP lets a switch triggered by damage be shot again after it is released.
        if (this.maxHP != 0.0f) {
            this.currentHP = this.maxHP;
        }
        this.activated = false;
    }

    /**
     * Draws a debug line from the switch to each actor in two halves of different colours, split
     * at the midpoint and shifted by the parallax point. For a switch at (0,0) and an actor at
     * (100,50), the split falls at (50,25). Camera handler actors are skipped.
     */
    public void paintLinks(final PolygonSpriteBatch polygonSpriteBatch, final Vector22 parallaxPoint) {
        if (this.actors == null) {
            return;
        }
        for (int i = 0; i < this.actors.length; ++i) {
            final GameEntity entity = this.actors[i].getEntity();
            if (entity instanceof CameraEventHandler) {
                continue;
            }
            if (entity != null) {
                Bitmap.drawLine(polygonSpriteBatch, this.position.x - parallaxPoint.x, this.position.y - parallaxPoint.y, (entity.position.x + this.position.x) / 2.0f - parallaxPoint.x, (entity.position.y + this.position.y) / 2.0f - parallaxPoint.y, 3, 0, 255, 255, 255);
                Bitmap.drawLine(polygonSpriteBatch, (entity.position.x + this.position.x) / 2.0f - parallaxPoint.x, (entity.position.y + this.position.y) / 2.0f - parallaxPoint.y, entity.position.x - parallaxPoint.x, entity.position.y - parallaxPoint.y, 3, 0, 153, 255, 255);
            }
        }
    }

    /**
     * A null tag means the off field parsed as a number, so the float is sent. A "---" tag marks a
     * field that must not be sent, so nothing is sent. Any other tag is sent as text.
     */
    public final void sendDeactivateEvent(final SwitchData switchData, final GameEntity gameEntity) {
        if (switchData.getTag() == null) {
            gameEntity.entitySwitchEvent(this, switchData.getAttribute(), switchData.getOffValue());
        } else if (!switchData.getTag().equalsIgnoreCase("---")) {
            gameEntity.entitySwitchEvent(this, switchData.getAttribute(), switchData.getTag());
        }
    }

    /**
     * -999 is the marker parseActors stores for a numeric field that must not be sent. Unresolved
     * actors (null) are skipped.
     */
    public final void deactivateActor(final SwitchData switchData, final boolean b) {
        if (switchData.getOffValue() == -999.0f) {
            return;
        }
        final GameEntity entity = switchData.getEntity();
        if (entity == null || (b && entity instanceof WaveManager)) {
            return;
        }
        // An actor with ID 100 fans out: the event goes to every object in the level world, each
        // cast to ChildEntity.
        if (entity.ID == 100) {
            final EntryIterator iterator = GameplayView.levelWorld.getObjects().iterator();
            while (iterator.hasNext()) {
                this.sendDeactivateEvent(switchData, (ChildEntity) iterator.next());
            }
        } else {
            this.sendDeactivateEvent(switchData, entity);
        }
    }

    /**
     * Mirror of deactivateActor for on values. There is no WaveManager exclusion, because
     * activation always reaches every actor.
     */
    public final void activateActor(final SwitchData switchData) {
        if (switchData.getOnValue() == -999.0f) {
            return;
        }
        final GameEntity entity = switchData.getEntity();
        if (entity == null) {
            return;
        }
        if (entity.ID == 100) {
            final EntryIterator iterator = GameplayView.levelWorld.getObjects().iterator();
            while (iterator.hasNext()) {
                this.sendActivateEvent(switchData, (ChildEntity) iterator.next());
            }
        } else {
            this.sendActivateEvent(switchData, entity);
        }
    }

    /**
     * Same rule as sendDeactivateEvent, using the label and the on value.
     */
    public final void sendActivateEvent(final SwitchData switchData, final GameEntity gameEntity) {
        if (switchData.getLabel() == null) {
            gameEntity.entitySwitchEvent(this, switchData.getAttribute(), switchData.getOnValue());
        } else if (!switchData.getLabel().equalsIgnoreCase("---")) {
            gameEntity.entitySwitchEvent(this, switchData.getAttribute(), switchData.getLabel());
        }
    }

    public final void toggle() {
        if (this.activated) {
            this.deactivate();
        } else {
            this.activate();
        }
    }

    /**
     * Names not found in entityMap that contain "currentCam" fall back to the CameraEventHandler
     * singleton; other misses return null.
     */
    public final GameEntity findActor(final String s) {
        GameEntity entity = (GameEntity) GameScene.entityMap.get(s);
        if (entity == null && s.contains("currentCam")) {
            entity = CameraEventHandler.getInstance(null);
        }
        return entity;
    }

    /**
     * The caller lowercases the text first. Any unknown text gives NA, which makes update return
     * before any logic check.
     */
    public final logicConditions parseLogicCondition(final String s) {
        switch (s) {
            case "or":
                return logicConditions.OR;
            case "and":
                return logicConditions.AND;
            default:
                return logicConditions.NA;
        }
    }

    public SwitchData[] getActors() {
        return this.actors;
    }

    /**
     * Used by update so that a timer switch only counts down while it overlaps the scene's active
     * rectangle, unless updateOutsideScreen is set.
     */
    public final boolean isPlayerInRange() {
        return GeometryUtils.rectIntersects(this, GameScene.activeRect);
    }

    /**
     * True when the next player action would change state: an inactive switch with playerAction
     * activation, or an active one with playerAction deactivation.
     */
    public boolean isPlayerActionPending() {
        return (this.activationType == 2 && !this.activated) || (this.deactivationType == 2 && this.activated);
    }

    /**
     * Releases both timers and drops parsed data before the superclass teardown; the isDeallocated
     * guard blocks recursive calls during that teardown.
     */
    @Override
    public void _deallocateClass() {
        if (this.isDeallocated) {
            return;
        }
        this.isDeallocated = true;
        this.actors = null;
        this.applyGravity = false;
        if (this.deactivateTimer != null) {
            this.deactivateTimer.dispose();
        }
        this.deactivateTimer = null;
        if (this.activateTimer != null) {
            this.activateTimer.dispose();
        }
        this.activateTimer = null;
        this.checkCollisionActor = null;
        this.attributes = null;
        this.polyPoints = null;
        super._deallocateClass();
        this.isDeallocated = false;
    }

    public enum logicConditions {
        AND,
        OR,
        NA;
    }

    /**
     * When both modes are collisionEnter, each new contact flips the state. Otherwise, with
     * activation 1 and deactivation 4, the first contact activates and checkCollisionExit later
     * deactivates.
     */
    public final void evaluateActivation() {
        if (this.activationType == 1 && this.deactivationType == 1) {
            this.toggle();
            return;
        }
        if (this.activationType == 1 && !this.activated) {
            this.activate();
        }
        if (this.deactivationType == 1 && this.activated) {
            this.deactivate();
        }
    }

    @Override
    public void animationEvent(final int n, final float n2, final String s) {
    }

    /**
     * The lever plays a one-shot transition; once it completes, the matching idle state takes over
     * so the lever stays on or off.
     */
    @Override
    public void animationStateComplete(final int n) {
        if (n == GameConstants.leverOffToOnId) {
            this.animation.onStateChanged(GameConstants.leverOnIdleId, false, -1);
        } else if (n == GameConstants.leverOnToOffId) {
            this.animation.onStateChanged(GameConstants.leverOffIdleId, false, -1);
        }
    }

    /**
     * Only collisionExit mode (4) reacts to the end of contact.
     */
    public final void deactivateOnExit() {
        if (this.deactivationType == 4) {
            this.deactivate();
        }
    }

    /**
     * Acts only when the switch's left bound is at or before the camera's left bound and its right
     * bound is at or past the camera's right bound. wasColliding makes evaluateActivation run once
     * per contact. The flags are set even while collisions are ignored.
     */
    public final void activateOnCollision() {
        if (this.left <= Camera2.getLeftBound() && this.right >= Camera2.getRightBound()) {
            if (!this.wasColliding && !this.ignoreCollisions) {
                this.evaluateActivation();
            }
            this.isColliding = (this.wasColliding = true);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Button events (code 8) set the state in the missing direction only, so a switch already in
     * the target state ignores them.
     */
    public final void onButtonEvent() {
        if (!this.activated && this.activationType == 8) {
            this.activate();
        } else if (this.activated && this.deactivationType == 8) {
            this.deactivate();
        }
    }

    /**
     * Same pattern as onButtonEvent for playerAction mode (2), except that it is blocked while
     * collisions are ignored.
     */
    public final void onPlayerActionEvent() {
        if (this.ignoreCollisions) {
            return;
        }
        if (!this.activated && this.activationType == 2) {
            this.activate();
        } else if (this.activated && this.deactivationType == 2) {
            this.deactivate();
        }
    }

    /**
     * External event 603 counts as a collision only for switches that have no dedicated
     * checkCollisionActor.
     */
    public void activateIfNoCheck() {
        if (this.checkCollisionActor == null) {
            this.activateOnCollision();
        }
    }

    /**
     * A pending skip is used up by a single call. A sound plays only while the current animation
     * is the lights on or off state.
     */
    public final void playSwitchSound() {
        if (this.skipNextSound) {
            this.skipNextSound = false;
            return;
        }
        if (this.animation != null) {
            final int animationId = this.animation.currentAnimation;
            if (animationId == GameConstants.onId || animationId == GameConstants.offId) {
                SoundManager.playEffect(379, false);
            }
        }
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    /**
     * Each '|'-separated entry needs at least four comma fields: name, attribute, off value, on
     * value. "door,positionY,0,120" gives off 0 and on 120, while "DONT_CARE" or "---" gives -999.
     * Non-numeric text such as "door,state,closed,open" fails parsing and is stored instead as tag
     * "closed" and label "open".
     */
    public final void parseActors(final PropertyMap propertyMap) {
        final String[] splitStringNoRegex = GeometryUtils.splitStringNoRegex(((String) propertyMap.get("actorAttributes")).trim(), "|");
        final SwitchData[] parsedActors = new SwitchData[splitStringNoRegex.length];
        for (int i = 0; i < splitStringNoRegex.length; ++i) {
            // showWarning is set if any entry contains the text anywhere; onCreatedAllObjects then
            // passes the switch position to the HUD.
            if (splitStringNoRegex[i].contains("showWarning")) {
                this.showWarning = true;
            }
            final String[] splitString = GeometryUtils.splitString(splitStringNoRegex[i], ",");
            for (int j = 0; j < splitString.length; ++j) {
                parsedActors[i] = new SwitchData();
                parsedActors[i].setName(splitString[0].trim());
                parsedActors[i].setAttribute(splitString[1].trim());
                final String trim = splitString[2].trim();
                final String trim2 = splitString[3].trim();
                // DONT_CARE and "---" mark a value that must not be sent (-999 for numbers)
                try {
                    if (!trim.equalsIgnoreCase("DONT_CARE") && !trim.equalsIgnoreCase("---")) {
                        parsedActors[i].setOffValue(Float.parseFloat(trim));
                    } else {
                        parsedActors[i].setOffValue(-999.0f);
                    }
                    if (!trim2.equalsIgnoreCase("DONT_CARE") && !trim2.equalsIgnoreCase("---")) {
                        parsedActors[i].setOnValue(Float.parseFloat(trim2));
                    } else {
                        parsedActors[i].setOnValue(-999.0f);
                    }
                } catch (NumberFormatException ex) {
                    if (!trim.equalsIgnoreCase("DONT_CARE") && !trim.equalsIgnoreCase("---")) {
                        parsedActors[i].setTag(trim);
                    } else {
                        parsedActors[i].setTag("---");
                    }
                    if (!trim2.equalsIgnoreCase("DONT_CARE") && !trim2.equalsIgnoreCase("---")) {
                        parsedActors[i].setLabel(trim2);
                    } else {
                        parsedActors[i].setLabel("---");
                    }
                }
            }
        }
        this.actors = parsedActors;
    }

    /**
     * Probes one unit below the collider's bottom for the nearest polygon and remembers it as the
     * hint for the next search. Polygons marked hurtNoCollision are ignored. The switch's bottom
     * is placed on the intersection nearest its current y: with height 40 and a surface at 300, y
     * becomes 280.
     */
    public final void snapToGround() {
        this.isOnGround = false;
        final PolygonCollider polyAtNearest = GameScene.getInstance().getPolyAtNearest(this.position.x, this.position.y + this.collision.getHeight() / 2.0f + 1.0f, this.belowCollisionPoly);
        if (polyAtNearest != null) {
            this.belowCollisionPoly = polyAtNearest;
        }
        if (polyAtNearest == null || polyAtNearest.hurtNoCollision) {
            return;
        }
        final float[] intersectionsAtX = polyAtNearest.getIntersectionsAtX(this.position.x);
        this.position.y = intersectionsAtX[GeometryUtils.nearestIndex(intersectionsAtX, this.position.y)] - this.collision.getHeight() / 2.0f;
        this.isOnGround = true;
    }

    public final void setSpawnData(final float spawnX, final float spawnY, final float spawnDepth, final PropertyMap attributes, final float[] polyPoints) {
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.spawnDepth = spawnDepth;
        this.attributes = attributes;
        this.polyPoints = polyPoints;
    }

    /**
     * Every type except 2 gets the shared switch skeleton, a box collider fitted to it, the off
     * pose and a tint. Type 2 uses the polygon points. The collider name depends on whether
     * enemies trigger the switch, and otherwise on whether it has HP.
     */
    public final void createCollision(final PropertyMap propertyMap, final float[] array) {
        if (this.animationType != 2) {
            GameAssets.loadSwitchSkeleton();
            animation = new SkeletonEntity(this, new SpineSkeletonWrapper(this, GameAssets.switchSkeleton, true));
            this.collision = new BoundingBoxCollider(this.animation.wrapper.skeleton, this);
            this.playDeactivateAnimation();
            this.applyTint(propertyMap);
        } else {
            this.collision = new EnvironmentCollision(this, array);
        }
        if (this.activatedByEnemies) {
            this.collision.setName("switch_with_enemy");
        } else {
            if (this.maxHP == 0.0f) {
                this.collision.setName("switch");
            } else {
                this.collision.setName("switch_with_bullet");
            }
        }
        this.collision.updateBounds();
    }

    /**
     * Missing attributes fall back to collisionEnter, collisionExit, a one-second timer, special
     * attacks allowed, one random pick, gravity on and unlimited activations. isRandom only needs
     * to be present; its value is not read.
     */
    public final void parseSwitchTypes(final PropertyMap propertyMap, final float n) {
        final String s = (String) propertyMap.getOrDefault("activationType", "collisionEnter");
        this.activationType = 1;
        if (s.equals("collisionStay")) {
            this.activationType = 9;
        } else if (s.equals("playerAction")) {
            this.activationType = 2;
        } else if (s.equals("rewardBasket")) {
            this.activationType = 3;
        } else if (s.equals("otherSwitch")) {
            this.activationType = 6;
        } else if (s.equals("automatic")) {
            this.activationType = 7;
        } else if (s.equals("button")) {
            this.activationType = 8;
        } else if (s.equals("timer")) {
            this.activationType = 10;
            // The timer length is given in seconds, "1" by default; non-numeric text throws
            // NumberFormatException.
            final float float1 = Float.parseFloat((String) propertyMap.getOrDefault("timerSec", "1"));
            this.activateTimer = new FrameTimer(float1);
        } else if (s.equals("lastWave")) {
            this.ignoreCollisions = true;
        }
        if (propertyMap.containsKey("allowSpecialAttackCollision")) {
            this.allowSpecialAttack = Boolean.parseBoolean((String) propertyMap.getOrDefault("allowSpecialAttackCollision", "true"));
        } else {
            this.allowSpecialAttack = true;
        }
        final String s2 = (String) propertyMap.getOrDefault("deactivationType", "collisionExit");
        this.deactivationType = 4;
        if (s2.equals("collisionEnter")) {
            this.deactivationType = 1;
        } else if (s2.equals("never")) {
            this.deactivationType = 5;
        } else if (s2.equals("playerAction")) {
            this.deactivationType = 2;
        } else if (s2.equals("timer")) {
            this.deactivationType = 3;
            final float float2 = Float.parseFloat((String) propertyMap.getOrDefault("deactivationTimerSec", "1"));
            this.deactivateTimer = new FrameTimer(float2);
        } else if (s2.equals("otherSwitch")) {
            this.deactivationType = 6;
        } else if (s2.equals("automatic")) {
            this.deactivationType = 7;
        } else if (s2.equals("button")) {
            this.deactivationType = 8;
        }
        if (this.entityMapInfo.attributes.containsKey("hp")) {
            this.currentHP = Float.parseFloat((String) this.entityMapInfo.attributes.get("hp"));
            this.maxHP = this.currentHP;
        }
        if (this.entityMapInfo.attributes.containsKey("isRandom")) {
            this.isRandom = true;
        }
        this.randomActorCount = 1;
        if (this.entityMapInfo.attributes.containsKey("randomActors")) {
            this.randomActorCount = Integer.parseInt((String) this.entityMapInfo.attributes.get("randomActors"));
        }
        // "enemies" is not among the names above, so activationType stays 1 and only this flag
        // changes how contacts are routed in onCollision.
        if (((String) propertyMap.getOrDefault("activationType", "collisionEnter")).equals("enemies")) {
            this.activatedByEnemies = true;
        }
        final String s3 = (String) propertyMap.getOrDefault("animationType", "false");
        this.animationType = 2;
        if (s3.equals("lights")) {
            this.animationType = 1;
        } else if (s3.equals("lever")) {
            this.animationType = 3;
        }
        if (((String) propertyMap.getOrDefault("applyGravity", "true")).equals("true")) {
            this.applyGravity = true;
        }
        // Type 2 has no skeleton to rest on ground, so gravity is always disabled for it, whatever
        // the attribute says.
        if (this.animationType == 2) {
            this.applyGravity = false;
        }
        this.maxActivations = Integer.parseInt((String) propertyMap.getOrDefault("maxActivation", "-1"));
        this.updateOutsideScreen = Boolean.parseBoolean((String) propertyMap.getOrDefault("updateOutsideScreen", "false"));
        this.setParentName(propertyMap);
    }

    /**
     * Lights switch straight to the off state and play a sound. Levers play the on-to-off
     * transition once, and animationStateComplete then moves them to idle.
     */
    public final void playDeactivateAnimation() {
        if (this.animationType == 1) {
            this.animation.onStateChanged(GameConstants.offId, false, -1);
            this.playSwitchSound();
        } else {
            this.animation.onStateChanged(GameConstants.leverOnToOffId, false, 1);
        }
    }

    /**
     * Counterpart of playDeactivateAnimation for the on direction.
     */
    public final void playActivateAnimation() {
        if (this.animationType == 1) {
            this.animation.onStateChanged(GameConstants.onId, false, -1);
            this.playSwitchSound();
        } else {
            this.animation.onStateChanged(GameConstants.leverOffToOnId, false, 1);
        }
    }

    /**
     * Must run after every object exists, because it looks entities up by name. A missing actor is
     * logged and stored as null, which activateActor and deactivateActor skip. It ends with a
     * silent reset to the off values, excluding WaveManager actors.
     */
    public final void resolveActors() {
        for (int i = 0; i < this.actors.length; ++i) {
            final String name = this.actors[i].getName();
            final GameEntity actor = this.findActor(name);
            if (actor == null) {
                ErrorLog.log(this.name + " could not find actor: " + name);
            }
            this.actors[i].setEntity(actor);
            if (actor instanceof ChildEntity && this.actors[i].getAttribute().equalsIgnoreCase("levelClear")) {
                Switch_v2.levelClearSwitch = this;
            }
        }
        final String s = (String) this.attributes.get("belongsTo");
        if (s != null) {
            this.linkBelongsTo(s);
        }
        if (this.attributes.containsKey("checkCollisionWith")) {
            this.checkCollisionWith = (String) this.attributes.get("checkCollisionWith");
            this.checkCollisionActor = (GameEntity) GameScene.entityMap.get(this.checkCollisionWith);
        }
        this.deactivateActors(true);
        this.skipNextSound = true;
    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    /**
     * Automatic mode (7) activates as soon as the switch wakes, if it is not already on.
     */
    @Override
    public void onAwake() {
        if (this.activationType == 7 && !this.activated) {
            this.activate();
        }
    }

    /**
     * For "ignoreCollisions", the second argument "1" turns ignoring on and any other text turns
     * it off.
     */
    @Override
    public void onCinematicEvent(final String s, final String[] array, final Cinematic cinematic) {
        if (s.equalsIgnoreCase("activate")) {
            this.activate();
        } else if (s.equalsIgnoreCase("deactivate")) {
            this.deactivate();
        } else if (s.equalsIgnoreCase("ignoreCollisions")) {
            this.ignoreCollisions = array[1].equals("1");
        }
    }

    /**
     * Contacts that are not platforms, and any contact for type 2, only matter for enemies when
     * the switch is in enemies mode. The method always returns false.
     */
    @Override
    public boolean onCollision(final CombatEntity combatEntity) {
        if (!combatEntity.isPlatform || this.animationType == 2) {
            if (combatEntity.isEnemy && this.activatedByEnemies) {
                this.activateOnCollision();
            }
            return false;
        }
        // Rest on the platform and move along with it
        if (this.position.y + this.collision.getHeight() / 2.0f > combatEntity.collision.getBottom() && !combatEntity.isOnGround) {
            this.velocity.y = 0.0f;
            this.isOnGround = true;
            combatEntity.addChild(this);
            this.position.y = combatEntity.collision.getBottom() - this.collision.getHeight() / 2.0f + 3.0f;
        }
        return false;
    }

    @Override
    public void onCreate() {
        this.initialize();
    }

    /**
     * The random selector is built here instead of in initialize, so resetGameObject keeps the
     * existing selector.
     */
    @Override
    public void onCreatedAllObjects() {
        if (this.showWarning) {
            HudManager.setBounds(this.position);
        }
        this.resolveActors();
        final int length = this.actors.length;
        final Integer[] array = new Integer[length];
        for (int n = 0; n < length; ++n) {
            array[n] = n;
        }
        this.randomSelector = new SelectionList(array);
    }

    /**
     * Codes are routed as follows: 603 collision without a check actor, 605 player action, 604
     * forced activation (still subject to lock and limit), 608 button, 10 damage. Other codes are
     * ignored.
     */
    @Override
    public void onExternalEvent(final int n, final GameEntity gameEntity) {
        switch (n) {
            case 603: {
                this.activateIfNoCheck();
                return;
            }
            case 605: {
                this.onPlayerActionEvent();
                return;
            }
            case 10: {
                this.takeDamage(gameEntity);
                return;
            }
            case 604: {
                this.activate();
                return;
            }
            case 608: {
                this.onButtonEvent();
                break;
            }
        }
    }

    /**
     * In automatic mode (7), going to sleep also deactivates the switch.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        if (this.deactivationType == 7) {
            this.deactivate();
        }
    }

    /**
     * Any attribute containing "activate", which includes "deactivate", is decided by the value:
     * nonzero activates and zero deactivates. "timerSec" turns the switch into a timer switch with
     * a new timer of n seconds.
     */
    @Override
    public void onSwitchEvent(final Switch_v2 switch_v2, final String s, final float n) {
        if (s.contains("activate")) {
            if (n != 0.0f) {
                this.activate();
            } else {
                this.deactivate();
            }
        } else if (s.contains("ignoreCollisions")) {
            this.ignoreCollisions = (n == 1.0f);
        } else if (s.contains("timerSec")) {
            this.activationType = 10;
            this.activateTimer = new FrameTimer(n);
        } else if (s.contains("deactivationTimerSec")) {
            this.deactivationType = 3;
            this.deactivateTimer = new FrameTimer(n);
        }
    }

    /**
     * Text form of a switch event; only ignoreCollisions is handled, and anything other than
     * "true" clears it.
     */
    @Override
    public void onSwitchEvent(final Switch_v2 switch_v2, final String s, final String s2) {
        if (s.contains("ignoreCollisions")) {
            this.ignoreCollisions = Boolean.parseBoolean(s2);
        }
    }

    /**
     * Without a tintColor attribute the tint is opaque white. Otherwise the string is parsed as
     * four floats in red, green, blue, alpha order.
     */
    public final void applyTint(final PropertyMap propertyMap) {
        float[] parseFloatArray;
        if (propertyMap == null || propertyMap.get("tintColor") == null) {
            parseFloatArray = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        } else {
            parseFloatArray = GeometryUtils.parseFloatArray((String) propertyMap.get("tintColor"));
        }
        this.tintColor = new Color(parseFloatArray[0], parseFloatArray[1], parseFloatArray[2], parseFloatArray[3]);
        this.animation.wrapper.skeleton.setColor(this.tintColor);
    }

    /**
     * The debug countdowns show the timer duration minus the whole seconds already elapsed.
     */
    @Override
    public void paint(final PolygonSpriteBatch polygonSpriteBatch, final Vector22 parallaxPoint) {
        if (this.animation != null) {
            SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, this.animation.wrapper.skeleton, parallaxPoint);
        }
        if (Logger.debugEnabled && this.maxHP > 0.0f) {
            drawString(polygonSpriteBatch, "Switch HP: " + this.currentHP, 0, parallaxPoint);
        }
        if (Logger.debugEnabled && this.activateTimer != null) {
            drawString(polygonSpriteBatch, "Activate in :- " + (this.activateTimer.getDurationSeconds() - this.activateTimer.getWholeSeconds()), 10, parallaxPoint);
        }
        if (Logger.debugEnabled && this.deactivateTimer != null) {
            drawString(polygonSpriteBatch, "Deactivate in :- " + (this.deactivateTimer.getDurationSeconds() - this.deactivateTimer.getWholeSeconds()), 30, parallaxPoint);
        }
    }

    @Override
    public void paintDebug(final PolygonSpriteBatch polygonSpriteBatch, final Vector22 parallaxPoint) {
        super.paintDebug(polygonSpriteBatch, parallaxPoint);
        this.drawBounds(polygonSpriteBatch, parallaxPoint);
        this.collision.draw(polygonSpriteBatch, parallaxPoint);
        drawString(polygonSpriteBatch, this.activated ? "on " : "off ", -50, parallaxPoint);
    }

    /**
     * Re-arms whenever the timer is stopped and the switch is off, so a timer switch fires again
     * after each deactivation. It counts down with tick() and activates once when the timer
     * expires.
     */
    public final void updateActivateTimer() {
        if (this.activateTimer == null) {
            return;
        }
        if (!this.activateTimer.isRunning() && !this.activated) {
            this.activateTimer.restart();
        }
        if (this.activateTimer.tick()) {
            this.activateTimer.stop();
            this.activate();
        }
    }

    public void updateCollision() {
        this.collision.updateBounds();
    }

    /**
     * Repeats the creation sequence without rebuilding the random selector.
     */
    @Override
    public void resetGameObject() {
        this.initialize();
        this.resolveActors();
    }

    /**
     * Advances only a running timer, which activate starts, so timed deactivation counts from the
     * latest activation.
     */
    public final void updateDeactivateTimer() {
        if (this.deactivateTimer != null && this.deactivateTimer.isRunning() && this.deactivateTimer.advance(this.deltaTime)) {
            this.deactivateTimer.stop();
            this.deactivate();
        }
    }

    /**
     * keepAlive defaults to true; such switches are registered with the scene so that
     * resetGameObject runs when the scene resets.
     */
    @Override
    public void setKeepAlive() {
        this.keepAlive = Boolean.parseBoolean((String) this.entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (this.keepAlive) {
            GameScene.getInstance().addResettable(this);
        }
    }

    /**
     * Switches with timers or a logic condition update even outside the given rectangle, so
     * countdowns and linked checks keep running.
     */
    @Override
    public boolean shouldUpdateObject(final Rect rect) {
        return this.deactivateTimer != null || this.activateTimer != null || !this.logicCondition.equals(logicConditions.NA) || super.shouldUpdateObject(rect);
    }

    /**
     * Only damage from entities of type 1 counts, and nothing happens once HP is zero. With maxHP
     * 30, three hits of 10 activate the switch, and deactivation restores the 30.
     */
    @Override
    public void takeDamage(final GameEntity gameEntity, final float n) {
        if (this.ignoreCollisions) return;
        if (gameEntity.type != 1) {
            return;
        }
        if (this.currentHP <= 0.0f) {
            return;
        }
        if ((this.currentHP -= n) <= 0.0f) {
            this.currentHP = 0.0f;
            this.activate();
        }
    }

    /**
     * Exit and stay checks read the previous frame's flags before checkCollision recomputes them.
     * The logic condition runs last: AND needs every linked switch active, so an empty list
     * activates, while OR needs at least one. NA returns early.
     */
    @Override
    public void update() {
        this.saveOldParameters();
        this.checkCollisionExit();
        this.checkCollisionStay();
        if (this.applyGravity) {
            this.fall();
            this.snapToGround();
        }
        if (this.checkCollisionActor != null) {
            this.checkCollision();
        } else {
            this.isColliding = false;
        }
        if (this.activationType == 10 && (this.isPlayerInRange() || this.updateOutsideScreen)) {
            this.updateActivateTimer();
        }
        if (this.deactivationType == 3) {
            this.updateDeactivateTimer();
        }
        if (this.animation != null) {
            this.animation.onLayerChanged(3);
        }
        this.updateCollision();
        this.updateChildren();
        boolean b = true;
        boolean b2 = false;
        switch (this.logicCondition) {
            case AND: {
                for (int i = 0; i < this.linkedSwitches.size(); ++i) {
                    b = (b && ((Switch_v2) this.linkedSwitches.get(i)).activated);
                }
                b2 = b;
                break;
            }
            case OR: {
                for (int j = 0; j < this.linkedSwitches.size(); ++j) {
                    b2 = (b2 || ((Switch_v2) this.linkedSwitches.get(j)).activated);
                }
                break;
            }
            default: {
                return;
            }
        }
        if (b2) {
            this.activate();
        }
    }

    /**
     * Copies the collider's edges into the entity's bound fields, which activateOnCollision
     * compares with the camera bounds.
     */
    @Override
    public void updateObjectBounds() {
        if (this.collision != null) {
            this.left = this.collision.getLeft();
            this.right = this.collision.getRight();
            this.top = this.collision.getBottom();
            this.bottom = this.collision.getTop();
        }
    }

}
