/*
 * Mutable 2D point. length returns its Euclidean norm, computed in double and cast to float, so
 * (3, 4) gives 5.
 */
package com.taltavik.gamemanager;

public class Vector2D
{
  public float coordX;
  public float coordY;

  public boolean dirty = false;

  public static float length(Vector2D v)
  {
    return (float) ((Math.sqrt(v.coordX * v.coordX + v.coordY * v.coordY)));
  }

  @Override
  public String toString()
  {
    return coordX + ", " + coordY;
  }
}
