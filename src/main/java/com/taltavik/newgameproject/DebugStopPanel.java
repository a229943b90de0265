/*
 * Shows a debug screen of five labelled buttons, each toggling one public static stop flag. The
 * constructor builds the buttons in a vertical column and clears all five flags, so creating a new
 * panel resets any earlier stops. A pointer press hit-tests every button; for each one containing
 * the point, the button is pressed and its name goes to toggleStopFlag, which maps the name to its
 * flag. renderFront draws the buttons; the other screen callbacks are empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;
import app.collections.ObjectList;

public class DebugStopPanel extends GameScreen {
    public ObjectList debugButtons;

    /**
     * Statics, so they are shared by every panel instance; each constructor call sets all five to
     * false.
     */
    public static boolean decoImageStopped, decoPolygonStopped, animationUpdateStopped, animationPaintStopped, boneTransformStopped;

    public DebugStopPanel(int id, GameView parent) {
        super(id, parent);
        debugButtons = new ObjectList();

        // Buttons sit at x 50, 200 units apart from y 50 to 850; each name must match a string in
        // toggleStopFlag or pressing it changes no flag.
        debugButtons.add(createButton("stopDecoImage", 50, 50));
        debugButtons.add(createButton("stopDecoPolygon", 50, 250));
        debugButtons.add(createButton("stopAnimationUpdate", 50, 450));
        debugButtons.add(createButton("stopBoneTransform", 50, 650));
        debugButtons.add(createButton("stopAnimationPaint", 50, 850));


        boneTransformStopped = false;
        animationPaintStopped = false;
        animationUpdateStopped = false;
        decoPolygonStopped = false;
        decoImageStopped = false;
    }

    /**
     * Compares case-insensitively; a name matching no branch changes nothing, and a null name
     * throws on equalsIgnoreCase.
     */
    public final void toggleStopFlag(String name) {
        if (name.equalsIgnoreCase("stopDecoImage")) {
            decoImageStopped = !decoImageStopped;
        }else if (name.equalsIgnoreCase("stopDecoPolygon")) {
            decoPolygonStopped = !decoPolygonStopped;
        }else if (name.equalsIgnoreCase("stopAnimationUpdate")) {
            animationUpdateStopped = !animationUpdateStopped;
        }else if (name.equalsIgnoreCase("stopBoneTransform")) {
            boneTransformStopped = !boneTransformStopped;
        }else if (name.equalsIgnoreCase("stopAnimationPaint")) {
            animationPaintStopped = !animationPaintStopped;
        }
    }

    public Button createButton(String name, int x, int y) {
        int miniSide = 5;
        // Sizes the button to its label plus a 5 margin on each side: a label 60 wide with line
        // height 20 gives a 70 by 30 button.
        int width = Bitmap.fontRenderer.getTextWidth(name) + miniSide * 2;
        int height = Bitmap.fontRenderer.getLineHeight() + miniSide * 2;
        return Button.create(id, name, x, y, width, height, 1.0f);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onKeyDown(int key) {

    }

    @Override
    public void onMessage(String message){

    }

    @Override
    public void onCommand(int action, int subAction, String[] params) {

    }

    @Override
    public void renderBack(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void renderFront(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < debugButtons.count(); i++) {
            ((Button) debugButtons.get(i)).draw(polygonSpriteBatch);
        }
    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        // Flags toggle on presses, not on drags or releases. Each press inside a button flips
        // its flag again.
        for (int i = 0; i < debugButtons.count(); i++) {
            // The loop does not stop at the first hit, so a point inside several overlapping
            // buttons toggles each of their flags.
            if (((Button) debugButtons.get(i)).contains(x, y)) {
                String name = ((Button) debugButtons.get(i)).name;
                ((Button) debugButtons.get(i)).press();
                toggleStopFlag(name);
            }
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

    }

    @Override
    public void onActivate() {

    }
}
