/*
 * Base for per-player input handlers, plus aim, mode, pose and level values that are static and
 * shared by every instance. Each setter copies the current value into its prev field before
 * overwriting it, so one step back is kept. Each instance owns an ActionTrigger for SHOOT bound to
 * itself, and the final tick advances that trigger before the subclass's onTick runs.
 */
package app.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

public abstract class InputController {
    public static int aim = 1;
    public static int prevAim;
    public static int mode = 1;
    public static int prevMode;
    public static int pose = 8;
    public static int prevPose;
    public static int level = 1;
    public static int prevLevel;


    public int kind;
    public boolean consumed = false;
    public InputListener listener;
    /**
     * Created with this instance as owner, so each press or release goes to whatever listener is
     * set here at that moment.
     */
    public ActionTrigger trigger = new ActionTrigger(this, AG2Action.SHOOT);


    /**
     * Treats spritePosition as the centre of a spriteWidth by spriteHeight box, with edges
     * included, and takes pointerY before pointerX. For example, a 100 by 50 box at (200, 100)
     * accepts x from 150 to 250 and y from 75 to 125.
     */
    public static boolean containsPoint(float spriteWidth, float spriteHeight, Vector22 spritePosition, int pointerY, int pointerX) {

        float left = spritePosition.x - spriteWidth / 2,
                bottom = spritePosition.y - spriteHeight / 2,
                right = spritePosition.x + spriteWidth / 2,
                top = spritePosition.y + spriteHeight / 2;

        return pointerY >= bottom
                && pointerY <= top
                && pointerX >= left
                && pointerX <= right;
    }

    /**
     * Returns false for a null sprite or position; otherwise it passes its x, y arguments on in
     * containsPoint's y-first order.
     */
    public static boolean bitmapContainsPoint(Bitmap sprite, Vector22 spritePosition, int pointerX, int pointerY) {
        if (sprite == null || spritePosition == null) return false;


        return containsPoint(sprite.getWidth(), sprite.getHeight(), spritePosition, pointerY, pointerX);
    }


    public static void init() {
    }

    public static void setMode(int newMode) {
        prevMode = mode;
        mode = newMode;
    }

    public static void setLevel(int newLevel) {
        prevLevel = level;
        level = newLevel;
    }

    public static void setPose(int newPose) {
        prevPose = pose;
        pose = newPose;
    }

    public static void setAim(int newAim) {
        prevAim = aim;
        aim = newAim;
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public final void tick() {
        trigger.tick();
        onTick();
    }

    public abstract void onShow();

    public abstract void onHide();

    public abstract void deactivate();

    public abstract void render(PolygonSpriteBatch spriteBatch);

    public void onCommand(AG2Action action, String parameters) {
    }

    public abstract void onTick();

    public abstract void onKeyPress(int key);

    public abstract void onKeyHold(int key);

    public abstract void onTouchDown(int pointerID, int touchX, int touchY);

    public abstract void onTouchDrag(int pointerID, int touchX, int touchY);

    public abstract void onTouchUp(int pointerID, int touchX, int touchY);

    public abstract void cancel();
}
