package audio;

import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.EmptyGameObject;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.MusicManager;

/**
 * A map node on the "musicNode" layer: when the level reaches it (the node comes into the update
 * area), its track replaces the music playing, faded through MusicManager. The track comes from
 * the map's sound attributes as SoundNode reads them: soundPath, soundVolume, soundLoopCount (-1,
 * the default, loops) and soundPlayType (any value other than "enterScreen" waits for a
 * "playSound" switch). The node whose track plays now is kept, so a checkpoint can record it and
 * the gameplay view replay it on respawn.
 */
public class MusicNode extends EmptyGameObject {

    /** The node whose track was played last; null before any. */
    public static MusicNode current;

    public String musicPath;
    public float musicVolume;
    public int loopCount;
    public boolean playOnEnterScreen;

    public MusicNode(MapObjectData mapInfo) {
        super(430, mapInfo);
        musicPath = (String) mapInfo.attributes.get("soundPath");
        musicVolume = Float.parseFloat((String) mapInfo.attributes.getOrDefault("soundVolume", "1"));
        loopCount = Integer.parseInt((String) mapInfo.attributes.getOrDefault("soundLoopCount", "-1"));
        playOnEnterScreen = ((String) mapInfo.attributes.getOrDefault("soundPlayType", "enterScreen")).equals("enterScreen");
        updateObjectBounds();
    }

    public static MusicNode getCurrent() {
        return current;
    }

    /**
     * Makes this node's track the music: a playing track fades out first (queueTrack), otherwise
     * the track fades in at once. Nothing changes while the same file is already playing.
     */
    public void play() {
        if (musicPath == null) return;
        current = this;
        if (MusicManager.currentTrack != null && musicPath.equals(MusicManager.currentTrack.getFileName()) && MusicManager.isTrackPlaying()) {
            return;
        }
        if (MusicManager.isTrackPlaying()) {
            MusicManager.queueTrack(musicVolume, musicPath, loopCount);
        } else {
            MusicManager.playTrackFadeIn(musicVolume, musicPath, loopCount);
        }
    }

    @Override
    public void onAwake() {
        super.onAwake();
        if (playOnEnterScreen) play();
    }

    /** "playSound" with 0 fades the music out; any other value plays this node's track. */
    @Override
    public void onSwitchEvent(Switch_v2 linkedSwitch, String name, float value) {
        if (name.equalsIgnoreCase("playSound")) {
            if (value == 0) {
                if (current == this) current = null;
                MusicManager.reset();
            } else {
                play();
            }
        }
    }

    /** The map bounds (left, top, right, bottom offsets), or the position alone without them. */
    @Override
    public void updateObjectBounds() {
        SoundNode.setMapBounds(this);
    }

    @Override
    public void _deallocateClass() {
        if (current == this) current = null;
        super._deallocateClass();
    }
}
