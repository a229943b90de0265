/*
 * Provides a Spine-animated menu button that follows a bone, tracks its hit area and moves through
 * unselected, click, selected-entry, selected-idle and exit animations. Completion callbacks chain
 * the one-shot animations: click leads to selected entry, entry to selected idle, and exit back to
 * unselected. Selecting the button hands its button name to AirKickCombo.setAction, so the button
 * drives the combo sequence directly.
 */
package app.combo;

import util.GameUtils;
import util.SkeletonListener;

import app.booster.StringEventListener;
import app.entity.SpineAnimationData;

import collision.ButtonGroup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.SpineSkeletonWrapper;

public class SpineButton implements SkeletonListener {

    public SpineSkeletonWrapper animator;
    public ButtonGroup hitArea;
    public int clickAnimId;
    public int unselectedAnimId;
    public int selectedEntryAnimId;
    public int selectedIdleAnimId;
    public int selectedExitAnimId;
    public final Bone bone;
    public final String name;

    /**
     * The name parameter only builds animation ids such as "<name>_selected_entry", while
     * buttonName becomes the name passed to the combo on select.
     */
    public SpineButton(SpineAnimationData data, String name, Bone bone, String buttonName) {
        animator = new SpineSkeletonWrapper(this, data);
        hitArea = new ButtonGroup(animator.skeleton);
        clickAnimId = GameUtils.getAnimId(name + "_click");
        unselectedAnimId = GameUtils.getAnimId(name + "_unselected");
        selectedEntryAnimId = GameUtils.getAnimId(name + "_selected_entry");
        selectedIdleAnimId = GameUtils.getAnimId(name + "_selected_idle");
        selectedExitAnimId = GameUtils.getAnimId(name + "_selected_exit");
        animator.setAnimationLooped(unselectedAnimId, true);
        this.bone = bone;
        this.name = buttonName;
    }

    /**
     * Passes buttonName, not the animation prefix, as the requested combo name.
     */
    public void onSelect(StringEventListener listener) {
        AirKickCombo.setAction(listener, name);
    }

    // Only accepts touches while resting in the idle or unselected animation
    public boolean hitTest(int x, int y) {
        if (animator.currentAnimId == selectedIdleAnimId || animator.currentAnimId == unselectedAnimId) {
            return hitArea.contains(x, y);
        } else {
            return false;
        }
    }

    public void dispose() {
        if (animator != null) animator.dispose();
        animator = null;
        if (hitArea != null) hitArea.dispose();
        hitArea = null;
    }

    public void showSelectedIdle() {
        animator.setAnimationLooped(selectedIdleAnimId, true);
    }

    public void showUnselected() {
        animator.setAnimationLooped(unselectedAnimId, true);
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, animator.skeleton);
    }

    public void playClick() {
        animator.setAnimationLooped(clickAnimId, false);
    }

    public void playExit() {
        animator.setAnimationLooped(selectedExitAnimId, false);
    }

    /**
     * The skeleton is re-placed at the bone's current world position each frame, so the button
     * follows that bone.
     */
    public void update() {
        animator.update();
        hitArea.update();
        animator.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == selectedEntryAnimId) {
            showSelectedIdle();
        } else if (animId == clickAnimId) {
            animator.setAnimationLooped(selectedEntryAnimId, false);
        } else if (animId == selectedExitAnimId) {
            animator.setAnimationLooped(unselectedAnimId, true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {}

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animId) {}
}
