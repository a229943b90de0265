/*
 * Holds an RGBA color as four short fields, with named constant colors and constructors that copy
 * or convert values without clamping them.
 */
package com.taltavik.gamemanager;

public class Color2
{

  public static final Color2 WHITE = new Color2(255, 255, 255, 255);
  public static final Color2 RED = new Color2(255, 0, 0, 255);
  public static final Color2 BLUE = new Color2(0, 0, 255, 255);
  public static final Color2 YELLOW = new Color2(255, 255, 0, 255);
  public static final Color2 LIGHT_GRAY = new Color2(211, 211, 211, 255);
  public static final Color2 DARK_RED = new Color2(128, 0, 0, 255);
  public static final Color2 GREEN = new Color2(0, 255, 0, 255);
  public static final Color2 BLACK = new Color2(0, 0, 0, 255);
  public static final Color2 TRANSPARENT = new Color2(0, 0, 0, 0);

  public short red;
  public short green;
  public short blue;
  public short alpha;

  public boolean dirty = false;

  /**
   * The default color is opaque white, with all four components set to 255.
   */
  public Color2()
  {
    red = green = blue = alpha = 255;
  }

  @Override
  public String toString()
  {
    return "Color (" + red + "," + green + "," + blue + "," + alpha + ")";
  }

  /**
   * Each byte is sign-extended when assigned, so a component passed as (byte) 200 is stored as -56
   * rather than 200.
   */
  public Color2(byte red, byte green, byte blue, byte alpha)
  {
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.alpha = alpha;
  }

  /**
   * The casts keep the low 16 bits and do no range check, so 300 stays 300 and 70000 becomes 4464.
   */
  public Color2(int red, int green, int blue, int alpha)
  {
    this.red = (short) red;
    this.green = (short) green;
    this.blue = (short) blue;
    this.alpha = (short) alpha;
  }

  public Color2(Color2 c)
  {
    this.red = c.red;
    this.green = c.green;
    this.blue = c.blue;
    this.alpha = c.alpha;
  }

}
