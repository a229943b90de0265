/*
 * Simulates a field of falling sprites inside a fixed rectangle around the entity's position,
 * configured from map attributes. The constructor loads the rain bitmaps, reads the attributes,
 * sets the bounds and fills parallel per-particle arrays. update() moves each particle, wraps it
 * horizontally and respawns it above the box when it falls past the bottom, and paint() draws the
 * particles that have entered the box. An offset proportional to the camera's distance from each
 * particle shifts both drawing and the edge tests, and switch events turn the effect on or off.
 */
package app.effects;

import util.GameUtils;

import app.camera.Camera2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

import debug.Logger;

public class RainEffect extends CombatEntity {

    /**
     * All per-particle arrays are indexed together and sized to particleCount by initParticles().
     */
    public Vector22[] particles;
    public float[] particleVelocityY;
    public float[] particleScale;
    public float minVelocityX, maxVelocityX, minVelocityY, minScale, maxScale;
    public int rainDirection;
    public float[] particleVelocityX;
    public Bitmap[] particleBitmaps;
    public float[] particleRotations;
    public boolean deallocated = false;
    public int particleCount;
    public int alpha;
    public int[] particleAlphas;
    public float windStrength;
    public boolean windDisabled, windVerticalOff, active;
    public String[] particlePaths;


    private float randomLeft() {
        return GameUtils.randomRange(left, right);
    }

    private float randomScale() {
        return GameUtils.randomRange(minScale, maxScale);
    }

    private float randomVelocityY() {
        return GameUtils.randomRange(minVelocityY, maxVelocityY);
    }

    // Random height in the band of the same size directly above the bounds
    private float randomTopY() {
        return GameUtils.randomRange(top - (bottom - top), top);
    }

    private float randomSpawnY() {
        // Used only when startInScreen is set, to place particles inside the bounds at start.
        return GameUtils.randomRange(top, bottom);
    }

    private void initParticles() {
        particles = new Vector22[particleCount];
        particleVelocityY = new float[particleCount];
        particleScale = new float[particleCount];
        // X velocities start at 0; a particle gets one only when it respawns past the bottom or a
        // switch activates the effect, so until then drops fall straight down.
        particleVelocityX = new float[particleCount];
        particleBitmaps = new Bitmap[particleCount];
        particleRotations = new float[particleCount];
        particleAlphas = new int[particleCount];
        for (int i = 0; i < particleCount; i++) {
            particles[i] = new Vector22();
            particles[i].x = randomLeft();
            particles[i].y = randomTopY();
            particleVelocityY[i] = randomVelocityY();
            particleScale[i] = randomScale();
            particleRotations[i] = 0.0f;
            particleAlphas[i] = alpha;
            assignBitmap(i);
        }
    }

    private void readConfig() {
        // The third map coordinate sets the offset strength: 100 gives windStrength -0.1, while
        // values within 20 of zero give 0.
        if (Math.abs(this.entityMapInfo.position[2]) > 20.0f) {
            windStrength = -this.entityMapInfo.position[2] / 1000.0f;
        } else {
            windStrength = 0;
        }
        moveWithPlayer = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("moveWithPlayer", "false"));
        // Ranges are split at every '-', so their bounds must be non-negative: "10-12" gives 10
        // and 12.
        String[] split = ((String) entityMapInfo.attributes.getOrDefault("velocityXRange", "10-12")).split("-");

