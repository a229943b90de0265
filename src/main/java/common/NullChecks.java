package common;

import java.util.Objects;

/**
 * Null checks that stop at once on a missing value.
 */
public class NullChecks {

    /**
     * Throws NullPointerException when value is null.
     */
    public static void checkNotNull(Object value) {
        Objects.requireNonNull(value);
    }
}
