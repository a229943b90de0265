package app.gui;

import app.credits.GameplayView;
import com.taltavik.gamemanager.GameView;

/**
 * Abstract base view with a static {@link #currentIndex} and a factory for a default view.
 */
public abstract class MenuScreen extends GameView implements util.SkeletonListener {

    public static int currentIndex = 0;

    /** Resets {@link #currentIndex} and returns a new {@link GameplayView}. */
    public static GameView createDefault() {
        // Static, so this reset is seen by every screen that reads currentIndex.
        currentIndex = 0;
        return new GameplayView(false);
    }

    public static void resetStaticState() {
    }

}
