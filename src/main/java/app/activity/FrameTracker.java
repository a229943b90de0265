/*
 * Static recorder with no instances: every hook writes into two shared StringBuilders, header for
 * one-time skeleton definitions and data for per-frame lines, and nothing reaches disk until save
 * joins them. Lines are appended only while isActive holds, but the frame counter and the
 * app-state fields update regardless, so frame numbers keep counting while nothing is written.
 * After writing, save calls reset, which clears both buffers and the id map for the next
 * recording.
 */
package app.activity;

import com.taltavik.debug.LogFile;

import java.io.IOException;
import java.util.HashMap;

/**
 * Records gameplay frame by frame for com.taltavik.debug.GameplayRecordingPlayerView: each
 * tracked skeleton's path and scale go to the header, and each frame lists the skeletons' positions
 * and scales, with the bitmaps, touches and buttons of the frame as extra lines the player skips.
 * It records only while switched on with setActive(true) and while the HUD is enabled and
 * tracking with no dialog up; setActive(false) writes the recording to log/recording.txt.
 * It also keeps where the app is (activity, screen state) for the recording's notes.
 */
public class FrameTracker {
    public static final String FILE_NAME = "recording.txt";
    public static final int FPS = 60;

    /**
     * active is the master switch and the other three flags gate it; only active's change from
     * true to false triggers a save.
     */
    public static boolean active;
    public static boolean enabled;
    public static boolean tracking;
    public static boolean dialogShown;
    public static String activityName = "";
    public static String screenState = "";
    public static int frameNumber;
    /**
     * Gives each skeleton path a sequential id in first-seen order, the first path 0 and the next
     * 1; reset clears it so ids restart per recording.
     */
    static final HashMap<String, Integer> skeletonIds = new HashMap<>();
    static StringBuilder header = new StringBuilder();
    static StringBuilder data = new StringBuilder();

    public static boolean isActive() {
        return active && enabled && tracking && !dialogShown;
    }

    public static void setActive(boolean value) {
        // Saving only when active goes from true to false means repeated setActive(false) calls
        // write once; save runs before active is cleared.
        if (active && !value) {
            save();
        }
        active = value;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setTracking(boolean value) {
        tracking = value;
    }

    public static void setDialogShown(boolean value) {
        dialogShown = value;
        note("dialog:" + value);
    }

    public static void setActivity(String name) {
        activityName = name;
        note("activity:" + name);
    }

    public static void screenHidden() {
        screenState = "hidden";
        note("screen:hidden");
    }

    public static void screenResumed() {
        screenState = "resumed";
        note("screen:resumed");
    }

    public static void screenResult(boolean isError, String message) {
        screenState = isError ? "error" : "result";
        note("screen:" + screenState + "," + message);
    }

    public static void beginFrame() {
        // Counts even while inactive, so the first recorded frame can carry a number such as 37
        // rather than 1 if recording starts mid-session.
        frameNumber++;
        if (isActive()) data.append("frame#").append(frameNumber).append('\n');
    }

    public static void beginPass(int pass) {
        note("pass:" + pass);
    }

    public static void endFrame(boolean last) {
        // The last frame only ends a recording already switched on; with active false this does
        // nothing.
        if (last && active) {
            setActive(false);
        }
    }

    public static void trackSkeleton(String skeletonPath, float scale, int animationId, float x, float y,
                                     float scaleX, float scaleY, float rotation, boolean flip, float endTime) {
        if (!isActive()) return;
        Integer id = skeletonIds.get(skeletonPath);
        if (id == null) {
            // size() taken before the put is the next free id, e.g. with two known paths the new
            // one gets 2.
            id = skeletonIds.size();
            skeletonIds.put(skeletonPath, id);
            header.append('@').append(id).append('\n')
                    .append("path:").append(skeletonPath).append('\n')
                    .append("scale:").append(scale).append('\n');
        }
        // Each call adds an entry to the current frame, even for a skeleton already tracked in it.
        data.append('@').append(id).append('\n')
                .append("pos:").append(x).append(',').append(y).append('\n')
                .append("scale:").append(scaleX).append(',').append(scaleY).append('\n')
                .append("anim:").append(animationId).append(',').append(rotation).append(',')
                .append(flip).append(',').append(endTime).append('\n');
    }

    public static void record(String path, float x, float y, float scaleX, float scaleY, float rotation,
                              float pivotX, float pivotY) {
        note("img:" + path + "," + x + "," + y + "," + scaleX + "," + scaleY + "," + rotation + ","
                + pivotX + "," + pivotY);
    }

    public static void recordName(String name, float x, float y, int rotation) {
        note("name:" + name + "," + x + "," + y + "," + rotation);
    }

    public static void recordTouch(int pointer, int x, int y) {
        note("touch:" + pointer + "," + x + "," + y);
    }

    public static void recordButton(int pointer) {
        note("button:" + pointer);
    }

    /** Drops what was recorded and starts again from frame 0. */
    public static void reset() {
        frameNumber = 0;
        skeletonIds.clear();
        header = new StringBuilder();
        data = new StringBuilder();
    }

    /**
     * The one gate for every non-skeleton line; setDialogShown(true) sets the flag first, so its
     * own "dialog:true" note is dropped while "dialog:false" is kept.
     */
    static void note(String line) {
        if (isActive()) data.append(line).append('\n');
    }

    static void save() {
        // Empty data means nothing was tracked or noted, so no file is created.
        if (data.length() == 0) return;
        LogFile file = new LogFile(FILE_NAME, null);
        try {
            // Layout is the header entries, then an fps line, then a #data marker before the frame
            // lines.
            file.bufferedWriter.write(header + "fps:" + FPS + "\n#data\n" + data);
            file.bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Clears the buffers whether or not the write succeeded.
        reset();
    }
}
