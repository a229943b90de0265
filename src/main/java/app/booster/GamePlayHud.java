/*
 * Drives the gameplay heads-up display through static state shared by the whole game. resetHud
 * builds three Spine skeleton wrappers (the main bar with health, shield, coin and gun slots; a
 * text banner skeleton; and a combo counter), looks up their bones, loads icon bitmaps and picks
 * the plain or survival_ animation set from LevelManager.isLoadoutEnabled. updateHud runs each
 * frame to sync the skin, bars and gun attachment and to advance the animators, and drawHud
 * renders them with counters and booster icons. Touch handlers and game events only start
 * animations; the listeners installed in resetHud act when those animations complete, opening the
 * pause screen, activating the next power-up, showing an ad or resetting the player. resetHud must
 * run before updateHud, drawHud or any event method, because they dereference the animators and
 * bones that dispose clears.
 */
package app.booster;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameView;
import app.credits.GameplayView;
import app.activity.FrameTracker;
import app.entity.SpineAnimationData;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.collections.HashMapWrapper;
import app.valsavia.Analytics;
import collision.ButtonGroup;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;
import util.GameUtils;
import app.collections.ObjectList;
import util.Prefs;
import util.PropertyMap;
import util.SkeletonListener;

/*
** Represents the heads up display in the gameplay view
 */
public class GamePlayHud {

    /**
     * Animation IDs resolved once by name. When loadout mode is enabled, resetHud uses the
     * survival_ variants in place of their plain counterparts.
     */
    public static final int comboEnterState = GameUtils.getId("comboEnter");
    public static final int comboExitState = GameUtils.getId("comboExit");
    public static final int comboIdleState = GameUtils.getId("comboIdle");
    public static final int comboPopState = GameUtils.getId("comboPop");
    public static final int maxPopState = GameUtils.getId("maxPop");
    public static final int idleAnimState = GameUtils.getId("idle");
    public static final int survivalIdleState = GameUtils.getId("survival_idle");
    public static final int idleGunAnimState = GameUtils.getId("idleGun");
    public static final int survivalIdleGunState = GameUtils.getId("survival_idleGun");
    public static final int toggleEnterAnimState = GameUtils.getId("toggleEnter");
    public static final int survivalToggleEnterState = GameUtils.getId("survival_toggleEnter");
    public static final int toggleEnter2AnimState = GameUtils.getId("toggleEnter2");
    public static final int survivalToggleEnter2State = GameUtils.getId("survival_toggleEnter2");
    public static final int toggleExitAnimState = GameUtils.getId("toggleExit");
    public static final int survivalToggleExitState = GameUtils.getId("survival_toggleExit");
    public static final int togglePressedAnimState = GameUtils.getId("togglePressed");
    public static final int survivalTogglePressedState = GameUtils.getId("survival_togglePressed");
    public static final int pausePressedAnimState = GameUtils.getId("pausePressed");
    public static final int survivalPausePressedState = GameUtils.getId("survival_pausePressed");
    public static final int idlePlusClickState = GameUtils.getId("idle_plusClick");
    public static final int survivalPlusClickState = GameUtils.getId("survival_plusClick");
    public static final int blankState = GameUtils.getId("blank");
    public static final int fightTextState = GameUtils.getId("fightText");
    public static final int waveStartedState = GameUtils.getId("waveStarted");
    public static final int waveCompleteState = GameUtils.getId("waveComplete");
    public static final int secretAreaState = GameUtils.getId("secretArea");
    public static final int levelClearState = GameUtils.getId("levelClear");
    public static final int roomClearState = GameUtils.getId("roomClear");

