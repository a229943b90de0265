/*
 * Runs the game as the libGDX application listener and as its touch, key and controller input
 * handler. render() first steps through a staged start-up in stepInitialization: hide the splash,
 * wait for the platform, run initGraphics, then do a first resize. After that, each frame waits
 * until at least 16 ms have passed, runs fixed 16 ms update steps, hands queued tasks to a single
 * background executor, and draws the frame in passes. Touch input is unprojected through the UI
 * viewport and sent to the GameManager session, an optional TouchListener and FrameTracker; keys
 * and gamepad events go to the static InputMapper. Touch and key events reach this object only
 * after initGraphics registers it as the input processor, which is also where gameSession,
 * inputMapper and the matrices are created.
 */
package com.taltavik.platform;

import com.taltavik.DynamicPanels.PanelManager;
import app.effects.AttemptTracker;

import app.credits.GameplayView;

import util.Prefs;
import app.hud.HudManager;
import util.GameUtils;

import app.valsavia.Analytics;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.multispine.ri_spine.SkeletonRendererRI;
import com.taltavik.gamemanager.CameraAnimator;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameInitializer;
import com.taltavik.gamemanager.CameraShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.inputmapping.InputMapper;

import app.activity.FrameTracker;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.collections.HashMapWrapper;

import debug.DebugOverlay;
import debug.FrameSync;
import debug.Logger;
import debug.Logger2;
import debug.RemoteDebugger;

import debug.Debugger;

