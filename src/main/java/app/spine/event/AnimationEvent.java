/*
 * A Spine Event that copies its EventData's float, int and string values when created, and adds an
 * index and a fired flag for callers to track.
 */
package app.spine.event;

import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.EventData;

public class AnimationEvent extends Event {

    public boolean fired = false;
    public int index;

    public AnimationEvent (float time, int index, EventData data) {
        super(time, data);
        setFloat(data.getFloat());
        setInt(data.getInt());
        setString(data.getString());
        this.index = index;
    }
}
