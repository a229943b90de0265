/*
 * Wraps one Spine skeleton and its AnimationState so that game code can play animations by numeric
 * id, count a fixed number of plays, and step time in fixed 1/60 s ticks. Spine events that the
 * state raises come back through onAnimationEvent, which sends each event to exactly one of: a
 * camera trigger, vibration, a sound, slow motion, or the SkeletonListener. The soundHandles map
 * is shared state: SoundManager fills it through the onProgress callback, and updateSounds,
 * savePositions, handleSoundEvent and onAnimationInterrupted remove entries from it. Call an
 * animation setter before any time getter or setter that reads track 0, then call update once per
 * frame. The static render methods all end in the shared SkeletonRendererRI.
 */
package com.taltavik.platform;

import app.camera.Camera2;

import app.credits.GameplayView;

import util.EntryIterator;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;
import util.SkeletonListener;
import engine.SoundChannel;

import app.entity.SpineAnimationData;

import app.booster.ProgressListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.multispine.ri_spine.SkeletonRendererRI;
import com.taltavik.multispine.ri_spine.SkeletonRI;
import com.taltavik.gamemanager.AnimationListener;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.DebugStopPanel;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;

import app.activity.FrameTracker;

import debug.Logger;
import debug.Logger2;

import debug.Debugger;

/**
 * Implements ProgressListener so that SoundManager can pass back, through onProgress, the handle
 * of a sound that this wrapper started.
 */
public class SpineSkeletonWrapper implements ProgressListener {

    /**
     * Its null check decides whether sound events are handled at all. onAnimationInterrupted reads
     * key 1 of this map as an int[] of sound ids to stop.
     */
    public PropertyMap soundIds;
    public AnimationState animationState;
    /**
     * Kept non-negative by setTimeScale. It is the first factor of the step in advanceTime.
     */
    public float timeScale;
    public SkeletonRI skeleton;
    public TextureAtlas atlas;
    public AnimationStateData stateData;
    /**
     * The second factor of the step in advanceTime. The constructors set it to 1.
     */
    public float speed;
    public SkeletonListener listener;
    /**
     * Maps an event's float value to the SpineEventData that the sound and slow-motion handlers
     * act on.
     */
    public PropertyMap eventData;
    public PropertyMap soundHandles; // sound id -> handle of the playing sound
    public ObjectList eventListeners;
    public String skeletonPath;
    public String atlasPath;
    public GameEntity owner;
    /**
     * Read from GameGDX at class load, and assigned again by each loading constructor.
     */
    public static SkeletonRendererRI sharedRenderer = GameGDX.instance.skeletonRenderer;
    public static boolean initialized = false;
    public SpineAnimationData skeletonData;
    /**
     * -1 means Spine loops the animation by itself. Any other value is the number of plays before
     * completion is reported.
     */
    public int animLoopCount;
    /**
     * Plays finished so far. setAnimationInternal resets it to 0, and onTrackComplete increments
     * it.
     */
    public int loopIteration;
    public boolean updateSkeleton;
    /**
     * Id of the animation on track 0. It stays 0 until an animation has been set.
     */
    public int currentAnimId;
    public boolean paused = false;
    /**
     * Set when the last counted play completes. Cleared when a new animation is set.
     */
    public boolean atEnd;
    /**
     * Animation id to start looping after update reports the pending completion. 0 means nothing
     * is queued.
     */
    public int queuedTrack;
    public boolean checkBounds;
    public boolean eventsDisabled;
    /**
     * Set by onTrackComplete and consumed once by update or updateThrottled, so the listener hears
     * about the completion after the pose has been applied.
     */
    public boolean pendingComplete;
    /**
     * True when the requested animation could not be found. logSkeletonDebug checks it and skips
     * its output.
     */
    public boolean animationMissing;
    public boolean loopingSoundsWarned = false;
    /**
     * Counts update ticks between volume refreshes.
     */
    public int tickCounter = 0;

    public SpineSkeletonWrapper() {
    }

