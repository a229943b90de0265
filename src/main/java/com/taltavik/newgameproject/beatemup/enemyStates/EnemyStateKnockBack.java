/*
 * Throws a hit enemy back and up, away from its facing, through the hurt start, in-air and land
 * animations. It bounces off walls and the screen edge at half speed. Movement skips the forward
 * collision test and decelerates by 0.1 instead of the base friction. Flying enemies end the throw
 * on a short stun timer instead of a landing.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateGrab;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateKnockBack extends EnemyStateMoveAbstract
{
    /**
     * Set by any animation completion other than hurtFrontStart; a living enemy cannot leave until
     * it is set.
     */
    public boolean animationFinished = false;
    /**
     * Started only for flying enemies; when it expires, their knockback ends as a landing would.
     */
    public Timer stunTimer = new Timer(0.2f);
    public EnemyStateKnockBack(EnemyBeatEmUp enemyBeatEmUp, EnemyStateManager enemyBeatEmUp1, int state) {
        super(enemyBeatEmUp, enemyBeatEmUp1, state);
    }
/*
Called when an animation of the enemy is complete.
*/
    @Override
    public void onAnimationComplete(int flags) {
        // hurtFrontStart chains into the looped in-air animation; any other completion marks the
        // animation finished.
        if (flags == PlatformService.getIdFromString("hurtFrontStart")){
            enemy.animation.setAnimation(PlatformService.getIdFromString("hurtFrontInAir"), false, -1);
        }
        else
            animationFinished = true;
    }

    @Override
    public void onAnimationEvent(int eventID, float frameNo, String boneName) {

    }
/*
Called when the enemy has been knocked back.
*/
    @Override
    public void onEnter(EnemyState previousState) {

        // If the player is holding this enemy, it is released and the grab reference is cleared
        // first.
        if(PlayerStateGrab.grabbedObject!= null){
            if(PlayerStateGrab.grabbedObject.UID == enemy.UID){
                enemy.onReleasedByPlayer();
                PlayerStateGrab.grabbedObject = null;
            }

        }

        if(!enemy.isFlying) {
            SoundManager.playEffect(229, false);
        }
        animationFinished = false;
        enemy.animation.setAnimation(PlatformService.getIdFromString("hurtFrontStart"), false, 1);
        // Three refresh and update pairs advance the new animation straight away on entry.
        enemy.refreshState();
        enemy.animation.update();
        enemy.refreshState();
        enemy.animation.update();
        enemy.refreshState();
        enemy.animation.update();
        enemy.stop();
        // While the player is in state 13, the enemy faces opposite the player's moving direction;
        // otherwise it faces the player. It is then pushed away from that facing: facing 1 gives
        // setTargetSpeed(-knockBackSpeed) and movingDirection -1.
        if(ViewGameplay.playerQuery.get().stateManager.isCurrentState(13))
        {
            enemy.facingDirection = -ViewGameplay.playerQuery.get().movingDirection;
        }
        else
            enemy.faceTowardPlayer();
        enemy.velocity.y = -enemy.knockBackSpeedY;
        setTargetSpeed(-enemy.facingDirection*enemy.knockBackSpeed);
        if(enemy.isFlying)
            stunTimer.start();

        if(enemy.isWeaponDropping){
            enemy.dropWeapon();
        }
    }

/*
Nothing to do on exit.
*/
    @Override
    public void onExit(EnemyState nextState) {

    }

/*
Moves the enemy while it is knocked back.
*/
    @Override
    public EnemyState update() {
        super.update();
        // Touching ground, or the flying stun timer expiring, starts the land animation for living
        // enemies and zeroes the target so the slide decelerates to a stop.
        if(enemy.isOnGround || stunTimer.update()) {
            stunTimer.stop();
            if(enemy.currentHP>0)
                enemy.animation.setAnimation(PlatformService.getIdFromString("hurtFrontLand"), false, 1);
            setTargetSpeed(0);
        }
        // Bounce back off a blocking wall or the screen edge.
        if((!enemy.canMoveForward || enemy.atScreenEdge) && targetSpeed !=0){
            if(!enemy.atScreenEdge) {
                // The impact effect sits at the front edge of the collision box, angled by
                // movement direction; it is skipped at the screen edge.
                int vfx = PlatformService.getIdFromString("enemyLandVFX1");
                float vfxX = enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() / 2.0f;
                VFX.createVFX(vfx, vfxX, enemy.bottom, false, 1, enemy.movingDirection == 1 ? 270 : 90, 6, enemy);
            }
            // Example: targetSpeed 12 while moving +1 becomes setTargetSpeed(-6), so speed 6
            // toward -1, and facing flips to match.
            setTargetSpeed(-enemy.movingDirection*(targetSpeed/2));
            enemy.facingDirection = -enemy.facingDirection;
        }
        return getNextState();
    }

    @Override
    public float getDampedVelocity(float red_targetSpeed)
    {
        float red_change = 1f;

        // Without a target speed, slow down towards zero.
        if (red_targetSpeed == 0)
        {
            // Uses 0.1 here instead of the base friction value.
            return Utility.decelerate(enemy.velocity.x, 0.1f);
        }

        //  Else, gradually change speed to target value.
        else
        {
            return Utility.moveTowards(enemy.velocity.x, red_targetSpeed, red_change);
        }
    }

    // Knockback moves the enemy without testing for forward collisions.
    @Override
    public void moveStep(boolean testForCollisions)
    {
        super.moveStep(false);
    }

/*
Picks the next state once the knockback is over.
*/
    public EnemyState getNextState() {
        // A dead enemy leaves for state 11 once grounded or flying. Otherwise the finished
        // animation and zero horizontal speed are both needed; then non-flying enemies take state
        // 13 and flying ones state 1.
        if((enemy.isOnGround || enemy.isFlying)){
            if(enemy.currentHP<=0) return manager.getStateWithFlag(11);
            if(animationFinished && enemy.velocity.x == 0){
                if(!enemy.isFlying)
                    return manager.getStateWithFlag(13);
                else return manager.getStateWithFlag(1);
            }
        }
        return null;
    }
}
