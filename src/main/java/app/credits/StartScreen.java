/*
 * Title screen that draws a stage skeleton and hands over to gameplay. The constructor loads crate
 * timers, sets priority 540 and camera zoom 1, seeds a particle pool and records startTime.
 * updateLogic then advances the skeleton and the touch buttons each frame; once two seconds have
 * passed, it resets game systems a single time and may request screen 505. Skeleton callbacks
 * drive the rest: a track 10 event starts music, and a finished animation leads into gameplay.
 * finish frees the bitmaps and the sprite cache.
 */
package app.credits;

import util.GameUtils;
import app.collections.ObjectList;
import util.SkeletonListener;

import app.gameplay.CrateRechargeTimer;
import app.gameplay.GameProgress;
import app.gameplay.RareCrateTimer;
import app.ui.UiAssets;
import collision.ButtonGroup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;

/**
 * The start view. Releasing on "play_Box" plays "play" on the stage skeleton. A completed skeleton
 * animation starts level 0 and passes 500 to GameController.requestScreen.
 */
public class StartScreen extends GameView implements SkeletonListener {
    public Bitmap background;

    public float elapsed = 0f;


    public static void resetStaticState() {
    }

    public float maxAngle = 180;
    public int alpha = 255;
    public boolean disposed = false;

    public Bitmap logo;

    public Bitmap buttonUp;
    public Bitmap buttonDown;
    public Bitmap arrow;
    public Bitmap pressIcon;
    public Bitmap overlay;
    public int frameCounter;
    public Bitmap tutorialImage;
    public SpineSkeletonWrapper spriteCache;
    public BitmapFont font = UiAssets.font;

    public String message = "Press Ok to continue".toUpperCase();
    public float speed = 2;
    public boolean paused;

    /**
     * Animation ids are looked up by name when the screen is built.
     */
    public int enterAnim = GameUtils.getId("enter");
    public int idleAnim = GameUtils.getId("idle");
    public int buttonWidth = 160;
    public int selection = 0;
    public SpineSkeletonWrapper stage;

    public ButtonGroup touchInput;

    public Thread loadThread;


    /**
     * Set-up order: crate timers load before the layout, particles and anchor point. startTime is
     * taken last, so the two-second wait in updateLogic counts from the end of construction.
     */
    public StartScreen() {
        Logger.log("hey5");
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CrateRechargeTimer.loadRechargeTime();
        RareCrateTimer.loadRechargeTimer();
        systemsReset = false;
        priority = 540;
        initLayout();//Method have nothing write here
        menuShown = false;
        GameManager.cameraHolder.setZoom(1.0f);

        Logger.log("hey7");
        particles = new ObjectList();
        // Fifteen particles are made up front, and each draws its own random speed, scale,
        // position and visibility.
        for (int i = 0; i < 15; i++) {
            particles.add(new Particle());
        }

        spare = new ObjectList();
        // The point is half of screenWidth across and 0.6 of screenHeight down. For example, 800
        // and 480 give (400, 288). Particle y values use the same 0.6 bound.
        GameUtils.setPoint((GameManager.screenWidth) / 2, (int) (GameManager.screenHeight * 0.6f));
        startTime = GameUtils.currentTimeMillis();

    }

    public void initLayout() {
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {
    }

    @Override
    public void onKeyReleased(int keyCode, int value) {
    }

    @Override
    public void onKeyPressed(int keyCode, int value) {
    }


    @Override
    public void loadResources() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float adjustment) {
        // Only the stage skeleton is drawn, so stage must be assigned before the first frame.
        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, stage.skeleton);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void unloadResources() {

    }

    public boolean menuShown, systemsReset;

    public ObjectList particles;

    public long startTime;
    public final ObjectList spare;


