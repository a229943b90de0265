package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * An axis-aligned rectangle, y growing downwards (top is the smaller y). x, y, width and height
 * are the rectangle as set; the scale grows or shrinks it about its centre, and the edges (left,
 * top, right, bottom and their getters) are those of the scaled rectangle. A view rect is set to
 * the view every frame and then scaled, so its edges give a margin around the view.
 */
public class Rect
{
  public float left;
  public float top;
  public float right;
  public float bottom;

  /** Tag read by the code that culls against a rect (activeRect is tagged 1001). */
  public int id;

  private float x;
  private float y;
  private float width;
  private float height;
  private float scaleX = 1.0f;
  private float scaleY = 1.0f;

  public Rect()
  {
  }

  public Rect(float x, float y, float width, float height)
  {
    set(x, y, width, height);
  }

  public void set(float x, float y, float width, float height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    updateEdges();
  }

  /** Copies position, size and scale of other. */
  public void set(Rect other)
  {
    this.scaleX = other.scaleX;
    this.scaleY = other.scaleY;
    this.id = other.id;
    set(other.x, other.y, other.width, other.height);
  }

  public void copyFrom(Rect other)
  {
    set(other);
  }

  /** A new Rect with this one's position, size and scale (set). */
  @Override
  public Rect clone()
  {
    Rect copy = new Rect();
    copy.set(this);
    return copy;
  }

  private void updateEdges()
  {
    float centerX = x + width / 2.0f;
    float centerY = y + height / 2.0f;
    float halfWidth = width * scaleX / 2.0f;
    float halfHeight = height * scaleY / 2.0f;
    left = centerX - halfWidth;
    right = centerX + halfWidth;
    top = centerY - halfHeight;
    bottom = centerY + halfHeight;
  }

  public float getX()
  {
    return x;
  }

  public float getY()
  {
    return y;
  }

  public float getWidth()
  {
    return width;
  }

  public float getHeight()
  {
    return height;
  }

  public void setX(float x)
  {
    this.x = x;
    updateEdges();
  }

  public void setY(float y)
  {
    this.y = y;
    updateEdges();
  }

  public void setWidth(float width)
  {
    this.width = width;
    updateEdges();
  }

  public void setHeight(float height)
  {
    this.height = height;
    updateEdges();
  }

  public float getLeft()
  {
    return left;
  }

  public float getRight()
  {
    return right;
  }

  public float getTop()
  {
    return top;
  }

  public float getBottom()
  {
    return bottom;
  }

  public float getMinX()
  {
    return left;
  }

  public float getMaxX()
  {
    return right;
  }

  public float getMinY()
  {
    return top;
  }

  public float getMaxY()
  {
    return bottom;
  }

  public float getCenterX()
  {
    return x + width / 2.0f;
  }

  public float getCenterY()
  {
    return y + height / 2.0f;
  }

  public float getScaleX()
  {
    return scaleX;
  }

  public float getScaleY()
  {
    return scaleY;
  }

  public void setScale(float scale)
  {
    setScale(scale, scale);
  }

  public void scale(float scale)
  {
    setScale(scale, scale);
  }

  public void setScale(float scaleX, float scaleY)
  {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    updateEdges();
  }

  public void setScaleXY(float scaleX, float scaleY)
  {
    setScale(scaleX, scaleY);
  }

  public void setScaleX(float scaleX)
  {
    setScale(scaleX, this.scaleY);
  }

  public void setScaleY(float scaleY)
  {
    setScale(this.scaleX, scaleY);
  }

  /** Sets the tag in {@link #id}. */
  public void setDebugColor(int id)
  {
    this.id = id;
  }

  public void setScaleMode(int id)
  {
    this.id = id;
  }

  /** The horizontal scale, passed on as the factor of an area search. */
  public float getScaled()
  {
    return scaleX;
  }

  public float getBounds()
  {
    return scaleX;
  }

  /**
   * The edge setters move one edge of the scaled rectangle; {@link #update()} then derives
   * position and size from the four edges.
   */
  public void setLeft(float left)
  {
    this.left = left;
  }

  public void setRight(float right)
  {
    this.right = right;
  }

  public void setTop(float top)
  {
    this.top = top;
  }

  public void setBottom(float bottom)
  {
    this.bottom = bottom;
  }

  /** Moves the four edges by (dx, dy). */
  public void transform(float dx, float dy)
  {
    left += dx;
    right += dx;
    top += dy;
    bottom += dy;
  }

  /** Derives position and size from the edges, keeping the scale. */
  public void update()
  {
    width = (right - left) / scaleX;
    height = (bottom - top) / scaleY;
    x = (left + right) / 2.0f - width / 2.0f;
    y = (top + bottom) / 2.0f - height / 2.0f;
  }

  /** Back to an empty rectangle at the origin, scale 1. */
  public void reset()
  {
    scaleX = 1.0f;
    scaleY = 1.0f;
    set(0, 0, 0, 0);
  }

  /** Inside the scaled edges, the edges themselves excluded. */
  public boolean contains(Vector22 point)
  {
    return point.x > left && point.x < right && point.y > top && point.y < bottom;
  }

  public boolean containsPoint(Vector22 point)
  {
    return contains(point);
  }

  /** contains for a point given by its coordinates. */
  public boolean isInside(float x, float y)
  {
    return x > left && x < right && y > top && y < bottom;
  }

  /** Outlines the scaled rectangle, offset by the camera position, 2 pixels wide. */
  public void paint(PolygonSpriteBatch batch, Vector22 cameraPos, int red, int green, int blue)
  {
    outline(batch, cameraPos.x, cameraPos.y, 2, red, green, blue, 255);
  }

  /** Outlines the rectangle and writes the label at its top left corner. */
  public void paint(PolygonSpriteBatch batch, String label, Vector22 cameraPos, int red, int green, int blue, int alpha, int lineWidth)
  {
    outline(batch, cameraPos.x, cameraPos.y, lineWidth, red, green, blue, alpha);
    Bitmap.drawTextColored(batch, label, left - cameraPos.x, top - cameraPos.y, red, green, blue, alpha);
  }

  /** Outlines the rectangle in screen space, in red. */
  public void draw(PolygonSpriteBatch batch)
  {
    outline(batch, 0, 0, 2, 255, 0, 0, 255);
  }

  private void outline(PolygonSpriteBatch batch, float offsetX, float offsetY, int lineWidth, int red, int green, int blue, int alpha)
  {
    float l = left - offsetX;
    float r = right - offsetX;
    float t = top - offsetY;
    float b = bottom - offsetY;
    Bitmap.drawLine(batch, l, t, r, t, lineWidth, red, green, blue, alpha);
    Bitmap.drawLine(batch, r, t, r, b, lineWidth, red, green, blue, alpha);
    Bitmap.drawLine(batch, r, b, l, b, lineWidth, red, green, blue, alpha);
    Bitmap.drawLine(batch, l, b, l, t, lineWidth, red, green, blue, alpha);
  }

  /** Called as the owner drops the rect: size and scale return to their starting values. */
  public void dispose()
  {
    reset();
    id = 0;
  }

  public void deallocate()
  {
    dispose();
  }
}
