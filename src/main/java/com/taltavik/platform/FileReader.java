package com.taltavik.platform;

/**
 * Reads a map file line by line: readLine gives null at the end of the file.
 */
public abstract class FileReader {
    public abstract String readLine();

    public abstract void close();
}
