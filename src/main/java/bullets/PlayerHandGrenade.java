/*
 * A pooled player hand grenade that flies on a ballistic arc and dies in two phases. On contact,
 * destroyBullet spawns a blast effect and switches to a die animation. The base class destroys the
 * grenade only when that animation completes. A static config, loaded by the first constructor,
 * supplies eight blast effects with their scales, selected by inWater, isOnGround and isCritical.
 * moveWithCollision probes the scene one velocity step ahead for a masked collider. Leaving the
 * camera only marks the grenade for removal, with no blast. _deallocateStatic disposes the config
 * and deallocates pooled instances.
 */
package bullets;

import app.trail.Bullet;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import collision.ButtonGroup;
import collision.PolygonCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.ImpactVfxType;
import com.taltavik.platform.SpineSkeletonWrapper;
import util.GameUtils;
import app.collections.ObjectList;

public class PlayerHandGrenade extends Bullet {
    public static ConfigFile config;
    public static ObjectPool pool;
    /**
     * Effect and scale pairs, one per combination of water or land, ground or air, and critical or
     * not. All sixteen are assigned together in loadConfig.
     */
    public static ImpactVfxType groundHitBlastLand;
    public static float groundHitBlastLandScale;
    public static ImpactVfxType groundHitBlastCriticalLand;
    public static float groundHitBlastCriticalLandScale;
    public static ImpactVfxType airBlastLand;
    public static float airBlastLandScale;
    public static ImpactVfxType airBlastCriticalLand;
    public static float airBlastCriticalLandScale;
    public static ImpactVfxType groundHitBlastWater;
    public static float groundHitBlastWaterScale;
    public static ImpactVfxType groundHitBlastCriticalWater;
    public static float groundHitBlastCriticalWaterScale;
    public static ImpactVfxType airBlastWater;
    public static float airBlastWaterScale;
    public static ImpactVfxType airBlastCriticalWater;
    public static float airBlastCriticalWaterScale;
    /**
     * Both grenade animation ids are filled by loadConfig, falling back to "playerGrenade" when
     * their config key is absent.
     */
    public static int grenadeAnimationId = 0;
    public static int grenadeCriticalAnimationId = 0;
    public boolean deallocating21;
    /**
     * The die animation ids. destroyBullet and animationStateComplete both compare against these.
     */
    public static int grenadeDieAnimationId = GameUtils.stringToId("playerGrenadeDie");
    public static int grenadeDieCriticalAnimationId = GameUtils.stringToId("playerGrenadeDie_CR");
    /**
     * Selects the water blast variants. It is set to false in the constructor.
     */
    public boolean inWater;

    private boolean hasCollisionFlag(PolygonCollider polygonCollider) {
        int i = PolygonCollider.FLAG_PLAYER_BULLETS;
        // True when the collider's flags include the FLAG_PLAYER_BULLETS bit.
        return (polygonCollider.flags & i) != 0;
    }

    private void updatePosition() {
        // Each axis moves with its velocity from before this step. Then x decays toward zero by
        // 0.1 × deltaTime and gravity is added to y.
        this.position.x += this.velocity.x * this.deltaTime;
        this.velocity.x = dampenVelocity(this.velocity.x, 0.1f * this.deltaTime);
        this.position.y += this.velocity.y * this.deltaTime;
        this.velocity.y += this.gravity * this.deltaTime;
    }

