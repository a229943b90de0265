package enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.bullet.SniperMarkerMissile;
import app.camera.Camera2;
import app.trail.EntityState;
import collision.BoundingBoxCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * The mark a sniper missile is called down on. The map, a SniperMissileSpawner or a SniperMarker
 * bullet leaving the camera top places it; on its first update it launches one
 * SniperMarkerMissile from the camera top straight at itself (speed, HP and damage from the
 * sniper missile config), so the missile's flight is the player's warning. The missile's
 * explosion (scaled by fxSetId) flags the mark for removal.
 */
public class SniperMarkerSingle extends CombatEntity {

    public static ConfigFile config;

    /** Set when a bullet placed the mark during play instead of the map. */
    public boolean spawnedAtRuntime = false;
    /** Scale of the explosion effect the missile spawns here (1, as MarkerMissle's blast). */
    public float fxSetId = 1f;
    public boolean missileLaunched = false;
    public SniperMarkerMissile missile;
    public EntityState missileData = new EntityState();
    int markAnim = PlatformService.getId("markerMissile");
    /**
     * Guards _deallocateClass against re-entry: the missile deallocates its target in turn.
     */
    public boolean deallocating = false;

    public SniperMarkerSingle(int entityID, MapObjectData mapInfo) {
        super(entityID, mapInfo);
        loadConfig();
        GameAssets.loadMarkerMissileSkeleton();
        animation = new SkeletonEntity(this, GameAssets.markerMissileSkeleton);
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
        // The mark itself hits nothing; only the missile's explosion does damage.
        collision.setName("ignoreCollisions");
        animation.onStateChanged(markAnim, true, -1);
        animation.update();
    }

    /** The config is shared by every mark and loaded once. */
    public static void loadConfig() {
        if (config == null) {
            config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
    }

    public static void _initStatic() {
        config = null;
    }

    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;
    }

    /** Launches the missile from the camera top above the mark, drawn just above it. */
    public final void launchMissile() {
        missileLaunched = true;
        missileData.setTransform(position.x, Camera2.getTop(), 0, 1, 1, 1, 0, config.damage, false, drawOrder + 1);
        missile = SniperMarkerMissile.create(missileData, this, config.speed, config.hp);
        // With the missile pool empty nothing will come, so the mark goes at once.
        if (missile == null) setRemove(true);
    }

    @Override
    public void update() {
        if (!missileLaunched) launchMissile();
        animation.update();
        collision.updateBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.nativeHandle.skeleton, point);
    }

    @Override
    public boolean onCollision(CombatEntity entity) {
        return false;
    }

    @Override
    public void animationEvent(int event, float pitch, String sound) {
    }

    @Override
    public void animationStateComplete(int state) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        missile = null;
        if (missileData != null) missileData.dispose();
        missileData = null;
        if (animation != null) animation.init();
        animation = null;
        super._deallocateClass();
        deallocating = false;
    }
}
