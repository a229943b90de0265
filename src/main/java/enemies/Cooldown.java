/*
 * Base for cooldowns: subclasses define start and tick, while stop clears running, does nothing if
 * it is already off and leaves count alone.
 */
package enemies;

public abstract class Cooldown {
    public boolean running = false;
    public int count = 0;

    // starts the particular cooldown
    public abstract void start();

    // ticks the cooldown
    public abstract void tick();

    public void stop() {
        if(!running) return;
        running = false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
