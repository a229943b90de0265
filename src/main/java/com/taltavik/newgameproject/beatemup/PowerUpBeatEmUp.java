/*
 * A pickup that falls under physics. When touched by entity 100, it activates its power-up through
 * PowerUpManager, plays a sound and a VFX on the player, and removes itself. The constructor
 * prepares the shared bullet pool, skeleton and sounds, reads powerUpType from the map, and uses
 * that name as the animation id. Each update swaps a skeleton attachment to one named after the
 * type and its current upgrade level.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpBeatEmUp extends CombatEntity {

    public String powerUpType;

    public static final int powerupState = PlatformService.getAnimationId("powerup");
    /**
     * This guard stops a nested call from deallocating the animation twice while the first call is
     * still running.
     */
    public boolean isDeallocating = false;

    public PowerUpBeatEmUp(MapObjectData mapInfo) {

        super(112, mapInfo);

        Bullet.createCustomBulletPool();

        BitmapCacher.loadPowerUpSkeleton();
        SoundManager.loadPowerUpSounds();

        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        animation.update();

        collision = new CollisionAABB(this);
        collision.setCollisionLayer("layerPowerUp");

        gravity = 1f;
        // A missing attribute falls back to throwingKnives; "bazookaGun" is normalised to
        // "bazooka" so the animation and attachment names use that form.
        powerUpType = (String) mapInfo.attributes.get("powerUpType", "throwingKnives");
        if (powerUpType.equalsIgnoreCase("bazookaGun")) {
            powerUpType = "bazooka";
        }
        animation.setAnimation(PlatformService.getAnimationId(powerUpType), false, -1);
    }

    public final void applyPowerUp(PlayerBeatEmUp player, boolean isIncreaseWeapon) {

        // Activation is keyed only by the type name, with isIncreaseWeapon passed through.
        PowerUpManager.activatePowerUp(powerUpType, isIncreaseWeapon);
    }


    @Override
    public void _deallocateClass() {
        if (this.isDeallocating) {
            return;
        }
        this.isDeallocating = true;
        if (this.animation != null) {
            this.animation.deallocate();
        }
        // The animation is set to null before the superclass runs, so a later call skips
        // deallocating it again.
        this.animation = null;
        this.isDeallocating = false;
        super._deallocateClass();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(CombatEntity gameObject) {

        // Only entity 100 triggers the pickup, and the cast requires it to be a PlayerBeatEmUp.
        if (gameObject.ID == 100) {

            CollisionManager.getCollisionLayer("ignoreCollisions");
            SoundManager.playEffect(222, false);
            applyPowerUp((PlayerBeatEmUp) gameObject, true);
            // The taken effect follows the player and is drawn 5 below the player's draw order.
            AdditiveVFX.createAdditiveVFX(PlatformService.getAnimationId("powerupTaken"),
                    0, 0, true, 1, 0, 1, false,
                    1f, 1f, 1f, 1f, 1, ViewGameplay.instance.getPlayer(), false, null, (int) (ViewGameplay.instance.getPlayer().drawOrder - 5));
            setRemove(true);

            if (BoosterManager.isActivated(BoosterManager.doubleBulletId)) {
                // With the double-bullet booster active, "Bullet X2" appears at the pickup's top
                // edge, drifting with a random x speed between -1 and 1 and -4 vertically.
                PolygonMap.getInstance().addTextScaled("Bullet X2", 1500, new Vector22(position.x, position.y - (collision.getHeight() / 2.0f)), new Vector22(PlatformService.random(-1, 1), -4), 255, 179, 19, 0.24000001f);
            }
        }

        return false;
    }

    @Override
    public void animationEvent(int id, float frameNo, String eventName) {

    }

    @Override
    public void animationStateComplete(int animID) {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 point) {

        // The collision is painted first, so the skeleton draws over it.
        collision.paint(spriteBatch, point);
        SpineSkeleton.drawSkeleton(spriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void update() {

        GameObjectUtils.applyPhysics(this);

        Utility.clamp(1f, 5f, (int) Math.ceil(PowerUpManager.getUpgradeLevel(powerUpType) / 2.0f));
        PlayerProfile.getSelectedWeapon().toLowerCase();

        // Type "bazooka" at upgrade level 3 puts the attachment "powerUp/bazooka3" into the slot
        // "powerUp/bazookaGun", and this is reapplied every frame.
        animation.spineSkeleton.skeleton.setAttachment("powerUp/bazookaGun", "powerUp/" + powerUpType + PowerUpManager.getUpgradeLevel(powerUpType));

        animation.update();
        collision.update();
    }

    @Override
    public void delayedUpdate() {

    }
}
