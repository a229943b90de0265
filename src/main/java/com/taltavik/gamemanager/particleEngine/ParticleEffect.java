package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.ObjectMap;
import com.taltavik.gamemanager.Vector22;

import collision.EntityCollider;

/**
 * One running particle effect of the game, drawn with libGDX's particle system. The effect is a
 * copy taken from the pool of its ".p" file (ParticleEffectManager loads a folder of them) and
 * goes back there when freed; the wrapper itself stays valid and takes a fresh copy if it is
 * started again.
 *
 * The game draws with y pointing down, so every template is flipped once when loaded. Positions
 * are world positions; draw subtracts the camera. Each update advances the particles by one
 * frame of 1 / frameRate seconds, times timeScale (setFrameRate slows or speeds every effect with
 * the game's time scale). loops is the number of plays, -1 plays until stop is called.
 */
public class ParticleEffect {

    /** Frames per second of particle time; each update call advances one such frame. */
    public static float frameRate = 60.0f;

    /** Loaded templates and the pools of their copies, by ".p" file path. */
    static final ObjectMap<String, com.badlogic.gdx.graphics.g2d.ParticleEffect> templates = new ObjectMap<>();
    static final ObjectMap<String, com.badlogic.gdx.graphics.g2d.ParticleEffectPool> pools = new ObjectMap<>();

    private static final Matrix4 savedTransform = new Matrix4();
    private static final Matrix4 drawTransform = new Matrix4();

    public PooledEffect effect;
    /** Folder the effect was loaded from, and the ".p" file inside it. */
    public String folder;
    public String effectPath;

    public ParticleEffectEventListener listener;
    /** Sound groups of the folder (sounds.txt); one group is played at random. Same array twice. */
    public Integer[][] soundGroups;
    public Integer[][] soundIds;
    /** Colliders that follow the extent of the live particles (each name set by one caller). */
    public EntityCollider collider;
    public EntityCollider renderer;
    public EntityCollider collision;

    public float x, y;
    public float rotation;
    /** Added to rotation: the direction the effect is turned by on top of its owner's rotation. */
    public float angle;
    public float scaleX = 1.0f, scaleY = 1.0f;
    public float timeScale = 1.0f;
    public float speed = 1.0f;
    public float alpha = 1.0f;
    public int loops = 1;
    public int loopsLeft;
    public int maxParticles;

    public boolean playing;
    public boolean stopping;
    public boolean emissionComplete;
    /** Set by ParticleEffectManager.free while particles are still alive: freed once they die. */
    public boolean freed;

    // template values of each emitter, captured when a copy is taken: angle, rotation,
    // transparency and velocity (lowMin, lowMax, highMin, highMax each), continuous flag, max count
    private float[] baseValues;
    private boolean[] baseContinuous;
    private int[] baseMax;

    ParticleEffect() {
    }

    /**
     * Loads the folder (or the folder of the file) at path and takes its first effect. Plays until
     * stopped; maxParticles above 0 caps every emitter.
     */
    public ParticleEffect(String path, int maxParticles) {
        ParticleEffectManager manager = ParticleEffectManager.getInstance();
        String folder = manager.load(path);
        this.maxParticles = maxParticles;
        this.loops = -1;
        setup(folder, manager.findEffect(folder, path.endsWith(".p") ? path : null));
    }

    /** Frame rate of particle time for every effect; 60 plays at the game's normal pace. */
    public static void setFrameRate(float rate) {
        frameRate = rate;
    }

    public static void resetStatics() {
        frameRate = 60.0f;
        clearPool();
    }

    /** Disposes every loaded template (and its textures) and forgets the pools. */
    public static void clearPool() {
        for (com.badlogic.gdx.graphics.g2d.ParticleEffect template : templates.values()) {
            template.dispose();
        }
        templates.clear();
        pools.clear();
    }

    /** Loads one ".p" file with its images from imagesFolder, once. */
    static void loadTemplate(String file, String imagesFolder) {
        if (pools.containsKey(file)) return;
        com.badlogic.gdx.graphics.g2d.ParticleEffect template = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
        template.load(Gdx.files.internal(file), Gdx.files.internal(imagesFolder));
        template.flipY();
        templates.put(file, template);
        pools.put(file, new com.badlogic.gdx.graphics.g2d.ParticleEffectPool(template, 1, Integer.MAX_VALUE));
    }

    final void setup(String folder, String effectPath) {
        this.folder = folder;
        this.effectPath = effectPath;
        this.soundGroups = this.soundIds = ParticleEffectManager.getInstance().soundsOf(folder);
        acquire();
    }

