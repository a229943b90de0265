/*
 * Shield that follows the player through ShieldBase, loops the flameOrbs animation, registers
 * itself in a static instance field and damages any enemy it collides with by its damage value.
 */
package helpers;

import util.GameUtils;

import app.credits.GameplayView;

import com.taltavik.gamemanager.CombatEntity;

public class FlameOrbShield extends ShieldBase {

    public static FlameOrbShield instance;

    public FlameOrbShield() {
        super(363);
        FlameOrbShield.instance = this;
    }

    public static FlameOrbShield getInstance() {
        return FlameOrbShield.instance;
    }

    public static void clearInstance() {
        FlameOrbShield.instance = null;
    }

    @Override
    public void setup() {
        animation.onStateChanged(GameUtils.stringToId("flameOrbs"), false, -1);
        collision.setLayer("playerLayer");

        // Runs from the ShieldBase constructor, before instance is assigned. Half the player's
        // size becomes the rotation, which is also applied to the player.
        this.rotation = GameplayView.levelWorld.getPlayer().getSize() / 2;
        GameplayView.levelWorld.getPlayer().applyRotation(this.rotation);

        setScale(2.0f);

    }


    public void setDamage(float value) {
        this.damage = value;
    }

    @Override
    public boolean onCollision(CombatEntity other) {
        if (other.isEnemy) {
            other.takeDamage(this, damage);
        }
        return false;
    }
}
