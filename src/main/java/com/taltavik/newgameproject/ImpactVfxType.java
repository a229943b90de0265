package com.taltavik.newgameproject;

/**
 * The same effect description as VfxSpec under the name the shooter and drone classes use.
 * parse and parseWithType read the text as VfxSpec does and answer an ImpactVfxType.
 */
public class ImpactVfxType extends VfxSpec {

    public ImpactVfxType() {
    }

    public static ImpactVfxType parse(String string) {
        return of(VfxSpec.parse(string));
    }

    public static ImpactVfxType parseWithType(String vfx, int overrideType) {
        return of(VfxSpec.parseWithType(vfx, overrideType));
    }

    /**
     * The given spec as an ImpactVfxType (null stays null).
     */
    public static ImpactVfxType of(VfxSpec spec) {
        if (spec == null || spec instanceof ImpactVfxType) return (ImpactVfxType) spec;
        ImpactVfxType copy = new ImpactVfxType();
        copy.vfxId = spec.vfxId;
        copy.additiveVfxId = spec.additiveVfxId;
        copy.timelineName = spec.timelineName;
        copy.spriteName = spec.spriteName;
        copy.trailId = spec.trailId;
        copy.particleEffectPath = spec.particleEffectPath;
        return copy;
    }
}
