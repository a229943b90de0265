package com.taltavik.gamemanager;

import com.badlogic.gdx.math.MathUtils;

/**
 * Draws values from a fixed set in random order without repeats: every value comes once before
 * the set is shuffled again. getRandom() picks any value, repeats allowed.
 */
public class NumberPool<T> {
    public T[] values;
    public int[] order;
    public int position;

    public NumberPool(T... values) {
        this.values = values;
        this.order = new int[values.length];
        for (int i = 0; i < this.order.length; i++) {
            this.order[i] = i;
        }
        shuffle();
    }

    public void shuffle() {
        for (int i = this.order.length - 1; i > 0; i--) {
            int j = MathUtils.random(i);
            int tmp = this.order[i];
            this.order[i] = this.order[j];
            this.order[j] = tmp;
        }
        this.position = 0;
    }

    public T next() {
        if (this.position >= this.order.length) {
            shuffle();
        }
        return this.values[this.order[this.position++]];
    }

    public T getNext() {
        return next();
    }

    public T getRandom() {
        return this.values[MathUtils.random(this.values.length - 1)];
    }
}
