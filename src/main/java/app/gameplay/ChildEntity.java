package app.gameplay;

import app.controls.InputListener;
import app.credits.GameplayView;
import app.drones.Drone;
import app.trail.EntityState;
import collision.BoundingBoxCollider;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SlowMoEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.newgameproject.BoneExplosionSpawner;
import com.taltavik.newgameproject.BulletSpawner;
import display.DisplayObject;
import events.GameEvent;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.AG2Action;
import app.player.state.PlayerStateMachine;
import app.collections.ObjectList;
import util.PropertyMap;
import weapon.Gun;

/**
 * Base of the player and of the rides (tank, submarine, aircraft): the entity the controller
 * drives and that GameplayView.levelWorld.getPlayer() returns. It keeps the held actions, the
 * platform physics (gravity, ground, ceiling and wall probes against the level polygons), the
 * hurt-blink invulnerability, the attached drones and the respawn bookkeeping. The player and
 * each ride override the hooks they need; several hooks are reached under more than one name
 * (each name hands on to the next, so a subclass overrides the one it uses).
 */
public class ChildEntity extends CombatEntity implements InputListener, ControllerListener {

    // ─────────────────────────────────────────────────────────────
    //  Shared tuning (Configs/GameObjects/Player/*.csv)
    // ─────────────────────────────────────────────────────────────

    /** Player config rows, loaded once by the player. */
    public static PropertyMap playerConfig;
    public static float runSpeed;
    public static float jumpHeight;
    /** Upward speed of a jump: the speed that rises jumpHeight under the player's gravity. */
    public static float JUMP_FORCE;
    public static float jumpVelocity;
    public static float maxJumpSpeed;
    /** Invulnerability after a hit, in seconds. */
    public static float hurtBlinkTime = 1.0f;
    /** Period of the hurt blink, in seconds. */
    public static float blinkCounterTime = 0.064f;
    /** The step every ride advances by (its setDeltaTime ignores the slow-motion value). */
    public static float fixedDeltaTime = 1.0f;
    /** The step the player's bullets advance by, whatever their own delta. */
    public static float globalDeltaTime = 1.0f;
    /** Damage factor of a diagonal shot of a ride. */
    public static float diagonalMultiplier = 1.0f;
    /** Vertical auto-scroll speed of the level (0 = no scroll). */
    public static float verticalScrollSpeed;
    /** A power-up namespace the power-up draw skips, like deathNova. */
    public static String SKIPPED_NAMESPACE = "lifeSteal";
    /** Angle between the horizontal aim and a diagonal aim. */
    public static final float DIAGONAL_AIM = 45.0f;

    /** Gets every action the player gets (the help and upgrade screens' demo buttons). */
    public static ActionHandler actionHandler;
    /** The entity that is driven at the moment (null between levels). */
    public static ChildEntity activeEntity;

    // ─────────────────────────────────────────────────────────────
    //  Held actions (each ride reads its own names)
    // ─────────────────────────────────────────────────────────────

    public boolean leftPressed, rightPressed, upPressed, downPressed, shootPressed, actionPressed;
    /** The aircraft's names of the held directions (kept in step with the *Pressed flags). */
    public boolean keyLeft, keyRight, keyUp, keyDown;
    /** The aircraft's name of the held action key (missiles; with down: leave the ride). */
    public boolean canInteract;
    /** The player's names of the held actions (PlayerCharacter sets them itself). */
    public boolean leftHeld, rightHeld, downHeld, jumpHeld, throwHeld, shootHeld;
    /** The aircraft's machine-gun key. */
    public boolean shooting;
    public boolean turnLeft, turnRight;
    public boolean pendingVictory, pendingWaveVictory;
    public boolean throwCommandPending;
    public String throwCommandName;
    public String pointerTargetName;
    public int throwCount;
    /** Controller slot (InputManager player number) this entity listens to. */
    public int controllerId = 1;
    public int entityId = 1;
    /** Key of this entity's per-player tables (EffectLayerUtil): its player slot. */
    public int ownerId = 1;
    public int inputHandler = 1;
    public int pauseControlId = 1;

    // ─────────────────────────────────────────────────────────────
    //  State
    // ─────────────────────────────────────────────────────────────

    public PlayerStateMachine stateMachine;
    public int entityType;
    public int renderLayer;
    public int levelIndex;
    public int lives = 999;
    public int levelTime;
    public int distance;
    public int secondsAlive;
    public int weaponIndex;
    public int jumpCount;
    public int maxJumps = 2;
    public int colliderIndex;
    public int movementMode;
    public float initialHP;
    public float gravityScale = 1.0f;
    public float speedMultiplier = 1.0f;
    public float baseSpeed;
    public float moveSpeed;
    public int speedLevel;
    public float groundY;
    public float baseY;
    public float groundAngle;
    public float timeScale = 1.0f;
    public float depthScale;
    public float damageMultiplier = 1.0f;
    public float damageBoostMultiplier = 1.0f;
    public float powerUpIntervalReduction;
    public float killZoneRadius;
    public float deflectorRadius;
    public float deflectorSpeed;

    public boolean active = true;
    public boolean isDead;
    public boolean isDestroyed;
    public boolean isHit;
    public boolean landed;
    /** The held buttons under the names the player's states read them by (updatePlatformContact). */
    public boolean isFalling, isRising, isAirborne;
    public boolean isStunned, isKnockedDown, isBusy;
    /** Right held, for the player's states (hides GameEntity's isDisabled, which stops updates). */
    public boolean isDisabled;
    public boolean isInWater;
    public boolean isOnPlatform;
    public boolean hidden, isHidden;
    public boolean frozen;
    public boolean detached;
    public boolean restoredFlag;
    public boolean forceStop, stopRequested, movementLocked, skipGroundCheck;
    public boolean holdPosition;
    public boolean jumpLocked, boostedJump, bounceRequested;
    public boolean leftBlocked, rightBlocked;
    public boolean canUseWeapon = true;
    public boolean damageDisabled;
    public boolean damageBoosted;
    public boolean diagonalShot;
    public boolean isInvulnerable, invulnerable;
    public boolean ridden, playerRiding, inAircraft;
    public boolean isMoving;
    public boolean shouldShake;
    public boolean showOverlay;
    public boolean animationDone;
    public boolean isMusicPlaying;

