/*
 * A pooled hammer projectile that runs in one of three phases chosen by setup and acquireTarget. A
 * hammer set up without a position is not launched and moves straight with the base collision. A
 * launched hammer orbits targetPosition while its radius grows, and once released by acquireTarget
 * it flies toward a chosen target, the level's player, or along its orbit angle. spawn takes an
 * instance from the shared pool, configures it with setup and registers it with the scene.
 * onDestroy returns it to the pool, first removing player-owned hammers from their HammerGun's
 * group.
 */
package bullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.Constants;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.BoundingBoxCollider;
import collision.PolygonCollider;
import app.credits.GameplayView;
import app.collections.ObjectList;
import weapon.HammerGun;

public class HammerBullet extends Bullet {
	public static ConfigFile config;
	/**
	 * Turn speed for critical hammers, parsed from the config properties when the config loads.
	 */
	public static float chargedAngularVelocity;

	public static ObjectPool pool;

	/**
	 * Shared list; _deallocateStatic clears and drops it, and _initStatic recreates it.
	 */
	public static ObjectList activeBullets = new ObjectList();


	/**
	 * True only when setup received a state with a position.
	 */
	public boolean isLaunched;
	/**
	 * Centre of the orbit; setup assigns state.position itself, not a copy.
	 */
	public Vector22 targetPosition;
	/**
	 * Current orbit radius; it grows by 12 per update until it reaches maxChargeDistance.
	 */
	public float chargeAmount = 0;
	public float maxChargeDistance;
	public float turnSpeed;
	/**
	 * Set once by acquireTarget and cleared again by setup.
	 */
	public boolean isReleased;

	public CombatEntity chosenTarget;
	public boolean isPlayerOwned;

	/**
	 * The skeleton built by the constructor; setup restores it for non-additive states.
	 */
	public ResourceBase defaultAnimation;

	public boolean isDeallocating = false;


	public HammerBullet(){
		super(101, 1);
		loadConfig();
		loadVfxConfig(config);
		gunId = 4;
		animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
		defaultAnimation = animation;
	}

	/**
	 * Returns null and logs when the pool has no instance; otherwise the hammer is registered both
	 * as a scene entity and in gameObjectList.
	 */
	public static HammerBullet spawn(EntityState conf){
		HammerBullet bullet = (HammerBullet)pool.obtain(HammerBullet.class);
		if(bullet != null) {
			bullet.setup(conf);
			GameScene.getInstance().addEntity(bullet);
			GameScene.getInstance().gameObjectList.add(bullet);
			return bullet;
		}

		Bullet.logPoolEmpty("HammerBullet");
		return null;
	}

	private void loadConfig() {
		if(config == null) {
			config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/Hammer.csv");
			chargedAngularVelocity = Float.parseFloat((String) config.properties.get("chargedAngularVelocity"));
		}
	}

