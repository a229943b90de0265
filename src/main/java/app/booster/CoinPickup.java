/*
 * Implements a health pickup. Constructing one adds one to the current level's healthPickupsActive
 * counter. Collecting it, calling deactivate, leaving GameScene.cameraRect in update, or colliding
 * with an entity whose ID is 375 can each give that count back. The countReleased flag lets this
 * happen at most once per pickup, and the counter is never taken below zero. Collecting heals the
 * player by the level's refill value unless DynamicDifficulty supplies one, then plays a sound and
 * an effect, shows floating text and removes the pickup.
 */
package app.booster;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;
import app.difficulty.DynamicDifficulty;
import collision.EntityCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeletonWrapper;
import util.GameUtils;

/**
 * A health pickup that heals the player and is counted in the level's healthPickupsActive.
 */
public class CoinPickup extends Coin {

    /**
     * Set once this pickup has decremented healthPickupsActive. Every release path checks it, so
     * the count drops at most once even when several paths fire.
     */
    private boolean countReleased;

    public CoinPickup(float x, float y) {
        super(x, y);
        initDrawOrder();
        // Each constructed pickup adds one to the level's active count; deactivate or onCollision
        // gives it back.
        LevelManager.getCurrentLevel().healthPickupsActive++;
    }

    @Override
    public void initCoin() {
        maxVelocityY = 30.0F;
        GameAssets.loadPowerUpSkeleton();
        animation = new SkeletonEntity(this, GameAssets.powerUpSkeleton);
        collision = new EntityCollider(this);
        collision.setLayer("layerPowerUp");
        animation.onStateChanged(GameUtils.getId("health"), true, -1);
        magnetSpeed = 0.01F;
        // The sound is registered under ID 111, the same ID that collect plays.
        SoundManager.registerEffect(111, "audio/player/coinCollected.ogg");
    }

    @Override
    public void collect() {
        // The pickup is flagged as collected and moved to the ignoreCollisions layer before any
        // effects or healing run.
        collected = true;
        collision.setLayer("ignoreCollisions");
        SoundManager.playWithVolume(111, 1.0F, false);
        AdditiveVFX.createAdditiveVFX(GameUtils.getId("powerupTaken"), 0, 0, true, 1, 0.0F, 1.0F, false, 1.0F, 1.0F, 1.0F, 1.0F, 1, GameView.levelWorld.getPlayer(), false, null, (int) (GameView.levelWorld.getPlayer().drawOrder - 5.0F));
        int healthHealAmount = LevelManager.getCurrentLevel().hpRefillValue;
        // A refill value above -1 replaces the level's hpRefillValue.
        if (DynamicDifficulty.getHealthSpawnRefillValue() > -1) {
            healthHealAmount = DynamicDifficulty.getHealthSpawnRefillValue();
        }
        // Example: with hpRefillValue 30 and a difficulty value of -1 the player heals 30; a
        // difficulty value of 45 heals 45 instead, and 0 heals 0.
        GameView.levelWorld.getPlayer().heal(healthHealAmount);
        GameScene.getInstance().addTextScaled("+20_", 1500, new Vector22(position.x, position.y - collision.getHeight() / 2.0F), new Vector22(0, -4), 255, 255, 255, 0.5F);
        // Releases the active count if it has not been released already, then flags the pickup for
        // removal.
        deactivate();
    }

    public final void deactivate() {
        if (!countReleased && LevelManager.getCurrentLevel().healthPickupsActive > 0) {
            countReleased = true;
            LevelManager.getCurrentLevel().healthPickupsActive--;
        }
        setRemove(true);
    }

    @Override
    public void initDrawOrder() {
        // Draw order made unique per entity through its UID
        drawOrder = Float.parseFloat("50." + UID);
    }

    @Override
    public boolean onCollision(CombatEntity b) {
        super.onCollision(b);
        // A collision with an entity whose ID is 375 releases the count but does not remove the
        // pickup; the same guard as in deactivate stops a later deactivate from decrementing
        // again.
        if (b.ID == 375) {
            if (!countReleased && LevelManager.getCurrentLevel().healthPickupsActive > 0) {
                countReleased = true;
                LevelManager.getCurrentLevel().healthPickupsActive--;
            }
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonWrapper.skeleton, point);
    }

    @Override
    public void update() {
        super.update();
        // Runs every frame after the base update. Once the pickup's bounds stop intersecting the
        // camera rectangle it is deactivated; repeated calls after that only set the remove flag
        // again.
        if (!GeometryUtils.rectIntersects(this, GameScene.cameraRect)) {
            deactivate();
        }
    }
}
