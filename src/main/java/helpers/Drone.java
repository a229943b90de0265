/*
 * Builds a companion drone from map data, picks its animation prefix from the type string, and
 * reads its offsets and follow rates from the map attributes or the drone config. Each frame it
 * eases toward the player at the offsets its ID selects. It owns one BulletSpawner, placed at the
 * drone's offset position and bound to the drone's root bone; update activates it once when the
 * player's overlay shows and keeps it inactive while GameplayView.isLoaded. Leaving goes through
 * expire or exitTimer: both remove the spawner and play an exit animation, and the drone removes
 * itself when that animation completes.
 */
package helpers;

import util.GameUtils;
import util.PropertyMap;

import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import app.hud.HudManager;
import collision.EntityCollider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.EmptyGameObject;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * Companion drone that trails the player at a per-side offset and owns one BulletSpawner.
 * startSpawner must run before the first update or expire, since both call into spawner
 * without a null check.
 */
public class Drone extends EmptyGameObject {

	/**
	 * Static, so every drone shares one countdown. Only the first drone to initialize creates it,
	 * with its own DroneTimer value, and each later drone restarts it.
	 */
	public static FrameTimer sharedTimer;

	public float leftOffsetX, leftOffsetY;
	public float rightOffsetX, rightOffsetY;
	/**
	 * Per-frame factors for MathUtils.lerp in update. With lerpX 0.1, a drone at x 0 and a target
	 * at 100 moves to 10, then 19, closing a tenth of the gap each frame.
	 */
	public float lerpX, lerpY;

	public ConfigFile config;

	public FrameTimer exitTimer;

	public BulletSpawner spawner;

	/**
	 * Set once leaving starts; update stops following the player while it is true.
	 */
	public boolean exiting;

	/**
	 * Stays empty when the type matches no case, so animation names become just the suffix, such
	 * as "_idle".
	 */
	public String typePrefix = "";

	public Drone(int gameObjectId, MapObjectData entityMapInfo, String type) {
		super(gameObjectId, entityMapInfo);

		GameAssets.loadAbilityPowerUpSkeleton();
		this.entityMapInfo = entityMapInfo;

		// Left and right variants map to the same prefix; the side is later chosen from ID, not
		// from this string.
		switch (type) {
			case "chaserDroneRight":
			case "chaserDroneLeft":
				typePrefix = "chaserDrone";
				break;
			case "machineGunDroneRight":
			case "machineGunDroneLeft":
				typePrefix = "machineGunDrone";
				break;
			case "targetingDroneRight":
			case "targetingDroneLeft":
				typePrefix = "targettingDrone";
				break;
			case "laserDroneLeft":
			case "laserDroneRight":
				typePrefix = "laserDrone";
				break;
		}

		// Must run after typePrefix is set, because initialize builds the idle animation name from
		// it.
		initialize();
	}


