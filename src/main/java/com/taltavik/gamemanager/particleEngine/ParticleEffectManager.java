package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.SoundManager;

import collision.EntityCollider;

/**
 * Loads effect folders and hands out ParticleEffects. A folder (e.g.
 * "Images/GameObjects/particleEffects/fire/big/") holds one or more libGDX ".p" effects with their
 * images; an effect is asked for by a name whose last part is the file name without ".p"
 * ("inAir_big/inAir_big" finds inAir_big.p), else the folder's first effect is used. A folder
 * without any effect throws a RuntimeException, which the callers report as a missing effect.
 *
 * An optional "sounds.txt" in the folder lists the effect's sounds: one group per line, the sound
 * paths of a group separated by commas; the owner plays one group, chosen at random, with the
 * effect.
 *
 * Effects started without a listener run on their own: update() and paint() advance and draw
 * them, and they go back to their pool once complete.
 */
public class ParticleEffectManager {

    public static ParticleEffectManager instance;

    public static final Array<ParticleEffect> freeRunning = new Array<>();

    /** Effect files of each loaded folder, in listing order. */
    public final ObjectMap<String, Array<String>> libraries = new ObjectMap<>();
    public final ObjectMap<String, Integer[][]> sounds = new ObjectMap<>();

    public static ParticleEffectManager getInstance() {
        if (instance == null) {
            instance = new ParticleEffectManager();
        }
        return instance;
    }

    public void loadEffect(String path) {
        load(path);
    }

    public void loadFolder(String folder) {
        load(folder);
    }

    /** Loads every effect of the folder of path, once; returns the folder. */
    public String load(String path) {
        String folder = folderOf(path);
        String cleanPath = path.replace('\\', '/');
        Array<String> known = libraries.get(folder);
        if (known != null) {
            if (cleanPath.endsWith(".p") && !known.contains(cleanPath, false)) {
                ParticleEffect.loadTemplate(cleanPath, folder);
                known.add(cleanPath);
            }
            return folder;
        }

        Array<String> files = new Array<>();
        if (cleanPath.endsWith(".p")) {
            files.add(cleanPath);
        } else {
            for (FileHandle file : Gdx.files.internal(folder).list(".p")) {
                files.add(folder + file.name());
            }
            if (files.size == 0) {
                String named = folder + lastPart(folder) + ".p";
                if (Gdx.files.internal(named).exists()) files.add(named);
            }
        }
        if (files.size == 0) {
            throw new GdxRuntimeException("No particle effect in " + folder);
        }
        for (String file : files) {
            ParticleEffect.loadTemplate(file, folder);
        }
        libraries.put(folder, files);
        sounds.put(folder, readSounds(folder));
        return folder;
    }

    /** The effect file of folder that name asks for (its last part), else the first one. */
    public String findEffect(String folder, String name) {
        Array<String> files = libraries.get(folder);
        if (files == null) {
            load(folder);
            files = libraries.get(folder);
        }
        if (name != null) {
            String wanted = lastPart(name.replace('\\', '/'));
            if (wanted.endsWith(".p")) wanted = wanted.substring(0, wanted.length() - 2);
            for (String file : files) {
                if (lastPart(file).equals(wanted + ".p")) return file;
            }
        }
        return files.first();
    }

    public Integer[][] soundsOf(String folder) {
        return sounds.get(folder);
    }

    private Integer[][] readSounds(String folder) {
        FileHandle file = Gdx.files.internal(folder + "sounds.txt");
        if (!file.exists()) return null;
        Array<Integer[]> groups = new Array<>();
        for (String line : file.readString().split("\n")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String[] paths = line.split(",");
            Integer[] group = new Integer[paths.length];
            for (int i = 0; i < paths.length; i++) {
                String soundPath = paths[i].trim();
                int id = SoundManager.soundId(soundPath);
                SoundManager.loadSound(id, soundPath);
                group[i] = id;
            }
            groups.add(group);
        }
        return groups.size == 0 ? null : groups.toArray(Integer[].class);
    }

    /**
     * Creates an effect of folder at (x, y) turned by rotation, scaled (a negative scaleX
     * mirrors it), playing loops times (-1 until stopped). collider, when given, follows the
     * particles' extent; autoStart starts it at once (otherwise start/play does); listener hears
     * of emission end and completion (none: the manager runs the effect).
     */
    public static ParticleEffect createEffect(String folder, String name, float x, float y, float rotation, int loops,
                                              float scaleX, float scaleY, EntityCollider collider, boolean autoStart,
                                              ParticleEffectEventListener listener) {
        ParticleEffectManager manager = getInstance();
        String path = manager.findEffect(manager.load(folder), name);
        ParticleEffect effect = new ParticleEffect();
        effect.x = x;
        effect.y = y;
        effect.rotation = rotation;
        effect.loops = loops;
        effect.scaleX = scaleX;
        effect.scaleY = scaleY;
        effect.collider = collider;
        effect.listener = listener;
        effect.setup(folderOf(folder), path);
        if (autoStart) effect.start();
        return effect;
    }

    public static ParticleEffect obtain(String folder, String name, float x, float y, float rotation, int loops,
                                        float scaleX, float scaleY, EntityCollider collider, boolean autoStart,
                                        ParticleEffectEventListener listener) {
        return createEffect(folder, name, x, y, rotation, loops, scaleX, scaleY, collider, autoStart, listener);
    }

    /** Returns the effect's copy to its pool: now if it is not playing, else once it completes. */
    public static void free(ParticleEffect effect) {
        if (effect == null) return;
        if (effect.playing) {
            effect.freed = true;
        } else {
            effect.releaseEffect();
        }
    }

    /** Advances the effects that run without a listener; frees those that completed. */
    public static void update() {
        for (int i = freeRunning.size - 1; i >= 0; i--) {
            ParticleEffect effect = freeRunning.get(i);
            effect.update();
            if (!effect.playing) {
                freeRunning.removeIndex(i);
                effect.releaseEffect();
            }
        }
    }

    public static void paint(PolygonSpriteBatch batch, Vector22 camera) {
        for (int i = 0; i < freeRunning.size; i++) {
            freeRunning.get(i).draw(batch, camera);
        }
    }

    /** Frees the running effects and forgets the loaded folders (templates stay pooled). */
    public static void reset() {
        for (ParticleEffect effect : freeRunning) {
            effect.releaseEffect();
        }
        freeRunning.clear();
        instance = null;
    }

    static String folderOf(String path) {
        String folder = path.replace('\\', '/');
        if (folder.endsWith(".p") || folder.endsWith(".xml")) {
            folder = folder.substring(0, folder.lastIndexOf('/') + 1);
        } else if (!folder.endsWith("/")) {
            folder = folder + "/";
        }
        return folder;
    }

    static String lastPart(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }
}