    public static void init() {
    }
    /**
     * Removing through the iterator lets finished sounds be dropped from the map while it is being
     * walked. Sounds that are still playing take the owner's current volume.
     */
    public final void updateSounds()
    {
        if(soundHandles==null || owner==null)
            return;
        for(EntryIterator iterator = soundHandles.keys();iterator.hasNext();)
        {
            int soundId = (Integer) iterator.next();
            long handle = (Long) soundHandles.get(soundId);
            SoundChannel sound = SoundManager.getSound(soundId);
            if(!sound.isPlaying(handle))
            {
                iterator.remove();
            }
            else
            {
                sound.updateVolume(handle,owner.volume);
            }
        }
    }
    /**
     * With animLoopCount 3, this is true once loopIteration reaches 2. With -1 it never holds,
     * because loopIteration starts at 0 and onTrackComplete only increments it for counted loops.
     */
    public boolean isAtLastLoop()
    {
        return loopIteration == animLoopCount - 1;
    }

    public SpineSkeletonWrapper(final SkeletonListener listener,SpineAnimationData spineAnimationData,boolean sID) {
        this(listener, spineAnimationData);
        // Returns early unless sounds are muted; the animations are walked only when sID is also
        // set.
        if (!GameController.soundsMuted) return;
        if (sID) {
            Array<Animation> anims = skeleton.getData().getAnimations();
            for (int i = 0; i < anims.size; i++) {
                // The maker's runtime called Animation.f() here; Spine 3.5 has no such member.
            }
        }
    }

    public static void renderEntityCopy(PolygonSpriteBatch batch, Skeleton skeleton, GameEntity entity) {
        renderEntity(batch, skeleton, entity);
    }

    /**
     * When the debug panel stops animation painting, nothing is drawn or cached. Otherwise the
     * shared renderer builds the slot meshes for the entity.
     */
    public static void renderEntity(PolygonSpriteBatch batch, Skeleton skeleton, GameEntity entity) {
        if (DebugStopPanel.animationPaintStopped) {
            return;
        }
        sharedRenderer.cacheSlotMeshes(batch, skeleton, entity);
    }

