/*
 * Runs the beat-'em-up gameplay HUD through static state only. init builds three Spine skeletons
 * (HUD frame, centre banner text, combo counter), their bones, the booster icons and an optional
 * NEXT button, and it must run before update, paintHud or touch handling, since those dereference
 * them. Each update copies the player's health, shield and power-up into bone scales and
 * attachments and advances the skeletons, and paintHud then draws them with the counters and the
 * active boosters. Touches only start press animations, and the skeleton completion callbacks
 * carry out pause, weapon cycling and the plus action. Combo hits restart a timer whose expiry
 * plays an exit animation, and that animation's completion zeroes the count.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import app.storage.Storage;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;

public class HUDManagerBeatEmUp {
    /**
     * The HUD frame skeleton: hudCollision reads its hit boxes, and init looks up the bones below
     * from it.
     */
    public static SpineSkeleton hudSkeleton;
    public static SpineSkeleton textSkeleton; //for fight, secret area and level/room clear texts
    public static CollisionSpine hudCollision;

    public static Bone leftBone;
    public static Bone rightBone;
    public static Bone barFillBone;
    public static Bone coinBone;
    public static Bone countBone;
    public static Bone shieldFillBone;

    /**
     * Base X of the right and left bones, read in init after the first frame; update sets right to
     * this minus GameManager.offsetX and left to this plus it, moving the two sides toward each
     * other.
     */
    public static float rightBoneX;
    public static float leftBoneX;

    /**
     * Last non-null power-up of the player. update never sets it back to null, and only init does,
     * so the gun attachment stays after the player's activePowerUp becomes null.
     */
    public static String currentWeapon;

    /**
     * Health and shield ratios clamped to 0..1; the matching *FillValue fields ease toward them
     * and become the fill bones' X scale.
     */
    public static float barFillTarget;
    public static float shieldFillTarget;

    public static Bone comboBone;
    public static Bone maxBone;
    public static Bone enemyBone;
    public static SpineSkeleton comboSkeleton;
    /**
     * Restarted on every combo hit; once it finishes, update stops it and plays comboExit.
     */
    public static Timer comboTimer;

    //boosters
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
     * Maps BoosterManager ids to icon bitmaps; paintHud looks up each activated id here.
     */
    public static DictionaryKeyValue boosterIcons;

    /**
     * Only created in init when a video reward is pending; when null, paint and release handling
     * skip it.
     */
    public static GUIObject nextButton;
    /**
     * Chosen by init from the normal or survival_ set depending on whether rooms are active; the
     * HUD completion callback compares finished ids against these through the getters.
     */
    public static int idleAnim;
    public static int idleGunAnim;
    public static int toggleEnterAnim;
    public static int toggleEnter2Anim;
    public static int toggleExitAnim;
    public static int togglePressedAnim;
    public static int pausePressedAnim;

    /**
     * Animation ids of comboSkeleton; the combo listener and registerComboHit switch between them.
     */
    public static final int comboEnterId = PlatformService.stringToID("comboEnter");
    public static final int comboExitId = PlatformService.stringToID("comboExit");
    public static final int comboIdleId = PlatformService.stringToID("comboIdle");
    public static final int comboPopId = PlatformService.stringToID("comboPop");
    public static final int maxPopId = PlatformService.stringToID("maxPop");

    //hud animations, normal and survival
    public static final int idleId = PlatformService.stringToID("idle");
    public static final int survivalIdleId = PlatformService.stringToID("survival_idle");
    public static final int idleGunId = PlatformService.stringToID("idleGun");
    public static final int survivalIdleGunId = PlatformService.stringToID("survival_idleGun");
    public static final int toggleEnterId = PlatformService.stringToID("toggleEnter");
    public static final int survivalToggleEnterId = PlatformService.stringToID("survival_toggleEnter");

    public static final int toggleEnter2Id = PlatformService.stringToID("toggleEnter2");
    public static final int survivalToggleEnter2Id = PlatformService.stringToID("survival_toggleEnter2");

    public static final int toggleExitId = PlatformService.stringToID("toggleExit");
    public static final int survivalToggleExitId = PlatformService.stringToID("survival_toggleExit");

    public static final int togglePressedId = PlatformService.stringToID("togglePressed");
    public static final int survivalTogglePressedId = PlatformService.stringToID("survival_togglePressed");

    public static final int pausePressedId = PlatformService.stringToID("pausePressed");
    public static final int survivalPausePressedId = PlatformService.stringToID("survival_pausePressed");

    public static final int idlePlusClickId = PlatformService.stringToID("idle_plusClick");
    public static final int survivalPlusClickId = PlatformService.stringToID("survival_plusClick");

    //Text skeleton animations
    public static final int blankId = PlatformService.stringToID("blank");
    public static final int fightTextId = PlatformService.stringToID("fightText");
    public static final int secretAreaId = PlatformService.stringToID("secretArea");
    public static final int levelClearId = PlatformService.stringToID("levelClear");
    public static final int roomClearId = PlatformService.stringToID("roomClear");

    /**
     * Values currently shown, eased each update toward barFillTarget and shieldFillTarget.
     */
    public static float barFillValue = 1;
    public static float shieldFillValue = 1;

    /**
     * comboCount goes back to 0 only when comboExit completes; maxComboCount only grows until the
     * next init.
     */
    public static int comboCount =0 ;
    public static int maxComboCount =0 ;
    /**
     * Mirrors the persisted Storage key of the same name, so the first-weapon animation plays once
     * across sessions.
     */
    public static boolean firstWeaponTutorialShown = false;

    public static void showSecretArea() {
        textSkeleton.playAnimation(secretAreaId, 1);
    }

    /**
     * Rooms mode shows room clear, otherwise level clear; when either finishes, the text listener
     * calls the player's cleanupOnExit.
     */
    public static void showLevelEnd() {
        if (LevelInfo.isRoomsActive()) {
            textSkeleton.playAnimation(roomClearId, 1);
        } else {
            textSkeleton.playAnimation(levelClearId, 1);
        }
    }

    /**
     * Scratch point reused for the lives badge; paintHud overwrites it each frame, so the value
     * init gives it only lasts until the first paint.
     */
    public static Vector22 hudPoint = new Vector22();
    public static void paintHud(PolygonSpriteBatch polygonSpriteBatch) {
        // Nothing is drawn in views 508 and 533; update skips the same two views.
        if(GameManager.currentView.viewId ==508 || GameManager.currentView.viewId ==533){
            return;
        }
        SpineSkeleton.draw(polygonSpriteBatch, hudSkeleton.skeleton);
        //lives count next to the player icon
        hudPoint.set(hudSkeleton.skeleton.findBone("player").getWorldX() + 50, hudSkeleton.skeleton.findBone("player").getWorldY() + 5);
        // The circle badge and the "X<lives>" text share one point, offset (50, 5) from the player
        // bone's world position.
        Bitmap.drawBitmap(polygonSpriteBatch, circleBitmap, hudPoint.x - circleBitmap.getWidth() / 2.0f, hudPoint.y - circleBitmap.getHeight() / 2.0f);
        Game.levelClearFont.drawString(polygonSpriteBatch, "X" + ViewGameplay.playerQuery.getPlayer().lives, hudPoint.x,hudPoint.y, 0.3f);

        // Shows this run's collected coins plus wallet balance 1, e.g. 30 collected and 1200 held
        // gives the formatted 1230.
        int totalCoins = ScoreManager.getCoinsCollected() +PlayerWallet.getBalance(1);
        Game.levelClearFont.drawStringAtBone(polygonSpriteBatch, "" + Utility.formatNumber(totalCoins), coinBone);
        
        // Usage count of the shown weapon from PowerUpManager, drawn at the count bone.
        Game.levelClearFont.drawStringAtBone(polygonSpriteBatch, "X " + PowerUpManager.getUsedCount(currentWeapon), countBone);

        // The combo skeleton is drawn before its numbers so the digits sit on top; each number
        // takes its bone's world position and X scale, so the combo animations move and scale
        // them.
        SpineSkeleton.draw(polygonSpriteBatch, comboSkeleton.skeleton);
        Game.messageQueueFont.drawStringColored(polygonSpriteBatch, ""+comboCount, comboBone.getWorldX(), comboBone.getWorldY(), comboBone.getScaleX(),0,166,255,255);
        Game.messageQueueFont.drawStringColored(polygonSpriteBatch, ""+maxComboCount, maxBone.getWorldX(), maxBone.getWorldY(), maxBone.getScaleX(), 246,0,0,255);

        // Enemy tally appears only in rooms mode, e.g. "7/12" after seven of twelve kills.
        if(LevelInfo.isRoomsActive())
            Game.levelClearFont.drawStringAtBone(polygonSpriteBatch, ((int)ScoreManager.getEnemiesKilled() + "/" + ScoreManager.getTotalEnemies()), enemyBone);

        // The banner skeleton is drawn after the counters, so its texts cover them.
        SpineSkeleton.draw(polygonSpriteBatch, textSkeleton.skeleton);

        // Room number at a quarter of screen height, the same height as the banner skeleton;
        // hidden while debug is enabled.
        if (LevelInfo.isRoomsActive() && !Game.debugEnabled) {
            Bitmap.drawText(polygonSpriteBatch, "" + LevelInfo.getCurrentLevel().getRoomNumber(), GameManager.screenWidth / 2.0f, (GameManager.screenHeight*0.25f));
        }

        // May be null, in which case no booster icons are drawn.
        ArrayList<Integer> activeBoosters = BoosterManager.getActivated();

        // Booster icons and the NEXT button are drawn between setDrawingOverlay(true) and
        // setDrawingOverlay(false), so the recorder marks them as overlay drawing.
        RIGamePlayRecorder.setDrawingOverlay(true);

        if (activeBoosters != null) {
            float coinOffsetX = GameManager.screenWidth * 0.975f ;
            
            float coinOffsetY = (float) GameManager.screenHeight*0.14f ;
            for (int i = 0; i < activeBoosters.size(); i++) {
                // Icons run right to left, 45 apart, with the first 70 left of 0.975 ×
                // screenWidth, shifted by offsetX. Icon i = 2 sits 160 left of that base.
                float offsetX =coinOffsetX  - i * 45 - GameManager.offsetX - 70;
                // Every icon shares one row at 0.14 × screenHeight + 10; each gets the circle
                // backdrop and then its icon, both centred on the same point.
                float offsetY =coinOffsetY + 10;
                Bitmap.drawBitmap(polygonSpriteBatch, circleBitmap, offsetX - circleBitmap.getWidth() / 2.0f, offsetY - circleBitmap.getHeight() / 2.0f);
                Bitmap.drawBitmap(polygonSpriteBatch, (Bitmap) boosterIcons.get(activeBoosters.get(i)), offsetX - ((Bitmap) boosterIcons.get(activeBoosters.get(i))).getWidth() / 2.0f, offsetY - ((Bitmap) boosterIcons.get(activeBoosters.get(i))).getHeight() / 2.0f);
            }
        }


        if (nextButton != null) {
            nextButton.paint(polygonSpriteBatch);
        }
        RIGamePlayRecorder.setDrawingOverlay(false);
    }

    /**
     * Only starts animations: the pause, weapon cycle and plus actions run in hudSkeleton's
     * completion callback from init once the press animation finishes.
     */
    public static void handleTouch(int x, int y) {
        String key = hudCollision.getTouchedBoxName(x, y);
        if (key.equalsIgnoreCase("pauseBox")) {
            // Weapon is captured here because the pause completion callback picks idle or idleGun
            // depending on whether it is null.
            currentWeapon =((PlayerBeatEmUp)ViewGameplay.playerQuery.getPlayer()).activePowerUp;
            hudSkeleton.playAnimation(pausePressedAnim, 1);
        } else if (key.equalsIgnoreCase("toggleBox")) {

            //if there is no other weapon, only play a sound
            if (!PowerUpManager.hasMultiplePowerUps()) {
                SoundManager.playEffect(152,false);
                return;
            }
            // No whoosh while the pause press is still playing; the toggle press then replaces it.
            if (hudSkeleton.currentAnimation != pausePressedAnim) {
                Game.playWhooshSound();
            }
            // When togglePressed finishes, the callback returns to idleGun and asks PowerUpManager
            // to cycle past the current weapon.
            hudSkeleton.playAnimation(togglePressedAnim, 1);
        }

        else if (key.equalsIgnoreCase("plusBox")) {
            Game.playTapSound();
            // Picks the plus animation from rooms mode directly rather than from the init fields;
            // the callback handles both ids by calling onPlusClicked("gameplay") and returning to
            // idle or idleGun.
            if (LevelInfo.isRoomsActive()) {
                hudSkeleton.setAnimation(survivalPlusClickId, false);
            } else {
                hudSkeleton.setAnimation(idlePlusClickId, false);
            }
        }
    }

    /**
     * A release inside the NEXT button forces level completion and then asks the player to end the
     * level.
     */
    public static void handleNextButton(int pointerId, int x, int y) {
        if(nextButton!=null &&nextButton.contains(x, y)) {
                ScoreManager.forceLevelComplete();
                ViewGameplay.playerQuery.getPlayer().requestLevelEnd(true);
        }
    }

    /**
     * When comboExit finishes, the combo listener sets the count to 0 and blanks the skeleton.
     */
    public static void playComboExit(){
        comboSkeleton.setAnimation(comboExitId, false);
    }
    /**
     * Called each frame before paintHud: attachments, bone positions and scales are set first and
     * the skeletons advanced last, so the drawn frame reflects this frame's values.
     */
    public static void update() {
        if(GameManager.currentView.viewId ==508 || GameManager.currentView.viewId ==533){
            return;
        }
        // The player icon attachment is named by the selected player number as a string.
        hudSkeleton.skeleton.setAttachment("player", "" + PlayerProfile.getSelectedPlayer());
        // Combo display sits 150 in from the right edge, less offsetX, at mid height; e.g. width
        // 1280 with offsetX 0 gives x 1130.
        comboSkeleton.skeleton.setPosition(GameManager.screenWidth - GameManager.offsetX - 150, GameManager.screenHeight / 2.0f);

        if (comboTimer.hasFinished()) {
            comboTimer.stop();
            playComboExit();
        }

        rightBone.setX(rightBoneX - GameManager.offsetX);
        leftBone.setX(leftBoneX + GameManager.offsetX);
        // A null activePowerUp leaves currentWeapon as it was.
        String pWeapon = ((PlayerBeatEmUp)ViewGameplay.playerQuery.getPlayer()).activePowerUp;
        if(pWeapon!=null){
            currentWeapon = pWeapon;
        }

        // E.g. 40 of 80 HP gives target 0.5. Lerping with 0.1 each update makes the bar ease
        // rather than jump; as plain linear interpolation, 1 toward 0.5 becomes 0.95 after one
        // update.
        barFillTarget = Utility.clamp(0, 1, ViewGameplay.playerQuery.getPlayer().currentHP / ViewGameplay.playerQuery.getPlayer().maxHP);
        barFillValue = Utility.lerp(barFillValue, barFillTarget, 0.1f);
        barFillBone.setScaleX(barFillValue);

        // The shield ratio is taken against maxHP. With no shield the bone scale is forced to 0
        // but shieldFillValue keeps its last value, so a new shield eases from there.
        if(ViewGameplay.playerQuery.getPlayer().shieldHP>0) {
            shieldFillTarget = Utility.clamp(0, 1, ViewGameplay.playerQuery.getPlayer().shieldHP / ViewGameplay.playerQuery.getPlayer().maxHP);
            shieldFillValue = Utility.lerp(shieldFillValue, shieldFillTarget, 0.1f);
            shieldFillBone.setScaleX(shieldFillValue);
        }else{
            shieldFillBone.setScaleX(0);
        }

        // The gun attachment name is the weapon string followed by its upgrade level, e.g. weapon
        // w at level 2 gives "w2".
        if (currentWeapon != null)
            hudSkeleton.skeleton.setAttachment("gun", "" + currentWeapon + PowerUpManager.getUpgradeLevel(currentWeapon));
        else
            hudSkeleton.skeleton.setAttachment("gun",null);

        // hudCollision updates after hudSkeleton so the touch boxes follow the new pose.
        hudSkeleton.updateFrame();
        textSkeleton.updateFrame();
        hudCollision.update();
        comboSkeleton.updateFrame();
    }

    /**
     * The anonymous listeners in init read ids and skeletons through these getters.
     */
    public static int getToggleEnterAnim() {
        return toggleEnterAnim;
    }

    public static int getToggleEnter2Anim() {
        return toggleEnter2Anim;
    }

    public static int getSurvivalPlusClickId() {
        return survivalPlusClickId;
    }

    public static int getBlankId() {
        return blankId;
    }

    /**
     * Disposes the three skeletons and releases the collision. Afterwards the skeleton fields are
     * null, so init must run again before update, paint or touch handling.
     */
    public static void deallocate() {
        if (comboSkeleton != null) {
            comboSkeleton.dispose();
        }
        comboSkeleton = null;

        if (enemyBone != null) {
            enemyBone = null;
        }

        if (hudSkeleton != null) {
            hudSkeleton.dispose();
        }
        hudSkeleton = null;
        if (textSkeleton != null) {
            textSkeleton.dispose();
        }
        textSkeleton = null;
        if (hudCollision != null) {
            hudCollision.deallocate();
        }
        hudCollision = null;

        shieldFillBone = null;
        countBone = null;
        coinBone = null;
        barFillBone = null;
        rightBone = null;
        leftBone = null;

    }

    public static SpineSkeleton getTextSkeleton() {
        return textSkeleton;
    }

    public static int getLevelClearId() {
        return levelClearId;
    }
    public static int getRoomClearId() {
        return roomClearId;
    }

    public static int getComboEnterId() {
        return comboEnterId;
    }

    public static int getComboIdleId() {
        return comboIdleId;
    }

    public static SpineSkeleton getComboSkeleton() {
        return comboSkeleton;
    }

    public static int getComboExitId() {
        return comboExitId;
    }

    /**
     * Used by the combo listener to zero the count; returns the value it sets.
     */
    public static int setComboCount(int comboCount) {
        HUDManagerBeatEmUp.comboCount = comboCount;
        return comboCount;
    }

    public static int getIdleGunAnim() {
        return idleGunAnim;
    }

    public static int getComboPopId() {
        return comboPopId;
    }

    public static SpineSkeleton getHudSkeleton() {
        return hudSkeleton;
    }

    public static int getToggleExitAnim() {
        return toggleExitAnim;
    }

    public static int getIdleAnim() {
        return idleAnim;
    }

    public static int getPausePressedAnim() {
        return pausePressedAnim;
    }

    public static String getCurrentWeapon() {
        return currentWeapon;
    }

    public static int getTogglePressedAnim() {
        return togglePressedAnim;
    }

    public static int getIdlePlusClickId() {
        return idlePlusClickId;
    }


    /**
     * Counts hits only in rooms mode. Trace from blank: hit 1 gives count 1 and comboEnter; hit 2
     * during comboEnter gives count 2 and no new animation; hit 3 during idle gives count 3, above
     * max 2, so maxPop replaces comboPop.
     */
    public static void registerComboHit(){
        if(!LevelInfo.isRoomsActive())
            return;
        
        comboCount++;
        // A blank or exiting display re-enters; a hit during comboExit keeps the count, because
        // only the exit's completion zeroes it.
        if (comboSkeleton.currentAnimation == blankId ||comboSkeleton.currentAnimation == comboExitId) {
            comboSkeleton.setAnimation(comboEnterId, false);
        }
        else if(comboSkeleton.currentAnimation!=comboEnterId){
            comboSkeleton.setAnimation(comboPopId, false);
            if(comboCount > maxComboCount){
                maxComboCount = comboCount;
                comboSkeleton.setAnimation(maxPopId,false);
            }
        }
        // Also raises the max for hits that land during comboEnter, which skip the branch above.
        if(comboCount > maxComboCount){
            maxComboCount = comboCount;
        }
        // Each hit pushes the exit back by a full timer period.
        comboTimer.restart();
    }

    /**
     * Resets combo, weapon and health bar state, then builds all HUD assets; must run before
     * update, paintHud, touch handling and the show/play helpers.
     */
    public static void init() {

        if(LevelInfo.isRoomsActive()){
            idleAnim = survivalIdleId;
            idleGunAnim = survivalIdleGunId;
            toggleEnterAnim = survivalToggleEnterId;
            toggleEnter2Anim = survivalToggleEnter2Id;
            toggleExitAnim = survivalToggleExitId;
            togglePressedAnim = survivalTogglePressedId;
            pausePressedAnim = survivalPausePressedId;
        }else {
            idleAnim = idleId;
            idleGunAnim = idleGunId;
            toggleEnterAnim = toggleEnterId;
            toggleEnter2Anim = toggleEnter2Id;
            toggleExitAnim = toggleExitId;
            togglePressedAnim = togglePressedId;
            pausePressedAnim = pausePressedId;
        }

        comboCount =0;
        maxComboCount =0;
        currentWeapon = null;
        barFillTarget = 1;
        barFillValue = 1;
        // Storage returns the string "false" when the key is absent, so the flag starts false on
        // first run.
        firstWeaponTutorialShown = Boolean.parseBoolean(Storage.getValue("firstWeaponTutorialShown", "false"));
        //hud

        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/GamePlayView/HUD", 1.0f);
        // Completion callback: toggle-enter variants settle on idleGun, toggle-exit on idle, and
        // pause and plus presses perform their action before going back to idle or idleGun.
        hudSkeleton = new SpineSkeleton(new AnimationEventListener() {
            @Override
            public void animationStateCompleteOfSkeleton(int animationIndex) {
                if (animationIndex == getToggleEnterAnim() || animationIndex == getToggleEnter2Anim()) {
                    getHudSkeleton().setAnimation(getIdleGunAnim(), true);
                } else if (animationIndex == getToggleExitAnim()) {
                    getHudSkeleton().setAnimation(getIdleAnim(), true);
                } else if (animationIndex == getPausePressedAnim()) {
                    ViewGameplay.getInstance().onPauseRequested();
                    if (getCurrentWeapon() == null) {
                        getHudSkeleton().setAnimation(getIdleAnim(), true);
                    } else {
                        getHudSkeleton().setAnimation(getIdleGunAnim(), true);
                    }
                } else if (animationIndex == getTogglePressedAnim()) {

                    getHudSkeleton().setAnimation(getIdleGunAnim(), true);
                    // The callback switches the skeleton to idleGun before asking PowerUpManager
                    // to cycle the weapon.
                    PowerUpManager.cycleToNext(getCurrentWeapon());
                } else if (animationIndex == getIdlePlusClickId() || animationIndex == getSurvivalPlusClickId()) {
                    ViewGameplay.getInstance().onPlusClicked("gameplay");
                    if (getCurrentWeapon() == null) {
                        getHudSkeleton().setAnimation(getIdleAnim(), true);
                    } else {
                        getHudSkeleton().setAnimation(getIdleGunAnim(), true);
                    }
                }
            }

            @Override
            public void animationEventOfSkeleton(int animationIndex, float trackTime, String eventName) {

            }

            @Override
            public void animationInterruptedOfSkeleton(int currentState, int newState) {

            }
        }, skeletonResources);

        // Touch boxes come from this skeleton's bounding boxes; handleTouch reads box names such
        // as "pauseBox" from it.
        hudCollision = new CollisionSpine(hudSkeleton.skeleton);
        hudSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        hudSkeleton.playAnimation(idleAnim, -1);

        leftBone = hudSkeleton.skeleton.findBone("left");
        rightBone = hudSkeleton.skeleton.findBone("right");
        barFillBone = hudSkeleton.skeleton.findBone("barFill");
        shieldFillBone = hudSkeleton.skeleton.findBone("shieldFill");
        coinBone = hudSkeleton.skeleton.findBone("coin");
        countBone = hudSkeleton.skeleton.findBone("count");

        enemyBone =hudSkeleton.skeleton.findBone("enemy");

        // The frame is applied before the left and right X are read, so update's offsets start
        // from posed positions.
        hudSkeleton.updateFrame();

        rightBoneX = rightBone.getX();
        leftBoneX = leftBone.getX();

        //text
        SkeletonResources skeletonResourcesText = new SkeletonResources("Images/GUI/GamePlayView/HUD/text", 1.0f);
        textSkeleton = new SpineSkeleton(new AnimationEventListener() {
            @Override
            public void animationStateCompleteOfSkeleton(int animationIndex) {
                // Any finished banner returns the text skeleton to blank; level and room clear
                // also trigger the player's exit cleanup.
                getTextSkeleton().setAnimation(blankId, true);
                if(animationIndex==getLevelClearId() ||animationIndex ==getRoomClearId()){
                    ((PlayerBeatEmUp)ViewGameplay.playerQuery.getPlayer()).cleanupOnExit();
                }
            }

            @Override
            public void animationEventOfSkeleton(int animationIndex, float trackTime, String eventName) {

            }

            @Override
            public void animationInterruptedOfSkeleton(int currentState, int newState) {

            }
        }, skeletonResourcesText);
        // Starts blank at a quarter of screen height, the same height paintHud uses for the room
        // number.
        textSkeleton.setAnimation(blankId, true);
        textSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight*0.25f);
        textSkeleton.updateFrame();

        //combo text
        SkeletonResources skeletonResourcesCombo = new SkeletonResources("Images/GUI/GamePlayView/HUD/comboText", 1.0f);
        comboSkeleton = new SpineSkeleton(new AnimationEventListener() {
            @Override
            public void animationStateCompleteOfSkeleton(int animationIndex) {
                if (animationIndex == getComboEnterId()) {
                    getComboSkeleton().setAnimation(getComboIdleId(), true);
                } else if (animationIndex == getComboExitId()) {
                    setComboCount(0);
                    getComboSkeleton().setAnimation(getBlankId(), true);
                } else if(animationIndex == getComboPopId()){
                    getComboSkeleton().setAnimation(getComboIdleId(), true);
                }
            }

            @Override
            public void animationEventOfSkeleton(int animationIndex, float trackTime, String eventName) {

            }

            @Override
            public void animationInterruptedOfSkeleton(int currentState, int newState) {
                
            }
        }, skeletonResourcesCombo);
        // Starts blank, so the first combo hit plays comboEnter.
        comboSkeleton.setAnimation(blankId, true);


        comboSkeleton.updateFrame();

        comboSkeleton.updateFrame();
        // Expiry window for a combo; registerComboHit restarts it and update checks it.
        comboTimer = new Timer(3f);

        // Position and scale sources for the combo and max numbers drawn in paintHud.
        comboBone = comboSkeleton.skeleton.findBone("combo");
        maxBone = comboSkeleton.skeleton.findBone("max");

        //boosters
        circleBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/circle.png");
        coinBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");
        doubleBulletBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/doubleBullet.png");
        doubleBulletDamageBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/doubleBulletDamage.png");
        magicJumpBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/magicJump.png");
        magnetBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/magnet.png");

        punchBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/punch.png");
        shieldBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/shield.png");
        freeGunsBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/freeGuns.png");
        additionalHealthBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/additionalHealth.png");

        boosterIcons = new DictionaryKeyValue();

        // Keys must match the ids BoosterManager.getActivated returns for paintHud's lookup.
        boosterIcons.put(BoosterManager.doubleCoinId, coinBitmap);
        boosterIcons.put(BoosterManager.doubleBulletId, doubleBulletBitmap);
        boosterIcons.put(BoosterManager.doubleBulletDamageId, doubleBulletDamageBitmap);
        boosterIcons.put(BoosterManager.magicJumpId, magicJumpBitmap);
        boosterIcons.put(BoosterManager.magnetId, magnetBitmap);

        boosterIcons.put(BoosterManager.doublePunchDamageId, punchBitmap);
        boosterIcons.put(BoosterManager.shieldId, shieldBitmap);
        boosterIcons.put(BoosterManager.differentGunsId, freeGunsBitmap);
        boosterIcons.put(BoosterManager.additionalHealthId, additionalHealthBitmap);
        nextButton = null;
        // Button at 30% width and 25% height, sized to the "NEXT" text plus 10 pixels each way.
        if(Game.isVideoRewardPending) {
            nextButton = GUIObject.createButton(567, "NEXT", (int) (GameManager.screenWidth*0.30f), (int) (GameManager.screenHeight*0.25f),
                    Bitmap.fontRenderer.stringWidth("NEXT") + 10, Bitmap.fontRenderer.lineHeight() + 10);
        }
        hudPoint = new Vector22(hudSkeleton.skeleton.findBone("player").getWorldX() + 10, hudSkeleton.skeleton.findBone("player").getWorldY() + 10);

    }

    public static void showFightText() {
        textSkeleton.playAnimation(fightTextId, 1);
    }

    /**
     * Only acts while the HUD shows idle, with no gun. The first time ever it persists the flag
     * and plays toggleEnter2, otherwise toggleEnter; both end in idleGun.
     */
    public static void showFirstWeaponTutorial() {
        if(hudSkeleton.currentAnimation == idleAnim){
            if(!firstWeaponTutorialShown) {
                Storage.setValue("firstWeaponTutorialShown", "true");
                firstWeaponTutorialShown = true;
                hudSkeleton.playAnimation(toggleEnter2Anim, 1);
            } else {
                hudSkeleton.playAnimation(toggleEnterAnim, 1);
            }
        }
    }

    /**
     * Only from idleGun: toggleExit finishes in idle, hiding the gun.
     */
    public static void playToggleExitIfGunIdle() {
        if(hudSkeleton.currentAnimation == idleGunAnim){
            hudSkeleton.playAnimation(toggleExitAnim, 1);
        }
    }

    // The names the view, the player, the power-ups and the enemies call the members above by.

    public static void paint(PolygonSpriteBatch polygonSpriteBatch) {
        paintHud(polygonSpriteBatch);
    }

    /**
     * Presses go to the HUD boxes; releases only to the NEXT button.
     */
    public static void pointerPressed(int x, int y) {
        handleTouch(x, y);
    }

    public static void pointerReleased(int pointerId, int x, int y) {
        handleNextButton(pointerId, x, y);
    }

    /** A power-up gun was taken. */
    public static void onWeaponChanged() {
        showFirstWeaponTutorial();
    }

    /** No power-up is left to switch to. */
    public static void onPowerUpsExhausted() {
        playToggleExitIfGunIdle();
    }

    /** An enemy took a hit from the player: one more combo hit. */
    public static void onEnemyDamaged() {
        registerComboHit();
    }

}