    /**
     * Skeleton for the main bar; its listener turns the completion of toggle, pause and plus-click
     * animations into game actions.
     */
    public static SpineSkeletonWrapper playerAnimator;
    /**
     * Skeleton for centred banners such as wave, room and level clear text; it rests on blankState
     * between banners.
     */
    public static SpineSkeletonWrapper hudAnimator;
    /**
     * Hit areas bound to the main bar's skeleton; onHudBoxClicked maps a touch to a box name
     * through it.
     */
    public static ButtonGroup hudSkinBinder;
    public static Bone leftBone;
    public static Bone rightBone;
    public static Bone barFillBone;
    public static Bone coinBone;
    public static Bone countBone;
    public static Bone shieldFillBone;
    public static Bone enemyBone;
    /**
     * Base local x of the left and right bones, captured by resetHud. updateHud applies xOffset to
     * these bases each frame rather than to the current x, so the shift never accumulates.
     */
    public static float leftBoneX;
    public static float rightBoneX;
    /**
     * Last non-null pointerTargetName of the player. It selects the gun attachment and decides
     * whether animations return to the idle or the idleGun state.
     */
    public static String selectedGunName;
    /**
     * healthRatio is the clamped target fill and healthDisplay the eased value actually applied to
     * barFill; shieldRatio and shieldDisplay work the same way for the shield bar.
     */
    public static float healthRatio;
    public static float healthDisplay = 1.0F;
    public static float shieldRatio;
    public static float shieldDisplay = 1.0F;
    public static boolean tutorialShown;
    public static Bone comboBone;
    public static Bone maxBone;
    public static SpineSkeletonWrapper comboAnimator;
    /**
     * Anchor for the lives badge, recomputed by drawHud from the bar's player bone.
     */
    public static Vector22 hudPosition = new Vector22();
    /**
     * comboCount rises with each onComboHit and is zeroed when comboExit completes; maxComboCount
     * keeps the highest count until the next resetHud.
     */
    public static int comboCount = 0;
    public static int maxComboCount = 0;
    /**
     * Restarted by each combo hit; when it ticks in updateHud, the combo panel plays its exit.
     */
    public static FrameTimer comboTimer;
    public static Bitmap circleBitmap;
    public static Bitmap coinBitmap;
    public static Bitmap doubleBulletBitmap;
    public static Bitmap doubleBulletDamageBitmap;
    public static Bitmap magicJumpBitmap;
    public static Bitmap magnetBitmap;
    public static Bitmap punchBitmap;
    public static Bitmap shieldBitmap;
    public static Bitmap freeGunsBitmap;
    public static Bitmap additionalHealthBitmap;
    /**
     * Maps BoosterManager booster names to their icon bitmaps for the row drawn by drawHud.
     */
    public static PropertyMap powerIconMap;
    /**
     * Active animation IDs, filled by resetHud from either the plain or the survival_ set and read
     * by the listeners through getters.
     */
    public static int idleState;
    public static int idleGunState;
    public static int toggleEnterState;
    public static int toggleEnter2State;
    public static int toggleExitState;
    public static int togglePressedState;
    public static int pausePressedState;
    public static Button nextButton;
    /**
     * Incremented by onWaveStarted and reported in both wave analytics events.
     */
    public static int waveNumber;

    /**
     * Acts only while the bar is in the idle state. The first time it plays toggleEnter2 and
     * records firstWeaponTutorialShown in Prefs, so later resets load tutorialShown as true; after
     * that it plays toggleEnter. Both complete into idleGun through the listener.
     */
    public static void showFirstWeaponTutorial() {
        if(playerAnimator.currentAnimId == GamePlayHud.idleState) {
            if(!tutorialShown) {
                Prefs.set("firstWeaponTutorialShown", "true");
                tutorialShown = true;
                playerAnimator.setAnimationInternal(GamePlayHud.toggleEnter2State, 1);
            } else {
                playerAnimator.setAnimationInternal(GamePlayHud.getToggleEnterState(), 1);
            }
        }
    }

    public static void onToggleEnterComplete() {
        // Only leaves the gun pose; toggleExit then completes back to the idle state.
        if(playerAnimator.currentAnimId == GamePlayHud.idleGunState) {
            playerAnimator.setAnimationInternal(GamePlayHud.toggleExitState, 1);
        }
    }

    public static void onSecretAreaShown() {
        hudAnimator.setAnimationInternal(GamePlayHud.secretAreaState, 1);
    }

    /**
     * shows the room clear or level clear state depending on the conditions for it
     */
    public static void onRoomOrLevelClear() {
        // Loadout mode shows roomClear and otherwise levelClear; either way, the banner listener
        // resets the player state when the animation completes.
        if (LevelManager.isLoadoutEnabled()) {
            hudAnimator.setAnimationInternal(GamePlayHud.getRoomClearState(), 1);
        } else {
            hudAnimator.setAnimationInternal(GamePlayHud.getLevelClearState(), 1);
        }
    }

    public static void onWaveComplete() {
        // The wrapper is advanced twice at once so the new banner is applied before the next draw;
        // completing waveComplete makes the listener call showNextAd on the player.
        hudAnimator.setAnimationInternal(GamePlayHud.getWaveCompleteState(), 1);
        hudAnimator.update();
        hudAnimator.update();
        GamePlayHud.sendWaveCompleteAnalytics();
    }

