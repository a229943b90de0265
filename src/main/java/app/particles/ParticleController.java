/*
 * Wraps a libGDX ParticleEffect with loop counting, pool return and position, scale and rotation
 * offsets. The effect is flipped on Y when wrapped, in start and in release. update advances it by
 * the frame time and, each time it completes, either restarts it or marks it finished. release
 * parks the effect far off-screen and returns the controller to owner's pool.
 */
package app.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.EntityPool;
import com.taltavik.gamemanager.Vector22;

public class ParticleController {
    public ParticleEffect effect;
    /**
     * Remaining plays: -1 repeats forever, other values count down in updateLoops.
     */
    public int loops = 1;
    public boolean finished = false;
    public EntityPool owner;
    public float scale, lastScale;
    public float lastRotation;
    public Vector22 position = new Vector22();

    public ParticleController() {
    }

    public ParticleController(ParticleEffect effect) {
        this.effect = effect;
        effect.flipY();
    }

    public void release() {
        // Does nothing when no pool owns this controller.
        if (owner != null) {
            effect.flipY();
            effect.setPosition(-9999.0F, -9999.0F);
            owner.free(this);
        }
    }

    public void start(boolean flipX, float scaleFactor) {
        effect.reset();
        effect.flipY();
        effect.setFlip(flipX, false);
        effect.scaleEffect(scaleFactor);
    }

    public boolean isFinished() {
        return finished;
    }

    public final void updateLoops() {
        // Example: loops 2 becomes 1 after the first completion and restarts, then 0 after the
        // second and finishes. A starting value of 0 finishes at once, and -1 never counts down.
        if (loops > 0) {
            loops--;
        }
        if (loops > 0) {
            effect.reset(false);
        } else if (loops == -1) {
            effect.reset(false);
        } else {
            finished = true;
            complete();
        }
    }

    public void draw(PolygonSpriteBatch spriteBatch, Vector22 pointSPine) {
        // position is in world units; subtracting the camera point gives the drawing position.
        effect.setPosition(position.x - pointSPine.x, position.y - pointSPine.y);
        effect.draw(spriteBatch);
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Adds the change in scale to every emitter's life range: going from lastScale 0 to 2
        // gives delta −2, so each life bound grows by 2.
        float delta = lastScale - scale;
        for (int i = 0, n = effect.getEmitters().size; i < n; i++) {
            ParticleEmitter life = effect.getEmitters().get(i);
            ParticleEmitter.ScaledNumericValue value = life.getLife();
            value.setHigh(value.getHighMin() - delta, value.getHighMax() - delta);
            value.setLow(value.getLowMin() - delta, value.getLowMax() - delta);
        }
        lastScale = scale;
    }

    /**
     * Turns each emitter's emission angle and particle rotation by the change from lastRotation
     * (degrees), the same additive way as setScale: going from 30 to 45 adds 15. lastRotation
     * starts at 0.
     */
    public void setRotation(float rotation) {
        float delta = rotation - lastRotation;
        if (delta == 0) {
            return;
        }
        for (int i = 0, n = effect.getEmitters().size; i < n; i++) {
            ParticleEmitter emitter = effect.getEmitters().get(i);
            ParticleEmitter.ScaledNumericValue angle = emitter.getAngle();
            angle.setHigh(angle.getHighMin() + delta, angle.getHighMax() + delta);
            angle.setLow(angle.getLowMin() + delta, angle.getLowMax() + delta);
            ParticleEmitter.ScaledNumericValue spin = emitter.getRotation();
            spin.setHigh(spin.getHighMin() + delta, spin.getHighMax() + delta);
            spin.setLow(spin.getLowMin() + delta, spin.getLowMax() + delta);
        }
        lastRotation = rotation;
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void restart() {
        finished = false;
        effect.start();
    }

    public void complete() {
        // allowCompletion lets live particles finish, and loops 0 makes the next updateLoops mark
        // the controller finished.
        loops = 0;
        effect.allowCompletion();
    }

    public void update() {
        effect.update(Gdx.graphics.getDeltaTime());
        if (effect.isComplete()) {
            updateLoops();
        }
    }
}
