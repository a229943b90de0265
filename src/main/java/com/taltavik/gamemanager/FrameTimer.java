/*
 * Counts time in frames at an assumed 60 frames per second: durations are stored in frames and
 * each tick adds one frame. advance reports true when elapsed goes past the duration and starts
 * counting again from zero, so a running timer fires periodically. Progress is only made while the
 * timer is running and not paused.
 */
package com.taltavik.gamemanager;

public class FrameTimer {

	public float elapsedFrames;
	public float durationFrames;
	public boolean running;
	public boolean paused;
	public boolean disposed = false;

	public static float framesToSeconds(float frames){
		return frames/60f;
	}

	public static float intFramesToSeconds(int frames){
		return frames/60f;
	}

	public static float secondsToFrames(float seconds){
		return seconds*60f;
	}

	public void dispose() {

		if (disposed) {
			return;
		}
		disposed = true;
	}

	public FrameTimer(float durationSeconds){
		setDurationSeconds(durationSeconds);
	}

	public FrameTimer(float durationSeconds,  boolean runImmediately){
		setDurationSeconds(durationSeconds);
		if(runImmediately)
			restart();
	}

	public void restart(){
		// -60 frames is a duration of -1 second. For that value, restart leaves the timer as it
		// is.
		if(durationFrames == -60f)return;
		start(false);
	}

	public void start(boolean chargeTime){
		running = true;
		resetElapsed();
		if(chargeTime)
			elapsedFrames = (int)durationFrames;
	}

	public void stop(){
		running = false;
		resetElapsed();
	}

	public final void resetElapsed(){
		elapsedFrames = 0f;
	}

	public int getWholeSeconds(){
		return (int) (framesToSeconds(elapsedFrames));
	}

	public float getElapsedSeconds(){
		return framesToSeconds(elapsedFrames);
	}

	public float getDurationFrames(){return durationFrames;}

	public float getDurationSeconds(){
		return framesToSeconds(durationFrames);
	}

	public int getElapsedFrames(){
		return (int) elapsedFrames;
	}

	public final void setDurationSeconds(float duration){
		this.durationFrames = secondsToFrames(duration);
		resetElapsed();
	}

	public boolean isRunning(){
		return running;
	}

	public  boolean isPaused(){
		return paused;
	}

	public void pause(){
		paused = true;
	}

	public void unpause(){
		paused = false;
	}

	public boolean tick(){
		return advance(1f);
	}

	public boolean advance(float frames){
		if(running && !paused){
			elapsedFrames+=frames;
			// The comparison is strictly greater: a 3-frame duration returns false on ticks 1 to 3
			// and true on tick 4.
			if(elapsedFrames>durationFrames){
				resetElapsed();
				return true;
			}
		}
		return false;
	}

	public void resetWithDuration(float duration){
		setDurationSeconds(duration);
	}

	public void setDurationSecondsNoReset(float duration){
		// Unlike setDurationSeconds, this keeps the elapsed frames.
		durationFrames = secondsToFrames(duration);
	}
}