    /** The ride the player touched and may board (three rides' names, each sets its own). */
    public CombatEntity rideTarget, rideToEnter, rider;
    /** The ride the player sits in (null on foot). */
    public CombatEntity mount;
    public CombatEntity touchedBody;
    public GameEntity entity;
    public Gun activeGadget;
    public SlowMoEntity slowMo;
    public PolygonCollider currentGround, platformPoly, collisionPoly;
    public BoneExplosionSpawner explosionSpawner;
    public VFX vfx, vfxEntity, playerVfx, muzzleVfx;
    /** The spawn state handed over on creation (the rides fill it for their missiles). */
    public EntityState entityState, bulletState, bulletData, effectState;
    public FrameTimer hurtTimer, blinkTimer, spawnWaitTimer;

    public Bone rootBone, gunRootBone, playerInBone, impactBone, enemyBone, vfxBone, splAttackVfxBone;
    public Bone anchorBone, aimBone, upGunBone, sideGunBone, downGunBone, tetherBone;

    /** The vfx bone in world space (x, y, rotation, scale), for the jump/land/run effects. */
    public final Transform transform = new Transform();
    /** Where a held enemy sits (the enemy bone in world space). */
    public final Transform holdPoint = new Transform();
    /** The special attack effect point: x, y and the rotation in z. */
    public Vector22 spawnPosition = new Vector22();
    public Vector22 centerPoint = new Vector22();
    public Vector22 killZoneCenter = new Vector22();
    public Vector22 deflectorCenter = new Vector22();
    public Vector22 lastPosition = new Vector22();
    public Vector22 previousPosition;
    public Vector22 cachedLastPosition;

    /** Respawn candidates of this entity (RespawnManager's spawnPoints, drawn as respawnPoints). */
    public ObjectList spawnPoints = new ObjectList();
    public ObjectList respawnPoints = spawnPoints;
    public ObjectList trailPoints = new ObjectList();
    public ObjectList attachedDrones = new ObjectList();
    public ObjectList snapshots = new ObjectList();

    /** A point in world space with a rotation and a scale. */
    public static class Transform extends Vector22 {
        public float rotation;
        public float scale = 1.0f;

        public float getRotation() {
            return rotation;
        }

        public float getScale() {
            return scale;
        }

