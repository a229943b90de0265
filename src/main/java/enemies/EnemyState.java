package enemies;

/**
 * One behaviour of an EnemyBase, kept in its stateMap under its id. changeStateTo exits the
 * current state and enters the next one.
 */
public abstract class EnemyState {

    public int id;

    public EnemyState(int id) {
        this.id = id;
    }

    public abstract void enter();

    public abstract void exit();

    /** Releases what the state holds when its enemy is disposed. */
    public abstract void deallocate();
}
