/*
 * Draw-order markers are kept in a static list sorted by ascending drawOrder. Other code queues
 * game entities or skeleton wrappers onto a marker by its list index. The marker's paint renders
 * the queued skeletons, restores the batch blend mode and empties both queues, so items must be
 * queued again every frame. A marker's place in the list is set only at construction, while
 * cinematic and switch events can later change drawOrder. Markers always update, always count as
 * inside any rectangle and stay out of grid cells.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeletonWrapper;
import cinematic.Cinematic;
import app.collections.ObjectList;

public class DrawOrderMarker extends CombatEntity
{

    /**
     * The index passed to addGameObject and addSprite is a position in this list, so it shifts
     * when a marker with a smaller drawOrder is added.
     */
    public static ObjectList instances = new ObjectList();

    public ObjectList gameObjectLayer;
    public ObjectList spriteLayer;

    public static void addGameObject(int drawOrderID, GameEntity gameObject)
    {
        ((DrawOrderMarker) instances.get(drawOrderID)).gameObjectLayer.add(gameObject);
    }

    public static void addSprite(int drawOrderID, SpineSkeletonWrapper sprite)
    {
        ((DrawOrderMarker) instances.get(drawOrderID)).spriteLayer.add(sprite);
    }

    public static void _initStatic()
    {
        instances = new ObjectList();
    }

    public DrawOrderMarker(MapObjectData mapObjectData)
    {
        super(426, mapObjectData);
        initialize();

        // Inserts before the first marker with a strictly larger drawOrder, so ties go after
        // existing ones; with markers at 1 and 3, a new 2 lands at index 1 and a new 3 is
        // appended.
        for (int i = 0; i < instances.size(); i++)
        {
            if (drawOrder < ((DrawOrderMarker) instances.get(i)).drawOrder)
            {
                instances.insert(i, this);
                break;
            }
        }
        // No larger drawOrder was found, so the marker goes at the end.
        if (!instances.contains(this))
        {
            instances.add(this);
        }

        updateObjectBounds();
    }

    public void initialize()
    {
        gameObjectLayer = new ObjectList();
        spriteLayer = new ObjectList();
    }

    @Override
    public void delayedUpdate()
    {

    }

    @Override
    public void updateObjectBounds()
    {

        // A fixed 20 by 20 box centred on the position.
        float halfSize = 10.0f;
        left = position.x - halfSize;
        right = position.x + halfSize;
        top = position.y - halfSize;
        bottom = position.y + halfSize;
    }

    @Override
    public void resetGameObject()
    {
    }

    @Override
    public void onCinematicEvent(String message, String[] parameters, Cinematic parent)
    {
        super.onCinematicEvent(message, parameters, parent);

        if (message.equalsIgnoreCase("drawOrder"))
        {
            drawOrder = Float.parseFloat(parameters[0]);
        }


    }

    @Override
    public void onSwitchEvent(Switch_v2 originator, String message, float value)
    {

        if (message.equalsIgnoreCase("drawOrder"))
        {
            drawOrder = value;
        }
    }

    public void update()
    {


    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos)
    {
        // The saved blend functions are put back after rendering, so drawing after this marker
        // keeps the batch's earlier blend mode.
        int srcFunc = polygonSpriteBatch.getBlendSrcFunc();
        int dstFunc = polygonSpriteBatch.getBlendDstFunc();

        for (int i = 0; i < gameObjectLayer.size(); i++)
        {
            SpineSkeletonWrapper.renderSkeleton(polygonSpriteBatch, ((GameEntity) gameObjectLayer.get(i)).gameObject.animation.nativeHandle.skeleton, cameraPos, true);
        }

        for (int i = 0; i < spriteLayer.size(); i++)
        {
            SpineSkeletonWrapper.renderSkeleton(polygonSpriteBatch, ((SpineSkeletonWrapper) spriteLayer.get(i)).skeleton, cameraPos, true);
        }
        polygonSpriteBatch.setBlendFunction(srcFunc, dstFunc);



        gameObjectLayer.clear();
        spriteLayer.clear();

    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r2)
    {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect)
    {
        return true;
    }

    @Override
    public boolean shouldUpdateGridCell()
    {
        return false;
    }

    @Override
    public boolean shouldAddGameObjectToCell()
    {
        return false;
    }


    @Override
    public boolean onCollision(CombatEntity gameObject)
    {
        return false;
    }

    @Override
    public void animationStateComplete(int animationID)
    {

    }

    @Override
    public void animationEvent(int trackID, float time, String eventName)
    {

    }
}
