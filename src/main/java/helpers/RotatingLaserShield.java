/*
 * Shield that, while active, deals 999 damage to any colliding entity with ID 610. Two static
 * timers cycle it between active and inactive. Each tick flips the state and plays a transition
 * animation; when that animation completes, the other timer restarts and the matching idle
 * animation loops. GameplayView.isLoaded forces it inactive.
 */
package helpers;

import util.GameUtils;

import app.credits.GameplayView;

import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;

public class RotatingLaserShield extends ShieldBase {

    public static RotatingLaserShield instance;

    public static FrameTimer onTimer = new FrameTimer(5.0f);
    public static FrameTimer offTimer = new FrameTimer(5.0f);

    public static final int ON_ANIM = GameUtils.stringToId("rotatingLaserShield_on");
    public static final int OFF_ANIM = GameUtils.stringToId("rotatingLaserShield_off");
    public static final int ON_IDLE_ANIM = GameUtils.stringToId("rotatingLaserShield_onIdle");
    public static final int OFF_IDLE_ANIM = GameUtils.stringToId("rotatingLaserShield_offIdle");

    /**
     * This initializer runs after the ShieldBase constructor has already called setup, so the
     * shield is active from its first on phase.
     */
    public boolean active = true;

    public RotatingLaserShield() {
        super(364);
        RotatingLaserShield.instance = this;
    }

    private void activate() {
        this.active = true;
        offTimer.stop();
        animation.onStateChanged(RotatingLaserShield.ON_ANIM, false, 1);
    }

    private void deactivate() {
        this.active = false;
        onTimer.stop();
        animation.onStateChanged(RotatingLaserShield.OFF_ANIM, false, 1);
    }

    public static RotatingLaserShield getInstance() {
        return RotatingLaserShield.instance;
    }

    /**
     * Reports whether an instance is registered, not the active flag.
     */
    public static boolean isActive() {
        return RotatingLaserShield.instance != null;
    }

    public static void clearInstance() {
        RotatingLaserShield.instance = null;
    }


    @Override
    public void setup() {
        onTimer.restart();
        animation.onStateChanged(RotatingLaserShield.ON_ANIM, false, 1);
        collision.setLayer("playerLayer");
        setScale(2.0f);

        rotation = GameplayView.levelWorld.getPlayer().getSize() / 2;
        GameplayView.levelWorld.getPlayer().applyRotation(rotation);
    }

    /**
     * Sets the duration of offTimer, whose tick calls activate.
     */
    public void setOnTime(float value) {
        offTimer.resetWithDuration(value);
    }

    /**
     * Sets the duration of onTimer, whose tick calls deactivate.
     */
    public void setOffTime(float value) {
        onTimer.resetWithDuration(value);
    }

    @Override
    public void animationStateComplete(int animState) {
        if (animState == RotatingLaserShield.ON_ANIM) {
            onTimer.restart();
            animation.onStateChanged(ON_IDLE_ANIM, false, -1);
        } else if (animState == RotatingLaserShield.OFF_ANIM) {
            offTimer.restart();
            animation.onStateChanged(OFF_IDLE_ANIM, false, -1);
        }
    }


    @Override
    public boolean onCollision(CombatEntity other) {
        if(other.ID == 610){
            if(active){
                other.takeDamage(this, 999);
            }
        }
        return false;
    }

    @Override
    public void update() {
        super.update();
        if (onTimer.tick()) {
            deactivate();
        }
        if (offTimer.tick()) {
            activate();
        }

        if(GameplayView.isLoaded && this.active){
            deactivate();
        }
    }

}
