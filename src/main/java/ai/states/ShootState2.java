package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.KnifeEnemy;
import app.booster.SkeletonEnemy;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.newgameproject.ActiveFlagBase;
import com.taltavik.newgameproject.BulletSpawner;
import util.GameUtils;

/**
 * ShootState2 plays the "shoot" animation while holding position.
 * Animation events activate the entity's child bullet spawners and,
 * for boomerang enemies, spawn a KnifeEnemy.
 */
public class ShootState2 extends AiState
{

    public boolean shootRequested = false;
    public boolean shotFired      = false;

    public ShootState2(SkeletonEnemy entity, AnimationStateMachine stateMachine, int priority) {
        super(entity, stateMachine, priority);
    }

    @Override
    public void onEnter(AiState previousState)
    {
        // Face player
        entity.faceTowardPlayer();

        // Both flags are reset on every entry. shootRequested gates every transition.
        shootRequested = false;
        // Play shoot animation
        entity.animation.play(GameUtils.getAnimationId("shoot"), true, 1);

        // Hold position during shoot
        entity.stop();

        shotFired = false;
    }

    @Override
    public void onExit(AiState nextState)
    {
        entity.clearImpactFlag();
    }

    @Override
    public AiState update() {
        return nextState();
    }

    @Override
    public void onEvent(int eventId, float floatValue, String stringValue)
    {
        // eventId is not checked, so every animation event of the shoot clip runs this. Air-strike
        // enemies start an air strike instead of using spawners.
        if (entity.hasAirStrike) {
            entity.startAirStrike();
        } else if (entity.childrenList != null) {
            for (int i = 0; i < entity.childrenList.count(); i++) {
                GameEntity entityChild = (GameEntity) entity.childrenList.get(i);
                // 353 is the bullet spawner entity id
                if (entityChild.ID == 353) {
                    BulletSpawner bulletSpawner = (BulletSpawner) entityChild;
                    // Activates every spawner child except the one named entryBulletSpawnerName.
                    // This happens only while ActiveFlagBase.active is false and the spawner has a
                    // parent bone.
                    if (
                            !bulletSpawner.name.equals(entity.entryBulletSpawnerName) &&
                                    !ActiveFlagBase.active && bulletSpawner.parentBone != null
                    ) bulletSpawner.activate();
                }
            }
        }

        // Independently of the branch above, boomerang enemies spawn one KnifeEnemy at the
        // collider centre for each event.
        if(entity.isBoomerangEnemy)
        {
            KnifeEnemy e = new KnifeEnemy(
                    entity.collider.getCenterX(),
                    entity.collider.getCenterY(),
                    entity);
            GameScene.getInstance().addEntity(e);
        }
    }

    @Override
    public void onAnimationEnd(int animationId) {
        // Shoot animation done -> check if should keep shooting
        shootRequested = true;
    }

    // ── Transitions ───────────────────────────────────────────────────────────

    public AiState nextState()
    {
        if (shootRequested)
        {
            // Snipers keep shooting while in attackRange. The buffered attack comes next, then
            // melee, then charge, with mode 7 as the fallback.
            if (entity.isSniper && entity.canAttack(entity.attackRange, 2)) {
                return context.getActiveState();
            }

            // Mode 4 must hold an AttackState, or the cast fails.
            boolean attackBufferReady = ((AttackState)context.getStateForMode(4)).isReady();
            if (attackBufferReady)
            {
               return context.getStateForMode(5);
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