    /**
     * Draws first and then logs. The cast to SkeletonRI and getEndTime can both throw, for example
     * before any animation is set; the catch keeps either failure from escaping the draw call.
     */
    public static void renderSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 transform, boolean detectDown) {

        if (DebugStopPanel.animationPaintStopped) {
            return;
        }
        sharedRenderer.drawWithOffset(batch, skeleton, transform, detectDown);
        if (!detectDown) {
            try {
                logSkeletonDebug(((SkeletonRI) skeleton).wrapper.skeleton);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses Vector22.DEFAULT and no detectDown, so every draw made through this method is also
     * logged.
     */
    public static void renderWithDefaults(PolygonSpriteBatch batch, Skeleton skeleton) {
        renderSkeleton(batch, skeleton, Vector22.DEFAULT, false);
    }

    public static void renderWithSettings(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 transform) {
        renderSkeleton(batch, skeleton, transform, false);
    }

    // The other names callers draw a skeleton by: two arguments draw at the default transform,
    // a Vector22 draws at that transform, a flag is renderSkeleton's detectDown.
    public static void render(PolygonSpriteBatch batch, Skeleton skeleton) {
        renderWithDefaults(batch, skeleton);
    }

    public static void render(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 transform) {
        renderWithSettings(batch, skeleton, transform);
    }

    public static void paint(PolygonSpriteBatch batch, Skeleton skeleton) {
        renderWithDefaults(batch, skeleton);
    }

    public static void paint(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 transform) {
        renderWithSettings(batch, skeleton, transform);
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        renderWithDefaults(batch, skeleton);
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 transform) {
        renderWithSettings(batch, skeleton, transform);
    }

    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton) {
        renderWithDefaults(batch, skeleton);
    }

    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 transform) {
        renderWithSettings(batch, skeleton, transform);
    }

    public static void paintSkeleton(PolygonSpriteBatch batch, Skeleton skeleton) {
        renderWithDefaults(batch, skeleton);
    }

    public static void paintSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 transform) {
        renderWithSettings(batch, skeleton, transform);
    }

    /**
     * Draws at Vector22.DEFAULT, the same as the two-argument render.
     */
    public static void paintWithoutOffset(PolygonSpriteBatch batch, Skeleton skeleton) {
        renderWithDefaults(batch, skeleton);
    }

    public static void drawWithOffset(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 transform) {
        renderWithSettings(batch, skeleton, transform);
    }

    /**
     * Passes the detectDown flag straight through. When the flag is true, the debug logging is
     * skipped.
     */
    public static void renderWithOffset(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 transform, boolean detectDown) {
        renderSkeleton(batch, skeleton, transform, detectDown);
    }

    public static void paintAtPoint(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 transform, boolean detectDown) {
        renderSkeleton(batch, skeleton, transform, detectDown);
    }

    /**
     * Goes through renderEntityCopy to the renderer's cacheSlotMeshes rather than drawing.
     */
    public static void renderToCache(PolygonSpriteBatch batch, Skeleton skeleton, GameEntity entity) {
        renderEntityCopy(batch, skeleton, entity);
    }

    /**
     * queuedTrack must be stored after setAnimationInternal, because that method clears it. If the
     * animation is not found, the early return still leaves the queue set here.
     */
    public void playAnimationQueued(int animID, boolean isLooped, int track) {
        setAnimationInternal(animID, isLooped?-1:1);
        queuedTrack = track;
    }

    /**
     * A loops value of -1 loops forever. Any other value counts plays; for example, 2 plays the
     * animation twice before completion is reported.
     */
    public void playAnimation(final String animName, int loops) {
        int animID = GameUtils.stringToId(animName);
        setAnimationInternal(animID, loops);
    }

    public void loopAnimation(final String animName, boolean loop) {
        int animID = GameUtils.stringToId(animName);
        setAnimationLooped(animID, loop);
    }

    public void setSpeed(float value) {
        speed = value;
    }

    /**
     * The owner only changes when the listener is a GameEntity, so a listener of another kind
     * leaves the earlier owner in place. A null listener leaves both ownerClassName and owner
     * unchanged.
     */
    public void setListener(final SkeletonListener listener) {
        this.listener = listener;
        if(listener!=null) {
            ownerClassName = listener.getClass().getSimpleName();
            if(listener instanceof GameEntity)
            {
                owner = (GameEntity) listener;
            }
        }
    }
    public final void setTrackTime(float time,AnimationState.TrackEntry track) {
        track.setTrackTime(time);
    }
    /** setTime's other name: the time of track 0. */
    public void setTrackTime(float time) {
        setTime(time);
    }
    /** The time track 0 has played (what setTrackTime sets). */
    public float getTrackTime() {
        // Throws instead of returning 0 when track 0 is empty.
        AnimationState.TrackEntry track = animationState.getCurrent(0);
        if (track == null) {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return track.getTrackTime();
    }
    /** The length of the current animation; getDuration's other name. */
    public float getTrackDuration() {
        return getDuration();
    }
    public void setFrame(float frame,float totalFrames) {
        AnimationState.TrackEntry track = animationState.getCurrent(0);
        if (track == null) {
            throw new RuntimeException("Set animation needs to be called before setting frame");
        }
        // This maps a frame to track time. Frame 15 of 30 with track.getAnimationEnd() = 2 gives 1.0. A
        // totalFrames of 0 gives an infinite or NaN time, and an empty track 0 throws.
        float normalizedTime = frame * track.getAnimationEnd() / totalFrames;
        setTrackTime(normalizedTime, track);
    }

    public void setOwner(final SkeletonListener owner) {
        setListener(owner);
    }

    /**
     * The ids become names for findAnimation. Unlike mixAnimationsNotifying, this method passes
     * the lookup results to setMix without a null check.
     */
    public void mixAnimations(int anim1, int anim2, float mixTime) {
        Animation a = stateData.getSkeletonData().findAnimation(PlatformService.idToString(anim1));
        Animation b = stateData.getSkeletonData().findAnimation(PlatformService.idToString(anim2));
        stateData.setMix(a, b, mixTime);
    }

    public void setMix(int anim1, int anim2, float mixTime) {
        mixAnimations(anim1, anim2, mixTime);
    }

    public void mixAnimationObjects(Animation a, Animation b, float mixTime) {
        stateData.setMix(a, b, mixTime);
    }

    /**
     * The name overload of setMix resolves both names itself.
     */
    public void mixAnimationsByName(final String anim1, final String anim2, float mixTime) {
        Animation a = stateData.getSkeletonData().findAnimation(anim1);
        stateData.setMix(anim1, anim2, mixTime);
    }

   /**
    * Mixes only when both names resolve. It then notifies every AnimationListener added through
    * addListener.
    */
   public void mixAnimationsNotifying(int anim1, int anim2, float mixTime) {
        Animation a = stateData.getSkeletonData().findAnimation(PlatformService.idToString(anim1));
        if(a!=null) {
            Animation b = stateData.getSkeletonData().findAnimation(PlatformService.idToString(anim2));
            if(b!=null) {
                stateData.setMix(a, b, mixTime);

                if(getListeners()!=null) {
                    EntryIterator iterator = getListeners().iterator();
                    while(iterator.hasNext())
                    {
                        ((AnimationListener) iterator.next()).onAnimationMix(a,b,mixTime);
                    }
                }
            }
        }
    }

    /**
     * The list is created on first use, and this method does not check for duplicates.
     */
    public void addListener(AnimationListener listener) {
        if(eventListeners==null) {
            eventListeners = new ObjectList();
        }
        eventListeners.add(listener);
    }

    /**
     * The value becomes the track time directly, with no scaling by duration. setFrame is the
     * method that scales a frame into time.
     */
    public void setTime(float normalizedTime) {
        AnimationState.TrackEntry track = animationState.getCurrent(0);
        if (track == null) {
            throw new RuntimeException("Set animation needs to be called before setting time");
        }
        setTrackTime(normalizedTime, track);
    }

    /**
     * A negative scale such as -2 is stored as 2, so time never runs backward through this setter.
     */
    public void setTimeScale(float scale) {
        timeScale = Math.abs(scale);
    }

    /**
     * Handles start slow motion events. Returns true if the given eventTime corresponds to an event that
     * handles a slow motion, false otherwise.
     * @param eventTime float
     * @return boolean
     */
    public final boolean handleSlowMotionEvent(float eventTime) {
        // An event whose float value is 0 is never treated as slow motion, and it falls through to
        // the listener.
        if (this.eventData == null || eventTime == 0 || !this.eventData.containsKey(eventTime)) {
            return false;
        }

        SpineEventData sEvent = (SpineEventData) this.eventData.get(eventTime);
        if (sEvent.command == SpineEventData.Command.START_SLOW_MOTION) {
            // The running slow motion is reset before the new one starts with the event's scale,
            // duration and ramp.
            GameplayView.slowMotion.reset();
            GameplayView.startSlowMotion(sEvent.slowMotionScale, sEvent.slowMotionDuration, sEvent.slowMotionRamp);
            return true;
        }
        return false;
    }

    /**
     * Handles sound events. Returns true if the given eventTime corresponds to an event that handles a sound,
     * false otherwise.
     * @param eventTime float
     * @return boolean
     */
    public final boolean handleSoundEvent(float eventTime) {
        // All three maps must exist; otherwise every event is passed on to the next handler.
        if (this.soundIds == null || this.soundHandles == null || this.eventData == null || eventTime == 0 || !this.eventData.containsKey(eventTime)) {
            return false;
        }

        SpineEventData sEvent = (SpineEventData) this.eventData.get(eventTime);

        // A stop event is consumed even when no handle is tracked for the sound.
        if (sEvent.command == SpineEventData.Command.STOP_SOUND) {
            int soundId = sEvent.soundId;
            Long handle = (Long) this.soundHandles.get(soundId);

            if (null != handle) {
                SoundManager.stopPlayback(soundId, handle);
                this.soundHandles.remove(soundId);
            }
            return true;
        } else {
            float volume = sEvent.volume;

            // One-shot play. The volume is scaled by the owner's volume when an owner exists; for
            // example, 0.5 with an owner volume of 0.8 plays at 0.4.
            if (sEvent.command == SpineEventData.Command.PLAY_SOUND && sEvent.loops != -1) {
                int id = sEvent.soundId;
                SoundManager.playWithCallback(id, (owner != null) ? (volume * owner.volume) : volume, false, "ONCE SPINE SOUND from " + owner + ", path: ", this);
                return true;
            } else if (sEvent.command == SpineEventData.Command.PLAY_SOUND && sEvent.loops == -1) {
                int id = sEvent.soundId;
                Long handle = (Long) this.soundHandles.get(id);
                // If we're already playing a sound of this type, skip replay
                if (null != handle && SoundManager.isPlaying(id, handle)) {
                    return true;
                }
                // Passes this wrapper as the progress callback, so onProgress stores the returned
                // handle and applies the unscaled event volume.
                SoundManager.playNamedWithProgress(id, (owner == null) ? volume : (owner.volume * volume), true, null, this, volume);
                SoundManager.getSound(id);
                return true;
            }
        }
        // Other commands return false, and onAnimationEvent goes on to the slow-motion check.
        return false;
    }

    /* Stops every tracked sound handle and removes it from the map */
    public void savePositions() {
        // This is the same map, not a copy, so removal through the iterator changes soundHandles
        // itself.
        PropertyMap handlesClone = this.soundHandles;
        if (null == handlesClone) {
            return;
        }
        EntryIterator it = handlesClone.keys();
        while(it.hasNext())
        {
            Integer soundId = (Integer) it.next();
            Long handle = (Long) soundHandles.get(soundId);
            if (handle != null) {
                SoundManager.stopPlayback(soundId, handle);
                it.remove();
            }
        }
    }

    public void stopSounds() {
        savePositions();
    }

    /** Stops the tracked sounds, empties the tracks and puts the skeleton in its setup pose. */
    public void reset() {
        // Sounds stop first, then the tracks are cleared, and then the bones return to the setup
        // pose.
        savePositions();
        animationState.clearTracks();
        skeleton.setToSetupPose();
    }

    /** Poses the skeleton for the current track time at once, without advancing it. */
    public void refresh() {
        applySkeletonState();
        skeleton.updateWorldTransform();
    }

    /**
     * The world transform is computed at the start of each call, from the pose applied in the
     * previous call. refresh computes it at once instead.
     */
    public void update() {
        if (DebugStopPanel.animationUpdateStopped) {
            return;
        }
        if (updateSkeleton) {
            skeleton.updateWorldTransform();
        }
        advanceTime();
        applySkeletonState();
        if (Logger.debugEnabled) {
            Logger2.updateCount++;
            Logger2.trackUpdate(listener);
        }
        // The completion is reported once, after the pose has been applied. Any queued animation
        // then starts looping.
        if(pendingComplete) {
            pendingComplete = false;
            if(listener!=null) {
                listener.animationStateCompleteOfSkeleton(currentAnimId);
            }
           if(queuedTrack!=0) {
               setAnimationLooped(queuedTrack, true);
               queuedTrack = 0;
           }
        }
        // The counter runs from 1 to 31 before it resets, so volumes are refreshed every 31st
        // call.
        ++ tickCounter;
        if (tickCounter > 30) {
            tickCounter = 0;
            // refresh volumes of the playing sounds
            updateSounds();
        }
    }

    /**
     * The world transform is updated on every call, but time advances only when frameCounter has
     * reached value. With value 2, time advances once every 3 calls, so the animation runs at a
     * third of its speed; with value 0, it advances on every call. Unlike update, this method does
     * not start a queued animation.
     */
    public void updateThrottled(int value) {
        skeleton.updateWorldTransform();
        if (frameCounter >= value) {
            frameCounter = 0;
            advanceTime();
            applySkeletonState();
            if (Logger.debugEnabled) {
                Logger2.updateCount++;
                Logger2.trackUpdate(listener);
            }
            if(pendingComplete) {
                pendingComplete = false;
                if(listener!=null) {
                    listener.animationStateCompleteOfSkeleton(currentAnimId);
                }
            }
            ++ tickCounter;
            if (tickCounter > 30) {
                tickCounter = 0;
                // refresh volumes of the playing sounds
                updateSounds();
            }
        } else {
            ++frameCounter;
        }
    }

    public void advanceTime() {
        // A fixed 1/60 s step scaled by both factors, regardless of real frame time. For example,
        // a timeScale of 1 and a speed of 0.5 advance 1/120 s per call.
        this.animationState.update(timeScale * 0.016666668F * speed);
    }
    public int frameCounter;

    @Override
    public void onProgress(int index, long handle, float volume) {
        if (handle != -1) {
            this.soundHandles.put(index,handle);
            SoundChannel sound = SoundManager.getSound(index);
            if ((null != sound) && (-1 != volume)) {
                sound.setVolume(handle, volume);
            }
        }
    }
    /**
     * track holds the animation id that the complete listener decodes. Completions of any other
     * animation are ignored. For a count of 3, the first two completions restart the animation
     * once without looping, the third sets pendingComplete, and any later completion does nothing.
     */
    public void onTrackComplete(int track,int time) {
        if(animLoopCount!=-1) {
            if(track != currentAnimId) {
                return;
            }
            loopIteration ++;
            if(loopIteration<animLoopCount) {
                animationState.setAnimation(0, PlatformService.idToString(currentAnimId), false);
            } else if (loopIteration == animLoopCount) {
                pendingComplete = true;
                atEnd = true;
            }
        }


    }
    public String ownerClassName;

    /**
     * Each event reaches at most one handler, and the handlers are checked in the order below.
     */
    public void onAnimationEvent(int track,Event event) {
        if(eventsDisabled) {
            return;
        }
        Debugger.logEvent(event.getInt(),event.getFloat(), event.getString());
        float eventTime = event.getFloat();
        // These two values go to dispatchEventToListener only when checkBounds is set and there is
        // either no owner or the owner's bounds lie inside GameScene.activeRect. The else belongs
        // to the owner check, so when checkBounds is false the event is dropped.
        if(eventTime== 783f || eventTime == 786f)
        {
            if(checkBounds)
                if(owner != null) {
                    if (owner.areObjectBoundsInsideRect(GameScene.activeRect)) {
                        dispatchEventToListener(event);
                    }
                } else {
                    dispatchEventToListener(event);
                }
            return;
        }
        if(eventTime == 784f || eventTime == 785f )
        {
            return;
        }
        // The event string is split on commas and passed as the vibration parameters.
        if(eventTime == 787f) {
            GameController.vibrateFromParams(GeometryUtils.splitString(event.getString(), ","));
            return;
        }
        // Sound handling is tried first, then slow motion, and only then the listener.
        boolean didSound = handleSoundEvent(eventTime);
        if(didSound){
            return;
        }
        if(handleSlowMotionEvent(eventTime)){
            return;
        }

        if(listener != null) {
            listener.animationEventOfSkeleton(event.getInt(),eventTime,event.getString());
        }
    }

    public void applySkeletonState() {
        animationState.apply(skeleton);
    }
    public final void dispatchEventToListener(Event event) {
        // The description string is built only when debugging is enabled; otherwise null is
        // passed.
        String DEBUG_string = Logger.debugEnabled?owner + ", anim: " + GameUtils.idToString(currentAnimId):null;
        postEvent(event.getString(),DEBUG_string);
    }

    /**
     * A single name gets "2" appended in the alternate variant; for example, "shake" becomes
     * "shake2". For a list such as "a,b,c", one entry is picked by GameUtils.randomInt(3), and no
     * suffix is added.
     */
    public final void postEvent(String eventName,String DEBUG_string) {
        String[] eventToUse = GeometryUtils.splitString(eventName,",");
        if(eventToUse.length == 1) {
            String useName = eventToUse[0];
            if(GameUtils.isAlternateVariant()) {
                useName+="2";
            }
            Camera2.trigger(GameUtils.stringToId(useName),DEBUG_string);
        } else {
            int randomIndex = GameUtils.randomInt(eventToUse.length);
            Camera2.trigger(GameUtils.stringToId(eventToUse[randomIndex]),DEBUG_string);
        }
    }
    public void disposeListeners() {
        if(eventListeners!=null) {
            eventListeners.clear();
        }
    }
    /**
     * Only the listener is cleared. owner and ownerClassName keep their values.
     */
    public void clearOwner() {
        this.listener = null;
    }

    /**
     * After this call, update and the time methods fail with a NullPointerException, because
     * animationState and skeleton are null.
     */
    public void dispose() {
        if(skeletonData!=null)
            skeletonData.dispose();
        if(atlas!=null)
            atlas.dispose();
        this.animationState = null;
        this.stateData = null;
        this.skeleton = null;
        this.jsonLoader = null;
        this.atlas = null;
        this.listener = null;
        this.eventListeners = null;
    }

    public String getCurrentAnimName() {
        return GameUtils.idToString(currentAnimId);
    }
    public float getTime() {
        // Returns the track's animation end, which is the animation's length, not the time that
        // has elapsed.
        AnimationState.TrackEntry track = animationState.getCurrent(0);
        if (track == null) {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return track.getAnimationEnd();
    }
    /** The length of the current animation; getTime's other name. */
    public float getDuration() {
        return getTime();
    }

    public ObjectList getListeners() {
        return eventListeners;
    }

    /**
     * Returns the track's animation time, which is the position within the animation as Spine
     * derives it from the track time.
     */
    public float getEndTime() {
        AnimationState.TrackEntry track = animationState.getCurrent(0);
        if (track == null) {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return track.getAnimationTime();
    }

    public float getTimeScale() {
        return timeScale;
    }

    public SkeletonJson jsonLoader;
    /**
     * Stops every tracked sound whose id is listed under key 1 of soundIds and removes its handle,
     * then tells the listener which animation replaced which.
     */
    public void onAnimationInterrupted(int anim1,int anim2) {
        if(soundIds != null && soundHandles!=null) {
            int[] toClear = (int[]) soundIds.get(1);
            for(int i = 0 ; i < toClear.length;i++) {

                Long handle = (Long) soundHandles.get(toClear[i]);
                if(handle!=null) {
                    SoundManager.stopPlayback(toClear[i],handle);
                    soundHandles.remove(toClear[i]);
                }
            }
        }
        if(listener!=null) {
            listener.animationInterruptedOfSkeleton(anim1,anim2);
        }
    }
    /**
     * Builds the skeleton from already loaded data, with Y flipped. The back-link in
     * skeleton.wrapper lets the static logSkeletonDebug reach this wrapper from a bare skeleton.
     */
    public SpineSkeletonWrapper(SkeletonListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        sharedRenderer = GameGDX.instance.skeletonRenderer;

        this.atlas = atlas;
        skeleton = new SkeletonRI(skeletonData);
        skeleton.setFlipY(true);
        skeleton.wrapper = this;
        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);

        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry trackIndex) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry trackIndex) {


            }

            @Override
            public void event(AnimationState.TrackEntry trackIndex, Event event) {
                // Every Spine event is sent through onAnimationEvent, along with its track index.
                onAnimationEvent(trackIndex.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry trackIndex) {

                // The completed animation's name is turned back into an id so onTrackComplete can
                // compare it with currentAnimId. The -99 fills the time argument.
                onTrackComplete(PlatformService.stringToId(trackIndex.getAnimation().getName()), -99);
            }
            @Override
            public void end(AnimationState.TrackEntry trackIndex) {

            }
            @Override
            public void dispose(AnimationState.TrackEntry trackIndex) {

            }
        });
        // Both factors start at 1, so each advanceTime step is 1/60 s.
        timeScale = 1f;
        speed = 1f;
        setListener(listener);

        checkBounds = true;
        updateSkeleton = true;
    }
    /**
     * soundHandles is created only when the data carries soundIds. Otherwise it stays null, and
     * sound events are not handled.
     */
    public SpineSkeletonWrapper(final SkeletonListener listener, final SpineAnimationData skeletonData) {
        this(listener, skeletonData.atlas, skeletonData.skeletonData);
        skeletonPath = skeletonData.path;
        soundIds = skeletonData.animEventFlags;
        eventData = skeletonData.eventDataByTime;
        this.skeletonData = skeletonData;
        if (soundIds != null) {
            this.soundHandles = new PropertyMap(soundIds.size());
        }
    }

    /**
     * Trims the slashes at both ends of the path and, when no atlas name is given, uses the last
     * path segment. For example, "/anims/hero/" loads "anims/hero/hero.atlas" and
     * "anims/hero/hero.json", with the JSON loader's scale applied.
     */
    public SpineSkeletonWrapper(String path, String atlasName, final float scale, final SkeletonListener listener) {
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.skeletonPath = path;
        if (atlasName == null) {
            if (path.lastIndexOf("/") == -1) {
                atlasName = path;
            } else {
                atlasName = path.substring(path.lastIndexOf("/") + 1);
            }
        }
        this.atlasPath = atlasName;
        sharedRenderer = GameGDX.instance.skeletonRenderer;
        atlas = Bitmap.loadTextureAtlas(path + "/" + atlasName + ".atlas");
        jsonLoader = new SkeletonJson(atlas);
        jsonLoader.setScale(scale);


        skeleton = new SkeletonRI(jsonLoader.readSkeletonData(Gdx.files.internal(path + "/" + atlasPath + ".json")));
        skeleton.setFlipY(true);
        skeleton.wrapper = this;
        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        // The state listener is wired the same way as in the constructor that takes loaded data.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry trackIndex) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry trackIndex) {


            }

            @Override
            public void event(AnimationState.TrackEntry trackIndex, Event event) {
                onAnimationEvent(trackIndex.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry trackIndex) {

                onTrackComplete(PlatformService.stringToId(trackIndex.getAnimation().getName()), -99);
            }
            @Override
            public void end(AnimationState.TrackEntry trackIndex) {

            }
            @Override
            public void dispose(AnimationState.TrackEntry trackIndex) {

            }
        });
        timeScale = 1f;
        speed = 1f;
        setListener(listener);

        checkBounds = true;
        updateSkeleton = true;
    }

    /**
     * Returns silently when there is no root bone, no wrapper, no SpineAnimationData, or a missing
     * animation. getEndTime throws when track 0 is empty.
     */
    public static void logSkeletonDebug(final SkeletonRI skeleton) {
        final Bone headBoneLink = skeleton.getRootBone();
        if (headBoneLink == null) return;
        SpineSkeletonWrapper animator = skeleton.wrapper;
        if (animator == null) return;
        SpineAnimationData skeletonData = animator.skeletonData;
        if (skeletonData == null) return;
        if (animator.animationMissing) return;
        final SkeletonData skeletonData2 = skeleton.getData();
        FrameTracker.trackSkeleton(skeletonData2.toString(), skeletonData.scale, animator.currentAnimId, skeleton.getX(), skeleton.getY(), headBoneLink.getWorldScaleX(), headBoneLink.getWorldScaleY(), headBoneLink.getRotation(), skeleton.getFlipX(), animator.getEndTime());
    }

    /**
     * If the name does not resolve, the current animation keeps playing. animationMissing is set
     * only when no animation has been set yet.
     */
    public void setAnimationInternal(int animID, int loops) {

        if (animationState.getData().getSkeletonData().findAnimation(PlatformService.idToString(animID)) == null) {
            if(currentAnimId == 0)
            {
                animationMissing = true;
            }
            return;
        }

        // A new animation drops any queued follow-up animation.
        queuedTrack = 0;

        // The interruption callback, which stops listed sounds, runs only when the id changes.
        // Setting the same id again restarts it at loop 0 without that callback.
        if(currentAnimId!=animID) {
            this.onAnimationInterrupted(currentAnimId, animID);
        }
        currentAnimId = animID;
        this.animLoopCount = loops;
        loopIteration = 0;
        try {
            animationMissing = false;
            atEnd = false;
            // The animation loops inside Spine only for -1. Counted plays are restarted by
            // onTrackComplete.
            animationState.setAnimation(0, PlatformService.idToString(animID), loops==-1);
        } catch (IllegalArgumentException e) {
            animationMissing = true;
            Logger.error("ANIM: " + GameUtils.idToString(animID) + " NOT FOUND IN entity: " + owner + " , skeleton path: " + skeletonPath);
        }
    }
    /**
     * Logs each tracked sound that is still playing, and leaves the map unchanged.
     */
    public void warnLoopingSounds() {
        if (this.soundHandles == null) {
            return;
        }

        for(EntryIterator iterator = this.soundHandles.keys();iterator.hasNext();) {
            int soundId = (Integer) iterator.next();
            SoundChannel sceneSound = SoundManager.getSound(soundId);
            Long handle = (Long) this.soundHandles.get(soundId);
            if (null != handle && null != sceneSound && sceneSound.isPlaying(handle)) {
                Logger.log("LOOPED SPINE SOUND from " + owner + ", path: " + sceneSound.path, (short) 32);
            }
        }
    }
    /**
     * A looped animation gets -1; any other gets a single counted play.
     */
    public void setAnimationLooped(int animID, boolean isLooped) {
        setAnimationInternal(animID, isLooped?-1:1);
    }
}
