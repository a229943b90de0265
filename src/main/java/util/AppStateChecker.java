package util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking requests to the game's server and the state they leave (isBusy while one runs), with
 * the id, random and time helpers the same callers use.
 */
public class AppStateChecker {
    public static int pendingRequests;

    public static boolean isBusy() {
        return pendingRequests > 0;
    }

    /** The string id of a name (see GameUtils.stringToId). */
    public static int stringToId(String name) {
        return GameUtils.stringToId(name);
    }

    /** From 0 (included) to count (excluded). */
    public static int randomInt(int count) {
        return GameUtils.randomInt(0, count);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void sleep(int millis) {
        GameUtils.sleep(millis);
    }

    /**
     * Posts the form-encoded params to the url and returns the answer, or null on failure or
     * timeout. Blocks the calling thread.
     */
    public String request(String url, String params, int timeoutMs) {
        synchronized (AppStateChecker.class) {
            pendingRequests++;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
            synchronized (AppStateChecker.class) {
                pendingRequests--;
            }
        }
    }
}
