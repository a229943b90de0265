/*
 * Runs a short screen over the gameplay view and steers it by the state of a particle animation.
 * The constructor and onResume put the animation in state 0. On each onActivate frame the
 * animation advances. In state 1 the screen shows one of two interstitial placements or starts an
 * idle timer; when that timer expires, the animation moves to state 2. In state 3 it takes a
 * second off the level clock, freezes objects, clears the HUD overlay and steps the scene four
 * times. Gameplay updates every frame, drawn under the particles.
 */
package screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.NoOpHelper;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;
import app.credits.GameplayView;
import screen.animation.ImageRotateAnimation;

public class AdScreen extends GameScreen {

	/**
	 * Started only through startTimer while the animation is in state 1; when tick reports it
	 * finished, onActivate moves the animation to state 2 and stops the timer.
	 */
	public FrameTimer idleTimer = new FrameTimer(0.5f);
	public ImageRotateAnimation particles;
	public GameplayView gameScene;
	public boolean sceneReady = false;
		
	public AdScreen(int stateId, GameView view) {

		super(stateId, view);

		this.gameScene = (GameplayView)view;
		
		particles = new ImageRotateAnimation();
		
		this.onResume();
	}
	
	@Override
	public void onAnimationEvent(int eventID, float factor, String name) {

	}

	@Override
	public void onAnimationComplete(int animID) {

	}
	
	@Override
	public void onMessage(String message) {

	}

	@Override
	public void onCommand(int id, int state, String[] str) {

	}

	/**
	 * Restarts only a stopped timer, so calling this on every state-1 frame does not keep
	 * resetting a countdown already in progress.
	 */
	public void startTimer()
    {
        if (!idleTimer.isRunning())
            idleTimer.restart();
    }

	@Override
	public void onLoad() {
		NoOpHelper.doNothing(this,null,false);
	}

	@Override
	public void onUnload() {

		onResume();
		
		idleTimer.stop();
		particles.restart();

	}

	@Override
	public void onPause() {


	}

	@Override
	public void onResume() {

		particles.setState(0);
		particles.update();
	}

	@Override
	public void onKeyDown(int keyCode) {


	}

	@Override
	public void dispose(){

		// Re-entry guard: a dispose call reached during the teardown below sees true and returns;
		// the flag drops back to false at the end so a later call runs again.
		if(sceneReady) return;
		sceneReady = true;

		if(particles != null)particles.dispose();
		particles = null;

		if(gameScene != null)gameScene.releaseResources();
		gameScene = null;
		super.dispose();

		sceneReady = false;
	}

	@Override
	public void onShow() {

			
	}

	@Override
	public void renderBack(PolygonSpriteBatch spriteBatch) {
		Bitmap.clearBuffer(spriteBatch);
		gameScene.renderBack(spriteBatch);
	}

	@Override
	public void renderFront(PolygonSpriteBatch spriteBatch) {
		
		particles.draw(spriteBatch);

	}

	@Override
	public void onPointerMove(int pointerId, int x, int y) {

	}

	@Override
	public void onPointerDown(int pointerId, int x, int y) {

	}

	@Override
	public void onPointerUp(int pointerId, int x, int y) {
	}

	@Override
	public void onActivate() {
	    if(idleTimer.tick())
        {
            particles.setState(2);
            idleTimer.stop();
        }
			
		particles.update();

		int particleState = particles.getState();
		if(particleState != 1)
		{
			if(particleState == 3)
			{
				// 999 is left as is; any other value drops by one, so 30 becomes 29.
				if(GameplayView.levelWorld.getLevelData().remainingSeconds != 999)
				GameplayView.levelWorld.getLevelData().remainingSeconds--;
				
				SaveMeScreen.freezeGameObjects();
				
				GameplayView.setHudOverlay(null);
				
				for(int i = 0 ; i < 4 ; i++)
					GameScene.getInstance().updateScene();
			}
		}
		// state 1: show an interstitial when allowed and ready, otherwise start the timer
		else if(LevelManager.getUnlockedLevel()<GameController.interstitialAdLimit-1 || !GameController.showDieAds )
		{
			// Ads are considered only when remaining chances are at least interstitialAdLimit - 1.
			// With a cap of 3, chances of 0 or 1 go straight to the timer.
			startTimer();
		}
		else if(!GameController.disableAds && AdManager.isReady("start"))
		{
			GameController.iapCacheSize = 51;
			AdManager.show("start");
			AdManager.preload("middle");
		}
		else if(!GameController.disableAds && AdManager.isReady("middle")){
			GameController.iapCacheSize = 51;
			AdManager.show("middle");
			AdManager.preload("start");
		}
		else{
			startTimer();
		}

		gameScene.updateGameplay();

		
	}

}
