/*
 * Shield that, while active, deals 999 damage to any colliding entity with ID 610. Two static
 * timers cycle it between active and inactive. Each tick flips the state and plays a transition
 * animation; when that animation completes, the opposite timer restarts and its idle animation
 * loops. A frame with GameplayView.isLoaded set forces it inactive.
 */
package helpers;

import util.GameUtils;

import app.credits.GameplayView;

import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;

public class RotatingShield extends ShieldBase {

    public static RotatingShield instance;

    public static FrameTimer onTimer = new FrameTimer(5.0f);
    public static FrameTimer offTimer = new FrameTimer(5.0f);

    public static final int ON_ANIM = GameUtils.stringToId("rotatingShield_on");
    public static final int OFF_ANIM = GameUtils.stringToId("rotatingShield_off");
    public static final int ON_IDLE_ANIM = GameUtils.stringToId("rotatingShield_onIdle");
    public static final int OFF_IDLE_ANIM = GameUtils.stringToId("rotatingShield_offIdle");

    /**
     * Starts false, and setup does not call activate, so no damage is dealt until offTimer first
     * fires activate.
     */
    public boolean active;

    public RotatingShield() {
        super(363);
        RotatingShield.instance = this;
    }

    private void activate() {
        this.active = true;
        offTimer.stop();
        animation.onStateChanged(RotatingShield.ON_ANIM, false, 1);
    }

    private void deactivate() {
        this.active = false;
        onTimer.stop();
        animation.onStateChanged(RotatingShield.OFF_ANIM, false, 1);
    }

    public static RotatingShield getInstance() {
        return RotatingShield.instance;
    }

    /**
     * Reports whether an instance is registered, not the active flag.
     */
    public static boolean isActive() {
        return RotatingShield.instance != null;
    }

    public static void clearInstance() {
        RotatingShield.instance = null;
    }



    @Override
    public void setup() {
        onTimer.restart();
        animation.onStateChanged(RotatingShield.ON_ANIM, false, 1);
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
        if (animState == RotatingShield.ON_ANIM) {
            onTimer.restart();
            animation.onStateChanged(ON_IDLE_ANIM, false, -1);
        } else if (animState == RotatingShield.OFF_ANIM) {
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
