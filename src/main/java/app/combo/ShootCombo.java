/*
 * Runs scripted shooting moves (a repeated basic combo, a timed throw and a special attack) from
 * static state polled once per frame. setAction records a requested name and notifies a listener,
 * and a start method presses the first input and sets activeAction. update presses and releases
 * follow-up inputs as timers expire and player states change. When the final input is out and the
 * player is in state 1, a reset clears the move and scene entities and restarts the end-notice
 * timer. All state is static and shared by every caller.
 */
package app.combo;

import app.booster.StringEventListener;
import app.controls.InputManager;
import app.credits.GameplayView;
import app.player.state.SpecialAttackState;
import app.player.state.VictoryState;

import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.inputmapping.AG2Action;

public class ShootCombo {

    public static String lastAction = "invalid";
    public static String activeAction = "invalid";
    public static Timer jumpTimer = new Timer(0.2f);
    /**
     * actionTimer lasts 1 here; in a shoot this is how long THROW stays held.
     */
    public static Timer actionTimer = new Timer(1f);
    public static Timer callbackTimer = new Timer(0.5f);
    public static Timer resetTimer = new Timer(2f);
    public static boolean airActionPending;
    public static AG2Action queuedAction;
    public static String pendingName;
    public static StringEventListener callback;

    public static String getLastAction() {
        return lastAction;
    }

    public static void reset() {
        activeAction = "invalid";
        lastAction = "invalid";
        jumpTimer = new Timer(0.2f);
        actionTimer = new Timer(1f);
        callbackTimer = new Timer(0.5f);
        resetTimer = new Timer(2f);
        queuedAction = null;
        airActionPending = false;
        callback = null;
        pendingName = null;
    }

    public static void clear() {
        reset();
        lastAction = "invalid";
    }

    /**
     * Starts the repeated combo: SHOOT is pressed now and released when jumpTimer runs out, and
     * update keeps re-pressing it.
     */
    public static void startBasicCombo() {
        lastAction = "basicCombo";
        activeAction = lastAction;
        GameplayView.levelWorld.getPlayer().pressAction(AG2Action.SHOOT);
        jumpTimer.restart();
        queuedAction = AG2Action.SHOOT;
    }

    /**
     * THROW stays down until actionTimer expires; update then releases it and marks the move
     * pending.
     */
    public static void startShoot() {
        lastAction =  "shoot";
        activeAction =  lastAction;
        GameplayView.levelWorld.getPlayer().pressAction(AG2Action.THROW);
        actionTimer.restart();
    }

    public static void startSpecialAttack() {
        lastAction =  "specialAttack";
        activeAction = "specialAttack";
        GameplayView.levelWorld.getPlayer().pressAction(AG2Action.SHOOT);
    }

    /**
     * Ignored when the same name is already active. Any name other than lastAction first stops
     * timers, cancels input and resets scene entities. activeAction is left "invalid" until a
     * start method sets it.
     */
    public static void setAction(StringEventListener callback, String name) {
        if (activeAction.equalsIgnoreCase("invalid") || !activeAction.equalsIgnoreCase(name)) {
            // Switching to a different combo cancels everything still in progress
            if (!lastAction.equalsIgnoreCase(name)) {
                queuedAction = null;
                airActionPending = false;
                jumpTimer.stop();
                resetTimer.stop();
                actionTimer.stop();
                callbackTimer.stop();
                InputManager.cancelAll();
                GameScene.getInstance().resetEntities();
            }
            activeAction = "invalid";
            callbackTimer.restart();
            lastAction = name;
            pendingName = lastAction;
            ShootCombo.callback = callback;
            callback.onEventStarted(name);
        }
    }

