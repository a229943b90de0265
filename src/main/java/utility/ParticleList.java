package utility;

import app.collections.ObjectList;

/**
 * Live particles of one kind in the order they were added; first() is the oldest.
 */
public class ParticleList extends ObjectList {

    public ParticleList() {
        super();
    }

    public Object first() {
        return this.get(0);
    }
}
