package camera;

import app.camera.Camera2;
import com.taltavik.gamemanager.GameEntity;

/**
 * SimpleObject's name of the game camera (app.camera.Camera2): the view size and centre it keeps a
 * camera-following object placed against, and the followers list it registers with (as
 * DecoPolygon2.updateCameraFollow and SpawnPoint do through Camera2).
 */
public class Camera extends Camera2 {

    public static float getViewWidth() {
        return getWidth();
    }

    public static float getViewHeight() {
        return getHeight();
    }

    public static float getCameraX() {
        return getX();
    }

    public static float getCameraY() {
        return getY();
    }

    public static void registerFollower(GameEntity entity) {
        addListener(entity);
    }
}
