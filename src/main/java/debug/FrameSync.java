package debug;

public class FrameSync {
}