    public static void drawHud(PolygonSpriteBatch batch) {
        // Canvases with priority 508 or 533 get no HUD at all. updateHud applies the same gate, so
        // on those canvases the bar is neither advanced nor drawn.
        int priority = GameManager.currentCanvas.priority;
        boolean isHUDRenderable = false;
        switch (priority) {
            case 508:
            case 533:
                isHUDRenderable = false;
                break;
            default:
                isHUDRenderable = true;
                break;
        }

        if (!isHUDRenderable) {
            return;
        }
        SpineSkeletonWrapper.renderWithDefaults(batch, playerAnimator.skeleton);
        // The lives badge is anchored at the bar's player bone offset by +50 x and +5 y, using the
        // bone's world position from the last update.
        hudPosition.set((playerAnimator.skeleton.findBone("player").getWorldX() + 50.0F), (playerAnimator.skeleton.findBone("player").getWorldY() + 5.0F));
        int lives = GameView.levelWorld.getPlayer().lives;
        // A lives value of 999 hides the badge; any other value, for example 3, draws the circle
        // and the text x3.
        if(lives != 999) {
            Bitmap.drawBitmap(batch, circleBitmap, hudPosition.x - circleBitmap.getWidth() / 2.0F, hudPosition.y - circleBitmap.getHeight() / 2.0F);
            String n = "x";
            n += lives;
            GameController.levelClearFont.draw(batch, n, hudPosition.x, hudPosition.y, 0.3F);
        }

        // Shown coins are the run's GameStats coins plus the wallet balance for currency 1; for
        // example, 120 and 30 show 150 as formatted by formatCount.
        int coins = GameStats.getCoins() + CurrencyWallet.getBalance(1);
        GameController.levelClearFont.drawAt(batch, "" + GeometryUtils.formatCount(coins), GamePlayHud.coinBone);
        GameController.levelClearFont.drawAt(batch, "x " + PowerUpUpgrades.getCharges(selectedGunName), GamePlayHud.countBone);

        // Draw the combo animator
        SpineSkeletonWrapper.renderWithDefaults(batch, GamePlayHud.comboAnimator.skeleton);
        // Combo and max counts are drawn at their bones' world position and x scale, each in its
        // own colour, so the combo animations move and scale the numbers.
        GameController.messageQueueFont.drawColored(batch, "" + GamePlayHud.comboCount, GamePlayHud.comboBone.getWorldX(), GamePlayHud.comboBone.getWorldY(), GamePlayHud.comboBone.getScaleX(), 0, 166, 255, 255);
        GameController.messageQueueFont.drawColored(batch, "" + GamePlayHud.maxComboCount, GamePlayHud.maxBone.getWorldX(), GamePlayHud.maxBone.getWorldY(), GamePlayHud.maxBone.getScaleX(), 246, 0, 0, 255);

        if (LevelManager.isLoadoutEnabled()) {
            // Loadout mode adds a hits/max-combo readout at the enemy bone, with both values
            // truncated to int.
            GameController.levelClearFont.drawAt(batch, ((int) GameStats.getHits()) + "/" + ((int) GameStats.getMaxCombo()), GamePlayHud.enemyBone);
        }

        // The banner skeleton is drawn after the bar and the combo panel, so it appears over them.
        SpineSkeletonWrapper.renderWithDefaults(batch, GamePlayHud.hudAnimator.skeleton);

        // In loadout mode the level name is drawn at the banner's position, except while
        // adsOnTransition is set.
        if (LevelManager.isLoadoutEnabled() && !GameController.adsOnTransition) {
            Bitmap.drawText(batch, "" + LevelManager.getCurrentLevel().getName(), GameManager.screenWidth / 2.0F, GameManager.screenHeight * 0.25F);
        }

        // Booster icons run right to left, 45 units apart: with x at 0.975 of screenWidth, icon 0
        // sits at x - xOffset - 70 and icon 2 at x - xOffset - 160.
        final ObjectList store = BoosterManager.getStore();
        // FrameTracker tracking is switched on only around the booster icons and the next button.
        FrameTracker.setTracking(true);
        if (store != null) {
            final float x = GameManager.screenWidth * 0.975F;
            final float y = GameManager.screenHeight * 0.14F;
            for (int i = 0; i < store.size(); ++i) {
                final float posx = x - i * 45 - GameManager.xOffset - 70;
                // All icons share one row, 10 units above 14% of screen height, with the circle
                // drawn first and each icon centred on it.
                final float posy = 10 + y;
                Bitmap.drawBitmap(batch, circleBitmap, posx - circleBitmap.getWidth() / 2.0f, posy - circleBitmap.getHeight() / 2.0f);
                Bitmap.drawBitmap(batch, (Bitmap) powerIconMap.get((String) store.get(i)), x - i * 45 - GameManager.xOffset - 70 - ((Bitmap) powerIconMap.get((String) store.get(i))).getWidth() / 2.0f, posy - ((Bitmap) powerIconMap.get((String) store.get(i))).getHeight() / 2.0f);
            }
        }
        if (GamePlayHud.nextButton != null) {
            // The next button exists only when GameController.iapCaching was set at the last
            // resetHud.
            GamePlayHud.nextButton.draw(batch);
        }
        FrameTracker.setTracking(false);
    }

