package com.taltavik.gamemanager;

/**
 * RGBA colour with 0 to 255 channels: the same colour as Color2, under the name the gun, debug
 * and test files use. The named colours below are the ones those files read.
 */
public class ColorRGBA extends Color2
{

  /** Marker colour of a recorded player. */
  public static final Color2 primary = Color2.RED;
  /** Label colour of a recorded player. */
  public static final Color2 secondary = Color2.WHITE;
  /** Cell id labels of the tile map. */
  public static final Color2 labelColor = Color2.WHITE;
  /** Info lines of the tile map. */
  public static final Color2 infoColor = Color2.YELLOW;
  /** Debug points of the player. */
  public static final Color2 pointColor = Color2.GREEN;
  /** Debug range of a sniper enemy. */
  public static final Color2 debugColor = Color2.BLUE;
  /** Clear and fill colour of the test views. */
  public static final Color2 BACKGROUND = Color2.BLACK;

  public ColorRGBA()
  {
    super();
  }

  public ColorRGBA(int red, int green, int blue, int alpha)
  {
    super(red, green, blue, alpha);
  }

  public ColorRGBA(Color2 c)
  {
    super(c);
  }
}
