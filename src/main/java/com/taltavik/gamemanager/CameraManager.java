/*
 * Owns the game and UI orthographic cameras with y-down (setToOrtho(true)) ExtendViewports, and
 * the CameraShake and CameraAnimator that act on the game camera. Zoom values are given inverted:
 * setZoom and changeTimeScale store 1/value in camera.zoom, so a larger value shows a closer view.
 * On each frame, updateCamera updates the camera, then steps the shake, then lets the animator
 * follow its bone. While CameraAnimator.animating is set, time-scale changes go to the animator's
 * shakeScale instead of straight to the zoom.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class CameraManager {

    public OrthographicCamera gameCamera;
    public OrthographicCamera uiCamera;
    public Viewport gameViewport;
    public Viewport uiViewport;

    public CameraShake shake;
    public CameraAnimator cameraAnimator;

    public final float aspectSquare = 1f;
    public final float aspectUltraWide = 2.33f;
    public final float aspectRatio217 = 2.17f;
    public final float aspectRatio211 = 2.11f;
    public final float aspectRatio2to1 = 2f;
    public final float aspectWidescreen = 1.78f;
    public final float aspectRatio5to3 = 1.67f;
    public final float aspectRatio3to2 = 1.5f;
    public final float aspectStandard = 1.33f;
    public final float aspectRatio5to4 = 1.25f;

    public boolean paused = false;
    public float timeScale = 1;
    public float lastPosition = 0;

    public static void initialize(){

    }
    public CameraManager() {
        gameCamera =  new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        gameCamera.setToOrtho (true);
        gameCamera.update(false);
        gameCamera.near = -1000;
        gameCamera.far = 1000;
        uiCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        uiCamera.setToOrtho(true);
        uiCamera.update(false);
        // The minimum world size is the screen size and the maximum width is 1.35 times it. Wider
        // displays show up to 35% more world horizontally before bars appear.
        gameViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth * 1.35f, GameManager.screenHeight, gameCamera);
        uiViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth * 1.35f, GameManager.screenHeight, uiCamera);
        // Both cameras look at the screen centre, so with the y-down projection the world origin
        // sits at the top-left corner.
        gameCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        uiCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        shake = new CameraShake();
        cameraAnimator = new CameraAnimator();
    }
    public final void setTimeScale(float scale){
        timeScale = scale;
    }

    public float getTimeScale(){
        return timeScale;
    }

    public void render(PolygonSpriteBatch g){
        cameraAnimator.render(g);
    }

    public void changeTimeScale(float scale){
        // An unchanged scale returns before any zoom is touched.
        if(getTimeScale() == scale)return;
        setTimeScale(scale);
        // While animating, the scale becomes the animator's shakeScale, which followCameraBone
        // multiplies by the bone's scale. Otherwise it is applied directly: scale 2 gives camera
        // zoom 0.5.
        if(CameraAnimator.animating){
            cameraAnimator.setShakeScale(scale);
        }
        else {
            gameCamera.zoom = 1 / scale;
            gameCamera.update(false);
        }
    }

    public void scrollCamera(float horizontalOrigin){
        // Rotates by the difference between the previous and the new origin: going from 10 to 4
        // rotates the camera by 6.
        float delta = lastPosition - horizontalOrigin;
        this.lastPosition = horizontalOrigin;
        gameCamera.rotate(delta);
        gameCamera.update(false);
    }

    public void setZoom(float zoom){
        gameCamera.zoom = 1 / zoom;
        gameCamera.update(false);
    }

    /** The value setZoom takes: getZoom() is 2 while the camera zoom is 0.5. */
    public float getZoom(){
        return 1 / gameCamera.zoom;
    }
    /**
     * x is the shake length in milliseconds, y the amplitude, and delay the milliseconds between
     * direction flips.
     */
    public void shakeCamera(int x, float y, int delay){
        shake.start(x, y, delay, gameCamera);
    }

    public void updateCamera(){
        // The camera is updated first, so translations made by the shake and the animator are
        // applied at the next update.
        gameCamera.update(false);
        shake.update(gameCamera);
        cameraAnimator.followCameraBone(gameCamera);
    }

    public void onEvent(int receiver, int type, String event){

    }
}
