/*
 * A breakable map object with gravity-driven physics. Each hit goes through applyDamage, which
 * lowers HP, registers the hit and impact effect with the player, and floats a damage number
 * before playing the hurt or break animation. Hurt animations return to the normal or damaged idle
 * depending on whether HP is above half. The break animation's loot event drops coins and possibly
 * the health pickup, and the break animation's completion removes the entity. On death the
 * collider is renamed so it leaves the enemy layer.
 */
package app.booster;

import util.GameUtils;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.camera.Camera2;
import app.credits.GameplayView;
import app.difficulty.DynamicDifficulty;
import app.entity.SpineAnimationData;
import collision.BoundingBoxCollider;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * Breakable object whose HP comes from the map attribute "HP", default 3. It takes damage from
 * player hits, from a SkeletonEnemy in state 9 while idle, and from external event 10. Breaking
 * drops coins and sometimes a CoinPickup (a health pickup).
 */
public class BreakableEnemy extends CombatEntity {
    public Bone rootBone;
    /**
     * Coin and pickup launch speeds. x values are divided by 3 before use, giving horizontal
     * speeds from about -6.67 to 6.67; all y values are negative.
     */
    public SelectionList xVelocityTable = new SelectionList(new Integer[]{-20, -15, -10, -5, 5, 10, 15, 20});
    public SelectionList yVelocityTable = new SelectionList(new Integer[]{-20, -18, -16});

    public static final int hurtAnim = GameUtils.stringToId("hurt");
    public static final int idleAnim = GameUtils.stringToId("idle");
    public static final int hurt2Anim = GameUtils.stringToId("hurt2");
    public static final int idle2Anim = GameUtils.stringToId("idle2");
    public static final int breakAnim = GameUtils.stringToId("break");

    public BreakableEnemy(SpineAnimationData data, MapObjectData mapData) {
        super(373, mapData);
        this.animation = new SkeletonEntity(this, data);
        this.collision = new BoundingBoxCollider(this.animation.skeletonWrapper.skeleton, this);
        collision.setName("enemyLayer");
        // The attribute is parsed as a float and sets both current and maximum HP.
        this.currentHP = maxHP = Float.parseFloat((String) mapData.attributes.get("HP", "3"));
        animation.onStateChanged(idleAnim, false, -1);
        rootBone = this.animation.skeletonWrapper.skeleton.findBone("root");
        gravity = 1;
        maxVelocityY = 30;
        isBreakable = true;
    }

    /**
     * Assumes the level's player is a PlayerCharacter. The floating text is truncated to an int,
     * so 12.7 damage shows "-12", and it is placed half the collider height above the position.
     */
    private void applyDamage(float damage) {
        currentHP -= damage;
        PlayerCharacter player = (PlayerCharacter) GameplayView.levelWorld.getPlayer();
        player.addHitTarget(this);
        player.spawnImpactVfx(this, player.getAttackDamage(),position.x);
        GameScene.getInstance().addText("-" + (int) damage, 1200, new Vector22(position.x, position.y - collision.getHeight() / 2f), new Vector22(GameUtils.randomInRange(-1, 1), -3), 255, 19, 19);

        if (currentHP <= 0) {
            die();
        } else {
            playHurt();
        }
    }

    public final void die() {
        collision.setName("ignoreCollisions");
        animation.onStateChanged(breakAnim, false, 1);
    }

    /**
     * The damaged variant is used at half HP or below. Example: with max 3, a hit leaving 1.5 or
     * less plays hurt2.
     */
    public final void playHurt() {
        if (currentHP <= maxHP / 2) {
            animation.onStateChanged(hurt2Anim, true, 1);
        } else {
            animation.onStateChanged(hurtAnim, true, 1);
        }
    }

