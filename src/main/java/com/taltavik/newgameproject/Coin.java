/*
 * Coin pickups are spawned from map data, at a point or in bursts with random direction and speed,
 * and are added to the scene's pickups list. Each frame, update either pulls the coin toward the
 * player or, while gravity is set and the coin is not attracted, runs bounce physics. onCollision
 * reacts to entities 100, 375 and 374. collect() flags the coin, calls
 * GameStats.incrementKillStreak once or twice, plays sound, shows floating text and marks the coin
 * for removal.
 */
package com.taltavik.newgameproject;

import app.booster.BoosterManager;
import collision.EntityCollider;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import app.credits.GameplayView;
import app.activity.FrameTracker;
import app.effects.SessionHooks;
import util.GameUtils;

public class Coin extends CombatEntity {

    /**
     * Both ids hash the same string, so animationStateComplete restarts this same state as a loop
     * whenever it completes.
     */
    public static final int spawnAnimationId = GameUtils.stringToId("coin");
    public static final int loopAnimationId = GameUtils.stringToId("coin");
    public boolean attracted;
    public float baseY;
    public boolean collectable;
    public boolean collected;
    public boolean bouncedOffGround;
    /**
     * Shared by every coin; update compares it squared, so 650 becomes 422500 against
     * squaredDistancePoints.
     */
    public static float magnetRange = 650;
    public float magnetSpeed;
    public float speedScale = 1;

    /**
     * Map-placed coins are collectable at once; point-spawned coins stay uncollectable until
     * update sees their velocity settle.
     */
    public Coin(MapObjectData mapObject) {
        super(359, mapObject);
        initCoin();
        collectable = true;
        baseY = position.y;
    }

    public Coin(float p_X, float p_Y) {
        super(359);
        position.set(p_X, p_Y);
        initCoin();
        baseY = position.y;
    }

    public static Coin spawnAt(float x, float y) {
        Coin instance = new Coin(x, y);
        GameScene.getInstance().pickups.add(instance);
        return instance;
    }

    /** spawnAt under the name the beat-'em-up loot drops call it by. */
    public static Coin spawn(float x, float y) {
        return spawnAt(x, y);
    }

    /**
     * The direction is a unit vector from a random angle, and speedScale scales the step in
     * update. For example, angle 90 gives velocity (0, 1), times a scale from 10 to 20.
     */
    public Coin(float p_X, float p_Y, int minVelocity, int maxVelocity) {
        this(p_X, p_Y);
        float a = GameUtils.randomInt(0, 360);
        velocity.set(GeometryUtils.cosDegrees(a), GeometryUtils.sinDegrees(a));
        speedScale = GameUtils.randomFloat(minVelocity, maxVelocity);
    }

