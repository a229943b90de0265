/*
 * A numbered group of Notice objects; addItem appends them to list in call order.
 */
package abilities;

import app.collections.ObjectList;

public class Track {
    public ObjectList list;
    public int index;

    public Track(int index) {
        this.index = index;
        this.list = new ObjectList();
    }

    public void addItem(Notice notice) {
        this.list.add(notice);
    }
}
