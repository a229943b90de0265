/*
 * Runs one melee attack. onEnter turns the enemy toward the player, plays the attack clip and
 * stops it. During the clip, onEvent may drop a single mine. After the clip ends, chooseNextState
 * picks the follow-up. The ready flag is exposed through isReady and setReady; this class and
 * BoomerangState read it from the mode-4 instance to route to mode 5.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.FireHazard;
import app.booster.SkeletonEnemy;
import app.booster.TimedExplosive;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.newgameproject.GameConstants;

public class AttackState extends AiState {

    /**
     * Set when the attack clip ends; no transition is chosen before that.
     */
    public boolean attacking = false;
    public boolean ready = false;
    /**
     * Limits mine drops to one per visit; onExit clears it.
     */
    public boolean spawned = false;

    public AttackState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        super(enemy, machine, priority);
    }

    @Override
    public void onAnimationEnd(int animationID) {
        attacking = true;
    }

    @Override
    public void onEvent(int eventID, float value, String data) {
        // Any event id triggers the drop. dropExplosiveMine is checked first, so an enemy with
        // both flags drops only the timed explosive.
        if (entity.dropExplosiveMine && !spawned) {
            TimedExplosive mine = new TimedExplosive(entity.position.x, entity.position.y, entity.entityMapInfo);
            GameScene.getInstance().addEntity(mine);
            spawned = true;
        } else if (entity.dropFireSpawningMine && !spawned) {
            FireHazard mine = new FireHazard(entity.position.x, entity.position.y, entity);
            GameScene.getInstance().addEntity(mine);
            spawned = true;
        }
    }

    @Override
    public void onEnter(AiState previous) {
        entity.faceTowardPlayer();
        attacking = false;
        if (entity.heldWeapon != null) {
            entity.animation.setAnimation(GameConstants.BruteStateIds.weaponAttackId, true, 1);
        } else {
            entity.animation.setAnimation(GameConstants.BruteStateIds.attackId, true, 1);
        }
        entity.stop();
        ready = false;
    }

    @Override
    public void onExit(AiState next) {
        entity.clearImpactFlag();
        spawned  = false;
    }

    @Override
    public AiState update() {
        return chooseNextState();
    }

    public AiState chooseNextState() {
        if (attacking) {
            // Reads ready from whatever state mode 4 maps to, not necessarily this instance; if
            // that state is not an AttackState, the cast throws ClassCastException.
            AttackState attack = (AttackState) context.getStateForMode(4);
            // Order: ready goes to mode 5, then shoot range, melee range, charge range, else mode
            // 7. Here melee is checked before charge, unlike ApproachState.
            if (attack.isReady()) {
                return context.getStateForMode(5);
            } else if (entity.canAttack(entity.shootRange, 2)) {
                return context.getActiveState();
            } else if (entity.canAttack(entity.attackRange, 0)) {
                return entity.nextAttackState();
            } else if (entity.canAttack(entity.chargeRange, 1)) {
                return entity.nextChargeState();
            } else
                return context.getStateForMode(7);
        }
        return null;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void setReady(boolean value)
    {
        ready = value;
    }

}
