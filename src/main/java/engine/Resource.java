package engine;

import com.badlogic.gdx.utils.Disposable;

/**
 * A loaded resource a ResourceBase holds; ResourceBase.dispose releases it.
 */
public interface Resource extends Disposable {
}
