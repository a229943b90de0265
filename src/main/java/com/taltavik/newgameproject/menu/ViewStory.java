/*
 * Plays a story as a sequence of Spine skeleton animations, one entry of frameSequence per page.
 * Next and Back buttons can be tapped or reached through a ButtonSelector driven by keys. Skeleton
 * events reveal the buttons: event 19 shows Next and focuses it, and event 2 shows Back. Releasing
 * on Next advances pageIndex and hides Next until the new animation raises event 19. On the last
 * page, or on Back, the view pushes view 500, and update keeps the selector's focus off the hidden
 * Next button.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

public class ViewStory extends GameView implements AnimationEventListener {
    /**
     * Static, so it is shared by every instance; createGameplay resets it to 0.
     */
    public static int storyStep;
    public ButtonSelector buttonSelector;
    public SpineSkeleton skeleton;
    /**
     * Index into frameSequence of the page now playing. pointerReleased only ever increases it,
     * and never past frameSequence.length - 1.
     */
    public int pageIndex;
    public int[] frameSequence;
    public SkeletonResources skeletonResources;
    public Bitmap backgroundBitmap;
    public Bitmap foregroundBitmap;
    public Button backButton;
    public Button nextButton;

    public DictionaryKeyValue soundCache;

    public boolean isDisposed;

    @Override
    public void keyPressed(int i, int i2) {
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector == null) {
            return;
        }
        buttonSelector.onKeyPressed(i);
        // Key code 118 forwards a press at the selected button's getX/getY, so keys and taps share
        // the pointer handlers. Without a selected button nothing is forwarded.
        if (i == 118 && this.buttonSelector.getSelectedButton() != null) {
            pointerPressed(0, (int) this.buttonSelector.getSelectedButton().getX(), (int) this.buttonSelector.getSelectedButton().getY());
        }
    }

    @Override
    public void keyReleased(int i, int i2) {
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector == null) {
            return;
        }
        buttonSelector.onKeyReleased(i);
        // Same forwarding for the release, which is the handler where the buttons act.
        if (i == 118 && this.buttonSelector.getSelectedButton() != null) {
            pointerReleased(0, (int) this.buttonSelector.getSelectedButton().getX(), (int) this.buttonSelector.getSelectedButton().getY());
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
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
        nextButton.paint(polygonSpriteBatch);
        backButton.paint(polygonSpriteBatch);
        this.buttonSelector.paint(polygonSpriteBatch);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {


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
    public void pointerReleased(int id, int x, int y) {
        if (this.nextButton.contains(x, y)) { //next button for choice
            Game.playWhooshSound();
            // On the last page Next leaves the view instead of advancing. With three pages it
            // advances at indices 0 and 1 and leaves at 2.
            if (pageIndex >= frameSequence.length - 1) {
                navigateBack();
            } else {
                // Next stays hidden until the new page raises event 19, and focus moves to Back so
                // the selector is not left on a hidden button.
                this.nextButton.visible = false;
                // The index is incremented before it is read, so the animation started is the new
                // page's.
                skeleton.setAnimation(frameSequence[pageIndex += 1], 1);
                buttonSelector.selectButton(backButton);
            }
        } else if (this.backButton.contains(x, y)) {
            Game.playWhooshSound();
            navigateBack();
        }
    }

    public final void navigateBack() {
        Game.pushViewStack(500);
    }

    @Override
    public void onTextEvent(int id, String animName) {
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float eventTime, String soundFx) {
        // Only ids 19 and 2 act. Any other id, the event time and the sound argument are ignored.
        if (eventId == 19) {
            nextButton.visible = true;
            buttonSelector.selectButton(nextButton);
        } else if (eventId == 2) {
            backButton.visible = true;
            buttonSelector.selectButton(backButton);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int nextTrackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }


    @Override
    public void onMessageReceived(String pathForId) {

    }

    @Override
    public void onMessageSent(String pathForId) {

    }

    @Override
    public void update() {
        buttonSelector.update();
        skeleton.updateFrame();

        // This runs every frame after the selector update. While next is selected but hidden, focus
        // moves to back.
        if (buttonSelector.getSelectedButton() == nextButton && !nextButton.visible) {
            buttonSelector.selectButton(backButton);
        }
    }

    @Override
    public void onOptionsSelected(int id, int time, String[] selectedOptionsKey) {

    }

    @Override
    public void deallocate() {
        // releaseState has to run first, because releaseResources disposes the skeleton and sets
        // the field to null.
        skeleton.releaseState();
        releaseResources();
        DeallocateStatic.deallocateStatics();
        Deallocator.deallocateFields(this, null,false);
    }

    @Override
    public void releaseResources() {
        // isDisposed is set only while the teardown runs and is cleared at its end, so it only
        // blocks a nested call. A repeat call later runs again, with the null checks skipping
        // fields already cleared.
        if (isDisposed) {
            return;
        }
        isDisposed = true;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        frameSequence = null;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;

        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;

        if (foregroundBitmap != null) {
            foregroundBitmap.dispose();
        }
        foregroundBitmap = null;

        if (backButton != null) {
            backButton.destroy();
        }
        backButton = null;

        if(nextButton != null) {
            nextButton.destroy();
        }
        nextButton = null;

        // Every cached Sound is released, skipping null entries, before the map is cleared and
        // dropped.
        if (this.soundCache != null) {
            Iterator iterator = this.soundCache.keyIterator();
            while (iterator.hasNext()) {
                Sound sound = (Sound) this.soundCache.get(iterator.next());
                if (sound != null) {
                    sound.release();
                }
            }
            this.soundCache.clear();
        }
        this.soundCache = null;
        isDisposed = false;

    }

    public static void clearStatic() {
    }

    public static GameView createGameplay() {
        // Resets the shared story step before returning a new ViewGameplay built with false.
        storyStep = 0;
        return new ViewGameplay(false);
    }

}
