/*
 * Pairs a Vector22 position with a float distance in one mutable public holder.
 */
package collision;

import com.taltavik.gamemanager.Vector22;

public class PointDistance {
    public Vector22 position = null;
    public float distance = 0;

    public PointDistance(Vector22 vector, float distance) {
        this.position = vector; this.distance = distance;
    }
}