public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener {
    /**
     * Raw list of Runnables, filled from any thread through queueMainThreadTask under a lock on
     * the list. render copies and clears it under the same lock, then runs the copy on
     * backgroundExecutor.
     */
    public static final ArrayList mainThreadTasks = new ArrayList();
    public static GameGDX instance;
    /**
     * Set by initGraphics to the id of the thread running it, and passed to Debugger.onFrame every
     * frame.
     */
    public static long lastThreadId;
    /** The GL (render) thread's id, under the other names callers read: the same value as lastThreadId. */
    public static long renderThreadId, mainThreadId;
    /** A gamepad is connected (set by connected/disconnected). */
    public static boolean controllerEnabled;
    /**
     * Accumulated during a frame and zeroed at the start of each renderFrame. It is logged as a
     * fraction of 1280*720 pixels, so 1843200 logs as 2.000.
     */
    public static double pixelFill;
    public static double textureFill;
    public static boolean glReady;
    public static InputMapper inputMapper;
    public static boolean ready;
    public static HudManager hudManager;
    public static boolean touchInUse;
    public static int pendingMode;
    public static ShaderProgram defaultShader;
    public static ShaderProgram highpShader;
    /**
     * Volatile because the render thread reads it while the platform's setup thread advances it
     * from 2 to 3.
     */
    public static volatile int initStep;
    public static float scaleFactor;
    public int loadProgress;
    /**
     * initGraphics sets this to -999. The first resize after that replaces it with a computed UI
     * world height, and every later resize reuses that height.
     */
    public int cameraOffset;
    public Thread mainThread;
    public ExecutorService backgroundExecutor;
    public SkeletonRendererRI skeletonRenderer;
    public PolygonSpriteBatch spriteBatch;
    public ModelBatch modelBatch;
    public GameManager gameSession;
    public TouchListener touchListener;
    public int screenWidth;
    public int screenHeight;
    public Thread loadingThread;
    public int drawCalls;
    public long lastFrameTime;
    public long accumulatedTime;
    public Matrix4 cameraMatrix;
    public Matrix4 screenMatrix;
    public final int stepMillis = 16;
    public final int subsampleFactor = 2;
    public final int maxSteps = 10;
    public boolean needsReload = false;
    public Random random = new Random();
    public boolean loading = false;
    /**
     * Draw order within a frame: 1 draws world sprites with cameraMatrix, 3 draws 3D models, 2
     * draws the GUI and HUD with screenMatrix, and 4 draws GameScene layers with cameraMatrix, so
     * those layers end up above the HUD.
     */
    public int[] renderPasses = {1, 3, 2, 4};
    public boolean pressed = false;
    public boolean paused = false;
    public float[] colorBuffer = new float[3];
    public Vector2 touchPoint = new Vector2();
    public Runnable[] callbacks = null;
    /**
     * Tracks which shader the sprite batch holds. updateShaderPrecision switches it to highp and
     * renderFrame switches it back at the start of every frame, so highp lasts until the next
     * frame begins.
     */
    public shaderPrecsions precision = shaderPrecsions.mediump;
    public PlatformHost platform;

    /**
     * Publishes this object as the static instance and creates the shared HudManager before
     * create() or render() run.
     */
    public GameGDX(PlatformHost platform) {
        instance = this;
        this.platform = platform;
        hudManager = new HudManager();
    }

    public static void noOp() {
    }

    /** Session flags back to their start values (GameInitializer; initGraphics and onLaunchComplete set them again). */
    public static void resetStatics() {
        ready = false;
        touchInUse = false;
        pendingMode = 0;
        pixelFill = 0;
        textureFill = 0;
    }

    /** GameManager tells the game is launched. */
    public void onLaunchComplete() {
    }

    public static void queueMainThreadTask(Runnable task) {
        synchronized (mainThreadTasks) {
            mainThreadTasks.add(task);
        }
    }

    /**
     * Static, with the target passed in, so the loading thread can reset loadProgress to 0 when it
     * exits.
     */
    public static void setLoadProgress(GameGDX self, int location) {
        self.loadProgress = location;
    }

    /**
     * Runs at most one init step per call and returns true while init is still in progress, so render()
     * skips that whole frame. It returns false once initStep reaches 6, and also for negative or
     * unknown values.
     */
    public final boolean stepInitialization() {
        if (initStep >= 6) {
            return false;
        }
        // This method never moves initStep from 2 to 3: step 1 starts the platform's start-up, whose
        // setup thread (AndroidLauncher.startGame) moves it on.
        if (initStep == 0) {
            // Step 0 only advances, so the splash is hidden one frame later. Across frames the
            // step goes 0→1, 1→2, waits at 2 for the platform, goes 3→5, then 5→6, and render
            // proceeds only on the frame after that.
            initStep++;
        } else if (initStep == 1) {
            initStep++;
            platform.hideSplash();
        } else if (initStep == 3) {
            // Incremented on both sides of initGraphics, so the step reads 4 while initGraphics
            // runs and 5 once it returns.
            initStep++;
            initGraphics();
            initStep++;
        } else if (initStep == 5) {
            initStep++;
            // This is the first resize with the real window size. It runs after initGraphics has
            // created gameSession, so the viewport branch of resize applies.
            resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
        } else if (initStep != 2 && initStep != 4) {
            return false;
        }
        // steps 2 and 4 leave the step unchanged
        return true;
    }

    /**
     * Sends a "HomePressed" event for the current view. The place is the view name, or the view
     * priority when the name is empty. Nothing is sent when no view exists.
     */
    public void sendHomeAnalytics() {
        if (GameManager.currentCanvas == null) return;
        try {
            HashMapWrapper data = new HashMapWrapper();
            String place = GameManager.currentCanvas.viewName;
            if (place.equals("")) {
                place = GameManager.currentCanvas.priority + "";
            }
            // If the level world, the player or the level lookup throws, the remaining gameplay
            // fields are skipped, but fields already put and the place are still sent.
            try {
                data.put("playerPosition", "(" + GameplayView.levelWorld.getPlayer().position.x + " , " + GameplayView.levelWorld.getPlayer().position.y + ")");
                data.put("level", "" + LevelManager.getCurrentLevel().getId());
                data.put("unlockedLevel", LevelManager.getUnlockedLevel() + 1);
                data.put("attempt", AttemptTracker.currentAttempt);
            } catch (Exception ignored) {
            }
            data.put("place", place);

            Analytics.logEvent("HomePressed", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // While windowHasFocus is false, input is consumed with true and nothing is dispatched. The
        // other handlers use the same guard.
        if (!GameController.windowHasFocus) {
            return true;
        }

        // Converts window pixels to UI-viewport world coordinates, reusing touchPoint (libGDX
        // unproject returns the vector it was given) and truncating the result to int.
        touchPoint = GameManager.cameraHolder.uiViewport.unproject(touchPoint.set(x, y));
        x = (int) touchPoint.x;
        y = (int) touchPoint.y;
        // The session gets the release first. The listener then gets the final position followed
        // by the release, which is the reverse of touchDown's press-then-position order.
        this.gameSession.pointerReleased(pointer, x, y);

        if (this.touchListener != null) {
            this.touchListener.onPointerEvent(pointer, x, y);
            touchListener.onPointerRelease(pointer);
        }
        FrameTracker.recordButton(pointer);
        return true;
    }

    /**
     * launchCount is stored as a string and parsed, so a non-numeric value throws. A prompt
     * interval of 0 is raised to 1 before the modulo. For example, launchCount 6 with interval 3
     * returns true if "rateApp" is still "NA".
     */
    public boolean shouldShowRateApp() {
        int x = Integer.parseInt(Prefs.getString("launchCount", "0"));
        if (GameController.rateMePrompt == 0) {
            GameController.rateMePrompt = 1;
        }
        return (x % GameController.rateMePrompt == 0) && Prefs.getString("rateApp", "NA").equals("NA");
    }

    /**
     * Swaps only when the batch is not already highp. renderFrame restores the default shader when
     * the next frame starts.
     */
    public void updateShaderPrecision() {
        if (precision != shaderPrecsions.highp) {
            precision = shaderPrecsions.highp;
            spriteBatch.setShader(highpShader);
        }
    }

    /**
     * The cursor hotspot is the image's top-left pixel, and the pixmap is released once the cursor
     * has been created from it.
     */
    public final void loadCursor() {
        Pixmap pixmap = new Pixmap(Gdx.files.internal("cursor.png"));
        Cursor cursor = Gdx.graphics.newCursor(pixmap, 0, 0);
        pixmap.dispose();
        Gdx.graphics.setCursor(cursor);
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (!GameController.windowHasFocus) {
            return true;
        }

        // Keyboard and mouse input set touchInUse to true, while gamepad buttons and axes set it
        // to false.
        touchInUse = true;
        inputMapper.keyDown(keyCode);
        // Key events are mirrored to the remote debugger only when debug logging is on and
        // GameUtils reports a non-debug build.
        if (Logger.debugEnabled && !GameUtils.isDebugBuild())
            RemoteDebugger.getInstance().sendKeyDown(keyCode, 0);
        return true;
    }

    /**
     * Each call bumps loadProgress and sets loading. While loading is true, updateFixedStep skips
     * session updates and this thread calls gameSession.update in a loop instead. If a thread
     * already exists, the call only bumps the counter and flag. The thread stops when loading
     * turns false or any exception occurs, then zeroes loadProgress and clears the field only if
     * it still refers to itself.
     */
    public void startLoadingThread() {
        this.loadProgress++;
        this.loading = true;
        if (this.loadingThread != null) {
            Logger.warn("Loading Thread Already Active for this instance !!");
            return;
        }
        this.loadingThread = new Thread(this.loadProgress + "_" + System.currentTimeMillis()) {
            @Override
            public void run() {

                while (loading) {
                    try {
                        // Only the thread recorded in loadingThread keeps updating. If the field
                        // has been cleared, getId throws and the catch below ends the loop.
                        if (Thread.currentThread().getId() == loadingThread.getId()) {
                            System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
                            gameSession.update();
                        } else {
                            Logger.warn("ID does not match with current loading" + loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
                            break;
                        }
                    } catch (Exception e) {
                        System.out.println("Exit Loading Thread Inturrupted " + Thread.currentThread().getName());
                        break;
                    }
                }
                System.out.println("Exiting, Work is done..." + Thread.currentThread().getName());
                GameGDX.setLoadProgress(GameGDX.this, 0);
                if (loadingThread == this) loadingThread = null;
            }
        };
        this.loadingThread.start();
    }

    public void onLoadEvent(int code, String message) {
        gameSession.onTextInput(code, message);
    }

    @Override
    public boolean keyUp(int keyCode) {
        if (!GameController.windowHasFocus) {
            return true;
        }

        // Every key other than back and volume up/down clears GameManager.initialized, which
        // touchDown sets back to true.
        touchInUse = true;
        // back, volume down and volume up keys
        if (!(keyCode == Input.Keys.BACK || keyCode == Input.Keys.VOLUME_DOWN || keyCode == Input.Keys.VOLUME_UP)) {
            GameManager.initialized = false;
        }

        // F11 toggles fullscreen
        if (keyCode == Input.Keys.F11 && Gdx.graphics.supportsDisplayModeChange()) {
            if (!Gdx.graphics.isFullscreen()) {
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
            } else {
                Gdx.graphics.setWindowedMode(screenWidth(), virtualHeight());
            }
        }

        inputMapper.keyUp(keyCode);
        if (Logger.debugEnabled && !GameUtils.isDebugBuild())
            RemoteDebugger.getInstance().sendKeyUp(keyCode, 0);
        return true;
    }

    public void dispatchActivityResult(int requestCode, int resultCode, String[] data) {
        // Results with this code are dropped before they reach the session.
        if (resultCode == -111) {
            return;
        }
        gameSession.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A dialog box button was pressed (on the platform's UI thread): the current view gets it on the
     * render thread.
     */
    public void onDialogButtonClicked(final int dialogId, final int button, final String[] payloads) {
        // The current view is looked up when the runnable runs on the render thread, so the result
        // is dropped if no view exists then.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (GameManager.currentCanvas != null) {
                    GameManager.currentCanvas.onDialogResult(dialogId, button, payloads);
                }
            }
        });
    }

    public void handleBack() {
        platform.onBack();
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public void dispose() {
        // shutdown lets already-queued tasks finish but accepts no new ones, then the application
        // is asked to exit.
        if (backgroundExecutor != null) backgroundExecutor.shutdown();
        Gdx.app.exit();
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        touchInUse = false;
        inputMapper.buttonDown(controller, buttonCode);
        // Returning false leaves the event unhandled, so other controller listeners also receive
        // it.
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float v) {
        touchInUse = false;
        inputMapper.axisMoved(controller, axisCode, v);
        return false;
    }

    @Override
    public void create() {
        // Restarts the step sequence that render() drives through stepInitialization.
        initStep = 0;

        // A repeated create interrupts the old executor's running task and drops its queue. The
        // new single-thread executor then runs task batches one at a time, in submission order.
        if (this.backgroundExecutor != null) {
            backgroundExecutor.shutdownNow();
            backgroundExecutor = null;
        }
        this.backgroundExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (!GameController.windowHasFocus) {
            return true;
        }

        GameManager.initialized = true;
        touchPoint = GameManager.cameraHolder.uiViewport.unproject(touchPoint.set(x, y));
        x = (int) touchPoint.x;
        y = (int) touchPoint.y;

        this.gameSession.pointerPressed(pointer, x, y);

        if (this.touchListener != null) {
            this.touchListener.onPointerPress(pointer);
            this.touchListener.onPointerEvent(pointer, x, y);
        }

        FrameTracker.recordTouch(pointer, x, y);
        return true;
    }

    @Override
    public void disconnected(Controller controller) {
        // Disconnecting any controller clears both controllerEnabled and ready.
        controllerEnabled = ready = false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        touchInUse = false;
        inputMapper.buttonUp(controller, buttonCode);
        return false;
    }

    @Override
    public void connected(Controller controller) {
        // A game controller drives the player (the level's loading swaps the touch controls for it).
        controllerEnabled = ready = true;
        if (this.gameSession != null) {
            this.gameSession.onControllerChanged(controller);
        }
    }

    public void renderFrame() {
        FrameTracker.beginFrame();

        if (!GameController.windowHasFocus) {
            return;
        }
        if (FrameSync.enabled) {
            FrameSync.sync();
        }

        Debugger.onFrame(lastThreadId);
        final PolygonSpriteBatch batch = spriteBatch;

        // Restores the default shader at the start of every frame, undoing any
        // updateShaderPrecision call from the previous frame.
        if (precision == shaderPrecsions.highp) {
            spriteBatch.setShader(defaultShader);
            precision = shaderPrecsions.mediump;
        }

        pixelFill = 0;
        textureFill = 0;
        drawCalls = 0;
        Bitmap.debugCounter = 0;

        for (int i = 0, n = renderPasses.length; i < n; i++) {
            FrameTracker.beginPass(renderPasses[i]);

            switch (renderPasses[i]) {
                case 1:

                    // The camera is recomputed only while it shakes or animates. cameraMatrix is
                    // the camera's own combined matrix, so the batch sees the update without
                    // reassignment.
                    if (CameraShake.anyShaking || CameraAnimator.animating) {
                        GameManager.cameraHolder.updateCamera();
                    }

                    batch.begin();
                    batch.setProjectionMatrix(cameraMatrix);
                    this.gameSession.paint(batch, 0);

                    batch.end();
                    break;
                case 2:
                    batch.begin();
                    batch.setProjectionMatrix(screenMatrix);
                    this.gameSession.paintGUI(batch);
                    hudManager.render(batch);
                    if (CameraShake.anyShaking || CameraAnimator.animating) {
                        GameManager.cameraHolder.render(spriteBatch);
                    }
                    batch.end();
                    break;
                case 3:
                    if (this.modelBatch != null) {
                        this.modelBatch.begin(GameManager.cameraHolder.gameCamera);
                        // clear the depth buffer
                        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
                        this.gameSession.paint3D(this.modelBatch);
                        this.modelBatch.end();
                        if (Logger2.enabled) Logger2.record("rc_3D", drawCalls);
                    }
                    break;
                case 4:

                    batch.begin();
                    batch.setProjectionMatrix(cameraMatrix);
                    if (GameScene.getInstance() != null) {
                        GameScene.getInstance().renderLayers(spriteBatch, GameScene.getInstance().sceneTimer);
                    }
                    batch.end();
                    break;
            }
        }

        if (Logger2.enabled) {
            // Example: a pixelFill of 921600 over 1280*720 logs "1.000", meaning one full screen
            // of fill.
            Logger2.record("pixel_fill (screens)", String.format("%.3f", pixelFill / (screenWidth() * virtualHeight())));
            Logger2.record("texture_fill (screens)", String.format("%.3f", textureFill / (screenWidth() * virtualHeight())));
            if (DebugOverlay.isVisible()) {
                DebugOverlay.getInstance().render(spriteBatch);
            }
            batch.begin();
            batch.setProjectionMatrix(screenMatrix);
            batch.end();
        }

        FrameTracker.endFrame(false);
    }

    @Override
    public void resize(int width, int height) {
        // Before initGraphics has created the session, only the stored width and height are
        // updated.
        if (gameSession != null) {
            GameManager.cameraHolder.gameViewport.update(width, height, false);
            GameManager.cameraHolder.uiViewport.update(width, height, false);

            int w = (int) GameManager.cameraHolder.uiViewport.getWorldWidth();
            // The UI world width widens to the window width, capped at 1.35 times the viewport's
            // width. With width 1280 and a 1920 window, this gives min(1920, 1728) = 1728, so dels
            // is 448. From height 720, the first resize stores 720 - 224 = 496 as cameraOffset. A
            // narrower 1000 window gives dels = -280 and a height of 860. The widened width
            // persists, so the next resize starts from it.
            int userWidth = (int) Math.min(width, w * 1.35f);
            int dels = userWidth - w;
            GameManager.cameraHolder.uiViewport.setWorldWidth(userWidth);
            if (cameraOffset == -999)
                cameraOffset = (int) GameManager.cameraHolder.uiViewport.getWorldHeight() - (dels / 2);
            GameManager.cameraHolder.uiViewport.setWorldHeight(cameraOffset);
        }
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /** InputProcessor.touchCancelled of libGDX 1.12 and later; libGDX 1.11.0 does not call it. */
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public void render() {
        // The thread that first calls render is recorded as the main thread.
        if (this.mainThread == null) {
            this.mainThread = Thread.currentThread();
        }

        if (Gdx.files == null) {
            return;
        }
        if (!GameController.windowHasFocus) {
            return;
        }

        // Each frame spent in start-up skips polling, updates and drawing.
        if (stepInitialization()) {
            return;
        }

        platform.poll();

        long now = System.currentTimeMillis();
        long elapsed = now - lastFrameTime;
        // Busy-waits until at least 16 ms have passed since the previous frame, which caps the
        // frame rate near 62 fps.
        while ((elapsed) < 16) {
            now = System.currentTimeMillis();
            elapsed = now - lastFrameTime;
        }

        lastFrameTime = now;

        // Gaps over 80 ms count as one 16 ms step. This covers the first frame, when lastFrameTime
        // is 0, and long stalls, so no burst of catch-up updates runs.
        if (elapsed > 80) elapsed = 16;

        accumulatedTime += elapsed;

        // Runs one fixed update per 16 ms accumulated. A remainder of 4 ms or less after a step is
        // dropped. For example, 37 ms gives two updates and carries 5 ms, while 20 ms gives one
        // update and carries 0.
        while (accumulatedTime >= 16) {
            this.updateFixedStep();

            accumulatedTime -= 16;
            if (accumulatedTime <= 4) {
                accumulatedTime = 0;
            }
        }
        // Preferences are written at most once per frame, and only when something marked them
        // dirty.
        if (Prefs.dirty) {
            Prefs.flush();
        }

        try {
            // The size check outside the lock is only a shortcut. Tasks added after the copy under
            // the lock wait for the next frame's batch.
            if (mainThreadTasks.size() > 0) {
                final ArrayList buffer;

                synchronized (mainThreadTasks) {
                    buffer = new ArrayList(mainThreadTasks);
                    mainThreadTasks.clear();
                }

                // Each frame's batch runs on the single background thread after any earlier batch,
                // in the order the tasks were queued.
                backgroundExecutor.submit((new Runnable() {
                    @Override
                    public void run() {
                        if (buffer.size() > 0) {
                            for (int i = 0; i < buffer.size(); i++) {
                                ((Runnable) buffer.get(i)).run();
                            }
                            buffer.clear();
                        }
                    }
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderFrame();
    }

    public void updateFixedStep() {
        if (!GameController.windowHasFocus) {
            return;
        }
        // Per-step debug counters are reset so each fixed step reports its own counts.
        Logger2.drawCallCount = 0;
        Logger2.textureSwapCount = 0;
        // While the loading thread drives gameSession.update, input, session and HUD updates are
        // skipped here. The touch listener still updates.
        if (!loading) {
            inputMapper.update();
            this.gameSession.update();
            hudManager.update();
        }

        if (touchListener != null) {
            touchListener.update();
        }
    }

    @Override
    public boolean scrolled(float arg0, float arg1) {
        return false;
    }

    public void exitApp() {
        // Calls GameUtils.exitWithCode with 100, then asks libGDX to exit.
        GameUtils.exitWithCode(100);
        Gdx.app.exit();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (!GameController.windowHasFocus) {
            return true;
        }
        // Same unprojection as touchDown. The listener gets only the position, with no press or
        // release.
        touchPoint = GameManager.cameraHolder.uiViewport.unproject(touchPoint.set(screenX, screenY));
        screenX = (int) touchPoint.x;
        screenY = (int) touchPoint.y;

        gameSession.pointerDragged(pointer, screenX, screenY);
        if (touchListener != null)
            touchListener.onPointerEvent(pointer, screenX, screenY);
        FrameTracker.recordTouch(pointer, screenX, screenY);
        return true;
    }

    @Override
    public void pause() {
        this.paused = true;
        if (this.gameSession != null) {
            gameSession.pause();
        }
        // Pausing deactivates FrameTracker; resume does not change it.
        FrameTracker.setActive(false);
    }

    public String getAppName() {
        return this.platform.getAppName();
    }

    public String getPlatformInfo() {
        return this.platform.getPlatformInfo();
    }

    @Override
    public void resume() {
        this.paused = false;
        if (this.gameSession != null) {
            gameSession.resume();
        }
    }

    public Thread getMainThread() {
        return this.mainThread;
    }

    public int virtualHeight() {
        return 720;
    }

    public int canvasWidth() {
        // Maps the pointer X from window pixels into the 1280-wide design space. For example, X
        // 960 in a 1920-pixel window gives 640.
        return (int) ((float) Gdx.input.getX() * screenWidth() / screenWidth);
    }

    public int canvasHeight() {
        // Maps the pointer Y the same way into the 720-high design space. For example, Y 540 in a
        // 1080-pixel window gives 360.
        return (int) ((float) Gdx.input.getY() * virtualHeight() / screenHeight);
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        touchInUse = true;
        if (gameSession != null) {
            // Passes raw window coordinates, unlike the touch handlers, which unproject first.
            this.gameSession.pointerMoved(x, y);
        }
        return false;
    }

    public void sendMessage(int messageID, String message) {
        this.platform.sendToPlatform(messageID, message);
    }

    public int screenWidth() {
        return 1280;
    }

    public final void initGraphics() {
        this.loadProgress = 0;
        this.cameraOffset = -999;
        // Records the GL thread's id for the debugger and the static thread-id fields.
        Debugger.mainThreadId = GameGDX.lastThreadId = Thread.currentThread().getId();
        renderThreadId = mainThreadId = lastThreadId;
        Gdx.input.setInputProcessor(this);
        spriteBatch = new PolygonSpriteBatch();
        // When defaultShader is still null, setShader(null) leaves the batch on libGDX's built-in
        // shader. Reading it back then makes defaultShader that built-in shader.
        spriteBatch.setShader(defaultShader);
        defaultShader = spriteBatch.getShader();
        // The highp variant keeps the vertex source and replaces every "mediump" in the fragment
        // source with "highp".
        highpShader = new ShaderProgram(spriteBatch.getShader().getVertexShaderSource(), spriteBatch.getShader().getFragmentShaderSource().replace("mediump", "highp"));

        skeletonRenderer = new SkeletonRendererRI();
        skeletonRenderer.setPremultipliedAlpha(false);
        // The design size of 1280x720 is published before GameInitializer and the GameManager
        // constructor run.
        GameManager.screenWidth = screenWidth();
        GameManager.screenHeight = GameManager.height = virtualHeight();
        GameInitializer.initializeGame();
        gameSession = new GameManager();
        inputMapper = new InputMapper(gameSession);
        // These are the cameras' own combined matrices, not copies, so later camera updates reach
        // the batch directly.
        cameraMatrix = (GameManager.cameraHolder.gameCamera.combined);
        screenMatrix = (GameManager.cameraHolder.uiCamera.combined);
        gameSession.onLaunch();
        // The dynamic panels build a skeleton, so they start once GL is up.
        PanelManager.initialize();
        // Set only after the session, input mapper and panels exist.
        glReady = true;
        loadCursor();
    }

    public enum shaderPrecsions {
        mediump,
        highp
    }
}
