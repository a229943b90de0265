package app.activity;

public class FrameTracker {
}
