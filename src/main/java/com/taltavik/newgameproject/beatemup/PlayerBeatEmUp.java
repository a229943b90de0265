/*
 * The player character for the beat-'em-up mode: it builds combo and special-attack tables from a
 * JSON file, keeps upgrade levels in Storage, and turns input, collisions and animation events
 * into calls on a PlayerStateManager. The constructor's order matters: loadComboJson must fill
 * comboData before loadSkeletonAnimation calls loadCombos, and loadUpgradeLevels must read the
 * stored levels that loadCombos clamps into the number pools used when viewId is 500. Each update
 * advances timers and combo-hit counting, moves and collides the body, runs the state manager,
 * then updateAttackTimers, which picks a new combo when attackTimer expires. Damage from
 * takeDamage and the collision handlers ends in applyDamage, which spends shieldHP before
 * currentHP.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import app.water.WaterSurface;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateAttack;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateHurtBeatEmUp;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateKnockBack;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import app.storage.Storage;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.PendingIAPInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends Player and reads and writes its inherited fields directly, among them currentHP,
 * shieldHP, stateManager, position, velocity and childrenList.
 */
public class PlayerBeatEmUp extends Player {

    public static int maxSpecialLevel = 10;
    public static int maxComboLevel = 10;
    /**
     * comboLevels holds one entry per upgrade level (index = level - 1), each a list of combos,
     * each a list of attack names. specialLevels has the same shape, and comboCosts and
     * specialCosts hold one cost per level at the same index.
     */
    public ArrayList comboLevels, comboCosts, specialLevels, specialCosts;
    /**
     * Set true by animation event 10 and recomputed every update; canHitTarget returns false while
     * it is false.
     */
    public boolean comboReady;
    /**
     * Built only when viewId is 500: each pool holds the levels 1..upgradeLevel, and its getNext
     * supplies the level for the next combo or special.
     */
    public NumberPool comboPool, specialPool;
    public Switch_v2 tutorialSwitch;
    public MeleeWeapons heldWeapon;
    public DictionaryKeyValue skeletonResources;
    public JSONObject playerCombosJson, comboData, specialAttackData;
    /**
     * Counts updates while shoot is held in state 1 and drops to 0 as soon as that stops.
     */
    public int attackHoldFrames = 0;
    /**
     * Counts consecutive updates spent pushing a blocking object that canPlayerPickUp; any other
     * update sets it back to 0.
     */
    public int comboChain = 0;
    /**
     * Each flag is set back to true by the matching free...Slot method.
     */
    public boolean leftSlotFree = true, rightSlotFree = true, leftFlyingSlotFree = true, rightFlyingSlotFree = true, leftRollingSlotFree = true, rightRollingSlotFree = true;
    /**
     * -999 means no override: getComboLevel(true) and getSpecialLevel(true) return the override
     * only when it differs from -999.
     */
    public int specialUpgradeLevel = 1, comboUpgradeLevel = 1, comboLevelOverride = -999, specialLevelOverride = -999;
    /**
     * One-second timer, activated in the constructor; each time it fires while no popup screen is
     * shown, update adds one to levelTime.
     */
    public Timer comboTimer = new Timer(1);
    public int hitCount = 0;
    public ArrayList trackedTargets = new ArrayList();
    public float holdTime = 0;
    /**
     * -999 means no hit window is open. Animation event 10 sets it to 0, update counts it up, and
     * once it reaches 3 it goes back to -999.
     */
    public int comboHitCounter;
    public ArrayList comboSoundEvents;
    /**
     * One-second timer; when it expires, updateAttackTimers deactivates it and picks a fresh
     * combo.
     */
    public Timer attackTimer;
    /**
     * 1.5-second timer, started by an acid-body hit; when it fires, acidHitTargets is cleared so
     * those bodies can deal damage again.
     */
    public Timer damageTimer;
    public ArrayList hitTargets;
    public ArrayList acidHitTargets;

    /**
     * Builds the entity, then works out HP: 100 by default, the current level's playerHp when
     * viewId is 500 and that value isn't -999, or the survival config value for the current
     * attempt when rooms are active. The result is raised to at least 5 and copied into currentHP
     * and initialHP.
     */
    public PlayerBeatEmUp(MapObjectData eMI)
    {
        super(eMI);
        loadComboJson();
        loadPlayerConfig(eMI);
        initialize();
        loadUpgradeLevels();
        loadSkeletonAnimation();
        postInitialize();
        // -999 keeps the combo hit window closed until the first animation event 10.
        comboHitCounter =-999;
        collision.setLayer("playerLayer");
        currentHP = 100;
        maxHP = 100;
        if(GameManager.currentView.viewId == 500)
        {
            try {
                int hp = LevelInfo.getCurrentLevel().playerHp;
                if(hp != -999)
                {
                    currentHP = hp;
                    maxHP = hp;
                }
            }catch (Exception e)
            {
                currentHP = 100;
                maxHP = 100;
                e.printStackTrace();
            }
        }
        // The shield booster adds maxHP onto whatever shieldHP already holds; without it shieldHP
        // starts at 0. The extra-health booster then adds maxHP / 2 on top, so with maxHP 80 and
        // only that booster, shieldHP becomes 0 + 40.
        if(BoosterManager.isActivated(BoosterManager.shieldId))
        {
            shieldHP += maxHP;
        }else {
            shieldHP = 0;
        }
        if(BoosterManager.isActivated(BoosterManager.additionalHealthId))
        {
            shieldHP += (maxHP/2);
        }
        // This override runs after the boosters, so the shield was sized from the earlier maxHP. A
        // missing key or bad config falls back to 100 HP.
        if(LevelInfo.isRoomsActive() && GameManager.currentView.viewId == 500 && Game.configValues != null)
        {
            try {
                maxHP = Game.configValues.getJSONObject("survivalPlayerHp").getInt("room" + LevelInfo.getAttemptCount());
                currentHP = maxHP;
            }catch (Exception e)
            {
                currentHP = 100;
                maxHP = 100;
                e.printStackTrace();
            }
        }
        // Example: a config value of 2 becomes maxHP 5, and currentHP is then set to 5.
        if(maxHP < 5)maxHP = 5;
        currentHP = maxHP;
        initialHP = currentHP;
        comboSoundEvents = new ArrayList();
        comboSoundEvents.addAll(new String[]{"weaponHit1", "weaponHit2", "weaponHit3", "weaponHit4"});
        attackTimer = new Timer(1);
        damageTimer = new Timer(1.5f);
        hitTargets = new ArrayList();
        acidHitTargets = new ArrayList();
        comboTimer.activate();

        stateManager = new PlayerStateManager(this);
        targetable = true;

        // A max-upgrade purchase left pending, keyed by the lowercased player id plus
        // "_maxupgrade", is completed, consumed and applied here so it isn't lost.
        PendingIAPInfo info = Game.getPendingPurchase(PlayerProfile.getCurrentPlayerId().toLowerCase() + "_maxupgrade");
        if(info != null)
        {
            Game.completePendingPurchase(info);
            IAP.consumePurchase(info.productId);
            onUpgradePurchased();
        }

        levelIndex = LevelInfo.getCurrentLevel().getLevelIndex();
    }

