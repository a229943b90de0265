/*
 * Shows a scrolling credits screen that moves a tree of CreditCategory and CreditContent entries
 * up the screen each frame, with a back button and a privacy button. The constructor sets the
 * fonts, builds the credits tree into creditsRoot, loads GUI sounds and creates the buttons, and a
 * background thread decides whether the privacy button is shown. Touch and key handlers only
 * change shared fields such as dragDelta, scrollSpeed, pressedButtonId and exitTimer. update()
 * applies them: it moves creditsRoot by scrollSpeed plus any dragged distance and wraps it when it
 * leaves the screen. It pushes view 505 once an exit is requested or exitTimer.update() returns
 * true.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.gamemanager.Utility;

public class ViewCredits extends GameView {
    /**
     * Start position is 70% of GameManager.screenHeight down the screen. With scale 720 the first line
     * starts at y 504.
     */
    public static final float startOffset = GameManager.screenHeight * 0.7f;
    /**
     * savedIndex and savedTag are static, so they outlive each instance; resetStatic puts them
     * back to 0 and null, and deallocate checks savedIndex before stopping the music track.
     */
    public static int savedIndex = 0;
    public static String savedTag;
    public Bitmap background;
    public GUIObject privacyButton, backButton;
    public Vector22 touchPoint;
    /**
     * privacyVisible is written by the constructor's background thread and read by paintGUI and
     * pointerPressed; until that thread runs it holds false, so the privacy button is neither
     * drawn nor tappable.
     */
    public boolean privacyVisible;
    /**
     * lastDragY is the Y of the previous press or drag event for dragPointer, and dragDelta is the
     * Y distance summed since update() last ran.
     */
    public float lastDragY;
    public float dragDelta;
    /**
     * dragPointer is the touch id whose drags scroll the list, or -99 when there is none; it
     * starts at 0, so pointer 0 drags count even before any press.
     */
    public int dragPointer;
    public CreditComponent creditsRoot;
    /**
     * privacyTimer runs for 2 seconds after a privacy tap, and update() stops it once its update()
     * returns true.
     */
    public Timer privacyTimer = new Timer(2f);
    public boolean disposed = false;
    /**
     * pressedButtonId holds the touch id that pressed the back button, or a negative value when
     * there is none, so only that pointer's release starts the exit.
     */
    public int pressedButtonId = -999;
    /**
     * scrollSpeed is subtracted from scrollY each frame: 1 scrolls up one unit per frame, and a
     * negative value scrolls the other way.
     */
    public float scrollSpeed;
    public float scrollY;
    /**
     * exitTimer is started on back-button release and checked in update(), so the exit happens
     * 0.05 seconds later rather than inside the release event.
     */
    public Timer exitTimer;
    public boolean exitRequested;

    public ButtonSelector buttonSelector;

    public ViewCredits() {
        super("ViewCredits");

        viewId = 502;
        scrollSpeed = 1.f;
        scrollY = startOffset;

        //Load Credit Fonts
        initCreditFonts();

        //Build Credits
        buildCredits();

        //Load Gui Sounds
        SoundManager.loadGuiSounds();

        //Init Button
        initButtons();

        //init exit timer
        exitTimer = new Timer(.05f);
        exitRequested = false;

        // check gdpr
        new Thread(new Runnable() {
            @Override
            public void run() {

                String countryCode = ExtensionManager.countryCode;
                if (countryCode != null && !countryCode.equals("NA") && !countryCode.isEmpty() &&
                        !GDPR.isApplicable(countryCode)) {
                    privacyVisible = false;

                } else {
                    privacyVisible = true;
                }
            }
        }).start();

        buttonSelector = new ButtonSelector();

    }

    public static void resetStatic() {
        savedIndex = 0;
        savedTag = null;
    }

    @Override
    public void onButtonEvent(int buttonNum, int obj) {
    }

    @Override
    public void keyPressed(int keyEvent, int keyCode) {
        // Key event 118 with a selected object becomes a pointerPressed for touch 0 at that
        // object's X and Y, so keys reuse the touch logic for the back and privacy buttons.
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyEvent);
            if (keyEvent == 118 && buttonSelector.getSelected() != null) {
                pointerPressed(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
            }
        }

        // Each press of 114 doubles the speed (1, 2, 4...), and 115 negates and doubles it: 1
        // becomes -2, so scrollY grows by 2 per frame and the list moves the other way. Key 101
        // leaves at once without waiting on the exit timer.
        if (keyEvent == 114) {
            scrollSpeed *= 2;
        } else if (keyEvent == 115) {
            scrollSpeed = -2 * scrollSpeed;
        } else if (keyEvent == 101) {
            exitToMenu();
        }
    }

    @Override
    public void keyReleased(int keyEvent, int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyEvent);
            if (keyEvent == 118 && buttonSelector.getSelected() != null) {
                pointerReleased(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
            }
        }

        // Releasing either speed key sets the speed back to 1, however many presses came before.
        if (keyEvent == 114 || keyEvent == 115) {
            scrollSpeed = 1.f;
        }
    }

    @Override
    public void onExitRequested() {
        // update() sees this flag on its next call and leaves through exitToMenu.
        exitRequested = true;
    }

    @Override
    public void paintWorld(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Centred horizontally on screenWidth and vertically on GameManager.screenHeight, which this view
        // treats as the screen height.
        Bitmap.draw(polygonSpriteBatch, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);

        creditsRoot.paint(polygonSpriteBatch);

        // Drawing order puts the back button, privacy button and selector over the scrolling
        // credits.
        backButton.paint(polygonSpriteBatch);
        if (privacyVisible)
            privacyButton.paint(polygonSpriteBatch);

        if (buttonSelector != null) {
            buttonSelector.paint(polygonSpriteBatch);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void pointerDragged(int touchId, int touchX, int touchY) {
        // Only the latest pointer that pressed outside the back button scrolls the list; a
        // back-button press sets dragPointer to -99, so that pointer's drags stop here.
        if (dragPointer != touchId)
            return;
        // Drag events add up in dragDelta until update() applies and clears it.
        dragDelta += touchY - lastDragY;
        lastDragY = touchY;

        // A drag that enters the 5% border band ends as a release, which also discards any
        // dragDelta that update() has not yet applied.
        if (isNearEdge(touchX, touchY)) {
            pointerReleased(touchId, touchX, touchY);
        }
    }

    @Override
    public void pointerPressed(int touchId, int touchX, int touchY) {
        // Both ids are cleared first, so a new press takes over from any earlier pointer; a touch
        // either presses the back button or starts a drag, never both.
        dragPointer = -99;
        pressedButtonId = -99;
        if (backButton.contains(touchX, touchY)) {
            pressedButtonId = touchId;
            backButton.togglePressed();
            Game.playWhooshSound();
        } else {
            dragPointer = touchId;
            lastDragY = touchY;
            dragDelta = 0;
        }

        // the privacy timer blocks repeated taps while it runs
        if (privacyVisible && privacyButton.contains(touchX, touchY) && !privacyTimer.isEnabled()) {
            // The privacy tap leaves the drag set up above in place, so the same touch can still
            // scroll the list.
            privacyTimer.start();
            Game.playWhooshSound();
            PermissionManager.showPrivacyOptions(true);
        }
    }

    @Override
    public void pointerReleased(int touchId, int touchX, int touchY) {
        // Only the pointer that pressed the back button gets here: the button is toggled back and
        // exitTimer started, and update() leaves once that timer's update() returns true.
        if (touchId == pressedButtonId) {
            backButton.togglePressed();
            exitTimer.start();
        }
        // With both ids cleared, further drags or releases from this touch are ignored.
        dragDelta = 0;
        pressedButtonId = -99;
        dragPointer = -99;
    }

    @Override
    public void pause() {

    }

    @Override
    public void deallocate() {
        disposeResources();
        DeallocateStatic.deallocateAll();

        if (savedIndex == 506)
            MusicManager.stopTrack();
    }

    @Override
    public void update() {
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // Stopping privacyTimer makes isEnabled() false again, which lets pointerPressed accept
        // the next privacy tap.
        if (privacyTimer.update())
            privacyTimer.stop();

        // Scrolling runs only while no exit is requested and exitTimer.update() returns false;
        // otherwise the timer is stopped and the view pushes the menu.
        if (!exitRequested && !exitTimer.update()) {
            // Example: scrollY 504, speed 1 and a 10-unit downward drag since the last frame give
            // 504 - 1 + 10 = 513, so the drag outweighs one frame of scrolling.
            scrollY = scrollY - scrollSpeed + dragDelta * 1;
            dragDelta = 0;
            creditsRoot.setY(scrollY);
            // Wraps to the bottom edge when the list has left the top, and to the top edge when
            // reversed scrolling pushed it below the screen. The new scrollY reaches creditsRoot
            // only on the next frame's setY.
            if (creditsRoot.bottom < 0) {
                scrollY = GameManager.screenHeight;
            }

            if (creditsRoot.top > GameManager.screenHeight) {
                scrollY = scrollY - creditsRoot.bottom;
            }
            return;
        } else {
            exitTimer.stop();
        }
        exitToMenu();
    }


    @Override
    public void onEvent(int eventID, String s) {
    }

    @Override
    public void onGameProgress(int victoryCondition, int progress, String[] strings) {
    }

    public final CreditComponent createLegalCredits() {
        CreditComponent copyRightText = (new CreditCategory("Copyright 2022"));
        copyRightText.add(new CreditContent("Example Studio Inc."));
        copyRightText.add(new CreditContent(""));
        copyRightText.add(new CreditContent("Game characters, Example Studio"));
        copyRightText.add(new CreditContent("and logo are copyrights of Example Studio"));
        copyRightText.add(new CreditContent("Inc."));
        copyRightText.add(new CreditContent("and are protected by"));
        copyRightText.add(new CreditContent("copyrights and trademark laws."));
        copyRightText.add(new CreditContent(""));
        copyRightText.add(new CreditContent("All rights reserved"));

        CreditComponent publishedBy = (new CreditCategory("Example Studio"));

        CreditComponent infoSupport = new CreditCategory("Info and Support");
        infoSupport.add(new CreditContent("www.examplestudio.example"));
        infoSupport.add(new CreditContent("support@examplestudio.example"));

        CreditComponent privacySection = createPrivacySection();

        CreditComponent disclaimer = createDisclaimer();

        CreditComponent legalRoot = new CreditCategory("");
        legalRoot.add(copyRightText);
        legalRoot.add(new CreditCategory(""));
        legalRoot.add(publishedBy);
        legalRoot.add(new CreditCategory(""));
        legalRoot.add(infoSupport);
        legalRoot.add(new CreditCategory(""));
        legalRoot.add(privacySection);
        legalRoot.add(new CreditCategory(""));
        legalRoot.add(disclaimer);

        return legalRoot;
    }

    public final void buildCredits() {
        CreditComponent title = (new CreditCategory("Street Fight"));
        // The version lines appear only on desktop or debug builds.
        if (PlatformService.isDesktop() || PlatformService.isDebugBuild()) {
            title.add(new CreditContent(" "));
            title.add(new CreditContent("Version " + Utility.getAppVersion()));
        }

        CreditComponent legal = createLegalCredits();
        CreditComponent creditsList = createCreditsList();

        // Children are added in display order: title, legal block, credits list and closing
        // message, separated by empty-titled categories.
        creditsRoot = (new CreditCategory(""));
        creditsRoot.add(title);
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(legal);
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(creditsList);
        creditsRoot.add(new CreditCategory(""));

        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(new CreditCategory("THANKS FOR PLAYING!!"));

        // The cast to int drops any fraction of scrollY for this first placement; update() later
        // passes the float directly.
        creditsRoot.setY((int) scrollY);
    }

    /**
     * Returns one "CREDITS" category holding the role sections. The order of the add calls, not
     * the order of creation, sets display order, so additional programming shows before level
     * design.
     */
    public final CreditComponent createCreditsList() {

        CreditComponent design = new CreditCategory("Game Design");
        design.add(new CreditContent("Alex Morgan"));
        design.add(new CreditContent(""));

        CreditComponent programming = new CreditCategory("Main Programming");
        programming.add(new CreditContent("Jordan Blake"));
        programming.add(new CreditContent(""));

        CreditComponent gameDesign = new CreditCategory("Level Design");
        gameDesign.add(new CreditContent("Alex Morgan"));
        gameDesign.add(new CreditContent("Casey Rivers"));
        gameDesign.add(new CreditContent("Taylor Quinn"));
        gameDesign.add(new CreditContent(""));

        CreditComponent additionalProgramming = new CreditCategory("Additional Programming");
        additionalProgramming.add(new CreditContent("Riley Hart"));
        additionalProgramming.add(new CreditContent(""));

        CreditComponent art = (new CreditCategory("Art"));
        art.add(new CreditContent("Jamie Lowe"));
        art.add(new CreditContent("Sam Carter"));
        art.add(new CreditContent("Drew Parker"));
        art.add(new CreditContent(""));

        CreditComponent animation = (new CreditCategory("Animation"));
        animation.add(new CreditContent("Robin Hayes"));
        animation.add(new CreditContent(""));

        CreditCategory testing = (new CreditCategory("Testing"));
        testing.add(new CreditContent("Pat Reed"));
        testing.add(new CreditContent("Lee Warren"));
        testing.add(new CreditContent("Kit Bowman"));
        testing.add(new CreditContent("Dana Frost"));
        testing.add(new CreditContent(""));


        CreditCategory music = (new CreditCategory("Music & Sounds"));
        music.add(new CreditContent("www.zapsplat.com"));
        music.add(new CreditContent("www.soundscrate.com"));
        music.add(new CreditContent("www.opengameart.org"));
        music.add(new CreditContent(""));


        CreditCategory specialThanksTo = (new CreditCategory("Special Thanks to"));
        specialThanksTo.add(new CreditContent("Artwork By Kestrel Moon"));
        specialThanksTo.add(new CreditContent("https://kestrelmoon.example/users/kestrelmoon"));
        specialThanksTo.add(new CreditContent(""));
        specialThanksTo.add(new CreditContent("libGDX"));
        specialThanksTo.add(new CreditContent("Blender"));
        specialThanksTo.add(new CreditContent("Audacity"));
        specialThanksTo.add(new CreditContent(""));

        CreditComponent creditList = new CreditCategory("CREDITS");
        creditList.add(new CreditCategory(""));
        creditList.add(design);
        creditList.add(programming);
        creditList.add(additionalProgramming);
        creditList.add(gameDesign);
        creditList.add(art);
        creditList.add(animation);
        creditList.add(testing);
        creditList.add(music);
        creditList.add(specialThanksTo);

        return creditList;
    }

    @Override
    public void disposeResources() {
        // Each resource is released only if it is non-null, and its field is then nulled, so later
        // calls skip what is already gone.
        if (disposed)
            return;
        disposed = true;
        if (creditsRoot != null) creditsRoot.release();
        creditsRoot = null;
        if (background != null) background.dispose();
        background = null;
        if (backButton != null)
            backButton.release();
        backButton = null;
        if (privacyButton != null)
            privacyButton.release();
        privacyButton = null;
        if (touchPoint != null) touchPoint.release();
        touchPoint = null;
        if (privacyTimer != null) privacyTimer.release();
        privacyTimer = null;
        disposed = false;
    }

    @Override
    public void onMessage(String message) {
    }

    public final void exitToMenu() {
        // Leaving pushes view 505 onto the game's view stack.
        Game.pushViewStack(505);
    }

    public void onEnter(String prevScreenTag) {
    }

    public final void initButtons() {
        Bitmap backButtonFrames[] = {new Bitmap("Images/GUI/viewLevelSelect/back"), new Bitmap("Images/GUI/viewLevelSelect/backPressed")};
        background = new Bitmap("Images/GUI/Credits/bg.png");
        Vector22 backButtonPosition = new Vector22();
        // The back button sits at 5% of width and 9% of height, e.g. (64, 64) on a 1280 by 720
        // screen; the privacy button sits at 92% and 88%, e.g. (1177, 633).
        backButton = GUIObject.createButton(12, (int) (backButtonPosition.x = (int) (GameManager.screenWidth * 0.05f)), (int) (backButtonPosition.y = (int) (GameManager.screenHeight * 0.09f)), backButtonFrames, 100f, 100f);
        touchPoint = new Vector22();
        // touchPoint is used here only to hold the privacy button's position.
        privacyButton = GUIObject.createImageButton(13, (int) (touchPoint.x = (int) (GameManager.screenWidth * 0.92f)), (int) (touchPoint.y = (int) (GameManager.screenHeight * 0.88f)), new Bitmap("Images/privacyPolicy.png"), 100f, 100f);
        String countryCode = ExtensionManager.countryCode;
        // The privacy button is highlighted when the country code is null or empty, or when
        // GDPR.isApplicable accepts GDPR.regionCode.
        privacyButton.highlighted = countryCode == null || countryCode.equals("") || GDPR.isApplicable(GDPR.regionCode);
    }

    public static void doNothing() {
    }

    public final CreditComponent createDisclaimer() {
        CreditComponent disclaimer = (new CreditCategory("Disclaimer"));
        disclaimer.add(new CreditContent("This software is provided without"));
        disclaimer.add(new CreditContent("warranty of any kind. Developer"));
        disclaimer.add(new CreditContent("will not be liable to any damages"));
        disclaimer.add(new CreditContent("or loss relating to your use"));
        disclaimer.add(new CreditContent("of this software"));
        disclaimer.add(new CreditContent("Visit www.examplestudio.example"));
        disclaimer.add(new CreditContent("for more details"));
        return disclaimer;
    }

    public final CreditComponent createPrivacySection() {
        CreditComponent privacySection = new CreditCategory("Privacy Policy");
        privacySection.add(new CreditContent("www.examplestudio.example/privacy"));
        return privacySection;
    }

    /**
     * Returns true inside a 5% band on any edge: on a 1280 by 720 screen that is x < 64 or x >
     * 1216, or y < 36 or y > 684.
     */
    public final boolean isNearEdge(int touchX, int touchY) {
        return touchY < GameManager.screenHeight * 0.05f || touchY > GameManager.screenHeight * 0.95f ||
                touchX < GameManager.screenWidth * 0.05f || touchX > GameManager.screenWidth * 0.95f;
    }

    /**
     * Loads the fonts used by the credit entries.
     */
    public final void initCreditFonts() {
        try {
            // A failure while setting fonts is printed, and the constructor carries on building
            // the credits.
            CreditCategory.setFont(Game.blackAndWhiteFont, 30);
            CreditContent.setFont(Game.blackAndWhiteFont, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
