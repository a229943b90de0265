/*
 * Callback interface reporting a download count, a total length and a speed.
 */
package app.booster;

public interface ProgressListener {

    void onProgress(int downloadedNo, long totalLength, float speed);
}
