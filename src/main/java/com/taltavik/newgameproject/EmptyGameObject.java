/*
 * A combat entity built with a caller-given id whose update, paint, collision, expiry and
 * animation callbacks all do nothing, with collision always reporting false, so it can exist in
 * the scene without behaviour of its own.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;

public class EmptyGameObject extends CombatEntity
{
    public EmptyGameObject(int id, MapObjectData entityInfo)
    {
        super(id, entityInfo);
    }


    @Override
    public void resetGameObject()
    {
    }


    public void update()
    {

    }


    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraPos)
    {
    }


    public void delayedUpdate()
    {

    }


    public boolean onCollision(CombatEntity gameObject)
    {
        return false;
    }


    public void expire()
    {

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