    /**
     * Call once per frame. For a basic combo, startBasicCombo presses SHOOT. Each time jumpTimer
     * has released it and the player is back in state 1, the block below presses SHOOT again. This
     * repeats until VictoryState reports its results done, which marks the move pending so the
     * 2-long reset can finish it.
     */
    public static void update() {
        // Follow-up inputs are issued only while no timer runs and no final input is pending, so
        // each step waits for the previous one.
        if (!jumpTimer.isRunning() && !actionTimer.isRunning() && !callbackTimer.isRunning() && !airActionPending) {
            if (activeAction.equalsIgnoreCase("upkick") && GameplayView.levelWorld.getPlayer().velocity.y > 0) {
                GameplayView.levelWorld.getPlayer().pressAction(AG2Action.JUMP);
                jumpTimer.restart();
                queuedAction = AG2Action.JUMP;
                airActionPending = true;
                actionTimer.restart();
            }
            if (activeAction.equalsIgnoreCase("downkick") && GameplayView.levelWorld.getPlayer().velocity.y > 0) {
                GameplayView.levelWorld.getPlayer().pressAction(AG2Action.SHOOT);
                jumpTimer.restart();
                queuedAction = AG2Action.SHOOT;
                airActionPending = true;
                actionTimer.restart();
            }
            if (activeAction.equalsIgnoreCase("grabAndThrow") && GameplayView.levelWorld.getPlayer().stateMachine.isState(10)) {
                actionTimer.restart();
                GameplayView.levelWorld.getPlayer().releaseAction(AG2Action.RIGHT);
            }
            // If results are not yet done, another SHOOT press starts jumpTimer, which closes this
            // block until that press is released.
            if (activeAction.equalsIgnoreCase("basicCombo") && GameplayView.levelWorld.getPlayer().stateMachine.isState(1)) {
                if (VictoryState.isResultsDone())
                    airActionPending = true;
                else {
                    GameplayView.levelWorld.getPlayer().pressAction(AG2Action.SHOOT);
                    jumpTimer.restart();
                    queuedAction = AG2Action.SHOOT;
                }
            }
            if (activeAction.equalsIgnoreCase("specialAttack")) {
                SpecialAttackState specialAttackState = (SpecialAttackState) GameplayView.levelWorld.getPlayer().stateMachine.getState(9);
                // SHOOT is released only in state 9 after that state's cooldown is over.
                if (GameplayView.levelWorld.getPlayer().stateMachine.isState(9) && specialAttackState.cooldownOver) {
                    airActionPending = true;
                    GameplayView.levelWorld.getPlayer().releaseAction(AG2Action.SHOOT);
                }
            }
        }
        // Restarted by setAction and by the reset step, so the listener receives onEventEnded with
        // pendingName 0.5 after either.
        if (callbackTimer.tick()) {
            callbackTimer.stop();
            callback.onEventEnded(pendingName);
        }
        // A shoot ends here by releasing THROW, while grab and throw uses the expiry to press
        // RIGHT for one jumpTimer span.
        if (actionTimer.tick()) {
            actionTimer.stop();
            if (activeAction.equalsIgnoreCase("shoot")) {
                airActionPending = true;
                GameplayView.levelWorld.getPlayer().releaseAction(AG2Action.THROW);
            } else if (activeAction.equalsIgnoreCase("grabAndThrow")) {
                GameplayView.levelWorld.getPlayer().pressAction(AG2Action.RIGHT);
                jumpTimer.restart();
                queuedAction = AG2Action.RIGHT;
                airActionPending = true;
            }
        }
        // Releases the action that was pressed when the jump timer was started
        if (jumpTimer.tick()) {
            jumpTimer.stop();
            GameplayView.levelWorld.getPlayer().releaseAction(queuedAction);
            queuedAction = null;
        }
        // Checking resetTimer keeps this from restarting the reset on every frame while its
        // conditions hold.
        if (airActionPending && GameplayView.levelWorld.getPlayer().stateMachine.isState(1) && !jumpTimer.isRunning() && !actionTimer.isRunning() && !resetTimer.isRunning()) {
            resetTimer.restart();
        }
        if (resetTimer.tick()) {
            resetTimer.stop();
            airActionPending = false;
            // Unlike the air-kick sequence, every finished move here resets scene entities.
            GameScene.getInstance().resetEntities();
            activeAction = "invalid";
            callbackTimer.restart();
        }
    }

}