    public void dropLoot() {
        // The coin count comes from randomInRange(2, 5). Each coin draws at order 50 with half
        // gravity.
        int coinCount = GameUtils.randomInRange( 2, 5);
        for (int i = 0; i < coinCount; i++) {


            Coin coin = Coin.spawnAt(position.x, position.y);
            if (coin != null) {
                coin.drawOrder = 50;
                coin.gravity = 0.5f;
                coin.velocity.y = (Integer) yVelocityTable.pickRandom();
                coin.velocity.x = (Integer) xVelocityTable.pickRandom() / 3f;
            }
        }
        //DYNAMIC DIFFICULTY  -- chances
        int chances = 20;
        // Defaults used when the current level's data cannot be read. Each value is read in its
        // own try, so one failure keeps the others.
        int min_hp = 20;
        int maxHealthDropCount = 1;
        try {
            min_hp = LevelManager.getCurrentLevel().hpPercentLimit;
        } catch (Exception e2) {
        }
        try {
            chances = LevelManager.getCurrentLevel().chanceBreakable;
        } catch (Exception e2) {
        }
        try {
            maxHealthDropCount = LevelManager.getCurrentLevel().spawnLimit;
        } catch (Exception e2) {
        }
        // Dynamic difficulty values override the level values only when they are not -1.
        min_hp = DynamicDifficulty.getMinHpPercent() > -1 ? (int) DynamicDifficulty.getMinHpPercent() : min_hp;
        maxHealthDropCount = DynamicDifficulty.getDropLimit() > -1 ? (int) DynamicDifficulty.getDropLimit() : maxHealthDropCount;
        chances = DynamicDifficulty.getDropChance() > -1 ? (int) DynamicDifficulty.getDropChance() : chances;
        //DYNAMIC DIFFICULTY
        if ((int) (GameplayView.levelWorld.getPlayer().currentHP / (GameplayView.levelWorld.getPlayer().maxHP * 1.f) * 100) <= min_hp) {
            // A pickup spawns only while the active health pickups are under the limit and the
            // roll from randomBelow(101) is at most chances.
            if (LevelManager.getCurrentLevel().healthPickupsActive < maxHealthDropCount && GameUtils.randomBelow(100 + 1) <= chances) {
                CoinPickup drop = new CoinPickup(position.x, position.y);
                drop.gravity = 0.5f;
                drop.velocity.y = (Integer) yVelocityTable.pickRandom();
                // Unlike coins, the pickup stores its horizontal speed as a magnitude and the sign
                // as movingDirection.
                float vel = (Integer) xVelocityTable.pickRandom();
                int s = GeometryUtils.signOfFloat(vel);
                drop.velocity.x = Math.abs(vel) / 3f;
                drop.movingDirection = s;
                GameScene.getInstance().objectManager.addObject(drop);
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        // Loot is dropped when the animation event arrives on the loot id, which ties the drop to
        // the break animation's timing.
        if (trackIndex == Constants.lootEventId) {
            dropLoot();
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // After a hurt animation, the damaged idle loop is used at half HP or below, otherwise the
        // normal idle loop.
        if (trackIndex == hurtAnim || trackIndex == hurt2Anim) {
            if (currentHP <= maxHP / 2) {
                animation.onStateChanged(idle2Anim, true, 1);
            } else {
                animation.onStateChanged(idleAnim, false, -1);
            }
        } else if (trackIndex == breakAnim) {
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
    public boolean onCollision(CombatEntity other) {
        // Player hits (ID 100) count only when the player allows another hit on this target. A
        // SkeletonEnemy (ID 435) in state priority 9 deals a fixed 30 damage with a camera shake,
        // but only while this object is in either idle animation, so hurt and break frames are
        // skipped.
        if (other.ID == 100 && ((PlayerCharacter) other).canHitTarget(this)) {
            applyDamage(GameplayView.levelWorld.getPlayer().getAttackDamage());
        } else if (other.ID == 435 && ((SkeletonEnemy) other).stateMachine.currentState.priority == 9) {
            int currentAnim = animation.currentAnimation;
            if (currentAnim == idleAnim || currentAnim == idle2Anim) {
                Camera2.shake(200, 50, 50);
                applyDamage(30);
            }
        }
        return false;
    }

    @Override
    public void onExternalEvent(int event, GameEntity gameEntity) {
        super.onExternalEvent(event, gameEntity);
        // Event 10 applies the damage field of the entity that sent it.
        if (event == 10) {
            applyDamage(gameEntity.damage);
        }
    }


    @Override
    public void paint(PolygonSpriteBatch p, Vector22 cp) {
        SpineSkeletonWrapper.renderWithSettings(p, animation.skeletonWrapper.skeleton, cp);
        this.collision.draw(p, cp);
    }

    @Override
    public void update() {
        // Measured before the physics step so the step uses the collider from the previous update.
        distanceFromCenterToBottom = collision.getTop() - position.y;
        SpritePhysics.updatePhysics(this);
        if (rootBone != null) {
            // The root bone mirrors the entity scale so the skeleton follows scale changes.
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
        }
        animation.update();
        collision.updateBounds();
    }
}
