package com.taltavik.gamemanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * A fixed list of values to choose from: next walks them as a cycle, in order, starting over
 * after the last; pick takes one at random. remove drops a value from both.
 */
public class SelectionList {

    public static final Random random = new Random();

    public ArrayList<Object> values;
    public int index;

    public SelectionList(Object[] values) {
        this.values = new ArrayList<Object>(Arrays.asList(values));
        this.index = 0;
    }

    /** The next value of the cycle, or null when the list is empty. */
    public Object next() {
        if (values.isEmpty()) return null;
        if (index >= values.size()) index = 0;
        return values.get(index++);
    }

    public Object getNext() {
        return next();
    }

    /** A value taken at random, or null when the list is empty. */
    public Object pick() {
        if (values.isEmpty()) return null;
        return values.get(random.nextInt(values.size()));
    }

    public Object nextRandom() {
        return pick();
    }

    public Object pickRandom() {
        return pick();
    }

    public void remove(Object value) {
        int at = values.indexOf(value);
        if (at < 0) return;
        values.remove(at);
        if (at < index) index--;
    }
}
