/*
 * A test screen that keeps two parallel lists of particle effects paired by index: an arms effect
 * from ParticleEffectManager and a smoke effect built directly. A press records the anchor point.
 * A release also moves it, and the side of the screen it lands on chooses which kind of effect
 * plays. Each update places pair i at the anchor shifted by i * 100 and advances both effects, and
 * paint draws them. Keys 153 and 155 remove or append a pair, so both lists must stay the same
 * length, since every loop indexes smokeEffects with effects.size().
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ParticleTestView extends GameView implements ParticleEffectEventListener {
    public ArrayList<ParticleEffect> effects = new ArrayList();
    public ArrayList<ParticleEffect> smokeEffects = new ArrayList();
    public int touchX, touchY;
    /**
     * Field initializers run before the constructor body, so this value sets how many pairs the
     * constructor creates.
     */
    public int loopCount = 1;

    public ParticleTestView() {
        for (int i = 0; i < loopCount; i++) {
            // The same path is loaded before each createEffect call that uses it.
            ParticleEffectManager.getInstance().loadEffect("vfx/arms/inAir_big/");
            effects.add(ParticleEffectManager.getInstance().createEffect("vfx/arms/inAir_big/", "inAir_big/inAir_big", 200, 200, 0, -1, 1, 1, null, false, this));
            smokeEffects.add(new ParticleEffect("vfx/smokeNfire/tank5_denseSmoke", 5000));
        }

        // The listener is set again on every effect, including the arms effects that already
        // received this in createEffect.
        for (int i = 0; i < effects.size(); i++) {
            effects.get(i).setEventListener(this);
            smokeEffects.get(i).setEventListener(this);
            smokeEffects.get(i).angle = 45;
            smokeEffects.get(i).collision = new CollisionAABB(null);
        }
    }

    @Override
    public void update() {
        for (int i = 0; i < effects.size(); i++) {
            // Pairs are spaced 100 apart on x. A touch at (300, 400) puts pair 0 at (300, 400) and
            // pair 1 at (400, 400).
            effects.get(i).setPosition(touchX + i * 100, touchY);
            effects.get(i).updateEffect();
            smokeEffects.get(i).setPosition(touchX + i * 100, touchY);
            // Rotation is reset to 0 on every tick, before the smoke effect advances.
            smokeEffects.get(i).setRotation(0);
            smokeEffects.get(i).updateEffect();
        }

    }

    @Override
    public void onResume() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // A press only stores the point, and the next update moves the effects there.
        touchX = x;
        touchY = y;
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // A release left of half of GameManager.screenWidth plays the arms effects and stops the
        // smoke. A release on the other side does the reverse.
        if (x < GameManager.screenWidth / 2) {
            for (int i = 0; i < effects.size(); i++) {
                effects.get(i).play();
                smokeEffects.get(i).stop();
            }
        } else {
            for (int i = 0; i < effects.size(); i++) {
                smokeEffects.get(i).playEmitter("tank5_denseSmoke/tank5_denseSmoke");
                effects.get(i).stop();
            }
        }
        // The release point also becomes the new anchor for the next update.
        touchX = x;
        touchY = y;

    }

    @Override
    public void onExit() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        Bitmap.resetColor();
        // The color is reset first so the caption does not inherit a color left by earlier
        // drawing.
        Bitmap.drawString(polygonSpriteBatch, "Particle effect test", 100, 110);
        for (int i = 0; i < effects.size(); i++) {
            effects.get(i).paintEffect(polygonSpriteBatch, Vector22.ZERO);
            // The arms effects get the shared Vector22.ZERO, while the smoke effects get a new
            // zero vector on every call.
            smokeEffects.get(i).paintEffect(polygonSpriteBatch, new Vector22(0, 0));
        }

    }

    @Override
    public void onCustomAction(int pointerId, int keyCode, String[] customActionName) {

    }

    @Override
    public void onMessage(int pointerId, String message) {

    }

    @Override
    public void keyHeld(int keyCode, int gameAction) {

    }

    @Override
    public void keyReleased(int keyCode, int gameAction) {

    }

    @Override
    public void keyPressed(int keyCode, int gameAction) {
        // Key 153 drops the first pair from both lists. It does nothing when a list is empty.
        if (keyCode == 153 && effects.size() > 0 && smokeEffects.size() > 0) {

            // Each effect is deallocated before it leaves its list, and the same index 0 is
            // removed from both lists so the pairs stay aligned.
            smokeEffects.get(0).deallocate();
            smokeEffects.remove(0);
            effects.get(0).deallocate();
            effects.remove(0);

        } else if (keyCode == 155) {
            // This appends one new pair. Its smoke effect uses "smoke/data.xml" instead of the
            // path used in the constructor.
            effects.add(ParticleEffectManager.getInstance().createEffect("vfx/arms/inAir_big/",
                    "inAir_big/inAir_big", 200, 200,
                    0, -1,
                    1, 1, null, false, this));
            smokeEffects.add(new ParticleEffect("smoke/data.xml", 5000));

        }

        // After any key, every pair gets this view as its listener again, which covers a newly
        // appended pair.
        for (int i = 0; i < effects.size(); i++) {
            effects.get(i).setEventListener(this);
            smokeEffects.get(i).setEventListener(this);
        }
    }

    @Override
    public void deallocate() {

    }
}
