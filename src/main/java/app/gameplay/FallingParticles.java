/*
 * Simulates a confetti shower as parallel per-particle arrays falling through a rectangle where y
 * grows downward. Settings come from map attributes, or from fixed defaults in the second
 * constructor. Each update while activated re-centres the rectangle vertically on the camera view.
 * Update also eases a global fade, moves and spins every particle, and respawns any particle that
 * passes the bottom somewhere above the top. Particles fade out near the bottom one by one. paint
 * draws each visible particle with its own alpha scaled by the global fade. Once a fade-out nearly
 * reaches zero, the entity flags itself for removal.
 */
package app.gameplay;

import util.GameUtils;
import com.taltavik.platform.SpriteFrame;

import app.camera.Camera2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import debug.Logger;

public class FallingParticles extends CombatEntity {
    /**
     * Each particle's velocityY is added to its y every update, in units per tick.
     */
    public final float velocityYMin, velocityYMax;
    public float rotationSpeedMin, rotationSpeedMax;
    public final float objectScaleMin, objectScaleMax;
    /**
     * fadeLevel multiplies every particle's alpha and eases toward targetFadeLevel by a factor of
     * 0.1 per update.
     */
    public float fadeLevel, targetFadeLevel;
    /**
     * These bounds give the range for each particle's starting sway phase, not for its x position.
     */
    public final float movementMinX, movementMaxX;
    public int particleCount;

    public Vector22[] positions;
    /**
     * velocityY is drawn once per particle and kept when the particle respawns.
     */
    public float[] velocityY;

    public float[] scale;

    public float[] swayPhase;

    public float[] alpha;

    public float[] rotation, rotationSpeed;

    public float[] objectScale;

    public float[] rotationOverride; // -999 means no override

    public float[] spares;

    /**
     * bounds holds offsets as [left, top, right, bottom], sorted by setBounds. updateObjectBounds
     * adds the entity position to them.
     */
    public float[] bounds;

    public boolean enabled;

    public FrameAnimation[] sprites;

    public float centerX, width;

    /**
     * fadeStart is the fraction of the rectangle's height, measured up from the bottom, at which
     * this particle starts fading.
     */
    public float[] fadeStart;
    public float fadeRangeMax = 0.2f; // upper limit of the fraction of the bounds height, from the bottom, where fading starts


    /**
     * activated gates both update and paint. enabled only makes particles start again at random
     * heights when it is switched on.
     */
    public boolean activated;

    public FallingParticles(MapObjectData mapObjectData) {

        super(508, mapObjectData);
        // Ranges are written as "min-max" and split on '-', so each bound must be a non-negative
        // number; "3-6" yields 3 and 6. A missing value or a value that is not a number throws
        // while parsing.
        particleCount = Integer.parseInt((String) mapObjectData.attributes.get("particleCount", "120"));
        String[] velocityRange = ((String) mapObjectData.attributes.get("velocityYRange", "3-6")).split("-");
        velocityYMin = Float.parseFloat(velocityRange[0]);
        velocityYMax = Float.parseFloat(velocityRange[1]);
        String[] rotationRange = ((String) mapObjectData.attributes.get("rotationSpeedRange", "1-2")).split("-");
        rotationSpeedMin = Float.parseFloat(rotationRange[0]);
        rotationSpeedMax = Float.parseFloat(rotationRange[1]);
        String[] scaleRange = ((String) mapObjectData.attributes.get("objectScaleRange", "1.0-1.5")).split("-");
        objectScaleMin = Float.parseFloat(scaleRange[0]);
        objectScaleMax = Float.parseFloat(scaleRange[1]);
        String[] movementRange = ((String) mapObjectData.attributes.get("movementRangeX", "0-90")).split("-");
        movementMinX = Float.parseFloat(movementRange[0]);
        movementMaxX = Float.parseFloat(movementRange[1]);
        activated = Boolean.parseBoolean((String) mapObjectData.attributes.get("activate", "true"));
        // The bounds are sorted first, because centerX and width read them. For example, [500, 0,
        // 100, 800] becomes [100, 0, 500, 800], giving centerX 300 and width 400.
        setBounds(mapObjectData.bounds);
        centerX = (this.bounds[0] + this.bounds[2]) / 2f;
        width = this.bounds[2] - this.bounds[0];
        fadeLevel = 1.0f;
        targetFadeLevel = 1.0f;
        // The confetti textures must be loaded before initParticles, because assignSprite reads
        // them.
        GameAssets.loadConfetti();
        // The edges are computed before initParticles, because randomX and randomResetY draw
        // between left, right, top and bottom.
        updateObjectBounds();
        initParticles();
        if (activated) {
            setEnabled(true);
        }
    }

