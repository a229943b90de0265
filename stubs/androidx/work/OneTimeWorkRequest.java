package androidx.work;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for androidx.work's OneTimeWorkRequest (a background job that runs once).
 */
public class OneTimeWorkRequest extends WorkRequest {

    OneTimeWorkRequest(Class<?> workerClass) {
        super(workerClass);
    }

    public static class Builder {

        private final OneTimeWorkRequest request;

        public Builder(Class<?> workerClass) {
            request = new OneTimeWorkRequest(workerClass);
        }

        public Builder setInputData(Data data) {
            request.inputData = data;
            return this;
        }

        public Builder addTag(String tag) {
            request.tags.add(tag);
            return this;
        }

        public Builder setConstraints(Constraints constraints) {
            request.constraints = constraints;
            return this;
        }

        public Builder setInitialDelay(long delay, TimeUnit unit) {
            request.initialDelayMillis = unit.toMillis(delay);
            return this;
        }

        public OneTimeWorkRequest build() {
            return request;
        }
    }
}
