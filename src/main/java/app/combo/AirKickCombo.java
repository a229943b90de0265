/*
 * Drives scripted player inputs for four named moves through static state that update polls each
 * frame. setAction records a requested name and notifies a listener, and a start method presses
 * the first input and sets activeAction. update then watches timers, vertical velocity and
 * state-machine states to press and release follow-up inputs, and finally drops back to "invalid"
 * and reports the move as ended. Every field is static, so all callers share one sequence and one
 * set of timers.
 */
package app.combo;

import app.booster.StringEventListener;
import app.controls.InputManager;
import app.credits.GameplayView;
import app.player.state.SpecialAttackState;

import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.inputmapping.AG2Action;

public class AirKickCombo {

    /**
     * lastAction keeps the latest requested or started name across setAction calls, while update
     * acts only on activeAction; "invalid" means no move in both.
     */
    public static String lastAction = "invalid";
    public static String activeAction = "invalid";
    public static Timer jumpTimer = new Timer(0.2f);
    public static Timer actionTimer = new Timer(0.3f);
    public static Timer callbackTimer = new Timer(0.5f);
    public static Timer resetTimer = new Timer(2f);
    /**
     * Set once a move's final input is out; it closes update's follow-up block and, with idle
     * timers and state 1, arms the reset timer.
     */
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
        actionTimer = new Timer(0.3f);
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
     * Presses JUMP and queues it for release when jumpTimer runs out; the kick itself comes later
     * from update, once vertical velocity is above 0.
     */
    public static void startDownKick() {
        lastAction = "downkick";
        activeAction = lastAction;
        GameplayView.levelWorld.getPlayer().pressAction(AG2Action.JUMP);
        jumpTimer.restart();
        queuedAction = AG2Action.JUMP;
    }

    public static void startGrabAndThrow() {
        lastAction =  "grabAndThrow";
        activeAction = lastAction;
        GameplayView.levelWorld.getPlayer().pressAction(AG2Action.RIGHT);
    }

    public static void startSpecialAttack() {
        lastAction =  "specialAttack";
        activeAction = "specialAttack";
        GameplayView.levelWorld.getPlayer().pressAction(AG2Action.SHOOT);
    }

    public static void startUpKick() {
        lastAction = "upkick";
        activeAction = lastAction;
        GameplayView.levelWorld.getPlayer().pressAction(AG2Action.JUMP);
        jumpTimer.restart();
        queuedAction = AG2Action.JUMP;
    }

    /**
     * Does nothing while the same name is already active. Requesting the name lastAction already
     * holds keeps timers and inputs running, and any other name stops everything first.
     * activeAction stays "invalid" until a start method sets it, so update's move branches stay
     * idle until then.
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
            AirKickCombo.callback = callback;
            callback.onEventStarted(name);
        }
    }

    /**
     * Call once per frame. For an up kick, startUpKick presses JUMP, and jumpTimer's expiry
     * releases it. With every timer idle and velocity.y above 0, JUMP is pressed again and the
     * move is marked pending. After that release, once the player is in state 1, resetTimer runs
     * for 2 and then clears the move.
     */
    public static void update() {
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
            // On reaching state 10, RIGHT is released and actionTimer starts; the expiry of
            // actionTimer below presses RIGHT again.
            if (activeAction.equalsIgnoreCase("grabAndThrow") && GameplayView.levelWorld.getPlayer().stateMachine.isState(10)) {
                actionTimer.restart();
                GameplayView.levelWorld.getPlayer().releaseAction(AG2Action.RIGHT);
            }
            if (activeAction.equalsIgnoreCase("specialAttack")) {
                SpecialAttackState specialAttackState = (SpecialAttackState) GameplayView.levelWorld.getPlayer().stateMachine.getState(9);
                // SHOOT, held since startSpecialAttack, is released only in state 9 once that
                // state reports its cooldown over.
                if (GameplayView.levelWorld.getPlayer().stateMachine.isState(9) && specialAttackState.cooldownOver) {
                    airActionPending = true;
                    GameplayView.levelWorld.getPlayer().releaseAction(AG2Action.SHOOT);
                }
            }
        }
        // setAction and the reset step both restart this timer, so the listener hears onEventEnded
        // with pendingName 0.5 after either.
        if (callbackTimer.tick()) {
            callbackTimer.stop();
            callback.onEventEnded(pendingName);
        }
        if (actionTimer.tick()) {
            actionTimer.stop();
            if (activeAction.equalsIgnoreCase("grabAndThrow")) {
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
        // The resetTimer check keeps this from restarting the 2-long reset on every frame while
        // its conditions hold.
        if (airActionPending && GameplayView.levelWorld.getPlayer().stateMachine.isState(1) && !jumpTimer.isRunning() && !actionTimer.isRunning() && !resetTimer.isRunning()) {
            resetTimer.restart();
        }
        if (resetTimer.tick()) {
            resetTimer.stop();
            airActionPending = false;
            // Only these two moves reset scene entities when they finish; the kicks leave them
            // alone.
            if (activeAction.equalsIgnoreCase("grabAndThrow") || activeAction.equalsIgnoreCase("specialAttack")) {
                GameScene.getInstance().resetEntities();
            }
            activeAction = "invalid";
            callbackTimer.restart();
        }
    }

}
