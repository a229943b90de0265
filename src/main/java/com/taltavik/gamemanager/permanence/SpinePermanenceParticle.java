/*
 * Turns named slots of a Spine skeleton into loose debris particles. generateFromSpine reads slot
 * names and physics values from a text spec, snapshots each slot bone's world position and
 * rotation, advances the skeleton one step and uses the change as starting velocity and spin, then
 * sets up a pooled particle per region attachment with the region's texture. The overridden
 * initialize applies the same oldest-first eviction as the other subclasses through spinePool, and
 * paint shifts rotated atlas regions so they line up with unrotated ones.
 */
package com.taltavik.gamemanager.permanence;

import util.GameUtils;
import utility.ParticleList;

import app.trail.Bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;

public class SpinePermanenceParticle extends PermanenceParticle
{
    /**
     * Skeleton particles in initialize order, so first() is the oldest.
     */
    public static ParticleList spinePool = new ParticleList();
    public SpinePermanenceParticle()
    {
       super();
    }

    public static void generateFromSpine(GameEntity gameEntity, SpineSkeletonWrapper spineWrapper,
                                         String spineExtraInfo)
    {
        Logger.warn("generate SpinePermanenceParticle: "+ spineWrapper.skeleton.getData().getImagesPath() +", "+spineExtraInfo);


        // format: slot1,slot2,...[|restitution|friction[|(+/-)drawOrderOffset]]

        String[] sep = GeometryUtils.splitStringNoRegex(spineExtraInfo, "|" );

        // Example spec "arm,leg|0.4|0.3|-1" makes particles for slots arm and leg with restitution
        // 0.4, friction 0.3 and a draw order 1 below the entity.
        String[] particles = sep[0].split(",");
        // Without an offset, particles draw about 2 below the entity, with a small random part so
        // that separate bursts do not share one order.
        float drawOrder = gameEntity.drawOrder-2+GameUtils.randomFloat(0.01f,0.02f);
        float restitution = 0.6f;
        float friction = 0.5f;

        // Once a restitution is given, a friction must follow it.
        if(sep.length > 1)
        {
            restitution = Float.parseFloat(sep[1]);
            friction = Float.parseFloat(sep[2]);

            if ( sep.length > 3 )
            {
                String value = sep[3];
                // The first character is always taken as the sign and dropped: "+5" gives +5, "-1"
                // gives -1.
                float sign = (value.charAt(0)=='-')? -1 :1;
                float relativeMultiplier = Float.parseFloat(value.substring(1, value.length()));

                drawOrder = gameEntity.drawOrder + sign*relativeMultiplier;
            }
        }

        // Each value is jittered by up to half its size: 0.6 becomes something in [0.3, 0.9].
        // Restitution is clamped to [0, 1], friction is not.
        restitution = GeometryUtils.clamp(0,1,restitution + GameUtils.randomFloat(-restitution*0.5f,restitution*0.5f) );
        friction = friction + GameUtils.randomFloat(-friction*0.5f,friction*0.5f);



        // Start poses must be captured before spineWrapper.update moves the bones.
        Slot[] slots = new Slot[particles.length];
        float[] startX = new float[particles.length];
        float[] startY = new float[particles.length];
        float[] startRotation = new float[particles.length];
        for(int i = 0; i < particles.length; i++)
        {
            slots[i] = spineWrapper.skeleton.findSlot(particles[i]);
            if (slots[i] != null)
            {
                Bone b = slots[i].getBone();
                startX[i] = b.getWorldX();
                startY[i] = b.getWorldY();
                startRotation[i] = b.getRotation();
            }
        }

        // advance the skeleton one step to derive velocities from the bones' movement
        spineWrapper.update();

        for(int i = 0; i < particles.length; i++)
        {
            String s = particles[i];

            Slot slot = slots[i];
            // Slots not found in the first pass were left null and are skipped with a warning.
            if (slot == null)
            {
                Logger.warn("slot not found: " + s);
                continue;
            }

            Bone bone = slot.getBone();
            float posX = startX[i];
            float posY = startY[i];
            float rotation = startRotation[i];

            float posXEnd = bone.getWorldX();
            float posYEnd = bone.getWorldY();
            // Rotation change of the bone over the one skeleton step.
            float rotationEnd = bone.getRotation() - rotation;

            // A change d becomes a spin between -d and 3d, e.g. 10 gives [-10, 30].
            float angularVel = rotationEnd + GameUtils.randomFloat(-rotationEnd*2f, rotationEnd*2f);
            Attachment attachment = slot.getAttachment();

            // Mesh attachments are only logged and make no particle.
            if(attachment instanceof MeshAttachment)
            {
                Logger.log("SpinePermanenceParticle mesh attachment name: "+attachment.getName()+": "+spineWrapper.skeleton,(short) 2);
            }else
            {
                RegionAttachment region_attachment = ((RegionAttachment)attachment);
                TextureRegion r = region_attachment.getRegion();
                if(r==null)
                    continue;

                SpinePermanenceParticle particle = (SpinePermanenceParticle) PermanenceParticle.pool.obtain(SpinePermanenceParticle.class);
                if (particle == null)
                {
                    Bullet.logPoolEmpty("SpinePermanenceParticle");
                    // Returning here also skips every remaining slot.
                    return;
                }

                float regionWidth = r.getRegionWidth();
                float regionHeight = r.getRegionHeight();

                particle.isRegionRotated = false;
                // regionScale converts region pixels to attachment size; regions stored rotated in
                // the atlas compare the attachment width with the region height instead.
                float regionScale = region_attachment.getHeight()/r.getRegionHeight();

                if ( r instanceof TextureAtlas.AtlasRegion && ((TextureAtlas.AtlasRegion)r).rotate )
                {
                    particle.isRegionRotated = true;
                    regionScale = region_attachment.getWidth()/r.getRegionHeight();
                }

                particle.bitmap.texture = r.getTexture();
                particle.bitmap.sprite.setTexture(particle.bitmap.texture);
                particle.bitmap.sprite.setRegion(r.getRegionX(), r.getRegionY(), r.getRegionWidth(), r.getRegionHeight());
                particle.bitmap.sprite.setSize(regionWidth, regionHeight);
                particle.bitmap.sprite.setOrigin(regionWidth/2, regionHeight/2);
                // The sprite is flipped vertically.
                particle.bitmap.sprite.setFlip(false, true);

                // Rotation comes from the bone after the step, while position comes from before
                // it.
                rotation = bone.getRotation();
                float scaleX = bone.getWorldScaleX()*regionScale;
                float scaleY = bone.getWorldScaleY()*regionScale;

                // Velocity is the bone displacement over one step. A value v is jittered to
                // between -v and 3v, e.g. 4 gives [-4, 12].
                float velX = posXEnd-posX;
                float velY = posYEnd-posY;

                velX = velX + GameUtils.randomFloat(-velX*2f, velX*2f);
                velY = velY + GameUtils.randomFloat(-velY*2f, velY*2f);



                particle.initialize(particle.bitmap, rotation, scaleX, scaleY, posX, posY, velX, velY, angularVel,restitution,friction, drawOrder);
                EntityCreatorAlphaGuns2.addElementEntityList(GameScene.getInstance(),particle,particle.name);
            }
        }
    }

