/*
 * Static helpers that dispose the bitmaps behind sprite frames, skipping null frames, null bitmaps
 * and null arrays; reset clears the static loaded flag.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

public class TextureDisposer {
	public static boolean loaded;
	public TextureDisposer() {
		
	}
	
	public static void init() {
		
	}
	
	public static void reset() {
		loaded = false;
	}
	
	static public void disposeTexture (SpriteFrame texture){
		if (texture != null && texture.bitmap != null)
			disposeBitmap(texture.bitmap);
	}

	static public void disposeBitmap (Bitmap texture){
		if (texture != null)
			texture.dispose();
	}
	
	static public void disposeTextures (SpriteFrame [] texture){
		if (texture != null) {
			// Null entries in the array are skipped by disposeTexture, so a partly filled array is
			// handled.
			for (int i = 0; i < texture.length; i++) {
				disposeTexture(texture[i]);
			}
		}
	}

	public boolean released = false;
}
