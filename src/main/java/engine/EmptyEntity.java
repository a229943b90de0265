package engine;

/**
 * A thing that can be told to run its action. weapon.Gun implements it with a no-op: a gun acts
 * only through its firing calls.
 */
public interface EmptyEntity {
    void execute();
}
