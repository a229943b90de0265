/*
 * Shakes a camera vertically, flipping direction once per timer period while the amplitude fades
 * toward zero over duration milliseconds. At the end the accumulated offset is undone. start opens
 * a shake, or only retimes one when the static anyShaking flag shows that a shake is already
 * running. update must be called every frame so that shakeStep can tick the FrameTimer.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import util.GameUtils;

public class CameraShake {

    public int duration;
    public float amplitude;
    public long startTime;
    public FrameTimer timer;
    public int direction = -1;
    public boolean shaking;
    public float totalOffset = 0;
    public int durationMs;
    public static boolean anyShaking = false;
    public CameraShake() {

    }

    public final void updateTimer(){
        if(this.timer.isRunning()) {
            // A running timer keeps its elapsed frames, and only its period changes.
            this.timer.setDurationSecondsNoReset(durationMs / 1000f);
        }
        else {
            this.timer.resetWithDuration(durationMs / 1000f);
            this.timer.restart();
        }
    }

    public void start(int duration, float amplitude, int durationMs, OrthographicCamera camera){

        this.duration = duration;
        this.amplitude = amplitude;
        this.durationMs = durationMs;

        // anyShaking is static and shared by every instance. A second start during a shake
        // restarts the fade clock without another initial half-amplitude shift.
        if(anyShaking){
            updateTimer();
            startTime = GameUtils.currentTimeMillis();
        }
        else {
            anyShaking = true;
            startTime = GameUtils.currentTimeMillis();
            moveCamera(0, -this.amplitude/2, camera);
            resetShake();
        }
    }

    public final void shakeStep(OrthographicCamera camera){
        if (timer.tick()){
            int elapsed = (int) (GameUtils.currentTimeMillis() - startTime);
            if(elapsed < duration){
                this.direction *= -1;
                // The offset fades from the full amplitude toward 0 as elapsed nears duration, and
                // its sign alternates on each step.
                float offset = direction * GeometryUtils.lerp(amplitude, 0, ((float)elapsed)/duration);
                // round to two decimals
                offset = Math.round(offset * 100)/100f;
                totalOffset += offset;
                moveCamera(0, offset, camera);
            }
            else {
                // totalOffset started at -amplitude/2 to match the shift made in start.
                // Subtracting it returns the camera to where it stood before the shake.
                setCameraOffset(0, -totalOffset,camera);
                timer.stop();
                shaking = false;
                anyShaking = false;
            }
        }
    }

    public final void resetShake(){
        shaking = true;
        direction = -1;
        if(timer == null){
            // durationMs/1000 gives seconds, which FrameTimer turns into frames at 60 per second:
            // 50 ms becomes 3 frames.
            timer = new FrameTimer(durationMs/1000f);
        }
        else {
            timer.resetWithDuration(durationMs/1000f);
        }
        timer.restart();
        totalOffset = 0;
        totalOffset -= amplitude/2;
    }

    public void setCameraOffset(float x, float y, OrthographicCamera camera){
        // Unlike moveCamera, this recalculates the camera matrices right away.
        camera.translate(x , y);
        camera.update(false);
    }

    public void moveCamera(float x, float y, OrthographicCamera camera){
        camera.translate(x , y);
    }

    public void update(OrthographicCamera camera){
        if(shaking)
        shakeStep(camera);
    }
}
