/*
 * Places a decal on the nearest FLAG_ENEMY collider surface at or below a spawn point. spawn takes
 * an instance from the shared PermanenceParticle pool, gives it a random entry of frames and adds
 * it to the scene. The overridden initialize records it in splatterPool, evicts the oldest
 * splatter when the class count in the pool is at most 1, then snaps it to a surface and tilts it
 * to the surface angle. update is empty, so the splatter keeps the place initialize gives it until
 * checkForRemove finds it outside GameScene.activeRect.
 */
package com.taltavik.gamemanager.permanence;

import collision.PolygonCollider;

import util.GameUtils;
import utility.ParticleList;

import app.trail.Bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.platform.Bitmap;

public class BloodSplatterParticle extends PermanenceParticle
{
    /**
     * Splatters in the order they were initialized, so first() is the oldest one and the one
     * flagged when the pool count check trips.
     */
    public static ParticleList splatterPool = new ParticleList();
    /**
     * spawn indexes this by frames.length, so it must be set and non-empty before any spawn call.
     */
    public static Bitmap[] frames;

    public BloodSplatterParticle()
    {
        super();
    }

    public static void spawn(float x, float y, float depth)
    {
        // A null result means the pool handed out no instance; the spawn is skipped with a log
        // entry.
        BloodSplatterParticle splatter = (BloodSplatterParticle) PermanenceParticle.pool.obtain(BloodSplatterParticle.class);
        if(splatter == null)
        {
            Bullet.logPoolEmpty("BloodSplatter");
            return;
        }

        // initialize may already flag this splatter for removal when no surface is found, yet it
        // is still added to the entity list here.
        splatter.setUpSplatter( frames[GameUtils.randomInt(frames.length)],x,y,depth);
        EntityCreatorAlphaGuns2.addElementEntityList(GameScene.getInstance(),splatter,splatter.name);
    }

    public static void releaseFrames()
    {
        // The null test in the loop condition makes this a no-op when frames was never set.
        // Entries become null but the array keeps its length.
        for (int i=0; frames != null && i<frames.length ; i++)
        {
            if ( frames[i] != null && frames[i].texture != null )
            {
                frames[i].dispose();
            }
            frames[i] = null;
        }

    }


    public final void setUpSplatter(Bitmap bitmap, float x, float y, float depth)
    {
        // Rotation 0, scale 0.4 on both axes and depth as draw order. The velocity, spin,
        // restitution and friction arguments have no effect because update does nothing.
        initialize(bitmap,0,0.4f,0.4f,x,y,1,1,1,1,1,depth);
    }

    @Override
    public void checkForRemove()
    {
        if(!GeometryUtils.rectIntersects(this, GameScene.activeRect))
        {
            setRemove(true);
            splatterPool.remove(this);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point)
    {
        float posX, posY;
        // Centres the scaled bitmap on position relative to the camera point. Unlike the base
        // paint, offsetZ is not added and the origin is 0,0.
        posX = position.x - bitmap.getWidth()*getScaleX() / 2 - point.x;
        posY = position.y - bitmap.getHeight() * getScaleY() / 2 - point.y;
        Bitmap.drawBitmapRect(polygonSpriteBatch, bitmap, posX, posY, 0, 0, rotation, getScaleX(), getScaleY());
    }

    @Override
    public void update() {

    }

    @Override
    public void initialize(Bitmap bmp, float rotation, float scaleX, float scaleY, float posX, float posY,
                           float velX, float velY, float angularVel, float restitution, float friction, float order)
    {
        super.initialize(bmp, rotation, scaleX, scaleY, posX, posY, velX, velY, angularVel, restitution, friction, order);

        splatterPool.add(this);
        if (PermanenceParticle.pool.count(BloodSplatterParticle.class) <= 1)
        {
            BloodSplatterParticle splatter = (BloodSplatterParticle) splatterPool.first();
            splatter.setRemove(true);
            splatterPool.remove(splatter);
        }

        // First probe at the spawn point itself.
        PolygonCollider collider = GameScene.getInstance().findColliderAt(posX, posY, PolygonCollider.FLAG_ENEMY);

        // no collider here: search further down, at most 100 units
        float oldPoxY = posY;
        // Example: spawned at y=200 with no collider, probes run at 210, 220 … 300; the step to
        // 310 is more than 100 past the start, so the splatter flags itself and leaves
        // splatterPool.
        while( collider == null )
        {
            posY+=10;
            if ( posY - oldPoxY > 100 )
            {
                setRemove(true);
                splatterPool.remove(this);
                return;
            }
            collider = GameScene.getInstance().findColliderAt(posX, posY, PolygonCollider.FLAG_ENEMY);
        }

        // The result is read as flat pairs: an even index holds a y value and the next index the
        // surface angle there.
        float[] vertices = collider.collectIntersectionsAtX(posX);

        // Chooses the pair whose y is nearest the original spawn y, not the probe y. Example:
        // intersections at 150 and 260 with a spawn at 200 pick 150 (distance 50 against 60).
        int mIndex = 0;
        float smallestYDistance = Math.abs(oldPoxY - vertices[mIndex]);
        for(int i = 2; i < vertices.length; i += 2)
        {
            float distance = Math.abs(oldPoxY - vertices[i]);
            if( distance < smallestYDistance )
            {
                smallestYDistance = distance;
                mIndex = i;
            }
        }
        float angle = vertices[mIndex + 1];
        // The random offset keeps neighbouring splatters from lining up on exactly the same y.
        position.y = vertices[mIndex] - GameUtils.randomInt(9);
        this.rotation = -angle;
    }
}
