package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads a binary map file (.bin) shipped with the game: the lines of the text map, each stored as
 * a modified-UTF-8 string (DataOutputStream.writeUTF), one after another.
 */
public class BinaryFileReader extends FileReader {
    public DataInputStream input;

    public BinaryFileReader(String path) {
        input = new DataInputStream(Gdx.files.internal(path).read(8192));
    }

    @Override
    public String readLine() {
        try {
            return input.readUTF();
        } catch (EOFException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void close() {
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
