/*
 * Starts the game through GameHost with saved preferences, taps through the menu and level select
 * into a level, and then presses HUD buttons by sending raw MotionEvents at the positions
 * HudControls reports. Each test stores its own host through startLevel, and touch and
 * walkToABrawler use that host, so a level must be started first. Results are read from static
 * game state: GameplayView's screen and world, the player's state machine, CurrencyWallet,
 * LevelManager and Prefs. Waits go through host.runUntil with a frame limit, and most tests assert
 * on its result.
 */
package app.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.controls.HudControls;
import app.controls.InputManager;
import app.gameplay.CurrencyWallet;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.GameHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import util.Prefs;

/** Playing the first level from the menu, as level select starts it: cleared, and lost. */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {

    /**
     * Set only by startLevel. Until then touch and walkToABrawler would dereference null.
     */
    private GameHost host;

    /** The menu's play, then level select's first level, tapped where their placeholder buttons stand; true once the level plays. */
    private boolean startFirstLevel() {
        // A mutable map is needed because startLevel puts keys into it. An immutable Map.of map
        // would throw on put.
        return startFirstLevel(new LinkedHashMap<>());
    }

    /** As startFirstLevel, with more preferences saved beforehand. */
    private boolean startFirstLevel(Map<String, String> prefs) {
        return startLevel(prefs, 130, 299);
    }

    /** As startFirstLevel, tapping the level select at x, y. */
    private boolean startLevel(Map<String, String> prefs, int x, int y) {
        // These two keys are set on every start and replace any values the caller gave.
        prefs.put("upgradeTutorialShown", "true");
        prefs.put("purchaseTutShown", "true");
        host = GameHost.start(prefs, false);
        // Waits up to 1200 frames for the menu with its shop built and no overlay active, so the
        // tap at 340, 560 reaches the menu.
        assertTrue(host.runUntil(() -> app.combo.MenuView.instance != null && app.combo.MenuView.instance.shop != null
                && app.combo.MenuView.instance.activeOverlay == null, 1200));
        host.frames(5);
        host.tap(340, 560);
        assertTrue(host.runUntil(() -> GameManager.currentCanvas instanceof LevelSelectView, 120));
        host.frames(5);
        host.tap(x, y);
        // Returns rather than asserts. Playing means the gameplay view, its world and its player
        // exist, with no screen shown and none pending.
        return host.runUntil(() -> GameManager.currentCanvas instanceof GameplayView && GameplayView.levelWorld != null
                && GameplayView.levelWorld.getPlayer() != null && GameplayView.currentScreen == null && !GameplayView.screenPending, 900);
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both now, giving a single-pointer event with meta state 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        host.graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The player walks right (the right button held) until one of the brawlers stands within reach. */
    private void walkToABrawler(Object[] brawlers) {
        // Controller 1 is the HUD. Its button positions are pressed directly as view touch
        // coordinates.
        HudControls controls = (HudControls) InputManager.controllers.get(1);
        com.taltavik.gamemanager.GameEntity player = GameplayView.levelWorld.getPlayer();
        touch(MotionEvent.ACTION_DOWN, controls.rightPosition.x, controls.rightPosition.y);
        // The result is ignored: after at most 600 frames the button is released, and each caller
        // checks its own outcome.
        host.runUntil(() -> {
            for (Object b : brawlers) {
                // Only horizontal distance counts, with 100 pixels as the reach.
                if (Math.abs(((com.taltavik.gamemanager.GameEntity) b).position.x - player.position.x) < 100) return true;
            }
            return false;
        }, 600);
        touch(MotionEvent.ACTION_UP, controls.rightPosition.x, controls.rightPosition.y);
    }

    @Test
    public void runningToTheLevelEndClearsItCreditsItsCoinsAndKeepsTheNextLevelOpen() {
        assertTrue(startFirstLevel());
        int walletBefore = CurrencyWallet.getBalance(1);
        HudControls controls = (HudControls) InputManager.controllers.get(1);

        // Holding right alone runs the level until screen 404 appears. Elsewhere in these tests
        // that screen is cast to LevelClearScreen.
        touch(MotionEvent.ACTION_DOWN, controls.rightPosition.x, controls.rightPosition.y);
        assertTrue(host.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.id == 404, 900));
        touch(MotionEvent.ACTION_UP, controls.rightPosition.x, controls.rightPosition.y);
        // Four taps, each after 30 frames, at the right button's position move on past the clear
        // screen. Only the saved results are then checked.
        for (int i = 0; i < 4; i++) {
            host.frames(30);
            host.tap((int) controls.rightPosition.x, (int) controls.rightPosition.y);
        }

        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(GameStats.getCoins() > 0);
        // The wallet rises by exactly the level's coins. For example, 0 before and 35 collected
        // must give 35.
        assertEquals(walletBefore + GameStats.getCoins(), CurrencyWallet.getBalance(1));
        // The first level has index 0, so clearing it opens index 1, saved as the string "1".
        assertEquals(1, LevelManager.getUnlockedLevel());
        assertEquals("1", Prefs.getString("lastLevelUnlocked_NEW", "0"));
    }

    /** The last level that ships, cleared: its coins are credited and next leads on to the bonus level. */
    @Test
    public void clearingTheLastLevelCreditsItsCoinsAndNextOpensTheBonusLevel() {
        Map<String, String> prefs = new LinkedHashMap<>();
        // With "9" saved, level 9 is open, and the tap at 640, 459 picks it, as the next assertion
        // confirms.
        prefs.put("lastLevelUnlocked_NEW", "9");
        assertTrue(startLevel(prefs, 640, 459));
        assertEquals(9, LevelManager.getCurrentLevel().getLevelIndex());
        int walletBefore = CurrencyWallet.getBalance(1);
        HudControls controls = (HudControls) InputManager.controllers.get(1);

        touch(MotionEvent.ACTION_DOWN, controls.rightPosition.x, controls.rightPosition.y);
        assertTrue(host.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.id == 404, 900));
        touch(MotionEvent.ACTION_UP, controls.rightPosition.x, controls.rightPosition.y);
        // Three taps, 100 frames apart. 640, 545 is the spot the survival test taps to submit the
        // rating prompt, and 840, 580 is its next.
        for (int[] tap : new int[][] {{840, 580}, {640, 545}, {840, 580}}) {
            host.frames(100);
            host.tap(tap[0], tap[1]);
        }

        assertEquals(walletBefore + GameStats.getCoins(), CurrencyWallet.getBalance(1));
        // Next leads to a customized level, which must load and play with no screen shown.
        assertTrue(host.runUntil(() -> LevelManager.getCurrentLevel().isCustomized && GameplayView.levelWorld != null
                && GameplayView.levelWorld.getPlayer() != null && GameplayView.currentScreen == null, 900));
    }

    @Test
    public void anAttackOpensItsHitWindowForThreeUpdatesOnly() {
        assertTrue(startFirstLevel());
        app.booster.PlayerCharacter player = (app.booster.PlayerCharacter) GameplayView.levelWorld.getPlayer();
        HudControls controls = (HudControls) InputManager.controllers.get(1);
        // Waits for state 1 before pressing, so the attack starts from that state.
        assertTrue(host.runUntil(() -> player.stateMachine.isState(1), 120));

        // One frame between down and up makes a short press.
        touch(MotionEvent.ACTION_DOWN, controls.shootPosition.x, controls.shootPosition.y);
        host.frame();
        touch(MotionEvent.ACTION_UP, controls.shootPosition.x, controls.shootPosition.y);
        // open counts consecutive frames with the window open and resets to 0 on a closed frame.
        // longest keeps the biggest run, so open, open, open, closed gives 3.
        int open = 0, longest = 0;
        for (int i = 0; i < 60; i++) {
            host.frame();
            open = player.comboWindowOpen ? open + 1 : 0;
            longest = Math.max(longest, open);
        }

        // Exactly 3: a run of 2 or 4 frames fails.
        assertEquals(3, longest);
    }

    @Test
    public void anEnemyPunchedUntilItDiesDropsCoinsThatThePlayerPicksUp() {
        assertTrue(startFirstLevel());
        // A snapshot of the enemies at the start. Each is cast to SpineEnemy below to read its HP.
        Object[] brawlers = com.taltavik.gamemanager.GameScene.getInstance().enemyList.toArray();
        float[] health = new float[brawlers.length];
        int[] hits = new int[brawlers.length];
        HudControls controls = (HudControls) InputManager.controllers.get(1);
        int dead = -1;

        walkToABrawler(brawlers);
        // Snapshot of the update list, so coins already on the map are told apart from dropped
        // ones.
        java.util.List<Object> mapCoins = new java.util.ArrayList<>(GameScene.getInstance().updateList);
        // Up to 300 rounds of a one-frame press then 9 frames, stopping once any enemy's HP
        // reaches 0.
        for (int i = 0; i < 300 && dead < 0; i++) {
            touch(MotionEvent.ACTION_DOWN, controls.shootPosition.x, controls.shootPosition.y);
            host.frame();
            touch(MotionEvent.ACTION_UP, controls.shootPosition.x, controls.shootPosition.y);
            host.frames(9);
            for (int k = 0; k < brawlers.length; k++) {
                float hp = ((enemies.SpineEnemy) brawlers[k]).currentHP;
                // A hit counts when HP fell since the last round. Round 0 only records the
                // starting HP, because health starts at 0.
                hits[k] += i > 0 && hp < health[k] ? 1 : 0;
                health[k] = hp;
                // dead keeps the last index whose HP is at or below 0.
                dead = hp <= 0 ? k : dead;
            }
        }

        // More than one hit means the kill took several punches.
        assertTrue(dead >= 0 && hits[dead] > 1);
        java.util.List<Coin> drop = new java.util.ArrayList<>();
        int[] drops = {0};
        // The lambda always returns false, so all 120 frames run. drops counts the frames in which
        // new coins appeared.
        host.runUntil(() -> {
            int known = drop.size();
            for (Object e : GameScene.getInstance().updateList) {
                if (e instanceof Coin && !mapCoins.contains(e) && !drop.contains(e)) drop.add((Coin) e);
            }
            drops[0] += drop.size() > known ? 1 : 0;
            return false;
        }, 120);
        // All coins must come in one frame, between 2 and 5 of them.
        assertEquals(1, drops[0]);
        assertTrue(drop.size() >= 2 && drop.size() <= 5);
        assertTrue(host.runUntil(() -> drop.stream().allMatch(c -> c.isOnGround || c.collected), 300));
        // Sorted left to right. For each coin, left or right is held by its side of the player
        // until it is collected or 600 frames pass.
        drop.sort((a, b) -> Float.compare(a.position.x, b.position.x));
        for (Coin coin : drop) {
            Vector22 button = coin.position.x < GameplayView.levelWorld.getPlayer().position.x ? controls.leftPosition : controls.rightPosition;
            touch(MotionEvent.ACTION_DOWN, button.x, button.y);
            host.runUntil(() -> coin.collected, 600);
            touch(MotionEvent.ACTION_UP, button.x, button.y);
        }
        assertTrue(drop.stream().allMatch(c -> c.collected));
    }

    @Test
    public void holdingAttackWhileStandingStartsTheSpecialAttack() {
        assertTrue(startFirstLevel());
        app.booster.PlayerCharacter player = (app.booster.PlayerCharacter) GameplayView.levelWorld.getPlayer();
        HudControls controls = (HudControls) InputManager.controllers.get(1);
        assertTrue(host.runUntil(() -> player.stateMachine.isState(1), 120));

        touch(MotionEvent.ACTION_DOWN, controls.shootPosition.x, controls.shootPosition.y);
        // The button is held, with no up event, until state 9 or 120 frames, and only then
        // released.
        boolean special = host.runUntil(() -> player.stateMachine.isState(9), 120);
        touch(MotionEvent.ACTION_UP, controls.shootPosition.x, controls.shootPosition.y);

        assertTrue(special);
        assertTrue(host.runUntil(() -> player.stateMachine.isState(1), 300));
    }

    @Test
    public void aJumpRisesAndComesBackToTheGround() {
        assertTrue(startFirstLevel());
        app.booster.PlayerCharacter player = (app.booster.PlayerCharacter) GameplayView.levelWorld.getPlayer();
        HudControls controls = (HudControls) InputManager.controllers.get(1);
        assertTrue(host.runUntil(() -> player.stateMachine.isState(1), 120));
        // Rising lowers y, so top keeps the smallest y. The rise is ground minus top.
        float ground = player.position.y, top = ground;

        touch(MotionEvent.ACTION_DOWN, controls.jumpPosition.x, controls.jumpPosition.y);
        host.frame();
        touch(MotionEvent.ACTION_UP, controls.jumpPosition.x, controls.jumpPosition.y);
        for (int i = 0; i < 90; i++) {
            host.frame();
            top = Math.min(top, player.position.y);
        }

        assertTrue(ground - top > 100);
        // After 90 frames the player must be back within half a pixel of the ground.
        assertEquals(ground, player.position.y, 0.5f);
    }

    @Test
    public void theJumpButtonDraggedOnTheControlsScreenMovesThereAndKeepsItsPlaceAfterBack() {
        assertTrue(startFirstLevel());
        HudControls controls = (HudControls) InputManager.controllers.get(1);
        // The tap near the top right opens screen 401. The tap at 640, 540 then opens screen 403,
        // where the button is dragged.
        host.tap(1220, 60);
        assertTrue(host.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.id == 401, 120));
        host.tap(640, 540);
        assertTrue(host.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.id == 403, 120));
        host.frames(5);
        int x = (int) controls.jumpPosition.x, y = (int) controls.jumpPosition.y;

        touch(MotionEvent.ACTION_DOWN, x, y);
        // Five moves of 20 and 12 pixels, one frame apart, end at x - 100, y - 60, where the
        // finger lifts.
        for (int i = 1; i <= 5; i++) {
            host.frame();
            touch(MotionEvent.ACTION_MOVE, x - 20 * i, y - 12 * i);
        }
        touch(MotionEvent.ACTION_UP, x - 100, y - 60);
        host.frame();

        assertEquals(x - 100, controls.jumpPosition.x, 0.5f);
        assertEquals(y - 60, controls.jumpPosition.y, 0.5f);
        // The tap at 150, 100 returns to screen 401. The new place must by then be in the
        // preferences as strings.
        host.tap(150, 100);
        assertTrue(host.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.id == 401, 120));
        assertEquals(x - 100, Float.parseFloat(Prefs.getString("jumpPositionX", "0")), 0.5f);
        assertEquals(y - 60, Float.parseFloat(Prefs.getString("jumpPositionY", "0")), 0.5f);
    }

    @Test
    public void aBrawlerReachedWithoutAttackingHurtsThePlayer() {
        assertTrue(startFirstLevel());
        com.taltavik.gamemanager.GameEntity player = GameplayView.levelWorld.getPlayer();
        // Any drop below the starting HP within 1800 frames passes.
        float health = player.currentHP;

        walkToABrawler(com.taltavik.gamemanager.GameScene.getInstance().enemyList.toArray());

        assertTrue(host.runUntil(() -> player.currentHP < health, 1800));
    }

    @Test
    public void theLastDeathOffersSaveMeThenFailsTheLevel() {
        assertTrue(startFirstLevel());

        // A null source and 999 damage bring the player to the last death.
        GameplayView.levelWorld.getPlayer().takeDamage(null, 999);

        // Screen 418 comes first, then screen 405 with no tap, and the highest unlocked level
        // stays 0.
        assertTrue(host.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.id == 418, 600));
        assertTrue(host.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.id == 405, 1200));
        assertEquals(0, LevelManager.getUnlockedLevel());
        assertTrue(host.runUntil(() -> ((app.loading.LevelFailScreen) GameplayView.currentScreen).bonusShown, 900));
    }

    @Test
    public void aSaveMeRevivalForCoinsPlaysOnAttacksEndAndTheViewStaysOnTheMapToTheLevelEnd() {
        Map<String, String> prefs = new LinkedHashMap<>();
        // 500 coins: the tap at 790, 380 on screen 418 spends 100, leaving the 400 asserted below.
        prefs.put("RC", "500");
        assertTrue(startFirstLevel(prefs));
        app.booster.PlayerCharacter player = (app.booster.PlayerCharacter) GameplayView.levelWorld.getPlayer();
        HudControls controls = (HudControls) InputManager.controllers.get(1);
        // Read once, then compared each frame with Camera2's edges.
        com.taltavik.gamemanager.Rect map = com.taltavik.gamemanager.GameScene.getInstance().mapBounds;

        player.takeDamage(null, 999);
        assertTrue(host.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.id == 418, 600));
        host.frames(60);
        host.tap(790, 380);
        assertTrue(host.runUntil(() -> GameplayView.currentScreen == null && player.stateMachine.isState(1), 300));
        assertEquals(400, CurrencyWallet.getBalance(1));

        touch(MotionEvent.ACTION_DOWN, controls.shootPosition.x, controls.shootPosition.y);
        host.frame();
        touch(MotionEvent.ACTION_UP, controls.shootPosition.x, controls.shootPosition.y);
        // The attack must begin within 30 frames and end within 300.
        assertTrue(host.runUntil(player::isAttackState, 30));
        assertTrue(host.runUntil(() -> !player.isAttackState(), 300));

        float x = player.position.x;
        boolean[] offMap = {false};
        touch(MotionEvent.ACTION_DOWN, controls.rightPosition.x, controls.rightPosition.y);
        assertTrue(host.runUntil(() -> {
            // A one-element array lets the lambda set the flag. The |= keeps any frame where a
            // camera edge passed the map.
            offMap[0] |= app.camera.Camera2.getLeft() < map.getLeft() || app.camera.Camera2.getRight() > map.getRight()
                    || app.camera.Camera2.getTop() < map.getTop() || app.camera.Camera2.getBottom() > map.getBottom();
            return GameplayView.currentScreen != null && GameplayView.currentScreen.id == 404;
        }, 1200));
        touch(MotionEvent.ACTION_UP, controls.rightPosition.x, controls.rightPosition.y);
        assertTrue(player.position.x > x);
        assertFalse(offMap[0]);
    }
}