    /**
     * All blast effects, scales and animation ids are read once per config load. getString and
     * getFloat read config, so it must be assigned first. A missing scale key makes
     * Float.parseFloat throw.
     */
    private void loadConfig() {
        if (config == null) {
            config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/PlayerHandGrenade.csv");
            groundHitBlastLand = ImpactVfxType.parse(getString("groundHitBlastLand"));
            groundHitBlastCriticalLand = ImpactVfxType.parse(getString("groundHitBlastCriticalLand"));
            airBlastLand = ImpactVfxType.parse(getString("airBlastLand"));
            airBlastCriticalLand = ImpactVfxType.parse(getString("airBlastCriticalLand"));
            groundHitBlastWater = ImpactVfxType.parse(getString("groundHitBlastWater"));
            groundHitBlastCriticalWater = ImpactVfxType.parse(getString("groundHitBlastCriticalWater"));
            airBlastWater = ImpactVfxType.parse(getString("airBlastWater"));
            airBlastCriticalWater = ImpactVfxType.parse(getString("airBlastCriticalWater"));
            groundHitBlastLandScale = getFloat("groundHitBlastLandScale");
            groundHitBlastCriticalLandScale = getFloat("groundHitBlastCriticalLandScale");
            airBlastLandScale = getFloat("airBlastLandScale");
            airBlastCriticalLandScale = getFloat("airBlastCriticalLandScale");
            groundHitBlastWaterScale = getFloat("groundHitBlastWaterScale");
            groundHitBlastCriticalWaterScale = getFloat("groundHitBlastCriticalWaterScale");
            airBlastWaterScale = getFloat("airBlastWaterScale");
            airBlastCriticalWaterScale = getFloat("airBlastCriticalWaterScale");
            // Unlike the effects and scales, the animation names fall back to "playerGrenade" when
            // their keys are absent.
            grenadeAnimationId = GameUtils.stringToId(getStringOrDefault("grenadeAnimationName", "playerGrenade"));
            grenadeCriticalAnimationId = GameUtils.stringToId(getStringOrDefault("grenadeCriticalAnimationName", "playerGrenade"));
        }
    }

    private static String getString(String str) {
        // All three accessors read the static config, so they are valid only after loadConfig has
        // assigned it.
        return (String) config.properties.get(str);
    }

    public static String getStringOrDefault(String str, String str2) {
        return (String) config.properties.getOrDefault(str, str2);
    }

    private static float getFloat(String str) {
        return Float.parseFloat((String) config.properties.get(str));
    }

    private void resetRotation() {
        // updateLogic calls this every step, so the grenade is always drawn unrotated.
        this.rotation = 0.0f;
    }

