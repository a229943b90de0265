package com.taltavik.DynamicPanels;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a panel shows, from the "assets" list of a panel pack: "id", "type" ("skeleton", "bitmap"
 * or "font"), "path" and an optional "scale" (1). A skeleton is the folder holding
 * skeleton.atlas and skeleton.skel, read through AssetsBundleManager so downloaded bundles are
 * found; a bitmap is an image path and a font a font path as Bitmap and GameFont take them.
 * Assets are shared by id between panels (PanelManager.getAsset).
 */
public class Asset {
    public String id;
    public String type;
    public String path;
    public float scale;
    public Panel owner;
    public boolean isLoaded;

    public SkeletonData skeletonData;
    public TextureAtlas atlas;
    public Bitmap bitmap;
    public GameFont font;

    public Asset(JSONObject info, Panel owner) throws JSONException {
        this.owner = owner;
        id = info.getString("id");
        type = info.getString("type");
        path = info.getString("path");
        scale = (float) info.optDouble("scale", 1);
    }

    /**
     * Loads the asset; isLoaded tells whether it could. A failure is logged.
     */
    public void load() {
        try {
            if (type.equals("skeleton")) {
                String folder = path.endsWith("/") ? path : path + "/";
                atlas = new TextureAtlas(AssetsBundleManager.getFileHandle(folder + "skeleton.atlas"));
                SkeletonBinary binary = new SkeletonBinary(atlas);
                skeletonData = binary.readSkeletonData(AssetsBundleManager.getFileHandle(folder + "skeleton.skel"));
            } else if (type.equals("bitmap")) {
                bitmap = new Bitmap(path);
            } else if (type.equals("font")) {
                font = new GameFont(path);
            }
            isLoaded = true;
        } catch (Exception e) {
            System.out.println("Asset " + id + " not loaded: " + e);
            isLoaded = false;
        }
    }

    public void deallocate() {
        if (atlas != null) atlas.dispose();
        if (bitmap != null) bitmap.dispose();
        if (font != null) font.dispose();
        atlas = null;
        skeletonData = null;
        bitmap = null;
        font = null;
        isLoaded = false;
    }
}
