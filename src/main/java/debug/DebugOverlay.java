package debug;

public class DebugOverlay {
}
