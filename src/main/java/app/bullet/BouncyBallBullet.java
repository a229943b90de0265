/*
 * Pooled ball that is launched upward, falls under gravity and bounces each time it lands while it
 * moves sideways. spawn takes an instance from the static pool, configures it from an EntityState
 * through setupFromParams, and adds it to the scene's entity and collision lists. setupFromParams
 * reuses params fields: alpha as HP, angle as speed and active as player ownership. HP and speed
 * fall back to the shared config when they are zero. updateLogic does all the motion, so
 * moveWithCollision is empty. A ball that is blocked ahead is destroyed, and onDestroy returns it
 * to the pool.
 */
package app.bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.trail.Bullet;
import app.trail.EntityState;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.BoundingBoxCollider;
import collision.PolygonCollider;
import util.GameUtils;
import app.collections.ObjectList;

public class BouncyBallBullet extends Bullet{

	public static ConfigFile config = null;
	public static void loadConfig() {
		if (config != null) {
			return;
		}

		config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletBouncyBall.csv");
	}
	
	public static ObjectPool pool;


	public static void _initStatic(){
		pool = null;
		config = null;
	}

	/**
	 * Frees each non-null pooled ball, clears each list and releases the pool; the cast requires
	 * the pool to hold only this class.
	 */
	public static void _deallocateStatic(){
		if (config != null) {
            config.deallocate();
		}
		config = null;

		if (pool != null) {
			Object[] objectListArray = pool.objectLists.toArray();

			for (int i = 0; i < pool.objectLists.size(); i++) {

				ObjectList objectList = (ObjectList) objectListArray[i];
				for (int j = 0; j < objectList.size(); j++) {
				  if( objectList.get(j) != null)
				  	((BouncyBallBullet) objectList.get(j))._deallocateClass();
				}

				objectList.clear();
			}
			pool.deallocate();
		}
		pool = null;
	}

	public boolean isDeallocating = false;

	@Override
	public void _deallocateClass() {
		// Re-entry guard: a nested call during super._deallocateClass returns at once.
		if(isDeallocating)
			return;
		isDeallocating = true;

		super._deallocateClass();

		isDeallocating = false;
	}

	/**
	 * Horizontal speed factor that replaces movementSpeed on every bounce; it is set once per
	 * spawn.
	 */
	public float gravityBoost;
	/**
	 * When true, every bounce uses exactly maxVelocityY instead of a random height.
	 */
	public boolean startsGrounded;

	public BouncyBallBullet() {
		super(606, 2);

		loadConfig();
		loadVfxConfig(config);

		animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
		SpineSkeletonWrapper wrapper = animation.skeletonWrapper;
		if(wrapper != null)
			scaleBone = wrapper.skeleton.findBone("bloodBone");

		// The collider is built from the skeleton, so the animation must exist first.
		collision = new BoundingBoxCollider(animation.skeletonWrapper.skeleton, this);
	}

