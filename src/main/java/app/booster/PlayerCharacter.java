/*
 * Runs the player fighter. Input actions become held-button flags and state-machine requests, and
 * attack damage is derived from the combo and special upgrade levels plus boosters. Collisions
 * with enemies (ID 435), platforms (374), water (375) and weapon pickups (378) are turned into
 * damage, knockback or landing, and each frame runs the physics, the combo hit window and deferred
 * victory handling. The constructor's order matters: the combo JSON must load before
 * initAnimations calls loadCombos, loadPlayerConfig must run before initialize builds timers from
 * its static values, and upgrade levels must load before loadCombos clamps them. Combo and special
 * levels are stored in Prefs under keys suffixed with the current skin, and the chosen combo
 * sequence is handed to VictoryState as a shared result list.
 */
package app.booster;

import app.credits.GameplayView;
import app.difficulty.DynamicDifficulty;
import app.entity.SpineAnimationData;
import app.gameplay.ActionHandler;
import app.gameplay.ChildEntity;
import app.gameplay.GameProgress;
import app.gameplay.Switch;
import app.player.state.HitReactionState;
import app.player.state.KnockbackState;
import app.player.state.PlayerStateMachine;
import app.player.state.VictoryState;
import app.water.WaterSurface;
import app.billing.Billing;
import app.billing.BillingRequest;
import collision.BoundingBoxCollider;
import collision.CollisionShape;
import collision.EnvironmentCollision;
import collision.PolygonCollider;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.CheckpointData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelWaveManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.riextensions.admanager.AdManager;
import com.esotericsoftware.spine.Bone;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import debug.Logger;
import app.controls.InputController;
import app.controls.InputManager;
import respawn.RespawnManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import util.GameUtils;
import util.MapFileLoader;
import app.collections.ObjectList;
import util.Prefs;
import util.PropertyMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerCharacter extends ChildEntity {
    public static int maxComboLevel = 10;
    public static int maxSpecialLevel = 10;
    /**
     * Counts updates since animation event 10 opened the combo window; -999 means no window is
     * being timed, and update closes the window once the count reaches 3.
     */
    public int hitCounter;
    /**
     * canHitTarget requires this, so hits only land while the window is open.
     */
    public boolean comboWindowOpen;
    /**
     * Skeletons keyed "P1" to "P4", built once on non-500 canvases; initAnimations looks them up
     * with the current skin name as the key.
     */
    public PropertyMap animationCache;
    /**
     * One-second timer that update uses to count secondsAlive, skipping ticks while a popup is
     * shown.
     */
    public FrameTimer comboTimer = new FrameTimer(1.0f);
    public int specialFrames = 0;
    public ObjectList pendingHits = new ObjectList();
    public float stateTime = 0.0f;
    /**
     * Built only on the priority-500 canvas by loadCombos, holding 1..comboLevel;
     * resetComboSequence picks a random level from it.
     */
    public SelectionList comboLevelPicker;
    public SelectionList specialLevelPicker;
    /**
     * One entry per combo level (index level-1), each a list of variants, each variant a list of
     * move names with any "-suffix" removed.
     */
    public ObjectList comboLists;
    /**
     * Parallel to comboLists: the cost for each level, read by getComboCost with a 1-based level.
     */
    public ObjectList comboCosts;
    public ObjectList specialLists;
    public ObjectList specialCosts;
    public Switch_v2 tutorialSwitch;
    /**
     * Weapon currently carried; a 378 pickup is only attached while this is null, and
     * releaseHeldObject clears it.
     */
    public FallingWeapon heldObject;
    public JSONObject combosJson;
    public JSONObject playerCombosJson;
    public JSONObject specialAttacksJson;
    /**
     * These six flags are set back to true by the matching free...Slot methods.
     */
    public boolean leftFlyingSlotFree = true;
    public boolean rightFlyingSlotFree = true;
    public boolean leftSlotFree = true;
    public boolean rightSlotFree = true;
    public boolean leftRollingSlotFree = true;
    public boolean rightRollingSlotFree = true;
    public int specialAttackLevel = 1;
    public int comboLevel = 1;
    /**
     * -999 is the "nothing pending" sentinel; while another value is set, getComboLevel(true)
     * returns it instead of comboLevel.
     */
    public int pendingComboLevel = -999;
    public int pendingSpecialLevel = -999;
    public ObjectList weaponHitNames;
    /**
     * One-second timer: when it fires, updateTimers stops it and draws a new combo sequence.
     * startSpecialTimer does not restart it while it runs.
     */
    public FrameTimer specialTimer;
    /**
     * When this 1.5-second timer fires, acidTargets is emptied, letting each acid attacker damage
     * the player again.
     */
    public FrameTimer acidTimer;
    /**
     * Entities already struck by the current attack; canHitTarget rejects them and addHitTarget
     * never adds one twice.
     */
    public ObjectList hitTargets;
    public ObjectList acidTargets;

    /**
     * Consecutive updates with shoot held in state 1 and no pending input trigger; any other
     * update resets it to 0.
     */
    public int attackHoldFrames = 0;

    @Override
    public int getAttackHoldFrames(){
        return attackHoldFrames;
    }

    /**
     * Consecutive updates spent pushing into a touched body that can be picked up; reset to 0 by
     * update otherwise.
     */
    public int grabFrames = 0;

    @Override
    public int getGrabFrames(){
        return grabFrames;
    }

    @Override
    public void onActionPressed(AG2Action action) {
        // The shared action handler sees every press before this player's own flags change.
        ActionHandler actionHandler = ChildEntity.actionHandler;
        if (actionHandler != null) {
            actionHandler.onActionPressed(action);
        }
        switch (action) {
            case RIGHT:
                this.rightHeld = true;
                return;
            case LEFT:
                this.leftHeld = true;
                return;
            case SHOOT:
                this.shootHeld = true;
                // A press starts the attack at once; holding is tracked separately through
                // attackHoldFrames.
                tryShootSpecial();
                return;
            case JUMP:
                jump();
                this.jumpHeld = true;
                return;
            case THROW:
                tryThrow();
                this.throwHeld = true;
                return;
            case DOWN:
                this.downHeld = true;
                return;
            default:
                return;
        }
    }

    @Override
    public void onActionReleased(AG2Action action) {
        ActionHandler actionHandler = ChildEntity.actionHandler;
        if (actionHandler != null) {
            actionHandler.onActionReleased(action);
        }
        switch (action) {
            case RIGHT:
                this.rightHeld = false;
                return;
            case LEFT:
                this.leftHeld = false;
                return;
            case SHOOT:
                this.shootHeld = false;
                return;
            case JUMP:
                this.jumpHeld = false;
                return;
            case THROW:
                this.throwHeld = false;
                return;
            case DOWN:
                this.downHeld = false;
                return;
            default:
                return;
        }
    }

    public final void tryShootSpecial() {
        // When VictoryState reports its result list as done, a fresh combo sequence is drawn
        // before the next attack begins.
        if (VictoryState.isResultsDone()) {
            resetComboSequence();
        }
        this.stateMachine.tryAttack();
    }

    public final void tryThrow() {
        String str = this.pointerTargetName;
        // The heavy gun needs a pointer target.
        if (str != null) {
            this.stateMachine.tryHeavyGun();
        }
    }

    @Override
    public void animationStateComplete(int i) {
        this.stateMachine.onAnimationComplete(i);
    }

    @Override
    public void animationEvent(int i, float f, String str) {
        // Event 10 opens the combo window and restarts the counter at 0. Every event, including
        // 10, is still forwarded to the state machine.
        if (i == 10) {
            this.hitCounter = 0;
            this.comboWindowOpen = true;
        }
        this.stateMachine.onEvent(i, f, str);
    }

    /**
     * Returns damage for the current state, using pending upgrade levels. In state 13: 15 +
     * 5*(combo-1+booster), so combo 3 with the double-punch booster gives 15 + 5*3 = 30. State 19
     * uses a base of 10 instead. In special state 9: 40 + 5*(special-1), so level 4 gives 55.
     * Otherwise the result is 5*(resultIndex+1) + 5*(combo-1+booster); with resultIndex 2, combo 1
     * and no booster that is 15. The cheat flags override everything with 100.
     */
    @Override
    public float getAttackDamage() {
        if (Logger.cheatMaxDamage && Logger.cheatMaxDamageActive) {
            return 100.0f;
        }
        if (this.stateMachine.isState(13)) {
            return ((getComboLevel(true) - 1) + (BoosterManager.isPurchased(BoosterManager.doublePunchDamageBooster) ? 1 : 0)) * 5 + 15.0f;
        }
        if (this.stateMachine.isState(19)) {
            return ((getComboLevel(true) - 1) + (BoosterManager.isPurchased(BoosterManager.doublePunchDamageBooster) ? 1 : 0)) * 5 + 10.0f;
        }
        if (this.stateMachine.isState(9)) {
            return (getSpecialLevel(true) - 1) * 5 + 40.0f;
        }
        return (VictoryState.resultIndex + 1) * 5 + ((getComboLevel(true) - 1) + (BoosterManager.isPurchased(BoosterManager.doublePunchDamageBooster) ? 1 : 0)) * 5;
    }

    public PlayerCharacter(MapObjectData mapObjectData) {
        super(mapObjectData);
        // Must precede initAnimations, whose loadCombos reads playerCombosJson and
        // specialAttacksJson.
        loadComboJson();
        VfxSpec.loadSpriteFrames("sideConfetti/1");
        // Sets the static blink times that initialize reads on the next line.
        loadPlayerConfig(mapObjectData);
        initialize();
        // Levels come from Prefs before initAnimations, so loadCombos clamps the stored values.
        loadUpgradeLevels();
        initAnimations();
        initSkeleton();
        // -999 means no combo window is being counted yet.
        this.hitCounter = -999;
        this.collision.setName("playerLayer");
        this.currentHP = 100.0f; // Default HP
        this.maxHP = 100.0f; // Default HP
        this.damageTakenMultiplier = DynamicDifficulty.getDamageMultiplier();
        // On the priority 500 canvas the level's player HP (playerHp) replaces the default unless it is
        // -999. Any failure falls back to 100.
        if (GameManager.currentCanvas.priority == 500) {
            try {
                int i = LevelManager.getCurrentLevel().playerHp;
                if (i != -999) {
                    this.currentHP = i;
                    this.maxHP = i;
                }
            } catch (Exception e) {
                this.currentHP = 100.0f;
                this.maxHP = 100.0f;
                e.printStackTrace();
            }
        }
        // The shield is computed from maxHP as it stands here. With maxHP 100 and both boosters,
        // shieldHP becomes 100 + 50 = 150. Without the shield booster it is first reset to 0.
        if (BoosterManager.isPurchased(BoosterManager.shieldBooster)) {
            this.shieldHP += this.maxHP;
        } else {
            this.shieldHP = 0.0f;
        }
        if (BoosterManager.isPurchased(BoosterManager.additionalHealthBooster)) {
            this.shieldHP += this.maxHP / 2.0f;
        }
        // In loadout mode on the 500 canvas, HP comes from survivalPlayerHp["room"+playCount].
        // This runs after the shield has been computed, so the shield keeps the earlier maxHP.
        if (LevelManager.isLoadoutEnabled() && GameManager.currentCanvas.priority == 500 && GameController.configValues != null) {
            try {
                int i2 = GameController.configValues.getJSONObject("survivalPlayerHp").getInt("room" + LevelManager.getPlayCount());
                this.currentHP = i2;
                this.maxHP = i2;
            } catch (Exception e2) {
                this.currentHP = 100.0f;
                this.maxHP = 100.0f;
                e2.printStackTrace();
            }
        }
        // A floor of 5 also keeps the HUD health ratio in update from dividing by zero.
        if (this.maxHP < 5.0f) {
            this.maxHP = 5.0f;
        }
        // Whichever source won, the player starts at full health, and initialHP records that
        // value.
        float f = this.maxHP;
        this.initialHP = f;
        this.currentHP = f;
        this.weaponHitNames = new ObjectList();
        this.weaponHitNames.addAll(new String[]{"weaponHit1", "weaponHit2", "weaponHit3", "weaponHit4"});
        this.specialTimer = new FrameTimer(1.0f);
        this.acidTimer = new FrameTimer(1.5f);
        this.hitTargets = new ObjectList();
        this.acidTargets = new ObjectList();
        this.comboTimer.restart();
        // The state machine exists only from here on; reset() checks for null because setPosition
        // can call it earlier.
        this.stateMachine = new PlayerStateMachine(this);
        this.targetable = true;
        // A stored result keyed "<skin in lowercase>_maxupgrade" is handled once here, and
        // onLevelStart then raises the combo level to the highest loaded level.
        BillingRequest adResult = GameController.getAdResult(GameProgress.getCurrentSkin().toLowerCase() + "_maxupgrade");
        if (adResult != null) {
            GameController.handleAdResult(adResult);
            Billing.handleRequest(adResult.payload);
            onLevelStart();
        }
        this.levelIndex = LevelManager.getCurrentLevel().getLevelIndex();
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return super.shouldAddGameObjectToCell();
    }

    @Override
    public boolean stopUpdateDuringWaveAnimation() {
        return false;
    }

    /**
     * Unlocks the current skin's pack, removes ads, notifies the tutorial, and commits the combo
     * level equal to the number of loaded levels.
     */
    @Override
    public void onLevelStart() {
        ShopItem.unlockPack(GameProgress.getCurrentSkin(), false);
        GameController.removeAds();
        TutorialManager.getInstance().onUpgrade();
        setComboLevel(getComboCount(), true);
    }

    @Override
    public void applyRespawn(RespawnManager.RespawnResult respawnResult) {
        // The player blinks invulnerable for hurtBlinkTime after each respawn.
        setInvulnerableTime(ChildEntity.hurtBlinkTime);
        this.hidden = false;
        Vector22 vector22 = respawnResult.position;
        float f = vector22.x;
        float f2 = vector22.y;
        float f3 = this.distanceFromCenterToBottom;
        // y grows downward here, so subtracting lifts the player above the spawn point: for y 500
        // and a 40 bottom offset the player is placed at 428.
        setPosition(f, f2 - (f3 * 1.8f));
    }

    @Override
    public void setPosition(float x, float y) {
        // reset() first moves the player to the map spawn and restores state; the lines below then
        // overwrite the position with the requested one.
        reset();
        this.position.x = x;
        this.position.y = y;
        this.animation.update();
        this.animation.update();
        this.collision.updateBounds();
        updateObjectBounds();
        String str = this.pointerTargetName;
        if (str != null) {
            // An active pointer target re-applies its power-up at the new position.
            PowerUpUpgrades.activatePowerUp(str, false);
        }
    }

    @Override
    public void resetJumpCount() {
        this.jumpCount = 0;
    }

    public boolean isAttackState() {
        // 7, 13, 19 and 9 are the attack states; 13 and 19 also count as air attacks for the combo
        // window.
        int i = this.stateMachine.currentState.index;
        return i == 7 || i == 13 || i == 19 || i == 9;
    }

    public final boolean isAirAttackState() {
        int i = this.stateMachine.currentState.index;
        return i == 19 || i == 13;
    }

    @Override
    public void loadPlayerConfig(MapObjectData mapObjectData) {
        // The CSV is cached in a static field shared by all players, so it is read only once.
        if (ChildEntity.playerConfig == null) {
            ChildEntity.playerConfig = MapFileLoader.loadCsv("Configs/GameObjects/Player/PlayerConfig.csv");
        }
        this.speedMultiplier = 1.0f;
        // Any missing key yields 0.0 rather than an error.
        ChildEntity.runSpeed = ChildEntity.playerConfig.hasKey("runSpeed") ? Float.parseFloat((String) ChildEntity.playerConfig.get("runSpeed")) : 0.0f;
        ChildEntity.jumpHeight = ChildEntity.playerConfig.hasKey("jumpHeight") ? Float.parseFloat((String) ChildEntity.playerConfig.get("jumpHeight")) : 0.0f;
        this.gravity = ChildEntity.playerConfig.hasKey("gravity") ? Float.parseFloat((String) ChildEntity.playerConfig.get("gravity")) : 0.0f;
        // The launch speed that reaches jumpHeight under gravity, v = sqrt(2*g*h): gravity 0.5 and
        // height 100 give sqrt(100) = 10.
        ChildEntity.JUMP_FORCE = (float) Math.sqrt(2.0f * Math.abs(this.gravity) * Math.abs(ChildEntity.jumpHeight));
        this.maxVelocityY = ChildEntity.playerConfig.hasKey("maxVelocityY") ? Float.parseFloat((String) ChildEntity.playerConfig.get("maxVelocityY")) : 0.0f;
        ChildEntity.blinkCounterTime = ChildEntity.playerConfig.hasKey("blinkCounterTime") ? Float.parseFloat((String) ChildEntity.playerConfig.get("blinkCounterTime")) : 0.0f;
        ChildEntity.hurtBlinkTime = ChildEntity.playerConfig.hasKey("hurtBlinkTime") ? Float.parseFloat((String) ChildEntity.playerConfig.get("hurtBlinkTime")) : 0.0f;
    }

    public void showNextAd() {
        // Slots are tried in the order start, middle, end. The first available one is shown and
        // the other two are cached. If ads are disabled or none is ready, the HUD is told.
        if (!GameController.disableAds && AdManager.isAdAvailable("start")) {
            GameController.iapCacheSize = 571;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (!GameController.disableAds && AdManager.isAdAvailable("middle")) {
            GameController.iapCacheSize = 571;
            AdManager.showAd("middle");
            AdManager.cacheAd("start");
            AdManager.cacheAd("end");
        } else if (!GameController.disableAds && AdManager.isAdAvailable("end")) {
            GameController.iapCacheSize = 571;
            AdManager.showAd("end");
            AdManager.cacheAd("start");
            AdManager.cacheAd("middle");
        } else {
            GamePlayHud.onNoAdAvailable();
        }
    }

    public void initAnimations() {
        loadCombos();
        // Outside the 500 canvas, all four skin skeletons are cached and the current skin's
        // skeleton is used; the 500 canvas uses the shared GameAssets player skeleton.
        if (GameManager.currentCanvas.priority != 500) {
            if (this.animationCache == null) {
                this.animationCache = new PropertyMap();
                for (int i = 0; i < 4; i++) {
                    String str = "P" + (i + 1);
                    this.animationCache.put(str, GameAssets.loadPlayerSkeleton(str));
                }
            }
            this.animation = new SkeletonEntity(this, (SpineAnimationData) this.animationCache.get(GameProgress.getCurrentSkin()));
            // The skeleton was just replaced, so children drop their old parent bone and search
            // for it again in the new skeleton.
            if (this.childrenList != null) {
                for (int i2 = 0; i2 < this.childrenList.size(); i2++) {
                    ((GameEntity) this.childrenList.get(i2)).parentBone = null;
                    ((GameEntity) this.childrenList.get(i2)).checkForParentBone();
                }
            }
        } else {
            GameAssets.loadPlayerSkeleton();
            this.animation = new SkeletonEntity(this, GameAssets.playerSkeleton);
        }
        // These bones are looked up by name on the new skeleton; impactBone gives the y position
        // of impact effects.
        this.rootBone = this.animation.wrapper.skeleton.getRootBone();
        this.enemyBone = this.animation.wrapper.skeleton.findBone("enemyBone");
        this.impactBone = this.animation.wrapper.skeleton.findBone("impact");
        this.vfxBone = this.animation.wrapper.skeleton.findBone("vfx");
        this.splAttackVfxBone = this.animation.wrapper.skeleton.findBone("vfx_splAttack");
        int stateId = GameUtils.getStateId("stand");
        this.animation.setAnimation(stateId, false, -1);
        loadMixes();
    }

    /** Mixes between the current skeleton's animations, from Configs/playerMixing.csv. */
    public void loadMixes() {
        PropertyMap loadCsv = MapFileLoader.loadCsv("Configs/playerMixing.csv");
        Object[] keySet = loadCsv.keyArray();
        for (int i3 = 0; i3 < keySet.length; i3++) {
            String str2 = (String) keySet[i3];
            // Each value has the form "<target>-<seconds>", mixed from the key's animation; for
            // example "walk" = "run-0.2" mixes walk into run over 0.2.
            String[] split = ((String) loadCsv.get(str2)).split("-");
            String str3 = split[0];
            float parseFloat = Float.parseFloat(split[1]);
            this.animation.wrapper.mixAnimationsByName(str2, str3, parseFloat);
        }
    }

    public final void loadCombos() {
        this.specialLists = new ObjectList();
        this.comboLists = new ObjectList();
        this.comboCosts = new ObjectList();
        this.specialCosts = new ObjectList();
        try {
            // Levels are read as consecutive keys "level1".."levelN", with N taken from the key
            // count. An exception stops the loop, keeping only the levels read so far.
            for (int i = 0; i < this.playerCombosJson.length(); i++) {
                ObjectList objectList = new ObjectList();
                JSONObject jSONObject = this.playerCombosJson.getJSONObject("level" + (i + 1));
                JSONArray jSONArray = jSONObject.getJSONArray(GameProgress.getCurrentSkin() + "_combos");
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    JSONArray jSONArray2 = jSONArray.getJSONArray(i2);
                    ObjectList objectList2 = new ObjectList();
                    for (int i3 = 0; i3 < jSONArray2.length(); i3++) {
                        // Move strings keep only the part before the first "-", so "punch-2" is
                        // stored as "punch".
                        objectList2.add(jSONArray2.getString(i3).split("-")[0]);
                    }
                    objectList.add(objectList2);
                }
                // Costs are stored as strings in the JSON and parsed to integers.
                this.comboCosts.add(Integer.valueOf(Integer.parseInt(jSONObject.getString("cost"))));
                this.comboLists.add(objectList);
            }
            for (int i4 = 0; i4 < this.specialAttacksJson.length(); i4++) {
                ObjectList objectList3 = new ObjectList();
                JSONObject jSONObject2 = this.specialAttacksJson.getJSONObject("level" + (i4 + 1));
                JSONArray jSONArray3 = jSONObject2.getJSONArray("combos");
                for (int i5 = 0; i5 < jSONArray3.length(); i5++) {
                    JSONArray jSONArray4 = jSONArray3.getJSONArray(i5);
                    ObjectList objectList4 = new ObjectList();
                    for (int i6 = 0; i6 < jSONArray4.length(); i6++) {
                        objectList4.add(jSONArray4.getString(i6).split("-")[0]);
                    }
                    objectList3.add(objectList4);
                }
                this.specialCosts.add(Integer.valueOf(Integer.parseInt(jSONObject2.getString("cost"))));
                this.specialLists.add(objectList3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("Combos Loaded..");
        // On the 500 canvas the level is clamped with bounds 1 and the number of loaded levels.
        // The picker then holds every level from 1 up to it; for comboLevel 3 it holds 1, 2 and 3.
        if (GameManager.currentCanvas.priority == 500) {
            int clamp = (int) GeometryUtils.clamp(1.0f, this.comboLists.size(), this.comboLevel);
            this.comboLevel = clamp;
            Integer[] numArr = new Integer[clamp];
            for (int i7 = 0; i7 < clamp; i7++) {
                numArr[i7] = Integer.valueOf(i7 + 1);
            }
            this.comboLevelPicker = new SelectionList(numArr);
            int clamp2 = (int) GeometryUtils.clamp(1.0f, this.specialLists.size(), this.specialAttackLevel);
            this.specialAttackLevel = clamp2;
            Integer[] numArr2 = new Integer[clamp2];
            for (int i8 = 0; i8 < clamp2; i8++) {
                numArr2[i8] = Integer.valueOf(i8 + 1);
            }
            this.specialLevelPicker = new SelectionList(numArr2);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2) {
        // Hidden players, for example before a respawn, draw nothing.
        if (this.hidden) {
            return;
        }
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, this.animation.wrapper.skeleton, vector2);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2) {
        this.collision.draw(polygonSpriteBatch, vector2);
        Bitmap.drawTextRelative(polygonSpriteBatch, GameUtils.debugLabel(this.animation.stateId), this.position, vector2);
        for (int i = 0; i < this.trailPoints.size(); i++) {
            Bitmap.drawPixel(polygonSpriteBatch, ((Vector22) this.trailPoints.get(i)).x - vector2.x, ((Vector22) this.trailPoints.get(i)).y - vector2.y, Color2.GREEN);
        }
        if (Logger.debugDraw) {
            // Respawn debug colours: red means the spawn is blocked, green means clear but not the
            // nearest, and blue (with coordinates) marks the nearest clear point.
            for (int i2 = 0; i2 < this.respawnPoints.size(); i2++) {
                GameScene.getInstance().getPolyAtPriority(((Vector22) this.respawnPoints.get(i2)).x, ((Vector22) this.respawnPoints.get(i2)).y + 10.0f);
                Bitmap.drawRelative(polygonSpriteBatch, (Vector22) this.respawnPoints.get(i2), vector2);
                Vector2 vector22 = new Vector2();
                vector22.x = ((Vector22) this.respawnPoints.get(i2)).x - vector2.x;
                vector22.y = (((Vector22) this.respawnPoints.get(i2)).y - vector2.y) - 100.0f;
                if (!RespawnManager.isSpawnClear((Vector22) this.respawnPoints.get(i2), false)) {
                    Bitmap.drawCircle(polygonSpriteBatch, vector22, 100.0f, 10, 50, 255, 0, 0, 255);
                } else if (RespawnManager.nearestIndex(this, this.respawnPoints) != i2) {
                    Bitmap.drawCircle(polygonSpriteBatch, vector22, 100.0f, 10, 50, 0, 255, 0, 255);
                } else {
                    Bitmap.drawText(polygonSpriteBatch, " " + ((Vector22) this.respawnPoints.get(i2)).toString(), (((Vector22) this.respawnPoints.get(i2)).x - vector2.x) + 20.0f, (((Vector22) this.respawnPoints.get(i2)).y - vector2.y) + 20.0f);
                    Bitmap.drawCircle(polygonSpriteBatch, vector22, 100.0f, 10, 50, 0, 0, 255, 255);
                }
            }
        }
        // The circle shows the coin magnet radius; the line marks 2.5 collider heights above
        // baseY.
        Bitmap.drawCircleAt(polygonSpriteBatch, this.position, Coin.magnetRange, 3, 100, 0, 255, 0, 255, vector2);
        Bitmap.drawHorizontalLine(polygonSpriteBatch, this.position.x - 25.0f, this.baseY - (this.collision.colliders.getCollider(this.colliderIndex).getHeight() * 2.5f), 0.0f, 50.0f, vector2);
    }

    @Override
    public void initialize() {
        // Uses the static blink times, so loadPlayerConfig must have run before this.
        this.hurtTimer = new FrameTimer(ChildEntity.hurtBlinkTime);
        this.blinkTimer = new FrameTimer(ChildEntity.blinkCounterTime);
        this.previousPosition = new Vector22(this.position);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position, with y growing downward, so top is above and bottom
        // below.
        this.left = this.position.x - (this.collision.getWidth() / 2.0f);
        this.right = this.position.x + (this.collision.getWidth() / 2.0f);
        this.top = this.position.y - (this.collision.getHeight() / 2.0f);
        this.bottom = this.position.y + (this.collision.getHeight() / 2.0f);
    }

    @Override
    public boolean onCollision(CombatEntity combatEntity) {
        int i = combatEntity.ID;
        // An enemy body only hurts the player while it is attacking, ready and facing the player.
        // Flying enemies whose collider is named "boundingbox" are ignored.
        if (i == 435) {
            if (this.isImmune) {
                return false;
            }
            if (this.currentHP > 0.0f) {
                SkeletonEnemy skeletonEnemy = (SkeletonEnemy) combatEntity;
                if (skeletonEnemy.isInAttackState() && skeletonEnemy.isReadyToAttack() && skeletonEnemy.isFacingPlayer()) {
                    if (skeletonEnemy.isFlying) {
                        String str = skeletonEnemy.collision.name;
                        if (str != null && str.equalsIgnoreCase("boundingbox")) {
                            return false;
                        }
                    }
                    skeletonEnemy.spawnImpactEffect();
                    takeDamage(combatEntity, combatEntity.damage);
                }
            }
        } else if (i == 9992) {
            handleSpecialCollision(combatEntity);
        } else if (i == 378 && this.heldObject == null) {
            this.stateMachine.attachGun((FallingWeapon) combatEntity);
        }
        return false;
    }

    @Override
    public boolean isBodyTouched(CombatEntity combatEntity) {
        CollisionShape collisionShape = combatEntity.collision;
        // Bounding-box and environment shapes are tested against collider 0 only; other shapes use
        // the parent's test.
        if (collisionShape instanceof BoundingBoxCollider) {
            return this.collision.colliders.getCollider(0).collidesWith(combatEntity.collision.colliders.getCollider(0));
        }
        if (collisionShape instanceof EnvironmentCollision) {
            return this.collision.colliders.getCollider(0).collidesWith(combatEntity.collision);
        }
        return super.isBodyTouched(combatEntity);
    }

    @Override
    public boolean onCollisionBodyToBody(CombatEntity combatEntity) {
        int i = combatEntity.ID;
        if (i == 435) {
            SkeletonEnemy skeletonEnemy = (SkeletonEnemy) combatEntity;
            if (skeletonEnemy.isStunned()) {
                return false;
            }
            // A dash is an enemy in state priority 18 moving faster than 3 per frame while the
            // player is not in state 16 or 13.
            if (skeletonEnemy.stateMachine.currentState.priority == 18 && !this.stateMachine.isState(16) && !this.stateMachine.isState(13) && Math.abs(skeletonEnemy.velocity.x) > 3.0f) {
                if (this.isImmune) {
                    return false;
                }
                // The dash hits only when the player is ahead of the enemy in its moving
                // direction, or within 25 units. An enemy moving right (1) hits a player whose x
                // is greater than its own, and an enemy moving left hits one at a smaller x.
                if (combatEntity.movingDirection != 1 || (this.position.x <= combatEntity.position.x && !isNearTarget(combatEntity))) {
                    if (combatEntity.movingDirection != -1 || (this.position.x >= combatEntity.position.x && !isNearTarget(combatEntity))) {
                        return false;
                    }
                }
                skeletonEnemy.spawnImpactEffect();
                applyDamage(combatEntity.dashDamage * this.damageTakenMultiplier, combatEntity);
                if (this.currentHP > 0.0f) {
                    KnockbackState.setTarget(combatEntity);
                    this.stateMachine.tryKnockback();
                } else {
                    this.stateMachine.die();
                }
            } else {
                // Any other contact blocks forward motion. It is recorded as touchedBody only if
                // none is set and the body is alive, not thrown by the player, not rolling, and
                // the player is not in state 10.
                this.canMoveForward = false;
                if (this.touchedBody != null || combatEntity.isThrownByPlayer() || combatEntity.currentHP <= 0.0f || this.stateMachine.isState(10) || combatEntity.isRolling) {
                    return false;
                }
                this.touchedBody = combatEntity;
            }
        } else if (i == 374) {
            float f = this.position.y + this.distanceFromCenterToBottom;
            float f2 = combatEntity.position.y;
            float f3 = f2 - combatEntity.distanceFromCenterToTop;
            float f4 = f2 + combatEntity.distanceFromCenterToBottom;
            // Land on the platform when falling onto its top
            if (f >= f3 && f <= f4 && this.velocity.y > 0.0f) {
                resetJumpCount();
                // The bottom is snapped 10 units below the platform's top edge. velocity.y is set
                // to 6 to keep contact, and the platform is activated.
                float f5 = this.position.y = (f3 - this.distanceFromCenterToBottom) + 10.0f;
                this.landed = true;
                this.isOnGround = true;
                this.groundY = f5;
                this.velocity.y = 6.0f;
                ((PlatformObject) combatEntity).activate();
            }
        } else if (i == 375) {
            if (this.currentHP > 0.0f) {
                ((WaterSurface) combatEntity).applySplash(this);
                // Water deals a flat 5 damage, scaled by the difficulty multiplier; survivors
                // enter the hazard-hurt state.
                applyDamage(this.damageTakenMultiplier * 5.0f, combatEntity);
                if (this.currentHP <= 0.0f) {
                    this.currentHP = 0.0f;
                    this.stateMachine.die();
                } else {
                    this.stateMachine.tryHazardHurt();
                }
            } else {
                this.stateMachine.die();
            }
        }
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The tutorial switch is found by the name given in the map attribute
        // "tutorialSwitchToActivate".
        String str = (String) this.entityMapInfo.attributes.get("tutorialSwitchToActivate");
        if (str != null) {
            GameScene.getInstance();
            this.tutorialSwitch = (Switch_v2) GameScene.entityMap.get(str);
        }
        // With the different-guns booster, the most recently purchased power-up is switched on at
        // level start.
        if (BoosterManager.isPurchased(BoosterManager.differentGunsBooster)) {
            String str2 = BoosterManager.lastPurchased;
            if (str2 != null) {
                PowerUpUpgrades.activatePowerUp(str2, true);
            }
        }
    }

    @Override
    public void loadFromMap(MapObjectData mapObjectData, boolean z) {
        this.entityMapInfo = mapObjectData;
        this.name = mapObjectData.name;
        // With z set, the level config spawn, when present, overrides the map position, and facing
        // comes from the sign of scale x.
        if (z) {
            float[] fArr = mapObjectData.position;
            float f = fArr[0];
            float f2 = fArr[1];
            CheckpointData levelConfig = GameplayView.levelConfig;
            if (levelConfig != null) {
                f = levelConfig.getSpawnX();
                f2 = GameplayView.levelConfig.getSpawnY();
            }
            setSpawnPosition(f, f2);
            this.position.z = mapObjectData.position[2];
            this.facingDirection = GeometryUtils.signOfFloat(mapObjectData.scale[0]);
            setCinematicUpdateType(mapObjectData);
            this.animation.update();
            this.collision.updateBounds();
        }
        // The scale is made positive because facing is tracked separately in facingDirection.
        setScale(Math.abs(mapObjectData.scale[0]), mapObjectData.scale[1]);
        refreshLayout();
        GameScene.getInstance().addResettable(this);
    }

    @Override
    public void jump() {
        if (isActionBlocked()) {
            return;
        }
        // The unlimited-jumps debug flag bypasses the maxJumps limit.
        if (this.jumpCount < this.maxJumps || Logger.unlimitedJumps) {
            this.stateMachine.tryJump();
        }
    }

    @Override
    public void requestVictory(boolean z) {
        // Only marks the request; update starts the victory state once the player is on the
        // ground.
        this.pendingVictory = true;
    }

    /** A switch's levelClear actor (turned on) asks for the victory state. */
    @Override
    public void onSwitchEvent(Switch_v2 linkedSwitch, String switchEventName, float switchEventParameter) {
        if (switchEventName.equalsIgnoreCase("levelClear") && switchEventParameter == 1) {
            requestVictory(true);
        }
    }

    @Override
    public void takeDamage(GameEntity attacker, float damage) {
        // Checks run in this order: god mode, immunity, per-attacker immunities (610 in state 4;
        // 381 in states 4 or 16), then acid attackers, each of which can hurt only once until
        // acidTimer clears the list.
        if (Logger.godMode) {
            return;
        }
        if (this.isImmune) {
            return;
        }
        if (attacker != null) {
            if (attacker.ID == 610 && this.stateMachine.isState(4)) {
                return;
            }
            if (attacker.ID == 381 && (this.stateMachine.isState(4) || this.stateMachine.isState(16))) {
                return;
            }
            if (attacker.isAcidBody) {
                if (this.acidTargets.contains(attacker)) {
                    return;
                }
                this.acidTimer.restart();
                this.acidTargets.add(attacker);
            }
        }
        // The scaled damage reduces HP, but the hit reaction below receives the raw damage, so the
        // knockback threshold ignores the difficulty multiplier.
        applyDamage(this.damageTakenMultiplier * damage, attacker);
        if (this.currentHP > 0.0f) {
            HitReactionState.setAttacker(attacker, damage);
            onHitReaction(attacker, damage);
            return;
        }
        this.stateMachine.die();
    }

    public void onHitReaction(GameEntity attacker, float damage) {
        // Raw damage of 15 or more knocks the player back; lighter hits play the hurt state.
        if (damage >= 15.0f) {
            KnockbackState.setTarget(attacker);
            this.stateMachine.tryKnockback();
        } else {
            this.stateMachine.tryHurt();
        }
    }

    public final void applyDamage(float f, GameEntity gameEntity) {
        // Damage numbers are suppressed for attacker ID 610. The floating text shows the full
        // amount, including any part the shield absorbs.
        GameplayView.getHud().damageNumbers.show(gameEntity == null || gameEntity.ID != 610);
        GameScene.getInstance().addText("-" + ((int) f), 1500, new Vector22(this.position.x, this.position.y - (this.collision.getFullHeight() / 2.0f)), new Vector22(GameUtils.randomRange(-1, 1), -4.0f), 255, 255, 255);
        float f2 = this.currentHP;
        float f3 = this.shieldHP;
        // The shield absorbs damage first; only the rest reaches the health
        if (f > f3) {
            this.shieldHP = 0.0f;
            f -= f3;
            this.currentHP = f2 - f;
            if (this.currentHP < 0.0f) {
                this.currentHP = 0.0f;
            }
        } else if (f3 > 0.0f) {
            this.shieldHP = f3 - f;
        } else {
            this.currentHP = f2 - f;
            if (this.currentHP < 0.0f) {
                this.currentHP = 0.0f;
            }
        }
        // Dynamic difficulty records a hurt only when HP actually fell, not when the shield took
        // it all.
        if (this.currentHP < f2) {
            DynamicDifficulty.recordHurt();
        }
        // onDamaged receives the amount left after the shield, except when the shield covered all
        // of it, in which case it gets the full amount.
        onDamaged(gameEntity, null, f);
        // The shield booster is reset whenever no shield is left, including when the player never
        // had one.
        if (this.shieldHP <= 0.0f) {
            BoosterManager.resetBooster(BoosterManager.shieldBooster);
        }
    }

    public void spawnImpactVfx(CombatEntity combatEntity, float f, float f2) {
        // f is the damage dealt and f2 the x position of the effect. The effect is mirrored when
        // the target is to the left of the player.
        this.isHit = true;
        if (this.stateMachine.isState(9)) {
            VFX.createVFX(GameUtils.getStateId(GameProgress.getCurrentSkin() + "_splAttack_impact"), f2, this.impactBone.getWorldY(), false, 1, 0.0f, 1.0f, combatEntity.position.x < this.position.x, this);
            return;
        }
        // A hit at least as strong as a state-13 combo hit for the level player's combo level (15
        // + 5*(level-1)) uses the "impactFinal" effects.
        if (f >= ((GameplayView.levelWorld.getPlayer().getComboLevel(true) - 1) * 5) + 15.0f) {
            VFX.createVFX(GameUtils.getStateId(GameProgress.getCurrentSkin() + "_impactFinal" + GameUtils.randomRange(1, 4)), f2, this.impactBone.getWorldY(), false, 1, 0.0f, 1.0f, combatEntity.position.x < this.position.x, this);
            return;
        }
        VFX.createVFX(GameUtils.getStateId(GameProgress.getCurrentSkin() + "_impact" + GameUtils.randomRange(1, 4)), f2, this.impactBone.getWorldY(), false, 1, 0.0f, 1.0f, combatEntity.position.x < this.position.x, this);
    }

    @Override
    public void updateTimers() {
        updateStatusTimers();
        // When the special window expires, a new combo sequence is drawn for the next attack.
        if (this.specialTimer.tick()) {
            this.specialTimer.stop();
            resetComboSequence();
        }
        if (this.acidTimer.tick()) {
            this.acidTargets.clear();
        }
    }

    @Override
    public void update() {
        // Time alive is counted once per comboTimer period and is not counted while a popup is
        // open.
        if (this.comboTimer.tick() && GameplayView.activePopup == null) {
            this.secondsAlive++;
        }
        // maxHP is at least 5, so this ratio is always defined.
        GamePlayHud.healthRatio = this.currentHP / this.maxHP * 1.0f;
        if (Logger.debugDraw) {
            RespawnManager.collectSpawnPoints(this);
        }
        // Outside air attacks, the window stays open only in state 7 while the counter is below 3.
        // After event 10, counts of 1 and 2 keep it open, and the third update closes it and sets
        // the counter to -999. Air attacks keep the window open but reset the counter.
        if (this.comboWindowOpen && this.stateMachine.currentState.index != 13) {
            this.hitCounter++;
        }
        boolean windowOpen;
        if (!isAirAttackState()) {
            int i = this.hitCounter;
            if (i >= 3 || i == -999 || !this.stateMachine.isState(7)) {
                windowOpen = false;
            } else {
                windowOpen = true;
            }
        } else {
            windowOpen = true;
        }
        this.comboWindowOpen = windowOpen;
        if (this.hitCounter >= 3 || isAirAttackState()) {
            this.hitCounter = -999;
            this.comboWindowOpen = isAirAttackState();
        }
        this.trailPoints.clear();
        if (!this.stateMachine.isState(4)) {
            // State 4 skips gravity.
            applyGravity(this.deltaTime);
        }
        updateHorizontal();
        updateVertical();
        applyVelocity();
        updatePlatformContact();
        this.animation.wrapper.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.update();
        this.collision.updateBounds();
        // The count grows only while shoot is held in state 1 with no queued input trigger.
        if (this.shootHeld && this.stateMachine.isState(1) && !InputManager.hasPendingTrigger()) {
            Logger.log("Attack Hold Frame " + this.attackHoldFrames);
            this.attackHoldFrames++;
        } else {
            this.attackHoldFrames = 0;
        }
        CombatEntity combatEntity = this.touchedBody;
        // A body no longer touching is dropped before the grab check.
        if (combatEntity != null && !isBodyTouched(combatEntity)) {
            this.touchedBody = null;
        }
        CombatEntity target;
        // Move along with a grabbed enemy that walks in the held direction
        if (this.touchedBody != null && (this.stateMachine.isState(1) || this.stateMachine.isState(2)) && this.isOnGround && (target = this.touchedBody).isOnGround && isFacingTarget(target)) {
            Vector22 vector22 = this.position;
            float f = vector22.x;
            CombatEntity combatEntity2 = this.touchedBody;
            // The player is carried by the grabbed body's per-frame motion: movingDirection times
            // velocity.x.
            vector22.x = f + combatEntity2.movingDirection * combatEntity2.velocity.x;
            this.canMoveForward = false;
            if (combatEntity2.canPlayerPickUp()) {
                this.grabFrames++;
            }
        } else {
            this.grabFrames = 0;
        }
        // The pending state is applied after movement, so this frame's collisions and input decide
        // the next state.
        this.stateMachine.applyPendingState();
        updateTimers();
        // These flags last one frame; collision callbacks must set them again before the next
        // update reads them.
        this.touchedBody = null;
        this.isHit = false;
        this.landed = false;
        // A victory request in states 4, 17 or 3 is dropped and the HUD is notified. Otherwise it
        // stays pending until the player is on the ground.
        if (this.pendingVictory) {
            if (!this.stateMachine.isState(4) && !this.stateMachine.isState(17) && !this.stateMachine.isState(3)) {
                if (this.isOnGround) {
                    this.stateMachine.tryVictory();
                }
            } else {
                GamePlayHud.onRoomOrLevelClear();
                this.pendingVictory = false;
            }
        } else if (this.pendingWaveVictory) {
            if (!this.stateMachine.isState(4) && !this.stateMachine.isState(17) && !this.stateMachine.isState(3)) {
                if (this.isOnGround) {
                    this.stateMachine.tryWaveVictory();
                }
            } else {
                GamePlayHud.onWaveComplete();
                this.pendingWaveVictory = false;
            }
        }
        updateChildObjects();
        // The bottom offset is refreshed last, so the next frame's collision checks use the
        // current animation pose.
        this.distanceFromCenterToBottom = getBottomOffset();
    }

    public final boolean isFacingTarget(CombatEntity combatEntity) {
        // A target to the right counts as faced only while right is held; any other target needs
        // left held.
        return GeometryUtils.signOfFloat(combatEntity.position.x - this.position.x) == 1.0f ? this.rightHeld : this.leftHeld;
    }

    public final boolean isNearTarget(CombatEntity combatEntity) {
        // Near means a horizontal gap of under 25 units, which also lets a dash hit a player
        // standing just behind the enemy.
        return GeometryUtils.gapBetween(this.position.x, combatEntity.position.x) < 25.0f;
    }

    @Override
    public void heal(float f) {
        // Healing is capped at maxHP; the shield is not restored.
        float f2 = this.currentHP + f;
        this.currentHP = f2;
        float f3 = this.maxHP;
        if (f2 > f3) {
            this.currentHP = f3;
        }
    }

    public void resetPlayerState() {
        // End-of-level shutdown: stops music and bullet spawners, pauses input, moves the player
        // to the victory collision layer and lets the HUD finish.
        isMusicPlaying = false;
        MusicManager.stopTrack();
        BulletSpawner.deactivateAll();
        InputManager.pauseControl(pauseControlId);
        setVictoryLayer();
        GameplayView.getHud().finishLevel();
    }

    @Override
    public void updateChildSpawners(Bone bone) {
        // Only BulletSpawner children (ID 353) that are bound to a bone are activated.
        for (int i = 0; i < this.childrenList.size(); i++) {
            GameEntity gameEntity = (GameEntity) this.childrenList.get(i);
            if (gameEntity.ID == 353) {
                BulletSpawner bulletSpawner = (BulletSpawner) gameEntity;
                if (bulletSpawner.parentBone != null) {
                    bulletSpawner.activate();
                }
            }
        }
    }

    public void loadUpgradeLevels() {
        // Levels are stored per skin as strings and default to 1 when unset.
        this.specialAttackLevel = Integer.parseInt(Prefs.getString("specialAttackUpgradeLevel_" + GameProgress.getCurrentSkin(), "1"));
        this.comboLevel = Integer.parseInt(Prefs.getString("comboUpgradeLevel_" + GameProgress.getCurrentSkin(), "1"));
        this.pendingComboLevel = -999;
        this.pendingSpecialLevel = -999;
        // Called from the constructor before hitTargets exists, which is why clearHitTargets
        // checks for null.
        clearHitTargets();
    }

    public final void loadComboJson() {
        try {
            // On a read or parse error the fields stay null; loadCombos then catches the resulting
            // failure and leaves its lists empty.
            this.playerCombosJson = (this.combosJson = new JSONObject(MapFileLoader.readText("jsonFiles/streetfight/playerCombos.json"))).getJSONObject("playerCombos");
            this.specialAttacksJson = this.combosJson.getJSONObject("specialAttacks");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSpecialCount() {
        return this.specialLists.size();
    }

    @Override
    public int getComboCount() {
        return this.comboLists.size();
    }

    @Override
    public void upgradeCombo() {
        TutorialManager.getInstance().onUpgrade();
        // Raises the combo level by one, capped at the number of levels, and commits it at once:
        // level 3 of 3 stays 3.
        int i = this.comboLevel;
        int comboCount = getComboCount();
        int i2 = i + 1;
        setComboLevel(i2 <= comboCount ? i2 : comboCount, true);
    }

    @Override
    public void upgradeSpecialAttack() {
        int i = this.specialAttackLevel;
        int specialCount = getSpecialCount();
        int i2 = i + 1;
        setSpecialLevel(i2 <= specialCount ? i2 : specialCount, true);
    }

    public void freeRightFlyingSlot() {
        this.rightFlyingSlotFree = true;
    }

    public void freeRightSlot() {
        this.rightSlotFree = true;
    }

    public void freeRightRollingSlot() {
        this.rightRollingSlotFree = true;
    }

    public void freeLeftFlyingSlot() {
        this.leftFlyingSlotFree = true;
    }

    public void freeLeftSlot() {
        this.leftSlotFree = true;
    }

    public void freeLeftRollingSlot() {
        this.leftRollingSlotFree = true;
    }

    @Override
    public void activateTutorialSwitch() {
        Switch_v2 switch_v2 = this.tutorialSwitch;
        if (switch_v2 != null) {
            switch_v2.activate();
        }
    }

    @Override
    public void reset() {
        // Guards calls made before the constructor finishes, such as setPosition from map loading.
        if (this.stateMachine == null || this.position == null || this.entityMapInfo == null) {
            return;
        }
        // Restores full HP, clears the combo result index, draws a new sequence and returns to the
        // map position from entityMapInfo, not the level-config spawn.
        this.currentHP = this.maxHP;
        VictoryState.resultIndex = 0;
        resetComboSequence();
        this.stateMachine.resetState();
        Vector22 vector2 = this.position;
        MapObjectData mapObjectData = this.entityMapInfo;
        float[] fArr = mapObjectData.position;
        vector2.x = fArr[0];
        vector2.y = fArr[1];
        stop();
        this.velocity.y = 1.0f;
        this.isOnGround = true;
        InputManager.cancelAll();
    }

    public void addHitTarget(CombatEntity combatEntity) {
        if (this.hitTargets.contains(combatEntity)) {
            return;
        }
        this.hitTargets.add(combatEntity);
    }

    public boolean canHitTarget(CombatEntity combatEntity) {
        // Both conditions are needed: the combo window must be open and the entity must not
        // already be hit in this attack.
        return this.comboWindowOpen && !this.hitTargets.contains(combatEntity);
    }

    public void clearHitTargets() {
        ObjectList objectList = this.hitTargets;
        // hitTargets is null during the early constructor call from loadUpgradeLevels.
        if (objectList != null) {
            objectList.clear();
        }
    }

    public void resetComboSequence() {
        // Stopping the special timer here keeps it from drawing a second sequence later.
        this.specialTimer.stop();
        ObjectList objectList;
        if (GameManager.currentCanvas.priority != 500) {
            // Outside the 500 canvas, the sequence comes from the current (pending-aware) combo
            // level: level 2 means comboLists index 1, with one variant picked at random.
            objectList = (ObjectList) this.comboLists.get(getComboLevel(true) - 1);
            ObjectList objectList2 = (ObjectList) objectList.get(GameUtils.randomIndex(objectList.size()));
            VictoryState.setResultList(objectList2);
            return;
        }
        // On the 500 canvas, a random level from 1 to comboLevel is chosen first, then a random
        // variant within it.
        objectList = (ObjectList) this.comboLists.get(((Integer) this.comboLevelPicker.pick()).intValue() - 1);
        VictoryState.setResultList((ObjectList) objectList.get(GameUtils.randomIndex(objectList.size())));
    }

    public void refreshComboSet() {
        resetComboSequence();
    }

    public String getCurrentComboName() {
        ObjectList objectList;
        if (GameManager.currentCanvas.priority != 500) {
            // The special level works like the combo level. A random variant is chosen, then a
            // random move name within it.
            objectList = (ObjectList) this.specialLists.get(getSpecialLevel(true) - 1);
        } else {
            objectList = (ObjectList) this.specialLists.get(((Integer) this.specialLevelPicker.pick()).intValue() - 1);
        }
        ObjectList objectList2 = (ObjectList) objectList.get(GameUtils.randomIndex(objectList.size()));
        return (String) objectList2.get(GameUtils.randomIndex(objectList2.size()));
    }

    @Override
    public void animationEventOfSkeleton(int i, float f, String str) {
        super.animationEventOfSkeleton(i, f, str);
    }

    @Override
    public void setComboLevel(int i, boolean z) {
        // With z false, the level is only pending. It then affects getComboLevel(true) and damage
        // but is neither saved nor committed. With z true, it is saved for the current skin and
        // committed.
        if (!z) {
            this.pendingComboLevel = i;
            return;
        }
        this.pendingComboLevel = -999;
        Prefs.save("comboUpgradeLevel_" + GameProgress.getCurrentSkin(), "" + i);
        this.comboLevel = i;
    }

    @Override
    public void setSpecialLevel(int i, boolean z) {
        // Same pending and commit rules as setComboLevel, stored under the special-attack key.
        if (!z) {
            this.pendingSpecialLevel = i;
            return;
        }
        this.pendingSpecialLevel = -999;
        Prefs.save("specialAttackUpgradeLevel_" + GameProgress.getCurrentSkin(), "" + i);
        this.specialAttackLevel = i;
    }

    @Override
    public int getSpecialCost(int i) {
        // Levels beyond the loaded list cost 100; level n reads index n-1.
        if (i > this.specialCosts.size()) {
            return 100;
        }
        return ((Integer) this.specialCosts.get(i - 1)).intValue();
    }

    @Override
    public int getComboCost(int i) {
        if (i > this.comboCosts.size()) {
            return 100;
        }
        return ((Integer) this.comboCosts.get(i - 1)).intValue();
    }

    @Override
    public int getComboLevel(boolean z) {
        // With a pending level of 4 and a committed level of 2, true gives 4 and false gives 2.
        int i = this.pendingComboLevel;
        return (i == -999 || !z) ? this.comboLevel : i;
    }

    @Override
    public int getSpecialLevel(boolean z) {
        int i = this.pendingSpecialLevel;
        return (i == -999 || !z) ? this.specialAttackLevel : i;
    }

    public void startSpecialTimer() {
        // A running timer is left alone, so the one-second window counts from the first call.
        if (this.specialTimer.isRunning()) {
            return;
        }
        this.specialTimer.restart();
    }

    public void resetSpecialTimer() {
        this.specialTimer.stop();
    }

    @Override
    public void onPolygonHit(PolygonCollider polygonCollider) {
        if (this.currentHP > 0.0f) {
            // A damaging polygon deals a flat 5 damage, scaled by difficulty, with gameObject as
            // the source.
            applyDamage(this.damageTakenMultiplier * 5.0f, this.gameObject);
            if (this.currentHP <= 0.0f) {
                this.currentHP = 0.0f;
                this.stateMachine.die();
                return;
            }
            this.stateMachine.tryHazardHurt();
            return;
        }
        this.stateMachine.die();
    }

    public void setVictoryLayer() {
        // This acts on the level world's player, not necessarily on this instance.
        GameplayView.levelWorld.getPlayer().collision.setName("playerVictoryLayer");
    }

    @Override
    public void onTargetCleared(String str) {
        // Clearing pointerTargetName makes tryThrow do nothing until spawnComboObjects sets a new
        // target.
        InputController.setPose(8);
        this.pointerTargetName = null;
        for (int i = 0; i < this.childrenList.size(); i++) {
            GameEntity gameEntity = (GameEntity) this.childrenList.get(i);
            if (gameEntity.ID == 353) {
                ((BulletSpawner) gameEntity).removeOnFinish = true;
            }
        }
    }

    public void spawnComboObjects(String str, ObjectList objectList) {
        // A queued throw command is dispatched before the spawners are replaced.
        if (this.throwCommandPending) {
            InputManager.dispatchCommand(AG2Action.THROW, this.throwCommandName);
            this.throwCommandPending = false;
        }
        InputController.setPose(7);
        GamePlayHud.showFirstWeaponTutorial();
        this.pointerTargetName = str;
        if (this.childrenList != null) {
            // The loop runs backwards so removeAt does not skip the next child.
            for (int n = this.childrenList.size() - 1; n >= 0; n--) {
                GameEntity gameEntity = (GameEntity) this.childrenList.get(n);
                if (gameEntity != null && gameEntity.ID == 353) {
                    BulletSpawner bulletSpawner = (BulletSpawner) gameEntity;
                    bulletSpawner.setActive(false);
                    bulletSpawner.setRemove(true);
                    this.childrenList.removeAt(n);
                }
            }
        }
        // Each new spawner joins the scene, becomes a child of the level player bound to its bone,
        // leaves the grid, snaps to the bone's position, and is kept until explicitly removed.
        for (int i = 0; i < objectList.size(); i++) {
            BulletSpawner bulletSpawner2 = (BulletSpawner) objectList.get(i);
            if (bulletSpawner2 != null) {
                GameScene.getInstance().addEntity(bulletSpawner2);
                GameplayView.levelWorld.getPlayer().addChild(bulletSpawner2);
                bulletSpawner2.parentBone = null;
                bulletSpawner2.checkForParentBone();
                bulletSpawner2.createdAllObjects();
                GameScene.getInstance().removeFromGrid(bulletSpawner2);
                Bone bone = bulletSpawner2.parentBone;
                if (bone != null) {
                    bulletSpawner2.position.x = bone.getWorldX();
                    bulletSpawner2.position.y = bulletSpawner2.parentBone.getWorldY();
                }
                bulletSpawner2.updateObjectBounds();
                GameScene.getInstance().refreshEntityBounds(bulletSpawner2);
                bulletSpawner2.removeOnFinish = false;
                bulletSpawner2.setRemove(false);
            }
        }
    }

    public void releaseHeldObject() {
        FallingWeapon fallingWeapon = this.heldObject;
        if (fallingWeapon != null) {
            // The weapon is launched, detached and marked not collectable before the reference is
            // dropped.
            fallingWeapon.launch();
            this.heldObject.breakFromParent();
            this.heldObject.collectable = false;
            this.heldObject = null;
        }
    }

    @Override
    public void onRespawn() {
        if (Switch.objectList.size() > 0) {
            // The loop iterates over a copy of the shared switch list, so it is unaffected if
            // exit() changes that list.
            ObjectList objectList = new ObjectList(Switch.objectList);
            for (int i = 0; i < objectList.size(); i++) {
                ((Switch) objectList.get(i)).exit();
            }
        }
        // Clears wave progress and any pending wave victory, draws a new combo sequence and resets
        // the state machine.
        LevelWaveManager.resetWaves();
        pendingWaveVictory = false;
        VictoryState.resultIndex = 0;
        resetComboSequence();
        this.stateMachine.resetState();
        stop();
        this.velocity.y = 1.0f;
        this.isOnGround = true;
        InputManager.cancelAll();
        GameEntity.stopEntityUpdateDuringWaveAnim = false;
        // This restores the normal layer after setVictoryLayer. The player is then invulnerable
        // for 6 time units.
        this.collision.setName("playerLayer");
        setInvulnerableTime(6.0f);
    }
}
