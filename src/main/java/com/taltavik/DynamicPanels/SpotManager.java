/*
 * SpotManager reads the bundled file iap_tool_config.json and keeps the parsed object in config.
 * From it, it builds spotsByView, which maps each view id to its list of spot strings, and it
 * reads the optional useBackgroundThread flag. Any failure is printed, not thrown, and spotsByView
 * stays the empty map created at the start of load.
 */
package com.taltavik.DynamicPanels;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotManager {
    public boolean loaded = false;
    public static JSONObject config;
    public static DictionaryKeyValueTyped spotsByView;
    public static boolean useBackgroundThread = false;

    public static void load(){
        useBackgroundThread = false;
        spotsByView = new DictionaryKeyValueTyped<>();
        try {
            String data = Gdx.files.internal("iap_tool_config.json").readString();
            config = new JSONObject(data);

            // Building into a local map means a parse error partway through leaves spotsByView
            // empty rather than half filled.
            DictionaryKeyValueTyped spotsByViewLocal = new DictionaryKeyValueTyped<>();

            JSONObject spotsByViewConfig = config.getJSONObject("view_ids_vs_spots");
            Iterator<String> keys = spotsByViewConfig.keys();

            while (keys.hasNext()) {
                ArrayList<String> spots = new ArrayList<>();
                String key = keys.next();
                JSONArray spotsJson = spotsByViewConfig.getJSONObject(key).getJSONArray("spots");
                for (int i = 0; i < spotsJson.length(); i++) {
                    spots.add(spotsJson.getString(i));
                }
                spotsByViewLocal.put(key,spots);
            }
            if(spotsByViewLocal.size() > 0){
                spotsByView = spotsByViewLocal;
            }
            // The flag was reset to false at the top, so a config without this key turns
            // background threading off.
            if(config.has("useBackgroundThread")){
                useBackgroundThread = config.getBoolean("useBackgroundThread");
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
