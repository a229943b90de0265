/*
 * Runs a plane that crosses the top of the camera view, drops bombs on a timer and damages enemies
 * it touches. The constructor loads the shared CSV config before initialize, because initialize
 * reads the fire interval and speed that the config sets. Each update keeps the plane near the top
 * edge, moves it with its owner, and removes it once it passes the right side of the active area.
 * When the cooldown timer fires, updateSprite aims and spawns one bomb. The static hitObjects map
 * is shared and cleared whenever a plane is built, so each enemy is damaged at most once until the
 * next plane is built.
 */
package app.gameplay;

import util.EntryIterator;
import util.GameUtils;
import util.PropertyMap;

import app.camera.Camera2;
import app.credits.GameplayView;
import app.trail.Bullet;
import app.trail.EntityState;
import playerbullets.AirStrikeBomb;
import collision.EntityCollider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.SpineSkeletonWrapper;

public class AirStrikePlane extends CombatEntity {
    /**
     * Read from the CSV once and shared by every plane until _deallocateStatic disposes it.
     */
    public static ConfigFile sharedConfig;
    /**
     * Enemies already hit, keyed by UID; _deallocateStatic calls _deallocateClass on each stored
     * entity before it drops the map.
     */
    public static PropertyMap hitObjects;

    public final VfxSpec impactEffect;
    public final ChildEntity owner;
    public EntityState sprite;
    public SelectionList levels;
    public float wobble;
    public float fireInterval;
    /**
     * Created with fireInterval; each time advance reports true, one bomb is dropped.
     */
    public FrameTimer cooldownTimer;
    public Bone explosionBone;
    public float maxOffset;
    public boolean deallocating = false;

