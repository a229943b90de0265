/*
 * Shows 60 numbered level buttons plus START, CLEAR, MENU, STORE, PROLOGUE and MERCENARY, all
 * built in the constructor, which also restores the last level and room from Prefs. Pointer
 * releases update selectedLevel and selectedRoom or send the game to another screen. START begins
 * the mission and sets loading; renderUI then draws "Loading" for one frame and requests screen
 * 500 on the next. clearEntityList disposes the buttons and nulls the arrays, so renderUI and
 * onPointerReleased must not run after it.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;

import app.gameplay.GameProgress;
import util.Prefs;

public class StageSelectScreen extends GameView {

    /**
     * Both offsets are fixed from the screen size when the screen is constructed; later size
     * changes do not move the buttons.
     */
    public    int                 topMargin = (int)(GameManager.screenHeight *0.4f);
    public    int                 rowGap    = (int)(GameManager.screenHeight * 0.25f);
    public    Button              startButton;
    public    Button              clearButton;
    public    Button              menuButton;
    public    Button              storeButton;
    public    Button              mercenaryButton;
    public    Button              prologueButton;
    public    Button[]            roomButtons;
    public    Button[]            levelButtons;
    /**
     * 1-based to match the button ids; 0 after CLEAR, or anything above 60, outlines no button.
     */
    public    int                 selectedLevel;
    public    int                 selectedRoom;
    /**
     * loading is set by START and loadStarted by the next renderUI, so the screen change waits one
     * frame after "Loading" is drawn.
     */
    public    boolean             loading;
    public    boolean             loadStarted;
    public boolean disposed = false;

    @Override
    public void loadResources() {

    }

    @Override
    public void onAfterLoad() {

    }

    @Override
    public void finish() {
        clearEntityList();
        ResourceReleaser.releaseStaticResources();

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float gameTime) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {
       // The buffer is cleared every frame before branching, so the loading frame shows only the
       // text.
       Bitmap.clearBuffer(spriteBatch);
        // For example, frame 1 after START draws "Loading" and sets loadStarted, and frame 2
        // requests screen 500 without drawing anything.
        if(loadStarted){
            GameController.requestScreen(500);
            return;
        }else if(loading){
            Bitmap.drawString(spriteBatch, "Loading", GameManager.screenWidth  * 0.9f, GameManager.screenHeight * 0.5f);
            loadStarted = true;
            return;
        }
        for (int i = 0; i < levelButtons.length; i++) {
            // A match is tested against index i, so level 1 outlines levelButtons[0].
            if (i == selectedLevel - 1) {
                Bitmap.drawPixelRect(spriteBatch ,
                        levelButtons[i].getX() - levelButtons[i].width / 2,
                        levelButtons[i].getY() - levelButtons[i].height / 2,
                        levelButtons[i].width,
                        levelButtons[i].height,
                        0, 255, 0, 255);
            }
            levelButtons[i].paint(spriteBatch);
        }

        startButton.paint(spriteBatch);
        clearButton.paint(spriteBatch);
        menuButton.paint(spriteBatch);
        storeButton.paint(spriteBatch);
        prologueButton.paint(spriteBatch);
        mercenaryButton.paint(spriteBatch);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void onPointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {

        // If several buttons contain the point, the last one checked sets the value.
        for (int j = 0; j < levelButtons.length; j++) {
            if (levelButtons[j].contains(x, y)) {
                selectedLevel = levelButtons[j].getId();
            }
        }

        // The constructor makes roomButtons empty, so here selectedRoom never changes; it only
        // changes through CLEAR or the saved preference.
        for (int j = 0; j < roomButtons.length; j++) {
            if (roomButtons[j].contains(x, y)) {
                selectedRoom = roomButtons[j].getId();
            }
        }

        // CLEAR resets both choices to 0, so a later START passes "0" for both.
        if(clearButton.contains(x, y)){
            selectedLevel = 0;
            selectedRoom = 0;
        }
        if (startButton.contains(x, y)) {
            // Mission 1001 is selected, then the level is started from the room and level as
            // strings. The same values are saved under the keys the constructor reads back. The
            // screen change itself waits for renderUI.
            LevelManager.selectMissionById(1001);
            LevelManager.startLevelByMission("" + selectedRoom, "" + selectedLevel);
            Prefs.putString("lastLoadedM", "" + selectedLevel);
            Prefs.putString("lastLoadedA", "" + selectedRoom);
            loading = true;
        }
        // MENU clears the survivalMode flag the constructor set. The else-if chain lets only one
        // of MENU, PROLOGUE or MERCENARY act on a single release.
        if (menuButton.contains(x, y)) {
            GameController.survivalMode = false;
            GameController.requestScreen(508);
            return;
        }
        else if (prologueButton.contains(x, y)) {
            GameController.requestScreen(500);
        }else if (mercenaryButton.contains(x, y)) {
            // Selects mission 1004 before switching, where PROLOGUE switches to the same screen
            // without selecting one.
            LevelManager.selectMissionById(1004);
            GameController.requestScreen(500);
        }
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {

    }

    @Override
    public void onKeyPressed(int keyCode, int value) {
        // Only a keyCode of exactly 118 fires a release one pixel past startButton's getX/getY,
        // which runs the START branch.
        if (keyCode == 118) {

            onPointerReleased(1, (int)startButton.getX() + 1, (int)startButton.getY() + 1);

        }
    }

    @Override
    public void onKeyReleased(int keyCode, int value) {

    }

    @Override
    public void clearEntityList() {
        // disposed only blocks re-entry while the body runs and is false again on return, so a
        // later call repeats the work; the null checks make that harmless.
        if (disposed) {
            return;
        }
        disposed   = true;
        roomButtons  = null;
        levelButtons = null;
        if (startButton != null) startButton.dispose();
        startButton = null;
        if (clearButton != null) clearButton.dispose();
        clearButton = null;
        if (menuButton != null) menuButton.dispose();
        menuButton = null;
        if (storeButton != null) storeButton.dispose();
        storeButton = null;
        if(mercenaryButton!=null)mercenaryButton.dispose();
        mercenaryButton = null;
        if(prologueButton!=null)prologueButton.dispose();
        prologueButton = null;
        disposed = false;
    }

    @Override
    public void onMessageReceived(String s) {

    }

    @Override
    public void onMessageSent(String s) {

    }

    @Override
    public void onGameEvent(int eventId, String data) {

    }

    @Override
    public void onGameCommand(int command, int param, String[] args) {

    }

    public StageSelectScreen() {

        // Survival mode is switched on and mission 1001 selected before any button is made; MENU
        // turns the mode off again.
        GameController.survivalMode = true;
        LevelManager.selectMissionById(1001);
        GameManager.cameraHolder.setZoom(1.0f);

        // These six buttons take the inherited priority value as their first argument, where level
        // buttons take their number. Each is sized from its label width plus 10 and the line
        // height plus 10.
        startButton = Button.create(priority, "START",
                GameManager.screenWidth / 2,
                (int)(GameManager.screenHeight * 0.9f),
                 Bitmap.fontRenderer.getStringWidth("START") + 10,
                 Bitmap.fontRenderer.getLineHeight() + 10);

        clearButton = Button.create(priority, "CLEAR",
                (int)(GameManager.screenWidth * 0.3f),
                (int)(GameManager.screenHeight * 0.9f),
                 Bitmap.fontRenderer.getStringWidth("CLEAR") + 10,
                 Bitmap.fontRenderer.getLineHeight() + 10);

        menuButton = Button.create(priority, "MENU",
                (int)(GameManager.screenWidth * 0.1f),
                (int)(GameManager.screenHeight * 0.9f),
                 Bitmap.fontRenderer.getStringWidth("MENU") + 10,
                 Bitmap.fontRenderer.getLineHeight() + 10);

        storeButton = Button.create(priority, "STORE",
                (int)(GameManager.screenWidth *0.1f),
                (int)(GameManager.screenHeight * 0.8f),
                Bitmap.fontRenderer.getStringWidth("MENU") + 10,
                Bitmap.fontRenderer.getLineHeight() + 10);

        prologueButton = Button.create(priority, "PROLOGUE",
                (int)(GameManager.screenWidth * 0.3f),
                (int)(GameManager.screenHeight * 0.1f),
                Bitmap.fontRenderer.getStringWidth("MENU") + 10,
                Bitmap.fontRenderer.getLineHeight() + 10);

        mercenaryButton = Button.create(priority, "MERCENARY",
                (int)(GameManager.screenWidth * 0.1f),
                (int)(GameManager.screenHeight * 0.1f),
                Bitmap.fontRenderer.getStringWidth("MERCENARY") + 10,
                Bitmap.fontRenderer.getLineHeight() + 10);

        // No room buttons and 60 level buttons, so the room loop below runs zero times.
        roomButtons = new Button[0];
        levelButtons = new Button[60];

        // Sized from the width of "4", so two-digit labels get the same button size as one-digit
        // ones.
        int buttonWidth  = Bitmap.fontRenderer.getStringWidth("4") + 10;
        int buttonHeight = Bitmap.fontRenderer.getLineHeight() + 10;


        for (int i = 0; i < roomButtons.length; i++) {

            roomButtons[i] = Button.create(i + 1, "" + (i + 1),
                    -50,
                    (i > 8)? (topMargin + 50):topMargin,
                    buttonWidth, buttonHeight);
        }

        int buttonGap   = 40;
        int buttonRow   = 0;

        // ten level buttons per row, each new row 35 pixels lower
        for (int i = 0; i < levelButtons.length; i++) {
            // The column is i % 10. For example, i = 13 is column 3 at x = 250 + 3 × (buttonWidth
            // + 40), and its row offset is 70, since the offset goes up by 35 at i = 0 and again
            // at i = 10.
            int xPos = 250 + (buttonWidth + buttonGap) * (i % 10);

            if (i % 10 == 0) {
                buttonRow = buttonRow + 35 ;
            }
            levelButtons[i] = Button.create(i + 1, "" + (i + 1),
                    xPos, rowGap + buttonRow, buttonWidth, buttonHeight);

        }

        // Both default to "1" when nothing is saved; a stored value that is not an integer makes
        // parseInt throw out of the constructor.
        selectedLevel = Integer.parseInt(Prefs.getString("lastLoadedM", "1"));
        selectedRoom = Integer.parseInt(Prefs.getString("lastLoadedA", "1"));

        try {Prefs.getString("rankRewardsPending", "");}
        catch (Exception e) { e.printStackTrace(); }

        // Loadout is turned off as the constructor's last step, after the saved selection has been
        // restored.
        LevelManager.setLoadoutEnabled(false);

    }
}