    @Override
    public void setComboLevel(int level, boolean initial)
    {
        if(!initial)
            comboLevelOverride = level;
        else
        {
            comboLevelOverride = -999;
            comboUpgradeLevel = level;
            Storage.save("comboUpgradeLevel_" + PlayerProfile.getCurrentPlayerId(), level + "");
        }
    }

    @Override
    public void setSpecialUpgradeLevel(int level, boolean initial)
    {
        if(!initial)
            specialLevelOverride = level;
        else
        {
            specialLevelOverride = -999;
            specialUpgradeLevel = level;
            Storage.save("specialAttackUpgradeLevel_" + PlayerProfile.getCurrentPlayerId(), level + "");
        }
    }

    //Stops the attack timer and picks a random combo of the current combo level.
    public void playComboAttack()
    {
        attackTimer.deactivate();
        ArrayList attackList;
        // Outside view 500 the level is getComboLevel(true), so an override counts. In view 500 it
        // comes from comboPool, one of 1..comboUpgradeLevel. Example: level 3 reads
        // comboLevels.get(2) and then one of its combos at random.
        if(GameManager.currentView.viewId != 500)
        {
            attackList = (ArrayList) comboLevels.get(getComboLevel(true) - 1);
            attackList = (ArrayList) attackList.get(PlatformService.getRandomNumber(attackList.size()));
        }
        else
        {
            attackList = (ArrayList) comboLevels.get((Integer)comboPool.getNext() - 1);
            attackList = (ArrayList) attackList.get(PlatformService.getRandomNumber(attackList.size()));
        }
        // The chosen list of attack names is handed to PlayerStateAttack through a static setter,
        // so the attack state plays it.
        PlayerStateAttack.setAttackList(attackList);
    }

    public void ensureComboTimerRunning()
    {
        // Leaves a running timer as it is, so repeated calls don't restart the countdown.
        if(attackTimer.isEnabled()) return;
        attackTimer.activate();
    }

    public final void onShootPressed() {
        // A new combo is chosen only when the previous attack is done, so a press during an attack
        // continues the current combo.
        if(PlayerStateAttack.isAttackDone())playComboAttack();
        stateManager.tryAttack();
    }

    @Override
    public int getSpecialLevel(boolean overrid)
    {
        if(specialLevelOverride != -999 && overrid)return specialLevelOverride;
        return specialUpgradeLevel;
    }
    @Override
    public int getComboLevel(boolean override)
    {
        if(comboLevelOverride != -999 && override)return comboLevelOverride;
        return comboUpgradeLevel;
    }

    public void applyHitReaction(GameEntity entity, float damage) {
        // 15 or more damage knocks the player back away from the source; less gives the hurt
        // state. Example: 14.9 gives hurt, 15 gives knockback.
        if(damage >= 15)
        {
            PlayerStateKnockBack.setKnockbackSource(entity);
            stateManager.knockBack();
        }
        else
        {
            stateManager.enterHurt();
        }
    }

    @Override
    public int getComboCost(int currentLevel)
    {
        if(currentLevel > comboCosts.size()) return 100;
        return (int) comboCosts.get(currentLevel - 1);
    }
    @Override
    public int getMaxComboLevel()
    {
        return comboLevels.size();
    }
    @Override
    public int getMaxSpecialLevel()
    {
        return specialLevels.size();
    }
    @Override
    public int getSpecialCost(int currentLevel)
    {
        if(currentLevel > specialCosts.size()) return 100;
        return (int) specialCosts.get(currentLevel - 1);
    }

    @Override
    public void upgradeCombo() {
        TutorialManager.getInstance().onUpgrade();
        int comboLevel = getComboLevel(false);
        int maxLevel = getMaxComboLevel();
        comboLevel ++;
        comboLevel = (comboLevel > maxLevel) ? maxLevel : comboLevel;
        setComboLevel(comboLevel, true);
    }

    @Override
    public void upgradeSpecial() {
        int specialLevel = getSpecialLevel(false);
        int maxLevel = getMaxSpecialLevel();
        specialLevel ++;
        specialLevel = (specialLevel > maxLevel) ? maxLevel : specialLevel;
        setSpecialUpgradeLevel(specialLevel, true);
    }

    @Override
    public void activateTutorialSwitch() {
        if (tutorialSwitch != null) tutorialSwitch.activate();
    }

    public void freeRightFlyingSlot()
    {
        rightFlyingSlotFree = true;
    }
    public void freeLeftFlyingSlot()
    {
        leftFlyingSlotFree = true;
    }
    public void freeLeftRollingSlot()
    {
        leftRollingSlotFree = true;
    }
    @Override
    public void requestLevelEnd(boolean fullRefresh) {
        levelEndRequested = true;
    }

    public boolean isInComboState()
    {
        return (stateManager.currentState.stateId == 7) || (stateManager.currentState.stateId == 13) ||
                (stateManager.currentState.stateId == 19) || (stateManager.currentState.stateId == 9);
    }

