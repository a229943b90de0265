package com.taltavik.newgameproject;

/**
 * The map's "CameraObject" entity (see EntityCreatorAlphaGuns2): the letterbox camera under the
 * name ViewGameplay gives it.
 */
public class CameraObject extends CameraLetterBox {

    public CameraObject(MapObjectData mapData) {
        super(mapData);
    }
}
