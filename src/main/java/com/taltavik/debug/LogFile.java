/*
 * Opens a text file under the "log" directory for writing through a BufferedWriter; one
 * constructor also stores column names.
 */
package com.taltavik.debug;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogFile {
    public static String LINE_SEPARATOR = System.getProperty("line.separator");
    public static File LOG_DIRECTORY = new File("log");
    public String[] columns;
    public File file;
    public FileWriter fileWriter;
    public BufferedWriter bufferedWriter;
    public boolean closed = false;

    public LogFile(String fileName, String[] columns) {
        file = new File("log/" + fileName);
        // Up to three creation attempts are made; each IOException creates the log directory
        // before retrying, and success sets i to -2 to leave the loop.
        int i = 3;
        do {
            try {
                file.createNewFile();
                i = -2;
            } catch (IOException e1) {
                LOG_DIRECTORY.mkdirs();
                i--;
                Debug.log("Cant Create file " + fileName);
                e1.printStackTrace();
            }
        } while (i > 0);

        try {
            // FileWriter(File) without an append flag starts the file empty, replacing earlier
            // contents.
            fileWriter = new FileWriter(file.getAbsoluteFile());
        } catch (IOException e) {
            Debug.log("Cant Create fileWriter " + fileName);
            e.printStackTrace();
        }
        bufferedWriter = new BufferedWriter(fileWriter);

        this.columns = columns;
    }

    /**
     * This constructor makes one attempt without creating the log directory, and columns stays
     * null.
     */
    public LogFile(String fileName) {
        file = new File("log/" + fileName);
        try {
            file.createNewFile();
        } catch (IOException e1) {
            Debug.log("Cant Create file " + fileName);
            e1.printStackTrace();
        }
        try {
            fileWriter = new FileWriter(file.getAbsoluteFile());
        } catch (IOException e) {
            Debug.log("Cant Create fileWriter " + fileName);
            e.printStackTrace();
        }
        bufferedWriter = new BufferedWriter(fileWriter);
    }
}
