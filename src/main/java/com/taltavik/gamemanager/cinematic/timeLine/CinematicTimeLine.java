package com.taltavik.gamemanager.cinematic.timeLine;

import cinematic.Cinematic;
import com.taltavik.gamemanager.GameEntity;

/**
 * One property of one entity over the time of a cinematic, from keys written in the cinematic
 * node's attributes as "time:value|time:value" (seconds).
 * <p>
 * Properties: "x" and "y" move the entity by the value from where it stood when the cinematic
 * started; "rotation", "scaleX" and "scaleY" set the value; "event" sends the key's value
 * ("name,arg,...") to the entity as a cinematic action when the time passes the key. Numbers
 * between two keys are interpolated linearly and hold their first/last value outside the keys.
 */
public class CinematicTimeLine {

    public String property;
    public float[] times;
    public String[] values;
    public Cinematic cinematic;

    /** Time of the last apply; keyed actions fire for the keys passed since. */
    public float lastTime = -1;

    public CinematicTimeLine(String property, String data, Cinematic cinematic) {
        this.property = property;
        this.cinematic = cinematic;
        String[] keys = data.split("\\|");
        times = new float[keys.length];
        values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i].trim();
            int colon = key.indexOf(':');
            times[i] = Float.parseFloat(key.substring(0, colon).trim());
            values[i] = key.substring(colon + 1).trim();
        }
    }

    /** The line for a property: "sound" lines play sounds, the others are CinematicTimeLines. */
    public static CinematicTimeLine create(String property, String data, Cinematic cinematic) {
        if (property.equalsIgnoreCase("sound")) {
            return new SoundTimeLine(property, data, cinematic);
        }
        return new CinematicTimeLine(property, data, cinematic);
    }

    /** Resets the keyed actions so the line plays again from the given time. */
    public void start(float time) {
        lastTime = time;
    }

    /**
     * Applies the line at the given time. startX and startY are where the entity stood when the
     * cinematic started.
     */
    public void apply(GameEntity entity, float time, float startX, float startY) {
        if (times.length == 0) return;
        if (isKeyed()) {
            for (int i = 0; i < times.length; i++) {
                if (passed(times[i], time)) {
                    onKey(entity, i);
                }
            }
        } else {
            float value = valueAt(time);
            if (property.equalsIgnoreCase("x")) {
                entity.position.x = startX + value;
            } else if (property.equalsIgnoreCase("y")) {
                entity.position.y = startY + value;
            } else if (property.equalsIgnoreCase("rotation")) {
                entity.rotation = value;
            } else if (property.equalsIgnoreCase("scaleX")) {
                entity.setScale(value, entity.getScaleY());
            } else if (property.equalsIgnoreCase("scaleY")) {
                entity.setScale(entity.getScaleX(), value);
            }
        }
        lastTime = time;
        float duration = cinematic.duration;
        entity.onCinematicTimeLineApplied(this, duration > 0 ? time / duration : 1, cinematic);
    }

    /** Lines whose keys are actions rather than numbers. */
    public boolean isKeyed() {
        return property.equalsIgnoreCase("event");
    }

    /** True when the time moved onto or past the key since the last apply, either way. */
    public final boolean passed(float keyTime, float time) {
        if (lastTime < 0) return keyTime <= time;
        if (time >= lastTime) return keyTime > lastTime && keyTime <= time;
        return keyTime < lastTime && keyTime >= time;
    }

    public void onKey(GameEntity entity, int index) {
        String[] split = values[index].split(",");
        entity.onCinematicAction(split[0], split);
    }

    public float valueAt(float time) {
        if (time <= times[0]) return Float.parseFloat(values[0]);
        int last = times.length - 1;
        if (time >= times[last]) return Float.parseFloat(values[last]);
        for (int i = 0; i < last; i++) {
            if (time >= times[i] && time <= times[i + 1]) {
                float a = Float.parseFloat(values[i]);
                float b = Float.parseFloat(values[i + 1]);
                float span = times[i + 1] - times[i];
                float p = span > 0 ? (time - times[i]) / span : 1;
                return a + (b - a) * p;
            }
        }
        return Float.parseFloat(values[last]);
    }

    /** Lines without sounds have none to stop. */
    public void stopSounds(GameEntity entity) {
    }

    public void dispose() {
        cinematic = null;
    }
}
