/*
 * Static store of trail images. load fills bitmapCache with still images and animationCache with
 * frame animations from entries whose name contains "animated", each keyed by the last path
 * segment, and then creates a pool of TrailRenderer. obtainTrail takes a renderer from the pool
 * and sets it up, and release returns it. unload disposes everything and nulls the caches and the
 * pool, so load must run before obtainTrail.
 */
package app.trail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.platform.Bitmap;
import engine.TextureFrame;

import java.io.IOException;
import util.PropertyMap;
import app.collections.ObjectList;

public class TrailManager {
    public static PropertyMap bitmapCache;
    public static PropertyMap animationCache;

    public static ObjectPool pool;


    /**
     * Disposes every cached animation and bitmap, then drops the caches and the pool so load can
     * build them again.
     */
    public static void unload() {
        if (animationCache != null){
            Object[] keys = animationCache.keyArray();
            for (int i = 0; i < keys.length; i++) {
                ((FrameAnimation) animationCache.get((String) keys[i])).dispose();
            }
            animationCache = null;
        }

        if (bitmapCache != null){
            Object[] keys = bitmapCache.keyArray();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) bitmapCache.get((String) keys[i])).dispose();
            }
            bitmapCache = null;
        }
        if (pool != null) pool.dispose();
        pool = null;
    }

    public static TrailRenderer obtainTrail(TrailParams evt, GameEntity entity){
        TrailRenderer tbt =  (TrailRenderer) pool.obtain(TrailRenderer.class);
        // When the pool gives no renderer, the shortage is logged and null is returned, so callers
        // must handle null.
        if (tbt == null){
            Bullet.logPoolEmpty("BitmapTrail");
            return null;
        }
        tbt.setup(evt, entity);
        return tbt;
    }

    /**
     * Recurses into entries where isDirectory() is true, and adds pathWithoutExtension() of any other entry whose extension() contains
     * "png" anywhere, not only as an extension.
     */
    public static void collectPngs(FileHandle dir, ObjectList result) {
        FileHandle[] children = dir.list();

        for (FileHandle child : children) {
            if (child.isDirectory()) {
                collectPngs(child, result);
            } else {
                if (child.extension().contains("png")) {
                    result.add(child.pathWithoutExtension());
                }
            }
        }
    }

    public static void load(int poolLimit){
        Bitmap.loadAtlasPath("Images/trails/package");
        animationCache = new PropertyMap();
        bitmapCache = new PropertyMap();


        ObjectList dirNames = new ObjectList();
        // File paths come back without their extension and sit alongside the atlas region names
        // added below.
        collectFiles("Images/trails/", dirNames);

        TextureAtlas atlas = (TextureAtlas) Bitmap.atlasMap.get("Images/trails/package.atlas");
        if (atlas != null) {
            for (int j = 0; j < atlas.getRegions().size; j++) {
                TextureAtlas.AtlasRegion ar = atlas.getRegions().get(j);

                // Atlas region names get the "Images/trails/" prefix so they look like file paths.
                // Animated regions are left for the second pass.
                if (!ar.name.contains("animated")) dirNames.add("Images/trails/" + ar.name);
            }

        }

        for (int i = 0; i < dirNames.size(); i++) {

            // Removes every "animated" name, from files or regions. The i-- keeps the index in
            // place so the entry that shifts down is not skipped.
            if (((String) dirNames.get(i)).contains("animated")) {
                dirNames.remove((String) dirNames.get(i));
                i--;
                continue;
            }
            Bitmap bitmap = new Bitmap((String) dirNames.get(i));

            String[] splitSlash = ((String)dirNames.get(i)).split("/");

            // The key is the last path segment, so "Images/trails/fire/red" becomes "red". A later
            // entry with the same last segment overwrites an earlier one.
            String bmpName = splitSlash[splitSlash.length - 1];
            bitmapCache.put(bmpName, bitmap);
        }

        dirNames = new ObjectList();
        collectFiles("Images/trails/animated", dirNames);

        // Animated regions are gathered from every loaded atlas, not only the trails atlas.
        for (int m = 0; m < Bitmap.atlasMap.keyArray().length; m++) {
            atlas = (TextureAtlas) Bitmap.atlasMap.get((String) Bitmap.atlasMap.keyArray()[m]);
            for (int j = 0; j < atlas.getRegions().size; j++) {
                TextureAtlas.AtlasRegion ar = atlas.getRegions().get(j);
                if (ar.name.contains("animated")) dirNames.add("Images/trails/" + ar.name);
            }

        }

        for (int i = 0; i < dirNames.size(); i++) {

            FrameAnimation animation = new FrameAnimation(null);
            try {
                // If loading the frames fails, the error is printed and that name is left out of
                // animationCache.
                animation.onTilesChanged(TextureFrame.loadFrames((String)dirNames.get(i)), 150);
                String[] splitSlash = ((String)dirNames.get(i)).split("/");

                String bmpName = splitSlash[splitSlash.length - 1];
                animationCache.put(bmpName, animation);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {
            pool = new ObjectPool();
            // If allocation throws, the error is only printed, so obtainTrail then depends on
            // whatever pool state remains.
            pool.allocate(TrailRenderer.class, poolLimit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void release(TrailRenderer trail){
        // Does nothing after unload has nulled the pool.
        if (pool != null) pool.free(trail);
    }

    // Prefers the extracted asset bundle folder when present
    public static boolean collectFiles(String dir, ObjectList names) {
        // The extracted bundle folder in local storage wins over the internal asset folder for the
        // same path.
        if (Gdx.files.local("assets_bundles_extracted/" + dir).exists()) {
            collectPngs(Gdx.files.local("assets_bundles_extracted/" + dir), names);
        } else {
            collectPngs(Gdx.files.internal(dir), names);
        }
        return false;
    }
}
