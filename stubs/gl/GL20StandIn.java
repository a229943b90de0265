/*
 * Builds a GL20 proxy that draws nothing and answers queries with fixed values rather than a
 * device's.
 */
package gl;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Stand-in for the device's OpenGL ES 2.0 renderer, for hosts without a GPU (the program's start on the JVM). It
 * draws nothing: it hands out object ids, answers shader compile and link status and framebuffer status as
 * success, size queries with plain values, and every other call with nothing.
 */
public final class GL20StandIn {

    private GL20StandIn() {
    }

    /** A GL20 that draws nothing. */
    public static GL20 create() {
        int[] nextId = {1};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    switch (name) {
                        case "glGenTexture": case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer":
                        case "glCreateShader": case "glCreateProgram":
                            return nextId[0]++;
                        case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers":
                            IntBuffer ids = (IntBuffer) args[1];
                            for (int i = 0; i < (int) args[0]; i++) {
                                ids.put(ids.position() + i, nextId[0]++);
                            }
                            return null;
                        case "glGetShaderiv": case "glGetProgramiv":
                            int pname = (int) args[1];
                            // Unlike a real driver, every shader compiles and every program links,
                            // whatever the source.
                            boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                            ((IntBuffer) args[2]).put(((IntBuffer) args[2]).position(), ok ? 1 : 0);
                            return null;
                        case "glGetIntegerv":
                            // Any integer query but maximum texture size reads 16, not a device
                            // value.
                            int value = (int) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 16;
                            ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), value);
                            return null;
                        case "glCheckFramebufferStatus":
                            return GL20.GL_FRAMEBUFFER_COMPLETE;
                        case "glGetString":
                            return (int) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
                        case "glGetShaderInfoLog": case "glGetProgramInfoLog":
                            return "";
                        default:
                            break;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return 0;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0f;
                    if (type == long.class) return 0L;
                    if (type == String.class) return "";
                    return null;
                });
    }
}
