package utils;

import util.SkeletonListener;

/**
 * A SkeletonListener (the GUI buttons' name for it).
 */
public interface SkeletonAnimationListener extends SkeletonListener {
}
