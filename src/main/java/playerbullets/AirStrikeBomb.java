/*
 * Pooled bomb of an air strike: spawn takes a free instance from the shared pool, reset loads it
 * from the EntityState and shared config, and the scene then drives it. Each frame updateLogic
 * moves it by BulletMotion and moveWithCollision probes ahead for a blocking polygon; a hit
 * destroys it and onDestroy returns it to the pool. The constructor, _initStatic and
 * _deallocateStatic manage the config and pool every instance shares.
 */
package playerbullets;

import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.EntityState;
import collision.BoundingBoxCollider;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * The bomb an air-strike plane drops (Bullet.createAirStrikeBombPool). It flies along the
 * heading the plane aims at a ground slot and blows up on the first polygon it meets (death
 * polygons are skipped, as for the hand grenade); polygons that let player bullets through stop it
 * only when marked obstructAirStrikeBomb.
 */
public class AirStrikeBomb extends Bullet {
    /**
     * Read by the first constructor and shared by all instances; it gives the visual config and
     * the speed each reset applies.
     */
    public static ConfigFile bombData;
    public static ObjectPool pool;
    public boolean deallocatingBomb;

    public AirStrikeBomb() {
        super(118, 1);
        deallocatingBomb = false;
        // After _initStatic or _deallocateStatic set this back to null, the next construction
        // reads the CSV again.
        if (bombData == null) {
            bombData = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/AirStrikeBomb.csv");
        }
        loadVfxConfig(bombData);
        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);

        SpineSkeletonWrapper spine = animation.wrapper;
        if (spine != null) {
            scaleBone = spine.skeleton.findBone("bloodBone");
        }

        collision = new BoundingBoxCollider(animation.wrapper.skeleton, this);
        collision.setName("playerBullet");
        gunId = 8;
    }

    /**
     * Disposes the config, then deallocates and clears every pooled instance before disposing the
     * pool. The statics end null.
     */
    public static void _deallocateStatic() {
        if (bombData != null)
            bombData.dispose();
        bombData = null;

        deallocatePool(pool);
        pool = null;
    }

    public static void _initStatic() {
        bombData = null;
        pool = null;
    }

    /**
     * Returns null when the pool is exhausted.
     */
    public static AirStrikeBomb spawn(EntityState data) {
        AirStrikeBomb bomb = (AirStrikeBomb) pool.obtain(AirStrikeBomb.class);
        if (bomb == null) {
            Bullet.logPoolEmpty("AirStrikeBomb");
            return null;
        }

        // Reset runs before registration, so the scene never lists the bomb with the state of its
        // previous drop.
        bomb.reset(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(GameScene.getInstance(), bomb, null);
        return bomb;
    }

    public void reset(EntityState data) {
        initialize();
        applyConfig(data);

        animation.onStateChanged(GameConstants.BulletEffectIds.airStrike11Id, true, -1);
        animation.update();

        // Health starts full at the damage value, read after applyConfig has loaded this drop's
        // data.
        currentHP = damage;
        maxHP = damage;
        // Every drop takes its speed from the shared config, not from the EntityState.
        movementSpeed = bombData.speed;

        // A reused bomb can still carry the remove flag and hit list of its last drop, so both are
        // cleared.
        setRemove(false);
        hitObjects.clear();
        updateObjectBounds();
        setupVisuals(data);
    }

    @Override
    public void updateLogic() {
        BulletMotion.move(this);
    }

    @Override
    public void moveWithCollision() {
        // The probe is one velocity step ahead: at (100, 50) with velocity (4, -6) it tests (104,
        // 44), so the bomb stops before entering the polygon.
        PolygonCollider found = GameScene.getInstance().getPolyAtMasked(position.x + velocity.x, position.y + velocity.y,
                PolygonCollider.FLAG_DEATH);
        if (found == null || found.ignoreBullets) {
            return;
        }
        // A polygon that lets player bullets through stops the bomb only with
        // obstructAirStrikeBomb set; any other polygon found here stops it.
        boolean letsPlayerBulletsThrough = (found.flags & PolygonCollider.FLAG_PLAYER_BULLETS) != 0;
        if (letsPlayerBulletsThrough && !found.obstructAirStrikeBomb) {
            return;
        }
        isOnGround = true;
        destroyBullet(false);
    }

    @Override
    public void onRemoveBullet() {
    }

    @Override
    public void onHitObject(CombatEntity combatEntity) {
    }

    @Override
    public void onHitApplied(CombatEntity combatEntity) {
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void _deallocateClass() {
        // A nested call made while super._deallocateClass runs returns at once, so the base
        // teardown runs once per outer call.
        if (deallocatingBomb) {
            return;
        }
        deallocatingBomb = true;
        super._deallocateClass();
        deallocatingBomb = false;
    }

    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector22 _offset) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.wrapper.skeleton, _offset);
    }

    @Override
    public void animationStateComplete(int i) {
    }
}
