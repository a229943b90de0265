/*
 * Defines a pooled player bullet with the same static config, pool and teardown pattern as the
 * other bullet classes. It differs in these ways: updateLogic moves it through BulletMotion.move,
 * the constructor builds a BoundingBoxCollider over its skeleton, it uses the already-loaded
 * weaponX skeleton without loading one, and markRemoved is overridden to do nothing. Animation
 * completion does not end it; onDestroy releases it back to bulletPool.
 */
package bullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.BoundingBoxCollider;
import app.collections.ObjectList;

public class WeaponXBullet extends Bullet {
	public boolean deallocating26 = false;
	public static ConfigFile weaponXConfig;
	public static ObjectPool bulletPool;

	public WeaponXBullet() {
		super(103, 1);
		loadConfig();
		loadVfxConfig(weaponXConfig);
		animation = new SkeletonEntity(this, GameAssets.weaponXSkeleton);
		if(animation.wrapper != null) scaleBone = animation.wrapper.skeleton.findBone("bloodBone");
		// The collider is built over this bullet's skeleton and the bullet itself, so it is
		// created after the animation entity.
		collision = new BoundingBoxCollider(animation.wrapper.skeleton, this);
		gunId = 7;
	}
	
	private void loadConfig() {
		// The config is loaded once and shared; it is reloaded only after _deallocateStatic has
		// set it to null.
		if (weaponXConfig == null) weaponXConfig = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/WeaponX.csv");
	}
	
	public static void _deallocateStatic() {
		// Teardown runs in this order: dispose the config, deallocate each pooled bullet, clear
		// each list, dispose the pool, then null the static.
		if (weaponXConfig != null) weaponXConfig.dispose();
		weaponXConfig = null;
		
		if (bulletPool != null) {
			Object[] objectPools = bulletPool.lists.toArray();
			for (int i = 0; i < bulletPool.lists.size(); ++i) {
				ObjectList list = (ObjectList) objectPools[i];
				for (int j = 0; j < list.size(); ++j) {
					if (list.get(j) != null) ((WeaponXBullet) list.get(j))._deallocateClass();
				}
				list.clear();
			}
			bulletPool.dispose();
		}
		bulletPool = null;
	}
	
	public static void _initStatic() {
		weaponXConfig = null;
		bulletPool = null;
	}
	
	@Override
	public void updateLogic() {
		BulletMotion.move(this);
	}
	
	@Override
	public void _deallocateClass() {
		// Re-entrant calls return at once. The flag is reset after the base call so a reused
		// bullet can be deallocated again.
		if (deallocating26) return;
		deallocating26 = true;
		super._deallocateClass();
		deallocating26 = false;
	}
	@Override
	public void animationEvent(int trackIndex, float loopCount, String eventName) {}
	
	@Override
	public void animationStateComplete(int trackIndex) {}
	
	@Override public void onRemoveBullet() {}
	@Override public void onHitObject(CombatEntity hitObject) {}
	@Override public void onHitApplied(CombatEntity hitObject) {}
	
	/**
	 * Left empty, so calls to markRemoved have no effect on this bullet.
	 */
	@Override public void markRemoved() {}
	@Override
	public void onDestroy() {
		bulletPool.release(this);
	}
	
	@Override
	public void paintBody(PolygonSpriteBatch batch, Vector22 cameraPoint) {
		SpineSkeletonWrapper.renderWithSettings(batch, animation.wrapper.skeleton, cameraPoint);
	}
	
	
}
