/*
 * Defines a pooled player bullet whose config file and object pool are static and shared by every
 * instance. The constructor loads the skeleton and, on first use only, the config, then builds a
 * Spine-animated entity and parses its normal and critical effect specs from the config. update()
 * runs a fixed per-frame sequence. updateLogic and applyParentVelocity are empty here, so motion
 * comes only from moveWithCollision. The bullet ends when any animation track completes, and
 * onDestroy returns it to the pool. _deallocateStatic tears down the config and every pooled
 * instance, and _initStatic resets both statics to null.
 */
package bullets;

import app.trail.Bullet;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class ShotgunBullet extends Bullet {
	public boolean deallocating25 = false;
	public static ConfigFile config;
	public static ObjectPool pool;
	public VfxSpec anim;
	public VfxSpec criticalAnim;

	public ShotgunBullet() {
		super(109, 1);
		GameAssets.loadShotGunBulletSkeleton();
		loadConfig();
		loadVfxConfig(config);
		animation = new SkeletonEntity(this, GameAssets.shotGunBulletSkeleton);
		// scaleBone is only looked up when the skeleton wrapper exists.
		if(animation.wrapper != null) scaleBone = animation.wrapper.skeleton.findBone("bloodBone");
		gunId = 3;
		// Both specs are parsed per instance from the shared config, so the config entries must be
		// strings.
		anim = VfxSpec.parse((String) config.entries.get("anim"));
		criticalAnim = VfxSpec.parse((String) config.entries.get("criticalAnim"));
	}
	
	private void loadConfig() {
		// The first construction reads the file and later ones reuse it; after _deallocateStatic
		// nulls it, the next construction reads it again.
		if (config == null) config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/ShotGun.csv");
	}
	
	public static void _deallocateStatic() {
		if (config != null) config.dispose();
		config = null;
		
		if (pool != null) {
			// Each list in the pool is taken from a toArray snapshot of the lists.
			Object[] objectPools = pool.lists.toArray();
			for (int i = 0; i < pool.lists.size(); ++i) {
				ObjectList list = (ObjectList) objectPools[i];
				for (int j = 0; j < list.size(); ++j) {
					// Null slots are skipped. Each list is cleared afterwards so the pool holds no
					// deallocated bullets when it is disposed.
					if (list.get(j) != null) ((ShotgunBullet) list.get(j))._deallocateClass();
				}
				list.clear();
			}
			pool.dispose();
		}
		pool = null;
	}
	
	public static void _initStatic() {
		config = null;
		pool = null;
	}
	
	@Override
	public void updateLogic() {
	}
	
	@Override
	public void updateCollision() {
		collision.updateBounds();
	}
	
	@Override
	public void applyParentVelocity() {
	}
	
	@Override
	public void _deallocateClass() {
		// guards against re-entrant deallocation
		if (deallocating25) return;
		// The flag is cleared again after the base call, so the same object can be deallocated
		// again after it has been reused.
		deallocating25 = true;
		super._deallocateClass();
		deallocating25 = false;
	}
	
	@Override
	public void animationEvent(int trackIndex, float loopCount, String eventName) {
	}
	
	@Override
	public void animationStateComplete(int trackIndex) {
		// Completion of any track ends the bullet, whatever its trackIndex.
		destroyBullet(false);
	}
	
	@Override public void checkForRemove() {}
	@Override public void onRemoveBullet() {}
	@Override public void onHitObject(CombatEntity hitObject) {}
	@Override public void onHitApplied(CombatEntity hitObject) {}
	@Override public void applyDamage(float damage, CombatEntity hitObject) {}
	@Override
	public void onDestroy() {
		pool.release(this);
	}
	@Override
	public void onExternalEvent(int eventCode, GameEntity sender) {}
	
	@Override
	public void paintBody(PolygonSpriteBatch batch, Vector22 cameraPoint) {
		SpineSkeletonWrapper.renderWithSettings(batch, animation.wrapper.skeleton, cameraPoint);
	}
	@Override public void takeDamage(GameEntity attacker, float damage) {}
	
	@Override
	public void update() {
		updateLogic();
		applyParentVelocity();
		moveWithCollision();
		animation.update();
		// Collision bounds are refreshed after animation.update(), so they follow this frame's
		// pose before checkForRemove runs.
		updateCollision();
		checkForRemove();
	}
	
	@Override
	public void updateObjectBounds() {
		left = collision.getLeft();
		right = collision.getRight();
		top = collision.getTop();
		bottom = collision.getBottom();
	}
	
	
}
