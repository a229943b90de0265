/*
 * Draws one animated choice button for a confirm dialog and turns a confirm press into the
 * dialog's outcome. Each draw call first advances the opening animation, where scale and alpha
 * grow per frame. After release() starts the fade-out, the call counts ten frames, then runs the
 * owner's choice or dispatches the result through GameGDX, passes the owner to the current view
 * and hands focus back to the dialog. SelectionManager reaches it through the Selectable methods.
 */
package app.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import app.ui.ConfirmDialog;
import app.ui.UiAssets;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.TextBlock;
import com.taltavik.platform.GameGDX;
import debug.Logger;
import app.model.Choice;

/**
 * A selectable button made of a nine-patch background, a centered {@link TextBlock} label
 * and a backing {@link Button}. It fades and scales in; once released it fades out, runs the
 * owner's choice for its index (or dispatches through {@link GameGDX}), passes the owner to
 * the current view and calls the owner's {@code focusInput()}.
 */
public class ButtonItem implements Selectable {

    public int itemIndex;
    public Button entity;
    public NinePatchDrawable background;
    public TextBlock label;
    public ConfirmDialog owner;
    public boolean active = false;
    /**
     * Both scales start at 0; scaleY heads toward -1, so the open nine-patch is drawn mirrored
     * vertically.
     */
    public float scaleX = 0f;
    public float scaleY = 0f;
    /**
     * Background opacity in 0..255: it rises by 15 per frame while opening, reaching exactly 255
     * after 17 frames, and falls by 15 per frame once releasing.
     */
    public int alpha;
    public boolean releasing = false;

    /**
     * Frames since the fade-out began; at 10 the action fires and the count restarts.
     */
    public int frameCounter = 0;
    public float drawScale = 1.0f;
    public Color tint = new Color(Color.WHITE);

    public ButtonItem(int index, String title, Button buttonEntity, NinePatchDrawable frame, ConfirmDialog dialogRef) {
        this.itemIndex = index;
        this.entity = buttonEntity;
        this.background = frame;
        this.label = new TextBlock(UiAssets.font,(int) buttonEntity.width, title, 1, 1, 1.3f, 5, null,null);
        this.owner = dialogRef;
    }

    /**
     * The owner's Choice at this index wins; only a null choices array or a null entry falls back
     * to GameGDX with the dialog's entity id, this index and its button actions.
     */
    private void triggerAction() {
        ConfirmDialog dlg = owner;
        if (dlg.choices != null) {
            Choice sp = dlg.choices[itemIndex];
            if (sp != null) {
                sp.activate();
                return;
            }
        }
        GameGDX.instance.dispatchActivityResult(dlg.entityId, this.itemIndex, dlg.buttonActions);
    }

    private void updateAnimation() {
        // The step is the same every frame because the lerp arguments are constant. The 1.2 and
        // -1.2 set by startFadeOut already lie past both limits, so the scale stays fixed while
        // fading out.
        if (scaleX < 1.0f) scaleX += GeometryUtils.lerp(0f, 0.95f, 0.09f);
        if (scaleY > -1.0f) scaleY += GeometryUtils.lerp(0f, -0.95f, 0.09f);
        if (alpha < 255) {
            if (!releasing) {
                alpha += 15;
            }
        }
    }

    @Override
    public void activate() {
    }

    @Override
    public float getWidth() {
        return entity.getRight() - entity.getLeft();
    }
    @Override
    public float getHeight() {
        return entity.getBottom() - entity.getTop();
    }
    @Override
    public void setScale(float scale) {
        this.drawScale = scale;
    }
    @Override
    public void setSelected(boolean selected) {
        this.drawScale = 1.0f;
    }
    @Override
    public float getValue() {
        return 0f;
    }
    @Override
    public boolean isDisabled() {
        return false;
    }
    @Override
    public float getY() {
        return entity.getCenterY();
    }
    @Override
    public boolean isSelectable() {
        return true;
    }
    @Override
    public float getX() {
        return entity.getCenterX();
    }
    @Override
    public boolean isHidden() {
        return false;
    }

    public void draw(PolygonSpriteBatch batch) {
        // While releasing, the animation step leaves alpha alone. Example: a button released at
        // alpha 255 fires on the 10th frame at alpha 105.
        updateAnimation();

        // Animation logic
        if (releasing) {
            frameCounter++;
            alpha -= 15;
        }

        if (frameCounter == 10) {
            frameCounter = 0;
            triggerAction();
            
            if (GameManager.currentCanvas != null) {
                GameManager.currentCanvas.dispatchTouchEvent(owner);
            }
            owner.focusInput();
        }

        // Draw frame background
        tint.a = alpha / 255.0f;
        NinePatchDrawable drawable = background.tint(tint);
        drawable.draw(batch, entity.getCenterX() - (entity.width / 2), entity.getCenterY() - (entity.height / 2), 
                       (entity.width / 2), (entity.height / 2),
                         entity.width, entity.height, scaleX, scaleY, 0f);

        // Draw label
        label.render(batch, entity.getCenterX(), entity.getCenterY(), drawScale, 255, 255, 255, 255);

        if (Logger.debugEnabled) {
            entity.debugDraw(batch);
        }

        if (GameManager.currentCanvas != null) {
            GameManager.currentCanvas.renderDebug(batch);
        }
    }

    public void startFadeOut() {
        releasing = true;
        scaleX = 1.2f;
        scaleY = -1.2f;
    }

    @Override
    public void release() {
        startFadeOut();
    }
}