    /**
     * Handles the touch events in the hud
     */
    public static void onHudBoxClicked(int id, int pointerId) {
        // Box names are compared without regard to case; a name that matches none of the three
        // boxes does nothing.
        String buttonName = hudSkinBinder.getButtonAt(id, pointerId);

        if (buttonName.equalsIgnoreCase("pauseBox")) {
            // Pause stores the player's current pointer target as the selected gun. When
            // pausePressed completes, the pause screen opens and the bar returns to idleGun or
            // idle depending on whether a gun is selected.
            selectedGunName = ((PlayerCharacter) GameView.levelWorld.getPlayer()).pointerTargetName;
            playerAnimator.setAnimationInternal(GamePlayHud.getPausePressedState(), 1);
        } else if (buttonName.equalsIgnoreCase("toggleBox")) {
            if (PowerUpUpgrades.hasMultiplePowerUps()) {
                // The forward sound is skipped while pausePressed is playing, but togglePressed
                // still starts. Its completion returns to idleGun and activates the next power-up
                // after the selected gun.
                if (GamePlayHud.playerAnimator.currentAnimId != GamePlayHud.getPausePressedState()) {
                    GameController.playButtonForwardSound();
                }

                playerAnimator.setAnimationInternal(GamePlayHud.getTogglePressedState(), 1);
            } else {
                // With only one power-up, the toggle only plays effect 152.
                SoundManager.playEffect(152, false);
            }
        } else if (buttonName.equalsIgnoreCase("plusBox")) {
            GameController.playArrowClickSound();

            // The plus click plays once; on completion the listener calls
            // GameplayView.transitionStep(null) and returns to idle or idleGun.
            if (LevelManager.isLoadoutEnabled()) {
                playerAnimator.setAnimationLooped(GamePlayHud.getSurvivalPlusClickState(), false);
            } else {
                playerAnimator.setAnimationLooped(GamePlayHud.getPlusClickState(), false);
            }
        }
    }

    /**
     * Handles the next button touch
     */
    public static void onNextButtonTouched(int id, int x, int y) {
        // Only touches inside the next button count; they reset gameplay stats and re-enable
        // player shooting.
        if (GamePlayHud.nextButton != null && GamePlayHud.nextButton.contains(x, y)) {
            GameStats.resetGameplay();
            GameView.levelWorld.getPlayer().setShootingEnabled(true);
        }
    }

    /**
     * Plays the combo exit animation
     */
    public static void onComboUpdate() {
        // When comboExit completes, the listener zeroes comboCount and sets the panel to blank,
        // ready for onComboHit to play comboEnter again.
        comboAnimator.setAnimationLooped(GamePlayHud.getComboExitState(), false);
    }

    /**
     * No interstitial to show after a wave: the next wave starts at once, as it does when the ad
     * closes (GameStateController state 571).
     */
    public static void onNoAdAvailable() {
        onWaveStarted();
    }

    /**
     * Called when a wave starts, shows the wave start animation with the wave number
     */
    public static void onWaveStarted() {
        // Lasers are stopped before the wave banner starts.
        GameView.levelWorld.getPlayer().stopLasers();
        hudAnimator.setAnimationInternal(GamePlayHud.waveStartedState, 1);
        hudAnimator.update();
        hudAnimator.update();
        // Example: after resetHud sets waveNumber to 1, the first call makes it 2 and shows
        // numbers/2; wave 12 shows numbers/9 because the attachment is capped at 9.
        waveNumber++;
        int shownWave = Math.min(waveNumber, 9);
        String number = "numbers/";
        number += shownWave;
        hudAnimator.skeleton.setAttachment("number", number);
        // Sent after the increment, so the event carries the new wave number.
        sendWaveStartAnalytics();
    }

