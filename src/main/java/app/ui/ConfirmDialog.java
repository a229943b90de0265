/*
 * Shows a modal dialog entity: a dimmed full-screen overlay, a nine-patch box sized from the
 * message, a title and message text block, a centred row of buttons and a close icon. The
 * constructor measures the message with UiAssets.font, builds both text blocks, derives boxHeight
 * from their heights and fixed offsets, then lays out the buttons and the close icon from that
 * height, so UiAssets.loadAssets must run first. Each updateLogic call advances fadeIn and
 * textAlpha, ticks the optional closeTimer and updates the SelectionManager holding the buttons
 * and close icon, and renderUI draws with those values. Closing goes through selectAndClose, which
 * reports to GameGDX and then passes the dialog to the canvas's dispatchTouchEvent.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.EntityMapInfo;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.TextBlock;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import debug.Logger;
import app.gui.ButtonItem;
import app.gui.Selectable;
import app.gui.SelectionManager;
import app.model.Choice;
import app.collections.ObjectList;

public class ConfirmDialog extends EntityMapInfo {
	
	/**
	 * Message Box object with dynamic size and position.
	 * Contains title label and text message in formatted text.
	 * Contains one or more buttons for action.
	 */

	/** Layout */
	public final int dialogWidth = (int) (GameManager.screenWidth * 0.65f);
	/**
	 * Both widths are read from GameManager.screenWidth when the dialog is built. With screenWidth
	 * 1000 they are 650 and 850.
	 */
	public final int maxWidth = (int) (GameManager.screenWidth * 0.85);
	/**
	 * buttonHeight also enters boxHeight, so changing it grows the box as well as the buttons.
	 */
	public final int buttonHeight = 70;
	public final int buttonWidth = 180;
	public final int buttonGap = 50;

	/**
	 * titleOffset is added to every vertical position measured from the box top: the title, the
	 * message and the button row.
	 */
	public final int titleOffset = 25;
	public final int labelOffset = 85;

	public final int margin = 40;
	public final int padding = 40;

	/**
	 * The message block gets this fraction of boxWidth; with boxWidth 650 it is (int)552.5 = 552.
	 */
	public final float smallScale = 0.85f;
	public final int fontSize = 8;
	public final float titleScale = 1.5f;
	public final float messageScale = 1.3f;

	/**
	 * Auto-close timer
	 */
	public FrameTimer closeTimer;

	/** GUI - animation opening */
	public float fadeIn = 0f;
	/**
	 * Rises by 15 per update from 0, reaching 255 after 17 updates; it drives both the text alpha
	 * and tint.a.
	 */
	public float textAlpha = 0;

	/** Data */
	public String[] buttonLabels;
	public String[] buttonActions;

	/** Background tinting */
	public Color tint;

	/** Frame background */
	public NinePatchDrawable boxBackground;

	/** Button background */
	public NinePatchDrawable buttonBackground;
	public NinePatchDrawable selectedButtonBackground;

	public int boxWidth;
	public int boxHeight;

	public TextBlock titleLabel;
	public TextBlock messageLabel;

	public ButtonItem[] buttons;
	public Button menu;
	public SelectionManager inputHandler;
	public Selectable focusHandle;

	/** Guards against re-entrant dispose */
	public boolean disposed = false;

	public Choice[] choices;
	public boolean keepOpen;


	/**
	 * Uses the same id-based lookup as BlankOverlay: a null canvas counts as present, so
	 * pushIfAbsent never reaches addEntity without a canvas.
	 */
	public boolean isInStack() {
		GameView c = GameManager.currentCanvas;
		if(c == null) return true;

		ObjectList all = c.getEntityList();
		for (int i = 0; i < all.count(); i++)
		{
			final EntityMapInfo item = (EntityMapInfo) all.get(i);
			if (item.entityId == entityId) return true;
		}
		return false;
	}

	public void pushIfAbsent() {
		if (isInStack()) return;
		GameManager.currentCanvas.addEntity(this);
	}

	/**
	 * Delegates with null actions and null enabled flags, so every button gets the plain
	 * background and selectAndClose reports a null action array. keepOpen is set only here, so
	 * dialogs built with the other constructor keep it false.
	 */
	public ConfirmDialog(int id, String title, String msg, boolean keepOpen, Choice[] choices) {
		this(id, title, msg, labelsOf(choices), null, null);
		this.choices = choices;
		this.keepOpen=keepOpen;
	}
	/**
	 * Copies each choice's text in order, so button index i matches choices[i]; a null array
	 * throws NullPointerException on length.
	 */
	public static String[] labelsOf(Choice[] choices) {
		int cnt = choices.length;
		String[] lbls = new String[cnt];
		for(int l=0; l<cnt; l++) {
			lbls[l] = choices[l].text;
		}
		return lbls;
	}

	/**
	 * Constructor
	 * @param id Unique id
	 * @param title String title
	 * @param msg String message
	 * @param buttonLabels Button label array
	 * @param buttonActions Button actions array
	 * @param buttonEnabled Which buttons use the highlighted background, or null
	 */
	public ConfirmDialog(int id, String title, String msg, String[] buttonLabels, String[] buttonActions, boolean[] buttonEnabled) {
		entityId		= id;
		this.buttonLabels	= buttonLabels;
		this.buttonActions	= buttonActions;

		// Tinting background
		tint = new Color(com.badlogic.gdx.graphics.Color.WHITE);
		boxBackground = UiAssets.boxDrawable;
		buttonBackground 			= UiAssets.buttonDrawable;
		selectedButtonBackground 	= UiAssets.greenButtonDrawable;

		// Setup message box
		boxWidth         = (int)MathHelper.clamp(dialogWidth, maxWidth, UiAssets.font.measureWidth(msg));
		// The title block gets the full boxWidth and the message block smallScale of it; their
		// measured heights feed boxHeight next.
		titleLabel = new TextBlock(UiAssets.font, boxWidth,title,1,1,titleScale,5,null,null);
		messageLabel = new TextBlock(UiAssets.font, (int)(boxWidth * smallScale), msg, 1, 1, messageScale, 8,null,null);
		// The fixed parts sum to 25+85+40+70+40 = 260, so a title 40 high and a message 100 high
		// give a box 400 high.
		boxHeight = titleOffset +  titleLabel.height +  labelOffset +  messageLabel.height + margin + buttonHeight + padding;

		// Buttons
		createButtons(buttonLabels, buttonEnabled);
		// createButtons above and createMenu both read boxHeight and the label heights, so neither
		// can move before that computation.
		createMenu();
		// Close button starts inactive
		menu.active = false;



		// InputHandler
		inputHandler = new SelectionManager();
		// This is captured before any item is added, so focusInput later restores whatever the
		// fresh SelectionManager reported as selected then.
		focusHandle = inputHandler.getSelected();
		// Buttons are added first and the close icon last, in index order.
		inputHandler.addItems(buttons);
		inputHandler.addItem(menu);
	}

	public final void createButtons(String[] labels, boolean[] enabled) {
		int cnt = labels.length;
		NinePatchDrawable bg;
		buttons = new ButtonItem[cnt];
		// Button i's y lies 105 below the bottom of the message block as renderUI places it, and
		// the ButtonItem keeps i as its id.
		for(int i=0; i<cnt; i++) {
			// When enabled is given it needs at least as many entries as labels, or the lookup
			// throws ArrayIndexOutOfBoundsException.
			if(enabled==null) bg = buttonBackground;
			else if (enabled[i]) bg = selectedButtonBackground;
			else bg = buttonBackground;
			// x centers the row with integer division. With screenWidth 1000, two buttons span
			// 410, with centers at 385 and 615.
			buttons[i] = new ButtonItem(i, labels[i],
				Button.createButton(i,labels[i],
					GameManager.screenWidth/2-(cnt*buttonWidth+(cnt-1)*buttonGap)/2+i*(buttonWidth+buttonGap)+buttonWidth/2,
					titleOffset + GameManager.screenHeight / 2 - boxHeight / 2 + titleLabel.height + labelOffset + messageLabel.height + 105,
					buttonWidth, buttonHeight),
				bg, this);
		}

	}
	public void createMenu() {
		// Id 444 puts the icon near the box's top-right corner: 0.65 icon widths left of the right
		// edge and 0.60 icon heights below the top edge.
		menu = Button.createIconButton(444 ,GameManager.screenWidth / 2 + boxWidth / 2 - UiAssets.closeIcon.getWidth() * .65f,
			GameManager.screenHeight / 2 - boxHeight / 2 + UiAssets.closeIcon.getHeight() * .60f, UiAssets.closeIcon);
		// The constructor sets this back to false right after calling createMenu.
		menu.active = true;
	}
	public void autoClose() {
		// This is reached from updateLogic when closeTimer expires, and closes exactly as the
		// close icon does.
		selectAndClose();
	}

	public void selectAndClose() {
		// Passes the id, a fixed code and buttonActions, which may be null. After that the canvas
		// receives the dialog, and focus returns to the handle captured in the constructor.
		GameGDX.instance.dispatchActivityResult(entityId, -111, buttonActions);
		GameManager.currentCanvas.dispatchTouchEvent(this);
		focusInput();
	}
	public void focusInput() {
		if(GameManager.currentCanvas != null) {
			inputHandler.forceSelect(focusHandle);
		}
	}
	@Override
	public void onPointerDown(int x, int y) {
		
	}

	@Override
	public void onPointerUp(int x, int y) {
		
	}

	@Override
	public void onPointerDragged(int x, int y) {
		
	}

	@Override
	public void loadResources() {
		// Auto-dismiss if keepOpen == false
		if(keepOpen) return;
		// This also runs for dialogs built with the six-argument constructor, since keepOpen stays
		// false there.
		GameView c = GameManager.currentCanvas;
		if(c != null) {
			c.dispatchTouchEvent(this);
		}
	}

	@Override
	public void render(PolygonSpriteBatch g, float alpha) {
		
	}

	@Override
	public void render3D(ModelBatch modelBatch) {
		
	}

	@Override
	public void renderUI(PolygonSpriteBatch g) {
		// Opaque Overlay
		Bitmap.drawPixelRect(g, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);

		// Menu Box
		tint.a = textAlpha / 255f; 
		// NinePatchDrawable.tint returns a new tinted drawable, so boxBackground keeps its own
		// colour while the box fades in along with the text.
		boxBackground.tint(tint)
					 .draw(g, (GameManager.screenWidth / 2) - (boxWidth / 2), (GameManager.screenHeight / 2) - (boxHeight / 2), boxWidth, boxHeight);

		// Message + Title
		titleLabel.render(g, GameManager.screenWidth / 2,
				titleOffset + GameManager.screenHeight / 2.0f - boxHeight / 2.0f + titleLabel.height / 2.0f, 1, 255, 201, 14, (int) textAlpha);
		// The message centre sits labelOffset below the bottom of the title, so both blocks move
		// together when the title height changes.
		messageLabel.render(g, GameManager.screenWidth / 2,
				titleOffset + GameManager.screenHeight / 2.0f - boxHeight / 2.0f + titleLabel.height + labelOffset +  messageLabel.height / 2.0f, 1, 255, 255, 255, (int) textAlpha);

		for(ButtonItem b : buttons) b.draw(g);

		// Debug
		if (Logger.enabled) {
			Bitmap.drawPixelRectColor(g, (GameManager.screenWidth / 2) - boxWidth / 2, (GameManager.screenHeight / 2) - boxHeight / 2, boxWidth, boxHeight, 195, 0, 195, 150);
			Bitmap.drawString(g,"DialogBoxView",GameManager.screenWidth / 2 -  boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2);
		}

		if (menu != null) menu.render(g);

		if (closeTimer != null) {
			// The remaining time is the duration minus whole elapsed seconds, so a 5-second timer
			// with 2 seconds elapsed shows "Close in: 3 seconds". The string is built twice, once
			// to draw it and once to measure it for centring.
			UiAssets.font.drawText("Close in: " + (int)(closeTimer.getDurationSeconds() - closeTimer.getWholeSeconds()) + " seconds",
				g, GameManager.screenWidth * 0.5f - UiAssets.font.measureWidth("Close in: " + (int)(closeTimer.getDurationSeconds() - closeTimer.getWholeSeconds()) + " seconds") / 2,
				GameManager.screenHeight * 0.5f + boxHeight * 0.38f);
		}

		if(inputHandler!=null) inputHandler.render(g);
	}

	@Override
	public void unloadResources() {
		
	}

	@Override
	public void onEventTriggered(int i, int i1, int i2) {
		
	}

	@Override
	public void onEventReleased(int i, int i1, int i2) {
		
	}

	@Override
	public void onEventHeld(int i, int i1, int i2) {
		
	}

	@Override
	public void onAfterLoad() {
		
	}

	@Override
	public void finish() {
		
	}

	@Override
	public void updateLogic() {
		// fadeIn grows by a fixed step each update until it reaches at least 1, and it is only
		// used to set menu.fade.
		if(fadeIn < 1f) fadeIn += MathHelper.lerp(0f, 0.95f, 0.09f);
		if(menu!=null) menu.fade=fadeIn;

		if (textAlpha < 255) {
			textAlpha += 15;
		}

		// Auto-close timer
		if (closeTimer != null && closeTimer.tick()) {
			closeTimer.stop();
			autoClose();
		}

		if(inputHandler!=null) inputHandler.update();
	}

	@Override
	public void onGameEvent(int i, String s) {
		
	}

	@Override
	public void onGameCommand(int i, int i1, String[] strings) {
		
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		if(inputHandler!=null) inputHandler.onKeyUp(keyCode);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		if(inputHandler!=null) {
			inputHandler.onKeyDown(keyCode);
			// The key goes to inputHandler first, so the selection has moved before the check;
			// only with the close icon selected does this key close the dialog.
			if(keyCode == 118 && inputHandler.getSelected()==menu)
				selectAndClose();
		}
		// Key events always report false, whatever the handler did with them.
		return false;
	}

	@Override
	public void onTouchEnd(int x, int y) {
		if(inputHandler!=null) inputHandler.onTouchEnd(x,y);
	}

	@Override
	public boolean onPointerPressed(int pointerId, int x, int y) {
		// The first button under the point plays effect 157, registered in UiAssets, and starts
		// its fade-out. The close icon is not tested on press.
		for(ButtonItem b : buttons) {
			if(b.entity.containsPoint(x,y)) {
				SoundManager.playEffect(157, false);
				b.startFadeOut();
				return true;
			}
		}
		return false;
	}

    @Override
    public boolean onPointerReleased(int pointerId, int x, int y) {
        // The close icon is checked before the buttons; a release over any button is consumed
        // without further action.
        if(menu!=null && menu.containsPoint(x,y)) { // Close dialog
            GameController.playButtonForwardSound();
            selectAndClose();
            return true;
        }
        for(ButtonItem b : buttons) {
            if(b.entity.containsPoint(x,y)) {
				return true;
            }
        }
        return false;
    }

    /**
	 * Cleanup
	 */
	@Override
	public void dispose() {
		// disposed is true only while this method runs and is reset at the end, so a nested call
		// returns at once. A later call runs again but finds the fields null and skips them.
		if(disposed) return;
		disposed = true;

		if (menu != null) menu.dispose();
		menu = null;
		buttonLabels = null;
		buttonActions = null;
		buttons = null;

		// Style drawables
		buttonBackground = null;
		// These drawables are the shared UiAssets objects, so they are only dropped here, not
		// disposed.
		selectedButtonBackground = null;
		boxBackground = null;

		// Dispose textfields
		if(titleLabel!=null) titleLabel.dispose();
		titleLabel = null;

		if(messageLabel!=null) messageLabel.dispose();
		messageLabel = null;

		// Background
		tint = null;

		// Timer
		if(closeTimer!=null) closeTimer.dispose();
		closeTimer = null;

		if(inputHandler!=null) inputHandler.dispose();
		inputHandler = null;

		disposed = false;
	}
}
