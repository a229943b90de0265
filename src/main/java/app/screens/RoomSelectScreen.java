/*
 * Lets the player pick one of three rooms and one of ten levels, then builds a LevelInfo for that
 * pair. Releasing PLAY asks GameController for screen 500. The chosen room is stored as
 * LevelManager's play count and the chosen level in selectedLevel; renderUI outlines the matching
 * button of each in green before painting it. All buttons are created in the constructor from
 * roomCount and levelCount.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;

import app.collections.ObjectList;

public class RoomSelectScreen extends GameView {

    /**
     * Both counts size the lists in the constructor and bound every later loop; raising one after
     * construction makes get(i) index past the list.
     */
    public        int        roomCount      = 3;
    public        int        levelCount     = 10;
    public        ObjectList roomButtons   = new ObjectList();
    public        ObjectList levelButtons  = new ObjectList();
    /**
     * 0 means no level picked; button ids start at 1, so nothing is outlined until a level is
     * tapped.
     */
    public        int        selectedLevel = 0;
    public        Button     playButton;

    @Override
    public void loadResources() {

    }

    @Override
    public void onAfterLoad() {

    }

    @Override
    public void finish() {
        // Entities are cleared before the shared static resources are released.
        clearEntityList();
        ResourceReleaser.releaseStaticResources();

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float gameTime) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < roomCount; i++) {
            // The outline is matched by index + 1, which equals the button id. It starts half a
            // width and height left of and above getX/getY; for example, width 100 at x 70 starts
            // the rectangle at 20.
            if (LevelManager.getPlayCount() == i + 1) {
                Bitmap.drawPixelRect(spriteBatch,
                        ((Button)roomButtons.get(i)).getX() - ((Button)roomButtons.get(i)).width / 2,
                        ((Button)roomButtons.get(i)).getY() - ((Button)roomButtons.get(i)).height / 2,
                        ((Button)roomButtons.get(i)).width,
                        ((Button)roomButtons.get(i)).height,
                        0, 255, 0, 255);
            }
            ((Button)roomButtons.get(i)).paint(spriteBatch);
        }

        // Same outline rule as the rooms, but compared with selectedLevel instead of the play
        // count.
        for (int i = 0; i < levelCount; i++) {
            if (selectedLevel == i + 1) {
                Bitmap.drawPixelRect(spriteBatch,
                        ((Button)levelButtons.get(i)).getX() - ((Button)levelButtons.get(i)).width / 2,
                        ((Button)levelButtons.get(i)).getY() - ((Button)levelButtons.get(i)).height / 2,
                        ((Button)levelButtons.get(i)).width,
                        ((Button)levelButtons.get(i)).height,
                        0, 255, 0, 255);
            }
            ((Button)levelButtons.get(i)).paint(spriteBatch);
        }

        playButton.paint(spriteBatch);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void onPointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {

        // A room tap stores the button id (1 to 3) as the play count, which the level branch below
        // then reads.
        for (int j = 0; j < roomCount; j++) {
            if (((Button)roomButtons.get(j)).contains(x, y)) {
                LevelManager.setPlayCount(((Button)roomButtons.get(j)).id);
            }
        }

        for (int j = 0; j < levelCount; j++) {
            if (((Button)levelButtons.get(j)).contains(x, y)) {
                selectedLevel = ((Button)levelButtons.get(j)).id;
                // Pads to two digits: id 7 gives "level07", and id 10 gives "level10".
                String levelName = "level0" + ((Button)levelButtons.get(j)).id;
                if (((Button)levelButtons.get(j)).id >= 10) {
                    levelName = "level" + ((Button)levelButtons.get(j)).id;
                }
                // The level id is room × 1000 + level; for example, room 2, level 7 gives 2007.
                LevelInfo levelInfo = new LevelInfo(LevelManager.getPlayCount() * 1000 + ((Button)levelButtons.get(j)).id);
                try {
                    // Progress data always comes from key "1000", whatever room or level was
                    // chosen; if the lookup throws, it is printed and progressData keeps its
                    // default.
                    levelInfo.progressData = GameController.saveMeAdConfig.getJSONObject("1000");
                }
                catch (Exception e) { e.printStackTrace(); }
                levelInfo.setArea("room" + LevelManager.getPlayCount());
                levelInfo.setMission(levelName);
                levelInfo.setName("Room " + LevelManager.getPlayCount());
                levelInfo.setDisplayName("Room" + LevelManager.getPlayCount() + "/Level " + ((Button)levelButtons.get(j)).id);
                // For example, room 2, level 7 gives "maps/survival/room2/level07/level07.map".
                levelInfo.setFileName("maps/survival/room" + LevelManager.getPlayCount() + "/" + levelName + "/" + levelName + ".map");
                LevelManager.setCurrentLevel(levelInfo);
            }
        }

        // PLAY switches screens even if no level has been picked, using whatever current level
        // LevelManager already holds.
        if (playButton.contains(x, y)) {
            GameController.requestScreen(500);
        }
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {

    }

    @Override
    public void onKeyPressed(int keyCode, int value) {

    }

    @Override
    public void onKeyReleased(int keyCode, int value) {

    }

    @Override
    public void onGameEvent(int eventId, String data) {

    }

    @Override
    public void onGameCommand(int command, int param, String[] args) {

    }

    public RoomSelectScreen() {

        // 510 is assigned before any button exists.
        priority = 510;

        for (int i = 0; i < roomCount; i++) {

            // Room buttons get ids 1 to 3, are 100×100, and sit at x 70, 320 and 570 on y 150.
            Button button = Button.create(i + 1, "Room " + (i + 1), 70 + 250 * i, 150, 100, 100);
            roomButtons.add(button);

        }

        for (int i = 0; i < levelCount; i++) {

            // Level buttons get ids 1 to 10 and step 120 pixels from x 70, so the tenth sits at x
            // 1150 on y 300.
            Button button = Button.create(i + 1, "Level " + (i + 1), 70 + 120 * i, 300, 100, 100);
            levelButtons.add(button);

        }

        // PLAY uses id 100, is centered horizontally, and sits at 80% of the screen height.
        playButton = Button.create(100, " PLAY ", GameManager.screenWidth  / 2, (int)(GameManager.screenHeight * 0.8f), 100, 100);

    }
}
