/*
 * A thrown knife that flies like a boomerang. It starts at launch speed in the owner's facing
 * direction, and its velocity is eased toward a target velocity each frame. After moving more than
 * maxTravel from its origin, the target velocity flips once. On the way back, if the owner is
 * within triggerRange and in state priority 2, 7 or 20, the owner turns toward the knife, enters
 * its boomerang state and keeps a reference in returningKnife. Otherwise the knife is removed once
 * it leaves the camera bounds. Touching the player deals damage unless the player is in state 4.
 */
package app.booster;

import util.GameUtils;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.BoundingBoxCollider;

public class KnifeEnemy extends CombatEntity {

    public boolean reversed = false;

    public final float launchSpeed = 22f;
    public final float maxTravel = 800f;
    public final int idleAnim = GameUtils.stringToId("idle");

    public Vector22 targetVelocity;
    public Vector22 origin;


    public final int damage = 5;


    public SkeletonEnemy owner;
    public final float triggerRange = 250f;

    public KnifeEnemy(float x, float y, SkeletonEnemy owner) {
        super(379);
        position.x = x;
        position.y = y;
        this.owner = owner;

        this.origin = new Vector22(position.x, position.y);
        this.velocity = new Vector22();
        this.targetVelocity = new Vector22();

        initAnimation();
        // Starts already at full target speed, for example -22 when the owner faces -1, so the
        // easing only matters after the reversal.
        this.velocity.x = this.targetVelocity.x = owner.facingDirection * launchSpeed;

        initDrawOrder();
    }

    public final void initAnimation() {
        GameAssets.loadBoomerangSkeleton();
        this.animation = new SkeletonEntity(this, GameAssets.boomerangSkeleton);
        this.collision = new BoundingBoxCollider(this.animation.skeletonWrapper.skeleton, this);
        this.collision.setName("environmentalDamage");
        animation.onStateChanged(idleAnim, false, -1);
    }

    @Override
    public void initDrawOrder() {
        // The draw order appends the UID as decimals, for example UID 17 gives 50.17.
        this.drawOrder = Float.parseFloat("50." + UID);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Easing toward the target at factor .03 makes the knife slow down and swing back
        // gradually after the reversal instead of flipping at once.
        velocity.x = GeometryUtils.lerp(velocity.x, targetVelocity.x, .03f);
        position.x += velocity.x;

        // reversed is never cleared, so the turn happens only once.
        if (!reversed && GeometryUtils.gapBetween(position.x, origin.x) > maxTravel) {
            reversed = true;
            targetVelocity.x = -targetVelocity.x;
        }

        if (reversed) {
            if (GeometryUtils.gapBetween(position.x, owner.position.x) <= triggerRange) {
                int state = owner.stateMachine.currentState.priority;
                // Only these owner states can catch the returning knife.
                if (state == 2 || state == 7 || state == 20) {
                    owner.facingDirection = position.x > owner.position.x ? 1 : -1;
                    owner.stateMachine.enterBoomerangState();
                    owner.returningKnife = this;
                    animation.update();
                    collision.updateBounds();
                    // Returns early so the off-camera removal check is skipped on the frame of the
                    // catch.
                    return;
                }
            }

            // Removal is checked only after the reversal, so leaving the camera on the way out
            // does not remove the knife.
            if (!GeometryUtils.rectIntersects(this, GameScene.cameraBounds)) {
                setRemove(true);
            }
        }

        animation.update();
        collision.updateBounds();
    }

    @Override
    public boolean onCollision(CombatEntity other) {
        if (other.ID == 100) {
            PlayerCharacter player = (PlayerCharacter) other;
            // A player in state 4 takes no damage and gets no impact effect. The effect is placed
            // at the player's x and the knife's y.
            if (!player.stateMachine.isState(4) ){
                other.takeDamage(this, damage);
                VFX.createVFX(GameUtils.stringToId("enemyKnifeImpact"), other.position.x,position.y, 1, this);

            }
        }
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch p, Vector22 cp) {
        SpineSkeletonWrapper.renderWithSettings(p, animation.skeletonWrapper.skeleton, cp);
        this.collision.draw(p, cp);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
