package com.taltavik.gamemanager;
// H10 SURVEY PLACEHOLDER, being replaced
public class GUIObjectAnimated  {
  public static GUIObjectAnimated create(Object... a){return null;}
  public static GUIObjectAnimated createFromResources(Object... a){return null;}
  public static GUIObjectAnimated createGUIObjectAnimated(Object... a){return null;}
  public static GUIObjectAnimated createFromSkeleton(Object... a){return null;}
}
