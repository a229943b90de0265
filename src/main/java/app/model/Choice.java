package app.model;

/**
 * One labelled option of a ConfirmDialog: its button shows text, and pressing it activates the
 * choice instead of reporting the button index.
 */
public abstract class Choice {

    public String text;

    public Choice(String text) {
        this.text = text;
    }

    public abstract void activate();
}
