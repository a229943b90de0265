package util;

import com.taltavik.gamemanager.Timer;

/**
 * A frame-counted sampling period (ValsaVia's memory/thermal samples): the game's Timer under the
 * name the performance observer uses; hasElapsed() counts one frame per call.
 */
public class FrameSampler extends Timer {

    public FrameSampler(float durationSeconds) {
        super(durationSeconds);
    }
}
