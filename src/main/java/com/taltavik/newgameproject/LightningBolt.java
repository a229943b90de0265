/*
 * A short-lived beam drawn between two combat entities that damages both ends when destroyed.
 * setLightiningboltEndPoint sets the endpoints, animation, impact effect, lifetime and bounce
 * count. Each update ticks the lifetime, keeps impact effects at both ends and advances the
 * animation. It marks the bolt for removal when the lifetime ends, an endpoint is null, or both
 * endpoints are dead. paint stretches one animation frame from source to destination. onDestroy
 * removes the impact effects and damages the endpoints, with SpineEnemy taking 6 minus the bounce
 * count and others taking 999.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import collision.EntityCollider;
import enemies.SpineEnemy;
import app.gameplay.ChildEntity;
import app.credits.GameplayView;

public class LightningBolt extends CombatEntity {
    /**
     * Fixed in the constructor from the initial 0.5 lifetime; durations set later by
     * setLightiningboltEndPoint do not change it.
     */
    private final float alphaDecrementRate;
    public CombatEntity sourceEntity, destinationEntity;
    GameEntity sourceImpact, destinationImpact;
    private VfxSpec impactVFXData;
    private int currentAlpha = 0;
    /**
     * Each bounce lowers the damage dealt to SpineEnemy endpoints by one.
     */
    private int currrentBounce;
    /**
     * Hides this bolt only, until the constructor or setLightiningboltEndPoint clears it.
     */
    public boolean hide = false;
    boolean blockDeallocation = false;
    FrameTimer timeToLive = new FrameTimer(0.5f);

    public LightningBolt() {
        super(863);
        ID = 863;
        targetable = false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        GameAssets.loadLaserAnimations();
        // A zero damage value becomes 1, and a nonzero one is kept.
        damage = damage == 0 ? 1 : damage;
        animation = (ResourceBase) GameAssets.laserAnimations.get("thunder2");
        impactVFXData = VfxSpec.parse("impact_blue1");
        collision = new EntityCollider(this);
        collision.setCollisionType("ignoreCollisions");
        hide = false;

        timeToLive.restart();
        // For example, if the 0.5 timer spans 30 frames, alpha drops by 8.5 per update and reaches
        // 0 after 30 updates.
        alphaDecrementRate = 255f / (int) timeToLive.getDurationFrames();
        currentAlpha = 255;
    }

    @Override
    public void _deallocateClass() {
        // Stops a nested call from deallocating twice while the superclass teardown runs.
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int i, float v, String s1) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX e, int id) {
        super.onAdditiveVFXComplete(e, id);
        // A finished impact effect is removed and its reference cleared, so playImpactVFX creates
        // a new one on the next update.
        if (e.equals(sourceImpact)) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        } else if (e.equals(destinationImpact)) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }

    @Override
    public void onDestroy() {
        if (sourceImpact != null) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        }
        if (destinationImpact != null) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
        // A ChildEntity source is never damaged, while the destination is damaged whatever its
        // class. For example, with currrentBounce 2 a SpineEnemy takes 4 and any other entity
        // takes 999.
        if (sourceEntity != null && !(sourceEntity instanceof ChildEntity)) {
            if (sourceEntity instanceof SpineEnemy) {
                sourceEntity.takeDamage(this, 6 - currrentBounce);
            } else {
                sourceEntity.takeDamage(this, 999);
            }
        }
        if(destinationEntity != null) {
            if (destinationEntity instanceof SpineEnemy) {
                destinationEntity.takeDamage(this, 6 - currrentBounce);
            } else {
                destinationEntity.takeDamage(this, 999);
            }
        }
    }

    @Override
    public void onVFXComplete(VFX e, int id) {
        super.onVFXComplete(e, id);
        // Same cleanup as onAdditiveVFXComplete, for plain VFX.
        if (e.equals(sourceImpact)) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        } else if (e.equals(destinationImpact)) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    public static void _deallocateStatic() {
    }

    public static void _initStatic() {
    }

    public void initialize() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector22 cameraPosition) {
        // The blend functions are read before drawing and restored afterwards, so later draws keep
        // the earlier blend state.
        int sourceBlendDST = g.getBlendSrcFunc();
        int destBlendDST = g.getBlendDstFunc();

        if (hide) return;

        // Relies on update having set hide when either endpoint is null.
        Vector22 sourcePosition = sourceEntity.position;
        Vector22 destinationPosition = destinationEntity.position;

        ResourceBase resourceAnimation = animation;
        Bitmap bolt = resourceAnimation.grid[resourceAnimation.width][resourceAnimation.height].bitmap;

        // The source length is the distance divided by scaleX, so the scaled frame spans the gap;
        // for example, a distance of 300 at scaleX 1.5 uses 200.
        Bitmap.drawBitmapOffsetColored(g, bolt, sourcePosition.x, sourcePosition.y - bolt.getHeight() / 2.0f, 0, -1, (int) (GeometryUtils.distance(sourcePosition, destinationPosition) * (1 / getScaleX())), bolt.getHeight(), 0, bolt.getHeight() / 2,
                MathHelper.directionAngleBetween(sourcePosition, destinationPosition), getScaleX(), getScaleY(), cameraPosition, 255, 255, 255, 255);
        g.setBlendFunction(sourceBlendDST, destBlendDST);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Vector22 cameraPosition) {
        if (hide) return;
        drawBounds(g, cameraPosition);

    }

    public void playImpactVFX() {
        // Each impact effect is created once, then moved on each call to follow its endpoint.
        if (sourceEntity != null && destinationEntity != null) {
            if (sourceImpact == null) {
                sourceImpact = VfxSpec.create(impactVFXData, sourceEntity.position.x, sourceEntity.position.y,
                        false, -1, 0f, this.getScaleY() * 1.2f, false, this, false, null);
            } else {
                sourceImpact.position.x = sourceEntity.position.x;
                sourceImpact.position.y = sourceEntity.position.y;
            }

            if (destinationImpact == null) {
                destinationImpact = VfxSpec.create(impactVFXData, destinationEntity.position.x, destinationEntity.position.y,
                        false, -1, 0f, this.getScaleY() * 1.2f, false, this, false, null);
            } else {
                destinationImpact.position.x = destinationEntity.position.x;
                destinationImpact.position.y = destinationEntity.position.y;
            }
        }
    }

    public void setDrawOrder(float drawOrder) {
        this.drawOrder = drawOrder;
    }

    @Override
    public boolean onCollision(CombatEntity s1) {
        return false;
    }


    public void setLightiningboltEndPoint(CombatEntity sourceEntity, CombatEntity destinationEntity, String laserbeamid, VfxSpec impactVFX, float demoLightingBoltLife, int currrentBounce) {
        // Clearing hide and the removal flag lets a bolt already marked for removal be set up and
        // shown again.
        currentAlpha = 255;
        hide = false;
        this.setRemove(false);
        animation = (ResourceBase) GameAssets.laserAnimations.get(laserbeamid);
        impactVFXData = impactVFX;

        timeToLive.resetWithDuration(demoLightingBoltLife);
        timeToLive.restart();
        this.sourceEntity = sourceEntity;
        this.destinationEntity = destinationEntity;
        this.currrentBounce = currrentBounce;
        // Draw order is set 0.1 below the player's.
        this.drawOrder = GameplayView.levelWorld.getPlayer().drawOrder - 0.1f;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        // Timer completion marks the bolt for removal, but the rest of this update still runs.
        if (timeToLive.tick()) {
            timeToLive.stop();
            this.setRemove(true);
        }
        // Checked before currentHP is read, so a missing endpoint is never dereferenced below.
        if (sourceEntity == null || destinationEntity == null) {
            hide = true;
            this.setRemove(true);
            return;
        }

        // The bolt stays while at least one endpoint is alive.
        if (sourceEntity.currentHP <= 0 && destinationEntity.currentHP <= 0) {
            hide = true;
            this.setRemove(true);
        }

        if (hide) return;

        playImpactVFX();

        animation.update();

        // Alpha falls by alphaDecrementRate each update and is clamped at 0.
        currentAlpha = (int) (currentAlpha - alphaDecrementRate);
        if (currentAlpha < 0)
            currentAlpha = 0;
    }

}
