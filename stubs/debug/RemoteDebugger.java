package debug;

public class RemoteDebugger {
}
