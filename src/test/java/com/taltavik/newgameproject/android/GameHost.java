package com.taltavik.newgameproject.android;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.credits.GameplayView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;

import gl.GL20StandIn;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the program's start on the JVM, as Android and its GL thread drive the game on a device:
 * Robolectric creates {@link AndroidLauncher}; this class plays the GL thread (surface changed, then one
 * {@code onDrawFrame} a frame at 60 fps, the main looper idled between frames) and hands in touches and keys as
 * Android input to the launcher's game view. It calls no game method.
 */
public final class GameHost {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    private static final long FRAME_NANOS = 1_000_000_000L / 60;
    private static boolean nativesLoaded;

    /** The device has OpenGL ES 2.0; the JVM has no GPU to ask, so the backend's check is answered here. */
    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class ShadowAndroidGraphics {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    public final AndroidLauncher launcher;
    public final AndroidGraphics graphics;
    public int frame;
    private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);
    private final boolean print;
    private GameView shownView;
    private GameScreen shownScreen;
    private long lastFrame;

    private GameHost(Map<String, String> savedPrefs, boolean print) {
        this.print = print;
        if (print) {
            ShadowLog.stream = System.out;
        }
        if (!nativesLoaded) {
            new SharedLibraryLoader().load("gdx");
            nativesLoaded = true;
        }
        GdxNativesLoader.disableNativesLoading = true;
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(util.Prefs.NAME, 0).edit();
        savedPrefs.forEach(prefs::putString);
        prefs.commit();

        // A start on a device is a process of its own (no preferences read yet, no shake running); the tests of a
        // class share one JVM.
        util.Prefs.instance = null;
        com.taltavik.gamemanager.CameraShake.anyShaking = false;
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        graphics.setGL20(GL20StandIn.create());
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    /** Starts the program, with the given preferences saved beforehand, as a device that has played holds them. */
    public static GameHost start(Map<String, String> savedPrefs, boolean print) {
        return new GameHost(savedPrefs, print);
    }

    /** One frame of the GL thread, paced at 60 fps, then the main thread's queued work. */
    public void frame() {
        long wait = lastFrame + FRAME_NANOS - System.nanoTime();
        if (wait > 0) {
            // Robolectric's SystemClock.sleep only moves Android's clock; the game and its setup thread run on real time.
            try {
                Thread.sleep(wait / 1_000_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            SystemClock.sleep(wait / 1_000_000);
        }
        lastFrame = System.nanoTime();
        graphics.onDrawFrame(gl10);
        shadowOf(Looper.getMainLooper()).idle();
        frame++;
        if (GameManager.currentCanvas != shownView && GameManager.currentCanvas != null) {
            shownView = GameManager.currentCanvas;
            int id = shownView.priority > 0 ? shownView.priority : app.report.SaveManager.screenId;
            report("view " + (id > 0 ? id : "-") + " " + shownView.getClass().getName());
        }
        if (GameplayView.currentScreen != shownScreen) {
            shownScreen = GameplayView.currentScreen;
            report("screen " + (shownScreen == null ? "none" : shownScreen.id + " " + shownScreen.getClass().getName()));
        }
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Steps frames until the condition holds; false if it doesn't within the given count. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, int maxFrames) {
        for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
            frame();
        }
        return condition.getAsBoolean();
    }

    /** A finger's touch: down, then up six frames (0.1 s) later. */
    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(6);
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** A finger's drag from one point to another over ten frames. */
    public void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            frame();
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frame();
    }

    /** A key press and release (e.g. {@link KeyEvent#KEYCODE_BACK}), through the activity as a device hands it on: back reaches {@code onBackPressed}. */
    public void key(int keyCode) {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void report(String what) {
        if (print) {
            System.out.println("[host] frame " + frame + ": " + what);
        }
    }
}
