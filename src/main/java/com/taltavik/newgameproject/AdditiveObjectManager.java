package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * The additive draw-order marker under the name the newer bullets and PolygonMap use: a
 * DrawOrderMarker whose queued entities and skeletons are drawn at its place in the draw order.
 */
public class AdditiveObjectManager extends DrawOrderMarker {

    public AdditiveObjectManager(MapObjectData mapObjectData) {
        super(mapObjectData);
    }

    public static void addObject(int drawOrderID, GameEntity gameObject) {
        addGameObject(drawOrderID, gameObject);
    }

    public static void addSpineVFX(int drawOrderID, SpineSkeletonWrapper sprite) {
        addSprite(drawOrderID, sprite);
    }
}
