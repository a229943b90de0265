/*
 * Plays sound effects keyed by int ids through two static maps: effectIndex turns a caller id into
 * an asset id built from the normalized file path, and effects turns that asset id into a
 * SoundChannel. The loader methods fill both maps through loadSoundFile, so ids whose paths match
 * share one channel. Each play method checks the same gates in order: maps loaded, current screen
 * id not 400, sfx enabled in GameProgress, channel found. Most play methods then queue a Runnable
 * through GameGDX.queueMainThreadTask rather than playing directly. The pause, resume, stop,
 * update and unload methods walk every channel in effects.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.platform.GameGDX;
import app.booster.ProgressListener;
import app.credits.GameplayView;
import debug.Logger;
import debug.Logger2;
import util.GameUtils;
import util.PropertyMap;
import engine.SoundChannel;
import app.gameplay.GameProgress;
import java.util.Locale;

public class SoundManager {
    /**
     * Asset id (GameUtils.getStringId of the normalized path) to SoundChannel; the play methods
     * return early while this is null.
     */
    public static PropertyMap effects = null;
    /**
     * Caller sound id to asset id, the key into effects; entries stay after unload removes the
     * channel.
     */
    public static PropertyMap effectIndex = null;

    /**
     * Registers with count -1. Ids 223, 367 and victory are also registered by loadLevelSounds; a
     * repeat only rewrites effectIndex, because the channel for that path already exists.
     */
    public static void loadMenuSounds() {
        registerEffect(GameConstants.SoundIds.victory, "audio/victory.ogg");
        registerEffect(152, "audio/gui/insufficient.ogg");
        registerEffect(157, "audio/gui/buttonForward.ogg");
        registerEffect(159, "audio/gui/arrowClick.ogg");
        registerEffect(160, "audio/gui/equip.ogg");
        registerEffect(367, "audio/gui/incrementing.ogg");
        registerEffect(223, "audio/gui/letterImpact.ogg");
        registerEffect(151, "audio/gui/gameover.ogg");
    }

    public static void loadNoSounds() {
    }

    public static void loadLevelSounds() {
        registerEffect(223, "audio/gui/letterImpact.ogg");
        registerEffect(367, "audio/gui/incrementing.ogg");
        registerEffect(GameConstants.SoundIds.victory, "audio/victory.ogg");
    }

    /**
     * Id 229 also maps to a different file in loadExplosionSounds, so whichever loader runs last
     * decides what id 229 plays.
     */
    public static void loadBulletSound() {
        registerEffect(229, "audio/surrounding/bulletHit.ogg");
    }

    /**
     * Drops the old channels first so a skin change loads new files; the effectIndex check keeps
     * unload from reading a null map. A skin named "ninja" gives
     * "audio/player/NINJA/playerHa1.ogg", and Locale.ROOT keeps the uppercasing the same on every
     * device locale.
     */
    public static void loadPlayerSounds() {
        if (effectIndex != null) {
            unload(225);
            unload(226);
            unload(227);
        }
        loadSoundFile(225, "audio/player/" + GameProgress.getCurrentSkin().toUpperCase(Locale.ROOT) + "/playerHa1.ogg", 1);
        loadSoundFile(226, "audio/player/" + GameProgress.getCurrentSkin().toUpperCase(Locale.ROOT) + "/playerHa2.ogg", 1);
        loadSoundFile(227, "audio/player/" + GameProgress.getCurrentSkin().toUpperCase(Locale.ROOT) + "/playerHa3.ogg", 1);
    }

    public static void loadPowerUpSounds() {
        registerEffect(222, "audio/player/powerUp/powerUp.ogg");
        registerEffect(GameConstants.SoundIds.fadeInOut, "audio/gui/fadeinOut.ogg");

    }

    public static void loadExplosionSounds() {
        loadSoundFile(224, "audio/explosion/combo_Firework.ogg", 1);

        // SMALL_BLAST and LAUNCHER_EXPLOSION use the same file, so they resolve to one shared
        // channel.
        loadSoundFile(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg", 1);
        loadSoundFile(VFX.LAUNCHER_EXPLOSION, "audio/explosion/smallExplosion.ogg", 1);

        loadSoundFile(VFX.GROUND_EXPLOSION, "audio/explosion/bigExplosion.ogg", 1);

        loadSoundFile(228, "audio/player/land.ogg", 1);

        loadSoundFile(271, "audio/enemies/enemyDie_small.ogg", 1);

        loadSoundFile(229, "audio/enemies/enemyKnockBack_small.ogg", 1);

        loadSoundFile(230, "audio/enemies/enemyHurt_small.ogg", 1);

        loadSoundFile(231, "audio/enemies/enemyHurt2_small.ogg", 1);
    }

    /**
     * Builds the same asset id as loadSoundFile, except that it trims first. For example, "
     * \\audio\\gui\\equip" becomes "audio/gui/equip.ogg". The ".ogg" test uses contains, so a name
     * with ".ogg" anywhere in it gets no suffix.
     */
    public static int soundId(String path) {
        String cleanPath = path.trim().replace('\\', '/');

        if (cleanPath.startsWith("/")) {
            cleanPath = cleanPath.substring(1);
        }
        if (cleanPath.endsWith("/")) {
            cleanPath = cleanPath.substring(0, cleanPath.length() - 1);
        }
        if (!cleanPath.contains(".ogg")) {
            cleanPath = cleanPath + ".ogg";
        }

        return GameUtils.getStringId(cleanPath);
    }

    /**
     * Replaces both maps with empty ones; the loaders also create them lazily when they are null.
     */
    public static void init() {
        effects = new PropertyMap();
        effectIndex = new PropertyMap();
    }

    /**
     * Keys effects directly by soundId, resolving the path with GameUtils.getString, and leaves
     * effectIndex untouched. It loads only if the internal file exists and otherwise logs it as
     * missing.
     */
    public static void loadEffect(int soundId) {
        if (effects == null) {
            effects = new PropertyMap();
        }
        if (effects.containsKey(soundId)) {
            return;
        }

        String path = GameUtils.getString(soundId);
        Logger.log("loading sound on path " + path);
        if (Gdx.files.internal(path).exists()) {
            effects.put(soundId, new SoundChannel(path));
        } else {
            Logger2.log("Missing Sound " + path, 2000);
        }
    }

    public static void registerEffect(int id, String path) {
        loadSoundFile(id, path, -1);
    }

    public static void registerSound(int id, String path) {
        registerEffect(id, path);
    }

    public static void loadGuiSounds() {
        loadMenuSounds();
    }

    public static void playSoundSimple(int id, float volume, boolean loop) {
        play(id, volume, loop);
    }

    public static void playRandomPlayerHit() {
        playRandomPlayerSound();
    }

    public static void releaseAllSounds() {
        unloadAll();
    }

    /**
     * Whether id has a channel loaded (loadSound / loadSoundFile).
     */
    public static boolean isSoundLoaded(int id) {
        // All four checks are needed: a SoundChannel constructor that threw in loadSoundFile, or
        // an unload, leaves the index entry without a channel, and this then returns false.
        return effects != null && effectIndex != null && effectIndex.containsKey(id) && effects.containsKey(effectIndex.get(id));
    }

    public static void loadSound(int id, String path) {
        loadSoundFile(id, path, -1);
    }

    public static void playSound(int id, float volume, boolean loop, String eventName) {
        playNamed(id, volume, loop, eventName, null);
    }

    /** At full volume, as play(id, 1, loop) does. */
    public static void playSound(int id, boolean loop) {
        play(id, 1f, loop);
    }

    public static void playSound(int id, float volume, boolean loop) {
        play(id, volume, loop);
    }

    /**
     * Rewrites the index entry before checking for an existing channel, so a repeat call always
     * updates the mapping. When the path is already loaded, no new channel is built and the count
     * from the first load stays. A GdxRuntimeException from the constructor is swallowed silently,
     * so the id stays mapped with no channel and later plays are skipped.
     */
    public static void loadSoundFile(int id, String path, int count) {
        if (effects == null) {
            effects = new PropertyMap();
        }
        if (effectIndex == null) {
            effectIndex = new PropertyMap();
        }

        String normalizedPath = path.replace('\\', '/');
        if (normalizedPath.startsWith("/")) {
            normalizedPath = normalizedPath.substring(1);
        }
        if (normalizedPath.endsWith("/")) {
            normalizedPath = normalizedPath.substring(0, normalizedPath.length() - 1);
        }
        if (!normalizedPath.contains(".ogg")) {
            normalizedPath = normalizedPath + ".ogg";
        }

        // For example, "\\audio\\gui\\equip" becomes "audio/gui/equip.ogg" before it is hashed
        // into the asset id.
        int assetId = GameUtils.getStringId(normalizedPath);
        effectIndex.put(id, assetId);

        if (effects.containsKey(assetId)) {
            return;
        }

        try {
            effects.put(assetId, new SoundChannel(normalizedPath, count));
        } catch (GdxRuntimeException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SoundChannel getSound(int id) {
        return findSound(id);
    }

    /**
     * Two lookups: caller id to asset id through effectIndex, then asset id to channel through
     * effects.
     */
    public static SoundChannel findSound(int id) {
        return (SoundChannel) effects.get((Integer) effectIndex.get(id));
    }

    public static int soundIndex(int id) {
        return (Integer) effectIndex.get(id);
    }

    public static void pauseAll() {
        if (effects == null) {
            return;
        }
        // Calls pause on each channel in effects; it does nothing before the map exists.
        for (Object o : effects.toArray()) {
            ((SoundChannel) o).pause();
        }
    }

    public static void pauseAllSounds() {
        pauseAll();
    }

    /** Resumes the sounds pauseAll paused. */
    public static void resumeAll() {
        if (effects == null) {
            return;
        }
        for (Object o : effects.toArray()) {
            ((SoundChannel) o).resume();
        }
    }

    public static void resumeAllSounds() {
        resumeAll();
    }

    public static void stopAllSounds() {
        stopAll();
    }

    public static void stopAll() {
        if (effects == null) {
            return;
        }
        // A try around each channel means one failing stop does not stop the rest.
        Object[] channels = effects.toArray();
        for (int i = 0; i < channels.length; i++) {
            try {
                SoundChannel channel = (SoundChannel) channels[i];
                if (channel != null) {
                    channel.stop();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void updateAll() {
        if (effects == null) {
            return;
        }
        for (Object o : effects.toArray()) {
            ((SoundChannel) o).update();
        }
    }

    public static void play(int id, float volume, boolean loop) {
        playNamed(id, volume, loop, null, null);
    }

    /**
     * Same as the four-argument overload; the event name is not used.
     */
    public static void playWithCallback(int id, float volume, boolean loop, String eventName, ProgressListener listener) {
        playWithCallback(id, volume, loop, listener);
    }

    public static void playWithVolume(int soundId, float volume, boolean loop) {
        playNamedAsync(soundId, volume, loop, null);
    }

    /**
     * Volume 0 and every suppressed case return without telling the callback. On a successful
     * queue, SoundVolumeTask reports a real id only for looping plays.
     */
    public static void playWithCallback(int soundId, float volume, boolean loop, ProgressListener callback) {
        if (volume == 0.0f) {
            return;
        }

        GameScreen currentScreen = GameplayView.currentScreen;
        // Sound is suppressed while the current screen's id is 400; a null screen does not
        // suppress it.
        boolean isBatSelectionScreen = currentScreen != null && currentScreen.id == 400;
        if (effects == null || isBatSelectionScreen) {
            return;
        }

        if (!GameProgress.isSfxEnabled()) {
            return;
        }

        SoundChannel channel = findSound(soundId);
        if (channel == null) {
            return;
        }

        GameGDX.queueMainThreadTask(new SoundVolumeTask(channel, volume, loop, callback, soundId));
    }

    /**
     * Same gates as playWithCallback. The progressValue travels with the DelayedSoundPlayTask to
     * the listener, and eventName is passed as play's path argument.
     */
    public static void playNamedWithProgress(int soundId, float volume, boolean loop, String eventName, ProgressListener callback, float progressValue) {
        if (volume == 0.0f) {
            return;
        }

        GameScreen currentScreen = GameplayView.currentScreen;
        boolean isBatSelectionScreen = currentScreen != null && currentScreen.id == 400;
        if (effects == null || isBatSelectionScreen) {
            return;
        }

        if (!GameProgress.isSfxEnabled()) {
            return;
        }

        SoundChannel channel = findSound(soundId);
        if (channel == null) {
            return;
        }

        GameGDX.queueMainThreadTask(new DelayedSoundPlayTask(channel, volume, loop, eventName, callback, soundId, progressValue));
    }

    /**
     * Unlike the other play methods, this one tells the callback at once with (soundId, -1, -1)
     * when sound is suppressed. It does not reject volume 0 or a missing channel. SoundPlayTask
     * turns a null channel into a -1 report.
     */
    public static void playNamed(int soundId, float volume, boolean loop, String eventName, ProgressListener callback) {
        GameScreen currentScreen = GameplayView.currentScreen;
        boolean isBatSelectionScreen = currentScreen != null && currentScreen.id == 400;
        if (effects == null || isBatSelectionScreen) {
            if (callback != null) {
                callback.onProgress(soundId, -1, -1.0f);
                return;
            }
            return;
        }

        if (!GameProgress.isSfxEnabled()) {
            if (callback != null) {
                callback.onProgress(soundId, -1, -1.0f);
                return;
            }
            return;
        }

        SoundChannel channel = findSound(soundId);
        GameGDX.queueMainThreadTask(new SoundPlayTask(channel, volume, loop, eventName, callback, soundId));
    }

    /**
     * Uses the channel's one-argument play, so no volume is passed.
     */
    public static void playEffect(int soundId, boolean loop) {
        GameScreen currentScreen = GameplayView.currentScreen;
        boolean isBatSelectionScreen = currentScreen != null && currentScreen.id == 400;
        if (effects == null || isBatSelectionScreen) {
            return;
        }

        if (!GameProgress.isSfxEnabled()) {
            return;
        }

        SoundChannel channel = findSound(soundId);
        if (channel == null) {
            return;
        }

        GameGDX.queueMainThreadTask(new Runnable() {
            public void run() {
                channel.play(loop);
            }
        });
    }

    /**
     * Plays on the calling thread instead of queueing, which is how it can return the playback id.
     * Every suppressed or missing case returns -1.
     */
    public static long playAndGetId(int soundId, boolean loop) {
        GameScreen currentScreen = GameplayView.currentScreen;
        boolean isBatSelectionScreen = currentScreen != null && currentScreen.id == 400;
        if (effects == null || isBatSelectionScreen) {
            return -1;
        }

        if (!GameProgress.isSfxEnabled()) {
            return -1;
        }

        SoundChannel channel = findSound(soundId);
        if (channel != null) {
            return channel.play(loop);
        }
        return -1;
    }

    public static boolean isPlaying(int soundId, long playbackId) {
        if (effects == null) {
            return false;
        }

        SoundChannel channel = findSound(soundId);
        if (channel != null) {
            return channel.isPlaying(playbackId);
        }
        return false;
    }

    /**
     * Fire and forget: the same gates as the other queued plays, but no callback and no id.
     */
    public static void playNamedAsync(int soundId, float volume, boolean loop, String eventName) {
        GameScreen currentScreen = GameplayView.currentScreen;
        boolean isBatSelectionScreen = currentScreen != null && currentScreen.id == 400;
        if (effects == null || isBatSelectionScreen) {
            return;
        }

        if (!GameProgress.isSfxEnabled()) {
            return;
        }

        SoundChannel channel = findSound(soundId);
        if (channel == null) {
            return;
        }

        GameGDX.queueMainThreadTask(new Runnable() {
            public void run() {
                channel.play(volume, loop, eventName);
            }
        });
    }

    public static void stopSound(int soundId) {
        if (effects == null) {
            return;
        }
        // The stop is queued through GameGDX.queueMainThreadTask like the plays, rather than run
        // at once.
        final SoundChannel channel = findSound(soundId);
        if (channel == null) {
            return;
        }
        GameGDX.queueMainThreadTask(new Runnable() {
            public void run() {
                channel.stop();
            }
        });
    }

    public static void stopPlayback(int soundId, long playbackId) {
        if (effects == null) {
            return;
        }

        SoundChannel channel = findSound(soundId);
        if (channel == null) {
            return;
        }
        // That one playback stops at once, not queued like stopSound.
        channel.stop(playbackId);
    }

    /**
     * Only 1 and 2 pick the first two ids, so any other value GameUtils.random returns plays 227.
     */
    public static void playRandomPlayerSound() {
        int random = GameUtils.random(1, 4);
        if (random == 1) {
            playEffect(225, false);
        } else if (random == 2) {
            playEffect(226, false);
        } else {
            playEffect(227, false);
        }
    }

    /**
     * Removes and disposes the channel by asset id but keeps the effectIndex entry, so findSound
     * then returns null and plays are skipped until loadSoundFile rebuilds it. Any other id mapped
     * to the same path loses the channel too.
     */
    public static void unload(int id) {
        if (effects == null) {
            return;
        }

        if (!effectIndex.containsKey(id)) {
            return;
        }
        int assetId = soundIndex(id);
        SoundChannel channel = (SoundChannel) effects.remove(assetId);
        if (channel != null) {
            channel.dispose();
        }
    }

    /**
     * An exception stops the dispose loop, but both maps are still cleared afterwards.
     */
    public static void unloadAll() {
        if (effects == null) {
            return;
        }
        try {
            for (Object obj : effects.toArray()) {
                SoundChannel channel = (SoundChannel) obj;
                if (channel != null) {
                    channel.dispose();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        effects.clear();
        effectIndex.clear();
    }
}
