package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * What MapObjectData's loaders need from the map being loaded: its bitmaps and fonts, resolved
 * against the map's path and cached by the map. GameScene and PolygonMap (the two generations of
 * the map) both provide them.
 */
public interface MapResources {

    Bitmap loadBitmapResource(String file, String mapPath);

    BitmapFont loadCachedResource(String file, String mapPath);
}
