/*
 * Defines a pooled player bullet created through spawn(), which takes an instance from the static
 * pool, reinitialises it from an EntityState and adds it to the scene's entity list and
 * gameObjectList. A bullet may hold child WideGunBullets; deallocation recurses into them and
 * setImpactHandled copies its flag to them. It moves through BulletMotion.move, rescales its root
 * bone to its current scaleX each frame, and uses the weaponX skeleton. onDestroy releases it back
 * to the static pool.
 */
package bullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.BoundingBoxCollider;
import app.collections.ObjectList;

public class WideGunBullet extends Bullet {
	public boolean deallocating27 = false;
	public static ConfigFile wideGunConfig;
	public static ObjectPool bulletPool;
	public ObjectList children;
	
	/**
	 * bulletPool must be set before spawn is called, because _initStatic and _deallocateStatic
	 * leave it null. When the pool yields nothing, spawn logs and returns null, so callers must
	 * check the result.
	 */
	public static WideGunBullet spawn(EntityState state) {
		WideGunBullet bullet = (WideGunBullet) bulletPool.obtain(WideGunBullet.class);
		if (bullet == null) {
			Bullet.logPoolEmpty("WideGunBullet");
			return null;
		}
		// Initialising before the scene adds the bullet means the scene never sees state left over
		// from the bullet's previous use.
		bullet.initBullet(state);
		GameScene.getInstance().addEntity(bullet);
		GameScene.getInstance().gameObjectList.add(bullet);
		return bullet;
	}
	
	public WideGunBullet() {
		super(106, 1);
		loadConfig();
		loadVfxConfig(wideGunConfig);
		animation = new SkeletonEntity(this, GameAssets.weaponXSkeleton);
		if(animation.wrapper != null) scaleBone = animation.wrapper.skeleton.findBone("bloodBone");
		collision = new BoundingBoxCollider(animation.wrapper.skeleton, this);
		gunId = 10;
	}
	
	private void loadConfig() {
		if (wideGunConfig == null) wideGunConfig = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/WideGun.csv");
	}
	
	public static void _deallocateStatic() {
		if (wideGunConfig != null) wideGunConfig.dispose();
		wideGunConfig = null;
		
		if (bulletPool != null) {
			Object[] objectPools = bulletPool.lists.toArray();
			for (int i = 0; i < bulletPool.lists.size(); ++i) {
				ObjectList list = (ObjectList) objectPools[i];
				for (int j = 0; j < list.size(); ++j) {
					if (list.get(j) != null) ((WideGunBullet) list.get(j))._deallocateClass();
				}
				list.clear();
			}
			bulletPool.dispose();
		}
		bulletPool = null;
	}
	
	public static void _initStatic() {
		wideGunConfig = null;
		bulletPool = null;
	}
	
	@Override
	public void updateLogic() {
		BulletMotion.move(this);
		// The root bone is rescaled after moving, so the drawn size tracks getScaleX() every
		// frame.
		animation.wrapper.skeleton.getRootBone().setScale(getScaleX());
	}
	
	public void initBullet(EntityState state) {
		initialize();
		applyConfig(state);
		// Resetting to the setup pose keeps the pose from the bullet's previous use from carrying
		// over.
		animation.wrapper.skeleton.setToSetupPose();
		// Critical bullets take frame and loop from frameIndex and loopCount, others from frameCount
		// and maxFrames.
		int frame = isCritical ? state.frameIndex : state.frameCount;
		int loop = isCritical ? state.loopCount : state.maxFrames;
		// For example, a critical bullet with frameIndex 2 and loopCount 3 gets animation state 2
		// and additiveVfxId 3. A normal one with frameCount 4 and maxFrames 1 gets 4 and 1.
		animation.onStateChanged(frame, true, -1);
		animation.update();
		additiveVfxId = loop;
		// Current and maximum HP both start equal to the bullet's damage.
		currentHP = maxHP = damage;
		// The speed comes from the config and depends only on whether the state is flipped.
		movementSpeed = state.flipped ? wideGunConfig.flippedSpeed : wideGunConfig.normalSpeed;
		setRemove(false);
		// Clearing the remove flag and the hit list lets a reused bullet hit targets that it hit
		// in a previous use.
		hitObjects.reset();
		// Object bounds are set before the collider bounds, and the collider is named
		// "playerBullet" on every init.
		updateObjectBounds();
		collision.updateBounds();
		collision.setName("playerBullet");
		setupVisuals(state);
		// Children from a previous use are dropped without being deallocated.
		if (children != null) children.clear();
	}
	
	public void addChildBullet(WideGunBullet child) {
		// The list is created on first use, and null children are ignored.
		if (children == null) children = new ObjectList();
		if(child!=null) children.add(child);
	}
	
	@Override
	public void _deallocateClass() {
		if (deallocating27) return;
		deallocating27 = true;
		// Deallocation recurses into each child. The guard flag also stops cycles: if A and B are
		// each other's child, A's flag makes the call back into A return at once.
		if (children != null) {
			for (int i = 0; i < children.size(); ++i) {
				if (children.get(i) != null) ((WideGunBullet) children.get(i))._deallocateClass();
			}
			children.clear();
		}
		// The list is dropped; addChildBullet creates a new one when a child is next added.
		children = null;
		super._deallocateClass();
		deallocating27 = false;
	}
	@Override
	public void animationEvent(int trackIndex, float loopCount, String eventName) {}
	
	@Override
	public void animationStateComplete(int trackIndex) {}
	
	@Override public void onRemoveBullet() {}
	@Override public void onHitObject(CombatEntity hitObject) {}
	@Override public void onHitApplied(CombatEntity hitObject) {}
	
	@Override
	public void onDestroy() {
		bulletPool.release(this);
	}
	
	@Override
	public void paintBody(PolygonSpriteBatch batch, Vector22 cameraPoint) {
		SpineSkeletonWrapper.renderWithSettings(batch, animation.wrapper.skeleton, cameraPoint);
	}
	
	@Override
	public void setImpactHandled(boolean impactHandled) {
		this.impactHandled = impactHandled;
		if (children != null) {
			for (int i = 0; i < children.size(); ++i) {
				WideGunBullet child = (WideGunBullet) children.get(i);
				// The field is set directly on each child, so grandchildren keep their old value.
				if (child != null) child.impactHandled = impactHandled;
			}
		}
	}
}
