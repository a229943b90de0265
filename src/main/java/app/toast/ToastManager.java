/*
 * Holds toasts in a static list and renders them in order, removing each one whose render reports
 * it expired. The list is created by the constructor, so getInstance must run before renderToasts.
 */
package app.toast;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;

public class ToastManager {

    public static ArrayList<Toast> toasts;

    public static ToastManager INSTANCE;

    public ToastManager() {
        toasts = new ArrayList<>();
    }

    public static ToastManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ToastManager();
        }
        return INSTANCE;
    }
    
    public void renderToasts(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < toasts.size(); i++) {
            if (toasts.get(i).render(spriteBatch, i)) {
                toasts.remove(i);
                // Stepping back after a removal keeps the toast that moved into slot i from being
                // skipped.
                --i;
            }
        }
    }
}
