/*
 * Pooled bullet that travels one step per update. Once it passes above the camera's top edge, it
 * removes itself and spawns a SniperMarkerSingle entity at its stored spawnPoint. It has no config
 * file. _initStatic clears the static pool, and _deallocateStatic frees it instance by instance.
 * Each instance owns a spawnPoint vector that is created in the constructor and disposed when the
 * instance is deallocated.
 */
package app.bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.trail.Bullet;
import app.trail.BulletMotion;
import app.camera.Camera2;
import app.credits.GameplayView;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineSkeletonWrapper;
import enemies.SniperMarkerSingle;
import app.collections.ObjectList;
import util.PropertyMap;

public class SniperMarker extends Bullet {

	public Vector22 spawnPoint;
	
	public static void _initStatic(){
		pool = null;
	}
	
	/**
	 * Every non-null pooled entry is cast to SniperMarker and deallocated, which also disposes its
	 * spawnPoint. Then each list is cleared and the pool is released.
	 */
	public static void _deallocateStatic(){
		if (pool != null) {
			Object[] objectListArray = pool.objectLists.toArray();

			for (int i = 0; i < pool.objectLists.size(); i++) {

				ObjectList objectList = (ObjectList) objectListArray[i];
				for (int j = 0; j < objectList.size(); j++) {
				  if( objectList.get(j) != null)
				  	((SniperMarker) objectList.get(j))._deallocateClass();
				}

				objectList.clear();
			}
			pool.deallocate();
		}
		pool = null;
	}
	
	public boolean isDeallocating = false;

	public static ObjectPool pool;

	@Override
	public void _deallocateClass() {
		if(isDeallocating)
			return;
		isDeallocating = true;

		// Disposed before the base teardown and then set to null, so a repeated call skips it.
		if(spawnPoint != null)
			spawnPoint.dispose();
		spawnPoint = null;

		super._deallocateClass();

		isDeallocating = false;
	}
	
	public SniperMarker() {
		super(612,2);

		animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
		SpineSkeletonWrapper wrapper = animation.skeletonWrapper;
		if(wrapper != null)
			scaleBone = wrapper.skeleton.findBone("bloodBone");
		
		// Allocated once per instance; spawnMarkerEntity reads its coordinates.
		spawnPoint = new Vector22();
	}
	
	
	@Override
	public void animationStateComplete(int state) {

	}

	@Override
	public void animationEvent(int state, float time, String eventName) {

	}

	@Override
	public void updateLogic() {
		BulletMotion.moveBy(this, 1);
		
		// Once past the top of the camera, replace the bullet with a marker entity
		if (position.y < Camera2.getTop()) {
			// Smaller y lies higher, so this runs once the bullet is above the camera top. The
			// collider is dropped and the bullet marked for removal before the marker is spawned.
			collision = null;
			additiveDisabled = true;
			setRemove(true);
			
			spawnMarkerEntity();
		}
	}
	
	public final void spawnMarkerEntity() {
		MapObjectData markerData = new MapObjectData();
		markerData.name = "SniperMarkerSingle";
		// The third position value is the main entity's drawOrder plus one, so 5 becomes 6.
		markerData.position = new float[] { spawnPoint.x, spawnPoint.y, GameplayView.levelWorld.getMainEntity().drawOrder+1 };
		markerData.rotation = new float[]{0, 0, 0};
		markerData.scale = new float[]{1, 1, 0};
		markerData.tintColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		markerData.attributes =  new PropertyMap();

		// Each marker gets fresh map data with zero rotation, unit x and y scale, opaque white
		// tint and empty attributes.
		SniperMarkerSingle marker = new SniperMarkerSingle(2,markerData);
		marker.spawnedAtRuntime = true;
		EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), marker, marker.entityMapInfo.name, marker.entityMapInfo.attributes);
	}

	@Override
	public void onRemoveBullet() {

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
	public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector22 origin) {
		SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonWrapper.skeleton, origin);
	}
	
}
