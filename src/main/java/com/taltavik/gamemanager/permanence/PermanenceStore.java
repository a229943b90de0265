package com.taltavik.gamemanager.permanence;

/**
 * The permanence particles' static state, dropped when the asset caches reset their static fields
 * (GameAssets.resetAll, BitmapCacher.clearAll): the live lists each particle class keeps and the
 * blood splatter frames. The shared pool itself is released by PermanenceParticle.deallocatePool.
 * Like the lines around its callers, this only drops references; nothing is disposed here.
 */
public class PermanenceStore
{
    public static void clearCache()
    {
        BloodSplatterParticle.splatterPool.clear();
        ShellParticle.shellPool.clear();
        SpinePermanenceParticle.spinePool.clear();
        BloodSplatterParticle.frames = null;
    }
}