    public AirStrikePlane(ChildEntity bulletSpawner) {
        super(312);
        owner = bulletSpawner;
        GameAssets.loadFonts();
        loadConfig();
        initialize();
        updateObjectBounds();
        // Two above the player, so bombs spawned at drawOrder - 1 sit one above the player.
        drawOrder = GameplayView.levelWorld.getPlayer().drawOrder + 2;

        if (hitObjects == null) {
            hitObjects = new PropertyMap();
        }
        hitObjects.clear();

        // The bomb pool is set up before updateSprite can spawn any bomb.
        Bullet.createAirStrikeBombPool();
        impactEffect = VfxSpec.parse((String) sharedConfig.properties.get("impactVFX"));

        // Ground slots 1 to 10; updateSprite maps each slot to a tenth of the camera width.
        levels = new SelectionList(new Integer[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
    }

    private void loadConfig() {
        // Only the first plane reads the file; later planes copy hp, fire interval and speed from
        // the cached config.
        if (sharedConfig == null) sharedConfig = new ConfigFile("Configs/GameObjects/Player/AirStrikePlane.csv");
        ConfigFile cached = sharedConfig;
        maxHP = cached.hp;
        currentHP = cached.hp;
        fireInterval = cached.fireInterval;
        movementSpeed = cached.speed;
    }

    private void updateSprite() {
        float proposedX = GameUtils.randomBetween(Camera2.getLeft(), Camera2.getRight());
        // Bombs start at the explosion bone's world y plus half the animation width.
        float proposedY=explosionBone.getWorldY()+animation.getWidth()/2;

        // aim at the middle of a randomly chosen tenth of the visible ground
        int howmuch_fowardindex= (int) levels.next();
        // For slot 3 the span runs from left + width*0.2 to left + width*0.3, and the target is
        // its midpoint at left + width*0.25; slot 1 gives the first tenth and slot 10 the last.
        float xos_nextGround= ((Camera2.getLeft()+Camera2.getWidth() * (((float)(howmuch_fowardindex-1)) / 10)));
        float xos_currnetGround=(Camera2.getLeft()+Camera2.getWidth() * (((float)(howmuch_fowardindex)) / 10));
        float target_ground=(xos_currnetGround+xos_nextGround)/2;
        // The target lies a tenth of the camera height below getBottom.
        float ypos=Camera2.getBottom()- (Camera2.getHeight()*0.1f);

        // Angle in degrees from the spawn point to the target, cut to an int before the cosine and
        // sine are taken.
        int _deg_o =(int)MathHelper.directionAngle(proposedX,proposedY,target_ground,ypos);

        sprite.init(proposedX, proposedY, 1, 1, 2, 2, 0, 2, false, this.drawOrder - 1);

        float _r =GeometryUtils.cosDegrees(_deg_o);
        float _i= -GeometryUtils.sinDegrees(_deg_o);

            // The direction as (cosine, negative sine) goes into width and height, and the angle
            // less 180 goes into startY; the same EntityState is filled again for every drop
            // before it is passed to AirStrikeBomb.spawn.
            sprite.width = _r;
            sprite.height = _i;
            sprite.startY = _deg_o - 180;

        sprite.sprite=impactEffect;
        AirStrikeBomb.spawn(sprite);
    }

    public static void _deallocateStatic() {
        if (sharedConfig != null) sharedConfig.dispose();
        sharedConfig = null;

        if (hitObjects != null) {
            EntryIterator keysIt = hitObjects.keyIterator();
            while (keysIt.hasNext()) {
                GameEntity hitEntity = (GameEntity) hitObjects.get(keysIt.next());
                if (hitEntity != null) {
                    hitEntity._deallocateClass();
                }
            }
            hitObjects.clear();
        }
        hitObjects = null;

    }

    public static void _initStatic() {
        sharedConfig = null;

        hitObjects = null;


    }

    @Override
    public void _deallocateClass() {

        // Guards against re-entry while super._deallocateClass runs; the flag is cleared at the
        // end so a later call works again.
        if (deallocating)return;
        deallocating=true;
        // finish with sprite
        if (sprite != null) sprite.dispose();
        sprite = null;
        // finish with timer
        if (cooldownTimer != null) cooldownTimer.dispose();
        cooldownTimer = null;
        explosionBone = null;

        super._deallocateClass();
        deallocating=false;
    }

    @Override
    public void animationEvent(int id, float starTimeleft, String eventName) {

    }

    @Override
    public void animationStateComplete(int fromStateId) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        // create animation
        animation = new SkeletonEntity(this, GameAssets.airstrikerSkeleton);
        animation.onStateChanged(GameConstants.FlyStateIds.flyId, false, -1);
        animation.spineWrapper.skeleton.setFlipX(true);

        // Its world y is the vertical start point for every bomb.
        explosionBone = animation.spineWrapper.skeleton.findBone("explosionBone1");

        // create collision handler
        collision = new EntityCollider(this);
        collision.setCollisionTag("bulletIgnorePlatform");
        // Starts at the left edge of the active area; update then sets y to 5% of the camera
        // height below the top on every frame.
        position.x = GameScene.activeRect.getLeft();
        position.y = Camera2.getTop() - Camera2.getHeight() * 0.15f;
        velocity.x = movementSpeed;
        velocity.y = 1;


        wobble = 0;
        maxOffset = 100;

        cooldownTimer = new FrameTimer(fireInterval);
        cooldownTimer.restart();

        sprite = new EntityState();
    }

    @Override
    public boolean onCollision(CombatEntity otherCombatEntity) {
        // Only enemies count, and each UID takes 2 damage once; the method returns false for every
        // collision.
        if (otherCombatEntity.isEnemy) {
            if (hitObjects.get(otherCombatEntity.getUID()) == null) {
                hitObjects.put(otherCombatEntity.getUID(), otherCombatEntity);
                otherCombatEntity.takeDamage(this, 2);
            }
        }

        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraShake) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.spineWrapper.skeleton, cameraShake);
        collision.paint(spriteBatch, cameraShake);

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Follows the owner only while the owner is moving.
        if (owner.isMoving) position.x += owner.moveSpeed * deltaTime;
        // Removed once it is past the right edge of the active area by more than the animation
        // height.
        if (position.x > GameScene.activeRect.getRight() + animation.getHeight()) {
            setRemove(true);
        }
        wobble += 1.5f;
        position.y = (float) (Camera2.getTop() - Camera2.getHeight() * 0.05);
        // update physics and position
        SpritePhysics.moveHorizontally(this);
        // When the cooldown reports it has run out, one bomb is aimed and spawned.
        if (cooldownTimer.advance(deltaTime)) {


            updateSprite();


        }

        animation.update();

        collision.update();
    }
}
