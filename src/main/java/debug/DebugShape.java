package debug;

import com.badlogic.gdx.graphics.Texture;

/**
 * One sprite outline collected for debugging (Logger2.shapes): the texture it was drawn with
 * and its vertices at that moment. The vertices are copied, since the sprite reuses its array.
 */
public class DebugShape {
    public final Texture texture;
    public final float[] vertices;

    public DebugShape(Texture texture, float[] vertices) {
        this.texture = texture;
        this.vertices = vertices.clone();
    }
}
