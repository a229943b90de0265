/*
 * Shield that, while active, reflects any colliding entity with ID 610 and positive velocity.y.
 * Two static timers cycle it between active and inactive. Each tick switches the state and plays a
 * transition animation; when that animation completes, the opposite timer restarts and the
 * matching idle animation loops. Any frame with GameplayView.isLoaded set forces it inactive.
 */
package helpers;

import util.GameUtils;

import app.bullet.CustomBullet;
import app.credits.GameplayView;

import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;

public class RotatingBouncyShield extends ShieldBase {

    public static RotatingBouncyShield instance;

    public static FrameTimer onTimer = new FrameTimer(5.0f);
    public static FrameTimer offTimer = new FrameTimer(5.0f);

    public static final int ON_ANIM = GameUtils.stringToId("rotatingBouncyShield_on");
    public static final int OFF_ANIM = GameUtils.stringToId("rotatingBouncyShield_off");
    public static final int ON_IDLE_ANIM = GameUtils.stringToId("rotatingBouncyShield_onIdle");
    public static final int OFF_IDLE_ANIM = GameUtils.stringToId("rotatingBouncyShield_offIdle");

    /**
     * Starts false, and setup restarts onTimer without calling activate. Reflection therefore
     * begins only after the first onTimer tick and the off phase that follows.
     */
    public boolean active;

    public RotatingBouncyShield() {
        super(364);
        RotatingBouncyShield.instance = this;
    }

    private void activate() {
        this.active = true;
        offTimer.stop();
        animation.onStateChanged(RotatingBouncyShield.ON_ANIM, false, 1);
    }

    private void deactivate() {
        this.active = false;
        onTimer.stop();
        animation.onStateChanged(RotatingBouncyShield.OFF_ANIM, false, 1);
    }

    public static RotatingBouncyShield getInstance() {
        return RotatingBouncyShield.instance;
    }

    /**
     * Reports whether an instance is registered, not the active flag.
     */
    public static boolean isActive() {
        return RotatingBouncyShield.instance != null;
    }

    public static void clearInstance() {
        RotatingBouncyShield.instance = null;
    }



    @Override
    public void setup() {
        onTimer.restart();
        animation.onStateChanged(RotatingBouncyShield.ON_ANIM, false, 1);
        collision.setLayer("playerLayer");
        setScale(2.0f);

        rotation = GameplayView.levelWorld.getPlayer().getSize() / 2;
        GameplayView.levelWorld.getPlayer().applyRotation(rotation);
    }

    /**
     * Sets the duration of offTimer, the timer whose tick calls activate.
     */
    public void setOnTime(float value) {
        offTimer.resetWithDuration(value);
    }

    /**
     * Sets the duration of onTimer, the timer whose tick calls deactivate.
     */
    public void setOffTime(float value) {
        onTimer.resetWithDuration(value);
    }

    @Override
    public void animationStateComplete(int animState) {
        if (animState == RotatingBouncyShield.ON_ANIM) {
            onTimer.restart();
            animation.onStateChanged(ON_IDLE_ANIM, false, -1);
        } else if (animState == RotatingBouncyShield.OFF_ANIM) {
            offTimer.restart();
            animation.onStateChanged(OFF_IDLE_ANIM, false, -1);
        }
    }


    @Override
    public boolean onCollision(CombatEntity other) {
        if (other.ID == 610 && this.active) {
            // The cast is unchecked, so every entity with ID 610 that reaches here must be a
            // CustomBullet.
            if(other.velocity.y > 0){
                ((CustomBullet) other).reflect();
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