    /**
     * This constructor builds a 200-particle shower spanning the camera view plus 200 above and
     * below it. It starts inactive and draws nothing until activate is called.
     */
    public FallingParticles(float centerX, float centerY, float width) {

        super(508);
        particleCount = 200;
        this.centerX = centerX;
        this.width = width;
        velocityYMin = 3;
        velocityYMax = 6;
        rotationSpeedMin = 1;
        rotationSpeedMax = 2;
        objectScaleMin = 1.0f;
        objectScaleMax = 1.5f;
        fadeLevel = 1.0f;
        targetFadeLevel = 1.0f;
        movementMinX = 0;
        movementMaxX = 90;
        float[] bounds = {centerX - width / 2f, Camera2.getScreenTop() - 200f,
                centerX + width / 2f, Camera2.getScreenBottom() + 200f};
        setBounds(bounds);
        GameAssets.loadConfetti();
        updateObjectBounds();
        initParticles();
        activated = false;
    }

    /**
     * The draw scale is chosen here independently of objectScale, and only this value reaches
     * paint.
     */
    private float randomScale() {
        return GameUtils.random(0.65f, 1.25f);
    }

    public void activate() {
        activated = true;
        setEnabled(true);
    }

    public void fadeOut() {
        targetFadeLevel = 0.0f;
    }

    public final float randomFade() {
        return GameUtils.random(0.01f, fadeRangeMax);
    }

    public final float randomX() {
        return GameUtils.random(left, right);
    }

    public final float randomRotationSpeed() {
        return GameUtils.random(rotationSpeedMin, rotationSpeedMax);
    }

    public final float randomVelocityY() {
        return GameUtils.random(velocityYMin, velocityYMax);
    }

    /**
     * The respawn height lies up to one full rectangle height above the top. With top 0 and bottom
     * 800 it falls between -800 and 0, which staggers re-entry.
     */
    public final float randomSpawnY() {
        return GameUtils.random(top - (bottom - top), top);
    }

    /**
     * Heights are spread across the whole rectangle, so the view is filled at once when the shower
     * starts or is re-enabled.
     */
    public final float randomResetY() {
        return GameUtils.random(top, bottom);
    }

    public final void initParticles() {
        positions = new Vector22[particleCount];
        scale = new float[particleCount];
        velocityY = new float[particleCount];
        fadeStart = new float[particleCount];
        swayPhase = new float[particleCount];
        alpha = new float[particleCount];
        rotationSpeed = new float[particleCount];
        rotation = new float[particleCount];
        spares = new float[particleCount];
        objectScale = new float[particleCount];
        rotationOverride = new float[particleCount];
        sprites = new FrameAnimation[particleCount];
        for (int i = 0; i < particleCount; i++) {
            positions[i] = new Vector22();
            positions[i].x = randomX();
            positions[i].y = randomResetY();
            velocityY[i] = randomVelocityY();
            swayPhase[i] = GameUtils.random(movementMinX, movementMaxX);
            objectScale[i] = GameUtils.random(objectScaleMin, objectScaleMax);
            scale[i] = randomScale();
            alpha[i] = 255;
            rotation[i] = 0;
            rotationOverride[i] = -999;
            rotationSpeed[i] = randomRotationSpeed();
            fadeStart[i] = randomFade();
            sprites[i] = new FrameAnimation(this);
            assignSprite(i);
        }
    }


