/*
 * Holds a notice's name, text and level; Track collects these in lists.
 */
package abilities;

public class Notice {
    public String name, text;
    public int level;

    public Notice(String name, String text, int level) {
        this.name = name;
        this.text = text;
        this.level = level;
    }
}
