package core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

/**
 * One music file streamed through libGDX Music, with the volume it was created at. A loopCount of
 * -1 loops forever; n plays the track n times, restarting it when each run completes.
 */
public class MusicTrack implements Music.OnCompletionListener {

    private final Music music;
    private final String fileName;
    private final float defaultVolume;
    private final int loopCount;
    private int playsLeft;

    public MusicTrack(float defaultVolume, String fileName, int loopCount) {
        this.defaultVolume = defaultVolume;
        this.fileName = fileName;
        this.loopCount = loopCount;
        music = Gdx.audio.newMusic(Gdx.files.internal(fileName));
        music.setVolume(defaultVolume);
        music.setLooping(loopCount < 0);
        music.setOnCompletionListener(this);
    }

    public void play() {
        // A fresh start counts the runs again; resuming a paused track keeps the count.
        if (!music.isPlaying() && music.getPosition() == 0) playsLeft = loopCount - 1;
        music.play();
    }

    @Override
    public void onCompletion(Music m) {
        if (loopCount >= 0 && playsLeft > 0) {
            playsLeft--;
            music.play();
        }
    }

    public void pause() {
        music.pause();
    }

    public void stop() {
        music.stop();
    }

    public void halt() {
        stop();
    }

    public boolean isPlaying() {
        return music.isPlaying();
    }

    public void setVolume(float volume) {
        music.setVolume(volume);
    }

    public float getVolume() {
        return music.getVolume();
    }

    public float getDefaultVolume() {
        return defaultVolume;
    }

    public String getFileName() {
        return fileName;
    }

    public void dispose() {
        music.dispose();
    }
}