    public static void updateHud() {
        int priority = GameManager.currentCanvas.priority;
        boolean isHUDRenderable = false;
        switch (priority) {
            case 508:
            case 533:
                isHUDRenderable = false;
                break;
            default:
                isHUDRenderable = true;
                break;
        }

        if (!isHUDRenderable) {
            return;
        }
        //player
        playerAnimator.skeleton.setAttachment("player", "" + GameProgress.getCurrentSkin());
        // The combo panel is pinned 150 units inside the right edge, after xOffset, at half screen
        // height.
        comboAnimator.skeleton.setPosition(GameManager.screenWidth - GameManager.xOffset - 150, GameManager.screenHeight / 2.0F);
        if (comboTimer.tick()) {
            // Stopped as soon as it ticks so the exit fires once; the next onComboHit restarts it.
            comboTimer.stop();
            GamePlayHud.onComboUpdate();
        }
        // Example: with xOffset 20 and captured bases of 100 for the left bone and 900 for the
        // right, the bones sit at 120 and 880.
        rightBone.setX(rightBoneX - GameManager.xOffset);
        leftBone.setX(leftBoneX + GameManager.xOffset);

        // A null pointer target keeps the previously selected gun.
        final String name = ((PlayerCharacter) GameView.levelWorld.getPlayer()).pointerTargetName;
        if (name != null) {
            selectedGunName = name;
        }

        GamePlayHud.healthRatio = GeometryUtils.clamp(0.0f, 1.0f, GameView.levelWorld.getPlayer().currentHP / GameView.levelWorld.getPlayer().maxHP);
        // With a lerp weight of 0.1 per update, the bar eases toward the ratio over several frames
        // instead of jumping.
        GamePlayHud.healthDisplay = GeometryUtils.lerp(GamePlayHud.healthDisplay, GamePlayHud.healthRatio, 0.1f);
        barFillBone.setScaleX(GamePlayHud.healthDisplay);
        // The shield ratio is also divided by maxHP, so a shield equal to max HP fills its bar.
        // With no shield the bar is hidden at once while shieldDisplay keeps its last value, so
        // the next shield eases from there.
        if (GameView.levelWorld.getPlayer().shieldHP > 0.0f) {
            shieldRatio = GeometryUtils.clamp(0.0f, 1.0f, GameView.levelWorld.getPlayer().shieldHP / GameView.levelWorld.getPlayer().maxHP);
            shieldDisplay = GeometryUtils.lerp(shieldDisplay, shieldRatio, 0.1f);
            shieldFillBone.setScaleX(GamePlayHud.shieldDisplay);
        } else {
            shieldFillBone.setScaleX(0.0f);
        }
        if (selectedGunName != null) {
            // The attachment name is the gun name followed by its saved upgrade level; with no
            // selection the gun slot is cleared.
            playerAnimator.skeleton.setAttachment("gun", selectedGunName + PowerUpUpgrades.getSavedLevel(selectedGunName));
        } else {
            playerAnimator.skeleton.setAttachment("gun", null);
        }
        // The wrappers and the button group are advanced last, so the bone and attachment changes
        // above apply in this update.
        playerAnimator.update();
        hudAnimator.update();
        hudSkinBinder.update();
        comboAnimator.update();
    }

    public static void sendWaveCompleteAnalytics() {
        // Any exception while building or sending the event is caught and logged, so analytics
        // never interrupts the wave flow.
        try {
            HashMapWrapper params = new HashMapWrapper();
            params.put("waveNumber", "" + waveNumber);
            params.put("level", "" + LevelManager.getCurrentLevel().getLevelId());
            // The player position is sent as text in the form (x , y).
            params.put("playerPosition", "(" + GameView.levelWorld.getPlayer().position.x + " , " + GameView.levelWorld.getPlayer().position.y + ")");
            Analytics.logEvent("waveComplete", params, false);
        } catch (Exception e) {
            Logger.error("Error While Creating Analytics Level clear Event");
        }
    }

    public static void sendWaveStartAnalytics() {
        try {
            HashMapWrapper params = new HashMapWrapper();
            params.put("waveNumber", "" + waveNumber);
            params.put("level", "" + LevelManager.getCurrentLevel().getLevelId());
            params.put("playerPosition", "(" + GameView.levelWorld.getPlayer().position.x + " , " + GameView.levelWorld.getPlayer().position.y + ")");
            Analytics.logEvent("waveStart", params, false);
        } catch (Exception e) {
            Logger.error("Error While Creating Analytics Level clear Event");
        }
    }

    public static int getBlankState() {
        return blankState;
    }

    public static int getComboEnterState() {
        return comboEnterState;
    }

    public static int getComboExitState() {
        return comboExitState;
    }

    public static int getComboIdleState() {
        return comboIdleState;
    }

    public static int getComboPopState() {
        return comboPopState;
    }

    /**
     * These getters return whichever animation set resetHud picked; the listeners read states
     * through them.
     */
    public static int getCurrentIdleState() {
        return idleState;
    }

    public static int getIdleGunState() {
        return idleGunState;
    }

    public static int getPausePressedState() {
        return pausePressedState;
    }

    /**
     * Returns the plain idle_plusClick ID in either mode; the listener checks both plus-click IDs.
     */
    public static int getPlusClickState() {
        return idlePlusClickState;
    }

    public static int getSurvivalPlusClickState() {
        return survivalPlusClickState;
    }

    public static int getToggleEnterState() {
        return toggleEnterState;
    }

    public static int getCurrentToggleEnter2State() {
        return toggleEnter2State;
    }

    public static int getToggleExitState() {
        return toggleExitState;
    }

    public static int getTogglePressedState() {
        return togglePressedState;
    }

    public static int getLevelClearState() {
        return levelClearState;
    }

    public static int getRoomClearState() {
        return roomClearState;
    }

    public static int getWaveCompleteState() {
        return waveCompleteState;
    }

    public static SpineSkeletonWrapper getComboAnimator() {
        return GamePlayHud.comboAnimator;
    }

    public static SpineSkeletonWrapper getHudAnimator() {
        return GamePlayHud.hudAnimator;
    }