    /**
     * The heights are re-rolled only when the shower is switched on. Switching it off just clears
     * the flag.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            for (int i = 0; i < particleCount; i++) {
                positions[i].y = randomResetY();
            }
        }

    }

    /**
     * The array is copied and sorted so that index 0 ≤ index 2 and index 1 ≤ index 3; [500, 800,
     * 100, 0] becomes [100, 0, 500, 800]. At least four values are required.
     */
    public final void setBounds(float[] bounds) {
        this.bounds = new float[bounds.length];
        for (int i = 0; i < this.bounds.length; i++) {
            this.bounds[i] = bounds[i];
        }
        if (this.bounds[2] < this.bounds[0]) {
            float temp = this.bounds[0];
            this.bounds[0] = this.bounds[2];
            this.bounds[2] = temp;
        }

        if (this.bounds[1] > this.bounds[3]) {
            float temp = this.bounds[1];
            this.bounds[1] = this.bounds[3];
            this.bounds[3] = temp;
        }
    }

    public final void assignSprite(int i) {
        // Cases 6 and 7 share the orange square, so it gets twice the weight of any other single
        // case if randomInt draws evenly.
        switch (GameUtils.randomInt(10)) {
            case 0:
                sprites[i].setFrames(GameAssets.confettiCircleOrange, 1200);
                break;
            case 1:
                sprites[i].setFrames(GameAssets.confettiCircleRed, 1200);
                break;
            case 2:
                sprites[i].setFrames(GameAssets.confettiCircleYellow, 1200);
                break;
            case 3:
                sprites[i].setFrames(GameAssets.confettiSquareBlue, 1200);
                break;
            case 4:
                sprites[i].setFrames(GameAssets.confettiSquareGreen, 1200);
                break;
            case 5:
                sprites[i].setFrames(GameAssets.confettiSquarePink, 1200);
                break;
            case 6:
            case 7:
                sprites[i].setFrames(GameAssets.confettiSquareOrange, 300);
                break;
            case 8:
                sprites[i].setFrames(GameAssets.confettiSquareRed, 1200);
                break;
            case 9:
                sprites[i].setFrames(GameAssets.confettiGroup, 1200);
                break;
        }
    }

