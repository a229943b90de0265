package overlay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

/**
 * The offer popups drawn over every view (DynamicConfigClient) under the name GameManager gives
 * them: they are painted after the view's GUI, see touches first and, while one is showing, hold
 * keys and back and stop the view's update.
 */
public class InputOverlay extends DynamicConfigClient {

    public static void paint(PolygonSpriteBatch batch) {
        render(batch);
    }

    public static boolean pointerPressed(int pointer, int x, int y) {
        return handleInput(x, y);
    }

    public static boolean pointerReleased(int pointer, int x, int y) {
        return isBlockingShowing(x, y);
    }

    public static boolean keyPressed(int keyCode) {
        return hasShowingProduct();
    }

    public static boolean keyReleased(int keyCode) {
        return hasShowingProduct();
    }

    public static boolean isBlocking() {
        return hasShowingProduct();
    }

    /** Back dismisses the showing offers and is used up; with none showing it goes on to the view. */
    public static boolean onBackKey() {
        if (!hasShowingProduct()) {
            return false;
        }
        for (int i = activeClients.size() - 1; i >= 0; i--) {
            DynamicIAPClient client = activeClients.get(i);
            if (client.product != null && client.product.parent == null && client.product.state == DynamicIAPProduct.State.SHOWING) {
                client.dismiss(true);
            }
        }
        return true;
    }
}
