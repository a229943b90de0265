/*
 * An entity that flies from a start point toward a target, drawing a trail and a plus-sign bitmap
 * on the GUI pass, and removes itself once it is within a growing stop radius. spawn() builds it,
 * calls init() and adds it to the scene's object manager. update() moves it each tick and widens
 * the radius, and onDestroy() tells the level's player that the trail has arrived.
 */
package app.effects;

import app.credits.GameplayView;
import app.particles.ParticleVfxUtil;
import app.trail.TrailParams;
import app.trail.TrailRenderer;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.platform.Bitmap;

public class HpTrailEffect extends CombatEntity {
    public GdxParticleVFX particleVfx;


    public TrailRenderer trail;
    public Vector22 target = new Vector22();
    public FrameTimer damper = new FrameTimer(0.01f);
    public float stopRadius;
    public String effectPath = "particleEffect/hpTrail/hpTrail.p";
    public float maxRadius = 50;


    public HpTrailEffect() {
        super(368);

        ParticleVfxUtil.logParticle( effectPath);
        GameAssets.loadPlusBitmap();
    }


    /**
     * stopRadius is both the starting step length and the starting arrival distance; timeOut only
     * sets the damper's duration.
     */
    public static HpTrailEffect spawn(Vector22 from, Vector22 target, float stopRadius, float timeOut) {
        HpTrailEffect effect = new HpTrailEffect();
        effect.init(from, target, stopRadius, timeOut);
        GameScene.getInstance().objectManager.add(effect);
        return effect;
    }


    public final void init(Vector22 from, Vector22 target, float stopRadius, float timeOut) {
        damper.resetWithDuration(timeOut);
        damper.restart();
        position.x = from.x;
        position.y = from.y;
        this.stopRadius = stopRadius;
        // Stores the caller's vector itself, so later changes to that vector move the target while
        // the effect is flying.
        this.target = target;
        trail = new TrailRenderer();

        trail.setup(new TrailParams("t2",5,null,25,160),this);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(CombatEntity p_otherEntityInCollision) {
        return false;
    }

    @Override
    public void animationStateComplete(int index) {

    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {

    }

    @Override
    public boolean shouldUpdateObject(Rect screenRectangle) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraPosition) {
        // The flag alternates between calls: a call with it clear only queues the entity on the
        // scene's GUI list and returns, and the next call draws and clears it again, so drawing
        // happens on every second call.
        if (ignoreGUIListFlagAfterAdding == false) {
            GameScene.getInstance().addToGuiList(this);
            ignoreGUIListFlagAfterAdding = true;
            return;

        } else {
            ignoreGUIListFlagAfterAdding = false;
        }
        if(!hide) {
            if(trail != null) trail.draw(spriteBatch,cameraPosition);
            // The plus bitmap is centred on position by subtracting half its size, shifted by the
            // camera, with half its size as the pivot and unit scale.
            Bitmap.drawBitmapRect(spriteBatch, GameAssets.plusBitmap, position.x-GameAssets.plusBitmap.getWidth()/2f - cameraPosition.x, position.y -GameAssets.plusBitmap.getHeight()/2f - cameraPosition.y,GameAssets.plusBitmap.getWidth()/2f,GameAssets.plusBitmap.getHeight()/2f, 0, 1, 1);
        }
    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        velocity = GeometryUtils.directionPoints(position, target);
        float distance = GeometryUtils.distance(position, target);


        // Each tick moves along the direction to the target scaled by the current stopRadius, so
        // the step grows as the radius grows.
        if (distance > stopRadius) {
            position.x += velocity.x * stopRadius;
            position.y += velocity.y * stopRadius;
            if (particleVfx != null) {
                particleVfx.rotation = GeometryUtils.atanDegrees(velocity.y / velocity.x);
            }
        }

        // The radius grows 0.2 per tick up to maxRadius; starting at 10 it reaches 50 after 200
        // ticks.
        stopRadius = stopRadius + 0.2f;
        if (stopRadius > maxRadius) stopRadius = maxRadius;
        if (particleVfx != null) {
            particleVfx.position.x = position.x;
            particleVfx.position.y = position.y;
        }


        // Distance is measured again after the move, so the arrival test uses the new position and
        // the widened radius.
        distance = GeometryUtils.distance(position, target);
        if (distance <= stopRadius) {
            setRemove(true);
        }
        if(trail != null) trail.update();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (particleVfx != null) {
            particleVfx.stop();
        }
        particleVfx = null;
        // The player is notified whenever the effect is destroyed, which update() triggers on
        // arrival.
        GameplayView.levelWorld.getPlayer().onHpTrailReached();
    }
}
