/*
 * Plays back a gzip-compressed stream of serialized recorder containers as a view. The constructor
 * deserializes the stream, accepting only classes that isRecordingClass allows, and sorts the
 * containers by type. It then derives the frame window and frame step and preloads skeleton pools,
 * bitmaps and level scenes from metadata. Key and pointer input set the play flags or seek, and
 * updateLogic turns them into currentFrame. When the frame changes, updateLogic rebuilds
 * activeObjects and spineBindings in draw order. renderPlayback and renderUI read that state, with
 * a per-entry metadata flag choosing which of them draws each entry; renderUI also adds touch
 * markers and a progress bar.
 */
package app.recording;

import app.collections.ObjectList;
import util.PropertyMap;
import util.SkeletonListener;

import app.entity.SpineAnimationData;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.riextensions.recorder.dataContainers.BitmapDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.CameraDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DecoPolyDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.GameFontDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.MetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.RecorderDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.SpineDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.TouchDataContainer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Collections;

import debug.Logger;

public class ReplayPlayer extends GameView implements SkeletonListener {

	public float touchX;
	public float touchY;

	/**
	 * Tick counter moved by one per updateLogic call while playing; lastSeekFrame holds its value
	 * at the last frame step or seek, and the distance between the two decides when currentFrame
	 * moves.
	 */
	public long position;
	public long lastSeekFrame;
	public boolean playingForward;
	public boolean playingBackward;
	public final int frameRate = 60;
	/**
	 * Ticks per recorded frame, frameRate divided by fps: a 30 fps recording gives 2, so
	 * currentFrame advances once every two ticks.
	 */
	public int frameStep;
	public int currentFrame;
	/**
	 * Starts at -999 so the first updateLogic call normally differs from it and builds the frame
	 * state; after that it suppresses rebuilds while the frame is unchanged.
	 */
	public int lastAppliedFrame = -999;
	/**
	 * Copied into the play flags on every tick, so when false each key release advances or rewinds
	 * by a single tick.
	 */
	public boolean continuous = true;

	public float playbackScale;

	/**
	 * renderUI draws touch markers with colors[0].
	 */
	public Color2[] colors = new Color2[10];

	/**
	 * Maps a position in the sorted level keys to the frame at which that level was loaded;
	 * renderPlayback skips a scene until currentFrame reaches it.
	 */
	public PropertyMap frameIndexMap = new PropertyMap();

	public int durationSeconds;
	public int fps;
	/**
	 * totalFrames is durationSeconds × fps; firstFrameNumber and lastFrameNumber bound the window
	 * that currentFrame is clamped to.
	 */
	public int totalFrames;
	public final int lastFrameNumber;
	public final int firstFrameNumber;

	public ObjectList touchData = new ObjectList();
	public PropertyMap pendingMap = new PropertyMap();

	/**
	 * Per-frame state rebuilt by updateLogic: spineBindings maps a spine container to the pooled
	 * wrapper posing it, and activeObjects lists the containers visible at currentFrame, sorted by
	 * draw order.
	 */
	public final PropertyMap spineBindings;
	public ObjectList playbackObjects;
	/**
	 * Keys are "resourceIndex_instance", e.g. "2_0" and "2_1" for two instances of skeleton entry
	 * 2.
	 */
	public final PropertyMap spineInstancePool;
	public final PropertyMap bitmapCache;
	/**
	 * Counts, per resource index as a string, how many pool wrappers updateLogic has handed out in
	 * the current frame.
	 */
	public final PropertyMap instanceCounters;
	/**
	 * Metadata containers keyed by name; the code reads "skeletonPaths", "bitmapPaths" and
	 * "fonts".
	 */
	public final PropertyMap metadataByName;
	public final ObjectList spineData;
	public final ObjectList bitmapData;
	public final ObjectList fontData;
	public final ObjectList decoPolyData;
	public final ObjectList activeObjects;
	public DeviceMetaDataContainer deviceMeta;
	public CameraDataContainer camera;
	
