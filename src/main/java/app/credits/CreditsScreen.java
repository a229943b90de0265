/*
 * Runs a scrolling credits screen. The constructor builds a tree of titled nodes, loads the back
 * and privacy buttons, and starts a thread that decides whether the privacy button appears. Each
 * updateLogic frame moves the list by scrollVelocity plus any drag distance gathered by the
 * pointer handlers. It wraps the list when it leaves the screen, and calls goBack once
 * endTimer.tick() reports true or scrollStopped is set. The touch and key handlers share
 * pressedId, dragPointer and dragDelta with that frame update, and renderUI draws the background,
 * then the list, then the buttons.
 */
package app.credits;

import util.GameUtils;

import app.gui.SelectionManager;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.privacy.GDPR;
import app.storage.Connectivity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.ContextHolder;

public class CreditsScreen extends GameView {

    public Bitmap background;
    public CreditNode creditsList;
    public Button backButton;
    public Vector22 anchor;
    public Button privacyButton;
    public boolean disposed = false;
    public volatile boolean showPrivacyButton;
    /**
     * pressedId holds the finger that armed the back button and dragPointer the finger driving a
     * drag; the handlers set both to -99 when no finger owns them.
     */
    public int pressedId = -999, dragPointer;
    /**
     * Started by a privacy-button tap; while it runs, further taps are ignored, and updateLogic
     * stops it once tick reports true.
     */
    public FrameTimer pressCooldown = new FrameTimer(2.0f);
    /**
     * Only finish reads screenState, disposing the music track when it equals 506; resetStatics
     * puts it back to 0 and clears pendingText.
     */
    public static int screenState;
    public static String pendingText;
    /**
     * dragDelta gathers vertical finger movement between frames and is used up by updateLogic;
     * lastDragY is the y of the previous drag event for the dragging finger.
     */
    public float dragDelta, lastDragY;
    /**
     * Computed once at class initialisation from GameManager.screenHeight, so later changes to
     * screenHeight are not picked up.
     */
    public static final float scrollSpeed = 0.7f * GameManager.screenHeight;
    /**
     * scrollOffset is the y handed to creditsList.setY each frame; scrollVelocity is subtracted
     * from it once per frame and starts at 1.
     */
    public float scrollOffset, scrollVelocity;
    public FrameTimer endTimer;
    /**
     * While true, the next updateLogic skips scrolling and calls goBack; the constructor clears it
     * and loadResources sets it.
     */
    public boolean scrollStopped;
    public SelectionManager menu;

    /**
     * The visibility thread writes through this setter; showPrivacyButton is volatile, so other
     * threads see that write.
     */
    public static void setShowPrivacyButton(CreditsScreen screen, boolean value) {
        screen.showPrivacyButton = value;
    }

    public static void resetStatics() {
        screenState = 0;
        pendingText = null;
    }

