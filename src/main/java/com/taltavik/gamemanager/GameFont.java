package com.taltavik.gamemanager;

import java.io.IOException;

/**
 * The same font as BitmapFont under the name the newer screens use.
 */
public class GameFont extends BitmapFont {

    public GameFont(String path) throws IOException {
        super(path);
    }
}
