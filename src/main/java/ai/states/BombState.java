/*
 * Plays a bomb throw clip with the enemy on enemyLayer and moves to mode 1 once the clip ends.
 * During the clip, event 10 re-applies enemyLayer and activates the child bullet spawner named by
 * entryBulletSpawnerName.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.ActiveFlagBase;
import com.taltavik.newgameproject.BulletSpawner;
import util.GameUtils;

public class BombState extends AiState {
    
    public boolean thrown = false;
    public int bombEntryAnim = GameUtils.stringToId("bombEntry");
    public int bombThrowAnim = GameUtils.stringToId("bombThrow");

    public BombState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        super(enemy, machine, priority);
    }

    @Override
    public void onAnimationEnd(int animationID) {
        thrown = true;
    }

    @Override
    public void onEvent(int eventID, float value, String data) {
        if (eventID == 10) {
            entity.collision.setLayer("enemyLayer");
            // A null childrenList skips the scan entirely.
            if (entity.childrenList != null) {
                for (int i = 0; i < entity.childrenList.size(); i++) {
                    GameEntity g = (GameEntity) entity.childrenList.get(i);
                    // Children with ID 353 are cast to BulletSpawner. One is activated only if its
                    // name matches entryBulletSpawnerName, the static ActiveFlagBase.active is
                    // false, and it has a parentBone.
                    if (g.ID == 353)
                        if (((BulletSpawner) g).name.equals(entity.entryBulletSpawnerName) && !ActiveFlagBase.active) {
                            if (((BulletSpawner) g).parentBone != null)
                                ((BulletSpawner) g).activate();
                        }
                }
            }
        }
    }

    @Override
    public void onEnter(AiState previous) {
        thrown = false;
        entity.animation.setAnimation(bombThrowAnim, false, 1);
        entity.collision.setLayer("enemyLayer");
    }

    @Override
    public void onExit(AiState next) {
    }

    @Override
    public AiState update() {
        return chooseNextState();
    }

    public AiState chooseNextState() {
        // thrown is set by the end of any clip, so the transition waits for the throw clip to
        // finish.
        if (thrown) {
            return context.getStateForMode(1);
        }
        return null;
    }
   
}
