/*
 * Pooled enemy bomb that arcs under gravity, turns to follow its velocity, and moves one step per
 * update through BulletMotion. Its config is a lazily loaded class-wide static. The static pool
 * gets instances back in onDestroy and is emptied one instance at a time in _deallocateStatic.
 * When the bomb is removed on screen it shows an impact effect, unless an additive or impact
 * effect is already active.
 */
package app.bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.trail.Bullet;
import app.trail.BulletMotion;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.EntityCollider;
import app.collections.ObjectList;

public class WalkingBomb extends Bullet {

	public static ConfigFile config = null;
	public static void loadConfig() {
		if (config != null) {
			return;
		}

		config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/WalkingBomb.csv");
	}

	public VfxSpec impactFx;


	public static ObjectPool pool;
	
	
	public static void _initStatic(){
		pool = null;
		config = null;
	}
	
	/**
	 * Frees each non-null pooled bomb, clears each list and then releases the pool; every entry
	 * must be a WalkingBomb for the cast.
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
				  	((WalkingBomb) objectList.get(j))._deallocateClass();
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

	public WalkingBomb() {
		super(607, 2);

		// The config must be loaded before loadVfxConfig reads it.
		loadConfig();
		loadVfxConfig(config);
		
		animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
		SpineSkeletonWrapper wrapper = animation.skeletonWrapper;
		if(wrapper!=null)
			scaleBone = wrapper.skeleton.findBone("bloodBone");

		collision = new EntityCollider(this,0,0);
		impactFx = VfxSpec.parse("timelineFX/air/enemyChaserImpact");
	}


	@Override
	public void animationStateComplete(int state) {

	}

	@Override
	public void animationEvent(int state, float time, String eventName) {

	}

	@Override
	public void updateLogic() {
		// Turn the bomb along its velocity, tilted by the horizontal speed
		float rotationOfBullet = GeometryUtils.angleDegrees(velocity.x, velocity.y);
		// Rotation is the negated velocity angle plus 180, so an angle of 30 gives -210.
		rotation = -(rotationOfBullet+180);
		
		// The tilt depends on facing. With velocity.x -4 and facing -1, rotation gains 1.2; with
		// velocity.x 4 and any other facing, it loses 0.4.
		if (facingDirection==-1) {
		rotation -= velocity.x*0.3f;	
		}else {
			rotation -= velocity.x*0.1f;
		}
		
		// Gravity is added each update and capped at maxVelocityY: with gravity 1 and a cap of 10,
		// 9.5 becomes 10.5 and is clamped to 10.
		velocity.y += gravity;
		if (velocity.y > maxVelocityY)
			velocity.y = maxVelocityY;
		
       // Moves after the velocity change, so this step already includes the gravity.
       BulletMotion.moveBy(bullet, 1);
	}

	@Override
	public void onRemoveBullet() {
		additiveDisabled = true;
		// No impact effect when an additive effect id is set or one is already active; otherwise
		// it is shown only when the bomb overlaps the camera rectangle.
		if (additiveVfxId != 0)
			return;
		if (activeImpactFx != null)
			return;
		if (GeometryUtils.rectIntersects(this, GameScene.cameraRect)) {
			VfxSpec.createAt(impactFx, position,
					false, 1, 0.0f, 1.0f, false, this, false,
					null);
		}

	}

	@Override
	public void onHitObject(CombatEntity entity) {

	}

	@Override
	public void onHitApplied(CombatEntity entity) {

	}



	@Override
	public void onDestroy() {
		// Returns the instance to the static pool.
		pool.returnObject(this);
	}

	@Override
	public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPosition) {
		SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonWrapper.skeleton, cameraPosition);
	}



}
