/*
 * Drives an on-screen control button drawn as a Spine skeleton and pinned to a bone. Its animation
 * ids come from a base name plus fixed suffixes. Completion callbacks chain them: click leads to
 * the selected entry, the entry to the looping selected idle, and the selected exit back to the
 * looping unselected animation. update places the skeleton at the bone's world position every
 * frame, and isPointInside tests against a collision shape built from the same skeleton.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ControlButton implements AnimationEventListener {
	public final String actionName;
	public final Bone bone;
	public SpineSkeleton skeleton;
	public CollisionSpine collision;
	public int clickAnim;
	public int unselectedAnim;
	public int selectedEntryAnim;
	public int selectedIdleAnim;
	public int selectedExitAnim;


	/**
	 * A base name of "kick" gives ids for kick_click, kick_unselected, kick_selected_entry and so
	 * on; the button starts on the looping unselected animation.
	 */
	public ControlButton(SkeletonResources skeletonResources, String baseName, Bone bone, String actionName) {
		skeleton = new SpineSkeleton(this, skeletonResources);
		collision = new CollisionSpine(skeleton.skeleton);

		clickAnim = PlatformService.stringToId(baseName + "_click");
		unselectedAnim = PlatformService.stringToId(baseName + "_unselected");
		selectedEntryAnim = PlatformService.stringToId(baseName + "_selected_entry");
		selectedIdleAnim = PlatformService.stringToId(baseName + "_selected_idle");
		selectedExitAnim = PlatformService.stringToId(baseName + "_selected_exit");

		skeleton.playAnimation(unselectedAnim, true);

		this.bone = bone;
		this.actionName = actionName;
	}

	@Override public void animationEventOfSkeleton(int animationID, float trackTime, String eventName) {}

	/**
	 * Completion drives the transitions, so playClick alone carries the button through entry into
	 * the selected idle loop.
	 */
	@Override
	public void animationStateCompleteOfSkeleton(int animationID) {
		if (animationID == selectedEntryAnim) {
			showSelectedIdle();
		} else if (animationID == clickAnim) {
			skeleton.playAnimation(selectedEntryAnim, false);
		} else if (animationID == selectedExitAnim) {
			skeleton.playAnimation(unselectedAnim, true);
		}
	}

	@Override public void animationInterruptedOfSkeleton(int trackIndex, int id) {}

	public boolean isPointInside(int x, int y) {
		// Hit tests only succeed during the two looping resting animations, so touches during a
		// click, entry or exit transition are ignored.
		if (skeleton.currentAnimation == selectedIdleAnim || skeleton.currentAnimation == unselectedAnim) {
			return collision.isInside(x, y);
		}
		return false;
	}

	public void showSelectedIdle() {
		skeleton.playAnimation(selectedIdleAnim, true);
    }

	public void showUnselected() {
		skeleton.playAnimation(unselectedAnim, true);
	}

	/**
	 * Releases the skeleton and the collision shape and nulls both fields, so a repeated call does
	 * no further work.
	 */
	public void deallocate() {
		if (skeleton != null) {
			skeleton.dispose();
		}
		skeleton = null;
		if (collision != null) {
			collision.deallocate();
		}
		collision = null;
	}

	public void draw(PolygonSpriteBatch polygonSpriteBatch) {
		SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
	}

	public void playClick() {
		skeleton.playAnimation(clickAnim, false);
	}

	public void playSelectedExit() {
		skeleton.playAnimation(selectedExitAnim, false);
	}

	/**
	 * Passes this button's action name to PlayerHelpViewController as a help request.
	 */
	public void showHelp(ViewHelpBeatEmUp viewHelpBeatEmUp) {
		PlayerHelpViewController.requestHelp(viewHelpBeatEmUp, actionName);
	}

	public void update() {
		skeleton.update();
		collision.update();
		// Because the skeleton follows the bone's world position, the button moves with whatever
		// animates that bone.
		skeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
	}
}
