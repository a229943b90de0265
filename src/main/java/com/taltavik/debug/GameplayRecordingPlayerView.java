/*
 * Plays back a recorded gameplay file by drawing each recorded object's skeleton, marker and label
 * frame by frame while it temporarily acts as GameManager's current view. The constructor parses a
 * header section of object declarations and an fps line, ending at "#data". It then reads frame#
 * blocks listing each object's position, scale and bounds, and finally swaps itself in as current
 * view and canvas. paint counts its calls, divides the count by 60/fps to pick a recorded frame,
 * and restores the saved view once the frames run out.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GameplayRecordingPlayerView extends GameView {

    /**
     * Objects are looked up by name; only "P1" has its own skin, and all others use
     * RecordedObjectSkin.defaultSkin.
     */
    public final Map skinsByName = new HashMap<String, RecordedObjectSkin>() {
        {
            put("P1", new RecordedObjectSkin(ColorRGBA.primary, 10, ColorRGBA.secondary, 1.0f, true));
        }
    };
    /**
     * Must be between 1 and 60: above 60, 60/fps is 0 in integer arithmetic and the division in
     * paint throws, as it does for 0.
     */
    public int fps;
    /**
     * The view that was current before playback, put back by restoreGameManager.
     */
    public GameView savedGameView;
    public ArrayList frames;
    public int frameCounter;

    public GameplayRecordingPlayerView(File file) {
        DictionaryKeyValue objectHeardData = new DictionaryKeyValue();
        frames = new ArrayList();
        // The whole file is read through a libGDX internal file handle and split into lines.
        String[] splits = Gdx.files.internal(file.getAbsolutePath().replace("\\", "/")).readString().split("\n");

        // Header section: object declarations and fps, terminated by "#data"
        int i;
        for (i = 0; i < splits.length; i++) {
            String line = splits[i].trim();
            if (line.equals("#data")) break;

            if (line.startsWith("@")) {
                int objectId = Integer.parseInt(line.split("@")[1]);
                // An "@<id>" line must be followed by exactly two "key:value" lines, skeleton path
                // then scale, which ++i consumes; only the text between the first and second colon
                // is kept.
                String skeletonPath = splits[++i].trim().split(":")[1];
                float scale = Float.parseFloat(splits[++i].trim().split(":")[1]);

                ObjectHeaderData data = new ObjectHeaderData();
                data.id = objectId;
                data.skeletonPath = skeletonPath;
                data.scale = scale;
                // Skeleton resources are loaded from the folder that holds the skeleton file, at
                // the header scale.
                data.spineSkeleton = new SpineSkeleton(null, new SkeletonResources((data.skeletonPath.substring(0, data.skeletonPath.lastIndexOf("/"))), data.scale));

                // Keyed by int id, matching the Integer.parseInt lookup in the data section.
                objectHeardData.put(data.id, data);
            } else if (line.startsWith("fps")) {
                fps = Integer.parseInt(line.split(":")[1]);
            }
        }

        FrameData activeFrame = null;
        ObjectFrameData objectData = null;

        // Data section: per-frame object states
        for (; i < splits.length; i++) {

            String line = splits[i].trim();
            if (line.equals("")) {
                break;
            }

            if (line.startsWith("frame#")) {
                // A new frame begins here, so any "@" line before the first frame# would hit a
                // null activeFrame.
                activeFrame = new FrameData();
                frames.add(activeFrame);
            } else if (line.startsWith("@")) {
                objectData = new ObjectFrameData();
                activeFrame.objects.add(objectData);

                String id = line.split("@")[1];
                // Each frame entry shares the header object, and therefore the skeleton, parsed
                // earlier.
                objectData.header = (ObjectHeaderData) objectHeardData.get(Integer.parseInt(id));
            } else if (line.startsWith("pos:")) {
                objectData.position = new Vector22(Utility.parseFloatArray(line.split(":")[1]));
            } else if (line.startsWith("scale:")) {
                objectData.scale = new Vector22(Utility.parseFloatArray(line.split(":")[1]));
            } else if (line.startsWith("bounds:")) {
                // A bare "bounds:" line splits into a single piece and leaves bounds null.
                if (line.split(":").length > 1) {
                    objectData.bounds = Utility.parseFloatArray(line.split(":")[1]);
                }
            }
        }

        // The previous view is saved before this one takes over as both view and canvas.
        savedGameView = GameManager.currentView;
        GameManager.currentView = this;
        GameManager.currentCanvas = GameManager.currentView;

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        Bitmap.clearScreen();
        // The counter is incremented before use, so with fps 30 frame 0 is shown for one call (1/2
        // = 0) and each later frame for two.
        frameCounter++;
        if (frameCounter / (60 / fps) >= frames.size()) {
            // After the last frame the saved view is restored and nothing more is drawn.
            restoreGameManager();
            return;
        }
        FrameData frameData = (FrameData) frames.get(frameCounter / (60 / fps));
        for (int i = 0; i < frameData.objects.size(); i++) {
            ObjectFrameData objectData = (ObjectFrameData) frameData.objects.get(i);
            Vector22 pos = objectData.position;
            Vector22 scale = objectData.scale;

            // For "chars/P1/skeleton.skel" this gives "P1", the key looked up in skinsByName.
            String name = objectData.header.skeletonPath.replace("/skeleton.skel", "");
            name = name.substring(name.lastIndexOf("/") + 1);

            RecordedObjectSkin skin = RecordedObjectSkin.defaultSkin;
            if (skinsByName.get(name) != null) {
                skin = (RecordedObjectSkin) skinsByName.get(name);
            }

            if (skin.showLabel) {
                Bitmap.drawTextTintedScaled(polygonSpriteBatch, name, pos.x, pos.y, skin.labelColor, skin.labelScale);
            }

            Bitmap.fillRect(polygonSpriteBatch, pos.x, pos.y, skin.markerSize, skin.markerSize, skin.markerColor);

            // The shared skeleton is repositioned and its root bone rescaled for this frame before
            // it is updated and drawn.
            objectData.header.spineSkeleton.skeleton.setX(pos.x);
            objectData.header.spineSkeleton.skeleton.setY(pos.y);
            objectData.header.spineSkeleton.skeleton.getRootBone().setScale(scale.x, scale.y);

            objectData.header.spineSkeleton.updateFrame();
            SpineSkeleton.draw(polygonSpriteBatch, objectData.header.spineSkeleton.skeleton);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void keyTyped(int keyCode, int modifiers) {

    }

    @Override
    public void keyPressed(int keyCode, int modifiers) {

    }

    @Override
    public void keyReleased(int keyCode, int modifiers) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pauseView() {

    }

    @Override
    public void exitView() {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void onTextInput(int id, String text) {

    }

    @Override
    public void onSelection(int id, int index, String[] options) {

    }

    public void restoreGameManager() {
        // The canvas is reset along with the view, mirroring the swap in the constructor.
        GameManager.currentView = savedGameView;
        GameManager.currentCanvas = GameManager.currentView;
    }


    @Override
    public void deallocate() {

    }
}
