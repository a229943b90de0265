/*
 * Plays a three-stage warning skeleton over running gameplay. The constructor loads the shared
 * skeleton and resolves the entry, loop and end animation ids. onEnter starts the entry animation,
 * and each completion callback matches the finished value against those ids to start the next
 * stage. When the end stage completes, the warning switch fires and a return to plain gameplay is
 * queued; deallocate frees the skeleton.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.BossWarningScreen;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeletonWrapper;
import util.GameUtils;

/**
 * The boss warning over gameplay (screen 421, ViewGameplay.loadingOverlayScreen): the
 * BossWarningScreen of this generation, as a Screen of ViewGameplay. Gameplay keeps updating and
 * is drawn behind the warning skeleton; entry, loop and end play in turn, and the end fires
 * BossWarningScreen.warningSwitch and returns to plain gameplay.
 */
public class ScreenWarning extends Screen {

    public SpineSkeletonWrapper warningSkeleton;
    public int warningEntryId;
    public int warningLoopId;
    public int warningEndId;

    public ScreenWarning(int id, GameView gameView) {
        super(id, gameView, "ScreenWarning");
        GameAssets.loadWarningScreenSkeleton();
        this.warningSkeleton = new SpineSkeletonWrapper(this, GameAssets.warningScreenSkeleton);
        // The skeleton is placed at the screen centre only here, so it keeps the position taken at
        // construction.
        this.warningSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        this.warningEntryId = GameUtils.getAnimationId("warning_entry");
        this.warningLoopId = GameUtils.getAnimationId("warning_loop");
        this.warningEndId = GameUtils.getAnimationId("warning_end");
    }

    @Override
    public void onEnter() {
        // Every entry restarts at the entry animation, so a repeated warning plays all three
        // stages again.
        this.warningSkeleton.setAnimationInternal(this.warningEntryId, 1);
    }

    @Override
    public void update() {
        ViewGameplay.getInstance().updateGameplay();
        this.warningSkeleton.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // The map is drawn first so the warning skeleton lands on top of it.
        ViewGameplay.getInstance().drawMap(batch);
        SpineSkeletonWrapper.renderWithDefaults(batch, this.warningSkeleton.skeleton);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        if (trackIndex == this.warningEntryId) {
            this.warningSkeleton.setAnimationInternal(this.warningLoopId, 1);
        } else if (trackIndex == this.warningLoopId) {
            // The loop animation therefore plays through once before the end stage begins.
            this.warningSkeleton.setAnimationInternal(this.warningEndId, 1);
        } else if (trackIndex == this.warningEndId) {
            BossWarningScreen.warningSwitch.activate();
            ViewGameplay.queueScreenSwitch(null);
        }
    }

    @Override
    public void deallocate() {
        // The null check and clearing mean a second deallocate does not dispose the skeleton
        // twice.
        if (this.warningSkeleton != null) this.warningSkeleton.dispose();
        this.warningSkeleton = null;
    }
}