    @Override
    public boolean onCollisionBodyToBody(CombatEntity gameObject)
    {
        // ID 435 is cast to EnemyBeatEmUp; an enemy still in its entry state is ignored.
        if(gameObject.ID == 435)
        {
            EnemyBeatEmUp enemyBeatEmUp = (EnemyBeatEmUp) gameObject;

            if(enemyBeatEmUp.isInEntryState()) return false;

            // A dash hit counts only when the enemy is in state 18 and moving faster than 3 units
            // per update horizontally, and the player is in neither state 16 nor state 13.
            if(enemyBeatEmUp.stateManager.currentState.stateId == 18 && !stateManager.isInState(16) && !stateManager.isInState(13)
                    && Math.abs(enemyBeatEmUp.velocity.x) > 3)
            {
                if(!isImmune)
                {
                    // The player is hit when ahead of the enemy in its moving direction, or within
                    // 25 units of it. Example: an enemy at x = 100 moving +1 hits a player at 110,
                    // but not one at 60, which is 40 away and behind it.
                    if((gameObject.movingDirection == 1 && (position.x > gameObject.position.x || isNearObject(gameObject))) || (gameObject.movingDirection == -1 && (position.x < gameObject.position.x || isNearObject(gameObject))))
                    {
                        enemyBeatEmUp.playImpactEffect();
                        // Dash damage is scaled by damageTakenMultiplier, then the player is
                        // knocked back if still alive or made to die.
                        applyDamage(gameObject.dashDamage* damageTakenMultiplier , gameObject);
                        if(currentHP > 0)
                        {
                            PlayerStateKnockBack.setKnockbackSource(gameObject);
                            stateManager.knockBack();
                        }
                        else
                        {
                            stateManager.die();
                        }
                    }
                }
            }
            else
            {
                // Any other contact stops forward movement. The first living, non-thrown,
                // non-rolling enemy, met outside state 10, becomes blockingObject, which update
                // uses for pushing.
                canMoveForward = false;
                if(blockingObject == null && !gameObject.isThrownByPlayer() && gameObject.currentHP > 0 && !stateManager.isInState(10))
                {
                    if(!gameObject.isRolling)
                    {
                        blockingObject = gameObject;
                    }
                }
            }
        }
        else if(gameObject.ID == 374)
        {
            // ID 374 is a platform. Y grows downward, so the platform's top is at position.y minus
            // distanceFromCenterToTop.
            float playerFeet = position.y + distanceFromCenterToBottom;
            float platformTop = gameObject.position.y - gameObject.distanceFromCenterToTop;
            float platformBottom = gameObject.position.y + gameObject.distanceFromCenterToBottom;
            // Lands only while falling (velocity.y > 0) with the feet inside the platform band.
            // Example: platform y = 500 with both distances 20 gives a band of 480..520; feet at
            // 500 are snapped to 490, 10 units below the top.
            if(playerFeet >= platformTop && playerFeet <= platformBottom) {
                if (velocity.y > 0) {
                    resetJumpCount();
                    position.y = platformTop - distanceFromCenterToBottom + 10f;
                    isOnPlatform = true;
                    isOnGround = true;
                    groundY = position.y;
                    velocity.y = 6f;
                    ((PlatformGameObject) gameObject).activate();
                }
            }
        }
        else if(gameObject.ID == 375){
            // ID 375 is water: a splash plus 5 damage, then death at 0 HP or the hurt-in-water
            // state. A player already at 0 HP only dies.
            if(currentHP > 0) {
                ((WaterSurface)gameObject).applySplash(this);
                applyDamage(5, gameObject);
                if (currentHP <= 0) {
                    currentHP = 0;
                    stateManager.die();
                } else {
                    stateManager.enterHurtWater();
                }
            }else{
                stateManager.die();
            }
        }
        return false;
    }

    @Override
    public boolean isBodyTouched(CombatEntity object) {
        if(object.collision instanceof CollisionSpineAABB) {
            return this.collision.boundingBoxes.getBox(0).intersects(object.collision.boundingBoxes.getBox(0));
        } else if(object.collision instanceof CollisionBlender) {
            return this.collision.boundingBoxes.getBox(0).intersects(object.collision);
        }
        return super.isBodyTouched(object);
    }

    public void freeRightSlot(){

        rightSlotFree = true;
    }
    public void freeLeftSlot() {
        leftSlotFree = true;
    }
    public void freeRightRollingSlot() {
        rightRollingSlotFree = true;
    }

    @Override
    public void onMapInfoLoaded(MapObjectData eMI, boolean updatePositionAndScale) {
        entityMapInfo = eMI;
        name = eMI.name;

        if(updatePositionAndScale)
        {
            float x = eMI.position[0], y = eMI.position[1];
            if(ViewGameplay.checkpointInfo != null)
            {
                x = ViewGameplay.checkpointInfo.getX();
                y = ViewGameplay.checkpointInfo.getY();
            }
            setSpawnPosition(x, y);
            position.z = eMI.position[2];
            facingDirection = Utility.sign(eMI.scale[0]);
            setCinematicUpdateType(eMI);
            animation.update();
            collision.update();
        }
        setScale(Math.abs(eMI.scale[0]), eMI.scale[1]);
        applyScale();
        // Registered for reset each time, whether or not position and scale were updated.
        PolygonMap.getInstance().addResetEntity(this);
    }

    @Override
    public void onActionPressed(AG2Action action) {
        if(Player.buttonListener != null) {
            Player.buttonListener.onPressed(action);
        }
        switch (action) {
            case SHOOT:
                isShootPressed = true;
                onShootPressed();
                break;
            case JUMP:
                onJumpPressed();
                isJumpPressed = true;
                break;
            case DOWN:
                isDownPressed = true;
                break;
            case THROW:
                handleThrowCancel();
                isThrowPressed = true;
                break;
            case RIGHT:
                isRightPressed = true;
                break;
            case LEFT:
                isLeftPressed = true;
                break;
        }
    }

    public final void handleThrowCancel() {
        // Only an active power-up turns a throw press into a shot attempt.
        if (activePowerUp != null) {
            stateManager.tryShoot();
        }
    }

    public final boolean isNearObject(CombatEntity gameObject) {
        // True when Utility.distance of the two x positions is under 25, whatever the vertical
        // gap.
        return Utility.distance(position.x, gameObject.position.x) < 25;
    }

