package com.taltavik.gamemanager;
// H10 SURVEY PLACEHOLDER, being replaced
public class GUIObject  {
  public static GUIObject create(Object... a){return null;}
  public static GUIObject createButton(Object... a){return null;}
  public static GUIObject createTextButton(Object... a){return null;}
  public static GUIObject createTextObject(Object... a){return null;}
  public static GUIObject createScaledButton(Object... a){return null;}
  public static GUIObject createImageObject(Object... a){return null;}
  public static GUIObject createImageButton(Object... a){return null;}
  public static GUIObject createGUIObject(Object... a){return null;}
  public static GUIObject createBitmapButton(Object... a){return null;}
}
