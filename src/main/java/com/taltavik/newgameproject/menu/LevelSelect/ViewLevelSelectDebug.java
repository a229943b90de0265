/*
 * Shows a grid of 60 numbered level buttons plus START, CLEAR, MENU, STORE, PROLOGUE and MERCENARY
 * text buttons, and keeps the last started area and mission in Storage. The constructor sets
 * Game.useDebugLevelSelect, selects game mode 1001 and builds the buttons. pointerReleased
 * hit-tests the release point against them and either updates selectedLevel and selectedArea or
 * changes view. Starting a level takes several frames: pointerReleased sets loadRequested, the
 * next paint draws a loading label and sets loadingShown, and the paint after that pushes view
 * 500. keyReleased turns key code 118 into a release on START.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import app.storage.Storage;

public class ViewLevelSelectDebug extends GameView {
    public int rowStartY;
    public int levelStartY;
    /**
     * Set by START; paint reads it on the next frame to draw the loading label.
     */
    public boolean loadRequested;
    /**
     * Set by paint once the loading label has been drawn; every paint after that pushes view 500
     * while it stays true.
     */
    public boolean loadingShown;
    public GUIObject startButton;
    public GUIObject clearButton;
    public GUIObject menuButton;
    public GUIObject storeButton;
    public GUIObject prologueButton;
    public GUIObject mercenaryButton;
    public GUIObject[] areaButtons;
    public GUIObject[] levelButtons;


    /**
     * 1-based level number, since button ids are index + 1 and paint highlights
     * levelButtons[selectedLevel - 1]. After CLEAR it is 0, which matches no index, so nothing is
     * highlighted.
     */
    public int selectedLevel;
    public int selectedArea;
    public boolean isDisposed = false;

    public ViewLevelSelectDebug() {
        super();
        // Row positions are fractions of GameManager.screenHeight. Area buttons sit at 0.4, and the level
        // grid starts at 0.25 plus 35 per row.
        rowStartY = (int) (GameManager.screenHeight * 0.4f);
        levelStartY = (int) (GameManager.screenHeight * 0.25f);

        // Cleared again only by the MENU branch of pointerReleased.
        Game.useDebugLevelSelect = true;

        LevelInfo.selectGameModeById(1001);
        GameManager.cameraHolder.setZoom(1);
        // Each text button is sized to its label's width plus 10 by the font line height plus 10.
        startButton = GUIObject.createTextButton(viewId, "START", (GameManager.screenWidth / 2), (int) (GameManager.screenHeight * 0.9f), Bitmap.fontRenderer.getStringWidth("START") + 10, Bitmap.fontRenderer.getLineHeight() + 10);
        clearButton = GUIObject.createTextButton(viewId, "CLEAR", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.9f), Bitmap.fontRenderer.getStringWidth("CLEAR") + 10, Bitmap.fontRenderer.getLineHeight() + 10);
        menuButton = GUIObject.createTextButton(viewId, "MENU", (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.9f), Bitmap.fontRenderer.getStringWidth("MENU") + 10, Bitmap.fontRenderer.getLineHeight() + 10);
        storeButton = GUIObject.createTextButton(viewId, "STORE", (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.8f), Bitmap.fontRenderer.getStringWidth("MENU") + 10, Bitmap.fontRenderer.getLineHeight() + 10);
        prologueButton = GUIObject.createTextButton(viewId, "PROLOGUE", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.1f), Bitmap.fontRenderer.getStringWidth("MENU") + 10, Bitmap.fontRenderer.getLineHeight() + 10);
        mercenaryButton = GUIObject.createTextButton(viewId, "MERCENARY", (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.1f), Bitmap.fontRenderer.getStringWidth("MERCENARY") + 10, Bitmap.fontRenderer.getLineHeight() + 10);
        areaButtons = new GUIObject[0];
        levelButtons = new GUIObject[60];
        // Every grid button shares one size: the width of the string "4" plus 10, by one line
        // height plus 10.
        int nameWidth = Bitmap.fontRenderer.getStringWidth("4") + 10;
        int nameHeight = Bitmap.fontRenderer.getLineHeight() + 10;
        int y = 0;

        for (int i = 0; i < areaButtons.length; i++) {
            String buttonText = "" + (i + 1);
            areaButtons[i] = GUIObject.createTextButton(i + 1, buttonText, -50, rowStartY + (i > 8 ? 50 : 0), nameWidth, nameHeight);
        }

        // ten level buttons per row, a new row starts every tenth button
        for (int i = 0; i < levelButtons.length; i++) {
            String buttonText = "" + (i + 1);
            // Column x is 250 plus (i % 10) steps, each step being a 40 gap plus the button width.
            // With nameWidth 20, i = 12 is column 2 at 250 + 2 * 60 = 370.
            float pos = (i % 10) * (40.0f + nameWidth) + 250.0f;
            // y is raised before it is used, so the first row already sits 35 below levelStartY,
            // and i = 12 lands on the second row at levelStartY + 70.
            if (i % 10 == 0) {
                y += 35;
            }
            int buttonY = levelStartY + y;
            levelButtons[i] = GUIObject.createTextButton(i + 1, buttonText, (int) pos, buttonY, nameWidth, nameHeight);
        }

        // Restores the last started mission and area, with 1 as the default. A stored value that
        // is not an integer makes Integer.parseInt throw out of the constructor.
        selectedLevel = Integer.parseInt(Storage.getString("lastLoadedM", "1"));
        selectedArea = Integer.parseInt(Storage.getString("lastLoadedA", "1"));
        // Any exception from this read is printed and ignored, and the value read is not kept.
        try {
            PlayerProfile.readProperty("rankRewardsPending");

        } catch (Exception e) {
            e.printStackTrace();
        }
        LevelInfo.setRoomsActive(false);
    }

    @Override
    public void keyPressed(int i, int i2) {

    }

    @Override
    public void keyReleased(int i, int i2) {
        // Key code 118 becomes a release one pixel past START's centre, so it goes through the
        // same hit tests as a tap. Other keys do nothing.
        if (i == 118) {
            pointerReleased(1, (int) startButton.getCenterX() + 1, (int) startButton.getCenterY() + 1);
        }
    }

    @Override
    public void exitView() {

    }

    @Override
    public void keyRepeated(int i, int i2) {


    }

    @Override
    public void pauseView() {

    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.clearScreen(polygonSpriteBatch);
        // The branches are tested in this order so the loading label gets exactly one frame before
        // view 500 is pushed. Nothing in this class resets loadingShown, so the push is repeated
        // on every later paint.
        if (loadingShown) { //Loading level
            Game.pushViewStack(500);
        } else if (loadRequested) {

            String loading = "Loading";
            Bitmap.drawString(polygonSpriteBatch, loading, (GameManager.screenWidth * 0.9f), GameManager.screenHeight * 0.5f);
            loadingShown = true;
        } else {
            //Draw all buttons
            for (int i = 0; i < levelButtons.length; i++) {

                // The chosen level gets a solid green rectangle of the button's size, drawn before
                // the button so the button paints over it.
                if (i == selectedLevel - 1) {


                    Bitmap.fillRect(polygonSpriteBatch, levelButtons[i].getCenterX() - (levelButtons[i].width / 2), levelButtons[i].getCenterY() - (levelButtons[i].height / 2), levelButtons[i].width, levelButtons[i].height, 0, 255, 0, 255);

                }
                levelButtons[i].paint(polygonSpriteBatch);
            }
            startButton.paint(polygonSpriteBatch);
            clearButton.paint(polygonSpriteBatch);
            menuButton.paint(polygonSpriteBatch);
            storeButton.paint(polygonSpriteBatch);
            prologueButton.paint(polygonSpriteBatch);
            mercenaryButton.paint(polygonSpriteBatch);
        }
    }

    @Override
    public void paintTransition(PolygonSpriteBatch polygonSpriteBatch, float f) {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void pointerDragged(int i, int i2, int i3) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        // Every matching button overwrites the selection, so if buttons overlapped, the last one
        // in array order would win.
        for (int i = 0; i < levelButtons.length; i++) {
            if (levelButtons[i].contains(x, y)) {
                selectedLevel = levelButtons[i].getButtonId();
            }

        }

        for (int i = 0; i < areaButtons.length; i++) {
            if (areaButtons[i].contains(x, y)) {
                selectedArea = areaButtons[i].getButtonId();
            }

        }

        // Both selections drop to 0, which no button id matches.
        if (clearButton.contains(x, y)) {
            selectedLevel = 0;
            selectedArea = 0;
        }
        // START uses selectedArea and selectedLevel as they stand after the checks above and
        // passes them to LevelInfo as strings. It saves them so the next constructor call restores
        // them, and leaves the view change to paint.
        if (startButton.contains(x, y)) {
            LevelInfo.selectGameModeById(1001);
            LevelInfo.selectLevelByMission(selectedArea + "", selectedLevel + "");
            Storage.saveString("lastLoadedM", selectedLevel + "");
            Storage.saveString("lastLoadedA", selectedArea + "");
            loadRequested = true;
        }

        // MENU, PROLOGUE and MERCENARY change view at once and return, so only the first match
        // among the three acts.
        if (menuButton.contains(x, y)) {
            Game.useDebugLevelSelect = false;
            Game.pushViewStack(508);
            return;
        }

        if (prologueButton.contains(x, y)) {
            LevelInfo.selectLevelById(LevelInfo.PROLOGUE);
            Game.pushViewStack(500);
            return;
        }

        if (mercenaryButton.contains(x, y)) {
            LevelInfo.selectGameModeById(1004);
            Game.pushViewStack(500);
            return;
        }
    }

    @Override
    public void onTextEvent(int id, String animName) {


    }

    @Override
    public void update() {


    }

    @Override
    public void onOptionsSelected(int id, int time, String[] selectedOptionsKey) {

    }

    @Override
    public void deallocate() {
        releaseResources();
        DeallocateStatic.deallocateStatics();
    }

    @Override
    public void releaseResources() {
        // The flag is set only while the teardown runs and is cleared at its end, so it only stops
        // a nested call. A later call runs the teardown again, and the null checks skip fields
        // that are already cleared.
        if (isDisposed) return;

        isDisposed = true;
        areaButtons = null;
        levelButtons = null;
        if (startButton != null) {
            startButton.destroy();
        }
        startButton = null;
        if (clearButton != null) {
            clearButton.destroy();
        }
        clearButton = null;
        if(menuButton != null) {
            menuButton.destroy();
        }
        menuButton = null;
        if (storeButton != null) {
            storeButton.destroy();
        }
        storeButton = null;
        if (mercenaryButton != null) {
            mercenaryButton.destroy();
        }
        mercenaryButton = null;
        if (prologueButton != null) {
            prologueButton.destroy();
        }
        prologueButton = null;

        isDisposed = false;


    }

    @Override
    public void onMessageReceived(String pathForId) {

    }

    @Override
    public void onMessageSent(String pathForId) {

    }
}
