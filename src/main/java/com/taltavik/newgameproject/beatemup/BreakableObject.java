/*
 * Runs a breakable map prop whose HP comes from its map "HP" attribute, read as a float with a
 * default of "3". It takes damage from a player with ID 100 that is hitting it, from an ID 435
 * entity in state 9 while the prop is idle, and from external event 10. Each hit shows a floating
 * number and notifies the player. It then plays a hurt animation, switching to hurt2 at half HP or
 * less, or the break animation once HP is gone. The loot event drops coins and sometimes a health
 * pickup, and the end of the break animation removes the prop. Each update recomputes the bottom
 * offset, applies physics with gravity, and copies the entity's scale onto the root bone.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BreakableObject extends CombatEntity {
    public static final int hurtAnimationId = PlatformService.stringToId("hurt");
    public static final int idleAnimationId = PlatformService.stringToId("idle");
    public static final int hurt2AnimationId = PlatformService.stringToId("hurt2");
    public static final int idle2AnimationId = PlatformService.stringToId("idle2");
    public static final int breakAnimationId = PlatformService.stringToId("break");
    public NumberPool verticalOffsets;
    public NumberPool horizontalOffsets;
    public Bone rootBone;

    public BreakableObject(SkeletonResources resources, MapObjectData mapInfo ) {
        super(373, mapInfo);
        // Drops take their launch velocity from these pools. Vertical values are used as they are,
        // and horizontal values are divided by 3, so -15 gives -5.
        horizontalOffsets = new NumberPool<>(new Integer[]{-20,-15,-10,-5,5,10,15,20});
        verticalOffsets = new NumberPool<>(new Integer[]{-20,-18,-16});
        animation = new SkeletonAnimation(this, resources);
        Skeleton skeleton = animation.skeleton.skeleton;
        collision = new CollisionSpineAABB(skeleton ,this);
        collision.setCollisionTag("enemyLayer");
        currentHP = maxHP = Float.parseFloat((String) mapInfo.attributes.get("HP", "3"));
        animation.setAnimation(idleAnimationId, false, -1);
        rootBone = animation.skeleton.skeleton.findBone("root");
        gravity = 1;
        maxVelocityY = 30;
        isBreakable = true;
    }

    private void applyDamage(float damage) {
        currentHP -= damage;
        PlayerBeatEmUp player = (PlayerBeatEmUp) ViewGameplay.playerQuery.getPlayer();
        player.onHitTarget(this);
        player.showHitEffect(this, player.getAttackDamage(), this.position.x);
        // The damage is shown cast to int, so 2.7 appears as "-2". The text starts half the
        // collision height above the prop's position.
        PolygonMap.getInstance().addText("-" + (int) damage, 1200, new Vector22(position.x, position.y - collision.getHeight() / 2.0f), new Vector22(PlatformService.randomBetween(-1, 1), -3), 255, 19, 19);
        // A hit that takes HP to 0 or below plays only the break animation, with no hurt
        // animation.
        if (currentHP <= 0) {
            playBreak();
            return;
        }
        playHurtAnimation();
    }

    public void dropLoot() {
        int coinCount = PlatformService.randomBetween(2, 5);
        for (int i = 0; i < coinCount; i++) {
            Coin c = Coin.spawn(position.x, position.y);
            if (c != null) {
                c.drawOrder = 50;
                c.gravity = 0.5f;
                c.velocity.y = (Integer) verticalOffsets.next();
                c.velocity.x = (Integer) horizontalOffsets.next() / 3.0f;
            }
        }
        // Each level value keeps its default when its own lookup throws, so a failure in one does
        // not affect the others.
        int healthDropChance = 20;
        int percentHpRemaining = 20;
        try {
            percentHpRemaining = LevelInfo.getCurrentLevel().hpPercentLimit;
        } catch (Exception e) {
        }
        try {
            healthDropChance = LevelInfo.getCurrentLevel().chanceBreakable;
        } catch (Exception e) {
        }

        int maxHealthDropCount = 1;
        try {
            maxHealthDropCount = LevelInfo.getCurrentLevel().spawnLimit;
        } catch (Exception e) {
        }
        // For example, HP 30 of 200 gives 15%, which is within the default limit of 20. The health
        // drop also needs the level's active health pickups to be below spawnLimit and the random
        // roll to pass.
        int currentHealthPercent = (int) (((ViewGameplay.playerQuery.getPlayer().currentHP / (ViewGameplay.playerQuery.getPlayer().maxHP * 1.0f)) * 100));
        if ((currentHealthPercent) <= percentHpRemaining) {
            if (LevelInfo.getCurrentLevel().healthPickupsActive < maxHealthDropCount && PlatformService.randomBelow(101) <= healthDropChance) {
                Health healthItem = new Health(position.x, position.y);
                healthItem.gravity = 0.5f;
                healthItem.velocity.y = (Integer) verticalOffsets.next();
                // The speed is stored as a magnitude, with the direction in movingDirection. For
                // example, -15 gives velocity.x 5 and a negative direction.
                float dx = (Integer) horizontalOffsets.next();
                int dir = (Utility.sign(dx));
                healthItem.velocity.x = Math.abs(dx) / 3.0f;
                healthItem.movingDirection = dir;
                PolygonMap.getInstance().entityManager.add(healthItem);
            }
        }
    }

    public final void playBreak() {
        // While the break animation plays, the prop stops taking part in collisions.
        collision.setCollisionTag("ignoreCollisions");
        animation.setAnimation(breakAnimationId, false, 1);
    }

    public final void playHurtAnimation() {
        // For example, with maxHP 3 the threshold is 1.5, so HP 1 plays hurt2.
        if (currentHP <= (maxHP / 2)) {

            animation.setAnimation(hurt2AnimationId, true, 1);
        } else {
            animation.setAnimation(hurtAnimationId, true, 1);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String evt) {
        // The index is compared with the loot event id, so dropping loot depends on the animation
        // firing that event.
        if (trackIndex == Constants.lootEventId) {
            dropLoot();
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Either hurt animation is followed by an idle here.
        if (trackIndex == hurtAnimationId || trackIndex == hurt2AnimationId) {
            if (currentHP <= (maxHP / 2)) {
                animation.setAnimation(idle2AnimationId, true, 1);
            } else {
                animation.setAnimation(idleAnimationId, false, -1);
            }
        } else if (trackIndex == breakAnimationId) {
            // The prop is removed only when the break animation completes, after any loot event
            // inside it.
            setRemove(true);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(CombatEntity gameObject) {
        if (gameObject.ID == 100) {
            if (((PlayerBeatEmUp) gameObject).isHitting(this)) {
                applyDamage(ViewGameplay.playerQuery.getPlayer().getAttackDamage());
            }
        } else if (gameObject.ID == 435) {
            if (((EnemyBeatEmUp) gameObject).stateManager.currentState.stateId == 9) {
                // Damage from the 435 entity lands only while the prop shows idle or idle2. It is
                // therefore not applied again while a hurt or break animation is playing.
                if (animation.currentAnimation == idleAnimationId || animation.currentAnimation == idle2AnimationId) {
                    CameraController.shake(200, 50, 50);
                    applyDamage(30);
                }
            }
        }
        return false;
    }

    @Override
    public void onExternalEvent(int eventID, GameEntity entity) {
        super.onExternalEvent(eventID, entity);
        if (eventID == 10) {
            // Event 10 applies whatever damage value the sending entity carries.
            applyDamage(entity.damage);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch pbb, Vector22 cameraOffset) {
        SpineSkeleton.paint(pbb, this.animation.skeleton.skeleton, cameraOffset);
        this.collision.paint(pbb, cameraOffset);
    }

    @Override
    public void update() {
        // Recomputed from the current collision bounds before applyPhysics runs each update.
        distanceFromCenterToBottom = collision.getBottom() - this.position.y;
        GameObjectUtils.applyPhysics(this);
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
        }
        this.animation.update();
        collision.update();
    }

}