    public static SpineSkeletonWrapper getPlayerAnimator() {
        return GamePlayHud.playerAnimator;
    }

    public static String getSelectedGunName() {
        return GamePlayHud.selectedGunName;
    }

    public static void setComboCount(final int comboCount) {
        GamePlayHud.comboCount = comboCount;
    }

    /**
     * Disposes the three wrappers and the button group and clears the bone references; resetHud
     * must run again before updateHud, drawHud or any event method.
     */
    public static void dispose() {
        if (GamePlayHud.comboAnimator != null) {
            GamePlayHud.comboAnimator.dispose();
        }
        GamePlayHud.comboAnimator = null;
        if (GamePlayHud.enemyBone != null) {
            GamePlayHud.enemyBone = null;
        }
        if (GamePlayHud.playerAnimator != null) {
            GamePlayHud.playerAnimator.dispose();
        }
        GamePlayHud.playerAnimator = null;
        if (GamePlayHud.hudAnimator != null) {
            GamePlayHud.hudAnimator.dispose();
        }
        GamePlayHud.hudAnimator = null;
        if (GamePlayHud.hudSkinBinder != null) {
            GamePlayHud.hudSkinBinder.dispose();
        }
        GamePlayHud.hudSkinBinder = null;
        GamePlayHud.shieldFillBone = null;
        GamePlayHud.countBone = null;
        GamePlayHud.coinBone = null;
        GamePlayHud.barFillBone = null;
        GamePlayHud.rightBone = null;
        GamePlayHud.leftBone = null;
    }

    public static void onComboHit() {
        // Combo hits are counted only in loadout mode.
        if (!LevelManager.isLoadoutEnabled()) {
            return;
        }
        ++GamePlayHud.comboCount;
        // From blank or comboExit the panel plays comboEnter again; during comboEnter only the
        // count changes. Otherwise comboPop plays, replaced by maxPop when the count sets a new
        // record; for example, with a max of 4, a count rising to 5 plays maxPop and the max
        // becomes 5.
        if (GamePlayHud.comboAnimator.currentAnimId == GamePlayHud.blankState || GamePlayHud.comboAnimator.currentAnimId == GamePlayHud.getComboExitState()) {
            GamePlayHud.comboAnimator.setAnimationLooped(GamePlayHud.getComboEnterState(), false);
        } else if (GamePlayHud.comboAnimator.currentAnimId != GamePlayHud.getComboEnterState()) {
            GamePlayHud.comboAnimator.setAnimationLooped(GamePlayHud.getComboPopState(), false);
            if (GamePlayHud.comboCount > GamePlayHud.maxComboCount) {
                GamePlayHud.maxComboCount = GamePlayHud.comboCount;
                GamePlayHud.comboAnimator.setAnimationLooped(GamePlayHud.maxPopState, false);
            }
        }
        // Covers the enter paths, which skip the record check above.
        if (GamePlayHud.comboCount > GamePlayHud.maxComboCount) {
            GamePlayHud.maxComboCount = GamePlayHud.comboCount;
        }
        // Restarting here means the panel exits one full timer period after the latest hit.
        GamePlayHud.comboTimer.restart();
    }

