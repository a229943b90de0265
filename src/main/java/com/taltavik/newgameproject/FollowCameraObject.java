package com.taltavik.newgameproject;

/**
 * The map's "SimpleObject" entity under the name the effects and spawners use: SimpleObject
 * holds the instance, the camera-following position, velocity and speedOverride.
 */
public class FollowCameraObject extends SimpleObject {

    public FollowCameraObject(MapObjectData mapObject) {
        super(mapObject);
    }

    public FollowCameraObject(float x, float y) {
        super(x, y);
    }
}