    @Override
    public void onActionReleased(AG2Action action) {
        if(Player.buttonListener != null) {
            Player.buttonListener.onReleased(action);
        }
        switch (action) {
            case SHOOT:
                isShootPressed = false;
                break;
            case JUMP:
                isJumpPressed = false;
                break;
            case DOWN:
                isDownPressed = false;
                break;
            case THROW:
                isThrowPressed = false;
                break;
            case RIGHT:
                isRightPressed = false;
                break;
            case LEFT:
                isLeftPressed = false;
                break;
        }
    }

    @Override
    public void initialize() {
        hurtTimer = new Timer(hurtBlinkTime);
        blinkTimer = new Timer(blinkCounterTime);

        spawnPosition = new Vector22(position);
    }


    @Override
    public int getComboChain()
    {
        return comboChain;
    }

    public final boolean isInSpecialState()
    {
        return (stateManager.currentState.stateId == 19) || (stateManager.currentState.stateId == 13);
    }


    public void cancelCombo() {
        // Drops the rest of the current combo by choosing a new one at once.
        playComboAttack();
    }

    @Override
    public boolean onCollision(CombatEntity gameObject) {

        if(gameObject.ID == 435)
        {
            if(isImmune) return false;
            if(currentHP > 0)
            {
                EnemyBeatEmUp enemyBulletSB = (EnemyBeatEmUp) gameObject;
                if(enemyBulletSB.isAttacking() && enemyBulletSB.isAnimationReady() && enemyBulletSB.isPlayerInFront())
                {
                    if(enemyBulletSB.isFlying)
                    {
                        String action = enemyBulletSB.collision.spineCollision.collidedPartName;
                        if(action != null && action.equalsIgnoreCase("boundingbox"))
                        {
                            return false;
                        }
                    }
                    enemyBulletSB.playImpactEffect();
                    this.takeDamage(gameObject, gameObject.damage);
                }
            }
        }
        else if(gameObject.ID == 9992)
        {
            collideWithHook(gameObject);
        }
        else if(gameObject.ID == 378 && heldWeapon == null)
        {
            stateManager.equipWeapon((MeleeWeapons)gameObject);
        }
        return false;
    }

    @Override
    public void onJumpPressed() {
        // Blocked input, or all jumps used, ignores the press unless the debug infinite-jump flag
        // is on.
        if(isInputBlocked() || (jumpCount >= maxJumps && !Debug.infiniteJump))return;
        stateManager.jump();
    }

    @Override
    public void onSceneChanged(String sceneType) {
        Controller.setLayout(8);
        // With activePowerUp null, later throw presses no longer try to shoot.
        activePowerUp = null;
        for(int i = 0 ; i < childrenList.size() ; i ++) {
            GameEntity entity = (GameEntity) childrenList.get(i);
            // Scene changes disable every attached spawner and hide the controller's throw button (layout 8).
            if(entity.ID == 353){
                ((BulletSpawner)entity).isDisabled = true;
            }
        }
    }

    @Override
    public void updateSpawnerPositions(Bone bone) {
        for(int i = 0 ; i < childrenList.size() ; i ++) {
            GameEntity entity = (GameEntity) childrenList.get(i);
            if(entity.ID == 353) {
                BulletSpawner spawner = (BulletSpawner) entity;
                if(spawner.parentBone != null) {
                    spawner.activate();
                }
            }
        }
    }

    @Override
    public void resetJumpCount() {
        jumpCount = 0;
    }

    public void addHitTarget(CombatEntity gameObject) {
        // Keeps each target in the list at most once.
        if(!hitTargets.contains(gameObject)) {
            hitTargets.add(gameObject);
        }
    }

    public boolean canHitTarget(CombatEntity gameObject) {
        // True only while the hit window is open and the target hasn't been hit since the list was
        // last cleared.
        return (comboReady && !hitTargets.contains(gameObject));
    }

    public void clearHitTargets() {
        if(hitTargets != null) hitTargets.clear();
    }

    public String getComboAnimationName() {
        // Chooses a special level (the override outside view 500, the special pool inside it),
        // then a random combo of that level, then a random name within it. Example: a level with 3
        // combos, where the chosen combo has 4 names, returns one of those 4.
        ArrayList attackCombo;
        int comboNumber;
        if(GameManager.currentView.viewId != 500)
        {
            attackCombo = (ArrayList) this.specialLevels.get(getSpecialLevel(true) - 1);
            comboNumber = PlatformService.getRandomNumber(attackCombo.size());
            attackCombo = (ArrayList) attackCombo.get(comboNumber);
        }
        else
        {
            attackCombo = (ArrayList) this.specialLevels.get((Integer) specialPool.getNext() - 1);
            comboNumber = PlatformService.getRandomNumber(attackCombo.size());
            attackCombo = (ArrayList) attackCombo.get(comboNumber);
        }
        int comboLength = PlatformService.getRandomNumber(attackCombo.size());
        return (String)attackCombo.get(comboLength);
    }

    @Override
    public void loadPlayerConfig(MapObjectData eMI) {
        if (playerConfig == null) {
            playerConfig = LoadResources.loadCsv("Configs/GameObjects/Player/PlayerConfig.csv");
        }
        speedMultiplier = 1;
        runSpeed  =  playerConfig.containsKey("runSpeed") ?  Float.parseFloat((String) playerConfig.get("runSpeed")) : 0;
        jumpHeight =  playerConfig.containsKey("jumpHeight") ?  Float.parseFloat((String) playerConfig.get("jumpHeight")) : 0;
        gravity = playerConfig.containsKey("gravity") ?  Float.parseFloat((String) playerConfig.get("gravity")) : 0;
        maxVelocityY = playerConfig.containsKey("maxVelocityY") ?  Float.parseFloat((String) playerConfig.get("maxVelocityY")) : 0;
        blinkCounterTime = playerConfig.containsKey("blinkCounterTime") ?  Float.parseFloat((String) playerConfig.get("blinkCounterTime")) : 0;
        hurtBlinkTime = playerConfig.containsKey("hurtBlinkTime") ?  Float.parseFloat((String) playerConfig.get("hurtBlinkTime")) : 0;
    }

