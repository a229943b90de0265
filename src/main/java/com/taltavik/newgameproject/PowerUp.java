/*
 * A collectible power-up, placed from map data or spawned at runtime by spawnPowerUp, that either
 * bounces inside the camera view or falls and rests on the ground, and leaves once its two timers
 * run out. When the player entity touches a normal power-up, it is armed and homes in until within
 * 20 units, then attaches the spawners of its reserved namespace to the player. An ad power-up
 * instead asks for a rewarded ad, and its listener callbacks either spawn the chosen power-up in
 * its place or exit to the menu. Setup runs in a fixed order: assets, shared config and timers,
 * properties, then animation and collider.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.camera.Camera2;
import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import app.gui.ActionListener;
import collision.EntityCollider;
import collision.PolygonCollider;
import app.core.Messenger;
import screens.PauseScreen;
import util.GameUtils;
import util.PropertyMap;
import debug.Logger;
import app.collections.ObjectList;

public class PowerUp extends CombatEntity implements ActionListener {

    public static final int powerupTypeId = GameUtils.getId("powerup");
    public static final String[] variantNames = {
            "PowerUpVariant1", "PowerUpVariant2", "PowerUpVariant3", "PowerUpVariant4", "PowerUpVariant5"};
    public static final String[] chaserGunNames = {"PowerUpChaserGun"};
    public static final int powerupIdleId = GameUtils.getId("powerupIdle");
    /**
     * Shared across instances; activate increments it only while it is 5 or less, so it stops at 6
     * (5 becomes 6, then the check fails).
     */
    public static int activationCount = 1;
    public static ConfigFile config;
    /**
     * Runs first; when it finishes, updateTimers stops it and restarts expiryTimer, whose finish
     * removes the power-up.
     */
    public FrameTimer lifeTimer;
    public FrameTimer expiryTimer;
    public boolean isRandom;
    public boolean removesOnTimer;
    public boolean moveInScreen;
    public float flySpeed;
    /**
     * Set by paint; onSleep removes the power-up only if it has been drawn at least once.
     */
    public boolean wasPainted;
    public String powerUpName;
    public boolean isAd;
    public boolean launchedUp;
    public boolean isDeallocating = false;


    /**
     * Builds map data named with the given name plus '.' and a random number, so repeat spawns get
     * distinct names, while setupAnimation cuts the suffix off again for the idle animation. The
     * attributes set here override the config, and the instance is created launched upward.
     */
    public static void spawnPowerUp(String name, Vector22 position) {

        String hashedPowerUpId = name + "." + GameUtils.randomInt(100);

        MapObjectData data = new MapObjectData();

        float[] position2 = new float[]{position.x, position.y, position.z};
        float[] angle = new float[]{0, 0, 0};
        float[] scale = new float[]{1, 1, 1};
        float[] color = new float[]{1, 1, 1, 1};

        PropertyMap map = new PropertyMap();
        data.setValues(hashedPowerUpId, position2, angle, scale, color, map);
        data.attributes.put("hasBox", "false");
        data.attributes.put("isRandom", "false");
        data.attributes.put("isFlying", "true");
        data.attributes.put("removeOnTimer", "true");

        PowerUp powerUp = new PowerUp(data, true);
        EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), powerUp, data.name, map);

    }

    public PowerUp(MapObjectData data) {
        this(data, false);
    }

    public PowerUp(MapObjectData data, boolean launchedUp) {
        super(112, data);
        initialize();
        // jumpSpeedY is read by loadProperties inside initialize, so the launch must follow it;
        // update and updateCollisionMode both treat a negative y velocity as rising.
        if (launchedUp) velocity.y = -jumpSpeedY;
        this.launchedUp = launchedUp;

    }

    private void loadConfigAndTimers() {
        // The config is loaded once and shared, but every instance gets its own pair of timers.
        if (config == null) {
            config = new ConfigFile("Configs/GameObjects/powerUps.csv");
        }
        lifeTimer = new FrameTimer(config.flyDurationFrames);
        expiryTimer = new FrameTimer(config.lifeDurationFrames);
    }

    private void applyPlatformDrift() {
        if (FollowCameraObject.getInstance() != null) {
            // Shifts the power-up against the follow camera's speed override scaled by deltaTime;
            // nothing moves without a follow camera instance.
            position.x -= FollowCameraObject.getInstance().speedOverride.x * deltaTime;
            position.y -= FollowCameraObject.getInstance().speedOverride.y * deltaTime;
        }
    }

    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    public final void collectPowerUp() {
        // The rewarded ad is requested only when ads are not removed and neither skip flag is set.
        // This power-up is the listener, so onClose grants the reward and onCancel or onConfirm
        // leave to the menu. Otherwise the reward is given at once.
        if (!Messenger.hasPurchasedRemoveAds() && !GameController.skipStartupAd && !GameController.rewardBlocked) {
            GameplayView.setScreenPending();
            GameController.showRewardAdWithListener(null, this, "PowerUp");
        } else {
            spawnCompanion();
            setRemove(true);
        }
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard so a nested call during super._deallocateClass returns at once.
        if (isDeallocating) return;
        isDeallocating = true;
        if (lifeTimer != null) lifeTimer.dispose();
        lifeTimer = null;
        if (expiryTimer != null) expiryTimer.dispose();
        expiryTimer = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
    }

    public void activate(ChildEntity gameObject) {
        GameplayView.levelWorld.getPlayer();
        System.out.println("Last known activated.." + lastActivatedName);
        // Uses the namespace reserved in setupAnimation; when it has spawners, they become
        // children of the activating entity.
        ObjectList childrenForPowerup = SpawnerNamespaces.getNamespaceSpawners(lastActivatedName);

        if (childrenForPowerup != null) {
            gameObject.attachChildren(childrenForPowerup);
        }
        if (activationCount <= 5) {
            activationCount++;
        }
    }

    public void removeObject() {
        setRemove(true);
    }

    public void initialize() {
        GameAssets.loadPowerUpSkeleton();
        SoundManager.loadPowerUpSounds();
        // Config and timers come first because getProperty reads config.properties, and playAnim,
        // reached from setupAnimation, restarts lifeTimer.
        loadConfigAndTimers();
        loadProperties();
        setupAnimation();
        targetable = false;
    }

    @Override
    public void onClose() {
        Logger.log("//** Giving In Game reward");
        grantReward();
    }

    @Override
    public void onCancel() {
        PauseScreen.exitToMenu();
        removeObject();
    }

    @Override
    public void onConfirm() {
        PauseScreen.exitToMenu();
        removeObject();
    }

    public void grantReward() {
        SoundManager.playEffect(153,false);

        spawnCompanion();
        setRemove(true);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        // A power-up flagged for removal keeps updating even when the base camera-bounds check
        // says no.
        return shouldRemove() || super.shouldUpdateObject(cameraBounds);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onAwake() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onSleep() {
        super.onSleep();
        // A power-up put to sleep before it was ever painted is kept; one that was drawn is
        // removed.
        setRemove(wasPainted);
    }

    @Override
    public boolean onCollision(CombatEntity gameObject) {
        // Only an entity with ID 100 that the level world confirms is colliding with the player
        // can collect; the method always returns false.
        if (shouldRemove() || gameObject.ID != 100) return false;
        if (!GameplayView.levelWorld.collidesWithPlayer(gameObject)) return false;
        if (isAd) {
            collectPowerUp();
        } else {
            armed = true;
        }
        return false;
    }

    /**
     * Events 607 and 606 are passed on to the parent wave after the base class sees them.
     */
    public void onExternalEvent(int eventId, GameEntity entity) {
        super.onExternalEvent(eventId, entity);
        switch (eventId) {
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
            case 606:
                parentWave.onExternalEvent(606, parentWave);
                break;
        }
    }

    public void paint(PolygonSpriteBatch spriteBatch, Vector22 point) {
        drawSprite(spriteBatch, point);
        drawBounds(spriteBatch, point);
        wasPainted = true;
    }

    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 point) {
        collision.draw(spriteBatch, point);
        drawBounds(spriteBatch, point);
    }

    public void setKeepAlive() {
        // keepAlive defaults to true when the map gives no value; kept-alive power-ups register
        // with the scene as resettable.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) GameScene.getInstance().addResettable(this);
    }

    public void onDestroy() {
        if (parentWave != null) {
            // Sends 607 to itself, which onExternalEvent forwards to the parent wave.
            onExternalEvent(607, this);
        }
    }

    public void update() {
        // Draw order sits 0.1 below the player's.
        drawOrder = GameplayView.levelWorld.getPlayer().drawOrder - 0.1f;
        // While the camera is paused only the animation advances; timers, motion and homing wait.
        if (Camera2.isPaused()) {
            animation.update();
            return;
        }
        if (GameController.rewardBlocked && isAd) {
            setRemove(true);
        }
        // Flying power-ups run their timers every frame; falling ones tick timers and drift only
        // while on the ground.
        if (moveInScreen) {
            updateTimers();
            updateFlight();
        } else {
            SpritePhysics.applyGravity(gameObject);
            // Slope alignment runs only while falling or at rest; any upward speed marks the
            // power-up as off the ground.
            if (velocity.y >= 0.0f) {
                SpritePhysics.alignToSlope(gameObject, PolygonCollider.FLAG_DEATH | PolygonCollider.FLAG_POWER_UPS);
                if (isOnGround) {
                    // A power-up whose parent has ID 111 detaches once it lands.
                    if (parent.ID == 111) {
                        breakFromParent();
                    }
                    updateTimers();
                    applyPlatformDrift();

                }
            } else {
                isOnGround = false;
            }
        }

        // Only launched power-ups drift sideways in the air and ignore collisions while rising.
        if(launchedUp) updateCollisionMode();

        // once armed, the power-up moves toward the player and is taken when close
        if (armed && !GameplayView.levelWorld.getPlayer().isDying()) {
            // The distance is taken before this frame's move, and 400 squared units means 20
            // units. homingFactor starts at 0.3 and grows by 0.01 per armed frame, so each frame
            // closes a larger share of the gap, reaching 1.0 after about 70 frames.
            float distanceSquare = GeometryUtils.squaredDistancePoints(GameplayView.levelWorld.getPlayer().position, position);
            position.x = GeometryUtils.lerp(position.x, GameplayView.levelWorld.getPlayer().position.x, homingFactor);
            position.y = GeometryUtils.lerp(position.y, GameplayView.levelWorld.getPlayer().position.y, homingFactor);
            homingFactor += 0.01f;
            if (distanceSquare < 400f) {
                SoundManager.playWithVolume(222, 1.0f, false);
                activate(GameplayView.levelWorld.getPlayer());
                AdditiveVFX.createAdditiveVFX(GameUtils.getId("powerupTaken"), 0, 0, true, 1, 0.0f, 1.0f, false, 1f, 1f, 1f, 1f, 1, GameplayView.levelWorld.getPlayer(), false, null, (int) (GameplayView.levelWorld.getPlayer().drawOrder - 5));
                setRemove(true);
            }
        }
        // Both shadow offsets use the same value; a depthScale of 0.5 gives -(1000 + 2000) =
        // -3000, truncated to int.
        collision.shadowOffset.x = (int) -(GameplayView.levelWorld.getPlayer().depthScale * 2000.0f + 2000.0f);
        collision.shadowOffset.y = (int) -(GameplayView.levelWorld.getPlayer().depthScale * 2000.0f + 2000.0f);

        animation.update();
        collision.update();
    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            // Bounds are the collider size times scale, centred on the position, and stay
            // unchanged until a collider exists.
            left = position.x - collision.getWidth() * getScaleX() / 2;
            right = position.x + collision.getWidth() * getScaleX() / 2;
            top = position.y - collision.getHeight() * getScaleY() / 2;
            bottom = position.y + collision.getHeight() * getScaleY() / 2;
        }
    }

    public final void updateCollisionMode() {
        if(!isOnGround) position.x += jumpSpeedX * deltaTime;
        if (velocity.y < 0.0f) {
            collision.setLayer("ignoreCollisions");
        } else {
            collision.setLayer("layerPowerUp");
        }

    }

    public final void updateTimers() {
        if (lifeTimer.advance(deltaTime)) {
            lifeTimer.stop();
            expiryTimer.restart();
        }
        if (expiryTimer.advance(deltaTime)) setRemove(true);
    }

    public final String pickRandomVariant() {
        // Draws from chaserGunNames, which holds one name, so the result is always that name.
        return chaserGunNames[GameUtils.randomInt(chaserGunNames.length)];
    }

    public final void spawnCompanion() {
        spawnPowerUp(powerUpName, position);
    }

    public final void updateFlight() {
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;

        // Bounces off a margin of 5% of the view size inside each camera edge: the velocity
        // component flips and the position is clamped back. With maxX 1000 and view width 800, the
        // right limit is 960.
        if (position.x > Camera2.getMaxX() - Camera2.getViewWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = Camera2.getMaxX() - Camera2.getViewWidth() * 0.05f;
        } else if (position.x < Camera2.getMinX() + Camera2.getViewWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = Camera2.getMinX() + Camera2.getViewWidth() * 0.05f;
        }

        if (position.y > Camera2.getMaxY() - Camera2.getViewHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = Camera2.getMaxY() - Camera2.getViewHeight() * 0.05f;
        } else if (position.y < Camera2.getMinY() + Camera2.getViewHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = Camera2.getMinY() + Camera2.getViewHeight() * 0.05f;
        }
    }

    public final void drawSprite(PolygonSpriteBatch spriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.nativeHandle.skeleton, point);
    }

    public final void loadProperties() {
        // Each value comes through getProperty, so a map attribute overrides the config; a numeric
        // key found in neither makes parseFloat throw, while a missing boolean reads false.
        currentHP = maxHP = Float.parseFloat(getProperty("HP"));
        gravity = Float.parseFloat(getProperty("gravity"));
        maxVelocityY = Float.parseFloat(getProperty("maxDownwardVelocity"));
        flySpeed = Float.parseFloat(getProperty("flySpeed"));
        isRandom = Boolean.parseBoolean(getProperty("isRandom"));
        removesOnTimer = Boolean.parseBoolean(getProperty("removeOnTimer"));
        jumpSpeedY = Float.parseFloat(getProperty("jumpHeight"));
        jumpSpeedX = Float.parseFloat(getProperty("jumpSpeed"));

        moveInScreen = Boolean.parseBoolean(getProperty("moveInScreen"));

        // Names containing "Ad" in any case become ad power-ups. Their gravity and downward speed
        // come from the config only, their HP from HPAdPowerUp, and their reward name from the
        // map's comma-separated powerUpList or a random chaser gun.
        if (GeometryUtils.containsIgnoreCase(name, "Ad")) {
            gravity = Float.parseFloat((String) config.properties.get("adGravity"));
            maxVelocityY = Float.parseFloat((String) config.properties.get("adMaxDownwardVelocity"));
            currentHP = maxHP = Float.parseFloat(getProperty("HPAdPowerUp"));
            isAd = true;

            if (entityMapInfo.attributes.containsKey("powerUpList")) {
                String list = (String) entityMapInfo.attributes.get("powerUpList");
                String[] options = GeometryUtils.splitString(list, ",");
                powerUpName = options[GameUtils.randomInt(options.length)];
            } else {
                powerUpName = pickRandomVariant();

            }
        }
    }

    public String getProperty(String key) {
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) config.properties.get(key));
    }

    public void setupAnimation() {
        animation = new SkeletonEntity(this, GameAssets.powerUpSkeleton);

        String activePowerUpName = isRandom ? pickRandomVariant() : name;
        // The idle animation id is the name before the first '.'; for example PowerUpVariant3.42
        // gives PowerUpVariant3.
        String idleId = activePowerUpName.contains(".") ? (activePowerUpName.substring(0, activePowerUpName.indexOf("."))) : activePowerUpName;

        // Moves diagonally at flySpeed on both axes.
        if (moveInScreen) velocity.set(flySpeed, flySpeed);
        // Each power-up reserves the next spawner namespace here for activate to use later.
        lastActivatedName = SpawnerNamespaces.getNextNamespace();
        playAnim(GameUtils.getId(idleId));
        animation.update();

        collision = new EntityCollider(this);
        collision.setLayer("layerPowerUp");
    }

    public final void playAnim(int animationId) {
        animation.onStateChanged(animationId, false, -1);

        // The life timer starts together with the idle animation, so timed power-ups begin
        // counting at once.
        if (removesOnTimer) lifeTimer.restart();
    }

    @Override
    public void animationEvent(int animationID, float timeInSeconds, String eventName) {
    }

    @Override
    public void animationStateComplete(int stateID) {
    }

    public boolean armed;
    /**
     * Lerp fraction for homing toward the player; raised each armed frame.
     */
    public float homingFactor = 0.3f;
    public String lastActivatedName = "";
}
