package androidx.work;

/**
 * Stand-in for androidx.work's NetworkType (the network a job waits for).
 */
public enum NetworkType {
    CONNECTED
}
