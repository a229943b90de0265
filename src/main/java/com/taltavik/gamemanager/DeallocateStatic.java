package com.taltavik.gamemanager;

/**
 * Releases the static state of the game's classes between sessions; the work is done by
 * ResourceReleaser.releaseStaticResources.
 */
public class DeallocateStatic {
    public static void deallocateAll() {
        ResourceReleaser.releaseStaticResources();
    }

    public static void deallocateStatics() {
        ResourceReleaser.releaseStaticResources();
    }
}
