/*
 * Drives a weapon that is either hidden and carried by a parent entity or flying, landing and then
 * staying as a pickup or blinking out. Both constructors end in initComponents, whose settle()
 * call starts every weapon on blankAnim with collisions ignored and gravity set. While blankAnim
 * plays, update copies the parent's position. launch() switches to fallAnim and sets the velocity,
 * physics runs until the weapon is on the ground, and the finished landAnim or blinkAnim decides
 * the next step in animationStateComplete.
 */
package app.booster;

import app.credits.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.BoundingBoxCollider;
import util.GameUtils;

public class FallingWeapon extends CombatEntity {

    /**
     * Hashed from names by GameUtils.stringToId and compared with animation.width in update and
     * with the finished state in animationStateComplete.
     */
    public static final int blankAnim = GameUtils.stringToId("weaponBlank");
    public static final int idleAnim = GameUtils.stringToId("weaponIdle");
    public static final int fallAnim = GameUtils.stringToId("weaponfall");
    public static final int landAnim = GameUtils.stringToId("weaponLand");
    public static final int blinkAnim = GameUtils.stringToId("weaponBlink");

    public float launchSpeedX = 5.0f;
    public float launchSpeedY = 25.0f;

    // whether the weapon stays collectable after landing instead of blinking out
    public boolean collectable = false;

    public FallingWeapon(MapObjectData mapObjectData) {
        super(378,mapObjectData);
        this.position.x = mapObjectData.position[0];
        this.position.y = mapObjectData.position[1];
        initComponents();
    }

    private void initComponents(){
        GameAssets.loadMeleeWeaponsSkeleton();
        this.animation = new SkeletonEntity(this, GameAssets.meleeWeaponsSkeleton);
        this.collision = new BoundingBoxCollider(animation.nativeHandle.skeleton,this);
        initDrawOrder();
        settle();
    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int timeStateId) {
        // A collectable weapon loops idleAnim and collides only with the player; any other plays
        // blinkAnim with collisions ignored and is removed when that animation finishes.
        if(timeStateId == landAnim){
            if(collectable){
                this.animation.onStateChanged(idleAnim,false,-1);
                this.collision.setName("onlyWithPlayer");
            }else {
                animation.onStateChanged(blinkAnim, false, 1);
                this.collision.setName("ignoreCollisions");
            }
        }else if(timeStateId == blinkAnim){
            this.setRemove(true);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    public void launch(){
        animation.onStateChanged(fallAnim,false,-1);
        GameEntity bodyEntity = GameplayView.levelWorld.getPlayer();
        // The weapon flies away from the player: with the player at x 100 and the weapon at 80,
        // velocity.x becomes -5.
        this.velocity.x = bodyEntity.position.x > this.position.x ? -this.launchSpeedX : this.launchSpeedX;
        this.velocity.y = -this.launchSpeedY;
    }

    /** Picked up by the player (WaitState): hidden, collisions off, following its holder. */
    public void release(){
        settle();
    }

    public void settle(){
        this.collision.setName("ignoreCollisions");
        this.animation.onStateChanged(blankAnim, false, -1);
        this.gravity = 1.0f;
        this.maxVelocityY = 30.0f;
        this.velocity.y = 2.0f;
    }

    @Override
    public void initDrawOrder() {
        // UID becomes the digits after 50, e.g. UID 7 gives drawOrder 50.7.
        this.drawOrder = Float.parseFloat("50." + this.UID);
    }

    @Override
    public boolean onCollision( CombatEntity colliderEntity) {
        // Contact with an entity of ID 375 removes the weapon; the return value is always false.
        if(colliderEntity.ID == 375){
            this.setRemove(true);
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.nativeHandle.skeleton, vector2);
        collision.draw(polygonSpriteBatch, vector2);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // No physics runs under idleAnim or blankAnim, so a resting or held weapon is not moved by
        // gravity.
        if(animation.width != idleAnim && animation.width != blankAnim){
            SpritePhysics.updatePhysics(this);
            if(isOnGround) {
                velocity.y = 2.0f;
                if (animation.width == fallAnim) {
                    animation.onStateChanged(landAnim, false, 1);
                }
            }else{
                // Adds a horizontal step only in the air, and only while velocity.y is not
                // negative.
                if(velocity.y >= 0.0f){
                    position.x += velocity.x;
                }
            }
        }
        if(animation.width == blankAnim){
            // Without a parent, a blank weapon stays where it is.
            if(this.parent != null) {
                this.position.x = this.parent.position.x;
                this.position.y = this.parent.position.y;
            }
        }
        animation.update();
        collision.updateBounds();
    }

    public FallingWeapon(float x, float y) {
        super(378);
        this.position.x = x;
        this.position.y = y;
        initComponents();
    }

}