        public void setFrom(Bone bone, float entityScale) {
            if (bone == null) return;
            x = bone.getWorldX();
            y = bone.getWorldY();
            rotation = bone.getWorldRotationX();
            scale = entityScale;
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  Construction
    // ─────────────────────────────────────────────────────────────

    /**
     * The player from its map entry (ID 100). The subclass loads its config, skeleton and
     * collision.
     */
    public ChildEntity(MapObjectData mapObjectData) {
        super(100, mapObjectData);
        entityType = 1;
        isHidden = false;
        activeEntity = this;
    }

    /**
     * A ride of the given type, built on the spawn state of the object it replaces: the skeleton
     * (loadAnimation/onMapLoad) and the collision are built here, before the ride's own setup.
     */
    public ChildEntity(int id, EntityState entityState, MapObjectData mapObjectData) {
        super(id);
        this.type = id;
        this.entityType = 3;
        this.velocity = new Vector22();
        this.entityMapInfo = mapObjectData;
        this.entityState = entityState != null ? entityState : new EntityState();
        this.bulletState = this.bulletData = this.effectState = this.entityState;
        loadAnimation(mapObjectData);
        if (collision == null && animation != null) {
            createCollision();
        }
        initialize();
    }

    // ─────────────────────────────────────────────────────────────
    //  Statics
    // ─────────────────────────────────────────────────────────────

    public static void setListener(ActionHandler listener) {
        actionHandler = listener;
    }

    public static void setOwner(ActionHandler listener) {
        setListener(listener);
    }

    public static void setActiveEntity(ChildEntity entity) {
        activeEntity = entity;
    }

    public static void _deallocateStatic() {
        playerConfig = null;
        actionHandler = null;
        activeEntity = null;
    }

    /** Upward diagonal on the facing side (180 is straight ahead, 90 up, 270 down). */
    public static float getAngleUpForward() {
        return 180.0f - DIAGONAL_AIM;
    }

    public static float getAngleDownForward() {
        return 180.0f + DIAGONAL_AIM;
    }

    /** Upward diagonal behind (0 is straight behind). */
    public static float getAngleUpBack() {
        return DIAGONAL_AIM;
    }

    public static float getAngleDownBack() {
        return 360.0f - DIAGONAL_AIM;
    }

    // The submarine's names.
    public static float getForwardUpAngle() {
        return getAngleUpForward();
    }

    public static float getForwardDownAngle() {
        return getAngleDownForward();
    }

    public static float getBackwardUpAngle() {
        return getAngleUpBack();
    }

    public static float getBackwardDownAngle() {
        return getAngleDownBack();
    }

    // The tank's names: its "back" diagonals are on the 180 side.
    public static float getUpBackAimAngle() {
        return getAngleUpForward();
    }

    public static float getDownBackAimAngle() {
        return getAngleDownForward();
    }

    public static float getUpFrontAimAngle() {
        return getAngleUpBack();
    }

    public static float getDownFrontAimAngle() {
        return getAngleDownBack();
    }

    // ─────────────────────────────────────────────────────────────
    //  Input
    // ─────────────────────────────────────────────────────────────

    /** Directions and the action key; SHOOT is each ride's own (it handles it first). */
    public void onActionPressed(AG2Action action) {
        setActionHeld(action, true);
    }

    public void onActionReleased(AG2Action action) {
        setActionHeld(action, false);
    }

    public final void setActionHeld(AG2Action action, boolean held) {
        switch (action) {
            case LEFT:
                leftPressed = keyLeft = held;
                break;
            case RIGHT:
                rightPressed = keyRight = held;
                break;
            case UP:
                upPressed = keyUp = held;
                break;
            case DOWN:
                downPressed = keyDown = held;
                break;
            case SHOOT:
                shooting = held;
                break;
            case THROW:
                actionPressed = canInteract = held;
                break;
            case JUMP:
                jumpHeld = held;
                break;
            default:
                break;
        }
    }

    /** A scripted press (combo tutorials): the same path as the controller's. */
    public void pressAction(AG2Action action) {
        onActionPressed(action);
    }

    public void releaseAction(AG2Action action) {
        onActionReleased(action);
    }

    @Override
    public void onPress(AG2Action action) {
        onActionPressed(action);
    }

    /** The app controllers report a let-go as onHold. */
    @Override
    public void onHold(AG2Action action) {
        onActionReleased(action);
    }

    @Override
    public void cancel() {
        releaseAll();
    }

    public boolean isShooting() {
        return shooting || shootPressed || shootHeld;
    }

    public boolean isShootHeld() {
        return isShooting();
    }

    public void stop() {
        velocity.x = 0;
    }

    public void stopMovement() {
        stop();
        moveSpeed = 0;
        isMoving = false;
    }

    public void setSpeedX(float speed, boolean keepDirection) {
        velocity.x = keepDirection ? Math.abs(speed) : speed;
    }

    public float getMoveSpeed() {
        return Math.abs(velocity.x);
    }

    public float getVerticalVelocity() {
        return velocity.y;
    }

    public void moveTo(float x, float y) {
        position.x = x;
        position.y = y;
        velocity.x = velocity.y = 0;
        if (animation != null) animation.update();
        if (collision != null) collision.updateBounds();
        updateObjectBounds();
    }

    public void setPosition(float x, float y) {
        moveTo(x, y);
    }

    public void setSpawnPosition(float x, float y) {
        position.x = x;
        position.y = y;
        if (previousPosition == null) previousPosition = new Vector22(position);
        else previousPosition.set(position);
    }

    // ─────────────────────────────────────────────────────────────
    //  Setup hooks
    // ─────────────────────────────────────────────────────────────

    /** Timers that need the config; the player also keeps where it started. */
    public void initialize() {
        hurtTimer = new FrameTimer(hurtBlinkTime);
        blinkTimer = new FrameTimer(blinkCounterTime);
        previousPosition = new Vector22(position);
    }

    public void initState() {
    }

    /** Builds the skeleton for the map entry; the aircraft's name is onMapLoad. */
    public void loadAnimation(MapObjectData mapObjectData) {
        onMapLoad(mapObjectData);
    }

    public void onMapLoad(MapObjectData mapObjectData) {
        initAnimations();
    }

    public void initAnimations() {
    }

    /** Collision and effect points of the loaded skeleton. */
    public void initSkeleton() {
        if (animation == null) return;
        if (collision == null) createCollision();
        if (rootBone == null) rootBone = findBone("root");
        updateChildObjects();
    }

    public void createCollision() {
        if (animation != null && animation.nativeHandle != null) {
            collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
        }
    }

    public void loadPlayerConfig(MapObjectData mapObjectData) {
    }

    /** Reads one value of the ride's config; 0 when missing. */
    public static float getFloatConfig(ConfigFile config, String key) {
        Object v = config == null ? null : config.values.get(key);
        return v == null ? 0 : Float.parseFloat((String) v);
    }

    public void applyConfig(ConfigFile config) {
        if (config == null) return;
        Object v = config.values.get("hurtBlinkTime");
        if (v != null) hurtBlinkTime = Float.parseFloat((String) v);
    }

    public void loadBaseConfig(ConfigFile config) {
        applyConfig(config);
    }

    public void finishLoading() {
        initSkeleton();
    }

    public void onAnimationLoaded() {
        initSkeleton();
    }

    /** Takes the map entry: spawn point, facing and scale (the ride/snapshot names follow). */
    public void applyMapInfo(MapObjectData mapObjectData, boolean updatePosition) {
        loadFromMap(mapObjectData, updatePosition);
    }

    public void loadFromMap(MapObjectData mapObjectData, boolean updatePosition) {
        loadFromMapData(mapObjectData, updatePosition);
    }

    public void loadFromMapData(MapObjectData mapObjectData, boolean updatePosition) {
        entityMapInfo = mapObjectData;
        name = mapObjectData.name;
        if (updatePosition) {
            setSpawnPosition(mapObjectData.position[0], mapObjectData.position[1]);
            position.z = mapObjectData.position[2];
            facingDirection = GeometryUtils.signOfFloat(mapObjectData.scale[0]);
            if (animation != null) animation.update();
            if (collision != null) collision.updateBounds();
        }
        setScale(Math.abs(mapObjectData.scale[0]), Math.abs(mapObjectData.scale[1]));
        refreshLayout();
    }

    public void refreshLayout() {
        updateObjectBounds();
        distanceFromCenterToBottom = getBottomOffset();
    }

    public void onLevelStart() {
    }

    // ─────────────────────────────────────────────────────────────
    //  Update
    // ─────────────────────────────────────────────────────────────

    @Override
    public void update() {
        if (frozen) return;
        applyGravity(deltaTime);
        updateHorizontal();
        updateVertical();
        applyVelocity();
        updatePlatformContact();
        if (animation != null) {
            animation.update();
        }
        if (collision != null) collision.updateBounds();
        updateTimers();
        updateChildObjects();
        distanceFromCenterToBottom = getBottomOffset();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 parallaxPoint) {
        if (hidden || isHidden || animation == null || animation.wrapper == null) return;
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.wrapper.skeleton, parallaxPoint);
    }

