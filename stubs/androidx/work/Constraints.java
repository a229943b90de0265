package androidx.work;

/**
 * Stand-in for androidx.work's Constraints (when a background job may run). No job runs in this
 * build (see WorkManager), so the settings are not kept.
 */
public class Constraints {

    public static class Builder {

        public Builder setRequiredNetworkType(NetworkType networkType) {
            return this;
        }

        public Constraints build() {
            return new Constraints();
        }
    }
}
