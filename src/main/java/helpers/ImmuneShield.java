/*
 * Alternates a player shield between off and on phases, each timed by a static FrameTimer and
 * joined by a transition animation. When offTimer fires, the player is made immune and ON_ANIM
 * plays; when that completes, onTimer restarts. When onTimer fires, the player's earlier immunity
 * is restored and OFF_ANIM plays; when that completes, offTimer restarts. The timers are static,
 * so all instances share them and they outlive a cleared instance.
 */
package helpers;

import util.GameUtils;

import app.credits.GameplayView;

import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;

public class ImmuneShield extends ShieldBase {

    public static ImmuneShield instance;

    /**
     * Holds the player's isImmune value from just before the on phase. It is written back when the
     * phase ends, so immunity granted elsewhere survives.
     */
    public boolean wasImmune;
    public static FrameTimer onTimer = new FrameTimer(5.0f);
    public static FrameTimer offTimer = new FrameTimer(5.0f);

    public static final int ON_ANIM = GameUtils.stringToId("shield_on");
    public static final int OFF_ANIM = GameUtils.stringToId("shield_off");
    public static final int ON_IDLE_ANIM = GameUtils.stringToId("shield_onIdle");
    public static final int OFF_IDLE_ANIM = GameUtils.stringToId("shield_offIdle");

    public boolean active = false;

    public ImmuneShield() {
        super(365);
        ImmuneShield.instance = this;
    }

    public static ImmuneShield getInstance() {
        return ImmuneShield.instance;
    }

    public static void clearInstance() {
        ImmuneShield.instance = null;
    }



    @Override
    public void setup() {
        animation.onStateChanged(OFF_IDLE_ANIM, false, -1);
        collision.setLayer("playerLayer");
        setScale(2.0f);

        rotation = GameplayView.levelWorld.getPlayer().getSize() / 2;
        GameplayView.levelWorld.getPlayer().applyRotation(rotation);

        // Only offTimer starts here, so the cycle begins in the off phase. With the default
        // durations, the player becomes immune after 5.0 and stays immune for 5.0 after ON_ANIM
        // completes.
        offTimer.restart();
    }

    public void setOffTime(float value) {
        offTimer.resetWithDuration(value);
    }

    public void setOnTime(float value) {
        onTimer.resetWithDuration(value);
    }

    @Override
    public void animationStateComplete(int animState) {
        if (animState == ImmuneShield.ON_ANIM) {
            onTimer.restart();
            animation.onStateChanged(ON_IDLE_ANIM, false, -1);
        } else if (animState == ImmuneShield.OFF_ANIM) {
            offTimer.restart();
            animation.onStateChanged(OFF_IDLE_ANIM, false, -1);
        }
    }

    @Override
    public boolean onCollision(CombatEntity other) {
        return false;
    }


    @Override
    public void update() {
        super.update();
        if (onTimer.tick()) {

            this.active = false;
            GameplayView.levelWorld.getPlayer().isImmune = this.wasImmune; // restore immune value
            onTimer.stop();
            animation.onStateChanged(OFF_ANIM, false, 1);
        }
        if (offTimer.tick()) {

            this.active = true;
            this.wasImmune = GameplayView.levelWorld.getPlayer().isImmune; // save immune value
            GameplayView.levelWorld.getPlayer().isImmune = true;
            offTimer.stop();
            animation.onStateChanged(ON_ANIM, false, 1);
        }

    }
}