	public ReplayPlayer (RecordingPlayer player,String path) {

		spineBindings = new PropertyMap();
		bitmapCache = new PropertyMap();
		instanceCounters = new PropertyMap();
		metadataByName = new PropertyMap();
		spineData = new ObjectList();
		bitmapData = new ObjectList();
		fontData = new ObjectList();
		decoPolyData = new ObjectList();


		for(int i = 0 ; i <colors.length ; i++){
			colors[i] = new Color2(i / colors.length * 255, (colors.length - i) / colors.length * 255, 255, 255);
		}

		try {
			// A null result from gunzip makes the ByteArrayInputStream constructor throw, and the
			// catch below prints the exception, as it does for any other failure while reading.
			byte[] decompressedData = GzipHelper.gunzip(GameGDX.instance.platform.readBytes(path));
			ByteArrayInputStream byteStream = new ByteArrayInputStream(decompressedData);
			// resolveClass runs before each class in the stream is loaded, so any name rejected by
			// isRecordingClass stops reading with an InvalidClassException.
			ObjectInputStream recorderOis = new ObjectInputStream(byteStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isRecordingClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in recording");
					}
					return super.resolveClass(desc);
				}
			};
			Object object;
			// Reading ends at a serialized null or, at the end of the stream, when readObject
			// throws, which the catch absorbs. A later camera, deviceMeta or same-named metadata
			// replaces an earlier one, and accepted objects of other types are dropped.
			while ((object = recorderOis.readObject()) != null) {
				if (object instanceof SpineDataContainer) {
					spineData.add((SpineDataContainer) object);
				} else if (object instanceof BitmapDataContainer) {
					bitmapData.add((BitmapDataContainer) object);
				}else if (object instanceof CameraDataContainer) {
					camera =(CameraDataContainer) object;
				}else if (object instanceof TouchDataContainer) {
					touchData.add((TouchDataContainer) object);
				}else if (object instanceof DeviceMetaDataContainer) {
					deviceMeta =(DeviceMetaDataContainer) object;
				}else if (object instanceof GameFontDataContainer) {
					fontData.add((GameFontDataContainer) object);
				}else if (object instanceof DecoPolyDataContainer) {
					decoPolyData.add((DecoPolyDataContainer) object);
				}else if(object instanceof MetaDataContainer){
					MetaDataContainer metadata = (MetaDataContainer) object;
					metadataByName.put(metadata.name, metadata);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(camera == null){
			// Without a camera, renderPlayback draws no scenes, updateLogic leaves the zoom alone,
			// and toScreenX and toScreenY return coordinates unchanged.
			Logger.logWarning("");
		}

		// deviceMeta must have been read by this point, because it is dereferenced here without a
		// null check.
		fps = deviceMeta.FPS;
		durationSeconds = deviceMeta.RECORDING_DURATION_IN_SECONDS;
		totalFrames = durationSeconds * fps;
		frameStep = (int) (frameRate / (float)fps);

		/** Find the active animation frame window for current recording **/
		long startFrame = Long.MAX_VALUE;
		// The window is the union over the font, spine, bitmap and deco-poly containers; touch and
		// camera data do not widen it. With all four lists empty, the casts below turn
		// Long.MAX_VALUE into -1 and Long.MIN_VALUE into 0.
		long endFrame = Long.MIN_VALUE;

		for (int i = 0; i < fontData.size(); i++) {
			RecorderDataContainer container = (RecorderDataContainer) fontData.get(i);
			if (container.firstFrameNumber < startFrame) startFrame = container.firstFrameNumber;
			if (container.lastFrameNumber  > endFrame) endFrame = container.lastFrameNumber;
		}

		for (int i = 0; i < spineData.size(); i++) {
			RecorderDataContainer container = (RecorderDataContainer) spineData.get(i);
			if (container.firstFrameNumber < startFrame) startFrame = container.firstFrameNumber;
			if (container.lastFrameNumber  > endFrame) endFrame = container.lastFrameNumber;
		}

		for (int i = 0; i < bitmapData.size(); i++) {
			RecorderDataContainer container = (RecorderDataContainer) bitmapData.get(i);
			if (container.firstFrameNumber < startFrame) startFrame = container.firstFrameNumber;
			if (container.lastFrameNumber  > endFrame) endFrame = container.lastFrameNumber;
		}

		for (int i = 0; i < decoPolyData.size(); i++) {
			RecorderDataContainer container = (RecorderDataContainer) decoPolyData.get(i);
			if (container.firstFrameNumber < startFrame) startFrame = container.firstFrameNumber;
			if (container.lastFrameNumber  > endFrame) endFrame = container.lastFrameNumber;
		}

		currentFrame = (int) startFrame;
		lastFrameNumber = (int) endFrame;
		firstFrameNumber = currentFrame;

		/** Preload all Spine skeletons and images for playback **/
		Bitmap.skipPackedLookup = true;
		Bitmap.loadAtlasPath("Images/GUI/GamePlayView/HUD/package");
		spineInstancePool = new PropertyMap();

		/* For each replay a set of Spine skeletons is created and the resource index is mapped to an object pool.
		The maxInstances value from MetaDataContainer defines how many instances of a skeleton will be required during replay. */

		MetaDataContainer skeletonPathMeta = (MetaDataContainer) metadataByName.get("skeletonPaths");

		// Each non-null entry is "path:scale:flag" and its array index is the resource index. For
		// example, "a/b/skel.json:0.5:0" loads directory "a/b" at scale 0.5 into maxInstances[i]
		// pool wrappers.
		for (int i = 0; i < skeletonPathMeta.metaData.length; i++) {
			if(skeletonPathMeta.metaData[i] == null) continue;

			String[] skeletalInfo = skeletonPathMeta.metaData[i].split(":");
			String skeletonPath = skeletalInfo[0] ;
			float skeletonSize = Float.parseFloat(skeletalInfo[1]);
			if(skeletonSize == 0) skeletonSize = 0.28f; // fall back to a default skeleton scale

			final short maxInstances = skeletonPathMeta.maxInstances[i];

			try {
				// A path without "/" makes substring throw, and the catch then skips that entry,
				// leaving it with no pool wrappers.
				SpineAnimationData spineAnimationData = new SpineAnimationData(skeletonPath.substring(0, skeletonPath.lastIndexOf("/")), skeletonSize);
				for (int j = 0; j < maxInstances; j++) {
					SpineSkeletonWrapper wrapper = new SpineSkeletonWrapper(this, spineAnimationData);
					wrapper.eventsDisabled = true; // Disable event callbacks
					spineInstancePool.put(i + "_" + j, wrapper);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Bitmap entries are "path:flag"; the cache is keyed by path, so a repeated path replaces
		// the earlier Bitmap.
		String[] p2 = ((MetaDataContainer) metadataByName.get("bitmapPaths")).metaData;
		for (int i = 0; i < p2.length; i++) {
			if(p2[i] == null) continue;

			String imagePath = p2[i].split(":")[0];
			bitmapCache.put(imagePath,new Bitmap(imagePath));
		}

		playbackObjects = new ObjectList();
		activeObjects = new ObjectList();

		if(deviceMeta != null){
			// Sizes the window to 70% of the recorded viewport, e.g. 1920×1080 becomes 1344×756.
			Gdx.graphics.setWindowedMode((int)(deviceMeta.viewPortWidth * 0.7f),(int)(deviceMeta.viewPortHeight * 0.7f));

			try {
				/* Construct and maintain a map of playback objects based on the frame at which a level was loaded. */
				Object[] levelKeys = deviceMeta.frameCountVsLevelMapping.keySet().toArray();
				// Sorting the keys loads the levels in frame order; the Integer cast below
				// requires every key to be an Integer, and any exception ends the loading loop
				// through the catch.
				Arrays.sort(levelKeys);

				for(int i = 0 ; i < levelKeys.length;i ++) {
					String pathToPlaybackLevel = deviceMeta.frameCountVsLevelMapping.get(levelKeys[i]);
					if(pathToPlaybackLevel != null) {
						// Only the part of the mapped value before the first ':' is used as the
						// asset path.
						GameScene game = player.loadAsset(pathToPlaybackLevel.split(":")[0]);
						playbackObjects.add(game);
						frameIndexMap.put(i, (Integer) levelKeys[i]);
					}
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onKeyRepeated(int keyCode, int value) {
	}

	@Override
	public void onKeyReleased(int keyCode, int value) {
		// Code 117 starts forward play and 116 starts backward play. onKeyPressed clears the
		// same flags with the same codes.
		if (keyCode == 117) {
			playingForward = true;
		} else if (keyCode == 116) {
			playingBackward = true;
		}
	}

	@Override
	public void onKeyPressed(int keyCode, int value) {
		if (keyCode == 117) {
			playingForward = false;
		} else if (keyCode == 116) {
			playingBackward  = false;
		}
	}

	@Override
	public void loadResources() {
	}

	/**
	 * Draws level scenes around the recorded camera centre, then the active entries whose metadata
	 * flag is 0; it relies on activeObjects and spineBindings built by updateLogic.
	 */
	@Override
	public void renderPlayback(PolygonSpriteBatch polygonSpriteBatch, float alpha) {

		/** Render each Playback object based on when the GamePlay reached certain stage. **/
		/** Read each GameScene object and render its sceneEntities at specific frame using saved Camera coordinates **/
		for (int j = 0; j < playbackObjects.size(); j++) {
			GameScene object = (GameScene) playbackObjects.get(j);
			if (object != null) {
				if(camera != null) {
					// Camera arrays are indexed relative to camera.firstFrameNumber, so frames
					// before the camera's first sample are skipped.
					int index = (int) (currentFrame - camera.firstFrameNumber);
					if (index < 0) continue;

					int frameIndex = (Integer)frameIndexMap.get(j);
					if(frameIndex > currentFrame) continue; // Only drawn once the level's start frame is reached

					if (object.paintList.size() > 0) {
						// The paint list is re-sorted on every draw before its entities are
						// painted with the camera centre as their offset.
						object.quickSortByDrawOrder(0, object.paintList.size() - 1, object.paintList);
					}

					for (int i = 0; i < object.paintList.size(); i++) {
						float x = camera.posX[index] + camera.width[index] / 2.0f;
						float y = camera.posY[index] + camera.height[index] / 2.0f;
						((GameEntity) object.paintList.get(i)).paintPlayback(polygonSpriteBatch, new Vector22(x, y), playbackScale,this);
					}

					object.paintPolygons(polygonSpriteBatch,this, Vector22.origin);
				}
			}
		}

		/** Render Other Entities using the saved camera coordinates for Scaling entities w.r.t the GamePlay View **/
		instanceCounters.clear();
		for (int j = 0; j < activeObjects.count(); j++) {

			/** Render Spine animations based on current frame **/
			if(activeObjects.get(j) instanceof SpineDataContainer){
				SpineDataContainer spineContainer = (SpineDataContainer)activeObjects.get(j);

				int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);
				// Resource indices are stored 1-based with 0 meaning none. Spine containers reach
				// activeObjects only with a non-zero index, so no -1 check is needed here.
				int resIndex = spineContainer.resourceIndex[frameIndex] - 1;

				MetaDataContainer skeletonPathMeta = (MetaDataContainer)metadataByName.get("skeletonPaths");
				String metadata = skeletonPathMeta.getMetaData(resIndex);

				String[] flags = metadata.split(":");
				// The third field of a skeleton entry chooses the pass: 0 draws here, and
				// updateLogic has then placed the skeleton through toScreenX and toScreenY.
				boolean scaleFactor = Integer.parseInt(flags[2]) == 0;

				/** The metadata flag selects whether the entry is drawn here or in the UI pass. **/
				if(scaleFactor) {
					SpineSkeletonWrapper wrapper = (SpineSkeletonWrapper)spineBindings.get(spineContainer);
					SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch,wrapper.skeleton);

				}


			} else if(activeObjects.get(j) instanceof BitmapDataContainer){
				BitmapDataContainer spineContainer = (BitmapDataContainer) activeObjects.get(j);

				int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);
				int resourceIndex = spineContainer.resourceIndex[frameIndex] - 1;

				if(resourceIndex == -1) continue;

				MetaDataContainer bitmapPathMeta = (MetaDataContainer)metadataByName.get("bitmapPaths");
				String metadata = bitmapPathMeta.getMetaData(resourceIndex);

				String[] flags = metadata.split(":");
				// The second field of a bitmap entry chooses the pass. Here positions go through
				// toScreenX and toScreenY, and origin and scale are stored in hundredths, so
				// scaleX 150 draws at 1.5.
				boolean shouldDraw = Integer.parseInt(flags[1]) == 0;

				/** The metadata flag selects whether the entry is drawn here or in the UI pass. **/
				if(shouldDraw) {
					Bitmap bitmap = (Bitmap)bitmapCache.get(flags[0]);

					Bitmap.drawBitmapTinted(polygonSpriteBatch, bitmap,
							toScreenX(spineContainer.posX[frameIndex]), toScreenY(spineContainer.posY[frameIndex]), spineContainer.originX[frameIndex] / 100f, spineContainer.originY[frameIndex] / 100f,
							spineContainer.rotation[frameIndex],
							spineContainer.scaleX[frameIndex] / 100f, spineContainer.scaleY[frameIndex] / 100f, 255, 255, 255, 255);
				}

			}else if(activeObjects.get(j) instanceof GameFontDataContainer){
				GameFontDataContainer spineContainer = (GameFontDataContainer) activeObjects.get(j);

				int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);
				int resourceIndex = spineContainer.resourceIndex[frameIndex] - 1;

				MetaDataContainer bitmapPathMeta = (MetaDataContainer)metadataByName.get("fonts");
				String metadata = bitmapPathMeta.getMetaData(resourceIndex);

				String[] flags = metadata.split(":");
				// A font entry's last field is the flag and everything before the last ':' is the
				// text, so "Score: 10:0" draws "Score: 10". Its position is passed unconverted.
				boolean shouldDraw = Integer.parseInt(flags[flags.length-1]) == 0;

				/** The metadata flag selects whether the entry is drawn here or in the UI pass. **/
				if(shouldDraw) {
					Bitmap.drawTextScaled(polygonSpriteBatch, metadata.substring(0,metadata.lastIndexOf(":")), spineContainer.posX[frameIndex], spineContainer.posY[frameIndex], spineContainer.scaleX[frameIndex] / 100f);
				}
			}
		}

	}

	@Override
	public void render3D(ModelBatch modelBatch) {
	}

	/**
	 * Mirrors renderPlayback's entry loop with the flags inverted and raw positions, skipping
	 * bitmaps without a texture. It then draws touch markers and the progress bar.
	 */
	@Override
	public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {

		/** Render recorded entries flagged for the UI pass based on current frame **/
		instanceCounters.clear();
		for (int j = 0; j < activeObjects.count(); j++) {
			if(activeObjects.get(j) instanceof SpineDataContainer){
				SpineDataContainer spineContainer = (SpineDataContainer)activeObjects.get(j);

				int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);
				int resourceIndex = spineContainer.resourceIndex[frameIndex] - 1;

				MetaDataContainer skeletonPathMeta = (MetaDataContainer)metadataByName.get("skeletonPaths");
				String metadata = skeletonPathMeta.getMetaData(resourceIndex);

				String[] flags = metadata.split(":");
				boolean shouldRender = Integer.parseInt(flags[2]) != 0;

				/** The metadata flag selects whether the entry is drawn here or in the playback pass. **/
				if(shouldRender) {
					SpineSkeletonWrapper wrapper = (SpineSkeletonWrapper)spineBindings.get(spineContainer);
					SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, wrapper.skeleton);
				}

			} else if(activeObjects.get(j) instanceof BitmapDataContainer){
				BitmapDataContainer spineContainer = (BitmapDataContainer) activeObjects.get(j);

				int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);
				int resourceIndex = spineContainer.resourceIndex[frameIndex] - 1;

				if(resourceIndex == -1) continue;

				MetaDataContainer bitmapPathMeta = (MetaDataContainer)metadataByName.get("bitmapPaths");
				String metadata = bitmapPathMeta.getMetaData(resourceIndex);

				String[] flags = metadata.split(":");
				boolean shouldDraw = Integer.parseInt(flags[1]) != 0;

				/** The metadata flag selects whether the entry is drawn here or in the playback pass. **/
				if(shouldDraw) {
					Bitmap  bitmap = (Bitmap)bitmapCache.get(flags[0]);
					if(bitmap.texture == null) continue;

					Bitmap.drawBitmapTinted(polygonSpriteBatch, bitmap,
							spineContainer.posX[frameIndex], spineContainer.posY[frameIndex], spineContainer.originX[frameIndex] / 100f, spineContainer.originY[frameIndex] / 100f,
							spineContainer.rotation[frameIndex], spineContainer.scaleX[frameIndex] / 100f, spineContainer.scaleY[frameIndex] / 100f, 255, 255, 255, 255);
				}
			} else if(activeObjects.get(j) instanceof GameFontDataContainer){
				GameFontDataContainer spineContainer = (GameFontDataContainer) activeObjects.get(j);

				int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);
				int resourceIndex = spineContainer.resourceIndex[frameIndex] - 1;

				MetaDataContainer bitmapPathMeta = (MetaDataContainer)metadataByName.get("fonts");
				String metadata = bitmapPathMeta.getMetaData(resourceIndex);

				String[] flags = metadata.split(":");
				boolean shouldDraw = Integer.parseInt(flags[flags.length-1]) != 0;

				/** The metadata flag selects whether the entry is drawn here or in the playback pass. **/
				if(shouldDraw) {
					Bitmap.drawTextScaled(polygonSpriteBatch, metadata.substring(0,metadata.lastIndexOf(":")), spineContainer.posX[frameIndex], spineContainer.posY[frameIndex], spineContainer.scaleX[frameIndex] / 100f);
				}
			}
		}

		/** Touch Rendered UI to represent Touch in the tool **/
		for (int j = 0; j < touchData.size(); j++) {
			RecorderDataContainer container = (TouchDataContainer) touchData.get(j);
			int relativeFrame = (int) (currentFrame - container.firstFrameNumber);
			// A touch sample is used only while currentFrame lies within that container's own
			// first and last frame.
			if(relativeFrame < 0 || relativeFrame > container.lastFrameNumber - container.firstFrameNumber ) continue;
			float x = container.posX[relativeFrame];
			float y = container.posY[relativeFrame];
			Color2 color = colors[0];
			// A sample with a zero coordinate keeps the previous marker position, because touchX
			// and touchY persist across frames and containers; the marker is a 100×100 square
			// centred there.
			if(x!=0 && y!=0){
				touchX = x;
				touchY = y;
			}
			if(touchX != -1 && touchY != -1)
				Bitmap.drawPixelRect(polygonSpriteBatch, touchX-50 , touchY-50 , 100, 100, color.red,color.green,color.blue, 255);
		}

		/** Render GUI to represent the progess of playback **/
		float lineStart = 100f;
		float lineEnd = GameManager.screenWidth - 100f;
		float indicatorRadius = 20f;
		int indicatorThickness = 6;
		int lineThickness = 7;
		float yPosOnScreen = GameManager.screenHeight * 0.80f;

		Bitmap.drawLine(polygonSpriteBatch,lineStart, yPosOnScreen, lineEnd, yPosOnScreen,lineThickness,0,255,0,255);
		// The indicator moves linearly along the bar: with frames 0 to 1000, currentFrame 250 and
		// screenWidth 1280, the bar runs from 100 to 1180, so the circle is at 100 + 0.25 × 1080 =
		// 370.
		Bitmap.drawCircle(polygonSpriteBatch,new Vector2((currentFrame - firstFrameNumber) * 1.0f / (lastFrameNumber - firstFrameNumber) * (lineEnd - lineStart) + lineStart,yPosOnScreen),indicatorRadius, indicatorThickness, 10, 255, 0, 255, 255);
	}