	public static void _deallocateStatic() {
		if (config != null) {
			config.dispose();
		}
		config = null;
		if (pool != null) {
			Object[] freeLists = pool.freeLists.toArray();
			for (int i = 0; i < pool.freeLists.size(); i++) {
				ObjectList list = (ObjectList) freeLists[i];
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j) != null) {
						((HammerBullet) list.get(j))._deallocateClass();
					}
				}
				list.clear();
			}
			pool.dispose();
		}
		pool = null;
		if (activeBullets != null) {
			activeBullets.clear();
		}
		activeBullets = null;
	}

	public static void _initStatic() {
		config = null;
		pool = null;
		activeBullets = new ObjectList();
	}

	@Override
	public void updateLogic() {

		// GUI hammers override setup's radius with half the config radius on every frame.
		if(isGUIEntity)
			maxChargeDistance = config.chargeRadius/2.0f;


		// A frozen owner halts a player-owned hammer completely, including animation and collider
		// updates.
		if (isPlayerOwned && target.isFrozen()) {
			return;
		}
		if(isLaunched) {
			if(!isReleased) {
				// e.g. with maxChargeDistance 60 the radius goes 12, 24, 36, 48, 60, 60.
				chargeAmount += 12;

				if(isPlayerOwned) {
					// A player-owned orbit follows the owner's aim bone every frame.
					targetPosition.x = target.aimBone.getWorldX();
					targetPosition.y = target.aimBone.getWorldY();
				}

				chargeAmount = chargeAmount > maxChargeDistance ? maxChargeDistance : chargeAmount;
				BulletMotion.orbit(this, targetPosition, chargeAmount, turnSpeed);
				// spawnDelay acts as an angle in degrees; after a full turn it is wound back and
				// hitObjects is cleared, so entities already hit can be hit again.
				if (spawnDelay > 360) {
					hitObjects.reset();
					spawnDelay -= 360;
				}
			} else {
				if(chosenTarget == null && isPlayerOwned){
					// With no target, the hammer flies at speed 5 along its current angle,
					// recomputed each frame.
					velocity.y = MathHelper.sinDegrees(spawnDelay)*5;
					velocity.x = MathHelper.cosDegrees(spawnDelay)*5;
				}
				BulletMotion.move(this);
			}
		} else {
			BulletMotion.move(this);
		}

		animation.update();
		collision.update();
	}

	/**
	 * A hammer taken out of play stops at once: the scene skips disabled entities' updates and the
	 * collision lists skip disabled bullets, while removal still runs. setup re-activates a reused
	 * hammer.
	 */
	public void setActive(boolean active) {
		isDisabled = !active;
	}

	/**
	 * Runs only once per release. Player-owned hammers pick a target from the scene's targetables,
	 * and other hammers aim at the level's player at speed 10.
	 */
	public void acquireTarget(){

		if(isReleased)
			return;

		isReleased = true;

		if(isPlayerOwned) {
			ObjectList targets = GameScene.getInstance().collectTargetables();

			// Indices 0 to n-1 are handed to SelectionList, which decides which target next()
			// returns.
			Integer[] indices = new Integer[targets.size()];
			for (int i = 0; i < targets.size(); i++) {
				indices[i] = i;
			}

				SelectionList selectionList = new SelectionList(indices);
				if (indices.length > 0) {
					 Integer selectedIndex = (Integer) selectionList.next();
					 chosenTarget = (CombatEntity) targets.get(selectedIndex);
				} else {
					// With no targetables, updateLogic's released branch steers by angle instead.
					chosenTarget = null;
					movementSpeed = 15;
				}

			if(chosenTarget != null){
				// Aims at the target's position, or at its chaser bone when it has one.
				if(chosenTarget.targetBoneChaserBullet == null) {
					movementSpeed = config.speed + 25;
					velocity.x = directionX((int)chosenTarget.position.x, (int)chosenTarget.position.y);
					velocity.y = directionY((int)chosenTarget.position.x, (int)chosenTarget.position.y);
				}else{
					movementSpeed = config.speed + 25;
					velocity.x = directionX((int) chosenTarget.targetBoneChaserBullet.getWorldX(), (int) chosenTarget.targetBoneChaserBullet.getWorldY());
					velocity.y = directionY((int) chosenTarget.targetBoneChaserBullet.getWorldX(), (int) chosenTarget.targetBoneChaserBullet.getWorldY());
				}
			}
		} else {
			GameEntity player = GameplayView.levelWorld.getPlayer();
			movementSpeed = 10;
			velocity.x = directionX((int) player.position.x, (int) player.position.y);
			velocity.y = directionY((int) player.position.x, (int) player.position.y);
		}

	}
	/**
	 * Returns the x part of the unit vector toward (x1, y1); e.g. from (0,0) to (3,4) it gives
	 * 0.6, and directionY gives 0.8.
	 */
	public final float directionX(int x1, int y1){
		return (float) ((x1-position.x)/(Math.sqrt((x1 - position.x) * (x1 - position.x) + (y1 -position.y) * (y1 - position.y))));
	}

	public final float directionY(int x1, int y1){
		return (float) ((y1 -position.y)/(Math.sqrt((x1 - position.x) * (x1 - position.x) + (y1 -position.y) * (y1 - position.y))));
	}

	/**
	 * Resets a pooled hammer for reuse; spawn calls it before adding the hammer to the scene.
	 */
	public void setup(EntityState state) {
		initialize();
		loadConfig();
		loadVfxConfig(config);
		applyConfig(state);
		// A state with a position launches the hammer from that point with fresh velocity.
		if(state.position != null) {
			position = new Vector22(state.position);
			velocity = new Vector22();
			spawnDelay = state.startDelay;
			isLaunched = true;
		} else {
			isLaunched = false;
		}

		// Additive states keep the current animation; other states restore the default skeleton.
		if(state.additive) {
			SpineSkeletonWrapper skeletonWrapper = animation.nativeHandle;
			if (skeletonWrapper != null) {
				scaleBone = skeletonWrapper.skeleton.findBone("bloodBone");
			}
			isAdditiveAnim = true;
		} else {
			animation = defaultAnimation;
			SpineSkeletonWrapper skeletonWrapper = animation.nativeHandle;
			if (skeletonWrapper != null) {
				scaleBone = skeletonWrapper.skeleton.findBone("bloodBone");
			}
			isAdditiveAnim = false;
		}

		targetPosition = state.position;
		maxChargeDistance = config.chargeRadius;
		turnSpeed = isCritical ? chargedAngularVelocity : config.angularVelocity;
		spawnDelay = state.startDelay;

		// Resets the pose before the new animation state is applied.
		animation.nativeHandle.skeleton.setToSetupPose();

		// Critical hammers take their animation and impact effect from frameIndex/loopCount, others
		// from frameCount/maxFrames.
		int animID = isCritical ? state.frameIndex : state.frameCount;
		int loopCount = isCritical ? state.loopCount : state.maxFrames;
		animation.onStateChanged(animID, true, -1);
		animation.update();

		additiveVfxId = loopCount;
		velocity = new Vector22(velocity);
		// HP starts equal to damage, so takeDamage destroys the hammer once it absorbs that much.
		maxHP = currentHP = damage;
		movementSpeed = state.flipped ? config.flippedSpeed : config.speed;
		setRemove(false);
		// Re-enables a hammer that setActive(false) took out of play earlier.
		setActive(true);

		hitObjects.reset();
		updateObjectBounds();
		// A new collider is built from the skeleton on every setup.
		collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);


		// Active states are player-owned and draw just above the owner. The others are tagged by
		// the destroyable flag and draw at state.duration.
		if (state.active) {
			isPlayerOwned = true;
			type = 1;
			collision.setCollisionTag("playerBullet");
			drawOrder = this.target.drawOrder + 1;
		} else if (destroyable) {
			collision.setCollisionTag("enemyBulletDestroyable");
			drawOrder = state.duration;
		} else {
			collision.setCollisionTag("enemyBulletNonDestroyable");
			drawOrder = state.duration;
		}
		// Clears ownership left from a previous use of this pooled instance.
		if(!state.active)
			isPlayerOwned = false;
		// Resets release, target and radius so the orbit restarts from zero.
		isReleased = false;
		chosenTarget = null;
		chargeAmount = 0;

		setupVisuals(state);
	}

	@Override
	public void moveWithCollision() {
		// Unlaunched hammers use the base collision. Launched ones probe the next position against
		// death polygons, plus enemy-bullet polygons when type is 2.
		if(!isLaunched){
			super.moveWithCollision();
		} else {
			float xx = position.x + velocity.x;
			float yy = position.y + velocity.y;
			PolygonCollider collider = GameScene.getInstance().getPolyAtMasked(xx, yy, type == 2 ? PolygonCollider.FLAG_DEATH | PolygonCollider.FLAG_ENEMY_BULLETS : PolygonCollider.FLAG_DEATH);
			if(collider != null && !collider.ignoreBullets && collider.isCollidable){
				destroyBullet(false);
			}
		}
	}

	@Override
	public void _deallocateClass() {

			// Guards against re-entry during teardown.
			if(isDeallocating == true){
				return;
			}else {
				isDeallocating = true;
			}


			if (targetPosition != null){
			targetPosition.dispose();}
			targetPosition = null;

			if (chosenTarget != null){
			chosenTarget._deallocateClass();}
			chosenTarget = null;

			if (defaultAnimation != null){
			defaultAnimation.dispose();}
			defaultAnimation = null;

			super._deallocateClass();

			isDeallocating = false;


	}

	@Override
	public void animationEvent(int trackIndex, float elapsedTime, String eventName) {


	}

	@Override
	public void animationStateComplete(int animationID){

	};

	@Override
	public void checkForRemove() {
		// An enemy hammer still held in orbit is never checked for removal.
		if(isPlayerOwned || isReleased)
			super.checkForRemove();
	}

	@Override
	public void onRemoveBullet() {

			// Removal is requested only once HP is used up.
			if(currentHP <= 0)
				setRemove(true);

	}

	@Override
	public void onHitObject(CombatEntity entityHit) {

	}

	@Override
	public void onHitApplied(CombatEntity entityHit) {

	}

	@Override
	public void onDestroy() {
		// Player-owned hammers are first taken out of the owner's HammerGun bullet group.
		if(isPlayerOwned) {
			((HammerGun) HammerGun.create(target)).bulletGroup.remove(this);
			pool.free(this);
		} else if(isReleased){
			pool.free(this);
		} else {
			pool.free(this);
		}
	}

	@Override
	public void paintBody(PolygonSpriteBatch g, Vector22 cameraPosition) {
		SpineSkeletonWrapper.renderWithSettings(g, animation.nativeHandle.skeleton, cameraPosition);
	}

	@Override
	public void takeDamage(GameEntity collidedWithEntity, float damage) {
		// Hits from other bullets (bullet ids) deal no damage.
		if(collidedWithEntity != null && Constants.isBulletID(collidedWithEntity.ID))
			return;

		// e.g. 10 HP taking 4 damage leaves 6; a further 6 damage reaches 0 and destroys the
		// hammer.
		if ((currentHP -= damage) <= 0) {
			destroyBullet(false);
		}
	}

}