    /**
     * disposed guards only against re-entry during this call; it is set back to false at the end,
     * so a later call runs again. Each resource is disposed if present and its field is nulled, so
     * a repeat call finds nothing left to free.
     */
    @Override
    public void clearEntityList() {
        if (disposed) return;
        disposed = true;
        if (particles != null) particles.dispose();
        particles = null;

        loadThread = null;

        if (background != null)
            background.dispose();
        background = null;
        if (logo != null)
            logo.dispose();
        logo = null;
        if (buttonUp != null)
            buttonUp.dispose();
        buttonUp = null;
        if (buttonDown != null)
            buttonDown.dispose();
        buttonDown = null;
        if (arrow != null)
            arrow.dispose();
        arrow = null;
        if (pressIcon != null)
            pressIcon.dispose();
        pressIcon = null;
        if (overlay != null)
            overlay.dispose();
        overlay = null;
        if (tutorialImage != null)
            tutorialImage.dispose();
        tutorialImage = null;
        if (spriteCache != null) spriteCache.dispose();
        spriteCache = null;

        disposed = false;

    }


    @Override
    public void onPointerDragged(int pointerID, int x, int y) {

    }

    @Override
    public void onPointerPressed(int pointerID, int x, int y) {
        // Only a press inside the box named play_Box acts; any other box name is ignored.
        String s = touchInput.getBoxAt(x, y);
        if (s.equals("play_Box")) {
            stage.loopAnimation("play", false);
        }
    }

    @Override
    public void onPointerReleased(int pointerID, int x, int y) {

    }

    @Override
    public void animationEventOfSkeleton(int trackId, float time, String event) {
        // Only events on track 10 switch the music to track 1 and start its fade-in; events on
        // other tracks are ignored.
        if (trackId == 10) {
            MusicManager.changeTrackSafely(1);
            MusicManager.beginFadeIn();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationIndex, int eventCode) {

    }

    /**
     * Runs for any completed animation, whatever its index.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationIndex) {
        LevelManager.startLevelById(0);
        GameController.requestScreen(500);
    }

    @Override
    public void onAfterLoad() {

    }

    @Override
    public void finish() {

        // Music is reset only when no game progress has been loaded. Assets are then freed and
        // static state is cleared.
        if(!GameProgress.progressLoaded)
            MusicManager.reset();

        clearEntityList();
        resetStaticState();
    }


    @Override
    public void updateLogic() {
        // After the first launch, the play bone is moved to (1000, 1000) every frame before the
        // skeleton updates.
        if (GameManager.launchCount != 1) {
            stage.skeleton.findBone("play").setPosition(1000, 1000);
        }
        stage.update();

        touchInput.update();

        // The skeleton and buttons keep updating while paused; only the timed set-up below stops.
        if (paused) return;

        frameCounter++;
        // Frame 8 is skipped even though it is even.
        if (frameCounter == 8) return;
        // On even frames, until systems are reset, nothing happens before 2000 ms have passed
        // since startTime. For example, frame 2 at 1500 ms returns. Frame 4 at 2100 ms resets
        // systems once and, after the first launch with no menu shown, requests screen 505. Later
        // frames skip this block because systemsReset is true.
        if (frameCounter % 2 == 0 && !systemsReset) {
            long endTime = GameUtils.currentTimeMillis();
            if (endTime - startTime <= 2000) return;
            if (!systemsReset) {
                GameController.resetSystems();
                systemsReset = true;
            }
            if (!menuShown && GameManager.launchCount != 1) {
                GameController.requestScreen(505);
            }
        }
    }


    @Override
    public void onGameEvent(int eventCode, String eventName) {

    }

    @Override
    public void onGameCommand(int commandCode, int argument, String[] params) {

    }


    public class Particle {
        public float alpha = 255;
        public float speed = 2, randomValue, scale = GameUtils.randomFloat(0.2f, 1);
        /**
         * x lies in 0..screenWidth and y lies in 0..0.6 * screenHeight.
         */
        public Vector22 position = new Vector22(GameUtils.randomInt(0, GameManager.screenWidth), GameUtils.randomFloat(0, GameManager.screenHeight * 0.6f));


        public Particle() {
            // Replaces the field's initial speed of 2 with randomInt(3, 6).
            speed = GameUtils.randomInt(3, 6);

            // randomValue is drawn from randomInt(0, 255). Above 100 the particle starts with
            // alpha 0; otherwise it keeps 255. For example, 150 gives 0 and 80 gives 255.
            if ((randomValue = GameUtils.randomInt(0, 255)) > 100) alpha = 0;
        }
    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onMessageSent(String message) {

    }
}
