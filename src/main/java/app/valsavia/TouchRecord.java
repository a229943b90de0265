package app.valsavia;

/**
 * A touch still held down: its pointer id and when it went down (System.currentTimeMillis).
 */
public class TouchRecord {

    private final int pointerId;
    private final long touchDownTime;

    public TouchRecord(int pointerId, long touchDownTime) {
        this.pointerId = pointerId;
        this.touchDownTime = touchDownTime;
    }

    public int getPointerId() {
        return pointerId;
    }

    public long getTouchDownTime() {
        return touchDownTime;
    }
}
