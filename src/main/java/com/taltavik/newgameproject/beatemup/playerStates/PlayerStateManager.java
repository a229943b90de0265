/*
 * Runs the player's state machine. It maps numeric ids to one instance of each player state,
 * tracks the current one and performs transitions. Each frame, update asks the current state for a
 * successor through updateState. Outside events such as attack, jump, hurt, knockback, shoot,
 * victory, water hits, weapon pickup and death go through guard methods that check the current id
 * first. Animation end and event callbacks are forwarded to the current state, and a death
 * analytics event can be logged.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.beatemup.MeleeWeapons;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PlayerStateManager {
    public Player player;
    public PlayerState currentState;
    /**
     * Ids: 1 stand, 2 run, 3 die, 4 hurt, 5 victory, 6 jump, 7 attack, 8 land, 9 special attack,
     * 10 grab, 11 throw, 12 fall, 13 down kick, 14 down kick knockback, 15 get up, 16 knockback,
     * 17 hurt water, 18 shoot, 19 up kick, 122 weapon pickup. Each state is created once and
     * reused, so per-visit fields must be reset in onEnter.
     */
    public DictionaryKeyValue<Integer, PlayerState> states;

    public PlayerStateManager(Player player) {
        this.player = player;
        states = new DictionaryKeyValue<>();
        states.put(1, new PlayerStateStand(player, this, 1));
        states.put(2, new PlayerStateRun(player, this, 2));
        states.put(6, new PlayerStateJump(player, this, 6));
        states.put(8, new PlayerStateLand(player, this, 8));
        states.put(7, new PlayerStateAttack(player, this, 7));
        states.put(4, new PlayerStateHurtBeatEmUp(player, this, 4));
        states.put(3, new PlayerStateDieBeatEmUp(player, this, 3));
        states.put(9, new PlayerStateSpecialAttack(player, this, 9));
        states.put(10, new PlayerStateGrab(player, this, 10));
        states.put(11, new PlayerStateThrowEnemy(player, this, 11));
        states.put(12, new PlayerStateFall(player, this, 12));
        states.put(13, new PlayerStateDownKick(player, this, 13));
        states.put(14, new PlayerStateDownKickKnockBack(player, this , 14));
        states.put(16, new PlayerStateKnockBack(player, this, 16));
        states.put(15, new PlayerStateGetUp(player, this, 15));
        states.put(17, new PlayerStateHurtWater(player,this, 17));
        states.put(18, new PlayerStateShoot(player, this, 18));
        states.put(19, new PlayerStateUpKick(player, this, 19));
        states.put(5, new PlayerStateVictory(player, this, 5));
        states.put(122, new PlayerStateWeaponPickup(player, this, 122));

         initialize();
         // Leaves the machine in stand, so currentState is non-null after construction, which
         // isState and the other guards rely on.
         restoreState();
    }

    /**
     * On the first call there is no current state, so stand is entered with itself as the previous
     * state. Later calls exit the current state toward stand first.
     */
    public void restoreState() {
        // Default to current or STAND if null

        PlayerState prev =  currentState == null ? getState(1) : currentState;
        
        if (currentState != null) {
            currentState.exit(getStandState());
            prev = currentState;
        } 

        currentState = getStandState();
        currentState.enter(prev);
    }

    public void dispose() {
        // Nested or repeated calls made while disposal is under way return immediately.
        if (disposing) return;
        disposing = true;

        if (currentState != null) currentState.dispose();
        currentState = null;

        if (states != null) {
            Object[] keys = states.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                PlayerState state = states.get((Integer) keys[i]);
                state.dispose();
            }
            states.clear(); // clear map
        }
        states = null;

        disposing = false;
    }


    /**
     * Stand, run, land, fall and hurt water count as hittable, plus jump when debugging is on.
     * tryJump uses the same set to decide when a jump may start.
     */
    public final boolean isHittable() {
        return isState(1) ||
                isState(2) ||
                isState(8) ||
                isState(12) ||
                isState(17) || (Debug.debugEnabled && isState(6));
    }

    public boolean disposing = false;

    public boolean isDying() {
        return currentState.stateId == 3;
    }

    public final void initialize() {
    }


    public void tryAttack() {
        // A ground attack starts only from stand, run or land, and only while grounded.
        if ((isState(1) || isState(2) || isState(8)) && currentState.stateId != 7 && player.isOnGround) {
            changeState(states.get(7));
        }
    }

    public boolean isState(int stateId) {
        return currentState.stateId == stateId;
    }

    public boolean isInState(int stateId) {
        return isState(stateId);
    }

    public boolean isCurrentState(int stateId) {
        return isState(stateId);
    }

    /** Once a frame (PlayerBeatEmUp.update): the current state picks the next one. */
    public void update() {
        checkStateTransition();
    }

    public void onAnimationComplete(int animationId) {
        onAnimationEnd(animationId);
    }

    /**
     * Either horizontal key gives run (2); otherwise stand (1).
     */
    public PlayerState getStandOrRunState(){
        if (player.isLeftHeld || player.isRightHeld){
            return states.get(2);
        }
        return states.get(1);
    }

    public final PlayerState getStandState() {
        return getState(1);
    }

    public PlayerState getState(int stateId) {
        return states.get(stateId);
    }

    public void changeState(PlayerState newState) {
        // currentState is updated before exit and enter run, so code in either hook that reads
        // currentState already sees the new state.
        PlayerState oldState = currentState;
        currentState = newState;
        oldState.exit(newState);
        newState.enter(oldState);
    }
    public void onAnimationEnd(int animationEnd) {
        currentState.onAnimationEnd(animationEnd);
    }

    public void onAnimationEvent(int trackIndex, float time, String animationEvent) {
        currentState.onAnimationEvent(trackIndex, time, animationEvent);
    }

    public void die() {
        // Returning early while dying means death is logged and entered once.
        if (isState(3)) return;
        logPlayerDeath();
        changeState(states.get(3));
    }


    public void enterHurt() {
        // A hit while already hurt or dying does not restart the hurt state.
        if (isState(3) || isState(4)) return;
        changeState(states.get(4));
    }

    public void jump() {
        tryJump(false);
    }

    public void tryJump(boolean magicLandJump) {
        // A magic land jump may also start from shoot (18). jumpCount rises only when the jump
        // actually starts.
        if (isHittable() || (magicLandJump && isState(18))) {
            changeState(states.get(6));
            player.jumpCount++;
        }
    }

    public void knockBack() {
        if (isState(16) || isState(3)) return;
        changeState(states.get(16));
    }

    public void tryShoot() {
        if ((isState(1) || isState(2) || isState(8) || isState(6)) && currentState.stateId != 18) {
            changeState(states.get(18));
        }
    }

    public void enterVictory() {
        // Only skipped when already in victory and grounded; while airborne, victory is re-entered
        // and its onEnter runs again.
        if (currentState.stateId == 5 && player.isOnGround) return;
        changeState(getState(5));
    }

    public void enterHurtWater() {
        if (isState(3)) return;
        changeState(states.get(17));
    }

    public void equipWeapon(MeleeWeapons mv) {
        // A weapon can be equipped only from stand or run. It is attached as a child and recorded
        // before the pickup state (122) is entered.
        if (isState(1) || isState(2)) {
            player.addChild(mv);
            ((PlayerBeatEmUp)player).heldWeapon = mv;
            changeState(states.get(122));
        }
    }

    public void checkStateTransition() {
        // A null result means stay in the current state.
        PlayerState nextState = currentState.updateState();
        if (nextState != null) {
            changeState(nextState);
        }
    }

    public void logPlayerDeath() {
        // Any failure while building or sending the event is caught and logged, so the death
        // transition still goes ahead.
        try {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, Object> scans = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            scans.put("playerPosition", "(" + player.position.x + " , " + player.position.y + ")");
            scans.put("currency", "" + PlayerWallet.getCurrency(1));
            scans.put("level", "" + LevelInfo.getCurrentLevel().getCurrentLevelName());
            scans.put("unlockedLevel", LevelInfo.getLastUnlockedLevel() + 1);
            scans.put("attempt", DynamicDifficulty.currentAttempt);
            scans.put("checksum",
                    LevelInfo.getCurrentLevelName()
            );

            AnalyticsManager.logEvent("PlayerDie", scans, false);
        } catch (Exception ex) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }
}
