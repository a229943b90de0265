/*
 * Plays back a list of recordings in a debug view, built from a text file with one ReplayPlayer
 * per line. Only the recording at recordingIndex receives input, logic updates and rendering, and
 * two key codes step between recordings. The UI overlay shows the index, the current frame and the
 * summed duration. loadAsset builds and caches one GameScene per name, so repeated requests reuse
 * the same scene.
 */
package app.recording;

import util.MapFileLoader;
import app.collections.ObjectList;
import util.PropertyMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.platform.Bitmap;

public class RecordingPlayer extends GameView
{

    public ObjectList<ReplayPlayer> frames;
    public int recordingIndex = 0;

    public RecordingPlayer()
    {
        loadedAssets = new PropertyMap();
        frames = new ObjectList<>();
        try
        {
            String informations = MapFileLoader.loadText(
                    "f462353d24784b2f9dc82e62edd5f203/BE-2024_01_30-1-1-indexed-74_0.txt");
            String[] recordingArr = informations.split("\n");
            // A line that fails to build is printed and skipped, so frames can hold fewer entries
            // than the file has lines; if the file cannot be read, frames stays empty.
            for (int i = 0; i < recordingArr.length; i++)
            {
                try
                {
                    ReplayPlayer player = new ReplayPlayer(this, recordingArr[i]);
                    // Summed only over the recordings that were built successfully.
                    totalDuration += player.durationSeconds;
                    frames.add(player);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    @Override
    public void onKeyRepeated(int keyCode, int value)
    {

    }

    @Override
    public void onKeyReleased(int keyCode, int value)
    {
        // 160 and 159 step to the next and previous recording
        if (keyCode == 160)
        {
            recordingIndex++;
            // Clamping keeps the index in range; for example, with three recordings, stepping
            // forward from 2 gives 3, which is clamped back to 2.
            recordingIndex = (int) GeometryUtils.clamp(0, frames.size() - 1, recordingIndex);
        } else if (keyCode == 159)
        {
            recordingIndex--;
            recordingIndex = (int) GeometryUtils.clamp(0, frames.size() - 1, recordingIndex);
        } else frames.get(recordingIndex).onKeyReleased(keyCode, value);
    }

    @Override
    public void onKeyPressed(int keyCode, int value)
    {
        // Every key press is passed on, including the two stepping keys, whose releases are not
        // passed on.
        frames.get(recordingIndex).onKeyPressed(keyCode, value);
    }

    @Override
    public void loadResources()
    {

    }

    @Override
    public void render(PolygonSpriteBatch g, float a)
    {
        frames.get(recordingIndex).render(g, a);
    }

    @Override
    public void render3D(ModelBatch mb)
    {

    }

    @Override
    public void renderUI(PolygonSpriteBatch gb)
    {
        // The recording's UI is drawn first, so the status text below is painted over it.
        frames.get(recordingIndex).renderUI(gb);
        // The three lines are drawn at 10%, 20% and 25% of GameManager.screenHeight.
        Bitmap.drawString(gb, "RecordingIndex:" + recordingIndex, GameManager.screenWidth * 0.1f,
                 GameManager.screenHeight * 0.1f);
        Bitmap.drawString(gb, "Frame:" + frames.get(recordingIndex).currentFrame,
                 GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.2f);
        Bitmap.drawString(gb, "Total Duration:" + totalDuration, GameManager.screenWidth * 0.1f,
                 GameManager.screenHeight * 0.25f);
    }

    @Override
    public void unloadResources()
    {

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y)
    {
        frames.get(recordingIndex).onPointerDragged(pointer, x, y);
    }

    @Override
    public void onPointerPressed(int pointer, int x, int y)
    {
        frames.get(recordingIndex).onPointerPressed(pointer, x, y);
    }

    @Override
    public void onPointerReleased(int pointer, int x, int y)
    {
        frames.get(recordingIndex).onPointerReleased(pointer, x, y);
    }

    @Override
    public void onAfterLoad()
    {

    }

    @Override
    public void finish()
    {

    }

    @Override
    public void updateLogic()
    {
        // Only the selected recording advances; the others stay paused at their current frame.
        frames.get(recordingIndex).updateLogic();
    }

    @Override
    public void onStringEvent(int eventId, String value)
    {

    }

    @Override
    public void onGameEvent(int eventId, int i1, String[] strings)
    {

    }

    /**
     * Set in the constructor from the recordings' durationSeconds and not changed afterwards.
     */
    public int totalDuration = 0;

    public PropertyMap loadedAssets;

    public GameScene loadAsset(String name)
    {
        // On the first request a scene is built in low-end mode, loads the named level data and is
        // stored; later requests return the stored scene.
        if (loadedAssets.get(name) == null)
        {
            GameScene gs = GameScene.createInstance();
            gs.enableLowEndMode();
            gs.loadLevel(101, new String[] {name}, null, ".tex", "gameData",
                        new EntityCreatorAlphaGuns2());
            loadedAssets.put(name, gs);
            return gs;
        } else return (GameScene) loadedAssets.get(name);
    }
}
