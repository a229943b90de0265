package com.taltavik.gamemanager;

import java.io.IOException;

/**
 * The same font as BitmapFont under the name the newer screens use.
 */
public class GameFont extends BitmapFont {

    public GameFont(String path) throws IOException {
        super(path);
    }

    private GameFont(BitmapFont source) {
        super(source);
    }

    /**
     * The given font as a GameFont: the same object when it is one, else a GameFont drawing with
     * the same loaded font (null stays null).
     */
    public static GameFont of(BitmapFont source) {
        if (source == null || source instanceof GameFont) return (GameFont) source;
        return new GameFont(source);
    }
}
