/*
 * Finds decoration assets on disk, reads each folder's settings, spawns decorations at a spec's
 * points and removes spawned entities from the scene again. loadAll builds a map from one
 * DecorationSpec per subfolder to that folder's decoration file handles, which is the shape
 * spawnDecorations reads. spawnDecorations returns a map from entity name to entity, which is the
 * shape removeExisting reads. Subclasses supply saving, per-tick work and clearing.
 */
package decoration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Vector22;

import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;

public abstract class DecorationLoader {

	public abstract void saveTo(String path);

	public abstract void onTick(int delta);

	public abstract void clear();

	/**
	 * Collects each direct child of path whose lowercased name lacks "setting". A child folder
	 * "rock" holding "rock.png" is added as rock/rock, a handle with no extension, so
	 * createDecoration looks inside that folder to pick the type. Any other child is added as is,
	 * and a missing path gives an empty list.
	 */
	public static ObjectList listDecorationFiles(String path) {
		ObjectList allFiles = new ObjectList();
		
		FileHandle fileHandle = Gdx.files.internal(path);
		if (fileHandle.exists()) {
			for (int i = 0; i < fileHandle.list().length; i++) {
				FileHandle fileHandle2 = fileHandle.list()[i];
				
				if (!fileHandle2.name().toLowerCase().contains("setting")) {
					if (fileHandle2.child(fileHandle2.name() + ".png").exists()) {
						// an entry with a same-named .png inside
						
						allFiles.add(fileHandle2.child(fileHandle2.name()));
					} else {
						allFiles.add(fileHandle2);
					}
				}
			}
		}

		return allFiles;
	}
	
	/**
	 * Parses the whole file and returns only its "settings" member, which JsonValue.get gives as
	 * null when absent.
	 */
	public static JsonValue readSettings(String path) {
		String jsonDataString = Gdx.files.internal(path).readString();
		JsonReader jsonReader = new JsonReader();
		
		JsonValue jsonData = jsonReader.parse(jsonDataString);
		
		JsonValue settings = jsonData.get("settings");
		
		return settings;
	}
	
	public static DecorationSpec newSettingsKey(String identifier, JsonValue settings) {
		return new DecorationSpec(identifier, settings);
	}

	/**
	 * Expects the name-to-entity map from spawnDecorations. Matching scene entities are taken out
	 * of entityList scanning from the end, so a removal does not shift indices still to visit.
	 * They are then flagged for removal and moved far off screen.
	 */
	public void removeExisting(PropertyMap settingsToSpawn) {
		Object[] settingsList = settingsToSpawn.keyArray();
		for (Object object : settingsList) {
			GameEntity entity = (GameEntity) settingsToSpawn.get((String) object);
			
			for (int i = GameScene.getInstance().entityList.size() - 1; i >= 0; i--) {
				GameEntity entity2 = (GameEntity) GameScene.getInstance().entityList.get(i);
				
				if (entity2.name.equals(entity.name)) {
					GameScene.getInstance().entityList.remove(i);

					entity2.setRemove(true);
					entity2.position.x = -999999;
					entity2.position.y = -999999;
				}
			}
		}
	}
	
	public PropertyMap spawnDecorations(PropertyMap settingsToSpawn) {
		//decide point on each point list
		
		PropertyMap cache = new PropertyMap();
		
		Object[] settingsList = settingsToSpawn.keyArray();
		for (Object object : settingsList) {
			DecorationSpec spec = (DecorationSpec) object;
			
			// Each spawned point is removed, so spawning consumes spec.points and a repeat call
			// for the same spec spawns nothing more.
			for (int i = spec.points.size() - 1; i >= 0; i--) {
				//spawn eveything
				
				ObjectList list = (ObjectList) settingsToSpawn.get(spec);
				
				// The count starts at attachGroupMin, and only values above 1 are shifted by
				// randomRange(-1, 1).
				float randomCount = spec.attachGroupMin;
				if (randomCount > 1) {
					randomCount += GameUtils.randomRange(-1, 1);
				}
				
				for (int j = 0; j < randomCount; j++) {
					Vector22 point = null;
					// The range check stops later passes from reading once point i has been
					// removed.
					if (i < spec.points.size() && i >= 0) {
						point = (Vector22) spec.points.get(i);
					}
					
					if (point != null) {
						// createDecoration reads the spec's position, so it is set to this point
						// first, with z taken from randomDrawOrder.
						spec.position = new Vector22(point.x, point.y, spec.randomDrawOrder);
						
						FileHandle file = (FileHandle) list.get(GameUtils.randomIndex(list.size()));
						GameEntity entity = DecorationManager.createDecoration(file.path(), spec);

						if (entity != null) {
							cache.put(entity.name, entity);
						}
						
						spec.points.remove(i);
					}
				}
			}
		}
		
		return cache;
	}
	
	/**
	 * Every child of levelToDecorateName is treated as a decoration folder holding settings.json,
	 * and readString throws if that file is missing. All specs share the same identifier.
	 */
	public PropertyMap loadAll(String identifier, String levelToDecorateName) {
		PropertyMap allSettings = new PropertyMap();
		FileHandle fileHandle = new FileHandle(levelToDecorateName);
		if (fileHandle.exists()) {
			for (int i = 0; i < fileHandle.list().length; i++) {
				FileHandle fileHandle2 = fileHandle.list()[i];
				
				JsonValue jsonValue = DecorationLoader.readSettings(fileHandle2.path() + "/settings.json");
				
				ObjectList list = DecorationLoader.listDecorationFiles(fileHandle2.path());
				
				DecorationSpec spec = DecorationLoader.newSettingsKey(identifier, jsonValue);
				
				allSettings.put(spec, list);
			}
		}
		
		return allSettings;
	}
	
}
