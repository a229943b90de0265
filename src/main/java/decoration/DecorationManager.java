/*
 * Builds decoration entities in the game scene from image or Spine animation files and forwards
 * editor update, save and clear events to named decoration loaders. createDecoration checks that
 * logging is on, a scene exists and the remote debugger is connected, then picks a type from the
 * path and its folder and hands off to a builder. Both builders compute a camera-space position
 * from the spec, pick a scene-unique name, store the texture data in the scene and create the
 * entity. They then insert it into its grid cells and record it in RemoteDebugger.registry. The
 * singleton keeps the loader map that update, onSave and onClear walk.
 */
package decoration;

import app.entity.SpineAnimationData;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.platform.Bitmap;

import java.io.File;

import javax.swing.JOptionPane;

import editor.DecorationRecord;
import editor.Iterator2;
import debug.Logger;
import debug.RemoteDebugger;
import util.PropertyMap;

public class DecorationManager extends Iterator2 {

	/**
	 * Created lazily by getInstance.
	 */
	public static DecorationManager instance;

	public float cropLeft, cropTop, cropRight, cropBottom;
	
	/**
	 * Maps a loader name to its DecorationLoader; null after onClear, which makes update do
	 * nothing.
	 */
	public PropertyMap animations;

	/**
	 * path is a file inside the animation folder, and the folder's own name becomes the texture
	 * name, so a/trees/oak/oak gives "oak".
	 */
	public static GameEntity createAnimationDecoration(String path, DecorationSpec settings) {
		String directory = path.substring(0, path.lastIndexOf("/"));
		String textureName = directory.substring(directory.lastIndexOf("/") + 1);
		
		File file = new File(directory);

		File[] files = file.listFiles();
		
		String jsonData = null, imageName = null;
		if (files != null) {
			// When several files match, the last .json or .skel listed wins. imageName ends as the
			// name of the last file whose path below the folder lacks "skeleton".
			for (File file2 : files) {
				if (file2.getAbsolutePath().endsWith(".json")) {
					jsonData = file2.getAbsolutePath();
				} else if (file2.getAbsolutePath().endsWith(".skel")) {
					jsonData = file2.getAbsolutePath();
				}
				
				if (!file2.getAbsolutePath().replace("\\", "/").replace(directory, "").contains("skeleton")) {
					imageName = file2.getName();
				}
			}
		}

		SpineAnimationData spineData = null;  //assuming it is a spine animation
		if (jsonData != null) {
			try {
				// The last argument selects JSON parsing for .json and binary for .skel. A load
				// failure is printed, shown in a dialog and yields null.
				spineData = new SpineAnimationData(directory, settings.scaleFactor, jsonData.endsWith(".json"));
			} catch (Exception e) {
				e.printStackTrace();

				JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");

				return null;
			}
		}

		float orginY = 0;

		String defaultAnim = null;  //assuming it is an animation
		if (spineData != null) {
			// The first animation in the skeleton becomes the default and is passed on through the
			// animToSet attribute.
			defaultAnim = ((Animation) spineData.skeletonData.getAnimations().get(0)).getName();

			orginY = spineData.skeletonData.getHeight() / 2.0F;
		}

		// offsetX is a fraction of the skeleton width: width 200 with offsetX 0.5 moves x by 100
		// before the camera transform.
		float x = MathHelper.cameraX(settings.position.x + spineData.skeletonData.getWidth() * settings.offsetX);
		float y = 0;
		if (settings.attachFromBottom) {
			// Attaching from the bottom lowers y by half of getHeight(), scaled by scaleFactor.
			y = MathHelper.cameraY(settings.position.y - orginY * settings.scaleFactor + spineData.skeletonData.getHeight() * settings.offsetY);
		} else {
			// Without bottom attachment only the offsetY share of the height is added: height 100
			// with offsetY 0.2 adds 20.
			y = MathHelper.cameraY(settings.position.y + spineData.skeletonData.getHeight() * settings.offsetY);
		}

		float z = (settings.position.z);

		String uniqueName = imageName;
		int id = 0;
		// A growing counter is appended until entityMap has no entry under the name: if "oak.png"
		// and "oak.png1" exist, the result is "oak.png2".
		while (true) {
			if (GameScene.entityMap.get(uniqueName) != null) {
				id++;
				uniqueName = imageName + id;
			} else {
				break;
			}
		}

		PropertyMap map = new PropertyMap();
		map.put("type", "decorationAnimation");
		map.put("name", uniqueName);
		// The position is written as an "(x,y,z)" text tuple. Scale stays (1,1,1) because
		// scaleFactor already went into the Spine data.
		map.put("position", "(" + x + "," + y + "," + z + ")");
		map.put("rotation", "(0,0,0)");
		map.put("scale", "(1,1,1)");
		map.put("tint", "(0.733226,0.733226,0.733226,1.0)");
		map.put("texture", textureName);
		map.put("attributes", "animToSet=" + defaultAnim);

		map.finish();
		
		// The Spine data is stored under textureName, the same name the map gives as texture,
		// before the entity is created.
		GameScene.getInstance().spineDataByName.put(textureName, spineData);
		
		GameEntity entity = GameScene.getInstance().createDecorationAnimation(map, false);
		entity.create();

		GameScene.getInstance().grid.add(entity);

		entity.tintColor = settings.tintColor;
		entity.rotation = (settings.randomRotation);
		// Each cell the entity covers grows its entity array by one and stores the entity in the
		// new last slot. A failure on one cell is printed and the remaining cells are still
		// filled.
		for (int i = 0; i < entity.cellID.length; i++) {
			try {
				GameScene.getInstance().grid.cells[entity.cellID[i]].entities = MathHelper.growRectArray(GameScene.getInstance().grid.cells[entity.cellID[i]].entities, 1);

				GameScene.getInstance().grid.cells[entity.cellID[i]].entities[GameScene.getInstance().grid.cells[entity.cellID[i]].entities.length - 1] = entity;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		DecorationRecord entityInfo = new DecorationRecord(entity);
		// The record keeps type, texture, default animation, chosen file name and hash code, with
		// the folder as source path.
		entityInfo.info = ",type=decorationAnimation,texture=" + textureName + ",animToSet=" + defaultAnim + ",ref=" + imageName + ",hashCode=" + entity.hashCode();
		entityInfo.sourcePath = directory;
		
		RemoteDebugger.registry.put(entity, entityInfo);

		return entity;
	}
	

	/**
	 * Follows the animation builder's steps, but sizes come from the bitmap and scaleFactor goes
	 * into the entity's scale.
	 */
	public static GameEntity createImageDecoration(String path, DecorationSpec settings) {
		Bitmap bitmap = new Bitmap(path);

		float x = MathHelper.cameraX(settings.position.x + bitmap.getWidth() * settings.offsetX);
		float y = 0;
		if (settings.attachFromBottom) {
			y = MathHelper.cameraY(settings.position.y - bitmap.getHeight() / 2.0F * settings.scaleFactor + bitmap.getHeight() * settings.offsetY);
		} else {
			y = MathHelper.cameraY(settings.position.y + bitmap.getHeight() * settings.offsetY);
		}
		float z = settings.position.z;

		// The unique name is based on the full path, while the texture key below is only the file
		// name.
		String uniqueName = path;
		int id = 0;
		while (true) {
			if (GameScene.entityMap.get(uniqueName) != null) {
				id++;
				uniqueName = path + id;
			} else {
				break;
			}
		}
		
		String textureName = path.substring(path.lastIndexOf("/") + 1);

		PropertyMap map = new PropertyMap();
		map.put("type", "decorationImage");
		map.put("name", uniqueName);
		map.put("position", "(" + x + "," + y + "," + z + ")");
		map.put("rotation", "(0,0,0)");
		map.put("scale", "(" + settings.scaleFactor + "," + settings.scaleFactor + "," + settings.scaleFactor + ")");
		map.put("texture", textureName);
		map.put("attributes", "");

		map.finish();
		
		// The bitmap is stored under the file name, the texture the map names.
		GameScene.getInstance().bitmapByName.put(textureName, bitmap);
		
		GameEntity entity = GameScene.getInstance().createDecorationImage(map);
		entity.create();

		GameScene.getInstance().grid.add(entity);

		entity.rotation = (settings.randomRotation);
		for (int i = 0; i < entity.cellID.length; i++) {
			try {
				GameScene.getInstance().grid.cells[entity.cellID[i]].entities = MathHelper.growRectArray(GameScene.getInstance().grid.cells[entity.cellID[i]].entities, 1);

				GameScene.getInstance().grid.cells[entity.cellID[i]].entities[GameScene.getInstance().grid.cells[entity.cellID[i]].entities.length - 1] = entity;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		entity.tintColor = settings.tintColor;

		DecorationRecord entityInfo = new DecorationRecord(entity);
		entityInfo.info = ",type=decorationImage,texture=" + textureName + ",hashCode=" + entity.hashCode();
		entityInfo.sourcePath = path;
		
		RemoteDebugger.registry.put(entity, entityInfo);

		return entity;
	}

	public static GameEntity createDecoration(String path, DecorationSpec settings) {
		// Nothing is built unless logging is on, a scene exists and the remote debugger is
		// connected; otherwise the result is null.
		if (Logger.enabled == false || GameScene.getInstance() == null) {
			return null;
		}

		if (!RemoteDebugger.connected) {
			return null;
		}
		
		// Backslashes are turned into '/' so the directory split below also works on Windows
		// paths.
		path = path.replace("\\", "/");
		
		String directory = path.substring(0, path.lastIndexOf("/"));

		File file = new File(directory);
		File[] files = file.listFiles();
		String type = "default";
		// A .png path is an image. Otherwise the first file in the folder ending in .json or .skel
		// marks an animation, and one ending in .xml marks VFX.
		if (path.endsWith(".png")) {
			type = "decorationImage";
		} else if (files != null) {
			for (File file2 : files) {
				if (file2.getAbsolutePath().endsWith(".json") || file2.getAbsolutePath().endsWith(".skel")) {
					type = "decorationAnimation";

					break;
				} else if (file2.getAbsolutePath().endsWith(".xml")) {
					type = "decorationVFX";

					break;
				}
			}
		}

		// Only the animation and image types are built; every other type returns null.
		switch (type) {
		case "decorationAnimation":
			return DecorationManager.createAnimationDecoration(path, settings);			
		case "decorationImage":
			return DecorationManager.createImageDecoration(path, settings);
		}
		
		return null;
	}

	public static DecorationManager getInstance() {
		if (instance == null) {
			instance = new DecorationManager();
		}

		return instance;
	}

	public DecorationManager() {
		initSettings();
	}

	public void setCropBounds(float cropLeft, float cropTop, float cropRight, float cropBottom) {
		this.cropLeft = cropLeft;
		this.cropTop = cropTop;
		this.cropRight = cropRight;
		this.cropBottom = cropBottom;
	}


	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void deallocate() {

	}

	/**
	 * Ticks every registered loader, passing iteration as its delta.
	 */
	@Override
	public void update(int iteration, int collection) {
		//updates like animations and stuff
		
		if (animations == null) {
			return;
		}

		Object[] sets = animations.keyArray();
		for (Object object : sets) {
			DecorationLoader settings = (DecorationLoader) animations.get((String) object);
			
			settings.onTick(iteration);
		}
	}

	@Override
	public void onKeyReleased(int iteration, int collection) {

	}

	@Override
	public void onPointerPressed(int iteration, int collection, int collection2) {

	}

	@Override
	public void show() {

	}

	@Override
	public void onPointerDragged(int iteration, int collection, int collection2) {

	}

	@Override
	public void onPointerReleased(int iteration, int collection, int collection2) {

	}

	@Override
	public void paintOverlay(PolygonSpriteBatch batch) {

	}

	@Override
	public void onKeyPressed(int iteration, int collection) {

	}

	@Override
	public void hide() {
		
	}

	@Override
	public void paint3D(ModelBatch batch) {

	}

	@Override
	public void paint(PolygonSpriteBatch batch, float parentAlpha) {

	}

	
	//init
	
	public final void initSettings() {

		animations = new PropertyMap();
		// Registers the DecorationManager2 singleton as the only loader; calling this again
		// replaces the whole map.
		animations.put("Vertical Decorator", DecorationManager2.getInstance());
	}

	
	@Override
	public void onMessage(int dropLocationX, String visibleAssetsInCamera) {
	}

	@Override
	public void onSave(String content) {
		//saves

		initSettings();
		
		Object[] sets = animations.keyArray();
		for (Object object : sets) {
			DecorationLoader settings = (DecorationLoader) animations.get((String) object);
			
			settings.saveTo("C:/Users/EditorUser/Desktop/automated");
		}
	}

	@Override
	public void onClear(String discountRate) {
		//clear
		
		Object[] sets = animations.keyArray();
		for (Object object : sets) {
			DecorationLoader settings = (DecorationLoader) animations.get((String) object);
			
			settings.clear();
		}

		// Dropping the map stops update from ticking loaders until initSettings runs again.
		animations = null;
	}

	@Override
	public void onMessages(int dropLocationX, int levelIndex, String[] visibleAssetsInCamera) {
	}

}
