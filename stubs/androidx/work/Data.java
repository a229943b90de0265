package androidx.work;

/**
 * Stand-in for androidx.work's Data (the input values of a background job). No job runs in this
 * build (see WorkManager), so the values are not kept.
 */
public class Data {

    public static class Builder {

        public Builder putString(String key, String value) {
            return this;
        }

        public Data build() {
            return new Data();
        }
    }
}
