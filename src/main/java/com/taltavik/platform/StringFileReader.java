/*
 * Wraps a UTF-8 buffered reader over an internal game file.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads a text map file (.map) shipped with the game, line by line.
 */
public class StringFileReader extends FileReader {
    public BufferedReader reader;

    public StringFileReader(String path) {
        reader = Gdx.files.internal(path).reader(8192, "UTF-8");
    }

    @Override
    public String readLine() {
        try {
            // Returns null both at end of file and after an IOException, so callers cannot tell
            // the two apart.
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
