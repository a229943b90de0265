package com.taltavik.gamemanager;

/**
 * FrameTimer under the names the game calls it by: update() ticks one frame and is true on the
 * frame the duration passes; activate()/deactivate() start and stop it.
 */
public class Timer extends FrameTimer {

    public Timer(float durationSeconds) {
        super(durationSeconds);
    }

    public Timer(float durationSeconds, boolean runImmediately) {
        super(durationSeconds, runImmediately);
    }

    public boolean update() {
        return tick();
    }

    /** Advances by the given number of frames (1 at 60 frames per second). */
    public boolean update(float frames) {
        return advance(frames);
    }

    public boolean hasElapsed() {
        return tick();
    }

    public boolean hasFinished() {
        return tick();
    }

    /** True once the timer has run for at least the given seconds since it was started. */
    public boolean hasElapsed(float seconds) {
        return elapsedFrames >= secondsToFrames(seconds);
    }

    public void start() {
        start(false);
    }

    public void activate() {
        start(false);
    }

    public void deactivate() {
        stop();
    }

    public void setActive(boolean active) {
        if (active) {
            start(false);
        } else {
            stop();
        }
    }

    public boolean isEnabled() {
        return isRunning();
    }

    public boolean isActive() {
        return isRunning();
    }

    public void reset() {
        restart();
    }

    public void setDuration(float durationSeconds) {
        setDurationSeconds(durationSeconds);
    }

    public void setTargetTime(float frames) {
        durationFrames = frames;
    }

    public void deallocate() {
        dispose();
    }

    public void release() {
        dispose();
    }
}
