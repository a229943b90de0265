/*
 * Keeps the UI's shared font, textures, nine-patches and close icon in static fields, filled by
 * loadAssets, which also registers sound effects 157 and 159 by id. ConfirmDialog reads these
 * fields in its constructor and plays effect 157 on button press.
 */
package app.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

/**
 * Fonts, textures
 */
public class UiAssets {

    // Fonts
    public static BitmapFont font;

    // Icons
    public static Bitmap closeIcon;

    // Frame drawables + Icon drawable
    public static Texture boxTexture, buttonTexture, greenButtonTexture;
    public static NinePatchDrawable buttonDrawable, greenButtonDrawable, boxDrawable;
    public static NinePatch buttonPatch, boxPatch, greenButtonPatch;

    /**
     * Must run before any ConfirmDialog is built, since its constructor measures text with
     * font and reads these drawables.
     */
    public static void loadAssets() {

        // Button sounds
        SoundManager.registerEffect(157, "audio/gui/buttonForward.ogg");
        SoundManager.registerEffect(159, "audio/gui/arrowClick.ogg");

        // Frames
        boxTexture = new Texture("Images/boxpatch_9v3.png");
        // NinePatch takes left, right, top and bottom split sizes, so the box keeps corners 182
        // and 203 wide and 90 and 105 tall unscaled while its middle stretches.
        boxPatch = new NinePatch(boxTexture, 182, 203, 90,105);
        buttonTexture = new Texture("Images/buttonpatch.9.png");
        buttonPatch = new NinePatch(buttonTexture, 23, 24, 20, 19);
        greenButtonTexture = new Texture("Images/buttonpatchGreen.9.png");
        // Both button patches use the same splits, so the plain and green button images must share
        // border sizes.
        greenButtonPatch = new NinePatch(greenButtonTexture, 23, 24, 20, 19);

        // Close icon
        closeIcon = new Bitmap("Images/close.png");

        // Frame backgrounds
        boxDrawable = new NinePatchDrawable(boxPatch);
        buttonDrawable = new NinePatchDrawable(buttonPatch);
        greenButtonDrawable = new NinePatchDrawable(greenButtonPatch);

        // Font
        font = GameController.blackWhiteSmallFont;
    }
    public static void releaseDrawables() {
        // Clears only boxPatch and buttonDrawable; the textures and other fields stay, and dialogs
        // already built keep their own drawable references.
        boxPatch = null;
        buttonDrawable = null;
    }
}