    public static void prepare() {
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {
    }

    @Override
    public void onKeyReleased(int keyCode, int value) {
        // Key 118 on release is forwarded to onPointerPressed at the selected item's position, so
        // the item is hit-tested as if touched there.
        if(menu != null){
            menu.onKeyUp(keyCode);
            if(keyCode == 118 && menu.getCurrentItem() != null){
                onPointerPressed(0, (int)menu.getCurrentItem().getX(), (int)menu.getCurrentItem().getY());
            }
        }

        // 114 speeds up scrolling, 115 reverses it, 101 leaves the screen
        if(keyCode == 114){
            scrollVelocity *= 2;
        }else if(keyCode == 115){
            // Flips the direction and doubles the speed. Without the reset in onKeyPressed, 1
            // becomes -2, then 4.
            scrollVelocity *= -2;
        }else if(keyCode == 101){
            goBack();
        }
    }

    @Override
    public void onKeyPressed(int keyCode, int value) {
        if(menu != null){
            menu.onKeyDown(keyCode);
            if(keyCode == 118 && menu.getCurrentItem() != null){
                onPointerReleased(0, (int)menu.getCurrentItem().getX(), (int)menu.getCurrentItem().getY());
            }
        }

        // Each press of 114 or 115 resets the speed to 1 before the release handler scales it, so
        // every press-and-release pair yields 2 or -2.
        if(keyCode == 114 || keyCode == 115){
            scrollVelocity = 1;
        }
    }

    @Override
    public void loadResources() {
        // Setting this makes the next updateLogic stop endTimer and call goBack instead of
        // scrolling.
        scrollStopped = true;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float a) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderUI(PolygonSpriteBatch ex) {
        // Centres the background: on a 1280x720 screen a 1000x600 bitmap is drawn at (140, 60).
        Bitmap.drawBitmap(ex, background, GameManager.screenWidth / 2 - background.getWidth() / 2,
                GameManager.screenHeight / 2 - background.getHeight() / 2);
        // The list is drawn before the buttons and the menu, so those appear over it.
        creditsList.draw(ex);
        backButton.draw(ex);
        if (showPrivacyButton) {
            privacyButton.draw(ex);
        }
        if(menu != null){
            menu.render(ex);
        }

    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void onPointerDragged(int fingerId, int x, int y) {
        // Moves from other fingers are ignored; after a release dragPointer is -99, so nothing is
        // counted until a new press outside the back button.
        if (dragPointer != fingerId)
            return;
        // With lastDragY 300 and y 320, dragDelta grows by 20, and the next updateLogic adds those
        // 20 to scrollOffset.
        dragDelta += y - lastDragY;
        lastDragY = y;
        // A drag that reaches the outer margin is ended as a release, which also clears dragDelta.
        if (isEdgeTouch(x, y)) {
            onPointerReleased(fingerId, x, y);
        }
    }

    @Override
    public void onPointerPressed(int fingerId, int x, int y) {
        // Both owners are cleared first, so a new press replaces any earlier drag or armed button.
        dragPointer = pressedId = -99;
        // A touch on the back button arms it through pressedId instead of starting a drag. The
        // exit itself is triggered in onPointerReleased by the same finger.
        if (backButton.contains(x, y)) {
            pressedId = fingerId;
            backButton.toggleState();
            GameController.playButtonForwardSound();

        } else {
            dragPointer = fingerId;
            lastDragY = y;
            dragDelta = 0;
        }
        // This check runs in addition to the branch above, so a tap on the privacy button also
        // starts a drag.
        if (showPrivacyButton) {
            if (privacyButton.contains(x, y)) {
                if (!pressCooldown.isRunning()) {
                    pressCooldown.restart();
                    GameController.playButtonForwardSound();
                    PermissionManager.showPrivacyOptions(true);
                }
            }
        }
    }

    @Override
    public void onPointerReleased(int fingerId, int x, int y) {
        // Only the finger that armed the back button toggles it back and restarts endTimer;
        // updateLogic calls goBack once that timer's tick reports true.
        if (fingerId == pressedId) {
            backButton.toggleState();
            endTimer.restart();
        }
        // Every release drops drag distance not yet applied and frees both owners.
        dragDelta = 0;
        pressedId = dragPointer = -99;
    }

    @Override
    public void onAfterLoad() {
    }

    @Override
    public void finish() {
        clearEntityList();
        ResourceReleaser.releaseStaticResources();
        // The music track is disposed only when screenState equals 506.
        if (screenState == 506) {
            MusicManager.disposeTrack();
        }
    }

    @Override
    public void updateLogic() {
        if(menu != null){
            menu.update();
        }
        // Once tick reports true the cooldown is stopped, and the privacy button accepts taps
        // again.
        if (pressCooldown.tick())
            pressCooldown.stop();

        // The early return keeps the timer stop and goBack below from running on frames that
        // scroll.
        if (!scrollStopped && !endTimer.tick()) {
            // With offset 500, velocity 1 and dragDelta 10 the new offset is 509; dragDelta is
            // then zeroed so the same drag is never applied twice.
            scrollOffset = scrollOffset - scrollVelocity + dragDelta * 1;
            dragDelta = 0;
            creditsList.setY(scrollOffset);
            // Once the list has scrolled entirely past the top, it restarts from
            // GameManager.screenHeight; once reversed scrolling took it below the screen, it
            // restarts just above the top.
            if(creditsList.bottom < 0){
                // A reset offset reaches creditsList only through the next frame's setY; top and
                // bottom are read after this frame's setY.
                scrollOffset = GameManager.screenHeight;
            }

            if(creditsList.top > GameManager.screenHeight){
                // With offset 800 and bottom 1500, the offset becomes -700.
                scrollOffset = scrollOffset - creditsList.bottom;
            }
            return;
        }
        endTimer.stop();
        goBack();
    }

    public final void loadLayout() {
        // A state button gets both frames; the pointer handlers call toggleState once on press and
        // once more on release.
        Bitmap[] backStates = { new Bitmap("Images/GUI/viewLevelSelect/back"),
                new Bitmap("Images/GUI/viewLevelSelect/backPressed") };
        background = new Bitmap("Images/GUI/Credits/bg.png");
        Vector22 backAnchor = new Vector22();
        // On a 1280x720 screen the back button sits at (64, 64), and the privacy button below at
        // (1177, 633).
        backAnchor.x = (int) (GameManager.screenWidth * 0.05f);
        backAnchor.y = (int) (GameManager.screenHeight * 0.09f);
        backButton = Button.createStateButton(12, (int) backAnchor.x, (int) backAnchor.y, backStates, 100, 100);

        anchor = new Vector22();
        anchor.x = (int) (GameManager.screenWidth * 0.92f);
        anchor.y = (int) (GameManager.screenHeight * 0.88f);

        Bitmap privacyImage = new Bitmap("Images/privacyPolicy.png");
        privacyButton = Button.createImageButton(13, (int) anchor.x, (int) anchor.y, privacyImage, 100, 100);

        // enabled comes from GDPR.regionCode, while visibility comes from the constructor's thread
        // using countryCode; the touch and draw code check only showPrivacyButton.
        privacyButton.enabled = ContextHolder.countryCode == null ||
                ContextHolder.countryCode.equals("") ||
                GDPR.isApplicable(GDPR.regionCode);
    }

    public final void loadFonts() {
        // Font setup errors are printed and swallowed, so construction goes on with whatever fonts
        // were already set.
        try {
            int padding = 30;
            AdditiveObjectManager.setTitleFont(GameController.blackWhiteFont, padding);
            TextLine.setLineFont(GameController.blackWhiteFont, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGameEvent(int x, String y) {
    }

    @Override
    public void onGameCommand(int type, int arg2, String[] command) {
    }

    @Override
    public void clearEntityList() {
        // disposed is true only while this method runs, so a nested call returns at once;
        // afterwards every field is null, so a later call disposes nothing.
        if (disposed)
            return;
        disposed = true;
        if (creditsList != null)
            creditsList.dispose();
        creditsList = null;
        if (background != null)
            background.dispose();
        background = null;
        if (backButton != null)
            backButton.dispose();
        backButton = null;
        if (privacyButton != null)
            privacyButton.dispose();
        privacyButton = null;
        if (anchor != null)
            anchor.dispose();
        anchor = null;
        if (pressCooldown != null)
            pressCooldown.dispose();
        pressCooldown = null;
        disposed = false;
    }

    public final void buildCreditsList() {
        CreditNode titleSection = new AdditiveObjectManager("Street Fight");
        // Debug and test builds add a blank line and the version name under the title node.
        if (GameUtils.isDebugBuild() || GameUtils.isTestBuild()) {
            titleSection.addChild(new TextLine(" "));
            titleSection.addChild(new TextLine("Version " + Connectivity.getVersionName()));
        }
        CreditNode creditsSection = buildCopyrightSection();
        CreditNode rollSection = buildCreditsRoll();
        // Sections and empty-title spacer nodes are appended in display order, and setY places the
        // whole list at scrollOffset, which the constructor assigns before this runs.
        creditsList = new AdditiveObjectManager("");
        creditsList.addChild(titleSection);
        creditsList.addChild(new AdditiveObjectManager(""));
        creditsList.addChild(creditsSection);
        creditsList.addChild(new AdditiveObjectManager(""));
        creditsList.addChild(rollSection);
        creditsList.addChild(new AdditiveObjectManager(""));
        creditsList.addChild(new AdditiveObjectManager(""));
        creditsList.addChild(new AdditiveObjectManager("THANKS FOR PLAYING!!"));
        creditsList.setY((int) scrollOffset);
    }

    public final CreditNode buildCopyrightSection() {
        // Empty TextLines act as blank lines inside a section.
        CreditNode push = new AdditiveObjectManager("Copyright 2022");
        push.addChild(new TextLine("Bluefern Studio Games Co."));
        push.addChild(new TextLine(""));
        push.addChild(new TextLine("Game characters, Bluefern Studio"));
        push.addChild(new TextLine("and logo are copyrights of Bluefern Studio"));
        push.addChild(new TextLine("Games Co."));
        push.addChild(new TextLine("and are protected by"));
        push.addChild(new TextLine("copyrights and trademark laws."));
        push.addChild(new TextLine(""));
        push.addChild(new TextLine("All rights reserved"));

        // This node has a title and no children.
        AdditiveObjectManager rendered = new AdditiveObjectManager("Bluefern Studio");

        CreditNode info = new AdditiveObjectManager("Info and Support");
        info.addChild(new TextLine("www.bluefern.example"));
        info.addChild(new TextLine("support@bluefern.example"));

        CreditNode privacyPolicy = buildPrivacySection();

        CreditNode disclaimer = buildDisclaimer();

        CreditNode credits = new AdditiveObjectManager("");
        credits.addChild(push);
        credits.addChild(new AdditiveObjectManager(""));
        credits.addChild(rendered);
        credits.addChild(new AdditiveObjectManager(""));
        credits.addChild(info);
        credits.addChild(new AdditiveObjectManager(""));
        credits.addChild(privacyPolicy);
        credits.addChild(new AdditiveObjectManager(""));
        credits.addChild(disclaimer);

        return credits;
    }

    public final void goBack() {
        // Both the back key and updateLogic's exit path end the screen through this request for
        // screen 505.
        GameController.requestScreen(505);
    }

    public final CreditNode buildDisclaimer() {
        // Each TextLine is one displayed line, so the wording is split by hand.
        CreditNode disclaimer = new AdditiveObjectManager("Disclaimer");
        disclaimer.addChild(new TextLine("This software is provided without"));
        disclaimer.addChild(new TextLine("warranty of any kind. Developer"));
        disclaimer.addChild(new TextLine("will not be liable to any damages"));
        disclaimer.addChild(new TextLine("or loss relating to your use"));
        disclaimer.addChild(new TextLine("of this software"));
        disclaimer.addChild(new TextLine("Visit www.bluefern.example"));
        disclaimer.addChild(new TextLine("for more details"));

        return disclaimer;
    }

    public final CreditNode buildPrivacySection() {
        CreditNode privacy = new AdditiveObjectManager("Privacy Policy");
        privacy.addChild(new TextLine("www.bluefern.example/privacy"));
        return privacy;
    }

    public final CreditNode buildCreditsRoll() {
        CreditNode gameDesign = new AdditiveObjectManager("Game Design");
        gameDesign.addChild(new TextLine("Alex Morgan"));
        gameDesign.addChild(new TextLine(""));

        CreditNode programming = new AdditiveObjectManager("Main Programming");
        programming.addChild(new TextLine("Jordan Reed"));
        programming.addChild(new TextLine(""));

        CreditNode levelDesign = new AdditiveObjectManager("Level Design");
        levelDesign.addChild(new TextLine("Alex Morgan"));
        levelDesign.addChild(new TextLine("Casey Lane Hart"));
        levelDesign.addChild(new TextLine("Drew Parker"));
        levelDesign.addChild(new TextLine(""));


        CreditNode programmingExen = new AdditiveObjectManager("Additional Programming");
        programmingExen.addChild(new TextLine("Sam Ellis"));
        programmingExen.addChild(new TextLine(""));


        CreditNode art = new AdditiveObjectManager("Art");
        art.addChild(new TextLine("Riley Stone"));
        art.addChild(new TextLine("Taylor Brooks"));
        art.addChild(new TextLine("Morgan Blake"));
        art.addChild(new TextLine(""));

        CreditNode animation = new AdditiveObjectManager("Animation");
        animation.addChild(new TextLine("Jesse Carter"));
        animation.addChild(new TextLine(""));

        AdditiveObjectManager testing = new AdditiveObjectManager("Testing");
        testing.addChild(new TextLine("Avery Quinn"));
        testing.addChild(new TextLine("Hayden Hale"));
        testing.addChild(new TextLine("Quinn Foster"));
        testing.addChild(new TextLine("Rowan Price"));
        testing.addChild(new TextLine(""));

        AdditiveObjectManager musicAndSounds = new AdditiveObjectManager("Music & Sounds");
        musicAndSounds.addChild(new TextLine("www.zapsplat.com"));
        musicAndSounds.addChild(new TextLine("www.soundscrate.com"));
        musicAndSounds.addChild(new TextLine("www.opengameart.org"));
        musicAndSounds.addChild(new TextLine(""));

        AdditiveObjectManager specialThanks = new AdditiveObjectManager("Special Thanks to");
        specialThanks.addChild(new TextLine("Artwork By Pixelwren"));
        specialThanks.addChild(new TextLine("https://artist.example/users/pixelwren"));
        specialThanks.addChild(new TextLine(""));
        specialThanks.addChild(new TextLine("libGDX"));
        specialThanks.addChild(new TextLine("Blender"));
        specialThanks.addChild(new TextLine("Audacity"));
        specialThanks.addChild(new TextLine(""));

        // Add all sections to the main credits node
        CreditNode credits = new AdditiveObjectManager("CREDITS");
        // Sections are added in this order, not the order built above, so additional programming
        // comes before level design; an empty-title node leads the list.
        credits.addChild(new AdditiveObjectManager(""));
        credits.addChild(gameDesign);
        credits.addChild(programming);
        credits.addChild(programmingExen);
        credits.addChild(levelDesign);
        credits.addChild(art);
        credits.addChild(animation);
        credits.addChild(testing);
        credits.addChild(musicAndSounds);
        credits.addChild(specialThanks);


        return credits;
    }

    public CreditsScreen() {
        super("ViewCredits");
        priority = 502;
        scrollVelocity = 1;
        // The list starts at 0.7 of the screen height, 504 on a 720-pixel screen, and
        // buildCreditsList below reads this value.
        scrollOffset = scrollSpeed;
        // Fonts are set before buildCreditsList creates the nodes.
        loadFonts();
        buildCreditsList();
        SoundManager.loadMenuSounds();
        loadLayout();

        // endTimer is created here, and only a back-button release restarts it.
        endTimer = new FrameTimer(0.05f);
        // Cleared only after layout loading, so updateLogic scrolls from here on.
        scrollStopped = false;
        // Decides privacy-button visibility off the calling thread. Until it runs,
        // showPrivacyButton keeps its default false, so the button is neither drawn nor
        // hit-tested. It is shown when the country code is null, "NA" or empty, or when
        // GDPR applies to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ContextHolder.countryCode != null &&
                        !ContextHolder.countryCode.equals("NA") &&
                        !(ContextHolder.countryCode.isEmpty()) &&
                        !GDPR.isApplicable(ContextHolder.countryCode)) {
                    CreditsScreen.setShowPrivacyButton(CreditsScreen.this, false);
                } else {
                    CreditsScreen.setShowPrivacyButton(CreditsScreen.this, true);
                }
            }
        }).start();
        menu = new SelectionManager();
    }

    public final boolean isEdgeTouch(int x, int y) {
        // True inside a 5% band on any edge. For screenHeight 720, that means y < 36 or y > 684.
        return y < GameManager.screenHeight * 0.05f || y > GameManager.screenHeight * 0.95f
                || x < GameManager.screenWidth * 0.05f || x > GameManager.screenWidth * 0.95f;
    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onMessageSent(String message) {

    }
}
