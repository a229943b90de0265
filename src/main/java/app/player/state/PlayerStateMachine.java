/*
 * Owns the player's states in a map keyed by integer id and tracks which one is current. Callers
 * request transitions through the try* methods, which check the current id before calling
 * changeState. Animation callbacks go to the current state, and applyPendingState asks that state
 * for a follow-up. The constructor registers every state, then resetState makes state 1 current,
 * so currentState is set before any other method runs. Dying records difficulty data and sends an
 * analytics event before switching to state 3.
 */
package app.player.state;

import app.booster.FallingWeapon;
import app.booster.PlayerCharacter;
import app.collections.HashMapWrapper;
import util.PropertyMap;
import debug.Logger;
import app.difficulty.DynamicDifficulty;
import app.effects.AttemptTracker;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.CurrencyWallet;
import app.valsavia.Analytics;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.LevelManager;

/**
 * Player state machine: holds the player's states by id and switches the
 * current state. Each ActionState supplies its own next state.
 */
public class PlayerStateMachine {
    /**
     * Keyed by the ids used throughout, e.g. 6 is JumpState2, 8 LandState and 18 HeavyGunState.
     */
    public PropertyMap states;
    public ActionState currentState;
    public ChildEntity player;
    public boolean disposed = false;


    // ─────────────────────────────────────────────────────────────
    //  Construction
    // ─────────────────────────────────────────────────────────────

    public PlayerStateMachine(ChildEntity player) {
        this.player = player;
        states = new PropertyMap();
        // Each state receives its id as index. isState and the transition guards compare against
        // that field, so the map key and the index given here must match.
        states.put(1, new IdleState(player, this, 1));
        states.put(2, new ShootState(player, this, 2));
        states.put(6, new JumpState2(player, this, 6));
        states.put(8, new LandState(player, this, 8));
        states.put(7, new VictoryState(player, this, 7));
        states.put(4, new HitReactionState(player, this, 4));
        states.put(3, new ThrowState(player, this, 3));
        states.put(9, new SpecialAttackState(player, this, 9));
        states.put(10, new GrabState(player, this, 10));
        states.put(11, new ThrowState2(player, this, 11));
        states.put(12, new FallState(player, this, 12));
        states.put(13, new JumpState(player, this, 13));
        states.put(14, new RetreatState(player, this, 14));
        states.put(16, new KnockbackState(player, this, 16));
        states.put(15, new ComboState(player, this, 15));
        states.put(17, new FallState2(player, this, 17));
        states.put(18, new HeavyGunState(player, this, 18));
        states.put(19, new JumpState3(player, this, 19));
        states.put(5, new DieState(player, this, 5));
        states.put(115, new RecoverState(player, this, 115));
        states.put(122, new WaitState(player, this, 122));

        init();
        // Runs after every state is registered because it looks up state 1.
        resetState();

    }

    /**
     * Disposes the current state and every registered state, then clears the map.
     */
    public void dispose() {
        // Guards against re-entry while states are being ticked. The flag is reset at the end, so
        // a later call runs again but finds the map null.
        if (disposed) return;
        disposed = true;

        // tick is the call made on every state here; in KnockbackState it clears the shared
        // target.
        if (currentState != null)
            currentState.tick();
        currentState = null;

        if (states != null) {
            Object[] keys = states.keyArray();
            for (int i = 0; i < keys.length; i++)
                ((ActionState) states.get((Integer) keys[i])).tick();
            states.clear();
        }
        states = null;
        disposed = false;
    }

    // ─────────────────────────────────────────────────────────────
    //  Signals (animation / input)
    // ─────────────────────────────────────────────────────────────

    /**
     * Can only fire when the player is in a neutral state and is grounded.
     */
    public void tryAttack() {
        // Allowed only from states 1, 2 or 8 and only on the ground; switches to state 7.
        if ((isState(1) || isState(2) || isState(8)) &&
                currentState.index != 7 &&
                player.isOnGround) {
            changeState((ActionState) states.get(7));
        }
    }

    public void tryHurt() {
        // A hit is ignored while in state 3 or already in state 4.
        if (isState(3) || isState(4)) return;
        changeState((ActionState) states.get(4));
    }

    public void tryDoubleJump(boolean isJump) {
        // isJump widens the check to state 18, so a jump can cut a heavy gun shot short. jumpCount
        // rises only when the switch happens.
        if (canInterrupt() || isJump && isState(18)) {
            changeState((ActionState) states.get(6));
            player.jumpCount += 1;
        }
    }

    public void tryJump() {
        tryDoubleJump(false);
    }

    public void tryKnockback() {
        if (isState(16) || isState(3))
            return;
        changeState((ActionState) states.get(16));
    }

    public void tryHeavyGun() {
        // Also allowed mid-jump (state 6), unlike tryAttack.
        if ((isState(1) || isState(2) ||
                isState(8) || isState(6)) &&
                currentState.index != 18) {
            changeState((ActionState) states.get(18));
        }
    }

