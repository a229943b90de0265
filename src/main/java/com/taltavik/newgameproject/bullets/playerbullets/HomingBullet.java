/*
 * A pooled player projectile that flies straight while retargetTimer runs, then steers toward
 * target at turnRate. target starts as EmptyEntity. delayedUpdate swaps a dead target for another,
 * and updateBullet keeps a straight course along rotation while the target is dead or not
 * targetable. spawn takes an instance from the static pool and runs initFromData, and onDestroy
 * returns it. HP starts equal to damage, and after each hit damage is set to the HP left.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EmptyEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class HomingBullet extends Bullet {
    public static ObjectPool pool;
    public static ConfigrationAttributes attributes;
    public boolean deallocating = false;

    /**
     * The steering rate passed to chaseTarget. It is chargedTurnRate for charged shots and
     * turnRate otherwise.
     */
    public float turnRate;
    public GameEntity target;
    /**
     * Reused on every retarget to hold only the UID of the target that just died.
     */
    public ArrayList ignoredIds = new ArrayList();
    /**
     * While this timer is active, the bullet flies straight without steering.
     */
    public Timer retargetTimer;
    /**
     * Created only when the config lifeTime is not 0. When it runs out during a chase, the bullet
     * is destroyed.
     */
    public Timer lifetimeTimer;

    /**
     * Builds the bullet's box collision, its skeleton animation and the retarget timer from the
     * shared config.
     */
    public HomingBullet() {
        super(108, 1);
        loadConfigFile();
        loadConfig(attributes);
        collision = new CollisionAABB(this);
        ignoredIds = new ArrayList();
        // EmptyEntity serves as the "no target" value so update code never has to test for null.
        target = EmptyEntity.getInstance();

        this.scoreValue = 12;

        animation = new SkeletonAnimation(this, BitmapCacher.meleeWeaponsSkeleton);
        if (animation.spineSkeleton != null) bone = animation.spineSkeleton.skeleton.findBone("bloodBone");
        retargetTimer = new Timer(attributes.retargetTime);
    }

    /**
     * Returns null after logging when the pool is empty. Otherwise the bullet is initialised
     * before the map lists see it.
     */
    public static HomingBullet spawn(BulletData bulletData) {
        HomingBullet bullet = (HomingBullet) pool.getObject(HomingBullet.class);
        if (bullet != null) {
            bullet.initFromData(bulletData);
            PolygonMap.getInstance().allEntities.append(bullet);
            PolygonMap.getInstance().gameObjects.add(bullet);
            return bullet;
        }
        logPoolEmpty("HomingBullet");
        return null;
    }

    private void loadConfigFile() {
        // Reads the file only once, until _deallocateStatic sets attributes to null.
        if (attributes != null) return;
        attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Homing.csv");
    }

    /**
     * Frees every pooled homing bullet in every pool list, then the pool itself, and sets both
     * statics to null.
     */
    public static void _deallocateStatic() {
        if (attributes != null) {
            attributes.deallocate();
        }
        attributes = null;
        if (pool != null) {
            Object[] lists = pool.objectLists.getValues();
            for (int i = 0; i < pool.objectLists.count(); i++) {
                ArrayList arrayList = (ArrayList) lists[i];
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    if (arrayList.get(i2) != null)
                        ((HomingBullet) arrayList.get(i2))._deallocateClass();
                }
                arrayList.clear();
            }
            pool.deallocate();
        }
        pool = null;

    }

    /**
     * pool stays null here, so spawn needs it assigned before use.
     */
    public static void _initStatic() {
        attributes = null;
        pool = null;
    }

    @Override
    public void updateBullet() {

        // Once the timer reports it is done it is deactivated, which ends the straight phase on
        // this update.
        if (retargetTimer.update(deltaTime)) retargetTimer.deactivate();

        if (retargetTimer.isActive()) {
            BulletUtils.moveLinear(this);
            return;
        }

        if (!(target.currentHP <= 0) && target.targetable) {
            // destroyBullet does not end this update: the chase step below still runs.
            if (lifetimeTimer != null && lifetimeTimer.update(deltaTime)) {
                this.destroyBullet(false);
            }
            BulletUtils.chaseTarget(this, target, turnRate);
            // Copies the entity's scale onto the skeleton root so the drawn size matches it.
            animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
            return;
        }

        // no live target: keep flying along the current rotation
        velocity.x = -Utility.cos(rotation);
        velocity.y = Utility.sin(rotation);
        BulletUtils.moveLinear(this);
    }

    public void initFromData(BulletData bulletData) {
        initialize();
        // Changes the caller's data so applyInitData treats it as homing.
        bulletData.isHoming = true;
        applyInitData(bulletData);
        int i = this.isCritical ? bulletData.criticalAnimID : bulletData.animID;
        this.animation.setAnimation(i, true, -1);
        this.animation.update();

        float f = this.damage;
        this.maxHP = f;
        this.currentHP = f;
        this.movementSpeed = bulletData.isCharged ? HomingBullet.attributes.chargedSpeed : attributes.speed;
        // Only uncharged shots restart the retarget timer at the config duration. Charged ones
        // keep the timer's current state, with its duration set to 0.25 at the end of this method.
        if (bulletData.isCharged) {
            this.turnRate = attributes.chargedTurnRate;
        } else {
            this.turnRate = attributes.turnRate;
            this.retargetTimer.setDuration(attributes.retargetTime);
            this.retargetTimer.activate();
        }
        float lifeTime = attributes.lifeTime;
        // A lifeTime of 0 creates no new lifetime timer.
        if (lifeTime != 0) {
            lifetimeTimer = new Timer(lifeTime);
            lifetimeTimer.activate();
        }
        this.setScale(bulletData.scaleX, bulletData.scaleY);
        // The search restarts from EmptyEntity, so the first delayedUpdate that sees its HP at 0
        // or below picks a real target.
        target = EmptyEntity.getInstance();
        setRemove(false);
        hitObjectMap.clear();
        updateObjectBounds();
        this.isSpawned = false;

        // The collision box is rebuilt and tagged as a player bullet on every reuse.
        this.collision = new CollisionAABB(this, 0, 0);
        this.collision.setCollisionTag("playerBullet");

        this.applyRuntimeData(bulletData);
        // The owner is set after applyRuntimeData, so the owner in the data is the one that stays.
        this.ownerEntity = bulletData.owner;
        if (bulletData.isCharged) {
            this.retargetTimer.setDuration(0.25f);
        }
    }

    @Override
    public void checkTerrainCollision() {
        // Destroys the bullet when the point one velocity step ahead lies in a blocking,
        // non-pass-through polygon. The polygon mask includes enemy-bullet polygons when type is
        // 2.
        float nextX = this.position.x + this.velocity.x;
        float nextY = this.position.y + this.velocity.y;
        PolygonMap polygonMap = PolygonMap.getInstance();
        int mask = CollisionPoly.SOLID_MASK;
        if (this.type == 2) {
            mask |= CollisionPoly.ENEMY_BULLET_MASK;
        }
        CollisionPoly collisionPolyWithMask = polygonMap.getCollisionPolyWithMask(nextX, nextY, mask);
        if (collisionPolyWithMask != null && !collisionPolyWithMask.isPassThrough && collisionPolyWithMask.blocksBullets) {
            destroyBullet(false);
        }
    }


    @Override
    public void _deallocateClass() {
        // The target, the timers and the ignore list are released before the base teardown. The
        // flag stops the target's teardown from coming back in here.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        GameEntity gameObject = this.target;
        if (gameObject != null) {
            gameObject._deallocateClass();
        }
        this.target = null;
        Timer timer = this.retargetTimer;
        if (timer != null) {
            timer.deallocate();
        }
        this.retargetTimer = null;
        Timer timer2 = this.lifetimeTimer;
        if (timer2 != null) {
            timer2.deallocate();
        }
        this.lifetimeTimer = null;
        ArrayList arrayList = this.ignoredIds;
        if (arrayList != null) {
            arrayList.clear();
        }
        this.ignoredIds = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void delayedUpdate() {
        // Only the dead target is ignored in the search. Critical ones pick a random target, others the
        // nearest within 2000 units. A search with no result falls back to EmptyEntity.
        if (target.currentHP <= 0.0f) {
            // the target died: look for another one, skipping the dead one
            ignoredIds.clear();
            ignoredIds.add(target.UID);
            if (isCritical) {
                target = PolygonMap.getInstance().getRandomTarget(ignoredIds);
            } else {
                target = PolygonMap.getInstance().getClosestTarget(position, 2000.0f, ignoredIds);
            }
            if (target == null) {
                target = EmptyEntity.getInstance();
            }
        }
    }

    @Override
    public void onExpire() {
    }

    @Override
    public void onCollisionEnter(CombatEntity gameObject) {

    }

    @Override
    public void onCollisionExit(CombatEntity gameObject) {

    }

    @Override
    public void markExpired() {

    }

    /**
     * Example: with 30 HP, a hit of 10 leaves 20, so the bullet now deals 20 damage.
     */
    @Override
    public void applyDamageWithImpact(float damage, CombatEntity source) {
        super.applyDamageWithImpact(damage, source);
        this.damage = this.currentHP;
    }

    @Override
    public void onDestroy() {
        // Every homing bullet goes straight back to the pool when destroyed.
        pool.returnObject(this);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (target != null) {
            Bitmap.drawLine(polygonSpriteBatch, target.position.x - point.x, target.position.y - point.y,
                    this.position.x - point.x, this.position.y - point.y, 1, 255, 255, 255, 255);
        }
        Bitmap.drawTextRelative(polygonSpriteBatch, this.rotation + "",
                this.position, point);
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.render(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void animationStateComplete(int i) {
    }
}
