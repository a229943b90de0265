/*
 * Drives a ground enemy that walks back and forth around its spawn point, rushes at the player
 * once it faces them within range, and uses a one-shot animation as its attack. update runs a
 * small state machine over states and handles only patrol, charge and attack. After that it flips
 * the skeleton, applies SpritePhysics and advances the animation and bounds. The attack ends
 * through animationStateComplete, which sets hitRegistered when the attack clip finishes so a
 * later update can return to patrol.
 */
package com.taltavik.newgameproject.beatemup;

import app.credits.GameplayView;

import collision.BoundingBoxCollider;

import util.GameUtils;

import app.entity.SpineAnimationData;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.platform.SpineSkeletonWrapper;

public class DummyTarget extends CombatEntity {

    public enum states
    {
        patrol,
        idle,
        charge,
        attack,
        taunt,
        strafe
    }

    /**
     * Starts in patrol, so the dummy walks from its first update.
     */
    public states currentState = states.patrol;

    public float patrolRange = 500;
    public float attackRange = 200;
    /**
     * Holds the player's x at the moment the charge starts. The charge is given up once the dummy
     * gets within 10 units of this spot.
     */
    public float chargeStartX;
    public float chargeTriggerRange = 500;
    public float returnRange = 200;

    /**
     * Built from position in the constructor. The patrol turn test measures distance from its x.
     */
    public Vector22 homePoint;
    public boolean hitRegistered;

    public DummyTarget(MapObjectData mapObjectData) {
        super(372, mapObjectData);
        animation = new SkeletonEntity(this, new SpineAnimationData("Images/GameObjects/dummyEnemy", 0.2f));
        animation.onStateChanged(GameUtils.getId("stand"),false,-1);
        collision = new BoundingBoxCollider(animation.wrapper.skeleton, this);
        collision.setName("enemyLayer");
        gravity = 1f;
        maxVelocityY = 15f;

        homePoint = new Vector22(position);

        movementSpeed = 2f;
    }

    @Override
    public void update() {
        SpritePhysics.checkSideCollision(this);
        // Patrols around the spawn point, charges a player it faces within range, then attacks
        if(currentState == states.patrol)
        {
            animation.onStateChanged(GameUtils.getId("walk"),false,-1);
            // Moves 2 units per update in the facing direction with movementSpeed 2. position is
            // changed here directly, before updatePhysics runs below.
            velocity.x = movementSpeed * facingDirection;
            position.x += velocity.x;
            // Because && binds tighter than ||, the dummy turns when blocked, or when it is
            // patrolRange (500) or more from home and still facing away from it.
            if(!canMoveForward || Math.abs(position.x - homePoint.x) >= patrolRange && Math.signum(facingDirection) == Math.signum(position.x - homePoint.x))
            {
                facingDirection *= -1;
            }

            // Charges only when facingDirection matches the sign of the player's offset and the
            // gap is at most chargeTriggerRange. For example, a dummy at 100 facing 1 with the
            // player at 450 gets a sign of 1 and a gap of 350, which is at most 500, so it
            // charges.
            if(facingDirection == Math.signum(GameplayView.levelWorld.getPlayer().position.x - position.x) && Math.abs(position.x - GameplayView.levelWorld.getPlayer().position.x) <= chargeTriggerRange)
            {
                currentState = states.charge;
                chargeStartX = GameplayView.levelWorld.getPlayer().position.x;
            }
        }
        else if(currentState == states.charge)
        {
            animation.onStateChanged(GameUtils.getId("walk"),false,-1);
            // Four times the patrol speed, so 8 units per update when movementSpeed is 2.
            velocity.x = movementSpeed * 4 * facingDirection;
            position.x += velocity.x;
            if(Math.abs(position.x - GameplayView.levelWorld.getPlayer().position.x) <= attackRange)
            {
                // hurtSmallBody_1 plays once as the attack clip, and its completion sets
                // hitRegistered.
                currentState = states.attack;
                animation.onStateChanged(GameUtils.getId("hurtSmallBody_1"), false,1);
            }
            else if(Math.abs(position.x - chargeStartX) <= 10)
            {
                // Reached the place where the player stood without closing to attackRange, so the
                // dummy plays hurtBigMid once and goes back to patrol.
                animation.onStateChanged(GameUtils.getId("hurtBigMid"), false, 1);
                currentState = states.patrol;
            }
        }
        else if(currentState == states.attack)
        {
            if(hitRegistered)
            {
                // Cleared here so the next attack again waits for its own clip to complete.
                hitRegistered = false;
                currentState = states.patrol;
            }
        }
        // Mirrors the skeleton when facingDirection is -1, after any turn made above in this
        // update.
        animation.wrapper.skeleton.setFlipX(facingDirection == -1);
        SpritePhysics.updatePhysics(this);

        animation.update();
        collision.updateBounds();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // trackIndex is compared with the id built from the clip name, the same id that was passed
        // when the attack started.
        if(trackIndex == GameUtils.getId("hurtSmallBody_1"))
        {
            hitRegistered = true;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public boolean onCollision(CombatEntity combatEntity) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.wrapper.skeleton, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        collision.draw(polygonSpriteBatch, point);
    }
}
