package androidx.work;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for androidx.work's OneTimeWorkRequest (a background job that runs once). No job runs
 * in this build (see WorkManager), so the settings are not kept.
 */
public class OneTimeWorkRequest extends WorkRequest {

    public static class Builder {

        public Builder(Class<?> workerClass) {
        }

        public Builder setInputData(Data data) {
            return this;
        }

        public Builder addTag(String tag) {
            return this;
        }

        public Builder setConstraints(Constraints constraints) {
            return this;
        }

        public Builder setInitialDelay(long delay, TimeUnit unit) {
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest();
        }
    }
}