    /** Takes a copy from the pool unless one is held; the copy waits, stopped, for start. */
    final void acquire() {
        if (effect != null) return;
        com.badlogic.gdx.graphics.g2d.ParticleEffectPool pool = pools.get(effectPath);
        if (pool == null) {
            loadTemplate(effectPath, folder);
            pool = pools.get(effectPath);
        }
        effect = pool.obtain();
        effect.reset(false);

        int n = effect.getEmitters().size;
        baseValues = new float[n * 16];
        baseContinuous = new boolean[n];
        baseMax = new int[n];
        for (int i = 0; i < n; i++) {
            ParticleEmitter emitter = effect.getEmitters().get(i);
            store(emitter.getAngle(), i * 16);
            store(emitter.getRotation(), i * 16 + 4);
            store(emitter.getTransparency(), i * 16 + 8);
            store(emitter.getVelocity(), i * 16 + 12);
            baseContinuous[i] = emitter.isContinuous();
            baseMax[i] = emitter.getMaxParticleCount();
            if (maxParticles > 0) emitter.setMaxParticleCount(maxParticles);
        }
        float sx = Math.abs(scaleX), sy = Math.abs(scaleY);
        if (sx != 1.0f || sy != 1.0f) effect.scaleEffect(sx, sy, (sx + sy) / 2.0f);
        effect.setFlip(scaleX < 0, false);
        applyDirection();
        applyAlpha();
        applySpeed();
        effect.setPosition(x, y);
    }

    /** Puts the template values back and returns the copy to its pool. */
    final void releaseEffect() {
        if (effect == null) return;
        for (int i = 0, n = effect.getEmitters().size; i < n; i++) {
            ParticleEmitter emitter = effect.getEmitters().get(i);
            restore(emitter.getAngle(), i * 16, 0, 1, false);
            restore(emitter.getRotation(), i * 16 + 4, 0, 1, false);
            restore(emitter.getTransparency(), i * 16 + 8, 0, 1, false);
            restore(emitter.getVelocity(), i * 16 + 12, 0, 1, false);
            emitter.setContinuous(baseContinuous[i]);
            if (emitter.getMaxParticleCount() != baseMax[i]) emitter.setMaxParticleCount(baseMax[i]);
        }
        effect.setFlip(false, false);
        effect.free();
        effect = null;
        playing = false;
        stopping = false;
        freed = false;
    }

    private void store(ParticleEmitter.ScaledNumericValue value, int at) {
        baseValues[at] = value.getLowMin();
        baseValues[at + 1] = value.getLowMax();
        baseValues[at + 2] = value.getHighMin();
        baseValues[at + 3] = value.getHighMax();
    }

    /** value = offset + factor * base, or offset - factor * base when mirrored. */
    private void restore(ParticleEmitter.ScaledNumericValue value, int at, float offset, float factor, boolean mirrored) {
        float sign = mirrored ? -factor : factor;
        value.setLow(offset + sign * baseValues[at], offset + sign * baseValues[at + 1]);
        value.setHigh(offset + sign * baseValues[at + 2], offset + sign * baseValues[at + 3]);
    }

    /** Turns emission and particle rotation by rotation + angle; a negative scaleX mirrors them. */
    private void applyDirection() {
        if (effect == null) return;
        float turn = rotation + angle;
        boolean mirrored = scaleX < 0;
        for (int i = 0, n = effect.getEmitters().size; i < n; i++) {
            ParticleEmitter emitter = effect.getEmitters().get(i);
            restore(emitter.getAngle(), i * 16, mirrored ? 180.0f + turn : turn, 1, mirrored);
            restore(emitter.getRotation(), i * 16 + 4, turn, 1, mirrored);
        }
    }

    private void applyAlpha() {
        if (effect == null) return;
        for (int i = 0, n = effect.getEmitters().size; i < n; i++) {
            restore(effect.getEmitters().get(i).getTransparency(), i * 16 + 8, 0, alpha, false);
        }
    }

    private void applySpeed() {
        if (effect == null) return;
        for (int i = 0, n = effect.getEmitters().size; i < n; i++) {
            restore(effect.getEmitters().get(i).getVelocity(), i * 16 + 12, 0, speed, false);
        }
    }

    public void setEventListener(ParticleEffectEventListener listener) {
        this.listener = listener;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        if (effect != null) effect.setPosition(x, y);
    }

    public void setRotation(float rotation) {
        if (this.rotation == rotation) return;
        this.rotation = rotation;
        applyDirection();
    }

