/*
 * Runs an explosive map object with hit points that blows up when its HP reaches zero, or when a
 * cinematic or switch event asks it to. The constructor has a fixed order: the shared config is
 * loaded first because applyConfig falls back to it, then setImageFromName puts the chosen
 * animation into GameAssets.explosiveAnimationData, which initialize reads to build the skeleton
 * and collider. HP switches are linked only in onCreatedAllObjects, once the other map entities
 * exist. takeDamage filters attackers, lowers HP, flashes red or explodes, and fires switches
 * whose thresholds are crossed. Animation data is cached statically per image name and shared by
 * every instance.
 */
package app.gameplay;

import util.EntryIterator;
import app.collections.ObjectList;
import util.PropertyMap;

import cinematic.Cinematic;
import app.entity.SpineAnimationData;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.newgameproject.TimedCollisionObject;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.ButtonGroup;
import collision.EntityCollider;
import enemies.EnemyBase;

public class ExplosiveObject
		extends CombatEntity {
	public static ConfigFile config;
	/**
	 * One SpineAnimationData per image name, shared by all explosive objects; clearImageCache
	 * disposes the entries and drops the map, and getImage builds a new map on demand.
	 */
	public static PropertyMap imageCache = new PropertyMap();
	public boolean exploded;
	public float explosionScale;
	public int explosionWidth;
	public int explosionHeight;
	public VfxSpec vfx;
	public String type;
	public boolean ignoreEnemyBullets;
	public boolean ignoreEnemy;
	public boolean breakFromParentOnExplode;
	public boolean hasExplodeAnim;
	public boolean allowClimbing;
	public boolean ignoreBullets;
	public boolean noLeftSide;
	public boolean noRightSide;
	public PropertyMap hpSwitches;
	/**
	 * Trigger HP values in the order they appear in the attribute; takeDamage removes each one
	 * after its switch fires.
	 */
	public ObjectList hpThresholds;
	public boolean releasing = false;
	public FrameTimer hitTimer;
	public TimedCollisionObject explosionEffect;

	public ExplosiveObject(int entityId, MapObjectData entityMapInfo) {
		super(entityId, entityMapInfo);
		
		loadConfig();
		
		// A negative x scale flips the skeleton horizontally in update; the y scale sign drives
		// the vertical flip.
		noLeftSide = GeometryUtils.sign(entityMapInfo.scale[0]) == -1;
		noRightSide = GeometryUtils.sign(entityMapInfo.scale[1]) == -1;
		applyConfig(entityMapInfo.attributes);
		setImageFromName();
		initialize();
		explosionEffect = new TimedCollisionObject();
	}
	
	public static void clearImageCache() {
		if (imageCache == null) return;
		EntryIterator keys = imageCache.keyIterator();
		while (keys.hasNext()) {
			((SpineAnimationData) imageCache.get((String) keys.next()))
					.dispose();
		}
		if(imageCache!=null)imageCache.clear();
		imageCache = null;
	}
	
	private void explode() {
		// The flag makes a second explode call do nothing, so cinematic, switch and damage
		// triggers can overlap safely.
		if (exploded) return;
		animation.onStateChanged(
				GameConstants.ExplosionStateIds.blastId, false, 1);
		// A configured width gives a sized effect with this object as owner; otherwise the effect
		// is spawned with a fixed size.
		if (explosionWidth != 0) {
			explosionEffect.spawnWithOwner(this.position, explosionWidth,
										   explosionHeight, "playerExplosion", damage,
										   vfx, explosionScale, this);
		}
		else {
			explosionEffect.spawnAt(this.position, 0.8f, "playerExplosion",
									damage, vfx, explosionScale);
		}
		this.currentHP = 0;
		// The tag change stops further collisions from reaching this object while the blast plays.
		collision.setCollisionTag("ignoreCollisions");
		parent.onExternalEvent(10, this);
		if (breakFromParentOnExplode) breakFromParent();
		exploded = true;
		if (canGivePowerUp) {
			givePowerUp();
		}
	}
	
	private void loadConfig() {
		if (config == null)
			config = new ConfigFile("Configs/GameObjects/Player/ExplosiveObject.csv"); 
	}
	
	private void loadHpSwitches() {
		String switchesConfig = (String) entityMapInfo.attributes.get("hpSwitchToActivate");
		if (switchesConfig != null) {
			hpThresholds = new ObjectList();
			hpSwitches = new PropertyMap();
			// The format is "hp-name" pairs separated by commas, for example
			// "50-SwitchA,20-SwitchB", where each name is looked up in GameScene.entityMap.
			String[] switchesInfo = switchesConfig.split(",");
			for (String switchInfo : switchesInfo) {
				String[] data = switchInfo.split("-");
				float triggerHp = Float.parseFloat(data[0]);
				Switch_v2 anim = (Switch_v2) GameScene.entityMap
							 .get(data[1]);
				// The key is the same boxed Float that goes into hpThresholds, so takeDamage can
				// look the switch up by the value it iterates.
				hpSwitches.put(triggerHp, anim);
				hpThresholds.add(triggerHp);
			}
		}
	}
	
	private void applyConfig(PropertyMap entityAttributes) {
		// Each attribute overrides the CSV default and is parsed from text, so a malformed number
		// throws here.
		currentHP = (maxHP = Float.parseFloat((String) entityAttributes
				.get("HP", config.hp + "")));
		damage = Float.parseFloat((String) entityAttributes
				.get("damage", config.damage + ""));
		explosionScale = Float.parseFloat((String) entityAttributes
				.get("explosionScale", config.explosionScale + ""));
		maxVelocityY = Float.parseFloat((String) entityAttributes
				.get("maxDownwardVelocity", config.maxDownwardVelocity + ""));
		gravity = Float.parseFloat((String) entityAttributes
				.get("gravity", config.gravity + ""));
		// Either spelling of the attribute set to "true" turns bullet-ignoring on.
		ignoreBullets = Boolean.parseBoolean((String) entityAttributes
				.get("ignoreBullet")) || Boolean.parseBoolean((String) entityAttributes
				.get("ignoreBullets"));
		// Falls back from the map attribute to the config property and then to "0"; a zero width
		// selects the fixed-size explosion.
		explosionWidth = Integer.parseInt((String) entityAttributes
				.get("explosionWidth", (String) config.properties
				   .get("explosionWidth", "0")));
		explosionHeight = Integer.parseInt((String) entityAttributes
				.get("explosionHeight", (String) config.properties
				   .get("explosionHeight", "0")));
		ignoreEnemy = Boolean.parseBoolean((String) entityAttributes
				.get("ignoreEnemy", (String) config.properties
				   .get("ignoreEnemy", "false")));
		vfx = VfxSpec.parse((String) entityAttributes
				.get("vfxType", (String) config.properties
				   .get("vfxType", "spine/inAirExplosionBIG")));
		if (entityAttributes.containsKey("type"))
			type = (String) entityAttributes.get("type");
		// Length of the red hit flash.
		hitTimer = new FrameTimer(0.064f);
		ignoreEnemyBullets = Boolean.parseBoolean((String) entityAttributes.get("ignoreEnemyBullets", "false"));
		breakFromParentOnExplode = Boolean.parseBoolean((String) entityAttributes.get("breakFromParentOnExplode", "false"));
		allowClimbing = Boolean.parseBoolean((String)entityAttributes.get("allowClimbing", "false"));
		isImmune = Boolean.parseBoolean((String) entityAttributes.get("isImmune", "false"));
		
	}
	
	private static SpineAnimationData getImage(String imageName) {
		if (imageCache == null) {
			imageCache = new PropertyMap();
		}
		SpineAnimationData animationData = (SpineAnimationData) imageCache.get(imageName);
		if (animationData == null) {
			animationData = new SpineAnimationData(
					("Images/GameObjects/ExplosiveObject/" + imageName),
					GameAssets.explosiveObjectScale);
			imageCache.put(imageName, animationData);
		}
		return animationData;
	}
	
	private void startFlash() {
		// A flash already running is not restarted, so rapid hits do not extend it.
		if (hitTimer.isRunning()) return;
		if (tintColor != null)
			tintColor.set(EnemyBase.RED_COLOR);
		hitTimer.restart();
	}
	
	private void updateFlash() {
		// When the timer runs out, the tint goes back to the colour set in the map data.
		if (hitTimer.advance(this.deltaTime)) {
			hitTimer.stop();
			tintColor.set(
					entityMapInfo.tintColor[0],
					entityMapInfo.tintColor[1],
					entityMapInfo.tintColor[2],
					entityMapInfo.tintColor[3]);
		}
	}
	
	public static void _deallocateStatic() {
		if (config != null) config.dispose();
		config = null;
	}
	
	public static void _initStatic() {
		config = null;
		// A new empty map is set without disposing any earlier entries.
		imageCache =  new PropertyMap();
	}
	
	public final boolean hasNoCollisionBox() {
		// A collider of zero width and height makes the object untargetable in update.
		return this.collision != null
				&& this.collision.getWidth() == 0
				&& this.collision.getHeight() == 0;
	}
	
	public final boolean isEnemyBullet(GameEntity bullet) {
		return (bullet != null && bullet.bullet != null
				&& bullet.bullet.type == 2);
	}
	
	public final boolean isPlayerBullet(GameEntity bullet) {
		return (bullet != null && bullet.bullet != null
				&& bullet.bullet.type == 1);
	}
	
	public final void setImageFromName() {
		String imageName = this.type;
		if (imageName == null) {
			// the image name follows the first 't' of the object name, up to any extension
			if (this.name.contains(".")) {
				// The image name is the text after the first 't' of the object name, up to the
				// first '.'; for example "ObjectBarrel3.json" gives "Barrel3". With no 't',
				// indexOf returns -1 and the name starts at index 0.
				imageName = this.name.substring(this.name.indexOf('t') + 1, this.name.indexOf('.'));
			} else {
				imageName = this.name.substring(this.name.indexOf('t') + 1);
			}
			// An empty result, such as a name ending in 't', falls back to "Barrel2".
			if (imageName.isEmpty()) {
				imageName = "Barrel2";
			}
		}
		// The result goes through a shared static field that initialize reads next, so the two
		// calls must stay in this order.
		GameAssets.explosiveAnimationData = getImage(imageName);
	}
	
	public final void landOn(CombatEntity otherEntity) {
		// Only lands when its y is smaller than the other entity's; it then stops falling and sits
		// 2 units into it. For example, heights 40 and 20 with the other at y 300 give 300 - 30 +
		// 2 = 272.
		if (this.position.y < otherEntity.position.y) {
			this.velocity.y = 0;
			this.isOnGround = true;
			this.position.y = (otherEntity.position.y
							   - (collision.getHeight() / 2 +
							   otherEntity.collision.getHeight() / 2)
							   + 2);
		}
	}
	
	public final void pushAway(CombatEntity otherEntity) {
		// The enemy is placed edge to edge on the side it came from, and its moving and facing
		// directions are reversed. For example, this at x 100 with width 30 and an enemy at x 120
		// with width 20 gives direction -1, so the enemy moves to 100 + 10 + 15 = 125.
		int direction = otherEntity.position.x > this.position.x ? -1 : 1;
		otherEntity.position.x = (this.position.x -
				direction * otherEntity.collision.getWidth() / 2 -
				direction * collision.getWidth() / 2);
		otherEntity.movingDirection *= -1;
		otherEntity.facingDirection *= -1;
	}
	@Override
	public void _deallocateClass() {
		// Guards against re-entry while super._deallocateClass runs; the flag is cleared
		// afterwards.
		if (releasing) return;
		releasing = true;
		if (explosionEffect != null)
			explosionEffect._deallocateClass();
		explosionEffect = null;
		if (hitTimer != null) hitTimer.dispose();
		hitTimer = null;
		super._deallocateClass();
		releasing =false;
	}
	
	@Override
	public void animationEvent(int trackId, float time, String eventName) {
	
	}
	
	@Override
	public void animationStateComplete(int stateID) {
		if (stateID == GameConstants.ExplosionStateIds.blastId) {
			// With an after-die animation the object stays as debris without a collider; otherwise
			// it detaches from its parent and is removed.
			if (hasExplodeAnim) {
				collision = null;
				animation.onStateChanged(
						GameConstants.ExplosionStateIds.afterDieId, false, -1);
			} else {
				breakFromParent();
				setRemove(true);
			}
		}
	}
	
	@Override
	public void checkForPowerUp() {
	
	}
	
	@Override
	public void deallocate() {
	
	}
	
	@Override
	public void delayedUpdate() {
	
	}
	
	public void initialize() {
		animation = new SkeletonEntity(
				this, GameAssets.explosiveAnimationData);
		// The map scale and rotation are applied to the root bone so the art matches the placed
		// object.
		animation.spineWrapper.skeleton.getRootBone().setScale(getScaleX(),
											  getScaleY());
		animation.spineWrapper.skeleton.getRootBone().setRotation(rotation);
		if (allowClimbing)
			this.collision = new ButtonGroup(
					animation.spineWrapper.skeleton);
		else {
			collision = new EntityCollider(this,
					10, 10);
			collision.body.setScale(
					getScaleX(), getScaleY());
		}
		this.collision.setCollisionTag("explosiveObject");
		// At a quarter turn the collider's width and height are swapped; it is updated first so
		// the swap uses current sizes.
		if (this.rotation == 90 || this.rotation == -90) {
			if (this.collision.body != null) {
				this.collision.update();
				float width = this.collision.getWidth();
				this.collision.body.setWidth(this.collision.getHeight());
				this.collision.body.setHeight(width);
			}
		}
		animation.onStateChanged(
				GameConstants.ExplosionStateIds.idleId, false, -1);
		// Animation and collider are updated once so bounds are valid before the first frame.
		this.animation.update();
		this.collision.update();
		// Looked up by the name of the after-die state; animationStateComplete uses the result to
		// pick debris or removal.
		hasExplodeAnim =
				animation.spineWrapper.skeleton.getData().findAnimation(com.taltavik.platform.PlatformService.idToString(
						GameConstants.ExplosionStateIds.afterDieId)
				) != null;
	}
	
	@Override
	public void onCinematicEvent(String eventName, String[] params,
								 Cinematic source) {
		switch (eventName) {
			case "explode":
				explode();
				break;
			default:
				break;
		
		}
	}
	
	@Override
	public boolean onCollision(CombatEntity otherCollider) {
		// The IDs are matched as numbers: 100 is told about the collision, 421 is landed on, and
		// enemies other than 4003 are pushed aside unless ignoreEnemy is set.
		if (otherCollider.ID == 100) {
			((ChildEntity) otherCollider).onExplosiveObjectCollision(this);
		}
		if (otherCollider.ID == 421) {
			landOn(otherCollider);
		}
		if (otherCollider.isEnemy &&
				!ignoreEnemy && otherCollider.ID != 4003) {
			pushAway(otherCollider);
		}
		return false;
	}
	
	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		// Runs here rather than in the constructor because the switch names must already be in
		// GameScene.entityMap.
		loadHpSwitches();
	}
	
	@Override
	public void onSwitchEvent(Switch_v2 sw, String eventType,
							  String value) {
		switch (eventType) {
			case "explode":
				// Only the exact text "true" triggers the blast.
				if (value.equals("true")) {
					explode();
				}
				break;
			case "isImmune":
				isImmune =
						Boolean.parseBoolean(value);
				break;
			case "ignoreBullets":
				ignoreBullets = Boolean.parseBoolean(value);
				break;
			default:
		}
	}
	
	@Override
	public void paint(PolygonSpriteBatch spriteBatch,
					  Vector22 cameraShake) {
		SpineSkeletonWrapper.renderWithSettings(
				spriteBatch, animation.spineWrapper.skeleton,
				cameraShake);
		if (collision != null)
			collision.paint(spriteBatch, cameraShake);
		// The tint is set after rendering, so a colour change shows from the next paint.
		animation.spineWrapper.skeleton.setColor(tintColor);
		
	}
	
	@Override
	public void paintDebug(PolygonSpriteBatch spriteBatch,
						   Vector22 cameraShake) {
		drawBounds(spriteBatch, cameraShake);
		drawPosition(spriteBatch, cameraShake);
	}
	
	@Override
	public void resetGameObject() {
	
	}
	
	@Override
	public void takeDamage(GameEntity attacker,
						   float damageGiven) {
		// An immune object sends event 12 back to bullets and takes no damage.
		if (this.isImmune && attacker != null && attacker.isBullet) {
			attacker.onExternalEvent(12, this);
			return;
		}
		// Enemy bullets (type 2) never deal damage here. Event 12 goes to their bullet unless
		// ignoreEnemyBullets is set.
		if (attacker.isBullet && isEnemyBullet(attacker)) {
			if (!ignoreEnemyBullets)
				attacker.bullet.onExternalEvent(12, this);
			return;
		}
		// Player bullets are dropped when ignoreBullets is set; every other attacker deals damage.
		if (ignoreBullets && isPlayerBullet(attacker)) return;
		SoundManager.play(229, volume, false);
		// Damage is scaled by the attacker's multiplier; for example, damage 10 with multiplier
		// 1.5 removes 15 HP.
		currentHP = (currentHP -
		(attacker.damage * attacker.damageTakenMultiplier));
		if (!exploded) {
			if (currentHP <= 0) explode();
			else startFlash();
		}
		// Thresholds are checked even after the blast. The loop stops at the first threshold still
		// below HP, so each entry fires as soon as it is crossed only when entries are listed from
		// highest to lowest. For example, with [50, 20], HP 30 fires 50 only, and HP 10 later
		// fires 20.
		if (hpThresholds != null) {
			EntryIterator health = hpThresholds.iterator();
			while (health.hasNext()) {
				Float currentHealth = (Float) health.next();
				if (currentHP <= currentHealth) {
					((Switch_v2) hpSwitches.get(currentHealth))
							.activate();
					health.remove();
				} else break;
			}
		}
	}
	
	@Override
	public void update() {
		updateFlash();
		// Physics stops once the collider is dropped after the blast, or when gravity is zero.
		if (gravity != 0 && collision != null)
			SpritePhysics.updatePhysics(this);
		animation.spineWrapper.skeleton.setFlipX(noLeftSide);
		animation.spineWrapper.skeleton.setFlipY(!noRightSide);
		animation.update();
		if (collision != null)
			collision.update();
		// Immune, bullet-ignoring or zero-size objects are not offered as targets.
		targetable = !(this.isImmune
					   || ignoreBullets || hasNoCollisionBox());
	}
	
	@Override
	public void updateObjectBounds() {
		// The horizontal extent uses twice the animation height times the x scale on each side,
		// and the vertical extent uses the animation width times the y scale.
		left = position.x
				- animation.getHeight() * getScaleX() * 2;
		right = position.x
				+ animation.getHeight() * getScaleX() * 2;
		top = position.y
				- (animation.getWidth() * getScaleY());
		bottom = position.y
				+ (animation.getWidth() * getScaleY());
	}
	
	@Override
	public void onSwitchEvent(Switch_v2 sw, String eventType,
							  float value) {
		switch (eventType) {
			case "explode":
				// A value of exactly 1.0 means true for each event type.
				if (value == 1.0f) {
					explode();
				}
				break;
			case "isImmune":
				isImmune = value == 1.0f;
				break;
			case "ignoreBullets":
				ignoreBullets = value == 1.0f;
				break;
			default:
		}
	}
}
