package util;

public interface SkeletonListener {
}