    /** Multiplies the pace of this effect's particle time (1 = normal). */
    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /** Multiplies the particles' launch velocity (a negative value sends them the other way). */
    public void setSpeed(float speed) {
        if (this.speed == speed) return;
        this.speed = speed;
        applySpeed();
    }

    public void setAlpha(float alpha) {
        if (this.alpha == alpha) return;
        this.alpha = alpha;
        applyAlpha();
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    /** Starts the effect from its beginning; loops -1 keeps every emitter emitting. */
    public void start() {
        acquire();
        freed = false;
        playing = true;
        stopping = false;
        emissionComplete = false;
        loopsLeft = loops;
        for (int i = 0, n = effect.getEmitters().size; i < n; i++) {
            effect.getEmitters().get(i).setContinuous(loops == -1);
        }
        effect.setPosition(x, y);
        effect.start();
        if (listener == null && !ParticleEffectManager.freeRunning.contains(this, true)) {
            ParticleEffectManager.freeRunning.add(this);
        }
    }

    public void play() {
        start();
    }

    /** Switches to the effect of the same folder named by name ("folder/effect") and starts it. */
    public void playEmitter(String name) {
        String path = ParticleEffectManager.getInstance().findEffect(folder, name);
        if (!path.equals(effectPath)) {
            releaseEffect();
            effectPath = path;
        }
        start();
    }

    /** Stops emitting; the live particles play out, then the listener hears of completion. */
    public void stop() {
        if (effect == null || !playing) return;
        stopping = true;
        effect.allowCompletion();
    }

    /** Kills every particle at once and leaves the effect stopped. */
    public void reset() {
        if (effect != null) effect.reset(false);
        playing = false;
        stopping = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Returns the copy to its pool now and forgets the listener. */
    public void deallocate() {
        ParticleEffectManager.freeRunning.removeValue(this, true);
        releaseEffect();
        listener = null;
    }

    public void update() {
        if (effect == null || !playing) return;
        float delta = timeScale / frameRate;
        if (delta > 0) {
            effect.setPosition(x, y);
            effect.update(delta);
        }
        updateColliders();

        if (!emissionComplete && (stopping || loopsLeft <= 1 && loopsLeft != -1) && emittersDone()) {
            emissionComplete = true;
            if (listener != null) listener.particleEffectEmissionComplete(this);
            if (effect == null || !playing) return;
        }
        if (effect.isComplete()) {
            if (!stopping && (loopsLeft == -1 || loopsLeft > 1)) {
                if (loopsLeft > 1) loopsLeft--;
                effect.start();
            } else {
                playing = false;
                stopping = false;
                if (listener != null) listener.particleEffectComplete(this);
                if (freed) releaseEffect();
            }
        }
    }

    public void updateEffect() {
        update();
    }

    private boolean emittersDone() {
        for (int i = 0, n = effect.getEmitters().size; i < n; i++) {
            ParticleEmitter emitter = effect.getEmitters().get(i);
            if (emitter.isContinuous() && !stopping) return false;
            if (emitter.getPercentComplete() < 1.0f) return false;
        }
        return true;
    }

    /** Gives each collider the box of the live particles (an empty box at x, y when none live). */
    private void updateColliders() {
        if (collider == null && renderer == null && collision == null) return;
        BoundingBox box = effect.getBoundingBox();
        float minX = x, minY = y, maxX = x, maxY = y;
        if (box.isValid()) {
            minX = box.min.x;
            minY = box.min.y;
            maxX = box.max.x;
            maxY = box.max.y;
        }
        if (collider != null) collider.setBounds(minX, minY, maxX, maxY);
        if (renderer != null) renderer.setBounds(minX, minY, maxX, maxY);
        if (collision != null) collision.setBounds(minX, minY, maxX, maxY);
    }

    /** Draws the particles shifted by the camera position. */
    public void draw(PolygonSpriteBatch batch, Vector22 camera) {
        if (effect == null) return;
        drawEffect(batch, camera);
    }

    public void render(PolygonSpriteBatch batch, Vector22 camera) {
        draw(batch, camera);
    }

    public void paintEffect(PolygonSpriteBatch batch, Vector22 camera) {
        draw(batch, camera);
    }

    private void drawEffect(Batch batch, Vector22 camera) {
        savedTransform.set(batch.getTransformMatrix());
        drawTransform.set(savedTransform).translate(-camera.x, -camera.y, 0);
        batch.setTransformMatrix(drawTransform);
        effect.draw(batch);
        batch.setTransformMatrix(savedTransform);
    }
}