    public static void spawnBurst(Vector22 position) {
        // Between 40 and 50 coins, each registered directly in the scene's pickups.
        int coins = GameUtils.randomInt(40, 50);
        Coin[] temp = new Coin[coins];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = new Coin(position.x, position.y, 10, 20);
            GameScene.getInstance().pickups.add(temp[i]);
            // Drawn five orders above the player, so the burst renders over the player sprite.
            temp[i].drawOrder = GameplayView.levelWorld.getPlayer().drawOrder + 5f;
        }

    }

    public void initCoin() {
        maxVelocityY = 30.0f;
        GameAssets.loadCoinSprites();
        animation = new FrameAnimation(this);
        animation.setFrames(GameAssets.coinSprites, 1200);
        collision = new EntityCollider(this);
        collision.addCollisionFlag("layerPowerUp");
        magnetSpeed = 0.01f;
        SoundManager.registerEffect(111, "audio/player/coinCollected.ogg");
    }

    public void collect() {
        collected = true;
        // Together with collected, this makes later onCollision calls return early before
        // setRemove takes effect.
        collision.addCollisionFlag("ignoreCollisions");
        GameStats.incrementKillStreak();
        if (SessionHooks.isEnabled("doubleCoins")) {
            GameStats.incrementKillStreak();
        }
        SoundManager.playEffect(111, false);
        VFX.createVFX(GameUtils.stringToId("coinTaken"), position.x, position.y, false, 1, this);
        // Sets the coin font just for the following addText and clears it afterwards.
        GameScene.getInstance().setMessageFont(GameController.coinMessageQueueFont);
        // "1$" is placed half the collider height above the centre, with velocity (0, -4) and a
        // duration of 1500.
        GameScene.getInstance().addText("1$", 1500, new Vector22(position.x, position.y - collision.getHeight() / 2.0f), new Vector22(0, -4), 255, 255, 255);
        GameScene.getInstance().setMessageFont(null);
        setRemove(true);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int numTrack, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {
        if (state == spawnAnimationId) {
            animation.play(loopAnimationId, true, -1);
        }
    }

    @Override
    public boolean onCollisionBodyToBody(CombatEntity anotherEntity) {
        return false;
    }

    @Override
    public boolean onCollision(CombatEntity anotherEntity) {
        if (this.collected) {
            return false;
        }
        // Contact with entity 100 counts only while that entity is still in the level world. With
        // the magnet booster it only sets attracted, and update then collects the coin within 60
        // units.
        if (anotherEntity.ID == 100) {
            if (!GameplayView.levelWorld.containsEntity(anotherEntity)) {
                return false;
            }
            if (!this.collectable) {
                return false;
            }
            if (BoosterManager.isPurchased(BoosterManager.magnetBooster)) {
                this.attracted = true;
            } else {
                collect();
            }
        } else if (anotherEntity.ID == 375) {
            // Entity 375 removes the coin with the taken effect, but skips collect(), so no stats,
            // sound or text.
            VFX.createVFX(GameUtils.stringToId("coinTaken"), position.x, position.y, false, 1, this);
            setRemove(true);
        } else if (anotherEntity.ID == 374) {
            // The coin's bottom edge must lie within the other entity's top-to-bottom span while
            // falling. The coin is then snapped so its bottom sits 25 units below that top edge.
            float coinY = position.y + this.distanceFromCenterToBottom;
            float anotherEntityY = anotherEntity.position.y - anotherEntity.distanceFromCenterToTop;
            float anotherEntity2Y = anotherEntity.position.y + anotherEntity.distanceFromCenterToBottom;
            if (coinY >= anotherEntityY && coinY <= anotherEntity2Y && velocity.y > 0) {
                position.y  = anotherEntityY - distanceFromCenterToBottom + 25f;
                bouncedOffGround = true;
            }
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraOffset) {
        Bitmap.drawFrameAt(polyBatch, animation.grid[animation.width][animation.height],
                position.x - animation.getHeight() / 2.0f,
                position.y - animation.getWidth() / 2.0f, cameraOffset);
        collision.draw(polyBatch, cameraOffset);
        // Scale is drawn size divided by the pixel bitmap size: a 64-unit frame over a 2-pixel
        // bitmap records scale 32.
        float scaleX = animation.getHeight() * getScaleX() / Bitmap.pixelBitmap.getWidth();
        float scaleY = animation.getWidth() * getScaleX() / Bitmap.pixelBitmap.getHeight();
        FrameTracker.record(Bitmap.pixelBitmap.path,
                position.x - animation.getHeight() / 2.0f,
                position.y - animation.getWidth() / 2.0f,
                scaleX, scaleY,
                rotation, Bitmap.pixelBitmap.getWidth() / 2, Bitmap.pixelBitmap.getHeight() / 2);
    }

    @Override
    public void update() {
        GameEntity player = GameplayView.levelWorld.getPlayer();

        if (BoosterManager.isPurchased(BoosterManager.magnetBooster)) {
            if (!attracted && GeometryUtils.squaredDistancePoints(player.position, position) < magnetRange * magnetRange) {
                attracted = true;
            }
        }

        // The pull runs whenever the view is loaded or the coin is attracted. magnetSpeed grows by
        // 0.01 per frame, so the coin moves 1%, then 2%, and so on, of the remaining gap. It is
        // collected inside 60 units (3600 squared).
        if (!GameplayView.isLoaded && !attracted) {
            GameScene.skippedCount++;
        } else {
            float f = GeometryUtils.squaredDistancePoints(player.position, position);

            position.x = GeometryUtils.lerp(position.x, player.position.x, magnetSpeed);
            position.y = GeometryUtils.lerp(position.y, player.position.y, magnetSpeed);
            magnetSpeed += 0.01f;
            if (f < 60 * 60) {
                collect();
            }
        }
        if (gravity != 0 && !attracted) {
            float coinY = this.position.y - distanceFromCenterToBottom + velocity.y;
            // This probes the point below the coin at its next vertical step; an enemy-flagged
            // polygon there resets the vertical speed to 2.
            if (GameScene.getInstance().findPolygonAt(this.position.x, coinY, PolygonCollider.FLAG_ENEMY) != null) {
                velocity.y = 2;
            }
            this.distanceFromCenterToBottom = 65;
            SpritePhysics.checkSideCollision(this);
            if (!bouncedOffGround) SpritePhysics.updatePhysics(this);
            // When the side check blocks the coin, it reverses its horizontal direction.
            if (!canMoveForward) movingDirection = -movingDirection;
            if (!isOnGround && !bouncedOffGround) {
                velocity.y += gravity;
            }
            // On ground the second block overrides the first block's vertical bounce. x loses 30%
            // and then 30% more, so 10 becomes 7 and then 4.9.
            if (isOnGround || bouncedOffGround) {
                velocity.y *= -0.7f;
                velocity.x *= 0.7f;
            }
            if (isOnGround || bouncedOffGround) {
                velocity.y = 2;
                velocity.x -= velocity.x * 0.3f;
            }
            if (GeometryUtils.gapBetween(0, velocity.x) < 0.5 && GeometryUtils.gapBetween(0, velocity.y) < 2) {
                velocity.x = 0;
                collectable = true;
            }
            // Since ground contact forces y to 2, this passes as soon as the gap of x from zero
            // drops below 4. x is zeroed only below 0.5.
            if (GeometryUtils.gapBetween(0, velocity.x) < 4 && GeometryUtils.gapBetween(0, velocity.y) < 4) {
                collectable = true;
            }
        }
        if (!attracted) {
            // Only unattracted coins integrate velocity; the attracted path moves by lerp alone.
            this.position.x += velocity.x * speedScale * movingDirection * deltaTime;
            this.position.y += velocity.y * speedScale * deltaTime;
        }
        animation.update();
        this.collision.syncWithTarget();
        // The bounce flag from onCollision lasts exactly one update.
        bouncedOffGround = false;
    }
}