    @Override
    public void animationEvent(int animationValueID, float eventIndex, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationValueID) {
        animationDone = true;
    }

    public void applyGravity(float dt) {
        velocity.y += gravity * gravityScale * dt;
        if (maxVelocityY > 0 && velocity.y > maxVelocityY) {
            velocity.y = maxVelocityY;
        }
    }

    /** Walls: blocks the moving direction (canMoveForward) and records which side is blocked. */
    public void updateHorizontal() {
        checkSideCollision();
    }

    /** Ground and ceiling for this frame's vertical speed. */
    public void updateVertical() {
        checkGroundCollision();
        checkTopCollision();
    }

    public void applyVelocity() {
        position.y += velocity.y * deltaTime;
    }

    /**
     * Keeps the entity on a moving platform it stands on, then brings the names the player's
     * states read the held buttons by in step with them (the older Player.syncHeldButtons).
     */
    public void updatePlatformContact() {
        if (isOnGround && currentGround != null) {
            groundY = position.y;
        }
        if (!isOnGround) {
            isOnPlatform = false;
        }
        turnLeft = isStunned = leftHeld;
        turnRight = isDisabled = rightHeld;
        isBusy = leftHeld || rightHeld;
        isFalling = jumpHeld;
        isRising = isAirborne = downHeld;
        isKnockedDown = shootHeld;
    }

    /** Ground probe at the bottom plus this frame's fall; lands on the first player polygon. */
    public void checkGroundCollision() {
        beforeGroundCheck();
        if (skipGroundCheck) return;
        float x = position.x;
        float y = position.y + distanceFromCenterToBottom + velocity.y * deltaTime;
        PolygonCollider collider = GameScene.getInstance().getColliderAtWithFlag(x, y, PolygonCollider.FLAG_PLAYER);
        if (collider != null && velocity.y >= 0) {
            if (collider.death) {
                kill(null, collider.shock ? 2 : 1, false, true);
                return;
            }
            if (collider.hurtNoCollision) {
                takeDamage(null, collider.damage, collider.shock ? 2 : 1);
                return;
            }
            snapToGround(collider, y);
            if (!isOnGround) {
                onLanded();
            }
            isOnGround = true;
            if (collider.hurt) takeDamage(null, collider.damage, collider.shock ? 2 : 1);
        } else {
            isOnGround = false;
            currentGround = null;
        }
        platformPoly = collisionPoly = currentGround;
    }

    public void beforeGroundCheck() {
    }

    public void snapToGround(PolygonCollider collider, float y) {
        float[] ys = collider.getIntersectionsAtX(position.x);
        float top = ys == null || ys.length == 0 ? y : GeometryUtils.nearestValue(ys, y);
        position.y = top - distanceFromCenterToBottom;
        groundY = position.y;
        velocity.y = 0;
        currentGround = collider;
        landed = true;
        resetJumpCount();
    }

    /** Ceiling probe above the head while rising. */
    public void checkTopCollision() {
        if (velocity.y >= 0) return;
        float y = position.y - distanceFromCenterToTop + velocity.y * deltaTime;
        PolygonCollider collider = GameScene.getInstance().getColliderAtWithFlag(position.x, y, PolygonCollider.FLAG_PLAYER);
        if (collider == null || collider.ignoreTop || collider.ignoreTopAndSide || collider.ignorePlayer) return;
        float[] ys = collider.getIntersectionsAtX(position.x);
        if (ys != null && ys.length > 0) {
            position.y = GeometryUtils.nearestValue(ys, y) + distanceFromCenterToTop;
        }
        velocity.y = 0;
    }

    /** Wall probes half a width to each side at mid height. */
    public void checkSideCollision() {
        float half = getCollisionWidth() / 2;
        float y = position.y;
        leftBlocked = isWallAt(position.x - half - 1, y);
        rightBlocked = isWallAt(position.x + half + 1, y);
        canMoveForward = movingDirection < 0 ? !leftBlocked : !rightBlocked;
        if (!canMoveForward || forceStop || stopRequested) {
            stop();
        }
        forceStop = false;
        stopRequested = false;
    }

    public final boolean isWallAt(float x, float y) {
        PolygonCollider collider = GameScene.getInstance().getColliderAtWithFlag(x, y, PolygonCollider.FLAG_PLAYER);
        return collider != null && !collider.ignoreTopAndSide && !collider.ignorePlayer && !collider.hurtNoCollision && !collider.death;
    }

    public float getCollisionWidth() {
        return collision != null ? collision.getWidth() : 0;
    }

    public float getWidth() {
        return getCollisionWidth();
    }

    public float getSize() {
        return collision != null ? Math.max(collision.getWidth(), collision.getHeight()) : 0;
    }

    /** Distance from the position down to the feet. */
    public float getBottomOffset() {
        return collision != null ? collision.getHeight() / 2 : distanceFromCenterToBottom;
    }

    public float getOffsetFromBottom() {
        return getBottomOffset();
    }

    public float computeDistanceToBottom() {
        return getBottomOffset();
    }

    public float getDistanceFromCenterToBottom() {
        return distanceFromCenterToBottom;
    }

    public float getDistanceFromCenterToTop() {
        return distanceFromCenterToTop;
    }

    public float getFloorOffset() {
        return getBottomOffset();
    }

