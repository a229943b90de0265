/*
 * A pooled player bullet that falls under gravity, bounces off scene polygons and pauses its
 * motion around a bounce animation. Each updateLogic call resolves the vertical axis and then the
 * horizontal one, probing GameScene.getPolyAtPriority at the point the bullet would reach this
 * frame. A horizontal hit reverses x velocity and counts toward destruction, while a vertical hit
 * snaps the bullet onto the surface and may start the bounce animation. Animation events stash and
 * restore velocity through savedVelocity. The config and pool are static and shared by every
 * instance, and they are released together by _deallocateStatic.
 */
package bullets;

import app.trail.Bullet;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.EntityCollider;
import collision.PolygonCollider;
import app.collections.ObjectList;

public class BouncyBullet extends Bullet {

	/**
	 * Shared by all instances and loaded by the first constructor that finds it null.
	 */
	public static ConfigFile bouncyConfig;
	/**
	 * onDestroy returns bullets here, and _deallocateStatic drains its free lists before disposing
	 * it.
	 */
	public static ObjectPool pool;
	/**
	 * Guards _deallocateClass against re-entry while the base class tears down.
	 */
	public boolean isDeallocating = false;
	public int idleAnimation;
	public int bounceAnimation;

	/**
	 * Holds the velocity while an animation event on track 1 freezes the bullet.
	 */
	public Vector22 savedVelocity;

	/**
	 * Counts horizontal wall hits; the increment to 6 (the sixth hit) destroys the bullet.
	 */
	public int bounceCount = 0;

	public BouncyBullet() {
		super(114, 1);
		loadConfig();
		loadVfxConfig(bouncyConfig);
		animation = new SkeletonEntity(this, GameAssets.playerBulletSkeleton);
		SpineSkeletonWrapper skeletonWrapper = animation.nativeHandle;
		if (skeletonWrapper != null) {
			scaleBone = skeletonWrapper.skeleton.findBone("bloodBone");
		}

		collision = new EntityCollider(this, 0, 0);
		collision.setCollisionTag("playerBullet");
		gunId = 15;
		savedVelocity = new Vector22();
	}

	private void loadConfig() {
		if (bouncyConfig == null) {
			bouncyConfig = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/Bouncy.csv");
		}
	}

