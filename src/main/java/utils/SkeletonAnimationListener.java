package utils;

public interface SkeletonAnimationListener {
}
