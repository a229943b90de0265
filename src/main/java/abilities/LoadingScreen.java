/*
 * Runs one Runnable across two activations, drawing a centred background and a "Please Wait...."
 * text meanwhile. The first onActivate only begins loading and marks the screen initialized. The
 * next one runs the task, ends loading and marks it finished. From then on, each activation clears
 * HomeScreen's active overlay if one is set. The background is created in onResume and disposed in
 * onPause, so renderFront relies on onResume having run.
 */
package abilities;

import util.GameUtils;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import debug.Logger;

public class LoadingScreen extends GameScreen {

    /**
     * The work to run, invoked on the activation after the first.
     */
    public  Runnable task;
    public boolean initialized;
    public boolean finished;

    public LoadingScreen(Runnable task, GameView owner) {
        super(435, owner);
        this.task = task;
    }

    public Bitmap background;

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int command, int param, String[] otherParams) {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onPause() {
        if( background != null)
            background.dispose();
    }

    @Override
    public void onResume() {
        background = new Bitmap("Images/GUI/TabbedView/bg1");
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void renderBack(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void renderFront(PolygonSpriteBatch polygonSpriteBatch) {
        // Centred on half of GameManager.screenWidth and half of GameManager.screenHeight.
        Bitmap.drawBitmapRect(polygonSpriteBatch,background, GameManager.screenWidth /2.0f  - background.getWidth()/2.0f, GameManager.screenHeight/2.0f - background.getHeight()/2.0f , background.getWidth()/2.0f , background.getHeight()/2.0f  , 0 ,1, 1);

        GameController.levelClearFont.drawString( polygonSpriteBatch, "Please Wait....", GameManager.screenWidth /2.0f , GameManager.screenHeight/2.0f  , 1.5f );

    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

    }

    /**
     * The early return after beginLoading leaves one activation where loading has begun but the
     * task has not yet run.
     */
    @Override
    public void onActivate() {
        try{
            if(!initialized){
                Logger.log( "loading screen startLoadingThread" );
                GameUtils.beginLoading();
                initialized = true;
                return;
            }

            if(!finished) {
                task.run();
                finished = true;
                GameUtils.endLoading();
            }
        }catch (Exception e){
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            if(GameGDX.instance.loadingThread!=null) {
                if(GameGDX.instance.loadingThread.getId() == (Thread.currentThread().getId()))
                    GameUtils.endLoading();
            }else {
                GameUtils.endLoading();
            }
            return;
        }

        // Reached only after a call that threw nothing.
        if(finished) {
            if(HomeScreen.activeOverlay != null)
                HomeScreen.setActiveOverlay(null);
        }
    }

}