    public void loadSkeletonAnimation() {
        // loadCombos runs first and needs comboData from loadComboJson. Outside view 500, the four
        // skins P1..P4 are loaded once and the one named by the current player id is used; child
        // entities then look up their parent bones again on the new skeleton.
        loadCombos();
        if(GameManager.currentView.viewId != 500) {
            if (skeletonResources == null) {
                skeletonResources = new DictionaryKeyValue<>();
                for (int i = 0; i < 4; i++) {
                    String skinName = "P" + (i + 1);
                    SkeletonResources sr = BitmapCacher.loadPlayerSkinSkeleton(skinName);
                    skeletonResources.put(skinName, sr);
                }
            }
            animation = new SkeletonAnimation(this, (SkeletonResources) skeletonResources.get(PlayerProfile.getCurrentPlayerId()));

            if (childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    ((GameEntity) childrenList.get(i)).parentBone = null;
                    ((GameEntity) childrenList.get(i)).checkForParentBone();
                }
            }
        }else{

            BitmapCacher.loadPlayerSkeleton();
            animation = new SkeletonAnimation( this, BitmapCacher.playerSkeleton);
        }


        // Bones are found by name on the new skeleton, so these references must be refreshed
        // whenever the skeleton is rebuilt.
        rootBone = animation.spineSkeleton.skeleton.getRootBone();
        enemyBone = animation.spineSkeleton.skeleton.findBone("enemyBone");
        impactBone = animation.spineSkeleton.skeleton.findBone("impact");
        vfxBone = animation.spineSkeleton.skeleton.findBone("vfx");
        specialAttackVfxBone = animation.spineSkeleton.skeleton.findBone("vfx_splAttack");

        animation.setAnimation(PlatformService.stringToId("stand"), false, -1);

