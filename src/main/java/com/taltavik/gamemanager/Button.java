package com.taltavik.gamemanager;
// H10 SURVEY PLACEHOLDER, being replaced
public class Button  {
  public static Button create(Object... a){return null;}
  public static Button createButton(Object... a){return null;}
  public static Button createWithScale(Object... a){return null;}
  public static Button createImageButton(Object... a){return null;}
  public static Button createFrameButton(Object... a){return null;}
  public static Button createTextButton(Object... a){return null;}
  public static Button createStateButton(Object... a){return null;}
  public static Button createScaled(Object... a){return null;}
  public static Button createIconButton(Object... a){return null;}
}
