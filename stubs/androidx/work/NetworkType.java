package androidx.work;

/**
 * Stand-in for androidx.work's NetworkType (the network a job waits for).
 */
public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED
}
