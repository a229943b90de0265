/*
 * Abstract Gun whose create returns the effect layer's entry 7 for the given owner; its static
 * reset methods do nothing.
 */
package weapon;

import app.gameplay.ChildEntity;
import com.taltavik.newgameproject.EffectLayerUtil;

public abstract class GunKind7 extends Gun {
	public static void clearConfigs() {}
    public static void resetStatics() {}

	public static Gun create(ChildEntity p) { return EffectLayerUtil.getEntry(p, 7); }
}
