/*
 * Implements FileAccess on top of libGDX local file handles, so every path resolves against local
 * storage. readText and exists strip a leading "/" first. readText pulls the stream in pieces of
 * up to 1000 bytes into one buffer and decodes it once, with the platform default charset.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.files.FileAccess;
import debug.Logger;

public class GdxFileAccess implements FileAccess {
    @Override
    public void copyFileOverwrite(String sourcePath, String destinationPath, boolean overwrite) {
        // Copies only when overwriting is allowed or the destination is missing; otherwise the
        // call does nothing.
        if (overwrite || !Gdx.files.local(destinationPath).exists()) Gdx.files.local(sourcePath).copyTo(Gdx.files.local(destinationPath));
    }

    /**
     * Returns null at end of stream (-1) and also on a zero-byte read, which ends readText's loop.
     * Otherwise it returns an array trimmed to the bytes read; for example, 250 bytes left gives a
     * 250-byte array.
     */
    public static byte[] readChunk(InputStream inputStream) throws IOException {
        int chunkSize = 1000;
        byte[] buffer = new byte[chunkSize];
        int bytesRead = inputStream.read(buffer, 0, chunkSize);
        if (bytesRead == 0 || bytesRead == -1) {
            return null;
        }
        byte[] result = new byte[bytesRead];
        System.arraycopy(buffer, 0, result, 0, bytesRead);
        return result;
    }

    @Override
    public String readText(String filePath) throws IOException {
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        FileHandle fileHandle = Gdx.files.local(filePath);
        Logger.log("Loading..." + filePath);
        // Reading starts before the try, so the finally block only closes a stream that was
        // actually opened.
        InputStream inputStream = fileHandle.read();
        ByteArrayOutputStream textBytes = new ByteArrayOutputStream();
        byte[] chunk;
        try {
            while ((chunk = readChunk(inputStream)) != null) {
                textBytes.write(chunk, 0, chunk.length);
            }
        } finally {
            inputStream.close();
        }
        // decode once so multi-byte characters split across chunks stay intact
        return new String(textBytes.toByteArray());
    }

    @Override
    public boolean exists(String filePath) {
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        return Gdx.files.local(filePath).exists();
    }

    @Override
    public String platformName() {
        // Lower-cases the libGDX application type name; for example, Android gives "android".
        return Gdx.app.getType().name().toLowerCase();
    }

    @Override
    public void copyFile(String sourcePath, String destinationPath) {
        // Copies unconditionally, without the existence check copyFileOverwrite makes.
        Gdx.files.local(sourcePath).copyTo(Gdx.files.local(destinationPath));
    }
}