    public static void resetHud() {
        // The animation set is chosen once per reset; a change of loadout mode takes effect only
        // at the next resetHud.
        if (LevelManager.isLoadoutEnabled()) {
            idleState = survivalIdleState;
            idleGunState = survivalIdleGunState;
            toggleEnterState = survivalToggleEnterState;
            toggleEnter2State = survivalToggleEnter2State;
            toggleExitState = survivalToggleExitState;
            togglePressedState = survivalTogglePressedState;
            pausePressedState = survivalPausePressedState;
        } else {
            idleState = idleAnimState;
            idleGunState = idleGunAnimState;
            toggleEnterState = toggleEnterAnimState;
            toggleEnter2State = toggleEnter2AnimState;
            toggleExitState = toggleExitAnimState;
            togglePressedState = togglePressedAnimState;
            pausePressedState = pausePressedAnimState;
        }
        GamePlayHud.waveNumber = 1;
        GamePlayHud.maxComboCount = 0;
        GamePlayHud.comboCount = 0;
        GamePlayHud.selectedGunName = null;
        GamePlayHud.healthRatio = 1.0f;
        GamePlayHud.healthDisplay = 1.0f;
        // Read from Prefs with a default of false, so toggleEnter2 plays only until
        // showFirstWeaponTutorial has recorded it once.
        GamePlayHud.tutorialShown = Boolean.parseBoolean(Prefs.get("firstWeaponTutorialShown", "false"));
        final SpineAnimationData playerSpineAnimationData = new SpineAnimationData("Images/GUI/GamePlayView/HUD", 1.0f);
        GamePlayHud.playerAnimator = new SpineSkeletonWrapper(new SkeletonListener() {
            @Override
            public void animationInterruptedOfSkeleton(final int animID, final int trackID) {
            }

            @Override
            public void animationEventOfSkeleton(final int animID, final float trackID, final String animTime) {
            }

            @Override
            public void animationStateCompleteOfSkeleton(final int a) {
                // toggleEnter and toggleEnter2 end in idleGun, and toggleExit ends in idle.
                if (a == GamePlayHud.getToggleEnterState() || a == GamePlayHud.getCurrentToggleEnter2State()) {
                    GamePlayHud.getPlayerAnimator().setAnimationLooped(GamePlayHud.getIdleGunState(), true);
                } else if (a == GamePlayHud.getToggleExitState()) {
                    GamePlayHud.getPlayerAnimator().setAnimationLooped(GamePlayHud.getCurrentIdleState(), true);
                } else if (a == GamePlayHud.getPausePressedState()) {
                    // The pause screen opens when pausePressed completes, not when the box is
                    // touched.
                    GameplayView.openPauseScreen();
                    if (GamePlayHud.getSelectedGunName() == null) {
                        GamePlayHud.getPlayerAnimator().setAnimationLooped(GamePlayHud.getCurrentIdleState(), true);
                    } else {
                        GamePlayHud.getPlayerAnimator().setAnimationLooped(GamePlayHud.getIdleGunState(), true);
                    }
                } else if (a == GamePlayHud.getTogglePressedState()) {
                    GamePlayHud.getPlayerAnimator().setAnimationLooped(GamePlayHud.getIdleGunState(), true);
                    // The next power-up is activated only once the press animation has finished.
                    PowerUpUpgrades.activateNext(GamePlayHud.getSelectedGunName());
                } else if (a == GamePlayHud.getPlusClickState() || a == GamePlayHud.getSurvivalPlusClickState()) {
                    GameplayView.transitionStep(null);
                    if (GamePlayHud.getSelectedGunName() == null) {
                        GamePlayHud.getPlayerAnimator().setAnimationLooped(GamePlayHud.getCurrentIdleState(), true);
                    } else {
                        GamePlayHud.getPlayerAnimator().setAnimationLooped(GamePlayHud.getIdleGunState(), true);
                    }
                }
            }
        }, playerSpineAnimationData);
        // The buttons are bound to the bar skeleton right after it is built.
        GamePlayHud.hudSkinBinder = new ButtonGroup(GamePlayHud.playerAnimator.skeleton);
        GamePlayHud.playerAnimator.skeleton.setPosition(GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F);
        GamePlayHud.playerAnimator.setAnimationInternal(GamePlayHud.idleState, -1);
        GamePlayHud.leftBone = GamePlayHud.playerAnimator.skeleton.findBone("left");
        GamePlayHud.rightBone = GamePlayHud.playerAnimator.skeleton.findBone("right");
        GamePlayHud.barFillBone = GamePlayHud.playerAnimator.skeleton.findBone("barFill");
        GamePlayHud.shieldFillBone = GamePlayHud.playerAnimator.skeleton.findBone("shieldFill");
        GamePlayHud.coinBone = GamePlayHud.playerAnimator.skeleton.findBone("coin");
        GamePlayHud.countBone = GamePlayHud.playerAnimator.skeleton.findBone("count");
        GamePlayHud.enemyBone = GamePlayHud.playerAnimator.skeleton.findBone("enemy");
        // One update runs before the left and right bone x values are read; those values become
        // the bases that updateHud offsets from.
        GamePlayHud.playerAnimator.update();
        GamePlayHud.rightBoneX = GamePlayHud.rightBone.getX();
        GamePlayHud.leftBoneX = GamePlayHud.leftBone.getX();
        final SpineAnimationData hudSpineAnimationData = new SpineAnimationData("Images/GUI/GamePlayView/HUD/text", 1.0f);
        GamePlayHud.hudAnimator = new SpineSkeletonWrapper(new SkeletonListener() {
            @Override
            public void animationInterruptedOfSkeleton(final int animID, final int trackID) {
            }

            @Override
            public void animationEventOfSkeleton(final int animID, final float trackID, final String animTime) {
            }

            @Override
            public void animationStateCompleteOfSkeleton(final int a) {
                // Every banner returns to blank before its follow-up action runs.
                GamePlayHud.getHudAnimator().setAnimationLooped(GamePlayHud.getBlankState(), true);
                if (a == GamePlayHud.getRoomClearState() || a == GamePlayHud.getLevelClearState()) {
                    ((PlayerCharacter) GameView.levelWorld.getPlayer()).resetPlayerState();
                } else if (a == GamePlayHud.getWaveCompleteState()) {
                    ((PlayerCharacter) GameView.levelWorld.getPlayer()).showNextAd();
                }
            }
        }, hudSpineAnimationData);
        GamePlayHud.hudAnimator.setAnimationLooped(GamePlayHud.blankState, true);
        // The banner skeleton is centred horizontally at a quarter of screen height.
        GamePlayHud.hudAnimator.skeleton.setPosition(GameManager.screenWidth / 2.0F, GameManager.screenHeight * 0.25f);
        GamePlayHud.hudAnimator.update();
        final SpineAnimationData comboTextAnimationData = new SpineAnimationData("Images/GUI/GamePlayView/HUD/comboText", 1.0f);
        GamePlayHud.comboAnimator = new SpineSkeletonWrapper(new SkeletonListener() {
            @Override
            public void animationInterruptedOfSkeleton(final int animID, final int trackID) {
            }

            @Override
            public void animationEventOfSkeleton(final int animID, final float trackID, final String animTime) {
            }

            @Override
            public void animationStateCompleteOfSkeleton(final int a) {
                if (a == GamePlayHud.getComboEnterState()) {
                    GamePlayHud.getComboAnimator().setAnimationLooped(GamePlayHud.getComboIdleState(), true);
                } else if (a == GamePlayHud.getComboExitState()) {
                    GamePlayHud.setComboCount(0);
                    GamePlayHud.getComboAnimator().setAnimationLooped(GamePlayHud.getBlankState(), true);
                } else if (a == GamePlayHud.getComboPopState()) {
                    GamePlayHud.getComboAnimator().setAnimationLooped(GamePlayHud.getComboIdleState(), true);
                }
            }
        }, comboTextAnimationData);
        GamePlayHud.comboAnimator.setAnimationLooped(GamePlayHud.blankState, true);
        GamePlayHud.comboAnimator.update();
        GamePlayHud.comboAnimator.update();
        // The combo window that onComboHit restarts and updateHud checks each frame.
        GamePlayHud.comboTimer = new FrameTimer(3.0f);
        GamePlayHud.comboBone = GamePlayHud.comboAnimator.skeleton.findBone("combo");
        GamePlayHud.maxBone = GamePlayHud.comboAnimator.skeleton.findBone("max");
        GamePlayHud.circleBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/circle.png");
        GamePlayHud.coinBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");
        GamePlayHud.doubleBulletBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/doubleBullet.png");
        GamePlayHud.doubleBulletDamageBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/doubleBulletDamage.png");
        GamePlayHud.magicJumpBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/magicJump.png");
        GamePlayHud.magnetBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/magnet.png");
        GamePlayHud.punchBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/punch.png");
        GamePlayHud.shieldBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/shield.png");
        GamePlayHud.freeGunsBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/freeGuns.png");
        GamePlayHud.additionalHealthBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/additionalHealth.png");
        (GamePlayHud.powerIconMap = new PropertyMap()).put(BoosterManager.doubleCoinBooster, GamePlayHud.coinBitmap);
        GamePlayHud.powerIconMap.put(BoosterManager.doubleBulletBooster, GamePlayHud.doubleBulletBitmap);
        GamePlayHud.powerIconMap.put(BoosterManager.doubleBulletDamageBooster, GamePlayHud.doubleBulletDamageBitmap);
        GamePlayHud.powerIconMap.put(BoosterManager.magicJumpBooster, GamePlayHud.magicJumpBitmap);
        GamePlayHud.powerIconMap.put(BoosterManager.magnetBooster, GamePlayHud.magnetBitmap);
        GamePlayHud.powerIconMap.put(BoosterManager.doublePunchDamageBooster, GamePlayHud.punchBitmap);
        GamePlayHud.powerIconMap.put(BoosterManager.shieldBooster, GamePlayHud.shieldBitmap);
        GamePlayHud.powerIconMap.put(BoosterManager.differentGunsBooster, GamePlayHud.freeGunsBitmap);
        GamePlayHud.powerIconMap.put(BoosterManager.additionalHealthBooster, GamePlayHud.additionalHealthBitmap);
        GamePlayHud.nextButton = null;
        if (GameController.iapCaching) {
            // The button is sized to the NEXT text plus 10 in each dimension and placed at 30% of
            // screen width and 25% of screen height.
            GamePlayHud.nextButton = Button.create(567, "NEXT", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.25F), Bitmap.fontRenderer.getTextWidth("NEXT") + 10, Bitmap.fontRenderer.getFontLineHeight() + 10);
        }
        // Initial anchor offset by +10 x and +10 y from the player bone; drawHud replaces it with
        // its own offset on the first draw.
        hudPosition = new Vector22(playerAnimator.skeleton.findBone("player").getWorldX() + 10.0F, playerAnimator.skeleton.findBone("player").getWorldY() + 10.0F);
    }

    public static void onFightTextShown() {
        // When it completes, the banner listener only returns to blank, since fightText has no
        // follow-up branch.
        hudAnimator.setAnimationInternal(GamePlayHud.fightTextState, 1);
    }
}
