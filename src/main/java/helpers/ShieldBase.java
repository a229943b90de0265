/*
 * Common base for player shields. It loads the shared skeleton and wraps it in a SkeletonEntity
 * and a ButtonGroup collider. Each frame it keeps the shield at the player's position, one
 * drawOrder above the player, and scaled with the player. Subclasses configure themselves in
 * setup, and the scale setup leaves is kept as baseScale.
 */
package helpers;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import collision.ButtonGroup;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.credits.GameplayView;

public abstract class ShieldBase extends CombatEntity {

    public float baseScale;


    /**
     * setup runs inside this constructor, before subclass field initializers and constructor
     * bodies, so subclass instance fields still hold their defaults there. baseScale is read after
     * setup, so setScale(2.0f) there makes it 2.0.
     */
    public ShieldBase(int ID) {
        super(ID);
        GameAssets.loadAbilityPowerUpSkeleton();
        this.animation = new SkeletonEntity(this, GameAssets.abilityPowerUpSkeleton);
        this.collision = new ButtonGroup(this.animation.skeletonAnimation.skeleton);
        setup();
        baseScale = getScaleX();
    }

    public abstract void setup();






    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {

        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, this.animation.skeletonAnimation.skeleton, point);
        collision.render(polygonSpriteBatch, point);
    }

    @Override
    public void update() {
        // The bone takes the scale from the previous frame's setScale, since the new scale is set
        // below. A base of 2.0 with player scale 1.5 gives 3.0, which reaches the bone on the next
        // frame.
        this.animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        // Reset every frame to one above the player's drawOrder, following any change to the
        // player's order.
        drawOrder = GameplayView.levelWorld.getPlayer().drawOrder + 1;

        position.x = GameplayView.levelWorld.getPlayer().transform.getX();
        position.y = GameplayView.levelWorld.getPlayer().transform.getY();
        // The scale setup gave, times the player's scale, on every frame.
        setScale(baseScale * GameplayView.levelWorld.getPlayer().transform.getScale());


        // Animation and collider update after the position and scale change, so both use this
        // frame's values.
        this.animation.update();
        this.collision.update();

    }


    @Override
    public void animationEvent(int index, float time, String eventName) {

    }
    @Override
    public void animationStateComplete(int animState) {

    }
}