    public void tryVictory() {
        // Skips only when already in state 5 and on the ground; in the air, state 5 is entered
        // again.
        if (currentState.index == 5 && player.isOnGround) return;
        changeState(getState(5));
    }

    public void
    tryHurtFall() {
        if (isState(3)) return;
        changeState((ActionState) states.get(17));
    }

    /** Hurt by water or a hazard polygon: state 17 (tryHurtFall). */
    public void tryHazardHurt() {
        tryHurtFall();
    }

    public void tryWaveVictory() {
        // Same rule as tryVictory, for state 115.
        if (currentState.index == 115 && player.isOnGround) return;
        changeState(getState(115));
    }

    public void attachGun(FallingWeapon weapon) {
        // The weapon becomes a child of the player and its held object, then state 122 runs.
        // Outside states 1 and 2 nothing happens.
        if (isState(1) || isState(2)) {
            player.addChild(weapon);
            ((PlayerCharacter) player).heldObject = weapon;
            changeState((ActionState) states.get(122));
        }
    }

    // ── Utility ──────────────────────────────────────────────────

    /**
     * Forwards an animation-complete event to the current state.
     */
    public void onAnimationComplete(int event) {
        currentState.onAnimationComplete(event);
    }

    /**
     * Forwards an animation event to the current state.
     */
    public void onEvent(int hookID, float t, String hookName) {
        currentState.onEvent(hookID, t, hookName);
    }

    public void changeState(ActionState state) {
        ActionState pState = currentState;
        // currentState is updated before the callbacks, so the old state's transitionFrom and the
        // new state's transitionTo both see the new state as current. The previous state must be
        // non-null here.
        currentState = state;
        pState.transitionFrom(currentState);
        state.transitionTo(pState);
    }

    public boolean isInState(int index) {
        return isState(index);
    }

    /** A jump; true also allows it from state 18 (tryDoubleJump). */
    public void jump(boolean isJump) {
        tryDoubleJump(isJump);
    }

    public boolean isState(int index) {
        return currentState.index == index;
    }

    public void sendDieAnalytics() {
        try {
            HashMapWrapper attributes = new HashMapWrapper();
            Vector22 playerPos = player.position;
            attributes.put("playerPosition", "(" + playerPos.x + " , " + playerPos.y + ")");
            attributes.put("currency", CurrencyWallet.getBalance(1) + "");
            attributes.put("level", LevelManager.getCurrentLevel().getId() + "");
            // Reported as one more than the value LevelManager returns.
            attributes.put("unlockedLevel", LevelManager.getUnlockedLevel() + 1);
            attributes.put("attempt", AttemptTracker.currentAttempt);
            attributes.put("checksum", LevelManager.getMapName());

            Analytics.sendEvent("PlayerDie", attributes, false);
        } catch (Exception e) {
            Logger.error("Error While Creating Analytics View gamePlay Event");
        }
    }

    public boolean isDead() {
        return currentState.index == 3;
    }

    // ─────────────────────────────────────────────────────────────
    //  Query
    // ─────────────────────────────────────────────────────────────

    /**
     * Whether the current state allows a jump.
     */
    public final boolean canInterrupt() {
        // States 1, 2, 8, 12 and 17 always allow a jump; state 6 does only when Logger is enabled.
        return isState(1) || isState(2) ||
                isState(8) || isState(12) || isState(17) ||
                Logger.enabled && isState(6);
    }

    // ─────────────────────────────────────────────────────────────
    //  Finder helpers (typed convenience wrappers)
    // ─────────────────────────────────────────────────────────────

    public ActionState getGroundedState() {
        // Stunned or disabled players get state 2 instead of state 1.
        if (player.isStunned || player.isDisabled) return (ActionState) states.get(2);
        return (ActionState) states.get(1);
    }

    public final ActionState getDefaultState() {
        return getState(1);
    }


    public final void init() {
    }

    public ActionState getState(int index) {
        return (ActionState) states.get(index);
    }

    public void resetState() {
        // On construction currentState is null, so state 1 enters with itself as the previous
        // state. On later calls, the current state is told it leaves for state 1, then state 1
        // enters with that old state as previous.
        ActionState state = currentState;
        if (state == null) state = getState(1);
        if (currentState != null) {
            currentState.transitionFrom(getDefaultState());
            state = currentState;
        }
        currentState = getDefaultState();
        currentState.transitionTo(state);
    }

    public void die() {
        if (isState(3)) return;
        // The state 3 check above means death is recorded and reported once per entry into state
        // 3.
        DynamicDifficulty.recordDeath();
        sendDieAnalytics();
        changeState((ActionState) states.get(3));
    }

    public void applyPendingState() {
        // advance returns null to stay in the current state.
        ActionState nextState = currentState.advance();
        if (nextState != null) {
            changeState(nextState);
        }
    }
}
