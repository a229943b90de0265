/*
 * A falling health pickup built on Coin that uses the power-up skeleton's health animation. On
 * collection it heals the player by the level's hpRefillValue, plays a sound and effect, floats a
 * text and removes itself. Each instance adds one to the level's healthPickupsActive when created
 * and takes it back at most once, guarded by countReleased. That happens when it is collected,
 * leaves the camera bounds or touches an object whose ID is 375.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Health extends Coin {

    private boolean countReleased;

    public Health(float x, float y) {
        super(x, y);

        initDrawOrder();
        LevelInfo.getCurrentLevel().healthPickupsActive++;
    }

    @Override
    public void initCoin() {
        maxVelocityY = 30.0F;
        BitmapCacher.loadPowerUpSkeleton();
        this.animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        collision = new CollisionAABB(this);
        this.collision.setLayer("layerPowerUp");
        animation.setAnimationState(PlatformService.stringToID("health"), true, -1);
        // Weak gravity capped at 30 makes the pickup drift down slowly.
        this.gravity = 0.01f;
        SoundManager.registerSound(111, "audio/player/coinCollected.ogg");
    }

    @Override
    public void collect(){
        this.collected = true;
        // Moving to the ignore layer stops further collisions after collection.
        collision.setLayer("ignoreCollisions");
        SoundManager.playSoundSimple(111, 1.0f, false);
        AdditiveVFX.createAdditiveVFX(PlatformService.stringToID("powerupTaken"), 0, 0, true, 1, 0f, 1f, false, 1f, 1.0f, 1.0f, 1.0f, 1, ViewGameplay.playerQuery.getPlayer(), false, null, (int) (ViewGameplay.playerQuery.getPlayer().drawOrder -5));
        int healthHPAdded = LevelInfo.getCurrentLevel().hpRefillValue;
        ViewGameplay.playerQuery.getPlayer().heal(healthHPAdded);


        PolygonMap.getInstance().addTextScaled( "+" + 20+"_",1500, new Vector22(position.x,position.y - collision.getHeight()/2.0f),  new Vector22(0.0f, -4.0f),255,255,255,0.5f);


        removeHealth();
    }

    public final void removeHealth(){
        // The > 0 check keeps the counter from going negative.
        if(!countReleased && LevelInfo.getCurrentLevel().healthPickupsActive >0){
            countReleased = true;
            LevelInfo.getCurrentLevel().healthPickupsActive--;
        }
        this.setRemove(true);
    }

    @Override
    public void initDrawOrder() {
        // Orders pickups near layer 50 by UID, e.g. UID 7 gives 50.7 and UID 12 gives 50.12, which
        // sorts below it.
        drawOrder = Float.parseFloat("50." + this.UID);
    }

    @Override
    public boolean onCollision(CombatEntity gameObject) {
       super.onCollision(gameObject);
        if (gameObject.ID == 375 && !countReleased && LevelInfo.getCurrentLevel().healthPickupsActive > 0) {
            countReleased = true;
            LevelInfo.getCurrentLevel().healthPickupsActive--;
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraOffset) {
        SpineSkeleton.drawWithOffset(polyBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void update() {
        super.update();



        // Leaving the camera bounds removes the pickup and releases its count.
        if (!Utility.isInsideRect(this, PolygonMap.cameraBounds)){
            removeHealth();
        }
    }
}
