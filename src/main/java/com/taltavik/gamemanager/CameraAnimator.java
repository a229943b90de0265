/*
 * Moves the game camera by following a bone of a Spine skeleton. The constructor loads the
 * skeleton, finds "cameraBone", centres the skeleton on the screen and fills eventMap from the
 * skeleton's events. While the static animating flag is true, CameraManager.updateCamera calls
 * followCameraBone on every frame. That call advances the skeleton and passes the bone's changes
 * in rotation and position to the camera. It also sets the bone's scale, times shakeScale, as the
 * zoom. Each completed animation is counted against animationCount, and animating is cleared once
 * that count is reached.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.platform.SpineSkeletonWrapper;
import util.GameUtils;
import util.PropertyMap;
import util.SkeletonListener;
import app.entity.SpineAnimationData;
import app.credits.GameplayView;

import java.util.Iterator;

public class CameraAnimator implements SkeletonListener {

    public SpineSkeletonWrapper skeleton;
    public Bone cameraBone;
    public PropertyMap eventMap;
    public float shakeScale;
    public float lastCameraX;
    public float lastBoneX;
    public float lastBoneY;
    public int animationCount;
    public int completedAnimations;
    public static boolean animating = false;

    public CameraAnimator() {
        skeleton = new SpineSkeletonWrapper(this, new SpineAnimationData("Images/cameraShake", 1));
        cameraBone = skeleton.skeleton.findBone("cameraBone");
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.skeleton.update(1);

        eventMap = new PropertyMap();
        registerEvents(eventMap);
    }

    /**
     * Entries whose getName() value is not small, medium or big are skipped. For the others, each
     * comma-separated integer in getString() is mapped to size 1, 2 or 3.
     */
    public final void registerEvents(PropertyMap eventMap){
        EventData data;
        for (Iterator<EventData> it = skeleton.skeleton.getData().getEvents().iterator(); it.hasNext(); ) {
            data = it.next();
            int received = parseSize(data.getName());
            // parseSize returns -1 for any other event name, so that event adds no keys.
            if(received == -1)
                continue;
            String[] events = GeometryUtils.splitString(data.getString(), ",");
            for (int i = 0; i < events.length; i++) {
                // Each listed integer becomes a key whose value is the event's size: a "medium"
                // event whose string is "4,7" adds 4→2 and 7→2.
                eventMap.put((GameUtils.parseInteger(events[i])), received);
            }
        }
    }

    public final int parseSize(String eventName){
        switch (eventName){
            case "small":
                return 1;
            case "medium":
                return 2;
            case "big":
                return 3;
            default:
                return -1;
        }
    }

    public void setShakeScale(float shake){
        this.shakeScale = shake;
    }

    public void render(PolygonSpriteBatch batch){

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int spineTrackEntryID, int trackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // With animationCount 3, the first two completions replay the track without looping and
        // show 2, then 1, in debugValue. The third completion clears animating.
        completedAnimations++;
        if(completedAnimations >= animationCount){
            animating = false;
        } else {
            GameplayView.debugValue = animationCount - completedAnimations;
            skeleton.setAnimationLooped(trackIndex, false);
        }
    }

    public void followCameraBone(OrthographicCamera camera){
        // The early return leaves the skeleton, the camera and the last* values untouched on idle
        // frames.
        if(!animating)return;
        skeleton.update();
        float x = cameraBone.getWorldRotationX();
        // Only the change since the last frame is applied, so the camera's rotation builds up the
        // bone's rotation. lastCameraX holds the bone's world rotation X.
        camera.rotate(lastCameraX - x);
        lastCameraX = x;


        GameManager.cameraHolder.setZoom(shakeScale * cameraBone.getWorldScaleX());


        float r = cameraBone.getWorldX();
        float s = cameraBone.getWorldY();
        // jumps larger than 20 units are not applied to the camera
        if(Math.abs(lastBoneX - r) > 20 || Math.abs(lastBoneY - s) > 20){

        } else {
            camera.translate(lastBoneX - r, lastBoneY - s);


        }

        // Stored even when a jump was skipped, so the next delta is measured from the bone's new
        // position.
        lastBoneX = r;
        lastBoneY = s;
    }
}
