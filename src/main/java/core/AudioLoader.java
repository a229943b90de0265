package core;

import com.taltavik.newgameproject.SoundManager;

/**
 * Loads one sound effect through SoundManager and gives its id.
 */
public class AudioLoader extends SoundManager {

    public static int loadSound(String path) {
        int id = soundId(path);
        loadSoundFile(id, path, 1);
        return id;
    }
}