    @Override
    public void _deallocateClass() {
        // Each sprite is detached from this entity before it is deallocated. Afterwards the arrays
        // are null and the entity is disabled, so update or paint must not run again without a new
        // initParticles.
        if (positions != null) {
            for (int i = 0; i < positions.length; i++) {
                positions[i] = null;
            }
        }
        positions = null;

        if (velocityY != null)
            velocityY = null;

        if (scale != null)
            scale = null;

        if (swayPhase != null)
            swayPhase = null;


        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].gameObject = null;
                    sprites[i].deallocate();
                }
                sprites[i] = null;
            }
        }
        sprites = null;
        enabled = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventData) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(CombatEntity collider) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String key, float value) {
        // Only a value of exactly 1.0 activates the shower. Any other number deactivates and
        // disables it.
        if (key.equals("activate")) {
            if (value == 1.0f) {
                activate();
            } else {
                activated = false;
                setEnabled(false);
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String key, String value) {
        if (key.equals("activate")) {
            // parseBoolean gives true only for "true", ignoring case. Every other string turns the
            // shower off.
            boolean on = Boolean.parseBoolean(value);
            if (on) {
                activate();
            } else {
                activated = false;
                setEnabled(false);
            }
        }

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 _cameraPoint) {
        if (!activated) return;
        for (int i = 0; i < particleCount; i++) {
            // Example: a sprite 20 high at scale 0.5 has its bottom edge 5 below centre, so a
            // particle at y -10 with top 0 is skipped.
            float yBottom = positions[i].y + (sprites[i].getHeight() / 2) * scale[i];
            if (yBottom < top) continue; // skip particles lying wholly above the top edge

            SpriteFrame img = sprites[i].grid[sprites[i].width][sprites[i].height];
            // Both the position and the origin use the unscaled half size, so scaling and rotation
            // pivot on the sprite's centre.
            float x = positions[i].x - sprites[i].getWidth() / 2 - _cameraPoint.x;
            float y = positions[i].y - sprites[i].getHeight() / 2 - _cameraPoint.y;
            float originX = sprites[i].getWidth() / 2;
            float originY = sprites[i].getHeight() / 2;
            float scaleX = scale[i];
            float scaleY = scale[i];
            float rotDeg = rotation[i];

            // Example: alpha 200 with fadeLevel 0.5 is drawn at 100.
            Bitmap.drawFrameRotatedAlpha(spriteBatch, img, x, y, originX, originY, scaleX, scaleY, rotDeg, (int) (alpha[i] * fadeLevel));
        }
        // outline of the bounds in debug mode
        if (Logger.debugMode) {
            float[] verts = {left, top, right, top, right, bottom, left, bottom};
            Bitmap.drawPolygonLines(spriteBatch, verts, (int) Camera2.lineThickness, 4, 255, 0, 255, 255,
                    -_cameraPoint.x, -_cameraPoint.y);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean stopUpdateDuringWaveAnimation() {
        return false;
    }

    @Override
    public void update() {
        if (!activated) return;

        // Horizontally the rectangle stays at centerX ± width/2. Vertically it spans the camera
        // view plus 200 on each side, recomputed every tick.
        float screenCenterX = centerX;
        float screenLeft = screenCenterX - width / 2f;
        float screenTop = Camera2.getScreenTop() - 200f;
        float screenBottom = Camera2.getScreenBottom() + 200f;


        // bounds follow the camera vertically and stay centered on centerX
        setBounds(new float[]{
                screenLeft,
                screenTop,
                screenCenterX + width / 2f,
                screenBottom
        });

        updateObjectBounds();

        // If lerp closes 10% of the gap per call, a fade from 1 to 0 falls to within 0.01 after 44
        // ticks, because 0.9^44 ≈ 0.0097. The entity then flags itself for removal.
        fadeLevel = GeometryUtils.lerp(fadeLevel, targetFadeLevel, 0.1f);
        if (targetFadeLevel == 0.0f && Math.abs(fadeLevel - targetFadeLevel) <= 0.01f) {
            setRemove(true);
        }

        for (int i = 0; i < particleCount; i++) {


            // Only particles slower than 4 sway, with a sideways step of up to half their speed. A
            // speed of 3 moves at most 1.5 per tick.
            float waveX = velocityY[i] < 4 ? (float) (Math.sin(swayPhase[i]) * velocityY[i] / 2) : 0;

            positions[i].x += waveX;
            positions[i].y += velocityY[i];


            rotation[i] += rotationSpeed[i];
            // An override other than -999 replaces the accumulated spin each tick, holding the
            // particle at a fixed angle.
            if (rotationOverride[i] != -999) {
                rotation[i] = rotationOverride[i];
            }


            // Reset particle if below bounds
            if (positions[i].y > screenBottom) {
                // Every random attribute is re-rolled except velocityY and the sprite, so a
                // particle keeps its fall speed and look through respawns.
                positions[i].x = randomX();
                positions[i].y = randomSpawnY();
                objectScale[i] = GameUtils.random(objectScaleMin, objectScaleMax);
                scale[i] = randomScale();
                alpha[i] = 255;
                rotation[i] = 0;
                rotationSpeed[i] = randomRotationSpeed();
                fadeStart[i] = randomFade();
                swayPhase[i] = GameUtils.random(movementMinX, movementMaxX);
            }

            float screenHeight = screenBottom - screenTop;

            // Example: with screenTop -200 and screenBottom 1000 the height is 1200, so a
            // fadeStart of 0.1 puts the line at 880. Below that line alpha moves 10% toward 0 each
            // tick and is truncated to a whole number.
            float fadeLineY = screenBottom - (screenHeight * fadeStart[i]);
            if (positions[i].y > fadeLineY) {
                alpha[i] = (int) GeometryUtils.lerp(alpha[i], 0, 0.1f);
            }

            // Faster particles advance their sway phase faster, although only those below speed 4
            // actually move sideways.
            swayPhase[i] += velocityY[i] * 0.01f;

            sprites[i].update();
        }
    }


    @Override
    public void updateObjectBounds() {
        // The edges are the position plus the bounds offsets, each truncated to an int, and both
        // paint and the random spawn helpers read them.
        float px = position.x;
        float py = position.y;

        right = (int) (px + bounds[2]);
        left = (int) (px + bounds[0]);
        bottom = (int) (py + bounds[3]);
        top = (int) (py + bounds[1]);
    }
}