    public float getGroundDistance() {
        return getBottomOffset();
    }

    public void onLanded() {
        landed = true;
    }

    public void resetJumpCount() {
        jumpCount = 0;
    }

    public void resetPhysics() {
        velocity.x = velocity.y = 0;
        gravityScale = 1.0f;
    }

    public void jump() {
        if (jumpLocked) return;
        velocity.y = -JUMP_FORCE;
        jumpCount++;
        isOnGround = false;
    }

    /** No jump or run while dead, frozen or inactive. */
    public boolean isActionBlocked() {
        return currentHP <= 0 || frozen || !active;
    }

    public void requestVictory(boolean victory) {
        pendingVictory = victory;
    }

    public void applyRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAimRotation() {
        return facingDirection == 1 ? rotation : 180 - rotation;
    }

    /** Effect points that follow the skeleton (the player's vfx, enemy and special bones). */
    public void updateChildObjects() {
        transform.setFrom(vfxBone != null ? vfxBone : rootBone, getScaleX());
        holdPoint.setFrom(enemyBone, getScaleX());
        if (splAttackVfxBone != null) {
            spawnPosition.set(splAttackVfxBone.getWorldX(), splAttackVfxBone.getWorldY(), splAttackVfxBone.getWorldRotationX());
        }
        centerPoint.set(position.x, position.y);
        killZoneCenter.set(position);
        deflectorCenter.set(position);
        if (tetherBone == null) tetherBone = rootBone;
        if (anchorBone == null) anchorBone = rootBone;
        if (aimBone == null) aimBone = rootBone;
    }

    public void updateChildSpawners(Bone bone) {
    }

    public void storeLastPosition() {
        lastPosition.set(position.x, position.y);
    }

    public void updateLastPosition() {
        storeLastPosition();
    }

    public void savePosition() {
        storeLastPosition();
    }

    // ─────────────────────────────────────────────────────────────
    //  Ride frame steps (each ride's update calls them in its own order)
    // ─────────────────────────────────────────────────────────────

    /** Start of a ride's frame: remembers where it was. */
    public void updateBase() {
        storeLastPosition();
    }

    public void preUpdate() {
        updateBase();
    }

    /** Holding a direction moves the ride that way (the ride's own steps read the flags). */
    public void updateInput() {
        if (leftPressed != rightPressed) {
            movingDirection = leftPressed ? -1 : 1;
        }
    }

    public void updateForwardMovement() {
    }

    /** While carried, the ride keeps the camera. */
    public void updateRiding() {
        updateCameraTarget();
    }

    public void updateRider() {
        updateRiding();
    }

    /** A fall below the camera's bottom edge destroys the entity. */
    public void checkOutOfBounds() {
        if (position.y - distanceFromCenterToTop > app.camera.Camera2.getBottom() && currentHP > 0) {
            kill(null, 1, false, true);
        }
    }

    public void postUpdate() {
        updateChildObjects();
    }

    public void updateAfterFrame() {
        postUpdate();
    }

    /** Bodies touched this frame are let go. */
    public void updateCombat() {
        if (touchedBody != null && !isBodyTouched(touchedBody)) {
            touchedBody = null;
        }
    }

    public void updateStatus(float dt) {
        updateStatusTimers();
    }

    public void updateStatusEffects() {
        updateFlash();
    }

    public void updateBodyState() {
        updateBlink();
    }

    public void updateTimeouts() {
        updateImmunity();
    }

    public void updateHealthBar() {
        if (healthBar != null) updateHealthBarDisplay();
    }

    public void updateHealthDisplay() {
        updateHealthBar();
    }

    public void updateDrawFlags() {
        updateHealthBar();
    }

    public void updateDamageEffects() {
        updateStatusTimers();
    }

    /** The map's tutorial pointer is shown only while nobody rides. */
    public void updateVisibility() {
        if (showTutorial != null) showTutorial.hide = isRidden();
    }

    public void updateAttachments() {
        updateChildObjects();
    }

    /** One physics step without steering (falling, waiting): gravity and vertical speed. */
    public void updateStep(float dt) {
        applyGravity(dt);
        position.y += velocity.y * dt;
    }

    public void resetMovement() {
        velocity.x = velocity.y = 0;
    }

    // ─────────────────────────────────────────────────────────────
    //  Timers, blink and immunity
    // ─────────────────────────────────────────────────────────────

    public void updateTimers() {
        updateStatusTimers();
    }

    /** Ends the hurt invulnerability and blinks while it runs. */
    public void updateStatusTimers() {
        updateImmunity();
        updateBlink();
    }

    public void updateImmunity() {
        if (hurtTimer != null && hurtTimer.isRunning() && hurtTimer.advance(deltaTime)) {
            hurtTimer.stop();
            isInvulnerable = invulnerable = false;
            hidden = false;
        }
    }

    public void updateBlink() {
        if (isInvulnerable && blinkTimer != null && blinkTimer.advance(deltaTime)) {
            hidden = !hidden;
            blinkTimer.restart();
        }
    }

    public void updateHitFlash() {
        updateBlink();
    }

    public void updateFlash() {
        updateBlink();
    }

    /** Immune and blinking for the given seconds. */
    public void setInvulnerableTime(float seconds) {
        if (hurtTimer == null) hurtTimer = new FrameTimer(seconds);
        hurtTimer.resetWithDuration(seconds);
        hurtTimer.restart();
        if (blinkTimer == null) blinkTimer = new FrameTimer(blinkCounterTime);
        blinkTimer.restart();
        isInvulnerable = invulnerable = true;
    }

    public void startBlink() {
        startBlink(hurtBlinkTime);
    }

    public void startBlink(float seconds) {
        setInvulnerableTime(seconds);
    }

