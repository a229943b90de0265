/*
 * Animates 120 confetti particles falling across the screen, kept in parallel arrays where index i
 * of positions, speeds, scales, angles and animations describes one particle. getInstance builds a
 * single shared instance and destroyInstance tears it down. setActive turns the rain on; draw
 * snaps alpha to 255 while active and fades it otherwise. updateParticles moves particles only
 * while alpha is above zero, so motion stops once the fade ends. draw and updateParticles, or
 * their aliases paint and update, are meant to be called each frame.
 */
package app.effects;

import util.GameUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public class ConfettiEffect {
    /**
     * Frame value handed to onTilesChanged for every image except confettiGroup, which gets 300.
     */
    public static final int FRAME_FPS = 1200;
    public static ConfettiEffect instance;
    public Vector22[] positions;
    public float[] speeds;
    public float[] scales;
    public float[] angles;
    public FrameAnimation[] animations;
    /**
     * Placeholder entity passed to each FrameAnimation; it has to exist before initParticles runs.
     */
    public CombatEntity owner;
    public boolean active;
    /**
     * Opacity from 0 to 255, used both as the draw alpha and as the switch that allows movement.
     */
    public float alpha;

    public ConfettiEffect() {
        // Assets load first because assignImage reads the GameAssets confetti images, and the
        // owner must exist before initParticles creates animations with it.
        GameAssets.loadConfetti();
        createOwner();
        initParticles();
        this.alpha = 0.0f;
    }

    public static void destroyInstance() {
        if (instance != null) {
            try {
                instance.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The instance is cleared even when release throws, so the next getInstance always builds
        // a fresh effect.
        instance = null;
    }

    public static ConfettiEffect getInstance() {
        if (instance == null) {
            instance = new ConfettiEffect();
        }
        return instance;
    }

    public static boolean isDestroyed() {
        return instance == null;
    }

    public void release() {
        int i;

        if (positions != null) {
            for (i = 0; i < positions.length; i++) {
                positions[i] = null;
            }
        }
        // After release this object must not be drawn or updated, since its arrays are null;
        // destroyInstance drops the instance so getInstance builds a new one instead.
        positions = null;

        if (speeds != null) {
            speeds = null;
        }
        if (scales != null) {
            scales = null;
        }
        if (angles != null) {
            angles = null;
        }

        if (animations != null) {
            for (i = 0; i < animations.length; i++) {
                animations[i].deallocate();
                animations[i] = null;
            }
        }
        animations = null;

        if (owner != null) {
            owner = null;
        }
        active = false;
    }

    public final void createOwner() {
        MapObjectData data = new MapObjectData();
        data.reset();

        // Placeholder entity that only serves as the owner of the particle animations
        owner = new CombatEntity(-1, data) {

            @Override
            public void delayedUpdate() {
            }

            @Override
            public void paint(PolygonSpriteBatch _polygonSpriteBatch, Vector22 _point) {
            }

            @Override
            public void update() {
            }

            @Override
            public void animationEvent(int trackIndex, float event, String eventName) {
            }

            @Override
            public void animationStateComplete(int trackIndex) {
            }

            @Override
            public void resetGameObject() {
            }

            @Override
            public boolean onCollision(CombatEntity object) {
                return false;
            }
        };
    }

    /**
     * Uniform x between xOffset and screenWidth minus xOffset.
     */
    public final int randomX(int particleIndex) {
        return GameUtils.randomIntBetween((int) (GameManager.xOffset + 0.0F),
                (int) (GameManager.screenWidth - GameManager.xOffset));
    }

    public final float randomScale() {
        return GameUtils.randomFloatBetween(0.5F, 1.0F);
    }

    public final float randomSpeed() {
        // The amount added to y on each updateParticles call.
        return GameUtils.randomFloatBetween(3.0F, 6.0F);
    }

    public final float randomStartY() {
        // Start heights are the randomInt result times -100; for example 3 gives y -300, so
        // particles begin staggered before the y = 0 edge they fall from.
        return GameUtils.randomInt(5) * -100;
    }

    public final void initParticles() {
        positions = new Vector22[120];
        scales = new float[120];
        speeds = new float[120];
        angles = new float[120];
        animations = new FrameAnimation[120];

        for (int i = 0; i < 120; i++) {
            positions[i] = new Vector22();
            positions[i].x = randomX(i);
            positions[i].y = randomStartY();
            speeds[i] = randomSpeed();
            // Initial phase for the sway in updateParticles; Math.sin reads it as radians.
            angles[i] = GameUtils.randomFloat(90.0F);
            scales[i] = randomScale();
            animations[i] = new FrameAnimation(owner);
            assignImage(i);
        }
    }

    public void draw(PolygonSpriteBatch _polygonSpriteBatch) {
        // Switching on snaps to full opacity at once, while switching off fades out through
        // decayToZero.
        if (active) {
            alpha = 255.0F;
        } else {
            alpha = GeometryUtils.decayToZero(alpha, 0.06F);
        }

        if (alpha > 0.0f) {
            for (int i = 0; i < 120; i++) {
                // Offsets by half the scaled frame size so the particle is centred on its
                // position.
                float x = positions[i].x - animations[i].getWidth() / 2 * scales[i];
                float y = positions[i].y - animations[i].getHeight() / 2 * scales[i];
                FrameAnimation animation = animations[i];
                Bitmap.drawFrameAlpha(_polygonSpriteBatch, animation.grid[animation.width][animation.height], x, y, (int) alpha
                );
            }
        }
    }

    public void setActive(boolean _active) {
        this.active = _active;

        if (_active) {
            for (int i = 0; i < 120; i++) {
                // Only heights are reset on activation; x, speed, scale and image carry over from
                // the last run.
                positions[i].y = randomStartY();
            }
        }
    }

    /** The names the beat-'em-up screens (sf2.ConfettiGenerator) use: setActive, draw, updateParticles. */
    public void setEnabled(boolean _active) {
        setActive(_active);
    }

    public void paint(PolygonSpriteBatch _polygonSpriteBatch) {
        draw(_polygonSpriteBatch);
    }

    public void update() {
        updateParticles();
    }

    /** True while no confetti exists (isDestroyed): the caller then skips updating it. */
    public static boolean isPaused() {
        return isDestroyed();
    }

    public final void assignImage(int particleIndex) {
        // Cases 6 and 7 both choose confettiGroup, so it takes two of the ten case values and runs
        // at 300 instead of FRAME_FPS.
        switch (GameUtils.randomInt(10)) {
            case 0:
                animations[particleIndex].onTilesChanged(GameAssets.confettiCircleRed, FRAME_FPS);
                break;
            case 1:
                animations[particleIndex].onTilesChanged(GameAssets.confettiCircleYellow, FRAME_FPS);
                break;
            case 2:
                animations[particleIndex].onTilesChanged(GameAssets.confettiSquareGreen, FRAME_FPS);
                break;
            case 3:
                animations[particleIndex].onTilesChanged(GameAssets.confettiSquarePink, FRAME_FPS);
                break;
            case 4:
                animations[particleIndex].onTilesChanged(GameAssets.confettiSquareOrange, FRAME_FPS);
                break;
            case 5:
                animations[particleIndex].onTilesChanged(GameAssets.confettiCircleOrange, FRAME_FPS);
                break;
            case 6:
            case 7:
                animations[particleIndex].onTilesChanged(GameAssets.confettiGroup, 300);
                break;
            case 8:
                animations[particleIndex].onTilesChanged(GameAssets.confettiSquareRed, FRAME_FPS);
                break;
            case 9:
                animations[particleIndex].onTilesChanged(GameAssets.confettiSquareBlue, FRAME_FPS);
                break;
        }
    }

    /**
     * Particles stop moving once the fade is finished. A particle falling past screenHeight
     * respawns with a new x, start height and scale, but keeps its speed and image.
     */
    public void updateParticles() {
        if (alpha > 0.0f) {
            for (int i = 0; i < 120; i++) {
                // Slow particles sway sideways while falling
                float sideDistance = speeds[i] < 4.0f ? (float) (Math.sin(angles[i]) * speeds[i] / 2.0) : 0.0F;
                // Only particles slower than 4 sway: at speed 3.5 and angle 1.0, x moves by
                // sin(1.0) × 3.5 / 2, about 1.47, while faster particles fall straight.
                positions[i].x += sideDistance;
                positions[i].y += speeds[i];

                // The respawn check runs after the move, so no particle keeps a y past
                // screenHeight once this call returns.
                if (positions[i].y > GameManager.screenHeight) {
                    positions[i].x = randomX(i);
                    positions[i].y = randomStartY();
                    scales[i] = randomScale();
                }

                // The phase advances in proportion to speed, 0.035 per call at speed 3.5, so each
                // sway cycle spans many frames.
                angles[i] += speeds[i] * 0.01F;
                animations[i].update();
            }
        }
    }
}
