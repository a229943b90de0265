package com.taltavik.gamemanager;

/**
 * A position, velocity, scale or rotation: x and y, and z where a third value is kept (the draw
 * order of a position, the z of a scale or rotation).
 */
public class Vector22
{
  /**
   * The zero vector, passed where a draw call takes a camera offset and none applies. Shared:
   * callers read it and never write it.
   */
  public static final Vector22 origin = new Vector22();

  /** The same vector as {@link #origin}, under the other names callers read it by. */
  public static final Vector22 ORIGIN = origin;
  public static final Vector22 ZERO = origin;
  public static final Vector22 zero = origin;
  public static final Vector22 Zero = origin;
  public static final Vector22 DEFAULT = origin;

  public float x;
  public float y;
  public float z;

  public Vector22()
  {
  }

  public Vector22(float x, float y)
  {
    this.x = x;
    this.y = y;
  }

  public Vector22(float x, float y, float z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Vector22(Vector22 other)
  {
    set(other);
  }

  /** From the first two or three values of an array (x, y[, z]). */
  public Vector22(float[] values)
  {
    this.x = values[0];
    this.y = values[1];
    if (values.length > 2)
    {
      this.z = values[2];
    }
  }

  public float getX()
  {
    return x;
  }

  public float getY()
  {
    return y;
  }

  public float getZ()
  {
    return z;
  }

  public void setXY(float x, float y)
  {
    set(x, y);
  }

  public void setXYZ(float x, float y, float z)
  {
    set(x, y, z);
  }

  public void assign(Vector22 other)
  {
    set(other);
  }

  public void set(float x, float y)
  {
    this.x = x;
    this.y = y;
  }

  public void set(float x, float y, float z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /** Copies all three values of other. */
  public void set(Vector22 other)
  {
    this.x = other.x;
    this.y = other.y;
    this.z = other.z;
  }

  public void copyFrom(Vector22 other)
  {
    set(other);
  }

  public void setFrom(Vector22 other)
  {
    set(other);
  }

  public void setZero()
  {
    this.x = 0;
    this.y = 0;
    this.z = 0;
  }

  public void clear()
  {
    setZero();
  }

  public void reset()
  {
    setZero();
  }

  public boolean isZero()
  {
    return x == 0 && y == 0 && z == 0;
  }

  public boolean isSame(Vector22 other)
  {
    return other != null && x == other.x && y == other.y && z == other.z;
  }

  public boolean isSameAs(Vector22 other)
  {
    return isSame(other);
  }

  /**
   * Called by owners as they drop the reference while deallocating: the values are zeroed.
   */
  public void dispose()
  {
    setZero();
  }

  public void release()
  {
    dispose();
  }

  public void deallocate()
  {
    dispose();
  }

  public void recycle()
  {
    dispose();
  }

  /** The vector from (x1, y1) to (x2, y2), as a new Vector22. */
  public static Vector22 between(float x1, float y1, float x2, float y2)
  {
    return new Vector22(x2 - x1, y2 - y1);
  }

  public float lengthSquared()
  {
    return x * x + y * y;
  }

  /** Scales x and y to length 1; a zero vector stays zero. */
  public Vector22 normalize()
  {
    float length = (float) Math.sqrt(lengthSquared());
    if (length != 0)
    {
      x /= length;
      y /= length;
    }
    return this;
  }

  @Override
  public String toString()
  {
    return x + ", " + y + ", " + z;
  }
}
