package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

/**
 * The texture atlas that Bitmap loads its packs with. It reads an atlas as libGDX's TextureAtlas
 * does; the page images come from the pack file's folder or, with the second constructor, from
 * imagesDir.
 */
public class TextureAtlasModified extends TextureAtlas {

    public TextureAtlasModified(FileHandle packFile) {
        super(packFile);
    }

    public TextureAtlasModified(FileHandle packFile, FileHandle imagesDir, boolean flip) {
        super(packFile, imagesDir, flip);
    }
}
