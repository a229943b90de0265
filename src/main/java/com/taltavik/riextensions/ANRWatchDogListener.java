package com.taltavik.riextensions;

import com.github.anrwatchdog.ANRError;

/**
 * Receives the reports of the ANR watchdog that ContextHolder runs: a(duration in ms) and
 * d(error) when the main thread has stopped answering, c() when the watchdog is interrupted.
 */
public interface ANRWatchDogListener {
    void a(long durationMs);

    void c();

    void d(ANRError anrError);
}
