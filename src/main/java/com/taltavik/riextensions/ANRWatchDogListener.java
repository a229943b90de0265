package com.taltavik.riextensions;

import com.github.anrwatchdog.ANRError;

/**
 * Receives the reports of the ANR watchdog that ContextHolder runs: onAnrDetected(duration in ms)
 * and onAppNotResponding(error) when the main thread has stopped answering, onWatchDogInterrupted()
 * when the watchdog is interrupted.
 */
public interface ANRWatchDogListener {
    void onAnrDetected(long durationMs);

    void onWatchDogInterrupted();

    void onAppNotResponding(ANRError anrError);
}
