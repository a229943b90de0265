/*
 * A debug screen with five labelled buttons, each toggling one static "stopped" flag named after
 * its text. Releasing the pointer on a button clicks it and flips its flag. Any key press closes
 * the screen by clearing the gameplay view's active screen. The flags are public static so code
 * outside this screen can read them, and building a new screen resets all five to false.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ViewOptimization extends Screen {

    public ArrayList buttons;
    public static boolean decoImageStopped;
    public static boolean decoPolygonStopped;
    public static boolean animationUpdateStopped;
    public static boolean animationPaintStopped;
    public static boolean boneTransformStopped;

    public ViewOptimization(int stateId, GameView v) {
        super(stateId, v);
        buttons = new ArrayList();
        // The buttons sit in one column at x 50, 200 apart, from y 50 to 850. Their names must
        // match the strings checked in toggleOptimization.
        buttons.add(createButton("stopDecoImage", 50, 50));
        buttons.add(createButton("stopDecoPolygon", 50, 250));
        buttons.add(createButton("stopAnimationUpdate", 50, 450));
        buttons.add(createButton("stopBoneTransform", 50, 650));
        buttons.add(createButton("stopAnimationPaint", 50, 850));

        boneTransformStopped = false;
        animationPaintStopped = false;
        animationUpdateStopped = false;
        decoPolygonStopped = false;
        decoImageStopped = false;
    }

    @Override
    public void activate() {

    }

    @Override
    public void keyPressed(int n) {
        ViewGameplay.instance.setActiveScreen(null);
    }

    @Override
    public void keyReleased(int n) {

    }

    @Override
    public void pauseScreen() {

    }

    @Override
    public void paint(PolygonSpriteBatch g) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        for (int i = 0; i < buttons.size(); i++) {
            ((GUIObject) buttons.get(i)).paint(g);
        }
    }

    @Override
    public void resumeScreen() {

    }

    @Override
    public void onTextReceived(String data) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        for (int i = 0; i < buttons.size(); i++) {
            // Every button under the point is handled, so overlapping buttons would each toggle.
            // The name is read before onClick runs.
            if (((GUIObject) buttons.get(i)).contains(x, y)) {
                String name = ((GUIObject) buttons.get(i)).name;
                ((GUIObject) buttons.get(i)).onClick();
                toggleOptimization(name);
            }
        }
    }

    public final void toggleOptimization(String name) {
        // Names are compared ignoring case, and a name with no match changes nothing.
        if (name.equalsIgnoreCase("stopDecoImage"))
            decoImageStopped = !decoImageStopped;
        else if (name.equalsIgnoreCase("stopDecoPolygon"))
            decoPolygonStopped = !decoPolygonStopped;
        else if (name.equalsIgnoreCase("stopAnimationUpdate"))
            animationUpdateStopped = !animationUpdateStopped;
        else if (name.equalsIgnoreCase("stopBoneTransform"))
            boneTransformStopped = !boneTransformStopped;
        else if (name.equalsIgnoreCase("stopAnimationPaint"))
            animationPaintStopped = !animationPaintStopped;
    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void onTextArrayReceived(int keyCode, int deviceId, String[] data) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void resetScreen() {

    }

    public GUIObject createButton(String name, int x, int y) {
        GUIObject button;
        // Sizes the button to its text plus 10 each way. For example, text 90 wide with a line
        // height of 20 gives a 100 by 30 button.
        int width = Bitmap.fontRenderer.getStringWidth(name) + 10;
        int height = Bitmap.fontRenderer.getLineHeight() + 10;
        button = GUIObject.create(gameView, name, x, y, width, height, 1.0f);
        return button;
    }

    @Override
    public void deallocate() {

    }
}
