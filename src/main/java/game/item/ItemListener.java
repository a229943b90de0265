package game.item;

/**
 * A listener told about an item by its name, beside the ActionListener callbacks of a reward
 * (screens.SaveMeScreen2 takes it as the save-me reward's item hook).
 */
public interface ItemListener {

    void onItemAction(String name);
}
