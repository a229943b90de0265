/*
 * Tests the particle effects: each touch spawns a fire effect from the preloaded file and keeps it
 * in particles. Every frame, update() advances each effect, moves it to the platform's current
 * touch point and drops it once shouldRemove() is true. paintWorld draws the remaining effects,
 * and paintGUI draws a fixed text label at the screen centre. The constructor initializes the
 * manager and preloads the effect before any touch can spawn one.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;

public class ViewGdxParticleSystemTest extends GameView {

    /**
     * particles is a raw list of GdxParticleVFX objects, so each read casts the element back.
     */
    public ArrayList particles;
    public TextBox label;

    public ViewGdxParticleSystemTest() {
        super("ViewGdxParticleSystemTest");
        GdxParticleVFXManager.initialize();
        GdxParticleVFXManager.preload("particleEffect/fire/fire.p");
        particles = new ArrayList<>();
        label = new TextBox(Game.smallBlackAndWhiteFont, 175, "Attack Speed Boost", 1, 1, 0.5f, 0);
    }

    @Override
    public void onButtonEvent(int buttonNum, int obj) {

    }

    @Override
    public void keyPressed(int keyEvent, int keyCode) {

    }

    @Override
    public void keyReleased(int keyEvent, int keyCode) {

    }

    @Override
    public void onExitRequested() {

    }

    @Override
    public void paintWorld(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        // Effects are painted in list order, so later spawns draw over earlier ones.
        for (int i = 0; i < particles.size(); i++) {
            GdxParticleVFX p = (GdxParticleVFX) particles.get(i);
            p.paint(polygonSpriteBatch, Vector22.ZERO);

        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // The scale is set every frame before painting, and the label is placed at half the screen
        // width and height.
        label.setScale(0.5f);
        label.paint(polygonSpriteBatch, GameManager.screenWidth / 2f, GameManager.screenHeight / 2, 1f, 255, 255, 255, 255);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pointerDragged(int touchId, int touchX, int touchY) {

    }

    @Override
    public void pointerPressed(int touchId, int touchX, int touchY) {
        // spawnEffect can return null, and only non-null effects are tracked.
        GdxParticleVFX vfx = GdxParticleVFXManager.spawnEffect("particleEffect/fire/fire.p", touchX, touchY, false,
                1, 0f, 1f, false, 255, 255, 255, 255, null, null);
        if (vfx != null)
            particles.add(vfx);

    }

    @Override
    public void pointerReleased(int touchId, int touchX, int touchY) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        for (int i = 0; i < particles.size(); i++) {
            GdxParticleVFX p = (GdxParticleVFX) particles.get(i);
            p.update();

            // effects follow the pointer
            p.position.x = GameGDX.instance.touchPoint.x;
            p.position.y = GameGDX.instance.touchPoint.y;
            // onDestroy runs before removal, and stepping i back by one makes the loop visit the
            // element that shifted into the freed slot: removing index 1 of 3 moves the old index
            // 2 to index 1.
            if (p.shouldRemove()) {
                p.onDestroy();
                particles.remove(p);
                i--;
            }
        }
    }

    @Override
    public void onEvent(int eventID, String details) {

    }

    @Override
    public void onGameProgress(int victoryCondition, int progress, String[] specialArgs) {

    }

    @Override
    public void deallocate() {

    }
}