	public static BouncyBallBullet spawn(EntityState params) {
		BouncyBallBullet ball = (BouncyBallBullet) pool.getObject(BouncyBallBullet.class);
		// An exhausted pool is logged and yields null, and nothing is added to the scene.
		if (ball == null) {
			logPoolEmpty("BouncyBallBullet");
			return null;
		}
		ball.setupFromParams(params);
		EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), ball, null);
		return ball;
	}

	public void setupFromParams(EntityState params){
		// Initialize the class
		initialize();

		// Apply the spawn parameters
		applyConfig(params);

		// Setup spine skeleton
		SpineSkeletonWrapper skeletonAnimation = animation.skeletonWrapper;
		// A recycled skeleton is reset to its setup pose before the ball animation is applied. Its
		// root bone then takes the bullet's scale.
		skeletonAnimation.skeleton.setToSetupPose();
		animation.onStateChanged(GameConstants.BulletEffectIds.spikyBallId, false, -1);
		animation.update();
		skeletonAnimation.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

		// Set the HP/Health of the bullet
		currentHP = params.alpha;
		// Zero means no override: alpha 0 takes config.hp, while alpha 5 keeps 5.
		if ( currentHP == 0 )
			currentHP = config.hp;

		maxHP = currentHP;

		// Set the initial speed and gravity
		movementSpeed = params.angle;
		if ( movementSpeed == 0 )
			movementSpeed = config.speed;
		gravity = config.gravity;
		maxVelocityY = config.maxVelocityY;

		// The cast truncates: a velocity.x of -1 gives facing -1, but 0.5 gives 0.
		facingDirection = (int) velocity.x;

		// Replaces velocity with 1.5 times its x and a y of -6. Negative y rises, as the bounce
		// code shows.
		velocity = new Vector22(velocity.x * 1.5f, -6);
		
		// Player-owned balls keep full speed after a bounce. Others get a random fraction of it:
		// speed 4 with a roll of 7 gives 4 * 7 * 0.1 = 2.8.
		if(params.active) {
			gravityBoost = movementSpeed;
		}
		else {
			gravityBoost = movementSpeed * GameUtils.randomInt(5, 10) * 0.1f;
		}
		// Clears the removal flag and the hit history so that a recycled instance starts fresh.
		setRemove(false);

		hitObjects.clear();
		updateObjectBounds();
		additiveDisabled = false;

		// Whether the bullet can be destroyed
		destroyable = config.isDestroyable;

        // destroyable must already be set, because it picks the collision property for balls that
        // are not player-owned. type becomes 1 for player-owned balls and stays 2 otherwise.
        type = 2;
        if ( params.active ) {
			type = 1;
			collision.setProperty("playerBullet");
		}
        else if ( destroyable )
			collision.setProperty("enemyBulletDestroyable");
		else
			collision.setProperty("enemyBulletNonDestroyable");

		// Setup visuals
		setupVisuals(params);
	}

	@Override
	public void animationStateComplete(int state) {

	}

	@Override
	public void animationEvent(int state, float time, String eventName) {

	}

	@Override
	public void updateLogic() {

		SpritePhysics.checkSideCollision(this);
		SpritePhysics.applyGravity(this.gameObject);

		// If bullet is falling fast, align it to slope
		if ( velocity.y > (maxVelocityY/2f) ) {
			// With maxVelocityY 12, slope alignment begins once velocity.y passes 6.
			SpritePhysics.alignToSlope(this.gameObject, PolygonCollider.FLAG_BULLETS | PolygonCollider.FLAG_ENEMY_BULLETS);
		}

		// Check for X-axis movement
		if ( canMoveForward ) {
			// If on ground, bounce the bullet up again
			if ( isOnGround ) {
				// Balls with startsGrounded always bounce at -maxVelocityY. Others get a negated
				// randomInt between maxVelocityY and maxVelocityY + 10.
				if (startsGrounded) {
					velocity.y = -maxVelocityY;
				}else {
					velocity.y = -GameUtils.randomInt((int) maxVelocityY, (int) maxVelocityY + 10);
				}
				movementSpeed = gravityBoost;
				// velocity.x keeps the launch's 1.5 * facing, and the x step below multiplies it by
				// movementSpeed. With gravityBoost 3 and facing 1, the step is 4.5 * deltaTime.
				velocity.x = facingDirection * 1.5f;
				// Lifts the ball by one step right away and clears isOnGround, so the ball leaves
				// the ground in this same update.
				position.y += velocity.y * deltaTime;
				isOnGround = false;
			}
			
    		// Apply the velocity on the X axis
			position.x += movementSpeed * velocity.x * deltaTime;

			// The skeleton is flipped while the ball moves toward positive x.
			animation.skeletonWrapper.skeleton.setFlipX(velocity.x > 0);
		}
		// If blocked ahead, the bullet is destroyed
		else if ( SpritePhysics.isBlockedAhead(this) ) {
			// Reached only when forward movement is not allowed and isBlockedAhead also reports a
			// block.
			destroyBullet(false);

		}

	}

	@Override
	public void moveWithCollision() {
		
	}

	@Override
	public void onRemoveBullet() {
		// Only the additive effect is turned off; no impact effect is shown for this ball.
		additiveDisabled = true;
	}

	@Override
	public void onHitObject(CombatEntity entity) {

	}

	@Override
	public void onHitApplied(CombatEntity entity) {

	}


	@Override
	public void onDestroy() {
		pool.returnObject(this);
	}

	@Override
	public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPosition) {
		SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonWrapper.skeleton, cameraPosition);
	}


}
