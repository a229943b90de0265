/*
 * Loads a Spine skeleton with its atlas, or a 3D model with event data from JSON, and turns the
 * animation events into lookup tables used at play time. For skeletons, load reads the atlas and
 * the binary or JSON skeleton, then parseEventTimelines rewrites each handled event's float into a
 * unique key of eventDataByTime and records looping sounds in animEventFlags. For models,
 * loadEvents fills animEvents from data.json and registerEventIds then resolves sound ids and
 * packs flags into those events. Most public constructors also register the instance with
 * GameState.
 */
package app.entity;

import util.MapFileLoader;
import util.PropertyMap;
import debug.ErrorLog;
import debug.Logger;
import app.report.SaveManager;
import app.spine.event.AnimationEvent;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.EventData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineEventData;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpineAnimationData {

    /**
     * Set only by load; it stays 0 after the model constructor and the no-argument constructor.
     */
    public float scale;

    public boolean loaded = false;

    public SkeletonData skeletonData;
    public TextureAtlas atlas;

    /**
     * Maps an animation name to its AnimationEvent array, filled by loadEvents in file order
     * through addEvent.
     */
    public PropertyMap animEvents;
    /**
     * Key 1 holds the sound ids of looping sounds flagged stopOnAnimChange and key 2 those flagged
     * continuePlaying; both arrays are stored even when empty.
     */
    public PropertyMap animEventFlags;

    /**
     * SpineEventData keyed by the float value assigned to each parsed event.
     */
    public PropertyMap eventDataByTime;
    /**
     * After load this is the skeleton path without extension, for example "anims/hero/skeleton";
     * after the model constructor it is animPath as passed.
     */
    public String path;
    public boolean useModel;

    public Model model;

    /**
     * Loads a 3D model with its event data, or otherwise a binary skeleton at scale 1.
     */
    public SpineAnimationData(String animPath, boolean yes) {
        if (yes) {
            useModel = true;
            model = GameAssets.loadModel(animPath + "skeleton.g3db");
            // loadEvents runs first because registerEventIds reads animEvents, which loadEvents
            // creates.
            loadEvents(animPath + "data.json");
            registerEventIds();
            setPath(animPath);
        } else {
            load(animPath, 1.0F, false);
        }
    }

    /**
     * Expects a top-level "events" object of per-name defaults and an "animations" object whose
     * entries each hold an "events" array; each array entry that parses becomes one AnimationEvent
     * under its animation name. Any exception, such as a missing key or an entry naming an event
     * absent from "events", is printed and stops parsing, leaving the events added so far in
     * animEvents.
     */
    public final void loadEvents(String path) {
        try {
            animEvents = new PropertyMap();
            JSONObject jsonObject = new JSONObject(MapFileLoader.loadText(path));

            JSONObject eventsJSON = jsonObject.getJSONObject("events");
            JSONObject animJSON = jsonObject.getJSONObject("animations");

            Iterator<String> iterator = animJSON.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();

                JSONObject animObj = animJSON.getJSONObject(key);
                JSONArray eventArr = animObj.getJSONArray("events");

                for (int i = 0; i < eventArr.length(); i++) {
                    JSONObject event = eventArr.getJSONObject(i);
                    JSONObject d = eventsJSON.getJSONObject(event.getString("name"));

                    float eventTime = event.has("time") ? (float) event.getDouble("time") : 999;

                    int eventFrame = event.has("frame") ? event.getInt("frame") : 999;

                    // Values on the entry win over the per-name defaults in d; 0, 0 and the empty
                    // string apply when neither has them.
                    int intValue = optInt(event, d, "int", 0);
                    float floatValue = optFloat(event, d, "float", 0);
                    String stringValue = optString(event, d, "string", "");

                    addEvent(event.getString("name"), key, eventTime, eventFrame, intValue, floatValue, stringValue);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the key up on the event first, then on the defaults object d, then returns
     * defaultValue; a value that cannot be read as a number is printed and the next source is
     * tried. Example: event {"float": 2.5} with d {"float": 1} gives 2.5, and an event without
     * "float" gives 1.
     */
    public final float optFloat(JSONObject event, JSONObject d, String key, float defaultValue) {
        if (event.has(key)) {
            try {
                return (float) event.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (d.has(key)) {
            try {
                return (float) d.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Same fallback order as optFloat: event, then d, then defaultValue.
     */
    public final int optInt(JSONObject event, JSONObject d, String key, int defaultValue) {
        if (event.has(key)) {
            try {
                return event.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (d.has(key)) {
            try {
                return d.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    /**
     * Same fallback order for strings; a value that getString rejects falls through to d and then
     * to defaultValue.
     */
    public final String optString(JSONObject event, JSONObject d, String key, String defaultValue) {
        if (event.has(key)) {
            try {
                return event.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (d.has(key)) {
            try {
                return d.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    /**
     * Builds the file base from animPath plus "skeleton": "anims/hero" becomes
     * "anims/hero/skeleton", which then gets ".atlas" and ".json" or ".skel". A zero scale is only
     * logged and loading goes on with it.
     */
    public final void load(String animPath, float scale, boolean useJson) {
        if (!animPath.endsWith("/")) animPath += "/";
        if (scale == 0) {
            ErrorLog.log("Scale is 0 for skeleton :" + animPath, 1);
        }
        String fileName = "skeleton";
        animPath += fileName;
        this.scale = scale;
        // The atlas is loaded before the ignore check, so it is set even when the skeleton is
        // skipped.
        atlas = Bitmap.loadTextureAtlas(animPath + ".atlas");
        if (animPath.contains("GameObjects")) {
            Bitmap.resetPacking();
        }

        if (useJson) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(scale);

            // Parsing happens only when isIgnored reports false. Otherwise the method returns
            // with no skeleton data, event tables or path.
            if (!SaveManager.instance.isIgnored(animPath + ".json")) {
                skeletonData = json.readSkeletonData(SaveManager.getFile(animPath + ".json"));
            } else {
                return;
            }
        } else {
            SkeletonBinary json = new SkeletonBinary(atlas);
            json.setScale(scale);

            if (!SaveManager.instance.isIgnored(animPath + ".skel")) {
                skeletonData = json.readSkeletonData(SaveManager.getFile(animPath + ".skel"));

                String temp = animPath.toLowerCase();

                if (temp.contains("vfx") || temp.contains("bullets") || temp.contains("splashscreen")
                        || temp.contains("story") || temp.contains("semibosses/crawlerboss")
                        || temp.contains("zodiacboss") || temp.contains("HUD/wave")) {
                    // The maker's runtime called SkeletonData.t() here; Spine 3.5 has no such member.
                }
            } else {
                return;
            }
        }

        // Runs only after a skeleton was read, since it walks skeletonData; the path handed on has
        // no extension.
        parseEventTimelines(animPath);

        setPath(animPath);
    }

    /**
     * Builds SpineEventData for the sound, particle and slow-motion events found
     * in the skeleton's event timelines and collects the looping sound ids.
     */
    public final void parseEventTimelines(String path) {
        animEventFlags = new PropertyMap();
        eventDataByTime = new PropertyMap();
        int[] stopEventIds = new int[0];
        int[] continueEventIds = new int[0];
        // Key counter for eventDataByTime: the first handled event gets 2000, the next 2001, and
        // so on across all animations, so keys never clash within one parse.
        float timeSorter = 2000f;
        Array<Animation> animations = skeletonData.getAnimations();

        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            Array timelines = animation.getTimelines();

            for (int j = 0; j < timelines.size; j++) {

                if (timelines.get(j) instanceof Animation.EventTimeline) {
                    Animation.EventTimeline e = (Animation.EventTimeline) timelines.get(j);

                    for (int k = 0; k < e.getEvents().length; k++) {
                        Event event = e.getEvents()[k];

                        // These events are skipped before any type check and take no key.
                        if (event.getString().contains("trailEffect")) continue;

                        // Checks run in this order, so an event with float 555 or 556 is a sound
                        // event whatever its int, and int 6000 or 6001 wins over float 620.
                        if (event.getFloat() == 555.0F) {
                            // play sound event
                            String key = event.getString();
                            String[] data = GeometryUtils.splitStringNoRegex(key, "|");
                            SpineEventData eventData = SpineEventData.createSound(data, path, animation);
                            // A null result from a factory drops the event without advancing
                            // timeSorter.
                            if(eventData == null) continue;

                            if (eventData.loops == -1) {
                                // When loops is -1 the split string needs at least three fields,
                                // for example "name|-1|stopOnAnimChange", or data[2] throws.
                                String offsetString = data[2].trim();

                                int offsetEventId = parseEventFlag(offsetString);
                                if (offsetEventId == 1) {
                                    stopEventIds = GeometryUtils.growIntArray(stopEventIds, 1);
                                    stopEventIds[stopEventIds.length - 1] = eventData.soundId;
                                } else if (offsetEventId == 2) {
                                    continueEventIds = GeometryUtils.growIntArray(continueEventIds, 1);
                                    continueEventIds[continueEventIds.length - 1] = eventData.soundId;
                                }
                            }

                            // The event's float becomes its key in eventDataByTime and no longer
                            // equals its type marker.
                            eventDataByTime.put(timeSorter, eventData);
                            event.setFloat(timeSorter);

                        } else if (event.getFloat() == 556.0F) {
                            // stop sound event
                            String soundName = event.getString().trim();
                            SpineEventData eventData = SpineEventData.createStopSound(soundName);

                            if(eventData == null) continue;

                            eventDataByTime.put(timeSorter, eventData);
                            event.setFloat(timeSorter);

                        } else if (event.getInt() == 6000) {
                            // particle start event
                            String key = event.getString().trim();
                            Logger.info("parsing: particle start event: " + key + ", anim: " + animation + ", path: " + path);
                            // Particle start and stop strings are split on commas, slow-motion
                            // strings on "-" and sound strings on "|".
                            String data[] = GeometryUtils.splitString(key, ",");
                            SpineEventData eventData = SpineEventData.createVfx(data, path, animation, skeletonData.getImagesPath());
                            if(eventData == null) continue;

                            eventDataByTime.put(timeSorter, eventData);
                            event.setFloat(timeSorter);

                        } else if (event.getInt() == 6001) {
                            String key = event.getString().trim();
                            String data[] = GeometryUtils.splitString(key, ",");
                            SpineEventData eventData = SpineEventData.createStopVfx(data);
                            if(eventData == null) continue;

                            eventDataByTime.put(timeSorter, eventData);
                            event.setFloat(timeSorter);
                        } else if (event.getFloat() == 620.0F) {
                            String key = event.getString().trim();
                            String[] data = GeometryUtils.splitString(key, "-");
                            SpineEventData eventData = SpineEventData.createSlowMotion(data);
                            if(eventData == null) continue;

                            eventDataByTime.put(timeSorter, eventData);
                            event.setFloat(timeSorter);

                        } else {
                            //no handler available.
                            continue;
                        }
                        // increment sorter so next event in animation does not clash
                        timeSorter += 1f;
                    }
                }
            }
        }
        // Stored under the values parseEventFlag returns, so its result can be used directly as
        // the lookup key.
        animEventFlags.put(1, stopEventIds);
        animEventFlags.put(2, continueEventIds);
    }

    /**
     * Returns 1 for "stopOnAnimChange", 2 for "continuePlaying" and -1 for any other text, which
     * puts the sound in neither list; matching is exact and case-sensitive.
     */
    public final int parseEventFlag(String offsetString) {
        if (offsetString.equals("stopOnAnimChange")) {
            return 1;
        } else if (offsetString.equals("continuePlaying")) {
            return 2;
        }
        return -1;
    }

    /**
     * Iterates over all loaded animation events, registers and loads the sounds
     * of play-sound and stop-sound events and stores their sound ids in the events.
     */
    public final void registerEventIds() {
        animEventFlags = new PropertyMap();

        int[] stopEventIds = new int[0];
        int[] continueEventIds = new int[0];

        Object[] keys = animEvents.keyArray();
        for (int i = 0; i < keys.length; i++) {
            String animationName = (String) keys[i];
            AnimationEvent[] events = (AnimationEvent[]) animEvents.get(animationName);

            // search playSound events and register sound IDs for events
            for (int j = 0; j < events.length; j++) {
                Event ev = (Event) events[j];
                if (ev.getFloat() == 555.0F) {

                    String[] data = GeometryUtils.splitString(ev.getString(), "|");
                    // Example: "big boom|-1|continuePlaying|0.5" gives sound name "big_boom",
                    // loops -1 and a fade of 0.5; with only a name, loops defaults to 1.
                    String soundName = data[0].trim().replace(" ", "_");

                    // A non-numeric loop count throws NumberFormatException, which is not caught
                    // here.
                    int loops = data.length > 1 ? Integer.parseInt(data[1].trim()) : 1;

                    int id = SoundManager.soundId(soundName);
                    SoundManager.loadEffect(id);

                    // store the sound id as the event's int value
                    ev.setInt(id);

                    // looping sounds get the continue type and a flag for animation changes
                    if (loops == -1) {
                        // Set before packing so the packed value carries 557 instead of 555.
                        ev.setFloat(557.0F);

                        String offsetString = data[2].trim();
                        int offsetEventId = parseEventFlag(offsetString);
                        if (offsetEventId == 1) {
                            stopEventIds = GeometryUtils.growIntArray(stopEventIds, 1);
                            stopEventIds[stopEventIds.length - 1] = id;
                        } else if (offsetEventId == 2) {
                            continueEventIds = GeometryUtils.growIntArray(continueEventIds, 1);
                            continueEventIds[continueEventIds.length - 1] = id;
                        }
                    }

                    // With the example above the packed float is 557 << 4 = 8912 plus 5, giving
                    // 8917; a non-looping sound with the default fade 1 gives 555 << 4 | 10 =
                    // 8890. Since the float no longer equals 555, a second call does not treat the
                    // event as a sound again.
                    ev.setFloat(packEventFlags((int) ev.getFloat(), data));

                } else if (ev.getFloat() == 556.0F) {
                    //find registered soundId for events of stopSound
                    String soundName = ev.getString().trim().replace(" ", "_");

                    // Stop events keep their float of 556 and only gain the sound id, with the
                    // name normalised like play events so both resolve to the same id.
                    int id = SoundManager.soundId(soundName);
                    SoundManager.loadEffect(id);

                    ev.setInt(id);
                }
            }
        }
        animEventFlags.put(1, stopEventIds);
        animEventFlags.put(2, continueEventIds);
    }

    /**
     * Puts the type above the low four bits and the fade times 10, truncated, into the low four
     * bits; the two stay apart only while fade times 10 is below 16, that is a fade under 1.6. A
     * fade field that is not a number throws NumberFormatException.
     */
    public final int packEventFlags(int type, String[] data) {
        float fadeDuration = data.length > 3 ? Float.parseFloat(data[3]) : 1;

        int flag = type << 4;

        flag |= (int) (fadeDuration * 10);

        return flag;
    }

    /**
     * Disposes the texture atlas and clears the skeleton and event data.
     */
    public void dispose() {
        // animEvents, model and path are left as they are.
        if (atlas != null)
            atlas.dispose();
        atlas = null;
        skeletonData = null;
        animEventFlags = null;
        eventDataByTime = null;
        loaded = false;
    }

    /**
     * Appends an event with the given values to the event list of the named animation.
     */
    public void addEvent(String name, String AnimationName, float time, int frame, int intValue, float floatValue, String stringValue) {
        // The first event of an animation creates its empty array, so the append below always
        // finds one.
        if (animEvents.get(AnimationName) == null) {
            animEvents.put(AnimationName, new AnimationEvent[0]);
        }

        AnimationEvent[] temp = (AnimationEvent[]) animEvents.lookup(AnimationName);

        // Each call copies the array into one a slot longer, keeping events in the order they were
        // added.
        AnimationEvent[] temp2 = new AnimationEvent[temp.length + 1];

        System.arraycopy(temp, 0, temp2, 0, temp.length);
        EventData eventData = new EventData(name);
        eventData.setInt(intValue);
        eventData.setFloat(floatValue);
        eventData.setString(stringValue);

        AnimationEvent animationEvent = new AnimationEvent(time, frame, eventData);
        temp2[temp2.length - 1] = animationEvent;

        animEvents.put(AnimationName, temp2);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String path) {
        setPath(path);
    }

    public SpineAnimationData(String path, float scale) {
        load(path, scale, false);

        GameState.register(this);
    }

    public SpineAnimationData(String path, float scale, boolean useJson) {
        load(path, scale, useJson);

        GameState.register(this);
    }

    /**
     * Reads no files; only the event tables are built from the given skeleton before registering.
     */
    public SpineAnimationData(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        this.skeletonData = skeletonData;

        parseEventTimelines(path);

        GameState.register(this);
    }

    /**
     * Leaves every field at its default, with no load and no GameState registration.
     */
    public SpineAnimationData() {

    }
}
