/*
 * A magnet power-up object that follows the player's "body" bone. It ends when the shared
 * boostTimer runs out or when expire is called. Both endings deactivate the timer, request removal
 * and reset the booster fade in the gameplay view. onDestroy then removes the "magnet" entry from
 * the HUD.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class MagnetBooster extends EmptyGameObject
{
    /**
     * Static and shared. update and expire use it directly, so it must be set before either
     * runs.
     */
    public static Timer boostTimer;

    protected MagnetBooster() {
        super(0, null);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void expire() {
        boostTimer.deactivate();
        setRemove(true);
        ViewGameplay.getInstance().resetBoosterFade();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManager.removeBooster("magnet");
    }

    @Override
    public boolean onCollision(CombatEntity b) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint)
    {
        // The root bone is set to -90 on every paint, before the skeleton is drawn.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.paint(polygonSpriteBatch, animation.spineSkeleton.skeleton,cameraPoint);
        collision.paint(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void update()
    {
        animation.update();
        collision.update();

        GameEntity player = ViewGameplay.playerQuery.getPlayer();

        // Copies the bone's world coordinates on each update, so the booster sits on the player's
        // body. It needs the player skeleton to have a "body" bone.
        position.x = player.animation.spineSkeleton.skeleton.findBone("body").getWorldX() ;
        position.y = player.animation.spineSkeleton.skeleton.findBone("body").getWorldY();

        // The timer only counts while enabled. On expiry it ends the boost the same way expire
        // does.
        if(boostTimer.isEnabled())
            if (boostTimer.update()) {
                boostTimer.deactivate();
                setRemove(true);
                ViewGameplay.getInstance().resetBoosterFade();
            }
    }
    @Override
    public void updateObjectBounds() {
        // Bounds are the collision box centred on position: a width of 40 at x 100 gives left 80
        // and right 120.
        left = position.x - collision.getWidth() / 2f;
        right = position.x + collision.getWidth() / 2f;
        top = position.y - collision.getHeight() / 2f;
        bottom = position.y + collision.getHeight() / 2f;
    }
}