	/**
	 * Disposes the config, runs _deallocateClass on every non-null pooled free instance, clears
	 * each free list, then disposes the pool and nulls both statics so the next constructor
	 * reloads the config.
	 */
	public static void _deallocateStatic() {
		if (bouncyConfig != null) {
			bouncyConfig.dispose();
		}
		bouncyConfig = null;
		if (pool != null) {
			// The free lists are copied to an array and walked by index against the live size.
			Object[] freeLists = pool.freeLists.toArray();
			for (int i = 0; i < pool.freeLists.size(); i++) {
				ObjectList list = (ObjectList) freeLists[i];
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j) != null) {
						((BouncyBullet) list.get(j))._deallocateClass();
					}
				}
				list.clear();
			}
			pool.dispose();
		}
		pool = null;
	}

	/**
	 * Only nulls the statics without disposing them, so the next constructor loads a fresh config.
	 */
	public static void _initStatic() {
		bouncyConfig = null;
		pool = null;
	}

	@Override
	public void updateLogic() {

		// The vertical step runs first, so the horizontal probe uses this frame's updated y.
		moveVertically();
		moveHorizontally();


	}

	public final void moveHorizontally() {
		GameScene instance = GameScene.getInstance();
		int asignX = 1;
		// A zero or negative step probes the left edge; e.g. velocity.x 3 and deltaTime 1 probe
		// position.x + width/2 + 3.
		if(velocity.x * deltaTime > 0)
			asignX = 1;
		else
			asignX = -1;

		PolygonCollider nextCollider = instance.getPolyAtPriority(position.x + (asignX * collision.getWidth()/2) + (velocity.x * deltaTime), position.y);
		if(nextCollider == null || nextCollider.ignoreBullets){
			position.x +=  velocity.x * deltaTime;
		} else {
			// On a hit the bullet does not move in x this frame; only its direction flips.
			velocity.x = -velocity.x;
			bounceCount ++;
			if(bounceCount>5)
				destroyBullet(false);
		}
	}

	public final void moveVertically() {
		GameScene instance = GameScene.getInstance();
		// Negative vertical velocity probes from the top edge, otherwise from the bottom edge.
		boolean asignY = velocity.y < 0;
		PolygonCollider nextCollider = instance.getPolyAtPriority(position.x, (asignY?top:bottom) + (velocity.y * deltaTime));
		if(nextCollider == null || nextCollider.ignoreBullets){
			// Gravity is applied only while the path is free.
			applyGravity();
			position.y += velocity.y * deltaTime;
		} else {
			float valueNearest = MathHelper.nearestValue(nextCollider.getIntersectionsAtX(nextCollider.spareFloatB), (asignY?top:bottom) + (velocity.y * deltaTime));
			// Puts the centre half a height from the surface on the side the bullet came from;
			// e.g. with a surface at 100, height 20 and negative velocity, y becomes 110.
			position.y = valueNearest - collision.getHeight()/2 * (asignY?-1:1);
			// A small positive value reverses the motion away from the surface that was hit.
			if(asignY)
				velocity.y = deltaTime * 2;
			else // Don't play bounce if heading upward
				animation.onStateChanged(bounceAnimation, false, 1);
		}
	}

	@Override
	public void applyGravity(){
		velocity.y += gravity * deltaTime;
		// Caps velocity.y at maxVelocityY, so saved velocities never exceed it.
		if(velocity.y > maxVelocityY) velocity.y = maxVelocityY;
	}


	// Movement and collision are handled in updateLogic
	@Override
	public void moveWithCollision() {
	}

	@Override
	public void _deallocateClass() {

		if(isDeallocating == true){
			return;
		}else {
			isDeallocating = true;
		}

			if (savedVelocity != null){
				savedVelocity.dispose();
			}
			savedVelocity = null;

			super._deallocateClass();

			isDeallocating = false;


	}

	@Override
	public void onRemoveBullet() {

	}

	@Override
	public void animationEvent(int trackIndex, float elapsedTime, String eventName) {
		// Track 1 freezes the bullet and track 2 resumes it; the two checks are independent.
		if(trackIndex == 1){
			savedVelocity.set(velocity);
			velocity.setZero();
		}if(trackIndex == 2){
			this.velocity.set(savedVelocity);
			// Keeps the sign but enforces a minimum speed; e.g. movementSpeed 4 and x -1 give -4.
			velocity.x = (Math.abs(velocity.x) < movementSpeed) ? (MathHelper.signNonZero(velocity.x) * movementSpeed) : velocity.x;
			// A saved y below maxVelocityY becomes -maxVelocityY, otherwise it is negated; e.g. a
			// max of 8 and a saved 3 give -8.
			velocity.y = velocity.y < maxVelocityY ? -maxVelocityY : -velocity.y;
		}
	};

	@Override
	public void animationStateComplete(int animationID){
		// Goes back to the idle animation once the bounce animation finishes.
		if(animationID == bounceAnimation)
			animation.onStateChanged(idleAnimation, false, -1);
	};

	@Override
	public void onHitObject(CombatEntity entityHit) {

	}

	@Override
	public void onHitApplied(CombatEntity entityHit) {

	}

	@Override
	public void applyDamage(float damage , CombatEntity entityHit) {
		// Plays the hit sound only for enemies that are not immune; no damage is dealt here.
		if(entityHit.isEnemy && !entityHit.enemy.isImmune)
			SoundManager.play(229, volume, false);
	}

	@Override
	public void onDestroy() {
		pool.free(this);
	}

	@Override
	public void paintBody(PolygonSpriteBatch g, Vector22 cameraPosition) {
		SpineSkeletonWrapper.renderWithSettings(g, animation.nativeHandle.skeleton, cameraPosition);
	}

}