	@Override
	public void unloadResources() {
	}

	@Override
	public void onPointerDragged(int pointer, int x, int y) {
		// x is a position on the progress bar; seekToFrame maps it back to a frame.
		seekToFrame(x);
	}

	@Override
	public void onPointerPressed(int pointer, int x, int y) {
		seekToFrame(x);
	}

	@Override
	public void onPointerReleased(int pointer, int x, int y) {
	}

	@Override
	public void animationEventOfSkeleton(int i, float v, String s) {
	}

	@Override
	public void animationInterruptedOfSkeleton(int i, int i1) {
	}

	@Override
	public void animationStateCompleteOfSkeleton(int i) {
	}

	@Override
	public void onAfterLoad() {
	}

	@Override
	public void finish() {
	}

	/**
	 * Advances playback and, when the frame changes, rebuilds the per-frame state that both render
	 * methods read.
	 */
	@Override
	public void updateLogic() {

		if (playingForward) {
			// Example with frameStep 2: from position 10 and lastSeekFrame 10, one tick gives
			// delta 1 and no change; the next gives delta 2, so currentFrame rises by 1 and
			// lastSeekFrame becomes 12.
			playingForward = continuous;
			position++;
			long delta = Math.abs((position - lastSeekFrame));
			if(delta >= frameStep || lastSeekFrame == -1) {
				lastSeekFrame = position;
				currentFrame += (delta / frameStep);
			}
		} else if (playingBackward) {
			playingBackward = continuous;
			position--;
			long delta = Math.abs((position - lastSeekFrame));
			if(delta >= frameStep) {
				lastSeekFrame = position;
				currentFrame -= (delta / frameStep);
			}
		}

		// Clamping keeps currentFrame between firstFrameNumber and lastFrameNumber - 1, so
		// stepping and seeking never leave the recorded window.
		position = (long) GeometryUtils.clamp(0, totalFrames * frameStep, position);
		currentFrame = (int) GeometryUtils.clamp(firstFrameNumber, lastFrameNumber-1,currentFrame);
		// playbackScale is reset to 1 on every tick; toScreenX, toScreenY and applySpineTransform
		// multiply by it.
		playbackScale = 1f;
		// An unchanged frame returns here, so a paused replay neither re-binds skeletons nor
		// resets the zoom.
		if (lastAppliedFrame == currentFrame) return;
		lastAppliedFrame = currentFrame;

		if(camera != null) {
			final int index = (int) (currentFrame - camera.firstFrameNumber);
			if (index >= 0) {
				// Camera scale is stored in hundredths, so 80 sets a zoom of 0.8.
				final float scale = camera.scaleX[index] / 100f;
				GameManager.cameraHolder.setZoom(scale);
			}
		}

		/** First parse all frame data at current frame and populate arrays for the current frame **/
		instanceCounters.clear();
		spineBindings.clear();
		activeObjects.clear();

		/** Bind Spine animations to the available pool instances **/
		for (int i = 0; i < spineData.size(); i++) {
			SpineDataContainer spineContainer = (SpineDataContainer) spineData.get(i);
			int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);
			if(frameIndex < 0 || frameIndex > spineContainer.lastFrameNumber - spineContainer.firstFrameNumber) continue;
			int resIndex = spineContainer.resourceIndex[frameIndex] - 1;
			// A container is bound only when it has a resource and a non-zero animation id at this
			// frame.
			if(resIndex != -1 && spineContainer.currentAnim[frameIndex] != 0x00) {

				if(frameIndex > spineContainer.lastFrameNumber - spineContainer.firstFrameNumber) continue;

				// Containers sharing a resource take successive pool instances, e.g. "3_0" then
				// "3_1". A null lookup leaves the container unbound and out of activeObjects for
				// this frame.
				int instanceIndex = (int) instanceCounters.getOrDefault(resIndex + "",0);
				SpineSkeletonWrapper wrapper = (SpineSkeletonWrapper) spineInstancePool.get(resIndex + "_" + instanceIndex);
				if(wrapper != null){

					instanceCounters.put(resIndex + "",++instanceIndex);
					spineBindings.put(spineContainer,wrapper);
					activeObjects.add(spineContainer);

					MetaDataContainer skeletonPathMeta = (MetaDataContainer)metadataByName.get("skeletonPaths");
					String metadata = skeletonPathMeta.getMetaData(resIndex);
					String[] flags = metadata.split(":");

					// When the recorded animation differs, the skeleton is reset to its setup pose
					// and the new animation started. Its time is set to no less than 0.05 and no
					// more than the lesser of the current and recorded times, the latter in
					// hundredths. The recorded transform is applied again after the state, so the
					// final world update uses it.
					if(wrapper.currentAnimId != spineContainer.currentAnim[frameIndex]){
						wrapper.skeleton.setToSetupPose();
						wrapper.setAnimationLooped(spineContainer.currentAnim[frameIndex],false);

						if(!wrapper.animationMissing){
							// A non-zero third field places the skeleton at raw recorded
							// coordinates for renderUI; 0 maps them to the screen for
							// renderPlayback.
							boolean shouldApplyRawPosition = Integer.parseInt(flags[2]) != 0;
							applySpineTransform(spineContainer, frameIndex, wrapper, shouldApplyRawPosition);
							wrapper.setTime(Math.max(0.050000004f,Math.min(wrapper.getTime(),spineContainer.currentTime[frameIndex] / 100f)));

							wrapper.skeleton.updateWorldTransform();
							wrapper.applySkeletonState();
							wrapper.skeleton.updateWorldTransform();
							wrapper.applySkeletonState();

							applySpineTransform(spineContainer, frameIndex, wrapper, shouldApplyRawPosition);
							wrapper.skeleton.updateWorldTransform();
						} else {
							// A missing animation is only logged; the container stays bound and
							// active.
							Logger.logWarning("ERROR");
						}
					} else {
						if(!wrapper.animationMissing) {
							boolean shouldApplyRawPosition = Integer.parseInt(flags[2]) != 0;
							applySpineTransform(spineContainer, frameIndex, wrapper, shouldApplyRawPosition);
							// For the same animation, the wrapper's time changes only when the
							// recorded time is earlier than its current time.
							wrapper.setTime(Math.min(wrapper.getTime(), spineContainer.currentTime[frameIndex] / 100f));
							wrapper.skeleton.updateWorldTransform();
							wrapper.applySkeletonState();
						}
					}
				}
			}
		}