        // Each CSV row is key = "name-duration". Example: key "stand" with value "run-0.2" calls
        // setMix("stand", "run", 0.2).
        DictionaryKeyValue mix = LoadResources.loadCsv("Configs/playerMixing.csv");
        Object[] actions = mix.keyArray();
        for(int i = 0; i < actions.length; ++i) {
            String mixName = (String)actions[i];
            String[] split = ((String) mix.get(mixName)).split("-");
            String animName = split[0];
            float duration = Float.parseFloat(split[1]);
            animation.spineSkeleton.setMix(mixName, animName, duration);
        }
    }

    @Override
    public void onUpgradePurchased() {
        DynamicShopPalleteBeatEmUp.applyMaxUpgrade(PlayerProfile.getCurrentPlayerId(), false);
        Game.removeAds();
        TutorialManager.getInstance().onUpgrade();
        setComboLevel(getMaxComboLevel(), true);
    }

    @Override
    public void animationEvent(int id, float time, String event) {
        if (id == 10) {
            comboHitCounter = 0;
            comboReady = true;
        }
        stateManager.onAnimationEvent(id, time, event);
    }

    @Override
    public void animationEventOfSkeleton(int id, float time, String event) {
        super.animationEventOfSkeleton(id, time, event);
    }

    @Override
    public void animationStateComplete(int id) {
        stateManager.onAnimationComplete(id);
    }

    @Override
    public void onPolyCollision(CollisionPoly poly) {
        if(currentHP > 0) {
            applyDamage(5, gameObject);
            if (currentHP <= 0) {
                currentHP = 0;
                stateManager.die();
            } else {
                stateManager.enterHurtWater();
            }
        }else{
            stateManager.die();
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String switchName = (String) entityMapInfo.attributes.get("tutorialSwitchToActivate");
        if (switchName != null) {
            PolygonMap.getInstance();
            tutorialSwitch = (Switch_v2) PolygonMap.entitiesByName.get(switchName);
        }
        if (BoosterManager.isActivated(BoosterManager.powerUpId)) {
            String powerUp = BoosterManager.selectedGun;
            if (powerUp != null) {
                PowerUpManager.activatePowerUp(powerUp, true);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (!isHidden) {
            SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        }
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return super.shouldAddGameObjectToCell();
    }

    @Override
    public void updateAttackTimers()
    {
        updateTimers();
        if(attackTimer.update()) {
            attackTimer.deactivate();
            playComboAttack();
        }
        if(damageTimer.update())
        {
            acidHitTargets.clear();
        }
    }

    @Override
    public void updateObjectBounds()
    {
        left = position.x - collision.getWidth() / 2.0f;
        right = position.x + collision.getWidth() / 2.0f;
        top = position.y - collision.getHeight() / 2.0f;
        bottom = position.y + collision.getHeight() / 2.0f;
    }

    public void attachSpawners(String name, ArrayList bulletSpawners)
    {
        // A throw button replaced earlier is restored before layout 7 is applied.
        if(throwButtonReplaced)
        {
            ControllerManager.restoreButton(AG2Action.THROW, savedThrowButton);
            throwButtonReplaced = false;
        }
        Controller.setLayout(7);
        HUDManagerBeatEmUp.onWeaponChanged();
        activePowerUp = name;
        if(childrenList != null) {
            //Remove old Spawners
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                GameEntity e = (GameEntity) childrenList.get(i);
                if (e != null && e.ID == 353) {
                    BulletSpawner spawner = (BulletSpawner) e;
                    spawner.setActive(false);
                    spawner.setRemove(true);
                    childrenList.remove(i);
                }
            }
        }
        //Attach new Spawners
        for(int i = 0 ; i < bulletSpawners.size() ; i ++)
        {
            // Each new spawner leaves the map, becomes a child of the player returned by
            // ViewGameplay.playerQuery, attaches to its bone and is snapped to the bone's world
            // position. Its grid cell is then refreshed and it is enabled and kept from removal.
            BulletSpawner bSpawner = (BulletSpawner) bulletSpawners.get(i);
            if(bSpawner != null)
            {
                PolygonMap.getInstance().removeEntity(bSpawner);
                ViewGameplay.playerQuery.getPlayer().addChild(bSpawner);
                bSpawner.parentBone = null;
                bSpawner.checkForParentBone();
                bSpawner.createdAllObjects();
                PolygonMap.getInstance().removeFromGrid(bSpawner);
                if(bSpawner.parentBone != null){
                    bSpawner.position.x = bSpawner.parentBone.getWorldX();
                    bSpawner.position.y = bSpawner.parentBone.getWorldY();
                }
                bSpawner.updateObjectBounds();
                PolygonMap.getInstance().updateInGrid(bSpawner);
                bSpawner.isDisabled = false;
                bSpawner.setRemove(false);
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        collision.paint(polygonSpriteBatch,point);

        Bitmap.drawLabel(polygonSpriteBatch, PlatformService.idToString(animation.currentAnimation),  position, point);

        for (int i = 0; i < debugPoints.size(); i++) {
            Bitmap.drawPoint(polygonSpriteBatch, ((Vector22) debugPoints.get(i)).x - point.x, ((Vector22) debugPoints.get(i)).y - point.y, ColorRGBA.pointColor);

        }

        if (Debug.showRespawnPoints) {


            for (int i = 0; i < respawnPoints.size(); i++) {
                PolygonMap.getInstance().getCollisionPolyAt(((Vector22) respawnPoints.get(i)).x, ((Vector22) respawnPoints.get(i)).y + 10);
                Bitmap.drawRelative(polygonSpriteBatch, (Vector22) respawnPoints.get(i), point);


                Vector2 v = new Vector2();
                v.x = ((Vector22) respawnPoints.get(i)).x - point.x;
                // Each marker circle is centred 100 units above its respawn point, since y grows
                // downward.
                v.y = ((Vector22) respawnPoints.get(i)).y - point.y - 100;

                // A red circle marks a blocked point, blue the nearest clear point, and green any
                // other clear point.
                if (!Respawner.isPointClear((Vector22) respawnPoints.get(i), false)) {
                    Bitmap.drawCircle(polygonSpriteBatch, v, 100f, 10, 50, 255, 0, 0, 255);
                } else {
                    if (Respawner.findNearestIndex(this, respawnCandidates) == i) {
                        Bitmap.drawString(polygonSpriteBatch, " " + ((Vector22) respawnPoints.get(i)).toString(), ((Vector22) respawnPoints.get(i)).x - point.x + 20, ((Vector22) respawnPoints.get(i)).y - point.y + 20);
                        Bitmap.drawCircle(polygonSpriteBatch, v, 100f, 10, 50, 0, 0, 255, 255);
                    } else {
                        Bitmap.drawCircle(polygonSpriteBatch, v, 100f, 10, 50, 0, 255, 0, 255);
                    }
                }
            }
        }

        Bitmap.drawCircleAt(polygonSpriteBatch, position, Coin.magnetRange, 3, 100, 0, 255, 0, 255, point);
        Bitmap.drawHorizontalLine(polygonSpriteBatch, position.x - 25, baseY - collision.boundingBoxes.getBox(baseBoxIndex).getHeight() * 2.5f, 0, 50, point);
    }

    public void cleanupOnExit()
    {
        isPlaying = false;
        MusicManager.stopMusic();
        BulletSpawner.deactivateAll();
        ControllerManager.removeListener(controllerListener);
        ViewGameplay.playerQuery.getPlayer().collision.setLayer("ignoreCollisions");
        ViewGameplay.getInstance().handleLevelClear();
    }

    public void spawnImpactVFX(CombatEntity e, float damage, float angle)
    {
        hitLanded = true;
        if(stateManager.isInState(9)) {
            VFX.createVFX(PlatformService.stringToId(PlayerProfile.getCurrentPlayerId()+"_splAttack_impact"), angle, impactBone.getWorldY(), false, 1, 0, 1, e.position.x < position.x, this);
        }
        else {
            if (damage >= ((ViewGameplay.playerQuery.getPlayer().getComboLevel(true) - 1) * 5) + 15) {
                VFX.createVFX(PlatformService.stringToId(PlayerProfile.getCurrentPlayerId() + "_impactFinal" + PlatformService.getRandomRange(1, 4)), angle, impactBone.getWorldY(), false, 1, 0, 1, e.position.x < position.x, this);
            } else {
                VFX.createVFX(PlatformService.stringToId(PlayerProfile.getCurrentPlayerId() + "_impact" + PlatformService.getRandomRange(1, 4)), angle, impactBone.getWorldY(), false, 1, 0, 1, e.position.x < position.x, this);

            }
        }
    }

    @Override
    public void takeDamage(GameEntity entity, float damage) {
        if(Debug.godMode) return;
        if(isImmune)return;
        if(entity != null && entity.ID == 610 && stateManager.isInState(4)) return;
        if(entity != null && entity.ID == 381 && (stateManager.isInState(4) || stateManager.isInState(16))) return;
        if(entity != null) {
            if (entity.isAcidBody) {
                if (acidHitTargets.contains(entity)) return;
                damageTimer.activate();
                acidHitTargets.add(entity);
            }
        }
        applyDamage(damage * damageTakenMultiplier, entity);
        // The reaction uses the unscaled damage. Example: 20 damage with a multiplier of 0.5
        // removes 10 HP but still knocks back, since 20 is at least 15.
        if(currentHP > 0) {
            PlayerStateHurtBeatEmUp.setHurtSource(entity, damage);
            applyHitReaction(entity, damage);
        } else {
            stateManager.die();
        }
    }

    @Override
    public void update() {
        // levelTime counts ticks of the one-second comboTimer while no popup is shown.
        if (comboTimer.update() && ViewGameplay.currentScreen == null) {
            levelTime++;
        }
        // Share of HP left, for the score screen.
        ScoreManager.healthRatio = currentHP / maxHP * 1.0f;
        if (Debug.showRespawnPoints) {
            Respawner.collectCandidates(this);
        }
        // Trace after event 10 (counter 0, window open, in state 7): the next update gives 1 and
        // ready, then 2 and ready, then 3, which closes the window and resets the counter to -999.
        // Special states keep the window open and the counter at -999.
        if (comboReady && stateManager.currentState.stateId != 13) {
            comboHitCounter++;
        }
        boolean ready;
        if (!isInSpecialState()) {
            ready = comboHitCounter < 3 && comboHitCounter != -999 && stateManager.isInState(7);
        } else {
            ready = true;
        }
        comboReady = ready;
        if (comboHitCounter >= 3 || isInSpecialState()) {
            comboHitCounter = -999;
            comboReady = isInSpecialState();
        }
        debugPoints.clear();
        // No movement input is applied in state 4; physics still runs below.
        if (!stateManager.isInState(4)) {
            updateMovement(deltaTime);
        }
        updateHorizontal();
        updateVertical();
        checkGround();
        clampToBounds();
        // Facing left is shown by flipping the skeleton, before animation and collision update.
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
        collision.update();
        if (isShootPressed && stateManager.isInState(1) && !ControllerManager.isInputLocked()) {
            Debug.log("Attack Hold Frame " + attackHoldFrames);
            attackHoldFrames++;
        } else {
            attackHoldFrames = 0;
        }
        // Blocking ends once the bodies stop touching.
        if (blockingObject != null && !isBodyTouched(blockingObject)) {
            blockingObject = null;
        }
        // walking into a grounded object pushes the player along with it
        if (blockingObject != null && (stateManager.isInState(1) || stateManager.isInState(2)) && isOnGround
                && blockingObject.isOnGround && isPushingToward(blockingObject)) {
            // Moves the player by the object's movingDirection times velocity.x, so both keep step
            // while the player walks into it.
            position.x = position.x + blockingObject.movingDirection * blockingObject.velocity.x;
            canMoveForward = false;
            if (blockingObject.canPlayerPickUp()) {
                comboChain++;
            }
        } else {
            comboChain = 0;
        }
        // The state manager runs after movement and blocking, then the timers. The per-update
        // contact flags are cleared afterwards so the next collisions set them afresh.
        stateManager.update();
        updateAttackTimers();
        blockingObject = null;
        hitLanded = false;
        isOnPlatform = false;
        // Outside states 4, 17 and 3, a grounded player enters the victory state, and the flag
        // stays set. In those states the level-end text plays at once and the flag is cleared
        // here.
        if (levelEndRequested) {
            // A grounded player outside states 4, 17 and 3 enters victory; while airborne the
            // request waits.
            if (!stateManager.isInState(4) && !stateManager.isInState(17) && !stateManager.isInState(3)) {
                if (isOnGround) {
                    stateManager.enterVictory();
                }
            } else {
                HUDManagerBeatEmUp.showLevelEnd();
                levelEndRequested = false;
            }
        }
        // Children follow after the player's own update, and the bottom distance is measured again
        // for the next update's landing checks.
        updateChildren();
        distanceFromCenterToBottom = computeDistanceToBottom();
    }

    @Override
    public void heal(float hpToAdd)
    {
        // HP is capped at maxHP.
        currentHP += hpToAdd;
        if (currentHP > maxHP) currentHP = maxHP;
    }

    @Override
    public void respawnAt(Respawner.SpawnPointInfo info)
    {
        // The spawn point is lifted by 1.8 times the centre-to-bottom distance, so the player
        // appears above the ground point.
        startBlink(Player.hurtBlinkTime);
        isHidden = false;
        resetToPosition(info.position.x, info.position.y - (distanceFromCenterToBottom * 1.8f));
    }

    @Override
    public void resetToPosition(float x, float y) {
        reset();
        position.x = x;
        position.y = y;
        animation.update();
        animation.update();
        collision.update();
        updateObjectBounds();
        if(activePowerUp != null) PowerUpManager.activatePowerUp(activePowerUp, false);
    }

    @Override
    public void reset()
    {
        // Returns unchanged until stateManager, position and entityMapInfo all exist.
        if(stateManager == null) return;
        if(position == null) return;
        if(entityMapInfo == null) return;
        currentHP = maxHP;
        // attackIndex is zeroed before a new combo is chosen, so it starts from the first attack.
        PlayerStateAttack.attackIndex = 0;
        playComboAttack();
        stateManager.restoreState();
        position.x = entityMapInfo.position[0];
        position.y = entityMapInfo.position[1];
        stop();
        velocity.y = 1f;
        isOnGround = true;
        ControllerManager.resetInputs();
    }

    @Override
    public int getAttackHoldFrames()
    {
        return attackHoldFrames;
    }

    public void stopComboTimer()
    {
        attackTimer.deactivate();
    }

    public void releaseHeldWeapon()
    {
        if (heldWeapon != null)
        {
            heldWeapon.throwAtPlayer();
            heldWeapon.breakFromParent();
            heldWeapon.stayAfterLand = false;
            heldWeapon = null;
        }
    }

    public final boolean isPushingToward(CombatEntity object) {
        // The object's side picks the direction key. Example: an object at x = 300 with the player
        // at 200 needs right held. An object at the same x falls through to left.
        if (Utility.sign(object.position.x - position.x) == 1.0f) {
            return isRightPressed;
        }
        return isLeftPressed;
    }

    public final void loadCombos()
    {
        specialLevels = new ArrayList();
        comboLevels = new ArrayList();
        comboCosts = new ArrayList();
        specialCosts = new ArrayList();
        try {

            for(int i = 0; i < comboData.length(); i++){
                ArrayList levelCombos = new ArrayList();
                JSONObject levelData = comboData.getJSONObject("level" + (i + 1));
                JSONArray combos = levelData.getJSONArray(PlayerProfile.getCurrentPlayerId() + "_combos");
                for (int j = 0; j < combos.length(); j++) {
                    JSONArray combo = combos.getJSONArray(j);
                    ArrayList currentCombo = new ArrayList();
                    for (int k = 0; k < combo.length(); k++) {
                        String attackName = combo.getString(k);
                        attackName = attackName.split("-")[0];
                        currentCombo.add(attackName);
                    }
                    levelCombos.add(currentCombo);
                }
                int costsLevel = Integer.parseInt(levelData.getString("cost"));
                comboCosts.add(costsLevel);
                comboLevels.add(levelCombos);
            }

            for(int i = 0; i < specialAttackData.length(); i++) {
                ArrayList levelSpecials = new ArrayList();
                JSONObject specialLevelData = specialAttackData.getJSONObject("level" + (i+1));
                JSONArray specialsCombos = specialLevelData.getJSONArray("combos");
                for (int j = 0; j < specialsCombos.length(); j++) {
                    JSONArray specialCombo = specialsCombos.getJSONArray(j);
                    ArrayList currentCombo = new ArrayList();
                    for (int k = 0; k < specialCombo.length(); k++) {
                        String specialAttackName = specialCombo.getString(k);
                        specialAttackName = specialAttackName.split("-")[0];
                        currentCombo.add(specialAttackName);
                    }
                    levelSpecials.add(currentCombo);
                }
                int costLevel = Integer.parseInt(specialLevelData.getString("cost"));
                specialCosts.add(costLevel);
                specialLevels.add(levelSpecials);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Debug.log("Combos Loaded..");
        // Levels are clamped to 1..level count before the pools are built. Example: a stored combo
        // level of 3 gives the pool {1, 2, 3}, and a stored 15 with 10 levels becomes 10.
        if(GameManager.currentView.viewId == 500)
        {
            comboUpgradeLevel = (int)Utility.clamp(1f, comboLevels.size(), comboUpgradeLevel);
            Integer[] naturals = new Integer[comboUpgradeLevel];
            for(int i = 0;i < comboUpgradeLevel; i++)naturals[i] = (i + 1);
            comboPool = new NumberPool(naturals);

            specialUpgradeLevel = (int)Utility.clamp(1f, specialLevels.size(), specialUpgradeLevel);
            naturals = new Integer[specialUpgradeLevel];
            for(int i = 0;i < specialUpgradeLevel; i++)naturals[i] = (i + 1);
            specialPool = new NumberPool(naturals);
        }
    }

    public void loadUpgradeLevels() {
            // Missing keys default to level 1. Overrides are cleared and hit targets emptied for
            // the new character.
            String playerSkin = PlayerProfile.getCurrentPlayerId();
            specialUpgradeLevel = Integer.parseInt(Storage.get("specialAttackUpgradeLevel_" + playerSkin, "1"));
            comboUpgradeLevel = Integer.parseInt(Storage.get("comboUpgradeLevel_" + playerSkin, "1"));
            comboLevelOverride = -999;
            specialLevelOverride = -999;
            clearHitTargets();
    }

    public final void loadComboJson()
    {
        try {
            this.playerCombosJson = new JSONObject(LoadResources.readFile("jsonFiles/streetfight/playerCombos.json"));
            comboData = playerCombosJson.getJSONObject("playerCombos");
            this.specialAttackData = playerCombosJson.getJSONObject("specialAttacks");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public float getAttackDamage()
    {
        if(Debug.maxDamage && Debug.enabled)
        {
            return 100;
        }
        else if(stateManager.isInState(13))
        {
            return (15) + ((getComboLevel(true) - 1) + (BoosterManager.isActivated(BoosterManager.doublePunchDamageId) ? 1 : 0))*5;
        }
        else if(stateManager.isInState(19))
        {
            return (10) + ((getComboLevel(true) - 1) + (BoosterManager.isActivated(BoosterManager.doublePunchDamageId) ? 1 : 0))*5;
        }
        else if(stateManager.isInState(9))
        {
            return (40) + ((getSpecialLevel(true) - 1)*5);
        }
        return ((PlayerStateAttack.attackIndex+1) * 5) + ((getComboLevel(true) - 1 + (BoosterManager.isActivated(BoosterManager.doublePunchDamageId) ? 1:0))*5);
    }

    public final void applyDamage(float damageToDeal, GameEntity fromEntity) {
        // The red flash is shown unless the source has ID 610. A floating "-N" text shows the
        // amount, cut to an int.
        ViewGameplay.getInstance().redEffectTop.show(fromEntity == null || fromEntity.ID != 610);
        PolygonMap.getInstance().addText("-"+(int)damageToDeal, 1500, new Vector22(position.x, position.y - collision.getFullHeight()/2f), new Vector22(PlatformService.getRandomRange(-1, 1), -4f), 255, 255, 255);
        // The shield absorbs first. Example: shield 10 with 25 damage gives shield 0 and 15 HP
        // lost. With 8 damage the shield drops to 2 and HP is untouched. Damage equal to the
        // shield empties it without touching HP.
        if (damageToDeal > shieldHP) {
            damageToDeal -= shieldHP;
            shieldHP = 0;
            currentHP -= damageToDeal;
            if(currentHP < 0)
            {
                currentHP = 0;
            }
        } else {
            if (shieldHP > 0) {
                shieldHP -= damageToDeal;
            } else {
                currentHP -= damageToDeal;
                if(currentHP < 0)
                {
                    currentHP = 0;
                }
            }
        }
        onDamageTaken(fromEntity,null,damageToDeal);
        // Any hit that leaves no shield clears the shield booster's activation.
        if (shieldHP <= 0) {
            BoosterManager.removeActivated(BoosterManager.shieldId);
        }
    }

    // The enemies, breakables and screens reach the methods above under these names.

    public boolean isAttacking() {
        // Same as isInComboState.
        return isInComboState();
    }

    public boolean canHitEnemy(EnemyBeatEmUp enemy) {
        return canHitTarget(enemy);
    }

    public void onEnemyHit(EnemyBeatEmUp enemy) {
        addHitTarget(enemy);
    }

    public boolean isHitting(BreakableObject target) {
        return isAttacking() && canHitTarget(target);
    }

    public void onHitTarget(BreakableObject target) {
        addHitTarget(target);
    }

    public void showHitEffect(BreakableObject target, float damage, float x) {
        spawnImpactVFX(target, damage, x);
    }

    // A character change (PlayerCard): the new character's levels, skeleton and effect points.
    public void applySelectedCharacter() {
        // Calling this before reloadCharacterSkeleton lets loadCombos build its pools from the new
        // character's levels.
        loadUpgradeLevels();
    }

    public void reloadCharacterSkeleton() {
        loadSkeletonAnimation();
    }

    public void refreshAfterCharacterChange() {
        postInitialize();
    }

    @Override
    public void handleDeath() {
        cleanupOnExit();
    }
}
