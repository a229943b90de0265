/*
 * Builds a texture atlas at run time. Pixmaps go into packer through packPixmap, updateAtlas
 * copies the packed pages into atlas with linear filters, and findRegion then looks regions up by
 * name. dispose releases packer and atlas together.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPackerModified;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import debug.Logger;

public class AtlasHolder {

    public PixmapPackerModified packer = new PixmapPackerModified(4096, 4096, Pixmap.Format.RGBA8888, 12, true);

    public TextureAtlas atlas = new DisposableTextureAtlas();

    public AtlasHolder() { }

    /**
     * Textures are released one at a time, so a failing one does not stop the rest. The set is
     * cleared before atlas.dispose, so the atlas's own dispose finds no textures left. The packer
     * has its own try, so it is still released when the atlas step throws.
     */
    public void dispose() {
        try {
            ObjectSet<Texture> textures = getTextures();
            for (Texture t : textures) {
                try {
                    t.dispose();
                } catch (Exception ex) { }
            }
            textures.clear();
            atlas.dispose();
        } catch (GdxRuntimeException e) {
            Logger.logWarning("Atlas Already disposed !!");
        }
        try {
            packer.dispose();
        } catch (GdxRuntimeException e) {
            Logger.logWarning("Packer Already disposed !!");
        }
    }

    /**
     * Releases only the packed pages; the packer object and the atlas stay in place.
     */
    public void resetPacker() {
        packer.disposePages();
    }

    public TextureAtlas.AtlasRegion findRegion(String name) {
        return atlas.findRegion(name);
    }

    public ObjectSet<Texture> getTextures() {
        return atlas.getTextures();
    }

    public void packPixmap(String name, Pixmap pixmap, float scale) {
        packer.packPixmap(name, pixmap, scale);
    }

    public void updateAtlas() {
        packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
    }
}
