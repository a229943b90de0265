package com.taltavik.gamemanager;

import app.entity.SpineAnimationData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Disposable;
import com.taltavik.platform.Bitmap;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The lists to empty when a view is left. While disposal is enabled, every
 * com.taltavik.platform.ArrayList made registers itself here, and disposeAll empties them all so
 * that what they held can be freed; Bitmaps, Spine data and atlases registered the same way are
 * disposed. What is made while disposal is off (at start-up) is kept.
 */
public class ListsToDisposeLists {
    public static boolean disposeEnabled;
    /** True from the start of disposeAll until the caller sets it back. */
    public static boolean isDisposing;
    static final ArrayList<Collection<?>> lists = new ArrayList<>();

    public static void init() {
        synchronized (lists) {
            lists.clear();
        }
        synchronized (resources) {
            resources.clear();
        }
        isDisposing = false;
    }

    public static void init(boolean enabled) {
        init();
        disposeEnabled = enabled;
    }

    public static void setDisposeEnabled(boolean enabled) {
        disposeEnabled = enabled;
    }

    public static void setEnabled(boolean enabled) {
        disposeEnabled = enabled;
    }

    public static void register(Collection<?> list) {
        if (!disposeEnabled) return;
        synchronized (lists) {
            lists.add(list);
        }
    }

    /**
     * Resources (Bitmaps, Spine animation data, atlases) made while disposal is enabled; disposeAll
     * disposes them with the lists.
     */
    static final ArrayList<Object> resources = new ArrayList<>();

    public static void register(Object resource) {
        if (resource instanceof Collection) {
            register((Collection<?>) resource);
            return;
        }
        if (!disposeEnabled || resource == null) return;
        synchronized (resources) {
            resources.add(resource);
        }
    }

    public static void registerAtlas(TextureAtlas atlas) {
        register((Object) atlas);
    }

    static void disposeResource(Object resource) {
        try {
            if (resource instanceof Bitmap) {
                ((Bitmap) resource).dispose();
            } else if (resource instanceof SpineAnimationData) {
                ((SpineAnimationData) resource).dispose();
            } else if (resource instanceof Disposable) {
                ((Disposable) resource).dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void disposeAll() {
        isDisposing = true;
        synchronized (lists) {
            for (Collection<?> list : lists) {
                list.clear();
            }
            lists.clear();
        }
        synchronized (resources) {
            for (Object resource : resources) {
                disposeResource(resource);
            }
            resources.clear();
        }
    }
}
