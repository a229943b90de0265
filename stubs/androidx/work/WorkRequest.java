package androidx.work;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for androidx.work's WorkRequest (a background job to schedule).
 */
public class WorkRequest {

    public final Class<?> workerClass;
    public Data inputData;
    public Constraints constraints;
    public long initialDelayMillis;
    public final Set<String> tags = new HashSet<>();

    WorkRequest(Class<?> workerClass) {
        this.workerClass = workerClass;
    }
}
