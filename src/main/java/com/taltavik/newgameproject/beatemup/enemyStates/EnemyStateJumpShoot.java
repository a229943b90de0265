/*
 * Makes the enemy jump in place, fire its bullet spawners in the air and pick a follow-up state
 * after landing. onEnter plays jump_start, whose animation events give the upward impulse and the
 * fire signal. update switches to shoot once falling. onAnimationComplete returns to the in-air
 * loop after shooting and sets landed when jump_land ends, which opens getNextState.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ActiveFlagBase;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateJumpShoot extends EnemyState {
    /**
     * Ids are looked up by name once per instance, then compared with currentAnimation and the
     * completion flags.
     */
    public final int jumpStartAnimId = PlatformService.getIdFromString("jump_start"),
            shootAnimId = PlatformService.getIdFromString("shoot"),
            jumpInAirAnimId = PlatformService.getIdFromString("jump_inAir"),
            jumpLandAnimId = PlatformService.getIdFromString("jump_land");

    /**
     * Static, so a change applies to every instance; at the jump event velocity.y becomes -24.
     */
    public static float jumpSpeed = 24;
    /**
     * landed gates getNextState. jumpStarted marks that the impulse fired, so a grounded enemy
     * still in jump_start shoots only after jumping.
     */
    public boolean landed = false, jumpStarted = false;

    public EnemyStateJumpShoot(EnemyBeatEmUp enemyBeatEmUp, EnemyStateManager enemyBeatEmUp1, int state) {
        super(enemyBeatEmUp, enemyBeatEmUp1, state);
    }

    @Override
    public void onEnter(EnemyState previousState) {
        // landed is reset on each entry; getNextState returns null until jump_land completes.
        enemy.animation.setAnimation(jumpStartAnimId,true,1);
        landed = false;
    }

    @Override
    public EnemyState update() {
        enemy.faceTowardPlayer();
        // Shooting starts once falling while jump_start still plays, either airborne or grounded
        // after the jump event fired. skipMove is cleared when shoot completes in onAnimationComplete, and
        // also in onExit.
        if(enemy.velocity.y>0) {
            // Falling while grounded in the in-air loop means touchdown, so the land animation
            // starts.
            if (enemy.isOnGround && enemy.animation.currentAnimation == jumpInAirAnimId)
                enemy.animation.setAnimation(jumpLandAnimId, true, 1);
            if(!enemy.isOnGround && enemy.animation.currentAnimation == jumpStartAnimId){
                enemy.animation.setAnimation(shootAnimId,true,1);
                enemy.skipMove = true;
                jumpStarted = false;
            }
            else if( enemy.isOnGround && enemy.animation.currentAnimation == jumpStartAnimId && jumpStarted){
                enemy.animation.setAnimation(shootAnimId,true,1);
                enemy.skipMove = true;
                jumpStarted = false;
            }
        }
        return getNextState();
    }

    @Override
    public void onExit(EnemyState nextState) {
        enemy.skipMove = false;
    }

    @Override
    public void onAnimationEvent(int eventID, float frameNo, String boneName) {
        // Jump impulse.
        if (eventID == 26)
        {
            // Negative y is upward, as falling is tested with velocity.y > 0.
            enemy.velocity.y = -jumpSpeed;
            jumpStarted = true;
        }

        // Fire the attached bullet spawners.
        if(eventID == 10) {
            if (enemy.childrenList != null) {
                for (int i = 0; i < enemy.childrenList.size(); ++i) {
                    GameEntity ent = ((GameEntity) enemy.childrenList.get(i));
                    // Only children with ID 353 fire, and not while ActiveFlagBase.active or when
                    // the spawner has no parent bone.
                    if (ent.ID == 353) {
                        BulletSpawner bulletSpawner = (BulletSpawner) ent;
                        if(!ActiveFlagBase.active && bulletSpawner.parentBone != null)
                            bulletSpawner.activate();
                    }
                }
            }
        }
    }

    @Override
    public void onAnimationComplete(int flags) {
        // Shooting is over, so movement resumes and the in-air loop plays until landing.
        if(flags == shootAnimId){
            enemy.skipMove = false;
            enemy.animation.setAnimation(jumpInAirAnimId,true,-1);
        }
        else if(flags == jumpLandAnimId) landed = true;
    }

    public EnemyState getNextState() {
        if(landed){
            // After landing it returns the state with flag 5 if the state with flag 4 reports its
            // attack done. Otherwise it tries melee, then a charge, and falls back to flag 7.
            if(((EnemyStateAttack)manager.getStateWithFlag(4)).isAttackDone())
                return manager.getStateWithFlag(5);
            if(enemy.canAttack(enemy.attackRange, 0)) // enemyAttack
            {
                return enemy.nextAttackState();
            }
            else if(enemy.canAttack(enemy.chargeRange, 1)) // EnemyCharge
            {
                return enemy.nextChargeState();
            }

            return manager.getStateWithFlag(7);
        }
        return null;
    }
}
