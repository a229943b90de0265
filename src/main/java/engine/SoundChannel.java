package engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import debug.Logger;

/**
 * One sound effect file, loaded as a libGDX Sound. Every play gives a playback id (the Sound's id,
 * -1 when nothing played); the channel remembers when each playback started so callers can ask
 * whether it is still playing. count is the most playbacks that may sound at once (-1 for no
 * limit); a play beyond it stops the oldest one.
 */
public class SoundChannel extends com.taltavik.platform.Sound {
    /** Every channel created since the last reset, walked by update(). */
    private static final ArrayList<SoundChannel> channels = new ArrayList<SoundChannel>();

    public final String path;
    public final int count;
    public Sound sound;
    private int duration = -1;

    /** Playback id -> {start time in ms, loop flag (1/0)} in start order. */
    private final ArrayList<Long> playbacks = new ArrayList<Long>();
    private final HashMap<Long, long[]> playbackInfo = new HashMap<Long, long[]>();
    /** Playback id -> the volume last set for it, the base that updateVolume scales. */
    private final HashMap<Long, Float> baseVolumes = new HashMap<Long, Float>();

    public SoundChannel(String path) {
        this(path, -1);
    }

    public SoundChannel(String path, int count) {
        this.path = path;
        this.count = count;
        this.sound = Gdx.audio.newSound(Gdx.files.internal(path));
        synchronized (channels) {
            channels.add(this);
        }
    }

    public long play(boolean loop) {
        return play(1.0f, loop);
    }

    public long play(float volume, boolean loop) {
        if (sound == null) {
            return -1;
        }
        dropFinished(System.currentTimeMillis());
        if (count > 0) {
            while (playbacks.size() >= count) {
                stop(playbacks.get(0));
            }
        }
        long id = loop ? sound.loop(volume) : sound.play(volume);
        if (id != -1) {
            playbacks.add(id);
            playbackInfo.put(id, new long[]{System.currentTimeMillis(), loop ? 1 : 0});
            lastPlayTime = System.currentTimeMillis();
            baseVolumes.put(id, volume);
        }
        return id;
    }

    /**
     * Same as play(volume, loop); a non-null prefix is logged followed by this channel's path.
     */
    public long play(float volume, boolean loop, String prefix) {
        long id = play(volume, loop);
        if (prefix != null && id != -1) {
            Logger.log(prefix + path, (short) 32);
        }
        return id;
    }

    /**
     * A looping playback plays until stopped; any other one until its start plus the file's
     * duration has passed.
     */
    public boolean isPlaying(long id) {
        if (id == -1) {
            return false;
        }
        long[] info = playbackInfo.get(id);
        if (info == null) {
            return false;
        }
        return info[1] == 1 || System.currentTimeMillis() - info[0] < getDuration();
    }

    public boolean isValid(long id) {
        return isPlaying(id);
    }

    public void setVolume(long id, float volume) {
        if (sound == null || !playbackInfo.containsKey(id)) {
            return;
        }
        baseVolumes.put(id, volume);
        sound.setVolume(id, volume);
    }

    /**
     * Scales the volume last set for the playback by factor (e.g. the owner's volume).
     */
    public void updateVolume(long id, float factor) {
        if (sound == null || !playbackInfo.containsKey(id)) {
            return;
        }
        Float base = baseVolumes.get(id);
        sound.setVolume(id, (base == null ? 1.0f : base) * factor);
    }

    public void stop(long id) {
        if (sound != null && id != -1) {
            sound.stop(id);
        }
        forget(id);
    }

    public void stop() {
        if (sound != null) {
            sound.stop();
        }
        playbacks.clear();
        playbackInfo.clear();
        baseVolumes.clear();
    }

    public void pause() {
        if (sound != null) {
            sound.pause();
        }
    }

    public void resume() {
        if (sound != null) {
            sound.resume();
        }
    }

    public void dispose() {
        stop();
        if (sound != null) {
            sound.dispose();
            sound = null;
        }
        synchronized (channels) {
            channels.remove(this);
        }
    }

    /**
     * Length of the file in milliseconds, read once from the Ogg Vorbis headers (0 when unknown).
     */
    public int getDuration() {
        if (duration < 0) {
            duration = readOggDuration(Gdx.files.internal(path));
        }
        return duration;
    }

    private void forget(long id) {
        playbacks.remove(Long.valueOf(id));
        playbackInfo.remove(id);
        baseVolumes.remove(id);
    }

    private void dropFinished(long now) {
        for (Iterator<Long> it = playbacks.iterator(); it.hasNext(); ) {
            long id = it.next();
            long[] info = playbackInfo.get(id);
            if (info == null || (info[1] == 0 && now - info[0] >= getDuration())) {
                it.remove();
                playbackInfo.remove(id);
                baseVolumes.remove(id);
            }
        }
    }

    /**
     * Once a frame: every channel forgets the playbacks that have ended.
     */
    public static void update() {
        long now = System.currentTimeMillis();
        synchronized (channels) {
            for (int i = 0; i < channels.size(); i++) {
                channels.get(i).dropFinished(now);
            }
        }
    }

    /**
     * At a new session the channels of the last one are forgotten (SoundManager loads them again).
     */
    public static void reset() {
        synchronized (channels) {
            channels.clear();
        }
    }

    /**
     * Duration = last page's granule position (samples) / sample rate from the identification
     * header. 0 when the file is missing or is not Ogg Vorbis.
     */
    private static int readOggDuration(FileHandle file) {
        try {
            if (!file.exists()) {
                return 0;
            }
            byte[] data = file.readBytes();
            int header = indexOf(data, new byte[]{1, 'v', 'o', 'r', 'b', 'i', 's'}, 0);
            if (header < 0 || header + 16 > data.length) {
                return 0;
            }
            long sampleRate = readLittleEndian(data, header + 12, 4);
            int lastPage = -1;
            for (int i = data.length - 14; i >= 0; i--) {
                if (data[i] == 'O' && data[i + 1] == 'g' && data[i + 2] == 'g' && data[i + 3] == 'S') {
                    lastPage = i;
                    break;
                }
            }
            if (sampleRate <= 0 || lastPage < 0) {
                return 0;
            }
            long samples = readLittleEndian(data, lastPage + 6, 8);
            return (int) (samples * 1000L / sampleRate);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static long readLittleEndian(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
