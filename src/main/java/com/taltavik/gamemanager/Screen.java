package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;

/**
 * The older screens' base: a GameScreen (same id, owning view and name) with the callbacks the
 * older views call on their current screen. The older screens override these under several
 * names, so each name the views call hands on to the other names of the same event, ending in
 * nothing: a screen overrides whichever it uses. GameScreen's own callbacks lead into the same
 * chains, so a Screen also works where a GameScreen is expected. A screen hears its own
 * skeletons' animations (GameScreen's skeleton callbacks).
 */
public abstract class Screen extends GameScreen implements AnimationEventListener {

    /** The view showing this screen (the same as owner). */
    public GameView gameView;

    /** Key (D-pad) selection of this screen's buttons; null when the screen takes no keys. */
    public ButtonSelector buttonSelector;

    public Screen(int id, GameView gameView) {
        super(id, gameView);
        this.gameView = gameView;
    }

    public Screen(int id, GameView gameView, String name) {
        super(id, gameView, name);
        this.gameView = gameView;
    }

    // Showing and hiding.
    public void initialize() {
    }

    public void enter() {
        onEnter();
    }

    public void onEnter() {
        onShow();
    }

    @Override
    public void onShow() {
        show();
    }

    public void show() {
    }

    public void exit() {
        onExit();
    }

    public void onExit() {
        onHide();
    }

    public void onHide() {
    }

    @Override
    public void onActivate() {
        enter();
    }

    public void deactivate() {
        exit();
    }

    @Override
    public void onLoad() {
        initialize();
    }

    @Override
    public void onUnload() {
        deallocate();
    }

    @Override
    public void onPause() {
        pause();
    }

    public void pause() {
        pauseScreen();
    }

    public void pauseScreen() {
    }

    @Override
    public void onResume() {
        resume();
    }

    public void resume() {
        resumeScreen();
    }

    public void resumeScreen() {
    }

    public void resetScreen() {
    }

    public void onFocusLost() {
    }

    public void onFocusChanged(int focus) {
    }

    public void onVisibilityChanged(int visibility) {
    }

    public void update() {
    }

    /** The state the screen reports to the view; -1 when it has none. */
    public int getStateId() {
        return getScreenId();
    }

    public int getScreenId() {
        return -1;
    }

    // Drawing: background, content, then the GUI on top.
    public void paintBackground(PolygonSpriteBatch batch) {
        drawBackground(batch);
    }

    public void drawBackground(PolygonSpriteBatch batch) {
        paintMap(batch);
    }

    public void paintMap(PolygonSpriteBatch batch) {
    }

    public void paintWorld(PolygonSpriteBatch batch) {
        paintBackground(batch);
    }

    public void paint(PolygonSpriteBatch batch) {
        drawContent(batch);
    }

    public void drawContent(PolygonSpriteBatch batch) {
    }

    public void draw(PolygonSpriteBatch batch) {
        paint(batch);
    }

    public void paintGUI(PolygonSpriteBatch batch) {
        paintOverlay(batch);
    }

    public void paintOverlay(PolygonSpriteBatch batch) {
    }

    @Override
    public void renderBack(PolygonSpriteBatch batch) {
        paintBackground(batch);
    }

    @Override
    public void renderFront(PolygonSpriteBatch batch) {
        paint(batch);
        paintGUI(batch);
    }

    // Touches: pointer, x, y.
    public void pointerPressed(int pointer, int x, int y) {
        onPointerPressed(pointer, x, y);
    }

    public void onPointerPressed(int pointer, int x, int y) {
        onButtonClicked(pointer, x, y);
    }

    public void onButtonClicked(int pointer, int x, int y) {
        onTouchDown(x, y, pointer);
    }

    public void onTouchDown(int x, int y, int pointer) {
    }

    public void pointerDragged(int pointer, int x, int y) {
        onPointerDragged(pointer, x, y);
    }

    public void onPointerDragged(int pointer, int x, int y) {
        onPointerMove(x, y);
    }

    public void onPointerMove(int x, int y) {
    }

    public void pointerReleased(int pointer, int x, int y) {
        onPointerReleased(pointer, x, y);
    }

    public void onPointerReleased(int pointer, int x, int y) {
        onTouchUp(x, y, pointer);
    }

    public void onTouchUp(int x, int y, int pointer) {
    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {
        pointerPressed(pointer, x, y);
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        pointerDragged(pointer, x, y);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        pointerReleased(pointer, x, y);
    }

    // Keys.
    public void keyPressed(int key) {
        onKeyDown(key);
    }

    @Override
    public void onKeyDown(int key) {
    }

    public void keyReleased(int key) {
        onKeyUp(key);
    }

    public void onKeyUp(int key) {
    }

    public void keyTyped(int key, int status) {
    }

    public void onBackKeyPressed() {
        onBackPressed();
    }

    public void onBackPressed() {
        handleBack();
    }

    public void handleBack() {
    }

    // Messages from the platform, dialogs and the game.
    @Override
    public void onMessage(String message) {
        onMessageReceived(message);
    }

    public void onMessageReceived(String message) {
        onEvent(message);
    }

    public void onEvent(String event) {
        onTextReceived(event);
    }

    public void onTextReceived(String text) {
    }

    @Override
    public void onCommand(int command, int arg, String[] args) {
        onPlatformEvent(command, arg, args);
    }

    public void onPlatformEvent(int command, int arg, String[] args) {
        onDialogAction(command, arg, args);
    }

    public void onDialogAction(int command, int arg, String[] args) {
        onMessage(command, arg, args);
    }

    public void onMessage(int command, int arg, String[] args) {
        onActivityResult(command, arg, args);
    }

    public void onActivityResult(int command, int arg, String[] args) {
        onTextArrayReceived(command, arg, args);
    }

    public void onTextArrayReceived(int command, int arg, String[] args) {
        onResult(command, arg, args);
    }

    public void onResult(int command, int arg, String[] args) {
    }

    public void onError(String error) {
    }

    // Store results and offers the game passes to the screen on show.
    public void onPurchaseComplete(int purchaseId, float time, String orderId) {
    }

    public void onOfferReceived(int offerType, float percentage, String text) {
    }

    public void onCameraFocusEvent(String entityName) {
    }

    public void onTimeout(String tag) {
    }

    public void onAssetLoaded(String path) {
    }

    public void onAdLoaded() {
    }

    // Animation events of the screen's skeletons.
    @Override
    public void onAnimationEvent(int track, float time, String name) {
        onCustomEvent(track, time, name);
    }

    public void onCustomEvent(int track, float time, String name) {
    }

    public void onAnimationEvent(int eventId) {
    }

    // Teardown: deallocate frees what the screen shares, dispose (or destroy) the screen itself.
    public void deallocate() {
    }

    @Override
    public void dispose() {
        destroy();
    }

    public void destroy() {
        if (disposing) return;
        disposing = true;
        if (state != null) state.dispose();
        state = null;
        owner = null;
        gameView = null;
        disposing = false;
    }
}
