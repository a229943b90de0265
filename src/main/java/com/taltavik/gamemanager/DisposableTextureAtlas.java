package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Atlas whose dispose releases each texture on its own, ignoring per-texture exceptions, then
 * empties the set before the base dispose runs.
 */
public class DisposableTextureAtlas extends TextureAtlas {

    @Override
    public void dispose() {
        final ObjectSet<Texture> textures = getTextures();
        for (Texture t : textures) {
            // a texture that fails to release must not stop the others
            try {
                t.dispose();
            } catch (Exception ex) { }
        }
        textures.clear();
        super.dispose();
    }
}
