/*
 * Shows and grants, as a pickup, the power-up named by the map's "powerUpType" attribute. The
 * constructor loads the assets, selects the skeleton state named after the type, and sets gravity
 * and the "layerPowerUp" collider name. Each update runs physics and swaps the shown attachment to
 * match the saved upgrade level. Touching the entity with ID 100 activates the power-up through
 * PowerUpUpgrades, plays a sound and effect and queues removal; when the double bullet booster is
 * purchased, it also floats a "Bullet X2" label.
 */
package app.booster;

import app.credits.GameplayView;
import app.gameplay.GameProgress;
import app.trail.Bullet;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.CollisionManager;
import collision.EntityCollider;
import util.GameUtils;

public class PowerUp extends CombatEntity{
    public static final int powerUpAnim = GameUtils.stringToId("powerup");
    public String powerUpType;
    public boolean disposing = false;

    public PowerUp(MapObjectData nodeAttributes) {
        super(112,nodeAttributes);
        // Pools, the skeleton and sounds are loaded first, since the SkeletonEntity below reads
        // GameAssets.powerUpSkeleton.
        Bullet.createCustomBulletPool();
        GameAssets.loadPowerUpSkeleton();
        SoundManager.loadPowerUpSounds();

        animation = new SkeletonEntity(this,GameAssets.powerUpSkeleton);
        animation.update();
        collision = new EntityCollider(this);
        collision.setName("layerPowerUp");
        gravity = 1.0f;
        // Defaults to "throwingKnives"; "bazookaGun" in any case is stored as "bazooka", which
        // then names the skeleton state and the attachment.
        powerUpType = (String) nodeAttributes.attributes.get("powerUpType","throwingKnives");
        if(powerUpType.equalsIgnoreCase("bazookaGun")) powerUpType = "bazooka";
        animation.onStateChanged(GameUtils.stringToId(powerUpType), false, -1);
    }

    public final void applyPowerUp(PlayerCharacter entity, boolean apply) {

        PowerUpUpgrades.activatePowerUp(this.powerUpType, apply);
    }

    @Override
    public void _deallocateClass() {
        // The disposing flag makes a nested call during animation.init() return at once; it is
        // cleared before super._deallocateClass runs.
        if (disposing) return;
        disposing = true;
        if (animation != null) {
            animation.init();
        }
        animation = null;
        disposing = false;
        super._deallocateClass();
    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int timeStateId) {

    }

    @Override
    public void delayedUpdate() {

    }



    @Override
    public boolean onCollision( CombatEntity gameObject) {
        // ID 100 is cast to PlayerCharacter. Pickup applies the power-up, plays the effect, then
        // marks this for removal.
        if(gameObject.ID == 100){
            CollisionManager.linkLayers("ignoreCollisions");
            SoundManager.playEffect(222, false);
            applyPowerUp((PlayerCharacter) gameObject,true);
            AdditiveVFX.createAdditiveVFX(GameUtils.stringToId("powerupTaken"), 0.0f, 0.0f, true, 1, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f,1, GameplayView.levelWorld.getPlayer(),
                    false, null, (int) ( GameplayView.levelWorld.getPlayer().drawOrder - 5.0f));
            setRemove(true);
            if(BoosterManager.isPurchased(BoosterManager.doubleBulletBooster)){
                // The label starts half the collider height above the power-up and drifts with an
                // x speed from randomInRange(-1,1) and a y speed of -4.
                GameScene.getInstance().addTextScaled("Bullet X2", 1500, new Vector22(position.x, position.y - collision.getHeight()/2.0f), new Vector22( GameUtils.randomInRange(-1,1),-4.0f),255, 179, 19, 0.24000001f);
            }
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2) {
        // The collider is drawn first, so the skeleton renders over it.
        collision.draw(polygonSpriteBatch,vector2);
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.nativeHandle.skeleton, vector2);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        SpritePhysics.updatePhysics(this);
        GeometryUtils.clamp(1.0f, 5.0f, (int) Math.ceil(PowerUpUpgrades.getSavedLevel(powerUpType) / 2.0f));
        GameProgress.getCurrentSkin().toLowerCase();
        Skeleton skeleton = animation.nativeHandle.skeleton;
        // The "powerUp/bazookaGun" slot gets the attachment named by type and saved level:
        // "bazooka" at level 2 gives "powerUp/bazooka2".
        skeleton.setAttachment("powerUp/bazookaGun", "powerUp/" + powerUpType + PowerUpUpgrades.getSavedLevel(powerUpType));
        animation.update();
        collision.updateBounds();
    }
}
