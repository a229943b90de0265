/*
 * Pooled enemy projectile that moves one step per update through BulletMotion and shows an impact
 * effect when it is removed on screen. Its config is a lazily loaded class-wide static. A static
 * ObjectPool holds the reusable instances: onDestroy returns an instance to it, and
 * _deallocateStatic frees every pooled bullet before it releases the pool and the config. When any
 * of its effects completes, the bullet is marked for removal.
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
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.EntityCollider;
import app.collections.ObjectList;

public class BazookaBullet extends Bullet {

	public static ConfigFile config = null;
	/**
	 * Loads once, and the static stays shared until _deallocateStatic sets it to null.
	 */
	public static void loadConfig() {
		if (config != null) {
			return;
		}

		config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletBazooka.csv");
	}

	public final VfxSpec impactFx;


	public static ObjectPool pool;
	
	
	public static void _initStatic(){
		pool = null;
		config = null;
	}
	
	public static void _deallocateStatic(){
		if (config != null) {
            config.deallocate();
		}
		config = null;
		
		if (pool != null) {
			// The lists are read from a toArray snapshot. Every non-null entry is cast to
			// BazookaBullet, so this pool must hold only this class. Each list is cleared after
			// its bullets are freed, and then the pool itself is released.
			Object[] objectListArray = pool.objectLists.toArray();

			for (int i = 0; i < pool.objectLists.size(); i++) {

				ObjectList objectList = (ObjectList) objectListArray[i];
				for (int j = 0; j < objectList.size(); j++) {
				  if( objectList.get(j) != null)
				  	((BazookaBullet) objectList.get(j))._deallocateClass();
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

	public BazookaBullet() {
		super(608, 2);

		// The config has to be loaded before loadVfxConfig reads it.
		loadConfig();
		loadVfxConfig(config);

		animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton, true);
		SpineSkeletonWrapper wrapper = animation.skeletonWrapper;
		if(wrapper != null)
			scaleBone = wrapper.skeleton.findBone("bloodBone");

		collision = new EntityCollider(this, 0, 0);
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
		BulletMotion.moveBy(bullet, 1);
	}

	@Override
	public void onRemoveBullet() {
		additiveDisabled = true;
		// No impact effect when an additive effect id is set or one is already active; otherwise
		// it is shown only when the bullet overlaps the camera rectangle.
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
		// Hands the instance back to the static pool for reuse.
		pool.returnObject(this);
	}

	@Override
	public void onVFXComplete(VFX v, int animationId) {
		// Marks the bullet for removal whatever effect or id is reported.
		setRemove(true);
	}

	@Override
	public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPosition) {
		SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonWrapper.skeleton, cameraPosition);
	}



}
