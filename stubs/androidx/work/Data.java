package androidx.work;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for androidx.work's Data (the input values of a background job).
 */
public class Data {

    final Map<String, Object> values;

    Data(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {

        private final Map<String, Object> values = new HashMap<>();

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Data build() {
            return new Data(new HashMap<>(values));
        }
    }
}