    private float dampenVelocity(float f, float f2) {
        return GeometryUtils.moveTowards(f, 0.0f, f2);
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        // Only config and pool are cleared. The blast statics keep their values until the next
        // loadConfig overwrites them.
        config = null;
        if (pool != null) {
            Object[] g = pool.lists.toArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList objectList = (ObjectList) g[i];
                for (int i2 = 0; i2 < objectList.size(); i2++) {
                    if (objectList.get(i2) != null) {
                        ((PlayerHandGrenade) objectList.get(i2))._deallocateClass();
                    }
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void updateLogic() {
        // After destroyBullet, velocity and gravity are zero, so this step leaves the dying
        // grenade in place while its die animation plays.
        updatePosition();
        resetRotation();
    }

    /**
     * Chooses among eight blast variants by water or land, ground or air, and isCritical. isCritical
     * selects the critical variant.
     */
    public ImpactVfxType selectBlastEffect() {
        if (this.inWater) {
            if (this.isOnGround) {
                return this.isCritical ? groundHitBlastCriticalWater : groundHitBlastWater;
            }
            return this.isCritical ? airBlastCriticalWater : airBlastWater;
        } else if (this.isOnGround) {
            return this.isCritical ? groundHitBlastCriticalLand : groundHitBlastLand;
        } else {
            return this.isCritical ? airBlastCriticalLand : airBlastLand;
        }
    }

    /**
     * Uses the same branch order as selectBlastEffect, so the effect and its scale always come
     * from the same pair. For example, on land, on the ground and critical gives
     * groundHitBlastCriticalLand with groundHitBlastCriticalLandScale. Keep the two methods in
     * step.
     */
    public float selectBlastScale() {
        if (this.inWater) {
            if (this.isOnGround) {
                return this.isCritical ? groundHitBlastCriticalWaterScale : groundHitBlastWaterScale;
            }
            return this.isCritical ? airBlastCriticalWaterScale : airBlastWaterScale;
        } else if (this.isOnGround) {
            return this.isCritical ? groundHitBlastCriticalLandScale : groundHitBlastLandScale;
        } else {
            return this.isCritical ? airBlastCriticalLandScale : airBlastLandScale;
        }
    }

    @Override
    public void moveWithCollision() {
        // The probe point is one full velocity ahead, with no deltaTime. For example, position
        // (100, 50) with velocity (20, -30) probes (120, 20).
        float f = this.position.x + this.velocity.x;
        float f2 = this.position.y + this.velocity.y;
        // A grenade of type 2 also collides with colliders flagged FLAG_ENEMY_BULLETS. Every other
        // type checks FLAG_DEATH only.
        int i = this.type == 2 ? PolygonCollider.FLAG_DEATH | PolygonCollider.FLAG_ENEMY_BULLETS : PolygonCollider.FLAG_DEATH;
        PolygonCollider foundCollider = GameScene.getInstance().getPolyAtMasked(f, f2, i);
        // Player-bullet colliders only count when they obstruct the hand grenade.
        PolygonCollider polygonCollider = (foundCollider == null || !hasCollisionFlag(foundCollider) || foundCollider.obstructPlayerHandGrenade) ? foundCollider : null;
        // Colliders with ignoreBullets never stop it. Colliders with ignoreRisingBullets stop it
        // only while isFalling() is false. Setting isOnGround first makes the blast selection
        // choose a ground variant.
        if (polygonCollider != null && !polygonCollider.ignoreBullets) {
            if (!polygonCollider.ignoreRisingBullets) {
                this.isOnGround = true;
                destroyBullet(false);
            } else if (!isFalling()) {
                this.isOnGround = true;
                destroyBullet(false);
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (this.deallocating21) {
            return;
        }
        // A re-entrant call during the base teardown returns early. The flag is cleared afterwards
        // so that a later deallocation works.
        this.deallocating21 = true;
        super._deallocateClass();
        this.deallocating21 = false;
    }

    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void animationStateComplete(int i) {
        // Finishing either die animation destroys the grenade through Bullet's destroyBullet. This
        // skips this class's override, so a second blast is not spawned.
        if (i == grenadeDieAnimationId || i == grenadeDieCriticalAnimationId) {
            super.destroyBullet(false);
        }
    }

    @Override
    public void checkForRemove() {
        if (!GeometryUtils.rectIntersects(this, GameScene.cameraRect)) {
            // Off-camera grenades are only marked for removal, so no blast or die animation plays.
            setRemove(true);
        }
    }

    @Override
    public void destroyBullet(boolean z) {
        int i = this.animation.width;
        // Returns early when animation.width matches either die animation id, so repeated contacts
        // produce one blast. The z argument is not used.
        if (i == grenadeDieAnimationId || i == grenadeDieCriticalAnimationId) {
            return;
        }
        // The blast variant and scale both follow inWater, isOnGround and isCritical at this
        // moment.
        ImpactVfxType.create(selectBlastEffect(), this.position.x, this.position.y, false, -1, 0.0f, selectBlastScale(), false, this, false, null);
        this.animation.onStateChanged(this.isCritical ? grenadeDieCriticalAnimationId : grenadeDieAnimationId, true, 1);
        Vector22 vector22 = this.velocity;
        vector22.x = 0.0f;
        // Zeroing velocity and gravity freezes the grenade, so updatePosition keeps it still until
        // the die animation completes.
        vector22.y = 0.0f;
        this.gravity = 0.0f;
    }

    @Override
    public void onRemoveBullet() {
        GeometryUtils.rectIntersects(this, GameScene.paintBounds);
    }

    @Override
    public void onHitObject(CombatEntity combatEntity) {
    }

    @Override
    public void onHitApplied(CombatEntity combatEntity) {
    }

    @Override
    public void markRemoved() {
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool for reuse.
        pool.release(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, this.animation.wrapper.skeleton, vector22);
    }

    public PlayerHandGrenade() {
        super(619, 1);
        this.deallocating21 = false;
        this.inWater = false;
        // Must precede loadVfxConfig, which reads the static config.
        loadConfig();
        loadVfxConfig(config);
        SkeletonEntity skeletonEntity = new SkeletonEntity(this, GameAssets.playerBulletSkeleton);
        this.animation = skeletonEntity;
        SpineSkeletonWrapper spineSkeletonWrapper = skeletonEntity.wrapper;
        if (spineSkeletonWrapper != null) {
            this.scaleBone = spineSkeletonWrapper.skeleton.findBone("bloodBone");
        }
        // The collision shape is a ButtonGroup built from the grenade's skeleton.
        this.collision = new ButtonGroup(this.animation.wrapper.skeleton);
        this.collision.setName("playerBullet");
        this.gunId = 11;
    }
}
