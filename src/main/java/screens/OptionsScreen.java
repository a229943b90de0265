package screens;

import com.taltavik.gamemanager.GameView;

/**
 * Blank view for screen ids 534 and 9999 (the older Game.changeView shows its blank view for the
 * same two ids). It draws nothing of its own and takes no input; only the popups placed on it
 * are shown, and they are released when the view finishes.
 */
public class OptionsScreen extends GameView {

    public OptionsScreen() {
        super();
    }

    @Override
    public void finish() {
        clearEntityList();
    }
}
