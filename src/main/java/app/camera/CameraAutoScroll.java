package app.camera;

import com.taltavik.gamemanager.EmptyEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.MapObjectData;

import app.gameplay.ChildEntity;

/**
 * The map's "CameraAutoScroll" object: while it is in the scene it scrolls the view vertically by
 * its speed every update. Its speed works as a moving DecoPolygon2's: the map's "speed" attribute
 * applies at once, a "speed" switch event sets the target speed and the speed eases toward it by
 * followSpeed. ChildEntity.verticalScrollSpeed always holds the speed it scrolls at.
 */
public class CameraAutoScroll extends EmptyEntity {

    /** Fraction of the gap to the target speed closed on each update (DecoPolygon2 eases by it too). */
    public static float followSpeed = 0.05f;

    public float targetSpeed;
    /** The map's speed, restored by resetEntity. */
    public float defaultSpeed;
    /** Top of the view this object scrolls; read from the view on the first update. */
    public float scrollY;
    public boolean scrollStarted;

    public CameraAutoScroll(MapObjectData mapInfo) {
        super(mapInfo);
        // Units per frame, as DecoPolygon2's speed; y grows downwards, so a negative speed scrolls up.
        String speed = (String) mapInfo.attributes.getOrDefault("speed", "0");
        movementSpeed = targetSpeed = defaultSpeed = Float.parseFloat(speed);
    }

    @Override
    public void update() {
        movementSpeed = GeometryUtils.lerp(movementSpeed, targetSpeed, followSpeed);
        ChildEntity.verticalScrollSpeed = movementSpeed;
        // A paused camera stays still, and under manual control a cinematic owns the view.
        if (Camera2.isPaused() || Camera2.isManualControl()) {
            return;
        }
        if (!scrollStarted) {
            scrollY = Camera2.getTop();
            scrollStarted = true;
        }
        scrollY += movementSpeed * deltaTime;
        // The view's x is left to the node or target it follows. lastCameraRect is the current
        // node's lockBounds, so a node with lockScrollY goes on from the scrolled y next frame.
        Camera2.cameraRect.setY(scrollY);
        Camera2.applyBounds(Camera2.cameraRect);
        scrollY = Camera2.cameraRect.getY();
        Camera2.lastCameraRect.setY(scrollY);
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchId, String communication, float magnitude) {
        if (communication.equalsIgnoreCase("speed")) {
            targetSpeed = magnitude;
        }
    }

    @Override
    public void resetEntity() {
        movementSpeed = targetSpeed = defaultSpeed;
        scrollStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChildEntity.verticalScrollSpeed = 0;
    }

    @Override
    public void _deallocateClass() {
        ChildEntity.verticalScrollSpeed = 0;
        super._deallocateClass();
    }
}
