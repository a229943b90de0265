/*
 * Debris particle that uses the base falling and resting behaviour and limits how many exist at
 * once. Each initialize records the shell in shellPool, and when the pool count for ShellParticle
 * is at most 1 the oldest recorded shell is flagged for removal. A sleeping shell leaves the list
 * once it is outside GameScene.activeRect.
 */
package com.taltavik.gamemanager.permanence;

import utility.ParticleList;

import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.platform.Bitmap;

public class ShellParticle extends PermanenceParticle
{
    /**
     * Shells in initialize order, so first() is the oldest.
     */
    public static ParticleList shellPool = new ParticleList();

    public ShellParticle()
    {
        super();
    }

    @Override
    public void checkForRemove()
    {
        if(!GeometryUtils.rectIntersects(this, GameScene.activeRect))
        {
            setRemove(true);
            shellPool.remove(this);
        }
    }

    @Override
    public void initialize(Bitmap bmp, float rotation, float scaleX, float scaleY, float posX, float posY,
                           float velX, float velY, float angularVel, float restitution, float friction, float order)
    {
        super.initialize(bmp, rotation, scaleX, scaleY, posX, posY, velX, velY, angularVel, restitution, friction, order);

        shellPool.add(this);
        // When shellPool holds only the shell just added, first() is that same shell, so it flags
        // itself.
        if( pool.count(ShellParticle.class) <= 1 )
        {
            ShellParticle shell = (ShellParticle) shellPool.first();
            shell.setRemove(true);
            shellPool.remove(shell);
        }
    }
}
