package app.gui;

/** Common contract for items that can be keyboard/d-pad navigated to and interacted with. */
public interface Selectable {

    /** Performs the item's primary action when the confirm key is released. */
    void activate();

    /** @return the item's width. */
    float getWidth();

    /** @return the item's height. */
    float getHeight();

    /** Sets the draw scale used when rendering the item. */
    void setScale(float scale);

    /** Marks whether this item is currently the selected/focused choice. */
    void setSelected(boolean isSelected);

    /** @return the item's current value (e.g. used to compare against an unlock gate). */
    float getValue();

    /** @return true if the item should be skipped when resolving the nearest selectable. */
    boolean isDisabled();

    /** @return the item's vertical center in screen coordinates. */
    float getY();

    /** @return true if the item may pass an unlock gate by its value. */
    boolean isSelectable();

    /** @return the item's horizontal center in screen coordinates. */
    float getX();

    /** @return true if the item is hidden (skipped when resolving nearest selectable). */
    boolean isHidden();

    /** Called when the confirm key is pressed while this item is selected. */
    void release();
}
