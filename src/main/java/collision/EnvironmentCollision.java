package collision;

import com.taltavik.gamemanager.GameEntity;

/**
 * Box of a map object taken from its "bounds" attribute: {left, top, right, bottom} as offsets
 * from the object's position, so the box moves with the object.
 */
public class EnvironmentCollision extends EntityCollider {

    public float[] offsets;

    public EnvironmentCollision(GameEntity entity, float[] bounds) {
        super(entity);
        this.offsets = bounds;
        updateBounds();
    }

    @Override
    public void updateBounds() {
        if (offsets == null || offsets.length < 4) {
            super.updateBounds();
            return;
        }
        float x = entity != null ? entity.position.x : 0, y = entity != null ? entity.position.y : 0;
        setBounds(x + Math.min(offsets[0], offsets[2]), y + Math.min(offsets[1], offsets[3]),
                x + Math.max(offsets[0], offsets[2]), y + Math.max(offsets[1], offsets[3]));
    }
}
