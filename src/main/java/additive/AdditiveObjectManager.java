package additive;

/**
 * The type AndroidLauncher declares it implements. No caller uses a member of it.
 */
public interface AdditiveObjectManager {
}