		/** Update the active objects with the Bitmap **/
		for (int i = 0; i < bitmapData.size(); i++) {
			BitmapDataContainer spineContainer = (BitmapDataContainer) bitmapData.get(i);
			int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);

			if(frameIndex < 0 || frameIndex > spineContainer.lastFrameNumber - spineContainer.firstFrameNumber) {
				continue;
			}
			int resIndex = spineContainer.resourceIndex[frameIndex] - 1;
			// Bitmaps and fonts need no pooled instance: any entry inside its window with a
			// 1-based resource index of at least 1 becomes active.
			if(resIndex >= 0) {
				activeObjects.add(spineContainer);
			}
		}

		/** Update the game font array to be drawn on UI based on respective data at the current frame **/
		for (int i = 0; i < fontData.size(); i++) {
			GameFontDataContainer spineContainer = (GameFontDataContainer) fontData.get(i);
			int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);

			if(frameIndex < 0 || frameIndex > spineContainer.lastFrameNumber - spineContainer.firstFrameNumber) {
				continue;
			}
			int resIndex = spineContainer.resourceIndex[frameIndex] - 1;
			if(resIndex >= 0) {
				activeObjects.add(spineContainer);
			}
		}

		/** Sort the Active animation and bitmap instances based on their draw order **/
		if(activeObjects.size() > 0) {
			// The non-empty check is needed because sortByDrawOrder reads a pivot before comparing
			// bounds.
			sortByDrawOrder(0, activeObjects.size() - 1, activeObjects);
		}
	}

	@Override
	public void onGameEvent(int id, String value) {
	}

	@Override
	public void onGameCommand(int id, int cmd, String[] value) {
	}

	/**
	 * Converts a recorded x into screen space around the camera centre. For example, screenWidth
	 * 1280, posX 1000 and width 800 put the centre at 1400, so x 1500 becomes 640 + 100 ×
	 * playbackScale. Without a camera, or before its first frame, x is returned unchanged.
	 */
	public float toScreenX(float x) {
		if(camera == null) return  x;
		int frameIndex = (int) (currentFrame - camera.firstFrameNumber);
		if(frameIndex < 0) return x;

		return GameManager.screenWidth/2 + (x - (camera.posX[frameIndex] +  camera.width[frameIndex]/2.0f)) * playbackScale;
	}

	/**
	 * The vertical counterpart of toScreenX: half the screen height plus the offset from the
	 * camera's vertical centre, times playbackScale, with the same fallbacks.
	 */
	public float toScreenY(float y) {
		if(camera == null) return  y;
		int frameIndex = (int) (currentFrame - camera.firstFrameNumber);
		if(frameIndex < 0) return y;

		return GameManager.screenHeight/2 + (y - (camera.posY[frameIndex] +  camera.height[frameIndex]/2.0f))  * playbackScale;
	}

	/** Implementation of the QuickSort algorithm used to determine the draw order of the container objects/Animations **/
	public void sortByDrawOrder(int left, int right, ObjectList objects) {
		// Each container is compared by its drawOrder sample at currentFrame, taken relative to
		// its own first frame. The middle element is the pivot, and equal elements are swapped so
		// both scans always progress.
		RecorderDataContainer pivot = (RecorderDataContainer) objects.get(left + (right - left) / 2);
		int pivotIndex = (int) (currentFrame - pivot.firstFrameNumber);
		int i = left;
		int j = right;
		while (i <= j) {
			// An exception while scanning, such as an index outside a drawOrder array, is printed,
			// and partitioning continues from the current i and j.
			try {
				while (((RecorderDataContainer) objects.get(i)).drawOrder[(int) (currentFrame - ((RecorderDataContainer) objects.get(i)).firstFrameNumber)] < pivot.drawOrder[pivotIndex]) {
					i++;
				}

				while (((RecorderDataContainer) objects.get(j)).drawOrder[(int) (currentFrame - ((RecorderDataContainer) objects.get(j)).firstFrameNumber)] > pivot.drawOrder[pivotIndex]) {
					j--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (i <= j) {
				swapEntries(i, j, objects);
				i++;
				j--;
			}
		}

		if (left < j)
			sortByDrawOrder(left, j, objects);
		if (i < right)
			sortByDrawOrder(i, right, objects);
	}

	public final void seekToFrame(int value) {

		// This is the inverse of the progress bar in renderUI: the bar starts at 100 and is
		// screenWidth - 200 long. For example, value 370 with screenWidth 1280 gives 0.25. Values
		// at either end or outside the bar leave the frame unchanged but still reset position.
		float eventSeekPercent = (value - 100.0f) / (GameManager.screenWidth - 200.0f);

		if (eventSeekPercent > 0 && eventSeekPercent < 1) {
			currentFrame = (int) (firstFrameNumber  + eventSeekPercent * (lastFrameNumber  - firstFrameNumber ));
		}

		// Setting both counters to the same value restarts updateLogic's delta from zero at the
		// sought frame.
		position = currentFrame;
		lastSeekFrame = currentFrame;
	}

	/**
	 * Array names are stripped of their brackets: "[I" becomes the one-character "I" and is
	 * accepted, while "[[Ljava.lang.String;" unwraps to "java.lang.String". A class is accepted
	 * only when its package exactly equals the container package, java.lang or java.util, so
	 * subpackages and the default package are rejected.
	 */
	private static boolean isRecordingClass(String name) {
		String type = name;
		while (type.startsWith("[")) type = type.substring(1);
		if (type.length() != name.length()) {
			if (type.length() == 1) return true;
			if (!type.startsWith("L") || !type.endsWith(";")) return false;
			type = type.substring(1, type.length() - 1);
		}
		String recorderClass = RecorderDataContainer.class.getName();
		String recorderPackage = recorderClass.substring(0, recorderClass.lastIndexOf('.'));
		int dot = type.lastIndexOf('.');
		String pkg = dot < 0 ? "" : type.substring(0, dot);
		return pkg.equals(recorderPackage) || pkg.equals("java.lang") || pkg.equals("java.util");
	}

	public final void swapEntries(int i, int j, ObjectList objects) {
		// Swaps directly in the list that the ObjectList wraps.
		Collections.swap(objects.list, i, j);
	}

	/**
	 * Raw placement serves skeletons drawn in renderUI, and screen mapping serves those drawn in
	 * renderPlayback. Scale is stored in hundredths and multiplied by playbackScale, so 50 gives
	 * 0.5, while rotation is applied as recorded.
	 */
	public final void applySpineTransform(SpineDataContainer spineData, int frameIndex, SpineSkeletonWrapper wrapper, boolean applyRawPosition) {
		if(!applyRawPosition)
			wrapper.skeleton.setPosition(toScreenX(spineData.posX[frameIndex]),  toScreenY(spineData.posY[frameIndex]));
		else
			wrapper.skeleton.setPosition(spineData.posX[frameIndex], spineData.posY[frameIndex]);

		wrapper.skeleton.getRootBone().setScale(spineData.scaleX[frameIndex] / 100f * playbackScale, spineData.scaleY[frameIndex] / 100f * playbackScale);
		wrapper.skeleton.getRootBone().setRotation(spineData.rotation[frameIndex]);
	}
}
