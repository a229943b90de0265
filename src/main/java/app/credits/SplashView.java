/*
 * Shows the title image centred while counting at least 180 updates and waiting for remote config.
 * The remote-config callback passes the state to GameController and sets configReady; after that,
 * updateLogic loads the save and advanceToGame requests either a level start or screen 508,
 * depending on a stored preference.
 */
package app.credits;

import util.Prefs;

import app.gameplay.GameProgress;
import app.report.SaveManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class SplashView extends GameView implements RemoteConfigListener
{
    public int splashTimer;
    public boolean configReady;
    public Bitmap titleImage;
    public boolean disposed = false;

    public SplashView()
    {
        super("ViewSplashBlocking");
        // Registering here lets onRemoteConfigLoaded set configReady, which updateLogic waits for.
        RemoteConfigManager.registerListener(this);
        this.titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");
    }

    public static void resetStaticState()
    {
    }


    @Override
    public void onKeyRepeated(int keyCode, int value)
    {
    }

    @Override
    public void onKeyReleased(int keyCode, int value)
    {
    }

    @Override
    public void onKeyPressed(int keyCode, int value)
    {
    }

    @Override
    public void loadResources()
    {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float extrapolation)
    {
        // Centres the image, so a 1280-wide screen and an 800-wide image give x = 640 - 400 = 240.
        Bitmap.drawBitmapInt(polygonSpriteBatch, this.titleImage, GameManager.screenWidth / 2 - this.titleImage.getWidth() / 2, GameManager.screenHeight / 2 - this.titleImage.getHeight() / 2, 255, 255, 255, 255);
    }

    @Override
    public void render3D(ModelBatch modelBatch)
    {
    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch)
    {
    }

    @Override
    public void unloadResources()
    {
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y)
    {
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y)
    {
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y)
    {
    }


    @Override
    public void onAfterLoad()
    {
    }

    @Override
    public void finish()
    {
        // Music is reset only when GameProgress reports that progress has not loaded.
        if (!GameProgress.progressLoaded)
        {
            MusicManager.reset();
        }
        this.clearEntityList();
        GameState.disposeEnabled = true;
        SplashView.resetStaticState();
    }

    @Override
    public void updateLogic()
    {
        // Show the splash for at least 180 frames, then wait for the remote config.
        if (this.splashTimer < 180)
        {
            this.splashTimer++;
        }
        else if (configReady)
        {
            SaveManager.load();
            advanceToGame();
        }
    }

    @Override
    public void onGameEvent(int event_id, String message)
    {
    }

    @Override
    public void onGameCommand(int work, int value_id, String arrArg[])
    {
    }

    /**
     * A missing preference reads as "false", so the first path runs: the unlocked level, clamped
     * to 0, is started and screen 500 is requested. Otherwise the unlocked level is stored in
     * savedIndex and screen 508 is requested. Exceptions are swallowed.
     */
    public final void advanceToGame()
    {
        GameController.resetSystems();
        try
        {
            String upgradeTutorialSeen = Prefs.getString("upgradeTutorialShown", "false");
            if (!Boolean.parseBoolean(upgradeTutorialSeen))
            {
                int currentLevel = LevelManager.getUnlockedLevel();
                if (currentLevel < 0)
                {
                    currentLevel = 0;
                }
                SaveManager.startScreen = 500;
                LevelManager.startLevelById(currentLevel);
                GameController.requestScreen(500);
            }
            else
            {
                LevelManager.savedIndex = LevelManager.getUnlockedLevel();
                GameController.requestScreen(508);
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onRemoteConfigLoaded(RemoteConfigManager.RemoteConfigState remoteConfigState)
    {
        applyRemoteConfig(remoteConfigState);
    }

    /**
     * Config goes to GameController before the flag is set, so updateLogic never advances ahead of
     * initialisation.
     */
    public void applyRemoteConfig(RemoteConfigManager.RemoteConfigState remoteConfigState)
    {
        GameController.instance.initRemoteConfig(remoteConfigState);
        configReady = true;
    }

    @Override
    public void clearEntityList()
    {
        // The flag blocks re-entry while the image is disposed and is cleared afterwards; since
        // titleImage becomes null, a second call disposes nothing.
        if (disposed)
        {
            return;
        }
        disposed = true;
        if (this.titleImage != null)
        {
            this.titleImage.dispose();
        }
        this.titleImage = null;
        disposed = false;
    }
}
