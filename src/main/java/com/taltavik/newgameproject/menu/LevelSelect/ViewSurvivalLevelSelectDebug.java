/*
 * Shows three room buttons, ten level buttons and a PLAY button for survival maps, and builds the
 * current LevelInfo from the room and level clicked. The selected room is not kept in this view:
 * pointerReleased stores it with LevelInfo.setAttemptCount, and paint reads it back with
 * getAttemptCount to highlight it. A level click reads that room number at click time to build the
 * id, names and map path, so the room must be picked before the level. Picking another room
 * afterwards leaves the built level as it was. PLAY pushes view 500 with whatever LevelInfo holds
 * as current.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ViewSurvivalLevelSelectDebug extends GameView {

    /**
     * The constructor reads these to create the buttons, and paint and pointerReleased use them as
     * loop bounds. Raising them after construction makes get(i) run past the lists.
     */
    public int roomCount = 3;
    public int levelCount = 10;

    public ArrayList roomButtons;
    public ArrayList levelButtons;

    public GUIObject playButton;
    /**
     * 1-based id of the last level button clicked, 0 until one is clicked. It is used only for the
     * green highlight.
     */
    public int selectedLevel;

    public ViewSurvivalLevelSelectDebug() {
        selectedLevel = 0;

        viewId = 510;

        roomButtons = new ArrayList();
        levelButtons = new ArrayList();
        for (int i = 0; i < roomCount; i++) {
            // Rooms sit 250 apart starting at x = 70, at y = 150, so room 3 is at x = 570. Each
            // button id is its 1-based number.
            GUIObject go = GUIObject.createTextButton(i + 1, "Room " + (i + 1), 70 + i * 250, 150, 100, 100);
            roomButtons.add(go);
        }
        for (int i = 0; i < levelCount; i++) {
            // Levels sit 120 apart starting at x = 70, at y = 300, so level 10 is at x = 1150.
            GUIObject go = GUIObject.createTextButton(i + 1, "Level " + (i + 1), 70 + i * 120, 300, 100, 100);
            levelButtons.add(go);
        }

        playButton = GUIObject.createTextButton(100, " PLAY ", (GameManager.screenWidth / 2), (int) (GameManager.screenHeight * 0.8f), 100, 100);

    }

    @Override
    public void exitView() {

    }

    @Override
    public void keyRepeated(int i, int i2) {

    }

    @Override
    public void pauseView() {

    }

    @Override
    public void keyPressed(int i, int i2) {

    }

    @Override
    public void keyReleased(int i, int i2) {

    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < roomCount; i++) {
            if (LevelInfo.getAttemptCount() == i + 1) {
                Bitmap.fillRect(polygonSpriteBatch, ((GUIObject) roomButtons.get(i)).getCenterX() - (((GUIObject) roomButtons.get(i)).width / 2), ((GUIObject) roomButtons.get(i)).getCenterY() - (((GUIObject) roomButtons.get(i)).height / 2), ((GUIObject) roomButtons.get(i)).width, ((GUIObject) roomButtons.get(i)).height, 0, 255, 0, 255);
            }
            ((GUIObject) roomButtons.get(i)).paint(polygonSpriteBatch);

        }

        for (int i = 0; i < levelCount; i++) {
            if (selectedLevel == i + 1) {
                Bitmap.fillRect(polygonSpriteBatch, ((GUIObject) levelButtons.get(i)).getCenterX() - (((GUIObject) levelButtons.get(i)).width / 2), ((GUIObject) levelButtons.get(i)).getCenterY() - (((GUIObject) levelButtons.get(i)).height / 2), ((GUIObject) levelButtons.get(i)).width, ((GUIObject) levelButtons.get(i)).height, 0, 255, 0, 255);
            }
            ((GUIObject) levelButtons.get(i)).paint(polygonSpriteBatch);

        }
        playButton.paint(polygonSpriteBatch);

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintTransition(PolygonSpriteBatch polygonSpriteBatch, float f) {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void pointerDragged(int i, int i2, int i3) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        for (int i = 0; i < roomCount; i++) {
            if (((GUIObject) roomButtons.get(i)).contains(x, y)) {
                // The button id, 1 to 3, becomes LevelInfo's attempt count, which is where this
                // view keeps the selected room.
                LevelInfo.setAttemptCount(((GUIObject) roomButtons.get(i)).id);
            }
        }

        for (int i = 0; i < levelCount; i++) {
            if (((GUIObject) levelButtons.get(i)).contains(x, y)) {
                selectedLevel = ((GUIObject) levelButtons.get(i)).id;
                // Ids below 10 get a leading zero: level 7 gives "level07" and level 10 gives
                // "level10".
                String levelName = "level0" + ((GUIObject) levelButtons.get(i)).id;
                if (((GUIObject) levelButtons.get(i)).id >= 10) {
                    levelName = "level" + ((GUIObject) levelButtons.get(i)).id;
                }
                // The id is room * 1000 + level, so room 2 level 7 gives 2007 with map path
                // maps/survival/room2/level07/level07.map.
                LevelInfo level = new LevelInfo(LevelInfo.getAttemptCount() * 1000 + ((GUIObject) levelButtons.get(i)).id);
                // If the lookup throws, the error is printed and progressData keeps the value the
                // constructor gave it.
                try {
                    level.progressData = Game.saveMeWatchAdConfig.getJSONObject("1000");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                level.setArea("room" + LevelInfo.getAttemptCount());
                level.setMission(levelName);
                level.setName("Room " + LevelInfo.getAttemptCount());
                level.setDisplayName("Room" + LevelInfo.getAttemptCount() + "/Level " + ((GUIObject) levelButtons.get(i)).id);
                level.setFileName("maps/survival/room" + LevelInfo.getAttemptCount() + "/" + levelName + "/" + levelName + ".map");
                LevelInfo.setCurrentLevel(level);


            }
        }
        // PLAY does not look at selectedLevel.
        if (playButton.contains(x, y)) {
            Game.pushViewStack(500);
        }
    }

    @Override
    public void onTextEvent(int id, String animName) {


    }

    @Override
    public void update() {

    }

    @Override
    public void onOptionsSelected(int id, int time, String[] selectedOptionsKey) {

    }

    @Override
    public void deallocate() {
        // This calls the releaseResources inherited from GameView, since this class does not
        // override it.
        releaseResources();
        DeallocateStatic.deallocateStatics();
    }

}
