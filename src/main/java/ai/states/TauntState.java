/*
 * Holds the enemy still and plays one taunt clip chosen on entry, then picks the next state by
 * attack range once that clip ends. If the mode 4 attack state reports ready, the enemy consumes
 * that flag and laughs, and after the laugh it always moves to the mode 7 state. Otherwise the
 * vertical gap to the player selects a calling clip, a teasing clip or a plain stand. The variant
 * lists are static and are rebuilt by every constructor call.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SelectionList;
import util.GameUtils;

public class TauntState extends AiState
{
    /**
     * Set when the entry clip ends, and gates every transition in nextState.
     */
    public boolean playerInRange = false;
    public static SelectionList laughVariants;
    public static SelectionList tauntVariants;
    public static SelectionList teaseVariants;
    public boolean laughed = false;

    public TauntState(SkeletonEnemy entity, AnimationStateMachine stateMachine, int priority) {
        super(entity, stateMachine, priority);

        // Each construction replaces these static lists for all TauntState instances; picked
        // values become clip-name suffixes.
        laughVariants = new SelectionList(new Integer[]{
                1,
                2
        });

        tauntVariants = new SelectionList(new Integer[]{
                1,
                2,
                3
        });

        teaseVariants = new SelectionList(new Integer[]{
                1,
                2,
                3
        });
    }

    @Override
    public void onEnter(AiState previousState)
    {
        laughed = false;
        playerInRange = false;

        // This gap is compared against 150 and 250 below to choose the clip.
        float gapY = GeometryUtils.gapBetween(entity.position.y, GameplayView.levelWorld.getPlayer().position.y);
        if (((AttackState)context.getStateForMode(4)).isReady())
        {
            // Clearing ready means later entries will not laugh until the mode 4 state is set
            // ready again.
            laughed = true;
            ((AttackState)context.getStateForMode(4)).setReady(false);
            // With useSingleAnims the unnumbered clip plays, including its weapon variant.
            // Otherwise a numbered variant plays and the held weapon is not considered.
            if (entity.useSingleAnims) {
                if (entity.heldWeapon != null) {
                    entity.animation.play(GameUtils.getAnimationId("weapon_stand_laugh"), true, 1);
                } else {
                    entity.animation.play(GameUtils.getAnimationId("stand_laugh"), true, 1);
                }
            } else {
                // Appends the picked number, e.g. stand_laugh1 or stand_laugh2.
                entity.animation.play(GameUtils.getAnimationId("stand_laugh" + laughVariants.pick()), true, 1);
            }
        } else if (gapY > 250)
        {
            // Gaps over 250 call out and gaps strictly between 150 and 250 tease; anything else,
            // including exactly 250 or 150, falls to the plain stand.
            if (entity.useSingleAnims) {
                if (entity.heldWeapon != null) {
                    entity.animation.play(GameUtils.getAnimationId("weapon_taunt_calling"), true, 1);
                } else {
                    entity.animation.play(GameUtils.getAnimationId("taunt_calling"), true, 1);
                }
            } else {
                entity.animation.play(GameUtils.getAnimationId("taunt_calling" + tauntVariants.pick()), true, 1);
            }
        } else if (gapY < 250 && gapY > 150)
        {
            if (entity.useSingleAnims) {
                if (entity.heldWeapon != null) {
                    entity.animation.play(GameUtils.getAnimationId("weapon_taunt_teasing"), true, 1);
                } else {
                    entity.animation.play(GameUtils.getAnimationId("taunt_teasing"), true, 1);
                }
            } else {
                entity.animation.play(GameUtils.getAnimationId("taunt_teasing" + teaseVariants.pick()), true, 1);
            }
        } else
        {
            // The plain stand ignores useSingleAnims and only checks for a held weapon.
            if (entity.heldWeapon != null) {
                entity.animation.play(GameUtils.getAnimationId("weapon_stand"), true, 1);
            } else {
                entity.animation.play(GameUtils.getAnimationId("stand"), true, 1);
            }
        }
        // Stopping here holds position for the whole taunt.
        entity.stop();
    }

    @Override
    public void onExit(AiState nextState) {}

    @Override
    public void onAnimationEnd(int animId) {
        playerInRange = true;
    }

    @Override
    public void onEvent(int eventId, float floatValue, String stringValue) {}

    @Override
    public AiState update()
    {
        // Faces the player every frame while the clip plays.
        entity.faceTowardPlayer();

        return nextState();
    }

    public AiState nextState()
    {
        if (playerInRange)
        {
            // Returns this rather than null while consumeMatchingState(this) holds.
            if (entity.consumeMatchingState(this)) return this;
            // After a laugh, the range checks are skipped and the flag is cleared on the way out.
            if (laughed)
            {
                laughed = false;
                return context.getStateForMode(7);
            }

            if(entity.canAttack(entity.shootRange, 2)) {
                return context.getActiveState();
            }

            if(entity.canAttack(entity.attackRange, 0)) {
                return entity.nextAttackState();
            }

            if(entity.canAttack(entity.chargeRange, 1)) {
                return entity.nextChargeState();
            }

            return context.getStateForMode(7);
        }

        return null;
    }
}
