/*
 * Loads a file's bitmaps as TextureFrame objects, one frame per bitmap, and releases a frame array
 * through the inherited helpers.
 */
package engine;

import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * SpriteFrame under the name GameAssets uses for it.
 */
public class TextureFrame extends SpriteFrame {

    public static TextureFrame[] loadFrames(String path) throws IOException {
        com.taltavik.platform.Bitmap[] bitmaps = loadBitmaps(path);
        TextureFrame[] frames = new TextureFrame[bitmaps.length];
        for (int i = 0; i < frames.length; i++) {
            // Every slot needs an instance before fill, which receives the frames and the bitmaps
            // together.
            frames[i] = new TextureFrame();
        }
        fill(frames, bitmaps);
        return frames;
    }

    public static void disposeFrames(SpriteFrame[] frames) {
        disposeAll(frames);
    }
}