	/**
	 * Returns the map attribute when the key is present, else the drone config value. The fallback
	 * is evaluated eagerly, so config must be set before any call, as initialize does.
	 * Float.parseFloat throws if neither source has the key or the text is not a number.
	 */
	private float readFloatParam(String key) {
		return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, config.properties.get(key)));
	}

	/**
	 * With an ID other than these two, nothing plays, and the removal in animationStateComplete is
	 * never reached.
	 */
	private void playExitAnimation() {
		if (ID == 505050) animation.skeletonAnimation.loopAnimation(typePrefix + "_exitRight", false);
		else if (ID == 606060) animation.skeletonAnimation.loopAnimation(typePrefix + "_exitLeft", false);
	}

	@Override
	public void expire() {
		// Does the same as the timer-expiry branch of update; once exitTimer is stopped, later
		// updates take the !isRunning branch.
		exitTimer.stop();
		spawner.setRemove(true);
		playExitAnimation();
		exiting = true;
	}

	/**
	 * Places the spawner at the drone position plus the side offset for its ID, and sizes it with
	 * getSpawnScale; the default gives the scale string "(0.3, 0.3, 0.3)". The unique id gives
	 * each spawner a distinct name. After being added to the scene, the spawner is marked as
	 * firing player bullets, finalized by createdAllObjects and bound to this drone's root bone.
	 */
	public final void spawnBulletSpawner() {
		MapObjectData entityMapInfo = new MapObjectData();
		float spawnX = position.x;
		float spawnY = position.y;
		if (ID == 505050) {
			spawnX += leftOffsetX;
			spawnY += leftOffsetY;
		} else if (ID == 606060) {
			spawnX += rightOffsetX;
			spawnY += rightOffsetY;
		}
		float scaleX = getSpawnScale();
		float scaleY = getSpawnScale();
		float scaleZ = getSpawnScale();

		PropertyMap p = new PropertyMap();
		p.put("name", "BulletSpawnerDynamicVariant_Drone" + GameUtils.nextUniqueId());
		p.put("position", "(" + spawnX + ", " + spawnY + " , 9.0)");
		p.put("type", "gameObject");
		p.put("mapPath", MapObjectData.currentMapPath);
		p.put("attributes", "");
		p.put("scale", "(" + scaleX + ", " + scaleY + ", " + scaleZ + ")");
		p.put("rotation", "(0, 0, 90)");
		p.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");
		entityMapInfo.loadSprite(GameScene.getInstance(), p);

		entityMapInfo.attributes = getBulletParams();
		spawner = new BulletSpawner(entityMapInfo);
		GameScene.getInstance().addEntity(spawner);
		spawner.playerBullets = true;
		spawner.createdAllObjects();
		spawner.parentBone = animation.skeletonAnimation.skeleton.getRootBone();
	}

	public float spawnScale;

	public PropertyMap bulletParams;

	/**
	 * Zero means unset, so setSpawnScale(0) also yields the 0.3 default.
	 */
	public final float getSpawnScale() {

		if (spawnScale != 0) return spawnScale;

		return 0.3f;
	}

	/**
	 * Returns the map stored by setBulletParams. Otherwise it builds a fresh default map on every
	 * call, naming this drone as parent, with damage 2, 2 simultaneous bullets and spawnInterval
	 * 0.1.
	 */
	public PropertyMap getBulletParams() {
		if (bulletParams != null) return bulletParams;

		PropertyMap p = new PropertyMap();
		p.put("parent", name);
		p.put("activate", "true");
		p.put("angleRange", "90");
		p.put("animation", "playerBullet11");
		p.put("bulletDamage", "2");
		p.put("bulletSpeedRange", "35");
		p.put("isAdditiveAnim", "false");
		p.put("parentBone", "shoot");
		p.put("playerBullets", "true");
		p.put("spawnInterval", "0.1");
		p.put("simultaneousBullets", "2");
		p.put("offsetXGap", "50");
		p.put("offsetXNoOfBullets", "2");
		return p;
	}

	public void startSpawner() {
		spawnBulletSpawner();
	}

	/**
	 * owner is not used; only the map is stored, and it replaces the defaults for any spawner
	 * built afterwards.
	 */
	public void setBulletParams(EmptyGameObject owner, PropertyMap p) {
		bulletParams = p;

	}

	public void setSpawnScale(float scale) {
		spawnScale = scale;
	}

	@Override
	public void animationEvent(int index, float time, String eventName) {

	}

	@Override
	public void animationStateComplete(int animState) {
		// Compares the finished state by name against both exit animations; any other completion,
		// idle included, leaves the drone in place.
		if (GameUtils.idToString(animState).equals(typePrefix + "_exitRight")) {
			setRemove(true);
		} else if (GameUtils.idToString(animState).equals(typePrefix + "_exitLeft")) {
			setRemove(true);
		}
	}

	@Override
	public void delayedUpdate() {

	}

	public boolean spawnStarted;

	public void initialize() {
		// Must come first: every readFloatParam call below falls back to this config.
		config = GameAssets.droneConfig;
		animation = new SkeletonEntity(this, GameAssets.abilityPowerUpSkeleton);
		animation.skeletonAnimation.loopAnimation(typePrefix + "_idle", true);
		collision = new EntityCollider(this);
		collision.colliderData.offsetX = 0;
		collision.colliderData.offsetY = 0;
		collision.setLayer("playerLayer");

		leftOffsetX = readFloatParam("LeftOffsetX");
		rightOffsetX = readFloatParam("RightOffsetX");
		leftOffsetY = readFloatParam("LeftOffsetY");
		rightOffsetY = readFloatParam("RightOffsetY");
		lerpX = readFloatParam("MovementLerpX");
		lerpY = readFloatParam("MovementLerpY");


		// The long duration keeps the timer-driven exit far off. expire ends it sooner.
		exitTimer = new FrameTimer(999999.0F);
		exitTimer.restart();


		if (sharedTimer == null) {
			sharedTimer = new FrameTimer(readFloatParam("DroneTimer"));
		}
		sharedTimer.restart();

		// Place the drone relative to the player's position.
		ChildEntity player = GameplayView.levelWorld.getPlayer();
		// The starting point is the player position shifted by the collider's width and height;
		// update then eases from here toward the side offset.
		position.x = player.position.x + player.collision.getWidth();
		position.y = player.position.y + player.collision.getHeight();

	}

	@Override
	public boolean onCollision(CombatEntity other) {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also removes the HUD element named "drone".
		HudManager.removeByName("drone");
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint) {
		// The root bone rotation is forced to -90 before every render.
		animation.skeletonAnimation.skeleton.getRootBone().setRotation(-90);
		SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonAnimation.skeleton, cameraPoint);
		collision.render(polygonSpriteBatch, cameraPoint);
	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void update() {
		animation.update();
		collision.update();
		if (!exiting) {
			// follow the player with the offsets of this drone's side
			ChildEntity player = GameplayView.levelWorld.getPlayer();
			// ID picks the side: 505050 uses the left offsets and 606060 the right; any other ID
			// leaves the drone where it is.
			if (ID == 505050) {
				position.x = MathUtils.lerp(this.position.x, player.transform.getX() + leftOffsetX, lerpX);
				position.y = MathUtils.lerp(this.position.y, player.transform.getY() + leftOffsetY, lerpY);
			} else if (ID == 606060) {
				position.x = MathUtils.lerp(this.position.x, player.transform.getX() + rightOffsetX, lerpX);
				position.y = MathUtils.lerp(this.position.y, player.transform.getY() + rightOffsetY, lerpY);
			}
		}

		// isRunning is checked first so a stopped timer is not ticked. This branch stops the
		// timer, so from the next frame the else branch runs on every update, repeating spawner
		// removal and onDroneExpired until the exit animation completes.
		if (exitTimer.isRunning() && exitTimer.tick()) {
			exitTimer.stop();
			spawner.setRemove(true);
			playExitAnimation();
			exiting = true;
		} else if (!exitTimer.isRunning()) {
			spawner.setRemove(true);
			GameplayView.continueScreen().onDroneExpired();
		}

		// While GameplayView.isLoaded, the spawner is made inactive each frame. Otherwise it is
		// activated once, on the first frame the player's showOverlay is true, and spawnStarted
		// blocks repeat activation.
		if(GameplayView.isLoaded) spawner.setActive(false);
		else if(GameplayView.levelWorld.getPlayer().showOverlay  && !spawnStarted){
			spawnStarted = true;
			spawner.activate();
		}


	}

	@Override
	public void updateObjectBounds() {
		// Bounds are centered on position and sized by the collider; top takes the smaller y.
		left = position.x - collision.getWidth() / 2;
		right = position.x + collision.getWidth() / 2;
		top = position.y - collision.getHeight() / 2;
		bottom = position.y + collision.getHeight() / 2;
	}
}
