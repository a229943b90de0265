/*
 * Pooled particle-trail emitter entity. initTrailPool fills a static pool of 25 instances, and
 * createTrail takes one, configures it and adds it to the GameScene; onDestroy hands it back to
 * the pool. JSON templates are loaded once into a shared table of TrailData ranges, and
 * createSingleTrail draws random values from those ranges. On each update the emitter moves,
 * either following a Spine bone or drifting under velocity and gravity, and each timer tick starts
 * one particle animation in the next slot of a ring of slots. Each slot is marked complete by its
 * animation's completion callback. Once emission has stopped and every slot is complete, the trail
 * flags itself for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

import com.taltavik.debug.Debug;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;

public class Trail extends CombatEntity {
    public static final float DEFAULT_INTERVAL = 0.01f;
    public static final float DEFAULT_GRAVITY = 1.5f;
    public static final int DEFAULT_MAX_VELOCITY_Y = 500;
    public static final int DEFAULT_NO_OF_PARTICLES = 40;
    public static final int DEFAULT_ANIMATION_TIME = 300;
    /**
     * Template name key (from GameUtils.toKey) to TrailData. It is shared by every instance and
     * filled by loadTrailJsonTable.
     */
    public static PropertyMap trailJsonDataTable;
    /**
     * Null until initTrailPool runs and again after _deallocateStatic or deallocateVFXPool;
     * createTrail returns null while it is null.
     */
    public static ObjectPool pool;
    public int animationTime;
    private FrameAnimation[] frameAnimations;
    private Vector22[] positions;
    private int noOfParticles;
    /**
     * Animation index that update passes to setAnimation when a particle spawns.
     */
    private int state;
    private FrameTimer timer;
    /**
     * Next ring slot to spawn into; it wraps to 0 after the last slot.
     */
    private int latestIndex;
    private GameEntity caller;
    private float spawnInterval;
    private boolean moveWithBone;
    private Bone bone;
    /**
     * Per slot, true when the slot is free or its animation has finished; only false slots are
     * updated and drawn.
     */
    private boolean[] isComplete;

    public Trail() {
        super(360);
        // The load is skipped once the table exists, so only the first construction with the file
        // present reads the JSON.
        loadTrailJsonTable("jsonFiles/trailTemplates.json");
        timer = new FrameTimer(Trail.DEFAULT_INTERVAL);
    }

    public static boolean[] getIsComplete(Trail trail) {
        return trail.isComplete;
    }

    /**
     * Calls _deallocateClass on every pooled trail, empties the pool's lists and the pool, then
     * drops both statics. After this, creation returns null until initTrailPool runs again, and
     * the next construction reloads the table.
     */
    public static void _deallocateStatic() {
        if (pool != null) {

            Object objects[] = pool.objectLists.toArray();
            for (int i = 0; i < pool.objectLists.size(); i++) {
                ObjectList list = (ObjectList) objects[i];

                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null)
                        ((Trail) list.get(j))._deallocateClass();
                }
                list.clear();
            }

            pool.clear();

        }
        pool = null;
        trailJsonDataTable = null;
    }

    public static void createMultiTrail(TrailData trailData, float trailXPos, float trailYPos, boolean bone, Bone spineBone, GameEntity caller) {
        // minTrails and maxTrails come from the template's "noOfTrails" entry; maxTrails + 1 is
        // passed as the upper bound. Each trail is independent and the returned references are
        // discarded.
        int numTrails = GameUtils.randomInt(trailData.minTrails, trailData.maxTrails + 1);
        for (int i = 0; i < numTrails; i++) {
            Trail.createSingleTrail(trailData, trailXPos, trailYPos, bone, spineBone, caller);
        }
    }

    public static Trail createSingleTrail(TrailData trailData, float trailXPos, float trailYPos, boolean bone, Bone spineBone, GameEntity caller) {
        float speedX = GameUtils.randomFloat(trailData.minHorizontalSpeed, trailData.maxHorizontalSpeed);
        // Negated so the sampled upward speed becomes a negative y velocity.
        float upVelocity = -GameUtils.randomFloat(trailData.minUpwardVelocity, trailData.maxUpwardVelocity);
        float scaleTrail = GameUtils.randomFloat(trailData.minScale, trailData.maxScale);
        float interval = GameUtils.randomFloat(trailData.minInterval, trailData.maxInterval);
        float gravity = GameUtils.randomFloat(trailData.minGravity, trailData.maxGravity);
        float maxvel = GameUtils.randomFloat(trailData.minVelocityLimit, trailData.maxVelocityLimit);
        // Although the local is named noOfTrails, it holds the particle count, drawn from the
        // "noOfParticles" range, and is passed as noOfParticles.
        int noOfTrails = GameUtils.randomInt(trailData.minParticles, trailData.maxParticles + 1);
        int timeInMS = GameUtils.randomInt(trailData.minAnimationTime, trailData.maxAnimationTime + 1);
        Trail trail = Trail.createTrail(trailData.state, noOfTrails, trailXPos, trailYPos, speedX, upVelocity, gravity, maxvel, interval, timeInMS, bone, scaleTrail, spineBone, caller);
        // A null trail means the pool was missing or empty, so there is nothing to flag as
        // additive.
        if (trail != null)
            trail.isAdditiveAnim = trailData.additive;
        return trail;
    }

    public static Trail createTrail(int state, int noOfTrails, float x, float y, boolean bone, float scale, Bone spineBone, GameEntity caller) {
        // Fills in defaults: horizontal speed 3–7, y velocity between -10 and -17, gravity 1.5,
        // velocity cap 500, spawn interval 0.01 and 300 ms per animation.
        return Trail.createTrail(state, noOfTrails, x, y, GameUtils.randomFloat(3.0f, 7.0f), GameUtils.randomFloat(-10.0f, -17.0f), 1.5f, DEFAULT_MAX_VELOCITY_Y, 0.01f, DEFAULT_ANIMATION_TIME, bone, scale, spineBone, caller);
    }

    public static Trail createTrail(int state, int noOfParticles, float trailXPos, float trailYPos, float xVel, float yVel, float gravity, float maxvel, float interval, int timeInMS, boolean bone, float scale, Bone spineBone, GameEntity caller) {
        if (pool == null)
            return null;
        Trail trail = (Trail) pool.getObject(Trail.class);
        if (trail == null) {
            Debug.warn("Trail Pool Empty");
            return null;
        }
        // All settings must be in place before initialize, because it sizes the slot arrays from
        // noOfParticles, restarts the timer with spawnInterval and copies caller's draw order.
        trail.animationTime = timeInMS;
        trail.noOfParticles = noOfParticles;
        trail.state = state;
        trail.caller = caller;
        trail.moveWithBone = bone;
        trail.bone = spineBone;
        trail.position.set(trailXPos, trailYPos);
        // Random sign for the horizontal drift, which update multiplies into velocity.x.
        trail.movingDirection = GameUtils.randomBoolean() ? 1 : -1;
        trail.spawnInterval = interval;
        trail.gravity = gravity;
        trail.maxVelocityY = maxvel;
        trail.velocity.set(xVel, yVel);
        trail.setScale(scale);
        trail.initialize();
        trail.gameObject = null;
        // Clears the remove flag in case this object was flagged on an earlier use.
        trail.setRemove(false);
        GameScene.getInstance().addEntity(trail);
        return trail;
    }

    public static void deallocateVFXPool() {
        // Drops the pool reference without calling _deallocateClass on its trails, unlike
        // _deallocateStatic.
        pool = null;
    }

    /**
     * Only the exact name "trail" maps to 1; any other file name maps to 0.
     */
    public static int getState(String Name) {
        if (Name.equals("trail"))
            return 1;

        return 0;
    }

    public static void initTrailPool() {
        try {
            pool = new ObjectPool();
            pool.createObjects(Trail.class, 25);

        } catch (Exception e) {
            Debug.warn("Error creating Trail Pool");
            e.printStackTrace();
        }
    }

    public static void loadTrailJsonTable(String jsonName) {
        // The table is built once and shared by all instances. If fh.exists() is false, the table stays
        // null and a later call tries again.
        if (trailJsonDataTable != null)
            return;

        String name = jsonName;
        // Strips a leading slash before resolving the path with Gdx.files.internal.
        if (name.startsWith("/"))
            name = name.substring(1);

        FileHandle fh = Gdx.files.internal(name);
        if (!fh.exists())
            return;

        // Every template must contain all of the keys read below, each with min and max. Values
        // are read as strings and then parsed, and the int fields must parse as integers.
        trailJsonDataTable = new PropertyMap();
        JsonReader reader = new JsonReader();
        JsonValue all = reader.parse(fh);
        for (int i = 0; i < all.size; i++) {
            TrailData trailData = new TrailData();
            JsonValue current = all.get(i);

            String trailName = current.name;
            int state = getState(current.get("file").asString());
            boolean Additive = Boolean.parseBoolean(current.get("additive").asString());
            JsonValue intervalRange = current.get("interval");
            float intervalRangeStart = Float.parseFloat(intervalRange.get("min").asString());
            float intervalRangeEnd = Float.parseFloat(intervalRange.get("max").asString());
            JsonValue gravityRange = current.get("gravity");
            float gravityRangeStart = Float.parseFloat(gravityRange.get("min").asString());
            float gravityRangeEnd = Float.parseFloat(gravityRange.get("max").asString());
            JsonValue maxVelocityRange = current.get("maxVelocity");

            float maxVelocityRangeStart = Float.parseFloat(maxVelocityRange.get("min").asString());
            float maxVelocityRangeEnd = Float.parseFloat(maxVelocityRange.get("max").asString());

            JsonValue noOfParticleRange = current.get("noOfTrails");
            int noOfParticleStart = Integer.parseInt(noOfParticleRange.get("min").asString());
            int noOfParticleEnd = Integer.parseInt(noOfParticleRange.get("max").asString());

            JsonValue horizontalVelocityRange = current.get("horizontalSpeed");
            float horizontalVelocityStart = Float.parseFloat(horizontalVelocityRange.get("min").asString());
            float horizontalVelocityEnd = Float.parseFloat(horizontalVelocityRange.get("max").asString());
            JsonValue verticalVelocityRange = current.get("upwardVelocity");
            float vertialVelocityStart = Float.parseFloat(verticalVelocityRange.get("min").asString());
            float vertialVelocityEnd = Float.parseFloat(verticalVelocityRange.get("max").asString());

            JsonValue scaleRange = current.get("scale");
            float minScale = Float.parseFloat(scaleRange.get("min").asString());
            float maxScale = Float.parseFloat(scaleRange.get("max").asString());

            JsonValue npRange = current.get("noOfParticles");
            int minNp = Integer.parseInt(npRange.get("min").asString());
            int maxNp = Integer.parseInt(npRange.get("max").asString());

            JsonValue animationTimeRange = current.get("animationTime");
            int minAT = Integer.parseInt(animationTimeRange.get("min").asString());
            int maxAT = Integer.parseInt(animationTimeRange.get("max").asString());

            trailData.state = state;

            trailData.minInterval = intervalRangeStart;
            trailData.maxInterval = intervalRangeEnd;

            trailData.minGravity = gravityRangeStart;
            trailData.maxGravity = gravityRangeEnd;

            trailData.minVelocityLimit = maxVelocityRangeStart;
            trailData.maxVelocityLimit = maxVelocityRangeEnd;

            // "noOfTrails" sets how many trails createMultiTrail spawns, while "noOfParticles"
            // below sets the slot count of each trail.
            trailData.minTrails = noOfParticleStart;
            trailData.maxTrails = noOfParticleEnd;

            trailData.minHorizontalSpeed = horizontalVelocityStart;
            trailData.maxHorizontalSpeed = horizontalVelocityEnd;

            trailData.minUpwardVelocity = vertialVelocityStart;
            trailData.maxUpwardVelocity = vertialVelocityEnd;

            trailData.minScale = minScale;
            trailData.maxScale = maxScale;

            trailData.additive = Additive;

            trailData.minParticles = minNp;
            trailData.maxParticles = maxNp;

            trailData.minAnimationTime = minAT;
            trailData.maxAnimationTime = maxAT;
            trailJsonDataTable.put(GameUtils.toKey(trailName), trailData);
        }

    }

    /**
     * Draws only active slots, each offset by half the animation's width and height so that it is
     * centered on the position saved at spawn time. Every slot uses the entity's scale.
     */
    private void paintFrames(PolygonSpriteBatch g, Vector22 cameraCords) {
        for (int i = 0; i < frameAnimations.length; i++) {
            if (!isComplete[i]) {
                FrameAnimation frameAnimation = frameAnimations[i];
                Bitmap.drawLineBitmap(g,
                        frameAnimation.grid[frameAnimation.width][frameAnimation.height], positions[i].x - frameAnimation.getWidth() / 2, positions[i].y - frameAnimation.getHeight() / 2, frameAnimation.getWidth() / 2,
                        frameAnimation.getHeight() / 2, 0, getScaleX(), getScaleY(), cameraCords);
            }
        }
        if (Debug.debugEnabled)
            Bitmap.drawPoint(g, position.x, position.y, cameraCords);

    }

    /**
     * Rebuilds all three arrays on each initialize, so a reused pooled trail can take a different
     * particle count.
     */
    private void setUpArrays() {
        frameAnimations = new FrameAnimation[noOfParticles];
        for (int particleIndex = 0; particleIndex < frameAnimations.length; particleIndex++) {
            // The loop variable is copied because the anonymous class may only capture an
            // effectively final local.
            int finalParticleIndex = particleIndex;

            // The anonymous entity exists only to receive callbacks; its animationStateComplete is
            // the hook that frees this slot.
            frameAnimations[particleIndex] = new FrameAnimation(new CombatEntity(-1) {
                public int index;

                {
                    index = finalParticleIndex;
                }

                @Override
                public void paint(PolygonSpriteBatch g, Vector22 cameraCords) {

                }

                @Override
                public void animationEvent(int animIndex, float normalisedTime, String animationID) {

                }

                @Override
                public void animationStateComplete(int animIndex) {
                    Trail.getIsComplete(Trail.this)[finalParticleIndex] = true;
                }

                @Override
                public boolean onCollision(CombatEntity entity) {
                    return false;
                }

                @Override
                public void update() {

                }

                @Override
                public void resetGameObject() {

                }

                @Override
                public void delayedUpdate() {

                }

                @Override
                public void animationEventOfSkeleton(int index, float normalisedTime, String animationID) {

                }

                @Override
                public void animationStateCompleteOfSkeleton(int animIndex) {

                }
            });
            // Both frame sets are added to every slot's animation; which one plays is chosen by
            // state in update.
            frameAnimations[particleIndex].addAnimation(GameAssets.particleFrames, animationTime);
            frameAnimations[particleIndex].addAnimation(GameAssets.trailFrames, animationTime);
        }

        positions = new Vector22[noOfParticles];
        for (int j = 0; j < positions.length; j++) {
            positions[j] = new Vector22();

        }

        isComplete = new boolean[noOfParticles];
        for (int i1 = 0; i1 < isComplete.length; i1++) {
            // All slots start free, so nothing is drawn or updated until the timer spawns into
            // them.
            isComplete[i1] = true;
        }

    }

    public void initialize() {
        setUpArrays();
        timer.resetWithDuration(spawnInterval);
        timer.start(true);
        latestIndex = 0;
        if (caller != null)
            drawOrder = caller.drawOrder;
    }

    @Override
    public void onDestroy() {
        Trail.pool.returnObject(this);
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector22 cameraCords) {

        if (isAdditiveAnim) {
            // Additive trails are handed to DrawOrderMarker under 1 instead of being drawn here;
            // paintAdditiveDirect draws with additive blending.
            DrawOrderMarker.addGameObject(1, this);
        } else
            paintFrames(g, cameraCords);
    }

    @Override
    public void animationEvent(int arg0, float arg1, String arg2) {

    }

    @Override
    public void animationStateComplete(int arg0) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect arg0) {
        // Reports inside for any rect.
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(CombatEntity arg0) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    public void paintAdditiveDirect(PolygonSpriteBatch g, Vector22 cameraCords) {
        // Keeps the source blend factor and sets the destination factor to GL_ONE, so particle
        // colors add onto what is beneath. The previous factors are not restored here.
        g.setBlendFunction(g.getBlendSrcFunc(), GL20.GL_ONE);
        paintFrames(g, cameraCords);
    }

    public void setSpawnInterval(float nuInterval) {
        // Only the timer is changed; spawnInterval keeps its value, so the next initialize uses
        // the original interval.
        timer.resetWithDuration(nuInterval);
        timer.start(true);
    }

    public void stopEmission() {
        // Once the timer is stopped, update removes the trail after its remaining particles
        // finish.
        timer.stop();
    }

    @Override
    public void update() {
        if (!timer.isRunning()) {
            // remove once every particle animation has finished
            boolean areAllRemoveAnimation = true;
            // With zero particles the array is empty, so the trail is removed as soon as emission
            // stops.
            for (int i = 0; i < isComplete.length; i++) {
                if (isComplete[i] == false) {
                    areAllRemoveAnimation = false;
                }
            }
            if (areAllRemoveAnimation) {
                setRemove(true);
                return;
            }
        }
        // Emission stops once the emitter is outside GameScene.activeRect with positive y
        // velocity.
        if (!isPositionInsideRect(GameScene.activeRect) && velocity.y > 0) {
            stopEmission();
        }
        // When following a bone, velocity and gravity are ignored and the emitter is placed at
        // bone.getWorldX(), bone.getWorldY().
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            // drift sideways while slowing down, then apply gravity
            position.x += velocity.x * movingDirection;

            // Drift slows by 0.01 per update and is clamped at 0, so a speed of 5 stops after
            // about 500 updates.
            if ((velocity.x -= 0.01f) <= 0) {
                velocity.x = 0;
            }
            SpritePhysics.applyGravity(this);
        }
        if (timer.tick()) {
            {
                // If the next slot is still animating, this tick spawns nothing and latestIndex
                // stays put, so the count of live particles never exceeds the slot count.
                if (isComplete[latestIndex]) {
                    isComplete[latestIndex] = false;
                    // The spawn position is copied once and not changed afterward, so particles
                    // stay where they were emitted while the emitter moves on.
                    positions[latestIndex].copyFrom(position);
                    frameAnimations[latestIndex].setAnimation(state, true, 1);
                    latestIndex++;
                    // Wraps the ring; for example, with 3 slots, spawning runs through 0, 1, 2 and
                    // then 0 again.
                    if (latestIndex == frameAnimations.length)
                        latestIndex = 0;
                }
            }

        }

        // Advances only active slots; each slot's completion callback sets its flag back to true.
        for (int i = 0; i < frameAnimations.length; i++) {
            if (!isComplete[i]) {
                frameAnimations[i].update();
            }
        }


    }
}
