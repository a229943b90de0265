package console;

/**
 * The debug console. While it is open in debug mode, GameManager keeps input away from the canvas.
 */
public class DebugConsole {
    public static boolean open;
}