    @Override
    public void initialize(Bitmap bmp, float rotation, float scaleX, float scaleY, float posX, float posY,
                           float velX, float velY, float angularVel, float restitution, float friction, float order)
    {
        super.initialize(bmp, rotation, scaleX, scaleY, posX, posY, velX, velY, angularVel, restitution, friction, order);

        spinePool.add(this);
        // As in ShellParticle, a particle that is alone in spinePool flags itself.
        if( PermanenceParticle.pool.count(SpinePermanenceParticle.class) <= 1 )
        {
            SpinePermanenceParticle s = (SpinePermanenceParticle) spinePool.first();
            s.setRemove(true);
            spinePool.remove(s);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point)
    {
        if ( !isRegionRotated )
        {
            if ( isSleeping || startResting )
            {
                float w = bitmap.getWidth();
                float sx = getScaleX();
            }
            Bitmap.drawBitmapRect(polygonSpriteBatch, bitmap, position.x - point.x - bitmap.getWidth() / 2,
                    position.y - point.y - bitmap.getHeight() / 2 + offsetZ,
                    bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                    rotation, getScaleX(), getScaleY());
        }else
        {
            if ( isSleeping || startResting )
            {
                float w = bitmap.getHeight();
                float sx = getScaleX();
            }
            // Rotated regions are moved by half the height-width difference, scaled: height 40,
            // width 20 and scaleY 0.5 add 5 to y.
            Bitmap.drawBitmapRect(polygonSpriteBatch, bitmap, position.x - point.x - bitmap.getWidth() / 2,
                    position.y - point.y - bitmap.getHeight() / 2 + offsetZ + ( bitmap.getHeight() / 2 - bitmap.getWidth() / 2 ) * getScaleY(),
                    bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                    rotation, getScaleX(), getScaleY());
        }
    }


}
