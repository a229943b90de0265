package app.engine;

import com.taltavik.gamemanager.Color2;

/**
 * Shared look of the debug labels drawn over game objects (GridSelection's cell labels).
 */
public class GameObject {

    public static Color2 textColor = Color2.WHITE;
}
