package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.SkeletonData;
import com.ri_extension_desktop.packcreatortool.toolinterfaces.IPanel;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * A panel's animated Spine skeleton: a SpineSkeletonWrapper playing it, which tells the panel of
 * completed, interrupted and event frames, and skeleton, the same skeleton with BoneRI bones. The
 * panel also hears when an animation starts.
 */
public class SpineSkeletonRI {
    public final IPanel panel;
    public final SpineSkeletonWrapper animator;
    public final SkeletonRIView skeleton;

    public SpineSkeletonRI(IPanel panel, SkeletonData skeletonData) {
        this.panel = panel;
        animator = new SpineSkeletonWrapper(panel, null, skeletonData);
        skeleton = new SkeletonRIView(animator.skeleton);
    }

    /**
     * Id (PlatformService string id) of the animation playing, 0 before any.
     */
    public int getCurrentAnimation() {
        return animator.currentAnimId;
    }

    public void setAnimation(String animation, boolean loop) {
        setAnimationById(PlatformService.stringToId(animation), loop);
    }

    public void setAnimationById(int animationId, boolean loop) {
        animator.setAnimationLooped(animationId, loop);
        if (!animator.animationMissing) panel.onAnimationStart(animationId);
    }

    public void update() {
        animator.update();
    }
}