    public void startHurtBlink() {
        startBlink();
    }

    public void resetHurtState() {
        if (hurtTimer != null) hurtTimer.stop();
        isInvulnerable = invulnerable = false;
        hidden = false;
    }

    /** The immunity the entity has outside a special state: during the hurt blink. */
    public boolean computeImmunity() {
        return isInvulnerable || invulnerable;
    }

    public boolean computeImmune() {
        return computeImmunity();
    }

    public boolean shouldBeImmune() {
        return computeImmunity();
    }

    public boolean isInvincible() {
        return isImmune || computeImmunity();
    }

    public boolean canTakeDamage() {
        return !isInvincible() && !damageDisabled && currentHP > 0;
    }

    public boolean canBeDamaged() {
        return canTakeDamage();
    }

    public boolean isHidden() {
        return hidden || isHidden;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public boolean isDisposed() {
        return shouldRemove() || animation == null;
    }

    public boolean isDying() {
        return currentHP <= 0;
    }

    public boolean isDestroyed() {
        return isDestroyed || currentHP <= 0;
    }

    public boolean isCritical() {
        return maxHP > 0 && currentHP <= maxHP * 0.25f;
    }

    public boolean isEnergyFull() {
        return currentHP >= maxHP;
    }

    // ─────────────────────────────────────────────────────────────
    //  Damage
    // ─────────────────────────────────────────────────────────────

    public void applyDamage(float amount, GameEntity attacker) {
        applyDamage(amount, attacker, null);
    }

    /** Takes from the shield first, then from HP. */
    public void applyDamage(float amount, GameEntity attacker, Bone hitBone) {
        float dmg = amount * damageTakenMultiplier;
        if (shieldHP > 0) {
            float absorbed = Math.min(shieldHP, dmg);
            shieldHP -= absorbed;
            dmg -= absorbed;
        }
        currentHP -= dmg;
        if (currentHP < 0) currentHP = 0;
        onDamaged(attacker, hitBone, dmg);
    }

    /** The aircraft's name of applyDamage. */
    public void takeDamage(float amount, GameEntity attacker, Bone hitBone) {
        applyDamage(amount, attacker, hitBone);
    }

    public void onDamaged(GameEntity attacker, Bone hitBone, float amount) {
    }

    @Override
    public void takeDamage(GameEntity attacker, float damage) {
        takeDamage(attacker, damage, 1);
    }

    /** A hit of the given kind (1 normal, 2 shock); a lethal one kills. */
    public void takeDamage(GameEntity attacker, float damage, int hitType) {
        onHit(attacker, damage, hitType);
    }

    public void onHit(GameEntity attacker, float damage, int hitType) {
        if (!canTakeDamage() || isIgnoredAttacker(attacker)) return;
        if (isLethal(damage)) {
            kill(attacker, hitType, false, false);
        } else {
            applyDamage(damage, attacker, null);
            onHurt();
        }
    }

    public boolean isIgnoredAttacker(GameEntity attacker) {
        return isHitIgnored(attacker);
    }

    public boolean isHitIgnored(GameEntity attacker) {
        return isFriendly(attacker);
    }

    public boolean isFriendly(GameEntity attacker) {
        return attacker != null && (attacker == this || attacker.ID == ID);
    }

    public boolean isLethal(float damage) {
        return isFatalDamage(damage);
    }

    public boolean isFatalDamage(float damage) {
        return isLethalDamage(damage);
    }

    public boolean isLethalDamage(float damage) {
        return currentHP + shieldHP - damage * damageTakenMultiplier <= 0;
    }

    public void onHurt() {
        startHurtBlink();
    }

    public void heal(float amount) {
        currentHP = Math.min(maxHP, currentHP + amount);
    }

    public void setHealthPercent(int percent) {
        currentHP = maxHP * percent / 100f;
    }

    /** Death with the given hit kind; the ride names follow (kill -> onDeath -> die). */
    public void kill(GameEntity source, int hitType, boolean justVfx, boolean immediate) {
        onDeath(source, hitType, justVfx, immediate);
    }

    public void onDeath(GameEntity source, int hitType, boolean justVfx, boolean immediate) {
        die(source, hitType, justVfx, immediate);
    }

    public void die(GameEntity source, int hitType, boolean justVfx, boolean immediate) {
        currentHP = 0;
        isDead = true;
        if (stateMachine != null) stateMachine.die();
    }

    public void onBulletHit(GameEntity bullet) {
        onBulletBlocked(bullet);
    }

    public void onBulletBlocked(GameEntity bullet) {
        onBulletCollided(bullet);
    }

    public void onBulletCollided(GameEntity bullet) {
    }

    /** An explosive is a body the entity walks into (its blast hurts through the explosion). */
    public void onExplosiveObjectCollision(ExplosiveObject explosive) {
        if (!explosive.exploded) {
            touchedBody = explosive;
        }
    }

    /** Extra frame time for this entity's own bullet spawners (the power-up interval bonus). */
    public float getTimeScale(BulletSpawner spawner) {
        return spawner.playerBullets ? powerUpIntervalReduction : 0;
    }

    public boolean isStandingOnEnemy() {
        return touchedBody != null && touchedBody.isEnemy && position.y < touchedBody.position.y;
    }

    // ─────────────────────────────────────────────────────────────
    //  Collision
    // ─────────────────────────────────────────────────────────────

    /** Switches, bodies and the rest, each through its hook. */
    @Override
    public boolean onCollision(CombatEntity other) {
        if (other instanceof com.taltavik.gamemanager.Switch_v2) {
            onSwitchCollision(other);
            return true;
        }
        if (other.isSolidBody) {
            touchedBody = other;
            handleCollision(other);
            return true;
        }
        handleSpecialCollision(other);
        return false;
    }

    public void handleCollision(CombatEntity other) {
        onOtherCollision(other);
    }

    public void handleSpecialCollision(CombatEntity other) {
        onOtherCollision(other);
    }

    public void onOtherCollision(CombatEntity other) {
    }

    public void onSwitchCollision(CombatEntity other) {
        hitSwitch(other);
    }

    public void hitSwitch(CombatEntity other) {
        notifySwitch(other);
    }

    public void notifySwitch(CombatEntity other) {
        if (canTriggerSwitch()) other.onExternalEvent(603, this);
    }

    /** Hook for a displayed trigger object, after the switch hook; rides override it. */
    public void notifyTrigger(DisplayObject displayObject) {
    }

    /** Hook for a game event sent to the entity; rides override it. */
    public void onGameEvent(GameEvent event) {
    }

    public boolean canTriggerSwitch() {
        return isPlayer();
    }

    public void updateCollisions() {
        if (collision != null) collision.update();
    }

    public void updateRideCollision() {
        updateCollisions();
    }

    public void resolveWallCollision() {
        checkSideCollision();
    }

    public void snapToSlope() {
        checkGroundCollision();
    }

    public void onPolygonHit(PolygonCollider polygonCollider) {
    }

    @Override
    public void resetGameObject() {
        velocity.x = velocity.y = 0;
        resetHurtState();
        if (stateMachine != null) stateMachine.resetState();
    }

    // ─────────────────────────────────────────────────────────────
    //  Kind of entity, rides
    // ─────────────────────────────────────────────────────────────

    public boolean isPlayer() {
        return ID == 100;
    }

    public boolean isVehicle() {
        return !isPlayer();
    }

    public boolean isRide() {
        return isVehicle();
    }

    public boolean canRide() {
        return isRide() && !isDestroyed();
    }

    public boolean isAttachable() {
        return canRide();
    }

    public boolean isRidden() {
        return ridden || playerRiding || inAircraft;
    }

    public boolean isPlayerRiding() {
        return isRidden();
    }

    public boolean isInAircraft() {
        return isRidden();
    }

    public boolean isGrounded() {
        return isOnGround;
    }

    public void setGrounded(boolean grounded) {
        isOnGround = grounded;
    }

    public boolean isInWater() {
        return isInWater;
    }

    public void setInWater(boolean inWater) {
        isInWater = inWater;
    }

    public boolean isAttachedToParent() {
        return parent != null && parent.ID != -1;
    }

    public boolean isAttachedToBone() {
        return parentBone != null;
    }

    public boolean isRespawnAllowed() {
        return !isDead && active;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (active) onActivate();
        else onDeactivate();
    }

    public void onActivate() {
        onActivated();
    }

    public void onActivated() {
    }

    public void onDeactivate() {
        onDeactivated();
    }

    public void onDeactivated() {
    }

    /** The player left the ride (its controller goes back to the player). */
    public void releaseControl() {
        releaseRider();
    }

    public void releaseRider() {
        onRideLeft();
    }

    public void onRideLeft() {
        onPlayerExited();
    }

    public void onPlayerExited() {
        ridden = playerRiding = inAircraft = false;
    }

    public void attachController() {
        onCameraAttach();
    }

    public void onCameraAttach() {
        focusCamera();
    }

    public void focusCamera() {
        updateCameraTarget();
    }

    public void updateCameraTarget() {
        app.camera.Camera2.setFollowTarget(this);
    }

    public void detach() {
        detached = true;
        if (parent != null && parent.ID != -1) breakFromParent();
    }

    public void finishRespawn() {
        detached = false;
        active = true;
        hidden = false;
        startBlink();
    }

    public void removeForRespawn() {
        active = false;
        GameScene.getInstance().removeFromGrid(this);
    }

    public void registerSnapshot(RideRespawner.RideSnapshot snapshot) {
        snapshots.add(snapshot);
        onSnapshotRestored(snapshot);
    }

    /** A snapshot taken for this entity (the ride names follow). */
    public void onSnapshotRestored(RideRespawner.RideSnapshot snapshot) {
        restoreFromSnapshot(snapshot);
    }

    public void restoreFromSnapshot(RideRespawner.RideSnapshot snapshot) {
        onRespawn(snapshot);
    }

    public void onRespawn(RideRespawner.RideSnapshot snapshot) {
    }

    public void onRespawn() {
    }

    public void applyRespawn(respawn.RespawnManager.RespawnResult respawnResult) {
        setPosition(respawnResult.position.x, respawnResult.position.y - distanceFromCenterToBottom);
        finishRespawn();
    }

    public void onUnload() {
    }

    public void onDestroyedWithPlayer() {
    }

    // ─────────────────────────────────────────────────────────────
    //  Children: drones, attached objects
    // ─────────────────────────────────────────────────────────────

    public void addDrone(Drone drone) {
        if (!attachedDrones.contains(drone)) attachedDrones.add(drone);
    }

    public void removeDrone(Drone drone) {
        attachedDrones.remove(drone);
    }

    public boolean hasDrone(int droneId) {
        for (int i = 0; i < attachedDrones.size(); i++) {
            if (((Drone) attachedDrones.get(i)).ID == droneId) return true;
        }
        return false;
    }

    /** A drone of the same kind renews its owner link instead of a second one being added. */
    public void refreshDrone(int droneId) {
        for (int i = 0; i < attachedDrones.size(); i++) {
            Drone d = (Drone) attachedDrones.get(i);
            if (d.ID == droneId) d.setOwner(this);
        }
    }

    public boolean hasChildOfType(int id) {
        if (childrenList == null) return false;
        for (int i = 0; i < childrenList.size(); i++) {
            if (((GameEntity) childrenList.get(i)).ID == id) return true;
        }
        return false;
    }

    public void removeChildOfType(int id) {
        if (childrenList == null) return;
        for (int i = childrenList.size() - 1; i >= 0; i--) {
            GameEntity child = (GameEntity) childrenList.get(i);
            if (child.ID == id) {
                child.setRemove(true);
                childrenList.remove(child);
            }
        }
    }

    public void attachChildren(ObjectList children) {
        addChildren(children);
    }

    // ─────────────────────────────────────────────────────────────
    //  Weapons
    // ─────────────────────────────────────────────────────────────

    public void setGun(Gun gun) {
        activeGadget = gun;
        // The holder the gun fires for (Gun.triggerFire/isCharged read it).
        if (gun != null) gun.owner = this;
    }

    public void setActiveGadget(Gun gun) {
        setGun(gun);
    }

    /**
     * Letting go (null) asks for the held object to be released on the next update and fires the
     * power-up gun's bone-bound spawners (HeavyGunState's shot event; the older twin's
     * PlayerStateShoot calls Player.fireWeapon at the same spot).
     */
    public void setHeldObject(GameEntity held) {
        if (held == null) {
            freeRightRollingSlot();
            updateChildSpawners(null);
        }
    }

    public void freeRightRollingSlot() {
    }

    /** Drops the named power-up gun (the player removes its spawners in onTargetCleared). */
    public void dropGun(String gunName) {
        onTargetCleared(gunName);
    }

    public void onTargetCleared(String gunName) {
        pointerTargetName = null;
    }

    public void setShootingEnabled(boolean enabled) {
        canUseWeapon = enabled;
    }

    public void stopLasers() {
        shootPressed = shooting = shootHeld = false;
    }

    public boolean hasPowerWeapon() {
        return activeGadget != null;
    }

    public boolean hasReducedSpread() {
        return diagonalShot;
    }

    public boolean useAltFireSound() {
        return weaponIndex % 2 == 1;
    }

    public boolean useSecondaryMuzzle() {
        return upPressed || downPressed;
    }

    public Bone getMuzzleBone() {
        return sideGunBone != null ? sideGunBone : (gunRootBone != null ? gunRootBone : rootBone);
    }

    public Bone getSecondaryMuzzleBone() {
        if (upPressed && upGunBone != null) return upGunBone;
        if (downPressed && downGunBone != null) return downGunBone;
        return getMuzzleBone();
    }

    public Bone getPivot() {
        return getMuzzleBone();
    }

    public Bone getBone() {
        return getMuzzleBone();
    }

    public boolean isChangingAim() {
        return upPressed || downPressed;
    }

    /** The player's last life is gone (its die animation ended): the save-me offer opens. */
    public void finishThrow() {
        GameplayView.transitionStep(GameplayView.quitScreen);
    }

    public void triggerTutorialHint() {
        activateTutorialSwitch();
    }

    public void activateTutorialSwitch() {
    }

    public float getDamage() {
        return getAttackDamage();
    }

    public float getAttackDamage() {
        return damage;
    }

    public int getAttackHoldFrames() {
        return 0;
    }

    public int getGrabFrames() {
        return 0;
    }

    // ─────────────────────────────────────────────────────────────
    //  Upgrades (combo and special levels; the player keeps them)
    // ─────────────────────────────────────────────────────────────

    public int getComboCount() {
        return 0;
    }

    public int getSpecialCount() {
        return 0;
    }

    public int getMaxComboLevel() {
        return getComboCount();
    }

    public int getMaxSpecialLevel() {
        return getSpecialCount();
    }

    public int getComboLevel(boolean staged) {
        return 1;
    }

    public int getSpecialLevel(boolean staged) {
        return 1;
    }

    public void setComboLevel(int level, boolean save) {
    }

    public void setSpecialLevel(int level, boolean save) {
    }

    public int getComboCost(int level) {
        return 100;
    }

    public int getSpecialCost(int level) {
        return 100;
    }

    public void upgradeCombo() {
        setComboLevel(Math.min(getComboLevel(false) + 1, getMaxComboLevel()), true);
    }

    public void upgradeSpecialAttack() {
        setSpecialLevel(Math.min(getSpecialLevel(false) + 1, getMaxSpecialLevel()), true);
    }

    /** The level screens' upgrade is the combo upgrade. */
    public int getUpgradeLevel(boolean staged) {
        return getComboLevel(staged);
    }

    public int getMaxUpgradeLevel() {
        return getMaxComboLevel();
    }

    public int getUpgradeCost(int level) {
        return getComboCost(level);
    }

    public void upgrade() {
        upgradeCombo();
    }

    public void maxUpgrade() {
        setComboLevel(getMaxComboLevel(), true);
    }

    /** The upgrade screen's combo purchase (WeaponButton.purchaseUpgrade): the next combo level. */
    public void pendingComboReset() {
        upgradeCombo();
    }

    /** The upgrade screen's special-attack purchase: the next special-attack level. */
    public void pendingSpecialUpgrade() {
        upgradeSpecialAttack();
    }

    public void freeLeftFlyingSlot() {
    }

    public void freeRightFlyingSlot() {
    }

    // ─────────────────────────────────────────────────────────────
    //  Abilities (sf2 power-ups)
    // ─────────────────────────────────────────────────────────────

    public boolean isKillZoneActive() {
        return killZoneRadius > 0;
    }

    public boolean isDeflectorActive() {
        return deflectorRadius > 0;
    }

    public boolean isBulletHpScalingEnabled() {
        return false;
    }

    public float getBulletHpMultiplier() {
        return 1.0f;
    }

    public int getDeathNovaInterval() {
        return 10;
    }

    public int getLifeStealInterval() {
        return 10;
    }

    public void onHpTrailReached() {
        heal(1.0f);
    }

    public void onWavesCleared() {
    }
}