        minVelocityX = Float.parseFloat(split[0]);
        maxVelocityX = Float.parseFloat(split[1]);
        // Multiplies each randomized X velocity, so the default -1 makes drops drift toward
        // smaller x.
        rainDirection = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("rainDirection", "-1"));

        String[] split2 = ((String) entityMapInfo.attributes.getOrDefault("velocityYRange", "60-60")).split("-");
        minVelocityY = Float.parseFloat(split2[0]);
        maxVelocityY = Float.parseFloat(split2[1]);

        String[] split3 = ((String) entityMapInfo.attributes.getOrDefault("objectScaleRange", "1.0-1.5")).split("-");
        minScale = Float.parseFloat(split3[0]);
        maxScale = Float.parseFloat(split3[1]);

        particleCount = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("particleCount", "50"));
        alpha = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("alpha", "255"));

        particlePaths = ((String) entityMapInfo.attributes.getOrDefault("particlePath", "waterDrop1,waterDrop2,waterDrop3,waterDrop4")).split(",");
    }

    public final Bitmap findBitmapByPath(String path) {
        for (int i = 0; i < GameAssets.rainBitmaps.count(); i++) {
            Bitmap bitmap = (Bitmap) GameAssets.rainBitmaps.get(i);
            // Matches case-insensitively on a substring of the bitmap path and returns the first
            // hit, or null.
            if (bitmap.path.toLowerCase().contains(path.toLowerCase())) {
                return bitmap;
            }
        }
        return null;
    }

    public final float randomVelocityX() {
        return GameUtils.randomRange(minVelocityX, maxVelocityX);
    }

    public final void assignBitmap(int i) {
        String path = particlePaths[GameUtils.randomInt(particlePaths.length)];
        Bitmap bitmap = findBitmapByPath(path);
        // With no match the slot stays null.
        if (bitmap == null) {
            GameUtils.log(this.name + "", "Invalid Rain Particle Path");
            return;
        }
        particleBitmaps[i] = bitmap;
    }


    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void _deallocateClass() {
        // The flag makes repeated calls do nothing.
        if (deallocated) {
            return;
        }
        particles = null;
        particleVelocityY = null;
        particleScale = null;
        particleAlphas = null;
        particleBitmaps = null;
        particleRotations = null;
        deallocated = true;
    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int index) {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(CombatEntity combatEntity) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (active) {
            for (int i = 0; i < particleCount; i++) {
                // With camera x at 500, a particle at 300 and windStrength -0.1, offsetX is -20;
                // windDisabled and windVerticalOff zero each axis separately.
                float offsetX = (Camera2.getX() - particles[i].x) * (windDisabled ? 0.0f : windStrength);
                float offsetY = (Camera2.getY() - particles[i].y) * (windVerticalOff ? 0.0f : windStrength);
                // Only particles whose scaled bottom edge, after the offset, has reached the top
                // of the bounds are drawn, so drops still in the spawn band above stay hidden.
                if ((particles[i].y + ((particleBitmaps[i].getHeight() / 2) * particleScale[i])) + offsetY >= this.top) {
                    Bitmap.drawBitmapAlpha(polygonSpriteBatch, particleBitmaps[i],
                            particles[i].x - ((particleBitmaps[i].getWidth() / 2) * particleScale[i]) - point.x + offsetX,
                            particles[i].y - ((particleBitmaps[i].getHeight() / 2) * particleScale[i]) - point.y + offsetY,
                            (float) (particleBitmaps[i].getWidth() / 2), (float) (particleBitmaps[i].getHeight() / 2),
                            particleRotations[i], particleScale[i], particleScale[i], particleAlphas[i]);
                }
            }
        }
        if (Logger.drawBounds) {
            float[] vertices = {this.left, this.top, this.right, this.top, this.right, this.bottom, this.left, this.bottom};
            Bitmap.drawPolygonLines(polygonSpriteBatch, vertices, (int) Camera2.lineWidth, 4, 255, 0, 255, 255, -point.x, -point.y);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if (moveWithPlayer) {
            this.position.set(Camera2.getX(), Camera2.getY());
        }
        if (active) {
            for (int i = 0; i < particleCount; i++) {
                // A change of position.y relative to oldY is added to each drop, carrying the
                // drops along when the effect moves vertically.
                particles[i].y += this.position.y - oldY;


                // Velocities are added once per update with no frame time, so speeds are in units
                // per tick.
                particles[i].x += particleVelocityX[i];
                particles[i].y += particleVelocityY[i];
                float offsetX = (Camera2.getX() - particles[i].x) * (windDisabled ? 0.0f : windStrength);
                float offsetY = (Camera2.getY() - particles[i].y) * (windVerticalOff ? 0.0f : windStrength);
                // A drop that leaves at one side wraps to the other, tested on the offset position
                // so the wrap matches what is drawn.
                if (particles[i].x + offsetX < this.left) {
                    particles[i].x = this.right;
                }
                if (particles[i].x + offsetX > this.right) {
                    particles[i].x = this.left;
                }
                // Past the bottom, a particle respawns in the band above the box, raised by half
                // its height at its old scale, with a new scale and X velocity; its Y velocity and
                // bitmap stay.
                if (particles[i].y + offsetY > this.bottom) {
                    particles[i].x = randomLeft();
                    particles[i].y = randomTopY() - (particleBitmaps[i].getHeight() / 2 * particleScale[i]);
                    particleScale[i] = randomScale();
                    particleVelocityX[i] = randomVelocityX() * rainDirection;
                }
                // Rotation is recomputed every tick from the velocity vector, plus 90 degrees.
                particleRotations[i] = (-GeometryUtils.angleDegrees(particleVelocityX[i], particleVelocityY[i])) + 90.0f;
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed box about 4493 by 1872 around the position, cut to int: at (1000, 500) the edges
        // are left -1246, right 3246, top -435 and bottom 1435.
        this.right = (int) (this.position.x + 2246.4001f);
        this.left = (int) (this.position.x - 2246.4001f);
        this.bottom = (int) (this.position.y + 935.99994f);
        this.top = (int) (this.position.y - 935.99994f);
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, float scale) {
        if (event.equals("activate")) {
            // Only a scale of exactly 1.0 activates; any other scale deactivates without touching
            // the particles.
            if (scale == 1.0f) {
                setActive(true);
                // Activation restarts every particle above the box with a new position, scale, X
                // velocity and rotation, so the rain falls in from the top.
                for (int i = 0; i < particleCount; i++) {
                    particles[i].x = randomLeft();
                    particles[i].y = randomTopY() - (particleBitmaps[i].getHeight() / 2 * particleScale[i]);
                    particleScale[i] = randomScale();
                    particleVelocityX[i] = randomVelocityX() * rainDirection;
                    particleRotations[i] = (-GeometryUtils.angleDegrees(particleVelocityX[i], particleVelocityY[i])) + 90.0f;
                }
                return;
            }
            setActive(false);
        }

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, String value) {
        if (event.equals("activate")) {
            // Works like the float version, with the value parsed as a boolean, so only "true" in
            // any letter case activates.
            if (Boolean.parseBoolean(value)) {
                setActive(true);
                for (int i = 0; i < particleCount; i++) {
                    particles[i].x = randomLeft();
                    particles[i].y = randomTopY() - (particleBitmaps[i].getHeight() / 2 * particleScale[i]);
                    particleScale[i] = randomScale();
                    particleVelocityX[i] = randomVelocityX() * rainDirection;
                    particleRotations[i] = (-GeometryUtils.angleDegrees(particleVelocityX[i], particleVelocityY[i])) + 90.0f;
                }
                return;
            }
            setActive(false);
        }
    }

    public RainEffect(MapObjectData mapObjectData) {
        super(380, mapObjectData);
        this.deallocated = false;
        // Bitmaps must be loaded before initParticles(), which looks them up by path.
        GameAssets.loadRainBitmaps();
        // readConfig() and updateObjectBounds() must run before initParticles(), which needs
        // particleCount, the ranges, the paths and the bounds.
        readConfig();
        updateObjectBounds();
        initParticles();
        // Rain is active unless the activate attribute is set to something other than true.
        setActive(Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("activate", "true")));

        // startInScreen places the particles inside the box itself, so rain is visible at once
        // instead of falling in from above.
        if (Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("startInScreen", "false"))) {

            for (int i = 0; i < particleCount; i++) {
                particles[i].y = randomSpawnY();
            }

        }
    }
}
