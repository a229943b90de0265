package audio;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.EmptyGameObject;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import app.booster.ProgressListener;
import util.GameUtils;

/**
 * A map node on the "soundNode" layer that plays one sound where it stands. It reads the map's
 * sound attributes as DecoPolygon2 does: soundPath, soundPlayType ("enterScreen" plays it when
 * the node comes into the update area; any other value waits for a "playSound" switch),
 * soundStopType ("exitScreen" stops it when the node leaves that area), soundLoopCount (-1 loops)
 * and soundVolume (scaled by the entity volume).
 */
public class SoundNode extends EmptyGameObject {

    public int soundId = -1;
    /** -1 while no sound has been started. */
    public long soundHandle = -1;
    public boolean playOnEnterScreen;
    public boolean stopOnExitScreen;
    public int soundLoopCount;
    public float soundVolume;

    public SoundNode(MapObjectData mapInfo) {
        super(429, mapInfo);
        String soundPath = (String) mapInfo.attributes.get("soundPath");
        if (soundPath != null) {
            soundId = GameUtils.stableHash(soundPath);
            SoundManager.registerEffect(soundId, soundPath);
        }
        playOnEnterScreen = ((String) mapInfo.attributes.getOrDefault("soundPlayType", "enterScreen")).equals("enterScreen");
        stopOnExitScreen = ((String) mapInfo.attributes.getOrDefault("soundStopType", "exitScreen")).equals("exitScreen");
        soundLoopCount = Integer.parseInt((String) mapInfo.attributes.getOrDefault("soundLoopCount", "1"));
        soundVolume = Float.parseFloat((String) mapInfo.attributes.getOrDefault("soundVolume", "1"));
        updateObjectBounds();
    }

    /** Starts the sound unless it is still playing, so repeated triggers do not stack. */
    public void play() {
        if (soundId == -1 || SoundManager.isPlaying(soundId, soundHandle)) return;
        SoundManager.playNamed(soundId, volume * soundVolume, soundLoopCount == -1, "SOUND NODE " + name + ", path: ", new ProgressListener() {
            @Override
            public void onProgress(int id, long handle, float max) {
                soundHandle = handle;
            }
        });
    }

    public void stop() {
        if (soundId == -1 || soundHandle == -1) return;
        SoundManager.stopPlayback(soundId, soundHandle);
        soundHandle = -1;
    }

    @Override
    public void onAwake() {
        super.onAwake();
        if (playOnEnterScreen) play();
    }

    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        if (stopOnExitScreen) stop();
    }

    /** "playSound" with 0 stops the sound; any other value plays it. */
    @Override
    public void onSwitchEvent(Switch_v2 linkedSwitch, String name, float value) {
        if (name.equalsIgnoreCase("playSound")) {
            if (value == 0) stop();
            else play();
        }
    }

    /** The map bounds (left, top, right, bottom offsets), or the position alone without them. */
    @Override
    public void updateObjectBounds() {
        setMapBounds(this);
    }

    /** Sets an entity's bounds from its map bounds as updateObjectBounds describes; MusicNode uses it too. */
    static void setMapBounds(GameEntity node) {
        float[] bounds = node.entityMapInfo.bounds;
        node.left = node.position.x + (bounds != null ? bounds[0] : 0);
        node.top = node.position.y + (bounds != null ? bounds[1] : 0);
        node.right = node.position.x + (bounds != null ? bounds[2] : 0);
        node.bottom = node.position.y + (bounds != null ? bounds[3] : 0);
    }

    @Override
    public void _deallocateClass() {
        stop();
        super._deallocateClass();
    }
}
