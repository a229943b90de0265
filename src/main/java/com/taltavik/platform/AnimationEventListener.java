package com.taltavik.platform;

import util.SkeletonListener;

/**
 * A SkeletonListener under the name the views, panels and GUI cards implement: told when a
 * skeleton's animation completes, is interrupted by another, or fires an event.
 */
public interface AnimationEventListener extends SkeletonListener {
}
