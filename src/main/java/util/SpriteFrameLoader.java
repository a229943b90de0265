package util;

import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * Loads the frames of a sprite animation (see SpriteFrame.loadFrames).
 */
public class SpriteFrameLoader {

    public static SpriteFrame[] loadFrames(String path) throws IOException {
        return SpriteFrame.loadFrames(path);
    }
}
