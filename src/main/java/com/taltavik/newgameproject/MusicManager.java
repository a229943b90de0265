/*
 * Plays one background music track at a time through static state, using volume fades driven by
 * repeated calls to updateFade. A fade starts when fadeTargetVolume, pendingAction and fading are
 * set. Once the track's volume equals the target, onFadeComplete runs the deferred step named by
 * pendingAction, such as stopping, pausing or starting a queued track, then resets the fade speed
 * and the action. Many methods check whether the current thread's name contains "glthread" and, if
 * so, hand the same work to GameGDX.queueMainThreadTask instead of running it inline. The public
 * names at the end only forward to the main methods.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.platform.GameGDX;
import core.MusicTrack;
import util.Prefs;

public class MusicManager {
    /**
     * The one live track, or null when none is loaded; disposeTrack and clearAll set it back to
     * null.
     */
    public static MusicTrack currentTrack;
    /**
     * Compared against the track's file name in requestTrack; in this class only stopAndClear and
     * clearAll write it, both to null.
     */
    public static String currentTrackName;
    /**
     * Set true by pauseTrack, and by beginPauseFade as soon as its fade starts; cleared by the
     * resume, stop, halt and fade-in paths.
     */
    public static boolean paused;
    /**
     * Last volume given to createTrack or createMenuTrack; applyVolume pushes it back onto the
     * current track.
     */
    public static float volume;
    /**
     * Holds queueTrack's volume until the fade-out finishes; onFadeComplete consumes it and resets
     * it to -1.
     */
    public static float queuedVolume;
    public static String queuedTrackName;

    /**
     * Level that updateFade moves toward; the fade ends only when the track's volume equals it
     * exactly.
     */
    public static float fadeTargetVolume;
    /**
     * Amount handed to GeometryUtils.moveTowards on each updateFade call; beginFadeOut can change
     * it, and onFadeComplete, stopAndClear and clearAll restore 0.01.
     */
    public static float fadeStep = 0.01f;
    public static boolean fading = false;

    /**
     * One of the ACTION_ codes below, read once by onFadeComplete; -999, and the 0 from clearAll,
     * match no case and mean nothing is deferred.
     */
    public static int pendingAction;

    /**
     * Loop count for the queued track, set and cleared together with queuedVolume and
     * queuedTrackName.
     */
    public static int queuedLoopCount;

    private static final int ACTION_FADE = 1000;   // fade then stop
    /**
     * onFadeComplete has no case for this code, so finishing such a fade only resets fadeStep and
     * pendingAction.
     */
    private static final int ACTION_FADEIN_RESUMED = 1001;   // fade in resumed track
    private static final int ACTION_PAUSE = 1002;   // fade then pause
    private static final int ACTION_FADEIN = 1003;   // fade in already playing track
    private static final int ACTION_QUEUE_NEW = 1004;   // apply new track + volume + fadein


    /**
     * Returns true if the user has enabled music in settings.
     * Music is considered muted if multiplier equals 0.
     */
    public static boolean isMusicEnabled() {
        // Prefs.getValue is given "1" as the fallback, so an unset preference counts as enabled;
        // "0.5" gives true and "0" gives false, and a stored value that is not a number makes
        // parseFloat throw NumberFormatException.
        float multiplier = Float.parseFloat(Prefs.getValue("storageMusicMultiplier", "1"));
        return multiplier != 0;
    }

    public static void replaceTrack(int id) {
        // Stops and disposes the current track first. Only id 1 then assigns a new track, the menu
        // track; any other id leaves no new track. Nothing is started here; requestTrack follows
        // with resumeTrack.
        stopTrack();
        disposeTrack();

        if (id == 1) {
            currentTrack = createMenuTrack();
        }

    }

    public static void updateFade() {
        // Does nothing unless a fade is active and a track exists; it applies the result of
        // GeometryUtils.moveTowards on the current volume, the target and fadeStep.
        if (fading && currentTrack != null) {
            currentTrack.setVolume(GeometryUtils.moveTowards(currentTrack.getVolume(), fadeTargetVolume, fadeStep));

            if (currentTrack.getVolume() == fadeTargetVolume) {
                // Cleared before onFadeComplete so that a new fade started there, such as the
                // queued track's fade-in, is not switched off afterwards.
                fading = false;

                // Execute DEFERRED ACTION
                onFadeComplete();
            }
        }
    }

    public static void onFadeComplete() {
        // Runs the step deferred by whoever started the fade; ACTION_FADEIN and
        // ACTION_FADEIN_RESUMED need nothing more.
        switch (pendingAction) {
            case ACTION_FADE:
                stopTrack();
                break;

            case ACTION_PAUSE:
                pauseTrack();
                break;

            case ACTION_FADEIN:
                // already playing + faded to new target -> done
                break;

            case ACTION_QUEUE_NEW:
                // Create the queued track and fade it in
                playTrackFadeIn(queuedVolume, queuedTrackName, queuedLoopCount);
                queuedVolume = -1;
                queuedTrackName = null;
                queuedLoopCount = -1;
                break;
        }

        // Restores the default speed so that a custom speed from beginFadeOut applies to one fade
        // only.
        fadeStep = 0.01f;
        pendingAction = -999;
    }

    /**
     * Disposes the old track, creates the new one, which also records vol in volume, and starts it
     * silent so that updateFade raises it to its default volume.
     */
    public static void playTrackFadeIn(float vol, String path, int loopCount) {
        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            GameGDX.queueMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    disposeTrack();
                    currentTrack = createTrack(vol,path,loopCount);
                    beginFadeIn();
                }
            });
            return;
        }
        disposeTrack();
        currentTrack = createTrack(vol,path,loopCount);
        beginFadeIn();    // start fade-in after creation
    }

    /**
     * Sets the volume to 0 and targets the track's default volume, so this fade rises; resumeTrack
     * then restarts playback. Does nothing without a track.
     */
    public static void beginFadeOutTrack() {
        if(currentTrack==null) return;
        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            GameGDX.queueMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the track can change between queuing the task and
                    // running it.
                    if (currentTrack == null) return;
                    currentTrack.setVolume(0);
                    fadeTargetVolume = currentTrack.getDefaultVolume();
                    pendingAction = ACTION_FADEIN_RESUMED;
                    setFading(true);
                    resumeTrack();
                }
            });
            return;
        }
        currentTrack.setVolume(0);
        fadeTargetVolume = currentTrack.getDefaultVolume();
        pendingAction = ACTION_FADEIN_RESUMED;
        fading = true;
        resumeTrack();
    }

    /**
     * Expects a current track, since there is no null check here. The volume goes to 0 before
     * play() so playback begins silent.
     */
    public static void beginFadeIn() {
        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            GameGDX.queueMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    currentTrack.setVolume(0);
                    paused = false;
                    fadeTargetVolume = currentTrack.getDefaultVolume();
                    pendingAction = ACTION_FADEIN;
                    currentTrack.play();
                    setFading(true);
                }
            });
            return;
        }
        currentTrack.setVolume(0);
        paused = false;
        fadeTargetVolume = currentTrack.getDefaultVolume();
        pendingAction = ACTION_FADEIN;
        currentTrack.play();
        fading = true;
    }

    /**
     * Fades the current track to 0, then onFadeComplete creates and fades in the queued track.
     * Without a current track the queued track is created and faded in at once.
     */
    public static void queueTrack(float vol, String path, int loopCount) {
        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            GameGDX.queueMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    if (currentTrack == null) {
                        playTrackFadeIn(vol, path, loopCount);
                        return;
                    }
                    // The fade-out target and action are set first; onFadeComplete reads the
                    // queued fields only once the volume has reached 0.
                    fadeTargetVolume = 0;
                    pendingAction = ACTION_QUEUE_NEW;
                    setFading(true);

                    setQueuedVolume(vol);
                    setQueuedTrackName(path);
                    setQueuedLoopCount(loopCount);
                }
            });
            return;
        }
        if (currentTrack == null) {
            playTrackFadeIn(vol, path, loopCount);
            return;
        }
        //stop current properly
        fadeTargetVolume = 0;
        pendingAction = ACTION_QUEUE_NEW;
        setFading(true);

        setQueuedVolume(vol);
        setQueuedTrackName(path);
        setQueuedLoopCount(loopCount);
    }


    public static void pauseTrack() {
        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            GameGDX.queueMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    if (currentTrack != null) {
                        paused = true;
                        currentTrack.pause();
                    }
                }
            });
            return;
        }

        if (currentTrack != null) {
            paused = true;
            currentTrack.pause();
        }
    }


    /**
     * paused turns true at once, while pause() is called only when the fade to 0 completes. There
     * is no thread or null check; without a track updateFade does nothing, so the action stays
     * pending.
     */
    public static void beginPauseFade() {
        paused = true;
        fadeTargetVolume = 0;
        pendingAction = ACTION_PAUSE;
        fading = true;
    }


    /**
     * Uses halt() rather than stop(). The deferred branch clears paused even without a track; the
     * inline branch clears it only when a track exists.
     */
    public static void stopPlayback() {
        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            GameGDX.queueMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    paused = false;
                    if(currentTrack!=null) currentTrack.halt();
                }
            });
            return;
        }
        if(currentTrack!=null) {
            paused = false;
            currentTrack.halt();
        }
    }

    public static void stopAndClear() {
        // The pending action is cancelled before disposal, so a fade in progress cannot run its
        // deferred step. fadeTargetVolume and queuedVolume become 1 here, while clearAll zeroes
        // them.
        pendingAction = -999;
        disposeTrack();
        fadeTargetVolume = 1;
        currentTrackName = null;
        fading = false;
        queuedVolume = 1;
        queuedTrackName = null;
        queuedLoopCount = -1;
        fadeStep = 0.01f;
    }

    public static boolean isTrackPlaying() {
        if(currentTrack!=null)return currentTrack.isPlaying();
        return false;
    }

    /**
     * Used both to start a newly created track and to continue a paused one.
     */
    public static void resumeTrack() {
        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            GameGDX.queueMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    if (currentTrack != null) {
                        paused = false;
                        currentTrack.play();
                    }
                }
            });
            return;
        }


        if (currentTrack != null) {
            paused = false;
            currentTrack.play();
        }
    }

    public static void stopTrack() {
        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            GameGDX.queueMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    if (currentTrack != null) {
                        paused = false;
                        currentTrack.stop();
                    }
                }
            });
            return;
        }
        if (currentTrack != null) {
            paused = false;
            currentTrack.stop();
        }
    }

    /**
     * Pushes the stored volume, not the fade's current level; during a fade this jumps the level
     * and updateFade continues from there.
     */
    public static void applyVolume() {

        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            GameGDX.queueMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    if (currentTrack != null) {
                        currentTrack.setVolume(getVolume());
                    }
                }
            });
            return;
        }

        if (currentTrack != null) {
            currentTrack.setVolume(getVolume());
        }
    }

    public static void disposeTrack() {
        if (currentTrack == null) return;
        // The try covers only the inline path and the queuing call; the deferred task runs later,
        // outside it. An inline failure is printed and leaves currentTrack set.
        try {
            if (Thread.currentThread().getName().toLowerCase().contains("glthread")) {
                GameGDX.queueMainThreadTask(new Runnable() {
                    @Override
                    public void run() {
                        currentTrack.stop();
                        currentTrack.dispose();
                        currentTrack = null;
                    }
                });
                return;
            }
            currentTrack.stop();
            currentTrack.dispose();
            currentTrack = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fade-out at the default speed that stops the track when it reaches 0.
     */
    public static void reset() {
        beginFadeOut(0.01f);
    }

    /**
     * speed becomes fadeStep for this fade only; onFadeComplete stops the track and restores 0.01.
     */
    public static void beginFadeOut(float speed) {
        fadeTargetVolume = 0;
        paused = false;
        pendingAction = ACTION_FADE;
        fading = true;
        fadeStep = speed;
    }

    public static void setFading(boolean fading) {
        MusicManager.fading = fading;
    }

    public static void setQueuedTrackName(String queuedTrackName) {
        MusicManager.queuedTrackName = queuedTrackName;
    }

    public static void setQueuedVolume(float queuedVolume) {
        MusicManager.queuedVolume = queuedVolume;
    }

    public static void setQueuedLoopCount(int queuedLoopCount) {
        MusicManager.queuedLoopCount = queuedLoopCount;
    }

    public static float getVolume() {
        return volume;
    }

    /**
     * Records vol so that applyVolume can reapply it later; playback is not started here.
     */
    public static MusicTrack createTrack(float vol, String fileName, int loopCount) {
        volume = vol;
        return new MusicTrack(vol,fileName,loopCount);
    }

    /**
     * Drops the track reference without calling stop or dispose, and resets every other field to
     * zero, false or null.
     */
    public static void clearAll() {
        currentTrack = null;
        currentTrackName = null;
        paused = false;
        pendingAction = 0;
        fadeTargetVolume = 0;
        fading = false;
        queuedVolume = 0;
        queuedTrackName = null;
        queuedLoopCount = 0;
        fadeStep = 0.01f;
    }

    public static void changeTrack(int id) {
            replaceTrack(id);
    }

    /**
     * Same as changeTrack, except that from a glthread-named thread the switch is queued.
     */
    public static void changeTrackSafely(int id) {
        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            GameGDX.queueMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    changeTrack(id);
                }
            });
        }

        else replaceTrack(id);
    }

    public static void requestTrack(int id) {
        // Returns early only for id 4 when the track's file name equals currentTrackName; with
        // currentTrackName null, String.equals is false, so the change goes ahead. Otherwise it
        // always queues a change followed by resumeTrack, whatever the thread.
        if(currentTrack!=null && currentTrack.getFileName().equals(currentTrackName) && id == 4) return;
        GameGDX.queueMainThreadTask(new Runnable() {
            @Override
            public void run() {
                MusicManager.changeTrack(id);
                MusicManager.resumeTrack();
            }
        });
    }

    /**
     * Always queued: disposes, creates and starts the track with resumeTrack, without any fade.
     */
    public static void playTrackAsync(float vol, String path, int loopCount) {
        GameGDX.queueMainThreadTask(new Runnable() {
            @Override
            public void run() {
                MusicManager.disposeTrack();
                currentTrack = createTrack(vol, path, loopCount);
                MusicManager.resumeTrack();
            }
        });
    }

    public static MusicTrack createMenuTrack() {
        // volume is set to the same 0.6 given to the track, so applyVolume keeps that level.
        volume = 0.6f;
        return new MusicTrack(0.6f,"audio/menuMusic.ogg",-1);
    }

    /**
     * Sets the level directly on both paths with no deferral; only the non-glthread path catches
     * exceptions.
     */
    public static void setTrackVolume(float v) {
        if(Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            if(currentTrack!=null){
                currentTrack.setVolume(v);
            }
        }else if(currentTrack!=null){
            try {
                currentTrack.setVolume(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // ---- the names the beat-'em-up views and ViewSplash/ViewGameplay/ScreenPause/ScreenLoading use for the
    // ---- same steps (their app-generation twins call the names on the right)

    public static void switchMusicOnThread(int id) {
        changeTrackSafely(id);
    }

    public static void startFadeIn() {
        beginFadeIn();
    }

    public static void stopMusic() {
        stopTrack();
    }

    public static void deallocate() {
        stopAndClear();
    }
}
