/*
 * Static screen-center point and life limit, set together by initScreenCenter, plus a per-instance
 * debug flag.
 */
package com.taltavik.gamemanager;

public class ViewState {
    public boolean debugMode = false;
    public static Vector22 screenCenter;
    public static boolean enabled;
    public static int maxLives;

    public static void initScreenCenter() {
        maxLives = 5;
        screenCenter = new Vector22(GameManager.screenWidth / 2,GameManager.screenHeight / 2);
    }
}
