package util;

public class SpriteFrameLoader {
}
